/*
 * On click, opens PlayStoreActivity. The Intent is built with the application context, but the
 * activity starts it, so the new screen opens in the activity's task.
 */
package app.ads;

import android.content.Intent;
import android.view.View;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.PlayStoreActivity;

public class PlayStoreClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public PlayStoreClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), PlayStoreActivity.class));
    }
}
