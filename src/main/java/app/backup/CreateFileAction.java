package app.backup;

import app.logging.AppLogger;

import d.c.b.a.g.h.pi;
import d.c.b.a.l.x;

/**
 * First step of a backup: it creates the file, then hands its id to SaveFileAction.
 */
public final class CreateFileAction extends m.r.b.f implements m.r.a.b<String, m.l_2> {
    public final SaveFileAction saveAction;
    public final SaveContext saveContext;

    public CreateFileAction(SaveContext saveContext, SaveFileAction saveAction) {
        super(1);
        this.saveContext = saveContext;
        this.saveAction = saveAction;
    }

    @Override
    public m.l_2 b(String _fileName) {
        createFile(_fileName);
        return m.l_2.a;
    }

    // Creates the file, then passes its id on to the save step.
    public final void createFile(String _fileName) {
        AppLogger.INSTANCE.logCaller();
        final DriveHelper driveService = saveContext.driveService;
        m.r.b.e.c(driveService);
        m.r.b.e.e(_fileName, "_fileName");
        final d.c.b.a.l.g task = pi.b(driveService.executor, new DriveFileCreateTask<>(driveService, _fileName));
        task.d(new d.c.b.a.l.e() {
            @Override
            public void a(Object value) {
                String fileId = (String)value;
                SaveFileAction saveAction = CreateFileAction.this.saveAction;
                m.r.b.e.c((Object)fileId);
                // Passes the same name used at creation, so the upload goes to the file just made.
                saveAction.saveFile(fileId, _fileName);
            }
        });
        ((x) task).c(d.c.b.a.l.i.a, CreateFailureHandler.instance);
    }
}
