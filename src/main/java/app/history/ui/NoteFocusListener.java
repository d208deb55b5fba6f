/*
 * Forwards each focus change of the note view to the editor's hideKeyboardOnFocusLost, passing the
 * view and whether it now has focus.
 */
package app.history.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class NoteFocusListener implements View.OnFocusChangeListener {

    public final EditorFragment owner;

    public NoteFocusListener(EditorFragment owner){
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus){
        Intrinsics.checkNotNullExpressionValue(view, "v");
        owner.hideKeyboardOnFocusLost(view, hasFocus);
    }
}
