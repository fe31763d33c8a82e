/*
 * An untyped holder: callers cast what getData returns to the type they stored.
 */
package com.rd.vecore.models;

/**
 * Holds the data an effect needs while it renders.
 */
public interface EffectResourceStore {
    Object getData();

    void setData(Object data);
}
