/*
 * Seeds the dictionary table one line per call. Each call splits a line and inserts a row. All
 * calls reuse one ContentValues and one counter, so they must run one after another on the same
 * database.
 */
package app.renterio;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Parses one comma-separated asset line into a renterio_dic row: title, action, type, time, action
 * value.
 */
public final class DicLineInserter extends Lambda<Unit> implements Function1<String, Unit> {
    public DicLineInserter(Pattern pattern, ContentValues values, Ref.LongRef time, SQLiteDatabase db) {
        super(1);
        this.splitPattern = pattern;
        this.values = values;
        this.counter = time;
        this.database = db;
    }

    @Override
    public Unit invoke(String from) {
        Intrinsics.checkNotNullParameter(from, "it");
        String[] parts = this.splitPattern.split(from);
        // Lines with any other field count, blank ones included, are skipped without error.
        if (parts.length == 5) {
            // Post-increment gives each row its own stamp, one millisecond apart: a start of 1000
            // gives 1000, 1001, 1002. updateUsage and deleteByTime find rows by this value.
            values.put("lastupdate", Long.valueOf(this.counter.element++));
            values.put("title", parts[0]);
            values.put("usenum", Integer.valueOf(0));
            values.put("pin_no", Integer.valueOf(0));
            // A non-numeric field throws NumberFormatException, which propagates out of the line
            // loop.
            values.put("type", Integer.valueOf(parts[2])); //type
            values.put("hist_time_lng", parts[3]); //time
            values.put("hist_act_val", Integer.valueOf(parts[4])); //act
            values.put("hist_act", parts[1]);
            values.put("hist_act_typ1", Integer.valueOf(-1));
            values.put("hist_note", "");
            this.database.insert("renterio_dic", null, values);
            // Clearing here lets the next line start from empty values.
            values.clear();
        }
        return Unit.INSTANCE;
    }
    public final Pattern splitPattern;
    public final ContentValues values;
    public final Ref.LongRef counter;
    public final SQLiteDatabase database;
}
