/*
 * Static, mutable and shared by all code; both start at 0.
 */
package com.rd.vecore.models.theme;

/**
 * The smallest top and left (pixels) at which a theme title's pivot may place it.
 */
public class TitleBounds {
    public static int minTop = 0;
    public static int minLeft = 0;
}
