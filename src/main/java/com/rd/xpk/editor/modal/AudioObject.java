/*
 * Creates an audio item from a file path and its duration in milliseconds.
 */
package com.rd.xpk.editor.modal;

/**
 * An audio track of the timeline.
 */
public class AudioObject extends M {
    public AudioObject(String path, int durationMs) {
        setMediaFilePath(path);
        setIntrinsicDuration(durationMs);
    }
}
