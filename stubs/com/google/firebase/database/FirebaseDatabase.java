// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here):
// one in-memory tree per process; listeners are called on the main thread, as the database does.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final TreeMap<String, Object> root = new TreeMap<>();
    final Map<ChildEventListener, DatabaseReference> watched = new LinkedHashMap<>();

    /**
     * Needs no initialized FirebaseApp, unlike Firebase's getInstance.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
