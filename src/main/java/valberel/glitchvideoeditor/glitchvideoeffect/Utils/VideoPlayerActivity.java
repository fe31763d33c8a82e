/*
 * Sets up a VideoView with the platform's playback controls and starts playing the path from the
 * intent as soon as the screen is created.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

/**
 * Plays the video whose path comes in the "VideoPath" extra, with the platform's controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring places the controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
        // VideoView begins playing once the file is prepared, so start can be called right after
        // the path is set.
        videoView.start();
    }
}
