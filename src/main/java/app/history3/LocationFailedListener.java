package app.history3;

import app.logging.AppLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import kotlin.jvm.internal.Intrinsics;

// An unresolvable error has occurred and a connection to Google APIs
// could not be established; the failure is only logged.
public final class LocationFailedListener  implements GoogleApiClient.OnConnectionFailedListener {

	public static final LocationFailedListener  instance = new LocationFailedListener();

	@Override
	public final void onConnectionFailed(ConnectionResult it) {
		// Only logging happens here; the client is left disconnected.
		Intrinsics.checkNotNullParameter(it, "it");

		AppLogger.INSTANCE.info("GoogleApiClient.onConnectionFailed");

	}


}
