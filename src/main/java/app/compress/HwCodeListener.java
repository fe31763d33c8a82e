/*
 * Copies the hardware-codec switch state into the dialog's config copy, and the Yes button later
 * passes it to the SDK.
 */
package app.compress;

import android.widget.CompoundButton;

public class HwCodeListener implements CompoundButton.OnCheckedChangeListener {

    public final CompressDialog dialog;

    public HwCodeListener(CompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.config.hwCodeEnabled = isChecked;
    }

}
