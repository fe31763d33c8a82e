package video.creation.ui;

import android.content.DialogInterface;

/** Closes the delete confirmation dialog without deleting. */
public class DismissListener implements DialogInterface.OnClickListener {

    /**
     * The fragment argument is accepted but not kept.
     */
    public DismissListener(EditVideoFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
