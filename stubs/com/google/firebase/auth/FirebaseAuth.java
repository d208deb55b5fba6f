// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here):
// no user until signInWithCredential hands one over.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Always succeeds at once, unlike Firebase's network sign-in.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.uid);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
