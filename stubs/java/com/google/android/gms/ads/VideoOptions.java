// Stand-in for the ad SDK's VideoOptions: options for native video ads (unused, as no ad loads here).
package com.google.android.gms.ads;

public final class VideoOptions {
    VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
