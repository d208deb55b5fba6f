package app.backup;

import com.brasavo.lifelog.about.AboutFragment3;

/**
 * Shared state for the create and save steps.
 */
public final class SaveContext {
    /**
     * Not final and not set here; it must be assigned before either step runs.
     */
    public DriveHelper driveService;
    public final AboutFragment3 host;

    public SaveContext(AboutFragment3 host) {
        m.r.b.e.e(host, "mContext");
        this.host = host;
    }
}
