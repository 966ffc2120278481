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
/*
 * Plays a device's stored history clips in an activity that pairs a vertical clip list with a
 * time-ruler cursor and a video surface. initViews builds both views and links them: when the list
 * stops scrolling, the cursor jumps to the first visible row's timestamp and cover images are
 * fetched for visible rows; when the ruler stops, an out-of-range cursor is snapped back. The
 * flags cursorSyncPaused and cursorFollowsList are shared between these paths. loadInitialData
 * reads selectedDate and devices, so initViews and the device list must be ready first.
 * applyVideoResolution and recreateAudioTrack adapt the surfaces and the AudioTrack to a stream's
 * picture size and audio format.
 */
/*
 * Activity for browsing, playing, downloading and deleting a device's cloud-stored history videos.
 * Cover images are fetched only for visible rows, and a tapped message is either streamed through
 * the player or handed to the muxer to play and save. Local copies are copied into the gallery
 * path, and a download queue is walked one item at a time. Deletion results, server push messages
 * and calendar date lists arrive on callbacks and are moved to the UI thread before any view is
 * touched. The timeline ruler, the list adapter and the video count are all refreshed from the
 * same message lists.
 */
/*
 * Shows a device's recorded videos for one day: server JSON responses become HistoricalMsg
 * records, TimelineItem segments drawn on a time ruler, and a parallel list of time labels that
 * maps the ruler cursor back to a list row. The post* methods move work onto the UI thread before
 * the handle* methods touch views and shared lists. A day response also resets the calendar
 * selection, while a video list response appends to the same lists. After a day response, storage
 * credentials for the first record are either fetched again or read from preferences, then copied
 * into static ApiUrls fields. Moving the ruler cursor selects and scrolls to the matching list
 * row.
 */
/*
 * Shows a doorbell's cloud-stored recordings for one selected day, plays them online and downloads
 * or deletes the ones the user picks. Picking a calendar day sets selectedDate, and resetForDate
 * then clears every list and queries the devices again for that day. Playback runs through
 * prepareCredentials, which either fetches or reads cached storage credentials into ApiUrls static
 * fields. It then calls startPlayback, which holds back expired records unless lastTickTime still
 * leaves time. Download callbacks update both the single-item dialog and the batch DownloadDialog
 * list, and they flag the finished record in historicalMsgs2 and in allMsgs, the two lists that
 * currentMsg and playingMsg point into.
 */
/*
 * Drives an event history screen that requests notification records and monthly recording dates
 * from ServerApi. Received messages are filtered by event type and selected device into the list
 * the adapter shows, and a strip of up to fourteen day cells is rendered from DayEvent lists.
 * buildDayEvents must fill dayEvents2 before updateDayViews runs, because the latter reads
 * fourteen entries by index and matches them against selectedDate. A delay counter is kept both in
 * fields and in preferences under a key built from the first device's serial, and
 * checkPurchaseDelay advances it on a time schedule. View work is pushed to the main thread with
 * runOnUiThread.
 */
/*
 * Drives a fourteen-day calendar strip for browsing a doorbell's recorded videos and requests
 * playback data from the server. queryDevices joins the serial numbers of several devices into one
 * comma-separated string and passes it to requestVideos. requestVideos stores the ids, resets the
 * page index and calls ServerApi.getPlaybackUrl, whose callback forwards to postHistoryResponse.
 * showDayEvents fills all fourteen day labels and event dots from dayEvents2 and then calls
 * updateDayViews, while resetDayViews marks the selected date among the first seven entries of
 * dayEvents. The ButterKnife-bound view fields must be bound before any of these methods touch
 * them.
 */
/*
 * Shows a device's recorded history clips, plays a chosen clip with EZCloudStoragePlayer, and lets
 * the user check clips to download or delete them. A normal item click hands the clip to
 * prepareCredentials. startPlayback then builds a fresh player through initPlayer, attaches the
 * surfaces and loads the clip. The player's listener runs off the UI thread. It writes audio
 * straight to audioTrack and posts positions to updateProgress, which stops playback once the end
 * is reached. Edit mode makes item clicks toggle check flags instead, and allDownload and
 * clickDelete act on the checked clips.
 */
/*
 * Lists a device's recorded events and plays them back online on one or two SurfaceViews. onCreate
 * takes the devices from the intent, or from the application-wide list, then sizes the views,
 * creates the cache folders, registers the calendar receivers, loads the first data and keeps each
 * playback Surface once it is created. Server JSON records become HistoricalMsg objects through
 * parseMsg. Device and event-type filters re-query or re-filter those messages. In edit mode,
 * deleteSelected gathers the checked messages, and orientation changes switch between an inline
 * 16:9 player and a full-screen one.
 */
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
import androidx.core.content.ContextCompat;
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

import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.timeruler.TimeRulerView;
import java.util.Calendar;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.ToastUtils;
import java.io.File;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import app.api.ServerApi;
import app.api.ValueListener;
import app.timeline.TimelineItem;
import app.util.ApiUrls;
import java.text.ParseException;
import java.util.Date;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;
import android.Manifest;
import android.os.Build;
import butterknife.OnClick;
import app.util.PermissionUtils;
import com.garmelix.doorbell.bean.RectInfo;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import butterknife.ButterKnife;
import app.util.ActivityStack;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the history-list, device-filter and muxer listener interfaces, so the adapters and
 * the HistoryTsMuxer call back into this activity as those events happen.
 */
/**
 * The three listener interfaces let the history adapter, the device filter adapter and the TS
 * muxer call back into this activity.
 */
/**
 * Acts as the listener for the legacy history list, the device filter and the TS muxer, so those
 * components call back into this activity.
 */
/**
 * Acts as listener for the legacy history adapter's item events, the device filter's selection and
 * the TS muxer's download callbacks, so those components report back into the shared fields below.
 */
/**
 * Acts as listener for the history list adapter, the device filter adapter and HistoryTsMuxer, so
 * those components call back into this activity.
 */
/**
 * Extends BaseActivity and implements the listener interfaces of LegacyHistoryAdapter,
 * DeviceFilterAdapter and HistoryTsMuxer, so instances of those types can call back into this
 * activity.
 */
/**
 * Serves as its own listener for history list rows, device filter picks and muxer progress and
 * error callbacks, so those events arrive as the overridden methods below.
 */
/**
 * Acts as listener for the history list, the device filter and the TS muxer, so their callbacks
 * arrive here.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements
        LegacyHistoryAdapter.HistoryListener,
        DeviceFilterAdapter.OnDeviceSelectListener,
        HistoryTsMuxer.TsMuxerListener {

    LinearLayoutManager layoutManager;
    /**
     * Refreshed by filterMessages with notifyDataSetChanged after historicalMsgs2 is rebuilt.
     */
    LegacyHistoryAdapter adapter;
    /**
     * Target of the play and download actions: set from onPlayClick, and from the first checked
     * clip in allDownload.
     */
    HistoricalMsg currentMsg;
    /**
     * Selected day, possibly containing dashes; null or empty means resetDayViews highlights no
     * day.
     */
    /**
     * Date of the highlighted day cell; updateDayViews compares it with dashes removed, and an
     * empty or null value highlights no cell.
     */
    private String selectedDate;
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    String currentDateText;
    int currentDayIndex;
    String currentVideoUrl;
    /**
     * Clip being played: its cached file path feeds initPlayer and its duration in milliseconds
     * bounds updateProgress.
     */
    /**
     * Message currently playing; filterMessages marks the list entry equal to it as clicked.
     */
    HistoricalMsg playingMsg;
    /**
     * Created in onCreate with this activity as its listener, which routes its progress to
     * onPercent and its failures to onError2.
     */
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
    /**
     * The holders are fetched in onCreate; each Surface stays null until its holder reports
     * surfaceCreated, and surface2 is only wired for dual-camera devices.
     */
    SurfaceHolder surfaceHolder;
    Surface surface;
    /**
     * Year and month sent by requestDayEvents, where the month is zero-padded to two digits when
     * appended to the year.
     */
    private int calendarYear;
    /**
     * Read once per chunk by both loading paths; when it is null, feeding stops.
     */
    /**
     * Rebuilt by initPlayer on every startPlayback and set to null by releasePlayer.
     */
    EZCloudStoragePlayer player;
    SurfaceHolder surfaceHolder2;
    private int calendarMonth;
    /**
     * Attached to the player only when the first device reports getDualcamera() == 1.
     */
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
    /**
     * Seven round highlight backgrounds, one for each of the first seven days of the strip.
     */
    /**
     * Fourteen highlight backgrounds, one per day cell; mDayBG1 through mDayBG14 map to slots 0
     * through 13 of dayEvents2 in updateDayViews.
     */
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
    /**
     * Fourteen day labels, declared out of numeric order. The bound id, not the order here,
     * decides which label each field is.
     */
    /**
     * Day labels, set black when reset and white on the selected cell.
     */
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
    /**
     * Fourteen event dots, shown by showDayEvents and hidden under the highlight by resetDayViews.
     */
    /**
     * Per-day dots; the selected cell's dot is set INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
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
     * Written from loader threads; every loading path clears it when it ends, whether or not it
     * succeeded.
     */
    /**
     * Marked volatile so that a change made on one thread, such as a download callback, is seen by
     * the others without locking.
     */
    private volatile boolean downloading;
    OSSAsyncTask downloadTask;
    /**
     * Written from onPCMCallback on the player's thread, and recreated whenever the player reports
     * new PCM parameters.
     */
    AudioTrack audioTrack;

    @BindView(R.id.video_layout)
    LinearLayout videoLayout;


    private boolean isCalendarShown;
    /**
     * Set just before the list moves the cursor, so a cursor change can be told apart from one the
     * user made on the ruler.
     */
    private boolean cursorFollowsList;
    public final String logTag2 = ">>>*" + "HMS";
    private String deviceName = "FROM_DEVICES";
    /**
     * Main-thread handler; button icons, download-dialog states and progress updates are posted
     * through it.
     */
    /**
     * showDownloadProgressDialog posts to this handler, so it must be assigned before that dialog
     * is shown.
     */
    /**
     * A Handler built with no arguments attaches to the looper of the thread that constructs the
     * activity. It holds the delayed auto-hide posts, which is why showControlsTemporarily can
     * cancel them through removeCallbacks.
     */
    Handler handler = new Handler() {};
    /**
     * Holds pendingTask, which is removed in onDestroy and when play is pressed while seeking.
     */
    Handler backgroundHandler = new Handler();
    /**
     * Target interval and count that checkPurchaseDelay copies into delayMinutes and pageSize; a
     * value of zero or below in either makes it do nothing.
     */
    /**
     * Set only by onCountsUpdated in the plan callback, which copies both values raw with no
     * checks.
     */
    int progressCurrent = 0;
    /**
     * channel is set by selectType to 0 for all, 1 for phone, 2 for PIR and 3 for doorbell events.
     */
    int endIndex = 0;

    /**
     * Persisted delay state: delayMinutes is used as an hour count, pageSize as a remaining
     * counter and delayStartTime in epoch seconds.
     */
    /**
     * Filled by loadInitialData from the preference string stored for the first device.
     */
    int delayMinutes = 0;
    int pageSize = 0;
    long delayStartTime = 0;
    /**
     * Channel sent with every playback request. As an int field it is 0 until assigned.
     */
    int channel = 0;
    boolean calendarExpanded = false;

    /**
     * When true, item clicks toggle check flags instead of starting playback.
     */
    boolean editMode = false;
    /**
     * Read with player and playingMsg by deleteSelected, to refuse deleting the record that is
     * playing.
     */
    boolean playing = false;
    /**
     * Set when a network download starts; the read loop stops as soon as it is false.
     */
    boolean downloadActive = true;
    boolean ended = true;
    /**
     * When true, parseMsg marks every newly parsed message checked and in edit mode, and bumps
     * checkedCount for each.
     */
    /**
     * When true, filterMessages leaves the clicked flags of the list untouched.
     */
    boolean allChecked = false;
    /**
     * deleteSelected clears this list and reuses it to hold the checked messages, so its earlier
     * contents are lost there.
     */
    /**
     * The messages picked for deletion; a successful delete removes them from historicalMsgs2 and
     * allMsgs, then clears this list.
     */
    /**
     * The list currently shown. allMsgs and historicalMsgs2 are kept apart from it, so a filter
     * change can rebuild this list without losing the full set.
     */
    List<HistoricalMsg> historicalMsgs = new ArrayList<>();
    /**
     * showDayEvents reads only the first device's free-service flag, and only when colouring the
     * first day's dot.
     */
    private List<Device> devices = new ArrayList<>();

    /**
     * Every received message; historicalMsgs2 is the filtered subset rebuilt in place by
     * filterMessages.
     */
    /**
     * Full record list for the day; historicalMsgs2 holds the rows the adapter shows, and download
     * completion marks the same record in both by equality lookup.
     */
    /**
     * Every parsed, non-null record from all responses. It is cleared only when a day response
     * asks to replace the existing data.
     */
    /**
     * The messages shown in the adapter; cover loading and the all-checked test walk this list.
     */
    private List<HistoricalMsg> allMsgs = new ArrayList<>();
    /**
     * Scanned by deleteSelected; coverItems is read with the same index, so both lists must stay
     * in the same order and length.
     */
    /**
     * The unfiltered message list that filterMessages works from.
     */
    /**
     * Rows backing the clip list; the scroll handler reads it with the same positions it uses for
     * coverItems.
     */
    private List<HistoricalMsg> historicalMsgs2 = new ArrayList<>();
    /**
     * The event-type filter starts at All, so nothing is filtered until a type button changes it.
     */
    private TypeMode currentMode = TypeMode.All;
    /**
     * Ruler segments. Each JSON item adds one entry here and one in dateKeys, so the same index
     * addresses both lists.
     */
    /**
     * Timeline entries indexed like the list rows; their timestamps are what the ruler cursor is
     * moved to, and the scroll handlers call isEmpty on it, so it must be non-null before any
     * scrolling.
     */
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
    /**
     * Cleared in resetForDate whenever another day is loaded; eventKeys is cleared on leaving edit
     * mode instead.
     */
    /**
     * Time labels from getTimePopular, in the same order as coverItems. onCursorTimeChanged finds
     * a cursor position by an exact string match against these labels.
     */
    /**
     * Kept alongside eventKeys: a successful delete removes every eventKeys entry from this list.
     */
    private final ArrayList<String> dateKeys = new ArrayList<>();
    /**
     * Final and reused, never replaced: deleteSelected clears it and refills it with the
     * timePopular label of each selected message.
     */
    private final ArrayList<String> eventKeys = new ArrayList<>();
    /**
     * Timeline entries matching the messages picked for deletion; removed from coverItems when a
     * delete succeeds and cleared afterwards.
     */
    private ArrayList<TimelineItem> selectedItems = new ArrayList<>();
    /**
     * Start time of the segment the cursor was last parked on or moved away from.
     */
    /**
     * Together with cursorIndex and cursorOutOfRange, tells the ruler's idle handler which
     * neighbouring item to snap the cursor back to.
     */
    private long cursorLimitTime = 0;
    private int cursorIndex = 0;
    private boolean cursorOutOfRange = false;
    /**
     * Kept in step with check flags: plus or minus one per toggle in onItemClick, set to the list
     * size or 0 by clickSelectAll.
     */
    /**
     * Number of messages picked for deletion; subtracted from totalCount after a successful
     * delete, then reset to zero.
     */
    private int checkedCount = 0;
    /**
     * Row last highlighted from the cursor. It is clamped with Math.min before indexing, because
     * the list and the ruler can have different lengths.
     */
    private int lastClickIndex = 0;
    private int cursorIndex2 = 0;
    /**
     * Only its length is used, as the number of bytes to skip before decoding a cover image file.
     */
    /**
     * Number of leading bytes in a cached cover file that are skipped before the image data is
     * decoded.
     */
    byte[] coverHeader = new String("LiveHome").getBytes();
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat hourMinuteUsFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Trial cloud storage plans from the latest successful response. Both handlers clear the list
     * before refilling it.
     */
    ArrayList<CloudSegment> cloudPlans = new ArrayList<>();
    /**
     * Time of the last accepted item click, used for a 600 ms debounce.
     */
    long lastClickTime = 0;
    boolean cancelled = true;//是否中断下载
    /**
     * When set, onPause keeps the screen alive instead of finishing it.
     */
    boolean isPurchasing = false;
    /**
     * Set before starting the two-camera preview, so the onPause that follows returns without
     * finishing.
     */
    /**
     * Volatile so that a write made on one thread is seen by player callbacks on other threads;
     * set true before handing off to the two-camera preview activity.
     */
    /**
     * Volatile so a background thread that reads it sees at once that the activity has been torn
     * down.
     */
    volatile boolean isDestroyed = false;
    /**
     * Holds the plain price of the last plan that also carried price2.
     */
    String originalPrice="";
    EventReceiver deviceStateReceiver = new EventReceiver();
    /**
     * Highest position reported so far for the current clip, so the progress bar never moves
     * backwards; reset in onStart and onItemClick.
     */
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
    /**
     * Set in onCreate to true only when the first device reports more than one playback OSS row.
     */
    /**
     * Chooses which strip buildDayEvents builds: fourteen days into dayEvents2 when true, seven
     * into dayEvents when false.
     */
    /**
     * Chooses which day-summary list a calendar pick reads: dayEvents2 with 14 entries when true,
     * dayEvents with 7 when false.
     */
    boolean isSeeking = false;
    /**
     * dayEvents holds seven days and dayEvents2 fourteen; both run oldest first and end with
     * today.
     */
    List<DayEvent> dayEvents = new ArrayList<>();
    List<DayEvent> dayEvents2 = new ArrayList<>();
    /**
     * Filled by checkColorFormat; keeps its previous value if the decoder offers no semi-planar
     * format.
     */
    int colorFormat = 19;
    /**
     * Elapsed playback time in milliseconds, counted by the play timer and compared against the
     * playing message's duration.
     */
    private long lastFrameTime = 0;
    /**
     * Holds the first timestamp that onPlaying sees after onStart sets it to 0; later positions
     * are measured from it.
     */
    float pinchScale = 0f;
    /**
     * Seconds elapsed since the timestamp held in pinchScale.
     */
    float cursorRatio = 0f;
    /**
     * Fraction from 0 to 1. The cached path sets it straight to 1, and the network path recomputes
     * it per chunk.
     */
    /**
     * Buffered fraction from onCached; updateProgress multiplies it by 100 for the secondary
     * progress.
     */
    float bufferedPercent = 0f;
    /**
     * Set in onCreate to the first device's playback-free value times 1000.
     */
    /**
     * Delay in milliseconds for re-posting pendingTask when an expired record is played; a value
     * above zero is what lets an expired record play at all.
     */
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
    /**
     * While true, onResume shows the cover image instead of the surface, and play opens the
     * purchase flow.
     */
    /**
     * While true, updateProgress ignores every position update.
     */
    /**
     * While true, stopPlayback leaves the progress label alone so a seek in progress is not
     * overwritten by the full duration.
     */
    /**
     * Set to true by showContinuePlayDialog after it halts playback.
     */
    boolean seeking = false;
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The download queue; each entry's download progress is 0 until it is handled, which is how
     * downloadNext finds the next item.
     */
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
        public void onServiceInfo(@NonNull String deviceSN, int plansDiscountsTotal, int shareTimes, int status, int paymentDestination) {
        }

        @Override
        public void onProductsLoaded(@NonNull List<SkuItem> plans, boolean learn) {
        }

        // Copies the two counts straight into progressCurrent and endIndex and touches no views.
        @Override
        public void onPopupConfig(int fragmentId, int path) {

            progressCurrent = fragmentId;
            endIndex = path;



        }

        @Override
        public void onSkuDetails(int fragmentId, @Nullable List<SkuItem> path) {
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
        public void onResult(int category, @Nullable List<SkuItem> path) {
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
    /**
     * Device id of the most recent playback request, written by requestVideos before the server
     * call starts.
     */
    String deviceId = "";
    /**
     * Holds the comma-joined serial string of the latest request, which is one serial when
     * requestVideos is called directly and several when it is reached through queryDevices.
     */
    String deviceSn = "";
    /**
     * Page number last requested through loadPage.
     */
    /**
     * Page index of the playback request. Every new request starts it again at 1.
     */
    int currentIndex = 0;
    int totalCount = 0;
    /**
     * Set to true by onCursorTimeChanged when the cursor lands on a record while cursorFollowsList
     * is false. Cleared whenever a response reloads the ruler data.
     */
    /**
     * While true, a list scroll leaves the ruler cursor where it is; the scroll handler clears it
     * 20 ms after the list goes idle.
     */
    private boolean cursorSyncPaused;
    /**
     * Recorded with isCalendarShown when the target row lies below the visible rows, because
     * smoothScrollToPosition then only brings it to the bottom edge.
     */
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

    DownloadMsgAdapter downloadMsgAdapter;
    private DevicesPresenter2.DevicesView presenterCallback;
    HistoryTsMuxer historyMuxer;


    /**
     * Stores the picture size, fits the surface to the window while keeping the aspect ratio, and
     * applies the same size to the cover image and the overlay canvas.
     */
    private void applyVideoResolution(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        // Stops after storing the size when the area is 0 or 1, such as a 0x0 report, because a
        // zero height would break the ratio below.
        if (width*height <= 1) return;
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // The decor view can report the old orientation for a moment, so the sides are swapped to
        // make the longer side the width in landscape and the height in portrait.
        if (windowWidth > windowHeight && isPortrait || windowWidth < windowHeight && !isPortrait) {
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        float targetRatio = width / (float) height;
        float viewRatio = windowWidth / (float) windowHeight;
        int scaledWidth, scaledHeight;
        // Fits inside the window. Portrait 1080x1920 with a 1280x720 clip gives viewRatio 0.5625 <
        // 1.78, so the view is 1080 wide and 607 high; landscape 2400x1080 gives 2.22 > 1.78, so
        // it is 1080 high and 1920 wide.
        if (viewRatio < targetRatio) {
            scaledWidth = windowWidth;
            scaledHeight = (int) (windowWidth / targetRatio);
        } else {
            scaledHeight = windowHeight;
            scaledWidth = (int) (windowHeight * targetRatio);
        }

        if (surfaceHolder != null) {
            // The buffer keeps the native picture size while the view's layout size does the
            // scaling.
            surfaceHolder.setFixedSize(width, height);
        }

        // Reads only the first device, so devices must be non-empty; a dual-camera device sizes
        // its second surface the same way.
        if (devices.get(0).getDualcamera() == 1) {
            if (surfaceHolder2 != null) {
                surfaceHolder2.setFixedSize(screenWidth, screenHeight);
            }
        }

        ViewGroup.LayoutParams layoutParams = mSF.getLayoutParams();
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        mSF.setLayoutParams(layoutParams);
        mSF.invalidate();

        // Reuses the same params object, so the placeholder image always matches the surface size.
        mImageViewPlayImg.setLayoutParams(layoutParams);

        // 调整弧线画布大小
        ViewGroup.LayoutParams paramsDraw = mSurfaceViewDrawShape.getLayoutParams();
        paramsDraw.width = scaledWidth;
        paramsDraw.height = scaledHeight;
        mSurfaceViewDrawShape.setLayoutParams(paramsDraw);
        mSurfaceViewDrawShape.invalidate();
    }

    /*modify AudioTrack trackParam*/
    private void recreateAudioTrack(int nSamplesPerSec, int channels, int encoding) {
        // Only an initialized track is stopped and released; a track that is already stopped is
        // released without calling stop.
        if (audioTrack != null) {
            if(audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                int playState = audioTrack.getPlayState();
                if(playState != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                audioTrack.release();
            }
        }

        int mChannelCount = channels;
        // Any count above 1 selects stereo; 0 or 1 selects mono.
        int mChannelConfig = (mChannelCount > 1) ? AudioFormat.CHANNEL_OUT_STEREO: AudioFormat.CHANNEL_OUT_MONO;

        int mSampleRateInHz = nSamplesPerSec;
        int mAudioFormat = encoding;

        // The buffer is the platform minimum for this rate, channel layout and encoding.
        int mBufferSizeInBytes = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);

        // MODE_STREAM means PCM is written into the track in pieces as it arrives rather than
        // loaded all at once.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSamplesPerSec,
                mChannelConfig, mAudioFormat, mBufferSizeInBytes, AudioTrack.MODE_STREAM);

        // Playback starts at once, so data written afterwards is heard immediately.
        audioTrack.play();
    }

    /**
     * 设置全屏隐藏状态栏
     */
    private void setFullScreenFlag(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void loadInitialData() {
        // Clears calendar marks and expiry days before the new query starts.
        CalendarDialog.Companion.setMarkedDays(new ArrayList<>());
        int [] expires = new int[0];
        CalendarDialog.Companion.setExpires(expires);
        ProgressDialogs.show(this, R.string.loading);
        // The device query runs off the main thread, with the date's dashes removed, so yyyy-MM-dd
        // becomes yyyyMMdd.
        new Thread() {
            @Override
            public void run() {
                if (devices != null) {
                    queryDevices(selectedDate.replace("-", ""), devices, false);
                }
            }
        }.start();

        // The device selector arrow is hidden when there is only one device to choose from.
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }

        // The stored value has the form minutes_pageSize_startTime, for example "5_20_1000";
        // anything other than exactly three parts leaves the fields unchanged.
        String temp = PreferenceUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");

        if(  temp!= null && temp.length()>0){
            String[] part = temp.split("_");
            if (part != null && part.length == 3) {
                delayMinutes = Integer.parseInt(part[0]);
                pageSize = Integer.parseInt(part[1]);
                delayStartTime = Long.parseLong(part[2]);
            }
        }
    }

    /*confirm dialog for the selected video*/
    private void showConfirmVideoDialog(final HistoricalMsg msg) {
        // Only one confirm dialog is shown at a time; a second request while it is open is
        // ignored.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new Dialog(this, R.style.tips_dialog);
        // Not cancelable, so it can only be closed with its two buttons.
        confirmDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(contentView);
        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 300.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 140.0F);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        Button cancelButton = contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::dismissConfirmDialog);
        Button confirmButton = contentView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the chosen clip to the caller under result code 10001, then closes this
                // activity.
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                Historical2VideosForPlayOnline.this.setResult(10001, intent);
                Historical2VideosForPlayOnline.this.finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void showDownloadProgressDialog() {
        // Both download dialogs share the downloadDialog field, so neither opens while the other
        // is showing.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(contentView);
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 200.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 200.0F);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        // These fields are overwritten on every call, so progress updates always reach the newest
        // dialog.
        downloadProgressBar = contentView.findViewById(R.id.progress_bar);
        progressText = contentView.findViewById(R.id.progress_tv);
        cancelButton = contentView.findViewById(R.id.dialog_close);
        statusText = contentView.findViewById(R.id.saving);
        doneIcon = contentView.findViewById(R.id.download_result_img);
        cancelButton.setOnClickListener(this::onDownloadDialogClose);
        downloadDialog.show();

        // Posted rather than called directly, so the progress reset runs after show() has been
        // queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                animateProgress(0);
            }
        });
    }

    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(contentView);
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 200.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 200.0F);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        downloadProgressBar = contentView.findViewById(R.id.progress_bar);
        progressText = contentView.findViewById(R.id.progress_tv);
        cancelButton = contentView.findViewById(R.id.dialog_close);
        statusText = contentView.findViewById(R.id.saving);
        doneIcon = contentView.findViewById(R.id.download_result_img);
        // Same layout as the progress dialog, but its close button goes to
        // onPlainDownloadDialogClose and no initial progress is posted.
        cancelButton.setOnClickListener(this::onPlainDownloadDialogClose);
        downloadDialog.show();
    }

    /**
     * 延迟播放弹窗
     */
    private void showContinuePlayDialog() {

        {
            // Playback is paused, the player released and the download cancelled before the guard
            // below, so these steps run even when the dialog is already open.
            playOrPause();
            releasePlayer();
            cancelDownload();
            seeking = true;

            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.continue_play);
            // Cancel goes to dismissAlert; OK calls jumpToPurchase(false).
            alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissAlert(dialog, which));
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpToPurchase(false);
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    private void startPlaybackSession() {
        // A new presenter is made on every call and bound to the first device before the request
        // is sent.
        cloudManager = new DevicesPresenter2();
        cloudManager.replaceDevice(devices.get(0));
        requestDelete();
    }

    /*滚动到指定日期的位置*/
    private void scrollListToPosition(@NonNull RecyclerView recyclerView, int position) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount()-1));
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int pos = position - firstItem;
            // Guards against a child index outside the rows currently laid out.
            if (pos >= 0 && pos < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(pos).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            isCalendarShown = true;
        }
    }


    private void  initViews() {
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        // The player area uses a 16:9 height from the screen width, so a width of 1080 gives 607.
        int height = screenWidth * 9/16;

        ViewGroup.LayoutParams layoutParams = mPlayViews.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutParams;
        lp.height = height;
        mPlayViews.setLayoutParams(lp);

        calendarDialog = new CalendarDialog();
        CalendarDialog.Companion.setFirstShow(true);
        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.get(Calendar.YEAR) + "";
        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth2 = calendar.get(Calendar.MONTH) + 1;

        // Builds yyyy-MM-dd with zero padding; month 3 is written as "-03" and day 7 as "-07".
        if ((calendar.get(Calendar.MONTH) + 1)<10) {
            selectedDate += "-0"+ (calendar.get(Calendar.MONTH) + 1);
        } else {
            selectedDate += "-" +(calendar.get(Calendar.MONTH) + 1);
        }

        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day< 10) {
            selectedDate += "-0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            selectedDate += "-"+calendar.get(Calendar.DAY_OF_MONTH);
        }


        // Resets the calendar widget's shared static selection before the first display.
        SignCalendar.selectedDate = "";
        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth = calendar.get(Calendar.MONTH) + 1;
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        updateDateTitle();
        mVideoDate.setText(selectedDate.replace("-", "/"));

        // The last-but-one argument is true only when this screen was opened with the
        // customer-service marker as deviceName.
        adapter = new LegacyHistoryAdapter(this, historicalMsgs2, this, "FROM_CUSTOMER_SERVICE".equals(deviceName), false);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(adapter);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleView.getItemAnimator();
        // With change animations off, a row updated after its cover downloads is redrawn without a
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void resetFlags() {
                cursorSyncPaused = false;
                cursorFollowsList = false;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int p1 = layoutManager.findFirstVisibleItemPosition();
                int p2 = layoutManager.findLastVisibleItemPosition();
                int recordFirst = p1;
                int lastPosition = p2;

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = 0;
                    if (isCalendarShown) {
                        isCalendarShown = false;
                    }

                    // Only an idle list moves the cursor, using the first visible row; a position
                    // outside coverItems leaves the cursor where it is.
                    if (!coverItems.isEmpty() && recordFirst >= 0 && recordFirst <= coverItems.size() - 1) {
                        pos = recordFirst;
                        TimelineItem item = coverItems.get(pos);
                        // 视频列表停止滚动
                        if (!cursorSyncPaused) {
                            cursorFollowsList = true; // 标记位置是因为列表滚动而更新的
                            binding.mediaTimeRuler.setCursorTimeValue(item.getStartMillis());
                        }
                    }

                    // clear both flags shortly after the cursor update
                    mRecycleView.postDelayed(() -> resetFlags(), 20);

                    // Covers are fetched only when more than one row is visible, and only for rows
                    // not already marked Downloaded.
                    if (lastPosition - recordFirst > 0) {
                        // start downloading cover image
                        for (int i = recordFirst; i <= lastPosition; ++i) {
                            if (historicalMsgs2 == null || historicalMsgs2.isEmpty() || historicalMsgs2.size() <= i) {
                                continue;
                            }
                            if (historicalMsgs2.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String fileName = historicalMsgs2.get(i).getFileName();

                                // Known video suffixes are replaced by .jpg, so "a.ts2" gives
                                // "a.jpg"; any other name loses everything from its first dot, so
                                // "clip.mp4" gives "clip".
                                String coverImgName = fileName.contains(".v6ts") ? fileName.replace(".v6ts", ".jpg") :
                                                        (fileName.contains(".ts2")  ? fileName.replace(".ts2", ".jpg") :
                                                                (fileName.contains(".ts4")  ? fileName.replace(".ts4", ".jpg") :
                                                                        (fileName.contains(".mAudioTS")  ? fileName.replace(".mAudioTS", ".jpg") : fileName.substring(0, fileName.indexOf(".")))));

                                startDownload(coverImgName, historicalMsgs2.get(i));
                            }
                        }
                    }
                    // Paging applies only beyond 30 rows; with currentIndex 1, reaching row 27 (30
                    // - 3) requests page 2, three rows before the loaded data ends.
                    if (totalCount > 30) {
                        if (lastPosition >= currentIndex*30-3) {
                            currentIndex++;
                            loadPage(currentIndex);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        binding.mediaTimeRuler.setOnScrollListener(new TimeRulerView.ScrollListener() {
            @Override
            public void onScrolled(int dx, int dx1) {

            }
            @Override
            public void onScrollStateChanged(int newState) {
                // When the ruler stops outside the allowed range, the cursor moves to a
                // neighbouring item, clamped to the list. With cursorIndex 4 and 10 items, a
                // cursor at or before cursorLimitTime goes to item 5, and a later one goes to item
                // 3.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (cursorOutOfRange && !coverItems.isEmpty()) {
                        int max = coverItems.size()-1;
                        if (binding.mediaTimeRuler.getCursorTimeValue() <= cursorLimitTime) {
                            binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(Math.min(cursorIndex+1, max)).getStartMillis());
                        } else {
                            binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(Math.max(cursorIndex-1, 0)).getStartMillis());
                        }
                    }
                }
            }
        });

        // timeline event handler
        binding.mediaTimeRuler.setOnCursorListener(cursorTime -> {
            // Every cursor change, whether from the ruler or from setCursorTimeValue, goes to
            // onCursorTimeChanged.
            onCursorTimeChanged(cursorTime);
        });

        deviceAdapter = new DeviceFilterAdapter(this, devices,this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1.0F)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);

        // A single device that this user does not own hides the right-hand button.
        if (this.devices != null && devices.size() == 1) {
            if (!devices.get(0).isOwner()) {
                mRightBtn.setVisibility(View.GONE);
            }
        }
        // When opened with the customer-service marker, all three right-hand action buttons are
        // hidden.
        if (this.deviceName != null && deviceName.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        // The 5-second skip buttons are always hidden on this screen.
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        placeholder();

        // Event-type filters are hidden when the first device lacks the matching hardware.
        if (!devices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        checkPhoneTime();
        requestDayEvents(devices);

        // The playback session is started only when isGooglePlayAvailable is true and isLedOn is
        // false.
        if (DoorbellApplication.isGooglePlayAvailable) {
            if (!DoorbellApplication.isLedOn) {
                startPlaybackSession();
            }
        }

        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Tick length of the playback clock, in milliseconds; startPlayTimer adds this to
     * lastFrameTime on every tick.
     */
    private static final long TIMELINE_FRAME_MS = 20;

    // ═══════════════════ Cover Download ══════════════════════════════════

    // Requests covers only for the rows that fit on screen.
    private void loadVisibleCovers() {
        // Each row is 93 dp tall, so at 3x density a 1000 px list gives 1000 / 279 + 1 = 4 rows;
        // the extra row covers one that is partly visible.
        int itemHeight = ScreenUtils.dp2px(Historical2VideosForPlayOnline.this, 93.0F);
        int visibleCount = mRecycleView.getHeight() / itemHeight + 1;
        if (allMsgs.size() <= visibleCount) visibleCount = allMsgs.size();
        for (int i = 0; i < visibleCount; i++) {
            // Rows whose cover is already downloaded are skipped, so scrolling back does not fetch
            // the same cover again.
            if (allMsgs.get(i).getCoverDownloadState() == CoverDownloadState.Downloaded) continue;
            String videoFileName = allMsgs.get(i).getFileName();
            String fileName;
            if (videoFileName.contains(".v6ts")) {
                fileName = videoFileName.replace(".v6ts", ".jpg");
            } else if (videoFileName.contains(".ts2")) {
                fileName = videoFileName.replace(".ts2", ".jpg");
            } else if (videoFileName.contains(".ts4")) {
                fileName = videoFileName.replace(".ts4", ".jpg");
            } else if (videoFileName.contains(".mAudioTS")) {
                fileName = videoFileName.replace(".mAudioTS", ".jpg");
            } else {
                // Names without one of the known video extensions lose everything from the first
                // dot onward, with no ".jpg" added.
                fileName = videoFileName.substring(0, videoFileName.indexOf("."));
            }
            startDownload(fileName, allMsgs.get(i));
        }
    }

    private void onDeleteResult(int code) {
        LoadingDialog.dismiss();
        // A nonzero code leaves the lists and the selection untouched; only the loading dialog is
        // closed.
        if (code != 0) return;
        // historicalMsgs holds the messages selected for deletion, so these removals drop them
        // from both the full list and the displayed list.
        historicalMsgs2.removeAll(historicalMsgs);
        allMsgs.removeAll(historicalMsgs);
        coverItems.removeAll(selectedItems);
        dateKeys.removeAll(eventKeys);
        // If the clip being played was deleted, playback state and progress are reset, the
        // placeholder image is restored, and the list is filtered again by the current mode.
        if (historicalMsgs.contains(playingMsg)) {
            hasPlayback = false;
            updateProgress(0, 0);
            playingMsg = null;
            mImageViewPlayImg.setVisibility(View.VISIBLE);
            mImageViewPlayImg.setImageResource(R.mipmap.view_default);
            if (!historicalMsgs2.isEmpty()) {
                filterMessages(currentMode);
            }
        }
        // Clamped at zero: 5 total with 2 checked gives 3, while 1 total with 3 checked gives 0
        // rather than a negative count.
        totalCount = totalCount >= checkedCount ? totalCount - checkedCount : 0;
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalCount));
        checkedCount = 0;
        // The server still reports videos but none are left locally, so page 0 is loaded again;
        // otherwise the ruler either moves its cursor to the first remaining cover or is emptied
        // and hidden.
        if (totalCount > 0 && allMsgs.isEmpty()) {
            currentIndex = 0;
            loadPage(currentIndex);
        } else if (!allMsgs.isEmpty() && !coverItems.isEmpty()) {
            TimelineItem firstItem = coverItems.get(0);
            binding.mediaTimeRuler.setData(coverItems);
            binding.mediaTimeRuler.setCursorTimeValue(firstItem.getStartMillis());
        } else {
            binding.mediaTimeRuler.setData(new ArrayList<>());
            binding.mediaTimeRuler.setVisibility(View.GONE);
        }
        requestDayEvents(devices);
        // Edit mode is switched off before the selection lists are cleared, so toggleEditMode runs
        // while they still hold the deleted entries.
        editMode = true;
        allChecked = false;
        toggleEditMode();
        selectedItems.clear();
        eventKeys.clear();
        historicalMsgs.clear();
    }

    // ═══════════════════ Download / Play Routing ══════════════════════════

    private void playOrDownload() {
        String path = MediaFileUtils.recordedVideoPath(this, currentMsg);
        // A non-empty local recording means no network transfer is needed; it is copied to the
        // gallery path only if no file exists there yet.
        if (MediaFileUtils.isFileNonEmpty(path)) {
            File file = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(path), file);
                int index = allMsgs.indexOf(currentMsg);
                if (index > -1) {
                    // Both allMsgs and historicalMsgs2 are marked, so the downloaded flag survives
                    // when the list is filtered again from historicalMsgs2.
                    allMsgs.get(index).setHasDownload(true);
                    historicalMsgs2.get(historicalMsgs2.indexOf(currentMsg)).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadProgressDialog();
        } else {
            showDownloadDialog();
            // Live playback is paused before the muxer starts, and the play button shows the play
            // icon again.
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            // The first device's dual-camera flag chooses between the muxer's play-and-save path
            // and its remote-play path.
            if (devices.get(0).getDualcamera() == 1) {
                tsMuxer.playAndSave(currentMsg, true);
            } else {
                tsMuxer.playRemote(currentMsg, true);
            }
        }
    }

    private void onDeleteCallback(int status, Object obj) {
        // Delete results can arrive off the main thread, and onDeleteResult changes views, so it
        // is posted to the UI thread.
        runOnUiThread(() -> onDeleteResult(status));
    }

    /**
     * Walks the download queue: a finished local file is copied and marked 100%, then the first
     * queued message still at 0% becomes currentMsg and the method calls itself again.
     */
    private void downloadNext() {
        String path = MediaFileUtils.recordedVideoPath(this, currentMsg);
        if (MediaFileUtils.isFileNonEmpty(path)) {
            File file = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(path), file);
                if (DownloadDialog.isShowing() && downloadAdapter != null) {
                    int index = downloadList.indexOf(currentMsg);
                    if (index > -1) {
                        downloadList.get(index).setDownloadPro(100);
                        downloadAdapter.notifyDataSetChanged();
                        // Continue with the first queued item that has not started yet.
                        for (HistoricalMsg historicalMsg1 : downloadList) {
                            if (historicalMsg1.getDownloadPro() == 0) {
                                currentMsg = historicalMsg1;
                                downloadNext();
                                break;
                            }
                        }
                    }
                }
            }
            // Shown after each item handled locally, so a chain of recursive calls shows one toast
            // per item.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            if (devices.get(0).getDualcamera() == 1) {
                tsMuxer.playAndSave(currentMsg, true);
            } else {
                tsMuxer.playRemote(currentMsg, true);
            }
        }
    }

    /**
     * Returns true for an empty allMsgs, because the loop finds no unchecked message.
     */
    private boolean allChecked() {
        for (HistoricalMsg msg : allMsgs) {
            if (!msg.isCheck()) return false;
        }
        return true;
    }

    private void removeMsgFromList(HistoricalMsg msg) {
        if (allMsgs == null || allMsgs.isEmpty()) return;
        // Matching uses indexOf, so it depends on HistoricalMsg equality; a message not in the
        // list is ignored.
        int position = allMsgs.indexOf(msg);
        if (position >= 0) {
            adapter.selectItem(position);
        }
    }

    private void startDrawShape() {
        this.mSurfaceViewDrawShape.setRunning(true);
        this.mSurfaceViewDrawShape.startDrawing();
    }

    private void onMsgReceived(int status, Object obj) {
        // Every incoming push resets the application's last sync time to zero.
        DoorbellApplication.notificationTime = 0L;
        try {
            JSONObject cmd = ((JSONObject) obj).getJSONObject("content");
            // Only content carrying both deviceSn and fileName is parsed; parse failures are
            // swallowed and leave the list unchanged.
            if (cmd != null && cmd.has("deviceSn") && cmd.has("fileName")) {
                HistoricalMsg msg = parseMsg(cmd);
                if (msg != null) {
                    runOnUiThread(() -> removeMsgFromList(msg));
                }
            }
        } catch (JSONException e) {
        }
    }

    private void requestDelete() {
        cloudManager.showServiceList(this, cloudListener, new DevicesPresenter2.PayResultCallback() {
            private static void hideLoadingDialog() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onPayResult(int result, @Nullable Objects extraInfo) {
                runOnUiThread(() -> hideLoadingDialog());
                // A result code of 100 closes this activity; any other result only closes the
                // loading dialog.
                if (result == 100) {
                    finish();
                }
            }
        });
    }

    private void showDateDialog(int[] expires) {
        CalendarDialog.Companion companion = CalendarDialog.Companion;
        // The same labels and counts are given both to the companion and to the open dialog
        // instance, so both show the same marked days.
        companion.setMarkedDays(dateLabels);
        companion.setExpires(expires);
        calendarDialog.updateDays(dateLabels, expires);
    }

    // Advances the playback clock while playing and stops at the end of the clip.
    private void startPlayTimer() {
        // Any refresh timer is cancelled first; a new Timer and task are created only when neither
        // exists yet.
        cancelRefreshTimer();
        if (timer == null && hideControlsTask == null) {
            timer = new Timer();
            lastFrameTime = 0;
            hideControlsTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // With a 10000 ms clip, the 20 ms ticks reach the duration after 500
                        // ticks, and playback is then stopped.
                        lastFrameTime = lastFrameTime + TIMELINE_FRAME_MS;
                        if (lastFrameTime >= playingMsg.getDuration()) {
                            stopPlayback(true);
                        }
                    }
                }
            };
        }
        timer.schedule(hideControlsTask, 0, TIMELINE_FRAME_MS);
    }

    private void onDateListReceived(int status, Object obj) {
        if (status != 0) return;
        try {
            JSONArray dateArray = ((JSONObject) obj).getJSONArray("content");
            // An empty array returns early and leaves the previous dateLabels and the dialog
            // unchanged.
            if (dateArray.length() <= 0) return;
            dateLabels.clear();
            int[] expires = new int[dateArray.length()];
            for (int i = 0; i < dateArray.length(); i++) {
                JSONArray dayInfo = dateArray.getJSONArray(i);
                int date = dayInfo.getInt(0);
                int videoCount = dayInfo.getInt(1);
                // The first element is taken as an eight-digit number and split into groups of
                // four, two and two digits joined by hyphens; the second element is the video
                // count stored at the same index in expires.
                String dateStr = String.valueOf(date).substring(0, 4) + "-" + String.valueOf(date).substring(4, 6) + "-" + String.valueOf(date).substring(6, 8);
                dateLabels.add(dateStr);
                expires[i] = videoCount;
            }
            runOnUiThread(() -> showDateDialog(expires));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playMsg(HistoricalMsg historicalMsg) {
        // Releasing the player and cancelling any OSS download first means only one stream for a
        // message runs at a time.
        releasePlayer();
        cancelDownload();
        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());
        playingMsg = historicalMsg;
        startPlayback();
        Device d = new Device();
        d.setSn(historicalMsg.getDeviceSn());
        // Duration is kept in milliseconds and divided by 1000 for display, so 90000 ms is
        // formatted from 90 seconds.
        mDuration.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000L));
        // The extension sets the player's format flag; names matching none of these leave the flag
        // from the previous clip in place.
        if (playingMsg.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (playingMsg.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (playingMsg.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        } else if (playingMsg.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }
        player.setPKey(playingMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() + "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() + "__historicalMsg.getBucket=" + historicalMsg.getBucket() + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    private void refreshPlayMode() {
        filterMessages(currentMode);
    }

    private void cancelDownload() {
        // Only an unfinished task is cancelled, and its partial cache file is deleted so it is not
        // later taken for a complete download.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                String filePth = MediaFileUtils.cacheFilePath(Historical2VideosForPlayOnline.this, downloadingMsg);
                File file = new File(filePth);
                DebugLog.logDebug("stopDownloadFileFromOSS", filePth);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void animateProgress(int startProgress) {
        // Each call raises the progress by 10, so starting from 0 it takes ten steps of 50 ms each
        // to reach 100.
        int progress = startProgress + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        });
        if (progress < 100) {
            // Below 100, onDayClicked is scheduled with the new value after 50 ms.
            handler.postDelayed(() -> onDayClicked(progress), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    doneIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(Historical2VideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
                }
            });
            // At 100 the done icon and toast are shown, and the dialog closes half a second later.
            handler.postDelayed(() -> cancelDownloadDialog(), 500);
        }
    }
    HistoryTsMuxer muxer;
    private String lastDeviceSn;
    /**
     * A negative value, together with a non-empty currentVideoUrl, makes both response handlers
     * issue one extra requestHistoricalVideos call.
     */
    int playIndex;
    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    private volatile boolean threadRunning;
    int playState;
    int seekPosition;
    long playStartTime;
    int retryCount;
    boolean isFullScreen;
    boolean isMuted;

    /**
     * Handles a day query. It dismisses the progress dialog during the initial load, parses the
     * count, date, items and trial plans, and may trigger one follow-up video request. It then
     * loads storage credentials for the first record. clearExisting decides whether allMsgs (and,
     * on an empty result, historicalMsgs2) are emptied first.
     */
    private void handleHistoryResponse(int resultCode, Object data, boolean clearExisting) {
        // The progress dialog is dismissed only while the screen is still loading for the first
        // time, that is, while initialized or isCalendarReady is false.
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
        // A non-zero result code leaves every list and view as it was.
        if (resultCode != 0) {
            return;
        }
        try {
            JSONObject content = ((JSONObject) data).getJSONObject("content");
            if (content != null && content.has("item_count")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored so other code can read the server's total, which may differ
                            // from the number of items in this page.
                            Historical2VideosForPlayOnline.this.totalCount = content.getInt("item_count");
                            Historical2VideosForPlayOnline.this.mVideoCount.setText(String.format(Historical2VideosForPlayOnline.this.getResources().getString(R.string.his_video_count), Historical2VideosForPlayOnline.this.totalCount));
                        } catch (JSONException unused) {
                        }
                    }
                });
            }
            // Runs before any item is added, so a replacing query never mixes old and new records.
            if (clearExisting) {
                allMsgs.clear();
                coverItems.clear();
                dateKeys.clear();
            }
            if (content.has("item_date")) {
                // item_date arrives as a number. It is turned into text and parsed with
                // compactDateFormat, then shown as the title.
                Date date = compactDateFormat.parse(String.valueOf(content.getLong("item_date")));
                String formattedDate = dateFormat.format(date);
                binding.mediaTitleText.setText(formattedDate);
                lastDeviceSn = formattedDate.replace("-", "");

                // 把当前查询的日期同步为日历控件的选中日期
                String simpleTime = SignCalendar.selectedDate = dateFormat2.format(date);
                try {
                    Date selectedDay = dateFormat2.parse(simpleTime);
                    // Date.getYear counts from 1900 and getMonth counts from zero. A month index
                    // of 0 therefore becomes calendarMonth 1.
                    int year = selectedDay.getYear() + 1900;
                    int month = selectedDay.getMonth() + 1;
                    calendarYear = year;
                    calendarMonth = month;
                    // The day markers are reloaded for the month of the returned date, which may
                    // differ from the month previously shown.
                    requestDayEvents(devices);
                    // 同步日历弹窗的年月
                    CalendarDialog.Companion.setYear(year);
                    CalendarDialog.Companion.setMonth(month);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                final JSONArray items = content.getJSONArray("items");
                // Always VISIBLE here, because the enclosing check already requires a non-empty
                // array.
                binding.mediaTimeRuler.setVisibility(items.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                for (int i = 0; i < items.length(); i++) {
                    HistoricalMsg msg = parseMsg(items.getJSONObject(i));
                    if (msg == null) {
                        continue;
                    }
                    allMsgs.add(msg);
                    // Adds the label for every item, keeping dateKeys the same length as
                    // coverItems.
                    dateKeys.add(msg.getTimePopular());
                    Date startDate = fullDateTimeFormat.parse(msg.getTime());
                    String startHour = hourFormat.format(startDate);
                    String startMinute = minuteFormat.format(startDate);
                    String startSecond = secondFormat.format(startDate);
                    // Calendar.getInstance starts at the current date and time. Only HOUR_OF_DAY,
                    // MINUTE and SECOND are set, so the segment keeps today's date
                    // with the record's time of day. The milliseconds field is not reset.
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
                    startCalendar.set(Calendar.MINUTE, Integer.parseInt(startMinute));
                    startCalendar.set(Calendar.SECOND, Integer.parseInt(startSecond));
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setLabel(msg.getTimePopular());
                    // Segment colour: PIR records, then Phone records, then records with
                    // getAccept() == 1, then everything else.
                    if (msg.getType() == TypeMode.PIR) {
                        timelineItem.setColorRes(R.color.text_color_pir_rec2);
                    } else if (msg.getType() == TypeMode.Phone) {
                        timelineItem.setColorRes(R.color.c_666666);
                    } else if (msg.getAccept() == 1) {
                        timelineItem.setColorRes(R.color.c_3BAD7E);
                    } else {
                        timelineItem.setColorRes(R.color.text_color_pir_un);
                    }
                    timelineItem.setStartMillis(startCalendar.getTimeInMillis());
                    // 结束时间 = 开始时间 + 本条录像时长，只用于时间轴显示
                    long time = startDate.getTime() + msg.getDuration();
                    String endHour = hourFormat.format(time);
                    String endMinute = minuteFormat.format(time);
                    String endSecond = secondFormat.format(time);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                    endCalendar.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                    endCalendar.set(Calendar.SECOND, Integer.parseInt(endSecond));
                    timelineItem.setEndMillis(endCalendar.getTimeInMillis());
                    coverItems.add(timelineItem);
                }
                // After a reload, the cursor and cursorLimitTime both move to the first segment's
                // start. Sync is unpaused before the ruler gets the new data.
                if (!coverItems.isEmpty()) {
                    long startMillis = coverItems.get(0).getStartMillis();
                    binding.mediaTimeRuler.setCursorTimeValue(startMillis);
                    cursorLimitTime = startMillis;
                    cursorSyncPaused = false;
                    binding.mediaTimeRuler.setData(coverItems);
                }
            } else {
                // No items: the ruler is hidden, the count shows 0 and a toast is shown. When
                // clearExisting is false, allMsgs keeps its earlier records.
                binding.mediaTimeRuler.setVisibility(View.INVISIBLE);
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            }
            // Plans are rebuilt from this response alone. Required keys are read with
            // getString/getInt, so a plan missing one throws JSONException and stops parsing the
            // rest.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray jSONArray2 = content.getJSONArray("trial_cloud_storage");

                for (int i7 = 0; i7 < jSONArray2.length(); i7++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i7);
                    CloudSegment cloudSegment = new CloudSegment();
                    cloudSegment.setTitle(jSONObject2.getString("title"));
                    cloudSegment.setInfo(jSONObject2.getString("info"));
                    cloudSegment.setCycleDays(jSONObject2.getInt("cycle_days"));
                    cloudSegment.setTrialDays(jSONObject2.getInt("trial_days"));
                    cloudSegment.setServiceDays(jSONObject2.getInt("service_days"));
                    cloudSegment.setOsPayId(jSONObject2.getString("os_pay_id"));
                    cloudSegment.setPrice(jSONObject2.getString("price"));
                    cloudSegment.setSubscribe(jSONObject2.getInt("is_subscribe"));
                    cloudSegment.setHot(jSONObject2.getInt("hot"));
                    cloudSegment.setGroup(jSONObject2.getInt("group"));
                    // price2 is optional. When it is present, the plain price is also saved in
                    // originalPrice, so the last such plan in the array wins.
                    if (jSONObject2.has("price2")) {
                        cloudSegment.setPrice2(jSONObject2.getString("price2"));
                        originalPrice = jSONObject2.getString("price");
                    }
                    if (jSONObject2.has("discount")) {
                        cloudSegment.setDiscount(jSONObject2.getInt("discount"));
                    }
                    if (jSONObject2.has("is_first_sale")) {
                        cloudSegment.setFirstSale(jSONObject2.getInt("is_first_sale"));
                    }
                    cloudPlans.add(cloudSegment);
                }
            } else {
                // With no trial plans there is nothing left to show, so the progress dialog is
                // dismissed here regardless of the initial-load state.
                ProgressDialogs.dismiss();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // Setting isSelectAllMode before the request means the next response fails this check, so
        // the follow-up request is made only once.
        if (playIndex < 0 && !TextUtils.isEmpty(currentVideoUrl) && !isSelectAllMode) {
            isSelectAllMode = true;
            requestHistoricalVideos(currentVideoUrl);
        }

        // With no records there is no first record whose credentials could be looked up. The
        // visible list is emptied only for a replacing query.
        if (allMsgs == null || allMsgs.size() <= 0) {
            if (clearExisting) {
                historicalMsgs2.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        /*有视频数据，检查 OSS 凭证是否过期，过期则重新获取*/
        if (ToastUtils.isRecordExpired(allMsgs.get(0), this)) {
            ServerApi.Companion.getInstance().getStsToken(this, allMsgs.get(0).getEndpoint(), "" + allMsgs.get(0).getOssFromId(), new ValueListener() {
                @Override
                public void onChange(int code, @org.jetbrains.annotations.Nullable Object data) {
                    if (code == 0) {
                        try {
                            JSONObject content = ((JSONObject) data).getJSONObject("content");
                            if (content != null) {
                                String accessKeyId = content.has("AccessKeyId") ? content.get("AccessKeyId").toString() : "";
                                String accessKeySecret = content.has("AccessKeySecret") ? content.get("AccessKeySecret").toString() : "";
                                String expiration = content.has("Expiration") ? content.get("Expiration").toString() : "";
                                String securityToken = content.has("SecurityToken") ? content.get("SecurityToken").toString() : "";
                                // The expiry is stored as a parsed timestamp rather than the
                                // original text.
                                long time = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("AccessKeyId", accessKeyId);
                                jsonObject.put("AccessKeySecret", accessKeySecret);
                                jsonObject.put("Expiration", time);
                                jsonObject.put("SecurityToken", securityToken);
                                // The cache key is deviceSn + endpoint + ossFromId of the first
                                // record, the same key the non-expired branch reads.
                                PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), jsonObject.toString());

                                // Copied into the static ApiUrls fields exactly as assigned here,
                                // and read from there by other code.
                                ApiUrls.eventAccessKeyId = accessKeyId;
                                ApiUrls.eventAccessKeySecret = accessKeySecret;
                                ApiUrls.eventSecurityToken = securityToken;
                            }
                        } catch (Exception e) {
                        }
                        // The list filter is re-applied only during the initial load. It runs on
                        // the UI thread because this callback may arrive elsewhere.
                        if (!initialized || !isCalendarReady) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshFilter();
                                }
                            });
                        }
                    }
                }

                // Re-applies the current type filter to the records.
                private void refreshFilter() {
                    filterMessages(currentMode);
                }
            });
        } else {
            // 凭证未过期，直接使用本地缓存的凭证
            String cachedCredentials = PreferenceUtils.getString(this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), "");

            try {
                // If there is no cached entry or it is not valid JSON, the exception is swallowed
                // and ApiUrls keeps its previous values.
                JSONObject credentials = new JSONObject(cachedCredentials);
                String accessKeyId = credentials.has("AccessKeyId") ? credentials.getString("AccessKeyId") : "";
                String accessKeySecret = credentials.has("AccessKeySecret") ? credentials.getString("AccessKeySecret") : "";
                String securityToken = credentials.has("SecurityToken") ? credentials.getString("SecurityToken") : "";

                ApiUrls.eventAccessKeyId = accessKeyId;
                ApiUrls.eventAccessKeySecret = accessKeySecret;
                ApiUrls.eventSecurityToken = securityToken;
            } catch (JSONException unused) {
            }
            // As in the refresh branch, play mode is refreshed only while the initial load is
            // still in progress.
            if (!initialized || !isCalendarReady) {
                runOnUiThread(() -> refreshPlayMode());
            }
        }
    }

    /**
     * Calls g() on the draw surface through handler. Any exception from that call is swallowed.
     */
    private void clearDrawShape() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.clearDraw();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wraps handleHistoryResponse in runOnUiThread, because it changes views and the shared lists.
     */
    private void postHistoryResponse(final boolean clearExisting, final int resultCode, final Object data) {
        runOnUiThread(() -> handleHistoryResponse(resultCode, data, clearExisting));
    }

    /**
     * Does nothing unless both the timer and the task exist. Both references are cleared
     * afterwards, so a second call is a no-op.
     */
    private void cancelRefreshTimer() {
        Timer timer = this.timer;
        if (timer == null || this.hideControlsTask == null) {
            return;
        }
        timer.cancel();
        this.hideControlsTask.cancel();
        this.timer = null;
        this.hideControlsTask = null;
    }

    /**
     * Handles a page of videos appended to the current day. Unlike handleHistoryResponse, it never
     * clears allMsgs and never touches the calendar.
     */
    private void handleVideoListResponse(int resultCode, Object data) {
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
        if (resultCode != 0) {
            return;
        }
        try {
            JSONObject content = ((JSONObject) data).getJSONObject("content");
            if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                JSONArray items = content.getJSONArray("items");
                // 记下追加前最后一项的位置，加载完成后游标定位到该处
                int lastItemIndex = !coverItems.isEmpty() ? coverItems.size() - 1 : 0;
                for (int i = 0; i < items.length(); i++) {
                    HistoricalMsg msg = parseMsg(items.getJSONObject(i));
                    if (msg == null) {
                        continue;
                    }
                    allMsgs.add(msg);
                    // Keeps dateKeys aligned with coverItems, as in handleHistoryResponse.
                    dateKeys.add(msg.getTimePopular());
                    Date startDate = fullDateTimeFormat.parse(msg.getTime());
                    String startHour = hourFormat.format(startDate);
                    String startMinute = minuteFormat.format(startDate);
                    String startSecond = secondFormat.format(startDate);
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
                    startCalendar.set(Calendar.MINUTE, Integer.parseInt(startMinute));
                    startCalendar.set(Calendar.SECOND, Integer.parseInt(startSecond));
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setLabel(msg.getTimePopular());
                    if (msg.getType() == TypeMode.PIR) {
                        timelineItem.setColorRes(R.color.text_color_pir_rec2);
                    } else if (msg.getType() == TypeMode.Phone) {
                        timelineItem.setColorRes(R.color.c_666666);
                    } else if (msg.getAccept() == 1) {
                        timelineItem.setColorRes(R.color.c_3BAD7E);
                    } else {
                        timelineItem.setColorRes(R.color.text_color_pir_un);
                    }
                    timelineItem.setStartMillis(startCalendar.getTimeInMillis());
                    // 给时间分段设定一个结束时间（开始时间 + 本条镜头时长），只用于时间轴显示
                    long time = startDate.getTime() + msg.getDuration();
                    String endHour = hourFormat.format(time);
                    String endMinute = minuteFormat.format(time);
                    String endSecond = secondFormat.format(time);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                    endCalendar.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                    endCalendar.set(Calendar.SECOND, Integer.parseInt(endSecond));
                    timelineItem.setEndMillis(endCalendar.getTimeInMillis());
                    coverItems.add(timelineItem);
                }
                // The ruler gets the whole, now longer, segment list, not just this page.
                if (!coverItems.isEmpty()) {
                    long startMillis = coverItems.get(lastItemIndex).getStartMillis();
                    binding.mediaTimeRuler.setCursorTimeValue(startMillis);
                    cursorLimitTime = startMillis;
                    cursorSyncPaused = false;
                    binding.mediaTimeRuler.setData(coverItems);
                }
                // The filter is applied after every non-empty page, so the list shows the new
                // records.
                filterMessages(currentMode);
            } else {
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                // For an empty page the filter is re-applied only during the initial load.
                if (!initialized || !isCalendarReady) {
                    filterMessages(currentMode);
                }
            }
            // Rebuilt from this response alone, as in handleHistoryResponse.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray jSONArray2 = content.getJSONArray("trial_cloud_storage");

                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    CloudSegment cloudSegment = new CloudSegment();
                    cloudSegment.setTitle(jSONObject2.getString("title"));
                    cloudSegment.setInfo(jSONObject2.getString("info"));
                    cloudSegment.setCycleDays(jSONObject2.getInt("cycle_days"));
                    cloudSegment.setTrialDays(jSONObject2.getInt("trial_days"));
                    cloudSegment.setServiceDays(jSONObject2.getInt("service_days"));
                    cloudSegment.setOsPayId(jSONObject2.getString("os_pay_id"));
                    cloudSegment.setPrice(jSONObject2.getString("price"));
                    cloudSegment.setSubscribe(jSONObject2.getInt("is_subscribe"));
                    cloudSegment.setHot(jSONObject2.getInt("hot"));
                    cloudSegment.setGroup(jSONObject2.getInt("group"));
                    if (jSONObject2.has("price2")) {
                        cloudSegment.setPrice2(jSONObject2.getString("price2"));
                        originalPrice = jSONObject2.getString("price");
                    }
                    if (jSONObject2.has("discount")) {
                        cloudSegment.setDiscount(jSONObject2.getInt("discount"));
                    }
                    if (jSONObject2.has("is_first_sale")) {
                        cloudSegment.setFirstSale(jSONObject2.getInt("is_first_sale"));
                    }
                    cloudPlans.add(cloudSegment);
                }
            } else {
                ProgressDialogs.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            // Unlike handleHistoryResponse, a date parse failure is rethrown unchecked instead of
            // being printed.
            throw new RuntimeException(e);
        }
        // Same one-time follow-up request rule as in handleHistoryResponse.
        if (playIndex < 0 && !TextUtils.isEmpty(currentVideoUrl) && !isSelectAllMode) {
            isSelectAllMode = true;
            requestHistoricalVideos(currentVideoUrl);
        }
    }

    /**
     * Wraps handleVideoListResponse in runOnUiThread, because it changes views and the shared
     * lists.
     */
    private void postVideoListResponse(final int resultCode, final Object data) {
        runOnUiThread(() -> handleVideoListResponse(resultCode, data));
    }

    /**
     * Maps a ruler time to a record. It formats the time with cursorFormat, finds that label in
     * dateKeys, and records the index or an out-of-range flag. When a new record is hit while
     * nothing is playing, it moves the highlight and scrolls the list.
     */
    private void onCursorTimeChanged(long timeValue) {
        String cursorLabel = cursorFormat.format(new Date(timeValue));
        int labelIndex = dateKeys.indexOf(cursorLabel);
        DebugLog.logError("nice", "cursorTimeValue:" + cursorLabel);
        // The label must match exactly. A cursor time between labels sets cursorOutOfRange and
        // leaves cursorIndex unchanged.
        if (labelIndex != -1) {
            cursorOutOfRange = false;
            cursorIndex = labelIndex;
            if (!cursorFollowsList) {
                cursorSyncPaused = true;
            }
            // 游标落到新的录像上时，同步列表的选中项并滚动到该位置
            if (lastClickIndex != labelIndex && !historicalMsgs2.isEmpty() && !playing) {
                int size = historicalMsgs2.size() - 1;
                int lastCoverIndex = coverItems.size() - 1;
                // In edit mode the highlight is left alone so it does not interfere with
                // selection, but the list still scrolls.
                if (!editMode) {
                    historicalMsgs2.get(Math.min(lastClickIndex, size)).setHasClick(false);
                    adapter.notifyItemChanged(Math.min(lastClickIndex, size));
                    historicalMsgs2.get(Math.min(labelIndex, size)).setHasClick(true);
                    adapter.notifyItemChanged(Math.min(labelIndex, size));
                }
                // Stores the start of the previously highlighted segment, clamped to the last
                // segment, before lastClickIndex moves to the new row.
                cursorLimitTime = coverItems.get(Math.min(lastClickIndex, lastCoverIndex)).getStartMillis();
                lastClickIndex = labelIndex;
                scrollListToPosition(mRecycleView, labelIndex);
            }
        } else {
            // Only the flag changes. The highlight and the scroll position stay as they were.
            cursorOutOfRange = true;
        }
    }
    public final String logTag = ">>>*HMS";
    int selectedPosition;

    /**
     * Runs its work on the UI thread, so player or muxer callbacks on other threads can call it
     * directly; it always leaves the screen in the stopped state with the play icon shown.
     */
    private void stopPlayback(final boolean restProgress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != playingMsg && !seeking) {
                    // Shows the whole length as the final position; for example, a 90000 ms
                    // duration is passed as 90 seconds.
                    mTimePro.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000));
                }
                ended = true;
                playing = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + restProgress);
                // Only a full reset removes progressRunnable, so the bar stays at 100 instead of
                // being updated again by a pending tick.
                if (restProgress) {
                    handler.removeCallbacks(progressRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showBottomViews();
                clearDrawShape();
            }
        });
    }


    /**
     * Only raises the flag; the download loop has to check cancelled to stop.
     */
    private void cancelDownload2() {
        cancelled = true;
    }

    private void markDownloaded(boolean itemSelected) {
        if (itemSelected) {
            // The index found in historicalMsgs2 is not reused for allMsgs, because the two lists
            // can order records differently; the record must also be in allMsgs, since that second
            // lookup is not checked.
            int k = historicalMsgs2.indexOf(currentMsg);
            if (k > -1) {
                historicalMsgs2.get(k).setHasDownload(true);
                allMsgs.get(allMsgs.indexOf(currentMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            // The dialog's progress views are touched only while it is showing and both views
            // exist, so a closed or never-built dialog is skipped.
            if (null != downloadDialog && downloadDialog.isShowing() && null != downloadProgressBar && null != progressText) {
                downloadProgressBar.setProgress(100);
                progressText.setText("100%");
            }
        }
    }

    private void hideDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Feeds a 0–100 percentage to both download UIs; for example, 42 sets the circle bar to 42 and
     * the label to 42%.
     */
    private void updateDownloadProgress(int progress) {
        if (null != downloadDialog && downloadDialog.isShowing() && currentMsg != null) {
            downloadProgressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
        // In batch mode the progress is stored on the matching row of downloadList; if currentMsg
        // is not in that list, nothing changes.
        if (DownloadDialog.isShowing() && null != downloadAdapter) {
            int k = downloadList.indexOf(currentMsg);
            if (k > -1) {
                downloadList.get(k).setDownloadPro(progress);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does the same bookkeeping as markDownloaded and also logs that the muxer has stopped.
     */
    private void markDownloadComplete(boolean itemSelected) {
        if (itemSelected) {
            int k = historicalMsgs2.indexOf(currentMsg);
            if (k > -1) {
                historicalMsgs2.get(k).setHasDownload(true);
                allMsgs.get(allMsgs.indexOf(currentMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (null != downloadDialog && downloadDialog.isShowing() && null != downloadProgressBar && null != progressText) {
                downloadProgressBar.setProgress(100);
                progressText.setText("100%");
            }
        }
        DebugLog.logError("JJJJJJJJJJJ", "onTSMuxerStop,下载完毕");
    }

    private void closeDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Used as a delayed callback 800 ms after the loading dialog is shown for an expired record.
     */
    private static void dismissLoadingAfterExpire() {
        ProgressDialogs.dismiss();
    }

    /**
     * Used as a delayed callback 800 ms after the loading dialog is shown for a record that has
     * not expired.
     */
    private static void dismissLoadingAfterSend() {
        ProgressDialogs.dismiss();
    }

    /**
     * Dismisses the loading dialog while initialization or the calendar is still incomplete; once
     * both are ready it leaves the dialog alone.
     */
    private void hideLoadingIfIdle() {
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
    }

    /**
     * Sets up the first visible record as playingMsg only once, guarded by hasPlayback, so later
     * list reloads do not replace the preview.
     */
    private void loadFirstCover() {
        if (historicalMsgs2 != null && historicalMsgs2.size() > 0 && !hasPlayback) {
            hasPlayback = true;
            playingMsg = historicalMsgs2.get(0);
            mDuration.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000));
            // The cover is decoded only while the placeholder image is visible and the cover file
            // has already been downloaded.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE
                    && playingMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] dts = AppUtils.readFileBytes(playingMsg.getCoverPicPath());
                if (dts != null && dts.length > coverHeader.length) {
                    // Decoding starts after the header bytes; for example, a 5000-byte file with a
                    // 16-byte header decodes 4984 bytes starting at offset 16.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(dts, coverHeader.length, dts.length - coverHeader.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
                // The loading dialog is closed here only while the calendar is not ready yet.
                if (ProgressDialogs.isShowing() && !isCalendarReady) {
                    ProgressDialogs.dismiss();
                }
            }
        } else {
            // The list is empty or a preview was already set, so the loading state is settled on
            // the UI thread instead.
            runOnUiThread(() -> {
                hideLoadingIfIdle();
            });
        }
    }

    private void dismissConfirmDialog(View view) {
        confirmDialog.dismiss();
    }

    private void onDownloadDialogClose(View view) {
        downloadDialog.dismiss();
    }

    /**
     * Stops the muxer first so nothing writes to the output file, then deletes the partial file at
     * the recording path of currentMsg.
     */
    private void onPlainDownloadDialogClose(View view) {
        tsMuxer.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
        downloadDialog.dismiss();
    }

    private void toggleEditMode() {
        // Entering or leaving edit mode also collapses the calendar and resets its arrow icon.
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        editMode = !editMode;
        mSurfaceViewDrawShape.setRunning(false);
        // Per-record flags are updated across allMsgs only when the visible list has rows; the
        // adapter is refreshed either way.
        if (!historicalMsgs2.isEmpty()) {
            for (int i = 0; i < allMsgs.size(); i++) {
                HistoricalMsg historicalMsg = allMsgs.get(i);
                historicalMsg.setEditMode(editMode);
                if (!editMode) {
                    // 默认勾选第一项
                    if (i != 0) {
                        historicalMsg.setHasClick(false);
                    }
                    historicalMsg.setCheck(false);
                }
            }

            adapter.setSelectMode(editMode);

        }
        adapter.notifyDataSetChanged();
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode resets select-all and drops every collected event key and timeline
            // item, so the next edit session starts with nothing selected.
            allChecked = false;
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            mEditViews.setVisibility(View.GONE);
            eventKeys.clear();
            selectedItems.clear();
        }
    }

    private void dismissAlert(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    private void checkPhoneTime() {
        // Offset in seconds between now and the stored application start timestamp; the limit is
        // 86400 s, so an offset of 90000 s shows the toast and one of 3600 s does not.
        long timeOff = System.currentTimeMillis() / 1000 - DoorbellApplication.serverTime;
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 60 * 60 * 24) {// 与本地时间相差超过一天，则提示用户调整手机时间
            ToastUtils.showToastById(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    private void onDayClicked(int position) {
        animateProgress(position);
    }

    /**
     * A picked summary's eight-character date is split at characters 4, 6 and 8 and joined with
     * hyphens into selectedDate before the views are refreshed.
     */
    private void onCalendarDayPicked(int summaryPosition) {
        if (isSeeking) {
            // The pick is applied only when the active summary list has exactly its expected
            // length, 14 or 7; otherwise selectedDate stays as it was, but resetForDate still
            // runs.
            if (dayEvents2.size() == 14) {
                DayEvent dayEvent = dayEvents2.get(summaryPosition);
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                showDayEvents();
            }
        } else {
            if (dayEvents.size() == 7) {
                DayEvent dayEvent = dayEvents.get(summaryPosition);
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshDayViews();
            }
        }
        resetForDate();
    }

    private void cancelDownloadDialog() {
        downloadDialog.dismiss();
    }


    /**
     * Sends the given data to the server's file deletion call; the result code and payload go to
     * onDeleteCallback.
     */
    private void registerMessageListener(String data) {
        ServerApi.Companion.getInstance().deleteFiles(this, data, (code, extra) -> onDeleteCallback(code, extra));
    }

    /**
     * 初始化AK、SK、Token
     */
    private void prepareCredentials(HistoricalMsg msg) {
        // When this check is true, fresh credentials are requested from the server; otherwise the
        // copy cached under deviceSn + endpoint + ossFromId is used.
        if (ToastUtils.isRecordExpired(msg, this)) {
            ServerApi.Companion.getInstance().getStsToken(this, msg.getEndpoint(), msg.getOssFromId() + "", new ValueListener() {
                private void proceedToPlay(HistoricalMsg msg) {
                    startPlayback(msg);
                }

                @Override
                public void onChange(int code, @Nullable Object extra) {
                    // Only result code 0 leads to playback; any other code ends the attempt
                    // silently.
                    if (code == 0) {
                        try {
                            JSONObject object = (JSONObject) extra;
                            JSONObject data = object.getJSONObject("content");
                            if (data != null) {
                                String AccessKeyId = "";
                                if (data.has("AccessKeyId")) {
                                    AccessKeyId = data.get("AccessKeyId").toString();
                                }
                                String AccessKeySecret = "";
                                if (data.has("AccessKeySecret")) {
                                    AccessKeySecret = data.get("AccessKeySecret").toString();
                                }
                                String Expiration = "";
                                if (data.has("Expiration")) {
                                    Expiration = data.get("Expiration").toString();
                                }
                                String SecurityToken = "";
                                if (data.has("SecurityToken")) {
                                    SecurityToken = data.get("SecurityToken").toString();
                                }
                                // The expiration text is turned into a timestamp with the given
                                // pattern before caching, so the cached JSON holds a numeric
                                // expiry.
                                long endStamp = ToastUtils.parseTimestamp(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                data = new JSONObject();
                                data.put("AccessKeyId", AccessKeyId);
                                data.put("AccessKeySecret", AccessKeySecret);
                                data.put("Expiration", endStamp);
                                data.put("SecurityToken", SecurityToken);
                                // Cached under the same concatenated key that the else branch
                                // reads back.
                                PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), data.toString());
                                ApiUrls.eventAccessKeyId = AccessKeyId;
                                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                                ApiUrls.eventSecurityToken = SecurityToken;
                            }
                        } catch (Exception e) {
                        }

                        // Playback starts even if parsing threw, using whatever ApiUrls already
                        // held; it is posted to the UI thread because startPlayback shows dialogs
                        // and posts to handlers.
                        runOnUiThread(() -> proceedToPlay(msg));
                    }
                }
            });
        } else {
            // A missing or malformed cache entry is caught below, the ApiUrls fields keep their
            // earlier values, and playback still starts.
            String credentialsJson = PreferenceUtils.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject credentials = new JSONObject(credentialsJson);
                String AccessKeyId = credentials.has("AccessKeyId") ? credentials.getString("AccessKeyId") : "";
                String AccessKeySecret = credentials.has("AccessKeySecret") ? credentials.getString("AccessKeySecret") : "";
                String SecurityToken = credentials.has("SecurityToken") ? credentials.getString("SecurityToken") : "";
                ApiUrls.eventAccessKeyId = AccessKeyId;
                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                ApiUrls.eventSecurityToken = SecurityToken;
            } catch (JSONException e) {
            }
            startPlayback(msg);
        }
    }

    /**
     * 开始播放录像；已过期的录像仅在仍有剩余时间时播放
     *
     * @param msg 播放实体类
     */
    private void startPlayback(HistoricalMsg msg) {
        // An expired record plays only while lastTickTime is above zero; with no remaining time
        // the user is sent to the purchase flow instead.
        if (msg.isExpire()) {
            if (lastTickTime > 0) {
                // Removes any earlier pendingTask before posting again, so only one countdown runs
                // per playback.
                backgroundHandler.removeCallbacks(pendingTask);
                backgroundHandler.postDelayed(pendingTask, lastTickTime);
                ProgressDialogs.show(this, 0);
                handler.postDelayed(() -> dismissLoadingAfterExpire(), 800);
                playMsg(msg);
            } else {
                jumpToPurchase(false);
            }
        } else {
            ProgressDialogs.show(this, 0);
            handler.postDelayed(() -> dismissLoadingAfterSend(), 800);
            playMsg(msg);
        }
    }

    /**
     * Rebuilds the screen for selectedDate and queries devices with the date compacted to digits
     * only; the repeat button is dimmed and disabled when that date is today.
     */
    private void resetForDate() {
        String today = dateFormat.format(System.currentTimeMillis());
        String newDate = selectedDate.replace("-", "/");
        // The comparison needs dateFormat to produce the same slash-separated form that
        // selectedDate takes after its hyphens are replaced.
        binding.mediaRepeatButton.setAlpha(today.equals(newDate) ? 0.4f : 1.0f);
        binding.mediaRepeatButton.setEnabled(!today.equals(newDate));
        mDateTitle.setText(newDate);
        mVideoDate.setText(newDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        // All lists are emptied before the new query so records from the previous day cannot mix
        // with the new results.
        coverItems.clear();
        dateKeys.clear();
        allMsgs.clear();
        historicalMsgs2.clear();
        if (!isFinishing()) {
            ProgressDialogs.show(this, R.string.loading);
        }
        mCalendarViews.setVisibility(View.GONE);
        calendarExpanded = false;
        editMode = false;
        mEditViews.setVisibility(View.GONE);
        queryDevices(selectedDate.replace("-", ""), devices, false);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at position 0,0 with identical down and event times, which
     * makes the RecyclerView drop any gesture in progress.
     */
    public static void cancelTouch(RecyclerView recyclerView) {
        // 构造一个取消事件
        long uptimeMillis = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.dispatchTouchEvent(cancelEvent);
    }

    private void updateDateTitle() {
        String today = dateFormat.format(System.currentTimeMillis());
        // Month and day are zero-padded; for example, month 3 and day 7 give year/03/07, which
        // matches the format that the today comparison expects.
        String dateTitle = calendarYear + "/" + (calendarMonth < 10 ? "0" + calendarMonth : calendarMonth) + "/" + (day < 10 ? "0" + day : day);

        mDateTitle.setText(dateTitle);
        binding.mediaRepeatButton.setAlpha(today.equals(dateTitle) ? 0.4f : 1.0f);
        binding.mediaRepeatButton.setEnabled(!today.equals(dateTitle));
        // Keeps the shared calendar dialog state on the same year and month as the title.
        CalendarDialog.Companion.setYear(calendarYear);
        CalendarDialog.Companion.setMonth(calendarMonth);
    }
    OSSAsyncTask ossAsyncTask;
    float playSpeed;
    boolean isPlaying;

    /**
     * Resets all fourteen cells to a hidden background and black text, then highlights the cell
     * whose date matches selectedDate. dayEvents2 must hold at least fourteen entries, as
     * buildDayEvents creates when isSeeking is true; a shorter list makes get(i) throw
     * IndexOutOfBoundsException.
     */
    private void updateDayViews() {
        this.mDayBG1.setVisibility(View.GONE);
        this.mDayBG2.setVisibility(View.GONE);
        this.mDayBG3.setVisibility(View.GONE);
        this.mDayBG4.setVisibility(View.GONE);
        this.mDayBG5.setVisibility(View.GONE);
        this.mDayBG6.setVisibility(View.GONE);
        this.mDayBG7.setVisibility(View.GONE);
        this.mDayBG8.setVisibility(View.GONE);
        this.mDayBG9.setVisibility(View.GONE);
        this.mDayBG10.setVisibility(View.GONE);
        this.mDayBG11.setVisibility(View.GONE);
        this.mDayBG12.setVisibility(View.GONE);
        this.mDayBG13.setVisibility(View.GONE);
        this.mDayBG14.setVisibility(View.GONE);

        // Black text is the unselected state; getColor(int) is the Resources call that takes no
        // theme.
        this.mDayTV1.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV2.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV3.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV4.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV5.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV6.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV7.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV8.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV9.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV10.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV11.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV12.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV13.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV14.setTextColor(getResources().getColor(R.color.black));


        // The reset above is needed because this loop touches only matching cells; without it an
        // earlier selection would stay lit.
        for (int i = 0; i < 14; i++) {
            // Removing "-" lets a dashed value match an entry whose date holds the same digits
            // without dashes. TextUtils.isEmpty also rejects null, so replace is never called on
            // null. If two entries had the same date, both cells would be highlighted.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(dayEvents2.get(i).getDate())) {
                // Each case index i drives the view trio whose suffix is i + 1, so case 0 uses
                // mDayBG1, mDayTV1 and mDot1.
                switch (i) {
                    case 0:
                        this.mDayBG1.setVisibility(View.VISIBLE);
                        this.mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot1.setVisibility(View.INVISIBLE);
                        // Expired days get the yellow background and others blue; if isExpire
                        // throws, the catch falls back to blue so the cell is still shown.
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        this.mDayBG2.setVisibility(View.VISIBLE);
                        this.mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 2:
                        this.mDayBG3.setVisibility(View.VISIBLE);
                        this.mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 3:
                        this.mDayBG4.setVisibility(View.VISIBLE);
                        this.mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 4:
                        this.mDayBG5.setVisibility(View.VISIBLE);
                        this.mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 5:
                        this.mDayBG6.setVisibility(View.VISIBLE);
                        this.mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 6:
                        this.mDayBG7.setVisibility(View.VISIBLE);
                        this.mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 7:
                        this.mDayBG8.setVisibility(View.VISIBLE);
                        this.mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 8:
                        this.mDayBG9.setVisibility(View.VISIBLE);
                        this.mDayTV9.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 9:
                        this.mDayBG10.setVisibility(View.VISIBLE);
                        this.mDayTV10.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 10:
                        this.mDayBG11.setVisibility(View.VISIBLE);
                        this.mDayTV11.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 11:
                        this.mDayBG12.setVisibility(View.VISIBLE);
                        this.mDayTV12.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 12:
                        this.mDayBG13.setVisibility(View.VISIBLE);
                        this.mDayTV13.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 13:
                        // Case 13 is the last slot, which is today when dayEvents2 was built by
                        // buildDayEvents.
                        this.mDayBG14.setVisibility(View.VISIBLE);
                        this.mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }

    // The delay state is stored as "hours_count_timestamp" per device serial number.
    private boolean checkPurchaseDelay() {
        // Returns true when the stored delay state was reset or advanced and written to
        // preferences, and false when nothing changed. Times are epoch seconds, hence the division
        // by 1000.
        long current = System.currentTimeMillis() / 1000;
        // Without a positive target interval and count there is nothing to schedule, so the state
        // is left unchanged.
        if (progressCurrent <= 0 || endIndex <= 0) return false;
        // A reset happens when more than 86400 seconds (24 * 60 * 60) have passed since
        // delayStartTime, or when delayMinutes and pageSize are both still zero, as before any
        // save. Example: delayStartTime 0 and current 1,000,000 takes this branch.
        if (current - delayStartTime > 24 * 60 * 60 || (this.delayMinutes == 0 && this.pageSize == 0)) {
            this.delayMinutes = this.progressCurrent;
            this.pageSize = this.endIndex;
            this.delayStartTime = current;
            // The key is scoped to the first device's serial, so devices must be non-empty. The
            // value joins the three fields with underscores in the order they were assigned.
            PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, "Purchase_Delay_" + devices.get(0).getSn(),
                    this.delayMinutes + "_" + this.pageSize + "_" + this.delayStartTime);
        } else if (this.pageSize > 0 && this.delayMinutes > 0 && current - this.delayStartTime > this.delayMinutes * 60 * 60) {
            this.pageSize--;
            // If progressCurrent changed since the last save, the new interval is adopted and the
            // counter restarts from endIndex - 1, replacing the decrement just made. Example:
            // delayMinutes 2 and pageSize 3 → 2, with progressCurrent 4 and endIndex 5, ends as
            // delayMinutes 4 and pageSize 4.
            if (this.progressCurrent != this.delayMinutes) {
                this.delayMinutes = this.progressCurrent;
                this.pageSize = this.endIndex - 1;
            }
            // Restamping makes the next decrement wait a full interval from now.
            this.delayStartTime = current;
            PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, "Purchase_Delay_" + devices.get(0).getSn(),
                    this.delayMinutes + "_" + this.pageSize + "_" + this.delayStartTime);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the day list on the UI thread, since showDayEvents and refreshDayViews update views.
     * Dates come from ToastUtils.formatDate, and every count starts at 0 until fillDayCounts sets
     * the counts the server gives for the last 14 (or 7) days.
     */
    private void buildDayEvents() {
        runOnUiThread(() -> {
            long timestamp = System.currentTimeMillis();
            if (isSeeking) {
                this.dayEvents2 = new ArrayList<>();
                // i runs from 14 down to 1 with an offset of (i - 1) days, so the first entry is
                // 13 days before now and the last is today. The largest offset, 13 * 86,400,000 =
                // 1,123,200,000 ms, fits in an int before it is widened to long.
                for (int i = 14; i > 0; i--) {
                    String date = ToastUtils.formatDate(timestamp - (i - 1) * 1000 * 60 * 60 * 24);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(date);
                    dayEvent.setCount(0);
                    this.dayEvents2.add(dayEvent);
                }
                showDayEvents();
            } else {
                this.dayEvents = new ArrayList<>();
                // Same pattern over seven days: offsets of 6 down to 0 days, oldest first.
                for (int i = 7; i > 0; i--) {
                    String date = ToastUtils.formatDate(timestamp - (i - 1) * 1000 * 60 * 60 * 24);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(date);
                    dayEvent.setCount(0);
                    this.dayEvents.add(dayEvent);
                }
                refreshDayViews();
            }
        });
        requestDayCounts(this, devices.get(0).getSn(), isSeeking, (code, data) -> {
            fillDayCounts((JSONObject) data, isSeeking ? dayEvents2 : dayEvents);
            if (isSeeking) {
                showDayEvents();
            } else {
                refreshDayViews();
            }
        });
    }

    /**
     * Asks the server for the device's last 14 (or 7) days; an answer reaches onDays on the UI
     * thread. The two-camera history fills its strip the same way.
     */
    static void requestDayCounts(Activity activity, String sn, boolean twoWeeks, ValueListener onDays) {
        ValueListener dayCounts = (code, data) -> {
            if (code == 0) activity.runOnUiThread(() -> onDays.onChange(code, data));
        };
        if (twoWeeks) {
            ServerApi.Companion.getInstance().getLast14DaysEvents(activity, sn, dayCounts);
        } else {
            ServerApi.Companion.getInstance().getLast7DaysEvents(activity, sn, dayCounts);
        }
    }

    /**
     * Each "[date,count,expired]" entry gives its count and expiry to the strip's day with that
     * date.
     */
    static void fillDayCounts(JSONObject data, List<DayEvent> dayEvents) {
        try {
            JSONArray days = data.getJSONArray("content");
            for (int i = 0; i < days.length(); i++) {
                String[] day = days.getString(i).replace("[", "").replace("]", "").split(",");
                for (DayEvent dayEvent : dayEvents) {
                    if (dayEvent.getDate().equals(day[0])) {
                        dayEvent.setCount(Integer.parseInt(day[1]));
                        dayEvent.setExpire(day.length > 2 && "1".equals(day[2]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ServerApi for the notification records of deviceId; the response code and data are
     * passed to onMsgReceived.
     */
    private void requestHistoricalVideos(String deviceId) {
        ServerApi.Companion.getInstance().getNotificationDetail(Historical2VideosForPlayOnline.this, deviceId,
                (code, data) -> onMsgReceived(code, data));
    }

    /**
     * Rebuilds historicalMsgs2 from allMsgs for topType, then refreshes the list. Because the list
     * is cleared first, a null or empty allMsgs leaves it empty.
     */
    private void filterMessages(TypeMode topType) {        // Clear previous data
        historicalMsgs2.clear();
        if (allMsgs != null && allMsgs.size() > 0) {
            for (HistoricalMsg msg : allMsgs) {
                // All keeps every message whether or not a device is selected. PIR, Phone and
                // Doorbell keep messages of that type and, when a device is selected, also require
                // the message's device name to equal the device's. Any other TypeMode value keeps
                // nothing.
                switch (topType) {
                    case All:
                        if (device != null) {
                            historicalMsgs2.add(msg);
                        } else {
                            historicalMsgs2.add(msg);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (device != null) {
                            // getDeviceName() is dereferenced here, so each message needs a
                            // non-null device name when a device is selected.
                            if (msg.getDeviceName().equals(device.getName()) && msg.getType() == topType)
                                historicalMsgs2.add(msg);
                        } else {
                            if (msg.getType() == topType)
                                historicalMsgs2.add(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // runOnUiThread runs the action at once when already on the main thread and otherwise
        // posts it, so loadFirstCover may run after the adapter notification below.
        runOnUiThread(() -> {
            loadFirstCover();
        });
        // Any exception while marking entries is swallowed, so the list refresh below still
        // happens.
        try {
            // Flags are rewritten only when there is a playing message and allChecked is false.
            // Entry 0 is forced to clicked if it was not; every other entry, and entry 0 when it
            // was already clicked, is clicked only if it equals playingMsg. Example: three
            // unclicked entries with playingMsg equal to entry 2 end with entries 0 and 2 clicked
            // and entry 1 not.
            if (historicalMsgs2 != null && historicalMsgs2.size() > 0 && playingMsg != null && !allChecked) {
                for (int i = 0; i < historicalMsgs2.size(); i++) {
                    HistoricalMsg historicalMsg = historicalMsgs2.get(i);
                    if (i == 0 && !historicalMsg.isHasClick())
                        historicalMsg.setHasClick(true);
                    else
                        historicalMsg.setHasClick(playingMsg.equals(historicalMsg));
                }
            }
        } catch (Exception e) {
        }
        // notifyDataSetChanged runs on the calling thread, and loadVisibleCovers follows once the
        // data is in place.
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }

    /**
     * Requests the recording dates of the calendar month for the first device in devices2, which
     * must be non-empty; the results are passed to onDateListReceived.
     */
    private void requestDayEvents(List<Device> devices2) {
        String month = "";
        // Zero-pads single-digit months: month 3 yields the year followed by "03", while month 11
        // yields the year followed by "11".
        if (calendarMonth < 10) {
            month = "0";
        }
        month = calendarYear + month + calendarMonth;
        ServerApi.Companion.getInstance().getVideoRecordsByDate(Historical2VideosForPlayOnline.this, month,
                devices2.get(0).getSn(), (code, data) -> onDateListReceived(code, data));
    }

    // Highlights the selected day among the first seven days of the calendar strip.
    private void resetDayViews() {
        // All seven highlight backgrounds are hidden first, so after the loop at most the matching
        // day stays highlighted and a previous selection does not linger.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        // Labels go back to black so that only the newly matched day turns white.
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));

        // dayEvents.get(i) sits outside any try, so a list with fewer than seven entries throws
        // IndexOutOfBoundsException here. Dashes are stripped from selectedDate so a dashed form
        // matches the undashed DayEvent date, and if two entries share that date both get
        // highlighted.
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-","").equals(dayEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        // The event dot is made INVISIBLE rather than GONE, so it keeps its layout
                        // space while the round background sits behind the white label.
                        mDot1.setVisibility(View.INVISIBLE);
                        // An expired day gets the yellow background and any other day the blue
                        // one. Any exception from isExpire falls back to blue, so the highlight is
                        // always drawn once the day matches.
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Cases 1 to 6 repeat case 0 for background, label and dot views two to seven.
                    // Index i selects which of the separately named views to change, because they
                    // are not held in an array.
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {

                            if (dayEvents.get(i).isExpire()) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        mDot3.setVisibility(View.INVISIBLE);
                        try {

                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }

    // Joins the serial numbers of the given devices with commas and requests their videos.
    private void queryDevices(String deviceId, List<Device> deviceList, boolean playback) {
        // Only the first serial is appended without a comma, so serials A, B and C become "A,B,C".
        // An empty list yields an empty string, which is still sent. If the first serial is empty
        // the builder stays empty, and the next serial is also appended without a comma.
        StringBuilder list = new StringBuilder();
        for (Device device : deviceList) {
            if ("".equals(list.toString())) {
                list.append(device.getSn());
            } else {
                list.append("," + device.getSn());
            }
        }

        // The deviceId parameter shadows the field of the same name, and requestVideos is what
        // stores it.
        requestVideos(deviceId, list.toString(), playback);
    }


    /**
     * Does nothing unless dayEvents2 holds exactly fourteen entries. With any other size the
     * labels, dots and updateDayViews are all left untouched.
     */
    private void showDayEvents() {
        if (dayEvents2.size() == 14) {
            // Characters 6 and 7 of the date give the day. Integer.parseInt drops a leading zero,
            // so "05" is shown as 5, and a date shorter than eight characters or not numeric
            // throws here, outside any try.
            mDayTV1.setText(""+ Integer.parseInt(dayEvents2.get(0).getDate().substring(6,8)));
            // Dots are only ever made visible here, never hidden, so a dot shown by an earlier
            // call stays visible for a day whose count has since dropped to zero.
            if (dayEvents2.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                try {
                    // Only the first day checks that the first device's free-service flag equals 1
                    // before using the expiry colour. With any other flag value it is always blue.
                    if (devices.get(0).getIsFreeService() == 1) {
                        if (dayEvents2.get(0).isExpire()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    } else {
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Days two to fourteen use the expiry colour directly, without the free-service check
            // applied to day one.
            mDayTV2.setText(""+ Integer.parseInt(dayEvents2.get(1).getDate().substring(6,8)));
            if (dayEvents2.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(1).isExpire()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText(""+ Integer.parseInt(dayEvents2.get(2).getDate().substring(6,8)));
            if (dayEvents2.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(2).isExpire()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText(""+ Integer.parseInt(dayEvents2.get(3).getDate().substring(6,8)));
            if (dayEvents2.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(3).isExpire()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText(""+ Integer.parseInt(dayEvents2.get(4).getDate().substring(6,8)));
            if (dayEvents2.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(4).isExpire()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText(""+ Integer.parseInt(dayEvents2.get(5).getDate().substring(6,8)));
            if (dayEvents2.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(5).isExpire()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText(""+ Integer.parseInt(dayEvents2.get(6).getDate().substring(6,8)));
            if (dayEvents2.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(6).isExpire()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            // Days eight to fourteen get labels and dots but have no highlight background views,
            // which is why resetDayViews covers only the first seven.
            mDayTV8.setText(""+ Integer.parseInt(dayEvents2.get(7).getDate().substring(6,8)));
            if (dayEvents2.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(7).isExpire()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV9.setText(""+ Integer.parseInt(dayEvents2.get(8).getDate().substring(6,8)));
            if (dayEvents2.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(8).isExpire()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV10.setText(""+ Integer.parseInt(dayEvents2.get(9).getDate().substring(6,8)));
            if (dayEvents2.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(9).isExpire()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV11.setText(""+ Integer.parseInt(dayEvents2.get(10).getDate().substring(6,8)));
            if (dayEvents2.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(10).isExpire()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV12.setText(""+ Integer.parseInt(dayEvents2.get(11).getDate().substring(6,8)));
            if (dayEvents2.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(11).isExpire()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV13.setText(""+ Integer.parseInt(dayEvents2.get(12).getDate().substring(6,8)));
            if (dayEvents2.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(12).isExpire()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV14.setText(""+ Integer.parseInt(dayEvents2.get(13).getDate().substring(6,8)));
            if (dayEvents2.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(13).isExpire()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            // Runs only after all fourteen labels and dots are set, so updateDayViews sees the
            // finished strip.
            updateDayViews();
        }

    }

    /**
     * Starts one playback request for the given device id and serial string. The playback flag is
     * not sent to the server and is only carried through to the response handler.
     */
    private void requestVideos(String deviceId, String deviceSn, boolean playback) {
        // The id, page index and serial are stored before the asynchronous call, so the response
        // handler and later requests can read the values this request used.
        this.deviceId = deviceId;
        this.currentIndex = 1;
        this.deviceSn = deviceSn;
        // Clears any toast still showing before a new request begins.
        ToastUtils.cancelToast();
        // Keeps a named reference to the activity for the callback lambda, which passes the
        // captured playback flag together with the server's code and result to
        // postHistoryResponse.
        Historical2VideosForPlayOnline online = this;
        // Sends the stored currentIndex and the channel field together with the ids.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, deviceId, deviceSn, currentIndex, channel, (code, result) -> online.postHistoryResponse(playback, code, result));
    }

    /**
     * Fills the seven day labels and event dots from dayEvents. If the list does not hold exactly
     * seven entries, nothing is changed.
     */
    private void refreshDayViews() {
        if (dayEvents.size() == 7) {
            // substring(6, 8) takes the characters at index 6 and 7, and parseInt drops a leading
            // zero, so "07" shows as 7; a shorter or non-numeric date throws here.
            mDayTV1.setText("" + Integer.parseInt(dayEvents.get(0).getDate().substring(6, 8)));
            // A dot is made visible only for days with events, yellow if the day is expired and
            // blue otherwise; this method never hides a dot.
            if (dayEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if (dayEvents.get(0).isExpire()) {
                    mDot1.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText("" + Integer.parseInt(dayEvents.get(1).getDate().substring(6, 8)));
            if (dayEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (dayEvents.get(1).isExpire()) {
                    mDot2.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText("" + Integer.parseInt(dayEvents.get(2).getDate().substring(6, 8)));
            if (dayEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (dayEvents.get(2).isExpire()) {
                    mDot3.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText("" + Integer.parseInt(dayEvents.get(3).getDate().substring(6, 8)));
            if (dayEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (dayEvents.get(3).isExpire()) {
                    mDot4.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(dayEvents.get(4).getDate().substring(6, 8)));
            if (dayEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (dayEvents.get(4).isExpire()) {
                    mDot5.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText("" + Integer.parseInt(dayEvents.get(5).getDate().substring(6, 8)));
            if (dayEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (dayEvents.get(5).isExpire()) {
                    mDot6.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(dayEvents.get(6).getDate().substring(6, 8)));
            if (dayEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (dayEvents.get(6).isExpire()) {
                    mDot7.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Runs only after all seven days have been filled.
            resetDayViews();
        }
    }

    /**
     * Records the page and asks ServerApi for that page of clips for deviceId, deviceSn and
     * channel; the response arrives in postVideoListResponse.
     */
    private void loadPage(int pageNumber) {
        currentIndex = pageNumber;
        ServerApi.Companion.getInstance().getPlaybackUrl(this, deviceId, deviceSn, currentIndex, channel, this::postVideoListResponse);
    }

    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * The player is released before finish, so decoding and audio stop before the activity closes.
     */
    void exitPlayback() {
        releasePlayer();
        finish();
    }

    /**
     * Creates a new player for the cached file path of playingMsg, using the session token and
     * user id from ApiUrls, and wires up its listener. onStart resets the position state and
     * onPlaying then tracks it. onCached supplies the buffer level, and the PCM callbacks drive
     * audioTrack.
     */
    void initPlayer() {
        player = null;
        // The path is derived from playingMsg, so playingMsg must be set before this runs.
        String fullFileName = MediaFileUtils.cacheFilePath(this, playingMsg);
        player = new EZCloudStoragePlayer(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, fullFileName, false);
        player.setListener(new EZCloudStoragePlayer.Listener() {
            private void postProgress(float playTimeInSec) {
                updateProgress(playTimeInSec, 0);
            }

            @Override
            public void onCached(float cachDuration) {
                bufferedPercent = cachDuration;
            }

            @Override
            public void onCheckoutInfo(int videoWidth, int videoHeight, float totalDurationInSec) {
                runOnUiThread(() -> postProgress(totalDurationInSec));
            }

            @Override
            public void onComplete() {
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Runs on the player's callback thread; updateProgress calls stopPlayback with
                // true when it detects the end itself.
                stopPlayback(false);
            }

            @Override
            public void onPCMCallback(byte[] bytes, int length, float timestampInSec) {
                // audio is written only while the track is not stopped
                if (audioTrack != null && bytes != null && bytes.length > 0
                        && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(bytes, 0, bytes.length);
                }
            }

            @Override
            public void onPCMParamCallback(int sampleRate, int channels, int bitwidth) {
                // Gives audioTrack the sample rate, channel count and bit width of the decoded
                // audio before onPCMCallback writes samples.
                recreateAudioTrack(sampleRate, channels, bitwidth);
            }

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            @Override
            public void onPlaying(float timestampInSec) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cover image stays up for 1000 ms after the first playing report,
                        // then it is removed.
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000L);
                        }
                        // the first reported timestamp is the start of the clip
                        if (pinchScale == 0) {
                            pinchScale = timestampInSec;
                        }
                        // For example, with a start of 120.0 and a timestamp of 125.5, cursorRatio
                        // is 5.5 seconds into the clip.
                        cursorRatio = timestampInSec - pinchScale;
                        ended = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(cursorRatio, pinchScale);
                    }
                });
            }

            @Override
            public void onRenderNNInfo(String jsonNNInfo) {
                // Parses a JSON object whose obj_num counts detections and whose roi array holds
                // x, y, w, h and conf values. Any parse error is printed and the frame's boxes are
                // dropped.
                try {
                    JSONObject nnObject = new JSONObject(jsonNNInfo);
                    int obj_num = nnObject.getInt("obj_num");
                    // With an obj_num of 0 or less, the roi array is never read.
                    if (obj_num > 0) {
                        List<RectInfo> rectInfos = new ArrayList<>();
                        JSONArray jsonArray = nnObject.getJSONArray("roi");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RectInfo rectInfo = new RectInfo();
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                rectInfo.setXOffset(jObject.getInt("x"));
                                rectInfo.setYOffset(jObject.getInt("y"));
                                rectInfo.setWidthOffset(jObject.getInt("w"));
                                rectInfo.setHeightOffset(jObject.getInt("h"));
                                rectInfo.setConf(jObject.getInt("conf"));
                                rectInfos.add(rectInfo);
                            }
                        }
                        // The shape view is called only when at least one box was parsed.
                        if (rectInfos.size() > 0) {
                            mSurfaceViewDrawShape.addRectInfoList(rectInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // Zeroing pinchScale makes the next onPlaying capture the new clip's start, and
                // zeroing maxPosition lets progress begin again from 0.
                pinchScale = 0;
                cursorRatio = 0;
                maxPosition = 0;
                playing = true;
                startPlayTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onStop() {
            }
        });
    }

    /**
     * Order matters: the player is created first, then the surfaces are attached, and only then is
     * the clip loaded. devices must not be empty, because the dual-camera check reads its first
     * entry. progressRunnable runs 3000 ms later. The shape overlay is stopped and cleared, then
     * restarted 30 ms later.
     */
    void startPlayback() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        bufferedPercent = 0;
        initPlayer();
        player.setSurface(surface);

        if (devices.get(0).getDualcamera() == 1) {
            player.setSurface2(surface2);
        }

        loadVideo(playingMsg.getFileName(), playingMsg);

        showBottomViews();
        long delay = 3000;
        handler.postDelayed(progressRunnable, delay);
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);
    }

    /**
     * Clears downloadActive and playing, then stops and releases the player and its audio track.
     * Because player is set to null afterwards, a second call skips stop and release.
     */
    protected void releasePlayer() {
        downloadActive = false;
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        System.gc();
    }

    /**
     * Maps the current position in seconds onto the progress bar and the elapsed label, and stops
     * playback at the end. Example: duration 30000 ms and position 12 give 12*1000*100/30000 = 40
     * percent.
     */
    void updateProgress(float currentPos, float totalDuration) {
        if (seeking) {
            return;
        }

        // The position never drops below maxPosition: a report of 8 after 10 is shown as 10.
        currentPos = currentPos < maxPosition ? maxPosition : currentPos;
        maxPosition = currentPos;
        int progress = 0;
        if (playingMsg != null) {
            // The position is also capped at the clip's length in seconds.
            currentPos = currentPos > playingMsg.getDuration() / 1000 ? playingMsg.getDuration() / 1000 : currentPos;
            mTimePro.setText(AppUtils.formatHoursMinutes(currentPos));
            progress = (int) ((currentPos * 1000 * 100) / playingMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }
        // A buffered fraction of 0.65 becomes a secondary progress of 65, clamped to the range 0
        // to 100.
        int secondPro = (int) (bufferedPercent * 100);

        if (secondPro < 0) {
            secondPro = 0;
        }

        if (secondPro > 100) {
            secondPro = 100;
        }

        mPlayProgressBar.setSecondaryProgress(secondPro);
        if (progress > 100) {
            progress = 100;
        }

        mPlayProgressBar.setProgress(progress);

        String playTime = mTimePro.getText().toString();
        String playTimeDuration = mDuration.getText().toString();

        // The end is detected when the bar is full, or when the elapsed label equals a non-empty
        // duration label. With no playingMsg both labels read 00:00, so that case also stops
        // playback.
        if (mPlayProgressBar.getProgress() == 100 ||
                (!TextUtils.isEmpty(playTimeDuration) && playTimeDuration.equals(playTime))) {
            stopPlayback(true);
        }
    }

    /**
     * Collapses the calendar state and its arrow, then asks the user to confirm the download of
     * this one clip.
     */
    @Override
    public void onShare(HistoricalMsg item) {
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmVideoDialog(item);
    }

    /**
     * Collects the checked clips into downloadList. If none are checked, no dialog opens.
     * Otherwise the dialog opens and downloadNext starts with the first clip.
     */
    @OnClick(R.id.all_download)
    void allDownload() {
        downloadList.clear();
        if (historicalMsgs2 == null || historicalMsgs2.size() < 1) {
            return;
        }
        for (HistoricalMsg entry : historicalMsgs2) {
            if (entry.isCheck()) {
                downloadList.add(entry);
            }
        }

        if (downloadList.size() <= 0) return;

        // The dialog adapter shares the downloadList instance, so clearing it on dismiss also
        // empties the list behind the dialog.
        DownloadDialog.show(this, downloadAdapter = new DownloadMsgAdapter(this, downloadList), new DownloadDialog.DownloadCallback() {
            @Override
            public void onDismiss() {
                downloadList.clear();
                DownloadDialog.dismissDialog();
            }
        });
        currentMsg = downloadList.get(0);
        downloadNext();
    }

    /**
     * On API 23 to 28 without storage write permission, the user is told and asked for permission,
     * and cancelDownload2 runs 200 ms later. Otherwise any pending background task is dropped, and
     * the clip either goes to purchase or to playOrDownload. In both cases the shape overlay
     * stops.
     */
    @Override
    public void onDownload(HistoricalMsg item) {
        // 检测是否有写的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && PermissionUtils.Companion.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showToastById(this, R.string.open_album_authority, Toast.LENGTH_LONG);
            PermissionUtils.Companion.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Reset before cancelDownload2 runs on the delayed post.
            cancelled = false;

            new Handler().postDelayed(this::cancelDownload2, 200);
        } else {
            backgroundHandler.removeCallbacks(pendingTask);

            // Playback needs a clip that is not expired and is VIP; any other clip opens the
            // purchase screen.
            if (item.isExpire() || !item.isVip()) {
                jumpToPurchase(false);
            } else {
                currentMsg = item;
                playOrDownload();
            }
        }

        mSurfaceViewDrawShape.setRunning(false);
    }

    @OnClick(R.id.action_bar_back_icon)
    void back() {
        exitPlayback();
    }

    /**
     * In edit mode the click toggles the clip's check flag. Otherwise, an entitled clip either
     * opens the two-camera preview activity or is prepared for playback here. A clip without
     * entitlement opens the purchase screen.
     */
    @Override
    public void onSelect(HistoricalMsg item) {
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        // Clears the position floor and any seek, so a new clip's progress starts fresh.
        maxPosition = 0;
        seeking = false;
        if (editMode) {
            item.setCheck(!item.isCheck());
            item.setHasClick(item.isCheck());

            if (item.isCheck()) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            adapter.notifyDataSetChanged();
            // Recomputed on every toggle so that the select-all icon matches the checks.
            allChecked = allChecked();
            if (allChecked) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }

            // The same index is used for coverItems, so that list must stay aligned with
            // historicalMsgs2; the event key is appended on every toggle, whether it checks or
            // unchecks.
            int index = historicalMsgs2.indexOf(item);
            eventKeys.add(item.getTimePopular());
            if (index != -1) {
                selectedItems.add(coverItems.get(index));
            }
        } else {
            // A click less than 600 ms after the last accepted click is ignored: clicks at 1000
            // and 1400 ms keep only the first, because only accepted clicks update lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 600) {
                return;
            }

            lastClickTime = System.currentTimeMillis();
            if (!item.isExpire() && item.isVip()) {
                if (devices.get(0).getDualcamera() == 1) {
                    isDestroyed = true;
                    Intent intent = new Intent(Historical2VideosForPlayOnline.this, HistoryVideoForTwoCameraPreviewActivity.class);
                    intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
                    intent.putExtra("history", item);
                    startActivity(intent);
                } else {
                    if (mImageViewPlayImg.getVisibility() == View.GONE) {
                        mImageViewPlayImg.setVisibility(View.VISIBLE);
                    }
                    // The cover is shown only when it has been downloaded; if the file cannot be
                    // read or decoded, the image view keeps its current picture.
                    if (item.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                        byte[] buffer = AppUtils.readFileBytes(item.getCoverPicPath());
                        if (buffer != null && buffer.length > coverHeader.length) {
                            // the image data follows a header of coverHeader.length bytes
                            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, coverHeader.length, buffer.length - coverHeader.length);
                            if (bitmap != null) {
                                mImageViewPlayImg.setImageBitmap(bitmap);
                            }
                        }
                    }
                    playing = true;

                    // When the clip is not in the list the index is -1: both indexes record -1 and
                    // the time ruler is not moved.
                    int currentClickIndex = historicalMsgs2.indexOf(item);
                    lastClickIndex = currentClickIndex;
                    cursorIndex2 = currentClickIndex;
                    if (currentClickIndex != -1) {
                        binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(currentClickIndex).getStartMillis());
                    }

                    // The cover and state are set up first, and playback continues from
                    // prepareCredentials.
                    prepareCredentials(item);
                }
            } else {
                jumpToPurchase(false);
            }
        }
    }

    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        // Each filter button passes its type id to selectType.
        selectType(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        selectType(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        selectType(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        selectType(R.id.type_pir);
    }

    @OnClick(R.id.action_date)
    void clickActionViewsDate() {
        // Touch on the list is cancelled before the calendar dialog opens.
        cancelTouch(binding.mediaListFirst);
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {
        // The device panel toggles only when there is more than one device; opening it hides the
        // calendar panel and resets the date arrow.
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }

        }
    }

    @OnClick(R.id.btn_right_cloud)
    void clickCloudBtn() {
        jumpToPurchase(false);
    }

    @OnClick(R.id.delete)
    void clickDelete() {
        // Only the positive button runs deleteSelected; both buttons dismiss the dialog.
        AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
        deleteDialog.setTitle(R.string.delete_video);
        deleteDialog.setMessage(getString(R.string.delete_checked_video));
        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @OnClick(R.id.download)
    void clickDownload() {
        playOrDownload();
    }

    /**
     * Flips allChecked and applies it to every clip, then sets checkedCount to the list size or 0,
     * matching the per-click counting in onItemClick.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allChecked = !allChecked;
        if (allChecked) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (int i = 0; i < historicalMsgs2.size(); i++) {
            HistoricalMsg msg = historicalMsgs2.get(i);
            // The first entry keeps its hasClick flag; only its check flag follows allChecked.
            if (i != 0) {
                msg.setHasClick(allChecked);
            }
            msg.setCheck(allChecked);
        }
        checkedCount = allChecked ? historicalMsgs2.size() : 0;
        adapter.notifyDataSetChanged();
    }
    int playBtnCount;

    /**
     * The fourteen day buttons map to zero-based indexes: day_views_N passes N-1, so day_views_1
     * gives 0 and day_views_14 gives 13.
     */
    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        onCalendarDayPicked(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        onCalendarDayPicked(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        onCalendarDayPicked(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        onCalendarDayPicked(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        onCalendarDayPicked(13);
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        onCalendarDayPicked(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        onCalendarDayPicked(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        onCalendarDayPicked(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        onCalendarDayPicked(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        onCalendarDayPicked(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        onCalendarDayPicked(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        onCalendarDayPicked(6);
    }

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        onCalendarDayPicked(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        onCalendarDayPicked(8);
    }

    /**
     * Moves the calendar back one month; the next handler moves it forward.
     */
    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.previousMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.nextMonth();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sticky immersive mode is only requested when the device has a navigation bar.
        if(AppUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(params);
        }

        // The content view must be set before ButterKnife.bind, because the bound fields are
        // looked up in the inflated layout.
        binding = HistoricalMsgsMediaplayerPlayOnlineBinding.inflateDefault(getLayoutInflater());
        setContentView(binding.getRoot());

        ButterKnife.bind(this);

        ViewGroup.LayoutParams layoutParams = binding.mediaListFirst.getLayoutParams();
        int displayWidth = ToastUtils.getScreenWidth(this);
        // The first list item width is the screen width times one minus the ruler baseline
        // fraction plus 0.05; with 1080 px and a baseline of 0.5, that gives 1080 × 0.45 = 486 px.
        layoutParams.width = (int) (displayWidth * (1f - (binding.mediaTimeRuler.getBaselinePositionPercentage()+0.05f)));
        binding.mediaListFirst.setLayoutParams(layoutParams);

        Intent intent = getIntent();
        // Devices passed in the intent take precedence; otherwise the application-wide list is
        // used.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            devices = DoorbellApplication.deviceList;
        }

        if (devices != null && !devices.isEmpty() && devices.get(0).getPlaybackOssRowCount() > 1) {
            isSeeking = true;
        } else {
            isSeeking = false;
        }

        // The muxer is built before the empty-device check, so it exists even when the activity
        // finishes at once.
        tsMuxer = new HistoryTsMuxer(this, handler, this);

        checkColorFormat();

        deviceName = intent.getStringExtra("FROM_WHERE");

        // A null or empty device list closes the screen before any view is filled in, because
        // every later step reads devices.get(0).
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        device = devices.get(0);
        mCategoryTitle.setText(device.getName());
        mTitle.setText(R.string.message_title);

        lastTickTime = devices.get(0).getPlaybackFree() * 1000;

        ServerApi.Companion.getInstance().cleanUnreadEvents(this, device.getSn());

        buildDayEvents();
        initViews();

        // Both cache folders are created up front; parseMsg builds cover paths under msgCoverPath
        // and checks for existing files there.
        File coverDir = new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        File idrDir = new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        if (!idrDir.exists()) {
            idrDir.mkdirs();
        }

        registerCalendarReceivers();

        loadInitialData();

        surfaceHolder = mSF.getHolder();
        // Only surfaceCreated does work: it keeps the Surface for playback, and size changes and
        // destruction are ignored.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // The second surface is set up only for dual-camera devices, where a second stream is
        // drawn.
        if (devices.get(0).getDualcamera() == 1) {
            surfaceHolder2 = mSF2.getHolder();
            surfaceHolder2.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surface2 = holder.getSurface();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
        }

        // Broadcasts historicalListAction carrying the first device's serial under "sn".
        Intent historicalListIntent = new Intent(DoorbellApplication.historicalListAction);
        historicalListIntent.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(historicalListIntent);

        // INVISIBLE rather than GONE hides the full-screen button for dual-camera devices but
        // keeps its layout space.
        mFullScreen.setVisibility(devices.get(0).getDualcamera() == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onError2() {
        // runOnUiThread runs the toast at once on the UI thread and otherwise posts it there, so
        // this callback can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showToastById(Historical2VideosForPlayOnline.this,R.string.playback_connect_error, Toast.LENGTH_LONG);
            }
        });
    }

    @OnClick(R.id.click_view)
    void onClickViewClick() {
        // Taps on the play area toggle the controls, using the bottom bar's visibility as the
        // current state.
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsTemporarily();
        } else {
            hidePlayControls();
        }
    }

    @OnClick(R.id.full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        // Only flips the requested orientation; the layout change is applied in
        // onConfigurationChanged when it is delivered.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @OnClick(R.id.action_error_edit)
    void clickSelectBtn() {
        toggleEditMode();
    }

    @OnClick(R.id.activity_error_service)
    void clickServiceBtn() {
        openServiceCenter();
    }

    @Override
    public void onDeviceSelected(int position) {
        // Row 0 is the all-devices entry, so device becomes null and later rows are offset by one:
        // position 3 selects devices.get(2).
        if (position == 0) {
            device = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            device = devices.get(position - 1);
            mCategoryTitle.setText(device.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        // Re-filters with the current event type, so the type filter survives a device change.
        filterMessages(currentMode);

    }

    @Override
    public void onPercent(final int progress) {
        runOnUiThread(() -> updateDownloadProgress(progress));
    }

    /**
     * Collects the checked messages and blocks the delete if any one belongs to a device the user
     * does not own, or if it is the record now playing. Otherwise it opens a progress dialog and
     * passes the comma-joined file names to registerMessageListener. An empty selection only shows
     * a hint toast.
     */
    void deleteSelected() {
        historicalMsgs.clear();
        eventKeys.clear();
        selectedItems.clear();
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasIdMismatch = false;
        boolean containPlayingRecord = false;

        // coverItems.get(i) relies on coverItems matching historicalMsgs2 index for index.
        for (int i = 0; i < historicalMsgs2.size(); i++) {
            HistoricalMsg msg = historicalMsgs2.get(i);
            if (msg.isCheck()) {
                if (!msg.isOwner()) {
                    hasIdMismatch = true;
                }

                // Only the first name is written without a comma, so the names "a" and "b" give
                // "a,b".
                if ("".equals(stringBuilder.toString())) {
                    stringBuilder.append(msg.getFileName());
                } else {
                    stringBuilder.append("," + msg.getFileName());
                }

                if (player != null && playing && msg.equals(playingMsg)) {
                    containPlayingRecord = true;
                }

                eventKeys.add(msg.getTimePopular());
                selectedItems.add(coverItems.get(i));
                historicalMsgs.add(msg);
            }
        }

        // The not-owner check wins over the playing check, so only one toast shows even when both
        // apply.
        if (hasIdMismatch) {
            ToastUtils.showToastById(Historical2VideosForPlayOnline.this, R.string.message_not_delete, Toast.LENGTH_SHORT);
        } else if (containPlayingRecord) {
            ToastUtils.showToastById(Historical2VideosForPlayOnline.this, R.string.message_play_del, Toast.LENGTH_SHORT);
        } else if (!historicalMsgs.isEmpty()) {
            ProgressDialogs.show(Historical2VideosForPlayOnline.this, R.string.loading);
            registerMessageListener(stringBuilder.toString());
        } else {
            ToastUtils.showToastById(Historical2VideosForPlayOnline.this, R.string.message_delete_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Resets all four type buttons to their unselected icons, then highlights the chosen one and
     * sets currentMode and channel. An unknown id leaves every button unhighlighted and keeps the
     * old mode and channel.
     */
    void selectType(int id) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all2);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_3);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_3);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone2);
        switch (id) {
            case R.id.type_all:
                mTypeAll.setImageResource(R.mipmap.his_type_all_check2);
                currentMode = TypeMode.All;
                channel = 0;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check2);
                currentMode = TypeMode.Doorbell;
                channel = 3;
                break;
            case R.id.type_pir:
                mTypePir.setImageResource(R.mipmap.his_type_pir_check3);
                currentMode = TypeMode.PIR;
                channel = 2;
                break;
            case R.id.type_phone:
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check2);
                currentMode = TypeMode.Phone;
                channel = 1;
                break;
        }

        mCategoryViews.setVisibility(View.GONE);
        // The re-query always runs with the current deviceId and the full device list; it is
        // skipped when devices is null.
        runOnUiThread(new Runnable() {
            public void run() {
                if (devices != null) {
                    queryDevices(deviceId, devices, true);
                }
            }
        });
    }

    /**
     * Turns one server record into a HistoricalMsg in three guarded stages: JSON fields, then time
     * taken from the file name, then date parsing and a local-file check. Any failure returns
     * null, so callers must skip null results. deviceSn, fileName, length and type are required,
     * since getString and getLong throw on a missing key. The other keys are optional and left
     * unset when absent.
     */
    HistoricalMsg parseMsg(JSONObject jsonObject) {
        HistoricalMsg msg;
        String deviceSn;
        String fileName;
        try {
            msg = new HistoricalMsg();
            if (allChecked) {
                checkedCount++;
                msg.setCheck(true);
                msg.setHasClick(true);
                msg.setEditMode(true);
            }
            deviceSn = jsonObject.getString("deviceSn");
            msg.setDeviceSn(deviceSn);
            Device device = new Device();

            device.setSn(deviceSn);

            List<Device> deviceList = DoorbellApplication.deviceList;
            if (deviceList != null && !deviceList.isEmpty()) {
                // indexOf compares with equals against a Device holding only the serial; when
                // nothing matches, the owner flag keeps its default.
                int i = DoorbellApplication.deviceList.indexOf(device);
                if (i >= 0) {
                    msg.setOwner(DoorbellApplication.deviceList.get(i).isOwner());
                }
            }
            if (jsonObject.has("deviceName")) {
                msg.setDeviceName(jsonObject.getString("deviceName"));
            }
            fileName = jsonObject.getString("fileName");
            msg.setFileName(fileName);
            msg.setLength(jsonObject.getLong("length"));
            // "pir" maps to PIR and "wifi" to Phone; any other type value becomes Doorbell.
            if ("pir".equals(jsonObject.getString("type"))) {
                msg.setType(TypeMode.PIR);
            } else if ("wifi".equals(jsonObject.getString("type"))) {
                msg.setType(TypeMode.Phone);
            } else {
                msg.setType(TypeMode.Doorbell);
            }
            if (jsonObject.has("duration")) {
                msg.setDuration(jsonObject.getLong("duration"));
            }
            if (jsonObject.has("pk")) {
                msg.setpKey(jsonObject.getString("pk"));
            }
            if (jsonObject.has("bucket")) {
                msg.setBucket(jsonObject.getString("bucket"));
            }
            if (jsonObject.has("endpoint")) {
                msg.setEndpoint(jsonObject.getString("endpoint"));
            }
            if(jsonObject.has("accept")){
                msg.setAccept(jsonObject.getInt("accept"));
            }
            if(jsonObject.has("expire")){
                msg.setExpire(jsonObject.getInt("expire")==1);
            }
            if (jsonObject.has("is_vip")) {
                msg.setVip(jsonObject.getBoolean("is_vip"));
            }
            if (jsonObject.has("ossFromId")) {
                msg.setOssFromId(jsonObject.getInt("ossFromId"));
            }
        } catch (JSONException e) {
            return null;
        }
        try {
            // Only the last path segment matters: for "x/y/NAME.ts2" the cover name is
            // "NAME.livehome", stored with the serial in front, such as "S1NAME.livehome". A name
            // without a known extension is cut at its first dot, and one with no dot makes
            // substring throw, which returns null.
            String[] pathParts = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);

            // Cover file name: device serial plus the recording's base name
            String cover;
            String name;
            if (pathParts[pathParts.length - 1].contains(".v6ts")) {
                cover = pathParts[pathParts.length - 1].replace(".v6ts", ".livehome");
            } else if (pathParts[pathParts.length - 1].contains(".ts2")) {
                cover = pathParts[pathParts.length - 1].replace(".ts2", ".livehome");
            } else if (pathParts[pathParts.length - 1].contains(".ts4")) {
                cover = pathParts[pathParts.length - 1].replace(".ts4", ".livehome");
            } else if (pathParts[pathParts.length - 1].contains(".js2")) {
                cover = pathParts[pathParts.length - 1].replace(".js2", ".livehome");
            }else if (pathParts[pathParts.length - 1].contains(".mAudioTS")) {
                cover = pathParts[pathParts.length - 1].replace(".mAudioTS", ".livehome");
            } else {
                cover = pathParts[pathParts.length - 1].substring(0, pathParts[pathParts.length - 1].indexOf("."));
            }
            name = deviceSn + cover;
            msg.setCoverPicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + name);
            File f = new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + name);
            if (f.exists()) {
                msg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }
            // The same segment with its extension removed gives the base name whose first 14
            // characters hold the timestamp.
            if (pathParts[pathParts.length - 1].contains(".v6ts")) {
                name = pathParts[pathParts.length - 1].replace(".v6ts", "");
            } else if (pathParts[pathParts.length - 1].contains(".ts2")) {
                name = pathParts[pathParts.length - 1].replace(".ts2", "");
            } else if (pathParts[pathParts.length - 1].contains(".ts4")) {
                name = pathParts[pathParts.length - 1].replace(".ts4", "");
            } else if (pathParts[pathParts.length - 1].contains(".mAudioTS")) {
                name = pathParts[pathParts.length - 1].replace(".mAudioTS", "");
            }  else if (pathParts[pathParts.length - 1].contains(".js2")) {
                name = pathParts[pathParts.length - 1].replace(".js2", "");
            } else {
                name = pathParts[pathParts.length - 1].substring(0, pathParts[pathParts.length - 1].indexOf("."));
            }
            // The base name starts with yyyyMMddHHmmss digits
            StringBuilder timeStr = new StringBuilder(23);
            // The 14 characters are split 4-2-2 / 2-2-2, so "12345678901234" becomes "1234-56-78
            // 90:12:34". A base name shorter than 14 characters throws and returns null.
            timeStr.append(name.substring(0, 4));
            timeStr.append("-");
            timeStr.append(name.substring(4, 6));
            timeStr.append("-");
            timeStr.append(name.substring(6, 8));
            timeStr.append(" ");
            timeStr.append(name.substring(8, 10));
            timeStr.append(":");
            timeStr.append(name.substring(10, 12));
            timeStr.append(":");
            timeStr.append(name.substring(12, 14));

            msg.setTime(timeStr.toString());
        } catch (Exception e) {
            return null;
        }
        try {
            try {
                // The parsed Date fills both the date field and the timePopular label; a parse
                // failure drops the whole record.
                Date d = fullTimeFormat.parse(msg.getTime());
                msg.setDate(d);
                msg.setTimePopular(hourMinuteUsFormat.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // Marked downloaded when a local video file for this serial and time already exists.
            String videoPath = MediaFileUtils.videoFilePathWithTag(msg.getDeviceSn(), msg.getTime());
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                msg.setHasDownload(true);
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        // Back first leaves landscape full screen; only in portrait does it exit playback.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes the player fill the screen: it drops the below-title rule and the
        // margins, hides the title, action bar and list, and collapses any open device or calendar
        // panel, resetting its arrow.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenFlag(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] size = ScreenUtils.getScreenSize(this);
            params.height = size[1];
            params.width = size[0];
            params.removeRule(RelativeLayout.BELOW);
            params.topMargin = 0;
            params.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            // Edit controls are hidden in landscape and shown again on return to portrait only
            // when edit mode is still on.
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            // The skip buttons move 90 dp in from the edges in landscape and 50 dp in portrait.
            params1.leftMargin = ScreenUtils.dpToPx(this, 90.0F);
            mPlayFont5.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            params2.rightMargin = ScreenUtils.dpToPx(this, 90.0F);
            mPlayBack5.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] size = ScreenUtils.getScreenSize(this);
            // Portrait height is a 16:9 box from the first size value: 1080 × 9 / 16 = 607 px
            // after integer division.
            params.height = size[0] * 9 / 16;
            params.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(params);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            params1.leftMargin = ScreenUtils.dpToPx(this, 50.0F);
            mPlayFont5.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            params2.rightMargin = ScreenUtils.dpToPx(this, 50.0F);
            mPlayBack5.setLayoutParams(params2);
            setFullScreenFlag(false);
        }
        // Runs for both orientations so the video is rescaled to the new player box.
        applyVideoResolution(screenWidth,screenHeight);
    }

    /**
     * Its length is the number of leading bytes skipped in the cover file before decoding: the
     * cover files' "LiveHome" marker.
     */
    byte[] headerBytes = coverHeader;
    private List<String> dates;
    int totalPage;


    EventReceiver dialogReceiver = new EventReceiver();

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
        cancelRefreshTimer();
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
            mediaCodec.release();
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
            // the partial file for currentMsg is deleted.
            if(downloadDialog != null && downloadDialog.isShowing()) {
                tsMuxer.stopPlayback();
                MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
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
                            if(imageBuf != null && imageBuf.length > headerBytes.length) {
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
        // From API 33 the flags overload is used, with the not-exported flag; ContextCompat below.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dialogReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, dialogReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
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
        if (ApiUrls.eventSecurityToken.equals("")) {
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
                        try (FileInputStream fis = new FileInputStream(file)) {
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
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken);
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
                    boolean complete = false;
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
                        complete = len == -1;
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
                        if (!complete && file.exists()) {
                            file.delete();
                        }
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

    @OnClick(R.id.category_cancel)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }
    @OnClick(R.id.calendar_cancel)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    @OnClick(R.id.calendar_views_bg)
    void clickCalendarViewsBG() {

    }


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
                    tsMuxer.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(Historical2VideosForPlayOnline.this, currentMsg));
                    downloadDialog.dismiss();
                }

                // The device serial from the broadcast is kept in currentDateText and forwarded to
                // IncomingTelegram.
                currentDateText = intent.getStringExtra("sn");
                Intent telegramIntent = new Intent(Historical2VideosForPlayOnline.this, IncomingTelegram.class);
                telegramIntent.putExtra("sn", currentDateText);
                startActivity(telegramIntent);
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
