/*
 * Gathers export settings through chained setters and builds the engine's video configuration from
 * them on demand; the audio settings are one object made along with the config.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.VideoConfiguration;

/**
 * What an export writes: its size (0 for the sources'), aspect, bit rate (-1 for the default),
 * encoder and audio settings.
 */
public class VideoConfig {
    private int videoWidth, videoHeight;
    private float aspectRatio;
    /**
     * -1 means unset, and getVideoConfiguration then leaves the engine's bit rate as it is.
     */
    private int videoEncodingBitRate = -1;
    private boolean enableHWEncoder;
    private final AudioConfiguration audioConfiguration = new AudioConfiguration();

    public VideoConfig setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public VideoConfig setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public VideoConfig setVideoEncodingBitRate(int bitRate) {
        videoEncodingBitRate = bitRate;
        return this;
    }

    public int getVideoEncodingBitRate() {
        return videoEncodingBitRate;
    }

    public VideoConfig enableHWEncoder(boolean enable) {
        enableHWEncoder = enable;
        return this;
    }

    public boolean isEnableHWEncoder() {
        return enableHWEncoder;
    }

    public VideoConfiguration getVideoConfiguration() {
        // A new object on every call, so changing it leaves this config as it was.
        VideoConfiguration configuration = new VideoConfiguration();
        // Sizes pass through as stored, so 0 reaches the engine unchanged.
        configuration.setVideoSize(videoWidth, videoHeight);
        if (videoEncodingBitRate != -1) configuration.setVideoEncodingBitRate(videoEncodingBitRate);
        configuration.enableHWEncoder(enableHWEncoder);
        return configuration;
    }

    public AudioConfiguration getAudioConfiguration() {
        // Always the same object, so changes to it change this config's audio.
        return audioConfiguration;
    }
}
