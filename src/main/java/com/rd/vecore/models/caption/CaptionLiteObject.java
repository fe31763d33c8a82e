package com.rd.vecore.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.VisualFilterInterface;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A caption sprite placed over video: a file with its pixel size, a timeline range, a placement (a
 * rectangle or four corner points), fades, rotation, filters and animations. The fields are public
 * and are read both directly and through getters.
 */
public class CaptionLiteObject implements Parcelable, VisualFilterInterface {

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            return new CaptionLiteObject(source);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
    /**
     * subtitle file path
     */
    public String path;
    /**
     * sprite width
     */
    public int width;
    /**
     * sprite height
     */
    public int height;
    /**
     * timeline start
     */
    public float timelineStart;
    /**
     * timeline end
     */
    public float timelineEnd;
    /**
     * play area，original video show，ref Preview Size.
     */
    public RectF showRectF;
    /**
     * show fades in and out animation
     */
    public float fadeInTime = 0f, fadeOutTime = 0f;
    /**
     * subtitles specific animation
     */
    public CaptionAnimation captionAnimation;

    public int angle = 0;
    /**
     * Is applied to the mask
     */
    public boolean appliedByMask;
    /**
     * filter list
     */
    public List<VisualFilterConfig> filterList;

    public boolean showByRectF = true;
    public PointF lt;
    public PointF rt;
    public PointF rb;
    public PointF lb;
    public List<AnimationObject> animationList;

    /**
     * Bind custom objects
     *
     * @param object -
     */
    public void setTag(Object object) {
        this.tag = object;
    }

    /**
     * A deep copy: the rectangle, corners, captionAnimation, each filter and each animation are
     * cloned. Empty or null filter and animation lists stay null in the copy. tag and
     * bindInternalObject are not copied.
     */
    @Override
    public CaptionLiteObject clone() {
        CaptionLiteObject dst = new CaptionLiteObject();
        dst.path = path;
        dst.angle = this.angle;
        dst.width = width;
        dst.height = height;
        dst.timelineStart = timelineStart;
        dst.timelineEnd = timelineEnd;
        if (captionAnimation != null) {
            dst.captionAnimation = captionAnimation.clone();
        }
        dst.fadeInTime = fadeInTime;
        dst.fadeOutTime = fadeOutTime;
        dst.appliedByMask = appliedByMask;

        dst.showByRectF = showByRectF;
        if (showRectF != null)
            dst.showRectF = new RectF(showRectF);

        if (lt != null) {
            dst.lt = new PointF(lt.x, lt.y);
        }
        if (rt != null) {
            dst.rt = new PointF(rt.x, rt.y);
        }
        if (lb != null) {
            dst.lb = new PointF(lb.x, lb.y);
        }
        if (rb != null) {
            dst.rb = new PointF(rb.x, rb.y);
        }

        if (filterList != null && filterList.size() > 0) {
            dst.filterList = new ArrayList<>();
            final int size = filterList.size();
            for (int i = 0; i < size; i++) {
                dst.filterList.add(filterList.get(i).clone());
            }
        }
        if (animationList != null && animationList.size() > 0) {
            dst.animationList = new ArrayList<>();
            for (int i = 0, size = animationList.size(); i < size; i++) {

                dst.animationList.add(animationList.get(i).clone());
            }
        }
        return dst;
    }


    public CaptionLiteObject() {
    }

    /**
     * new Subtitle object
     *
     * @param path
     * @param width
     * @param height
     */
    public CaptionLiteObject(String path, int width, int height) {
        // Because && binds tighter than ||, an empty path always fails. A path starting with
        // "asset" skips the file existence check.
        if (TextUtils.isEmpty(path)
                || !path.startsWith("asset")
                && !(new File(path)).exists()) {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public CaptionLiteObject(String path, int width, int height, boolean filterByMask, int filterType) throws InvalidArgumentException {
        this(path, width, height);
        this.appliedByMask = filterByMask;
        // Replaces the filter list with this single filter, created with the parameter 0.2.
        changeFilter(filterType, 0.2F);
    }

    public CaptionLiteObject(Context context, String videoPath) {
        final M baseModal = EnhanceVideoEditor
                .createMediaObject(context, videoPath);
        if (null != baseModal && baseModal instanceof VisualM) {
            this.path = videoPath;
            this.width = ((VisualM) baseModal).getWidth();
            this.height = ((VisualM) baseModal).getHeight();
            // The media object is recycled only after width and height have been read. A model
            // that is not a VisualM is recycled and an exception thrown instead.
            baseModal.recycle();
        } else {
            if (null != baseModal)
                baseModal.recycle();
            throw new IllegalArgumentException("Invalid subtitle. path:"
                    + videoPath);
        }
    }

    /**
     * copy
     *
     * @param src
     */
    public CaptionLiteObject(CaptionLiteObject src) {
        // Unlike clone, this copy shares showRectF, captionAnimation and animationList with src.
        // Only the corners are copied. The filter list is a new list holding the same config
        // objects. tag and bindInternalObject are not copied.
        this.path = src.getPath();
        this.width = src.getWidth();
        this.height = src.getHeight();
        this.timelineStart = src.getTimelineStart();
        this.timelineEnd = src.getTimelineEnd();
        this.showRectF = src.getShowRectF();
        this.fadeInTime = src.getFadeInTime();
        this.fadeOutTime = src.getFadeOutTime();
        this.captionAnimation = src.getCaptionAnimation();
        this.animationList = src.getAnimationList();
        this.showByRectF = src.isShowByRectF();
        if (src.lt != null) {
            this.lt = new PointF(src.lt.x, src.lt.y);
        }
        if (src.rt != null) {
            this.rt = new PointF(src.rt.x, src.rt.y);
        }
        if (src.lb != null) {
            this.lb = new PointF(src.lb.x, src.lb.y);
        }
        if (src.rb != null) {
            this.rb = new PointF(src.rb.x, src.rb.y);
        }
        this.angle = src.getAngle();
        this.appliedByMask = src.isAppliedByMask();
        // A failing filter copy is only printed, so the object is still built with whatever list
        // results.
        try {
            changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Bind internal object
     *
     * @param object -
     */
    public void bindInternalObject(Object object) {
        this.bindInternalObject = object;
    }


    /**
     * Set the position dynamic property
     *
     * @param animation -
     * @return -
     */
    public CaptionLiteObject setCaptionAnimation(CaptionAnimation animation) {
        this.captionAnimation = animation;
        return this;
    }

    /**
     * display show area range
     *
     * @param rectF The center region is the reference
     *              video size the center region rectF <br/>
     *              <strong>use PointF(int x,int y) instead</strong>
     * @return -
     */
    public CaptionLiteObject setShowRectF(RectF rectF) {
        // showByRectF is not changed here, so after setShowPointFs has been called the points
        // remain the active mode.
        this.showRectF = rectF;
        return this;
    }

    /**
     * display show area range
     *
     * @param lt The center region is the reference
     *           video size the center region. lt is left top[PointF(x,y)]
     * @param rt The center region is the reference
     *           video size the center region. rt is Right top[PointF(x,y)]
     * @param lb The center region is the reference
     *           video size the center region. lb is left bottom[PointF(x,y)]
     * @param rb The center region is the reference
     *           video size the center region. rb is right bottom[PointF(x,y)]
     * @return -
     */
    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        // Switches to four-point placement. showRectF is still kept and written to the parcel.
        this.showByRectF = false;
        return this;
    }


    public CaptionLiteObject setFadeInOut(float fadeInTime, float fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        return this;
    }

    /**
     * Does it apply to a filter mask
     *
     * @param appliedByMask -
     * @return -
     */
    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
        return this;
    }


    /**
     * setting Rotation angle
     *
     * @param angle -
     * @return -
     */
    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * @param startTimiline -
     * @param endTimiline   -
     * @return -
     */
    public CaptionLiteObject setTimelineRange(float startTimiline,
                                              float endTimiline) {
        this.timelineStart = startTimiline;
        this.timelineEnd = endTimiline;
        return this;
    }

    /**
     * Is showByRectF.
     *
     * @return if true showRect val is usefull;other use point(4)
     */
    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * @param rectF display show area range
     * @return -
     */
    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF rectF) {
        return setShowRectF(rectF);
    }

    /**
     * end time
     *
     * @return -
     */
    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * get animation(fade).
     *
     * @return -
     */
    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    /**
     * Get Rotate angle
     *
     * @return angle
     */

    public int getAngle() {
        return angle;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    /**
     * Bind Custom objects
     *
     * @return -
     */

    public Object getTag() {
        return tag;
    }

    /**
     * Bind Internal objects
     *
     * @return -
     */
    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    /**
     * display show area range
     *
     * @return The center region is the reference
     * video size the center region
     */
    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * start time;
     *
     * @return -
     */
    public float getTimelineStart() {
        return timelineStart;
    }

    /**
     * get path, subtitle file path
     *
     * @return -
     */
    public String getPath() {
        return path;
    }

    /**
     * get width
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    /**
     * get height
     *
     * @return
     */
    public int getHeight() {
        return height;
    }


    public boolean isAppliedByMask() {
        return appliedByMask;
    }


    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * The list held here is cleared or created first, so null or empty input leaves an empty,
     * non-null list. The configs are added by reference, not cloned; the given list is copied
     * first, so it may be the one getFilterList returned.
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException {
        if (filterList != null)
            filterList = new ArrayList<>(filterList);
        if (this.filterList == null)
            this.filterList = new ArrayList<>();
        else this.filterList.clear();
        if (filterList != null && filterList.size() > 0) {
            this.filterList.addAll(filterList);
        }
    }

    @Override
    public void changeFilter(VisualFilterConfig visualFilterConfig) throws InvalidArgumentException {
        if (filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        if (visualFilterConfig != null)
            this.filterList.add(visualFilterConfig);
    }

    @Override
    public void changeFilter(int filterId, float... params) throws InvalidArgumentException {
        if (filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        this.filterList.add(new VisualFilterConfig(filterId, params));
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getRb() {
        return rb;
    }

    public PointF getLb() {
        return lb;
    }

    @Override
    public String toString() {
        // Only path, the timeline range and the rectangle are shown.
        final StringBuilder sb = new StringBuilder(
                "CaptionLiteObject{, mPath='");
        sb.append(path).append('\'');
        sb.append(", mStartTimeline=").append(timelineStart);
        sb.append(", mEndTimeline=").append(timelineEnd);
        sb.append(", showRectF=").append(showRectF);
        sb.append('}');
        return sb.toString();
    }

    public void setAnimationList(List<AnimationObject> animations) {
        animationList = animations;
    }

    public List<AnimationObject> getAnimationList() {
        return animationList;
    }

    /**
     * Returns null when the draft directory does not exist. When the path already contains
     * draftPath, no file is copied and a copy with the same path is returned. Otherwise the file
     * is copied under its own name into draftPath, and the copy points there. This object keeps
     * its path.
     */
    public CaptionLiteObject moveToDraft(String draftPath) {
        if (!FileUtils.isExist(draftPath)) {
            return null;
        }
        if (getPath().contains(draftPath)) {
            return new CaptionLiteObject(this);
        }
        File destFile = new File(draftPath, new File(getPath()).getName());
        FileUtils.syncCopyFile(new File(getPath()), destFile, null);
        CaptionLiteObject clip = new CaptionLiteObject(this);
        clip.path = destFile.getAbsolutePath();
        return clip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order in the Parcel constructor, and any change must be made in
     * both. The tag and version come first. The version must rise whenever a field is added, and
     * the new field must be read only for that version or later.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("180724SubObj");
        dest.writeInt(2);
        dest.writeInt(angle);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeParcelable(captionAnimation, flags);
        dest.writeTypedList(filterList);
        dest.writeByte((byte) (this.appliedByMask ? 1 : 0));
        dest.writeByte((byte) (this.showByRectF ? 1 : 0));
        // The corners are written lt, rt, lb, rb, which is not the order the fields are declared
        // in. The reader uses the same order.
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeTypedList(animationList);
    }

    /**
     * Reads the legacy parcel layout without the tag header.
     *
     * @param source
     */
    @Deprecated
    private void readFromParcel(Parcel source) {
        // This layout has no tag, version, angle, filters, corners or animations, so those keep
        // their defaults. The two ints between the fade times and captionAnimation are read only
        // to skip them.
        path = source.readString();
        width = source.readInt();
        height = source.readInt();
        timelineStart = source.readFloat();
        timelineEnd = source.readFloat();
        showRectF = source
                .readParcelable(RectF.class.getClassLoader());
        fadeInTime = source.readFloat();
        fadeOutTime = source.readFloat();
        source.readInt();
        source.readInt();
        captionAnimation = source
                .readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * Reads the tagged layout written by writeToParcel. A parcel without the tag is taken to be
     * the older untagged layout and is reread from its starting position.
     */
    public CaptionLiteObject(Parcel in) {
        // Saved so the legacy branch can rewind over the string consumed by the tag check.
        int start = in.dataPosition();
        final String tag = in.readString();
        if ("180724SubObj".equals(tag)) {
            final int version = in.readInt();
            // The angle exists only from version 2 on. Version 1 data leaves angle at 0 and reads
            // path next.
            if (version >= 2) {
                angle = in.readInt();
            }
            path = in.readString();
            width = in.readInt();
            height = in.readInt();
            timelineStart = in.readFloat();
            timelineEnd = in.readFloat();
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            fadeInTime = in.readFloat();
            fadeOutTime = in.readFloat();
            this.captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            this.filterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            this.appliedByMask = in.readByte() != 0;
            this.showByRectF = in.readByte() != 0;
            this.lt = in.readParcelable(PointF.class.getClassLoader());
            this.rt = in.readParcelable(PointF.class.getClassLoader());
            this.lb = in.readParcelable(PointF.class.getClassLoader());
            this.rb = in.readParcelable(PointF.class.getClassLoader());
            this.animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // Rewinds so the legacy reader starts at path. Without this the first field would
            // already have been consumed as the tag.
            in.setDataPosition(start);
            readFromParcel(in);
        }
    }

    /**
     * Not written to the parcel and not copied by clone or the copy constructor, so both are null
     * after any copy or unparcel.
     */
    public Object tag = null;
    public Object bindInternalObject = null;

}
