/*
 * Runs logcat in a child process, reads the whole current buffer into memory, then appends the
 * lines as UTF-8 text to the app-private file logDbg.txt. It implements Kotlin's Function0, so it
 * can be passed as a lambda, and invoke runs the same dump. Errors while reading or writing lines
 * are printed and swallowed. An IOException from starting the process, opening the file or closing
 * a stream escapes unchecked through sneakyThrow.
 */
package app.logging;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LogDumper extends Lambda<Unit> implements Function0<Unit> {
    public final Context context;
    @Override
    public Unit invoke() {
        this.dumpLogcat();

        return Unit.INSTANCE;
    }

    public final void dumpLogcat() {
        try {
            // The -d flag makes logcat print the current buffer and exit, so the read loop below
            // reaches end of stream instead of waiting for new lines.
            Process process = (new ProcessBuilder("logcat", "-d", "-v", "time")).start();
            InputStream inputStream = process.getInputStream();
            List logs = new ArrayList();
            BufferedReader buf_reader = null;
            try {
                buf_reader = new BufferedReader(new InputStreamReader(inputStream));
                for (String line = buf_reader.readLine(); line!=null; line = buf_reader.readLine())
                    logs.add(line);
            } catch (Exception e){
                e.printStackTrace();
            }  finally {
                // Closing here can throw IOException, which reaches the outer catch and is
                // rethrown.
                if (buf_reader != null) {
                    buf_reader.close();
                }
            }

            // Context.MODE_APPEND makes each dump add to logDbg.txt instead of replacing
            // it.
            FileOutputStream outputStream = this.context.openFileOutput("logDbg.txt", Context.MODE_APPEND);
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                for (Object log : logs) {
                    String data = (String) log;
                    writer.println(data);
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (IOException ex) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler's
            // flow checks.
            throw sneakyThrow(ex);
        }
    }

    // 検査例外をそのまま呼び出し元へ投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause on dumpLogcat.
        throw (T) thrown;
    }

    public LogDumper(Context context) {
        // Arity 0 for the Kotlin Lambda base, matching Function0's zero arguments.
        super(0);
        this.context = context;
    }
}
