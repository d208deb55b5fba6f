/*
 * Passes the controller's ItemListener calls to ItemPositionAction along with the list index.
 * Dismiss events are ignored, so the dialog stays open.
 */
package app.renterio;

import kotlin.jvm.internal.Intrinsics;

public final class ItemPositionAdapter implements RenteRioController.ItemListener { //adapter between different listener types

    public ItemPositionAdapter(ItemPositionAction action) {
        super();
        this.positionAction = action;
    }

    @Override
    public void onDismiss() {}
    @Override
    public void onEntryChosen(DicItem _obj, int index) {
        Intrinsics.checkNotNullParameter(_obj, "_obj");
        positionAction.handleItemPosition(_obj, index);
    }

    public final ItemPositionAction positionAction;
}
