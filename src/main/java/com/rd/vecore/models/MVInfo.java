/*
 * Read-only: implementations supply the values, and nothing here can change them.
 */
package com.rd.vecore.models;

/**
 * A music-video theme: its id, name, icon, and the lengths of its head and tail (seconds).
 */
public interface MVInfo {
    int getId();

    String getName();

    String getIcon();

    float getHeadDuration();

    float getLastDuration();
}
