/*
 * Wraps the platform MediaMetadataRetriever behind the class's own key numbers and returns its
 * values as strings, or null. Call setDataSource before extractMetadata and release when done.
 */
package com.rd.veuisdk.manager;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a video's figures: 1 bit rate, 2 width, 3 height, 4 frame rate (frames a second).
 */
public class VideoMetadataRetriever {
    public static final int METADATA_KEY_BIT_RATE = 1, METADATA_KEY_WIDTH = 2, METADATA_KEY_HEIGHT = 3, METADATA_KEY_FRAME_RATE = 4;
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public String extractMetadata(int key) {
        // An unknown key gives null rather than an exception.
        switch (key) {
            case METADATA_KEY_BIT_RATE:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            case METADATA_KEY_WIDTH:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case METADATA_KEY_HEIGHT:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case METADATA_KEY_FRAME_RATE:
                String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The frame rate is frames per millisecond times 1000, rounded: 300 frames over
                // 10000 ms gives 30. A zero duration or a missing value skips the division.
                if (frames != null && duration != null && Integer.parseInt(duration) > 0) {
                    return String.valueOf(Math.round(Integer.parseInt(frames) * 1000f / Integer.parseInt(duration)));
                }
                // The fallback is the capture frame rate the container reports, which can itself
                // be null.
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            default:
                return null;
        }
    }

    public void release() {
        try {
            // The checked IOException of release is swallowed, so this method never throws it.
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
