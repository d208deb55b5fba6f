/*
 * Base binding for a date-filter layout: it holds typed references to nine buttons and one date
 * text field, so callers reach these views without looking them up. DateFilterBindingImpl finds
 * the views and passes them in; the base keeps no binding variables of its own.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

public abstract class DateFilterBinding extends ViewDataBinding {
    public final Button bt2Week;
    public final Button bt3Month;
    public final Button bt3Year;
    public final Button bt6Month;
    public final Button btAll;
    public final Button btCalendar;
    public final Button btMonth;
    public final Button btYear;
    public final Button btn1Week;
    public final EditText etDateFrom;

    /**
     * Views arrive in a fixed order, and the casts in DateFilterBindingImpl must follow that same
     * order.
     */
    public DateFilterBinding(Object bindingComponent, View view, int localFieldCount, Button btn1Week, Button bt2Week, Button bt3Month, Button bt3Year, Button bt6Month, Button btAll, Button btCalendar, Button btMonth, Button btYear, EditText etDateFrom) {
        super(bindingComponent, view, localFieldCount);
        this.btn1Week = btn1Week;
        this.bt2Week = bt2Week;
        this.bt3Month = bt3Month;
        this.bt3Year = bt3Year;
        this.bt6Month = bt6Month;
        this.btAll = btAll;
        this.btCalendar = btCalendar;
        this.btMonth = btMonth;
        this.btYear = btYear;
        this.etDateFrom = etDateFrom;
    }
}
