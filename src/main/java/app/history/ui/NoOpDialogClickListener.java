/*
 * Dialog button handler that only logs its caller through AppLogger. It holds no state, so the
 * single INSTANCE can serve any number of dialogs.
 */
package app.history.ui;

import android.content.DialogInterface;

import app.logging.AppLogger;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener{

    public static final NoOpDialogClickListener INSTANCE;

    static{
        INSTANCE = new NoOpDialogClickListener();
    }

    public NoOpDialogClickListener() {
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int id){
        AppLogger.INSTANCE.logCaller();
    }
}
