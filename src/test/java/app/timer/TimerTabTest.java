/*
 * Robolectric tests for the timer tab. startFromPreset saves a timer preset to preferences and to
 * HistoryStore, sets pref_exchange and pref_db_id_list, and starts MainActivity on tab 1, where
 * the TimerFragment picks up the preset and starts a cycle. Time passes by advancing the looper
 * clock with idle(ms), and the tests then read the timer row, the TimerItem, posted notifications
 * and the history note. The tests cover the play and rest cycle, pause, resume and delete, expiry,
 * a timer that lasts while the tab is left, and the two comparators.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.history.HistoryStore;
import app.history.ui.HistoryFragment;
import app.history2.HistoryEntry;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that System.currentTimeMillis() there follows the looper clock
@Config(instrumentedPackages = {"app.timer", "com.brasavo.lifelog.timer"})
public class TimerTabTest {
    Context app;
    SharedPreferences prefs;
    HistoryStore store;
    MainActivity activity;
    int recordId;

    // Each test gets the application context, its default preferences and a HistoryStore.
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        store = new HistoryStore(app);
    }

    /** What HistoryMenuController.SaveAndExchangeFn leaves for a timer preset, then the tab. */
    TimerFragment startFromPreset(int seconds) {
        HistoryEntry preset = new HistoryEntry();
        preset.activity = 3;
        // Seconds become milliseconds, so 8 gives 8000.
        preset.timeLength = seconds * 1000;
        preset.note = "Run";
        preset.save(prefs, 1);
        // The store id is kept so the note logged for the cycle can be read back later.
        recordId = (int) store.insertItem(preset);
        // pref_exchange tells the timer tab to take over the preset; it is removed once read, as
        // the first test checks.
        prefs.edit().putBoolean("pref_exchange", true).putInt("pref_db_id_list", recordId).apply();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("LifeLog.select.tab", 1)).setup().get();
        idle(0);
        return (TimerFragment) content();
    }

    Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void idle(long ms) {
        // idleFor moves the looper clock ahead by ms and runs what falls due; the second call runs
        // what those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TimerListItem row(TimerFragment f) {
        // These tests hold one timer, so its row is the first child.
        return (TimerListItem) f.mTimersList.getChildAt(0);
    }

    static TimerItem timer(TimerFragment f) {
        assertEquals(1, f.adapter.getCount());
        return (TimerItem) f.adapter.getItem(0);
    }

    static String time(TimerFragment f) {
        return row(f).countingTimer.getText().toString();
    }

    static void tap(View v) {
        // Sends a down and up touch pair at (2,2) to the view's touch handling, where click calls
        // performClick instead.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(0);
    }

    static void click(View v) {
        v.performClick();
        idle(0);
    }

    @Test
    public void presetStartsCycleThatAlternatesPlayAndRest() {
        TimerFragment f = startFromPreset(8);
        assertFalse(prefs.contains("pref_exchange"));
        assertEquals(8000, timer(f).length);
        assertEquals("00:08", time(f));
        // Three seconds on an eight-second timer leave 00:05.
        idle(3000);
        assertEquals("time left on the row", "00:05", time(f));
        assertTrue(row(f).circleTimer.running);

        View start = row(f).findViewById(R.id.timer_stop);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, row(f).findViewById(R.id.timer_delete).getVisibility());
        click(start);
        // The stop button switches to rest, mode 7, with 60,000 ms, and pressing it again returns
        // to play, mode 3, with 8000 ms.
        assertEquals("rest follows play", 60000, timer(f).length);
        assertEquals(7, f.controller.getCurrentMode());
        idle(1000);
        assertEquals("00:59", time(f));
        click(row(f).findViewById(R.id.timer_stop));
        assertEquals("play follows rest", 8000, timer(f).length);
        assertEquals(3, f.controller.getCurrentMode());
        idle(2000);
        click(row(f).circleTimer);
        assertEquals("plus restarts the play", "00:08", time(f));
        assertEquals(3, f.controller.getCurrentMode());
    }

    @Test
    public void pauseResumeAndDeleteReturnsToHistory() {
        TimerFragment f = startFromPreset(10);
        idle(2000);
        tap(row(f).countingTimer);
        // State 2 is paused and state 1 running.
        assertEquals(2, timer(f).state);
        long left = timer(f).remaining;
        idle(5000);
        assertEquals("paused timer keeps its time", left, timer(f).remaining);
        assertEquals("00:08", time(f));
        tap(row(f).countingTimer);
        assertEquals(1, timer(f).state);
        idle(3000);
        long ran = left - timer(f).remaining;
        // After 3000 ms of looper time the resumed timer must have lost more than 2000 and at most
        // 3000 ms.
        assertTrue("resumed timer counts down again: " + ran, ran > 2000 && ran <= 3000);

        // A long click on the circle deletes the timer and returns to the history tab.
        row(f).circleTimer.performLongClick();
        idle(0);
        assertTrue(content() instanceof HistoryFragment);
        assertEquals("deleted timers leave the prefs", Collections.emptyList(), TimerItem.readAll(prefs));
    }

    @Test
    public void timeUpShowsExpiredNotifiesAndLogsTheCycle() {
        // Alarms fire as the looper clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        TimerFragment f = startFromPreset(4);
        // Five seconds past a four-second timer: state 3, 00:00 shown in red and the circle
        // stopped.
        idle(5000);
        TimerItem t = timer(f);
        assertEquals(3, t.state);
        assertEquals("00:00", time(f));
        assertEquals(app.getColor(R.color.clock_red), row(f).countingTimer.getCurrentTextColor());
        assertFalse(row(f).circleTimer.running);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.timer_time_up),
                shadowOf(posted.get(0)).getContentTitle().toString());

        click(row(f).findViewById(R.id.timer_stop));   // rest
        row(f).circleTimer.performLongClick();          // end
        idle(0);
        String note = store.query.getItem(recordId).note;
        assertTrue(note, note.startsWith("Run\n"));
        // The note's second line ends with the start mode and the preset length, 00:04.
        assertTrue("the cycle opens with its Start line", note.split("\n")[1].endsWith(store.mTimerModes[1] + "(00:04)"));
        // Rest and end lines both carry one minute, and the end line comes after the rest line and
        // is followed by the separator.
        String rest = store.mTimerModes[7] + "(01:00)";
        String end = store.mTimerModes[4] + "(01:00)\n-----";
        assertTrue(note, note.indexOf(rest) > 0 && note.indexOf(end) > note.indexOf(rest));
        assertTrue(f.mHistory.getText().toString().endsWith(end));
        // The finished record is no longer kept as the open one.
        assertEquals("the closed record is not reopened", -1, prefs.getInt("pref_db_id_list", -1));
    }

    @Test
    public void timersSurviveLeavingTheTab() {
        TimerFragment f = startFromPreset(30);
        idle(5000);
        int id = timer(f).id;
        // This switches the content to the history tab.
        f.onResultReceived(R.id.nav_list, null);
        idle(0);
        assertTrue(content() instanceof HistoryFragment);
        // The timer keeps counting while the tab is away: 5000 + 5000 + 1200 ms leave 18.8 s of
        // 30, shown as 00:19 on the rebuilt fragment.
        idle(5000);

        activity.selectTab(1);
        idle(1200);
        TimerFragment back = (TimerFragment) content();
        assertNotEquals(f, back);
        assertEquals(id, timer(back).id);
        assertEquals("00:19", time(back));
    }

    static TimerItem item(int id, long start, int rank, int position, int status) {
        TimerItem t = new TimerItem(1000);
        t.id = id;
        t.groupId = id;
        t.startTime = start;
        t.rank = rank;
        t.position = position;
        t.status = status;
        return t;
    }

    @Test
    public void comparatorsOrderByStartTimeAndByRank() {
        // Start times 300, 100 and 200 sort as b, c, a; ranks 5, 3 and 1 sort the same way in
        // descending order, and once a's rank is 9 it moves first.
        TimerItem a = item(1, 300, 1, 1, 3), b = item(2, 100, 5, 1, 3), c = item(3, 200, 3, 1, 3);
        List<TimerItem> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, StartTimeComparator.instance);
        assertEquals(Arrays.asList(b, c, a), list);
        Collections.sort(list, TimerDescComparator.instance);
        assertEquals(Arrays.asList(b, c, a), list);
        a.rank = 9;
        Collections.sort(list, TimerDescComparator.instance);
        assertEquals(Arrays.asList(a, b, c), list);
    }
}
