/*
 * Creates a named file through the Drive helper's executor and, once that task yields the new
 * file's id, hands the id and name to SaveFileAction to upload the backup. A failed create is only
 * logged, so no upload follows it.
 */
package app.backup;

import app.logging.AppLogger;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CreateFileAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final SaveFileAction saveAction;
    public final SaveContext saveContext;

    public CreateFileAction(SaveContext saveContext, SaveFileAction saveAction) {
        // Arity 1 matches Function1: the single argument is the file name.
        super(1);
        this.saveContext = saveContext;
        this.saveAction = saveAction;
    }

    @Override
    public Unit invoke(String _fileName) {
        createFile(_fileName);
        return Unit.INSTANCE;
    }

    // Creates the file, then passes its id on to the save step.
    public final void createFile(String _fileName) {
        AppLogger.INSTANCE.logCaller();
        final DriveHelper driveService = saveContext.driveService;
        // Throws if SaveContext.driveService is still null when a save is started.
        Intrinsics.checkNotNull(driveService);
        Intrinsics.checkNotNullParameter(_fileName, "_fileName");
        // The create runs off the calling thread on the helper's executor; its result comes back
        // as an untyped Object holding the file id.
        final Task task = Tasks.call(driveService.executor, new DriveFileCreateTask<>(driveService, _fileName));
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object value) {
                String fileId = (String)value;
                Intrinsics.checkNotNull(fileId);
                saveAction.saveFile(fileId, _fileName);
            }
        });
        // Failure logging is posted to the main thread; the success listener, added without an
        // executor, also runs there by the Tasks default.
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, CreateFailureHandler.instance);
    }
}
