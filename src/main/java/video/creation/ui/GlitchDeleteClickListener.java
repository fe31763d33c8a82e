package video.creation.ui;

import android.view.View;

/** Forwards a click on an item's delete button to the adapter's listener. */
public class GlitchDeleteClickListener implements View.OnClickListener {
    public final GlitchVideoListAdapter owner;
    public final int position;

    public GlitchDeleteClickListener(GlitchVideoListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Position is the one captured when the item was bound; the fragment's listener shows the
        // confirmation dialog.
        owner.listener.onGlitchDeleteClicked(position);
    }
}
