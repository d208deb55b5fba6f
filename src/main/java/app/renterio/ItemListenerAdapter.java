/*
 * Connects the controller's ItemListener to two actions: a chosen entry goes to ItemDecidedAction,
 * which also closes the dialog, and onDismiss runs DialogDismissAction.
 */
package app.renterio;

import kotlin.jvm.internal.Intrinsics;

public final class ItemListenerAdapter implements RenteRioController.ItemListener { //adapter between different listener types

    public ItemListenerAdapter(ItemDecidedAction action, DialogDismissAction dismissAction) {
        super();
        this.itemAction = action;
        this.dismissAction = dismissAction;
    }

    @Override
    public void onEntryChosen(DicItem _obj, int index) {
        Intrinsics.checkNotNullParameter(_obj, "_obj");
        // The list index is dropped here.
        itemAction.handleItemDecided(_obj);
    }

    @Override
    public void onDismiss() {
        dismissAction.invoke();

    }
    public final ItemDecidedAction itemAction;
    public final DialogDismissAction dismissAction;
}
