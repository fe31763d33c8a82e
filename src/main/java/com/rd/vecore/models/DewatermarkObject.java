/*
 * Only holds the Type enum naming the two ways a region is hidden.
 */
package com.rd.vecore.models;

/**
 * A region of the video that is hidden, by blurring or by a mosaic.
 */
public class DewatermarkObject {
    public enum Type {
        blur,
        mosaic
    }
}
