package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.garmelix.doorbell.DoorbellApplication;

import app.util.DebugLog;

import java.util.Locale;

/**
 * The {@link AdConsentManager} class is used to request consent information and load a consent form
 * if necessary.
 */
public class AdConsentManager {

    /**
     * Created on the first getInstance call. Later calls return it and ignore their context.
     */
    private static AdConsentManager instance = null;
    Activity activity = null;
    public String adUnitId;
    NativeAdCallback callback;
    public String logTag = ">>>*HMS";
    private final ConsentInformation consentInformation;

    /**
     * onInitFailed receives both consent failures and native ad load failures.
     */
    public interface NativeAdCallback {
        public void onInitialized();

        public void onInitFailed(String msg);

        public void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Creates a new {@code AdConsentManager} instance.
     *
     * @param context a {@link Context}
     */
    protected AdConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Gets an instance of the {@code AdConsentManager}.
     *
     * @param context a {@link Context}
     * @return an instance of {@code AdConsentManager}
     */
    public static AdConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConsentManager(context);
        }
        return instance;
    }

    // Implement a call to the SDK's {@link ConsentInformation#canRequestAds()} method to return the consent status.
    public boolean canRequestAds() {
        return this.consentInformation.canRequestAds();
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    public void requestConsent(
            Activity activity, ConsentFormCallback consentFormCallback) {

        // For testing purposes, you can force a DebugGeography of EEA or NOT_EEA.
        ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(activity).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).build();
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().build();

        // Consent status is refreshed before any form is shown. On success the form loads and
        // shows only if required; on failure the error goes straight to the callback.
        this.consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                    loadConsentForm(activity, consentFormCallback);
                },
                (ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
                    notifyRequestError(consentFormCallback, requestConsentError);
                });
    }

    // Implement a call to the SDK's {@link UserMessagingPlatform#loadAndShowConsentFormIfRequired} method to load and show a consent form if necessary.
    private static void loadConsentForm(
            Activity activity, ConsentFormCallback callback) {
        // The listener also fires with a null error when no form is needed or it closes normally,
        // so onConsentFormError marks the end of the flow, not only failures.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                loadAndShowError -> {
                    notifyFormError(callback, loadAndShowError);
                });
    }

    private static void notifyRequestError(ConsentFormCallback callback, FormError error) {
        callback.onConsentFormError(error);
    }

    private static void notifyFormError(ConsentFormCallback callback, FormError error) {
        callback.onConsentFormError(error);
    }

    /**
     * A callback for returning errors from the {@code AdConsentManager}.
     */
    public interface ConsentFormCallback {
        void onConsentFormError(@Nullable FormError error);
    }

    /**
     * Runs once at the end of the consent flow, with error null when nothing failed. With
     * proceedOnError false, onInitFailed is reported only when error is not null.
     */
    private void handleInitResult(boolean proceedOnError, NativeAdCallback callback, @Nullable FormError error) {
        if (error != null) {
            String msg = String.format("%s: %s", error.getErrorCode(), error.getMessage());
            DebugLog.logError(logTag, msg);
        }
        if (proceedOnError || error == null) {
            this.onInitSuccess(callback);
        } else {
            if (callback != null) {
                callback.onInitFailed("初始化失败");
            }
        }
    }

    /**
     * Uses the activity and adUnitId stored by init(), so init must run first. Video ads start
     * muted, and load failures reach onInitFailed with the ad error message.
     */
    public void loadNativeAd(NativeAdCallback nativeCallback) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, this.adUnitId);
        // OnLoadedListener implementation.
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        if (nativeCallback != null) {
                            nativeCallback.onNativeAdLoaded(nativeAd);
                        }
                    }
                });

        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        String error =
                                String.format(
                                        Locale.getDefault(),
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage());
                        Log.e(logTag, error);
                        if (nativeCallback != null) {
                            nativeCallback.onInitFailed(loadAdError.getMessage());
                        }
                    }
                };

        AdLoader adLoader = builder.withAdListener(adListener).build();

        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * These fields belong to the shared instance, so a later init replaces the activity, unit ID
     * and callback of earlier calls.
     */
    public void init(Activity activity, String adUnitId, NativeAdCallback callback, boolean proceedOnError) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.callback = callback;
        this.requestConsent(activity, consentError -> handleInitResult(proceedOnError, callback, consentError));
    }

    /**
     * Acts on the stored callback rather than the parameter; when none was stored, nothing is
     * notified and no ad loads.
     */
    public void onInitSuccess(NativeAdCallback callback) {
        if (this.callback != null) {
            this.callback.onInitialized();
            this.loadNativeAd(this.callback);
        }
    }
}
