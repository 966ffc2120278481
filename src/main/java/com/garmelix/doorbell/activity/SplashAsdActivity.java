/*
 * Runs the launch screen: it reads ad settings from the application's ad JSON, may show an
 * app-open ad after a consent check, then opens StartActivity or Devices depending on whether a
 * session id is stored. Several routes end in goToNextScreen: the 5-second countdown, a failed ad
 * load, consent that does not allow ads, a closed ad, a tap on the background, or a display mode
 * other than 1. isAdRequesting and isAdShowing keep an ad from being loaded or shown twice.
 * dismissListener, cleared in onStop, decides whether a closing ad still navigates. Launch extras
 * read in onResume are passed on to Devices.
 */
package com.garmelix.doorbell.activity;

import app.binding.SplashActivityBinding;
import app.util.ActivityStack;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.AdConsentManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SplashAsdActivity extends BaseActivity {

    private SplashActivityBinding binding;

    /**
     * Intents carrying this action are skipped by readActionExtras.
     */
    private final String handledAction = "android.intent.action.MAIN.handled";

    private String sessionId = "";

    private String udid = "";

    private String action = "";

    /**
     * Stays 0 unless a launch intent supplies a "time" extra that can be read as a long or parsed
     * from a string.
     */
    private long actionTime = 0;

    private final String logTag = "JJJJJJ5";

    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private final AtomicBoolean consentObtained = new AtomicBoolean(false);

    /**
     * How long the splash waits for an ad before moving on regardless.
     */
    private final long timeoutMillis = 5000;

    private CountDownTimer countDownTimer = null;

    private AdConsentManager consentManager;

    /**
     * Replaced by the "unit" value from the ad config when present.
     */
    private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public AppOpenAd appOpenAd = null;

    private boolean isAdRequesting = false;

    private boolean isAdShowing = false;

    /**
     * Set when an ad finishes loading; isAdFresh measures age from it, and it stays 0 for an ad
     * taken over from DoorbellApplication.
     */
    private long adLoadTime = 0;

    /**
     * Non-null only while a closing ad should still lead to the next screen; onStop sets it to
     * null.
     */
    private AdDismissListener dismissListener = null;

    /**
     * Only the value 1 from the "display" key enables the ad path; any other value goes straight
     * to the next screen.
     */
    int displayMode = 0;

    /**
     * From "home_back"; 0 makes a relaunch through onNewIntent skip ads, and the value is
     * forwarded to Devices as "homeBack".
     */
    int homeBackMode = 0;

    int hotInterval = 0;

    int displayInterval = 0;

    /**
     * Safe to call repeatedly; the timer is cancelled and dropped so a later onFinish cannot fire
     * goToNextScreen.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDown() {
        DebugLog.logError(logTag, "倒计时开始");
        // With a 5000 ms total and a 1000 ms tick, onTick only logs, and onFinish forces
        // navigation about five seconds after start unless an ad load result cancels it first.
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                DebugLog.logError(logTag, "倒计时onTick");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                DebugLog.logError(logTag, "倒计时onFinish");
                goToNextScreen();
            }
        }.start();
    }

    /**
     * Only a plain ACTION_MAIN intent that carries "udid", "action" and "time" overwrites the
     * stored values; a null intent, the handled action or any other action leaves them unchanged.
     */
    private void readActionExtras(Intent mIntent) {
        if (mIntent == null) {
            return;
        }
        if (handledAction.equals(mIntent.getAction())) {
            return;
        }

        if (!Intent.ACTION_MAIN.equals(mIntent.getAction())) {
            return;
        }
        Bundle extras = mIntent.getExtras();
        if (extras != null) {
            if (extras.getString("udid") != null &&
                    extras.getString("action") != null && extras.containsKey("time")) {
                udid = extras.getString("udid");
                action = extras.getString("action");
                // Reset first, so a "time" that cannot be read as a long or parsed as a number
                // leaves 0; parse errors are swallowed.
                actionTime = 0;
                try {
                    actionTime = extras.getLong("time");
                } catch (Exception e) {
                    try {
                        actionTime = Long.parseLong(extras.getString("time"));
                    } catch (Exception ex) {
                    }
                } finally {
                    // the time extra may also arrive as a string
                    if (actionTime == 0) try {
                        actionTime = Long.parseLong(extras.getString("time"));
                    } catch (Exception ex) {
                    }
                }

                // The action string and time are also copied into the application-wide fields as
                // they stand.
                DoorbellApplication.notificationAction = action;
                DoorbellApplication.notificationTime = actionTime;
            }
        }
    }

    /**
     * Each key read from the "ad" object replaces the current value, and absent keys keep it; an
     * exception stops reading at that key, so values read earlier still apply. fromStart is true
     * only from onNewIntent, where home_back 0 skips ads entirely.
     */
    private void loadAdConfig(boolean fromStart) {
        try {
            JSONObject msg = DoorbellApplication.loadAdsJson(this);
            if (msg != null) {
                if (msg.has("ad")) {
                    JSONObject adMsg = msg.getJSONObject("ad");
                    if (adMsg.has("display")) {
                        displayMode = adMsg.getInt("display");
                    }
                    if (adMsg.has("unit")) {
                        adUnitId = adMsg.getString("unit");
                    }
                    if (adMsg.has("home_back")) {
                        homeBackMode = adMsg.getInt("home_back");
                    }
                    if (adMsg.has("display_interval")) {
                        displayInterval = adMsg.getInt("display_interval");
                    }
                    if (adMsg.has("hot_interval")) {
                        hotInterval = adMsg.getInt("hot_interval");
                    }
                }
            }
        } catch (Exception e) {
        }
        if (fromStart) {
            if (homeBackMode == 0) {
                goToNextScreen();
                return;
            }
        }
        if (displayMode == 1) {
            // The listener checks itself, so once onStop has set dismissListener to null a closing
            // ad no longer triggers navigation.
            dismissListener = new AdDismissListener() {
                @Override
                public void onAdClosed() {
                    if (dismissListener != null) {
                        goToNextScreen();
                    }
                }
            };
            // An ad already held by DoorbellApplication is shown at once, with no countdown or
            // consent request.
            AppOpenAd cachedAd = DoorbellApplication.appOpenAd;
            if (cachedAd != null) {
                appOpenAd = cachedAd;
                showAppOpenAd();
                return;
            }
            // The countdown starts before consent is requested, so a consent form that never
            // returns still ends the splash after five seconds.
            startCountDown();
            SplashAsdActivity activity = this;
            consentManager = AdConsentManager.getInstance(getApplicationContext());
            consentManager.requestConsent(this, formError -> activity.onConsentResult(formError));
        } else {
            goToNextScreen();
        }
    }

    private void initAdsInBackground() {
        SplashAsdActivity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.initMobileAds();
            }
        }).start();
    }

    private boolean isAdCached() {
        // Example: an ad loaded three hours ago is cached, while one loaded five hours ago is
        // older than 4 × 3,600,000 = 14,400,000 ms and counts as missing.
        return appOpenAd != null && isAdFresh(4);
    }

    private void onConsentResult(FormError formError) {
        try {
            // On a form error this returns quietly; the running countdown then moves the user on.
            if (formError != null) {
                return;
            }
            if (consentManager == null) {
                return;
            }
            consentObtained.set(true);

            // When consent allows ads, SDK setup and loading continue on a background thread;
            // otherwise the splash moves on at once.
            if (consentManager.canRequestAds()) {
                initAdsInBackground();
                return;
            }

            goToNextScreen();
        } catch (Exception e) {
        }
    }

    private void requestAdOnUiThread() {
        loadAppOpenAd();
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Runs on the background thread from initAdsInBackground; the load request is posted to the UI
     * thread right after initialize is called.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                SplashAsdActivity.onAdsInitialized(status);
            }
        });
        SplashAsdActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestAdOnUiThread();
            }
        });
    }

    private void loadAppOpenAd() {
        DebugLog.logDebug(logTag, "onAdLoading.");
        // Skips a second request while one is in flight or while a loaded ad is still under four
        // hours old.
        if (isAdRequesting || isAdCached()) {
            return;
        }
        isAdRequesting = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenAd.load(
                this, adUnitId, adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        DebugLog.logDebug(logTag, "onAdLoaded");

                        appOpenAd = ad;
                        isAdRequesting = false;

                        // The load time is recorded before tryShowAd because tryShowAd checks
                        // freshness through isAdCached.
                        adLoadTime = (new Date()).getTime();
                        // Cancelling the countdown keeps the timeout from navigating away while
                        // the ad is being shown.
                        cancelCountDown();
                        tryShowAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        isAdRequesting = false;

                        // A failed load ends the splash immediately rather than waiting for the
                        // timeout.
                        cancelCountDown();
                        goToNextScreen();
                    }
                });
    }

    private void showAppOpenAd() {
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dismissal and show failure both drop the ad and the showing flag,
                            // then hand control to dismissListener, which navigates only while it
                            // is still set.
                            appOpenAd = null;
                            isAdShowing = false;
                            if (dismissListener != null) {
                                dismissListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isAdShowing = false;
                            if (dismissListener != null) {
                                dismissListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
            // Set before show so a tryShowAd arriving meanwhile returns early.
            isAdShowing = true;
            appOpenAd.show(this);
        }
    }

    private void tryShowAd() {
        if (isAdShowing) {
            return;
        }
        // A missing or stale ad closes the flow through the listener, then requests a fresh load
        // when consent permits.
        if (!isAdCached()) {
            dismissListener.onAdClosed();
            if (consentManager.canRequestAds()) {
                loadAppOpenAd();
            }
            return;
        }
        showAppOpenAd();
    }

    private void goToNextScreen() {
        cancelCountDown();
        if (!isLoading.compareAndSet(false, true)) {
            return;
        }
        // Navigation runs 200 ms later, after any pending countdown is cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sessionId = PreferenceUtils.getString(SplashAsdActivity.this, "session_id", "");
                if (TextUtils.isEmpty(sessionId)) {
                    // The activity stack is cleared before the next screen starts, so both
                    // branches leave it as the only new screen; an empty "session_id" preference
                    // selects StartActivity.
                    ActivityStack.getInstance().finishAllActivities();
                    Intent intent = new Intent(SplashAsdActivity.this, StartActivity.class);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    startActivity(intent);
                    finish();
                } else {
                    ActivityStack.getInstance().finishAllActivities();
                    // The launch extras read earlier and the home-back mode travel to Devices.
                    Intent intent = new Intent(SplashAsdActivity.this, Devices.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("action", action);
                    intent.putExtra("time", actionTime);
                    intent.putExtra("homeBack", homeBackMode);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    startActivity(intent);
                    finish();
                }
            }
        }, 200);
    }

    private boolean isAdFresh(long numHours) {
        long dateDifference = (new Date()).getTime() - adLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    public interface AdDismissListener {
        void onAdClosed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later the layout is drawn behind transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        binding = SplashActivityBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Tapping the splash background skips any ad and countdown.
        binding.splashBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen();
            }
        });

        // false means the first launch always follows the display setting, regardless of
        // homeBackMode.
        loadAdConfig(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            consentManager = null;
            appOpenAd = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ad config is read before setIntent; the new intent's extras are then picked up by
        // onResume, which runs after onNewIntent.
        loadAdConfig(true);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on every resume, so the current intent is checked again each time the
        // splash returns to the foreground.
        readActionExtras(getIntent());
        if (displayMode == 1 && dismissListener == null && !isLoading.get()) {
            dismissListener = this::goToNextScreen;
            if (!isAdShowing) {
                startCountDown();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the listener first means an ad closing after the activity stops does not
        // navigate; the countdown is cancelled for the same reason.
        dismissListener = null;
        cancelCountDown();
        handleAdRequest(homeBackMode, adUnitId);
    }
}
