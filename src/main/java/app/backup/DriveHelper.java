/*
 * Holds the built Drive client, the MIME type stamped on backup files, and a single-thread
 * executor, so tasks submitted through it run one at a time in submission order.
 */
package app.backup;

import com.google.api.services.drive.Drive;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DriveHelper {
    public final String mimeType = "application/examplevendor";
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final Drive driveService;

    public DriveHelper(Drive mDriveService) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mDriveService, "mDriveService");
        this.driveService = mDriveService;
    }
}
