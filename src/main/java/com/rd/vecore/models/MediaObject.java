package com.rd.vecore.models;

import android.content.Context;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;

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

    public MediaObject(Context context, String mediaPath) {
        M media = EnhanceVideoEditor.createMediaObject(context, mediaPath);
        if (media == null) {
            throw new IllegalArgumentException("Not a media file: " + mediaPath);
        }
        this.mediaPath = mediaPath;
        mediaType = media instanceof VideoObject ? MediaType.MEDIA_VIDEO_TYPE
                : media instanceof AudioObject ? MediaType.MEDIA_AUDIO_TYPE : MediaType.MEDIA_IMAGE_TYPE;
        intrinsicDuration = media.getDuration() / 1000f;
        width = media.getWidth();
        height = media.getHeight();
        hasAudio = media instanceof VideoObject && ((VideoObject) media).hasAudio;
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
        trimStart = start;
        trimEnd = end;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }
}
