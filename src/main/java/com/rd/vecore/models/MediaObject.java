/*
 * Reads a file through the engine once at construction and keeps its type, length in seconds, size
 * and audio flag, throwing IllegalArgumentException when the engine returns null. After that only
 * the trim and the effect list can change, and the duration used is trim end minus trim start.
 * Flip, clip, speed, angle, fit mode, animations and filters always give the same fixed answers.
 */
package com.rd.vecore.models;

import android.content.Context;
import android.graphics.RectF;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A media file as the app's video code sees it, with times in seconds and an optional trim.
 */
public class MediaObject {
    private final String mediaPath;
    private final MediaType mediaType;
    private final float intrinsicDuration;
    private final int width, height;
    private final boolean hasAudio;
    private float trimStart, trimEnd;
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();

    public MediaObject(Context context, String mediaPath) {
        M media = EnhanceVideoEditor.createMediaObject(context, mediaPath);
        if (media == null) {
            throw new IllegalArgumentException("Not a media file: " + mediaPath);
        }
        this.mediaPath = mediaPath;
        // Anything that is neither video nor audio counts as an image.
        mediaType = media instanceof VideoObject ? MediaType.MEDIA_VIDEO_TYPE
                : media instanceof AudioObject ? MediaType.MEDIA_AUDIO_TYPE : MediaType.MEDIA_IMAGE_TYPE;
        // The engine length is in ms, so 12500 becomes 12.5 seconds.
        intrinsicDuration = media.getDuration() / 1000f;
        width = media.getWidth();
        height = media.getHeight();
        // Only a video can report audio; audio and image files give false.
        hasAudio = media instanceof VideoObject && ((VideoObject) media).hasAudio;
        // With trimStart at 0, an untrimmed medium's duration is its full length.
        trimEnd = intrinsicDuration;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * Keeps only the part from start to end (seconds).
     */
    public void setTimeRange(float start, float end) {
        // Values are stored unchecked; setTimeRange(2, 5) gives a duration of 3.
        trimStart = start;
        trimEnd = end;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * The length used, in seconds: the trimmed part.
     */
    public float getDuration() {
        return trimEnd - trimStart;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        // The list itself is returned, so adding to it changes this medium's effects.
        return effectInfos;
    }

    public void setEffectInfos(ArrayList<EffectInfo> effects) {
        // Keeps the caller's list rather than a copy.
        effectInfos = effects;
    }

    /**
     * The aspect of the picture this medium gives.
     */
    public float getOutputAspectRatio() {
        // 0 when the height is 0; 1920 by 1080 gives about 1.78.
        return height > 0 ? (float) width / height : 0;
    }

    public FlipType getFlipType() {
        return FlipType.FLIP_TYPE_NONE;
    }

    public RectF getClipRectF() {
        return null;
    }

    public float getSpeed() {
        return 1f;
    }

    public int getAngle() {
        return 0;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    public List<Object> getAnimGroupList() {
        return null;
    }

    public List<VisualFilterConfig> getFilterList() {
        return null;
    }
}
