/*
 * Shows a popup menu anchored to the clicked view, inflated from R.menu.popup_menu, and acts on
 * the chosen item. One entry shows the "my apps" view in the activity's ad layout. The other sets
 * AppConfig.openMycreation and opens MycreationActivity.
 */
package app.ads;

import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import valberel.glitchvideoeditor.glitchvideoeffect.R;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.Creation.MycreationActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class PopupMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public PopupMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(this.activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_myapps:
                        MainActivity.showMyApps(activity, activity.adLayout);
                        break;
                    case R.id.menu_mycreations:
                        // Set before the launch, just as the click listeners do on their direct
                        // paths.
                        AppConfig.openMycreation = true;
                        activity.startActivity(new Intent(activity.getApplicationContext(), MycreationActivity.class));
                        break;
                }
                // Returns true for every item, including items not matched above, which marks the
                // click as handled without doing anything else.
                return true;
            }
        });
        popup.show();
    }
}
