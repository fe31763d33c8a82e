/*
 * MediaObject picks one at construction: video, audio, or else image.
 */
package com.rd.vecore.models;

public enum MediaType {
    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE,
    MEDIA_AUDIO_TYPE
}
