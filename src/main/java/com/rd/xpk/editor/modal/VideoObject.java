package com.rd.xpk.editor.modal;

/**
 * A video clip of the timeline.
 */
public class VideoObject extends VisualM {
    public final boolean hasAudio;

    public VideoObject(String path, int durationMs, int width, int height, boolean hasAudio) {
        setMediaFilePath(path);
        setIntrinsicDuration(durationMs);
        setIntrinsicSize(width, height);
        this.hasAudio = hasAudio;
    }
}
