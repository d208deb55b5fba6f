// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served here);
// the in-memory tree raises none.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
