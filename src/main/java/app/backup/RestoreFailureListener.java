package app.backup;

import app.logging.AppLogger;

public final class RestoreFailureListener implements d.c.b.a.l.d_2 {
    public static final RestoreFailureListener instance = new RestoreFailureListener();

    @Override
    public final void b(Exception exc) {
        AppLogger appLogger = AppLogger.INSTANCE;
        m.r.b.e.c(exc);
        appLogger.errorWith("Unable to open file from picker.", exc);
    }
}
