/*
 * Concrete binding for the date-filter layout. A static table maps each view id to a slot index;
 * mapBindings fills an 11-slot array with the root in slot 0, and the private constructor casts
 * each slot into the base-class fields. The layout has no variables or observed fields, so
 * setVariable and onFieldChange always decline and executeBindings only clears the pending flag
 * that the constructor and invalidateAll set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brasavo.lifelog.R;

public class DateFilterBindingImpl extends DateFilterBinding {
    /**
     * Slot numbers here must agree with the indices cast in the constructor; for example,
     * R.id.btCalendar goes to slot 2, which is cast to Button and passed as btCalendar.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;

    static {
        viewIdMap.put(R.id.etDateFrom, 1);
        viewIdMap.put(R.id.btCalendar, 2);
        viewIdMap.put(R.id.bt3Year, 3);
        viewIdMap.put(R.id.btYear, 4);
        viewIdMap.put(R.id.bt6Month, 5);
        viewIdMap.put(R.id.bt3Month, 6);
        viewIdMap.put(R.id.btMonth, 7);
        viewIdMap.put(R.id.bt2Week, 8);
        viewIdMap.put(R.id.bt1Week, 9);
        viewIdMap.put(R.id.btAll, 10);
    }

    public DateFilterBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 11 slots: the root in slot 0 plus the ten mapped views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, null, viewIdMap));
    }

    // The views are looked up once; index 0 is the root layout.
    private DateFilterBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // A view whose type no longer matches its cast throws ClassCastException here; for
        // example, slot 1 must be an EditText.
        super(bindingComponent, view, 0, (Button) bindings[9], (Button) bindings[8], (Button) bindings[6], (Button) bindings[3], (Button) bindings[5], (Button) bindings[10], (Button) bindings[2], (Button) bindings[7], (Button) bindings[4], (EditText) bindings[1]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Marked pending before requestRebind(); it is cleared only by executeBindings().
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False tells the caller that this layout does not know the variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
