/*
 * Stand-in for Firebase Realtime Database: the value read at a path (null when absent).
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // Only casts; the SDK converts the value to the given class.
        return (T) value;
    }
}
