/*
 * Checks how the home screen wires its buttons, dialogs and ads. The glitch and compress buttons
 * open a video picker with or without an interstitial, depending on how old the "mytime" stamp is.
 * The consent and offline dialogs keep or dismiss themselves by button, and a native ad goes into
 * adLayout and reappears on the Exit screen. Every test starts the screen through home(), which
 * idles the main looper so that work posted during start has run.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.ads.AppConfig;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.Exit;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's buttons, dialogs and ad, as MainActivity wires them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // These AppConfig fields are static and outlive a test, so clearing them keeps an ad
        // loaded in one test from showing up in the next.
        AppConfig.interstitialAd = null;
        AppConfig.exitNativeAd = null;
        app = new AppRunner().installProviders();
    }

    /**
     * Idling runs what start posted, such as the AdLoader delivery on the main looper, so adLayout
     * and the dialogs are in place before a test looks.
     */
    private MainActivity home() throws Exception {
        MainActivity home = (MainActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Each call removes the start it returns, so calls must follow the order in which activities
     * were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Whole seconds since the epoch, the unit the "mytime" stamp is compared in; for example,
     * 1,700,000,000,500 ms gives 1,700,000,000, which fits in an int.
     */
    private static int now() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    @Test
    public void glitchButtonResetsStateAndOpensVideoPickerWithoutAdInsideInterval() throws Exception {
        MainActivity home = home();
        android.view.View tile = home.findViewById(R.id.btn_glitch);
        assertTrue(tile.getWidth() > 0);
        // A non-zero width shows layout ran, and the tile is expected to be square.
        assertEquals(tile.getWidth(), tile.getHeight());
        home.preferences.putInt("mytime", now());
        // Set beforehand so that finding "" after the click shows that the click reset it.
        AppConfig.pendingPath = "/old.mp4";
        home.findViewById(R.id.btn_glitch).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2013, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        assertEquals("", AppConfig.pendingPath);
        assertTrue(AppConfig.mainReady);
    }

    @Test
    public void compressButtonShowsLoadedAdFirstThenOpensPickerAndStampsTime() throws Exception {
        MainActivity home = home();
        // A stamp exactly adIntervalSeconds old counts as elapsed. For example, with an interval
        // of 30 and now at 1000, the stamp 970 is still followed by an ad.
        home.preferences.putInt("mytime", now() - AppConfig.adIntervalSeconds);
        AppConfig.loadInterstitial(home);
        ShadowLooper.idleMainLooper();
        assertTrue(AppConfig.interstitialAd.isLoaded());

        home.findViewById(R.id.btn_compress).performClick();
        // The ad comes first, and no picker has started yet. Idling then closes the ad, and only
        // after that is the picker started with code 104 and "mytime" stamped again.
        assertTrue(AppConfig.adShowing);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        ShadowLooper.idleMainLooper();
        assertFalse(AppConfig.adShowing);
        assertEquals(104, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertTrue(now() - home.preferences.getInt("mytime") < AppConfig.adIntervalSeconds);
    }

    @Test
    public void consentDialogAllowStoresChoiceCloseDoesNotAndLinkOpensPolicy() throws Exception {
        MainActivity home = home();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.btn_close).performClick();
        assertFalse(consent.isShowing());
        // Closing stores nothing, so the value read back stays "".
        assertEquals("", home.preferences.getValue("allow"));

        TextView policy = consent.findViewById(R.id.txt_policy);
        ((Spanned) policy.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(policy);
        assertEquals(AppConfig.privacyPolicyUrl, nextStarted().getDataString());

        home.showConsentDialog();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_allow).performClick();
        assertFalse(again.isShowing());
        assertEquals("true", home.preferences.getValue("allow"));

        // Once "allow" holds "true", a freshly started home screen shows no consent dialog.
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineDialogRetryStaysUntilConnected() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the retry test can restore the network after setting it to none.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = home();
        assertTrue(home.connectionDialog.isShowing());

        home.connectionDialog.findViewById(R.id.btn_retry).performClick();
        assertEquals("Please Connect Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(home.connectionDialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.connectionDialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(home.connectionDialog.isShowing());
    }

    @Test
    public void remoteSwitchLoadsNativeAdIntoAdLayoutAndBackOpensExitShowingIt() throws Exception {
        MainActivity home = home();
        RelativeLayout adLayout = home.adLayout;
        // Exactly one child, the inflated native ad, whose headline is the fixed text the AdLoader
        // stub delivers.
        assertEquals(1, adLayout.getChildCount());
        TextView headline = adLayout.findViewById(R.id.ad_headline);
        assertEquals("Glitch effects", headline.getText().toString());
        assertNotNull(AppConfig.exitNativeAd);

        home.onBackPressed();
        Exit exit = (Exit) app.start(nextStarted());
        TextView exitHeadline = exit.findViewById(R.id.app_ad).findViewById(R.id.ad_headline);
        assertEquals("Glitch effects", exitHeadline.getText().toString());

        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());
        // A second Exit instance is started because the first one is already finishing after "no".
        Exit again = (Exit) app.start(new Intent(home, Exit.class));
        again.findViewById(R.id.btn_yes).performClick();
        assertTrue(again.isFinishing());
    }
}
