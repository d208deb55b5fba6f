/*
 * Logs a failed Google sign-in through AppLogger under a fixed message. It holds no state, so one
 * shared instance serves every registration.
 */
package app.backup;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnFailureListener;

public final class SignInFailureListener implements OnFailureListener {
    public static final SignInFailureListener instance = new SignInFailureListener();

    @Override
    public final void onFailure(Exception exc) {
        AppLogger appLogger = AppLogger.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNull(exc);
        appLogger.errorWith("Unable to sign in.", exc);
    }
}
