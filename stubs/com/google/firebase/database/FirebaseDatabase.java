/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree filled
 * from the data file firebase-database.json beside the stand-ins (stubs/), read once per process.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JSONObject root;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            // Needs no initialised Firebase app, unlike the SDK; with no resource the tree is
            // empty.
            try (InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-database.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                instance = new FirebaseDatabase(new JSONObject(in == null ? "{}" : out.toString("UTF-8")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("firebase-database.json unreadable", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Any path is accepted here, with no check, unlike the SDK.
        return new DatabaseReference(this, path);
    }
}
