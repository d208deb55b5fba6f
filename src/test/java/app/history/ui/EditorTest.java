/*
 * Tests EditorFragment, the entry editor reached from the history screen. The tests cover adding
 * and editing rows, the date, category, icon and item buttons, checklist mode, the share and map
 * menu, camera capture, timer entries and MarkLine. Helpers insert rows through HistoryStore
 * before launch so the list loads them, then open the editor from the app bar's add item or by
 * tapping a row. Results are read back from SQLite through a fresh HistoryStore, from the list
 * adapter's items, and from which fragments are still shown.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.category.CategoryDialog;
import app.core.marks.MarkLine;
import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.icon.IconHistoryDialog;
import app.renterio.DicItem;
import app.renterio.ItemDialog;
import app.logging.AppUtilsKt;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Both fields are set by launch, which each test calls after inserting its rows.
     */
    private MainActivity activity;
    private HistoryFragment history;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Returns the first fragment of the type, or null when there is none; tests use null to check
     * that the editor has closed.
     */
    private <T> T shown(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private EditorFragment openAdd() {
        // Choosing the app bar's add item opens an empty editor.
        shadowOf(activity).clickMenuItem(R.id.app_bar_add);
        idle();
        return shown(EditorFragment.class);
    }

    private static HistoryStore store() {
        // Each call makes a new HistoryStore on the application context.
        return new HistoryStore(RuntimeEnvironment.getApplication());
    }

    private static int insert(String note, int activity, int value) {
        HistoryEntry e = new HistoryEntry();
        e.type = 0;
        e.activity = activity;
        e.activityValue = value;
        // One hour back keeps the entry inside the list's 30-day range, so a later launch shows
        // it.
        e.timeStart = System.currentTimeMillis() - 3600_000L;
        e.note = note;
        return (int) store().insertItem(e);
    }

    /**
     * Counts every history row. The store is closed in finally because each call opens its own.
     */
    private static int countRows() {
        HistoryStore s = store();
        try (Cursor c = s.getDatabase().rawQuery("SELECT _id FROM history", null)) {
            return c.getCount();
        } finally {
            s.closeDb();
        }
    }

    /**
     * Checks the adapter's loaded items, not the views on screen.
     */
    private boolean listShows(String note) {
        for (HistoryEntry e : history.mAdapter.items) if (note.equals(e.note)) return true;
        return false;
    }

    /** Opens the editor on the list row of the given note by tapping it. */
    private EditorFragment tapRow(String note) {
        // Only rows currently laid out are searched; each child is mapped to its adapter position
        // to compare notes, and the helper throws when the note is not on screen.
        RecyclerView list = history.lstViewHistory;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int pos = list.getChildAdapterPosition(row);
            if (note.equals(history.mAdapter.getItem(pos).note)) {
                row.performClick();
                idle();
                return shown(EditorFragment.class);
            }
        }
        throw new AssertionError("no row " + note);
    }

    @Test
    public void addInsertsEntryAndListShowsIt() {
        launch();
        EditorFragment editor = openAdd();
        assertNotNull(editor);
        String today = AppUtilsKt.dateFormat.format(new Date());
        // A new entry starts on today's date.
        assertEquals(today, editor.binding.etDate.getText().toString());
        // yesterday's 07:30 lies inside the list's range (30 days up to now) at any hour
        String day = AppUtilsKt.dateFormat.format(new Date(System.currentTimeMillis() - 86400_000L));
        editor.binding.etDate.setText(day);
        editor.binding.etTime.setText("07:30");
        editor.binding.etNote.setText("morning run");
        editor.binding.etValue.setText("12");
        int before = countRows();
        editor.binding.btAdd.performClick();
        idle();

        assertEquals(before + 1, countRows());
        // Looks up the new row by the id stored under pref_db_id_list after the add.
        HistoryEntry saved = store().query.getItem(PreferenceManager
                .getDefaultSharedPreferences(activity).getInt("pref_db_id_list", -1));
        assertEquals("morning run", saved.note);
        assertEquals(12, saved.activityValue);
        // The date and time fields combine into timeStart.
        assertEquals(day + " 07:30", AppUtilsKt.minuteFormat.format(saved.timeStart));
        assertTrue(listShows("morning run"));
        // Saving closes the editor.
        assertTrue(shown(EditorFragment.class) == null);
    }

    @Test
    public void editUpdatesSameRowAndCancelKeepsIt() {
        // Inserted before launch so the list loads it, with activity 2 and value 5.
        int id = insert("old note", 2, 5);
        launch();
        EditorFragment editor = tapRow("old note");
        assertEquals("old note", editor.binding.etNote.getText().toString());
        assertEquals("5", editor.binding.etValue.getText().toString());
        editor.binding.etNote.setText("new note");
        editor.binding.btAdd.performClick();
        idle();
        // The row count after the edit, kept to show that cancel inserts nothing.
        int rows = countRows();
        // The same id now holds the new note and still has activity 2, so the edit updated the row
        // in place.
        assertEquals("new note", store().query.getItem(id).note);
        assertEquals(2, store().query.getItem(id).activity);
        assertTrue(listShows("new note"));

        editor = tapRow("new note");
        editor.binding.etNote.setText("discarded");
        editor.binding.btCancel.performClick();
        idle();
        assertEquals("new note", store().query.getItem(id).note);
        assertEquals(rows, countRows());
        assertTrue(shown(EditorFragment.class) == null);
    }

    /** Clicks the row at position of a list in a shown dialog. */
    private static void pick(ListView list, int position) {
        // Builds a fresh row view and performs an item click with the adapter's id, as
        // CategoryIconTest does.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void periodCategoryIconAndItemButtons() {
        launch();
        EditorFragment editor = openAdd();
        editor.binding.etDate.setText("2024/01/30");
        // Each button adds to the date in the field: 2024/01/30 plus a day is 01/31, plus a week
        // is 02/07, plus a month is 03/08.
        editor.binding.btn1Day.performClick();
        assertEquals("2024/01/31", editor.binding.etDate.getText().toString());
        editor.binding.btn1Week.performClick();
        assertEquals("2024/02/07", editor.binding.etDate.getText().toString());
        editor.binding.btn1Month.performClick();
        assertEquals("2024/03/08", editor.binding.etDate.getText().toString());

        editor.binding.btnAction.performClick();
        idle();
        ListView categories = shown(CategoryDialog.class).getDialog().findViewById(R.id.scrollView);
        pick(categories, 1);  // Move
        pick(categories, 1);  // Run
        // At the top level row 1 is action 2, and row 1 of its sub-list sets activityType1 to 2.
        assertEquals(2, editor.entry.activity);
        assertEquals(2, editor.entry.activityType1);
        assertTrue(editor.binding.btnAction.getText().toString(), editor.binding.btnAction.getText().toString().contains("Run"));

        editor.binding.etNote.setText("ran ");
        // Puts the cursor after "ran ", so the chosen icon is inserted there.
        editor.binding.etNote.setSelection(4);
        editor.binding.btnIconMush.performClick();
        idle();
        RecyclerView icons = shown(IconHistoryDialog.class).getDialog().findViewById(R.id.gridview);
        // Measures and lays out the grid so that its first child exists.
        icons.measure(0, 0);
        icons.layout(0, 0, 500, 500);
        // Reads the first icon's text before clicking, so the assertion holds whichever icon sorts
        // first.
        String word = ((TextView) icons.getChildAt(0).findViewById(R.id.tvBody)).getText().toString();
        icons.getChildAt(0).performClick();
        idle();
        // The icon lands both in the field and in the entry's note.
        assertEquals("ran " + word, editor.binding.etNote.getText().toString());
        assertEquals("ran " + word, editor.entry.note);

        editor.binding.btnMush.performClick();
        idle();
        ListView items = shown(ItemDialog.class).getDialog().findViewById(R.id.lvDic);
        // Stays -1 if no item titled Coffee is listed, and the pick below then fails.
        int coffee = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Coffee".equals(((DicItem) items.getAdapter().getItem(i)).title)) coffee = i;
        }
        pick(items, coffee);
        // Picking the item sets activity 4 and value 1 on the entry, and writes 1 into the value
        // field.
        assertEquals(4, editor.entry.activity);
        assertEquals(1, editor.entry.activityValue);
        assertEquals("1", editor.binding.etValue.getText().toString());
    }

    @Test
    public void checklistTogglesMarksAndSavesMarkedText() {
        int id = insert("milk\neggs", 1, 0);
        launch();
        EditorFragment editor = tapRow("milk\neggs");
        // btnList switches to checklist mode: the list appears, the note field is hidden, and
        // there is one row per note line.
        editor.binding.btnList.performClick();
        ListView lines = editor.binding.lvAI;
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(View.GONE, editor.binding.etNote.getVisibility());
        assertEquals(2, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        // Tapping a line's body toggles its mark.
        row.findViewById(R.id.tvBody).performClick();
        assertEquals("☑milk", ((MarkLine) lines.getAdapter().getItem(0)).getText());
        // Completion stays unchecked while only one of the two lines is marked.
        assertTrue(!editor.binding.cbComplete.isChecked());

        // cbComplete marks every line; milk keeps its mark.
        editor.binding.cbComplete.performClick();
        assertEquals("☑eggs", ((MarkLine) lines.getAdapter().getItem(1)).getText());
        editor.binding.btAdd.performClick();
        idle();
        // The saved note joins the lines with newlines, marks included.
        assertEquals("☑milk\n☑eggs", store().query.getItem(id).note);
    }

    @Test
    public void editorMenuSharesAndMapsTheEntry() {
        int id = insert("shared text", 1, 0);
        launch();
        EditorFragment editor = tapRow("shared text");
        editor.binding.btnMenu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is taken from the shadow and called directly, so no popup has to be
        // clicked.
        PopupMenu.OnMenuItemClickListener pick = shadowOf(popup).getOnMenuItemClickListener();

        pick.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent carrying the note text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("shared text", send.getStringExtra(Intent.EXTRA_TEXT));

        pick.onMenuItemClick(popup.getMenu().findItem(R.id.menu_item_map));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brasavo.lifelog.history.HistoryMapGrpFragment", map.getComponent().getClassName());
        // The map item stores the entry's id in HistoryExchange before starting the map screen.
        String ids = PreferenceManager.getDefaultSharedPreferences(activity).getString("HistoryExchange", "");
        assertTrue(ids, ids.contains(String.valueOf(id)));
    }

    @Test
    public void cameraResultRecordsPhotoThroughGeoService() throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(R.id.app_bar_add_camera);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture request names an output location for the picture.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file path the app expects the camera to write; three bytes are written there as the
        // captured picture.
        String path = history.mDoCmd.getActionHandler().getMFilePathForCamera();
        try (FileOutputStream picture = new FileOutputStream(path)) {
            picture.write(new byte[] {1, 2, 3});
        }

        // Clears earlier started services, so getNextStartedService below returns the one started
        // by this result.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        HistoryEntry photo = new HistoryEntry();
        // Reads the entry that the result handler saved to preferences, using key 1 with
        // HistoryEntry.load.
        photo.load(prefs, 1);
        assertEquals(1, photo.activity);
        assertEquals(2, photo.activityType1);
        assertTrue(photo.note, photo.note.startsWith("content://media/"));
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(photo.note))) {
            // The three bytes written earlier are readable through the URI.
            assertEquals(3, in.available());
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The -9 defaults make a missing extra fail instead of passing as 0.
        assertEquals(1, service.getIntExtra("history_geo_action_", -9));
        assertEquals(0, service.getIntExtra("history_geo_mode_", -9));
    }

    @Test
    public void timerValueIsInSecondsAndSecretEntryLeavesTheList() {
        HistoryEntry timer = new HistoryEntry();
        timer.type = 0;
        timer.activity = 3;
        // timeLength is in milliseconds, so 90_000 shows in the value field as 90 seconds.
        timer.timeLength = 90_000;
        timer.timeStart = System.currentTimeMillis() - 7200_000L;
        timer.note = "tea timer";
        int id = (int) store().insertItem(timer);
        launch();
        EditorFragment editor = tapRow("tea timer");
        assertEquals("90", editor.binding.etValue.getText().toString());
        assertTrue(!editor.binding.btnSec.isChecked());
        editor.binding.etValue.setText("120");
        // btnSec marks the entry secret before the save.
        editor.binding.btnSec.performClick();
        editor.binding.btAdd.performClick();
        idle();

        HistoryEntry saved = store().query.getItem(id);
        // 120 typed seconds is saved as 120_000 ms.
        assertEquals(120_000, saved.timeLength);
        assertEquals(0, saved.activityValue);
        assertEquals(1, saved.activityType2);
        assertEquals(-1L, saved.timeEnd);
        // A secret entry is no longer among the list's items.
        assertTrue(!listShows("tea timer"));
    }

    @Test
    public void markLineTogglesBetweenTheFirstTwoMarks() {
        String[] marks = {"☐", "☑"};
        MarkLine line = new MarkLine("milk", marks);
        // An unmarked line gets the first mark in front and mark index 0.
        assertEquals("☐milk", line.getText());
        assertEquals(0, line.getMarkIndex());
        // Index 9 is past both marks and toggles the line between them; -1 on the first mark
        // leaves the line as it is.
        line.applyMark(9);
        assertEquals("☑milk", line.getText());
        line.applyMark(9);
        assertEquals("☐milk", line.getText());
        line.applyMark(-1);
        assertEquals("☐milk", line.getText());

        // A line that already starts with a mark keeps it instead of getting a second one.
        MarkLine done = new MarkLine("☑eggs", marks);
        assertEquals("☑eggs", done.getText());
        assertEquals(1, done.getMarkIndex());
        done.applyMark(0);
        assertEquals("☐eggs", done.getText());

        // An empty line gets no mark and has mark index -1.
        MarkLine empty = new MarkLine("", marks);
        empty.applyMark(9);
        assertEquals("", empty.getText());
        assertEquals(-1, empty.getMarkIndex());
    }
}
