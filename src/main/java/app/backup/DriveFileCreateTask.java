/*
 * Creates a new file in the root of the user's Drive and returns the new file's id as the task
 * result. The file is named by the caller and typed with the helper's MIME type. It is a Callable,
 * so a caller can submit it to an executor.
 */
package app.backup;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class DriveFileCreateTask<V> implements Callable {
    public final DriveHelper helper;
    public final String fileName;

    public DriveFileCreateTask(DriveHelper driveHelper, String fileName) {
        this.helper = driveHelper;
        this.fileName = fileName;
    }

    @Override
    public Object call() throws IOException {
        File metadata = new File();
        metadata.setParents(Collections.singletonList("root"));
        metadata.setMimeType(this.helper.mimeType).setName(this.fileName);
        Drive driveService = this.helper.driveService;
        Drive.Files files = driveService.files();
        Drive.Files.Create request = files.create(metadata);
        File googleFile = request.execute();
        // The id returned below is the kind of value DriveUploadTask takes as its fileId to write
        // content into this file.
        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return googleFile.getId();
    }
}
