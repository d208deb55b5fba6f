/*
 * Tracks sign-in state through a FirebaseAuth instance and exposes a MemoSync handle; auth and
 * rtdb must be assigned before isSignedIn or getRtdb is called, or those calls throw.
 */
package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import app.logging.AppLogger;

import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;

public final class AuthManager {

	public FirebaseAuth auth;
	public FirebaseUser user;

	public MemoSync rtdb;

	public final boolean isSignedIn() {
		FirebaseAuth firebaseAuth = auth;
		if (firebaseAuth == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mAuth");
			throw null;
		}

		// Rereads the current user on every call, so the cached user field follows the live
		// session.
		user = firebaseAuth.getCurrentUser();
		if (user != null) {
			AppLogger.INSTANCE.logCaller();
		}
		return (user != null);
	}

	public final MemoSync getRtdb() {
		MemoSync memoSync = rtdb;
		if (memoSync == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mRTDB");
			throw null;
		}
		return memoSync;
	}

	public AuthManager() {
		AppLogger.INSTANCE.logCaller();
	}


}
