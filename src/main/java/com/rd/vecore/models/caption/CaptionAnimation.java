/*
 * Holds four public, mutable values: an in type and duration, and an out type and duration. clone
 * and the parcel creator both go through the constructor, whose argument order is in type, in
 * duration, out type, out duration.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a caption comes in and goes out: an animation type each, and their durations (seconds).
 */
public class CaptionAnimation implements Parcelable {
    public int inType, outType;
    public float inDuration, outDuration;

    public CaptionAnimation(int inType, float inDuration, int outType, float outDuration) {
        this.inType = inType;
        this.inDuration = inDuration;
        this.outType = outType;
        this.outDuration = outDuration;
    }

    @Override
    public CaptionAnimation clone() {
        return new CaptionAnimation(inType, inDuration, outType, outDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel: int, float, int, float.
        dest.writeInt(inType);
        dest.writeFloat(inDuration);
        dest.writeInt(outType);
        dest.writeFloat(outDuration);
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the order they were
            // written in.
            return new CaptionAnimation(in.readInt(), in.readFloat(), in.readInt(), in.readFloat());
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
}
