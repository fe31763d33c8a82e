/*
 * Keeps the video settings in one int array of twelve entries, each at its INDEX_ constant.
 * getConfiguration hands out the array itself, so what the engine reads is exactly what the
 * setters wrote. Booleans are stored as 1 or 0, and any non-zero value reads back as true.
 */
package com.rd.xpk.editor.modal;

/**
 * Video settings of a source or an output, as the configuration array the engine reads.
 */
public class MediaParams {
    public static final int INDEX_DURATION = 0, INDEX_WIDTH = 1, INDEX_HEIGHT = 2, INDEX_ROTATE = 3,
            INDEX_HAS_AUDIO = 4, INDEX_BIT_RATE = 5, INDEX_FRAME_RATE = 6, INDEX_HW_DECODER = 7,
            INDEX_HW_ENCODER = 8, INDEX_BACKGROUND = 9, INDEX_MAX_INPUT_BUFFER = 10, INDEX_SW_DECODER_SIZE = 11;
    /**
     * Length 12 covers indexes 0 to 11. Every entry starts at 0, so audio and both hardware coders
     * start off.
     */
    protected final int[] configuration = new int[12];

    public int[] getConfiguration() {
        return configuration;
    }

    public boolean hasAudio() {
        return configuration[INDEX_HAS_AUDIO] != 0;
    }

    public void setHasAudio(boolean hasAudio) {
        configuration[INDEX_HAS_AUDIO] = hasAudio ? 1 : 0;
    }

    public int getVideoWidth() {
        return configuration[INDEX_WIDTH];
    }

    public int getVideoHeight() {
        return configuration[INDEX_HEIGHT];
    }

    public void setVideoSize(int width, int height) {
        configuration[INDEX_WIDTH] = width;
        configuration[INDEX_HEIGHT] = height;
    }

    public void setVideoRotate(int rotate) {
        configuration[INDEX_ROTATE] = rotate;
    }

    public int getVideoRotate() {
        return configuration[INDEX_ROTATE];
    }

    public void setDuration(int duration) {
        configuration[INDEX_DURATION] = duration;
    }

    /**
     * The decoder's input buffer: a raw frame of the video, at least the given size.
     */
    public void calcMaxInputBufferSize(int minimum) {
        // Width times height times 3/2 is 1.5 bytes a pixel. Example: 1280x720 gives 1382400,
        // which is used unless minimum is larger.
        configuration[INDEX_MAX_INPUT_BUFFER] = Math.max(minimum, getVideoWidth() * getVideoHeight() * 3 / 2);
    }

    public void enableHWDecoder(boolean enable) {
        configuration[INDEX_HW_DECODER] = enable ? 1 : 0;
    }

    public boolean HWEncoderEnabled() {
        return configuration[INDEX_HW_ENCODER] != 0;
    }

    public void setBackgroundColor(int color) {
        configuration[INDEX_BACKGROUND] = color;
    }

    public void setVideoFrameRate(int frameRate) {
        configuration[INDEX_FRAME_RATE] = frameRate;
    }

    public void setSWDecoderSize(int size) {
        configuration[INDEX_SW_DECODER_SIZE] = size;
    }
}
