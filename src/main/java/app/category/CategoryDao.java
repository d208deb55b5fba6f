/*
 * Stores the category dictionary in a local SQLite table and reads and edits it. The first time
 * the database is opened, the helper creates the table and seeds it from the categorys.txt asset.
 * A version upgrade drops the table and reseeds it. queryItems turns rows into CategoryItem
 * objects, keeping action, type1, type2 and note in a HistoryEntry. updateEntry writes edits back
 * by row id. Each public call opens the database and closes the helper before returning, so no
 * connection is kept between calls.
 */
package app.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.history2.HistoryEntry;
import app.logging.AppLogger;

import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class CategoryDao {
    public final CategoryDbHelper dbHelper;
    /**
     * Holds the most recently opened database. It is reassigned on every call and no longer usable
     * once the helper is closed at the end of that call.
     */
    public SQLiteDatabase database;

    public static final class CategoryDbHelper extends SQLiteOpenHelper {
        public final Context context;
        public CategoryDbHelper(Context mContext) {
            super(mContext, "category_dic.db", null, 1);
            Intrinsics.checkNotNullParameter(mContext, "mContext");
            this.context = mContext;
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "_db");
            AppLogger appLogger = AppLogger.INSTANCE;
            appLogger.logCaller();
            // lastupdate is declared TEXT but is filled with epoch milliseconds as a number.
            db.execSQL("CREATE TABLE category_dic (_id INTEGER PRIMARY KEY AUTOINCREMENT,lastupdate TEXT NOT NULL,icon TEXT NOT NULL,title TEXT NOT NULL,action INTEGER NOT NULL,type1 INTEGER,type2 INTEGER,num INTEGER,color INTEGER,note TEXT);");
            Intrinsics.checkNotNullParameter(db, "_db");
            appLogger.info("@0");
            // One pattern, one reusable ContentValues and one timestamp are shared by every seeded
            // row. The values are cleared after each insert, so no row inherits fields from the
            // previous line.
            Pattern pattern = Pattern.compile(",");
            ContentValues contentValues = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            AssetManager assets = this.context.getAssets();
            try {
                appLogger.info("@1");
                InputStream stream = assets.open("categorys.txt");
                Intrinsics.checkNotNullExpressionValue(stream, "assetManager.open(fileName)");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                // each line: icon,title,action,type1,type2,num,color,note
                TextStreamsKt.forEachLine(bufferedReader, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String line) {
                        Intrinsics.checkNotNullParameter(line, "it");
                        String[] split = pattern.split(line);
                        // Lines without exactly eight fields are skipped silently. Pattern.split
                        // drops trailing empty strings, so a line whose note is empty yields seven
                        // fields and is skipped. For example, "i,t,1,2,3,4,5," splits into seven
                        // fields.
                        if (split.length == 8) {
                            contentValues.put("lastupdate", Long.valueOf(currentTimeMillis));
                            contentValues.put("icon", split[0]);
                            contentValues.put("title", split[1]);
                            // A non-numeric value in any of the five integer fields throws
                            // NumberFormatException. The IOException handler below does not catch
                            // it, so it propagates out of onCreate.
                            contentValues.put("action", Integer.valueOf(Integer.parseInt(split[2])));
                            contentValues.put("type1", Integer.valueOf(Integer.parseInt(split[3])));
                            contentValues.put("type2", Integer.valueOf(Integer.parseInt(split[4])));
                            contentValues.put("num", Integer.valueOf(Integer.parseInt(split[5])));
                            contentValues.put("color", Integer.valueOf(Integer.parseInt(split[6])));
                            contentValues.put("note", split[7]);
                            db.insert("category_dic", null, contentValues);
                            contentValues.clear();
                        }
                        return Unit.INSTANCE;
                    }
                });
                bufferedReader.close();
                stream.close();
            } catch (IOException e) {
                // A missing or unreadable asset leaves the table created but with no seeded rows.
                e.printStackTrace();
            }
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Intrinsics.checkNotNullParameter(db, "_db");
            AppLogger appLogger = AppLogger.INSTANCE;
            appLogger.logCaller();
            // Every upgrade discards all rows, including user edits, and reseeds from the asset.
            db.execSQL("DROP TABLE IF EXISTS category_dic");
            onCreate(db);
        }
    }

    public CategoryDao(Context context) {
        Intrinsics.checkNotNullParameter(context, "_context");
        this.dbHelper = new CategoryDbHelper(context);
    }

    /**
     * mode selects the filter, and action is reused depending on the mode. Mode 0 looks up a
     * single row whose _id equals action. Mode 1 returns top-level rows with type1 = 0. Mode 2
     * returns the subtypes of one action, those with type1 ≠ 0. Mode 3 matches both action and
     * type1. Any other mode leaves the selection empty, so there is no WHERE clause and every row
     * is returned.
     */
    public final ArrayList<CategoryItem> queryItems(int mode, int action, int type1) {
        ArrayList<CategoryItem> items = new ArrayList<>();
        this.database = this.dbHelper.getWritableDatabase();
        String[] columns = {"_id", "icon", "title", "action", "type1", "type2", "num", "color", "note"};
        String selection = "";
        String[] selectionArgs = new String[0];
        if (mode != 0) {
            if (mode == 1) {
                selection = "type1=?";
                selectionArgs = new String[]{String.valueOf(0)};
            } else if (mode == 2) {
                selection = "action=? AND type1<>0";
                selectionArgs = new String[]{String.valueOf(action)};
            } else if (mode == 3) {
                selection = "action=? AND type1=?";
                selectionArgs = new String[]{String.valueOf(action), String.valueOf(type1)};
            }
        } else {
            selection = "_id=?";
            selectionArgs = new String[]{String.valueOf(action)};
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("category_dic", columns, selection, selectionArgs, null, null, null);
        int idxId = cursor.getColumnIndex("_id");
        int idxIcon = cursor.getColumnIndex("icon");
        int idxTitle = cursor.getColumnIndex("title");
        int idxAction = cursor.getColumnIndex("action");
        int idxType1 = cursor.getColumnIndex("type1");
        int idxType2 = cursor.getColumnIndex("type2");
        int idxNum = cursor.getColumnIndex("num");
        int idxColor = cursor.getColumnIndex("color");
        int idxNote = cursor.getColumnIndex("note");
        while (cursor.moveToNext()) {
            HistoryEntry historyEntry = new HistoryEntry();
            int id = cursor.getInt(idxId);
            historyEntry.activity = cursor.getInt(idxAction);
            historyEntry.activityType1 = cursor.getInt(idxType1);
            historyEntry.activityType2 = cursor.getInt(idxType2);
            int color = cursor.getInt(idxColor);
            int num = cursor.getInt(idxNum);
            String title = cursor.getString(idxTitle);
            String icon = cursor.getString(idxIcon);
            String note = cursor.getString(idxNote);
            // A row whose note is NULL makes this check throw, because the note column allows
            // NULL.
            Intrinsics.checkNotNullExpressionValue(note, "cursor.getString(idx_note)");
            historyEntry.setNote(note);
            Intrinsics.checkNotNullExpressionValue(title, "mTitle");
            Intrinsics.checkNotNullExpressionValue(icon, "mIcon");
            items.add(new CategoryItem(id, title, icon, historyEntry, num, color));
        }
        cursor.close();
        // The helper is closed after every query, so the next call reopens the database.
        this.dbHelper.close();
        return items;
    }

    /**
     * Writes the edited icon, title, note and color back to the row with the item's id.
     */
    public final void updateEntry(CategoryItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        ContentValues values = new ContentValues();
        values.put("lastupdate", Long.valueOf(System.currentTimeMillis()));
        values.put("icon", item.icon);
        values.put("title", item.title);
        values.put("note", item.info.getNote());
        values.put("color", Integer.valueOf(item.color));
        // Only lastupdate, icon, title, note and color change; action, type1, type2 and num keep
        // their stored values. An id with no matching row updates nothing without reporting it.
        this.database = this.dbHelper.getWritableDatabase();
        this.database.update("category_dic", values, "_id=?", new String[]{String.valueOf(item.id)});
        this.dbHelper.close();
    }
}
