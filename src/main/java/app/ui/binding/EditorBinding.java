/*
 * Base binding for the editor layout, keeping typed fields for the ad view, the date, time, value
 * and note inputs, the picture frame and image, two toggles, a checkbox, a list and several rows
 * and buttons. The constructor takes thirty-two views in a fixed order, and EditorBindingImpl
 * supplies them from its lookup array. No binding variables are declared, so all state lives in
 * the views themselves.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public abstract class EditorBinding extends ViewDataBinding {
    public final PublisherAdView adView;
    public final Button btAdd;
    public final Button btCancel;
    public final Button btn1Day;
    public final Button btn1Month;
    public final Button btn1Week;
    public final Button btnAction;
    public final Button btnGeo;
    public final Button btnIconMush;
    public final ToggleButton btnList;
    public final Button btnMenu;
    public final Button btnMush;
    public final ToggleButton btnSec;
    public final CheckBox cbComplete;
    public final EditText etDate;
    public final EditText etNote;
    public final EditText etTime;
    public final EditText etTimeTo;
    public final EditText etValue;
    public final FrameLayout frmPicture;
    public final ImageView ivPicture;
    public final LinearLayout llCheck;
    public final LinearLayout llLimit;
    public final LinearLayout llMush;
    public final LinearLayout llType;
    public final ListView lvAI;

    /**
     * Parameter order is fixed: EditorBindingImpl passes array slots in exactly this order, so
     * inserting or reordering a parameter means changing its casts as well. For example, the
     * thirteenth argument must be the ToggleButton stored in btnMush's neighbour btnSec, taken
     * from slot 11; a shift of one position would pass the wrong view or fail a cast.
     */
    public EditorBinding(Object bindingComponent, View view, int localFieldCount, PublisherAdView adView, Button btAdd, Button btCancel, Button btn1Day, Button btn1Month, Button btn1Week, Button btnAction, Button btnDummy, Button btnGeo, Button btnIconMush, ToggleButton btnList, Button btnMenu, Button btnMush, ToggleButton btnSec, CheckBox cbComplete, EditText etDate, EditText etNote, EditText etTime, EditText etTimeTo, EditText etValue, FrameLayout frmPicture, ImageView ivPicture, LinearLayout llBtn, LinearLayout llCheck, LinearLayout llDateTime, LinearLayout llEditor, LinearLayout llLimit, LinearLayout llMush, LinearLayout llStatus, LinearLayout llTitle, LinearLayout llType, ListView lvAI) {
        super(bindingComponent, view, localFieldCount);
        this.adView = adView;
        this.btAdd = btAdd;
        this.btCancel = btCancel;
        this.btn1Day = btn1Day;
        this.btn1Month = btn1Month;
        this.btn1Week = btn1Week;
        this.btnAction = btnAction;
        this.btnGeo = btnGeo;
        this.btnIconMush = btnIconMush;
        this.btnList = btnList;
        this.btnMenu = btnMenu;
        this.btnMush = btnMush;
        this.btnSec = btnSec;
        this.cbComplete = cbComplete;
        this.etDate = etDate;
        this.etNote = etNote;
        this.etTime = etTime;
        this.etTimeTo = etTimeTo;
        this.etValue = etValue;
        this.frmPicture = frmPicture;
        this.ivPicture = ivPicture;
        this.llCheck = llCheck;
        this.llLimit = llLimit;
        this.llMush = llMush;
        this.llType = llType;
        this.lvAI = lvAI;
    }

}
