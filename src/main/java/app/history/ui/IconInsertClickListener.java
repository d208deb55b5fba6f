/*
 * Opens an IconHistoryDialog from the editor's parent fragment manager. When a choice comes back,
 * it writes the icon into the note field over the current selection, or at the cursor when nothing
 * is selected. The edited text is then copied into the editor's entry, so the field and the entry
 * hold the same note.
 */
package app.history.ui;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import app.icon.IconHistoryDialog;
import kotlin.jvm.internal.Intrinsics;

public final class IconInsertClickListener implements View.OnClickListener{

    public final EditorFragment fragment;

    public IconInsertClickListener(EditorFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it){


        IconHistoryDialog iconHistoryDialog = new IconHistoryDialog();
        // A missing parent fragment manager fails the null check below, so the dialog is never
        // shown.
        FragmentManager fragmentManager = this.fragment.getParentFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragmentManager!!");
        iconHistoryDialog.show(fragmentManager, "tag", new IconHistoryDialog.ResultListener() {
            @Override
            public void onResult(String _icon) {
                // cancel delivers null: the field stays as it is
                if (_icon == null) return;
                EditText mEdtMsg = IconInsertClickListener.this.fragment.getBinding().etNote;
                int start = mEdtMsg.getSelectionStart();
                int end = mEdtMsg.getSelectionEnd();
                // replace the current selection (in either direction) with the chosen icon
                mEdtMsg.getText().replace(Math.min(start, end), Math.max(start, end), _icon);
                // Without this step the entry would keep its old note even though the field shows
                // the icon.
                fragment.entry.setNote(mEdtMsg.getText().toString());
            }
        });
    }
}
