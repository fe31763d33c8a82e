package com.rd.veuisdk;

/**
 * The editor's shared state that the app's screens read.
 */
public class VideoEditActivity {
    /**
     * The path of the last saved or chosen video, shown by the share screen.
     */
    public static String mStrSaveMp4FileName;
}
