/*
 * Dismisses the dialog on click. The fragment passed to the constructor is neither kept nor used.
 */
package video.creation.ui;

import android.content.DialogInterface;

/** Closes the delete confirmation dialog without deleting. */
public class GlitchDismissListener implements DialogInterface.OnClickListener {

    public GlitchDismissListener(GlitchVideoFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
