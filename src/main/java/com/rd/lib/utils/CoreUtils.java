package com.rd.lib.utils;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoreUtils {

    /**
     * The size in bytes of an asset.
     */
    public static long getAssetResourceLen(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            long length = 0;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) length += n;
            return length;
        }
    }

    /**
     * Copies an asset into a file.
     */
    public static void assetRes2File(AssetManager assets, String name, String path) throws IOException {
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
