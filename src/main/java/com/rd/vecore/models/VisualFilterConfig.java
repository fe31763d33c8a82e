/*
 * Holds a filter id with its parameters and a strength that starts as the first parameter, or NaN
 * when there are none, and can be overridden. build gives the engine no value when the strength is
 * NaN. Equality compares id, strength and all parameters; a parcel carries the same three, and
 * reading sets the strength after construction.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.VisualM;

import java.util.Arrays;

/**
 * A filter set on a medium: the engine's filter id (0 is no filter) and its strength, the
 * default value (NaN when unset).
 */
public class VisualFilterConfig implements Parcelable {
    private final int id;
    private float defaultValue = Float.NaN;
    private final float[] params;

    public VisualFilterConfig(int id, float... params) {
        this.id = id;
        // A null array becomes empty, so params is never null afterwards.
        this.params = params == null ? new float[0] : params;
        // new VisualFilterConfig(5, 0.8f, 0.2f) starts with strength 0.8.
        if (this.params.length > 0) defaultValue = this.params[0];
    }

    public int getId() {
        return id;
    }

    public VisualFilterConfig setDefaultValue(float value) {
        defaultValue = value;
        return this;
    }

    public boolean isValid() {
        return id != 0;
    }

    /**
     * The filter's parameters as the engine takes them.
     */
    public VisualM.FilterParams build() {
        return Float.isNaN(defaultValue) ? new VisualM.FilterParams() : new VisualM.FilterParams(defaultValue);
    }

    @Override
    public VisualFilterConfig clone() {
        // The strength is set after construction because it can differ from params[0].
        return new VisualFilterConfig(id, params.clone()).setDefaultValue(defaultValue);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VisualFilterConfig)) return false;
        VisualFilterConfig other = (VisualFilterConfig) o;
        // Float.compare counts two NaNs as equal, so two unset configs with equal id and params
        // are equal.
        return id == other.id && Float.compare(defaultValue, other.defaultValue) == 0 && Arrays.equals(params, other.params);
    }

    @Override
    public int hashCode() {
        // Leaving params out still agrees with equals, since equal objects share id and strength
        // bits.
        return id * 31 + Float.floatToIntBits(defaultValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(defaultValue);
        dest.writeFloatArray(params);
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            int id = in.readInt();
            float value = in.readFloat();
            // setDefaultValue restores the saved strength, which may differ from params[0] or be
            // NaN.
            return new VisualFilterConfig(id, in.createFloatArray()).setDefaultValue(value);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
}
