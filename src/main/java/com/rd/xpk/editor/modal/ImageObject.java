/*
 * A visual model built from a file path, a length in ms and a pixel size, each stored through the
 * setters of M.
 */
package com.rd.xpk.editor.modal;

/**
 * A picture of the timeline, shown for its duration.
 */
public class ImageObject extends VisualM {
    public ImageObject(String path, int durationMs, int width, int height) {
        setMediaFilePath(path);
        setIntrinsicDuration(durationMs);
        setIntrinsicSize(width, height);
    }
}
