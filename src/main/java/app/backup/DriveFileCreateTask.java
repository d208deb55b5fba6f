package app.backup;

import java.io.IOException;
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
        d.c.c.b.a.c.a metadata = new d.c.c.b.a.c.a();
        metadata.j = d.c.b.b.a.f0("root");
        String mimeType = this.helper.mimeType;
        d.c.c.b.a.a driveService = this.helper.driveService;
        d.c.c.b.a.a.b files = driveService.new b();
        d.c.c.a.a.e.c request = files.new a_2(metadata);
        if (request.g() == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return null;
    }
}
