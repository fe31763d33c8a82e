/*
 * Collects timed title entries, each with a size, a position and a list of animation keyframes
 * whose start and end parameters carry position, size and alpha. The titles list is created
 * lazily. addTitle tracks the earliest title start. toModel turns each title into an SEO with its
 * own timeline range. When a title's keyframes match a fade in/out pattern or a move pattern,
 * toModel also gives the SEO show and clip rectangles. It then wraps all the SEOs in one MGroup.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.modal.BaseModal;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class ThemeTitlesInfo {
    /**
     * May be null until getTitles or addTitle runs; code reading the field directly must check for
     * null.
     */
    public ArrayList<TitleInfo> titles;
    /**
     * Stored and returned only; toModel does not read it.
     */
    public int layer = 1;
    public int startTime;
    public int duration;

    public int getLayer() {
        return layer;
    }

    /**
     * Creating the list on first use means toModel on a fresh object yields an empty group instead
     * of failing.
     */
    private List<TitleInfo> getTitles() {
        if (titles == null)
            titles = new ArrayList<>();
        return titles;
    }

    /**
     * 输出model
     */
    public BaseModal toModel() {
        SEO seo;
        ArrayList<VisualM> titleModels = new ArrayList<>();
        // Each title becomes exactly one SEO, in insertion order; titles with no matching
        // animation pattern still get size, duration and timeline range.
        for (TitleInfo a : getTitles()) {
            seo = new SEO(a.getLabel(), a.getWidth(), a.getHeight());
            seo.setIntrinsicDuration(a.duration);
            seo.setBlendOneMode(true);
            if (a.getAnimations() != null) {
                // A fade title requires its first keyframe to keep its rectangle, which makes
                // isMoveAnimation false, so the two branches never both match.
                if (a.isFadeInOut()) {
                    // Fade-in length comes from keyframe 0 and fade-out length from keyframe 2;
                    // the middle keyframe only holds the visible phase.
                    seo.setFadeInOut(a.getAnimations().get(0).getKeyValue(), a.getAnimations().get(2).getKeyValue());
                    // start and end are separate AnimationParam objects, so the two rectangles
                    // passed here are distinct instances even though each getRect reuses its own.
                    seo.setShowRectangle(a.getAnimations().get(0).getStartParam().getRect(true),
                            a.getAnimations().get(0).getEndParam().getRect(true),
                            a.getWidth(), a.getHeight());
                    seo.setClipRectangle(new Rect(0, 0, a.getWidth(),
                            a.getHeight()), null);
                } else if (a.isMoveAnimation()) {
                    seo.setAnimationType(BaseModal.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    seo.setShowRectangle(a.getAnimations().get(0).getStartParam().getRect(true),
                            a.getAnimations()
                                    .get(0).getEndParam().getRect(true), a.getWidth(), a.getHeight());
                    seo.setClipRectangle(new Rect(0, 0, a.getWidth(),
                            a.getHeight()), null);
                }
            }
            // Range runs from the title's start to start plus duration; start 1000 with duration
            // 2000 gives 1000 to 3000.
            seo.setTimelineRange(a.startTime, a.startTime + a.duration);
            titleModels.add(seo);
        }
        return new MGroup(titleModels);
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + startTime + ", duration=" + duration
                + "]";
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void addTitle(TitleInfo title) {
        // The first title sets startTime; later ones can only decrease it, so it keeps the
        // smallest start seen.
        startTime = getTitles().isEmpty() ? title.startTime : Math.min(startTime, title.startTime);
        // Added only after startTime is computed, because the isEmpty test above must see the list
        // as it was before this title.
        getTitles().add(title);
    }

    public static class TitleInfo {
        public int startTime;
        public int duration;
        public List<AnimationsInfo> animations;
        public int top;
        public int left;
        public int width, height;
        public String title;
        public String label;
        public String tag;
        /**
         * Only stored and printed here; the model build does not use it.
         */
        public int clipWidth;

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title, tag,
                    clipWidth, top, left, width, height, getAnimations());
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setTagAndClipWidth(String tag, int clipWidth) {
            this.tag = tag;
            this.clipWidth = clipWidth;
        }

        /**
         * With center set, top and left arrive as the centre point and are shifted by half the
         * size with integer division: top 100 and height 51 give top 75.
         */
        public void setBounds(int top, int left, int width, int height, boolean center) {

            this.top = top;
            this.left = left;
            this.width = width;
            this.height = height;
            if (center) {
                this.top -= height / 2;
                this.left -= width / 2;
            }
        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getTop() {
            return top;
        }

        public int getLeft() {
            return left;
        }

        /**
         * Only the first keyframe is examined; it counts as a move when its start and end differ
         * in x, y, width or height.
         */
        public boolean isMoveAnimation() {
            if (getAnimations() == null || getAnimations().size() < 1)
                return false;
            return !getAnimations().get(0).isSameParam();
        }

        /**
         * Requires exactly three keyframes, each keeping its own rectangle and all sharing
         * keyframe 0's start rectangle. Alpha must go 0 to 1 in the first keyframe and 1 to 0 in
         * the last. The middle keyframe's alpha is not checked.
         */
        public boolean isFadeInOut() {
            if (getAnimations() == null || getAnimations().size() < 3)
                return false;
            boolean isFadeInOut = getAnimations().size() == 3;
            boolean isSame = isFadeInOut && getAnimations().get(0).isSameParam()
                    && getAnimations().get(1).isSameParam()
                    && getAnimations().get(2).isSameParam();
            isSame = isSame && getAnimations().get(0).getStartParam()
                    .isSameAs(getAnimations().get(1).getStartParam())
                    && getAnimations().get(0).getStartParam()
                    .isSameAs(getAnimations().get(2).getStartParam());
            if (isFadeInOut && isSame && getAnimations().get(0).getStartParam().alpha == 0
                    && getAnimations().get(0).getEndParam().alpha == 1
                    && getAnimations().get(2).getStartParam().alpha == 1
                    && getAnimations().get(2).getEndParam().alpha == 0) {
                return true;
            }
            return false;
        }

        public int getClipWidth() {
            return clipWidth;
        }

    }

    public static class AnimationParam {
        public int x, y, scale, alpha, pivotWidth, pivotHeight;
        public int width, height;// 目标的宽高

        /**
         * Compares position and size only; alpha, scale and the pivot sizes are ignored, so a pure
         * fade still counts as the same parameter.
         */
        public boolean isSameAs(AnimationParam b) {
            return this.x == b.x && this.y == b.y && this.width == b.width
                    && this.height == b.height;
        }

        @Override
        public String toString() {
            return String
                    .format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, alpha,
                            scale);
        }

        /**
         * Shared result buffer: every getRect call overwrites and returns this same object, so a
         * held reference changes on the next call.
         */
        public Rect rect = new Rect();

        public Rect getRect(boolean fixXY) {
            computeRect(fixXY, rect);
            return rect;
        }

        /**
         * With fixXY, x and y are the centre. Example: x 200, y 100, width 80, height 40, pivot 60
         * by 20. Centring on the size gives left 160 and top 80. Centring on the pivot gives 170
         * and 90, which replace those values when they are not below the minimum bounds, giving
         * 170, 90, 250, 130. Without fixXY, x and y are the top-left corner.
         */
        public void computeRect(boolean fixXY, Rect ret) {
            if (fixXY) {
                ret.left = x - width / 2;
                ret.top = y - height / 2;
                // prefer the pivot-centred position while it stays within the minimum bounds
                int left = x - pivotWidth / 2;
                int top = y - pivotHeight / 2;
                if (top >= TitleBounds.minTop) {
                    ret.top = top;
                }
                if (left >= TitleBounds.minLeft) {
                    ret.left = left;
                }
                ret.right = ret.left + width;
                ret.bottom = ret.top + height;
            } else {
                ret.set(x, y, x + width, y + height);
            }
        }
    }

    public static class AnimationsInfo {
        public int keyTime;
        public int keyValue;
        public AnimationParam startParam;
        public AnimationParam endParam;

        public boolean isSameParam() {
            return startParam.isSameAs(endParam);
        }

        public AnimationParam getEndParam() {
            return endParam;
        }

        public AnimationParam getStartParam() {
            return startParam;
        }

        /**
         * Used by toModel as the fade-in or fade-out length for fade titles.
         */
        public int getKeyValue() {
            return keyValue;
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", keyTime, keyValue,
                    startParam, endParam);
        }

        public void setKeyTime(int keyTime) {
            this.keyTime = keyTime;
        }

        public void setKeyValue(int keyValue) {
            this.keyValue = keyValue;
        }

        public void setStartParam(AnimationParam startParam) {
            this.startParam = startParam;
        }

        public void setEndParam(AnimationParam endParam) {
            this.endParam = endParam;
        }

        /**
         * Writes the same size into both parameters, skipping any that are null; because isSameAs
         * compares width and height, this keeps the size from differing between start and end.
         */
        public void setSize(int width, int height) {
            if (getStartParam() != null) {
                getStartParam().width = width;
                getStartParam().height = height;
            }
            if (getEndParam() != null) {
                getEndParam().width = width;
                getEndParam().height = height;
            }
        }
    }

}
