/*
 * Sets up the effect data folder. initialize must run before getRdFilterPath, because the static
 * field is null until then. It mirrors the rdfilter asset tree into files/rdfilter by recursing
 * through folders and copying each file only when it is not already there.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.rd.lib.utils.CoreUtils;

import java.io.File;
import java.io.IOException;

/**
 * Folders of the editor's data in the app's files. The effect folders ship as the assets under
 * rdfilter/ and are copied out once.
 */
public class PathUtils {
    private static File rdFilterPath;

    public static void initialize(Context context) {
        rdFilterPath = new File(context.getApplicationContext().getFilesDir(), "rdfilter");
        try {
            copyAssets(context.getAssets(), "rdfilter", rdFilterPath);
        } catch (IOException e) {
            // A failed copy stops start-up with an unchecked exception, so a half-ready folder
            // does not go unreported.
            throw new IllegalStateException("effect data unreadable", e);
        }
    }

    private static void copyAssets(AssetManager assets, String name, File target) throws IOException {
        String[] children = assets.list(name);
        // AssetManager.list gives no children for a plain file, so such an asset is copied as a
        // file. A file already copied is kept, so a later initialize copies only what is missing.
        if (children == null || children.length == 0) {
            if (!target.exists()) {
                target.getParentFile().mkdirs();
                CoreUtils.assetRes2File(assets, name, target.getPath());
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, name + "/" + child, new File(target, child));
        }
    }

    /**
     * The folder of the effect folders 1, 2, ...
     */
    public static String getRdFilterPath() {
        return rdFilterPath.getPath();
    }
}
