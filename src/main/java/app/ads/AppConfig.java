/*
 * Holds process-wide mutable state as static fields: ad unit IDs, loaded ads, navigation flags,
 * service URLs and screen metrics. These fields are shared by the activities and listeners in
 * app.ads. The config listeners copy the start-prefixed IDs into the active ID fields, and
 * loadInterstitial builds an interstitial from interstitialAdUnitId. The click listeners read
 * showAds, adIntervalSeconds and interstitialAd to decide whether to show that ad before
 * navigating. Because every field is static, the values persist across activities for the life of
 * the process and start again from these initial values when the process restarts.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class AppConfig {
    public static boolean adsLoaded = false;
    public static AdView bannerAd;
    public static int index = 0;
    public static boolean startReady = false;
    public static boolean mainReady = false;
    public static float ratio;
    public static UnifiedNativeAd exitNativeAd;
    public static UnifiedNativeAd homeNativeAd;
    public static UnifiedNativeAd cachedNativeAd;
    public static boolean shareFlag = false;
    public static ArrayList<Integer> itemIds = new ArrayList<Integer>();
    public static ArrayList<Integer> itemIndexes = new ArrayList<Integer>();
    public static boolean openMycreation = false;
    public static String selectMusicLabel = "Select Music";
    public static boolean openedFromHome = false;
    public static String pendingUrl = "";
    public static String pendingName = "";
    public static String pendingTitle = "";

    public static String effectFilterUrl = "https://media-host.example/glitch_video/text_effectfilter.php";
    public static String effectSelected = "";
    public static String selectedEffect = "";
    public static String pendingPath = "";
    public static String transitionCategoryUrl = "https://media-host.example/glitch_video/text_effecttransitioncategory.php";
    public static String transitionDataUrl = "https://media-host.example/glitch_video/text_effecttransitiondata.php";

    public static int retryCount;
    /**
     * Minimum gap in seconds between interstitials. Click listeners compare it with the current
     * time minus the "mytime" preference: 75 seconds elapsed passes, 59 does not.
     */
    public static int adIntervalSeconds = 60;
    public static String serviceUrl = "https://www.media-host.example/third_party_service/app_service.php";
    public static String privacyPolicyUrl = "https://policy.example/privacy-policy";
    public static String primaryAdUnitId = "";
    public static String secondaryAdUnitId = "";
    public static String startAdUnitId = "";
    public static String startAdUnitIdAlt = "";
    public static String interstitialAdUnitId = "";
    public static String nativeAdUnitId = "";
    public static String mainAdUnitId = "YOUR_MAIN_AD_UNIT_ID";
    public static String backupAdUnitId = "YOUR_BACKUP_AD_UNIT_ID";
    public static String startBannerAdUnitId = "YOUR_START_BANNER_AD_UNIT_ID";
    public static String startInterstitialAdUnitId = "YOUR_START_INTERSTITIAL_AD_UNIT_ID";
    public static String startNativeAdUnitId = "YOUR_START_NATIVE_AD_UNIT_ID";
    public static String startRewardAdUnitId = "YOUR_START_REWARD_AD_UNIT_ID";
    /**
     * Replaced by each loadInterstitial call. Click listeners check it for null and isLoaded
     * before showing it.
     */
    public static InterstitialAd interstitialAd;

    public static ArrayList<AppItem> topApps = new ArrayList<AppItem>();

    public static String pendingFilter = "";
    /**
     * Must not be null, because the click listeners unbox it directly in an if.
     */
    public static Boolean showAds = true;
    /**
     * Set to true just before an interstitial is shown, and to false when the ad closes, fails to
     * load or is skipped.
     */
    public static boolean adShowing = false;
    public static boolean splashShowing = false;
    public static int screenWidth;
    public static float screenDensity;
    /**
     * Creates a new InterstitialAd on each call and starts loading it with a default request. The
     * new instance has no listener, so callers must attach listeners after this returns. It uses
     * whatever interstitialAdUnitId holds at call time, so the config listeners assign that field
     * first.
     */
    public static void loadInterstitial(Context context) {
        AppConfig.interstitialAd = new InterstitialAd(context);
        AppConfig.interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        AppConfig.interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * active network, for example with no connectivity at all, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
