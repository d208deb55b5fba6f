/*
 * Signs in with a Google account in two steps. First it launches the Google sign-in intent with
 * request code 9001. Then it exchanges the account's ID token for a Firebase credential. On
 * success, it stores the user in the app state, updates the user id of rtdb and writes the memo.
 * Every outcome of both steps, success or failure, finishes the activity.
 */
package com.brasavo.lifelog.firebase

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.logging.AppLogger
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Signs in to Firebase with a Google account, then writes the memo it was started with
 * (extra SEND_MEMO) to the user's memo and closes.
 */
class SignInActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After re-creation the saved state is not null, so the sign-in intent is not launched a
        // second time.
        if (savedInstanceState != null) return

        // The ID token request is needed because the Firebase credential below is built from
        // account.idToken.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        startActivityForResult(GoogleSignIn.getClient(this, gso).signInIntent, 9001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode != 9001) return

        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener(this) { account ->
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                // The listeners are tied to this activity, so they are dropped if it stops before
                // the task completes.
                FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnSuccessListener(this) { result ->
                        val appState = (application as AnalyticsApp).appState
                        // The user is stored first, then the user id is updated, then the memo is
                        // written. A missing SEND_MEMO extra writes an empty string.
                        appState.user = result.user
                        appState.rtdb.updateUserId()
                        appState.rtdb.writeMemo(intent.getStringExtra("SEND_MEMO") ?: "")
                        finish()
                    }
                    .addOnFailureListener(this) { e ->
                        AppLogger.errorWith("Firebase sign-in failed", e)
                        finish()
                    }
            }
            .addOnFailureListener(this) { e ->
                AppLogger.errorWith("Google sign-in failed", e)
                finish()
            }
    }
}
