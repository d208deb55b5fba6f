/*
 * Loads the tracing settings of a HistoryGeoService from its SharedPreferences, where numbers are
 * stored as strings and parsed by getIntPref. The constructor sets -1 placeholders and then calls
 * loadSettings, which can be called again to reread them; it also sets the global
 * AppLogger.showToasts flag.
 */
package app.history3;

import android.content.SharedPreferences;

import app.logging.AppLogger;

import com.brasavo.lifelog.service.HistoryGeoService;

import kotlin.jvm.internal.Intrinsics;

public final class TraceConfig {
	public int smallestDisplacement;
	public int scanInterval;
	public int disconnectInterval;

	public long startTime;

	public int screenOnInterval;

	public int expandOmake;
	public boolean activeByScreenOn;
	public final SharedPreferences prefs;

	public TraceConfig(HistoryGeoService mService) {
		Intrinsics.checkNotNullParameter(mService, "mService");

		prefs = mService.getPrefs();

		smallestDisplacement = -1;
		scanInterval = -1;
		disconnectInterval = -1;
		screenOnInterval = -1;

		startTime = 1;
		loadSettings();

	}
	public final void loadSettings() {

		expandOmake = getIntPref("expand_omake", 0);
		smallestDisplacement = getIntPref("trace_smallestdisplacement", 100);

		scanInterval = getIntPref("trace_interval_scan", 5);

		disconnectInterval = getIntPref("trace_interval_disconnect", 10);
		screenOnInterval = getIntPref("trace_interval_screenon", 60);
		AppLogger.showToasts = prefs.getBoolean("trace_toast", false);
		activeByScreenOn = prefs.getBoolean("trace_active_by_screen_on", true);

		// startTime changes only when expandOmake is non-zero: bit 32 set gives 0, otherwise 1;
		// with expandOmake 0 the previous startTime stays.
		if (expandOmake != 0) {
			long startValue;
			if ((expandOmake & 32) != 0) {
				startValue = 0;
			} else {
				startValue = 1;
			}

			startTime = startValue;
		}

	}
	/**
	 * An empty or missing string yields default_val, while unparsable text such as "abc" is logged
	 * and yields -1, not the default.
	 */
	public final int getIntPref(String key, int default_val) {
		int result = default_val;

		final String value = prefs.getString(key, "");
		Intrinsics.checkNotNull(value);

		try {
			if (value.length() != 0) {
				result = Integer.parseInt(value);
			}
		} catch (Exception ex) {
			AppLogger.INSTANCE.errorWith("Parse Error", ex);
			result = -1;
		}

		return result;
	}
}
