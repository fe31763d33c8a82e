/*
 * When a row's button is clicked, opens the link of one AppListAdapter item in a viewer app. The
 * item is looked up by the position captured when the row was bound.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class AppLinkClickListener implements View.OnClickListener {
    public final AppListAdapter host;
    public final int index;
    public AppLinkClickListener(AppListAdapter host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(this.host.items.get(this.index).link));
            // The host's context may be the application's, which starts activities in a new task
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.host.context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {

        }
    }
}
