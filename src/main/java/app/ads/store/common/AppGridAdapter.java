package app.ads.store.common;

import android.content.Context;

import java.util.ArrayList;

import app.ads.AppItem;
import app.ads.AppListAdapter;

/**
 * The store page's grid of apps: name and icon, a tap opens the app's link.
 */
public class AppGridAdapter extends AppListAdapter {
    public AppGridAdapter(Context context, ArrayList<AppItem> itemsList) {
        super(context, itemsList);
    }
}
