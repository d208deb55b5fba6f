/*
 * Robolectric tests drive HistoryGeoService through start intents that carry action, mode and note
 * extras, then check the rows it writes to the history table with raw SQL. Location fixes go
 * straight into the listener held by the service's GoogleLocationClient, so no location provider
 * is involved. Before each test, setUp points the weather preference at a loopback HTTP server
 * that records every query string and counts each local "list_update" broadcast. Further tests
 * start the service from BootReceiver and from dailyJob under a synchronous WorkManager, and check
 * how TraceConfig parses its settings.
 */
package com.brasavo.lifelog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.history.HistoryStore;
import app.history.ui.HistoryExchangeObj;
import app.history2.HistoryEntry;
import app.history3.GoogleLocationClient;
import app.history3.TraceConfig;
import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.app.BootReceiver;
import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** The background geo service. Fixes are handed to GoogleLocationClient's LocationListener. */
@RunWith(RobolectricTestRunner.class)
public class HistoryGeoServiceTest {
    /**
     * One day in milliseconds, 86,400,000, used to date a trace row into the previous day.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final HistoryStore store = new HistoryStore(app);
    /**
     * Query strings the loopback server has received, in arrival order; a test reads its size to
     * count weather fetches.
     */
    final List<String> weatherQueries = new ArrayList<>();
    HttpServer server;
    /**
     * Counts "list_update" local broadcasts; a test resets it to zero before the steps whose
     * broadcasts it wants to count.
     */
    int listUpdates;

    @Before
    public void setUp() throws Exception {
        // the weather address points at this machine
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same fixed JSON reply, so the test only checks which coordinates
        // were sent and how the reply is turned into a note.
        server.createContext("/", ex -> {
            weatherQueries.add(ex.getRequestURI().getQuery());
            byte[] body = "{\"weather\":[{\"icon\":\"10d\"}],\"main\":{\"temp\":293.15,\"humidity\":55}}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // commit() writes synchronously, so the URL is in place before any service reads it; port
        // 0 above lets the OS choose a free port, which is read back here.
        prefs.edit().putString("weather_base_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather").commit();
        // AsyncTasks now run at once on the calling thread, so their database writes are done
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { listUpdates++; }
        }, new IntentFilter("list_update"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the WorkManager that dailyJobRunsStartsServiceAndQueuesNextNight installs, so
        // later tests do not reuse its synchronous executor.
        WorkManagerImpl.setDelegate(null); // the direct-executor WorkManager stays with this test
    }

    static void idle() {
        // Runs every message queued on the paused main looper, so broadcasts and posted work
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent geo(int action, int mode, String note) {
        return new Intent(app, HistoryGeoService.class).putExtra("history_geo_action_", action)
                .putExtra("history_geo_mode_", mode).putExtra("history_geo_note_", note);
    }

    /**
     * The first start creates the service and runs onStartCommand with start id 1; later intents
     * go through send with start id 2 to the same instance.
     */
    ServiceController<HistoryGeoService> start(Intent intent) {
        ServiceController<HistoryGeoService> c =
                Robolectric.buildService(HistoryGeoService.class, intent).create().startCommand(0, 1);
        idle();
        return c;
    }

    static void send(ServiceController<HistoryGeoService> c, Intent intent) {
        c.withIntent(intent).startCommand(0, 2);
        idle();
    }

    /** Hands a fix to the LocationListener that FusedLocationApi would call. */
    static void fix(ServiceController<HistoryGeoService> c, double lat, double lon) throws Exception {
        // Reads the private callback by reflection from the client held in the service's mGApi
        // field and calls onLocationChanged on it directly; the fix is timestamped with the
        // current time.
        Field f = GoogleLocationClient.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        ((LocationListener) f.get(c.get().mGApi)).onLocationChanged(l);
        idle();
    }

    /** {id, note, place} of rows with this activity and type1, oldest first. */
    List<String[]> rows(int act, int typ1) {
        List<String[]> out = new ArrayList<>();
        // act and typ1 are ints, so building the SQL by concatenation gives a well-formed query;
        // ordering by _id lists rows in insertion order.
        try (Cursor cur = store.getDatabase().rawQuery("SELECT _id, hist_note, hist_place FROM history"
                + " WHERE hist_act=" + act + " AND hist_act_typ1=" + typ1 + " ORDER BY _id", null)) {
            while (cur.moveToNext()) out.add(new String[] {cur.getString(0), cur.getString(1), cur.getString(2)});
        }
        // Closes the database after each query; HistoryStore is expected to reopen it on the next
        // getDatabase call.
        store.closeDb();
        return out;
    }

    int insert(int act, int typ1, long time) {
        HistoryEntry e = new HistoryEntry();
        e.set(act, time, typ1, "", 0);
        // insertItem returns the new row id as a long; the int cast matches the int that getItem
        // takes and the int kept under trace_rec_dbid_.
        return (int) store.insertItem(e);
    }

    @Test
    public void sharedTextBecomesNoteTaggedWithNextFix() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy milk");
        Robolectric.buildActivity(MainActivity.class, share).setup();
        // Shows that MainActivity passes the share on by starting the service; that intent is then
        // used to start the service here.
        Intent sent = shadowOf(app).getNextStartedService();
        ServiceController<HistoryGeoService> c = start(sent);
        assertEquals(1, rows(7, 0).size());
        assertEquals("buy milk", rows(7, 0).get(0)[1]);
        fix(c, 35.5, 139.25);
        // The note row is created first with no place and gets its place from the next fix,
        // written as "lat,lon".
        assertEquals("35.5,139.25", rows(7, 0).get(0)[2]);

        send(c, geo(10, -1, null));
        assertEquals("no text, no note", 1, rows(7, 0).size());
    }

    @Test
    public void sharedPhotosAreSavedOneEntryEach() {
        ArrayList<HistoryEntry> photos = new ArrayList<>();
        for (String path : new String[] {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
            HistoryEntry e = new HistoryEntry();
            e.type = 0;
            e.activity = 7;
            e.activityType1 = 1;
            e.timeStart = path.endsWith("a.jpg") ? 1_600_000_000_000L : -1L;
            e.note = "file://" + path;
            photos.add(e);
        }
        prefs.edit().putString("HistoryExchangeObj", new Gson().toJson(new HistoryExchangeObj(photos))).apply();
        start(geo(8, 0, null));
        List<String[]> saved = rows(7, 1);
        assertEquals(2, saved.size());
        assertEquals("file:///sdcard/DCIM/a.jpg", saved.get(0)[1]);
        assertEquals("file:///sdcard/DCIM/b.jpg", saved.get(1)[1]);
        assertEquals(1_600_000_000_000L, store.query.getItem(Integer.parseInt(saved.get(0)[0])).timeStart);
        assertTrue(store.query.getItem(Integer.parseInt(saved.get(1)[0])).timeStart > 0);
        // Once the service has read the exchange object from prefs, it deletes the key, so the
        // same photos are not saved twice.
        assertFalse(prefs.contains("HistoryExchangeObj"));
        // Two photos give only one list update, so the list is refreshed once per batch.
        assertEquals(1, listUpdates);
    }

    @Test
    public void slotEntryQuickAddAndRowIdGetTheNextFix() throws Exception {
        HistoryEntry camera = new HistoryEntry();
        camera.activity = 1;
        camera.type = 0;
        camera.activityType1 = 2;
        camera.note = "content://media/external/images/media/7";
        // The entry is saved in prefs under slot 1, then action 1 with mode 0 turns it into a row
        // with activity 1, type1 2, which takes its place from the next fix.
        camera.save(prefs, 1);
        ServiceController<HistoryGeoService> c = start(geo(1, 0, null));
        fix(c, 35.0, 139.0);
        assertEquals("35.0,139.0", rows(1, 2).get(0)[2]);

        // Action 1 with mode -1 adds a row with activity 5, type1 0 instead of reading a slot.
        send(c, geo(1, -1, null));
        fix(c, 35.0, 139.0); // same place: taken because the row waits for it
        assertEquals("35.0,139.0", rows(5, 0).get(0)[2]);

        int id = insert(2, 1, System.currentTimeMillis());
        // Action 11 passes an existing row id as the mode; the next fix is written to that row.
        send(c, geo(11, id, null));
        fix(c, 36.0, 140.0);
        assertEquals("36.0,140.0", store.query.getItem(id).place);
        assertEquals("a tagged row is tagged once", "35.0,139.0", rows(1, 2).get(0)[2]);
    }

    @Test
    public void dayTraceRecordsFixesStepsAndScreenOn() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor step = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sm).addSensor(step);
        ServiceController<HistoryGeoService> c = start(geo(2, 1, null));
        List<String[]> trace = rows(5, 1);
        assertEquals(1, trace.size());
        // The default -3 shows whether the service stored the new trace row's id under
        // trace_rec_dbid_ at all.
        assertEquals(Integer.parseInt(trace.get(0)[0]), prefs.getInt("trace_rec_dbid_", -3));

        listUpdates = 0;
        fix(c, 35.0, 139.0);
        fix(c, 35.0002, 139.0); // 28 < 100: not a new point
        fix(c, 35.01, 139.0);
        String note = rows(5, 1).get(0)[1];
        // The trace note begins with a newline, and each accepted point adds a line "[hh:mm]
        // lat,lon"; the middle fix adds no line.
        assertTrue(note, note.matches("\n\\[\\d\\d:\\d\\d\\] 35\\.0,139\\.0\n\\[\\d\\d:\\d\\d\\] 35\\.01,139\\.0"));
        // One broadcast for each point added, so the rejected fix sends none.
        assertEquals(2, listUpdates);

        for (int i = 0; i < 3; i++) {
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(step).setValues(new float[] {1f}).build());
        }
        // Each of the three step-detector events adds 1 to the running count kept in prefs.
        assertEquals(3L, prefs.getLong("history_geo_trace_step_", 0));

        ShadowLog.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // on again at once: no new request
        idle();
        // The log is cleared before the broadcasts, so only requests caused by the two screen-on
        // events are counted here, and exactly one matches.
        assertEquals(1, ShadowLog.getLogsForTag("LifeLog").stream()
                .filter(l -> l.msg.contains("action=110,mode=13")).count());
    }

    @Test
    public void firstFixOfTheTraceFetchesTheWeather() throws Exception {
        ServiceController<HistoryGeoService> c = start(geo(2, 1, null));
        fix(c, 35.5, 139.5);
        assertEquals(1, weatherQueries.size());
        // Latitude and longitude of the first fix are sent in that order, followed by the key and
        // mode parameters from the service.
        assertEquals("lat=35.5&lon=139.5&APPID=YOUR_OPENWEATHERMAP_API_KEY&mode=json", weatherQueries.get(0));
        List<String[]> weather = rows(5, 4);
        assertEquals(1, weather.size());
        // The reply's temperature of 293.15 minus 273.15 gives 20.0C, and humidity 55 gives 55%;
        // the result is stored as a row with activity 5, type1 4.
        assertEquals("\ud83c\udf26(20.0C/55%)", weather.get(0)[1]);
        fix(c, 35.6, 139.6);
        assertEquals("once per trace record", 1, weatherQueries.size());
    }

    @Test
    public void bootStartsForegroundServiceResumingTraceAndMainScreen() {
        int today = insert(5, 1, System.currentTimeMillis());
        prefs.edit().putInt("trace_rec_dbid_", today).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent sent = shadowOf(app).getNextStartedService();
        HistoryGeoService s = start(sent).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // Boot keeps today's trace row instead of opening a new one.
        assertEquals(today, prefs.getInt("trace_rec_dbid_", -3));
        assertTrue("screen-on receiver registered", shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void dailyJobRunsStartsServiceAndQueuesNextNight() throws Exception {
        // SynchronousExecutor runs each task on the calling thread, so the worker has finished by
        // the time idle returns.
        Executor direct = new SynchronousExecutor();
        // Setting the process name to the package matches the default process name in the
        // configuration, so WorkManager schedules work in this process.
        ShadowApplication.setProcessName(app.getPackageName());
        Configuration config = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(app.getPackageName()).build();
        // setDelegate makes WorkManager.getInstance return this instance until tearDown clears it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(direct), true));
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(dailyJob.class)
                .setInputData(new Data.Builder().putString("msg", "1stTime").build()).build();
        WorkManager wm = WorkManager.getInstance(app);
        wm.enqueueUniqueWork("lifeLogTag", ExistingWorkPolicy.REPLACE, request);
        idle();
        WorkInfo info = wm.getWorkInfoById(request.getId()).get();
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("1stTime", info.getOutputData().getString("msg"));
        // The daily job starts the service with action 0, the same action
        // newDayClosesYesterdaysTraceWithStepsAndStartsAnother uses.
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("history_geo_action_", -1));
        List<WorkInfo> all = wm.getWorkInfosForUniqueWork("lifeLogTag").get();
        // The unique name then holds two requests: the finished one and the next night's job,
        // which is still enqueued.
        assertEquals(2, all.size());
        assertTrue(all.stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED));
    }

    // ---- rules the jobs rest on

    @Test
    public void newDayClosesYesterdaysTraceWithStepsAndStartsAnother() {
        // Dating the trace row one DAY back makes action 0 find yesterday's record and end it.
        int yesterday = insert(5, 1, System.currentTimeMillis() - DAY);
        prefs.edit().putInt("trace_rec_dbid_", yesterday).putLong("history_geo_trace_step_", 42).commit();
        start(geo(0, -1, null));
        int today = prefs.getInt("trace_rec_dbid_", -3);
        assertNotEquals(yesterday, today);
        assertTrue(store.query.getItem(today).timeStart > System.currentTimeMillis() - DAY);
        // The stored step count of 42 is appended to yesterday's note before the count is reset to
        // zero.
        assertTrue(store.query.getItem(yesterday).note.endsWith("] [Walking] step = 42"));
        assertEquals(0L, prefs.getLong("history_geo_trace_step_", -1));
        // the same day again continues today's record
        start(geo(0, -1, null));
        assertEquals(today, prefs.getInt("trace_rec_dbid_", -3));
        // Two trace rows exist, yesterday's and today's; the second start made none.
        assertEquals(2, rows(5, 1).size());
    }

    @Test
    public void fixIsTakenOnlyPastSmallestDisplacementOrWhenAwaited() throws Exception {
        prefs.edit().putString("trace_smallestdisplacement", "200").commit();
        ServiceController<HistoryGeoService> c = start(geo(2, 1, null));
        fix(c, 35.0, 139.0);
        fix(c, 35.001, 139.0); // 140 < 200
        fix(c, 35.0, 139.0015); // from 35.0,139.0: 210 > 200
        String[] lines = rows(5, 1).get(0)[1].split("\n");
        assertEquals(Arrays.asList("35.0,139.0", "35.0,139.0015"),
                Arrays.asList(lines[1].substring(8), lines[2].substring(8)));
        send(c, geo(1, -1, null));
        fix(c, 35.0, 139.0015);
        // An awaited fix is taken even though it is no distance from the last point in the trace.
        assertEquals("awaited fix taken where it stands", "35.0,139.0015", rows(5, 0).get(0)[2]);
    }

    @Test
    public void traceConfigDefaultsAndFallbacks() {
        // param is loaded when the service is created, so these values are the defaults with no
        // trace settings saved.
        TraceConfig p = Robolectric.buildService(HistoryGeoService.class).create().get().param;
        assertEquals(Arrays.asList(100, 5, 10, 60, 1L),
                Arrays.asList(p.smallestDisplacement, p.scanInterval, p.disconnectInterval, p.screenOnInterval, p.startTime));
        // Each value tests one fallback: an empty string, text that is not a number, a plain
        // number, and an expand_omake value with bit 32 set.
        prefs.edit().putString("trace_smallestdisplacement", "").putString("trace_interval_scan", "x")
                .putString("trace_interval_disconnect", "3").putString("expand_omake", "32").commit();
        p.loadSettings();
        assertEquals("empty gives default", 100, p.smallestDisplacement);
        assertEquals("unparsable gives -1", -1, p.scanInterval);
        assertEquals(3, p.disconnectInterval);
        assertEquals("omake bit 32 connects at once", 0L, p.startTime);
        prefs.edit().putString("expand_omake", "1").commit();
        p.loadSettings();
        // The value 1 does not have bit 32 set, so startTime goes back to its default of 1.
        assertEquals(1L, p.startTime);
    }
}
