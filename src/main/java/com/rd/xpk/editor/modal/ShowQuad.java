/*
 * Holds four corner points and packs each into a long for the engine. The getters only pack the
 * values and leave the points as given.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;

/**
 * The four corners of a distorted picture, each as a point in 0..1 of the output, packed as
 * x * 10000 in the high and y * 10000 in the low 32 bits.
 */
public class ShowQuad {
    public final PointF topLeft, topRight, bottomLeft, bottomRight;

    public ShowQuad(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    private static long pack(PointF p) {
        // Example: (0.5, 0.25) becomes 5000 << 32 | 2500. Masking y keeps a negative y from
        // setting the bits of the x half.
        return ((long) Math.round(p.x * 10000) << 32) | (Math.round(p.y * 10000) & 0xFFFFFFFFL);
    }

    public long getTopLeftRange() {
        return pack(topLeft);
    }

    public long getTopRightRange() {
        return pack(topRight);
    }

    public long getButtomLeftRange() {
        return pack(bottomLeft);
    }

    public long getButtomRightRange() {
        return pack(bottomRight);
    }
}
