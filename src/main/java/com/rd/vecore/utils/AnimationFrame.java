/*
 * An immutable record of one frame's time span and asset; nothing checks that the end comes after
 * the start.
 */
package com.rd.vecore.utils;

/**
 * A frame of an animation: the image asset it shows from its start to its end (ms).
 */
public class AnimationFrame {
    /**
     * Floats, so fractional milliseconds are kept.
     */
    private final float start, end;
    private final String assetId;

    public AnimationFrame(float start, float end, String assetId) {
        this.start = start;
        this.end = end;
        this.assetId = assetId;
    }

    /** the start */
    public float getStart() {
        return start;
    }

    /** the end */
    public float getEnd() {
        return end;
    }

    /** the image asset's id */
    public String getAssetId() {
        return assetId;
    }
}
