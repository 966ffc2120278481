package player;

import android.view.SurfaceHolder;

/**
 * What the SD-card playback screen asks of its player.
 */
public interface PlaybackController {
    void setDataSource(String path);

    void setDisplay(SurfaceHolder holder);

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(int position);

    void release();
}
