/*
 * Holds the state of an Android activity that binds many views through ButterKnife annotations and
 * keeps lists of messages, devices, SKU items and day events for a playback screen. The
 * constructor gives every non-view field its starting value, creates two handlers on the
 * constructing thread, and builds two Runnables that forward to hidePlayControls and
 * checkPlayTimeout. It also builds the DevicesPresenter2 callback, which moves presenter results
 * onto the UI thread. A finished query dismisses the progress dialog and can close the activity,
 * while a loaded SKU list refreshes items and can open the cloud-service dialog for the first
 * device.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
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
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.HistoricalVideoPlayer;
import com.garmelix.doorbell.widget.ProgressDialogs;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.HistoricalMsgAdapter;
import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;

import app.billing.DevicesPresenter2;

import sku.list.SkuItem;
import sku.SkuRecord;

/**
 * Implements the listener interfaces of HistoricalMsgAdapter, DeviceFilterAdapter and
 * HistoryTsMuxer, so one instance can be passed wherever any of those three listener types is
 * expected.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener,
        DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    LinearLayoutManager videoLayoutManager;
    /**
     * Kept as a field together with progressTask so the same Timer and TimerTask references stay
     * reachable after they are created.
     */
    private Timer progressTimer;
    HistoricalMsgAdapter adapter;
    private TimerTask progressTask;
    private String queryDate;
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    EZCloudStoragePlayer cloudPlayer;
    int msgPosition;
    String deviceSn;
    HistoryTsMuxer tsMuxer;
    AlertDialog alertDialog;
    Dialog tipDialog;
    private Animation loadingAnimation;
    DownloadMsgAdapter downloadAdapter;
    OSSAsyncTask ossTask;
    int dayIndex;
    AudioTrack audioTrack;
    int deviceIndex;
    @BindView(com.dravivia.garmelix.R.id.days_views)
    LinearLayout daysViews;
    @BindView(com.dravivia.garmelix.R.id.days_views2)
    LinearLayout daysViews2;
    @BindView(com.dravivia.garmelix.R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(com.dravivia.garmelix.R.id.event_month_next)
    ImageButton eventMonthNext;
    SurfaceHolder surfaceHolder;
    HistoricalMsg currentMsg;
    Surface surface;
    SurfaceHolder surfaceHolder2;
    Surface surface2;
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
    /**
     * Fourteen day slots each have a background image, a label and a dot view bound by numbered
     * ids. The eighth background uses the id day_bg8 rather than the day_bg_N form of its
     * siblings, so any change to layout ids must keep that one as it is.
     */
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
    String currentDate;
    HistoricalMsg playingMsg;
    @BindView(com.dravivia.garmelix.R.id.btn_right_cloud)
    ImageButton rightCloud;
    /**
     * Volatile so that a write made on one thread is seen by reads on other threads without extra
     * locking; compound read-then-write steps on it are still not atomic.
     */
    private volatile boolean decoding;
    Dialog progressDialog;
    CircleProgressBar progressCircle;
    @BindView(com.dravivia.garmelix.R.id.video_layout)
    LinearLayout videoLayout;
    TextView progressTitle;
    TextView progressText;
    ImageButton progressCancel;
    ImageView progressImage;
    /**
     * Final and assigned exactly once in the constructor, so every reader sees the same fixed
     * string for the life of the instance.
     */
    public final String cacheKey;
    private String fromWhere;
    Handler handler;
    Handler uiHandler;
    /**
     * Written only by the presenter callback's onStateChanged, together with secondaryState, and
     * both can be updated on whatever thread the presenter calls from.
     */
    int primaryState;
    int secondaryState;
    int progressValue;
    int playPosition;
    long lastClickTime;
    int frameCount;
    boolean playing;
    boolean isFullScreen;
    boolean isCloudMode;
    boolean isFirstLoad;
    boolean allChecked;
    List<HistoricalMsg> allMessages;
    private List<Device> deviceList;
    private List<HistoricalMsg> checkedMsgs;
    private List<HistoricalMsg> filteredMessages;
    private TypeMode typeMode;
    boolean loadingMsg;
    boolean allLoaded;
    /**
     * Replaced as a whole only when the SKU list arrives with code 0 and a non-null list; any
     * other result leaves the previous contents in place.
     */
    private List<SkuItem> items;
    private DevicesPresenter2 presenter;
    private Device selectedDevice;
    boolean isDeviceSelected;
    List<String> selectedSns;
    byte[] keyBytes;
    /**
     * Each SimpleDateFormat here is a shared, mutable instance that is not thread-safe, so it
     * should be used from one thread at a time. Locale.US keeps digits and separators ASCII
     * whatever the device locale is.
     */
    SimpleDateFormat dateTimeFormat;
    SimpleDateFormat timeFormat;
    ArrayList<SkuRecord> records;
    long recordTotalDuration;
    private int retryCount;
    boolean autoPlay;
    /**
     * Set to true only in onSkuListLoaded, immediately before the cloud-service dialog is
     * requested.
     */
    boolean purchaseDialogShown;
    /**
     * Volatile like decoding, so a cancel flag set on one thread is seen by a loop or task
     * checking it on another thread.
     */
    volatile boolean isCancelled;
    String currentFileName;
    EventReceiver eventReceiver;
    float voice;
    boolean surfaceReady;
    int videoWidth;
    int videoHeight;
    private Runnable hideControlsTask;
    boolean calendarShown;
    List<DayEvent> monthEvents;
    List<DayEvent> weekEvents;
    int pageSize;
    private long lastTouchTime;
    float downX;
    float downY;
    float moveDistance;
    private long hideDelay;
    private Runnable timeoutTask;
    boolean destroyed;
    SimpleDateFormat dateFormat;
    List<HistoricalMsg> dayMessages;
    HistoricalMsg pendingMsg;
    /**
     * Starts true and is cleared by both onQueryFinished and onSkuListLoaded, so either presenter
     * result ends the pending state.
     */
    boolean skuQueryPending;
    private DevicesPresenter2.Callback presenterCallback;
    String selectedStartTime;
    String selectedEndTime;
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    /**
     * Runs before onCreate, so nothing here can rely on the layout or on bound views. Everything
     * set here is plain defaults, handlers and callback objects.
     */
    public HistoricalVideosForPlayOnline() {
        cacheKey = ">>>*HMS";
        fromWhere = "FROM_DEVICES";
        // The no-argument Handler constructor binds to the Looper of the current thread and throws
        // if that thread has none. Both handlers therefore post to the thread that built the
        // activity.
        handler = new Handler() {};
        uiHandler = new Handler();
        primaryState = 0;
        secondaryState = 0;
        progressValue = 0;
        playPosition = 0;
        lastClickTime = 0L;
        frameCount = 0;
        playing = false;
        isFullScreen = false;
        isCloudMode = false;
        isFirstLoad = true;
        allChecked = false;
        allMessages = new ArrayList<>();
        deviceList = new ArrayList<>();
        checkedMsgs = new ArrayList<>();
        filteredMessages = new ArrayList<>();
        typeMode = TypeMode.All;
        loadingMsg = false;
        allLoaded = false;
        items = new ArrayList<>();
        presenter = null;
        selectedDevice = null;
        isDeviceSelected = false;
        selectedSns = new ArrayList<>();
        // String.getBytes() without an argument encodes with the platform default charset, so the
        // resulting bytes depend on that charset for any non-ASCII text.
        keyBytes = new String("LiveHome").getBytes();
        // The full date-time pattern, the hour-minute pattern and the date-only pattern are fixed
        // at construction. For example, a parse of "2020-01-02 03:04:05" succeeds only with the
        // first format.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        records = new ArrayList<>();
        recordTotalDuration = 0L;
        retryCount = 0;
        autoPlay = true;
        purchaseDialogShown = false;
        isCancelled = false;
        currentFileName = "";
        eventReceiver = new EventReceiver();
        voice = 0.0F;
        surfaceReady = false;
        // Default frame size of 1280 by 720 applies until something reassigns videoWidth and
        // videoHeight.
        videoWidth = 1280;
        videoHeight = 720;
        // Held in a field so that every post uses one instance. Handler.removeCallbacks matches by
        // reference, so only this same object can later be removed.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                HistoricalVideosForPlayOnline.this.hidePlayControls();
            }
        };
        calendarShown = false;
        monthEvents = new ArrayList<>();
        weekEvents = new ArrayList<>();
        pageSize = 19;
        lastTouchTime = 0L;
        downX = 0.0F;
        downY = 0.0F;
        moveDistance = 0.0F;
        hideDelay = 5000L;
        // Like hideControlsTask, this is one reusable Runnable that only forwards to
        // checkPlayTimeout.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                HistoricalVideosForPlayOnline.this.checkPlayTimeout();
            }
        };
        destroyed = false;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dayMessages = new ArrayList<>();
        pendingMsg = null;
        skuQueryPending = true;
        // The presenter calls into these methods, and the UI work is wrapped in runOnUiThread.
        // runOnUiThread runs the block at once if the call is already on the UI thread, and
        // otherwise queues it.
        presenterCallback = new DevicesPresenter2.Callback() {
            @Override
            public void onQueryFinished(int code, @Nullable List<SkuItem> list) {
                HistoricalVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                    }
                });
                HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                // Cleared on the calling thread right away, without waiting for the dismiss posted
                // above to run.
                activity.skuQueryPending = false;
                // code 100 closes the screen
                if (code == 100) {
                    activity.finish();
                }
            }

            @Override
            public void onStateChanged(int first, int second) {
                HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                activity.primaryState = first;
                activity.secondaryState = second;
            }

            @Override
            public void onSkuListLoaded(int code, @Nullable List<SkuItem> list) {
                // Both checks are needed: a non-zero code or a null list keeps the old items, and
                // the UI block below still runs in either case.
                if (code == 0 && list != null) {
                    HistoricalVideosForPlayOnline.this.items.clear();
                    HistoricalVideosForPlayOnline.this.items.addAll(list);
                }
                HistoricalVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cloud button is shown and the progress dialog is dismissed whatever
                        // code arrived, before the availability check.
                        HistoricalVideosForPlayOnline.this.rightCloud.setVisibility(View.VISIBLE);
                        ProgressDialogs.dismiss();
                        // isCloudServiceAvailable is evaluated on the UI thread. Its result both
                        // gates the dialog and is passed through to showCloudServiceDialog as its
                        // last argument.
                        boolean available = HistoricalVideosForPlayOnline.this.isCloudServiceAvailable();
                        // offer the loaded items for the first device
                        if (available && HistoricalVideosForPlayOnline.this.items.size() > 0) {
                            HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                            activity.purchaseDialogShown = true;
                            // The dialog receives the shared items list itself, deviceList.get(0)
                            // as the device and the current presenter reference.
                            HistoricalVideoPlayer.showCloudServiceDialog(activity, activity.items,
                                    HistoricalVideosForPlayOnline.this.deviceList.get(0),
                                    HistoricalVideosForPlayOnline.this.presenter, available);
                        }
                    }
                });
                // Runs on the callback thread after the UI block has only been queued, so the flag
                // can already be false while the dialog has not yet appeared.
                HistoricalVideosForPlayOnline.this.skuQueryPending = false;
            }

            // Left empty, so purchase updates reported through this callback change no state of
            // the activity.
            @Override
            public void onPurchaseUpdated(@NonNull String text, int first, int second, int third, int fourth) {}

            // Also empty: a loaded purchase list and its flag are ignored, and items is not
            // touched here.
            @Override
            public void onPurchasesLoaded(@NonNull List<SkuItem> list, boolean flag) {}
        };
        selectedStartTime = "";
        selectedEndTime = "";
        selectedYear = 0;
        selectedMonth = 0;
        selectedDay = 0;
    }
}
