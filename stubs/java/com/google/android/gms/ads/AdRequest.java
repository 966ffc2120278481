// Stand-in for the ad SDK's AdRequest: an empty request, as no targeting is set by the callers.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
