/*
 * LINER is the only interpolation, and valueOf maps any out-of-range ordinal to it, so an unknown
 * number never throws.
 */
package com.rd.xpk.editor.modal;

/**
 * How an animated value moves from its start to its end.
 */
public enum Interpolation {
    LINER;

    public static Interpolation valueOf(int ordinal) {
        Interpolation[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : LINER;
    }
}
