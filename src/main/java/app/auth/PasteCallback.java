package app.auth;

import android.content.Context;
import android.widget.Toast;

import app.logging.AppLogger;

import d.c.e.q.f;

import m.r.b.e;

public final class PasteCallback implements f.a {

	public final MemoSync.MemoRequest owner;

	public PasteCallback(MemoSync.MemoRequest owner) {
		this.owner = owner;
	}

	/**
	 * Shows the toast even when databaseError is non-null.
	 */
	@Override
	public final void a(d.c.e.q.c databaseError, f databaseReference) {
		e.e(databaseReference, "databaseReference");

		// The paste context comes from the owning MemoSync; throws if it was never set.
		Context context = owner.memoSync.mActyCalling;
		if (context == null) {
			e.j("mActyCalling");
			throw null;
		}
		Toast.makeText(context, "Success Paste", Toast.LENGTH_LONG).show();
		AppLogger.INSTANCE.info("");

	}
}
