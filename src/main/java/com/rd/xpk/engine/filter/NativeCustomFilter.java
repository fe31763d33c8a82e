/*
 * Describes a filter the engine loads from a source: its id, a source type and a path, serialised
 * through a Parcel for the engine.
 */
package com.rd.xpk.engine.filter;

import android.os.Parcel;

import com.rd.xpk.editor.modal.CustomFilter;

/**
 * A filter the engine loads from a source (type 1: a shared library file or asset); its id is -1
 * until it is registered.
 */
public class NativeCustomFilter implements CustomFilter {
    private int id = -1;
    private int sourceType;
    private String sourcePath;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSource(int type, String path) {
        sourceType = type;
        sourcePath = path;
    }

    /**
     * The filter as the engine reads it: id, source type and source path.
     */
    public byte[] marshall() {
        // The parcel is recycled in finally, so it goes back to the pool even if a write throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(id);
            parcel.writeInt(sourceType);
            parcel.writeString(sourcePath);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
