// Stand-in for the private cn.coderfly media library's cloud-video player: plays a placeholder picture and silence, reporting progress like a player.
package cn.coderfly.mediacodec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicLong;

/**
 * play() (or data handed in through readData) starts a render thread that reports onStart,
 * onPerpare, the PCM format and then, every 100 ms of play time, onPlaying and a block of
 * silent PCM, and paints each surface grey. A clip played with play() lasts ten seconds; a clip
 * fed through readData ends when readData(null, 0) says the data is over. Nothing is decoded.
 */
public class EZCloudStoragePlayer {
    public interface Listener {
        void onStart();

        void onPerpare();

        void onPlaying(float nowTime);

        void onCached(float percent);

        void onCheckoutInfo(int sumTime, int allSecond, float nowTime);

        void onComplete();

        void onStop();

        void onError(int code, String message);

        void onPCMCallback(byte[] buffer, int pcmLen, float nowTime);

        void onPCMParamCallback(int sampleRate, int channel, int audioFormat);

        void onRenderNNInfo(String info);
    }

    private static final int CLIP_MS = 10000, STEP_MS = 100, SAMPLE_RATE = 8000;
    private final String cachePath;
    private Listener listener;
    private Surface surface, surface2;
    private int formatFlag;
    private String pKey;
    private volatile boolean running, paused, dataEnded, fed;
    private final AtomicLong fedBytes = new AtomicLong();
    private Thread thread;

    public EZCloudStoragePlayer(String keyId, String keySecret, String cachePath, boolean cached) {
        this.cachePath = cachePath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFormatFlag(int formatFlag) {
        this.formatFlag = formatFlag;
    }

    public void setPKey(String pKey) {
        this.pKey = pKey;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setSurface2(Surface surface2) {
        this.surface2 = surface2;
    }

    public void play(String endpoint, String bucket, String object) {
        start(false);
    }

    /**
     * Takes stream data to play; (null, 0) marks the end of the data.
     */
    public void readData(byte[] data, int len) {
        if (data == null) {
            dataEnded = true;
            return;
        }
        fedBytes.addAndGet(len);
        if (!running) {
            start(true);
        }
    }

    public void pause(boolean pause) {
        paused = pause;
    }

    public void stop() {
        boolean was = running;
        running = false;
        if (was && listener != null) {
            listener.onStop();
        }
    }

    public void release() {
        running = false;
        listener = null;
    }

    private synchronized void start(boolean fedMode) {
        if (running) {
            return;
        }
        fed = fedMode;
        dataEnded = false;
        running = true;
        thread = new Thread(this::renderLoop, "EZCloudStoragePlayer");
        thread.start();
    }

    private void renderLoop() {
        Listener l = listener;
        if (l == null) {
            running = false;
            return;
        }
        l.onStart();
        l.onPerpare();
        l.onPCMParamCallback(SAMPLE_RATE, 1, 2);
        l.onCheckoutInfo(CLIP_MS / 1000, CLIP_MS / 1000, 0f);
        int played = 0;
        byte[] silence = new byte[SAMPLE_RATE * 2 * STEP_MS / 1000];
        while (running) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                break;
            }
            if (paused) {
                continue;
            }
            played += STEP_MS;
            float now = played / 1000f;
            draw(surface);
            draw(surface2);
            if (listener == null) {
                break;
            }
            listener.onPlaying(now);
            listener.onCached(Math.min(1f, played / (float) CLIP_MS));
            listener.onPCMCallback(silence, silence.length, now);
            if (fed ? dataEnded : played >= CLIP_MS) {
                running = false;
                listener.onComplete();
            }
        }
    }

    private void draw(Surface target) {
        if (target == null || !target.isValid()) {
            return;
        }
        try {
            Canvas canvas = target.lockCanvas(null);
            canvas.drawColor(Color.DKGRAY);
            target.unlockCanvasAndPost(canvas);
        } catch (Exception ignored) {
        }
    }
}
