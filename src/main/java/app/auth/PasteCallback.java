/*
 * Reports the outcome of a database write to the user: when the write completes, a long toast is
 * shown on the Activity context held by the owning request's MemoSync.
 */
package app.auth;

import android.content.Context;
import android.widget.Toast;

import app.logging.AppLogger;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import kotlin.jvm.internal.Intrinsics;

public final class PasteCallback implements DatabaseReference.CompletionListener {

	public final MemoSync.MemoRequest owner;

	public PasteCallback(MemoSync.MemoRequest owner) {
		this.owner = owner;
	}

	/**
	 * Shows whether the paste succeeded, with the error's message when databaseError is non-null.
	 */
	@Override
	public final void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
		Intrinsics.checkNotNullParameter(databaseReference, "databaseReference");

		// The context is read only at completion time, so mActyCalling must already be set on the
		// MemoSync by then; otherwise this throws instead of showing the toast.
		Context context = owner.memoSync.mActyCalling;
		if (context == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mActyCalling");
			throw null;
		}
		Toast.makeText(context, databaseError == null ? "Success Paste" : "Paste failed: " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
		AppLogger.INSTANCE.info("");

	}
}
