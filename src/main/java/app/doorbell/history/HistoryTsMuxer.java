/*
 * Downloads a recorded clip from OSS object storage and feeds it to an EZCloudTSMuxer, which
 * writes one or two local files and reports its running time. playRemote and playAndSave stop any
 * current playback, set up the muxer and build an STS-authenticated client on a new thread. Then,
 * 200 ms later on the handler, they call downloadObject, which pushes the response into the muxer
 * in 2048-byte reads. When the muxer stops by itself, onStop optionally copies the files to the
 * gallery, reports their paths and calls stopPlayback, which releases the muxer and deletes the
 * primary file when it was copied. The muxer, oss, downloadTask and the stopped and downloading
 * flags are shared across these threads and callbacks.
 */
package app.doorbell.history;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ApiUrls;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.text.TextUtils;

import cn.coderfly.mediacodec.EZCloudTSMuxer;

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

public class HistoryTsMuxer {
    private final String tag = "HMMPresenter";

    /**
     * onPercent gets a value clamped to at most 100; onFilesReady is used instead of onFileReady
     * when a second output file was set up.
     */
    public interface TsMuxerListener {
        void onStarted();
        void onFileReady(String path, boolean copy);
        void onFilesReady(String path1, String path2, boolean copy);
        void onPercent(int percent);
        void onError2();
    }

    Context context;
    Handler handler;
    TsMuxerListener listener;

    OSSAsyncTask downloadTask;
    OSS oss;

    String tsPath, secondPath;
    boolean downloading = false;

    EZCloudTSMuxer muxer;
    boolean stopped = false;

    /**
     * Handed to every muxer; planar by default, and switched in detectPixelFormat when the
     * device's AVC decoder offers semi-planar.
     */
    int pixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    public HistoryTsMuxer(Context context, Handler handler, TsMuxerListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;

        String videoPath = AppUtils.getCachePath(context) + ApiUrls.videoCachePath;
        File videoDirectory = new File(videoPath);
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }

        detectPixelFormat();
    }

    /**
     * Creates the default AVC decoder only to read its colour formats and keeps the first
     * semi-planar match. If no decoder can be created, the IOException is rethrown unchecked, so
     * the constructor fails.
     */
    public void detectPixelFormat() {
        try {
            MediaCodec dec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo codecInfo = dec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities codecCapabilities =
                    codecInfo.getCapabilitiesForType("video/avc");

            int[] colorFormats = codecCapabilities.colorFormats;
            for (int i = 0; i < colorFormats.length ; i++) {
                if (colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    pixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
            dec.release();
        } catch (IOException ioe) {
            throw new RuntimeException("failed init encoder", ioe);
        }
    }

    /**
     * onStop checks this flag to tell a stop requested by stopPlayback from the muxer finishing on
     * its own.
     */
    protected synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void playRemote(final HistoricalMsg msg, boolean keepFile) {
        stopPlayback();
        // false means a single output file; keepFile becomes the copy flag that decides in onStop
        // whether files go to the gallery.
        startMuxer(msg, keepFile, false);
        final EZCloudTSMuxer current = muxer;
        new Thread() {
            @Override
            public void run() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        ApiUrls.eventAccessKeyId,
                        ApiUrls.eventAccessKeySecret,
                        ApiUrls.eventSecurityToken
                );
                oss = new OSSClient(context, msg.getEndpoint(), credentialProvider);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A clip chosen meanwhile has replaced this muxer.
                        if (muxer == current) {
                            startObjectDownload(msg);
                        }
                    }
                }, 200);
            }

            private void startObjectDownload(HistoricalMsg msg) {
                downloadObject(msg.getBucket(), msg);
            }
        }.start();
    }

    public void playAndSave(final HistoricalMsg msg, boolean keepFile) {
        stopPlayback();
        // Same flow as playRemote, except that true asks startMuxer for a second, backup output
        // file.
        startMuxer(msg, keepFile, true);
        final EZCloudTSMuxer current = muxer;
        new Thread() {
            @Override
            public void run() {
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        ApiUrls.eventAccessKeyId,
                        ApiUrls.eventAccessKeySecret,
                        ApiUrls.eventSecurityToken
                );
                oss = new OSSClient(context, msg.getEndpoint(), credentialProvider);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A clip chosen meanwhile has replaced this muxer.
                        if (muxer == current) {
                            startObjectDownload(msg);
                        }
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
        Range range = new Range(0, msg.getLength());
        get.setRange(range);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                onProgressfunc(request, currentSize, totalSize);
            }
        });
        // Set before the request is sent; stopPlayback clears it to end the read loop in
        // onSuccess.
        downloading = true;
        downloadTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                int len = 0;
                byte[] buf = new byte[2048];
                try {
                    // The same buffer is reused with the valid length, so a last read of 700 bytes
                    // hands the muxer buf with len 700 and stale bytes after them.
                    while ((len = inputStream.read(buf)) != -1 &&
                            downloading &&
                            muxer != null) {
                        muxer.readData(buf, len);
                    }
                    // Reached both at end of stream and when downloading is cleared, and hands the
                    // muxer a null chunk of length 0 after the last data.
                    EZCloudTSMuxer m = muxer;
                    if (m != null) {
                        m.readData(null, 0);
                    }
                    downloading = false;
                } catch (IOException e) {
                    DebugLog.logError("下载报错：", e.getMessage());
                    // A read that stopPlayback did not end is discarded as a cancel is: the
                    // partial file is deleted and never reported as ready.
                    if (downloading) {
                        stopPlayback();
                        listener.onError2();
                    }
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request,
                                  ClientException clientExcepion, ServiceException serviceException) {
                // The listener is told first; only service exception fields are logged.
                listener.onError2();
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

    protected void startMuxer(HistoricalMsg msg, final boolean copy, boolean saveTwo) {
        // If a muxer from an earlier call is still held, it is kept, and this call returns before
        // setting paths, flags or a listener for the new message.
        if (muxer != null) {
            return;
        }
        // Cleared so that the new muxer's onStop is treated as a natural finish.
        setStopped(false);
        tsPath = MediaFileUtils.recordedVideoPath(context, msg);
        MediaFileUtils.deleteFile(tsPath);

        if (saveTwo) {
            secondPath = MediaFileUtils.backupRecordedVideoPath(context, msg);
            MediaFileUtils.deleteFile(secondPath);
            muxer = new EZCloudTSMuxer(tsPath, secondPath);
        } else {
            muxer = new EZCloudTSMuxer(tsPath);
        }

        // The flag follows the file name: .v6ts gives 3, .ts4 gives 4 and anything else gives 1.
        // .v6ts is checked first, so a name containing both gives 3.
        if (msg.getFileName().contains(".v6ts")) {
            muxer.setFormatFlag(3);
            DebugLog.logVerbose(tag, "setFormatFlag DBCloudTSPlayerFormatFlagVIAv6TS");
        } else if (msg.getFileName().contains(".ts4")) {
            muxer.setFormatFlag(4);
            DebugLog.logVerbose(tag, "setFormatFlag DBCloudTSMuxerFormatFlagTS4");
        } else {
            muxer.setFormatFlag(1);
            DebugLog.logVerbose(tag, "setFormatFlag DBCloudTSMuxerFormatFlagTS2");
        }

        muxer.setPKey(msg.getpKey());
        muxer.setPixelFormat(pixelFormat);
        muxer.setListener(new EZCloudTSMuxer.Listener() {
            @Override
            public void onRunning(float currentTime) {
                DebugLog.logVerbose(tag, "on running: " + currentTime);
                // Percent is currentTime times 100 over the duration divided by 1000, then
                // truncated and clamped. With a duration of 20000 the divisor is 20, so
                // currentTime 5.0 gives 25 and 30.0 gives 150, which is clamped to 100.
                float percent = currentTime * 100 / (msg.getDuration() / 1000);
                int wholePercent = (int) percent;
                if (wholePercent > 100) {
                    wholePercent = 100;
                }
                listener.onPercent(wholePercent);
            }

            @Override
            public void onStart(int playMode, String path) {
                DebugLog.logVerbose(tag, "on start: " + (path == null ? "NULL" : path));
                listener.onStarted();
            }

            @Override
            public void onStop() {
                // stopPlayback sets stopped before calling muxer.stop, so a stop it requests skips
                // the copies and the file callbacks here.
                if (!stopped) {
                    DebugLog.logVerbose(tag, "on stop");

                    if (copy) {
                        File tsFile = new File(tsPath);
                        String fileName = MediaFileUtils.videoFilePath(msg);
                        File destFile = new File(fileName);
                        MediaFileUtils.copyToGallery(context, tsFile, destFile);

                        if (saveTwo) {
                            File tsFile2 = new File(secondPath);
                            String fileName2 = MediaFileUtils.backupVideoFilePath(msg);
                            File destFile2 = new File(fileName2);
                            MediaFileUtils.copyToGallery(context, tsFile2, destFile2);
                        }
                    }
                    if (saveTwo) {
                        listener.onFilesReady(tsPath, secondPath, copy);
                    } else {
                        listener.onFileReady(tsPath, copy);
                    }
                    // Releases the muxer. The file at tsPath is deleted only once it was copied to
                    // the gallery; without a copy it is the file just reported, so it is kept.
                    if (!copy) {
                        tsPath = null;
                    }
                    stopPlayback();
                }
            }
        });
        muxer.start();
    }

    public void stopPlayback() {
        downloading = false;
        // Without a download task there is nothing to cancel, but the muxer is still released.
        if (downloadTask != null) {
            downloadTask.cancel();
        }

        if (muxer == null) {
            return;
        }
        // Set before stop so that onStop, if it runs during stop, does nothing.
        setStopped(true);
        muxer.stop();
        // The field is read again after stop, and release and deletion are skipped if it is null
        // by then.
        if (muxer == null) {
            return;
        }
        muxer.release();
        muxer = null;
        if (!TextUtils.isEmpty(tsPath)) {
            File f = new File(tsPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
