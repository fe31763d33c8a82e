/*
 * Stand-in for Firebase Realtime Database: a path in the in-memory tree. Listeners get the value
 * at the path on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // onCancelled is never called here. The value comes from the in-memory tree, not a server.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(valueAt())));
    }

    private Object valueAt() {
        Object node = database.root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }
}
