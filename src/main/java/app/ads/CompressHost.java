package app.ads;

import android.content.DialogInterface;

import app.compress.CompressDismissListener;
import com.rd.veuisdk.manager.VideoMetadataRetriever;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

/**
 * The home screen's side of the compress dialog: the picked video, and the retriever that read
 * its figures, released when the dialog closes.
 */
public class CompressHost implements CompressDismissListener {
    public final MainActivity owner;
    public final String videoPath;
    public final VideoMetadataRetriever retriever;

    public CompressHost(MainActivity owner, String videoPath, VideoMetadataRetriever retriever) {
        this.owner = owner;
        this.videoPath = videoPath;
        this.retriever = retriever;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        retriever.release();
    }
}
