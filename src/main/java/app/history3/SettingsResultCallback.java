package app.history3;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import app.logging.AppLogger;

import m.r.b.e;

public final class SettingsResultCallback<R extends d.c.b.a.d.m.i> implements d.c.b.a.d.m.j_2 {
	public final StartUpdatesAction startAction;
	public final LocationSettingsResolver retryAction;

	public SettingsResultCallback(StartUpdatesAction startAction, LocationSettingsResolver retryAction) {
		this.startAction = startAction;
		this.retryAction = retryAction;
	}

	@Override
	public void a(d.c.b.a.d.m.i result) {
		d.c.b.a.h.d_2 locationSettingsResult = (d.c.b.a.h.d_2)result;
		e.e(locationSettingsResult, "locationSettingsResult");

		Status status = locationSettingsResult.g;
		e.d(status, "status");

		// Success starts updates directly and resolution shows the system dialog.
		// SETTINGS_CHANGE_UNAVAILABLE falls through into the empty default, so it is only logged.
		switch (status.h)
		{
			case LocationSettingsStatusCodes.SUCCESS:
				GoogleLocationClient.updateLocation(startAction.owner, true);
				break;

			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				retryAction.showResolution(status);
				break;

			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
				String noResolutionErrorMessage = "Location settings are inadequate, and cannot be fixed here. Dialog not created.";
				AppLogger.INSTANCE.info(noResolutionErrorMessage);
			}
			default: {
			}
		}

	}
}
