/*
 * Holds compression settings as public fields with defaults: hardware coding on, 4 Mbit/s and 25
 * fps. Builder writes into one instance, and get() returns that same object. Setter calls made on
 * the builder after get() therefore still change a configuration already handed out.
 */
package com.rd.veuisdk.manager;

import android.graphics.RectF;

/**
 * How a video is compressed: bit rate (Mbit/s), frame rate, size (a side of 0 takes the engine's
 * output size for the source, its longest side 640), hardware coding, watermark and its place,
 * and the folder the result goes to.
 */
public class CompressConfiguration {
    public boolean enableHWCode = true;
    public double bitRate = 4;
    public int frameRate = 25;
    public boolean enableWatermark;
    public RectF watermarkPosition;
    public int videoWidth, videoHeight;
    /**
     * No default; null until setSavePath is called.
     */
    public String savePath;

    public static class Builder {
        /**
         * One instance per builder, never copied.
         */
        private final CompressConfiguration configuration = new CompressConfiguration();

        public Builder enableHWCode(boolean enable) {
            configuration.enableHWCode = enable;
            return this;
        }

        public Builder setBitRate(double bitRate) {
            configuration.bitRate = bitRate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            configuration.frameRate = frameRate;
            return this;
        }

        public Builder enableWatermark(boolean enable) {
            configuration.enableWatermark = enable;
            return this;
        }

        /**
         * The RectF is stored as given, so later changes to it by the caller show through.
         */
        public Builder setWatermarkPosition(RectF position) {
            configuration.watermarkPosition = position;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            configuration.videoWidth = width;
            configuration.videoHeight = height;
            return this;
        }

        public Builder setSavePath(String path) {
            configuration.savePath = path;
            return this;
        }

        /**
         * Can be called more than once; each call returns the same object.
         */
        public CompressConfiguration get() {
            return configuration;
        }
    }
}
