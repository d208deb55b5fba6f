/*
 * Concrete binding for the user row. The username id maps to slot 1, and mapBindings fills a
 * 2-slot array whose slot 0 is the root LinearLayout; the constructor passes both slots to
 * UserItemBinding. The only pending state is the dirty flag, which construction and invalidateAll
 * set and executeBindings clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brasavo.lifelog.R;

public class UserItemBindingImpl extends UserItemBinding {

    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public long dirtyFlags = -1;

    static {
        viewIdMap.put(R.id.username, 1);
    }

    public UserItemBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 2 slots: the root plus the username view.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, null, viewIdMap));
    }

    // The views are looked up once; index 0 is the root layout.
    private UserItemBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (LinearLayout) bindings[0], (TextView) bindings[1]);
        // rootLayout is the base-class field, already assigned by super from slot 0, so it can be
        // used right away.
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
        // This row has no variables, so every id is declined.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
