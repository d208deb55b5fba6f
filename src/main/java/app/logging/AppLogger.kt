/*
 * Writes tagged log lines to logcat and, for toasts, to the screen as well. Most methods prefix
 * the message with callerTag, which reads one fixed frame of the current stack trace to name the
 * calling class, method and line, and then pass it to write, which picks the matching Log call for
 * the priority. copyFile copies one private app file to another line by line as UTF-8 text.
 */
package app.logging

import android.content.Context
import android.util.Log
import android.widget.Toast

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter

object AppLogger {

    private const val TAG = "LifeLog";

    /**
     * Turning this off silences only the screen half of toast; its log line is still written.
     */
    @JvmField
    var showToasts = true;

    //[[[
    // 関数の呼び出し元を出力する
    //]]]
    @JvmStatic fun logCaller() {
        // Priorities are android.util.Log's; write drops any other value.
        this.write(Log.INFO,callerTag(),null);
    }

    //[[[
    //  info:ログ（情報）
    //]]]
    @JvmStatic fun info(_msg: String?) {

        this.write(Log.INFO,callerTag() + _msg,null);
    }

    //[[[
    //  debug:ログデバッグ
    //]]]
    @JvmStatic fun debug(_msg: String?) {
        this.write(Log.DEBUG, callerTag() + _msg,null);

    }
    //[[[
    //  warn:警告ログ
    //]]]
    @JvmStatic fun warn(_msg: String?) {
        this.write(Log.WARN, callerTag() + _msg,null);

    }
    //[[[
    //  error:エラーログ
    //]]]
    @JvmStatic fun error(_msg: String?) {
        this.write(Log.ERROR, callerTag() + _msg,null);

    }

    //[[[
    //ログ&トースト
    //]]]
    @JvmStatic fun toast(_msg: String?, _parent: Context?) {

        // No caller tag here, unlike the other methods: the message goes to the log and the toast
        // unchanged.
        this.write(Log.INFO, _msg, null);
        if (showToasts) {

            Toast.makeText(_parent, _msg, Toast.LENGTH_LONG).show();
        }

    }
    //[[[
    // ファイルコピー
    //]]]
    @JvmStatic fun copyFile(_ctx: Context, szFile_from: String, szFile_to: String) {

            var reader: FileInputStream? = null;
            var writer: FileOutputStream? = null;
            try {
                // ファイルをOpenします
                reader = _ctx.openFileInput(szFile_from);
                // MODE_PRIVATE replaces an existing target file rather than appending to it.
                writer = _ctx.openFileOutput(szFile_to, Context.MODE_PRIVATE);

                // Reader と Writerを用意します
                val bufferedReader = BufferedReader(InputStreamReader(reader, "UTF-8"));
                val printWriter = PrintWriter(OutputStreamWriter(writer, "UTF-8"));

                // 1行ずつ追記していきます。
                var line: String? = "";
                // Lines are written back with println, so each copied line, the last one included,
                // ends with the platform line separator, whatever the source file used.
                while (bufferedReader.readLine().also { line = it } != null) {
                    printWriter.println(line);
                }

                // 始末
                printWriter.close();
            } catch (ex: IOException) {
                // A failed open, read or write is logged rather than thrown, and the target may be
                // left partly written.
                errorWith("copyFile", ex);
            } finally {
                reader?.close();
                writer?.close();
            }


    }

    //[[[
    //   呼び出し元取得ルーチン
    //]]]
    @JvmStatic fun callerTag(): String {
        // Takes the frame a fixed five calls from the top of the trace, so the tag names whichever
        // method sits at that depth; the logging methods here each call callerTag directly, which
        // keeps that depth the same for all of them.
        val element: StackTraceElement = Thread.currentThread().getStackTrace()[5];

        val fullName: String = element.getClassName();
        // Keeps the text after the last dot, e.g. app.history.ui.EditorFragment gives
        // EditorFragment.
        val simpleName: String = fullName.substring(fullName.lastIndexOf(".") + 1);
        val methodName: String = element.getMethodName();
        val lineNumber: Int = element.getLineNumber();
        return "<" + simpleName + "#" + methodName + ":" + lineNumber + "> ";
    }

    //[[[
    //   エラーログ(例外あり)
    //]]]
    @JvmStatic fun errorWith(_msg: String?, _ex: Exception?) {
        this.write(Log.ERROR, callerTag() + _msg, _ex);
    }

    //[[[
    //   logcatへログを出力
    //]]]
    @JvmStatic fun write(priority: Int, msg: String?, ex: Exception?) {

        // Only the ERROR branch passes the exception on; the other priorities log the message
        // alone.
        when (priority) {
            Log.INFO ->
                Log.i(TAG, msg);
            Log.DEBUG ->
                Log.d(TAG, msg);
            Log.WARN ->
                Log.w(TAG, msg);
            Log.ERROR ->
                Log.e(TAG, msg, ex);
            else -> {}
        }
    }

}
