/*
 * Writes test files under a directory, creating the directory first: video and audio as filler
 * bytes whose metadata is registered in ShadowMediaMetadataRetriever under file.getPath(), and
 * images as real PNGs. Code under test must query with that same path string to find the metadata.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Media files that tests make. Robolectric's media framework reads no files, so each video or
 * audio file's metadata is registered with it, as a device would find it in the file.
 */
public class TestMedia {

    public static File video(File dir, String name, int durationMs, int width, int height, boolean hasAudio) throws Exception {
        // 4096 bytes; GlitchScreenTest compares the saved file's length with this.
        File file = bytes(dir, name, 4096);
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // A device's retriever gives "yes" for a file with an audio track and null for one
        // without, so null here stands for a silent file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, hasAudio ? "yes" : null);
        return file;
    }

    public static File audio(File dir, String name, int durationMs) throws Exception {
        File file = bytes(dir, name, 2048);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /**
     * Unlike video and audio, this is a real, decodable PNG of one solid colour at the given size.
     */
    public static File image(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File bytes(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        // Each byte is i * 31 cut to 8 bits; for example, i = 9 gives 279, stored as 23. An
        // existing file of that name is overwritten.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
