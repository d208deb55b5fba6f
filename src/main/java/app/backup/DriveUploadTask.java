package app.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveUploadTask<V> implements Callable {
    public final DriveHelper helper;
    public final String fileName;
    public final String mimeType;
    public final ByteArrayOutputStream stream;

    public DriveUploadTask(DriveHelper driveHelper, String fileName, ByteArrayOutputStream byteArrayOutputStream, String mimeType) {
        this.helper = driveHelper;
        this.fileName = fileName;
        this.stream = byteArrayOutputStream;
        this.mimeType = mimeType;
    }

    @Override
    public Object call() throws IOException {
        d.c.c.b.a.c.a metadata = new d.c.c.b.a.c.a();
        byte[] bytes = this.stream != null ? this.stream.toByteArray() : null;
        d.c.c.a.b.c content = new d.c.c.a.b.c(this.helper.mimeType, bytes, 0, bytes.length);
        d.c.c.b.a.a driveService = this.helper.driveService;
        d.c.c.b.a.a.b files = driveService.new b();
        d.c.c.a.a.e.c request = files.new b_2(this.mimeType, metadata, content);
        request.g();
        return null;
    }
}
