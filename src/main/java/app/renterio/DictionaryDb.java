/*
 * Owns the SQLite file with the renterio_dic table and updates or deletes rows keyed by their
 * lastupdate stamp. The nested helper creates the table on first open and seeds it, one row per
 * line of a bundled text asset, through DicLineInserter. updateUsage and deleteByTime each open
 * the writable database through getWritableDb and close the helper afterwards, so every call
 * reopens the file.
 */
package app.renterio;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DictionaryDb {

    public static final class DictionaryOpenHelper extends SQLiteOpenHelper {
        @Override
        public void onCreate(SQLiteDatabase _db) {
            Intrinsics.checkNotNullParameter(_db, "_db");
            _db.execSQL(
                    "CREATE TABLE renterio_dic (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "lastupdate TEXT NOT NULL," +
                            "title TEXT NOT NULL," +
                            "usenum INTEGER NOT NULL," +
                            "pin_no INTEGER NOT NULL," +
                            "type INTEGER NOT NULL," +
                            "hist_time_lng," +
                            "hist_act_val," +
                            "hist_act INTEGER NOT NULL," +
                            "hist_act_typ1," +
                            "hist_note);");
            createData(_db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _iOldVersion,
                int _iNewVersion) {
            Intrinsics.checkNotNullParameter(_db, "_db");
            // Only the exact 2 to 3 step alters the schema; a start from version 1 leaves it
            // unchanged. Tables created at version 3 already have pin_no.
            if (_iOldVersion == 2 && _iNewVersion == 3)
                _db.execSQL("ALTER TABLE renterio_dic ADD COLUMN pin_no INTEGER default 0;");
        }
        private void createData(SQLiteDatabase _db) {
            Intrinsics.checkNotNullParameter(_db, "_db");
            Pattern commaPattern = Pattern.compile(",");
            ContentValues contentValues = new ContentValues();
            // Starting stamp for the rows; the shared LongRef lets DicLineInserter advance it from
            // line to line.
            Ref.LongRef time = new Ref.LongRef();
            time.element = System.currentTimeMillis();

            final String fileName = "renterio.txt";
            AssetManager assetManager = this.appContext.getAssets();

            try {
                InputStream fileInputStream = assetManager.open(fileName);
                Intrinsics.checkNotNullExpressionValue(fileInputStream, "assetManager.open(fileName)");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(fileInputStream));
                TextStreamsKt.forEachLine(bufferedReader, new DicLineInserter(
                        commaPattern, contentValues, time, _db));
                bufferedReader.close();
                fileInputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        public DictionaryOpenHelper(Context mContext) {
            // Raising VERSION runs onUpgrade on existing installs.
            super(mContext, "renterio_dic.db", null, VERSION);
            Intrinsics.checkNotNullParameter(mContext, "mContext");
            this.appContext = mContext;
        }
        private static final int VERSION = 3;
        public final Context appContext;
    }
    /**
     * A -1 argument leaves that column unchanged, and with both -1 no update runs. Rows match by
     * the time as text against the TEXT lastupdate column. Returns true whether or not a row
     * matched.
     */
    public final boolean updateUsage(long _time, int _usenum, int _iPin) {
        ContentValues cv = new ContentValues();
        if (_usenum != -1) {
            cv.put("usenum", Integer.valueOf(_usenum));
        }
        if (_iPin != -1) {
            cv.put("pin_no", Integer.valueOf(_iPin));
        }
        if (cv.size() > 0) {
            getWritableDb().update("renterio_dic", cv, "lastupdate=?",
                new String[]{String.valueOf(_time)});
        }
        this.dbHelper.close();
        return true;
    }
    public final boolean deleteByTime(long _time) {
        SQLiteDatabase db = this.getWritableDb();
        // Builds, for example, lastupdate=12345. The result is true only if at least one row was
        // deleted.
        String whereClause = "lastupdate" + "=" + _time;
        boolean bResult = db.delete("renterio_dic", whereClause, null) > 0;
        this.dbHelper.close();
        return bResult;
    }
    public DictionaryDb(Context _context) {
        super();
        Intrinsics.checkNotNullParameter(_context, "_context");
        this.dbHelper = new DictionaryOpenHelper(_context);
    }
    /**
     * Opens the database through the helper, creating or upgrading it on first use.
     */
    public final SQLiteDatabase getWritableDb() {
        SQLiteDatabase dict = this.dbHelper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(dict, "mDBHelper.writableDatabase");
        return dict;
    }
    public DictionaryOpenHelper dbHelper;
}
