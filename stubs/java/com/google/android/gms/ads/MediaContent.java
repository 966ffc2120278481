// Stand-in for the ad SDK's MediaContent: the main image or video of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
