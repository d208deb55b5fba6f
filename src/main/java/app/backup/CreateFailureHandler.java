/*
 * Logs a failed Drive file creation as an error; one shared, stateless instance is registered as
 * the failure listener by CreateFileAction, so no new handler is made per call.
 */
package app.backup;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnFailureListener;

public final class CreateFailureHandler implements OnFailureListener {
    public static final CreateFailureHandler instance = new CreateFailureHandler();

    @Override
    public final void onFailure(Exception exception) {
        AppLogger appLogger = AppLogger.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNull(exception);
        appLogger.errorWith("Couldn't create file.", exception);
    }
}
