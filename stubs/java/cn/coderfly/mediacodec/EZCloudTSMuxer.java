// Stand-in for the private cn.coderfly media library's TS muxer: writes the stream data it is fed to the output file(s) unchanged.
package cn.coderfly.mediacodec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * start() opens the output file (and the second one for two-camera clips) and a writer thread
 * that appends every block handed to readData; readData(null, 0) ends the stream, after which
 * onStop is reported. No remuxing is done.
 */
public class EZCloudTSMuxer {
    public interface Listener {
        void onStart(int code, String path);

        void onRunning(float progress);

        void onStop();
    }

    private static final byte[] END = new byte[0];
    private final String path, secondPath;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private Listener listener;
    private volatile boolean running;

    public EZCloudTSMuxer(String path) {
        this(path, null);
    }

    public EZCloudTSMuxer(String path, String secondPath) {
        this.path = path;
        this.secondPath = secondPath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFormatFlag(int formatFlag) {
    }

    public void setPKey(String pKey) {
    }

    public void setPixelFormat(int pixelFormat) {
    }

    public void start() {
        running = true;
        new Thread(this::writeLoop, "EZCloudTSMuxer").start();
    }

    public void readData(byte[] data, int len) {
        if (data == null) {
            queue.offer(END);
            return;
        }
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        queue.offer(copy);
    }

    public void stop() {
        queue.offer(END);
    }

    public void release() {
        running = false;
        listener = null;
    }

    private void writeLoop() {
        long written = 0;
        try (FileOutputStream out = new FileOutputStream(path);
             FileOutputStream out2 = secondPath == null ? null : new FileOutputStream(secondPath)) {
            if (listener != null) {
                listener.onStart(0, path);
            }
            while (running) {
                byte[] block = queue.take();
                if (block == END) {
                    break;
                }
                out.write(block);
                if (out2 != null) {
                    out2.write(block);
                }
                written += block.length;
                if (listener != null) {
                    listener.onRunning(written);
                }
            }
        } catch (IOException | InterruptedException e) {
            if (listener != null) {
                listener.onStart(-1, path);
            }
        }
        running = false;
        if (listener != null) {
            listener.onStop();
        }
    }
}
