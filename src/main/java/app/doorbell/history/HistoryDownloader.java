/*
 * Streams one recorded clip from OSS object storage into memory and hands it to a listener piece
 * by piece. download cancels any running request and deletes the clip's cached file. It then
 * builds an STS-authenticated client on a new thread and, 200 ms later on the handler, calls
 * downloadObject. The asynchronous ranged get either delivers the body in 1024-byte blocks through
 * onChunk followed by onComplete, or calls onFailure2 and logs the service error. The oss and
 * downloadTask fields are shared by these steps, and each new download replaces both.
 */
package app.doorbell.history;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ApiUrls;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.garmelix.doorbell.bean.HistoricalMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class HistoryDownloader {
    private final String tag = "HMMPresenter";

    /**
     * Called from the get's completion callback, either as onChunk zero or more times followed by
     * onComplete or onFailure2, or as onFailure2 alone.
     */
    public interface DownloadListener {
        void onChunk(byte[] data);
        void onComplete();
        void onFailure2();
    }

    Context context;
    Handler handler;
    DownloadListener listener;

    OSSAsyncTask downloadTask;
    OSS oss;

    String filePath;
    boolean downloading = false;

    private boolean ready = true;
    private static final Object lock = new Object();
    private LinkedList<byte[]> chunks = new LinkedList<byte[]>();

    boolean started = false;
    byte[] buffer = new byte[0];
    int progress = 0;
    int offset = 0;

    boolean idle = true;
    boolean stopped = false;

    public HistoryDownloader(Context context, Handler handler, DownloadListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        // Makes sure the video cache directory exists before any clip path under it is used;
        // mkdirs also creates missing parents, and its result is not checked.
        String videoPath = AppUtils.getCachePath(context) + ApiUrls.videoCachePath;
        File videoDirectory = new File(videoPath);
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }
    }

    public void clearChunks() {
        chunks.clear();
    }

    public void download(final HistoricalMsg msg, boolean keepFile) {
        // prepareFile runs after cancelDownload, so the cancelled flag that cancelDownload sets
        // ends up false again for the new request.
        cancelDownload();
        prepareFile(msg, keepFile);
        new Thread() {
            @Override
            public void run() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        ApiUrls.eventAccessKeyId,
                        ApiUrls.eventAccessKeySecret,
                        ApiUrls.eventSecurityToken
                );
                // The client is stored in the shared oss field before the runnable is posted, so
                // downloadObject reads this new client.
                oss = new OSSClient(context, msg.getEndpoint(), credentialProvider);
                // downloadObject runs 200 ms later on the handler's looper thread, not on this
                // short-lived thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startObjectDownload(msg);
                    }
                }, 200);
            }

            private void startObjectDownload(HistoricalMsg msg) {
                downloadObject(msg.getBucket(), msg);
            }
        }.start();
    }

    public void downloadObject(String bucketName, final HistoricalMsg msg) {
        GetObjectRequest get = new GetObjectRequest(bucketName, msg.getFileName());
        // Asks only for bytes from offset 0 up to the message's recorded length.
        Range range = new Range(0, msg.getLength());
        get.setRange(range);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                onProgressfunc(request, currentSize, totalSize);
            }
        });
        // idle stays false while the request is pending and becomes true once a response arrives.
        ready = true;
        idle = false;

        downloadTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                int len = 0;
                byte[] buf = new byte[1024];
                downloading = true;
                ready = true;
                idle = true;
                HistoryDownloader.this.clearChunks();
                try {
                    // Reading stops at end of stream or when downloading is cleared. Each block is
                    // copied into an array of exactly len bytes because buf is overwritten by the
                    // next read, so a final read of 300 bytes yields a 300-byte chunk.
                    while ((len = inputStream.read(buf)) != -1 && downloading) {
                        byte[] tmp = new byte[len];
                        System.arraycopy(buf, 0, tmp, 0, len);
                        listener.onChunk(tmp);
                    }
                    // Reached on either kind of loop exit; an IOException skips it, and then the
                    // listener gets onFailure2 instead.
                    listener.onComplete();
                    downloading = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read broken off by cancelDownload is no failure.
                    if (!cancelled) {
                        listener.onFailure2();
                    }
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request,
                                  ClientException clientExcepion, ServiceException serviceException) {
                listener.onFailure2();
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                    DebugLog.logError("RequestId", serviceException.getRequestId());
                    DebugLog.logError("HostId", serviceException.getHostId());
                    DebugLog.logError("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    private static void onProgressfunc(GetObjectRequest request, long currentSize, long totalSize) {

    }

    protected synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    boolean cancelled = false;

    protected void prepareFile(HistoricalMsg msg, boolean keepFile) {
        setCancelled(false);
        filePath = MediaFileUtils.recordedVideoPath(context, msg);
        MediaFileUtils.deleteFile(filePath);
    }

    /**
     * Does nothing before the first download. downloadTask is not cleared afterwards, so later
     * calls cancel the same task again.
     */
    public void cancelDownload() {
        if (downloadTask == null) {
            return;
        }
        downloadTask.cancel();
        setCancelled(true);
    }
}
