/*
 * Opens an ItemDialog for the editor's activity. When an item is decided, its note, activity,
 * activityType1 and activityValue are copied into the editor's current entry, and the editor is
 * refreshed through updateView.
 */
package app.history.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.renterio.ItemDialog;
import app.history2.HistoryEntry;
import kotlin.jvm.internal.Intrinsics;

public final class IconPickerClickListener implements View.OnClickListener {

    public final EditorFragment owner;

    public IconPickerClickListener(EditorFragment owner) {

        this.owner = owner;

    }

    @Override
    public final void onClick(View view) {
        DialogFragment frag = new ItemDialog(this.owner.parentActivity, -1, new ItemDialog.OnItemDecidedListener() {

            @Override
            public void onItemDecided(HistoryEntry _obj, int... _iParam) {
                Intrinsics.checkNotNullParameter(_obj, "_obj");
                Intrinsics.checkNotNullParameter(_iParam, "_iParam");


                // Only the four fields below are copied; every other field of the entry keeps its
                // value.
                HistoryEntry iEnt = IconPickerClickListener.this.owner.entry;

                iEnt.setNote(_obj.note);
                iEnt.activity = _obj.activity;
                iEnt.activityType1 = _obj.activityType1;
                iEnt.activityValue = _obj.activityValue;

                IconPickerClickListener.this.owner.updateView(14);

            }
        }, false, null, 16);
        FragmentManager fragmentManager = this.owner.getParentFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        // Without a parent fragment manager the null check throws and no dialog is shown.
        frag.show(fragmentManager, "tag");


    }
}
