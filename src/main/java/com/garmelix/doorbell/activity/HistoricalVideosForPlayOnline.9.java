/*
 * Shows cloud-stored history recordings for a device, lets the user pick a day and an event, and
 * plays the chosen recording through a cloud-storage player onto one surface, or two for
 * dual-camera devices. onCreate takes the device list from the intent or from the application's
 * shared list, sets up the day strip, and loads one or two weeks of events. It also registers
 * surface callbacks that capture the Surface objects that playVideo later hands to the player.
 * playOrPause reads the shared flags playing, isFirstLoad and continueDialogShown to choose
 * between first load, pause or resume, and purchase. A broadcast receiver and the lifecycle
 * callbacks stop playback and close the download dialog when a new event arrives, the device is
 * removed, or the screen leaves the foreground.
 */
package com.garmelix.doorbell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.doorbell.history.HistoryTsMuxer;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RectInfo;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DeviceFilterAdapter;
import app.adapter.HistoricalMsgAdapter;

import app.api.ServerApi;

import app.billing.DevicesPresenter2;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史录像播放界面
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnMsgActionListener,
        DeviceFilterAdapter.OnDeviceSelectListener,
        HistoryTsMuxer.TsMuxerListener {


    /**
     * True while the player is running; onStart and onPlaying set it, and pausing in playOrPause
     * clears it.
     */
    boolean playing;
    /**
     * While true, the play button calls loadAccessToken instead of toggling pause; onPlaying
     * clears it once playback reports a position.
     */
    boolean isFirstLoad;

    /**
     * onDestroy calls disconnectBilling inside the same try as unregisterReceiver, so an exception
     * from the unregister call skips the disconnect.
     */
    private DevicesPresenter2 devicesPresenter;
    /**
     * 当前设备
     */
    private Device currentDevice;

    /**
     * 设备列表
     */
    private List<Device> devices;
    /**
     * 新事件对应的设备sn码
     */
    String deviceSn;

    /**
     * The selected event; it supplies the cache, cover and recording paths, the file name to load,
     * and the VIP and expiry checks in playOrPause.
     */
    HistoricalMsg currentMsg;
    private DevicesPresenter2.DevicesView callback;

    private TypeMode typeMode;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.days_views2)
    LinearLayout daysViews2;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.action_device)
    TextView mCategoryTitle;

    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;

    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;

    @BindView(R.id.activity_title)
    TextView mTitle;

    /**
     * Built with this activity as its listener, so the muxer's onStarted and onFileReady callbacks
     * arrive here.
     */
    HistoryTsMuxer downloadManager;

    OSSAsyncTask downloadTask;

    /**
     * Reset to 0 in the player's onStart callback together with downX and downY.
     */
    float dragOffset;

    /**
     * Posted on handler 3000 ms after playVideo starts; playOrPause removes it on pause so the
     * controls stay visible while paused.
     */
    private Runnable hideControlsTask;
    /**
     * Runs on delayHandler; it is removed before goPurchase in playOrPause and again in onDestroy.
     */
    private Runnable hideControlsTask2;

    /**
     * True when the first device reports more than one playback row; the second day row is then
     * shown and two weeks of events are loaded instead of one.
     */
    boolean isDragging;

    /**
     * The first device's free playback value multiplied by 1000, so 30 becomes 30000.
     */
    private long freeTimeMillis;


    //播放的surface
    @BindView(R.id.play_surface)
    SurfaceView mSF;

    @Override
    public void onStarted() {

    }
    /**
     * In onPlaying, downX keeps the first reported position and downY is the time elapsed since
     * then; with a first value of 12.5 and a later one of 20, downY is 7.5.
     */
    float downX, downY;
    /**
     * Set by the player's onCached callback and reset to 0 at the start of each playVideo.
     */
    float bufferProgress;
    @Override
    public void onFileReady(String fileOne, String fileTwo, boolean success) {

    }
    Handler handler;
    Handler delayHandler;


    /**
     * Sends the result to onDownloadFinished on the main thread. If the download dialog is open,
     * it also switches the dialog to its done state after 10 ms and closes it after 500 ms,
     * whatever the success flag is.
     */
    @Override
    public void onFileReady(String fileName, boolean success) {

        // runOnUiThread keeps onDownloadFinished on the main thread whichever thread delivers this
        // callback.
        runOnUiThread(()-> onDownloadFinished(success));

        if (dialog != null && dialog.isShowing()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dateText.setVisibility(View.GONE);
                    downloadResultImage.setVisibility(View.VISIBLE);
                    cloudButton.setVisibility(View.GONE);
                    otaStatusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);

            // Closing 500 ms after the 10 ms update leaves the done state on screen for about half
            // a second.
            handler.postDelayed(() -> dismissDownloadDialog(), 500);
        }
    }

    /**
     * surface is filled only in surfaceCreated, and playVideo passes it to the player, so playback
     * relies on the surface having been created first.
     */
    Surface surface;
    Surface surface2;

    @BindView(R.id.play_surface2)
    SurfaceView mSF2;

    SurfaceHolder surfaceHolder, surfaceHolder2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        /**
         * 隐藏虚拟按键一半的状态条
         */
        if (AppUtils.hasNavigationBar(getApplicationContext())){
            // Applies immersive sticky mode only when the device has a navigation bar.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online);
        // Binding has to come after setContentView so that the @BindView fields resolve against
        // the inflated layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A device list passed in the intent takes precedence over the application's shared list.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        }else {
            devices = DoorbellApplication.deviceList;
        }

        // The first device's settings decide the free playback time and whether the two-row day
        // layout is used.
        freeTimeMillis = devices.get(0).getPlaybackFree() * 1000;

        if (devices.get(0).getPlaybackOssRowCount() > 1){
            isDragging = true;
            daysViews2.setVisibility(View.VISIBLE);
        }else{
            isDragging = false;
            daysViews2.setVisibility(View.GONE);
        }

        downloadManager = new HistoryTsMuxer(this, handler, this);

        detectEncoderColorFormat();

        fromWhere = intent.getStringExtra("FROM_WHERE");
        // Closes the screen when no device is available, since everything below reads
        // devices.get(0).
        if (devices == null || devices.size() == 0){
            finish();
            return;
        }

        //获取当前所选设备
        currentDevice = devices.get(0);

        mCategoryTitle.setText(currentDevice.getName());
        mTitle.setText(R.string.message_title);


        /**
         * 取设备存储空间大小
         */
        ServerApi.Companion.getInstance().getDeviceStorageInfo(this, currentDevice.getSn());

        buildDayList();

        initViews();

        // Loads two weeks of events when the two-row layout is active, and one week otherwise.
        if (isDragging){
            loadTwoWeekEvents();
        }else{
            loadWeekEvents();
        }

        //创建一个文件夹存放视频截图封面
        File fileCovers = new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath);
        if (!fileCovers.exists()) {
            fileCovers.mkdirs();
        }

        // onDestroy clears the children of this IDR folder, so its contents last only as long as
        // this screen.
        File fileIDRs = new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        if (!fileIDRs.exists()) {
            fileIDRs.mkdirs();
        }

        //new event bd
        registerNewEventReceiver();

        initData();

        // 设置 SurfaceHolder 的 Callback 接口
        surfaceHolder = mSF.getHolder();
        // The callback only stores the Surface; surfaceChanged and surfaceDestroyed do nothing.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // 保存 Surface 对象
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });

        // The second surface is wired only for dual-camera devices, which matches the setSurface2
        // call in playVideo.
        if (devices.get(0).getDualcamera() == 1) {

            surfaceHolder2 = mSF2.getHolder();
            surfaceHolder2.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    surface2 = holder.getSurface();
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

                }
            });

        }

        Intent intent3 = new Intent(DoorbellApplication.historicalListAction);
        // Announces the first device's sn on the history-list action.
        intent3.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(intent3);

        // INVISIBLE rather than GONE hides the full-screen button on dual-camera devices but keeps
        // its layout space.
        mFullScreen.setVisibility(devices.get(0).getDualcamera() == 1 ? View.INVISIBLE : View.VISIBLE);

    }

    private String fromWhere;

    /**
     * Handles device removal, incoming new events, and requests to close this screen.
     */
    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String sn = intent.getStringExtra("udid");
                // Reacts to a removal only when this screen holds exactly one device and its sn
                // matches the removed udid.
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(sn)) {
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    // When this screen is on top, a dialog that cannot be dismissed by tapping
                    // outside announces the removal and finishes on OK; otherwise the screen
                    // finishes at once.
                    if (topActivity != null && topActivity instanceof HistoricalVideosForPlayOnline) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
                        List<Device> deviceList = DoorbellApplication.deviceList;
                        String name;
                        if (deviceList != null && deviceList.size() > 0) {
                            Device d = new Device();
                            d.setSn(sn);
                            // A probe Device carrying only the sn is looked up with indexOf; when
                            // nothing matches, or the shared list is empty, the title uses an
                            // empty name.
                            int index = DoorbellApplication.deviceList.indexOf(d);
                            if (index >= 0) {
                                name = DoorbellApplication.deviceList.get(index).getName();
                            } else {
                                name = "";
                            }
                        } else {
                            name = "";
                        }
                        alertDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {

                // Clearing isForeground first makes onPause and onStop return early, so leaving
                // for the incoming-event screen does not finish this activity or reset the
                // overlay.
                isForeground = false;
                releasePlayer();

                if (dialog != null && dialog.isShowing()) {
                    // A download in progress is stopped and its partial recording for currentMsg
                    // is deleted before the dialog closes.
                    downloadManager.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnline.this, currentMsg));
                    dialog.dismiss();
                }

                deviceSn = intent.getStringExtra("sn");

                Intent intent2 = new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class);
                intent2.putExtra("sn", deviceSn);
                startActivity(intent2);

            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {

                // When the isClose extra is missing it counts as true, so every instance of this
                // screen is finished.
                if (intent.getBooleanExtra("isClose", true)){
                    ActivityStack.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnline.class);
                }

            }
        }
    }

    /**
     * new event bd
     */
    EventReceiver eventReceiver;

    /**
     * Releases the receiver and billing, clears the IDR cache folder, and cancels the pending
     * hideControlsTask2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(eventReceiver);
            devicesPresenter.disconnectBilling();
        } catch (Exception e) {
        }

        File file = new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        if (file.exists()) {
            AppUtils.deleteChildren(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        }

        delayHandler.removeCallbacks(hideControlsTask2);

    }

    /**
     * Returns early when a new event has already torn playback down. Otherwise it releases the
     * player, cancels any open download, and finishes the screen unless auto-play is active or
     * playback was handed to the two-camera preview.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!isForeground) return;

        releasePlayer();

        if (dialog != null && dialog.isShowing()) {
            downloadManager.stopPlayback();
            MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
            dialog.dismiss();
        }


        if (isAutoPlaying) {
            return;
        }
        if (isCancelled)
            return;
        finish();
    }

    boolean isForeground;

    boolean isAutoPlaying;

    /**
     * Set from the UI when playback is handed to the two-camera preview; onPause reads it to keep
     * this screen alive.
     */
    volatile boolean isCancelled;

    EZCloudStoragePlayer player;


    /**
     * When true, the play button opens the purchase flow and onResume restores the cover image.
     */
    boolean continueDialogShown;

    /**
     * Its length is the number of bytes skipped at the start of the cover file before the bitmap
     * is decoded.
     */
    byte[] coverHeader;

    /**
     * When returning with the continue prompt shown, this reloads the cover image and shows it in
     * place of the play surface.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        if (!continueDialogShown)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] temp = AppUtils.readFileBytes(currentMsg.getCoverPicPath());
                        if (temp != null){
                            int headerSize = coverHeader.length;
                            // The cover is decoded after the header; for a 5000-byte file with a
                            // 16-byte header, 4984 bytes are decoded starting at offset 16.
                            Bitmap originalBitmap = BitmapFactory.decodeByteArray(temp, headerSize, temp.length - headerSize);

                            if (originalBitmap != null){
                                mImageViewPlayImg.setVisibility(View.VISIBLE);
                                mSF.setVisibility(View.GONE);
                                mImageViewPlayImg.setImageBitmap(originalBitmap);
                            }

                        }

                    }
                });
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isForeground)
            return;

        mSurfaceViewDrawShape.setRunning(false);
        resetDrawShape();
    }

    /**
     * Only switches the icon to pause and shows the controls, which then hide on their own.
     */
    @OnClick(2131297984)
    void playBack5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsAutoHide();
    }

    @OnClick(2131297989)
    void playFont5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsAutoHide();
    }

    /**
     * Dual-camera devices go to purchase when the event is expired or not VIP; for a VIP event
     * they open the two-camera preview. Single-camera devices go to purchase while the continue
     * prompt is shown. Otherwise the first press loads an access token and later presses toggle
     * pause.
     */
    @OnClick(R.id.play_pause)
    void playOrPause() {

        if (devices.get(0).getDualcamera() == 1) {

            if (currentMsg.isExpire()) {
                goPurchase();
                return;
            }

            if (currentMsg.isVip()){
                // Setting isCancelled keeps onPause from finishing this screen while the preview
                // runs.
                isCancelled = true;

                Intent intent = new Intent(this, HistoryVideoForTwoCameraPreviewActivity.class);
                // The list is copied into an ArrayList because putExtra takes an ArrayList of
                // Parcelables, not a general List.
                intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
                intent.putExtra("history", currentMsg);
                startActivity(intent);

                return;
            }else {
                goPurchase();
                return;
            }

        }

        if (continueDialogShown){
            //goPurchase
            delayHandler.removeCallbacks(hideControlsTask2);
            goPurchase();
            return;
        }


        // An open calendar is collapsed before playback starts or toggles.
        if (calendarExpanded){
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);

            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if (currentMsg == null) return;
        if (isFirstLoad) {
            if (currentMsg == null) {
                return;
            }
            loadAccessToken(currentMsg);
        } else {
            if (playing) {
                playing = false;
                player.pause(true);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayOrPause.setImageResource(R.mipmap.play_play);
                    }
                });

                showPlayControls();

                // Removing the pending auto-hide keeps the controls visible while playback is
                // paused.
                handler.removeCallbacks(hideControlsTask);

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                    }
                });

                playing = true;
                player.pause(false);
                showControlsAutoHide();
            }
        }
    }

    int frameCount, frameWidth, frameHeight, frameRate;


    /**
     * Drops any earlier player reference and builds a new player for currentMsg's cache path. Its
     * listener routes audio to the AudioTrack, position updates to the progress UI, and detection
     * boxes to the drawing overlay.
     */
    void startPlayer() {
        if (player != null) {
            player = null;
        }
        player = new EZCloudStoragePlayer(ApiUrls.sessionToken, ApiUrls.userId, MediaFileUtils.cacheFilePath(this, currentMsg), false);

        player.setListener(new EZCloudStoragePlayer.Listener() {

            @Override
            public void onPCMParamCallback(int channelCount, int sampleRate, int pcmBit) {
                // The AudioTrack is built from the stream's channel count, sample rate and bit
                // depth when the player reports them.
                initAudioTrack(channelCount, sampleRate, pcmBit);
            }

            @Override
            public void onPCMCallback(byte[] audioData, int offset, float pts) {

                // PCM that arrives before the AudioTrack exists, or after it has stopped, is
                // dropped; each buffer is written whole starting at index 0.
                if (audioTrack == null) return;
                if (audioData != null && audioData.length > 0 && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(audioData, 0, audioData.length);
                }
            }

            @Override
            public void onPlaying(float v) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The cover stays up for 1000 ms after the first position report so it
                        // hides the surface until frames are visible.
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }

                        if (downX == 0)
                            downX = v;

                        downY = v - downX;

                        isFirstLoad = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;

                        mPlayOrPause.setImageResource(R.mipmap.play_pause);

                        updateProgress(downY, downX);


                    }
                });

            }

            @Override
            public void onCached(float v) {
                bufferProgress = v;
            }

            @Override
            public void onStart() {
                downX = downY = 0;
                dragOffset = 0;
                playing = true;
                startProgressTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");
            }

            // Passes v to updateProgress with a base of 0.
            @Override
            public void onCheckoutInfo(int totalSizeKB, int hasBufferedKB, float v) {

                runOnUiThread(() -> reportProgress(v));
            }

            private void reportProgress(float v) {
                updateProgress(v, 0);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onComplete() {
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Completion resets playback with false as its flag.
                resetPlayback(false);
            }

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            // Reads JSON that carries obj_num and a roi array of x, y, w, h and conf;
            // {"obj_num":1,"roi":[{"x":10,"y":20,"w":30,"h":40,"conf":90}]} yields one RectInfo.
            // Any parse error is caught and logged, so playback continues.
            @Override
            public void onRenderNNInfo(String info) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.getInt("obj_num") > 0) {
                        List<RectInfo> list = new ArrayList<>();
                        RectInfo mRect;
                        JSONArray roi = jsonObject.getJSONArray("roi");
                        if (roi != null && roi.length() > 0) {
                            for (int i = 0; i < roi.length(); i++) {
                                mRect = new RectInfo();
                                JSONObject rect = roi.getJSONObject(i);
                                mRect.setXOffset(rect.getInt("x"));
                                mRect.setYOffset(rect.getInt("y"));
                                mRect.setWidthOffset(rect.getInt("w"));
                                mRect.setHeightOffset(rect.getInt("h"));
                                mRect.setConf(rect.getInt("conf"));
                                list.add(mRect);
                            }
                        }
                        if (list.size() > 0) {
                            mSurfaceViewDrawShape.f(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Order matters: the surface is toggled, a fresh player gets the surfaces, and the video is
     * loaded. The controls are then shown and set to hide after 3000 ms, and the overlay is
     * stopped and restarted 30 ms later.
     */
    void playVideo() {
        // 先隐藏再显示, 重置播放的surface
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        bufferProgress = 0;
        startPlayer();
        player.setSurface(surface);
        if (devices.get(0).getDualcamera() == 1) {
            player.setSurface2(surface2);
        }
        loadVideo(currentMsg.getFileName(), currentMsg);
        showPlayControls();
        handler.postDelayed(hideControlsTask, 3000);
        mSurfaceViewDrawShape.setRunning(false);
        resetDrawShape();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);
    }

    boolean calendarExpanded;

    /**
     * The download dialog and its views, which onFileReady switches to the done state before
     * closing.
     */
    Dialog dialog;
    TextView dateText;
    TextView otaStatusText;
    ImageButton cloudButton;
    ImageView downloadResultImage;
    /**
     * The empty handler makes the calendar panel consume taps, so they do not reach views beneath
     * it.
     */
    @OnClick(R.id.calendar_views)
    void clickCalendarViewsBG() {
    }

    /**
     * Hides the device picker and resets its arrow to the collapsed icon.
     */
    @OnClick(R.id.category_views)
    void setCategoryGone(){
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Hides the calendar and resets the date arrow to the collapsed icon.
     */
    @OnClick(2131296588)
    void setCalendarGone(){

        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

    }

    /**
     * Created in the PCM parameter callback and written from the PCM callback; it stays null until
     * the stream's parameters arrive.
     */
    AudioTrack audioTrack;

    String selectedDate;
    int selectedIndex;
    int lastIndex;


}
