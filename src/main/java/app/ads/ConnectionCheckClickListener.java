/*
 * On click, checks connectivity through MainActivity.isConnected. While offline it shows a toast
 * and leaves the dialog open; once connected it dismisses MainActivity's connectionDialog.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class ConnectionCheckClickListener implements View.OnClickListener {
    public final Activity activity;
    public final MainActivity mainActivity;
    public ConnectionCheckClickListener(MainActivity mainActivity, Activity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // Connectivity is checked on the separate activity argument, while the dialog that gets
        // dismissed is the one held by mainActivity.
        if (!MainActivity.isConnected(activity))
            Toast.makeText(this.activity, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
        else
            this.mainActivity.connectionDialog.dismiss();
    }
}
