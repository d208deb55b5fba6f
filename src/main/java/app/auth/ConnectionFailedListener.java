package app.auth;

import app.logging.AppLogger;

import m.r.b.e;

public final class ConnectionFailedListener implements d.c.b.a.d.m.d_2.c {
	public static final ConnectionFailedListener instance = new ConnectionFailedListener();

	@Override
	public final void j0(d.c.b.a.d.b connectionResult) {
		e.e(connectionResult, "connectionResult");

		// Only logs the failed connection result; no retry or resolution is attempted.
		AppLogger.INSTANCE.info(("GAC.onConnectionFailed:" + connectionResult));

	}
}
