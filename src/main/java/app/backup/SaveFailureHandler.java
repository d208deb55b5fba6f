package app.backup;

import app.logging.AppLogger;

/**
 * Stateless failure listener for the upload; one shared instance serves every save.
 */
public final class SaveFailureHandler implements d.c.b.a.l.d_2 {
    public static final SaveFailureHandler instance = new SaveFailureHandler();

    @Override
    public final void b(Exception exception) {
        AppLogger appLogger = AppLogger.INSTANCE;
        m.r.b.e.c(exception);
        // Only logs; it neither retries nor shows anything to the user.
        appLogger.errorWith("Unable to save file via REST.", exception);
    }
}
