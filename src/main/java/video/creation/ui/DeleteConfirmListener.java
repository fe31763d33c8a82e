/*
 * Handles the Yes button of the delete dialog for one list index. It reads the path from
 * EditVideoFragment's static videoPaths and, if the file exists, removes its media store row and
 * the file itself. It then drops the entry and notifies the fragment's adapter, so the grid and
 * the empty view stay in step with the list.
 */
package video.creation.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/** Deletes the chosen video from the media store and the disk, then refreshes the list. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final EditVideoFragment owner;
    public final int position;

    public DeleteConfirmListener(EditVideoFragment owner, int pos) {
        this.owner = owner;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position is the index captured when the dialog was built, so it must still be inside
        // videoPaths or get throws IndexOutOfBoundsException.
        File file = new File(EditVideoFragment.videoPaths.get(position));
        if (file.exists()) {
            String where = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            final ContentResolver contentResolver = owner.getContext().getContentResolver();
            final Uri filesUri = MediaStore.Files.getContentUri("external");
            contentResolver.delete(filesUri, where, selectionArgs);
            if (file.exists()) {
                file.delete();
            }
            EditVideoFragment.videoPaths.remove(position);
            owner.adapter.notifyItemRemoved(position);
            // Later rows are rebound because their click listeners captured their old index. With
            // 5 items and position 1 the count is 4 - 1 = 3, which covers the new indexes 1 to 3.
            owner.adapter.notifyItemRangeChanged(position, EditVideoFragment.videoPaths.size() - position);

            dialog.cancel();
        }
        // This check runs even when the file was missing and nothing was removed.
        if (EditVideoFragment.videoPaths.size() == 0) {
            owner.emptyView.setVisibility(View.VISIBLE);
            owner.recyclerView.setVisibility(View.GONE);
        } else {
            owner.emptyView.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
