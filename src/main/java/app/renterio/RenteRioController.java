/*
 * Drives the preset list dialog opened for ItemDialog. The constructor builds the dialog with
 * createBottomDialog, attaches an adapter over the items list and loads it through reloadList for
 * the dialog's mode. reloadList queries renterio_dic into items and refreshes the adapter; choose
 * and showRowMenu look rows up by position in that same list, so a position is valid only until
 * the next reload. Writes go through insertEntry and DictionaryDb.updateUsage, and each row is
 * keyed by its lastupdate time.
 */
package app.renterio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.category.CategoryResources;
import app.history2.HistoryEntry;
import app.logging.AppLogger;
import app.logging.AppUtilsKt;

import com.brasavo.lifelog.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Body of ItemDialog: the presets of renterio_dic, pinned ones first, then the most used. A tap
 * hands the preset to the dialog's listener, the row menu edits, deletes or pins it, and "New" opens
 * the editor on an empty preset. The list is [0] the ItemDialog.
 */
public final class RenteRioController {

    /**
     * Callbacks for a chosen preset and for dismissal; nothing in this class calls them.
     */
    public interface ItemListener {
        void onEntryChosen(DicItem item, int position);
        void onDismiss();
    }

    public RenteRioController(List<?> targetObjects) {
        AppLogger.logCaller();
        // targetObjects must hold the ItemDialog at index 0; any other type there fails the cast.
        this.itemDialog = (ItemDialog) targetObjects.get(0);
        Activity activity = this.itemDialog.requireActivity();
        this.arrays = this.itemDialog.parent.mCustomArray;
        this.dbHelper = new DictionaryDb(activity);
        this.dialog = AppUtilsKt.createBottomDialog(activity, R.layout.history_renterio_dialog, 7 | this.itemDialog.flags);
        this.listView = this.dialog.findViewById(R.id.lvDic);
        // The adapter shares the items list, so reloadList only has to refill it and notify.
        this.listView.setAdapter(new RenteRioAdapter(this.itemDialog.parent, this.items));
        // id -1 comes from the row's menu view (RenteRioAdapter)
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            if (id == -1) showRowMenu(position); else choose(position);
        });
        Button btnAll = this.dialog.findViewById(R.id.btnAll);
        // a list opened on one activity may be widened to every preset
        btnAll.setVisibility(this.itemDialog.allowAll && this.itemDialog.mode != -1 ? View.VISIBLE : View.GONE);
        // Lists every preset, dropping both the activity filter and any title filter.
        btnAll.setOnClickListener(v -> reloadList("-1", ""));
        this.dialog.findViewById(R.id.btnAdd).setOnClickListener(v -> newEntry());
        this.dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> this.dialog.dismiss());
        // The first load filters by the ItemDialog's mode; a mode of -1 already lists everything,
        // which is why the All button is hidden for it.
        reloadList(String.valueOf(this.itemDialog.mode), "");
    }

    /**
     * filter1 is an activity code, "-1" for all; filter2 a part of the title, "" for any.
     */
    public final void reloadList(String filter1, String filter2) {
        // Kept so a pin toggle can reload with the same activity filter.
        this.filter1 = filter1;
        // 1=1 lets the title clause be appended with AND in both cases; e.g. filters "3" and "run"
        // give hist_act=? AND title LIKE ? with the arguments 3 and %run%.
        String where = "-1".equals(filter1) ? "1=1" : "hist_act=?";
        ArrayList<String> args = new ArrayList<>();
        if (!"-1".equals(filter1)) args.add(filter1);
        if (!filter2.isEmpty()) {
            where += " AND title LIKE ?";
            args.add("%" + filter2 + "%");
        }
        Cursor cursor = this.dbHelper.getWritableDb().query("renterio_dic", null, where,
                args.toArray(new String[0]), null, null, "pin_no DESC, usenum DESC");
        this.items.clear();
        while (cursor.moveToNext()) {
            // Each row becomes a DicItem over a new HistoryEntry that carries only the action,
            // type, value, length and note; its start time is set later, in choose.
            HistoryEntry entry = new HistoryEntry();
            entry.activity = cursor.getInt(cursor.getColumnIndexOrThrow("hist_act"));
            entry.activityType1 = cursor.getInt(cursor.getColumnIndexOrThrow("hist_act_typ1"));
            entry.activityValue = cursor.getInt(cursor.getColumnIndexOrThrow("hist_act_val"));
            entry.timeLength = cursor.getInt(cursor.getColumnIndexOrThrow("hist_time_lng"));
            entry.setNote(cursor.getString(cursor.getColumnIndexOrThrow("hist_note")));
            this.items.add(new DicItem(cursor.getLong(cursor.getColumnIndexOrThrow("lastupdate")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")), entry,
                    cursor.getInt(cursor.getColumnIndexOrThrow("usenum")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("pin_no")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
        }
        cursor.close();
        // The helper is closed after each query and each write, and the next use asks
        // getWritableDb again.
        this.dbHelper.dbHelper.close();
        ((RenteRioAdapter) this.listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Writes the preset to the row keyed by its time, or adds a row when there is none (a new one).
     */
    public static void insertEntry(RenteRioController owner, DicItem item) {
        HistoryEntry entry = item.item;
        ContentValues values = new ContentValues();
        values.put("lastupdate", Long.valueOf(item.time));
        values.put("title", item.title);
        values.put("usenum", Integer.valueOf(item.usenum));
        values.put("pin_no", Integer.valueOf(item.pinNo));
        values.put("type", Integer.valueOf(item.type));
        values.put("hist_time_lng", Integer.valueOf(entry.timeLength));
        values.put("hist_act_val", Integer.valueOf(entry.activityValue));
        values.put("hist_act", Integer.valueOf(entry.activity));
        values.put("hist_act_typ1", Integer.valueOf(entry.activityType1));
        values.put("hist_note", entry.getNote());
        SQLiteDatabase db = owner.dbHelper.getWritableDb();
        // Update first and insert only when no row has this lastupdate; a new preset takes its key
        // from its creation time in newEntry, so saving it a second time updates the same row.
        if (db.update("renterio_dic", values, "lastupdate=?", new String[]{String.valueOf(item.time)}) == 0) {
            db.insert("renterio_dic", null, values);
        }
        owner.dbHelper.dbHelper.close();
    }

    /**
     * Counts the use, then hands the preset on, timed now (bit 1 of its type: geo, bit 2: open the
     * editor). A preset with neither a value nor a length of its own asks for the value first.
     */
    private void choose(int position) {
        DicItem item = this.items.get(position);
        // The use is counted before anything else, even if the value dialog below is then
        // cancelled.
        this.dbHelper.updateUsage(item.time, item.usenum + 1, -1);
        HistoryEntry entry = item.item;
        // The start time is set on the preset's own entry object, so the entry held in items
        // changes as well.
        entry.timeStart = System.currentTimeMillis();
        // E.g. a preset with an action, value 0, length 0 and no editor bit opens
        // RenteRioValueDialog instead of being handed on, and this dialog stays open; an activity
        // of -1 or the editor bit skips the question.
        if ((item.type & 2) == 0 && entry.activity != -1 && entry.activityValue == 0 && entry.timeLength == 0) {
            new RenteRioValueDialog(Arrays.asList(this.itemDialog, this.arrays, item)).getDialog().show();
            return;
        }
        // The listener gets the entry, 1 when bit 1 (geo) is set, -1, and 1 when the editor bit is
        // set; this dialog is then closed.
        this.itemDialog.listener.onItemDecided(entry, item.type & 1, -1, (item.type & 2) != 0 ? 1 : 0);
        this.dialog.dismiss();
    }

    private void showRowMenu(int position) {
        DicItem item = this.items.get(position);
        Activity activity = this.itemDialog.requireActivity();
        new AlertDialog.Builder(activity).setTitle(item.title).setItems(R.array.renterio_row_menu, (menu, which) -> {
            // Menu picks: 0 edits the preset in RenteRioEditor, reporting back through
            // ItemPositionAction; 1 asks before deleting; any other pick pins or unpins.
            if (which == 0) {
                RenteRioEditor editor = new RenteRioEditor(Arrays.asList(this.itemDialog, this.arrays, item, position),
                        new ItemPositionAdapter(new ItemPositionAction(this)));
                editor.populateCheckboxes(true);
                editor.dialog.show();
            } else if (which == 1) {
                new AlertDialog.Builder(activity).setTitle(item.title).setMessage(R.string.renterio_delete_ask)
                        .setPositiveButton(android.R.string.ok, new DeleteClickListener(this, item))
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                // Flips the pin between 0 and 1 and reloads with the current activity filter; any
                // title filter is dropped.
                this.dbHelper.updateUsage(item.time, -1, item.pinNo != 0 ? 0 : 1);
                reloadList(this.filter1, "");
            }
        }).show();
    }

    private void newEntry() {
        // A new preset starts from the ItemDialog's initialItem when there is one, keyed by the
        // current time with an empty title, no uses, no pin and type 0, and is passed to the
        // editor as position -1.
        HistoryEntry entry = this.itemDialog.initialItem != null ? this.itemDialog.initialItem : new HistoryEntry();
        RenteRioEditor editor = new RenteRioEditor(Arrays.asList(this.itemDialog, this.arrays,
                new DicItem(System.currentTimeMillis(), "", entry, 0, 0, 0), -1),
                new ItemListenerAdapter(new ItemDecidedAction(this), new DialogDismissAction(this)));
        editor.populateCheckboxes(false);
        editor.dialog.show();
    }

    public final DictionaryDb getDbHelper() {
        return this.dbHelper;
    }

    public final ListView getListView() {
        return this.listView;
    }

    public final Dialog dialog;
    public String filter1;
    private final ItemDialog itemDialog;
    private final CategoryResources arrays;
    private final DictionaryDb dbHelper;
    private final ListView listView;
    /**
     * Backing list of the adapter; reloadList refills it in place and it is never reassigned.
     */
    private final ArrayList<DicItem> items = new ArrayList<>();
}
