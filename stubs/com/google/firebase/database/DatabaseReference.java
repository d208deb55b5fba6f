// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served here):
// a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    /**
     * The database throws a DatabaseException for a path containing '.', '#', '$', '[' or ']', but
     * this stub accepts any string.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path + "/" + pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Sets each key (a relative path) to its value, a null value removing it; then raises the events. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<ChildEventListener, TreeMap<String, Object>> before = new LinkedHashMap<>();
        for (Map.Entry<ChildEventListener, DatabaseReference> w : db.watched.entrySet()) {
            before.put(w.getKey(), copy(w.getValue().node()));
        }
        for (Map.Entry<String, Object> e : update.entrySet()) {
            child(e.getKey()).set(e.getValue() instanceof Map ? copy((Map<?, ?>) e.getValue()) : e.getValue());
        }
        for (Map.Entry<ChildEventListener, TreeMap<String, Object>> w : before.entrySet()) {
            ChildEventListener l = w.getKey();
            TreeMap<String, Object> old = w.getValue(), now = db.watched.get(l).node();
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) post(l, 2, new DataSnapshot(e.getKey(), e.getValue()), null);
            }
            String prev = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue());
                if (!old.containsKey(e.getKey())) post(l, 0, snap, prev);
                else if (!old.get(e.getKey()).equals(e.getValue())) post(l, 1, snap, prev);
                prev = e.getKey();
            }
        }
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    /** Registers the listener on this node's children and calls onChildAdded for those already there. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        // The map is keyed by listener, so adding the same listener at a second path drops its
        // first registration, while the database keeps both.
        db.watched.put(listener, this);
        String prev = null;
        // Children are ordered as plain strings, so "10" comes before "9" here; the database puts
        // keys that parse as integers first, in numeric order.
        for (Map.Entry<String, Object> e : node().entrySet()) {
            post(listener, 0, new DataSnapshot(e.getKey(), e.getValue()), prev);
            prev = e.getKey();
        }
        return listener;
    }

    /** Removes the listener only when it was added at this same path, as the database does. */
    public void removeEventListener(ChildEventListener listener) {
        DatabaseReference added = db.watched.get(listener);
        if (added != null && added.path.equals(path)) db.watched.remove(listener);
    }

    private void post(ChildEventListener l, int kind, DataSnapshot snap, String prev) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (kind == 0) l.onChildAdded(snap, prev);
            else if (kind == 1) l.onChildChanged(snap, prev);
            else l.onChildRemoved(snap);
        });
    }

    /** The children of this node (empty when it holds no map). */
    @SuppressWarnings("unchecked")
    private TreeMap<String, Object> node() {
        Object n = db.root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            n = n instanceof Map ? ((Map<String, Object>) n).get(key) : null;
        }
        return n instanceof TreeMap ? (TreeMap<String, Object>) n : new TreeMap<>();
    }

    @SuppressWarnings("unchecked")
    private void set(Object value) {
        String[] keys = path.split("/");
        TreeMap<String, Object> n = db.root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < keys.length - 1; i++) {
            parents.add(n);
            if (!(n.get(keys[i]) instanceof TreeMap)) n.put(keys[i], new TreeMap<String, Object>());
            n = (TreeMap<String, Object>) n.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null || (value instanceof Map && ((Map<?, ?>) value).isEmpty())) n.remove(last);
        else n.put(last, value);
        // no empty nodes are kept
        for (int i = parents.size() - 1; i >= 0 && n.isEmpty(); i--) {
            parents.get(i).remove(keys[i]);
            n = parents.get(i);
        }
    }

    private static TreeMap<String, Object> copy(Map<?, ?> map) {
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            if (v != null) out.put(String.valueOf(e.getKey()), v instanceof Map ? copy((Map<?, ?>) v) : v);
        }
        return out;
    }
}
