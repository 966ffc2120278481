/*
 * Hosts the screen for browsing and playing a device's recorded history, with two video surfaces,
 * a day strip and calendar, a device filter, a download dialog and shortcuts to purchase and
 * support screens. Results from the billing presenter arrive through playerListener, which updates
 * shared fields such as historyVideos and devicesReady and then does its view work on the UI
 * thread. openPurchase and openCustomerService pick a target screen from application-wide flags
 * and always use the first entry of devices, so that list must hold at least one device before
 * either runs. Playback controls hide themselves through uiHandler, and initAudioTrack replaces
 * the audio sink whenever the stream format changes.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;
import app.billing.DevicesPresenter2;
import app.binding.HistoricalBinding;
import app.doorbell.history.HistoryTsMuxer;
import app.timeline.TimelineItem;
import app.util.BaseActivity;

import butterknife.BindView;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.CountDownView;
import com.garmelix.doorbell.widget.HistoricalVideoPlayer;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sku.list.CloudSegment;
import sku.list.SkuItem;

/**
 * Acts as the listener for history list clicks, device filter choices and TS muxer events, so
 * those adapters and the muxer call back into this activity.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    private boolean scrollRequested;
    private int pendingSeekPosition;
    LinearLayoutManager layoutManager;
    HistoryAdapter adapter;
    HistoricalMsg clickedMsg;
    private String currentDateText;
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    String selectedDate;
    int cursorIndex;
    String deviceSn;
    HistoricalMsg currentMsg;
    HistoryTsMuxer tsMuxer;
    Dialog downloadDialog;
    private HistoricalBinding binding;
    CircleProgressBar downloadProgressBar;
    TextView downloadPercentText;
    TextView downloadStatusView;
    ImageButton downloadCloseButton;
    ImageView doneImage;
    @BindView(com.dravivia.garmelix.R.id.ad_bg)
    View adsBG;
    @BindView(com.dravivia.garmelix.R.id.fl_img)
    TextView adsClose;
    @BindView(com.dravivia.garmelix.R.id.fl_holder)
    FrameLayout adsHolder;
    @BindView(com.dravivia.garmelix.R.id.ads_loading)
    ProgressBar adsLoading;
    @BindView(com.dravivia.garmelix.R.id.ads_vip)
    TextView adsVip;
    @BindView(com.dravivia.garmelix.R.id.countDownView)
    CountDownView countDownView;
    @BindView(com.dravivia.garmelix.R.id.days_views)
    LinearLayout daysViews;
    @BindView(com.dravivia.garmelix.R.id.days_views2)
    LinearLayout daysViews2;
    private Timer cursorTimer;
    @BindView(com.dravivia.garmelix.R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(com.dravivia.garmelix.R.id.event_month_next)
    ImageButton eventMonthNext;
    private TimerTask cursorTimerTask;
    SurfaceHolder surfaceHolder;
    private int selectedYear;
    EZCloudStoragePlayer cloudPlayer;
    Surface surface;
    private int selectedMonth;
    SurfaceHolder surfaceHolder2;
    private int selectedDay;
    @BindView(com.dravivia.garmelix.R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(com.dravivia.garmelix.R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(com.dravivia.garmelix.R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(com.dravivia.garmelix.R.id.calendar)
    SignCalendar mCalendar;
    @BindView(com.dravivia.garmelix.R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(com.dravivia.garmelix.R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(com.dravivia.garmelix.R.id.action_device)
    TextView mCategoryTitle;
    @BindView(com.dravivia.garmelix.R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(com.dravivia.garmelix.R.id.click_view)
    View mClickView;
    @BindView(com.dravivia.garmelix.R.id.action_date)
    TextView mDateTitle;
    @BindView(com.dravivia.garmelix.R.id.day_bg)
    ImageView mDayBG1;
    @BindView(com.dravivia.garmelix.R.id.day_bg_10)
    ImageView mDayBG10;
    @BindView(com.dravivia.garmelix.R.id.day_bg_11)
    ImageView mDayBG11;
    @BindView(com.dravivia.garmelix.R.id.day_bg_12)
    ImageView mDayBG12;
    @BindView(com.dravivia.garmelix.R.id.day_bg_13)
    ImageView mDayBG13;
    @BindView(com.dravivia.garmelix.R.id.day_bg_14)
    ImageView mDayBG14;
    @BindView(com.dravivia.garmelix.R.id.day_bg_2)
    ImageView mDayBG2;
    @BindView(com.dravivia.garmelix.R.id.day_bg_3)
    ImageView mDayBG3;
    @BindView(com.dravivia.garmelix.R.id.day_bg_4)
    ImageView mDayBG4;
    @BindView(com.dravivia.garmelix.R.id.day_bg_5)
    ImageView mDayBG5;
    @BindView(com.dravivia.garmelix.R.id.day_bg_6)
    ImageView mDayBG6;
    @BindView(com.dravivia.garmelix.R.id.day_bg_7)
    ImageView mDayBG7;
    @BindView(com.dravivia.garmelix.R.id.day_bg8)
    ImageView mDayBG8;
    @BindView(com.dravivia.garmelix.R.id.day_bg_9)
    ImageView mDayBG9;
    @BindView(com.dravivia.garmelix.R.id.day_1)
    TextView mDayTV1;
    @BindView(com.dravivia.garmelix.R.id.day_10)
    TextView mDayTV10;
    @BindView(com.dravivia.garmelix.R.id.day_11)
    TextView mDayTV11;
    @BindView(com.dravivia.garmelix.R.id.day_12)
    TextView mDayTV12;
    @BindView(com.dravivia.garmelix.R.id.day_13)
    TextView mDayTV13;
    @BindView(com.dravivia.garmelix.R.id.day_14)
    TextView mDayTV14;
    @BindView(com.dravivia.garmelix.R.id.day_2)
    TextView mDayTV2;
    @BindView(com.dravivia.garmelix.R.id.day_3)
    TextView mDayTV3;
    @BindView(com.dravivia.garmelix.R.id.day_4)
    TextView mDayTV4;
    @BindView(com.dravivia.garmelix.R.id.day_5)
    TextView mDayTV5;
    @BindView(com.dravivia.garmelix.R.id.day_6)
    TextView mDayTV6;
    @BindView(com.dravivia.garmelix.R.id.day_7)
    TextView mDayTV7;
    @BindView(com.dravivia.garmelix.R.id.day_8)
    TextView mDayTV8;
    @BindView(com.dravivia.garmelix.R.id.day_9)
    TextView mDayTV9;
    @BindView(com.dravivia.garmelix.R.id.dot_1)
    View mDot1;
    @BindView(com.dravivia.garmelix.R.id.dot_10)
    View mDot10;
    @BindView(com.dravivia.garmelix.R.id.dot_11)
    View mDot11;
    @BindView(com.dravivia.garmelix.R.id.dot_12)
    View mDot12;
    @BindView(com.dravivia.garmelix.R.id.dot_13)
    View mDot13;
    @BindView(com.dravivia.garmelix.R.id.dot_14)
    View mDot14;
    @BindView(com.dravivia.garmelix.R.id.dot_2)
    View mDot2;
    @BindView(com.dravivia.garmelix.R.id.dot_3)
    View mDot3;
    @BindView(com.dravivia.garmelix.R.id.dot_4)
    View mDot4;
    @BindView(com.dravivia.garmelix.R.id.dot_5)
    View mDot5;
    @BindView(com.dravivia.garmelix.R.id.dot_6)
    View mDot6;
    @BindView(com.dravivia.garmelix.R.id.dot_7)
    View mDot7;
    @BindView(com.dravivia.garmelix.R.id.dot_8)
    View mDot8;
    @BindView(com.dravivia.garmelix.R.id.dot_9)
    View mDot9;
    @BindView(com.dravivia.garmelix.R.id.duration_tv)
    TextView mDuration;
    @BindView(com.dravivia.garmelix.R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(com.dravivia.garmelix.R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(com.dravivia.garmelix.R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(com.dravivia.garmelix.R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(com.dravivia.garmelix.R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(com.dravivia.garmelix.R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(com.dravivia.garmelix.R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(com.dravivia.garmelix.R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(com.dravivia.garmelix.R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(com.dravivia.garmelix.R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(com.dravivia.garmelix.R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(com.dravivia.garmelix.R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(com.dravivia.garmelix.R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(com.dravivia.garmelix.R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(com.dravivia.garmelix.R.id.btn_right_service)
    ImageButton mRightServiceBtn;
    @BindView(com.dravivia.garmelix.R.id.play_surface)
    SurfaceView mSF;
    @BindView(com.dravivia.garmelix.R.id.play_surface2)
    SurfaceView mSF2;
    @BindView(com.dravivia.garmelix.R.id.select_all)
    ImageButton mSelectAll;
    @BindView(com.dravivia.garmelix.R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(com.dravivia.garmelix.R.id.progress_tv)
    TextView mTimePro;
    @BindView(com.dravivia.garmelix.R.id.activity_title)
    TextView mTitle;
    @BindView(com.dravivia.garmelix.R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(com.dravivia.garmelix.R.id.top_views)
    RelativeLayout mTopViews;
    @BindView(com.dravivia.garmelix.R.id.type_all)
    ImageButton mTypeAll;
    @BindView(com.dravivia.garmelix.R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(com.dravivia.garmelix.R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(com.dravivia.garmelix.R.id.type_pir)
    ImageButton mTypePir;
    @BindView(com.dravivia.garmelix.R.id.video_count)
    TextView mVideoCount;
    @BindView(com.dravivia.garmelix.R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(com.dravivia.garmelix.R.id.video_date)
    TextView mVideoDate;
    Surface surface2;
    private int eventCount;
    AlertDialog alertDialog;
    Dialog confirmDialog;
    private CalendarDialog calendarDialog;
    @BindView(com.dravivia.garmelix.R.id.btn_right_cloud)
    ImageButton rightCloud;
    DownloadMsgAdapter downloadAdapter;
    OSSAsyncTask downloadTask;
    private volatile boolean downloading;
    AudioTrack audioTrack;
    @BindView(com.dravivia.garmelix.R.id.video_layout)
    LinearLayout videoLayout;
    private boolean cursorSyncEnabled;
    private boolean autoPlayPending;
    /**
     * Fixed tag kept for log output from this screen.
     */
    public final String logTag = ">>>*HMS";
    private String sourceTag = "FROM_DEVICES";
    private String channelKey = "";
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity (the main thread); runnables posted here, such as progressRunnable, may touch
     * views.
     */
    Handler uiHandler = new Handler() {};
    Handler delayHandler = new Handler();
    int currentProgress = 0;
    int frameCount = 0;
    int videoCount = 0;
    int pageCount = 0;
    long cursorElapsed = 0L;
    int channelIndex = 0;
    boolean allSelected = false;
    boolean firstLoaded = false;
    boolean playing = false;
    boolean autoHideEnabled = true;
    boolean dateExpanded = false;
    /**
     * Holds every loaded history message; filteredMessages and selectedMessages are kept
     * separately so that filtering and multi-select do not change this list.
     */
    List<HistoricalMsg> allMessages = new ArrayList<>();
    private List<Device> devices = new ArrayList<>();
    private List<HistoricalMsg> filteredMessages = new ArrayList<>();
    private List<HistoricalMsg> selectedMessages = new ArrayList<>();
    private TypeMode typeMode = TypeMode.All;
    private ArrayList<TimelineItem> timelineItems = new ArrayList<>();
    boolean isStartPlay = false;
    boolean autoPlaying = false;
    /**
     * Replaced only by onSkuDetails when the response code is 0 and the list is non-null;
     * openPurchase and onSkuDetails check whether it is empty to decide whether to open
     * HistoricalVideoPlayer.
     */
    private List<SkuItem> historyVideos = new ArrayList<>();
    /**
     * Starts as null and is passed as-is to HistoricalVideoPlayer.show.
     */
    private DevicesPresenter2 player = null;
    private Device selectedDevice = null;
    boolean isOverlay = false;
    /**
     * These formatters use the default locale, whereas fullDateTimeUsFormat, hourMinuteUsFormat
     * and dateFormat3 pin Locale.US so that digits and separators do not vary with the user's
     * language.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private List<String> dayLabels = new ArrayList<>();
    private final ArrayList<String> dayKeys = new ArrayList<>();
    private final ArrayList<String> monthKeys = new ArrayList<>();
    private ArrayList<TimelineItem> cachedItems = new ArrayList<>();
    private long lastClickTime = 0L;
    private int checkedCount = 0;
    private boolean autoSeekEnabled = false;
    private int lastClickIndex = 0;
    private int lastIndex = 0;
    private int pendingScrollPosition = 0;
    /**
     * Bytes of a fixed marker string, encoded with the platform default charset.
     */
    byte[] coverHeader = new String("LiveHome").getBytes();
    SimpleDateFormat fullDateTimeUsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat hourMinuteUsFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Forwarded to the purchase screens under "SKU_TRIAL_DETAILS_FROM_SERVER", but only when it is
     * non-null and non-empty.
     */
    ArrayList<CloudSegment> cloudPlans = new ArrayList<>();
    long videoStartSequence = 0L;
    boolean isFirstVisit = true;
    /**
     * Set to true whenever this activity opens a purchase, history player or support screen, so
     * other code can tell that the user left through one of those paths.
     */
    boolean isPurchaseNavigated = false;
    volatile boolean downloading2 = false;
    String pendingFileName = "";
    PlaybackEventReceiver eventReceiver = new PlaybackEventReceiver();
    float seekProgress = 0.0F;
    boolean encryptionFlag = false;
    /**
     * Default frame size of 1280 by 720 used until other values are set.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Posted by resetHideTimer with a 3000 ms delay; removing it before each repost keeps at most
     * one hide pending.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            hideControls();
        }
    };
    boolean isReady = false;
    List<DayEvent> dayEvents = new ArrayList<>();
    List<DayEvent> dayEvents2 = new ArrayList<>();
    int colorFormat = 19;
    private long lastEventTime = 0L;
    float startPosition = 0.0F, scrollOffset = 0.0F, cachedProgress = 0.0F;
    /**
     * Cursor interval in milliseconds, 5000 ms by default.
     */
    private long cursorDuration = 5000L;
    /**
     * Wraps showContinuePlayDialog in a Runnable so it can be posted to and removed from a
     * Handler.
     */
    private Runnable continuePlayRunnable = () -> showContinuePlayDialog();
    boolean calendarShown = false;
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    List<HistoricalMsg> downloadQueue = new ArrayList<>();
    HistoricalMsg downloadingMsg = null;
    /**
     * Starts as true and is cleared by both onResult and onSkuDetails once the presenter has
     * answered.
     */
    boolean devicesReady = true;

    /**
     * Callbacks from DevicesPresenter2. Each one that changes views moves that work onto the UI
     * thread with runOnUiThread, so the presenter may call them from any thread.
     */
    private DevicesPresenter2.DevicesView playerListener = new DevicesPresenter2.DevicesView() {
        @Override
        public void onResult(int i, @Nullable List<SkuItem> list) {

            // Dismisses the shared progress dialog on the UI thread; if the callback already runs
            // there, runOnUiThread runs it at once.
            runOnUiThread(() -> {
                ProgressDialogs.dismiss();
            });

            // Cleared on the calling thread, so it can change before the dismiss posted above has
            // run.
            devicesReady = false;
            // Only a result code of exactly 100 closes the activity; every other code just
            // dismisses the dialog.
            if (i == 100) {
                finish();
            }
        }

        @Override
        public void onPopupConfig(int i, int i1) {
            // Stores the two popup values as given, with no range check.
            currentProgress = i;
            frameCount = i1;
        }

        @Override
        public void onSkuDetails(int responseCode, @Nullable List<SkuItem> skuItems) {
            // On a non-zero code or a null list the old historyVideos stay, so a failed query does
            // not wipe an earlier result.
            if (responseCode == 0 && skuItems != null) {
                historyVideos.clear();
                historyVideos.addAll(skuItems);
            }
            runOnUiThread(() -> {
                rightCloud.setVisibility(View.VISIBLE);
                ProgressDialogs.dismiss();
                // The history player opens here only when isPurchaseDelayed is true and at least
                // one item is loaded; otherwise the cloud button just becomes visible.
                boolean isOver = isPurchaseDelayed();
                if (isOver && historyVideos.size() > 0) {
                    isPurchaseNavigated = true;
                    // Opens with the first device and passes the delayed flag through; this fails
                    // with an IndexOutOfBoundsException if devices is empty.
                    HistoricalVideoPlayer.show(Historical2ChannelVideosForPlayOnline.this, historyVideos, devices.get(0), player, isOver);
                }
            });
            // Also cleared on the calling thread, before the UI runnable above is sure to have
            // run.
            devicesReady = false;
        }

        @Override
        public void onServiceInfo(@NonNull String s, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onProductsLoaded(@NonNull List<SkuItem> list, boolean b) {

        }
    };
    String ossBucket = "";
    String ossKey = "";
    int frameRate = 0;
    int currentIndex = 0;
    int pendingIndex = 0;

    /**
     * Hides the bottom bar and the play/pause button together so they always show or hide as one.
     */
    private void hideControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Chooses a purchase flow. Loaded history items come first; otherwise the screen depends on
     * whether cloudPlans has entries and whether both isGooglePlayAvailable and isLedOn are set.
     * For example, with historyVideos empty, two cloud plans and both flags true,
     * PurchaseServiceH5Activity starts with the plans, FROMACTIVITY true and the fromGoogle value.
     * All branches read devices.get(0).
     */
    private void openPurchase(boolean fromGoogle) {

        if (historyVideos.size() > 0) {
            isPurchaseNavigated = true;
            HistoricalVideoPlayer.show(this, historyVideos, devices.get(0), player, false);
        } else {
            // The null check comes before size(), so a null cloudPlans falls through to the
            // screens started without plan details.
            if (cloudPlans != null && cloudPlans.size() > 0) {
                if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
                    Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                    intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", cloudPlans);
                    intent.putExtra("FROMACTIVITY", true);
                    intent.putExtra("GOOGLEADS", fromGoogle);
                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                    intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", cloudPlans);
                    intent.putExtra("FROMACTIVITY", true);
                    intent.putExtra("GOOGLEADS", fromGoogle);
                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    startActivity(intent);
                }
            } else {
                if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
                    Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    intent.putExtra("FROMACTIVITY", true);
                    intent.putExtra("GOOGLEADS", fromGoogle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    intent.putExtra("FROMACTIVITY", true);
                    intent.putExtra("GOOGLEADS", fromGoogle);
                    startActivity(intent);
                }
            }
        }
        // Set after every branch, so the flag is true even when the intent path was taken rather
        // than the history player.
        isPurchaseNavigated = true;
    }

    /**
     * Shows the same two views that hideControls hides.
     */
    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }
    /**
     * When isPirEnabled is false, it opens CustomerServiceCenter with the device and its unread
     * counts. Otherwise it opens UserOnelineH5Activity with the serial number, a service string,
     * the unread counts and a "src" of "0".
     */
    private void openCustomerService() {
        if (!DoorbellApplication.isPirEnabled) {
            Intent intent = new Intent(this, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            startActivity(intent);
        } else {
            // Used whenever getServiceDisplay returns null or an array whose length is not 4.
            String scValue = "1-0-0-0";
            int[] sc = devices.get(0).getServiceDisplay();
            // Joins the four values with dashes; for example {1, 2, 0, 3} becomes "1-2-0-3".
            if (sc != null && sc.length == 4) {
                scValue = new StringBuilder()
                        .append(sc[0]).append("-")
                        .append(sc[1]).append("-")
                        .append(sc[2]).append("-")
                        .append(sc[3])
                        .toString();
            }
            Intent intent = new Intent(this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.deviceSnAction, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.deviceScAction, scValue);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }
        // Set in both branches, like openPurchase, so returning from support is marked the same
        // way as returning from a purchase.
        isPurchaseNavigated = true;
    }
    /**
     * Called on user interaction: it shows the controls and restarts the 3-second hide countdown.
     * While paused nothing is reposted, so the controls stay visible until playback resumes and
     * this runs again.
     */
    private void resetHideTimer() {
        showControls();
        // Dropping the old pending hide first means repeated taps push the deadline back instead
        // of stacking several hides.
        uiHandler.removeCallbacks(progressRunnable);
        if (playing) {
            uiHandler.postDelayed(progressRunnable, 3000);
        }
    }

    /**
     * Rebuilds the streaming AudioTrack for a new sample rate, channel count and encoding, first
     * releasing any earlier track so that two native tracks never coexist. After it returns the
     * track is already playing, and callers write PCM data to it.
     */
    private void initAudioTrack(int sampleRate, int channel, int encode){
        // An uninitialized track is skipped because stop on it would throw; a track in any other
        // state is stopped if needed and then released.
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            // stop can still throw IllegalStateException during a state change; that is caught and
            // logged, and release still runs.
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.release();
        }
        // Any channel count above 1 maps to stereo; 1, 0 or negative counts all become mono.
        int channelConfig = channel > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The minimum size the platform accepts for these parameters; for an unsupported
        // combination it returns a negative error code, and the constructor below then throws
        // IllegalArgumentException.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encode);
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                encode,
                bufferSize,
                AudioTrack.MODE_STREAM
        );
        // Started at once in MODE_STREAM, so audio begins as soon as callers write samples.
        audioTrack.play();
    }
}
