/*
 * Zero-argument callback that logs its caller, dismisses the controller's dialog and returns Unit,
 * so it fits where a Kotlin () -> Unit is expected.
 */
package app.renterio;

import app.logging.AppLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DialogDismissAction extends Lambda<Unit> implements Function0<Unit> {

    public DialogDismissAction(RenteRioController owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        AppLogger.logCaller();
        this.owner.dialog.dismiss();
        return Unit.INSTANCE;
    }

    public final RenteRioController owner;
}
