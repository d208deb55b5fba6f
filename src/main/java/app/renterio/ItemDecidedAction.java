/*
 * Runs when a dictionary entry is chosen. It inserts the entry through the controller, reloads the
 * list with the first filter and an empty second one, then dismisses the dialog.
 */
package app.renterio;

import app.logging.AppLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemDecidedAction extends Lambda<Unit> implements Function2<DicItem, Integer, Unit> {

    public ItemDecidedAction(RenteRioController owner) {
        super(2);
        this.owner = owner;
    }

    public final void handleItemDecided(DicItem _obj) {
        Intrinsics.checkNotNullParameter(_obj, "_obj");
        AppLogger.logCaller();
        RenteRioController.insertEntry(this.owner, _obj);
        RenteRioController oController = this.owner;
        String szFilter = oController.filter1;
        if (szFilter == null) {
            // Reached when filter1 was never set: the entry is already inserted, but the reload
            // and dismiss are skipped.
            Intrinsics.throwUninitializedPropertyAccessException("mFilter1");
            throw null;
        }
        oController.reloadList(szFilter, "");
        this.owner.dialog.dismiss();
        return;
    }

    @Override
    public Unit invoke(DicItem itemObj, Integer index) {
        // The index is only unboxed and otherwise unused.
        index.intValue();
        handleItemDecided(itemObj);
        return Unit.INSTANCE;
    }

    public final RenteRioController owner;
}
