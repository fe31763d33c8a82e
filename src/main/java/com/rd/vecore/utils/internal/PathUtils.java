/*
 * Keeps one static folder that initialize sets from the application context, so initialize must
 * run before getPath.
 */
package com.rd.vecore.utils.internal;

import android.content.Context;

import java.io.File;

/**
 * Where the video code keeps its working files: the app's files folder, set at initialisation.
 */
public class PathUtils {
    private static File root;

    public static void initialize(Context context) {
        root = context.getApplicationContext().getFilesDir();
    }

    /**
     * A file in the working folder named prefix + name.
     */
    public static String getPath(String prefix, String name) {
        // No separator joins prefix and name: "tmp_" and "a.mp4" give tmp_a.mp4 in the folder.
        return new File(root, prefix + name).getPath();
    }
}
