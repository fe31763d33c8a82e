package com.rd.vecore.graphics;

/**
 * The transform of the video code's drawing: the platform's matrix.
 */
public class Matrix extends android.graphics.Matrix {
}
