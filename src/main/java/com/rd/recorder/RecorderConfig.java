/*
 * Holds a recording's settings; Size pairs a width and a height, both public and mutable.
 */
package com.rd.recorder;

/**
 * Settings of a recording.
 */
public class RecorderConfig {
    public static class Size {
        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
