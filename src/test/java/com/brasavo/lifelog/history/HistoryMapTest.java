/*
 * Tests the map screen HistoryMapGrpFragment, which is an activity. Each test hands it history ids
 * through the preference exchange and then inspects its PointList: how records and "[HH:mm]
 * lat,lon" trace lines become points, how they are sorted and thinned, how markers are navigated,
 * and how edits are written back on close. Google Play services is not running, so ShadowMarker
 * and ShadowIcons take over the maps model classes, which the Config instruments for shadowing.
 * addMarkers gives each point a Marker with a do-nothing delegate, so navigation and label edits
 * can be checked against the shadow's fields. Every record is stored through HistoryStore on one
 * fixed day.
 */
package com.brasavo.lifelog.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import com.brasavo.lifelog.R;
import com.brasavo.lifelog.service.HistoryGeoService;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import app.core.common.history.InfoWindowMenuListener;
import app.history.HistoryStore;
import app.history.ui.HistoryExchange;
import app.history2.HistoryEntry;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Map screen. Play services is absent, so markers are handed in as shadowed Marker objects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HistoryMapTest.ShadowMarker.class, HistoryMapTest.ShadowIcons.class}, instrumentedPackages = "com.google.android.gms.maps.model")
public class HistoryMapTest {

    /** What the map would hold for an added marker. */
    @Implements(Marker.class)
    public static class ShadowMarker {
        /**
         * Filled by addMarkers from each point's MarkerOptions.
         */
        String id, title, snippet;
        LatLng position;
        @Implementation protected String getId() { return id; }
        @Implementation protected String getTitle() { return title; }
        @Implementation protected String getSnippet() { return snippet; }
        /**
         * Stored so a label edit can be read back through getSnippet.
         */
        @Implementation protected void setSnippet(String s) { snippet = s; }
        @Implementation protected LatLng getPosition() { return position; }
        /**
         * Info windows have nothing to draw here.
         */
        @Implementation protected void showInfoWindow() { }
        @Implementation protected void hideInfoWindow() { }
    }

    /** Play services would hand out the default marker icon. */
    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowIcons {
        /**
         * Returns null as the icon, letting points build MarkerOptions without Play services
         * running.
         */
        @Implementation protected static BitmapDescriptor defaultMarker(float hue) { return null; }
    }

    private HistoryStore store;
    private SharedPreferences prefs;
    // Midnight of the fixed day, used as the start time of every trace.
    private final long day = dayAt(0, 0);

    @Before
    public void setUp() {
        store = new HistoryStore(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static long dayAt(int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 1, h, m, 0);
        // set() leaves the millisecond field at the current clock's value. Without this line, two
        // calls for the same time could differ.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private int insert(int type, int act, int typ1, long time, String place, String note) {
        HistoryEntry e = new HistoryEntry();
        e.type = type;
        e.activity = act;
        e.activityType1 = typ1;
        e.timeStart = time;
        e.place = place;
        e.note = note;
        // The row id, narrowed to int because the exchange carries Integer ids.
        return (int) store.insertItem(e);
    }

    /** A day's route: type 5 (activity 5, subtype 1), one "[HH:mm] lat,lon" line per fix. */
    private int trace(String... lines) {
        // The first argument is the title line, either empty or a title such as "Walk", and the
        // fixes follow it in the note.
        return insert(5, 5, 1, day, "", String.join("\n", lines));
    }

    /** Exported as HistoryMenuController.exportItem does, then the map screen is opened. */
    private ActivityController<HistoryMapGrpFragment> open(Integer... ids) {
        // pref_exchange flags a pending hand-over, and HistoryExchange carries the ids as JSON.
        // The screen consumes both on open.
        prefs.edit().putBoolean("pref_exchange", true)
                .putString("HistoryExchange", new Gson().toJson(new HistoryExchange(new ArrayList<>(Arrays.asList(ids)))))
                .apply();
        ActivityController<HistoryMapGrpFragment> c = Robolectric.buildActivity(HistoryMapGrpFragment.class).setup();
        // Lets posted startup work finish before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static HistoryMapGrpFragment.PointList loaded(HistoryMapGrpFragment a, int distance) {
        HistoryMapGrpFragment.PointList p = a.getPoints();
        // load must succeed. sort puts points newest first, as the title lists below show.
        // compact(distance) disables a point close to the last kept one, and a distance of 0 keeps
        // every point.
        assertTrue(p.load());
        p.sort();
        p.compact(distance);
        return p;
    }

    /** Gives each point the marker GoogleMap.addMarker would return. */
    private static void addMarkers(HistoryMapGrpFragment.PointList p) throws Exception {
        Constructor<?> ctor = null;
        // The maps Marker has a public one-argument constructor whose parameter is its delegate
        // interface; the loop keeps the last such constructor found.
        for (Constructor<?> k : Marker.class.getConstructors()) if (k.getParameterCount() == 1) ctor = k;
        Class<?> delegate = ctor.getParameterTypes()[0];
        int n = 0;
        for (HistoryMapGrpFragment.PointList.PointEntry e : p.getItems()) {
            // A proxy that answers every delegate call with null; all reads go through
            // ShadowMarker instead.
            Marker m = (Marker) ctor.newInstance(Proxy.newProxyInstance(delegate.getClassLoader(),
                    new Class<?>[] {delegate}, (o, method, args) -> null));
            ShadowMarker s = Shadow.extract(m);
            MarkerOptions o = e.getOptions();
            // Ids run m0, m1, ... in list order, disabled points included.
            s.id = "m" + n++;
            s.title = o.getTitle();
            s.snippet = o.getSnippet();
            s.position = o.getPosition();
            e.setMarker(m);
        }
    }

    private static List<String> titles(HistoryMapGrpFragment.PointList p) {
        List<String> t = new ArrayList<>();
        // Only enabled points are listed, in list order, so thinned points are left out.
        for (HistoryMapGrpFragment.PointList.PointEntry e : p.getItems()) if (e.getEnabled()) t.add(e.getOptions().getTitle());
        return t;
    }

    /** Answers the latest AlertDialog's etNote with text and presses its positive button. */
    private static String answerDialog(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = d.findViewById(R.id.etNote);
        // The text shown before editing is returned, so tests can check what the dialog was
        // prefilled with.
        String shown = et.getText().toString();
        et.setText(text);
        // The looper is idled after the positive button so the dialog's handler has finished when
        // this returns.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void opensExportedEntriesAndMenuWorks() throws Exception {
        // A trace with an empty title and three fixes, the middle one labelled Park.
        int t = trace("", "[10:00] 35.0,139.0", "[10:20] 35.0,139.02,Park", "[10:30] 35.0,139.03");
        int plain = insert(0, 0, 0, dayAt(9, 0), "35.5,139.5,Home", "Breakfast");
        ActivityController<HistoryMapGrpFragment> c = open(t, plain);
        HistoryMapGrpFragment a = c.get();
        assertNull("exchange is used once", prefs.getString("HistoryExchange", null));

        HistoryMapGrpFragment.PointList p = loaded(a, 30);
        // Newest first across both entries: the trace fixes by time, then the 09:00 record titled
        // with its time and place name.
        assertEquals(Arrays.asList("[10:30]", "[10:20]", "[10:00]", "09:00/Home"), titles(p));
        assertEquals("Breakfast", p.getItems().get(3).getOptions().getSnippet());

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The camera-all item sets the field and also persists it to preferences.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_map_camera_all, 0));
        assertTrue(a.cameraAll);
        assertTrue(prefs.getBoolean("trace_map_camera_all", false));

        addMarkers(p);
        HistoryMapGrpFragment.MarkerNavigator nav = a.getMarkerNavigator();
        nav.setCurrentMarker(p.getMarker(3));
        // From the 09:00 record at index 3, seeking with true moves to the next later point,
        // [10:00]. From [10:30] at index 0, false moves to [10:20].
        assertTrue(nav.seekMarker(true));
        assertEquals("[10:00]", nav.getCurrentMarker().getTitle());
        nav.setCurrentMarker(p.getMarker(0));
        assertTrue(nav.seekMarker(false));
        assertEquals("[10:20]", nav.getCurrentMarker().getTitle());
        c.recreate();
        // The exchange preference was cleared on the first open, yet the recreated screen still
        // loads all four entries.
        assertEquals("a recreated screen keeps its entries", 4, loaded(c.get(), 30).size());
    }

    @Test
    public void labelAndTitleAreWrittenBackOnClose() throws Exception {
        // [10:30] is 14 m from [10:40], so only the display drops it; [09:00] is another record's
        int t = trace("Walk", "[10:00] 35.0,139.0", "[10:30] 35.0,139.03", "[10:40] 35.0,139.0301");
        // A second trace at 09:00 is opened alongside, but only the first trace's record is
        // checked after close.
        ActivityController<HistoryMapGrpFragment> c = open(t, trace("", "[09:00] 36.0,140.0"));
        HistoryMapGrpFragment a = c.get();
        HistoryMapGrpFragment.PointList p = loaded(a, 30);
        addMarkers(p);

        a.getMarkerNavigator().setCurrentMarker(p.getMarker(1));
        PopupMenu popup = new PopupMenu(a, a.findViewById(R.id.toolbar));
        popup.inflate(R.menu.map_infowindow_menu);
        // Runs the info-window popup's edit-label item for the current marker, which opens the
        // note dialog.
        assertTrue(new InfoWindowMenuListener(a).onMenuItemClick(popup.getMenu().findItem(R.id.menu_map_edit_label)));
        answerDialog("Lunch");
        // The label lands in the marker's snippet.
        assertEquals("Lunch", p.getMarker(1).getSnippet());

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_map_set_title, 0);
        // The title dialog starts with the trace's title line "Walk".
        assertEquals("Walk", answerDialog("Trip"));
        // Closing the screen is what writes the title and label back.
        c.pause().stop().destroy();

        HistoryEntry saved = store.query.getItem(t);
        // The stored note's first line is now the new title.
        assertTrue(saved.note, saved.note.startsWith("Trip\n"));
        HistoryMapGrpFragment b = open(t).get();
        // A threshold of 0 keeps the nearby [10:30] fix, so all three fixes come back.
        HistoryMapGrpFragment.PointList q = loaded(b, 0);
        assertEquals(Arrays.asList("[10:40]", "[10:30]", "[10:00]"), titles(q));
        // After reload the Lunch label sits on the [10:00] fix, last in the list.
        assertEquals("Lunch", q.getItems().get(2).getOptions().getSnippet());
        ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_map_set_title, 0);
        // Reopening offers the new title as the current one.
        assertEquals("Trip", answerDialog(""));
    }

    @Test
    public void makeRecordHandsTheStayToTheGeoService() throws Exception {
        // Three fixes close together from 10:00 to 10:20, then a far one at 11:00.
        int t = trace("", "[10:00] 35.0,139.0", "[10:10] 35.0,139.001", "[10:20] 35.0,139.002", "[11:00] 35.1,139.5");
        HistoryMapGrpFragment a = open(t).get();
        HistoryMapGrpFragment.PointList p = loaded(a, 30);
        addMarkers(p);
        // After the newest-first sort, index 3 is the oldest point, [10:00].
        Marker first = p.getMarker(3);
        a.getMarkerNavigator().setCurrentMarker(first);

        a.makeRecord(first);

        // Making the record leaves the current marker where it was.
        assertSame(first, a.getMarkerNavigator().getCurrentMarker());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(HistoryGeoService.class.getName(), started.getComponent().getClassName());
        // Action 1 and mode 0 go to HistoryGeoService, while the record itself travels through
        // preferences.
        assertEquals(1, started.getIntExtra("history_geo_action_", -1));
        assertEquals(0, started.getIntExtra("history_geo_mode_", -1));
        HistoryEntry e = new HistoryEntry();
        // Reads the record that makeRecord stored in preference slot 1.
        e.load(prefs, 1);
        assertEquals(1, e.type);
        assertEquals(dayAt(10, 0), e.timeStart);
        assertEquals("the run of nearby points ends at 10:20", dayAt(10, 20), e.timeEnd);
        assertEquals("35.0,139.0", e.place);
    }

    @Test
    public void nearbyRepeatsAreDroppedUnlessLabelled() {
        // 14 m, then 42 m from the last kept point (28 m from the dropped one), then 14 m but labelled
        int t = trace("", "[10:30] 35.0,139.0", "[10:20] 35.0,139.0001", "[10:10] 35.0,139.0003", "[10:00] 35.0,139.0004,Home");
        HistoryMapGrpFragment a = open(t).get();
        // Only [10:20] is dropped.
        assertEquals(Arrays.asList("[10:30]", "[10:10]", "[10:00]"), titles(loaded(a, 30)));
        // Loading again re-enables every point before compacting with the new threshold.
        assertEquals("a threshold of 0 keeps every point", 4, loaded(a, 0).size());
    }

    @Test
    public void wrongTurnIsSkippedOnlyWhenEnabled() {
        // The 10:20 fix jumps far east and the next fix returns near the start, a detour.
        int t = trace("", "[10:00] 35.0,139.002", "[10:10] 35.0,139.001", "[10:20] 35.0,139.5", "[10:30] 35.0,139.0");
        HistoryMapGrpFragment a = open(t).get();
        HistoryMapGrpFragment.PointList p = loaded(a, 30);
        // false leaves all four points enabled.
        p.compact(false);
        assertEquals(4, titles(p).size());
        p.compact(true);
        // true disables the detour point, [10:20].
        assertEquals(Arrays.asList("[10:30]", "[10:10]", "[10:00]"), titles(p));

        // Fixes moving steadily in one direction, with no point that goes out and comes back.
        int s = trace("", "[10:00] 35.0,139.02", "[10:10] 35.0,139.01", "[10:20] 35.0,139.005", "[10:30] 35.0,139.0");
        HistoryMapGrpFragment.PointList straight = loaded(open(s).get(), 30);
        straight.compact(true);
        assertEquals("a straight walk keeps its points", 4, titles(straight).size());
    }

    @Test
    public void parsesTraceLinesAndPlaces() {
        // A title line, a fix with two trailing fields, an unparseable latitude, then a fix after
        // it.
        int t = trace("Title", "[10:00] 35.0,139.0,a,b", "[10:05] bad,139.0", "[10:10] 35.1,139.1");
        int plain = insert(0, 0, 0, dayAt(9, 5), "35.5,139.5", "Tea");
        int noPlace = insert(0, 0, 0, dayAt(9, 6), "", "No place");
        HistoryMapGrpFragment.PointList p = loaded(open(t, plain, noPlace).get(), 0);
        assertEquals("a bad line ends the entry; an entry without a place adds nothing", 2, p.size());
        HistoryMapGrpFragment.PointList.PointEntry line = p.getItems().get(0);
        // Times are kept as hour*100 plus minutes*10/6 in integer arithmetic, so 10:00 becomes
        // 1000.
        assertEquals(1000, line.getTime());
        // With two trailing fields, the last one, "b", becomes the snippet.
        assertEquals("b", line.getOptions().getSnippet());
        assertEquals(new LatLng(35.0, 139.0), line.getOptions().getPosition());
        // Trace points are not records; the plain entry checked below is one.
        assertFalse(line.isRecord());
        HistoryMapGrpFragment.PointList.PointEntry rec = p.getItems().get(1);
        assertEquals("09:05 is 900 + 5*10/6", 908, rec.getTime());
        // A record whose place has no name gets only its time as the title.
        assertEquals("09:05", rec.getOptions().getTitle());
        assertTrue(rec.isRecord());
        // The line "x,1" has no time bracket and ends the trace, so the [07:00] fix is never read.
        int shortLine = trace("", "[08:00] 35.2,139.2", "x,1", "[07:00] 35.3,139.3");
        assertEquals("a short line ends its entry too", 1, loaded(open(shortLine).get(), 0).size());
    }
}
