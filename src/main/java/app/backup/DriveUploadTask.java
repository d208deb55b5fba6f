/*
 * Replaces the content of an existing Drive file, identified by fileId, with the bytes gathered in
 * a ByteArrayOutputStream. The helper's MIME type is used as the content type. The metadata object
 * is sent empty, so the file's name and other metadata are left as they were. The task result is
 * always null.
 */
package app.backup;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveUploadTask<V> implements Callable {
    public final DriveHelper helper;
    public final String fileName;
    public final String fileId;
    public final ByteArrayOutputStream stream;

    public DriveUploadTask(DriveHelper driveHelper, String fileName, ByteArrayOutputStream byteArrayOutputStream, String fileId) {
        this.helper = driveHelper;
        this.fileName = fileName;
        this.stream = byteArrayOutputStream;
        this.fileId = fileId;
    }

    @Override
    public Object call() throws IOException {
        File metadata = new File();
        // The stream is copied only when call() runs, so bytes written to it after the task is
        // built but before it executes are still uploaded.
        byte[] bytes = this.stream != null ? this.stream.toByteArray() : null;
        ByteArrayContent content = new ByteArrayContent(this.helper.mimeType, bytes, 0, bytes.length);
        Drive driveService = this.helper.driveService;
        Drive.Files files = driveService.files();
        Drive.Files.Update request = files.update(this.fileId, metadata, content);
        request.execute();
        return null;
    }
}
