/*
 * Runs the launch from the splash StartActivity to MainActivity twice. Online, the remote switch
 * has the splash show an interstitial before home; offline, no ad is requested and home still
 * opens. After the online run, a reference named "absent" is fed to both config listeners to check
 * that a missing switch leaves adReady false.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AppConfig;
import app.ads.MainConfigListener;
import app.ads.StartConfigListener;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the splash, online and offline, to the home screen, with a PNG of each
 * screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void onlineSplashShowsInterstitialThenHome() throws Exception {
        AppRunner app = new AppRunner().installProviders();
        StartActivity splash = (StartActivity) app.launch();
        app.shot("online-1-splash");
        assertTrue(AppConfig.splashShowing);

        app.runUntil(MainActivity.class, 10);
        // "Glitch_Ad" is true in the stand-in's data: the start ids were copied and the ad shown
        assertTrue(splash.adReady);
        assertEquals(AppConfig.startNativeAdUnitId, AppConfig.interstitialAdUnitId);
        assertFalse(AppConfig.adShowing);
        app.shot("online-2-home");
        System.out.println("screens (online): " + app.screens);

        // a switch that is absent reads as off on both screens
        splash.adReady = false;
        FirebaseDatabase.getInstance().getReference("absent").addListenerForSingleValueEvent(new StartConfigListener(splash));
        // app.current is the home screen here, since runUntil stopped once MainActivity was up.
        FirebaseDatabase.getInstance().getReference("absent").addListenerForSingleValueEvent(new MainConfigListener((MainActivity) app.current));
        ShadowLooper.idleMainLooper();
        assertFalse(splash.adReady);
    }

    @Test
    public void offlineSplashOpensHomeAfterFiveSeconds() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the runner and the launch, so the splash sees no network from its first
        // check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRunner app = new AppRunner().installProviders();
        StartActivity splash = (StartActivity) app.launch();

        app.runUntil(MainActivity.class, 6);
        // Offline, the splash never asks for an ad.
        assertFalse(splash.adRequested);
        app.shot("offline-home");
        System.out.println("screens (offline): " + app.screens);
    }
}
