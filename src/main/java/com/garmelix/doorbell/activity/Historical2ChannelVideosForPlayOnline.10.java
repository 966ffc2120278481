/*
 * Plays recorded doorbell events and caches each downloaded video at MediaFileUtils.cacheFilePath.
 * The play button takes one of several paths: for two-camera devices it opens a separate preview
 * screen, in auto-play it opens the purchase screen, when auto-hide is on it loads credentials,
 * and otherwise it pauses or resumes player2. loadVideo feeds player2 in 2 KB chunks, either from
 * the cached file or from an OSS object that is written to the cache while it plays. Worker
 * threads and OSS callbacks share cachedProgress and downloading2 with the UI. A broadcast
 * receiver reacts to calendar changes, device deletion and new events, and the muxer and file
 * callbacks close the loading dialog.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceFilterAdapter;
import app.adapter.HistoryAdapter;
import app.doorbell.history.HistoryTsMuxer;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

/**
 *  这个类播放历史数据，文件被缓存到 MediaFileUtils.cacheFilePath
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.DeviceFilterListener, HistoryTsMuxer.TsMuxerListener {
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    Dialog confirmDialog;
    ImageView cover;
    Dialog dialog;
    TextView loadingtext;
    TextView statusText;
    ImageButton close;
    SurfaceHolder holder;
    Surface surface;
    EZCloudStoragePlayer player2;
    /**
     * Set only by detectColorFormat, and only when the AVC decoder lists YUV420SemiPlanar;
     * otherwise it keeps its default of 0.
     */
    int colorFormat;
    boolean playing;
    boolean autoPlaying;
    boolean devicesReady;
    boolean dateExpanded;
    boolean autoHideEnabled;
    HistoricalMsg currentMsg;
    HistoryTsMuxer muxer;
    /**
     * Fraction of the current video held locally, from 0 to 1. It is written from download
     * threads, and the cached-file path sets it straight to 1.
     */
    float cachedProgress;
    String deviceSn;
    /**
     * Set to true just before the two-camera preview screen is launched.
     */
    volatile boolean downloading;
    /**
     * Cleared by every loadVideo path when reading ends, whether it succeeded or failed. It is
     * volatile because worker and OSS callback threads write it.
     */
    private volatile boolean downloading2;
    float scrollOffset;
    int videoCount;
    List<HistoricalMsg> downloadQueue;
    private Timer cursorTimer;
    private long cursorDuration;
    private Runnable hideControlsTask;
    private Runnable progressRunnable;
    int frameCount;
    OSSAsyncTask downloadTask;
    PlaybackEventReceiver eventReceiver;
    private int calendarYear;
    private int calendarMonth;
    private String selectedDate;
    boolean isFirstVisit;
    Handler uiHandler;
    Handler delayHandler;
    private List<Device> devices;
     private String sourceTag;
     SimpleDateFormat dateFormat3;
     /**
      * The message whose OSS download loadVideo most recently started. The cached-file path leaves
      * it unchanged.
      */
     HistoricalMsg downloadingMsg; // 下载状态跟踪

    /********    点击播放或暂停按钮事件**************/
    /*******   Cick the play or pause button into here  **********/
    @OnClick(R.id.play_pause)
    void playOrPause() {
        //如果List的第一个元素双摄像头为1的话，那就决定了这个list是双摄像头设备列表跳入同时播放的页面
        if (devices.get(0).getDualcamera() == 1) {
            // Two-camera playback needs a message that is both unexpired and VIP; any other
            // message goes to the purchase screen instead. Either way, the single-player toggle
            // below is skipped.
            if (!currentMsg.isExpire() && currentMsg.isVip()) {
                downloading = true;
                Intent intent = new Intent(this, HistoryVideoForTwoCameraPreviewActivity.class);
                intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
                intent.putExtra("history", currentMsg);
                startActivity(intent);
            } else {
                openPurchase(false);
            }
            return;
        }

        // In auto-play mode a tap does not toggle playback: it cancels the pending control-hide
        // task and opens the purchase screen.
        if (autoPlaying) {
            delayHandler.removeCallbacks(hideControlsTask);
            openPurchase(false);
            return;
        }

        if (dateExpanded) {
            dateExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        // Every later branch reads currentMsg, so with no selected event the tap does nothing.
        if (currentMsg == null) return;

        // With auto-hide enabled, the tap fetches credentials for the current message instead of
        // pausing or resuming the existing player.
        final boolean autoPlay = autoHideEnabled;
        if (autoPlay) {
            if (currentMsg == null) return;
            loadCredentials(currentMsg);
            return;
        }

        // Pausing stops the progress updates and keeps the controls visible. Resuming, in the else
        // branch, restarts the hide timer so the controls fade again.
        if (playing) {
            playing = false;
            player2.pause(true);
            // The icon change is posted to uiHandler so it runs on that handler's thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            });
            showControls();
            uiHandler.removeCallbacks(progressRunnable);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_pause);
                }
            });
            playing = true;
            player2.pause(false);
            resetHideTimer();
        }
    }

    /**
     * 用 STS 凭证同时下载两个对象
     */
    public void startOssDownloads(String url, String home, final HistoricalMsg msg) {
        // Returns without downloading anything when ApiUrls.deviceId is empty.
        if (ApiUrls.deviceId.equals("")) return;

        // The provider is built from the ApiUrls session values in this order. One client, bound
        // to the message's endpoint, is shared by both threads.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider( ApiUrls.sessionToken, ApiUrls.userId, ApiUrls.deviceId );
        OSSClient oss = new OSSClient(getApplicationContext(),  msg.getEndpoint(), provider);

        // The two threads run at the same time, one for the url object and one for the home
        // object. Nothing here waits for either one to finish.
        CoverDownloadThread downloadThread = new CoverDownloadThread( this, oss, msg, url );
        downloadThread.start();

        Cover2DownloadThread downloadThread2 = new Cover2DownloadThread( this, oss, msg, home );
        downloadThread2.start();

    }

    /**
     * Once added to a WebView, this bridge lets page JavaScript call click_advertising, which
     * opens the purchase screen in its advertising mode.
     */
    class AdvertisingJsBridge {
        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void click_advertising() {
            DebugLog.logError("nice","打开支付界面==================================》");
            openPurchase(true);
        }
    }

    @Override
    public void onFileReady(String filePath, final boolean success) {
        // onDownloadFinished2 is queued on the UI thread, while the dialog check below runs on
        // whatever thread called this method.
        runOnUiThread(() -> onDownloadFinished2( success ));
        if (dialog != null && dialog.isShowing()) {
            // At 10 ms the dialog switches to its done state, and at 500 ms it closes, so the done
            // text stays visible for about 490 ms.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingtext.setVisibility(View.GONE);
                    cover.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            uiHandler.postDelayed(() -> dismissDownloadDialog(), 500);
        }
    }

    public void loadVideo(String url, HistoricalMsg msg) {
        String path = MediaFileUtils.cacheFilePath(this, msg);
        File file = new File(path);

        // A file larger than 100 bytes counts as cached and is replayed locally. A missing or
        // smaller file is downloaded again.
        if (file.exists() && file.length() > 100) {
            // 创建一个新的独立线程
            new Thread() {
                @Override
                public void run() {
                    byte[] buf = new byte[2048]; // 2KB 缓冲区
                    try {
                        // Waits 200 ms before the first chunk is fed to the player.
                        sleep( 200 );
                        FileInputStream is = new FileInputStream(file);
                        // The whole file is already local, so progress is reported as complete
                        // before any chunk is read.
                        cachedProgress = 1.0f;
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            // Stops reading if the player was released while the file was still
                            // being read.
                            if (player2 == null) {
                                break;
                            }
                            // An exception thrown for one chunk is swallowed, so the remaining
                            // chunks are still passed to the player.
                            try {
                                player2.readData(buf, len);
                            } catch (Exception e) {
                            }
                            DebugLog.logDebug( ">><>:", "下载完成，len=" + len );
                        }
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Cleared after the loop, or after an exception, so the flag never stays set
                    // once this thread ends.
                    downloading2 = false;
                }
            }.start(); // 启动线程
        } else {
            downloadingMsg = msg;
            // A new client is built on every download. It uses the same ApiUrls credential order
            // as startOssDownloads and the message's own endpoint and bucket.
            OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider( ApiUrls.sessionToken, ApiUrls.userId, ApiUrls.deviceId );
            OSSClient oss = new OSSClient( getApplicationContext(), msg.getEndpoint(), provider );
            GetObjectRequest request = new GetObjectRequest(msg.getBucket(), url);
            // The listener does nothing. Progress is computed in the onSuccess read loop instead.
            request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                }
            });

            // The returned task is kept in downloadTask. Completion arrives on an OSS callback
            // thread, not the UI thread.
            downloadTask = oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        int total = 0;
                        while (true) {
                            int len = inputStream.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            // Each chunk goes to the player before the file, so playback starts
                            // while the download continues. If the player is released, the loop
                            // stops and the rest of the object is not read.
                            if (player2 != null) {
                                player2.readData(buffer, len);
                                outStream.write(buffer, 0, len);
                                // Progress is bytes written divided by the message length. For
                                // example, 4096 of 8192 bytes gives 0.5.
                                total += len;
                                // 已下载的比例
                                cachedProgress = total * 1.0f / msg.getLength();
                            } else {
                                break;
                            }
                        }
                        // An IOException during reading or writing is swallowed. The finally block
                        // still closes both streams.
                        outStream.flush();
                    } catch (IOException e) {
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                            }
                        }
                        // Cleared in finally, so it is reset even when the copy throws.
                        downloading2 = false;
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Any partial cache file is deleted on failure. Without this, a file over 100
                    // bytes would be treated as cached on the next loadVideo.
                    downloading2 = false; // 下载完毕
                    String path = MediaFileUtils.cacheFilePath(Historical2ChannelVideosForPlayOnline.this, msg);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (null != clientException) {
                        clientException.printStackTrace();
                    }
                    if (null != serviceException) {
                        DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                        DebugLog.logError("RequestId", serviceException.getRequestId());
                        DebugLog.logError("HostId", serviceException.getHostId());
                        DebugLog.logError("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }


    /** 播放事件消息接收回调 **/
    private class PlaybackEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds the scrolled year and month. The month query for the device list
            // runs even when the extra is missing.
            if (Objects.equals(intent.getAction(), "ACTION_UPDATE_CALENDAR_ALL_VIEW")) {
                int[] value = intent.getIntArrayExtra("scrollCurrentMoth");
                if (value != null && value.length > 0) {
                    calendarYear = value[0];
                    calendarMonth = value[1];
                }
                queryMonthEvents(devices);
            }
            else if (Objects.equals(intent.getAction(), "ACTION_UPDATE_CALENDAR_DATE_VIEW")) {
                DebugLog.logError("nice", "====================================");
                // A new day was picked, so the list is reset and reloaded for selectedDate.
                selectedDate = intent.getStringExtra("currentDate");
                resetAndReload();
            }
            else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String sn = intent.getStringExtra("udid");
                // Reacts only when this screen shows exactly one device and that device is the one
                // deleted. Multi-device lists ignore the broadcast.
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(sn)) {

                    final Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                    // The confirmation dialog appears only while this screen is on top. Otherwise
                    // the screen just finishes.
                    if (currentActivity != null && currentActivity instanceof Historical2ChannelVideosForPlayOnline) {
                        AlertDialog dialog = new AlertDialog.Builder(Historical2ChannelVideosForPlayOnline.this).create();
                        String name = "";
                        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                            // The name is looked up with a Device that carries only the sn, so the
                            // match depends on Device.equals. If there is no match, the title
                            // shows no name.
                            Device device = new Device();
                            device.setSn(sn);
                            int index = DoorbellApplication.deviceList.indexOf(device);
                            if (index >= 0) {
                                name = DoorbellApplication.deviceList.get(index).getName();
                            }
                        }
                        dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        // The dialog cannot be dismissed by tapping outside, so the user must
                        // press OK, which also finishes the screen.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        finish();
                    }
                }
            }
            else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // A new event stops playback, and if a download dialog is open it stops the muxer
                // and deletes the partly recorded file. It then opens IncomingTelegram for the
                // sending device's sn.
                isFirstVisit = false;
                releasePlayer();
                if (dialog != null && dialog.isShowing()) {
                    muxer.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(Historical2ChannelVideosForPlayOnline.this, currentMsg));
                    dialog.dismiss();
                }

                deviceSn = intent.getStringExtra( "sn" );
                Intent intent1 = new Intent(Historical2ChannelVideosForPlayOnline.this, IncomingTelegram.class);
                intent1.putExtra("sn", deviceSn);
                startActivity(intent1);
            }
            else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // If the extra is missing it defaults to true, which closes every instance of this
                // screen.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActivityStack.getInstance().finishActivitiesOfClass(Historical2ChannelVideosForPlayOnline.class);
                }
            }
        }
    }


    /**
     * 注册接收回调消息
     */
    public void registerEventReceiver() {
        // eventReceiver must already be set before this is called.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        filter.addAction("ACTION_UPDATE_CALENDAR_DATE_VIEW");
        filter.addAction("ACTION_UPDATE_CALENDAR_ALL_VIEW");

        // On API 26 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, filter);
        }

    }


    /**
     * The handler is intentionally empty. Registering it makes the calendar background clickable,
     * so a tap there does nothing.
     */
    @OnClick(R.id.calendar_views_bg)
    void clickCalendarViewsBG() {
    }

    /********* 关闭日历栏 *************/
    @OnClick(R.id.images_close_calendar_view)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /********* 关闭设备栏 *************/
    @OnClick(R.id.images_multiple_screens_view)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /********** 检测视频颜色格式 **********/
    public void detectColorFormat() {
        try {
            // The first capability equal to YUV420SemiPlanar is chosen. The decoder is created
            // only to read its capabilities.
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo info = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");
            for (int fmt : caps.colorFormats) {
                if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    colorFormat = fmt;
                    break;
                }
            }
        } catch (IOException e) {
            // An IOException from decoder creation is rethrown unchecked, so a device without an
            // AVC decoder fails here.
            throw new RuntimeException("failed init encoder", e);
        }
    }


    /** TS 合成结束回调 **/
    @Override
    public void onFilesReady(String videoFilePath, final String coverFilePath, final boolean success) {
        DebugLog.logError("JJJJJJJJJJJ", "onTSMuxerStop,下载完毕：" + videoFilePath);
        DebugLog.logError("JJJJJJJJJJJ", "onTSMuxerStop,下载完毕：" + coverFilePath);
        // Works like onFileReady but for the muxer: it runs onDownloadFinished, shows the done
        // state at 10 ms and calls hideLoadingDialog at 500 ms.
        runOnUiThread(() -> onDownloadFinished( success ));
        if (dialog != null && dialog.isShowing()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingtext.setVisibility(View.GONE);
                    cover.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            uiHandler.postDelayed(() -> hideLoadingDialog(), 500);
        }
    }

    /**
     * The muxer's start callback needs no action here.
     */
    @Override
    public void onStarted() {
    }


    /**
     * Currently does nothing, so calling it has no effect on playback state.
     */
    private void resetPlayback() {

    }

}
