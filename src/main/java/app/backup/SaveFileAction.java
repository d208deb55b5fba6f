package app.backup;

import android.util.Log;
import android.widget.Toast;

import com.brasavo.lifelog.about.AboutFragment3;

import app.logging.AppLogger;

import d.c.b.a.g.h.pi;
import d.c.b.a.l.x;

import java.io.ByteArrayOutputStream;

/**
 * Runs as the two-argument callback (file id, file name) that CreateFileAction calls once the file
 * exists.
 */
public final class SaveFileAction extends m.r.b.f implements m.r.a.c<String, String, m.l_2> {
    public final BackupStreamSupplier streamFactory;
    public final SaveContext saveContext;

    public SaveFileAction(SaveContext saveContext, BackupStreamSupplier streamSupplier) {
        super(2);
        this.saveContext = saveContext;
        this.streamFactory = streamSupplier;
    }

    /**
     * Callback entry point; it does the whole upload and returns the shared result instance.
     */
    @Override
    public m.l_2 d(String fileId, String _fileName) {
        saveFile(fileId, _fileName);
        return m.l_2.a;
    }

    // Uploads the backup stream into the given file, then leaves the screen.
    public final void saveFile(String fileId, String _fileName) {
        m.r.b.e.e(fileId, "fileId");
        m.r.b.e.e(_fileName, "_fileName");

        AppLogger.INSTANCE.info("Saving " + fileId);
        // The stream is opened before the upload task is built, so the task receives backup bytes
        // already written.
        final ByteArrayOutputStream stream = streamFactory.open();
        final DriveHelper driveService = saveContext.driveService;
        m.r.b.e.c(driveService);
        // The upload targets the existing file id; this step never creates a file.
        final d.c.b.a.l.g task = pi.b(driveService.executor, new DriveUploadTask<>(driveService, _fileName, stream, fileId));
        // Only on success does it log, maybe toast and leave the screen. A failed upload keeps the
        // user on this screen.
        task.d(new d.c.b.a.l.e() {
            @Override
            public void a(Object value) {
                Void unused = (Void) value;
                AboutFragment3 aboutFragment3 = saveContext.host;
                m.r.b.e.e("Finish saved", "_msg");
                m.r.b.e.e(aboutFragment3, "_parent");

                Log.i("LifeLog", "Finish saved");
                if (AppLogger.showToasts) {
                    // Toasts appear only when AppLogger.showToasts is set; the log line is always
                    // written.
                    Toast.makeText(aboutFragment3, "Finish saved", 1).show();
                }
                saveContext.host.onBackPressed();
            }
        });
        ((x) task).c(d.c.b.a.l.i.a, SaveFailureHandler.instance);
    }
}
