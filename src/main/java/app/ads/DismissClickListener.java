/*
 * On click, closes the dialog it was built with, without changing any preference or shared state.
 */
package app.ads;

import android.app.Dialog;
import android.view.View;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class DismissClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public DismissClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
