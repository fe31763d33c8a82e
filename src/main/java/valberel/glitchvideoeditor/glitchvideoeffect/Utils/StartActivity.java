/*
 * Splash screen that records display width and density into AppConfig and then moves on to
 * MainActivity. With network it reads the "Glitch_Ad" settings from Firebase Realtime Database
 * through StartConfigListener and starts a ten-second timer whose ticks may load an interstitial
 * once adReady is true; the timer's finish opens MainActivity unless skipNavigation is set.
 * Without network it opens MainActivity after five seconds. adReady and skipNavigation are public
 * flags read by the timer, and nothing in this class sets them.
 */
package valberel.glitchvideoeditor.glitchvideoeffect.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import helper.shared.lang.locale.LocaleHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;

import app.ads.AdCloseListener;
import app.ads.StartConfigListener;
import app.ads.AppConfig;

/**
 * Start Page Activity
 * Use to launch MainActivity
 */
public class StartActivity extends Activity {

    /**
     * Guards creation so only one interstitial request is made, however many ticks see adReady.
     */
    public boolean adRequested=false;
    public InterstitialAd interstitialAd;
    public boolean skipNavigation = false;
    public boolean adReady = false;

    /**
     * CountDown timer so that if ad fails it shows splash for 10secs
     */
    public CountDownTimer splashTimer = new CountDownTimer(10000, 1000) {
        // Ticks each second over 10000 ms and does nothing while adReady is false; the first tick
        // with adReady creates and loads the interstitial, and each later tick attaches a new
        // AdCloseListener.
        @Override
        public void onTick(long millisUntilFinished) {
            if (adReady) {
                if (!adRequested) {
                    interstitialAd = new InterstitialAd(StartActivity.this);
                    interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    adRequested=true;
                }
                interstitialAd.setAdListener(new AdCloseListener(StartActivity.this));
            }
        }

        @Override
        public void onFinish() {
            splashTimer.cancel();

            // skipNavigation lets other code stop the timed move to MainActivity; when the move
            // goes ahead, splashShowing is cleared first.
            if(!skipNavigation) {
                AppConfig.splashShowing = false;
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Loads the "Glitch_Ad" start ad settings
     */
    public void loadStartAd() {
        // A single-value read, so StartConfigListener gets one snapshot of "Glitch_Ad" and no
        // later changes.
        FirebaseDatabase.getInstance().getReference("Glitch_Ad").addListenerForSingleValueEvent(new StartConfigListener(this));
    }

    @Override
    public void attachBaseContext(Context context) {
        // Same locale setup as the share screen: the saved code, "en" by default, applied by
        // wrapping on API 24 and up or by updating the Resources configuration below that.
        String language = context.getSharedPreferences("modeoneuvs", Context.MODE_PRIVATE).getString("language", "en");

        Locale locale = LocaleHelper.localeFromCode(language);

        if (Build.VERSION.SDK_INT >= 24) {
            context = LocaleHelper.wrapWithLocale(context, locale);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.attachBaseContext(context);
    }

    /**
     * The empty override ignores the back key, so the splash cannot be left early.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page);

        // Marks the splash as showing; the timer's finish clears it before navigating.
        AppConfig.splashShowing = true;

        /*
         * Screen width and density
         */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Stored in static AppConfig fields, where other classes can read them.
        AppConfig.screenWidth = displayMetrics.widthPixels;
        AppConfig.screenDensity = displayMetrics.density;

        if (AppConfig.isNetworkAvailable(this)) {
            loadStartAd();
            //starts count down timer so that if the ad load fails it shows the splash screen for 10sec
            splashTimer.start();
        }
        else
        {
            // If no internet, delay the splash screen for 5 seconds
            Handler handler = new Handler(Looper.getMainLooper());
            // This path does not touch AppConfig.splashShowing, which stays true from onCreate.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }, 5000);
        }

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
