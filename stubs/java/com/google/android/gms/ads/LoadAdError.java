// Stand-in for the ad SDK's LoadAdError: the error every load answers with, as no ad network is reachable here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
