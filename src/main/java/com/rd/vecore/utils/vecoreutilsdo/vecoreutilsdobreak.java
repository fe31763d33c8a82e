package com.rd.vecore.utils.vecoreutilsdo;

/**
 * A frame of an animation: the image asset it shows from its start to its end (ms).
 */
public class vecoreutilsdobreak {
    private final float start, end;
    private final String assetId;

    public vecoreutilsdobreak(float start, float end, String assetId) {
        this.start = start;
        this.end = end;
        this.assetId = assetId;
    }

    /** the start */
    public float This() {
        return start;
    }

    /** the end */
    public float thing() {
        return end;
    }

    /** the image asset's id */
    public String of() {
        return assetId;
    }
}
