/*
 * Mirrors the watermark checkbox into the dialog's config copy, and the Yes button reads
 * watermarkEnabled from that copy when building the compression configuration.
 */
package app.compress;

import android.widget.CompoundButton;

public class WatermarkListener implements CompoundButton.OnCheckedChangeListener {

    public final CompressDialog dialog;

    public WatermarkListener(CompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.config.watermarkEnabled = isChecked;
    }

}
