package com.rd.vecore;

/**
 * Results of the app's video exports.
 */
public class VirtualVideo {
    /** an export was asked for with no media */
    public static final int RESULT_EDITOR_NO_MEDIA = -1001;
}
