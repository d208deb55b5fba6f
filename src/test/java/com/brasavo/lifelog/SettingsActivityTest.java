/*
 * Checks that the settings screen shows each stored value as its preference summary. It also
 * checks that an edit is stored and shown, and that once the screen is left, HistoryGeoService
 * reloads the value from a restart intent. Both tests share the application's default
 * SharedPreferences, so values written here are what the screen and the service read.
 */
package com.brasavo.lifelog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import com.brasavo.lifelog.service.HistoryGeoService;
import app.history3.TraceConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The six keys the screen is expected to show; every one must hold a stored string once the
     * screen is open.
     */
    static final String[] KEYS = {"expand_omake", "trace_smallestdisplacement", "trace_interval_scan",
            "trace_interval_disconnect", "trace_interval_screenon", "trace_map_skip_same_location_dist"};
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** What the edit dialog does on OK. */
    static void edit(EditTextPreference p, String value) {
        // The value is saved only when the change listener accepts it, and setText then persists
        // it. A rejected value is therefore never stored.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) p.setText(value);
    }

    @Test
    public void screenShowsEachStoredValueAsSummary() {
        prefs.edit().putString("trace_smallestdisplacement", "250").putString("trace_interval_screenon", "90").commit();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : KEYS) {
            // A key the test never set would read null and fail here, so opening the screen must
            // write defaults for the other keys.
            assertEquals(key, prefs.getString(key, null), a.findPreference(key).getSummary().toString());
        }
        assertEquals("250", a.findPreference("trace_smallestdisplacement").getSummary());
        assertEquals("default stored and shown", "5", a.findPreference("trace_interval_scan").getSummary());
    }

    @Test
    public void editedValueIsStoredShownAndReloadedByTheServiceOnLeaving() {
        // Created first so the restart intent issued on leaving can be fed to a live service.
        ServiceController<HistoryGeoService> service = Robolectric.buildService(HistoryGeoService.class).create();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        EditTextPreference dist = (EditTextPreference) a.findPreference("trace_smallestdisplacement");
        edit(dist, "250");
        assertEquals("250", prefs.getString("trace_smallestdisplacement", null));
        assertEquals("250", dist.getSummary());
        EditTextPreference omake = (EditTextPreference) a.findPreference("expand_omake");
        edit(omake, "32");
        // This key's summary wraps the value instead of showing it raw.
        assertEquals("accept : 32", omake.getSummary());
        // An emptied interval has to fall back to its default once the service reads it.
        edit((EditTextPreference) a.findPreference("trace_interval_scan"), "");

        // Leaving the screen (pause, then stop) is what sends the restart intent.
        c.pause().stop();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(0, restart.getIntExtra("history_geo_action_", -1));
        assertEquals(0, restart.getIntExtra("history_geo_mode_", -1));
        // Passes flags 0 and start id 2 to onStartCommand, as the system would for this intent.
        service.withIntent(restart).startCommand(0, 2);
        TraceConfig p = service.get().param;
        assertEquals(250, p.smallestDisplacement);
        assertEquals("emptied: default", 5, p.scanInterval);
        assertEquals(0L, p.startTime);
    }
}
