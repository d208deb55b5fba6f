/*
 * Logs a failure to open the picked file through AppLogger under a fixed message. It holds no
 * state, so one shared instance serves every registration.
 */
package app.backup;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnFailureListener;

public final class RestoreFailureListener implements OnFailureListener {
    public static final RestoreFailureListener instance = new RestoreFailureListener();

    @Override
    public final void onFailure(Exception exc) {
        AppLogger appLogger = AppLogger.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNull(exc);
        appLogger.errorWith("Unable to open file from picker.", exc);
    }
}
