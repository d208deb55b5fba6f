/*
 * Concrete binding for the editor layout. The static table gives each of 32 view ids a slot from 1
 * to 32, and mapBindings fills a 33-slot array with the root in slot 0. The private constructor
 * then casts the slots into EditorBinding's fields in its parameter order. Binding state is only
 * dirtyFlags: the constructor and invalidateAll set it to 1 and then call requestRebind, and
 * executeBindings clears it to 0 without binding values, since the layout declares no variables.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brasavo.lifelog.R;

public class EditorBindingImpl extends EditorBinding {
    /**
     * Keys are resource ids and values are slots; for example, R.id.cbComplite maps to slot 25,
     * which the constructor casts to CheckBox and passes as cbComplete.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    /**
     * Starts nonzero and stays nonzero until executeBindings() clears it.
     */
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;

    static {
        viewIdMap.put(R.id.adView, 1);
        viewIdMap.put(R.id.frmPict, 2);
        viewIdMap.put(R.id.ivPict, 3);
        viewIdMap.put(R.id.llTitle, 4);
        viewIdMap.put(R.id.btnDummy, 5);
        viewIdMap.put(R.id.btnMenu, 6);
        viewIdMap.put(R.id.llDateTime, 7);
        viewIdMap.put(R.id.etDate, 8);
        viewIdMap.put(R.id.etTime, 9);
        viewIdMap.put(R.id.etTimeTo, 10);
        viewIdMap.put(R.id.btnSec, 11);
        viewIdMap.put(R.id.llLimit, 12);
        viewIdMap.put(R.id.btn1day, 13);
        viewIdMap.put(R.id.btn1week, 14);
        viewIdMap.put(R.id.btn1month, 15);
        viewIdMap.put(R.id.llType, 16);
        viewIdMap.put(R.id.btnAction, 17);
        viewIdMap.put(R.id.etValue, 18);
        viewIdMap.put(R.id.llMush, 19);
        viewIdMap.put(R.id.btnMush, 20);
        viewIdMap.put(R.id.btnIconMush, 21);
        viewIdMap.put(R.id.btnGeo, 22);
        viewIdMap.put(R.id.llCheck, 23);
        viewIdMap.put(R.id.btnList, 24);
        viewIdMap.put(R.id.cbComplite, 25);
        viewIdMap.put(R.id.llStatus, 26);
        viewIdMap.put(R.id.llEditor, 27);
        viewIdMap.put(R.id.lvAI, 28);
        viewIdMap.put(R.id.etNote, 29);
        viewIdMap.put(R.id.llBtn, 30);
        viewIdMap.put(R.id.btCancel, 31);
        viewIdMap.put(R.id.btAdd, 32);
    }

    public EditorBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 33 slots: the 32 mapped views plus the root in slot 0.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 33, null, viewIdMap));
    }

    // The views are looked up once; index 0 is the root layout.
    private EditorBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each cast throws ClassCastException if a view's type in the layout changes; for example,
        // slot 24 (R.id.btnList) must remain a ToggleButton.
        super(bindingComponent, view, 0, (PublisherAdView) bindings[1], (Button) bindings[32], (Button) bindings[31], (Button) bindings[13], (Button) bindings[15], (Button) bindings[14], (Button) bindings[17], (Button) bindings[5], (Button) bindings[22], (Button) bindings[21], (ToggleButton) bindings[24], (Button) bindings[6], (Button) bindings[20], (ToggleButton) bindings[11], (CheckBox) bindings[25], (EditText) bindings[8], (EditText) bindings[29], (EditText) bindings[9], (EditText) bindings[10], (EditText) bindings[18], (FrameLayout) bindings[2], (ImageView) bindings[3], (LinearLayout) bindings[30], (LinearLayout) bindings[23], (LinearLayout) bindings[7], (LinearLayout) bindings[27], (LinearLayout) bindings[12], (LinearLayout) bindings[19], (LinearLayout) bindings[26], (LinearLayout) bindings[4], (LinearLayout) bindings[16], (ListView) bindings[28]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Storing the binding on the view under R.id.dataBinding lets data binding find this
        // instance from the view later.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Set to 1 before requestRebind() so the binding counts as pending until executeBindings() clears it.
            this.dirtyFlags = 1;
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
            // Reads under the same lock the writers use, so a flag set on another thread is seen.
            return this.dirtyFlags != 0;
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
        // No variable ids are accepted, and false reports that to the caller.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so returning false never asks for a rebind.
        return false;
    }
}
