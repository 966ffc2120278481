/*
 * Shows one day of recorded history videos for the devices in `devices`, as a scrolling list tied
 * to a time ruler, with a calendar picker, a device filter list, an embedded web page and dialogs
 * for confirming, downloading and continuing playback. `initViews` sizes the player area, builds
 * today's `selectedDate`, wires the list and the ruler so that scrolling one moves the other,
 * queries month events and, when the app flags allow, creates the player. `initDeviceData` loads
 * the day's videos on a background thread and restores a stored purchase-delay record. Many
 * methods read `devices.get(0)`, so the device list must be non-empty before they run. The list,
 * ruler and dialogs share state through fields: `filteredMessages`, `timelineItems`, the cursor
 * values and the scroll flags.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import com.garmelix.doorbell.widget.timeruler.TimeRulerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;

import app.billing.DevicesPresenter2;

import app.binding.HistoricalBinding;

import app.timeline.TimelineItem;

/**
 * Implements the history adapter, device filter and muxer listener interfaces, so list,
 * device-selection and muxer callbacks all come back to this activity.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.play_surface)
    SurfaceView mSF;

    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;

    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    SimpleDateFormat dateFormat3;
    /**
     * Holds one time per list row, in the same order as the message list, because the scroll
     * listener indexes it with adapter positions.
     */
    private ArrayList<TimelineItem> timelineItems;
    /**
     * The ruler's idle handler compares the ruler cursor with `cursorTime` and then steps
     * `cursorIndex` one entry up or down.
     */
    private int cursorIndex;
    private long cursorTime;
    private DevicesPresenter2.DevicesView playerListener;
    private DevicesPresenter2 player;
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> filteredMessages;
    Dialog downloadDialog;
    private List<Device> devices;
    /**
     * Paging counters: rows are loaded in pages of 30, and the scroll listener raises
     * `currentPage` when the user nears the end of the loaded rows.
     */
    int pageCount;
    int currentPage;
    int videoCount;
    HistoryAdapter adapter;
    DeviceFilterAdapter deviceAdapter;
    LinearLayoutManager layoutManager;
    LinearLayoutManager deviceLayoutManager;
    AlertDialog alertDialog;
    List<DayEvent> dayEvents2;
    Dialog confirmDialog;
    CircleProgressBar downloadProgressBar;
    TextView downloadPercentText;
    ImageButton cancelButton;
    TextView downloadStatusView;
    ImageView doneImage;
    /**
     * These three values are filled from the "Purchase_Delay_" preference of the first device in
     * `initDeviceData`.
     */
    int purchaseDelayHours;
    int playStateCode;
    long lastTimeMillis;
    String endDate;
    DownloadMsgAdapter downloadAdapter;
    private Runnable runnable;
    HistoryTsMuxer tsMuxer;
    SurfaceHolder surfaceHolder;
    SurfaceHolder playSurfaceHolder2;
    Handler uiHandler;

    int videoWidth;
    int videoHeight;
    int colorFormat;
    boolean autoPlaying;
    private int selectedMonth;
    boolean cameraStateCallbackAlive;
    /**
     * Set when `scrollToPosition` had to scroll toward a row below the visible range; the list's
     * idle handler clears it.
     */
    private boolean scrollRequested;
    private int calendarYear;
    private int calendarMonth;
    private int calendarDay;
    private String selectedDate;
    /**
     * `autoScroll` stops a finished scroll from writing the top row's time back into the ruler,
     * and `cursorSyncEnabled` marks a ruler update that came from the list; both are cleared 20 ms
     * after the list goes idle.
     */
    private boolean autoScroll;
    private boolean cursorSyncEnabled;
    /**
     * When true, releasing the ruler snaps its cursor to the neighbouring timeline entry.
     */
    private boolean autoSeekEnabled;
    private long cursorDuration;
    float scrollOffset;
    /**
     * The target row recorded when the list scrolls toward a row below the visible range.
     */
    private int pendingScrollPosition;
    private String sourceTag;
    private CalendarDialog calendarDialog;

    private HistoricalBinding binding;

    @BindView(R.id.btn_right)
    ImageButton mRightBtn;

    @BindView(R.id.btn_right_service)
    ImageButton mRightServiceBtn;

    @BindView(R.id.type_pir)
    ImageButton mTypePir;

    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;

    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;

    @BindView(R.id.video_date)
    TextView mVideoDate;

    /**
     * Registered on the web view under the name "android", so script in the loaded page can call
     * `android.click_advertising()`, which opens purchase with `true`.
     */
    class AdvertisingJsBridge {
        @JavascriptInterface
        @SuppressLint({"JavascriptInterface"})
        public void click_advertising() {
            DebugLog.logError("nice", "\u6253\u5f00\u652f\u4ed8\u754c\u9762==================================\u300b");
            openPurchase(true);
        }
    }

    /**
     * Keeps the video size in fields, then fits the surface into the window while keeping the
     * video's aspect ratio. Example: portrait window 1080x1920, video 1920x1080 gives screenRatio
     * 0.5625 < videoRatio 1.78, so the height becomes 1080/1.78 ≈ 607 and the width stays 1080.
     */
    private void updateVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        // A zero, negative or 1x1 size only updates the fields and leaves the layout as it is.
        if (w * h <= 1) {
            return;
        }
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        // make the longer side match the current orientation
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        float screenRatio = (float) screenWidth / (float) screenHeight;
        float videoRatio = (float) videoWidth / (float) videoHeight;
        if (screenRatio < videoRatio) {
            screenHeight = (int) (((float) screenWidth) / videoRatio);
        } else {
            screenWidth = (int) (((float) screenHeight) * videoRatio);
        }
        // The buffer size is the video's own size, not the scaled view size, so frames are scaled
        // by the view.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        // The second holder is resized only for dual-camera devices.
        if (devices.get(0).getDualcamera() == 1 && playSurfaceHolder2 != null) {
            playSurfaceHolder2.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        mSF.setLayoutParams(lp);
        mSF.invalidate();
        // The same params object is reused, so the placeholder image always gets the same size as
        // the video surface.
        mImageViewPlayImg.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = mSurfaceViewDrawShape.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = screenHeight;
        mSurfaceViewDrawShape.setLayoutParams(lp2);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * Clears the calendar's marked days and expiry data so the previous device's marks are not
     * shown while loading.
     */
    private void initDeviceData() {
        CalendarDialog.Companion.setMarkedDays(new ArrayList<>());
        CalendarDialog.Companion.setExpires(new int[]{});
        ProgressDialogs.show(this, R.string.loading);
        // Runs the video request off the main thread; the date is passed as digits only, so
        // "YYYY-MM-DD" becomes "YYYYMMDD".
        new Thread() {
            public void run() {
                if (!(devices == null)) {
                    requestVideos(selectedDate.replace("-", ""), devices, false);
                }
            }
        }.start();
        // The device filter arrow is only useful with two or more devices.
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
        // The preference is keyed by the first device's serial and stored as three "_"-separated
        // numbers; any other number of parts is ignored, and non-numeric parts make the parse
        // calls throw.
        String sb = PreferenceUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (sb != null && sb.length() > 0) {
            String[] split = sb.split("_");
            if (split != null && split.length == 3) {
                playStateCode = Integer.parseInt(split[0]);
                purchaseDelayHours = Integer.parseInt(split[1]);
                lastTimeMillis = Long.parseLong(split[2]);
            }
        }
    }

    /**
     * Adds or clears the window's fullscreen flag.
     */
    private void setFullScreenFlag(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Asks the user to confirm a video; a second call while the dialog is up does nothing.
     */
    private void showConfirmDialog(final HistoricalMsg msg) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new Dialog(this, R.style.tips_dialog);
        confirmDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(view);
        Window window = confirmDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(this, 300.0F);
        params.height = ScreenUtils.dpToPx(this, 140.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        Button cancelBtn = view.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(this::onCancelPopup);
        Button confirmBtn = view.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the chosen message goes back to the caller under the extra "msg"
                // with result code 10001, and the activity finishes.
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                setResult(10001, intent);
                finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds the 200x200 dp progress dialog and keeps its widgets in fields so later progress
     * callbacks can update them; it shares `downloadDialog` with the save-result dialog, so only
     * one of the two is ever shown.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(view);
        Window window = downloadDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(this, 200.0F);
        params.height = ScreenUtils.dpToPx(this, 200.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        downloadProgressBar = view.findViewById(R.id.progress_bar);
        downloadPercentText = view.findViewById(R.id.progress_tv);
        cancelButton = view.findViewById(R.id.dialog_close);
        downloadStatusView = view.findViewById(R.id.saving);
        doneImage = view.findViewById(R.id.download_result_img);

        // Closing this dialog goes to `onDismissDialog`, unlike the save-result dialog, whose
        // close button goes to `onDownloadConfirm`.
        cancelButton.setOnClickListener(this::onDismissDialog);
        downloadDialog.show();

        // The progress reset is posted to `uiHandler`, so it runs after `show()` returns and the
        // views are attached; `uiHandler` must be set before this is called.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                animateDownloadProgress(0);
            }
        });
    }

    /**
     * Uses the same layout and sizing as the download dialog but starts no progress animation, and
     * its close button confirms instead of dismissing.
     */
    private void showSaveResultDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(view);
        Window window = downloadDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(this, 200.0F);
        params.height = ScreenUtils.dpToPx(this, 200.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        downloadProgressBar = view.findViewById(R.id.progress_bar);
        downloadPercentText = view.findViewById(R.id.progress_tv);
        cancelButton = view.findViewById(R.id.dialog_close);
        downloadStatusView = view.findViewById(R.id.saving);
        doneImage = view.findViewById(R.id.download_result_img);

        cancelButton.setOnClickListener(this::onDownloadConfirm);
        downloadDialog.show();
    }

    /**
     * Creates the presenter for the first device only, then checks that device's status.
     */
    private void initPlayer2() {
        player = new DevicesPresenter2();
        player.replaceDevice(devices.get(0));
        checkDeviceStatus();
    }

    /**
     * Stops playback, releases the player, cancels any download and sets `autoPlaying` before the
     * showing check, so these steps also run when the dialog is already open.
     */
    private void showContinuePlayDialog() {
        playOrPause();
        releasePlayer();
        cancelDownload();
        autoPlaying = true;

        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.continue_play);
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), this::onAlertCancel);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens purchase with `false`, while the web page bridge passes `true`.
                openPurchase(false);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initViews() {
        // The player area gets a 16:9 height from the screen width; a 1080 px width gives
        // 1080*9/16 = 607 px.
        int width = ScreenUtils.getScreenSize(this)[0];
        int height = width * 9 / 16;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        lp.height = height;
        mPlayViews.setLayoutParams(lp);

        calendarDialog = new CalendarDialog();
        CalendarDialog.Companion.setPlayOnline(true);

        Calendar calendar = Calendar.getInstance();
        // Builds today's date as "YYYY-MM-DD", zero-padding one-digit months and days; month 5,
        // day 7 gives "-05-07".
        selectedDate = "" + calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate = selectedDate + "-0" + month;
        } else {
            selectedDate = selectedDate + "-" + month;
        }
        calendarDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (calendarDay < 10) {
            selectedDate = selectedDate + "-0" + calendarDay;
        } else {
            selectedDate = selectedDate + "-" + calendarDay;
        }
        // `selectedMonth` and `calendarMonth` are 1-based, matching the string above rather than
        // `Calendar.MONTH`.
        selectedMonth = month;
        SignCalendar.selectedDate = "";
        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth = calendar.get(Calendar.MONTH) + 1;

        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        updateDateTitle();

        mVideoDate.setText(selectedDate.replace("-", "/"));
        // The adapter's fourth argument is true only when the screen was opened with the
        // "FROM_CUSTOMER_SERVICE" source tag.
        adapter = new HistoryAdapter(this, filteredMessages, this, "FROM_CUSTOMER_SERVICE".equals(sourceTag), false);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(adapter);
        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void clearScrollFlags() {
                autoScroll = false;
                cursorSyncEnabled = false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Visible positions are read before the state check, but they are only used once
                // scrolling stops.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollRequested) {
                        scrollRequested = false;
                    }
                    // When a user drag ends, the ruler cursor moves to the time of the top visible
                    // row; after a programmatic scroll (`autoScroll` set) the ruler is left alone.
                    if (!timelineItems.isEmpty() && firstVisiblePosition >= 0 && firstVisiblePosition <= timelineItems.size() - 1) {
                        long topTime = timelineItems.get(firstVisiblePosition).getTime();
                        if (!autoScroll) {
                            cursorSyncEnabled = true;
                            binding.timeRulerView.setCursorTimeValue(topTime);
                        }
                    }
                    // Both flags stay set for 20 ms after idle, so ruler callbacks fired by the
                    // cursor update above still see them, and are then cleared together.
                    mRecycleView.postDelayed(this::clearScrollFlags, 20L);
                    int count = lastVisiblePosition - firstVisiblePosition;
                    // A difference of zero means only one row is visible, and then no covers are
                    // requested.
                    if (count > 0) {
                        String coverName;
                        //下载封面
                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                            if (filteredMessages != null && !filteredMessages.isEmpty() && filteredMessages.size() > i) {
                                if (filteredMessages.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                    String fileName = filteredMessages.get(i).getFileName();
                                    // The cover name swaps the video extension for ".jpg"; "a.ts2"
                                    // gives "a.jpg" and a second cover "a-2.jpg". In the fallback
                                    // branch the name is cut at the first dot and has no ".jpg",
                                    // so both names are equal.
                                    if (fileName.contains(".v6ts")) {
                                        coverName = fileName.replace(".v6ts", ".jpg");
                                    } else if (fileName.contains(".ts2")) {
                                        coverName = fileName.replace(".ts2", ".jpg");
                                    } else if (fileName.contains(".ts4")) {
                                        coverName = fileName.replace(".ts4", ".jpg");
                                    } else if (fileName.contains(".mAudioTS")) {
                                        coverName = fileName.replace(".mAudioTS", ".jpg");
                                    } else {
                                        coverName = fileName.substring(0, fileName.indexOf("."));
                                    }
                                    String secondCoverName = coverName.replace(".jpg", "-2.jpg");
                                    startOssDownloads(coverName, secondCoverName, filteredMessages.get(i));
                                }
                            }
                        }
                    }
                    // load the next page of 30 when nearing the end of the loaded ones
                    if (videoCount > 30 && lastVisiblePosition >= (currentPage * 30 - 3)) {
                        queryVideosByType(++currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        binding.timeRulerView.setOnScrollListener(new TimeRulerView.ScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                // State 0 is the ruler's idle state. If the user left the cursor after
                // `cursorTime`, it snaps to the previous entry, otherwise to the next one, clamped
                // to the list's ends.
                if (state == 0 && autoSeekEnabled && !timelineItems.isEmpty()) {
                    int lastIndex = timelineItems.size() - 1;
                    if (binding.timeRulerView.getCursorTimeValue() > cursorTime) {
                        int prevIndex = Math.max(cursorIndex - 1, 0);
                        binding.timeRulerView.setCursorTimeValue(timelineItems.get(prevIndex).getTime());
                    } else {
                        int nextIndex = Math.min(cursorIndex + 1, lastIndex);
                        binding.timeRulerView.setCursorTimeValue(timelineItems.get(nextIndex).getTime());
                    }
                }
            }
        });

        // Every cursor move on the ruler is handled by `onCursorTimeChanged`.
        binding.timeRulerView.setOnCursorListener(this::onCursorTimeChanged);

        deviceAdapter = new DeviceFilterAdapter(this, devices, this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1.0F)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);
        // A single device that the user does not own hides the right action button.
        if (devices != null && devices.size() == 1 && !devices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }
        // Screens opened from customer service hide all three action buttons.
        if (sourceTag != null && sourceTag.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }

        // JavaScript must stay enabled for the "android" bridge to work; the transparent view
        // becomes visible only when a page finishes loading.
        binding.webView.setBackgroundColor(0);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setSupportZoom(false);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setDisplayZoomControls(false);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.addJavascriptInterface(new AdvertisingJsBridge(), "android");
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                binding.webView.setVisibility(View.VISIBLE);
            }
        });

        // The five-second skip buttons are hidden, and playback state is reset before any video is
        // chosen.
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        resetPlayback();

        // Event type filters are hidden when the first device has no ring button or no PIR.
        if (!devices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        checkPhoneTime();
        queryMonthEvents(devices);
        // The player is only created when `isGooglePlayAvailable` is true and `isLedOn` is false.
        if (DoorbellApplication.isGooglePlayAvailable && !DoorbellApplication.isLedOn) {
            initPlayer2();
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Scrolls the list so that `position` ends up at or toward the top of the list.
     */
    private void scrollToPosition(RecyclerView recycleView, int position) {
        // 直接获取第一个和最后一个可见的 item 的位置
        int firstVisiblePosition = recycleView.getChildLayoutPosition(recycleView.getChildAt(0));
        int lastVisiblePosition = recycleView.getChildLayoutPosition(recycleView.getChildAt(recycleView.getChildCount() - 1));
        // For a row above the visible ones, a smooth scroll to that position is enough.
        if (position < firstVisiblePosition) {
            recycleView.smoothScrollToPosition(position);
        } else if (position <= lastVisiblePosition) {
            // For a row already visible, the scroll distance is that child's top offset; if rows
            // 10 to 15 are visible and the target is 13, child index 3 is used.
            int i = position - firstVisiblePosition;
            if (i < 0 || i >= recycleView.getChildCount()) {
                return;
            }
            int top = recycleView.getChildAt(i).getTop();
            recycleView.smoothScrollBy(0, top);
        } else {
            // Below the visible range, a smooth scroll to the position only brings the row to the
            // bottom edge, so the target and `scrollRequested` are recorded.
            recycleView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            scrollRequested = true;
        }
    }

    /**
     * Returns true when every filtered message is checked, and also when the list is empty;
     * `filteredMessages` must not be null.
     */
    private boolean areAllChecked() {
        for (HistoricalMsg msg : filteredMessages) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }
}
