/*
 * On click, stores "allow" in the activity's preferences and dismisses the dialog it was built
 * with.
 */
package app.ads;

import android.app.Dialog;
import android.view.View;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class AllowClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public AllowClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        // Stored as the string "true", not as a boolean.
        this.activity.preferences.putString("allow", "true");
        this.dialog.dismiss();
    }
}
