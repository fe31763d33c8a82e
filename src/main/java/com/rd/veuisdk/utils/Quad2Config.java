/*
 * A bean for one quadrilateral keyframe; getPoints passes its eight corner values to
 * AnimationObject.setShowPoints in pairs.
 */
package com.rd.veuisdk.utils;

import android.graphics.PointF;

import com.rd.vecore.models.AnimationObject;

/**
 * One keyframe of a quadrilateral track, as JSON: d (drawn), t (seconds to the next keyframe)
 * and c (the corners left top, right top, left bottom, right bottom as x, y pairs).
 */
public class Quad2Config {
    private boolean d;
    private float t;
    private float[] c;

    public boolean isD() {
        return d;
    }

    public void setD(boolean d) {
        this.d = d;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public float[] getC() {
        return c;
    }

    public void setC(float[] c) {
        this.c = c;
    }

    /**
     * Sets the keyframe's corners on the animation object.
     */
    public void getPoints(AnimationObject object) {
        // c needs at least eight values: fewer throw ArrayIndexOutOfBoundsException, and null
        // throws NullPointerException. For example, c = {0,0,1,0,0,1,1,1} gives the unit square.
        object.setShowPoints(new PointF(c[0], c[1]), new PointF(c[2], c[3]), new PointF(c[4], c[5]), new PointF(c[6], c[7]));
    }
}
