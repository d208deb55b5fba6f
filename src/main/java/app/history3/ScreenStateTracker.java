/*
 * Watches screen on/off broadcasts for a HistoryGeoService: one receiver is registered or removed
 * by syncRegistration, and on screen-on it sends the service command 110/13 when enough time has
 * passed since the previous screen-on. lastTimes[0] holds the last screen-on time and lastTimes[1]
 * the last screen-off time in milliseconds, the latter seeded from and written back through
 * accessLongPref.
 */
package app.history3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.logging.AppLogger;
import app.logging.AppUtilsKt;

import com.brasavo.lifelog.service.HistoryGeoService;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenStateTracker {
	public final HistoryGeoService service;
	public final BroadcastReceiver receiver;

	public boolean enabled;
	public boolean registered;

	public long[] lastTimes;

	/**
	 * The receiver should be registered only when enable is true and activeByScreenOn is set; this
	 * registers or unregisters to match and returns true only if the state actually changed, so
	 * repeat calls with the same input return false.
	 */
	public final boolean syncRegistration(boolean enable) {
		boolean activeByScreenOn = service.getParam().activeByScreenOn;

		boolean isChangeState;
		if (!enable) {
			isChangeState = false;
		} else {
			isChangeState = activeByScreenOn;
		}


		AppLogger L = AppLogger.INSTANCE;
		if (isChangeState) {
			if (registered) {
				isChangeState = false;
			} else {
				L.info("regist - broadcast receiver");

				setRegistered(true);
				this.registered = true;

				isChangeState = true;
			}
		} else if (!registered) {
			isChangeState = false;
		} else {
			L.info( "unregist - broadcast receiver");
			setRegistered(false);
			this.registered = false;

			isChangeState = true;
		}

		return isChangeState;
	}

	public final void setRegistered(boolean value) {
		if (value) {
			// The same receiver is registered for both actions, so a single unregisterReceiver
			// call removes it from both.
			this.service.registerReceiver(this.receiver, new IntentFilter("android.intent.action.SCREEN_ON"));
			this.service.registerReceiver(this.receiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		} else {
			this.service.unregisterReceiver(this.receiver);
		}
	}

	public ScreenStateTracker(HistoryGeoService mParent) {
		Intrinsics.checkNotNullParameter(mParent, "mParent");

		this.service = mParent;
		lastTimes = new long[]{-1L, -1L};
		TraceConfig mAppSettings = mParent.getParam();
		Objects.requireNonNull(mAppSettings);
		long time_current = System.currentTimeMillis();

		long[] times = this.lastTimes;
		TraceConfig config = mAppSettings;
		AppUtilsKt appUtils = AppUtilsKt.INSTANCE;
		long time_saved = appUtils.accessLongPref(config.prefs, 2,"history_geo_screen_date_", time_current);
		times[1] = time_saved;
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLogger L = AppLogger.INSTANCE;
				Intrinsics.checkNotNullParameter(context, "_context");
				Intrinsics.checkNotNullParameter(intent, "_intent");

				TraceConfig mAppSettings = service.getParam();
				Objects.requireNonNull(mAppSettings);
				long time_current = System.currentTimeMillis();
				String action = intent.getAction();

				if (action != null) {
					switch (action) {
						case "android.intent.action.SCREEN_ON": {
							long[] times = lastTimes;
							long tmp = times[0];
							times[0] = time_current;

							TraceConfig currentConfig = service.getParam();
							// Seconds since the previous screen-on; on the first screen-on the
							// previous value is -1, so the gap is huge and the command is always
							// sent. Example: a gap of 90,000 ms gives 90, which exceeds the
							// default 60.
							long time_dulation = (time_current - tmp) / 1000;
							L.info( "time_dulation=" + time_dulation + ",interval_screenon_trace=" + currentConfig.screenOnInterval);
							if (time_dulation > currentConfig.screenOnInterval) {
								service.getCmd().sendCommand(110, 13, "");
								Objects.requireNonNull(service.getSensorCtrl().stepTracker);
							}
							break;
						} case "android.intent.action.SCREEN_OFF": {
							L.info( "SCREEN_OFF");

							lastTimes[1] = time_current;
							AppUtilsKt appUtils = AppUtilsKt.INSTANCE;
							appUtils.accessLongPref(mAppSettings.prefs, 1, "history_geo_screen_date_", time_current);
						}
					}
				}

			}
		};


	}

}
