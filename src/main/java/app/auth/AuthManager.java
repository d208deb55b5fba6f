package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import app.logging.AppLogger;

import d.c.e.o.p;

import m.r.b.e;

public final class AuthManager {

	public FirebaseAuth auth;
	public p user;

	public MemoSync rtdb;

	/**
	 * Throws if auth was never assigned.
	 */
	public final boolean isSignedIn() {
		FirebaseAuth firebaseAuth = auth;
		if (firebaseAuth == null) {
			e.j("mAuth");
			throw null;
		}

		// Refreshes the cached user on every call, so a sign-out elsewhere is seen here.
		user = firebaseAuth.f;
		if (user != null) {
			AppLogger.INSTANCE.logCaller();
		}
		return (user != null);
	}

	public final MemoSync getRtdb() {
		MemoSync memoSync = rtdb;
		if (memoSync == null) {
			e.j("mRTDB");
			throw null;
		}
		return memoSync;
	}

	public AuthManager() {
		AppLogger.INSTANCE.logCaller();
	}


}
