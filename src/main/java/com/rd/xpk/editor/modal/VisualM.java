/*
 * Holds the display and filter settings of one visual media item and writes most of them into
 * native storage inherited from M. Most setters pack their arguments into longs or byte arrays and
 * write them to small integer slots. The getters decode the same bit layouts. Filters follow one
 * path: addFilterType calls applyFilterParameters, which calls addFilterParametersData. That path
 * serializes each filter into a ParamBuffer kept in slot 201, while filterTypes records the ids
 * written. addFilterTypeFinished, run by setFilterType and applyOutputRectangle, appends filter
 * 65556 when distortion quads exist and publishes the first id to slot 4. Layout mode is kept in
 * both a Java field and an external property, and it travels through Parcel after the superclass
 * data.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.utils.ParamBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * visual modal
 * @see M
 */
public abstract class VisualM extends M implements ModalOutput, ModalInput {

    public static final int CUSTOM_ACV_FILTER_ID_START = 256;
    /**
     * Filter types above this base are offsets from it, e.g. FILTER_TYPE_LOOKUP is 65536 + 1 and
     * FILTER_TYPE_PENCIL_SKETCH is 65536 + 23.
     */
    public static final int FILTER_ID_EXTRA_BASE = 65536;

    public static final int FILTER_TYPE_NORMAL  = 0;
    public static final int FILTER_TYPE_GRAY    = 1;
    public static final int FILTER_TYPE_SEPIA   = 2;
    public static final int FILTER_TYPE_COLD    = 3;
    public static final int FILTER_TYPE_WARM    = 4;
    /**
     * In addFilterParametersData, ids at or above 512 get a normal filter with the adjustment
     * values written before them on a reset, and ids strictly above 512 have those adjustment
     * values stripped from their own parameters.
     */
    public static final int FILTER_TYPE_CUSTOM_START = 512;
    public static final int FILTER_TYPE_LOOKUP  = 65537;
    public static final int FILTER_TYPE_DARK    = 65547;
    public static final int FILTER_TYPE_GAUSSIAN_BLUR = 65548;
    public static final int FILTER_TYPE_BEAUTIFY = 65549;
    public static final int FILTER_TYPE_SKIN_BEAUTIFY = 65550;
    public static final int FILTER_TYPE_COLOR_SEPARATION = 65551;
    public static final int FILTER_TYPE_SPOT_LIGHTS = 65552;
    public static final int FILTER_TYPE_VIGNETTE = 65553;
    public static final int FILTER_TYPE_PIXELATION = 65554;
    public static final int FILTER_TYPE_ECHO    = 65557;
    public static final int FILTER_TYPE_DEWATERMARK = 65558;
    public static final int FILTER_TYPE_PENCIL_SKETCH = 65559;

    /*external property index*/
    public static final int EP_FLAG_SHIFT_VISUALM = 10;
    /**
     * Indices passed to setExternalProperty; EP_INDEX_MAX equals the highest index used, 5.
     */
    public static final int EP_INDEX_LAYOUT_MODE          = 1;
    public static final int EP_INDEX_GRAY_COLOR_RANGE     = 2;
    public static final int EP_INDEX_GRAY_CLIP            = 3;
    public static final int EP_INDEX_BACKGROUND_FILTER_CONFIG = 4;
    public static final int EP_INDEX_BLEND_PARAMETERS     = 5;
    public static final int EP_INDEX_MAX                  = 5;

    /**
     * The flag values are distinct powers of two, so appendFlag, removeFlag and existsFlag can set
     * and test each one independently within one long.
     */
    public static final long EP_FLAG_FILTER_DISABLE = 1L;
    public static final long EP_FLAG_APPLIED_BY_MAIN_VIDEO = 2L;
    public static final long EP_FLAG_AUDIO_MUTE     = 4L;
    public static final long EP_FLAG_REPEAT         = 8L;
    public static final long EP_FLAG_FORCE_SW       = 16L;
    public static final long EP_FLAG_PRELOADING     = 32L;
    public static final long EP_FLAG_VISIBILITY     = 64L;
    public static final long EP_FLAG_BLEND_ONE_MODE = 128L;
    public static final long EP_FLAG_BACKGROUND_VISIABLE = 256L;
    public static final long EP_FLAG_BLEND_ENABLED = 512L;
    public static final long EP_FLAG_MERGE_MEDIA_LOAD = 1024L;
    public static final long EP_FLAG_USE_IMAGE_FORMAT = 2048L;
    public static final long EP_FLAG_NONE_DEFAULT_OUTPUT = 4096L;
    public static final long EP_FLAG_DELAYED_LOAD = 8192L;

    /**
     * Resets the native state to defaults. setBackgroundVisiable(true) must run before
     * setBackgroundFilterType, because that method returns false without the background flag, and
     * the default dark background at 0.45 would then be skipped.
     */
    public VisualM(){
        super();
        setParentGroup(null);
        setMediaFilePath(null);
        setVisibility(true);
        // Field initializers have already run after super(), so this pushes the default layout
        // mode of 1 into the external property.
        setLayoutMode(getLayoutMode());
        setShowAngle(0,0);
        setFilterDisable(false);
        //clear external properties
        setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE,0L);
        setExternalProperty(EP_INDEX_GRAY_CLIP,0L);
        setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG,0L);
        setExternalProperty(EP_INDEX_BLEND_PARAMETERS,0L);
        setBackgroundVisiable(true);
        setBackgroundFilterType(FILTER_TYPE_DARK,0.45f);
    }

    /**
     * Copies through the superclass, then writes this object's layoutMode field, still its default
     * of 1 at this point, to the external property.
     */
    public VisualM(M modal){
        super(modal);
        setLayoutMode(getLayoutMode());
    }

    /**
     * Only the target's id is stored, in slot 11; a null target throws NullPointerException at
     * getId.
     */
    public void setFirstTarget(M target){
        native_setData(11,target.getId());
    }

    public int getFirstTarget(){
        return native_getInteger(11);
    }

    public void setSecondTarget(M target){
        native_setData(12, target.getId());
    }

    public int getSecondTarget(){
        return native_getInteger(12);
    }

    /**
     * Keeps the Java reference for getParentGroup and recycle, and writes the group's native
     * handle, or 0 for null, into element 0 of array 2.
     */
    public VisualM setParentGroup(MGroup parent) {
        parentGroup=parent;
        native_setArrayData(2,0,null==parent?0L:parent.m_lNativeHandle);
        return this;
    }

    public MGroup getParentGroup() {
        return parentGroup;
    }

    /**
     * Set the animation type and its interpolation
     * @param anim
     * @param interpolation
     */
    public void setAnimationType( AnimationType anim, Interpolation interpolation){
        // The interpolation ordinal goes to the upper 32 bits and the animation ordinal to the
        // lower 32, e.g. ordinals 2 and 3 give (2L << 32) | 3.
        long interpolationOrdinal = (long)interpolation.ordinal();

        native_setData(13, interpolationOrdinal<<32 | (long)anim.ordinal());
    }

    public void setAnimationType( AnimationType anim){
        setAnimationType(anim, Interpolation.LINER);
    }

    public AnimationType getAnimationType( ){
        // Only the low 16 bits are read, which is where setAnimationType put the animation
        // ordinal.
        return AnimationType.valueOf(native_getInteger(13)& 0xffff);
    }

    public Interpolation getAnimationInterpolation(){
       // Shifting right by 32 recovers the interpolation ordinal from the upper half written by
       // setAnimationType.
       return Interpolation.valueOf((int)(native_getLong(13)>>32));
    }

    /*Replaced by {@link #setShowRectangle(Rect, Rect)}*/
    @Deprecated
    public void setShowRectangle(Rect start, Rect end,int startRota,int endRota) {
        // The rotation arguments are ignored; only the two rectangles reach the two-argument form.
        setShowRectangle(start,end);
    }

    @Deprecated
    public void setShowRectangle(RectF start, RectF end, int startRota, int endRota) {
        // As above, startRota and endRota are dropped.
        setShowRectangle(start,end);
    }

    @Override
    public void setShowRectangle(RectF start, RectF end) {
        super.setShowRectangle(start,end);
    }

    @Override
    public void setShowRectangle(Rect start, Rect end) {
        super.setShowRectangle(start,end);
    };

    public Rect getShowRectangleStart() {
        // The start rectangle is kept packed in a long in slot 14 and unpacked by longToRect; slot
        // 15 holds the end rectangle in the same form.
        return longToRect(native_getLong(14));
    }

    public Rect getShowRectangleEnd() {
        return longToRect(native_getLong(15));
    }

    /**
     * Configurate the distortion of media display<br/>
     * @param s
     */
    public void setShowQuad2(ShowQuad s){
        // Clearing first makes s the only quad, and the duration of -1 adds no timing entry to
        // array 6.
        removeShowQuad2List();
        addShowQuad2AndTime(s,-1,0);
    }

    public void addShowQuad2AndTime(ShowQuad q,int durMs){
        addShowQuad2AndTime(q,durMs,0);
    }

    /**
     * Add a distortion animation to the media to display<br/>
     * @param q
     * @param durMs
     * @param startMs
     */
    public void addShowQuad2AndTime(ShowQuad q,int durMs,int startMs){
        // Each call adds exactly four corner values to array 5, in the order top left, top right,
        // bottom left, bottom right; a null quad writes four zeros so later quads stay aligned in
        // groups of four.
        if(null!=q) {
            native_setArrayData(5, -1, q.getTopLeftRange());
            native_setArrayData(5, -1, q.getTopRightRange());
            native_setArrayData(5, -1, q.getButtomLeftRange());
            native_setArrayData(5, -1, q.getButtomRightRange());
        }else{
            //empty item - placeholder
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
        }
        // Negative durations add no timing entry. Otherwise the duration sits in the low 32 bits
        // and startMs in the high 32, e.g. 500 ms starting at 1000 ms gives (1000L << 32) | 500.
        if(durMs>=0){
            native_setArrayData(6, -1, durMs|((long)startMs<<32));
        }
    }

    /**
     * Remove the distortion quads and their times
     * @return
     */
    public boolean removeShowQuad2List(){
        // Both arrays are removed even if the first removal fails; the result is true only when
        // both report a non-negative value.
        boolean quadsRemoved = native_removeArrayData(5)>=0;
        boolean timesRemoved = native_removeArrayData(6)>=0;
        return quadsRemoved&&timesRemoved;
    }

    /**
     * Configurate angle for media to display
     * @param angle
     */
   public void setShowAngle(int angle) {
       // The anchor 0.5, 0.5 is the centre in the fractional form accepted by the three-argument
       // overload.
       setShowAngle(angle,new PointF(0.5f,0.5f));
   }

    /**
     * Configurate angle and anchor for media to display
     * @param angle
     * @param anchorPoint
     */
    public void setShowAngle(int angle,PointF anchorPoint) {
        setShowAngle(angle,angle,anchorPoint);
    }

    public void setShowAngle(int angleStart,int angleEnd) {
        setShowAngle(angleStart,angleEnd,new PointF(0.5f,0.5f));
    }

    /**
     * Configurate angles for media to display
     * @param angleStart
     * @param angleEnd
     * @param anchorPoint
     */
    public void setShowAngle(int angleStart,int angleEnd,PointF anchorPoint) {
        long anchorPos;
        // Anchors inside 0..1 are fractions scaled by 10000, e.g. 0.5 becomes 5000. Otherwise
        // values from 0 to 4999 are stored as they are, and anything else falls back to the
        // centre.
        if (anchorPoint.x >= 0 && anchorPoint.x <= 1 && anchorPoint.y >= 0 && anchorPoint.y <= 1) {
            anchorPos = (long) (anchorPoint.x * 10000) << 16 | (long) (anchorPoint.y * 10000);
        } else if (anchorPoint.x <= 4999 && anchorPoint.y <= 4999 && anchorPoint.x >= 0 && anchorPoint.y >= 0) {
            anchorPos = ((long) anchorPoint.x << 16) | ((long) anchorPoint.y);
        } else {
            // This equals 5000 << 16 | 5000, the same value a 0.5, 0.5 anchor produces.
            anchorPos = 327685000L;
        }
        long shortAngleStart = angleStart;
        // Negative angles are shifted by 0xFFFF to fit the 16-bit field, e.g. -90 becomes 65445;
        // getShowAngleStart and getShowAngleEnd subtract 0xFFFF again from values above 32767.
        if (shortAngleStart < 0) {
            shortAngleStart += 0XFFFF;
        }
        long shortAngleEnd = angleEnd;
        if (shortAngleEnd < 0) {
            shortAngleEnd += 0XFFFF;
        }
        // Layout of slot 22: end angle in bits 0-15, start angle in bits 16-31, and the anchor
        // from bit 32 up, with x in its upper 16 bits and y in its lower 16.
        long angleValue = shortAngleEnd | (shortAngleStart << 16 | anchorPos << 32);
        native_setData(22, angleValue);
    }

    /**
     * get start angle for media to display;
     * @return
     */
    public int getShowAngleStart(){
        int start = (int) ((native_getLong(22) >> 16) & 0xffff);
        // Undoes the offset added in setShowAngle, so a stored 65445 returns -90.
        if (start > 32767) {
            start = start - 0XFFFF;
        }
        return start;
    }

    /**
     * get anchor position to apply rotation
     * @return
     */
    public PointF getShowAnchorPoint( ){
        long anchorValue =  native_getLong(22)>>32;
        PointF anchorPoint = new PointF((anchorValue>>16)&0xFFFF,anchorValue&0xFFFF);
        // Coordinates of 5000 or more are read as fractions and divided by 10000, so a stored
        // 5000, 5000 returns 0.5, 0.5; smaller values come back as stored.
        if(anchorPoint.x>=5000||anchorPoint.y>=5000) {
            anchorPoint.x /= 10000f;
            anchorPoint.y /= 10000f;
        }
        return anchorPoint;
    }

    public int getShowAngleEnd(){
        int end = (int) (native_getLong(22) & 0xffff);
        if (end > 32767) {
            end = end - 0Xffff;
        }
        return end;
    }

    /**
     * Returns the stored width without the swap that getWidth applies for quarter turns.
     */
    public int getIntrinsicWidth(){
        return super.getWidth();
    }

    public int getIntrinsicHeight(){
        return super.getHeight();
    }

    public void setIntrinsicSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public int getHeight() {
        // Any angle that is not a multiple of 180, such as 90, 270 or -90, swaps the sides, so a
        // 1920x1080 source at 90 degrees reports a height of 1920.
        int angle = getAngle()%180;
        return angle==0?getIntrinsicHeight():getIntrinsicWidth();
    }

    @Override
    public int getWidth() {
        int angle = getAngle()%180;
        return angle==0?getIntrinsicWidth():getIntrinsicHeight();
    }

    /**
     * Rotate
     * @param angle in degrees
     */
    public void setAngle(int angle) {
        // Integer division truncates toward zero to a multiple of 90, e.g. 135 becomes 90 and -45
        // becomes 0. Only the lower 32 bits of slot 20 are replaced, and the upper half is kept.
        int orientation =  angle/90*90;
        native_setData(20, (native_getLong(20) & 0xFFFFFFFF00000000L) | (orientation & 0xFFFFFFFFL));
    }

    public int getAngle(){
        return native_getInteger(20);
    }

    /**
     * set both rectangles to clip video or image<br/>
     * when animated and the end rectangle is empty, the start rectangle is used as end rectangle
     *
     * @param startRect
     * @param endRect
     */
   public void setClipRectangle(Rect startRect, Rect endRect) {
       // A null start rectangle is stored as 0.
       native_setData(16, null==startRect?0L:rectToLong(startRect));

       // With any animation type other than the first ordinal, a missing or empty end rectangle
       // becomes a copy of a non-empty start, so both ends of the animation clip the same area.
       if(getAnimationType().ordinal() > 0 && null!=startRect && !startRect.isEmpty() && (null==endRect||endRect.isEmpty()) )
           endRect = new Rect(startRect);

       native_setData(17, null==endRect?0L: rectToLong(endRect));
   }

    /**
     * Returns the start clip rectangle unchanged; getClipAspectRatio reads the clip through this
     * method.
     */
    public Rect getValidClipRectangleStart(){
        return getClipRectangleStart();
    }

    public Rect getClipRectangleStart() {
        return longToRect(native_getLong(16));
    }

    public Rect getClipRectangeEnd() {
        return longToRect(native_getLong(17));
    }

    /**
     * Replace the filters with the given filter
     * @param filterId
     */
    public void setFilterType(int filterId) {
        setFilterType(filterId,null);
    }

    /**
     * Set a gray media file with its color range and clip rectangle
     * @param mediaFilePath
     * @param separatedColor
     * @param grayRange
     * @param definition
     */
    public void setGrayMediaFilePath(String mediaFilePath, int separatedColor, int grayRange, Rect definition ) {
        // The gray source is registered under FILTER_TYPE_GRAY, the same key that
        // setAPNGMediaFilePath and getGrayOrAPNGMediaFilePath use.
        setMediaSourcePath(FILTER_TYPE_GRAY,0L,mediaFilePath);
        // Only the low byte of each argument is kept: separatedColor goes to bits 8-15 and
        // grayRange to bits 0-7, and bit 32 is set; e.g. 0x12 and 0x40 give 0x100001240.
        long animValue = (separatedColor<<8)&0xff00 | (0x0100000000L) | grayRange&0xff;
        setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE,animValue);
        setExternalProperty(EP_INDEX_GRAY_CLIP,rectToLong(definition));
    }

    /**
    * Replace the filters with the given filter
    * @param filterID
    * @param filterParams
    */
    public void setFilterType(int filterID, VisualM.FilterParams filterParams){
        // Resets the chain to this one filter, then finishes it so slot 4 and the quad filter are
        // updated at once.
        addFilterType(filterID, filterParams, true);
        addFilterTypeFinished();
    }

    public void addFilterType(int filterId){
        addFilterType(filterId, (FilterParams) null, false);
    }

    public void addFilterType(int filterId,FilterParams params){
        addFilterType(filterId, params, false);
    }

    public void addFilterType(int filterId,boolean force){
        addFilterType(filterId, (FilterParams) null, force);
    }

    /**
     * @param filterId
     * @param params
     * @param force clear the existing filters first
     */
    public void addFilterType(int filterId,FilterParams params, boolean force){
        // While filters are disabled, any requested id is replaced by FILTER_TYPE_NORMAL before it
        // is written.
        filterId =  applyFilterParameters(isFitlerDisabled()?FILTER_TYPE_NORMAL:filterId, params, force);
        // A reset clears filterTypes and may not record the id itself, so the returned id is put
        // first. For example, setFilterType(3) leaves [3], and a custom id of 600 leaves [0, 600].
        if(force){
            filterTypes.add(0,filterId);
        }
    }

    /**
     * On reset the parameter bytes in slot 201 are cleared; otherwise they are unmarshalled into
     * the buffer so the new filter is appended after the existing ones.
     */
    private int applyFilterParameters(int filterId,FilterParams params, boolean reset){
        ParamBuffer buffer = ParamBuffer.obtain();
        try{
            if(reset)
                native_setData(201, null);
            else{
                byte[] marshall = native_getByteArray(201);
                if(null!=marshall&&marshall.length>0)
                    buffer.unmarshall(marshall,0,marshall.length);
            }
            return addFilterParametersData(filterId,params,buffer, reset,false);
        }finally {
            native_setData(201, buffer.marshall());
            buffer.recycle();
        }
    }

    /**
     * Writes one filter into buffer as an optional int id followed by its FilterParams, and
     * records each written id in filterTypes. It returns the id that addFilterType should put
     * first on a reset. The caller's params object is changed: adjustment keys are stripped for
     * ids above 512, and the default key is removed after the extra filter.
     */
    public int addFilterParametersData(int filterId, FilterParams params, ParamBuffer buffer, boolean reset, boolean nested){
        int result = filterId;
        boolean writeId = true;
        if(reset){
            filterTypes.clear();
            // On reset, ids below 512, or any id while needAppendNormalFilter is false, get only
            // their parameters written, with no id in front.
            if(!needAppendNormalFilter || filterId < FILTER_TYPE_CUSTOM_START){
                //the filter id itself is not written on reset
                writeId = false;
            }else{
                //a custom filter is preceded by a normal filter carrying the adjustments
                FilterParams adjustParams = null;
                if(null!=params){
                    adjustParams = params.copy();
                    adjustParams.keepAdjustmentParams();
                }
                // The normal filter is written first with only the adjustment keys and no strings;
                // nested is true for ids above 512, which keeps that call from adding filter
                // 65555.
                addFilterParametersData(FILTER_TYPE_NORMAL, adjustParams, buffer, true, filterId > FILTER_TYPE_CUSTOM_START);
                result = FILTER_TYPE_NORMAL;
            }
        }
        if(writeId){
            // Negative ids are written and recorded as 0.
            if(filterId<0)
                filterId = 0;
            buffer.writeInt(filterId);
            filterTypes.add(filterId);
        }
        if(null==params)
            params = new FilterParams();
        // Adjustment keys already went out with the preceding normal filter, so ids above 512 drop
        // them here.
        if(filterId > FILTER_TYPE_CUSTOM_START)
            params.removeAdjustmentParams();
        params.writeToParcel(buffer);
        // A positive default value on an id below 512 appends filter 65555 with the same params.
        // That call is nested, so it cannot add another extra filter. A missing key yields NaN and
        // fails the test. The key is removed only after both writes, so the extra filter's data
        // still contains it.
        if(filterId < FILTER_TYPE_CUSTOM_START && !nested && params.getFloatValue(FilterParams.KEY_DEFAULT_OR_SHARPEN) > 0){
            //the default value is applied as an extra filter
            addFilterParametersData(65555, params, buffer, false, true);
            params.remove(FilterParams.KEY_DEFAULT_OR_SHARPEN);
        }
        return result;
    }

    public int getFilterType(){
        // Only the lower 32 bits of slot 4 carry the filter id; both writers of slot 4 in this
        // class keep the upper half.
        long value = native_getLong(4);
        return (int) (value & 0xffffffff);
    }

    public VisualM setVisibility(boolean visibility){
       if(visibility)
           appendFlag(EP_FLAG_VISIBILITY);
       else
           removeFlag(EP_FLAG_VISIBILITY);
       return this;
    }

    /**
     * Set the APNG media file path
     * @param grayFilePath
     */
    public void setAPNGMediaFilePath(String grayFilePath){
        setMediaSourcePath(FILTER_TYPE_GRAY,0L,grayFilePath);
    }

    public boolean isVisibility(){
        return existsFlag(EP_FLAG_VISIBILITY);
    }

    public boolean setBackgroundFilterType(int filterType,float amount){
        // Only the dark and Gaussian blur types are accepted, and only while the background flag
        // is set; otherwise nothing changes and false is returned.
        if(!existsFlag(EP_FLAG_BACKGROUND_VISIABLE)||(filterType!= FILTER_TYPE_DARK&&filterType!=FILTER_TYPE_GAUSSIAN_BLUR))
            return false;
        if(Float.isNaN(amount))
            amount = 0.45f;
        // The amount is stored as a whole-number percentage in the upper 32 bits, with the type in
        // the lower 32. For example, 0.5 on the dark type gives (50L << 32) | 65547, and fractions
        // of a percent are truncated.
        amount *= 100f;
        setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, filterType|((long)amount<<32));
        // Rewrites the lower half of slot 4 with the current filter type and keeps the upper half.
        native_setData(4,(native_getLong(4) & 0xFFFFFFFF00000000L) | (long)getFilterType());
        return true;
    }

    public String getGrayOrAPNGMediaFilePath(){
        return getMediaSourcePath(FILTER_TYPE_GRAY);
    }

    public void setFilterDisable(boolean filterDisable){
        if(filterDisable)
            appendFlag(EP_FLAG_FILTER_DISABLE);
        else
            removeFlag(EP_FLAG_FILTER_DISABLE);
    }

    public boolean isFitlerDisabled(){
        return existsFlag(EP_FLAG_FILTER_DISABLE);
    }

    /**
     * Read on every reset in addFilterParametersData; turning it off stops a normal filter from
     * being written before custom ids.
     */
    public VisualM setNeedAppendNormalFilter(boolean needAppend){
        needAppendNormalFilter = needAppend;
        return this;
    }

    public boolean isNeedAppendNormalFilter(){
        return needAppendNormalFilter;
    }

    public void setBlendOneMode(boolean one){
        if(one)
            appendFlag(EP_FLAG_BLEND_ONE_MODE);
        else
            removeFlag(EP_FLAG_BLEND_ONE_MODE);
    }

    public void setImageFormat(int format, byte[] shader){
        appendFlag(EP_FLAG_USE_IMAGE_FORMAT);
        // The format goes into slot 0 as four little-endian bytes. The shader is written to slot 1
        // only when non-empty, so a null or empty shader leaves slot 1 untouched.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        buffer.putInt(format);
        native_setData(0, buffer.array());
        if(null!=shader&&shader.length>0)
           native_setData(1, shader);
    }

    public void setBackgroundVisiable(boolean visibility){
        if(visibility)
            appendFlag(EP_FLAG_BACKGROUND_VISIABLE);
        else
            removeFlag(EP_FLAG_BACKGROUND_VISIABLE);
    }

    public void setBlendEnabled(boolean enabled){
        if(enabled)
            appendFlag(EP_FLAG_BLEND_ENABLED);
        else
            removeFlag(EP_FLAG_BLEND_ENABLED);
    }

    public boolean isBlendEnabled() {
        return existsFlag(EP_FLAG_BLEND_ENABLED);
    }

    public float getClipAspectRatio() {
        Rect definitionClipStart = getValidClipRectangleStart();
        // Uses the clip start rectangle when it is non-empty, otherwise the rotation-aware width
        // over height. The division is in float, so a zero height gives Infinity or NaN instead of
        // an exception.
        return definitionClipStart.isEmpty()? (float)getWidth()/getHeight():((float)definitionClipStart.width())/definitionClipStart.height();
    }

    @Override
    public float getDisAspectRatio(float widthHeightRatio) {
        Rect definitionClipStart = getShowRectangleStart();
        // Only in layout mode 0 does a non-empty show rectangle define the ratio; otherwise the
        // clip ratio is used.
        return getLayoutMode()==0 && !definitionClipStart.isEmpty()? (float)definitionClipStart.width()/definitionClipStart.height():getClipAspectRatio();
    }

    /**
     * Completes the filter data before output
     * @param containerWidth
     * @param containerHeight
     * @param editor
     */
    @Override
    public void applyOutputRectangle(int containerWidth, int containerHeight,  EnhanceVideoEditor editor ){
        // Output preparation here consists of finalizing the filter chain.
        addFilterTypeFinished();
    };

    public void addFilterTypeFinished(){
        // Filter 65556 is considered only when distortion quads exist in array 5.
        int arraySize = native_getArrayDataSize(5);
        if(arraySize>0){
            byte[] marshall = native_getByteArray(201);
            //in case empty data
            if(marshall==null){
                addFilterType(65556,null,filterTypes.size()==0);
            }else if(filterTypes.size()>0 && filterTypes.get(filterTypes.size()-1)!=65556){
                addFilterType(65556, (FilterParams) null , filterTypes.size()==0);
            }
        }
        // Publishes the first recorded id, or FILTER_TYPE_NORMAL for an empty list, into the lower
        // half of slot 4.
        native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000L) | (filterTypes.size()>0?filterTypes.get(0):FILTER_TYPE_NORMAL));
    }

    public void setLayoutMode(int layoutMode) {
       // The field and the external property are kept in step; readFromParcel restores through
       // this method so that both are set.
       this.layoutMode = layoutMode;
       setExternalProperty(EP_INDEX_LAYOUT_MODE,layoutMode);
    }

    public int getLayoutMode(){
       return this.layoutMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag){
        super.writeToParcel(dest, flag);
        // Written after the superclass data, so readFromParcel must read it at the same position,
        // after super.readFromParcel.
        dest.writeInt(layoutMode);
    }

    @Override
    public void readFromParcel(Parcel source){
        super.readFromParcel(source);
        setLayoutMode(source.readInt());
    }

    @Override
    public void recycle() {
        // Detaches from the parent group before the superclass releases the native state.
        if(null!=parentGroup){
            parentGroup.removeChild(this);
        }
        super.recycle();
    }

    /**
     * Abstracted filter-parameters for filter;
     */
    public static final class FilterParams{

        /**
         * KEY_DEFAULT_OR_SHARPEN holds the value that triggers filter 65555. The adjustment keys
         * kept or stripped as a set are KEY_BRIGHTNESS, KEY_WHITEBLANCE, KEY_EXPOSURE,
         * KEY_SATURATION, KEY_CONTRAST and KEY_FEATHER_X.
         */
        public static final String KEY_BRIGHTNESS = "brightness";
        public static final String KEY_WHITEBLANCE = "whiteblance";
        public static final String KEY_EXPOSURE = "exposure";
        public static final String KEY_SATURATION = "saturation";
        public static final String KEY_CONTRAST = "contrast";
        public static final String KEY_DEFAULT_OR_SHARPEN = "default";
        public static final String KEY_FEATHER_X = "feather";
        public static final String KEY_STRING_SHADER = "stringshader";
        public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
        public static final String KEY_PATH_ACV = "acvfitlerpath";
        public static final String KEY_PATH_RESOURCE = "path_resource";
        public static final String KEY_PENCIL_TYPE = "pencilType";
        public static final String KEY_PENCIL_CHROMA = "chroma";
        public static final String KEY_PENCIL_LINESIZE = "lineSize";
        public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";

        public static final float DEFAULT_SATURATION_VALUE = 1;
        public static final float DEFAULT_EXPOSURE_VALUE = 0;
        public static final float DEFAULT_BRIGHTNESS_VALUE = 0;
        public static final float DEFAULT_CONTRAST_VALUE = 1f;
        public static final float DEFAULT_WHITEBLANCE_VALUE = 0;
        public static final float DEFAULT_SHARPEN_VALUE = 0;

        /**
         * Typed, possibly animated values stored by key, plus string paths; startFrame and
         * endFrame come from setTimelineRange and are serialized first.
         */
        public HashMap<String,ParamValue> values = new HashMap<>();
        public HashMap<String,String> strings = new HashMap<>();
        public int startFrame;
        public int endFrame;

        public FilterParams(){
            // A negative value sets no default, so a plain instance starts with empty maps.
            this(-1f);
        }

        public FilterParams(float brightness){
            this(brightness,brightness, Interpolation.LINER);
        }

        public FilterParams(float brightness,float brightness2,Interpolation interpolation){
            // Despite the parameter name, the value is stored under KEY_DEFAULT_OR_SHARPEN, and
            // only when it is zero or more.
            if(brightness>=0)
                setDefaultValue(brightness,brightness2,interpolation);
        }

        public FilterParams(PointF brightness){
            put(KEY_DEFAULT_OR_SHARPEN,brightness);
        }

        public FilterParams(Point brightness){
            put(KEY_DEFAULT_OR_SHARPEN,brightness);
        }


        public FilterParams(RectF brightness){
            put(KEY_DEFAULT_OR_SHARPEN,brightness);
        }

        public FilterParams(Rect feather){
            put(KEY_DEFAULT_OR_SHARPEN,feather);
        }

        /**
         * putAll copies map entries, so ParamValue objects are shared with the source; the frame
         * range is not copied and stays 0 to 0.
         */
        public FilterParams(FilterParams params) {
            this();
            values.putAll(params.values);
            strings.putAll(params.strings);
        }

        public FilterParams setDefaultValue(float def){
            return setDefaultValue(def,def,Interpolation.LINER);
        }

        public FilterParams setDefaultValue(float start,float end,Interpolation interpolation){
            return put(KEY_DEFAULT_OR_SHARPEN,start,end,interpolation);
        }

        public FilterParams put(String key,String string){
            strings.put(key,string);
            return this;
        }

        /**
         * Returns the first path present in the order ACV, lookup, resource, shader string, or
         * null when none is set; writeToParcel writes just this one string.
         */
        private String resolvePath(){
            if(strings.containsKey(KEY_PATH_ACV))
                return strings.get(KEY_PATH_ACV);
            if(strings.containsKey(KEY_PATH_LOOKUP))
                return strings.get(KEY_PATH_LOOKUP);
            if(strings.containsKey(KEY_PATH_RESOURCE))
                return strings.get(KEY_PATH_RESOURCE);
            if(strings.containsKey(KEY_STRING_SHADER))
                return strings.get(KEY_STRING_SHADER);
            return null;
        }

        /**
         * Returns NaN for a missing key or a non-float value, such as an IntParam default, which
         * fails the > 0 test in addFilterParametersData.
         */
        private float getFloatValue(String key){
            if(values.containsKey(key)&&values.get(key) instanceof FloatParam){
                return ((FloatParam)values.get(key)).getValue();
            }
            return Float.NaN;
        }

        public FilterParams put(String key,float value){
            return put(key,value,value);
        }

        public FilterParams put(String key,float value,float value2){
            return put(key,value,value2,Interpolation.LINER);
        }

        public FilterParams put(String key,float value,float value2,Interpolation interpolation){
            // A NaN start value leaves the map unchanged; a NaN end value is replaced by the
            // start, so the value stays constant.
            if(Float.isNaN(value))
                return this;
            if(Float.isNaN(value2))
                value2 = value;
            values.put(key,new FloatParam(value,value2,interpolation));
            return this;
        }

        public FilterParams put(String key,PointF point){
            return put(key,point,null,Interpolation.LINER);
        }

        public FilterParams put(String key,PointF point,PointF point2){
            return put(key,point,point2,Interpolation.LINER);
        }

        public FilterParams put(String key,PointF point,PointF point2,Interpolation interpolation){
            values.put(key,new PointFParam(point,point2,interpolation));
            return this;
        }

        public FilterParams put(String key,Point point){
            return put(key,point,null,Interpolation.LINER);
        }

        public FilterParams put(String key,Point point,Point point2){
            return put(key,point,point2,Interpolation.LINER);
        }

        public FilterParams put(String key,Point point,Point point2,Interpolation interpolation){
            values.put(key,new PointParam(point,point2,interpolation));
            return this;
        }

        public FilterParams put(String key,Rect point){
            return put(key,point,null,Interpolation.LINER);
        }

        public FilterParams put(String key,Rect point,Rect point2){
            return put(key,point,point2,Interpolation.LINER);
        }

        public FilterParams put(String key,Rect point,Rect point2,Interpolation interpolation){
            values.put(key,new RectParam(point,point2,interpolation));
            return this;
        }

        public FilterParams put(String key,RectF point){
            return put(key,point,null,Interpolation.LINER);
        }

        public FilterParams put(String key,RectF point,RectF point2){
            return put(key,point,point2,Interpolation.LINER);
        }

        public FilterParams put(String key,RectF point,RectF point2,Interpolation interpolation){
            values.put(key,new RectFParam(point,point2,interpolation));
            return this;
        }


        public FilterParams put(String key,int value){
            return put(key,value,value);
        }

        public FilterParams put(String key,int value,int value2){
            return put(key,value,value2,Interpolation.LINER);
        }

        public FilterParams put(String key,int value,int value2,Interpolation interpolation){
            values.put(key,new IntParam(value,value2,interpolation));
            return this;
        }

        /**
         * Stored as given, with no check that startFrame precedes endFrame; only writeToParcel
         * reads them.
         */
        public FilterParams setTimelineRange(int startFrame,int endFrame){
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            return this;
        }

        public FilterParams remove(String key){
            values.remove(key);
            strings.remove(key);
            return this;
        }

        /**
         * Unlike remove, this also zeroes the frame range.
         */
        public FilterParams reset(){
            values.clear();
            strings.clear();
            startFrame = endFrame = 0;
            return this;
        }

        public FilterParams copy(){
            return new FilterParams(this);
        }

        /**
         * Builds a new map instead of removing entries during iteration, which would throw
         * ConcurrentModificationException; strings are dropped too, so the normal filter carries
         * no path.
         */
        public void keepAdjustmentParams(){
            HashMap<String,ParamValue> kept = new HashMap<>();
            for (String key : values.keySet()) {
                if(key.equals(KEY_BRIGHTNESS) ||key.equals(KEY_CONTRAST)||key.equals(KEY_EXPOSURE)||key.equals(KEY_SATURATION)||key.equals(KEY_WHITEBLANCE)||key.equals(KEY_FEATHER_X))
                    kept.put(key,values.get(key));
            }
            values = kept;
            strings.clear();
        }

        /**
         * The complement of keepAdjustmentParams; unlike it, string paths are kept here.
         */
        public void removeAdjustmentParams(){
            HashMap<String,ParamValue> kept = new HashMap<>();
            for (String key : values.keySet()) {
                if(key.equals(KEY_BRIGHTNESS) ||key.equals(KEY_CONTRAST)||key.equals(KEY_EXPOSURE)||key.equals(KEY_SATURATION)||key.equals(KEY_WHITEBLANCE)||key.equals(KEY_FEATHER_X))
                    continue;
                kept.put(key,values.get(key));
            }
            values = kept;
        }

        /**
         * Layout: startFrame, endFrame, entry count, then a key and value for each entry, then the
         * resolved path. Entry order follows HashMap iteration and is not fixed.
         */
        public void writeToParcel(ParamBuffer parcel){
            parcel.writeInt(startFrame );
            parcel.writeInt(endFrame);
            parcel.writeInt(values.size());
            for (String key : values.keySet()) {
                ParamValue value = values.get(key);
                // A null value still writes one entry, a null key with a zero float, so the count
                // written above matches.
                if(null!=value){
                    parcel.writeString(key);
                    value.writeToParcel(parcel);
                }else{
                    parcel.writeString(null);
                    new FloatParam(0,0, Interpolation.LINER).writeToParcel(parcel);
                }
            }
            parcel.writeString(resolvePath());
        }
    }

     /**
      * Holds a start value, an end value and an interpolation; writeToParcel writes both values
      * through ParamBuffer.writeValue, then the interpolation ordinal, or 0 when none is set.
      */
     public static class ParamValue<T>{
        public T value;
        public T value2;
        public Interpolation interpolation;

        public ParamValue(T value,T value2,Interpolation interpolation){
            this.interpolation = interpolation;
            this.value = value;
            this.value2 = value2;
        }

        public T getValue(){
            return value;
        }

        public void writeToParcel(ParamBuffer parcel){
            parcel.writeValue(value);
            parcel.writeValue(value2);
            parcel.writeInt(interpolation!=null?interpolation.ordinal():0);
        }
    }

    /**
     * Fixing T lets getFloatValue tell value kinds apart with instanceof checks such as
     * FloatParam.
     */
    public static class IntParam extends ParamValue<Integer>{
        public IntParam(int value, int v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    public static class FloatParam extends ParamValue<Float>{
        public FloatParam(float value, float v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    public static class PointFParam extends ParamValue<PointF>{
        public PointFParam(PointF value, PointF v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    public static class PointParam extends ParamValue<Point>{
        public PointParam(Point value, Point v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    public static class RectParam extends ParamValue<Rect>{
        public RectParam(Rect value, Rect v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    public static class RectFParam extends ParamValue<RectF>{
        public RectFParam(RectF value, RectF v, Interpolation interpolation) {
            super(value, v, interpolation);
        }
    }

    /**
     * Ids in the order they were written to slot 201, except that a forced reset puts the returned
     * id first; element 0 is what addFilterTypeFinished publishes to slot 4.
     */
    public List<Integer> filterTypes = new ArrayList<>();
    public boolean needAppendNormalFilter = true;
    /**
     * Mirrors the native handle that setParentGroup writes; recycle uses it to detach from the
     * group.
     */
    public MGroup parentGroup;
    /**
     * Both constructors push this default of 1 into the external property.
     */
    public int layoutMode = 1;
}
