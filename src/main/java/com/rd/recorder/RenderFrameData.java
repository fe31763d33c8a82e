/*
 * A plain holder with public, mutable fields and no logic, so a reader sees whatever the last
 * writer stored.
 */
package com.rd.recorder;

/**
 * What a rendered preview frame was drawn with, handed on for encoding.
 */
public class RenderFrameData {
    public float[] transformMatrix;
    public int[] filterIds;
    public int[] secondaryFilterIds;
    public double scale;
    public int textureId;
    public int customFrameFlag;
    public GL2Renderer renderer;
}
