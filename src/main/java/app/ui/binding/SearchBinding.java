/*
 * Base binding for the search layout, holding its three buttons and three text fields: a note and
 * a date range from and to. SearchBindingImpl supplies the views in the constructor's parameter
 * order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

public abstract class SearchBinding extends ViewDataBinding {
    public final Button btCancel;
    public final Button btSearch;
    public final Button btnAction;
    public final EditText etDateFrom;
    public final EditText etDateTo;
    public final EditText etNote;

    /**
     * The parameter order must match the casts in SearchBindingImpl's constructor.
     */
    public SearchBinding(Object bindingComponent, View view, int localFieldCount, Button btCancel, Button btSearch, Button btnAction, EditText etDateFrom, EditText etDateTo, EditText etNote) {
        super(bindingComponent, view, localFieldCount);
        this.btCancel = btCancel;
        this.btSearch = btSearch;
        this.btnAction = btnAction;
        this.etDateFrom = etDateFrom;
        this.etDateTo = etDateTo;
        this.etNote = etNote;
    }
}
