package player;

/**
 * Receives what the media player holder reports while a file plays: its duration, the position
 * every second, state changes and the end of playback.
 */
public abstract class PlaybackListener {
    public static final int INVALID = -1;
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int RESET = 2;
    public static final int COMPLETED = 3;

    public static String stateName(int state) {
        switch (state) {
            case PLAYING:
                return "PLAYING";
            case PAUSED:
                return "PAUSED";
            case RESET:
                return "RESET";
            case COMPLETED:
                return "COMPLETED";
            default:
                return "INVALID";
        }
    }

    public void onDurationReady(int duration) {
    }

    public void onProgress(int position) {
    }

    public void onStateChanged(int state) {
    }

    public void onPlaybackCompleted() {
    }

    public void logMessage(String message) {
    }
}
