package com.rd.lib.utils;

import java.io.File;

public class FileUtils {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteAll(String path) {
        deleteAll(new File(path));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }
}
