/*
 * Stand-in for Fresco's WebP transcoder, whose native library is built only for Android devices:
 * it decodes the WebP picture with the platform's decoder and writes it as PNG.
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebpTranscoderImpl {
    public void transcodeWebpToPng(InputStream in, OutputStream out) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("not a WebP picture");
        }
    }
}
