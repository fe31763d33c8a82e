/*
 * Adds the export-only settings, the hardware encoder switch and the bit rate, to the shared
 * configuration array.
 */
package com.rd.xpk.editor.modal;

/**
 * The video settings of an export.
 */
public class VideoConfiguration extends MediaParams {
    public void enableHWEncoder(boolean enable) {
        configuration[INDEX_HW_ENCODER] = enable ? 1 : 0;
    }

    public void setVideoEncodingBitRate(int bitRate) {
        configuration[INDEX_BIT_RATE] = bitRate;
    }
}
