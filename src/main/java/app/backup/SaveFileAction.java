/*
 * Uploads the backup bytes into an existing Drive file. saveFile first builds the stream from the
 * supplier, then runs an upload task on the Drive helper's executor with the id that
 * CreateFileAction obtained. On success it logs, shows a toast only when AppLogger.showToasts is
 * set, and triggers back navigation on the host. Any failure, whether building the stream or
 * uploading, goes to SaveFailureHandler and leaves the screen open.
 */
package app.backup;

import android.util.Log;
import android.widget.Toast;

import com.brasavo.lifelog.about.AboutFragment3;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SaveFileAction extends Lambda<Unit> implements Function2<String, String, Unit> {
    public final BackupStreamSupplier streamFactory;
    public final SaveContext saveContext;

    public SaveFileAction(SaveContext saveContext, BackupStreamSupplier streamSupplier) {
        // Arity 2 matches Function2: the file id and the file name.
        super(2);
        this.saveContext = saveContext;
        this.streamFactory = streamSupplier;
    }

    @Override
    public Unit invoke(String fileId, String _fileName) {
        saveFile(fileId, _fileName);
        return Unit.INSTANCE;
    }

    // Uploads the backup stream into the given file, then leaves the screen.
    public final void saveFile(String fileId, String _fileName) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(_fileName, "_fileName");

        AppLogger.INSTANCE.info("Saving " + fileId);
        final ByteArrayOutputStream stream;
        try {
            // The whole backup is built in memory before the upload starts, so its size is bounded
            // by available heap.
            stream = streamFactory.invoke();
        } catch (Exception e) {
            // A backup that could not be zipped or read is not uploaded; it fails like an upload.
            SaveFailureHandler.instance.onFailure(e);
            return;
        }
        final DriveHelper driveService = saveContext.driveService;
        Intrinsics.checkNotNull(driveService);
        // Throws here if no Drive helper was set; the upload needs both the id of the created file
        // and the name.
        final Task task = Tasks.call(driveService.executor, new DriveUploadTask<>(driveService, _fileName, stream, fileId));
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object value) {
                // The upload task carries no value; the cast only confirms the Void result.
                Void unused = (Void) value;
                AboutFragment3 aboutFragment3 = saveContext.host;
                Intrinsics.checkNotNullParameter("Finish saved", "_msg");
                Intrinsics.checkNotNullParameter(aboutFragment3, "_parent");

                Log.i("LifeLog", "Finish saved");
                if (AppLogger.showToasts) {
                    Toast.makeText(aboutFragment3, "Finish saved", Toast.LENGTH_LONG).show();
                }
                // Leaving the screen happens only after a successful upload, never on failure.
                saveContext.host.onBackPressed();
            }
        });
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, SaveFailureHandler.instance);
    }
}
