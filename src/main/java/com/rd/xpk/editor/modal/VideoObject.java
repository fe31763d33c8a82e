/*
 * An image model with a length in ms and a fixed flag for whether the clip has sound.
 */
package com.rd.xpk.editor.modal;

/**
 * A video clip of the timeline: a picture that moves.
 */
public class VideoObject extends ImageObject {
    public final boolean hasAudio;

    public VideoObject(String path, int durationMs, int width, int height, boolean hasAudio) {
        super(path, durationMs, width, height);
        this.hasAudio = hasAudio;
    }
}
