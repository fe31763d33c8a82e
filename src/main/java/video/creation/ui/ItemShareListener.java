/*
 * VideoListAdapter binds one of these to each row with that row's index. On click it records the
 * row's path in the adapter and in VideoEditActivity's static field, then starts ShareActivity
 * with the path as the VideoPath extra.
 */
package video.creation.ui;

import android.content.Intent;
import android.view.View;

import com.rd.veuisdk.VideoEditActivity;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;

/** Opens the share screen for the clicked video. */
public class ItemShareListener implements View.OnClickListener {
    public final VideoListAdapter owner;
    public final int position;

    public ItemShareListener(VideoListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.currentPath =  owner.paths.get(position);
        VideoEditActivity.mStrSaveMp4FileName = owner.currentPath;
        Intent i = new Intent(owner.context, ShareActivity.class);
        // Lets startActivity work when the adapter's context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("VideoPath",owner.currentPath);
        owner.context.startActivity(i);
    }
}
