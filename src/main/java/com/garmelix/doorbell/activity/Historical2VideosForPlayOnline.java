/*
 * Drives a screen for browsing and playing a doorbell's stored event videos, with a day strip, a
 * calendar, a device filter list, playback controls over two surfaces, downloads, and links out to
 * plan purchase and customer service. Plan data reaches it through the DevicesPresenter2 callback
 * object, which records the file list and counters in fields and then shows a plan dialog on the
 * UI thread. The purchase and service methods pick a target screen from the stored plan lists and
 * from DoorbellApplication flags, and they set isPurchasing on every path. Every method that opens
 * another screen reads devices.get(0), so the devices list must hold at least one entry before any
 * of them runs. Tapping the player reveals its controls, and a single runnable on the main handler
 * hides them again after three seconds while a video is playing.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.HistoricalVideoPlayer;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.LegacyHistoryAdapter;
import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;

import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;

import app.billing.DevicesPresenter2;

import sku.list.SkuItem;
import sku.list.CloudSegment;

import timeline.TimelineItem;

/**
 * Implements the history-list, device-filter and muxer listener interfaces, so the adapters and
 * the HistoryTsMuxer call back into this activity as those events happen.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements
        LegacyHistoryAdapter.LegacyHistoryListener,
        DeviceFilterAdapter.OnDeviceSelectListener,
        HistoryTsMuxer.TsMuxerListener {

    LinearLayoutManager layoutManager;
    LegacyHistoryAdapter adapter;
    HistoricalMsg currentMsg;
    private String selectedDate;
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    String currentDateText;
    int currentDayIndex;
    String currentVideoUrl;
    HistoricalMsg playingMsg;
    HistoryTsMuxer tsMuxer;

    Dialog downloadDialog;

    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;

    CircleProgressBar downloadProgressBar;
    TextView progressText, statusText;
    ImageButton cancelButton;
    ImageView doneIcon;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    private Timer timer;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    private TimerTask hideControlsTask;
    SurfaceHolder surfaceHolder;
    Surface surface;
    private int calendarYear;
    EZCloudStoragePlayer player;
    SurfaceHolder surfaceHolder2;
    private int calendarMonth;
    Surface surface2;
    private int day;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.click_view)
    View mClickView;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.day_bg)
    ImageView mDayBG1;
    @BindView(R.id.day_bg_10)
    ImageView mDayBG10;
    @BindView(R.id.day_bg_11)
    ImageView mDayBG11;
    @BindView(R.id.day_bg_12)
    ImageView mDayBG12;
    @BindView(R.id.day_bg_13)
    ImageView mDayBG13;
    @BindView(R.id.day_bg_14)
    ImageView mDayBG14;
    @BindView(R.id.day_bg_2)
    ImageView mDayBG2;
    @BindView(R.id.day_bg_3)
    ImageView mDayBG3;
    @BindView(R.id.day_bg_4)
    ImageView mDayBG4;
    @BindView(R.id.day_bg_5)
    ImageView mDayBG5;
    @BindView(R.id.day_bg_6)
    ImageView mDayBG6;
    @BindView(R.id.day_bg_7)
    ImageView mDayBG7;
    @BindView(R.id.day_bg8)
    ImageView mDayBG8;
    @BindView(R.id.day_bg_9)
    ImageView mDayBG9;
    @BindView(R.id.day_1)
    TextView mDayTV1;
    @BindView(R.id.day_10)
    TextView mDayTV10;
    @BindView(R.id.day_11)
    TextView mDayTV11;
    @BindView(R.id.day_12)
    TextView mDayTV12;
    @BindView(R.id.day_13)
    TextView mDayTV13;
    @BindView(R.id.day_14)
    TextView mDayTV14;
    @BindView(R.id.day_2)
    TextView mDayTV2;
    @BindView(R.id.day_3)
    TextView mDayTV3;
    @BindView(R.id.day_4)
    TextView mDayTV4;
    @BindView(R.id.day_5)
    TextView mDayTV5;
    @BindView(R.id.day_6)
    TextView mDayTV6;
    @BindView(R.id.day_7)
    TextView mDayTV7;
    @BindView(R.id.day_8)
    TextView mDayTV8;
    @BindView(R.id.day_9)
    TextView mDayTV9;
    @BindView(R.id.dot_1)
    View mDot1;
    @BindView(R.id.dot_10)
    View mDot10;
    @BindView(R.id.dot_11)
    View mDot11;
    @BindView(R.id.dot_12)
    View mDot12;
    @BindView(R.id.dot_13)
    View mDot13;
    @BindView(R.id.dot_14)
    View mDot14;
    @BindView(R.id.dot_2)
    View mDot2;
    @BindView(R.id.dot_3)
    View mDot3;
    @BindView(R.id.dot_4)
    View mDot4;
    @BindView(R.id.dot_5)
    View mDot5;
    @BindView(R.id.dot_6)
    View mDot6;
    @BindView(R.id.dot_7)
    View mDot7;
    @BindView(R.id.dot_8)
    View mDot8;
    @BindView(R.id.dot_9)
    View mDot9;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(R.id.btn_right_service)
    ImageButton mRightServiceBtn;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_surface2)
    SurfaceView mSF2;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.top_views)
    RelativeLayout mTopViews;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    private int calendarMonth2;
    AlertDialog alertDialog;

    Dialog confirmDialog;
    private CalendarDialog calendarDialog;
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;
    DownloadMsgAdapter downloadAdapter;
    /**
     * Marked volatile so that a change made on one thread, such as a download callback, is seen by
     * the others without locking.
     */
    private volatile boolean downloading;
    OSSAsyncTask downloadTask;
    AudioTrack audioTrack;

    @BindView(R.id.video_layout)
    LinearLayout videoLayout;


    private boolean isCalendarShown;
    private boolean cursorFollowsList;
    public final String logTag2 = ">>>*" + "HMS";
    private String deviceName = "FROM_DEVICES";
    /**
     * A Handler built with no arguments attaches to the looper of the thread that constructs the
     * activity. It holds the delayed auto-hide posts, which is why showControlsTemporarily can
     * cancel them through removeCallbacks.
     */
    Handler handler = new Handler() {};
    Handler backgroundHandler = new Handler();
    /**
     * Set only by onCountsUpdated in the plan callback, which copies both values raw with no
     * checks.
     */
    int progressCurrent = 0;
    int endIndex = 0;

    int delayMinutes = 0;
    int pageSize = 0;
    long delayStartTime = 0;
    int channel = 0;
    boolean calendarExpanded = false;

    boolean editMode = false;
    boolean playing = false;
    boolean downloadActive = true;
    boolean ended = true;
    boolean allChecked = false;
    /**
     * The list currently shown. allMsgs and historicalMsgs2 are kept apart from it, so a filter
     * change can rebuild this list without losing the full set.
     */
    List<HistoricalMsg> historicalMsgs = new ArrayList<>();
    private List<Device> devices = new ArrayList<>();

    private List<HistoricalMsg> allMsgs = new ArrayList<>();
    private List<HistoricalMsg> historicalMsgs2 = new ArrayList<>();
    /**
     * The event-type filter starts at All, so nothing is filtered until a type button changes it.
     */
    private TypeMode currentMode = TypeMode.All;
    private ArrayList<TimelineItem> coverItems = new ArrayList<>();
    boolean isCalendarReady=false;
    boolean isSelectAllMode = false;
    private List<SkuItem> cloudFileList = new ArrayList<>();
    private DevicesPresenter2 cloudManager = null;
    private Device device = null;
    boolean hasPlayback = false;
    /**
     * These formatters use the default locale, while fullTimeFormat, hourMinuteUsFormat and
     * dateFormat3 are pinned to Locale.US. A SimpleDateFormat is not thread-safe, so each shared
     * instance should only be used from one thread.
     */
    private SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    SimpleDateFormat cursorFormat = new SimpleDateFormat("HH:mm");
    private List<String> dateLabels = new ArrayList<>();
    private final ArrayList<String> dateKeys = new ArrayList<>();
    private final ArrayList<String> eventKeys = new ArrayList<>();
    private ArrayList<TimelineItem> selectedItems = new ArrayList<>();
    private long cursorLimitTime = 0;
    private int cursorIndex = 0;
    private boolean cursorOutOfRange = false;
    private int checkedCount = 0;
    private int lastClickIndex = 0;
    private int cursorIndex2 = 0;
    byte[] coverHeader = new String("LiveHome").getBytes();
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat hourMinuteUsFormat = new SimpleDateFormat("HH:mm", Locale.US);
    ArrayList<CloudSegment> cloudPlans = new ArrayList<>();
    long lastClickTime = 0;
    boolean cancelled = true;
    boolean isPurchasing = false;
    /**
     * Volatile so a background thread that reads it sees at once that the activity has been torn
     * down.
     */
    volatile boolean isDestroyed = false;
    String originalPrice="";
    EventReceiver deviceStateReceiver = new EventReceiver();
    float maxPosition = 0;
    boolean isScaling = false;
    int screenWidth = 1280;
    int screenHeight = 720;
    /**
     * The single auto-hide task. Because showControlsTemporarily removes it and then posts it
     * again, each tap restarts the three-second countdown instead of stacking several hides.
     */
    private Runnable progressRunnable= new Runnable() {
        @Override
        public void run() {
            // 3秒后自动隐藏控制面板（如播放栏）
            hidePlayControls();
        }
    };
    boolean isSeeking = false;
    List<DayEvent> dayEvents = new ArrayList<>();
    List<DayEvent> dayEvents2 = new ArrayList<>();
    int colorFormat = 19;
    private long lastFrameTime = 0;
    float pinchScale = 0f;
    float cursorRatio = 0f;
    float bufferedPercent = 0f;
    private long lastTickTime = 5000L;
    /**
     * Each time it is posted, it shows the dialog that asks whether to continue playing.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            showContinuePlayDialog();
        }
    };
    boolean seeking = false;
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    List<HistoricalMsg> downloadList = new ArrayList<>();
    HistoricalMsg downloadingMsg = null;
    boolean initialized = true;
    /**
     * Receives plan and count results from DevicesPresenter2. These callbacks write fields
     * directly but send all view work through runOnUiThread, so they are written to cope with
     * arriving off the main thread.
     */
    private DevicesPresenter2.DevicesView cloudListener = new DevicesPresenter2.DevicesView() {

        @Override
        public void onDeviceServiceInfo(@NonNull String deviceSN, int plansDiscountsTotal, int shareTimes, int status, int paymentDestination) {
        }

        @Override
        public void onPlansUpdated(@NonNull List<SkuItem> plans, boolean learn) {
        }

        // Copies the two counts straight into progressCurrent and endIndex and touches no views.
        @Override
        public void onCountsUpdated(int fragmentId, int path) {

            progressCurrent = fragmentId;
            endIndex = path;



        }

        @Override
        public void onCloudPlansLoaded(int fragmentId, @Nullable List<SkuItem> path) {
            // The stored file list is replaced only when fragmentId is 0 and the list is non-null.
            // For any other case, such as fragmentId 1, cloudFileList keeps its earlier contents,
            // and the UI block below can still open a dialog from that older list.
            if (fragmentId == 0 && path != null) {
                cloudFileList.clear();
                cloudFileList.addAll(path);


            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cloud button is shown and the progress dialog dismissed on every
                    // callback, even when no plan dialog follows.
                    rightCloud.setVisibility(View.VISIBLE);
                    ProgressDialogs.dismiss();
                    // The plan dialog opens only when checkPurchaseDelay returns true and at least
                    // one file is stored. The same result is also passed as the dialog's last
                    // argument, so that argument is always true whenever the dialog opens from
                    // here.
                    boolean delayPassed = checkPurchaseDelay();
                    if (delayPassed && cloudFileList.size() > 0) {
                        isPurchasing = true;
                        // Uses devices.get(0) as the device that plans are offered for, and throws
                        // if devices is empty.
                        HistoricalVideoPlayer.showPlanDialog(
                                Historical2VideosForPlayOnline.this,
                                cloudFileList, devices.get(0), cloudManager,
                                delayPassed);
                    }
                }
            });
            // Set on the calling thread right after the UI work is posted, so it can turn false
            // before the dialog has actually appeared.
            initialized = false;


        }

        @Override
        public void onCloudPlansError(int category, @Nullable List<SkuItem> path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogs.dismiss();
                }
            });
            initialized = false;
            // Only category 100 closes the screen. Any other error just dismisses the progress
            // dialog and leaves the activity open.
            if (category == 100) {
                finish();
            }

        }
    };
    String deviceId = "";
    String deviceSn = "";
    int currentIndex = 0;
    int totalCount = 0;
    private boolean cursorSyncPaused;
    private int pendingScrollPosition;
    int lastSelectedPos = 0;

    /**
     * Only makes the bar and the play/pause button visible. Hiding them is left to
     * hidePlayControls, which progressRunnable calls.
     */
    private void showBottomViews() {

        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);

    }



    /**
     * Chooses among four targets. If files are stored, the plan dialog opens. If not, and
     * cloudPlans has entries, the plan list goes to a purchase screen chosen by two flags. With no
     * plans at all, the same screens open without the list. For example, with no files, two plans,
     * and both flags true, PurchaseServiceH5Activity opens with those two plans.
     */
    private void jumpToPurchase(boolean showExtra) {
        if (cloudFileList.size() > 0) {
            isPurchasing = true;

            // Passes false as the last argument, whereas the plan callback passes the
            // checkPurchaseDelay result.
            HistoricalVideoPlayer.showPlanDialog(Historical2VideosForPlayOnline.this, cloudFileList,
                    devices.get(0), cloudManager, false);
        } else {
            if (cloudPlans != null && cloudPlans.size() > 0) {
                // Both flags must be true for the H5 purchase page. If either one is false, the
                // flow falls to PurchaseOnlineActivity.
                if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
                    Intent intent = new Intent(Historical2VideosForPlayOnline.this, PurchaseServiceH5Activity.class);
                    intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER",
                            cloudPlans);

                    // FROMACTIVITY is always true here, while GOOGLEADS carries the caller's
                    // showExtra unchanged on every branch.
                    intent.putExtra("FROMACTIVITY",true);
                    intent.putExtra("GOOGLEADS", showExtra);
                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Historical2VideosForPlayOnline.this, PurchaseOnlineActivity.class);
                    intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER",
                            cloudPlans);
                    intent.putExtra("FROMACTIVITY",true);
                    intent.putExtra("GOOGLEADS", showExtra);

                    intent.putExtra("DEVICE_EXTRA", devices.get(0));
                    startActivity(intent);
                }
            } else if (DoorbellApplication.isGooglePlayAvailable && DoorbellApplication.isLedOn) {
                Intent intent = new Intent(Historical2VideosForPlayOnline.this, PurchaseServiceH5Activity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY",true);
                intent.putExtra("GOOGLEADS", showExtra);

                startActivity(intent);


            } else {
                Intent intent = new Intent(Historical2VideosForPlayOnline.this, PurchaseOnlineActivity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY",true);
                intent.putExtra("GOOGLEADS", showExtra);
                startActivity(intent);
            }
        }
        // Set after every branch, including the dialog path that already set it at the top.
        isPurchasing = true;
    }








    /**
     * Call this on each user touch of the player. While paused, the pending hide is removed and
     * not posted again, so the controls stay on screen until playback resumes and another touch
     * schedules a hide.
     */
    private void showControlsTemporarily() {
        // 显示底部播放控制条
        showBottomViews();
        handler.removeCallbacks(progressRunnable);
        if (playing) {
            // 播放状态下，3秒后隐藏控制面板
            handler.postDelayed(progressRunnable, 3000);
        }
    }

    private void openServiceCenter() {
        // When useServiceH5 is false, the native service screen opens with only the device and its
        // unread counts. Otherwise the H5 screen opens, which also needs the serial number and a
        // display id.
        if (DoorbellApplication.useServiceH5==false) {
            Intent intent = new Intent(Historical2VideosForPlayOnline.this,
                    CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY",
                    devices.get(0).getUnReadCountArray());
            startActivity(intent);
        } else {
            // The id joins four integers with dashes; for example, {2, 1, 0, 3} becomes "2-1-0-3".
            // A null array, or one whose length is not exactly four, keeps the default "1-0-0-0".
            int[] serviceDetails = devices.get(0).getServiceDisplay();
            String serviceId = "1-0-0-0";
            if (serviceDetails != null && serviceDetails.length == 4) {
                serviceId = serviceDetails[0] + "-" + serviceDetails[1] + "-" + serviceDetails[2] + "-" + serviceDetails[3];
            }
            Intent intent = new Intent(Historical2VideosForPlayOnline.this,
                    UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.EXTRA_DEVICE_SN, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.EXTRA_SERVICE_DISPLAY, serviceId);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY",
                    devices.get(0).getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src","0");
            startActivity(intent);
        }
        // Leaving for the service screen sets the same isPurchasing flag as the purchase paths, so
        // both exits look the same to the rest of the activity.
        isPurchasing = true;

    }














}
