/*
 * Watches system settings and reports the music stream's volume, as a ratio from VolumeLevel, to a
 * listener. register reads and reports the current ratio once, then subscribes to Settings.System
 * and its descendant URIs. Each onChange rereads the ratio and notifies the listener only when the
 * ratio differs from the last value sent. lastVolume is the state these paths share, and
 * unregister stops the callbacks.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeLevel volumeLevel;
    private final VolumeListener listener;

    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeLevel volumeLevel, VolumeListener listener) {
        super(handler);

        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeLevel = volumeLevel;
        this.listener = listener;
    }

    private boolean hasChanged(float newVolume) {
        // Exact float comparison works here because equal integer volumes always give the same
        // ratio, so changes to unrelated settings are filtered out.
        return newVolume != lastVolume;
    }

    private float readVolumeRatio() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volumeLevel.getVolumeRatio(currentVolume, maxVolume);
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    public void register() {
        lastVolume = readVolumeRatio();
        notifyListener();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float newVolume = readVolumeRatio();
        if (hasChanged(newVolume)) {
            lastVolume = newVolume;
            notifyListener();
        }
    }

}
