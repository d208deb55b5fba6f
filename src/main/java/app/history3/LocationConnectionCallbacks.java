/*
 * Once the Google API client connects, builds a balanced-power LocationRequest from the service's
 * scan interval, stores it on the owning GoogleLocationClient, and asks the settings API whether
 * the device's location settings satisfy it. The asynchronous answer goes to a
 * SettingsResultCallback, which starts updates through the owner on success or hands the status to
 * a LocationSettingsResolver when the user must change settings. Suspension is only logged.
 */
package app.history3;

import android.os.Bundle;

import app.logging.AppLogger;

import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsApi;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	public final GoogleLocationClient owner;

	public LocationConnectionCallbacks(GoogleLocationClient owner) {
		this.owner = owner;
	}

	@Override
	public void onConnected(Bundle bundle) {
		AppLogger.INSTANCE.info("GoogleApiClient.onConnected");

		StartUpdatesAction startAction = new StartUpdatesAction( owner);
		LocationSettingsResolver retryAction = new LocationSettingsResolver(owner);

		// scanInterval is in seconds; with the default of 5 the interval is 5000 ms and the
		// fastest accepted interval 2500 ms.
		long interval = owner.config.scanInterval * 1000;
		long fastestInterval = interval / 2;
		LocationRequest mLocationRequest = new LocationRequest();

		mLocationRequest.setInterval(interval);

		mLocationRequest.setFastestInterval(fastestInterval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		// Stored on the owner first; the settings check below reads it back from there.
		owner.mLocationRequest = mLocationRequest;

		ArrayList<LocationRequest> locationRequests = new ArrayList<>();
		LocationRequest locationRequest = owner.mLocationRequest;
		if (locationRequest == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
			throw null;
		}
		locationRequests.add(locationRequest);
		LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
		SettingsApi api = LocationServices.SettingsApi;
		GoogleApiClient apiClient = owner.googleApiClient;
		Objects.requireNonNull(api);
		api.checkLocationSettings(apiClient, settingsRequest).setResultCallback(new SettingsResultCallback(startAction, retryAction));
	}

	@Override
	public void onConnectionSuspended(int i) {
		AppLogger.INSTANCE.info("GoogleApiClient.onConnectionSuspended");
	}
}
