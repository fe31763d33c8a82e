/*
 * Holds one effect's time range, type, filter id and optional resource store, and lets effects be
 * compared and merged by time. The constructors fill the fields from an EffectInfo, from another
 * EffectResource or from explicit values, and only the explicit-value constructor picks up a store
 * from its extras. getData and setData forward to that store, while contains, overlaps,
 * overlapsAny, mergeWith and mergeAll work only on the start and end times.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectResourceStore;
import com.rd.vecore.models.EffectType;

import java.util.Arrays;
import java.util.List;

/**
 * @方法说明:效果的资源包装类，包含开始时间startTime,结束时间endTime,效果类型effectType,效果id,资源内存store
 * <p/>
 * 根据MediaObject的duration和effectInfo效果描述信息效果资源
 */

public final class EffectResource implements EffectResourceStore {

    public float startTime;
    public float endTime;
    public EffectType effectType;
    /**
     * -1 marks an effect with no filter id, and it stays -1 after the no-argument constructor.
     */
    public int filterId = -1;
    public EffectResourceStore resourceStore;
    public Object[] extraArgs;

    public EffectResource() {
    }

    /**
     * 通过效果描述信息构造资源
     */
    public EffectResource(EffectInfo effect) {
        this.filterId = effect.getFilterId();
        this.effectType = effect.getEffectType();
        this.startTime = effect.getStartTime();
        this.endTime = effect.getEndTime();
    }

    /**
     * Calls the explicit-value constructor with no extras, so extraArgs becomes an empty array and
     * resourceStore stays null, whereas copy() shares both.
     */
    public EffectResource(EffectResource effect) {
        this(effect.getFilterId(),
                effect.getEffectType(),
                effect.getStartTime(),
                effect.getEndTime());
    }

    /**
     * 根据参数配置特效资源
     */
    public EffectResource(int filterId, EffectType effectType, float startTime, float
            endTime, Object... extras) {
        this.filterId = filterId;
        this.effectType = effectType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extraArgs = extras;
        // Only the first extra is checked: if it implements EffectResourceStore it becomes the
        // store, and otherwise the extras are kept in extraArgs alone.
        if (extras != null && extras.length > 0 && extras[0] != null && extras[0] instanceof
                EffectResourceStore) {
            resourceStore = (EffectResourceStore) extras[0];
        }
    }

    public float getStartTime() {
        return startTime;
    }

    public int getFilterId() {
        return filterId;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public EffectType getEffectType() {
        return effectType;
    }


    /**
     * Reads through to the store and yields null when there is none; setData likewise does nothing
     * without a store.
     */
    @Override
    public Object getData() {
        return resourceStore != null ? resourceStore.getData() : null;
    }

    public EffectResourceStore getResourceStore() {
        return resourceStore;
    }

    /**
     * Shallow copy: both instances share the same store and extraArgs array, so data set through
     * one store is seen through the other.
     */
    public EffectResource copy() {
        EffectResource effectResource = new EffectResource();
        effectResource.effectType = effectType;
        effectResource.filterId = filterId;
        effectResource.startTime = startTime;
        effectResource.endTime = endTime;
        effectResource.resourceStore = resourceStore;
        effectResource.extraArgs = extraArgs;
        return effectResource;
    }

    @Override
    public void setData(Object data) {
        if (resourceStore != null) {
            resourceStore.setData(data);
        }
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    @Override
    public String toString() {
        return "EffectResource{" +
                "mEffectType=" + effectType +
                ", nFilterId=" + filterId +
                ", mTimeStart=" + startTime +
                ", mTimeEnd=" + endTime +
                ", mResourceStore=" + resourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }

    /**
     * 是否包含此特效
     */
    public boolean contains(EffectResource effect) {
        // An empty or inverted own range never contains anything; equal bounds count, so [1,5]
        // contains [1,5] and [2,4] but not [0,3].
        return startTime < endTime && startTime <= effect.getStartTime() && endTime >= effect
                .getEndTime();
    }

    /**
     * 时间是否重叠
     */
    public boolean overlaps(EffectResource effect) {
        // Strict comparisons mean that ranges which only touch do not overlap: [0,2] and [2,4]
        // give false, while [0,3] and [2,4] give true.
        return (startTime < effect.getEndTime()) && (endTime > effect.getStartTime());
    }

    /**
     * 是否和特效集合中的任何一个特效等时间重叠
     */
    public boolean overlapsAny(List<EffectResource> effects) {
        for (EffectResource effect : effects) {
            if (overlaps(effect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并所有的特效
     */
    public boolean mergeAll(List<EffectResource> effects) {
        // Becomes true once any element has a different type or filter id; the matching elements
        // still widen this range.
        boolean merged = false;
        for (EffectResource effect : effects) {
            if (mergeWith(effect)) {
                merged = true;
            }
        }
        return merged;
    }

    /**
     * 合并和指定特效
     *
     * @return 不用继续合
     */
    public boolean mergeWith(EffectResource effect) {
        // A different type or filter id leaves the times untouched and returns true; a match
        // widens this range to cover both ranges and returns false, so [2,5] merged with [1,4]
        // becomes [1,5].
        if (effect.getEffectType() != getEffectType() ||
                effect.getFilterId() != getFilterId()) {
            return true;
        }
        if (effect.getStartTime() < startTime) {
            startTime = effect.getStartTime();
        }
        if ((effect.getEndTime()) > endTime) {
            endTime = (effect.getEndTime());
        }
        return false;
    }
}
