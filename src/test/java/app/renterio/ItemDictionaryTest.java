/*
 * Robolectric tests for the item dictionary dialog, which is opened either by the FAB or by a long
 * click on the add-timer button. open() starts MainActivity once per test object and reuses it,
 * finds the ItemDialog among the fragments and returns its R.id.lvDic list; find, tap and rowMenu
 * then act on rows by their DicItem title. Results are checked in three places: the history record
 * whose id is stored under pref_db_id_list, the renterio_dic table read through DictionaryDb, and
 * the order of the list. The last test feeds seed lines straight to DicLineInserter.
 */
package app.renterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.timer.TimerFragment;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import com.google.android.material.textfield.TextInputLayout;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The item dictionary (ItemDialog and its RenteRioController) reached from the history screen. */
@RunWith(RobolectricTestRunner.class)
public class ItemDictionaryTest {
    MainActivity activity;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app and opens the dictionary the way the user does: the FAB, or "add timer". */
    ListView open(boolean timer) {
        // Built only once, so a later open() in the same test sees counts and pins changed
        // earlier.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        if (timer) {
            activity.findViewById(R.id.btAdd_timer).performLongClick();
        } else {
            activity.findViewById(R.id.fab).performClick();
        }
        idle();
        ItemDialog dlg = null;
        // If several ItemDialog fragments are present, the last one in fragment order is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemDialog) dlg = (ItemDialog) f;
        }
        assertNotNull(dlg);
        assertTrue(dlg.getDialog().isShowing());
        return dlg.getDialog().findViewById(R.id.lvDic);
    }

    /**
     * Scans rows by title and returns -1 when none matches, which the tests use to mean the preset
     * is not listed.
     */
    static int find(ListView lv, String title) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((DicItem) lv.getAdapter().getItem(i)).title.equals(title)) return i;
        }
        return -1;
    }

    static void tap(ListView lv, String title) {
        int i = find(lv, title);
        // The adapter's own item id is passed, as a real tap on the row would pass it.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        idle();
    }

    /** Opens the row menu of a preset and picks entry `which` (0 edit, 1 delete, 2 pin). */
    static void rowMenu(ListView lv, String title, int which) {
        // The menu button belongs to a freshly built row view, not the one on screen; clicking it
        // opens an AlertDialog, and one of its items is then clicked.
        lv.getAdapter().getView(find(lv, title), null, lv).findViewById(R.id.tvMenu).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    HistoryEntry lastSaved() {
        // The id of the last saved record is kept in the default preferences; -1 means nothing was
        // saved.
        int id = PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_db_id_list", -1);
        assertTrue(id != -1);
        return new HistoryStore(activity).query.getItem(id);
    }

    static Cursor row(String title) {
        // Opens a new DictionaryDb on each call; when no row matches, moveToFirst fails and
        // getCount is 0, which the tests use to check a row is absent.
        SQLiteDatabase db = new DictionaryDb(RuntimeEnvironment.getApplication()).getWritableDb();
        Cursor c = db.rawQuery("SELECT * FROM renterio_dic WHERE title=?", new String[]{title});
        c.moveToFirst();
        return c;
    }

    static int col(Cursor c, String name) {
        return c.getInt(c.getColumnIndexOrThrow(name));
    }

    @Test
    public void pickAddsEntryAndCountsUse() {
        ListView lv = open(false);
        // Six presets are seeded.
        assertEquals(6, lv.getAdapter().getCount());
        long before = System.currentTimeMillis();
        tap(lv, "Coffee");
        HistoryEntry saved = lastSaved();
        // The record's start time must fall between the moment before the tap and now.
        assertTrue("saved at the time it was picked", saved.timeStart >= before && saved.timeStart <= System.currentTimeMillis());
        assertEquals(4, saved.activity);
        assertEquals(1, saved.activityValue);
        assertFalse(lv.isShown());
        // The usenum column counts picks, so one tap leaves it at 1.
        assertEquals(1, col(row("Coffee"), "usenum"));
        // the most used preset sorts first next time
        assertEquals(0, find(open(false), "Coffee"));
    }

    @Test
    public void timerPresetSwitchesToTimerTab() {
        ListView lv = open(true);
        // "add timer" lists the timer presets only, and offers all of them
        assertEquals(1, lv.getAdapter().getCount());
        View all = ((View) lv.getParent()).findViewById(R.id.btnAll);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        assertEquals(6, lv.getAdapter().getCount());
        tap(lv, "Work 25 min");
        // 25 minutes is 25 × 60 × 1000 = 1,500,000 ms.
        assertEquals(1500000, lastSaved().timeLength);
        // the cycle's record opens with its Start line
        assertTrue(lastSaved().note.trim().endsWith("Start(25:00)"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TimerFragment);
    }

    @Test
    public void valueIsAskedForAndGeoServiceTagsIt() {
        ListView lv = open(false);
        tap(lv, "Walk");
        // Walk asks for a value in a separate dialog, fetched as the latest dialog.
        Dialog value = ShadowDialog.getLatestDialog();
        TextInputLayout field = value.findViewById(R.id.etValue);
        field.getEditText().setText("3000");
        value.findViewById(R.id.btnSet).performClick();
        idle();
        HistoryEntry saved = lastSaved();
        assertEquals(2, saved.activity);
        assertEquals(3000, saved.activityValue);
        assertFalse(lv.isShown());
        List<Intent> started = shadowOf(activity.getApplication()).getAllStartedServices();
        // The most recently started service carries action 11 and the new record's dbId as its
        // extras.
        Intent geo = started.get(started.size() - 1);
        assertEquals(11, geo.getIntExtra("history_geo_action_", -1));
        assertEquals(saved.dbId, geo.getIntExtra("history_geo_mode_", -1));

        // an empty field gives -1
        tap(open(false), "Walk");
        // Set is pressed with the field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSet).performClick();
        idle();
        assertEquals(-1, lastSaved().activityValue);
    }

    @Test
    public void newPresetIsSavedAndListed() {
        ListView lv = open(false);
        ((View) lv.getParent()).findViewById(R.id.btnAdd).performClick();
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Tea");
        ((EditText) editor.findViewById(R.id.etValue)).setText("2");
        ((CheckBox) editor.findViewById(R.id.cbGeo)).setChecked(true);
        // The editor's btnAdd saves the new preset as a row in renterio_dic.
        editor.findViewById(R.id.btnAdd).performClick();
        idle();
        Cursor c = row("Tea");
        assertEquals(1, c.getCount());
        // The row stores type 1 and the typed value 2.
        assertEquals(1, col(c, "type"));
        assertEquals(2, col(c, "hist_act_val"));
        assertTrue(find(open(false), "Tea") >= 0);
    }

    @Test
    public void editAndDeleteFromRowMenu() {
        ListView lv = open(false);
        // The time field works as the row key; after the rename it must stay the same and no
        // Medicine row may remain, so the edit changes the existing row.
        long key = ((DicItem) lv.getAdapter().getItem(find(lv, "Medicine"))).time;
        rowMenu(lv, "Medicine", 0);
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText title = editor.findViewById(R.id.etTitle);
        assertEquals("Medicine", title.getText().toString());
        assertEquals("1", ((EditText) editor.findViewById(R.id.etValue)).getText().toString());
        title.setText("Pills");
        editor.findViewById(R.id.btnAdd).performClick();
        idle();
        // the list stays open and shows the edited row, kept under its key
        assertTrue(lv.isShown());
        assertEquals(key, ((DicItem) lv.getAdapter().getItem(find(lv, "Pills"))).time);
        assertEquals(0, row("Medicine").getCount());

        // Delete asks for confirmation, and the positive button removes the row from both the list
        // and the table.
        rowMenu(lv, "Pills", 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, find(lv, "Pills"));
        assertEquals(0, row("Pills").getCount());
    }

    @Test
    public void pinMovesPresetToTop() {
        ListView lv = open(false);
        // Medicine is not first before it is pinned.
        assertTrue(find(lv, "Medicine") > 0);
        rowMenu(lv, "Medicine", 2);
        assertEquals(0, find(lv, "Medicine"));
        TextView body = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvBody);
        // A pinned row's body ends with a marker character.
        assertTrue(body.getText().toString().endsWith("\uD83D\uDCCD"));
        // a pinned preset stays above a more used one; pinning again releases it
        tap(lv, "Coffee");
        // Reopened after Coffee's use, Medicine still heads the list, and pinning it again lets
        // Coffee move first.
        lv = open(false);
        assertEquals(0, find(lv, "Medicine"));
        rowMenu(lv, "Medicine", 2);
        assertEquals(0, find(lv, "Coffee"));
    }

    @Test
    public void seedLinesNeedFiveFieldsAndGetUniqueKeys() {
        SQLiteDatabase db = new DictionaryDb(RuntimeEnvironment.getApplication()).getWritableDb();
        // The seed gives six presets, each with its own lastupdate key, and their hist_act values
        // run from -1 to 8.
        Cursor c = db.rawQuery("SELECT COUNT(DISTINCT lastupdate), MIN(hist_act), MAX(hist_act) FROM renterio_dic", null);
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
        assertEquals(-1, c.getInt(1));
        assertEquals(8, c.getInt(2));
        // The key counter starts at 5.
        Ref.LongRef time = new Ref.LongRef();
        time.element = 5;
        DicLineInserter inserter = new DicLineInserter(Pattern.compile(","), new ContentValues(), time, db);
        // A line with four fields is skipped: no row is written and the counter stays at 5.
        inserter.invoke("Short,2,0,0");
        // A line with five fields is inserted with lastupdate 5, hist_time_lng 60000 and
        // hist_act_val 5, and the counter then moves to 6.
        inserter.invoke("Stretch,2,0,60000,5");
        assertEquals(6, time.element);
        assertEquals(0, row("Short").getCount());
        Cursor s = row("Stretch");
        assertEquals(5, col(s, "lastupdate"));
        assertEquals(60000, col(s, "hist_time_lng"));
        assertEquals(5, col(s, "hist_act_val"));
    }
}
