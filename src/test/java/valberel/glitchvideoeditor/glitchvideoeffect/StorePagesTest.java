/*
 * Before each test, a local app list server is started on a free port, AppConfig.serviceUrl is
 * pointed at it and AppConfig.topApps is emptied, so every screen fetches again. The tests cover
 * the store page filling its banner and grid and the store page with the server down. They also
 * cover a reply with a bad entry that leaves the list empty until a later good fetch. The last
 * test covers My apps, which splits the list, keeps it for the next visit and shows an offline
 * image with no network.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import app.ads.AppConfig;
import appservice.AppListServer;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.AutoScrollViewPager;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MarketActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.PlayStoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store page and the "My apps" page over the app service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorePagesTest {
    private AppListServer service;
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() builds the address from the port actually
        // bound.
        service = AppListServer.start(0);
        AppConfig.serviceUrl = service.url();
        // topApps is shared static state, and the My apps test shows that a filled list skips the
        // fetch, so each test begins with none.
        AppConfig.topApps = new ArrayList<>();
        app = new AppRunner().installProviders();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Same precondition as any holder lookup: the row must be laid out, or the null holder throws.
     */
    private static TextView row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_name_app);
    }

    @Test
    public void storeFetchesAppsIntoBannerAndGridThatOpenLinksAndScroll() throws Exception {
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.findViewById(R.id.btn_store).performClick();
        PlayStoreActivity store = (PlayStoreActivity) app.start(nextStarted());
        RecyclerView grid = store.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> grid.getAdapter() != null);

        assertEquals(10, AppConfig.topApps.size());
        // The ten fetched apps are split between the two views: 6 in the grid plus 4 in the banner
        // gives 10.
        assertEquals(6, grid.getAdapter().getItemCount());
        AutoScrollViewPager banner = store.findViewById(R.id.viewpager);
        assertEquals(4, banner.getAdapter().getCount());
        // Idling lets the grid bind its holders before rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Scan Lines", row(grid, 0).getText().toString());
        ImageView icon = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_view);
        // The icon arrives later from the server's /icons/ path, so the screenshot waits for it.
        AppRunner.waitFor(() -> icon.getDrawable() != null);
        app.shot("store");

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_home).performClick();
        assertEquals("market://details?id=example.glitch.app6", nextStarted().getDataString());

        // instantiateItem for page 0 gives that page's fragment, whose view holds the title.
        TextView title = ((androidx.fragment.app.Fragment) banner.getAdapter().instantiateItem(banner, 0)).getView().findViewById(R.id.txt_title);
        assertEquals("Pixel Shift", title.getText().toString());
        int page = banner.getCurrentItem();
        // Advancing the looper clock 3000 ms moves the banner one page; the modulo covers the
        // wrap, so page 3 goes to 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals((page + 1) % 4, banner.getCurrentItem());

        store.findViewById(R.id.img_back).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void storeWithoutServiceToastsAndBuildsNothing() throws Exception {
        // Stopped before the store opens, so its fetch cannot connect.
        service.stop();
        PlayStoreActivity store = (PlayStoreActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), PlayStoreActivity.class));
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Check Your Internet Connection And Try Again.", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) store.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void unreadableReplyLeavesNoAppsSoTheNextVisitFetchesAgain() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The second entry has no "link"; the test expects the whole list to be rejected, not
            // just that entry, so topApps stays empty instead of holding "A".
            byte[] reply = "[{\"name\": \"A\", \"imageUrl\": \"i\", \"link\": \"l\"}, {\"name\": \"B\", \"imageUrl\": \"i\"}]".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        broken.start();
        AppConfig.serviceUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        PlayStoreActivity store = (PlayStoreActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), PlayStoreActivity.class));
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Stopped only after the toast, once the reply has been read.
        broken.stop(0);
        assertEquals("The app list could not be read.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.topApps.isEmpty());
        assertNull(((RecyclerView) store.findViewById(R.id.recycler_view)).getAdapter());

        // An empty list makes the next visit fetch again, this time from the working server, which
        // fills all 10.
        AppConfig.serviceUrl = service.url();
        PlayStoreActivity again = (PlayStoreActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), PlayStoreActivity.class));
        AppRunner.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals(10, AppConfig.topApps.size());
    }

    @Test
    public void myAppsFromTheMenuFetchesAndSplitsTheListThenOpensAtOnceAndShowsOfflineImageWhenOffline() throws Exception {
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.findViewById(R.id.btn_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The popup only exists after the menu click has been idled through; item 0 is the one
        // that leads to My apps.
        AppRunner.clickPopupItem(0);
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MarketActivity market = (MarketActivity) app.start(nextStarted());
        ShadowLooper.idleMainLooper();
        // My apps splits the same ten apps the other way: 6 in itemRecycler and 4 in
        // permissionRecycler.
        assertEquals(6, market.itemRecycler.getAdapter().getItemCount());
        assertEquals(4, market.permissionRecycler.getAdapter().getItemCount());
        assertEquals("Slow Mo Cut", row(market.permissionRecycler, 0).getText().toString());
        assertEquals(View.GONE, market.osdInfoImage.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) market.findViewById(R.id.google_banner)).getChildCount());
        app.shot("my-apps");

        market.permissionRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_home).performClick();
        assertEquals("market://details?id=example.glitch.app7", nextStarted().getDataString());
        market.backButton.performClick();
        assertTrue(market.isFinishing());
        // the list is held now: the next visit opens at once, even with the service down
        service.stop();
        // No wait here: the start must already be recorded when this call returns, which shows
        // that no fetch was needed.
        MainActivity.showMyApps(home, home.adLayout);
        assertEquals(MarketActivity.class.getName(), nextStarted().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the offline image shows and neverDisplayView is hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MarketActivity offline = (MarketActivity) app.start(new Intent(home, MarketActivity.class));
        assertEquals(View.VISIBLE, offline.osdInfoImage.getVisibility());
        assertEquals(View.GONE, offline.neverDisplayView.getVisibility());
    }
}
