package unnamed;

import app.logging.AppLogger;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public final class RemoveUpdatesCallback<R extends Result> implements ResultCallback<R> {
    /**
     * These are shared instances. Mode 0 ignores the result and mode 1 logs success. Any other
     * mode throws a NullPointerException when onResult is called.
     */
    public static final RemoveUpdatesCallback silentCallback = new RemoveUpdatesCallback<>(0);
    public static final RemoveUpdatesCallback loggingCallback = new RemoveUpdatesCallback<>(1);
    public final int mode;

    public RemoveUpdatesCallback(int mode) {
        this.mode = mode;
    }

	@Override public final void onResult(R result) {
        if (this.mode == 0) {
            // nothing to do for the silent callback
        } else if (this.mode == 1) {
            AppLogger.INSTANCE.info("success removeLocationUpdates");
        } else {
            throw null;
        }
	}

}
