/*
 * Handles a chosen entry like ItemDecidedAction but keeps the dialog open. It logs the selected
 * position, inserts the entry through the controller and reloads the list with the first filter
 * and an empty second one.
 */
package app.renterio;

import app.logging.AppLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemPositionAction extends Lambda<Unit> implements Function2<DicItem, Integer, Unit> {
    public ItemPositionAction(RenteRioController owner) {
        super(2);
        this.owner = owner;
    }

    public final void handleItemPosition(DicItem _obj, int _iSelectedPosition) {
        Intrinsics.checkNotNullParameter(_obj, "_obj");
        AppLogger.info("_iSelectedPosition=" + _iSelectedPosition);
        RenteRioController.insertEntry(this.owner, _obj);
        RenteRioController oController = this.owner;
        String szFilter = oController.filter1;
        if (szFilter == null) {
            // Thrown when filter1 was never set, after the entry has already been inserted.
            Intrinsics.throwUninitializedPropertyAccessException("mFilter1");
            throw null;
        }
        oController.reloadList(szFilter, "");
        return;
    }
    @Override
    public Unit invoke(DicItem obj, Integer index) {
        this.handleItemPosition(obj, index.intValue());
        return Unit.INSTANCE;
    }

    public final RenteRioController owner;
}
