/*
 * Keeps five ints in one array for the renderer; each setter writes only its own slots, so the
 * calls may come in any order and unset slots stay 0.
 */
package com.rd.recorder.model;

/**
 * The preview's sizes as the renderer's configuration: surface width and height, camera frame
 * width and height, and 1 for the front camera.
 */
public class PreviewConfig {
    private final int[] config = new int[5];

    public void setSurfaceSize(int width, int height) {
        config[0] = width;
        config[1] = height;
    }

    public void setFrameSize(int width, int height) {
        config[2] = width;
        config[3] = height;
    }

    public void setFrontCamera(boolean front) {
        config[4] = front ? 1 : 0;
    }

    /**
     * Returns the array itself, so later setter calls show through to a caller already holding it.
     */
    public int[] getConfig() {
        return config;
    }

    /**
     * The camera frame's width.
     */
    public int getWidth() {
        return config[2];
    }

    public int getHeight() {
        return config[3];
    }
}
