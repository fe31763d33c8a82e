package app.ads;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;

/**
 * Once the saved video is scanned, offers it to every app that takes a video.
 */
public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareActivity activity;

    public MediaScanListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Without a media-store row the file is shared through the app's provider
        Uri stream = uri != null ? uri : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share video"));
    }
}
