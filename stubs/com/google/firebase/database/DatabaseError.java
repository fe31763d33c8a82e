/*
 * Stand-in for Firebase Realtime Database: a failed read (the in-memory tree never fails).
 */
package com.google.firebase.database;

/**
 * Carries no code or message, unlike the SDK's error.
 */
public class DatabaseError {
}
