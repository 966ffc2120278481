package com.dravivia.garmelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.pay.presenter.PurchasePresenter;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnItemClickCallBack
        , HistoricalMsgDeviceAdapter.OnDeviceClickCallBack
        , HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    String newDeviceSN;
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;

    AudioTrack player;
    @OnClick(R.id.surface_tip)
    void clickCalendarViewsBG() {
    }

    HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter;

    EZCloudStoragePlayer cloudTSPlayer;
    HistoricalMsg mCurrentHistoricalMsg;

    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    boolean isPlaying;
    private PurchasePresenter.QuerySkuDetailCallBack querySkuDetailCallBack;


    @Override
    public void onTSMuxerStart() {
    }

    @Override
    public void onDownloading(byte[] bt) {
    }

    HistoricalMsg mHistoricalMsgForDownload;
    Dialog mDownloadingDialog;

    boolean isNeedClose;

    float cachePosition;


    List<HistoricalMsg> mHistoricalMsgForDownloads;

    /**
     * Saves one item, then in batch mode moves on to the rest. If a finished output file exists,
     * it is copied to the download folder. Otherwise the presenter is asked to download and mux
     * it. The batch dialog treats items with a download progress of 0 as still pending.
     */
    private void startDownloadOrCopyFileForAll() {
        String outputFilepath = DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnline.this, mHistoricalMsgForDownload);
        if (DoorbellFileOperator.isOutputFileExit(outputFilepath)) {
            File downloadFile = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));

            if (!downloadFile.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(outputFilepath), downloadFile);
                if (ShowVideosDownloadDialog.isProgressDialogShowing()) {
                    if (historicalMsgDownloadAdapter != null) {
                        int position = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                        if (position > -1) {
                            // The item is marked 100 before the scan for the next pending item, so
                            // the scan cannot pick it again and loop forever.
                            mHistoricalMsgForDownloads.get(position).setDownloadPro(100);
                            historicalMsgDownloadAdapter.notifyDataSetChanged();
                            // Continue with the first item that has not been downloaded yet
                            HistoricalMsg currentHistoricalMsg = null;
                            for (HistoricalMsg msg : mHistoricalMsgForDownloads) {
                                if (msg.getDownloadPro() == 0) {
                                    currentHistoricalMsg = msg;
                                    break;
                                }
                            }
                            if (currentHistoricalMsg != null) {
                                mHistoricalMsgForDownload = currentHistoricalMsg;
                                // The recursion uses the same method, so the next item may be
                                // copied straight away or may start a presenter download. Each
                                // finished copy shows its own toast.
                                startDownloadOrCopyFileForAll();
                            }
                        }
                    }
                }
            }
            Toast.makeText(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        } else {

            // Playback is paused before a download starts, and the button is switched to the play
            // icon so it matches the stopped state.
            if (isPlaying) {
                if (cloudTSPlayer != null) {
                    isPlaying = false;
                    cloudTSPlayer.pause(true);
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            }
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }
    }

    private void startDrawShape() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawShape();
    }

    private void stopDrawShape() {
        mSurfaceViewDrawShape.setRunning(false);
        mSurfaceViewDrawShape.clearDraw();
    }


    HistoricalMsg mCurrentDownloadCacheHistoricalMsg;

    /**
     * Feeds the player with TS data for a message. It uses the local cache file when it has more
     * than 100 bytes, and downloads from OSS otherwise.
     */
    public void downloadTSFile(final String key, HistoricalMsg msg) {
        final String cachePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, msg);
        final File file = new File(cachePath);
        // A cache file of 100 bytes or less counts as absent and is fetched again.
        if (!file.exists() || file.length() <= 100) {
            // Remembered so that stopDownloadFileFromOSS knows which cache file to delete after a
            // cancel.
            mCurrentDownloadCacheHistoricalMsg = msg;
            // Construct the request object for downloading files
            GetObjectRequest get = new GetObjectRequest(msg.getBucket(), key);
            // Set progress callback
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
                }
            });

            // Set the credentials provider.
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    // The keys are looked up per request by the message's OSS source id, so
                    // messages from different sources sign with their own keys.
                    String openKey = DoorBellConfig.getAccessKeyIdForOSS(msg.getOssFromId());
                    String secretKey = DoorBellConfig.getAccessKeySecretForOSS(msg.getOssFromId());
                    return OSSUtils.sign(openKey, secretKey, content);
                }
            };
            OSSClient oss = new OSSClient(getApplicationContext(), msg.getEndpoint(), credentialProvider);

            taskForDownloadCacheTS = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // Request success
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    int readCounts = 0;

                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        // Each chunk goes to the player and the cache file in the same pass.
                        // Reading stops once the player has been set to null.
                        while ((len = inputStream.read(buffer)) != -1 && cloudTSPlayer != null) {
                            cloudTSPlayer.readData(buffer, len);
                            outputStream.write(buffer, 0, len);
                            readCounts += len;
                            // This is the fraction of msg.getLength() received so far. For
                            // example, 51200 bytes read of a length of 102400 gives 0.5.
                            cachePosition = (readCounts * 1.00f) / msg.getLength();
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, final ServiceException serviceException) {
                    // The cache file is deleted on failure. Otherwise a partly written file over
                    // 100 bytes would be taken as a full cache next time.
                    String cacheFilePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, msg);
                    File deletefile = new File(cacheFilePath);
                    if (deletefile.exists()) {
                        deletefile.delete();
                    }
                    // Request exception
                    if (clientExcepion != null) {
                        // Local exception, such as a network exception
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        LogUtil.e("ErrorCode", serviceException.getErrorCode());
                        LogUtil.e("RequestId", serviceException.getRequestId());
                        LogUtil.e("HostId", serviceException.getHostId());
                        LogUtil.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        } else {
            // Cached path: the whole file is already local, so cachePosition is set to 1 before
            // any data is fed.
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    try {
                        sleep(200);
                        FileInputStream cacheStream = new FileInputStream(file);
                        cachePosition = 1.00f;
                        while ((len = cacheStream.read(buffer)) != -1 && cloudTSPlayer != null) {
                            // An exception from the player on one chunk is swallowed, so the rest
                            // of the file is still fed.
                            try {
                                cloudTSPlayer.readData(buffer, len);
                            } catch (Exception e) {
                            }
                            LogUtil.d(">><>:", "下载完成，len=" + len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void stopDownloadFileFromOSS() {
        // Only a task that is still running is cancelled. Its partial cache file is deleted so the
        // size check does not accept a truncated file later.
        if (taskForDownloadCacheTS != null && !taskForDownloadCacheTS.isCompleted()) {
            taskForDownloadCacheTS.cancel();

            if (mCurrentDownloadCacheHistoricalMsg != null) {
                String cacheFilePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, mCurrentDownloadCacheHistoricalMsg);
                File deletefile = new File(cacheFilePath);
                LogUtil.d("stopDownloadFileFromOSS", cacheFilePath);
                if (deletefile.exists()) {
                    deletefile.delete();
                }
            }
        }
    }

    /**
     * Kept so that a running download can be cancelled from stopDownloadFileFromOSS.
     */
    OSSAsyncTask taskForDownloadCacheTS;

    /**
     * Replaces any existing track. The old one is stopped if playing and then released before a
     * new one is made. Any channel count above 1 gives stereo; 1 or less gives mono. sampleformat
     * is passed on as the AudioFormat encoding.
     */
    private void initAudioTrack(int sampleRate, int channels, int sampleformat) {

        if (player != null) {
            if (player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                player.stop();
            }
            player.release();
        }
        int channel = 0;
        if (channels > 1) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }

        int format = sampleformat;
        // The track uses the smallest buffer the platform reports for these settings.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, bufferSize, AudioTrack.MODE_STREAM);

        player.play();
    }

    private List<Device> mDevices;

    private void initPurchaseData() {
        mBillingInAPPPresenter = new PurchasePresenter();
        // Needs mDevices to hold at least one device; the purchase flow is bound to the first one.
        mBillingInAPPPresenter.setDevice(mDevices.get(0));
        startFromDeviceHistoryActivity();
    }

    private void startFromDeviceHistoryActivity() {
        mBillingInAPPPresenter.startGetCloudServiceInfoFromHistory(this, querySkuDetailCallBack, new PurchasePresenter.PayResultCallBack() {
            @Override
            public void onResult(int code, Objects data) {
                runOnUiThread(() -> ProgressDialog.closeProgressDialog());
                // Result code 100 closes this screen.
                if (code == 100) {
                    finish();
                }
            }
        });
    }

    private PurchasePresenter mBillingInAPPPresenter;

    int interval;
    int total;
    int preInterval;
    int preTotal;
    long lastTime;

    /**
     * Decides whether the purchase prompt may be shown now. Times are in seconds, and interval is
     * in hours. On a true result the state is saved as "preInterval_preTotal_lastTime" under a key
     * per device SN. Example with interval 2 and total 3: the first call saves 2_3_t and returns
     * true. A call 1 hour later returns false. A call 3 hours after t lowers preTotal to 2 and
     * returns true. Once preTotal reaches 0, calls return false until more than 24 hours have
     * passed since the last true result, which starts a fresh round.
     */
    private boolean getDelay() {
        long currentTime = System.currentTimeMillis() / 1000;
        boolean result = false;
        if (interval > 0 && total > 0) {
            // 24 * 60 * 60 = 86400 seconds. A longer gap, or no stored counters, starts a fresh
            // round.
            if (currentTime - lastTime <= (24 * 60 * 60) && (preInterval != 0 || preTotal != 0)) {
                //不是第一次进入
                if (preTotal > 0 && preInterval > 0 && currentTime - lastTime > (preInterval * 60 * 60)) {
                    preTotal--;
                    // If the configured interval has changed, the counters restart from the new
                    // values, with this showing already counted.
                    if (interval != preInterval) {
                        preInterval = interval;
                        preTotal = total - 1;
                    }
                } else {
                    // Returns false without saving, so lastTime keeps the time of the last allowed
                    // showing.
                    return result;
                }
            } else {
                preInterval = interval;
                preTotal = total;
            }
            lastTime = currentTime;
            String value = preInterval + "_" + preTotal + "_" + lastTime;
            PreferencesUtils.saveValue(this, "Purchase_Delay_" + mDevices.get(0).getSn(), value);
            result = true;
        }

        return result;
    }

    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String deletedDeviceSn = intent.getStringExtra("udid");
                // Only reacts when this screen shows a single device, and only when that device is
                // the one deleted.
                if (mDevices != null && mDevices.size() == 1) {
                    if (mDevices.get(0).getSn().equals(deletedDeviceSn)) {
                        Activity mCurrentActivity = ActManager.getActManager().currentActivity();
                        // A dialog is shown only while this activity is in front. Otherwise the
                        // activity finishes without asking.
                        if (mCurrentActivity != null && mCurrentActivity instanceof HistoricalVideosForPlayOnline) {
                            final AlertDialog normalDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
                            String deletedDeviceName = "";
                            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                // The lookup builds a Device that holds only the SN, so the match
                                // depends on how Device.equals compares.
                                Device device = new Device();
                                device.setSn(deletedDeviceSn);
                                int index = DoorbellApplication.mDevices.indexOf(device);
                                if (index >= 0) {
                                    deletedDeviceName = DoorbellApplication.mDevices.get(index).getName();
                                }
                            }
                            normalDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deletedDeviceName);
                            normalDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    normalDialog.dismiss();
                                    finish();
                                }
                            });
                            normalDialog.setCanceledOnTouchOutside(false);
                            normalDialog.show();
                        } else {
                            finish();
                        }
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // An incoming event stops playback and any running mux. The partly written output
                // file is deleted so isOutputFileExit does not treat it as finished.
                isNeedClose = false;
                stopPlayTS();
                if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                    mMsgsForMediaPlayerPresenter.stopMuxTS();
                    DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnline.this, mCurrentHistoricalMsg));
                    mDownloadingDialog.dismiss();
                }
                newDeviceSN = intent.getStringExtra("sn");
                HistoricalVideosForPlayOnline.this.startActivity(new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class).putExtra("sn", newDeviceSN));
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // When the extra is missing, the default is to close this screen.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline.class);
                }
            }
        }
    }
}
