/*
 * Keeps an icon keyword dictionary in SQLite, seeded from the icons.txt asset the first time the
 * database is created. Each asset line gives a package followed by the words that map to it. Words
 * go into icon_dic tagged with the line's index. icon_idx maps each index back to its package
 * string, so the two tables join on icon_dic.package = icon_idx.no.
 */
package app.icon;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class IconDatabase {
    public final IconDbHelper dbHelper;

    public static final class IconDbHelper extends SQLiteOpenHelper {
        public final Context context;

        public IconDbHelper(Context context) {
            // Raising this version number triggers onUpgrade, which wipes and reseeds both tables.
            super(context, "icon_dic.db", null, 3);
            Intrinsics.checkNotNullParameter(context, "mContext");
            this.context = context;
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase _db) {
            Intrinsics.checkNotNullParameter(_db, "_db");
            _db.execSQL("CREATE TABLE icon_dic (_id INTEGER PRIMARY KEY AUTOINCREMENT,lastupdate TEXT NOT NULL,word TEXT NOT NULL,package TEXT NOT NULL,field TEXT NOT NULL,usenum INTEGER NOT NULL,note TEXT NOT NULL);");
            _db.execSQL("CREATE TABLE icon_idx (_id INTEGER PRIMARY KEY AUTOINCREMENT,lastupdate TEXT NOT NULL,no INTEGER NOT NULL,package TEXT NOT NULL);");
            Intrinsics.checkNotNullParameter(_db, "_db");
            Pattern pattern = Pattern.compile(",");
            ContentValues contentValues = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            AssetManager assets = this.context.getAssets();
            try {
                InputStream stream = assets.open("icons.txt");
                Intrinsics.checkNotNullExpressionValue(stream, "assetManager.open(fileName)");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                ArrayList packages = new ArrayList();
                // packageNo numbers lines while the words are inserted, and no numbers the saved
                // packages afterwards. Both start at 0 and advance once per line, so they stay
                // aligned.
                int no = 0;
                int packageNo = 0;
                // each line: the package first, then the words that map to it
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] fields = pattern.split(line);
                    // The first field is kept even for a line with no words, so numbering stays
                    // aligned. For example, an empty line adds an empty package and advances the
                    // index without inserting words.
                    packages.add(fields[0]);
                    int length = fields.length;
                    for (int index = 1; index < length; index++) {
                        contentValues.put("lastupdate", Long.valueOf(currentTimeMillis));
                        contentValues.put("word", fields[index]);
                        // The word is tagged with the line index, not the package string. For
                        // example, every word on the first line gets 0, which matches the icon_idx
                        // row with no = 0.
                        contentValues.put("package", Integer.valueOf(packageNo));
                        contentValues.put("field", "");
                        // Every seeded word starts with a use count of zero and empty field and
                        // note values.
                        contentValues.put("usenum", (Integer) 0);
                        contentValues.put("note", "");
                        _db.insert("icon_dic", (String) null, contentValues);
                        contentValues.clear();
                    }
                    packageNo++;
                }
                bufferedReader.close();
                stream.close();
                contentValues.clear();
                Iterator it = packages.iterator();
                Intrinsics.checkNotNullExpressionValue(it, "array_package.iterator()");
                // Runs only after the whole asset has been read, so icon_idx rows are written in
                // line order.
                while (it.hasNext()) {
                    contentValues.put("no", Integer.valueOf(no));
                    contentValues.put("lastupdate", Long.valueOf(currentTimeMillis));
                    contentValues.put("package", (String) it.next());
                    _db.insert("icon_idx", (String) null, contentValues);
                    contentValues.clear();
                    no++;
                }
            } catch (IOException e) {
                // If reading fails, the words inserted so far remain, but icon_idx is not filled,
                // because this loop is skipped.
                e.printStackTrace();
            }
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
            Intrinsics.checkNotNullParameter(_db, "_db");
            // Both tables are dropped, so any use counts gathered since seeding are lost on
            // upgrade.
            _db.execSQL("DROP TABLE IF EXISTS icon_dic");
            _db.execSQL("DROP TABLE IF EXISTS icon_idx");
            onCreate(_db);
        }
    }

    public IconDatabase(Context _context) {
        Intrinsics.checkNotNullParameter(_context, "_context");
        this.dbHelper = new IconDbHelper(_context);
    }

    /**
     * Opens the database on first use, creating or upgrading it as needed. The helper keeps it
     * open, so later calls return the same instance.
     */
    public final SQLiteDatabase getDatabase() {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "mDBHelper.writableDatabase");
        return writableDatabase;
    }
}
