package com.rd.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoreUtils {

    /**
     * The type of the connected network (ConnectivityManager.TYPE_* + 1), or 0 without one.
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() + 1 : 0;
    }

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
