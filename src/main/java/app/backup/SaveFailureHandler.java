/*
 * Logs an error when the backup upload fails, and also when SaveFileAction cannot build the backup
 * stream; one shared, stateless instance serves every call.
 */
package app.backup;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnFailureListener;

public final class SaveFailureHandler implements OnFailureListener {
    public static final SaveFailureHandler instance = new SaveFailureHandler();

    @Override
    public final void onFailure(Exception exception) {
        AppLogger appLogger = AppLogger.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNull(exception);
        appLogger.errorWith("Unable to save file via REST.", exception);
    }
}
