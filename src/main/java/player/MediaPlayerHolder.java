/*
 * Wraps one MediaPlayer at a time for a local file and pushes its events to the listener set by
 * setProgressCallback. setDataSource must come first: it releases any old player, prepares the new
 * one synchronously and reports the duration. Until then, play, pause and seekTo do nothing and
 * isPlaying returns false. A main-looper handler reposts progressTask each second while playing,
 * and completion, pause and release remove it. The surface given to setDisplay is kept, so it is
 * attached whether it arrives before or after the file.
 */
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Plays a local video file with MediaPlayer and reports to a PlaybackListener: the duration once
 * the file is prepared, the position every second while playing, each state change and the end.
 */
public class MediaPlayerHolder implements PlaybackController {
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private SurfaceHolder display;

    /**
     * Reports the position and reposts itself only while the player is playing, so the loop ends
     * by itself once playback stops.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public MediaPlayerHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setProgressCallback(PlaybackListener listener) {
        this.listener = listener;
    }

    private void state(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void setDataSource(String path) {
        // Releasing first frees the previous player and, if there was one, reports RESET before
        // the new file loads.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            state(PlaybackListener.COMPLETED);
            if (listener != null) {
                listener.onPlaybackCompleted();
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.prepare();
            if (listener != null) {
                listener.onDurationReady(mediaPlayer.getDuration());
                listener.logMessage("prepared " + path);
            }
        } catch (Exception e) {
            // A failed set or prepare is logged and the half-built player released, so mediaPlayer
            // is null again and later calls are no-ops.
            if (listener != null) {
                listener.logMessage("cannot play " + path + ": " + e.getMessage());
            }
            release();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            state(PlaybackListener.PLAYING);
            // Removing before posting keeps a single progress chain, even if play is reached again
            // while a post is still pending.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            state(PlaybackListener.PAUSED);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            state(PlaybackListener.RESET);
        }
    }
}
