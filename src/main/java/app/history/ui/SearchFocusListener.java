/*
 * Forwards each focus change of the search view to the editor's hideKeyboardOnFocusLost, which
 * decides from the focus flag whether to hide the keyboard.
 */
package app.history.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final EditorFragment owner;

    public SearchFocusListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Intrinsics.checkNotNullExpressionValue(view, "v");
        owner.hideKeyboardOnFocusLost(view, hasFocus);
    }

}
