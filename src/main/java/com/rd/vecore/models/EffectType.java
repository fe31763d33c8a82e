/*
 * Carried by each EffectInfo and fixed when that info is built.
 */
package com.rd.vecore.models;

/**
 * What an effect does to its time range: a filter, or a change of the time itself (SLOW to
 * REVERSE).
 */
public enum EffectType {
    FILTER,
    SLOW,
    REVERSE
}
