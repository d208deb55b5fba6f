/*
 * Takes an icon picked in the icon history dialog, puts it into the editor's title field, then
 * copies the field's whole text into the entry's note.
 */
package app.renterio;

import android.widget.EditText;

import app.icon.IconHistoryDialog;

import com.brasavo.lifelog.R;

import kotlin.jvm.internal.Intrinsics;

public final class IconInsertHandler implements IconHistoryDialog.ResultListener {

    public IconInsertHandler(RenteRioEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(String icon) {
        if (icon == null) return;
        EditText edtTitle = (EditText) owner.dialog.findViewById(R.id.etTitle);
        Intrinsics.checkNotNullExpressionValue(edtTitle, "edtTitle");
        int start = edtTitle.getSelectionStart();
        int end = edtTitle.getSelectionEnd();
        // min/max handle backward selections; with no selection, start equals end and the icon
        // goes in at the cursor.
        edtTitle.getText().replace(Math.min(start, end), Math.max(start, end), icon);
        this.owner.data.item.setNote(edtTitle.getText().toString());
    }

    public final RenteRioEditor owner;
}
