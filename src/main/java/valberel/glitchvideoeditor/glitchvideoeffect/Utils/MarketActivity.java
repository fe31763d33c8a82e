/*
 * Shows promoted apps from the shared AppConfig.topApps: the first entries fill a three-column
 * grid and the rest fill a vertical list. A banner ad is shown at the top; AppImpl loads it only
 * when AppConfig.bannerAd holds none yet, and otherwise the held banner is reused. Without a
 * network connection, the scrollable content is hidden and an info image is shown instead, though
 * both lists are still filled.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.util.ArrayList;

import app.ads.AppItem;
import app.ads.AppListAdapter;
import app.ads.AppConfig;
import app.ads.ItemListAdapter;

public class MarketActivity extends Activity {
    public Context context;

    public RelativeLayout bannerLayout;

    public RecyclerView permissionRecycler;
    public RecyclerView itemRecycler;
    public ImageView backButton;
    public ImageView osdInfoImage;
    public ArrayList<AppItem> firstItems = new ArrayList<>();
    public ArrayList<AppItem> secondItems = new ArrayList<>();
    public ItemListAdapter listAdapter;
    public AppListAdapter gridAdapter;
    public NestedScrollView neverDisplayView;
    public TextView toggleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_filter);

        osdInfoImage = findViewById(R.id.osdInfo);

        neverDisplayView = findViewById(R.id.never_display);
        toggleText = findViewById(R.id.toggle);

        bannerLayout = findViewById(R.id.google_banner);

        if (AppConfig.bannerAd == null) {
            AppImpl.loadBannerAd(getApplicationContext(), bannerLayout);
        } else {
            AppImpl.showBannerAd(bannerLayout);
        }

        // Network state is checked only once here, so the views do not change if connectivity
        // changes while the screen is open.
        if (AppConfig.isNetworkAvailable(getApplicationContext())) {
            osdInfoImage.setVisibility(View.GONE);
            neverDisplayView.setVisibility(View.VISIBLE);
        } else {
            neverDisplayView.setVisibility(View.GONE);
            osdInfoImage.setVisibility(View.VISIBLE);
        }

        // The application context, not the activity, is passed to the layout managers and adapters
        // below.
        this.context = getApplicationContext();

        permissionRecycler = findViewById(R.id.relative_permission);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        itemRecycler = findViewById(R.id.relative_layout);
        // The first six apps go to the grid, the rest to the list below it
        for (int i = 0; i < AppConfig.topApps.size(); i++) {
            // With ten apps, indices 0 to 5 give six grid items and indices 6 to 9 give four list
            // items. With six or fewer apps the list is empty.
            if (i <= 5) {
                firstItems.add(AppConfig.topApps.get(i));
            } else {
                secondItems.add(AppConfig.topApps.get(i));
            }
        }
        // With three columns, six grid items form two rows.
        itemRecycler.setLayoutManager(new GridLayoutManager(this.context, 3));
        this.gridAdapter = new AppListAdapter(this.context, this.firstItems);
        itemRecycler.setAdapter(gridAdapter);

        permissionRecycler.setLayoutManager(new LinearLayoutManager(this.context));

        this.listAdapter = new ItemListAdapter(this.context, this.secondItems);
        permissionRecycler.setAdapter(listAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
