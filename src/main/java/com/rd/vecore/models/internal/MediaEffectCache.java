/*
 * Keeps, for one media object, the timeline resources built from its effect descriptions, along
 * with the group and animation effects set on it. setTiming stores an offset and an end cap, then
 * rebuilds resourceMap from the media object's effects. applyEffects instead rebuilds the map from
 * a given list, collects the accepted effects and, when a media object is present, applies it to
 * an ImageObject. Both paths shift ordinary effects by timeOffset and cap them at maxEndTime
 * through createResource, but keep speed and reverse effects at their own times. isUnmodified
 * reports whether a video needs no editing at all.
 */
package com.rd.vecore.models.internal;

import android.graphics.RectF;

import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.internal.ImageObjectUtils;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存特效状态和使用的资源
 */
public final class MediaEffectCache {

    /**
     * Added to the start and end of each ordinary effect; maxEndTime caps the shifted end only
     * when it is greater than zero.
     */
    public float timeOffset;
    public float maxEndTime;
    // 缓存资源
    public Map<EffectInfo, EffectResource> resourceMap = new HashMap<>();
    public MGroup group;
    public List<AnimationEffects> animationEffects;//动画特效
    /**
     * Null when the no-argument constructor is used, in which case setTiming skips the rebuild.
     */
    public final MediaObject mediaObject;

    public MediaEffectCache(MediaObject obj) {
        mediaObject = obj;
    }

    public MediaEffectCache() {
        mediaObject = null;
    }

    public void setTiming(float timeOffset, float maxEndTime) {
        this.timeOffset = timeOffset;
        this.maxEndTime = maxEndTime;
        if (mediaObject != null) {
            buildResources();
        }
    }

    private void buildResources() {
        ArrayList<EffectInfo> effects = mediaObject.getEffectInfos();
        EffectResource resource;
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                EffectInfo effect = effects.get(i);
                // Drops any entry from an earlier build so that the effect is rebuilt with the
                // current offset.
                resourceMap.remove(effect);
                // 变速/倒放类特效不受时间偏移影响
                if (effect.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && effect.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                    resource = new EffectResource(-1, effect.getEffectType(), effect.getStartTime(), effect.getEndTime());
                } else {
                    resource = createResource(effect);
                }
                if (resource != null) {
                    resourceMap.put(effect, resource);
                } else {
                    // An effect whose shifted range is empty after capping is removed from the
                    // media object's own effect list instead of being kept without a resource.
                    mediaObject.getEffectInfos().remove(effect);
                    // the next effect has moved into this place
                    i--;
                }
            }
        }
    }

    private void clearResourceMap() {
        // Recreated when null because the map is a public field that callers can replace.
        if (resourceMap == null) {
            resourceMap = new HashMap<>();
        } else {
            resourceMap.clear();
        }
    }

    /**
     * Example: start 2, end 6, offset 10 and maxEndTime 14 give 12 to 14; with maxEndTime 11 the
     * end falls below the start of 12, so null is returned. Extras pass to the constructor, which
     * may take the first one as the store.
     */
    private EffectResource createResource(EffectInfo info, Object... extras) {
        float startTime = info.getStartTime() + timeOffset;
        float endTime = info.getEndTime() + timeOffset;
        if (maxEndTime > 0) {
            endTime = Math.min(maxEndTime, endTime);
        }
        return startTime < endTime ? new EffectResource(
                info.getFilterId(), info.getEffectType(),
                startTime, endTime, extras) : null;
    }

    public MGroup getGroup() {
        return group;
    }

    /**
     * Returns a new list of the non-null values in HashMap order rather than effect order, or null
     * instead of an empty list when nothing is cached.
     */
    public List<EffectResource> getResources() {
        if (resourceMap != null && resourceMap.size() > 0) {
            ArrayList<EffectResource> list = new ArrayList<>();
            Set<Map.Entry<EffectInfo, EffectResource>> entries = resourceMap.entrySet();
            if (entries != null) {
                for (Map.Entry<EffectInfo, EffectResource> entry : entries) {
                    if (entry != null) {
                        EffectResource resource = entry.getValue();
                        if (resource != null) {
                            list.add(resource);
                        }
                    }
                }
            }
            return list;
        }
        return null;
    }

    /*apply to sdk*/
    public void applyEffects(ArrayList<EffectInfo> effectInDatas, ArrayList<EffectInfo> effects, ImageObject obj) {
        // Starts from an empty map, so only effects from effectInDatas have resources afterwards;
        // effects is only appended to and must be non-null whenever an entry is accepted.
        clearResourceMap();
        if (effectInDatas != null) {

            int len = effectInDatas.size();

            if (len > 0) {
                EffectResource resource = null;
                for (int i = 0; i < len; i++) {
                    EffectInfo effect = effectInDatas.get(i);
                    if (effect != null) {
                        // An effect with a filter id is accepted as it is, with no resource entry;
                        // null entries are skipped, as is an entry with id -1 and a null type.
                        if (-1 != effect.getFilterId()) {
                            effects.add(effect);
                        } else if (effect.getEffectType() != null) {
                            if (effect.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && effect.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                                effects.add(effect);
                                resourceMap.put(effect, new EffectResource(-1, effect.getEffectType(), effect.getStartTime(), effect.getEndTime()));
                                continue;
                            }
                            // Ordinary effects whose shifted range is empty are left out of both
                            // the output list and the map.
                            resource = createResource(effect);
                            if (resource != null) {
                                effects.add(effect);
                                resourceMap.put(effect, resource);
                            }
                        }
                    }
                }
                // A cache built without a media object has none to apply.
                if (mediaObject != null)
                    ImageObjectUtils.applyMediaObject(obj, mediaObject, mediaObject.getOutputAspectRatio());
                // Returns here even without a media object, so the filter type is reset to 0 only
                // when the input list is null or empty.
                return;
            }
        }
        if (obj != null) {
            obj.setFilterType(0);
        }
    }


    /**
     * True only for a video with no effects, no flip, no clip or an empty one, speed 1, full
     * intrinsic duration, angle 0, a null or keep-aspect-ratio fit mode, no animation groups, and
     * either no filters or a single invalid one. Any failing check falls through to false, and
     * mediaObject must be non-null.
     */
    public boolean isUnmodified() {
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            ArrayList<EffectInfo> effects = mediaObject.getEffectInfos();
            if (effects == null || effects.size() == 0) {
                FlipType flip = mediaObject.getFlipType();
                if (flip == null || flip == FlipType.FLIP_TYPE_NONE) {
                    RectF clip = mediaObject.getClipRectF();
                    if (clip == null || clip.isEmpty()) {
                        if (mediaObject.getSpeed() == 1.0f &&
                                mediaObject.getDuration() == mediaObject.getIntrinsicDuration()) {
                            if (mediaObject.getAngle() == 0) {
                                if (mediaObject.getAspectRatioFitMode() == null
                                        || mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                                    if (null == mediaObject.getAnimGroupList() || mediaObject.getAnimGroupList().size() == 0) {
                                        List<VisualFilterConfig> filters = mediaObject.getFilterList();
                                        if (filters == null || filters.size() == 0 || (
                                                filters.size() == 1 &&
                                                        !filters.get(0).isValid())) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public List<AnimationEffects> getAnimationEffects() {
        return animationEffects;
    }

    public void setGroup(MGroup group) {
        this.group = group;
    }

    public void setAnimationEffects(List<AnimationEffects> animationEffects) {
        this.animationEffects = animationEffects;
    }
}
