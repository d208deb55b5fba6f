package app.history3;

import android.os.Bundle;

import app.logging.AppLogger;

import com.google.android.gms.location.LocationRequest;

import d.c.b.a.g.i.x;
import d.c.b.a.g.i.y;

import java.util.ArrayList;
import java.util.Objects;

import m.r.b.e;

public final class LocationConnectionCallbacks implements d.c.b.a.d.m.d_2.b {
	public final GoogleLocationClient owner;

	public LocationConnectionCallbacks(GoogleLocationClient owner) {
		this.owner = owner;
	}

	@Override
	public void w0(Bundle bundle) {
		AppLogger.INSTANCE.info("GoogleApiClient.onConnected");

		StartUpdatesAction startAction = new StartUpdatesAction( owner);
		LocationSettingsResolver retryAction = new LocationSettingsResolver(owner);

		// scanInterval is in seconds. For example 5 gives 5000 ms, with a fastest interval of 2500
		// ms. A -1 from a parse error in the settings would give a negative interval.
		long interval = owner.config.scanInterval * 1000;
		long fastestInterval = interval / 2;
		LocationRequest mLocationRequest = new LocationRequest();

		LocationRequest.s(interval);
		mLocationRequest.h = interval;
		// The default fastest interval of one sixth is immediately replaced below, because the
		// flag is then set.
		if(!mLocationRequest.j) {
			mLocationRequest.i = (long)((double)interval / 6.0);
		}

		LocationRequest.s(fastestInterval);
		mLocationRequest.j = true;
		mLocationRequest.i = fastestInterval;
		// Priority 102 is the value given here, and the meaning of that code is not stated.
		mLocationRequest.g = 102;

		owner.locationRequest = mLocationRequest;

		ArrayList<LocationRequest> locationRequests = new ArrayList<>();
		LocationRequest locationRequest = owner.locationRequest;
		if (locationRequest == null) {
			e.j("mLocationRequest");
			throw null;
		}
		locationRequests.add(locationRequest);
		d.c.b.a.h.c builder = new d.c.b.a.h.c(locationRequests, false, false, null);
		x api = d.c.b.a.h.b.e;
		d.c.b.a.d.m.d_2 apiClient = owner.googleApiClient;
		Objects.requireNonNull(api);
		// Checks the location settings first; updates start only from the result callback.
		apiClient.g(new y(apiClient, builder)).h(new SettingsResultCallback(startAction, retryAction));
	}

	@Override
	public void U(int i) {
		AppLogger.INSTANCE.info("GoogleApiClient.onConnectionSuspended");
	}
}
