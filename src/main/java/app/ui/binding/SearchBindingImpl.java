/*
 * Concrete binding for the search layout. Six view ids map to slots 1 to 6, mapBindings fills a
 * 7-slot array with the root at slot 0, and the constructor casts the slots into SearchBinding's
 * fields. With no variables, the only state is the pending flag, which construction and
 * invalidateAll set and executeBindings clears.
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

public class SearchBindingImpl extends SearchBinding {

    /**
     * For example, R.id.btCancel maps to slot 5, which is cast to Button and passed first as
     * btCancel; R.id.etNote maps to slot 1, which is passed last as etNote.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;

    static {
        viewIdMap.put(R.id.etNote, 1);
        viewIdMap.put(R.id.btnAction, 2);
        viewIdMap.put(R.id.etDateFrom, 3);
        viewIdMap.put(R.id.etDateTo, 4);
        viewIdMap.put(R.id.btCancel, 5);
        viewIdMap.put(R.id.btSearch, 6);
    }

    public SearchBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 7 slots: the six mapped views plus the root.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, null, viewIdMap));
    }

    // The views are looked up once; index 0 is the root layout.
    private SearchBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // A ClassCastException here means a view's type in the layout no longer matches its slot.
        super(bindingComponent, view, 0, (Button) bindings[5], (Button) bindings[6], (Button) bindings[2], (EditText) bindings[3], (EditText) bindings[4], (EditText) bindings[1]);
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
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
