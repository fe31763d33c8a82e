/*
 * Initialises the engine and both path helpers once, and runs compress jobs with the service's
 * settings. initialize is synchronized and checks the engine's flag, so repeat calls do nothing;
 * onCompressVideo calls it itself, so a compress can be the first call into this code.
 */
package com.rd.veuisdk;

import android.content.Context;

import com.rd.vecore.utils.ExportUtils;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.veuisdk.manager.CompressConfiguration;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.io.File;

/**
 * The app's entry to its video code: the one-time initialisation and the jobs the screens start.
 */
public class SdkEntry {
    private static final SdkService sdkService = new SdkService();

    /**
     * Readies the editing engine once; it takes no key.
     */
    public static synchronized void initialize(Context context) {
        if (!EnhanceVideoEditor.initialized) {
            PathUtils.initialize(context);
            com.rd.veuisdk.utils.PathUtils.initialize(context);
            EnhanceVideoEditor.initialize(context, null, null, context.getApplicationContext().getFilesDir().getPath(), null);
        }
    }

    public static SdkService getSdkService() {
        return sdkService;
    }

    /**
     * Compresses the video with the service's compress settings into a new file of its save
     * folder.
     */
    public static void onCompressVideo(Context context, String videoPath, ExportUtils.CompressVideoListener listener) {
        initialize(context);
        CompressConfiguration c = sdkService.getCompressConfiguration();
        // With no save path the files folder is used; mkdirs does nothing if the folder already
        // exists.
        File folder = new File(c.savePath != null ? c.savePath : context.getFilesDir().getPath());
        folder.mkdirs();
        // The watermark corner is always left bottom, and the configured position is passed as
        // well.
        ExportUtils.CompressConfig config = new ExportUtils.CompressConfig(c.bitRate, c.frameRate, c.enableWatermark, c.enableHWCode,
                ExportUtils.CompressConfig.WATERMARK_LEFT_BOTTOM, c.videoWidth, c.videoHeight, c.watermarkPosition);
        // The current time in ms names each output, so compressing twice gives two files.
        ExportUtils.compressVideo(context, videoPath, new File(folder, "compress_" + System.currentTimeMillis() + ".mp4").getPath(), config, listener);
    }
}
