/*
 * Activity that lists a doorbell's recorded event clips, filters them by event type, and shows
 * playback controls over one video surface, or two for dual-camera devices. onCreate takes the
 * device list from the intent or from the application-wide list, creates the cover and IDR cache
 * folders, registers the event receiver, and broadcasts the first device's serial. After that,
 * taps and filter changes call back into the activity; selectTypeFilter re-runs requestVideos for
 * the current startDate. parseHistoricalMsg turns each server JSON record into a HistoricalMsg,
 * deriving the cover paths and the timestamp from the clip's file name. Rotation switches the
 * player area between a full-screen landscape layout and a 16:9 portrait strip. onPause releases
 * the player and normally finishes the page.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import app.doorbell.history.HistoryTsMuxer;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;

import app.binding.HistoricalBinding;

import app.billing.DevicesPresenter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the history adapter, device filter and TS muxer listener interfaces, so those
 * components report their events to this activity.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity
        implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    HistoryAdapter adapter;
    /**
     * Clip that is acted on; onPause derives the path of the partial recording to delete from it,
     * and onResume reads its cover file.
     */
    HistoricalMsg currentMsg;
    HistoryTsMuxer tsMuxer;
    Dialog downloadDialog;
    private HistoricalBinding binding;
    private Timer cursorTimer;
    SurfaceHolder surfaceHolder;
    Surface surface;
    SurfaceHolder playSurfaceHolder2;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;

    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_surface2)
    SurfaceView mSF2;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    Surface playSurface2;
    DownloadMsgAdapter downloadAdapter;
    private String sourceTag;
    private String channelKey;
    Handler uiHandler;
    Handler delayHandler;
    /**
     * Index into the current clip list, used together with playCount.
     */
    int playIndex;
    int playCount;
    /**
     * Set by selectTypeFilter: All gives 0, Phone gives 1, PIR gives 2 and Doorbell gives 3.
     */
    int channelIndex;
    boolean isSeeking;
    boolean isLoading;
    /**
     * While true, every record parsed by parseHistoricalMsg starts checked and in edit mode, and
     * increments checkedCount.
     */
    boolean allSelected;
    private List<Device> devices;
    private TypeMode typeMode;
    private DevicesPresenter2 player;
    private Device selectedDevice;
    private int checkedCount;
    /**
     * Stream header prefix; onResume skips its length before decoding a cover image, so it must be
     * set before that branch runs.
     */
    byte[] header;
    /**
     * Must parse the "YYYY-MM-DD hh:mm:ss" text that parseHistoricalMsg builds; a ParseException
     * drops the record.
     */
    SimpleDateFormat fullDateTimeUsFormat;
    SimpleDateFormat hourMinuteUsFormat;
    /**
     * Becomes true on the first onResume; onPause and onStop ignore calls made before it.
     */
    boolean isFirstVisit;
    /**
     * When true, onPause keeps the activity alive instead of finishing it.
     */
    boolean isPurchaseNavigated;
    /**
     * Volatile so that a write from another thread is seen by the onPause check on the UI thread.
     */
    volatile boolean downloading;
    PlaybackEventReceiver eventReceiver;
    /**
     * Last known video dimensions; onConfigurationChanged passes them to updateVideoSize after
     * every rotation.
     */
    int videoWidth;
    int videoHeight;
    /**
     * True only when the first device reports more than one playback OSS row.
     */
    boolean isDayLoaded;
    float scrollOffset;
    /**
     * Milliseconds, from the device's getPlaybackFree value times 1000; for example, 30 gives
     * 30000.
     */
    private long cursorDuration;
    /**
     * Posted on delayHandler; onDestroy removes it so that it cannot run after the page is gone.
     */
    private Runnable hideControlsTask;
    boolean autoPlaying;
    HistoricalMsg selectedMsg;
    private DevicesPresenter2.Callback presenterCallback;
    String startDate;
    int itemIndex;
    int itemCount;

    /**
     * In landscape, back only returns to portrait, which triggers onConfigurationChanged; a second
     * back then calls closePage.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            closePage();
        }
    }

    /**
     * Resets all four type buttons to the transparent, unchecked look, then highlights the chosen
     * one and records its TypeMode and channelIndex. An unknown id leaves typeMode and
     * channelIndex unchanged, but the category panel is still hidden and the list is still
     * re-requested.
     */
    void selectTypeFilter(int type) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all2);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_3);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_3);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone2);

        switch (type) {
            case R.id.type_all:
                mTypeAll.setImageResource(R.mipmap.his_type_all_check2);
                typeMode = TypeMode.All;
                channelIndex = 0;
                break;
            case R.id.type_pir:
                mTypePir.setImageResource(R.mipmap.his_type_pir_check3);
                typeMode = TypeMode.PIR;
                channelIndex = 2;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check2);
                typeMode = TypeMode.Doorbell;
                channelIndex = 3;
                break;
            case R.id.type_phone:
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check2);
                typeMode = TypeMode.Phone;
                channelIndex = 1;
                break;
        }
        mCategoryViews.setVisibility(View.GONE);

        // The request runs through runOnUiThread and is skipped while devices is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    requestVideos(startDate, devices, true);
                }
            }
        });
    }

    /**
     * Toggles the controls: if the bottom bar is gone it calls resetHideTimer, otherwise it calls
     * hideControls.
     */
    @OnClick(2131296655)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            resetHideTimer();
        } else {
            hideControls();
        }
    }

    /**
     * Only switches the play/pause icon and restarts the hide timer; no seek happens in this
     * handler.
     */
    @OnClick(R.id.play_font_5)
    void playFont5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        resetHideTimer();
    }

    /**
     * Same as playFont5: swaps the icon to play_pause and restarts the hide timer.
     */
    @OnClick(R.id.play_back_5)
    void playBack5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        resetHideTimer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape: the player takes the full screen size (getScreenSize gives width then
        // height). The BELOW rule and the margins are dropped, and the title, action bar and list
        // are hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenFlag(true);
            //横屏
            RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] sizes = ScreenUtils.getScreenSize(this);
            newParams.height = sizes[1];
            newParams.width = sizes[0];
            newParams.removeRule(RelativeLayout.BELOW);
            newParams.topMargin = 0;
            newParams.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            // Open category and calendar panels are collapsed and their arrows reset, so they are
            // closed when the page returns to portrait.
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            // The edit bar is hidden only while seeking, and portrait restores it under the same
            // condition, so a bar that was already hidden stays hidden.
            if (isSeeking) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);

            // The forward and back buttons move 90 dp from the edges in landscape and 50 dp in
            // portrait.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lp.leftMargin = ScreenUtils.dpToPx(this, 90.0f);
            mPlayFont5.setLayoutParams(lp);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            rlp.rightMargin = ScreenUtils.dpToPx(this, 90.0f);
            mPlayBack5.setLayoutParams(rlp);

        } else {
            // 竖屏
            RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            // Height is the screen width times 9/16 with integer division; for example, 1080 × 9 /
            // 16 = 607.
            newParams.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            // Re-attaches the player below the title view, undoing the removeRule done for
            // landscape.
            newParams.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(newParams);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isSeeking) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lp.leftMargin = ScreenUtils.dpToPx(this, 50.0f);
            mPlayFont5.setLayoutParams(lp);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            rlp.rightMargin = ScreenUtils.dpToPx(this, 50.0f);
            mPlayBack5.setLayoutParams(rlp);

            setFullScreenFlag(false);
        }
        // Runs in both orientations so the surface is resized to the new container.
        updateVideoSize(videoWidth, videoHeight);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On devices with a navigation bar, the window uses sticky immersive mode.
        if (AppUtils.hasNavigationBar(getApplicationContext())){
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.systemUiVisibility= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(attrs);
        }
        binding = HistoricalBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must follow setContentView so that the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));


        ViewGroup.LayoutParams layoutParams = binding.rightPanel.getLayoutParams();
        // Right panel width is the screen width times (1 − (ruler baseline + 0.05)); for example,
        // 1080 wide with a 0.3 baseline gives 1080 × 0.65 = 702.
        layoutParams.width = (int) (ToastUtils.getScreenWidth(this)
                * (1.0f - (binding.timeRuler.getBaselinePositionPercentage() + 0.05f)));
        binding.rightPanel.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        // A device list passed in the intent takes precedence over DoorbellApplication.deviceList.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            devices = DoorbellApplication.deviceList;
        }
        if (devices != null && !devices.isEmpty() && devices.get(0).getPlaybackOssRowCount() > 1) {
            isDayLoaded = true;
        } else {
            isDayLoaded = false;
        }

        // The muxer is built before the device check, so it exists even when the activity finishes
        // at once.
        tsMuxer = new HistoryTsMuxer(this, uiHandler, this);
        detectColorFormat();

        sourceTag = intent.getStringExtra("FROM_WHERE");
        channelKey = intent.getStringExtra("ITEM");
        // Without devices the page finishes immediately; everything below relies on
        // devices.get(0).
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }
        selectedDevice = devices.get(0);
        mCategoryTitle.setText(selectedDevice.getName());
        mTitle.setText(R.string.message_title);
        // Every per-device setting here comes from the first device only.
        cursorDuration = devices.get(0).getPlaybackFree() * 1000;

        reloadDayEvents();
        initViews();

        // Creates the cover and IDR cache folders if needed; onDestroy empties only the IDR
        // folder, so cached covers stay for later visits.
        if (!new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath).exists()) {
            new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath).mkdirs();
        }

        if (!new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath).exists()) {
            new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath).mkdirs();
        }
        registerEventReceiver();

        initDeviceData();
        surfaceHolder = mSF.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // surface is assigned only once the holder reports creation, so it stays null
                // until then.
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // The second surface is wired only for dual-camera devices, and for them the full-screen
        // button is made invisible below.
        if (devices.get(0).getDualcamera() == 1) {
            playSurfaceHolder2 = mSF2.getHolder();
            playSurfaceHolder2.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    playSurface2 = holder.getSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }

        // Broadcasts the first device's serial under historicalListAction.
        Intent sendIntent = new Intent(DoorbellApplication.historicalListAction);
        sendIntent.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(sendIntent);


        mFullScreen.setVisibility(devices.get(0).getDualcamera() == 1 ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both calls share one try, so an exception from unregisterReceiver also skips
        // disconnectBilling; any exception is swallowed.
        try {

            unregisterReceiver(eventReceiver);
            player.disconnectBilling();
        } catch (Exception e) {
        }
        // Deletes the cached IDR files but keeps the folder itself.
        if (new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath).exists()) {
            AppUtils.deleteChildren(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        }

        delayHandler.removeCallbacks(hideControlsTask);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses before the first onResume are ignored.
        if (!isFirstVisit) return;

        releasePlayer();

        // If a download dialog is open, playback stops, the partial file for currentMsg is deleted
        // and the dialog is closed.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            tsMuxer.stopPlayback();
            MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
            downloadDialog.dismiss();
        }

        // Unless the user went to the purchase flow, leaving the page finishes it; an active
        // download is the only exception.
        if (!isPurchaseNavigated) {
            if (downloading) {
                return;
            }

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFirstVisit = true;
        // When autoPlaying, the cover image of currentMsg is shown in place of the video surface.
        if (autoPlaying) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            byte[] fileBytes = AppUtils.readFileBytes(currentMsg.getCoverPicPath());
                            // A missing or unreadable cover file leaves the view unchanged.
                            if (fileBytes == null) {
                                return;
                            }
                            // the cover file starts with the stream header, the image follows it
                            Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, header.length, fileBytes.length - header.length);
                            // If decoding fails, the surface stays visible.
                            if (bitmap != null) {
                                mImageViewPlayImg.setVisibility(View.VISIBLE);
                                mSF.setVisibility(View.GONE);
                                mImageViewPlayImg.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same first-visit guard as onPause; stops the shape drawing and clears it.
        if (!isFirstVisit) return;
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
    }

    /**
     * Returns null when a required key (deviceSn, fileName, length, type) is missing, or when the
     * file name cannot yield a timestamp. Optional keys are read only if has() reports them.
     */
    HistoricalMsg parseHistoricalMsg(JSONObject object) {
        HistoricalMsg msg;
        String deviceSn;
        String fileName;

        try {
            msg = new HistoricalMsg();
            // In select-all mode, each new record is counted and pre-checked.
            if (allSelected) {
                checkedCount++;
                msg.setCheck(true);
                msg.setHasClick(true);
                msg.setEditMode(true);
            }

            deviceSn = object.getString("deviceSn");
            msg.setDeviceSn(deviceSn);

            // The owner flag is found with indexOf on a Device carrying only the serial, so the
            // match depends on Device.equals; when not found, the flag keeps its default.
            Device device = new Device();
            device.setSn(deviceSn);
            if (DoorbellApplication.deviceList != null && !DoorbellApplication.deviceList.isEmpty()) {
                int index = DoorbellApplication.deviceList.indexOf(device);
                if (index >= 0) {
                    msg.setOwner(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }

            if (object.has("deviceName")) {
                msg.setDeviceName(object.getString("deviceName"));
            }

            fileName = object.getString("fileName");
            msg.setFileName(fileName);

            long length = object.getLong("length");
            msg.setLength(length);

            // "pir" maps to PIR and "wifi" to Phone; any other value, including unknown ones,
            // becomes Doorbell.
            String type = object.getString("type");
            if ("pir".equals(type)) {
                msg.setType(TypeMode.PIR);
            } else if ("wifi".equals(type)) {
                msg.setType(TypeMode.Phone);
            } else {
                msg.setType(TypeMode.Doorbell);
            }

            // Mark codes 1–8 become names joined by commas, and unknown codes become empty names.
            // For example, [1,5] gives "person,car". [9,1] gives "person", because the builder is
            // still empty after the blank name. [1,9] gives "person,".
            if (object.has("mark") && object.getString("mark").length() > 0x00) {
                String markTypeName;
                StringBuilder stringBuilder = new StringBuilder();
                JSONArray array = object.getJSONArray("mark");
                for (int i = 0; i < array.length(); i++) {
                    switch (array.getInt(i)) {
                        case 1:
                            markTypeName = "person";
                            break;
                        case 2:
                            markTypeName = "package";
                            break;
                        case 3:
                            markTypeName = "bird";
                            break;
                        case 4:
                            markTypeName = "squirrel";
                            break;
                        case 5:
                            markTypeName = "car";
                            break;
                        case 6:
                            markTypeName = "animal";
                            break;
                        case 7:
                            markTypeName = "deliver";
                            break;
                        case 8:
                            markTypeName = "pickup";
                            break;
                        default:
                            markTypeName = "";
                            break;
                    }
                    if (stringBuilder.toString().isEmpty()) {
                        stringBuilder.append(markTypeName);
                    } else {
                        stringBuilder.append(",");
                        stringBuilder.append(markTypeName);
                    }
                }
                msg.setMark(stringBuilder.toString());
            }

            if (object.has("duration")) {
                msg.setDuration(object.getLong("duration"));
            }

            if (object.has("pk")) {
                msg.setpKey(object.getString("pk"));
            }

            if (object.has("bucket")) {
                msg.setBucket(object.getString("bucket"));
            }

            if (object.has("endpoint")) {
                msg.setEndpoint(object.getString("endpoint"));
            }

            if (object.has("accept")) {
                msg.setAccept(object.getInt("accept"));
            }

            if (object.has("expire")) {
                // Only the integer 1 counts as expired.
                msg.setExpire(object.getInt("expire") == 1);
            }

            if (object.has("is_vip")) {
                msg.setVip(object.getBoolean("is_vip"));
            }

            if (object.has("ossFromId")) {
                msg.setOssFromId(object.getInt("ossFromId"));
            }
        } catch (JSONException ex) {
            return null;
        }
        String time;
        try {
            // Only the last path segment of fileName is used.
            String[] str = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);

            String coverSuffix;
            // Known extensions are replaced by .livehome. For example, device "SN1" with
            // "dir/NAME.ts2" gives cover "SN1NAME.livehome" and second-camera cover
            // "SN1NAME-2.livehome". Other names are cut at their first dot and get no extension; a
            // name without a dot makes substring throw, and the record becomes null.
            if (str[str.length - 1].contains(".v6ts")) {
                coverSuffix = str[str.length - 1].replace(".v6ts", ".livehome");
            } else if (str[str.length - 1].contains(".ts2")) {
                coverSuffix = str[str.length - 1].replace(".ts2", ".livehome");
            }
            else if (str[str.length - 1].contains(".ts4")) {
                coverSuffix = str[str.length - 1].replace(".ts4", ".livehome");
            }
            else if (str[str.length - 1].contains(".js2")) {
                coverSuffix = str[str.length - 1].replace(".js2", ".livehome");
            } else if (str[str.length - 1].contains(".mAudioTS")) {
                coverSuffix = str[str.length - 1].replace(".mAudioTS", ".livehome");
            }else {
                int posit = str[str.length - 1].indexOf(".");
                coverSuffix = str[str.length - 1].substring(0, posit);
            }
            String coverFileName = deviceSn + coverSuffix;
            msg.setCoverPicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + coverFileName);
            String cover2FileName = coverFileName.replace(".livehome","-2.livehome");
            msg.setCover2PicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + cover2FileName);
            // The state is set to Downloaded only when the cover file already exists; otherwise it
            // keeps its default.
            if (new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + coverFileName).exists()) {
                msg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }

            // the file name without extension holds the recording time as yyyyMMddHHmmss
            String timeName;
            if (str[str.length - 1].contains(".v6ts")) {
                timeName = str[str.length - 1].replace(".v6ts", "");
            } else if (str[str.length - 1].contains(".ts2")) {
                timeName = str[str.length - 1].replace(".ts2", "");
            }
            else if (str[str.length - 1].contains(".ts4")) {
                timeName = str[str.length - 1].replace(".ts4", "");
            }else if (str[str.length - 1].contains(".mAudioTS")) {
                timeName = str[str.length - 1].replace(".mAudioTS", "");
            }else if (str[str.length - 1].contains(".js2")) {
                timeName = str[str.length - 1].replace(".js2", "");
            }
            else {
                int posit = str[str.length - 1].indexOf(".");
                timeName = str[str.length - 1].substring(0, posit);
            }

            // Takes the first 14 characters; a shorter name throws, which is caught, and the
            // record is dropped.
            time = timeName.substring(0, 4)
                    + "-" + timeName.substring(4, 6)
                    + "-" + timeName.substring(6, 8)
                    + " " + timeName.substring(8, 10)
                    + ":" + timeName.substring(10, 12) + ":" +
                    timeName.substring(12, 14);
            msg.setTime(time);
        } catch (Exception ex) {
            return null;
        }

        try {
            try {
                Date date = fullDateTimeUsFormat.parse(time);
                msg.setDate(date);
                // The date is parsed once and reused to format the short hour-minute label.
                msg.setTimePopular(hourMinuteUsFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

            // hasDownload is set when a saved video exists at the path built from the device
            // serial and time.
            String savedVideoPath = MediaFileUtils.videoFilePathWithTag(msg.getDeviceSn(), msg.getTime());
            File savedFile = new File(savedVideoPath);
            if (savedFile.exists()) {
                msg.setHasDownload(true);
            }
            return msg;
        } catch (Exception ex) {
            return null;
        }
    }
}
