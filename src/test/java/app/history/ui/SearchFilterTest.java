/*
 * Robolectric tests that drive the history screen through its own buttons, dialogs and drawer
 * menu. Each test first calls launch, which puts six entries into a HistoryStore at fixed offsets
 * from one shared time and then starts MainActivity, so the HistoryFragment in R.id.content loads
 * them. The helpers find dialogs by fragment tag, type into EditTexts and click, and they idle the
 * main looper after each step so every assertion sees the list after the queued work has run. The
 * tests cover search by note, category and dates, an open-ended date range, the period filter and
 * its date picker, a passcode that shows secret entries, and input that fails.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.icon.SecretDialog;
import app.logging.AppUtilsKt;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search, period filter and secret entries, from the history screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    /**
     * One day in milliseconds (86,400,000), declared long so multiples such as 400 * DAY
     * (34,560,000,000) stay in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Taken once per test object, so the seeded times and the dates typed later share one
     * reference point.
     */
    final long now = System.currentTimeMillis();
    MainActivity activity;
    HistoryFragment history;

    /**
     * Runs every task queued on the Robolectric main looper; dialogs, fragment transactions and
     * list reloads are posted, so assertions made before this would see the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a type 0 entry; secret sets activityType2 to 1 and otherwise -1, and only the entry
     * seeded with 1 stays hidden until the passcode is given.
     */
    static void add(HistoryStore store, String note, int activity, int type1, boolean secret, long time) {
        HistoryEntry e = new HistoryEntry();
        e.type = 0;
        e.activity = activity;
        e.activityType1 = type1;
        e.activityType2 = secret ? 1 : -1;
        e.timeStart = time;
        e.note = note;
        store.insertItem(e);
    }

    /** A few entries in the store, then the app is started on its history tab. */
    void launch() {
        // The store is filled before the activity starts, so the first list load already holds
        // these rows.
        HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
        add(store, "apple pie", 1, 1, false, now - 2 * DAY);
        add(store, "banana", 4, 2, false, now - DAY); // 4/2: Meal/Lunch in categorys.txt
        add(store, "apple lunch", 4, 2, false, now - 2 * DAY);
        add(store, "apple jam", 4, 2, false, now - 10 * DAY);
        // At 400 days back this entry is not listed at start, and only the three-year period
        // brings it in.
        add(store, "old apple", 1, 1, false, now - 400 * DAY);
        add(store, "secret apple", 1, 1, true, now - DAY);
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // the fragment commit so findFragmentById can return it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The notes of the entry rows the list shows (summary rows left out). */
    List<String> shown() {
        List<String> notes = new ArrayList<>();
        // Rows of type 2 are skipped, so the result holds entry notes only, in adapter order.
        for (HistoryEntry e : history.getMAdapter().items) if (e.type != 2) notes.add(e.note);
        return notes;
    }

    /**
     * Returns null once a dialog fragment is dismissed and removed, and the tests read that as
     * closed.
     */
    Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Uses the app's own date format so a typed date parses the way user input would.
     */
    static String day(long time) {
        return AppUtilsKt.dateFormat.format(time);
    }

    void drawer(int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Fires the navigation listener as a tap on that drawer item would.
        menu.performIdentifierAction(id, 0);
        idle();
    }

    String secretTitle() {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        return menu.findItem(R.id.nav_securet).getTitle().toString();
    }

    String encoded(String passcode) {
        // Gives the passcode in the form the app stores it, using the fragment's mDoCmd value, so
        // tests can compare it with the stored note or plant a stored code.
        return HistoryMenuController.Companion.reverseAndShift(history.getMDoCmd(), passcode, true);
    }

    /**
     * The category list has the id R.id.scrollView; a row view from getView is passed because
     * performItemClick hands that view to the listener.
     */
    static void pick(Dialog categories, int position) {
        ListView list = categories.findViewById(R.id.scrollView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void searchByNoteActionAndDatesShowsOnlyMatchingEntries() {
        launch();
        // Banana is listed before the search, so its absence afterwards comes from the filter.
        assertTrue(shown().contains("banana"));
        activity.findViewById(R.id.btAdd).performClick();
        idle();
        View search = ((DateEditDialog) dialog("Search")).requireView();
        // The date-only field text gets " 00:00" appended so it can be parsed as a date-time; a
        // null result would mean the field was empty or not a date.
        assertNotNull("prefilled with a date", AppUtilsKt.parseDate(
                ((EditText) search.findViewById(R.id.etDateFrom)).getText() + " 00:00"));
        type(search, R.id.etNote, "apple");
        search.findViewById(R.id.btnAction).performClick();
        idle();
        Dialog categories = ((DialogFragment) dialog("Category")).getDialog();
        // The first pick selects Meal and the list then shows its subcategories; the second pick
        // chooses Lunch and closes the dialog.
        pick(categories, 3); // Meal
        pick(categories, 1); // its Lunch
        assertNull("category chosen", dialog("Category"));
        // Range from five days ago to tomorrow: apple pie fails the category, banana fails the
        // note, apple jam is ten days old and old apple 400, so only apple lunch remains.
        type(search, R.id.etDateFrom, day(now - 5 * DAY));
        type(search, R.id.etDateTo, day(now + DAY));
        search.findViewById(R.id.btSearch).performClick();
        idle();

        assertNull("closed", dialog("Search"));
        assertEquals(List.of("apple lunch"), shown());
    }

    @Test
    public void searchWithoutEndDateKeepsItsEntriesWhenTheNewerEndIsReached() {
        launch();
        activity.findViewById(R.id.btAdd).performClick();
        idle();
        View search = ((DateEditDialog) dialog("Search")).requireView();
        type(search, R.id.etDateFrom, day(now - 5 * DAY));
        // An empty end date leaves the range open towards newer entries.
        type(search, R.id.etDateTo, "");
        search.findViewById(R.id.btSearch).performClick();
        idle();
        assertTrue(shown().containsAll(List.of("banana", "apple pie")));

        // After the range is moved, the entries found by the open-ended search must still be
        // listed.
        history.getMFilter().shiftRange(0, false);
        idle();
        assertTrue(shown().containsAll(List.of("banana", "apple pie")));
    }

    @Test
    public void periodFilterCountsBackFromTheDateAndTheCalendarPicksIt() {
        launch();
        // Old apple lies outside the list shown at start.
        assertFalse(shown().contains("old apple"));
        activity.findViewById(R.id.btAdd_offon).performClick();
        idle();
        View filter = ((DateFilterDialog) dialog("Search")).requireView();
        // The period counts back from this date; three years back reaches the 400-day-old entry,
        // so old apple, apple jam and banana all appear.
        type(filter, R.id.etDateFrom, day(now));
        filter.findViewById(R.id.bt3Year).performClick();
        idle();
        assertNull("closed", dialog("Search"));
        assertTrue(shown().containsAll(List.of("old apple", "apple jam", "banana")));

        activity.findViewById(R.id.btAdd_offon).performClick();
        idle();
        ((DateFilterDialog) dialog("Search")).requireView().findViewById(R.id.btCalendar).performClick();
        // The calendar button shows a DatePickerDialog, fetched as the most recent Robolectric
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        // With three days back picked, apple pie (two days) and banana (one day) fall inside the
        // range, while apple jam (ten days) and old apple (400 days) fall outside.
        from.setTimeInMillis(now - 3 * DAY);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull("closed", dialog("Search"));
        List<String> notes = shown();
        assertTrue(notes.containsAll(List.of("apple pie", "banana")));
        assertFalse(notes.contains("apple jam"));
        assertFalse(notes.contains("old apple"));
    }

    @Test
    public void passcodeIsSetTwiceThenShowsAndHidesSecretEntries() {
        launch();
        // menuSec holds the drawer title for the secret item: index 0 while secret entries are
        // hidden and index 1 while they are shown.
        String[] menuSec = activity.getResources().getStringArray(R.array.menuSec);
        assertFalse(shown().contains("secret apple"));
        drawer(R.id.nav_securet);
        Dialog d = ((SecretDialog) dialog("tag")).getDialog();
        // No passcode is stored yet, so the dialog shows the second field for confirming a new
        // code.
        assertEquals("asks twice", View.VISIBLE, d.findViewById(R.id.validate).getVisibility());
        type(d.getWindow().getDecorView(), R.id.edInput, "4711");
        type(d.getWindow().getDecorView(), R.id.edInput2, "4711");
        d.findViewById(R.id.btnOk).performClick();
        // After the first OK the encoded code is the store's last note, and the dialog stays open
        // with one field to unlock.
        assertEquals("stored encoded", encoded("4711"), history.getMDBAdapter().getLastNote());
        assertEquals(View.GONE, d.findViewById(R.id.validate).getVisibility());

        type(d.getWindow().getDecorView(), R.id.edInput, "4711");
        d.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(shown().contains("secret apple"));
        assertEquals(menuSec[1], secretTitle());

        // A second tap on the drawer item hides the secret entries again without opening a dialog.
        drawer(R.id.nav_securet);
        assertNull("no dialog to hide them", dialog("tag"));
        assertFalse(shown().contains("secret apple"));
        assertEquals(menuSec[0], secretTitle());
    }

    @Test
    public void unparsableDateLeavesFilterUnsavedAndCancelCloses() {
        launch();
        SharedPreferences prefs = history.getMPrefs();
        activity.findViewById(R.id.btAdd).performClick();
        idle();
        View search = ((DateEditDialog) dialog("Search")).requireView();
        type(search, R.id.etNote, "apple");
        // This from date is one the search rejects, so the dialog stays open and neither the
        // hist_note nor the hist_time_stt preference is written.
        type(search, R.id.etDateFrom, "31.12.2024");
        search.findViewById(R.id.btSearch).performClick();
        idle();
        assertNotNull("stays open", dialog("Search"));
        assertFalse(prefs.contains("hist_note"));
        assertFalse(prefs.contains("hist_time_stt"));

        // Cancel closes the dialog without applying the typed note, so the list stays unfiltered.
        search.findViewById(R.id.btCancel).performClick();
        idle();
        assertNull(dialog("Search"));
        assertTrue("list unfiltered", shown().containsAll(List.of("banana", "apple pie")));
    }

    @Test
    public void wrongPasscodeShowsNothingMore() {
        launch();
        // A record with activity 9 and an encoded note acts as a stored passcode, so the dialog
        // asks for the code only once.
        HistoryEntry code = new HistoryEntry();
        code.activity = 9;
        code.note = encoded("4711");
        history.getMDBAdapter().insertItem(code);
        String[] menuSec = activity.getResources().getStringArray(R.array.menuSec);

        drawer(R.id.nav_securet);
        Dialog d = ((SecretDialog) dialog("tag")).getDialog();
        assertEquals("asks once", View.GONE, d.findViewById(R.id.validate).getVisibility());
        // A wrong code closes the dialog without showing anything: placeFilter stays -1 and the
        // title stays menuSec[0].
        type(d.getWindow().getDecorView(), R.id.edInput, "1147");
        d.findViewById(R.id.btnOk).performClick();
        idle();
        assertNull("closed", dialog("tag"));
        assertFalse(shown().contains("secret apple"));
        assertEquals(-1, history.getMFilter().placeFilter);
        assertEquals(menuSec[0], secretTitle());

        // The dialog can be opened again, and the right code then shows the secret entry.
        drawer(R.id.nav_securet);
        d = ((SecretDialog) dialog("tag")).getDialog();
        type(d.getWindow().getDecorView(), R.id.edInput, "4711");
        d.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(shown().contains("secret apple"));
    }
}
