/*
 * Keeps a keyframe time and four corner points, with chained setters, a deep clone and parcel
 * support. setShowPoints keeps the PointF objects it is given, so changing one later moves the
 * keyframe's corner, while clone copies them. Parceling writes the time, then the points, and the
 * creator reads them back in that order.
 */
package com.rd.vecore.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A keyframe of a medium's animation: from its time (seconds) on, the medium shows on the
 * quadrilateral of its four corner points (left top, right top, left bottom, right bottom).
 */
public class AnimationObject implements Parcelable {
    private float atTime;
    /**
     * Null until setShowPoints runs; after that always four points, in that method's argument
     * order.
     */
    private PointF[] showPoints;

    public AnimationObject() {
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public float getAtTime() {
        return atTime;
    }

    public AnimationObject setShowPoints(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
        showPoints = new PointF[]{leftTop, rightTop, leftBottom, rightBottom};
        return this;
    }

    public PointF[] getShowPoints() {
        return showPoints;
    }

    @Override
    public AnimationObject clone() {
        AnimationObject copy = new AnimationObject().setAtTime(atTime);
        if (showPoints != null) {
            // Makes new PointF objects, so the copy and the source share no points.
            copy.setShowPoints(new PointF(showPoints[0].x, showPoints[0].y), new PointF(showPoints[1].x, showPoints[1].y),
                    new PointF(showPoints[2].x, showPoints[2].y), new PointF(showPoints[3].x, showPoints[3].y));
        }
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        // A null points array is written as a null marker, and createTypedArray reads it back as
        // null.
        dest.writeTypedArray(showPoints, flags);
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            AnimationObject object = new AnimationObject().setAtTime(in.readFloat());
            // Set directly, since setShowPoints takes four points rather than an array; a null
            // array stays null.
            object.showPoints = in.createTypedArray(PointF.CREATOR);
            return object;
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
