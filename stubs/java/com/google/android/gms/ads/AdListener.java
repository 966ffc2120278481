// Stand-in for the ad SDK's AdListener: told when an ad load fails (every load here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
