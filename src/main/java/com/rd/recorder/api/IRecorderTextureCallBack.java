/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.rd.recorder.api;

/**
 * Draws on a camera frame's texture; returns the texture that holds the result.
 */
public interface IRecorderTextureCallBack {
    int onDrawFrame(int textureId, float[] matrix, int flag);
}
