/*
 * Plays doorbell history clips from cloud storage. Each clip is fetched from OSS with STS
 * credentials or read from a local cache, and its bytes are pushed in 2048-byte chunks into an
 * EZCloudStoragePlayer. Background threads write the shared fields player, bufferedPercent and
 * downloading, while UI changes go through handler. onResume sets initialized, and only then do
 * onPause and onStop act. onPause releases the player and finishes the screen unless a purchase or
 * a hand-off has set isPurchasing or isDestroyed. EventReceiver handles calendar changes, device
 * deletion and new-event broadcasts; onDestroy unregisters it and clears the cached message
 * directory.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.ActivityStack;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.doorbell.history.HistoryTsMuxer;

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
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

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

import app.adapter.DeviceFilterAdapter;
import app.adapter.LegacyHistoryAdapter;

import app.billing.DevicesPresenter2;

/**
 * Acts as listener for the history list, the device filter and the TS muxer, so their callbacks
 * arrive here.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener{

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.play_surface)
    SurfaceView mSF;

    /**
     * Main-thread handler; button icons, download-dialog states and progress updates are posted
     * through it.
     */
    Handler handler;

    /**
     * Holds pendingTask, which is removed in onDestroy and when play is pressed while seeking.
     */
    Handler backgroundHandler;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;

    Surface surface;

    private Timer timer;

    /**
     * Read once per chunk by both loading paths; when it is null, feeding stops.
     */
    EZCloudStoragePlayer player;

    SurfaceHolder surfaceHolder2;

    boolean playing;

    /**
     * Its length is the number of leading bytes skipped in the cover file before decoding, so it
     * must be set whenever seeking is true.
     */
    byte[] headerBytes;

    float cursorRatio;

    /**
     * Fraction from 0 to 1. The cached path sets it straight to 1, and the network path recomputes
     * it per chunk.
     */
    float bufferedPercent;

    int totalCount;

    /**
     * While true, onResume shows the cover image instead of the surface, and play opens the
     * purchase flow.
     */
    boolean seeking;

    private int calendarYear;

    private int calendarMonth;

    HistoricalMsg playingMsg;

    String currentDateText;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    Dialog confirmDialog;

    private long lastTickTime;

    HistoryTsMuxer muxer;

    private Runnable pendingTask;

    Dialog downloadDialog;

    List<HistoricalMsg> downloadList;

    HistoricalMsg downloadingMsg;

    /**
     * Written from loader threads; every loading path clears it when it ends, whether or not it
     * succeeded.
     */
    private volatile  boolean downloading;

    private String deviceName;

    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    TextView progressText;
    TextView statusText;
    ImageButton cancelButton;
    ImageView doneIcon;

    SimpleDateFormat dateFormat3;

    OSSAsyncTask downloadTask;

    boolean cancelled;

    private Runnable progressRunnable;

    /**
     * Filled by checkColorFormat; keeps its previous value if the decoder offers no semi-planar
     * format.
     */
    int colorFormat;

    /**
     * When set, onPause keeps the screen alive instead of finishing it.
     */
    boolean isPurchasing;

    private List<Device> devices;
    private List<String> dates;

    int pageSize;
    int totalPage;

    int channel;


    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;


    private String selectedDate;


    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;


    EventReceiver dialogReceiver;
    private DevicesPresenter2 cloudManager;
    boolean calendarExpanded;
    /**
     * Set before starting the two-camera preview, so the onPause that follows returns without
     * finishing.
     */
    volatile boolean isDestroyed;

    /**
     * Set when a network download starts; the read loop stops as soon as it is false.
     */
    boolean downloadActive;

    @Override
    protected void onDestroy() {
        // unregisterReceiver and disconnectBilling share one try, so a failure in the first skips
        // the second.
        super.onDestroy();
        try {
            unregisterReceiver(dialogReceiver);
            cloudManager.disconnectBilling();
        } catch (Exception ignored) {
        }
        // Deletes only the contents of the cached message directory, and only if that directory
        // exists.
        if(new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath).exists() ) {
            AppUtils.deleteChildren(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        }
        // Drops any queued pendingTask so it cannot run after the activity is gone.
        backgroundHandler.removeCallbacks(pendingTask);
    }

    @Override
    public void onStarted() {

    }


    /**
     * Creates an AVC decoder and scans its advertised color formats, stopping at the first YUV420
     * semi-planar one. A decoder creation failure is rethrown unchecked.
     */
    public void checkColorFormat() {
        try {
            MediaCodec mediaCodec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(
                    "video/avc");
            int[] colors = codecCapabilities.colorFormats;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    colorFormat = colors[i];

                    return;
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    @Override

    protected void onPause() {
        super.onPause();
        // Skipped until onResume has run at least once.
        if(initialized ) {
            releasePlayer();

            // An open download dialog means a recording is in progress: the muxer is stopped and
            // the partial file for playingMsg is deleted.
            if(downloadDialog != null && downloadDialog.isShowing()) {
                muxer.stopPlayback();
                MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, playingMsg));
                downloadDialog.dismiss();
            }

            // The purchase flow and the two-camera hand-off both need this screen to survive; in
            // every other case, leaving ends it.
            if(isPurchasing){
                return;
            }
            if(isDestroyed){
                return;
            }
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Does nothing until onResume has set initialized.
        if(!initialized){
            return;
        }
        // Stops the overlay's drawing loop before clearing it.
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();

    }

    boolean initialized;

    @Override
    protected void onResume() {
        super.onResume();
        initialized = true;
        // While seeking, the cover picture replaces the video surface.
        if(seeking){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            byte[] imageBuf = AppUtils.readFileBytes(playingMsg.getCoverPicPath());
                            if(imageBuf != null) {
                                // Decodes from after the header. For example, a 1016-byte file
                                // with a 16-byte header decodes 1000 bytes starting at offset 16.
                                // If decoding fails, the bitmap is null and the view is left
                                // unchanged.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuf,headerBytes.length, imageBuf.length - headerBytes.length);
                                if (bitmap != null) {
                                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                                    mSF.setVisibility(View.GONE);
                                    mImageViewPlayImg.setImageBitmap(bitmap);
                                }

                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * Collects the five app broadcasts EventReceiver handles. dialogReceiver must already exist
     * when this is called.
     */
    public void registerCalendarReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        filter.addAction("ACTION_UPDATE_CALENDAR_DATE_VIEW");
        filter.addAction("ACTION_UPDATE_CALENDAR_ALL_VIEW");
        // From API 26 the flags overload is used, with the not-exported flag.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(dialogReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dialogReceiver, filter);
        }
    }

    @OnClick(R.id.play_back_5)
    void playBack5(){
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsTemporarily();
    }

    @OnClick(R.id.play_font_5)
    void playFont5(){
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsTemporarily();
    }

    @OnClick(R.id.play_pause)
    void playOrPause(){

        // Checks run in a fixed order: dual camera, seeking, calendar, missing message, then the
        // ended, playing or paused state. devices must hold at least one entry.
        if(devices.get(0).getDualcamera() == 1){
            // An expired or non-VIP clip goes to purchase before any preview is opened.
            if(playingMsg.isExpire() || !playingMsg.isVip()){
                jumpToPurchase(false);
                return;
            }
            isDestroyed = true;
            Intent intent = new Intent(this, HistoryVideoForTwoCameraPreviewActivity.class);
            intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
            intent.putExtra("history", playingMsg);
            startActivity(intent);
            return;
        }

        // While seeking, the pending task is cancelled and play opens the purchase flow.
        if(seeking){
            backgroundHandler.removeCallbacks(pendingTask);
            jumpToPurchase(false);
            return;
        }

        // Any press collapses the calendar arrow state.
        if(calendarExpanded){
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if(playingMsg == null){
            return;
        }

        // A finished clip is restarted by fetching credentials again rather than by unpausing the
        // player.
        if(ended){
            if(playingMsg==null){
                return;
            }
            prepareCredentials(playingMsg);
        }

        else if(playing) {
            playing = false;
            player.pause(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            });
            showBottomViews();
            handler.removeCallbacks(progressRunnable);
        }

        else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_pause);
                }
            });
            playing = true;
            player.pause(false);

            showControlsTemporarily();
        }
    }

    /**
     * Does nothing without a device id; otherwise the cover is fetched on its own
     * CoverDownloadThread.
     */
    public void startDownload(String bucket, HistoricalMsg msg){
        if (ApiUrls.deviceId.equals("")) {
            return;
        }
        CoverDownloadThread thread = new CoverDownloadThread(this, msg, bucket);
        thread.start();

    }

    private void placeholder(){

    }

    /**
     * The completion state is marked on the UI thread. If the dialog is open, it switches to the
     * done view after 10 ms and closes at 500 ms.
     */
    @Override
    public void onFileReady(String bucket, boolean yes) {
        runOnUiThread(() -> markDownloadComplete(yes));
        if(downloadDialog != null && downloadDialog.isShowing()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    doneIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            handler.postDelayed(() -> closeDownloadDialog(), 500);
        }
    }

    /**
     * Same timing as onFileReady, but marks the download and ends with hideDownloadDialog.
     */
    @Override
    public void onFilesReady(String bucket, String path, boolean yes) {
        runOnUiThread(() -> markDownloaded(yes));
        if(downloadDialog != null && downloadDialog.isShowing()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    doneIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            handler.postDelayed(() -> hideDownloadDialog(), 500);
        }

    }

    /**
     * The cached copy is used if present; otherwise the object is streamed from OSS into both the
     * player and that same cache file.
     */
    public void loadVideo(String bucket, HistoricalMsg msg) {
        String path = MediaFileUtils.cacheFilePath(this, msg);
        File file = new File(path);

        // Files of 100 bytes or less are treated as absent and downloaded again.
        if(file.exists() && file.length() > 100){
            // Play the cached file instead of downloading it again
            new Thread(){
                @Override
                public void run() {
                    byte[] dataBuffer = new byte[2048];
                    int len = -1;
                    try {
                        // Waits 200 ms before the first chunk is fed to the player.
                        Thread.sleep(200);
                        FileInputStream fis = new FileInputStream(file);
                        bufferedPercent = 1;
                        while ((len = fis.read(dataBuffer)) != -1) {
                            // Copying the field means the null check and the call see the same
                            // object; a null player ends the feed.
                            EZCloudStoragePlayer tmpPlayer = player;
                            if(tmpPlayer == null){
                                break;
                            }
                            try {
                                // An exception on one chunk is ignored, and reading continues with
                                // the next.
                                tmpPlayer.readData(dataBuffer, len);
                            } catch (Exception ignored){
                            }
                            DebugLog.logDebug(">><>:", "下载完成，len=" + len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloading = false;
                }
            }.start();
        }
        else {
            downloadActive = true;
            downloadingMsg = msg;
            // Credentials come from the session token, user id and device id stored in ApiUrls.
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.sessionToken, ApiUrls.userId, ApiUrls.deviceId);
            OSSClient oss = new OSSClient(getApplicationContext(), msg.getEndpoint(), credentialProvider);

            // The bucket name comes from msg, and the object key is this method's bucket
            // parameter.
            GetObjectRequest get = new GetObjectRequest(msg.getBucket(), bucket);
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {

                }
            });
            // The callbacks run on an OSS worker thread, so the loop below does not block the UI.
            downloadTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // 请求成功
                    InputStream inputStream = result.getObjectContent();

                    byte[] buffer = new byte[2048];
                    int len;
                    int total = 0;
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        while ((len = inputStream.read(buffer)) != -1) {
                            // 处理下载的数据
                            EZCloudStoragePlayer tmpPlayer = player;
                            // Each chunk goes to the player first, then to the cache file.
                            // Clearing downloadActive or nulling the player stops both.
                            if(tmpPlayer != null && downloadActive){
                                tmpPlayer.readData(buffer, len);
                                fileOutputStream.write(buffer, 0, len);
                                total += len;
                                // For example, after five chunks (10240 bytes) of a 20480-byte
                                // clip, the value is 0.5.
                                bufferedPercent = total * 1.0f / msg.getLength();
                            }
                            else{
                                break;
                            }
                        }
                        fileOutputStream.flush();
                    } catch (IOException e) {
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }

                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        // In finally, so the flag clears even when reading or writing throws.
                        downloading = false;
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    downloading = false;
                    // Removes whatever was written, so a later loadVideo does not mistake partial
                    // data for a cached clip.
                    String path = MediaFileUtils.cacheFilePath(Historical2VideosForPlayOnline.this, msg);
                    File file = new File(path);
                    if(file.exists()){
                        file.delete();
                    }
                    // A client exception covers local failures such as network errors and is only
                    // printed.
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    // Service errors are logged field by field, and nothing is retried.
                    if (serviceException != null) {
                        // 服务异常
                        DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                        DebugLog.logError("RequestId", serviceException.getRequestId());
                        DebugLog.logError("HostId", serviceException.getHostId());
                        DebugLog.logError("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    @OnClick(2131296599)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }
    @OnClick(2131296588)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    @OnClick(R.id.calendar_views_bg)
    void clickCalendarViewsBG() {

    }

    boolean ended;


    /**
     * Dispatches on the action string. All state changes happen on the main thread, where
     * onReceive runs.
     */
    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A month scroll sends {year, month}; arrays shorter than two entries keep the old
            // values, and day events are requested either way.
            if (Objects.equals(intent.getAction(), "ACTION_UPDATE_CALENDAR_ALL_VIEW")) {
                int[] datas = intent.getIntArrayExtra("scrollCurrentMoth");
                if (null != datas && datas.length > 1) {
                    calendarYear = datas[0];
                    calendarMonth = datas[1];
                }
                requestDayEvents(devices);
            }
            else if (Objects.equals(intent.getAction(), "ACTION_UPDATE_CALENDAR_DATE_VIEW")) {
                 DebugLog.logError("nice", "====================================");

                // Stores the tapped date, then resets the list for it.
                selectedDate = intent.getStringExtra("currentDate");

                resetForDate();
            }

            else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String deleteUdid = intent.getStringExtra("udid");
                // Reacts only when this screen shows exactly one device and its serial matches the
                // deleted one.
                if (devices == null || devices.size() != 1 || !devices.get(0).getSn().equals(deleteUdid)) {
                    return;
                }

                // When another activity is on top, this screen finishes silently instead of
                // showing a dialog.
                Activity lastActivity = ActivityStack.getInstance().getTopActivity();
                if (lastActivity == null || !(lastActivity instanceof Historical2VideosForPlayOnline)) {
                    finish();
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(Historical2VideosForPlayOnline.this).create();
                String deviceName = "";
                if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                    Device device = new Device();
                    device.setSn(deleteUdid);
                    // Looks up the device name with indexOf, using a probe Device that carries
                    // only the serial.
                    int index = DoorbellApplication.deviceList.indexOf(device);
                    if (index >= 0) {
                        deviceName = DoorbellApplication.deviceList.get(index).getName();
                    }
                }
                dialog.setTitle(Historical2VideosForPlayOnline.this.getResources().getString(R.string.dev_manager_remove) + deviceName);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK) //确定
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            Historical2VideosForPlayOnline.this.finish();
                        }
                    });

                // Only the OK button closes the dialog, and OK also finishes the screen.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            else if(intent.getAction().equals("ACTION_NEW_EVENT_BD")){
                // Clearing initialized makes the next onPause and onStop skip their work while the
                // incoming-event screen is shown.
                initialized = false;
                releasePlayer();

                // Stops a recording in progress and discards its partial file, as onPause does.
                if(downloadDialog != null && downloadDialog.isShowing()) {
                    muxer.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(Historical2VideosForPlayOnline.this, playingMsg));
                    downloadDialog.dismiss();
                }

                // The device serial from the broadcast is kept in currentDateText and forwarded to
                // IncomingTelegram.
                currentDateText = intent.getStringExtra("sn");
                Intent intent1 = new Intent(Historical2VideosForPlayOnline.this, IncomingTelegram.class);
                intent1.putExtra("sn", currentDateText);
                startActivity(intent1);
            }
            else if(intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")){
                // A missing extra counts as true, so every instance of this screen is finished.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if(isClose){
                    ActivityStack.getInstance().finishActivitiesOfClass(Historical2VideosForPlayOnline.class);
                }
            }
        }
    }
}
