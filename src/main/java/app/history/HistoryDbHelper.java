/*
 * Opens the SQLite file myHistory.db at schema version 1 and defines its single history table,
 * keyed by an autoincrement _id. When the version passed to the constructor rises, onUpgrade drops
 * the table and rebuilds it empty, so stored rows do not survive an upgrade.
 */
package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//履歴テーブルの定義
public final class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper( Context context) {
        super(context, "myHistory.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {
        // Columns written without a type keep whatever value type is stored into them.
        _db.execSQL("CREATE TABLE history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hist_type TEXT NOT NULL, " +
                "hist_time_stt TEXT NOT NULL, " +
                "hist_time_end , " +
                "hist_time_lng , " +
                "hist_act TEXT NOT NULL, " +
                "hist_act_typ1 , " +
                "hist_act_typ2 , " +
                "hist_act_val , " +
                "hist_id TEXT NOT NULL, " +
                "hist_place , " +
                "hist_note );"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int _old, int _new) {
        // テーブルの削除
        _db.execSQL("DROP TABLE IF EXISTS history");

        // テーブルの再作成
        onCreate(_db);
    }
}
