/*
 * Logs a failed GoogleApiClient connection together with the ConnectionResult's text and takes no
 * other action; one shared instance is exposed as instance.
 */
package app.auth;

import app.logging.AppLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
	public static final ConnectionFailedListener instance = new ConnectionFailedListener();

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
		Intrinsics.checkNotNullParameter(connectionResult, "connectionResult");

		AppLogger.INSTANCE.info(("GAC.onConnectionFailed:" + connectionResult));

	}
}
