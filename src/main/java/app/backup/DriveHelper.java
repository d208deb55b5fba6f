package app.backup;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DriveHelper {
    public final String mimeType = "application/examplevendor";
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final d.c.c.b.a.a driveService;

    public DriveHelper(d.c.c.b.a.a mDriveService) {
        m.r.b.e.e(mDriveService, "mDriveService");
        this.driveService = mDriveService;
    }
}
