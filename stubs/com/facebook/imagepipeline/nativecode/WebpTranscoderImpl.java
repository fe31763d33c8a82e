/*
 * Stand-in for Fresco's WebP transcoder, whose native library is built only for Android devices:
 * it takes WebP alone (a RIFF/WEBP header), decodes the picture with the platform's decoder and
 * writes it as PNG.
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

public class WebpTranscoderImpl {
    public void transcodeWebpToPng(InputStream in, OutputStream out) throws IOException {
        byte[] header = in.readNBytes(12);
        String tag = new String(header, StandardCharsets.US_ASCII);
        if (header.length < 12 || !tag.startsWith("RIFF") || !tag.endsWith("WEBP")) {
            throw new IOException("not a WebP picture");
        }
        Bitmap bitmap = BitmapFactory.decodeStream(new SequenceInputStream(new ByteArrayInputStream(header), in));
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("not a WebP picture");
        }
    }
}
