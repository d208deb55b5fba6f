// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served here):
// the same Google account always signs in as the same user id.
package com.google.firebase.auth;

import java.util.UUID;

public class AuthCredential {
    final String uid;

    AuthCredential(String token) {
        this.uid = UUID.nameUUIDFromBytes(token.getBytes()).toString();
    }
}
