package app.backup;

import app.logging.AppLogger;

/**
 * Stateless failure listener for file creation, shared by every call.
 */
public final class CreateFailureHandler implements d.c.b.a.l.d_2 {
    public static final CreateFailureHandler instance = new CreateFailureHandler();

    @Override
    public final void b(Exception exception) {
        AppLogger appLogger = AppLogger.INSTANCE;
        m.r.b.e.c(exception);
        appLogger.errorWith("Couldn't create file.", exception);
    }
}
