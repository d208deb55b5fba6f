package app.logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public final class AppLogger {

    private static final String TAG = "LifeLog";

    public static final AppLogger INSTANCE;

    public static boolean showToasts = true;

    //[[[
    // 関数の呼び出し元を出力する
    //]]]
    public final void logCaller() {
        // Priorities match android.util.Log: 4 INFO, 3 DEBUG, 6 ERROR. write drops any other
        // value.
        this.write(4,callerTag(),null);
    }

    //[[[
    //  info:ログ（情報）
    //]]]
    public final void info(String _msg) {

        this.write(4,callerTag() + _msg,null);
    }

    //[[[
    //  debug:ログデバッグ
    //]]]
    public final void debug(String _msg) {
        this.write(3, callerTag() + _msg,null);

    }
    //[[[
    //  error:エラーログ
    //]]]
    public final void error(String _msg) {
        this.write(6, callerTag() + _msg,null);

    }

    //[[[
    //ログ&トースト
    //]]]
    public final void toast(String _msg, Context _parent) {

        // No caller tag is added, so the log line and the toast text are the same.
        this.write(4, _msg, (Exception)null);
        if (showToasts) {

            // Toast needs a thread with a Looper, normally the main thread.
            Toast.makeText(_parent, _msg, Toast.LENGTH_LONG).show();
        }

    }
    //[[[
    // ファイルコピー
    //]]]
    public final void copyFile(Context _ctx, String szFile_from, String szFile_to) {

            try {
                // ファイルをOpenします
                FileInputStream reader = _ctx.openFileInput(szFile_from);
                // MODE_PRIVATE overwrites the destination file.
                FileOutputStream writer = _ctx.openFileOutput(szFile_to, Context.MODE_PRIVATE);

                // Reader と Writerを用意します
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(reader, "UTF-8"));
                PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(writer, "UTF-8"));

                // 1行ずつ追記していきます。
                String line = "";
                // Copying line by line rewrites line endings to the platform separator and adds a
                // final newline.
                while ((line = bufferedReader.readLine()) != null) {
                    printWriter.println(line);
                }

                // 始末
                printWriter.close();
            } catch (IOException ex) {
                errorWith("copyFile", ex);
            }


    }

    static {
        INSTANCE = new AppLogger();
    }
    //[[[
    //   呼び出し元取得ルーチン
    //]]]
    public final String callerTag() {
        // The fixed index 5 depends on the exact call depth. Calling callerTag from any other
        // depth tags the wrong frame.
        StackTraceElement element = Thread.currentThread().getStackTrace()[5];

        String fullName = element.getClassName();
        String simpleName = fullName.substring(fullName.lastIndexOf(".") + 1);
        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();
        // Produces, for example, "<MainActivity#onCreate:42> ".
        return "<" + simpleName + "#" + methodName + ":" + lineNumber + "> ";
    }

    //[[[
    //   エラーログ(例外あり)
    //]]]
    public final void errorWith(String _msg, Exception _ex) {
        this.write(6, callerTag() + _msg, _ex);
    }

    //[[[
    //   logcatへログを出力
    //]]]
    public final void write(int priority, String msg, Exception ex) {

        switch (priority) {
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.ERROR:
                // ex may be null, in which case only the message is logged.
                Log.e(TAG, msg, ex);
                break;
            default:
                break;
        }
    }

}
