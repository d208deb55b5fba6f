/*
 * Routes the outcome of a location-settings check: success starts location updates on the owning
 * GoogleLocationClient, a status needing user action goes to the LocationSettingsResolver, an
 * unfixable state is only logged, and any other code is ignored.
 */
package app.history3;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsResultCallback<R extends Result> implements ResultCallback<R> {
	public final StartUpdatesAction startAction;
	public final LocationSettingsResolver retryAction;

	public SettingsResultCallback(StartUpdatesAction startAction, LocationSettingsResolver retryAction) {
		this.startAction = startAction;
		this.retryAction = retryAction;
	}

	@Override
	public void onResult(R result) {
		// The cast assumes every result delivered here is a LocationSettingsResult; any other
		// Result type throws ClassCastException.
		LocationSettingsResult locationSettingsResult = (LocationSettingsResult)result;
		Intrinsics.checkNotNullParameter(locationSettingsResult, "locationSettingsResult");

		Status status = locationSettingsResult.getStatus();
		Intrinsics.checkNotNullExpressionValue(status, "status");

		switch (status.getStatusCode())
		{
			case LocationSettingsStatusCodes.SUCCESS:
				// Calls the client directly through startAction's owner, with the same effect as
				// invoking startAction.
				startAction.owner.updateLocation(true);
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
