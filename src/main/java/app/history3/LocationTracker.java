/*
 * Holds state shared by location tracking for one HistoryGeoService: its trace config and
 * controller, the Activity context it was started from, and the last known position and time, both
 * set to -1 at construction.
 */
package app.history3;

import android.content.Context;

import com.brasavo.lifelog.service.HistoryGeoService;

import kotlin.jvm.internal.Intrinsics;

public class LocationTracker {
	public final Context context;
	public HistoryGeoService service;

	public final HistoryModeRecorder client;
	public final TraceConfig config;

	public double[] lastLocation;
	public long lastTime;

	public void requestUpdates () {
		throw null;
	}

	public void resetClient() {
		throw null;
	}

	public void stop() {
		throw null;
	}

	/**
	 * Bit 1 of defaults makes quiet false regardless of value; otherwise value is passed through,
	 * e.g. defaults 1 gives disconnect(false), defaults 0 with true gives disconnect(true).
	 */
	public static void disconnectDefault(LocationTracker  tracker, boolean value, int defaults, Object marker)  {
		boolean enabledValue;
		if ((defaults & 1) != 0) {
			enabledValue = false;
		} else {
			enabledValue = value;
		}

		tracker.disconnect(enabledValue);
	}

	public void disconnect(boolean quiet) {
		throw null;
	}

	public boolean connectClient() {
		throw null;
	}

	public LocationTracker(HistoryGeoService mParent) {
		Intrinsics.checkNotNullParameter(mParent, "mParent");

		service = mParent;
		config = mParent.getParam();

		client = service.getTraceCtrl();
		Context callingContext = service.mActyCalling;
		if (callingContext == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mActyCalling");
			throw null;
		}
		context = callingContext;
		lastLocation = new double[2];
		lastLocation[0] = -1.0D;
		lastLocation[1] = -1.0D;
		lastTime = -1L;
	}
}
