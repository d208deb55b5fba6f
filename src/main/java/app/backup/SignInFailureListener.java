package app.backup;

import app.logging.AppLogger;

public final class SignInFailureListener implements d.c.b.a.l.d_2 {
    public static final SignInFailureListener instance = new SignInFailureListener();

    @Override
    public final void b(Exception exc) {
        AppLogger appLogger = AppLogger.INSTANCE;
        m.r.b.e.c(exc);
        appLogger.errorWith("Unable to sign in.", exc);
    }
}
