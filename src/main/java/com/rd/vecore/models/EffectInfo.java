/*
 * The filter id and type are fixed at construction; only the end time can change afterwards.
 */
package com.rd.vecore.models;

/**
 * An effect of a medium from start to end (seconds): a filter by its id, or a time effect.
 */
public class EffectInfo {
    /**
     * An id of -1 is skipped by ImageObjectUtils when it applies filters.
     */
    private final int filterId;
    private final EffectType effectType;
    /**
     * Seconds; ImageObjectUtils rounds them to ms, so 1.5 becomes 1500.
     */
    private float startTime, endTime;

    public EffectInfo(int filterId, EffectType effectType, float startTime, float endTime) {
        this.filterId = filterId;
        this.effectType = effectType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getFilterId() {
        return filterId;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
