package com.rd.recorder;

import android.graphics.Bitmap;

/**
 * Gives the picture laid over the preview frames.
 */
public interface ICustomData {
    Bitmap getBmp();
}
