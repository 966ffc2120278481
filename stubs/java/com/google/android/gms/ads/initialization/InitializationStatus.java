// Stand-in for the ad SDK's InitializationStatus: handed to the listener when initialisation ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
