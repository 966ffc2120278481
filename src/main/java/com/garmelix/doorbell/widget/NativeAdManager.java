package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.content.Context;

/**
 * The native ad loader of the device list: the consent flow and ad loading of AdConsentManager,
 * under the names the device list uses.
 */
public class NativeAdManager extends AdConsentManager {

    /**
     * The device list's callback; its names lead to AdConsentManager's callbacks.
     */
    public interface AdLoadListener extends NativeAdCallback {
        void onAdsInitialized();

        void onAdFailed(String errorMessage);

        @Override
        default void onInitialized() {
            onAdsInitialized();
        }

        @Override
        default void onInitFailed(String msg) {
            onAdFailed(msg);
        }
    }

    private static NativeAdManager instance = null;

    private NativeAdManager(Context context) {
        super(context);
    }

    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdManager(context);
        }
        return instance;
    }

    // Asks for consent, then loads an ad for the unit
    public void loadNativeAd(Activity activity, String adUnitId, AdLoadListener listener, boolean proceedOnError) {
        init(activity, adUnitId, listener, proceedOnError);
    }

    // Loads another ad for the unit of the last loadNativeAd
    public void refreshNativeAd(AdLoadListener listener) {
        loadNativeAd(listener);
    }
}
