/*
 * Downloads a stored recording from OSS and streams it into an EZCloudTSMuxer that writes a file
 * in the app's video cache, reporting start, progress and stop through PresenterCallback.
 * startDownload first stops any running muxer and request. startMuxTS then creates and starts a
 * new muxer, and a background thread builds a signing OSS client whose ranged GET feeds each chunk
 * to that muxer. The reader keeps the muxer it began with and quits once cloudTSMuxer is cleared
 * or replaced. On the muxer's own stop, the file is optionally copied for download before
 * stopMuxTS releases the muxer and deletes the cache file.
 */
package com.dravivia.garmelix.presenter;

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
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HistoricalMsgsForMediaplayerPresenter  {

    private final String TAG = "HMMPresenter";
    Context mContext;
    Handler mHandler;
    PresenterCallback mPresenterCallback;
    OSS oss;
    /**
     * volatile because the OSS callback thread compares it with its captured muxer while
     * startMuxTS and stopMuxTS reassign it from another thread.
     */
    volatile EZCloudTSMuxer cloudTSMuxer;
    OSSAsyncTask taskForDownload;
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;

    String output_file;
    /**
     * Cleared by stopMuxTS to end the read loop in onSuccess; volatile so the callback thread sees
     * the change.
     */
    volatile boolean downloadingForMuxer = false;

    public HistoricalMsgsForMediaplayerPresenter(Context context, Handler handler, PresenterCallback presenterCallback) {
        mContext = context;
        mHandler = handler;
        mPresenterCallback = presenterCallback;

        String path = CommentUtils.getAPPCachePath(context) + DoorBellConfig.VIDEO_CACHE;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The pixel format is chosen once here, before any muxer exists, because startMuxTS hands
        // mColorFormat to each new muxer.
        getColorFormats();
    }

    


    public void startDownload(HistoricalMsg mCurrentHistoricalMsg, boolean isDownload) {

        // This must run before startMuxTS, which returns without doing anything while a muxer
        // still exists.
        stopMuxTS();

        startMuxTS(mCurrentHistoricalMsg, isDownload);

        new Thread() {
            public void run() {
                // The key pair for the message's OSS source is looked up on every signing call.
                ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                                    String accessKeyId = DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId());
                                    String accessKeySecret = DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId());

                        String signature = OSSUtils.sign(accessKeyId, accessKeySecret, content);
                        return signature;
                    }
                };
                oss = new OSSClient(mContext, mCurrentHistoricalMsg.getEndpoint(), ossCustomSignerCredentialProvider);
                // Posting to mHandler 200 ms later runs the GET on the Handler's thread after oss
                // has been assigned here.
                mHandler.postDelayed(() -> {
                    startDownloadTSFileForMuxer(mCurrentHistoricalMsg.getBucket(),mCurrentHistoricalMsg);
                }, 200);
            }
        }.start();
    }

    public void startDownloadTSFileForMuxer(String bucket,HistoricalMsg historicalMsg) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(bucket,historicalMsg.getFileName());
        Range range = new Range(0,historicalMsg.getLength());
        get.setRange(range);
        get.setProgressListener( (getObjectRequest, currentSize, totalSize) -> {

        });

        taskForDownload = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len;
                // Captured once, so the loop can tell that stopMuxTS released this muxer or that
                // startMuxTS replaced it with a newer one.
                final EZCloudTSMuxer muxer = cloudTSMuxer;
                downloadingForMuxer = true;
                try {
                    // Stops at end of stream, when downloadingForMuxer is cleared or when the muxer
                    // is no longer current. Each chunk is copied because buffer is reused.
                    while ((len = inputStream.read(buffer)) != -1 && downloadingForMuxer && muxer != null && muxer == cloudTSMuxer) {

                        byte[] btArr = new byte[len];
                        System.arraycopy(buffer, 0, btArr, 0, len);




                        {
                            muxer.readData(btArr, btArr.length);
                        }
                    }
                    // A null, zero-length call follows the last chunk while this muxer is still
                    // current.
                    if (muxer != null && muxer == cloudTSMuxer) {
                        muxer.readData(null,0);
                        downloadingForMuxer = false;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from a read whose muxer has since been released or replaced
                    // is ignored; only the current muxer's download reports an error.
                    if (muxer != null && muxer == cloudTSMuxer) {
                        downloadingForMuxer = false;
                        mPresenterCallback.onDownloadError();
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
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                mPresenterCallback.onDownloadError();

                if (serviceException != null) {
                    // 服务异常
                    LogUtil.e("ErrorCode", serviceException.getErrorCode());
                    LogUtil.e("RequestId", serviceException.getRequestId());
                    LogUtil.e("HostId", serviceException.getHostId());
                    LogUtil.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public interface PresenterCallback {

        void onTSMuxerStart();

        void onTSMuxerRunning(int percent);

        void onTSMuxerStop(String outputFile, boolean isDownload);

        void onDownloading(byte[] data);

        void onDownloadError();

    }


    protected void startMuxTS(HistoricalMsg mCurrentHistoricalMsg, boolean isDownload) {

        // While a muxer exists this returns without changes, so callers must run stopMuxTS first.
        if (cloudTSMuxer != null) {
            return;
        }

        setStop(false);

        // cache path.
        output_file = DoorbellFileOperator.getOutputFilePath(mContext, mCurrentHistoricalMsg);


        DoorbellFileOperator.deleteOutputFile( output_file);


        // init muxer
        cloudTSMuxer = new EZCloudTSMuxer(output_file);

        if (mCurrentHistoricalMsg.getFileName().contains(".v6ts")) {
            cloudTSMuxer.setFormatFlag(3);
            LogUtil.v(TAG, "setFormatFlag DBCloudTSPlayerFormatFlagVIAv6TS");
        } else {
            cloudTSMuxer.setFormatFlag(1);
            LogUtil.v(TAG, "setFormatFlag DBCloudTSMuxerFormatFlagTS2");
        }
        // The message's key and the chosen pixel format are set before start() so the muxer has
        // them from the beginning.
        cloudTSMuxer.setPKey(mCurrentHistoricalMsg.getpKey());
        cloudTSMuxer.setPixelFormat(mColorFormat);
        cloudTSMuxer.setListener(new EZCloudTSMuxer.Listener() {
            @Override
            public void onStart(int errorCode, String errorMessage) {
                LogUtil.v(TAG, "on start: " + (errorMessage == null ? "NULL" : errorMessage));
                mPresenterCallback.onTSMuxerStart();
            }

            @Override
            public void onRunning(float position) {
                LogUtil.v(TAG, "on running: " + position);
                // getDuration() is divided by 1000 with integer division; for example, a duration
                // of 20000 and a position of 5.0 give 5 * 100 / 20 = 25. A divisor of 0 gives
                // Infinity, clamped to 100, or NaN for position 0, which casts to 0.
                int percent = (int) (position * 100f / (mCurrentHistoricalMsg.getDuration() / 1000));
                if (percent > 100) {
                    percent = 100;
                }
                mPresenterCallback.onTSMuxerRunning(percent);
            }

            @Override
            public void onStop() {
                // stopFlag is read directly; stopMuxTS sets it before calling stop(), so a stop it
                // requested skips this completion branch.
                if (!stopFlag) {
                    LogUtil.v(TAG, "on stop");
                    if (isDownload) {
                        File outPutFile = new File(output_file);
                        File downloadFile = new File(DoorbellFileOperator.getDownloadFilePath(mCurrentHistoricalMsg));
                        // The copy must finish before the stopMuxTS call below, which deletes
                        // output_file.
                        DoorbellFileOperator.copyFileToDownloadDir(mContext, outPutFile, downloadFile);
                    }
                    mPresenterCallback.onTSMuxerStop(output_file, isDownload);
                    stopMuxTS();
                }
            }
        });
        cloudTSMuxer.start();
    }

    // Selected mColorFormat, available for decoder.
     int mColorFormat = 19;

    /**
     * select color format from the decoder's supported formats<br>
     * formats: 19 I420, 21 NV12
     */
    public void getColorFormats() {
        try {
            // An AVC decoder is created only to read its capabilities and is then released;
            // failure to create it surfaces from the constructor as a RuntimeException.
            MediaCodec mediaCodec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo mediaCodecInfo = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
            int[] colorFormats = capabilities.colorFormats;
            // The first semi-planar match wins; if there is none, the default is kept.
            for (int format : colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    mColorFormat = format;
                    break;
                }
            }
            mediaCodec.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    public void stopMuxTS() {

        // Without a download task and without a muxer this returns at once.
        downloadingForMuxer = false;
        if (taskForDownload != null){
            taskForDownload.cancel();
        }else if (cloudTSMuxer == null) {
            return;
        }

        

        if (cloudTSMuxer == null) {
            return;
        }
        // Setting the flag before stop() makes any onStop that runs after this point skip its
        // completion branch.
        setStop(true);
        cloudTSMuxer.stop();


        if (cloudTSMuxer == null) {
            return;
        }

        cloudTSMuxer.release();
        // Nulling the field lets the next startMuxTS build a new muxer and ends any read loop
        // still holding the old one.
        cloudTSMuxer = null;
        // The cache file is deleted here; onStop copies it to the download directory before
        // calling this method.
        if (!TextUtils.isEmpty(output_file)) {
            File outputFile = new File(output_file);
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    /**
     * stopFlag is shared with the muxer's listener thread, so access goes through these methods,
     * which synchronize on this instance.
     */
    protected synchronized boolean isStop() {
        return stopFlag;
    }

    protected synchronized void setStop(boolean status) {
        stopFlag = status;
    }

    boolean stopFlag = false;

}
