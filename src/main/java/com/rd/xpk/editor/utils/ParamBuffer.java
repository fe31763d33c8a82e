/*
 * Wraps a pooled Parcel as a byte buffer. The caller obtains one, may unmarshall earlier bytes,
 * writes values, marshalls the result and then recycles it, after which the buffer must not be
 * used.
 */
package com.rd.xpk.editor.utils;

import android.os.Parcel;

/**
 * The buffer that filter parameters are written into for the engine: a Parcel's data.
 */
public class ParamBuffer {
    private final Parcel parcel;

    private ParamBuffer(Parcel parcel) {
        this.parcel = parcel;
    }

    public static ParamBuffer obtain() {
        return new ParamBuffer(Parcel.obtain());
    }

    /**
     * Takes the given data; what is written next is appended after it.
     */
    public void unmarshall(byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
        // Moving the position to the data size makes later writes go after the old bytes instead
        // of over them.
        parcel.setDataPosition(parcel.dataSize());
    }

    public byte[] marshall() {
        return parcel.marshall();
    }

    public void recycle() {
        parcel.recycle();
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public void writeValue(Object value) {
        parcel.writeValue(value);
    }
}
