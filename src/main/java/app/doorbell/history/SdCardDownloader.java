/*
 * Holds the state of one clip download to local storage, which SdDownloadCallback and the retry
 * runnables read and change. prepareAndStart recreates the output file, resets the retry and
 * completion state and starts an asynchronous get. The retries reuse startDownload with the same
 * client, request and temporary file.
 */
package app.doorbell.history;

import app.util.DebugLog;
import app.util.MediaFileUtils;

import android.app.Activity;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.garmelix.doorbell.bean.HistoricalMsg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 负责从OSS下载历史消息到SD卡，包括失败重试处理
 */
public class SdCardDownloader {
    private final String tag = "HMSDCordPresenter";

    public interface SdDownloadListener {
        void onError();
        void onProgress(int percentage);
        void onComplete();
    }

    SdDownloadListener listener;

    HistoricalMsg msg;
    OSSAsyncTask downloadTask;
    RandomAccessFile file;
    Activity activity;
    boolean running = false;

    /**
     * retryCount counts consecutive failed or short responses; completed limits the listener to a
     * single onComplete.
     */
    int retryCount = 0;
    boolean completed = false;

    long offset = 0;
    long lastOffset = 0;

    public SdCardDownloader(Activity activity, HistoricalMsg msg, SdDownloadListener listener) {
        this.downloadTask = null;
        this.msg = msg;
        this.activity = activity;
        this.listener = listener;
        this.running = false;
    }

    /**
     * Deletes any file at the clip's recorded path and opens a new empty one for reading and
     * writing. If opening fails, the trace is printed and file keeps its previous value.
     */
    private void openOutputFile() {
        String path = MediaFileUtils.recordedVideoPath(activity, msg);
        DebugLog.logVerbose(tag, "path=" + path);
        File videoFile = new File(path);
        if (videoFile.exists()) {
            videoFile.delete();
        }
        try {
            file = new RandomAccessFile(videoFile, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    final void startDownload(final OSSClient oss, final GetObjectRequest get,
                             final File tmpFile) {
        // Each attempt replaces downloadTask, so the callback's cancel reaches the latest attempt.
        downloadTask = oss.asyncGetObject(get, new SdDownloadCallback(this, oss, get, tmpFile));
    }

    public void prepareAndStart(final OSSClient oss, final GetObjectRequest get,
                                final File tmpFile, String bucketName, final String fileName) {
        closeFile();
        openOutputFile();

        // Resetting here lets one instance be started again from a clean state.
        offset = 0;
        lastOffset = 0;
        completed = false;
        retryCount = 0;

        startDownload(oss, get, tmpFile);
    }

    public void release() {

    }

    public void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
