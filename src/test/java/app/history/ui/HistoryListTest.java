/*
 * Tests the history screen's list: row contents and daily summary rows in chat and plain layouts,
 * range shifts by scrolling, reloads on broadcast, the row popup menu, map launches from time
 * views, image notes, and the drawer's monthly place list. Rows are inserted through a shared
 * HistoryStore before launch, which builds MainActivity, takes its HistoryFragment and drains
 * started activities. Helpers find on-screen rows by the exact text of a text view, read the
 * adapter's items while skipping type 2 entries, and click popup items by finding the ListView
 * inside the latest popup window. The config qualifier gives a 400 by 1000 dp screen, and row only
 * finds rows that are laid out on it.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.logging.AppUtilsKt;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import com.brasavo.lifelog.history.HistoryMapGrpFragment;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The history list, its rows, row menu, range scrolling and the monthly place list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class HistoryListTest {
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Taken once per test, so every offset in a test is measured from the same moment.
     */
    final long now = System.currentTimeMillis();
    final HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
    MainActivity activity;
    HistoryFragment history;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int add(int act, int typ1, long time, String note, String place) {
        return (int) store.insertItem(entry(act, typ1, time, note, place));
    }

    static HistoryEntry entry(int act, int typ1, long time, String note, String place) {
        HistoryEntry e = new HistoryEntry();
        e.type = 0;
        e.activity = act;
        e.activityType1 = typ1;
        e.timeStart = time;
        e.note = note;
        e.place = place;
        return e;
    }

    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the location permission request
    }

    RecyclerView list() {
        return activity.findViewById(R.id.lstViewHistory);
    }

    /** The row on screen whose view `id` shows `text`, or null. */
    View row(int id, String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<String> shown() {
        List<String> notes = new ArrayList<>();
        // Entries of type 2 are left out, leaving the notes of the other entries.
        for (HistoryEntry e : history.getMAdapter().items) if (e.type != 2) notes.add(e.note);
        return notes;
    }

    /** Long-press (or menu view) opened the row popup: pick its item at `index`. */
    void pickPopupItem(int index) {
        // The latest popup's content is either the ListView itself or a group that contains it.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = content instanceof ListView ? (ListView) content : findList((ViewGroup) content);
        // Passes a null view and id 0, so the click is identified by position alone.
        menu.performItemClick(null, index, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found.
     */
    static ListView findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof ListView) return (ListView) c;
            ListView inner = c instanceof ViewGroup ? findList((ViewGroup) c) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void listShowsEntriesAndDailySummariesInChatOrPlainLayout() {
        // t is one hour ago but never before today's midnight, so all three rows fall on today; at
        // 00:30, for example, now minus an hour is 23:30 yesterday, and t becomes 00:00 today.
        long t = Math.max(now - 3600_000, AppUtilsKt.parseDate(AppUtilsKt.dateFormat.format(now) + " 00:00").getTime());
        add(1, -1, t, "walk", "");
        HistoryEntry coffee = entry(2, -1, t + 1, "coffee", "");
        coffee.activityValue = 3;
        store.insertItem(coffee);
        // Action 5 with type 4; its note shows up on today's summary row.
        add(5, 4, t + 2, "Sunny", "");
        add(1, -1, t - DAY, "yesterday", "");
        launch();

        View walk = row(R.id.tvNote, "walk");
        assertNotNull(walk);
        // Action 1's name is at index 1 of the names, and its colour at index 1 of the colours.
        assertEquals(history.getMCustomArray().getActionNames()[1].trim(), text(walk, R.id.tvAct));
        assertEquals(history.getMCustomArray().getColors().getColor(1, 0), ((TextView) walk.findViewById(R.id.tvAct)).getCurrentTextColor());
        assertTrue(text(walk, R.id.tvHHMM).endsWith(AppUtilsKt.timeFormat.format(t)));
        assertEquals("(3)", text(row(R.id.tvNote, "coffee"), R.id.tvValue));
        assertNotNull("chat bubble", ((View) walk.findViewById(R.id.tvNote).getParent()).getBackground());

        View today = row(R.id.tvHHMM, AppUtilsKt.monthDayFormat.format(t));
        // Today's summary lists counts of the day's entries, with coffee's value 3 in parentheses.
        assertEquals("1 / 1(3) / 0 / 1", text(today, R.id.tvValue));
        assertEquals("Sunny", text(today, R.id.tvNote));
        // Today's date uses history_today, and earlier days use history_day.
        assertEquals(ContextCompat.getColor(activity, R.color.history_today), ((TextView) today.findViewById(R.id.tvHHMM)).getCurrentTextColor());
        View before = row(R.id.tvHHMM, AppUtilsKt.monthDayFormat.format(t - DAY));
        assertEquals("1 / 0 / 0 / 0", text(before, R.id.tvValue));
        assertEquals(ContextCompat.getColor(activity, R.color.history_day), ((TextView) before.findViewById(R.id.tvHHMM)).getCurrentTextColor());

        // commit writes the preference synchronously, so the next launch opens the plain layout,
        // whose rows have no bubble background.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("list_mode_chat", false).commit();
        launch();
        assertNull("plain row", ((View) row(R.id.tvNote, "walk").findViewById(R.id.tvNote).getParent()).getBackground());
    }

    @Test
    public void scrollingPastEitherEndMovesTheRange30Days() {
        // Thirty entries within the last 30 hours, plus one 40 days back and one 10 days ahead,
        // both outside the first range.
        for (int i = 1; i <= 30; i++) add(1, -1, now - i * 3600_000L, "entry " + i, "");
        add(1, -1, now - 40 * DAY, "old", "");
        add(1, -1, now + 10 * DAY, "next", "");
        launch();
        assertFalse(shown().contains("old"));
        assertFalse(shown().contains("next"));
        history.getMFilter().shiftRange(history.getMAdapter().getItemCount(), true); // no row there
        idle();

        // Scrolling far past the top moves the range back and loads "old"; scrolling far past the
        // bottom moves it forward and loads "next".
        list().scrollBy(0, -100000);
        idle();
        assertTrue(shown().contains("old"));
        list().scrollBy(0, 100000);
        idle();
        assertTrue(shown().contains("next"));
    }

    @Test
    public void normalLayoutKeepsARowWithoutPlace() {
        add(1, -1, now - 60_000, "no place", null);
        launch();
        // After switching to normal layout and reloading with loadCount, a row whose place is null
        // is still listed.
        history.reverseLayout = false;
        history.getMFilter().loadCount();
        assertEquals(List.of("no place"), shown());
    }

    @Test
    public void listUpdateBroadcastReloads() {
        add(1, -1, now - 60_000, "first", "");
        launch();
        // Inserted after launch, so the list shows it only once it reloads.
        add(1, -1, now - 30_000, "from the service", "");
        assertFalse(shown().contains("from the service"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("list_update"));
        idle();
        assertNotNull(row(R.id.tvNote, "from the service"));
    }

    @Test
    public void rowMenuEditsSharesAndDeletes() {
        add(1, -1, now - 3000, "share me", "");
        int delete = add(1, -1, now - 2000, "delete me", "");
        int edit = add(1, -1, now - 1000, "edit me", "");
        launch();

        // A long press opens the row popup, and item 2 deletes the row; getItem then returns an
        // entry with dbId -1.
        row(R.id.tvNote, "delete me").performLongClick();
        pickPopupItem(2);
        assertEquals(-1, store.query.getItem(delete).dbId);
        assertNull(row(R.id.tvNote, "delete me"));
        // The remaining rows are listed newest first.
        assertEquals(List.of("edit me", "share me"), shown());

        // The row's tvMenu view opens the same popup, where item 1 shares the row.
        row(R.id.tvNote, "share me").findViewById(R.id.tvMenu).performClick();
        pickPopupItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));

        row(R.id.tvNote, "edit me").performLongClick();
        // Item 0 opens EditorFragment, tagged "tag", on that row's id.
        pickPopupItem(0);
        assertEquals(edit, editor().dbId);
        assertEquals("edit me", editor().entry.note);
        // Dismissed so that the row tap below opens a new editor.
        editor().dismiss();
        idle();

        row(R.id.tvNote, "edit me").performClick();
        idle();
        assertEquals("a row tap edits that row", edit, editor().dbId);
    }

    EditorFragment editor() {
        return (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    @Test
    public void timeOfAPlaceRowAndSummaryRowOpenTheMap() {
        int station = add(1, -1, now - 2000, "train", "35.68,139.76");
        int park = add(1, -1, now - 1000, "park", "35.70,139.70");
        add(1, -1, now - 500, "no place", "");
        launch();

        // Tapping the time of a row that has a place opens the map screen, writes the row's id as
        // JSON to HistoryExchange and sets pref_exchange.
        row(R.id.tvNote, "train").findViewById(R.id.tvHHMM).performClick();
        assertEquals(HistoryMapGrpFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("{\"ids\":[" + station + "]}", history.getMPrefs().getString("HistoryExchange", ""));
        assertTrue(history.getMPrefs().getBoolean("pref_exchange", false));
        // A row with an empty place starts nothing.
        row(R.id.tvNote, "no place").findViewById(R.id.tvHHMM).performClick();
        assertNull("no place, no map", shadowOf(activity).getNextStartedActivity());

        // Tapping today's summary row sends the ids of today's rows that have a place, in order;
        // "no place" is left out.
        row(R.id.tvHHMM, AppUtilsKt.monthDayFormat.format(now)).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("{\"ids\":[" + station + "," + park + "]}", history.getMPrefs().getString("HistoryExchange", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageNoteShowsThePicture() throws Exception {
        // Native graphics mode lets the 200 by 100 PNG really be encoded and later decoded.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add(1, 2, now - 1000, "file://" + png.getAbsolutePath(), "");
        add(1, -1, now - 500, "text", "");
        launch();

        View photo = list().findViewHolderForAdapterPosition(1).itemView;
        // The photo row shows the image view and hides the note text; the plain text row hides its
        // image view.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.ivPict).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.tvNote).getVisibility());
        assertEquals(View.GONE, row(R.id.tvNote, "text").findViewById(R.id.ivPict).getVisibility());
    }

    @Test
    public void drawerTodoShowsMonthlyPlacesAndListReturns() {
        // Action 4 with type 0 and a place, dated 60 days back, outside the normal list's range.
        add(4, 0, now - 60 * DAY, "Station", "35.68,139.76");
        add(1, -1, now - 1000, "plain", "");
        launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // nav_todo switches to the monthly place list: only Station is listed, its note shown with
        // a trailing newline and its time with a leading space, under a year-month header row.
        nav.getMenu().performIdentifierAction(R.id.nav_todo, 0);
        idle();
        assertEquals(List.of("Station"), shown());
        View station = row(R.id.tvNote, "Station\n");
        assertEquals(" " + AppUtilsKt.monthDayTimeFormat.format(now - 60 * DAY), text(station, R.id.tvHHMM));
        assertNotNull(row(R.id.tvHHMM, AppUtilsKt.yearMonthFormat.format(now - 60 * DAY)));

        // A second nav_todo returns to the normal list.
        nav.getMenu().performIdentifierAction(R.id.nav_todo, 0);
        idle();
        assertEquals(List.of("plain"), shown());
        nav.getMenu().performIdentifierAction(R.id.nav_todo, 0);
        // nav_todo followed by nav_list also ends on the normal list.
        nav.getMenu().performIdentifierAction(R.id.nav_list, 0);
        idle();
        assertEquals(List.of("plain"), shown());
    }
}
