/*
 * Restores a backup after a picked file has been opened. It takes the file's display name and
 * input stream, copies the stream into zipDB.zip in the app's database directory, then unpacks
 * every zip entry into that same directory. On success it reports completion and leaves the host
 * screen with onBackPressed. A failed copy or unpack shows a toast and returns, so the screen
 * stays open. The owner's host supplies the context and the toast target.
 */
package app.backup;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import app.logging.AppLogger;

import com.brasavo.lifelog.about.AboutFragment3;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreSuccessListener<TResult> implements OnSuccessListener {
    public final SaveContext owner;

    public RestoreSuccessListener(SaveContext saveContext) {
        this.owner = saveContext;
    }

    @Override
    public void onSuccess(Object obj) {
        // Expects a Pair of display name then stream, the same shape DriveFileOpenTask returns.
        Pair pair = (Pair) obj;
        Intrinsics.checkNotNullParameter(pair, "result");
        String name = (String) pair.first;
        InputStream inputStream = (InputStream) pair.second;
        AppLogger appLogger = AppLogger.INSTANCE;
        StringBuilder sb = new StringBuilder();
        sb.append("@-> name=");
        sb.append(name);
        appLogger.info(sb.toString());
        // A null stream ends the callback silently: nothing is copied, extracted or toasted.
        if (inputStream != null) {
            boolean useDatabaseDir = this.owner.host.lastAction != 2;
            Context applicationContext = this.owner.host.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "mContext.applicationContext");
            FileOutputStream fileOutputStream = null;
            try {
                File file = useDatabaseDir ? applicationContext.getDatabasePath("zipDB.zip") : applicationContext.getDatabasePath("zipDB.zip");
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                // The copy goes in 8 KB chunks and stops on any read that returns 0 or -1.
                while ((count = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
            } catch (Exception e) {
                // a failed copy is reported and nothing is extracted; the streams are still closed below
                appLogger.toast("Load failed: " + e, this.owner.host);
                // Returning here still runs the finally block, so both streams are closed before
                // the callback exits.
                return;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception closeError) {
                        // A failure to close the output only shows a toast; extraction below still
                        // runs on whatever was written.
                        Toast.makeText(applicationContext, "Backup Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            File databasePath = this.owner.host.getApplicationContext().getDatabasePath("zipDB.zip");
            Intrinsics.checkNotNullExpressionValue(databasePath, "szZipPath");
            // The extract directory is the database directory with a trailing separator, so entry
            // names are appended directly to it.
            String extractDir = databasePath.getParent() + File.separator;
            String path = databasePath.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "szZipPath.path");
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(path))) {
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    // Only the last path segment of each entry name is kept, so nested entries
                    // land flat in the database directory. For example, an entry "a/b.db" is
                    // written as b.db, replacing any existing file of that name.
                    File entryFile = new File(nextEntry.getName());
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(extractDir + entryFile.getName()));
                    byte[] entryBuffer = new byte[1024];
                    while (true) {
                        int read = zipInputStream.read(entryBuffer);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(entryBuffer, 0, read);
                    }
                    // Each entry is fully read and closed before its output is closed, and then
                    // the next entry is fetched.
                    zipInputStream.closeEntry();
                    bufferedOutputStream.close();
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                appLogger.toast("Load failed: " + e2, this.owner.host);
                return;
            } catch (IOException e3) {
                e3.printStackTrace();
                appLogger.toast("Load failed: " + e3, this.owner.host);
                return;
            }
            AboutFragment3 aboutFragment3 = this.owner.host;
            Intrinsics.checkNotNullParameter("Finish load", "_msg");
            Intrinsics.checkNotNullParameter(aboutFragment3, "_parent");
            Log.i("LifeLog", "Finish load");
            if (AppLogger.showToasts) {
                Toast.makeText(aboutFragment3, "Finish load", Toast.LENGTH_LONG).show();
            }
            Intrinsics.checkNotNullParameter("Finish load", "_msg");
            Intrinsics.checkNotNullParameter(aboutFragment3, "_parent");
            Log.i("LifeLog", "Finish load");
            if (AppLogger.showToasts) {
                Toast.makeText(aboutFragment3, "Finish load", Toast.LENGTH_LONG).show();
            }
            // This point is reached only when both the copy and the unpack succeeded. The zip file
            // itself is left in the database directory.
            this.owner.host.onBackPressed();
        }
    }
}
