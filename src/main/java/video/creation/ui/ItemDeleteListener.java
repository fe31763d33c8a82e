package video.creation.ui;

import android.view.View;

/** Forwards a click on an item's delete button to the adapter's listener. */
public class ItemDeleteListener implements View.OnClickListener {
    public final VideoListAdapter owner;
    public final int position;

    public ItemDeleteListener(VideoListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Position is the one captured when the item was bound; the fragment's listener shows the
        // confirmation dialog.
        owner.listener.onDeleteClicked(position);
    }
}
