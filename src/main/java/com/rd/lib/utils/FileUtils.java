package com.rd.lib.utils;

import java.io.File;

public class FileUtils {
    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies a file, then runs the callback if there is one.
     */
    public static void syncCopyFile(File src, File dst, Runnable done) {
        try {
            java.nio.file.Files.copy(src.toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("copy failed: " + src, e);
        }
        if (done != null) done.run();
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
