/*
 * Keeps sample rate, channels and frames per buffer in one three-slot int array. getConfiguration
 * returns that array itself, so callers see later changes.
 */
package com.rd.xpk.editor.modal;

/**
 * Audio settings of a source or an output, as the configuration array the engine reads; a
 * sample rate of 0 marks it invalid (no audio).
 */
public class AudioParams {
    public static final int INDEX_SAMPLE_RATE = 0, INDEX_CHANNELS = 1, INDEX_FRAMES_PER_BUFFER = 2;
    protected final int[] configuration = new int[3];

    public int[] getConfiguration() {
        return configuration;
    }

    public void setInvalidConfig() {
        java.util.Arrays.fill(configuration, 0);
    }

    public boolean isValid() {
        // Frames per buffer is not checked here: 44100 Hz with 2 channels counts as valid even
        // when the buffer size is 0.
        return configuration[INDEX_SAMPLE_RATE] > 0 && configuration[INDEX_CHANNELS] > 0;
    }

    public void setFrameSizePerBuffer(int frames) {
        configuration[INDEX_FRAMES_PER_BUFFER] = frames;
    }

    public void setInSamplerate(int sampleRate) {
        configuration[INDEX_SAMPLE_RATE] = sampleRate;
    }

    public void setNumChannels(int channels) {
        configuration[INDEX_CHANNELS] = channels;
    }
}
