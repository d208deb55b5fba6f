package app.history3;

import app.logging.AppLogger;

import m.r.b.e;

// An unresolvable error has occurred and a connection to Google APIs
// could not be established; the failure is only logged.
public final class LocationFailedListener  implements d.c.b.a.d.m.d_2.c {

	public static final LocationFailedListener  instance = new LocationFailedListener();

	@Override
	public final void j0(d.c.b.a.d.b it) {
		// Only logging happens here; the client is left disconnected.
		e.e(it, "it");

		AppLogger.INSTANCE.info("GoogleApiClient.onConnectionFailed");

	}


}
