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
/*
 * Lists a device's recorded history videos, plays the chosen one through a cloud-storage player,
 * and keeps a timeline view and a list in step with a moving cursor. It also handles downloading,
 * deleting and calendar day markers. Server callbacks arrive off the UI thread, so the post… and
 * handle… pairs hop to the UI thread through runOnUiThread before any list or view is touched.
 * allMessages holds every loaded message and filteredMessages is the subset the adapter shows
 * under typeMode. timelineItems and dayKeys are appended in the same order as the messages, so
 * that cursor lookups can map a time string back to a list index.
 */
/*
 * Drives a screen that lists a day's recorded doorbell clips, plays them, and downloads them one
 * at a time or as a queue. A server response given to parseHistoricalResponse fills allMessages,
 * the coloured timeline items and the trial plan list, and updates the date header and calendar.
 * It then loads storage credentials, either from preferences or from the server, before
 * reloadByType filters the list. filteredMessages is the shown subset of allMessages, and
 * clickedMsg marks the message whose download progress and completion update the list, the single
 * download dialog and the batch queue. UI changes made from callbacks are posted with
 * runOnUiThread so they run on the main thread.
 */
/*
 * Plays a device's historical cloud recordings for one chosen day and gates that playback behind a
 * purchase check. Before a clip plays, loadCredentials loads storage access values for it, either
 * fresh from the server or from preferences, into static ApiUrls fields, and then calls
 * handleMessage. handleMessage either starts playback under a progress dialog or, for an expired
 * record with no cursor time left, opens the purchase screen. Changing the day goes through
 * resetAndReload, which clears every cached list before requesting that day's videos again.
 * isPurchaseDelayed keeps a per-device counter in preferences that decides when a purchase prompt
 * may be put off.
 */
/*
 * Screen for browsing a doorbell's recorded history: it builds a strip of recent days, highlights
 * the selected day, filters the loaded event messages by type and device, and asks the server for
 * videos, counts and month records. Server replies come back through lambdas that forward the raw
 * what and obj values to onHistoricalMsgReceived or parseDayEvents. reloadDayEvents fills either
 * the 7-day dayEvents or the 14-day dayEvents2, depending on isDayLoaded. refreshDayViews then
 * reads dayEvents2 together with selectedDate. filterMessages rebuilds filteredMessages from
 * allMessages using selectedDevice, currentMsg and allSelected, then refreshes adapter and the
 * video count label.
 */
/*
 * Fetches playback URLs for recorded history from the server and paints a calendar strip of seven
 * or fourteen day cells that marks which days have events and which day is selected. A fresh query
 * through queryVideos stores the date range and resets paging, and queryVideosByType then reuses
 * that stored range to ask for a given page. The day lists dayEvents and dayEvents2 feed
 * refreshWeekDots and refreshTwoWeekDots, which write the day numbers and dots before a highlight
 * pass runs over them. Because the highlight pass hides the selected day's dot, it must run after
 * the dot pass.
 */
/*
 * Lists recorded doorbell clips with a timeline, filters them by device, event type and day, and
 * plays a chosen clip through an EZCloudStoragePlayer onto a SurfaceView. Player callbacks run off
 * the UI thread and are moved onto it with runOnUiThread before they touch views. Progress state
 * (startPosition, scrollOffset, lastProgress, cachedProgress) is written by those callbacks and
 * read by updateProgress. Tapping a row either toggles its checkbox in select mode, or loads
 * credentials and plays it; on dual-camera devices it opens a separate preview activity instead.
 * Checked rows feed a batch download queue or a comma-joined delete request.
 */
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
import androidx.core.content.ContextCompat;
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
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.timeruler.TimeRulerView;
import java.util.Calendar;
import app.util.AppUtils;
import app.util.MediaFileUtils;
import android.text.TextUtils;
import android.widget.Toast;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.DownloadDialog;
import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.api.ServerApi;
import app.api.ValueListener;
import app.util.ApiUrls;
import com.garmelix.doorbell.widget.LoadingDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Build;
import butterknife.OnClick;
import com.garmelix.doorbell.bean.RectInfo;
import app.util.PermissionUtils;
import android.graphics.Color;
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
 * Acts as the listener for history list clicks, device filter choices and TS muxer events, so
 * those adapters and the muxer call back into this activity.
 */
/**
 * Implements the history adapter, device filter and muxer listener interfaces, so list,
 * device-selection and muxer callbacks all come back to this activity.
 */
/**
 * Acts as the listener for list rows, device filter selection and muxer save events, so those
 * callbacks land on this activity's shared state.
 */
/**
 * Acts as the listener for history rows, device filter choices and the muxer, so callbacks from
 * those objects all work on this activity's shared fields.
 */
/**
 * Receives history-list, device-filter and TS-muxer callbacks; the shown methods share the date,
 * list and purchase-delay fields below.
 */
/**
 * Implements three listener interfaces, so the history list adapter, the device filter adapter and
 * the TS muxer all call back into this activity.
 */
/**
 * Registers itself as the listener for HistoryAdapter, DeviceFilterAdapter and HistoryTsMuxer
 * callbacks, so those components call back into this activity rather than into separate handler
 * objects.
 */
/**
 * Row callbacks (onDownload, onShare, onSelect) come from HistoryAdapter, onDeviceSelected comes
 * from the device filter list, and onPercent and onError2 come from the muxer listener.
 */
/**
 * Implements the history adapter, device filter and TS muxer listener interfaces, so those
 * components report their events to this activity.
 */
/**
 *  这个类播放历史数据，文件被缓存到 MediaFileUtils.cacheFilePath
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * Set when `scrollToPosition` had to scroll toward a row below the visible range; the list's
     * idle handler clears it.
     */
    private boolean scrollRequested;
    private int pendingSeekPosition;
    LinearLayoutManager layoutManager;
    /**
     * Backs the history list; filterMessages changes filteredMessages in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    HistoryAdapter adapter;
    /**
     * Message whose download is in progress; both progress methods find its row by equality with
     * indexOf.
     */
    HistoricalMsg clickedMsg;
    private String currentDateText;
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    /**
     * Held with hyphens; refreshWeekDays strips every '-' before comparing it with a DayEvent
     * date, so a yyyy-MM-dd value matches a yyyyMMdd event date.
     */
    /**
     * May contain dashes. refreshDayViews strips every "-" before comparing, so apart from the
     * dashes it must equal a DayEvent date string exactly. Null or empty means no day is
     * highlighted.
     */
    String selectedDate;
    /**
     * The ruler's idle handler compares the ruler cursor with `cursorTime` and then steps
     * `cursorIndex` one entry up or down.
     */
    int cursorIndex;
    String deviceSn;
    /**
     * Clip that is acted on; onPause derives the path of the partial recording to delete from it,
     * and onResume reads its cover file.
     */
    /**
     * Message the user has chosen; filterMessages uses equals against it to decide which list
     * items keep their clicked flag.
     */
    /**
     * The message being played; the cursor timer reads its duration, and it is set back to null
     * when it is among the deleted messages.
     */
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
    /**
     * Paired with cursorTimerTask: the two are created together and cleared together, so both are
     * null or both are set.
     */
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
    /**
     * The seven day_bg views are highlight backgrounds, one per cell of the one-week strip; at
     * most the selected cell's view is VISIBLE after refreshWeekDays.
     */
    /**
     * The fourteen day backgrounds: strip index i in refreshDayViews drives mDayBG(i+1), from
     * index 0 (oldest day) to index 13 (today).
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
    /**
     * Fourteen day labels. The one-week strip writes only labels 1 to 7, while the two-week strip
     * writes all fourteen, so labels 1 to 7 are shared by both modes.
     */
    /**
     * Day labels for the same fourteen positions; they are black by default and turn white when
     * their day is selected.
     */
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
    /**
     * Event dots matched one to one with the day labels. A dot is only ever made VISIBLE here when
     * its day has a count above zero, and it is tinted yellow or blue by the day's expiry flag.
     */
    /**
     * Per-day dots for the same fourteen positions; refreshDayViews only ever hides the dot of the
     * selected day.
     */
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
    /**
     * Every BindView field is filled in by ButterKnife when the layout is bound, so these views
     * are null until that binding has run.
     */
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
    /**
     * Shows the his_video_count string, formatted with videoCount rather than the size of
     * filteredMessages.
     */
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
    /**
     * Set to true just before the two-camera preview screen is launched.
     */
    /**
     * Volatile so that a write from another thread is seen by the onPause check on the UI thread.
     */
    /**
     * Volatile, so a write on one thread is visible to others. It is set to true before the
     * dual-camera preview activity is launched.
     */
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
     * Carries hideControlsTask and the short delayed runnables that hide the cover image and
     * restart the shape animation.
     */
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity (the main thread); runnables posted here, such as progressRunnable, may touch
     * views.
     */
    Handler uiHandler = new Handler() {};
    /**
     * Handler that progressRunnable is posted on; onDownload removes that runnable before a
     * download starts.
     */
    Handler delayHandler = new Handler();
    int currentProgress = 0;
    int frameCount = 0;
    /**
     * Value shown by mVideoCount; filterMessages only reads it, it does not recompute it.
     */
    int videoCount = 0;
    /**
     * Paging counters: rows are loaded in pages of 30, and the scroll listener raises
     * `currentPage` when the user nears the end of the loaded rows.
     */
    int pageCount = 0;
    /**
     * Milliseconds played so far, advanced 20 ms per timer tick.
     */
    long cursorElapsed = 0L;
    /**
     * Set by selectTypeFilter: All gives 0, Phone gives 1, PIR gives 2 and Doorbell gives 3.
     */
    /**
     * Forwarded unchanged in every getPlaybackUrl request, so fresh queries and page requests both
     * target the same index.
     */
    int channelIndex = 0;
    /**
     * While true, every record parsed by parseHistoricalMsg starts checked and in edit mode, and
     * increments checkedCount.
     */
    /**
     * When true, filterMessages skips re-marking which filtered messages are clicked.
     */
    boolean allSelected = false;
    /**
     * Makes loadFirstMessage run its body only once per activity instance.
     */
    boolean firstLoaded = false;
    boolean playing = false;
    boolean autoHideEnabled = true;
    boolean dateExpanded = false;
    /**
     * allMessages is the unfiltered source. filteredMessages must already exist before
     * filterMessages runs, because that method calls clear on it without a null check.
     */
    /**
     * Holds every loaded history message; filteredMessages and selectedMessages are kept
     * separately so that filtering and multi-select do not change this list.
     */
    List<HistoricalMsg> allMessages = new ArrayList<>();
    /**
     * Only the first entry is read in this code, to check its free-service flag for the first cell
     * of the two-week strip.
     */
    private List<Device> devices = new ArrayList<>();
    private List<HistoricalMsg> filteredMessages = new ArrayList<>();
    private List<HistoricalMsg> selectedMessages = new ArrayList<>();
    private TypeMode typeMode = TypeMode.All;
    /**
     * Holds one time per list row, in the same order as the message list, because the scroll
     * listener indexes it with adapter positions.
     */
    private ArrayList<TimelineItem> timelineItems = new ArrayList<>();
    boolean isStartPlay = false;
    /**
     * While true, updateProgress returns at once without touching the bar. onSelect clears it.
     */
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
    /**
     * When non-null, the type filters in filterMessages also require the message's device name to
     * equal this device's name.
     */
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
    /**
     * Time texts parallel to the loaded messages, searched by onCursorTimeChanged to turn a cursor
     * time into a list index.
     */
    private final ArrayList<String> dayKeys = new ArrayList<>();
    /**
     * Time texts of the checked entries; a successful delete removes them from dayKeys.
     */
    private final ArrayList<String> monthKeys = new ArrayList<>();
    private ArrayList<TimelineItem> cachedItems = new ArrayList<>();
    /**
     * Time of the last accepted tap in normal mode, used for the 600 ms debounce in onSelect.
     */
    private long lastClickTime = 0L;
    /**
     * Number of checked entries, subtracted from videoCount after a delete.
     */
    private int checkedCount = 0;
    /**
     * When true, releasing the ruler snaps its cursor to the neighbouring timeline entry.
     */
    private boolean autoSeekEnabled = false;
    /**
     * Set together with lastIndex to the tapped clip's index in filteredMessages, or to -1 when
     * the clip is not in that list.
     */
    private int lastClickIndex = 0;
    private int lastIndex = 0;
    /**
     * The target row recorded when the list scrolls toward a row below the visible range.
     */
    private int pendingScrollPosition = 0;
    /**
     * Only its length is used: that many bytes are skipped at the start of a cover file before the
     * image is decoded.
     */
    /**
     * Bytes of a fixed marker string, encoded with the platform default charset.
     */
    byte[] coverHeader = new String("LiveHome").getBytes();
    /**
     * Must parse the "YYYY-MM-DD hh:mm:ss" text that parseHistoricalMsg builds; a ParseException
     * drops the record.
     */
    SimpleDateFormat fullDateTimeUsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat hourMinuteUsFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Forwarded to the purchase screens under "SKU_TRIAL_DETAILS_FROM_SERVER", but only when it is
     * non-null and non-empty.
     */
    ArrayList<CloudSegment> cloudPlans = new ArrayList<>();
    long videoStartSequence = 0L;
    /**
     * Becomes true on the first onResume; onPause and onStop ignore calls made before it.
     */
    boolean isFirstVisit = true;
    /**
     * When true, onPause keeps the activity alive instead of finishing it.
     */
    /**
     * Set to true whenever this activity opens a purchase, history player or support screen, so
     * other code can tell that the user left through one of those paths.
     */
    boolean isPurchaseNavigated = false;
    /**
     * Cleared by every loadVideo path when reading ends, whether it succeeded or failed. It is
     * volatile because worker and OSS callback threads write it.
     */
    volatile boolean downloading2 = false;
    String pendingFileName = "";
    PlaybackEventReceiver eventReceiver = new PlaybackEventReceiver();
    float seekProgress = 0.0F;
    boolean encryptionFlag = false;
    /**
     * Last known video dimensions; onConfigurationChanged passes them to updateVideoSize after
     * every rotation.
     */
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
    /**
     * Day entries for the one-week strip. refreshWeekDots acts only when the list holds exactly
     * seven entries, and refreshWeekDays reads indices 0 to 6 from it.
     */
    List<DayEvent> dayEvents = new ArrayList<>();
    /**
     * Day entries for the two-week strip. refreshTwoWeekDots acts only when the list holds exactly
     * fourteen entries, index 0 filling cell 1 and index 13 filling cell 14.
     */
    List<DayEvent> dayEvents2 = new ArrayList<>();
    /**
     * Set only by detectColorFormat, and only when the AVC decoder lists YUV420SemiPlanar;
     * otherwise it keeps its default of 0.
     */
    int colorFormat = 19;
    private long lastEventTime = 0L;
    /**
     * Player timestamp of the first onPlaying callback. A value of 0 means no timestamp has been
     * captured yet.
     */
    /**
     * Fraction of the current video held locally, from 0 to 1. It is written from download
     * threads, and the cached-file path sets it straight to 1.
     */
    /**
     * Set by onCached and multiplied by 100 for the secondary bar, so it is read as a fraction.
     * For example, 0.37 shows 37 percent buffered.
     */
    float startPosition = 0.0F, scrollOffset = 0.0F, cachedProgress = 0.0F;
    /**
     * Milliseconds, from the device's getPlaybackFree value times 1000; for example, 30 gives
     * 30000.
     */
    /**
     * When greater than zero, an expired record may still play, and hideControlsTask is
     * rescheduled with this delay in milliseconds.
     */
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
    /**
     * Checked messages gathered by allDownload. Its first entry becomes clickedMsg before
     * downloading begins.
     */
    /**
     * Batch download list; an entry whose download progress is 0 has not started yet, which is how
     * onDownloadFinished2 picks the next one.
     */
    /**
     * Batch download entries; downloadPro 0 marks an entry still to fetch and 100 marks one that
     * is done.
     */
    List<HistoricalMsg> downloadQueue = new ArrayList<>();
     /**
      * The message whose OSS download loadVideo most recently started. The cached-file path leaves
      * it unchanged.
      */
    /**
     * Its cached file is deleted when an unfinished download is cancelled.
     */
    HistoricalMsg downloadingMsg = null; // 下载状态跟踪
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
    /**
     * A negative value with a non-empty pendingFileName triggers a single queryVideoCount after a
     * list is parsed.
     */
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
     * When webChatEnabled is false, it opens CustomerServiceCenter with the device and its unread
     * counts. Otherwise it opens UserOnelineH5Activity with the serial number, a service string,
     * the unread counts and a "src" of "0".
     */
    private void openCustomerService() {
        if (!DoorbellApplication.webChatEnabled) {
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
    private long cursorTime;
    /**
     * Starts at 1 on every fresh query and is then overwritten with whatever page
     * queryVideosByType is asked for.
     */
    int currentPage;
    ImageButton cancelButton;
    /**
     * Along with playStateCode, frameCount, currentProgress and lastTimeMillis, read and written
     * only by isPurchaseDelayed in the shown code.
     */
    /**
     * These three values are filled from the "Purchase_Delay_" preference of the first device in
     * `initDeviceData`.
     */
    int purchaseDelayHours;
    int playStateCode;
    /**
     * Holds seconds, not milliseconds: isPurchaseDelayed stores currentTimeMillis divided by 1000
     * here.
     */
    long lastTimeMillis;
    String endDate;
    private Runnable runnable;
    SurfaceHolder playSurfaceHolder2;
    boolean cameraStateCallbackAlive;
    /**
     * calendarYear and calendarMonth are joined into a year-month key by queryMonthEvents.
     */
    private int calendarYear;
    private int calendarMonth;
    private int calendarDay;
    /**
     * Cleared after a page of results is loaded, and set when the cursor lands on a known entry
     * while cursorSyncEnabled is false.
     */
    /**
     * `autoScroll` stops a finished scroll from writing the top row's time back into the ruler,
     * and `cursorSyncEnabled` marks a ruler update that came from the list; both are cleared 20 ms
     * after the list goes idle.
     */
    private boolean autoScroll;

    /**
     * Once added to a WebView, this bridge lets page JavaScript call click_advertising, which
     * opens the purchase screen in its advertising mode.
     */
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
    private void showDownloadProgressDialog() {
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
    private void showDownloadDoneDialog() {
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
                        long topTime = timelineItems.get(firstVisiblePosition).getStartMillis();
                        if (!autoScroll) {
                            cursorSyncEnabled = true;
                            binding.timeRuler.setCursorTimeValue(topTime);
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

        binding.timeRuler.setOnScrollListener(new TimeRulerView.ScrollListener() {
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
                    if (binding.timeRuler.getCursorTimeValue() > cursorTime) {
                        int prevIndex = Math.max(cursorIndex - 1, 0);
                        binding.timeRuler.setCursorTimeValue(timelineItems.get(prevIndex).getStartMillis());
                    } else {
                        int nextIndex = Math.min(cursorIndex + 1, lastIndex);
                        binding.timeRuler.setCursorTimeValue(timelineItems.get(nextIndex).getStartMillis());
                    }
                }
            }
        });

        // Every cursor move on the ruler is handled by `onCursorTimeChanged`.
        binding.timeRuler.setOnCursorListener(this::onCursorTimeChanged);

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
        binding.webView.setBackgroundColor(Color.TRANSPARENT);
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
    /**
     * A pending file name is opened only while this is below zero.
     */
    int targetIndex;
    HistoryTsMuxer historyTsMuxer;
    EZCloudStoragePlayer mediaPlayer;
    /**
     * Serves as the edit (multi-select) mode flag: toggleEditMode flips it and pushes it into
     * every message and the adapter.
     */
    /**
     * While true, cursor changes leave the list highlight where it is.
     */
    boolean isSeeking;
    /**
     * Messages checked in edit mode; removed from both lists and cleared once a delete succeeds.
     */
    List<HistoricalMsg> selectedMsgs = new ArrayList<>();
    boolean fromPlayback;
    boolean pendingHandled;
    SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private ArrayList<TimelineItem> selectedItems = new ArrayList<>();
    String originalPrice;
    float scaleFactor;

    private void animateDownloadProgress(int progress) {
        // Progress always moves in steps of 10, so the bar and label show pro rather than the
        // incoming value.
        int pro = progress + 10;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(pro);
                downloadPercentText.setText(pro + "%");
            }
        });
        // Below 100 the next step is handed on after 50 ms; at 100 or more the chain ends in the
        // done state. For example, progress = 90 gives pro = 100 and the dialog switches to done.
        if (pro < 100) {
            uiHandler.postDelayed(() -> animateDownloadProgress(pro), 50L);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadPercentText.setVisibility(View.GONE);
                    doneImage.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    downloadStatusView.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.ota_downlaod_done,
                            Toast.LENGTH_LONG);
                }
            });

            // The delay keeps the done state visible briefly before the dialog closes.
            uiHandler.postDelayed(() -> dismissDownloadDialog(), 500L);
        }
    }

    private void onDeleteFinished(int code) {
        ProgressDialogs.dismiss();
        // Zero means the server accepted the delete; any other value only closes the progress
        // dialog and keeps the selection for another try.
        if (code == 0) {
            allMessages.removeAll(selectedMsgs);
            filteredMessages.removeAll(selectedMsgs);
            timelineItems.removeAll(selectedItems);
            // Dropping the deleted time texts stops later cursor lookups from matching entries
            // that are gone.
            dayKeys.removeAll(selectedTimes);
            // If the message being played was deleted, the progress and preview are reset to the
            // default image.
            if (selectedMsgs.contains(currentMsg)) {
                firstLoaded = false;
                updateProgress(0.0F, 0.0F);
                currentMsg = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                if (!allMessages.isEmpty()) {
                    filterMessages(typeMode);
                }
            }
            // Clamped at zero: videoCount 3 with checkedCount 5 gives 0, not -2.
            videoCount = videoCount >= checkedCount ? videoCount - checkedCount : 0;
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), videoCount));
            checkedCount = 0;
            // The loaded page is empty but the server still reports videos, so loading restarts
            // from the first page.
            if (videoCount > 0 && filteredMessages.isEmpty()) {
                currentPage = 0;
                queryVideosByType(0);
            } else if (!filteredMessages.isEmpty() && !timelineItems.isEmpty()) {
                TimelineItem timelineItem = timelineItems.get(0);
                binding.timeRuler.setData(timelineItems);
                binding.timeRuler.setCursorTimeValue(timelineItem.getStartMillis());
            } else {
                binding.timeRuler.setData(new ArrayList<>());
                binding.timeRuler.setVisibility(View.GONE);
            }
            queryMonthEvents(devices);
            isSeeking = false;
            allSelected = false;
            // Edit mode is toggled only after the flags are reset; the selections are cleared
            // afterwards so they cannot be reused by a later delete.
            toggleEditMode();
            selectedItems.clear();
            monthKeys.clear();
            selectedMsgs.clear();
        }
    }

    private void loadVisibleCovers() {
        // Rows that fit on screen plus one partly visible row. For example, an 800 px list at 279
        // px per 93 dp row gives 2 + 1 = 3.
        int coverSize = (mRecycleView.getHeight() / ScreenUtils.dpToPx(this, 93.0F)) + 1;
        int loadCount = filteredMessages.size() <= coverSize ? filteredMessages.size() : coverSize;

        for (int cover = 0; cover < loadCount; cover++) {
            // Entries whose cover has already downloaded are skipped, so repeat calls fetch only
            // what is missing.
            if (filteredMessages.get(cover).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String bg = filteredMessages.get(cover).getFileName();
                // The cover name is the video name with its extension replaced by .jpg, and the
                // second channel's cover adds "-2" before .jpg.
                if (bg.contains(".v6ts")) {
                    bg = bg.replace(".v6ts", ".jpg");
                } else if (bg.contains(".ts2")) {
                    bg = bg.replace(".ts2", ".jpg");
                } else if (bg.contains(".ts4")) {
                    bg = bg.replace(".ts4", ".jpg");
                } else if (bg.contains(".mAudioTS")) {
                    bg = bg.replace(".mAudioTS", ".jpg");
                } else {
                    // Names with none of the known extensions are cut at their first dot.
                    bg = bg.substring(0, bg.indexOf("."));
                }
                startOssDownloads(bg, bg.replace(".jpg", "-2.jpg"), filteredMessages.get(cover));
            }
        }
    }

    private void handleDeleteResult(int code, Object data) {
        // Delete results arrive on a callback thread; list and view updates must run on the UI
        // thread.
        runOnUiThread(() -> onDeleteFinished(code));
    }

    private void playOrDownloadCurrent() {
        String filePath = MediaFileUtils.recordedVideoPath(this, clickedMsg);
        // A recorded file already on disk is copied to the gallery only when no gallery copy
        // exists, then marked as downloaded in both lists.
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File outputFile = new File(MediaFileUtils.videoFilePath(clickedMsg));
            if (!outputFile.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), outputFile);
                int i = filteredMessages.indexOf(clickedMsg);
                if (i > -1) {
                    filteredMessages.get(i).setHasDownload(true);
                    // This assumes clickedMsg is also in allMessages; an index of -1 there would
                    // throw.
                    allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadDoneDialog();
        } else {
            // With no local file, playback is paused and the muxer fetches and saves the clip. The
            // first device's dual-camera flag chooses the two-channel or single-channel save.
            showDownloadProgressDialog();
            if (playing && mediaPlayer != null) {
                playing = false;
                mediaPlayer.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            if (devices.get(0).getDualcamera() == 1) {//是不是双摄
                tsMuxer.playAndSave(clickedMsg, true);
            } else {
                tsMuxer.playAndSave(clickedMsg, true);
            }
        }
    }

    private void removeItemView(HistoricalMsg jResult) {
        // Does nothing when the list is null or empty, or when the message is not among the shown
        // entries.
        if (filteredMessages != null && !filteredMessages.isEmpty()) {
            if (filteredMessages.indexOf(jResult) >= 0) {
                adapter.selectItem(filteredMessages.indexOf(jResult));
            }
        }
    }

    private void downloadAndContinue() {
        String filePath = MediaFileUtils.recordedVideoPath(this, clickedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File outputFile = new File(MediaFileUtils.videoFilePath(clickedMsg));
            if (!outputFile.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), outputFile);
                // The queue advances only while the batch dialog is open; each finished entry is
                // set to 100 so it is never picked again.
                if (DownloadDialog.isShowing() && downloadAdapter != null) {
                    int i = downloadQueue.indexOf(clickedMsg);
                    if (i > -1) {
                        downloadQueue.get(i).setDownloadPro(100);
                        downloadAdapter.notifyDataSetChanged();
                        // 继续下载下一条未下载的视频
                        for (HistoricalMsg e : downloadQueue) {
                            if (e.getDownloadPro() == 0) {
                                clickedMsg = e;
                                downloadAndContinue();
                                break;
                            }
                        }
                    }
                }
            }
            // Each recursion level returns through this line, so a chain of local copies shows the
            // done toast once per level.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
            return;
        }
        // No local file: playback is paused so the muxer can fetch and save the clip for the
        // current entry.
        if (playing && mediaPlayer != null) {
            playing = false;
            mediaPlayer.pause(true);
            mPlayOrPause.setImageResource(R.mipmap.play_play);
        }
        if (devices.get(0).getDualcamera() == 1) {//是不是双摄
            tsMuxer.playAndSave(clickedMsg, true);
        } else {
            tsMuxer.playAndSave(clickedMsg, true);
        }
    }

    private void onHistoricalMsgReceived(int code, Object data) {
        // Resetting the sync time is the first step, before the push is parsed, and it happens
        // even when parsing fails.
        DoorbellApplication.notificationTime = 0L;
        try {
            JSONObject content = ((JSONObject) data).getJSONObject("content");
            // Only pushes that carry both deviceSn and fileName are parsed; JSON errors are
            // swallowed and the list stays as it is.
            if (content != null && content.has("deviceSn") && content.has("fileName")) {
                HistoricalMsg element = parseHistoricalMsg(content);
                if (element != null) {
                    runOnUiThread(() -> removeItemView(element));
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void startShapeAnimation() {
        // The running flag is set before the animation starts.
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startAnimation();
    }

    private void showDayEvents(int[] ints) {
        // dayLabels and ints share order and length. They are also stored on the companion, so
        // calendars created later show the same marks.
        calendarDialog.updateDays(dayLabels, ints);
        CalendarDialog.Companion companion = CalendarDialog.Companion;
        companion.setMarkedDays(dayLabels);
        companion.setExpires(ints);
    }

    private void checkDeviceStatus() {
        // Opens the cloud service list; result code 100 closes this activity, and the loading
        // dialog is always closed on the UI thread.
        player.showServiceList(Historical2ChannelVideosForPlayOnline.this, playerListener, new DevicesPresenter2.PayResultCallback() {
            private static void dismissLoading() {
                ProgressDialogs.dismiss();
            }

            @Override
            public void onPayResult(int what, @Nullable Objects obj) {
                runOnUiThread(() -> dismissLoading());
                if (what == 100) {
                    finish();
                }
            }
        });
    }

    private void parseDayEvents(int code, Object data) {
        // Only a zero status is parsed; a non-zero status or an empty array leaves the earlier
        // markers in place.
        if (code == 0) {
            try {
                JSONArray jhead = ((JSONObject) data).getJSONArray("content");
                if (jhead.length() > 0) {
                    dayLabels.clear();
                    int[] ints = new int[jhead.length()];
                    for (int l = 0; l < jhead.length(); l++) {
                        // 每项为 [yyyyMMdd, 数量]
                        JSONArray jobj = jhead.getJSONArray(l);
                        int day = jobj.getInt(0);
                        int count = jobj.getInt(1);
                        // Digits 0–4, 4–6 and 6–8 of the eight-digit day are joined with dashes to
                        // give a yyyy-MM-dd label.
                        String dayKey = String.valueOf(day).substring(0, 4) + "-" + String.valueOf(day).substring(4, 6) + "-" + String.valueOf(day).substring(6, 8);
                        dayLabels.add(dayKey);
                        ints[l] = count;
                    }

                    runOnUiThread(() -> showDayEvents(ints));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始Cursor timer
     */
    private void startCursorTimer() {
        // Any running timer is stopped first, so only one ticks at a time. The task runs every 20
        // ms on the timer's own thread, and elapsed time grows only while playing. For example, a
        // 15000 ms clip reaches its end after 750 playing ticks and then calls
        // onPlaybackStopped(true).
        stopCursorTimer();
        if (cursorTimer == null && cursorTimerTask == null) {
            cursorTimer = new Timer();
            cursorElapsed = 0L;
            cursorTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // 刷新时间条
                        cursorElapsed += 20L;
                        // 到达末端，停止当前播放
                        if (cursorElapsed >= currentMsg.getDuration()) {
                            onPlaybackStopped(true);
                        }
                    }
                }
            };
        }
        cursorTimer.schedule(cursorTimerTask, 0L, 20L);
    }

    private void handlePlayResponse(int code, Object data, boolean refresh) {
        // The dialog stays open only when devices are ready and the screen came from playback; in
        // every other case it is closed here.
        if (!devicesReady || !fromPlayback) {
            // 取消对话框
            ProgressDialogs.dismiss();
        }
        if (code == 0) {
            parseHistoricalResponse(data, refresh);
        }
    }

    private void playHistoricalMsg(HistoricalMsg msg) {
        // The old player is released and any unfinished download is cancelled before the new
        // message becomes current.
        releasePlayer();
        cancelDownload();
        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + msg.getpKey());
        currentMsg = msg;

        startPlayback();
        Device device = new Device();
        device.setSn(msg.getDeviceSn());
        // Duration is stored in milliseconds and formatted from whole seconds; 95000 ms becomes 95
        // s.
        mDuration.setText(AppUtils.formatHoursMinutes(currentMsg.getDuration() / 1000L));
        // The format flag is picked from the file name's extension in this order; a name with none
        // of these leaves the flag unchanged.
        if (currentMsg.getFileName().contains(".v6ts")) {
            mediaPlayer.setFormatFlag(3);
        } else if (currentMsg.getFileName().contains(".ts2")) {
            mediaPlayer.setFormatFlag(1);
        } else if (currentMsg.getFileName().contains(".ts4")) {
            mediaPlayer.setFormatFlag(5);
        } else if (currentMsg.getFileName().contains(".ts3")) {
            mediaPlayer.setFormatFlag(2);
        }
        mediaPlayer.setPKey(currentMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + msg.getpKey() +
                "__historicalMsg.Endpoint=" + msg.getEndpoint() +
                "__historicalMsg.getBucket=" + msg.getBucket() +
                "__historicalMsg.getFileName()=" + msg.getFileName());
        mediaPlayer.play(msg.getEndpoint(), msg.getBucket(), msg.getFileName());
    }

    private void postPlayResponse(boolean refresh, int code, Object data) {
        runOnUiThread(() -> handlePlayResponse(code, data, refresh));
    }

    private void cancelDownload() {
        // Acts only on a task that is still running. The partly written cache file is deleted so
        // that a later check does not mistake it for a finished recording.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                //已下载的文件也应该删除
                String filePath = MediaFileUtils.cacheFilePath(this, downloadingMsg);
                File cacheFile = new File(filePath);
                DebugLog.logDebug("stopDownloadFileFromOSS", filePath);
                if (cacheFile.exists())
                    cacheFile.delete();
            }
        }
    }

    private void handleHistoricalList(int code, Object data) {
        // Same dialog rule as handlePlayResponse.
        if (!devicesReady || !fromPlayback) {
            ProgressDialogs.dismiss();
        }
        if (code == 0) {
            try {
                JSONObject content = ((JSONObject) data).getJSONObject("content");
                if (content.has("items") && content.getJSONArray("items") != null
                        && content.getJSONArray("items").length() > 0) {
                    JSONArray items = content.getJSONArray("items");
                    // Index of the last item already on the timeline before this page is appended,
                    // which is where the cursor goes. For example, 20 existing items give 19, and
                    // an empty timeline gives 0.
                    int startIndex = !timelineItems.isEmpty() ? timelineItems.size() - 1 : 0;
                    for (int k = 0; k < items.length(); k++) {
                        // Each item adds to allMessages, dayKeys and timelineItems in the same
                        // order, so all three stay index-aligned.
                        HistoricalMsg msg = parseHistoricalMsg(items.getJSONObject(k));
                        if (msg == null) {
                            continue;
                        }
                        allMessages.add(msg);
                        dayKeys.add(msg.getTimePopular());
                        Date date = fullDateFormat.parse(msg.getTime());
                        String hour = hourFormat.format(date);
                        String minute = minuteFormat.format(date);
                        String second = secondFormat.format(date);
                        // Start and end reuse today's calendar with only the message's hour,
                        // minute and second set, so every entry is placed on a single-day
                        // timeline.
                        Calendar start = Calendar.getInstance();
                        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        start.set(Calendar.MINUTE, Integer.parseInt(minute));
                        start.set(Calendar.SECOND, Integer.parseInt(second));
                        TimelineItem timelineItem = new TimelineItem();
                        timelineItem.setLabel(msg.getTimePopular());
                        // Colour is chosen by PIR first, then phone, then accepted call, and
                        // otherwise the unanswered colour.
                        if (msg.getType() == TypeMode.PIR) {
                            timelineItem.setColorRes(R.color.text_color_pir_rec2);
                        } else if (msg.getType() == TypeMode.Phone) {
                            timelineItem.setColorRes(R.color.c_666666);
                        } else if (msg.getAccept() == 1) {
                            timelineItem.setColorRes(R.color.c_3BAD7E);
                        } else {
                            timelineItem.setColorRes(R.color.text_color_pir_un);
                        }
                        timelineItem.setStartMillis(start.getTimeInMillis());
                        // End time is start plus duration; 10:00:00 with 30000 ms gives 10:00:30.
                        long endMillis = date.getTime() + msg.getDuration();
                        String endHour = hourFormat.format(endMillis);
                        String endMinute = minuteFormat.format(endMillis);
                        String endSecond = secondFormat.format(endMillis);
                        Calendar end = Calendar.getInstance();
                        end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                        end.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                        end.set(Calendar.SECOND, Integer.parseInt(endSecond));
                        timelineItem.setEndMillis(end.getTimeInMillis());
                        timelineItems.add(timelineItem);
                    }
                    if (!timelineItems.isEmpty()) {
                        long startTime = timelineItems.get(startIndex).getStartMillis();
                        binding.timeRuler.setCursorTimeValue(startTime);
                        cursorTime = startTime;
                        autoScroll = false;
                        binding.timeRuler.setData(timelineItems);
                    }
                    filterMessages(typeMode);
                } else {
                    // An empty page sets the count to 0 and shows a no-file toast, and the list is
                    // refreshed only under the same condition that closes the dialog.
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                    if (!devicesReady || !fromPlayback) {
                        filterMessages(typeMode);
                    }
                }
                // Trial plans are rebuilt from scratch on every response, so stale offers do not
                // pile up.
                cloudPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null
                        && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray plans = content.getJSONArray("trial_cloud_storage");
                    for (int k = 0; k < plans.length(); k++) {
                        JSONObject planJson = plans.getJSONObject(k);
                        CloudSegment plan = new CloudSegment();
                        plan.setTitle(planJson.getString("title"));
                        plan.setInfo(planJson.getString("info"));
                        plan.setCycleDays(planJson.getInt("cycle_days"));
                        plan.setTrialDays(planJson.getInt("trial_days"));
                        plan.setServiceDays(planJson.getInt("service_days"));
                        plan.setOsPayId(planJson.getString("os_pay_id"));
                        plan.setPrice(planJson.getString("price"));
                        plan.setIsSubscribe(planJson.getInt("is_subscribe"));
                        plan.setHot(planJson.getInt("hot"));
                        plan.setGroup(planJson.getInt("group"));
                        if (planJson.has("price2")) {
                            plan.setPrice2(planJson.getString("price2"));
                            // Holds the "price" of the last plan that carries a price2.
                            originalPrice = planJson.getString("price");
                        }
                        if (planJson.has("discount")) {
                            plan.setDiscount(planJson.getInt("discount"));
                        }
                        if (planJson.has("is_first_sale")) {
                            plan.setIsFirstSale(planJson.getInt("is_first_sale"));
                        }
                        cloudPlans.add(plan);
                    }
                } else {
                    // With no trial offers, the loading dialog is closed.
                    ProgressDialogs.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            if (targetIndex < 0 && !TextUtils.isEmpty(pendingFileName) && !pendingHandled && targetIndex < 0) {
                // pendingHandled makes sure the pending file is opened once, even when later pages
                // arrive.
                pendingHandled = true;
                queryVideoCount(pendingFileName);
            }
        }
    }

    private void clearDrawShape() {
        // Posted to the UI handler, and failures while stopping are ignored so teardown keeps
        // going.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.stopAnimation();
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void onHistoricalListResponse(int code, Object data) {
        runOnUiThread(() -> handleHistoricalList(code, data));
    }

    /**
     * 停止Cursor timer
     */
    private void stopCursorTimer() {
        // Both references are nulled so startCursorTimer's null check can build a new pair.
        if (cursorTimer != null && cursorTimerTask != null) {
            cursorTimer.cancel();
            cursorTimerTask.cancel();
            cursorTimer = null;
            cursorTimerTask = null;
        }
    }

    private void onCursorTimeChanged(long cursorTimeValue) {
        // The cursor time is formatted with hourMinuteFormat and looked up in dayKeys, so a match
        // needs that exact string among the stored time texts.
        String cursorValue = hourMinuteFormat.format(new Date(cursorTimeValue));
        int index = dayKeys.indexOf(cursorValue);
        DebugLog.logError("nice", "cursorTimeValue:" + cursorValue);
        if (index != -1) {
            // A match turns off auto-seek and records the index; a miss switches to auto-seek.
            autoSeekEnabled = false; // 关闭自动寻址
            cursorIndex = index;
            if (!cursorSyncEnabled) {
                autoScroll = true;
            }
            // The highlight moves only when the index changes and nothing is playing. Both indexes
            // are clamped to the last position: index 7 with 5 messages becomes 4.
            if (lastClickIndex != index && !filteredMessages.isEmpty()) {
                if (!playing) {
                    int size = filteredMessages.size() - 1;
                    int itemSize = timelineItems.size() - 1;
                    if (!isSeeking) {
                        filteredMessages.get(Math.min(lastClickIndex, size)).setHasClick(false);
                        adapter.notifyItemChanged(Math.min(lastClickIndex, size));
                        filteredMessages.get(Math.min(index, size)).setHasClick(true);
                        adapter.notifyItemChanged(Math.min(index, size));
                    }
                    TimelineItem timelineItem = timelineItems.get(Math.min(lastClickIndex, itemSize));
                    cursorTime = timelineItem.getStartMillis();
                    lastClickIndex = index;
                    scrollToPosition(mRecycleView, index);
                }
            }
        } else {
            autoSeekEnabled = true; //找不到的时候进入自动寻址的模式
        }
    }

    private void setRefreshPending() {
        // Only sets the flag that marks a refresh as pending.
        isFirstVisit = true;
    }

    private void onDownloadFinished(boolean success) {
        // Only a successful save is recorded: the entry is marked as downloaded in both lists, and
        // the dialog is set to 100% if its views exist.
        if (success) {
            int i = filteredMessages.indexOf(clickedMsg);
            if (i > -1) {
                filteredMessages.get(i).setHasDownload(true);
                allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                if (downloadProgressBar == null || downloadPercentText == null) {
                    return;
                }
                downloadProgressBar.setProgress(100);
                downloadPercentText.setText(100 + "%");
            }
        }
    }
    private final ArrayList<String> cloudDates = new ArrayList<>();
    private final ArrayList<String> selectedTimes = new ArrayList<>();
    /**
     * Only its length is used, as the number of leading bytes skipped when a cover file is
     * decoded: the cover files' "LiveHome" marker.
     */
    byte[] headerBytes = coverHeader;
    Surface playSurface2;
    /**
     * Rebuilt for each playback by initPlayer and set to null by releasePlayer, so code that uses
     * it outside a playback must check for null.
     */
    EZCloudStoragePlayer player2;
    HistoryTsMuxer historyMuxer;
    private volatile boolean stopped;
    public final String tag = ">>>*HMS";
    Handler workHandler;
    int seekPosition;
    long startPlayTime;
    int selectedIndex;
    /**
     * Set once the pending file has been queried, so later parses don't query it again.
     */
    boolean hasPlayedPending;
    /**
     * True only when the first device reports more than one playback OSS row.
     */
    /**
     * Chooses the strip size in reloadDayEvents: true rebuilds the 14-day dayEvents2, false
     * rebuilds the 7-day dayEvents.
     */
    /**
     * Chooses which day strip onDaySelected reads: true uses the 14-day list, false the 7-day
     * list.
     */
    boolean isDayLoaded;
    float touchX;
    float touchY;
    float zoomScale;
    private Runnable hideControlsRunnable;

    /**
     * Resets the player controls after playback ends; it may be called from any thread because all
     * of its work is posted to the UI thread. Passing true also removes the progress runnable and
     * pins the bar at 100, so a finished clip shows a full bar instead of the last sampled value.
     */
    private void onPlaybackStopped(final boolean hasPlayed ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When auto play is off, the time label shows the full clip length. Duration is in
                // milliseconds, so 65000 becomes 65 seconds before formatting.
                if (currentMsg != null && !autoPlaying) {
                    mTimePro.setText(AppUtils.formatMillisMinSec(currentMsg.getDuration() / 1000L));
                }
                autoHideEnabled = true;
                playing = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + hasPlayed);
                if (hasPlayed) {
                    uiHandler.removeCallbacks(progressRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showControls();
                clearDrawShape();
            }
        });
    }

    private void hideLoadingDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Sends one percentage to two places: the single-file dialog, and the clickedMsg row of the
     * batch DownloadDialog when that dialog is open. The single dialog is only touched while it is
     * showing and clickedMsg is set. The batch row is skipped when clickedMsg is not in
     * downloadQueue, because indexOf then gives -1.
     */
    private void updateDownloadProgress(int progress ) {
        Dialog dialog = downloadDialog;
        if (dialog != null && dialog.isShowing() && clickedMsg != null) {
            downloadProgressBar.setProgress(progress);
            downloadPercentText.setText(progress + "%");
        }
        if (DownloadDialog.isShowing() && downloadAdapter != null) {
            int position = downloadQueue.indexOf(clickedMsg);
            if (position > -1) {
                downloadQueue.get(position).setDownloadPro(progress);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success the clip is flagged as downloaded in both the filtered and full lists, and the
     * single dialog is forced to 100%. The batch step runs whatever the outcome: the finished row
     * is set to 100 and the first row still at 0 becomes clickedMsg. That keeps the queue moving
     * one item per completion until no row is left at 0.
     */
    private void onDownloadFinished2(boolean success ) {
        if (success) {
            // Rows are matched by HistoricalMsg equality; a message that is not in the filtered
            // view is marked in neither list.
            int position = filteredMessages.indexOf(clickedMsg);
            if (position > -1) {
                filteredMessages.get(position).setHasDownload(true);
                allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing() && downloadProgressBar != null && downloadPercentText != null) {
                downloadProgressBar.setProgress(100);
                downloadPercentText.setText("100%");
            }
        }
        if (DownloadDialog.isShowing() && downloadAdapter != null) {
            int position = downloadQueue.indexOf(clickedMsg);
            if (position > -1) {
                downloadQueue.get(position).setDownloadPro(100);
                downloadAdapter.notifyDataSetChanged();
                // continue with the next queued message that has not started downloading
                for (HistoricalMsg msg : downloadQueue) {
                    if (msg.getDownloadPro() == 0) {
                        clickedMsg = msg;
                        downloadAndContinue();
                        // Returning stops after one start; the next item is started by the
                        // following completion callback.
                        return;
                    }
                }
            }
        }
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }


    /**
     * Runs the type filter again with the current typeMode; it is called once credentials have
     * been applied after a parse.
     */
    private void reloadByType() {
        filterMessages(typeMode);
    }


    private static void hideWaitingDialog() {
        LoadingDialog.dismiss();
    }

    private static void hideWaitingOverlay() {
        LoadingDialog.dismiss();
    }

    /**
     * Leaves the loading dialog showing only when devicesReady and fromPlayback are both true.
     */
    private void onLoadFailedHide() {
        if (!devicesReady || !fromPlayback) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Runs once. It shows the first filtered clip's length and, when the preview image is visible
     * (visibility 0 is VISIBLE) and the cover is downloaded, decodes the cover into it. An empty
     * list, or any call after the first, only runs onLoadFailedHide on the UI thread.
     */
    private void loadFirstMessage() {
        if (filteredMessages == null || filteredMessages.size() <= 0 || firstLoaded) {
            runOnUiThread(() -> Historical2ChannelVideosForPlayOnline.this.onLoadFailedHide());
            return;
        }
        firstLoaded = true;
        currentMsg = filteredMessages.get(0);
        mDuration.setText(AppUtils.formatMillisMinSec(currentMsg.getDuration() / 1000L));
        if (mImageViewPlayImg.getVisibility() == 0 && currentMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
            byte[] data = AppUtils.readFileBytes(currentMsg.getCoverPicPath());
            if (data != null && data.length > headerBytes.length) {
                // the cover file starts with a header that is skipped before decoding
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, headerBytes.length, data.length - headerBytes.length);
                if (bitmap != null) {
                    mImageViewPlayImg.setImageBitmap(bitmap);
                }
            }
            // The loading dialog is closed here only on the cover path, and only when the screen
            // was not opened from playback.
            if (LoadingDialog.isShowing() && !fromPlayback) {
                LoadingDialog.dismiss();
            }
        }
    }

    private void onCancelPopup(View view2 ) {
        confirmDialog.dismiss();
    }


    private void onDismissDialog(View view ) {
        downloadDialog.dismiss();
    }

    /**
     * Works on currentMsg, not clickedMsg: muxer playback is stopped before that message's
     * recorded video file is deleted.
     */
    private void onDownloadConfirm(View view ) {
        tsMuxer.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
        downloadDialog.dismiss();
    }

    /**
     * Flips edit mode, held in isSeeking, and first collapses the date picker if it was open.
     * Entering edit mode marks every message as editable and shows the edit bar. Leaving it clears
     * the checks on all messages and the click mark on all but index 0, resets select-all and
     * empties both selection lists.
     */
    private void toggleEditMode() {
        if (dateExpanded) {
            dateExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        isSeeking = !isSeeking;
        mSurfaceViewDrawShape.setRunning(false);
        // Messages are only updated when the filtered view has entries, but the loop walks
        // allMessages, so entries hidden by the filter change too.
        if (!filteredMessages.isEmpty()) {
            for (int i = 0; i < allMessages.size(); i++) {
                HistoricalMsg msg = allMessages.get(i);
                msg.setEditMode(isSeeking);
                if (!isSeeking) {
                    if (i != 0) {
                        msg.setHasClick(false);
                    }
                    msg.setCheck(false);
                }
            }
            adapter.setSelectMode(isSeeking);
        }
        // The adapter is refreshed even when the list is empty, so the view always reflects the
        // new mode.
        adapter.notifyDataSetChanged();
        if (isSeeking) {
            mEditViews.setVisibility(View.VISIBLE);
            return;
        }
        allSelected = false;
        mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        mEditViews.setVisibility(View.GONE);
        selectedTimes.clear();
        selectedItems.clear();
    }

    private void onAlertCancel(DialogInterface dialog2, int which) {
        alertDialog.dismiss();
    }
    /**
     * Shows a toast when the current time in seconds differs from
     * DoorbellApplication.serverTime by more than one day (86400 seconds), in either
     * direction. For example, a difference of 90000 seconds triggers the warning and 3600 does
     * not.
     */
    private void checkPhoneTime() {
        long timeOff = ((System.currentTimeMillis() / 1000) - DoorbellApplication.serverTime);
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 24 * 60 * 60) {
            ToastUtils.showToastById(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    /**
     * Only forwards the same index to animateDownloadProgress.
     */
    private void refreshDayAt(int index ) {
        animateDownloadProgress(index);
    }

    /**
     * Turns the tapped day's compact "YYYYMMDD" string into selectedDate as "YYYY-MM-DD" and
     * refreshes the dots of that strip. It reads the 14-day or the 7-day strip depending on
     * isDayLoaded. If the strip has the wrong size, selectedDate is left unchanged, but
     * resetAndReload still runs.
     */
    private void onDaySelected(int position ) {
        if (isDayLoaded) {
            if (dayEvents2.size() == 14) {
                DayEvent day = dayEvents2.get(position);
                selectedDate = day.getDate().substring(0, 4) + "-" + day.getDate().substring(4, 6) + "-" + day.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshTwoWeekDots();
            }
        } else if (dayEvents.size() == 7) {
            DayEvent day = dayEvents.get(position);
            selectedDate = day.getDate().substring(0, 4) + "-" + day.getDate().substring(4, 6) + "-" + day.getDate().substring(6, 8);
            DebugLog.logDebug(">>>s", selectedDate);
            refreshWeekDots();
        }
        resetAndReload();
    }

    private void dismissConfirmDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Calls the server's deleteFiles for the given serial number and passes the returned code and
     * result to handleDeleteResult.
     */
    private void fetchCloudCredentials(String sn ) {
        ServerApi.Companion.getInstance().deleteFiles(this, sn, (code, result) -> handleDeleteResult(code, result));
    }

    /**
     * Parses one history response in this order: item count, date header, clips and timeline,
     * trial plans, then credentials. With refresh true, allMessages is replaced; with false, new
     * clips are appended to it.
     */
    private void parseHistoricalResponse(Object response, boolean refresh ) {
        try {
            JSONObject content = ((JSONObject) response).getJSONObject("content");
            if (content != null && content.has("item_count")) {
                // The count label is set on the UI thread; if the count can't be read as an int,
                // the label is left as it was.
                Historical2ChannelVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            videoCount = content.getInt("item_count");
                            mVideoCount.setText(String.format(Historical2ChannelVideosForPlayOnline.this.getResources().getString(R.string.his_video_count), videoCount));
                        } catch (JSONException e) {
                        }
                    }
                });
            }
            if (refresh) {
                allMessages.clear();
                timelineItems.clear();
                cloudDates.clear();
            }
            // item_date is a compact numeric date. It is parsed and reformatted into the header
            // text, into selectedDate with dashes, and into the calendar's selected date, and
            // the calendar year and month are taken from it.
            if (content.has("item_date")) {
                Date date = compactDateFormat.parse(String.valueOf(content.getLong("item_date")));
                String dateStr = dateFormat.format(date);
                binding.dateText.setText(dateStr);
                selectedDate = dateFormat2.format(date);
                SignCalendar.selectedDate = dateFormat2.format(date);
                try {
                    Date d1 = dateFormat2.parse(SignCalendar.selectedDate);
                    // Date.getYear counts from 1900 and getMonth from 0, so these offsets give the
                    // real year and a 1-based month; a getMonth of 0 becomes 1.
                    int year = d1.getYear() + 1900;
                    int month = d1.getMonth() + 1;
                    calendarYear = year;
                    calendarMonth = month;
                    // Month events are queried only after calendarYear and calendarMonth hold the
                    // new values.
                    queryMonthEvents(devices);
                    com.garmelix.doorbell.widget.dialog.CalendarDialog.Companion.setYear(year);
                    com.garmelix.doorbell.widget.dialog.CalendarDialog.Companion.setMonth(month);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (content.has("items") && content.getJSONArray("items").length() > 0) {
                JSONArray items = content.getJSONArray("items");
                // items is non-empty in this branch, so this always makes the timeline visible.
                binding.timeRuler.setVisibility(items.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    HistoricalMsg msg = parseHistoricalMsg(item);
                    if (msg != null) {
                        allMessages.add(msg);
                        // cloudDates collects the popular time of every parsed clip, in response
                        // order.
                        cloudDates.add(msg.getTimePopular());
                        Date itemDate = fullDateFormat.parse(msg.getTime());
                        String hour = hourFormat.format(itemDate);
                        String minute = minuteFormat.format(itemDate);
                        String second = secondFormat.format(itemDate);
                        // Only hour, minute and second come from the clip. Calendar.getInstance
                        // keeps today's date and the current milliseconds, so timeline items are
                        // placed by time of day rather than by the clip's own date.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                        calendar.set(Calendar.SECOND, Integer.parseInt(second));
                        TimelineItem timeItem = new TimelineItem();
                        timeItem.setLabel(msg.getTimePopular());
                        // PIR and Phone types each get a fixed colour; for other types, an accept
                        // value of 1 picks a third colour and any other value a fourth.
                        if (msg.getType() == TypeMode.PIR) {
                            timeItem.setColorRes(R.color.text_color_pir_rec2);
                        } else if (msg.getType() == TypeMode.Phone) {
                            timeItem.setColorRes(R.color.c_666666);
                        } else if (msg.getAccept() == 1) {
                            timeItem.setColorRes(R.color.c_3BAD7E);
                        } else {
                            timeItem.setColorRes(R.color.text_color_pir_un);
                        }
                        timeItem.setStartMillis(calendar.getTimeInMillis());
                        // The end is the clip's start plus its duration in milliseconds, reduced
                        // to time of day in the same way. For example, a start of 10:15:30 with a
                        // duration of 20000 gives 10:15:50.
                        long endTimestamp = itemDate.getTime() + msg.getDuration();
                        String endHour = hourFormat.format(endTimestamp);
                        String endMinute = minuteFormat.format(endTimestamp);
                        String endSecond = secondFormat.format(endTimestamp);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                        endCalendar.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                        endCalendar.set(Calendar.SECOND, Integer.parseInt(endSecond));
                        timeItem.setEndMillis(endCalendar.getTimeInMillis());
                        timelineItems.add(timeItem);
                    }
                }
                // The cursor is put on the first item's start and autoScroll is cleared before
                // setData, so the timeline opens at the first clip.
                if (!timelineItems.isEmpty()) {
                    long firstTime = timelineItems.get(0).getStartMillis();
                    binding.timeRuler.setCursorTimeValue(firstTime);
                    cursorTime = firstTime;
                    autoScroll = false;
                    binding.timeRuler.setData(timelineItems);
                }
            } else {
                // When there are no items, the timeline is hidden, the count shows 0, a no-file
                // toast appears and the list adapter is refreshed.
                binding.timeRuler.setVisibility(View.INVISIBLE);
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            }
            // The plan list is rebuilt from scratch on every parse; a response with no trial plans
            // closes the loading dialog instead.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray plans = content.getJSONArray("trial_cloud_storage");
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject item = plans.getJSONObject(i);
                    CloudSegment segment = new CloudSegment();
                    segment.setTitle(item.getString("title"));
                    segment.setInfo(item.getString("info"));
                    segment.setCycleDays(item.getInt("cycle_days"));
                    segment.setTrialDays(item.getInt("trial_days"));
                    segment.setServiceDays(item.getInt("service_days"));
                    segment.setOsPayId(item.getString("os_pay_id"));
                    segment.setPrice(item.getString("price"));
                    segment.setSubscribe(item.getInt("is_subscribe"));
                    segment.setHot(item.getInt("hot"));
                    segment.setGroup(item.getInt("group"));
                    // When price2 is present, the plain price is also copied into currentDateText.
                    if (item.has("price2")) {
                        segment.setPrice2(item.getString("price2"));
                        currentDateText = item.getString("price");
                    }
                    if (item.has("discount")) {
                        segment.setDiscount(item.getInt("discount"));
                    }
                    if (item.has("is_first_sale")) {
                        segment.setFirstSale(item.getInt("is_first_sale"));
                    }
                    cloudPlans.add(segment);
                }
            } else {
                LoadingDialog.dismiss();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // The first branch is empty on purpose: the pending file is queried only when pendingIndex
        // is negative, the name is non-empty and it has not been queried yet.
        if (pendingIndex >= 0 || TextUtils.isEmpty(pendingFileName) || hasPlayedPending) {
        } else if (pendingIndex < 0) {
            hasPlayedPending = true;
            queryVideoCount(pendingFileName);
        }
        // Credentials are stored under the first message's serial number, endpoint and storage id
        // joined together. That key is written after a fetch and read back when the record has not
        // expired.
        if (allMessages != null && allMessages.size() > 0) {
            // When the first record counts as expired, new credentials are fetched. The Expiration
            // text is converted with the ISO UTC pattern into a timestamp before it is stored.
            if (ToastUtils.isRecordExpired(allMessages.get(0), this)) {
                ServerApi.Companion.getInstance().getStsToken(this, allMessages.get(0).getEndpoint(), allMessages.get(0).getOssFromId() + "", new ValueListener() {
                    @Override
                    public void onChange(int code, @org.jetbrains.annotations.Nullable Object result) {
                        if (code == 0) {
                            try {
                                JSONObject resultObject = (JSONObject) result;
                                JSONObject content = resultObject.getJSONObject("content");
                                if (content != null) {
                                    String accessKeyId;
                                    if (content.has("AccessKeyId")) {
                                        accessKeyId = content.get("AccessKeyId").toString();
                                    } else {
                                        accessKeyId = "";
                                    }
                                    String accessKeySecret;
                                    if (content.has("AccessKeySecret")) {
                                        accessKeySecret = content.get("AccessKeySecret").toString();
                                    } else {
                                        accessKeySecret = "";
                                    }
                                    String expiration;
                                    if (content.has("Expiration")) {
                                        expiration = content.get("Expiration").toString();
                                    } else {
                                        expiration = "";
                                    }
                                    String securityToken;
                                    if (content.has("SecurityToken")) {
                                        securityToken = content.get("SecurityToken").toString();
                                    } else {
                                        securityToken = "";
                                    }
                                    long expireMs = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                    JSONObject credential = new JSONObject();
                                    credential.put("AccessKeyId", accessKeyId);
                                    credential.put("AccessKeySecret", accessKeySecret);
                                    credential.put("Expiration", expireMs);
                                    credential.put("SecurityToken", securityToken);
                                    PreferenceUtils.putString2(Historical2ChannelVideosForPlayOnline.this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), credential.toString());
                                    // The key id, key secret and security token go into
                                    // ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret and ApiUrls.eventSecurityToken
                                    // respectively.
                                    ApiUrls.eventAccessKeyId = accessKeyId;
                                    ApiUrls.eventAccessKeySecret = accessKeySecret;
                                    ApiUrls.eventSecurityToken = securityToken;
                                }
                            } catch (Exception exception) {
                            }
                            // Filtering runs on the UI thread only when the reply code is 0, and
                            // is skipped when devicesReady and fromPlayback are both true. If
                            // reading the reply fails, the earlier ApiUrls values are kept.
                            if (!devicesReady || !fromPlayback) {
                                Historical2ChannelVideosForPlayOnline.this.runOnUiThread(() -> reloadByType());
                            }
                        }
                    }
                });
            } else {
                // The credentials are read back from preferences. If the entry does not parse as
                // JSON, the exception is swallowed and the ApiUrls values stay as they were.
                String stsJson = PreferenceUtils.getString(this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), "");
                try {
                    JSONObject credential = new JSONObject(stsJson);
                    String accessKeyId = credential.has("AccessKeyId") ? credential.getString("AccessKeyId") : "";
                    String accessKeySecret = credential.has("AccessKeySecret") ? credential.getString("AccessKeySecret") : "";
                    String securityToken = credential.has("SecurityToken") ? credential.getString("SecurityToken") : "";
                    ApiUrls.eventAccessKeyId = accessKeyId;
                    ApiUrls.eventAccessKeySecret = accessKeySecret;
                    ApiUrls.eventSecurityToken = securityToken;
                } catch (JSONException exception) {
                }
                if (!devicesReady || !fromPlayback) {
                    Historical2ChannelVideosForPlayOnline.this.runOnUiThread(() -> reloadByType());
                }
            }
        } else if (refresh) {
            filteredMessages.clear();
            adapter.notifyDataSetChanged();
        }
    }
    public final String deviceId = "";
    /**
     * Posted on delayHandler; onDestroy removes it so that it cannot run after the page is gone.
     */
    private Runnable hideControlsTask = () -> hideControls();

    /**
     * Credentials are cached under the key device serial + endpoint + OSS id, so each recording
     * source keeps its own entry.
     */
    private void loadCredentials(HistoricalMsg msg) {
        if (ToastUtils.isRecordExpired(msg, this)) {
            ServerApi.Companion.getInstance().getStsToken(this, msg.getEndpoint(), msg.getOssFromId() + "", new ValueListener() {

                @Override
                public void onChange(int errno, @Nullable Object obj) {
                    // On a non-zero errno nothing runs, so the clip is never played and no dialog
                    // is shown.
                    if (errno == 0) {
                        try {

                            JSONObject fileInfo = ((JSONObject) obj).getJSONObject("content");
                            if (fileInfo != null) {
                                String AccessKeyId = "", AccessKeySecret = "", Expiration = "", SecurityToken = "";
                                if (fileInfo.has("AccessKeyId"))
                                    AccessKeyId = fileInfo.get("AccessKeyId").toString();
                                if (fileInfo.has("AccessKeySecret"))
                                    AccessKeySecret = fileInfo.get("AccessKeySecret").toString();
                                if (fileInfo.has("Expiration"))
                                    Expiration = fileInfo.get("Expiration").toString();
                                if (fileInfo.has("SecurityToken"))
                                    SecurityToken = fileInfo.get("SecurityToken").toString();
                                // The expiry is stored as epoch milliseconds rather than the
                                // server's ISO text, so a later expiry check can compare it
                                // directly.
                                long eTime = ToastUtils.dateToMillis(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject jso = new JSONObject();
                                jso.put("AccessKeyId", AccessKeyId);
                                jso.put("AccessKeySecret", AccessKeySecret);
                                jso.put("Expiration", eTime);
                                jso.put("SecurityToken", SecurityToken);

                                PreferenceUtils.putString2(Historical2ChannelVideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), jso.toString());
                                // These static fields are where the access values are stored, and
                                // both branches fill them the same way before playback.
                                ApiUrls.eventAccessKeyId = AccessKeyId;
                                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                                ApiUrls.eventSecurityToken = SecurityToken;

                            }


                        } catch (Exception e) {
                            // credentials stay unchanged when the response cannot be read
                        }
                        // Runs even if parsing failed, because the catch above only skips the
                        // cache update; the UI thread is needed because this callback may arrive
                        // on another thread.
                        runOnUiThread(() -> handleMessage(msg));
                    }
                }
            });
        } else {
            // The cached Expiration is not read here, because ToastUtils.isRecordExpired has
            // already decided that the cache is still usable.
            String json = PreferenceUtils.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject jso = new JSONObject(json);
                JSONObject fileInfo = jso;
                String AccessKeyId = "", AccessKeySecret = "", SecurityToken = "";
                if (fileInfo.has("AccessKeyId"))
                    AccessKeyId = fileInfo.getString("AccessKeyId");
                if (fileInfo.has("AccessKeySecret"))
                    AccessKeySecret = fileInfo.getString("AccessKeySecret");

                if (fileInfo.has("SecurityToken"))
                    SecurityToken = fileInfo.getString("SecurityToken");
                ApiUrls.eventAccessKeyId = AccessKeyId;
                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                ApiUrls.eventSecurityToken = SecurityToken;

            } catch (JSONException e) {
                // missing or malformed cached credentials are ignored
            }
            // Called even when the cached text cannot be parsed, so playback goes ahead with
            // whatever ApiUrls held before.
            handleMessage(msg);
        }
    }

    private void handleMessage(HistoricalMsg msg) {
        // An expired record plays only while cursorDuration is positive; otherwise the purchase
        // screen opens and nothing plays.
        if (msg.isExpire()) {
            if (cursorDuration > 0) {
                // Removing the callback first keeps only one pending hideControlsTask, so repeated
                // taps restart the timer instead of stacking it.
                delayHandler.removeCallbacks(hideControlsTask);
                delayHandler.postDelayed(hideControlsTask, cursorDuration);
                ProgressDialogs.show(this, 0);
                // Both branches close the loading dialog after a fixed 800 ms, whether or not
                // playback has started by then.
                uiHandler.postDelayed(() -> hideWaitingDialog(), 800);
                playHistoricalMsg(msg);
            } else {
                openPurchase(false);
            }
        } else {
            ProgressDialogs.show(this, 0);
            uiHandler.postDelayed(() -> hideWaitingOverlay(), 800);
            playHistoricalMsg(msg);
        }
    }

    /**
     * Sends an ACTION_CANCEL event at position 0,0 with the current time, so the RecyclerView
     * drops any gesture or fling it was tracking.
     */
    public static void cancelRecyclerTouch(RecyclerView rv) {

        long downTime = SystemClock.uptimeMillis();
        long upTime = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_CANCEL;
        float x = 0;
        float y = 0;
        int metaState = 0;

        MotionEvent cancelEvent = MotionEvent.obtain(
                downTime,
                upTime,
                action,
                x,
                y,
                metaState
        );

        rv.dispatchTouchEvent(cancelEvent);
    }

    /**
     * selectedDate uses dashes; they become slashes for display and for the comparison with today,
     * and are removed entirely for the request.
     */
    private void resetAndReload() {
        String currentDate = dateFormat.format(System.currentTimeMillis());
        String date = selectedDate.replace("-", "/");
        // When the chosen day equals today's formatted date, the date button is dimmed to 0.4
        // alpha and disabled.
        binding.dateButton.setAlpha(currentDate.equals(date) ? 0.4f : 1f);
        binding.dateButton.setEnabled(!currentDate.equals(date));
        mDateTitle.setText(date);
        mVideoDate.setText(date.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

        // All four lists are cleared before the request, so results from the earlier day cannot
        // mix with the new ones.
        timelineItems.clear();
        cloudDates.clear();
        allMessages.clear();
        filteredMessages.clear();

        if (!isFinishing()) ProgressDialogs.show(this, R.string.loading);

        mCalendarViews.setVisibility(View.GONE);
        // Collapses the calendar and leaves edit mode, so the reloaded list starts in its default
        // state.
        dateExpanded=false;
        isSeeking=false;
        mEditViews.setVisibility(View.GONE);
        requestVideos(selectedDate.replace("-", ""), devices, false);

    }

    private void updateDateTitle() {
        String currentDate = dateFormat.format(System.currentTimeMillis());
        // Month and day are zero-padded so the text matches dateFormat's output: month 3 and day 7
        // give YYYY/03/07.
        String dateStr = new StringBuilder().append(calendarYear).append("/").append(calendarMonth < 10 ? "0" + calendarMonth : calendarMonth).append("/").append(calendarDay < 10 ? "0" + calendarDay : calendarDay).toString();
        mDateTitle.setText(dateStr);
        binding.dateButton.setAlpha(currentDate.equals(dateStr) ? 0.4f : 1f);
        binding.dateButton.setEnabled(!currentDate.equals(dateStr));
        // The calendar dialog's shared state is given the same year and month, so it opens on the
        // shown month.
        CalendarDialog.DatePickerState companion = CalendarDialog.Companion;
        companion.setYear(calendarYear);
        companion.setMonth(calendarMonth);
    }

    // Starts a fresh delay window after a day has passed, otherwise spends one delay
    // once the configured number of hours has elapsed since the last one.
    private boolean isPurchaseDelayed() {
        long currentTime = System.currentTimeMillis() / 1000;
        // When either the current progress or the frame count is zero or negative, a delay is
        // never granted.
        if (currentProgress <= 0 || frameCount <= 0) {
            return false;
        }
        // This is the case where the last delay is under 86400 seconds old and stored state
        // exists.
        if (currentTime - lastTimeMillis <= 86400 && (playStateCode != 0 || purchaseDelayHours != 0)) {
            // Example: playStateCode 2, purchaseDelayHours 3. One hour after the last delay, 3600
            // is not above 7200, so this returns false. Three hours later, 10800 exceeds 7200, so
            // the count drops to 2 and this returns true.
            if (purchaseDelayHours > 0 && playStateCode > 0 && currentTime - lastTimeMillis > playStateCode * 60 * 60) {
                purchaseDelayHours = purchaseDelayHours - 1;
                // If currentProgress has changed since the window began, the window restarts at
                // the new value, with one delay already used from frameCount.
                if (currentProgress != playStateCode) {
                    playStateCode = currentProgress;
                    purchaseDelayHours = frameCount - 1;
                }
                lastTimeMillis = currentTime;
                String newStr2 = playStateCode + "_" + purchaseDelayHours + "_" + lastTimeMillis;
                // State is saved as code_hours_seconds under the first device's serial, so devices
                // must hold at least one entry.
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(), newStr2);
                return true;
            }
            return false;
        }
        // This is the fresh-window case: a day or more has passed, or no state was stored. The
        // full frameCount is granted and one delay is allowed right away.
        playStateCode = currentProgress;
        purchaseDelayHours = frameCount;
        lastTimeMillis = currentTime;
        String newStr = playStateCode + "_" + purchaseDelayHours + "_" + lastTimeMillis;
        PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(), newStr);
        return true;
    }
    DownloadMsgAdapter downloadMsgAdapter;
    boolean isPlaying;
    float ratio;
    boolean isAudioOn;
    private DevicesPresenter2.DevicesView presenterCallback;
    String selectedSn;

    // Highlights the selected day in the two-week strip; expired days get a yellow background.
    private void refreshDayViews() {
        // Every background is hidden and every label reset to black first, so a previously
        // selected day loses its highlight before the new one is applied.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);
        mDayBG8.setVisibility(View.GONE);
        mDayBG9.setVisibility(View.GONE);
        mDayBG10.setVisibility(View.GONE);
        mDayBG11.setVisibility(View.GONE);
        mDayBG12.setVisibility(View.GONE);
        mDayBG13.setVisibility(View.GONE);
        mDayBG14.setVisibility(View.GONE);

        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));
        mDayTV8.setTextColor(getResources().getColor(R.color.black));
        mDayTV9.setTextColor(getResources().getColor(R.color.black));
        mDayTV10.setTextColor(getResources().getColor(R.color.black));
        mDayTV11.setTextColor(getResources().getColor(R.color.black));
        mDayTV12.setTextColor(getResources().getColor(R.color.black));
        mDayTV13.setTextColor(getResources().getColor(R.color.black));
        mDayTV14.setTextColor(getResources().getColor(R.color.black));

        // Assumes dayEvents2 holds at least 14 entries; a shorter list makes get(i) throw
        // IndexOutOfBoundsException. Each day's date appears once, so normally a single position
        // matches.
        for (int i = 0; i < 14; i++) {
            // TextUtils.isEmpty covers both null and "", so no day is highlighted until a date has
            // been selected.
            if (!TextUtils.isEmpty(selectedDate)
                    && selectedDate.replace("-", "").equals(dayEvents2.get(i).getDate())) {

                // The switch maps list index i to view number i+1; every case does the same work
                // on its own views.
                switch (i) {
                    case 0: {
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));

                        // INVISIBLE rather than GONE keeps the dot's layout space, so the strip
                        // does not shift when the selected day changes.
                        mDot1.setVisibility(View.INVISIBLE);
                        // If isExpire throws for this entry, the catch below falls back to the
                        // blue background, so the day is still highlighted.
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }

                    }
                    break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));

                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white_color));

                        mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }

                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white_color));

                        mDot4.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white_color));

                        mDot5.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }

                        break;
                    case 5: {
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));

                        mDot6.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 6: {
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white_color));

                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 7: {
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white_color));

                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 8: {
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(R.color.white_color));

                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 9: {
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(R.color.white_color));

                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;

                    case 10: {
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(R.color.white_color));

                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 11: {
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(R.color.white_color));

                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 12: {
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(R.color.white_color));

                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 13: {
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white_color));

                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                }
            }
        }
    }

    private void queryVideoCount(String selectTime) {
        // Sends selectTime to getNotificationDetail; the reply's what and obj are passed to
        // onHistoricalMsgReceived unchanged.
        ServerApi.Companion.getInstance().getNotificationDetail(this, selectTime, (what, obj) -> {
            onHistoricalMsgReceived(what, obj);
        });
    }


    // Rebuilds the empty day list (14 or 7 days back from today) and refreshes the matching strip,
    // then again once the server's last days give each day's count.
    private void reloadDayEvents() {
        // Runs on the UI thread, so the lists are replaced and the strip redrawn where views may
        // be touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                int days;
                // The flag is read twice more inside the loop and once after it, so one call
                // always fills and refreshes the same list it created.
                if (isDayLoaded) {
                    dayEvents2 = new ArrayList<>();
                    days = 14;
                } else {
                    dayEvents = new ArrayList<>();
                    days = 7;
                }

                for (int i = days; i > 0; i--) {
                    // The loop runs from i = days down to 1, giving offsets of (i-1) days. With
                    // days = 14, the first entry is 13 days ago and the last is today, so list
                    // order is oldest first. The offset uses int arithmetic: 13 * 86,400,000 =
                    // 1,123,200,000 fits in an int, but any offset of 25 days or more would
                    // overflow.
                    String date = ToastUtils.formatDate(time - (i - 1) * 24 * 60 * 60 * 1000);
                    DayEvent event = new DayEvent();
                    event.setDate(date);
                    // Every rebuilt day starts with a count of zero; this method keeps none of the
                    // earlier counts.
                    event.setCount(0);
                    if (isDayLoaded) {
                        dayEvents2.add(event);
                    } else {
                        dayEvents.add(event);
                    }
                }

                // Only the strip matching the list just rebuilt is refreshed.
                if (isDayLoaded) {
                    refreshTwoWeekDots();
                } else {
                    refreshWeekDots();
                }
            }
        });
        Historical2VideosForPlayOnline.requestDayCounts(this, devices.get(0).getSn(), isDayLoaded, (code, data) -> {
            Historical2VideosForPlayOnline.fillDayCounts((JSONObject) data, isDayLoaded ? dayEvents2 : dayEvents);
            if (isDayLoaded) {
                refreshTwoWeekDots();
            } else {
                refreshWeekDots();
            }
        });
    }


    private void queryMonthEvents(List<Device> boundDevices) {
        String date = "";
        // Months below 10 get a leading zero, so the key is always year plus two month digits:
        // month 7 appends "07" and month 11 appends "11".
        if (calendarMonth < 10) {
            date = calendarYear + "0" + calendarMonth;
        } else {
            date = calendarYear + "" + calendarMonth;
        }

        // Only the first bound device's serial is sent; an empty list throws
        // IndexOutOfBoundsException here.
        String sn = boundDevices.get(0).getSn();
        // The reply for the year-month key is handed to parseDayEvents.
        ServerApi.Companion.getInstance().getVideoRecordsByDate(this, date, sn, (what, obj) -> {
            parseDayEvents(what, obj);
        });
    }

    private void filterMessages(TypeMode mType) {
        // The list is cleared even when allMessages is null or empty, so the screen then shows an
        // empty list but still refreshes the count and adapter.
        filteredMessages.clear();
        if (allMessages != null && allMessages.size() > 0) {
            for (HistoricalMsg msg : allMessages) {
                switch (mType) {
                    // Both branches add the message, so All ignores selectedDevice and keeps every
                    // message.
                    case All:
                        if (selectedDevice != null) {
                            filteredMessages.add(msg);
                        } else {
                            filteredMessages.add(msg);
                        }
                        break;
                    // PIR, Phone and Doorbell share one rule: the type must equal mType, plus a
                    // device-name match when a device is selected. In that case getDeviceName must
                    // not return null. A TypeMode value with no case here adds nothing.
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName()) && msg.getType() == mType) {
                                filteredMessages.add(msg);
                            }

                        } else {
                            if (msg.getType() == mType) {
                                filteredMessages.add(msg);
                            }
                        }
                        break;
                }
            }
        }

        // If filterMessages is already on the UI thread, runOnUiThread runs loadFirstMessage at
        // once, before the click flags below are set. On another thread it is queued and may run
        // later.
        runOnUiThread(() -> {
            loadFirstMessage();
        });
        try {
            // Flags change only when there is something to mark, a current message exists, and
            // select-all is off.
            if (filteredMessages != null && filteredMessages.size() > 0 && currentMsg != null && !allSelected) {

                for (int i = 0; i < filteredMessages.size(); i++) {
                    HistoricalMsg item = filteredMessages.get(i);
                    // The first item is forced to clicked if it was not already. Every other item,
                    // and a first item that was already clicked, is clicked only if it equals
                    // currentMsg. If currentMsg is the third item and the first was unclicked,
                    // both the first and third end up marked.
                    if (i == 0 && !item.isHasClick()) {
                        item.setHasClick(true);
                    } else {
                        item.setHasClick(currentMsg.equals(item));
                    }
                }

            }
        } catch (Exception ex) {

        }

        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), videoCount));

        // The adapter is notified before the covers load, so cover loading works on the list as
        // just filtered.
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }

    private void requestVideos(String selectTime, List<Device> boundDevices, boolean onSound) {
        // Builds a comma-separated serial list: devices with serials S1 and S2 give "S1,S2". An
        // empty device list passes an empty serial list on.
        StringBuilder sb = new StringBuilder();
        for (Device device : boundDevices) {
            // The builder is checked for content so that only the first serial is added without a
            // leading comma.
            if ("".equals(sb.toString())) {
                sb.append(device.getSn());
            } else {
                sb.append("," + device.getSn());
            }

        }
        // The joined serials, the selected time and the sound flag are passed to queryVideos
        // unchanged.
        queryVideos(selectTime, sb.toString(), onSound);
    }



    /**
     * Set together with endDate by queryVideos and reused by queryVideosByType, so page requests
     * always ask for the range of the last fresh query.
     */
    String startDate;


    // Highlights the selected day among the seven shown days.
    private void refreshWeekDays() {

        // Clears every highlight first, so a day that was selected earlier loses its background
        // before the new selection is applied.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        // Resets all seven labels to black; only the matched day is turned white again below.
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));

        // Reads dayEvents.get(0) through get(6), so the list must hold at least seven entries or
        // get throws IndexOutOfBoundsException.
        for (int i=0; i<7; i++) {
            // An empty or null selectedDate skips every cell, which leaves the strip with no
            // highlight at all. The loop does not stop at the first match, so two entries with the
            // same date would both be highlighted.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-","").equals(dayEvents.get(i).getDate())) {

                switch(i) {


                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        // INVISIBLE rather than GONE keeps the dot's layout space, so the cell's
                        // size does not change when the selected day's dot is hidden.
                        mDot1.setVisibility(View.INVISIBLE);

                        // A yellow background marks a day whose DayEvent reports isExpire(), and
                        // blue marks every other day.
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));

                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            // Any exception from isExpire or the drawable lookup still gives the
                            // cell a blue background, so a selected day is never left with a
                            // visible but unstyled highlight.
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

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
                        } catch (Exception e) {
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 2:

                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        mDot3.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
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
                        } catch (Exception e) {
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 5:

                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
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
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                }


            }
        }
    }


    /**
     * Starts a new history query: it records the range, restarts paging at page 1, and hands the
     * server's result code and object to postPlayResponse together with the caller's showSuccess
     * flag.
     */
    private void queryVideos(String startDate, String endDate, boolean showSuccess) {
        this.startDate = startDate;
        // Resetting to page 1 here means a new date range never continues the page count of the
        // previous range.
        this.currentPage=1;

        this.endDate = endDate;

        // Dismisses any pending toast before the request, so an older message does not stay on
        // screen while the new query runs.
        ToastUtils.cancelToast();
        // The callback runs whenever ServerApi invokes it; nothing in this method waits for it,
        // and startDate, endDate and currentPage are already updated by the time it fires.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, startDate, endDate, currentPage, channelIndex, (resultCode, resultObj) ->
                postPlayResponse(showSuccess, resultCode, resultObj));

    }



    /**
     * Requests one page of the range last stored by queryVideos. If queryVideos has not run yet,
     * startDate and endDate are still null when they are sent.
     */
    private void queryVideosByType(int page) {

        this.currentPage=page;
        // Unlike queryVideos, this passes the result to onHistoricalListResponse and does not
        // cancel the toast.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, startDate, endDate, currentPage, channelIndex, (resultCode, resultObj) ->
                onHistoricalListResponse(resultCode, resultObj));
    }




    /**
     * Fills the fourteen-cell strip from dayEvents2, writing each cell's day number and dot, and
     * then calls refreshDayViews.
     */
    private void refreshTwoWeekDots() {
        // Any other size, including an empty list, leaves every label and dot as it was.
        if (dayEvents2.size()==14) {


            // Characters 6 to 7 of the yyyyMMdd date are the day of the month. Parsing drops a
            // leading zero, so a day of "05" is shown as "5". A date shorter than eight characters
            // or with non-digits there throws here, outside any try.
            mDayTV1.setText(""+Integer.parseInt(dayEvents2.get(0).getDate().substring(6,8)));

            // A count of zero leaves the dot's current visibility untouched; it is not hidden
            // here.
            if (dayEvents2.get(0).getCount()>0) {

                mDot1.setVisibility(View.VISIBLE);

             try {
                 // Only this first cell looks at the device: a free-service flag of 1 lets the
                 // expiry flag choose yellow, and any other flag gives blue whatever the expiry.
                 if (devices.get(0).getIsFreeService()==1) {
                     if (dayEvents2.get(0).isExpire()) {
                         mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                     } else {
                         mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                     }
                 } else {
                     mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                 }
             } catch (Exception e) {
                 // An empty or null devices list makes get(0) throw, and this fallback then shows
                 // a blue dot instead of failing the whole refresh.
                 mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));

             }
            }



            // From the second cell on, the dot colour depends only on the day's own expiry flag:
            // yellow when isExpire() is true and blue otherwise, with blue also used if that call
            // throws.
            mDayTV2.setText(""+Integer.parseInt(dayEvents2.get(1).getDate().substring(6,8)));
            if (dayEvents2.get(1).getCount()>0) {

                mDot2.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(1).isExpire()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV3.setText(""+Integer.parseInt(dayEvents2.get(2).getDate().substring(6,8)));

            if (dayEvents2.get(2).getCount()>0) {
                mDot3.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(2).isExpire()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV4.setText(""+Integer.parseInt(dayEvents2.get(3).getDate().substring(6,8)));

            if (dayEvents2.get(3).getCount()>0) {
                mDot4.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(3).isExpire()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV5.setText(""+Integer.parseInt(dayEvents2.get(4).getDate().substring(6,8)));

            if (dayEvents2.get(4).getCount()>0) {
                mDot5.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(4).isExpire()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV6.setText(""+Integer.parseInt(dayEvents2.get(5).getDate().substring(6,8)));

            if (dayEvents2.get(5).getCount()>0) {
                mDot6.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(5).isExpire()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV7.setText(""+Integer.parseInt(dayEvents2.get(6).getDate().substring(6,8)));

            if (dayEvents2.get(6).getCount()>0) {
                mDot7.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(6).isExpire()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            // Cell 8 takes index 7, the first entry of the second week; the following cells keep
            // the same pattern through index 13.
            mDayTV8.setText(""+Integer.parseInt(dayEvents2.get(7).getDate().substring(6,8)));

            if (dayEvents2.get(7).getCount()>0) {
                mDot8.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(7).isExpire()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV9.setText(""+Integer.parseInt(dayEvents2.get(8).getDate().substring(6,8)));

            if (dayEvents2.get(8).getCount()>0) {
                mDot9.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(8).isExpire()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV10.setText(""+Integer.parseInt(dayEvents2.get(9).getDate().substring(6,8)));

            if (dayEvents2.get(9).getCount()>0) {
                mDot10.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(9).isExpire()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV11.setText(""+Integer.parseInt(dayEvents2.get(10).getDate().substring(6,8)));

            if (dayEvents2.get(10).getCount()>0) {
                mDot11.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(10).isExpire()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV12.setText(""+Integer.parseInt(dayEvents2.get(11).getDate().substring(6,8)));

            if (dayEvents2.get(11).getCount()>0) {
                mDot12.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(11).isExpire()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV13.setText(""+Integer.parseInt(dayEvents2.get(12).getDate().substring(6,8)));

            if (dayEvents2.get(12).getCount()>0) {
                mDot13.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(12).isExpire()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV14.setText(""+Integer.parseInt(dayEvents2.get(13).getDate().substring(6,8)));

            if (dayEvents2.get(13).getCount()>0) {
                mDot14.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(13).isExpire()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            // Runs only after all fourteen labels and dots are written, and only when the size
            // check above passed.
            refreshDayViews();
        }
    }
    /**
     * Fills the seven-cell strip from dayEvents, setting each day number and showing a tinted dot
     * for days whose count is above zero, and then applies the selection highlight.
     */
    private void refreshWeekDots() {
        // Exactly seven entries are required; any other size leaves the strip and its highlight
        // unchanged.
        if (dayEvents.size()==7) {


            // Same day-of-month extraction as the two-week strip: the result of substring(6,8) is
            // parsed, so "09" is displayed as "9".
            mDayTV1.setText(""+Integer.parseInt(dayEvents.get(0).getDate().substring(6,8)));

            if (dayEvents.get(0).getCount()>0) {

                mDot1.setVisibility(View.VISIBLE);
                // No try surrounds isExpire in this method, so an exception from it leaves the
                // refresh partly done and propagates to the caller.
                if (dayEvents.get(0).isExpire()) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText(""+Integer.parseInt(dayEvents.get(1).getDate().substring(6,8)));
            if (dayEvents.get(1).getCount()>0) {

                mDot2.setVisibility(View.VISIBLE);

                if (dayEvents.get(1).isExpire()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText(""+Integer.parseInt(dayEvents.get(2).getDate().substring(6,8)));

            if (dayEvents.get(2).getCount()>0) {
                mDot3.setVisibility(View.VISIBLE);
                if (dayEvents.get(2).isExpire()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText(""+Integer.parseInt(dayEvents.get(3).getDate().substring(6,8)));

            if (dayEvents.get(3).getCount()>0) {

                mDot4.setVisibility(View.VISIBLE);

                if (dayEvents.get(3).isExpire()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText(""+Integer.parseInt(dayEvents.get(4).getDate().substring(6,8)));

            if (dayEvents.get(4).getCount()>0) {
                mDot5.setVisibility(View.VISIBLE);
                if (dayEvents.get(4).isExpire()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText(""+Integer.parseInt(dayEvents.get(5).getDate().substring(6,8)));

            if (dayEvents.get(5).getCount()>0) {
                mDot6.setVisibility(View.VISIBLE);
                if (dayEvents.get(5).isExpire()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText(""+Integer.parseInt(dayEvents.get(6).getDate().substring(6,8)));

            if (dayEvents.get(6).getCount()>0) {
                mDot7.setVisibility(View.VISIBLE);


                if (dayEvents.get(6).isExpire()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Must follow the dot pass. refreshWeekDays hides the selected day's dot; calling it
            // first would let the VISIBLE calls above show that dot again underneath the
            // highlight.
            refreshWeekDays();
        }
    }
    boolean selectMode;
    /**
     * Highest position shown so far, which keeps the bar from moving backwards. onStart and
     * onSelect reset it to 0 so a new clip starts from the beginning.
     */
    float lastProgress;
    int cursorCount;
    private TimerTask cursorTask;
    int dayOffset;

    /**
     * Needs currentMsg to be set, because the cache path passed to the constructor is derived from
     * it. Each call builds a new player with the session token and user id, then attaches the
     * listener below.
     */
    void initPlayer(){
        player2 = null;

        player2 = new EZCloudStoragePlayer(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, MediaFileUtils.cacheFilePath(this, currentMsg), false);
        player2.setListener(new cn.coderfly.mediacodec.EZCloudStoragePlayer.Listener() {

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            // Passes 0 as the start value, so checkout progress goes through the same clamping and
            // end-of-clip check as normal playback.
            private void applyProgress(float seconds) {
                updateProgress(seconds, 0.0F);
            }

            @Override
            public void onCached(float sec) {
                cachedProgress = sec;
            }

            @Override
            public void onCheckoutInfo(int i, int i1, float v) {
                // The third argument is taken as the position in seconds and applied on the UI
                // thread.
                runOnUiThread(() -> applyProgress(v));
            }

            // Expects a JSON object with obj_num and a roi array whose entries hold x, y, w, h and
            // conf. Rectangles are drawn only when at least one entry was parsed. A missing key or
            // malformed text throws, is caught and printed, and nothing is drawn.
            @Override
            public void onRenderNNInfo(String nnInfoJson) {
                try {
                    JSONObject localJSONObject = new JSONObject(nnInfoJson);
                    if (localJSONObject.getInt("obj_num") > 0) {
                        List<RectInfo> mRectInfoLists = new ArrayList<>();
                        JSONArray roiArray = localJSONObject.getJSONArray("roi");
                        // With org.json, getJSONArray throws when "roi" is absent rather than
                        // returning null, so a missing array ends up in the catch block.
                        if (roiArray != null && roiArray.length() > 0) {
                            int size = roiArray.length();
                            for (int i = 0; i < size; i++) {
                                RectInfo rectInfo = new RectInfo();
                                JSONObject object = roiArray.getJSONObject(i);
                                rectInfo.setXOffset(object.getInt("x"));
                                rectInfo.setYOffset(object.getInt("y"));
                                rectInfo.setWidthOffset(object.getInt("w"));
                                rectInfo.setHeightOffset(object.getInt("h"));
                                rectInfo.setConf(object.getInt("conf"));
                                mRectInfoLists.add(rectInfo);
                            }
                        }
                        if (mRectInfoLists.size() > 0) {
                            mSurfaceViewDrawShape.drawRects(mRectInfoLists);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlaying(float seconds) {
                // Runs on the UI thread. The cover image still showing from onSelect is hidden one
                // second after frames start arriving.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        // The first callback fixes the base. For example, a first timestamp of
                        // 12.5 and a later one of 15.0 give scrollOffset 2.5. A first timestamp of
                        // exactly 0 leaves the base at 0, so the next callback captures it
                        // instead.
                        if (startPosition == 0.0f) {
                            startPosition = seconds;
                        }
                        scrollOffset = seconds - startPosition;
                        autoHideEnabled = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(scrollOffset, startPosition);
                    }
                });
            }

            @Override
            public void onStart() {
                // Clears the previous clip's base and offsets so the new clip's positions are not
                // measured against old values, then starts the cursor timer.
                startPosition = 0;
                scrollOffset = 0;
                lastProgress = 0;
                playing = true;
                startCursorTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");

            }

            @Override
            public void onComplete() {
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Passes false, while the end check in updateProgress passes true for the same
                // handler.
                onPlaybackStopped(false);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPCMCallback(byte[] bytes, int i, float v) {
                // Samples are written only when a track exists, the buffer is non-empty and the
                // track has not been stopped; anything else is dropped.
                if (audioTrack != null && bytes != null && bytes.length > 0 && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(bytes, 0, bytes.length);

                }
            }

            @Override
            public void onPCMParamCallback(int sampleRate, int channelCount, int bit) {
                // The PCM format arrives through this callback and is used to build the AudioTrack
                // that onPCMCallback writes into.
                initAudioTrack(sampleRate, channelCount, bit);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void onError2() {
        // A listener callback that may arrive off the UI thread, so the connection error toast is
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.playback_connect_error,1);
            }
        });

    }

    /**
     * Clears the buffered value first so the secondary bar starts empty for the new clip.
     */
    void startPlayback() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cachedProgress = 0;
        // Must run before setSurface, because player2 is only assigned inside initPlayer.
        initPlayer();
        player2.setSurface(surface);
        // The second surface is attached only when the first device in the list is dual-camera, so
        // devices must not be empty here.
        if (devices.get(0).getDualcamera()==1){
            player2.setSurface2(playSurface2);
        }

        loadVideo(currentMsg.getFileName(),currentMsg);
        showControls();
        // Controls are shown now and hidden three seconds later by hideControlsTask.
        uiHandler.postDelayed(hideControlsTask, 3000);
        // Stops and clears the detection overlay, then restarts its animation 30 ms later so
        // rectangles from the previous clip are not shown.
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startShapeAnimation();
            }
        }, 30);

    }


    void closePage() {
        finish();
    }

    /**
     * Sets playing to false before stopping. It can be called when no player exists, and it always
     * leaves player2 null.
     */
    protected void releasePlayer() {
        playing = false;
        if (player2 != null){

            player2.stop();
            player2.release();
        }
        player2 = null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        // Only asks the VM to run a collection; the JVM may ignore the request.
        System.gc();
    }

    /**
     * Clamps the position between lastProgress and the clip length in whole seconds, then maps it
     * to percent. For example, with a 20500 ms clip the cap is 20 s, and 20 s gives 20 * 100000 /
     * 20500 = 97.
     */
    void updateProgress(float seconds, float startSeconds) {
        if (autoPlaying) {
            return;
        }
        // the shown position never moves backwards
        if (seconds < lastProgress) {
            seconds = lastProgress;
        }
        lastProgress = seconds;
        int progress;
        if (currentMsg != null) {
            if (seconds > currentMsg.getDuration() / 1000L) {
                seconds = currentMsg.getDuration() / 1000L;
            }
            mTimePro.setText(AppUtils.formatHoursMinutes(seconds));
            // For example, 5 s of a 20000 ms clip gives 5 * 1000 * 100 / 20000 = 25.
            progress = (int) (seconds * 1000.0F * 100.0F / currentMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            progress = 0;
        }
        // Negative buffered values show as 0 and values over 100 are capped, so the secondary bar
        // stays within 0 to 100.
        int cached = (int) (cachedProgress * 100.0F);
        if (cached < 0) {
            cached = 0;
        }
        mPlayProgressBar.setSecondaryProgress(cached > 100 ? 100 : cached);
        mPlayProgressBar.setProgress(progress > 100 ? 100 : progress);
        String timeText = mTimePro.getText().toString();
        String durationText = mDuration.getText().toString();
        // playback has ended once the bar is full or the elapsed time reaches the duration
        if (mPlayProgressBar.getProgress() == 100 || !TextUtils.isEmpty(durationText) && durationText.equals(timeText)) {
            onPlaybackStopped(true);
        }
    }

    @OnClick(R.id.select_back)
    void back() {
        closePage();
    }

    /**
     * Clears the queue first so repeated taps never add a message twice. With no filtered messages
     * it returns and leaves the queue empty.
     */
    @OnClick(R.id.close_frame)
    void allDownload() {
        downloadQueue.clear();
        if (filteredMessages == null || filteredMessages.size() < 1) {
            return;
        }
        for (HistoricalMsg copyMsgSafe : filteredMessages) {
            if (copyMsgSafe.isCheck()) {
                downloadQueue.add(copyMsgSafe);
            }
        }
        if (downloadQueue.size() > 0) {

            // Dismissing the dialog empties the queue, so downloadAndContinue works only from what
            // is still queued.
            DownloadDialog.show(this, downloadAdapter = new DownloadMsgAdapter(this, downloadQueue), new DownloadDialog.DownloadCallback() {
                @Override
                public void onDismiss() {
                    downloadQueue.clear();
                    DownloadDialog.dismissDialog();
                }
            });
            clickedMsg = downloadQueue.get(0);
            downloadAndContinue();

        }


    }

    @Override
    public void onDownload(HistoricalMsg historicalMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionUtils.INSTANCE.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //没有相册的权限
            ToastUtils.showToastById(this, R.string.open_album_authority, Toast.LENGTH_LONG);
            PermissionUtils.INSTANCE.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isFirstVisit = false;
            new Handler().postDelayed(() -> setRefreshPending(), 200);
        } else {
            delayHandler.removeCallbacks(progressRunnable);
            if (!historicalMsg.isExpire() && historicalMsg.isVip() ) {
                clickedMsg = historicalMsg;
                playOrDownloadCurrent();
            } else {
                openPurchase(false);
            }
        }
        mSurfaceViewDrawShape.setRunning(false);
    }

    @OnClick(R.id.action_date_views)
    void clickActionViewsDate() {
        // Cancels any touch in progress on the list before the calendar dialog opens over it.
        cancelRecyclerTouch(binding.recyclerView);
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @OnClick(R.id.delete_frame)
    void clickDelete() {
        // Nothing is deleted unless the positive button is pressed; cancel only dismisses the
        // dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        // 确定按钮
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteChecked();
                        dialog.dismiss();
                    }
                });
        // 取消按钮
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onShare(HistoricalMsg msg) {
        // Collapses the date indicator if it was open before the confirm dialog is shown.
        if (dateExpanded) {
            dateExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(msg);
    }

    @Override
    public void onSelect(HistoricalMsg message) {
        if (dateExpanded) {
            dateExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        lastProgress = 0;
        autoPlaying = false;
        if (isSeeking) {
            message.setCheck(!message.isCheck());
            message.setHasClick(message.isCheck());

            checkedCount += message.isCheck() ? 1 : -1;
            adapter.notifyDataSetChanged();
            allSelected = areAllChecked();

            if (allSelected) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
            // indexOf matches by equals. The timeline item is taken at the same index, so
            // timelineItems must run parallel to filteredMessages.
            int messageIndex = filteredMessages.indexOf(message);
            selectedTimes.add(message.getTimePopular());
            if (messageIndex != -1) {
                selectedItems.add(timelineItems.get(messageIndex));

            }

        } else {
            // Taps within 600 ms of the last accepted one are ignored, and only accepted taps move
            // lastClickTime. For example, taps at 1000 and 1400 ms count once, while a tap at 1700
            // ms is accepted.
            if (System.currentTimeMillis() - lastClickTime < 600
            ) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            if (message.isExpire() || !message.isVip() ) {
                openPurchase(false);
            } else {
                // Dual-camera devices use a separate activity, which receives a copy of the device
                // list and the message. This method returns before any single-surface setup
                // happens.
                if (devices.get(0).getDualcamera()==1){
                    downloading = true;
                    Intent mIntent = new Intent(Historical2ChannelVideosForPlayOnline.this, HistoryVideoForTwoCameraPreviewActivity.class);
                    mIntent.putExtra(DoorbellApplication.DEVICE_LIST_KEY, new ArrayList<>(devices));
                    mIntent.putExtra("history", message);
                    startActivity(mIntent);
                    return;
                }
                if (mImageViewPlayImg.getVisibility() == View.GONE) {
                    mImageViewPlayImg.setVisibility(View.VISIBLE);

                }
                if (message.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] imageData = AppUtils.readFileBytes(message.getCoverPicPath());
                    if (imageData != null && imageData.length > coverHeader.length) {
                        // the cover file starts with a header that is skipped before decoding
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, coverHeader.length,
                                imageData.length - coverHeader.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                }
                playing = false;
                int messageIndex = filteredMessages.indexOf(message);
                lastClickIndex = messageIndex;
                lastIndex = messageIndex;
                if (messageIndex != -1){
                    // The cursor only moves when the clip is found in the filtered list.
                    binding.timeRuler.setCursorTimeValue(timelineItems.get(messageIndex).getStartMillis());
                }
                loadCredentials(message);
            }
        }

    }

    @OnClick(R.id.select_all)

    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (int dex = 0; dex < filteredMessages.size(); dex++) {
            HistoricalMsg mm = filteredMessages.get(dex);
            if (dex != 0) {
                mm.setHasClick(allSelected);

            }
            mm.setCheck(allSelected);
        }
        checkedCount = allSelected ? filteredMessages.size() : 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * The three selection lists are cleared first so they reflect only this pass. Checked file
     * names are joined with commas, for example a.mp4,b.mp4. A clip the user does not own blocks
     * the delete first, then the clip currently playing, and only then is a non-empty request
     * sent.
     */
    void deleteChecked() {
        selectedMsgs.clear();
        selectedTimes.clear();
        selectedItems.clear();
        boolean delSharePwd = false;
        boolean delPlaying = false;
        final StringBuilder buf = new StringBuilder();
        for (int dex = 0; dex < filteredMessages.size(); dex++) {
            HistoricalMsg aa = filteredMessages.get(dex);
            if (aa.isCheck()) {
                if (!aa.isOwner()) {
                    delSharePwd = true;
                }
                if ("".equals(buf.toString())) {
                    buf.append(aa.getFileName());
                } else {
                    buf.append("," + aa.getFileName());
                }
                if (player2 != null && playing && aa.equals(currentMsg)) {
                    delPlaying = true;
                }
                selectedTimes.add(aa.getTimePopular());
                // Uses the message's index in allMessages, which timelineItems runs parallel to.
                selectedItems.add(timelineItems.get(allMessages.indexOf(aa)));
                selectedMsgs.add(aa);
            }
        }
        if (delSharePwd) {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_not_delete,0);
        } else if (delPlaying) {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_play_del,0);
        } else if (!selectedMsgs.isEmpty()) {
            ProgressDialogs.show(this, R.string.loading);
            fetchCloudCredentials(buf.toString());
        } else {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_delete_tips,0);
        }
    }

    @OnClick(R.id.select_btn)
    void clickSelectBtn() {
        toggleEditMode();
    }

    @OnClick(R.id.category_all)
    void clickActionDevicesAll() {
        selectTypeFilter(R.id.type_all);
    }

    @OnClick(R.id.category_phone)
    void clickActionDevicesPhone() {
        selectTypeFilter(R.id.type_phone);
    }

    @OnClick(R.id.category_doorbell)
    void clickActionDevicesDoor() {
        selectTypeFilter(R.id.type_doorbell);
    }

    @OnClick(R.id.category_pir)
    void clickActionDevicesPir() {
        selectTypeFilter(R.id.type_pir);
    }

    @Override
    public void onDeviceSelected(int deviceIndex) {
        if (deviceIndex == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            selectedDevice = devices.get(deviceIndex - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }

        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        filterMessages(typeMode);
    }

    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {
        // With one device or none, the panel never opens.
        if (devices.size() <= 1) {
            return;
        }
        if (mCategoryViews.getVisibility() == View.VISIBLE) {
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            // Opening the device panel hides the calendar and resets the date arrow, so only one
            // dropdown is open at a time.
            mCategoryViews.setVisibility(View.VISIBLE);
            mCalendarViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
    }

    @OnClick(R.id.cloud_btn)
    void clickCloudBtn() {
        openPurchase(false);
    }

    @OnClick(R.id.customer_service_btn)
    void clickServiceBtn() {
        openCustomerService();
    }

    @OnClick(R.id.download)
    void clickDownload() {
        playOrDownloadCurrent();
    }

    @OnClick(R.id.fullscreen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        // Landscape switches to portrait; any other requested orientation, including unspecified,
        // switches to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

    }

    @OnClick(R.id.action_calendar_last)
    void eventMonthLastClick() {
        // Moves the inline calendar's selection back by one day; the next handler moves it forward
        // by one.
        mCalendar.moveToPreviousDay();
    }

    @OnClick(R.id.action_calendar_next)
    void eventMonthNextClick() {
        mCalendar.moveToNextDay();
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        // The fourteen day buttons map to zero-based indices 0 to 13 for onDaySelected.
        onDaySelected(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        onDaySelected(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        onDaySelected(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        onDaySelected(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        onDaySelected(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        onDaySelected(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        onDaySelected(6);
    }

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        onDaySelected(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        onDaySelected(8);

    }

    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        onDaySelected(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        onDaySelected(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        onDaySelected(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        onDaySelected(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        onDaySelected(13);
    }

    @Override
    public void onPercent(int percentInt) {
        runOnUiThread(()->updateDownloadProgress(percentInt));

    }
    /**
     * Index into the current clip list, used together with playCount.
     */
    int playIndex;
    int playCount;
    boolean isLoading;
    /**
     * Stream header prefix; onResume skips its length before decoding a cover image, so it must be
     * set before that branch runs.
     */
    byte[] header;
    HistoricalMsg selectedMsg;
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
    @OnClick(R.id.click_view)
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


        ViewGroup.LayoutParams layoutParams = binding.recyclerView.getLayoutParams();
        // Right panel width is the screen width times (1 − (ruler baseline + 0.05)); for example,
        // 1080 wide with a 0.3 baseline gives 1080 × 0.65 = 702.
        layoutParams.width = (int) (ToastUtils.getScreenWidth(this)
                * (1.0f - (binding.timeRuler.getBaselinePositionPercentage() + 0.05f)));
        binding.recyclerView.setLayoutParams(layoutParams);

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
        stopCursorTimer();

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
            String[] pathParts = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);

            String coverSuffix;
            // Known extensions are replaced by .livehome. For example, device "SN1" with
            // "dir/NAME.ts2" gives cover "SN1NAME.livehome" and second-camera cover
            // "SN1NAME-2.livehome". Other names are cut at their first dot and get no extension; a
            // name without a dot makes substring throw, and the record becomes null.
            if (pathParts[pathParts.length - 1].contains(".v6ts")) {
                coverSuffix = pathParts[pathParts.length - 1].replace(".v6ts", ".livehome");
            } else if (pathParts[pathParts.length - 1].contains(".ts2")) {
                coverSuffix = pathParts[pathParts.length - 1].replace(".ts2", ".livehome");
            }
            else if (pathParts[pathParts.length - 1].contains(".ts4")) {
                coverSuffix = pathParts[pathParts.length - 1].replace(".ts4", ".livehome");
            }
            else if (pathParts[pathParts.length - 1].contains(".js2")) {
                coverSuffix = pathParts[pathParts.length - 1].replace(".js2", ".livehome");
            } else if (pathParts[pathParts.length - 1].contains(".mAudioTS")) {
                coverSuffix = pathParts[pathParts.length - 1].replace(".mAudioTS", ".livehome");
            }else {
                int posit = pathParts[pathParts.length - 1].indexOf(".");
                coverSuffix = pathParts[pathParts.length - 1].substring(0, posit);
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
            if (pathParts[pathParts.length - 1].contains(".v6ts")) {
                timeName = pathParts[pathParts.length - 1].replace(".v6ts", "");
            } else if (pathParts[pathParts.length - 1].contains(".ts2")) {
                timeName = pathParts[pathParts.length - 1].replace(".ts2", "");
            }
            else if (pathParts[pathParts.length - 1].contains(".ts4")) {
                timeName = pathParts[pathParts.length - 1].replace(".ts4", "");
            }else if (pathParts[pathParts.length - 1].contains(".mAudioTS")) {
                timeName = pathParts[pathParts.length - 1].replace(".mAudioTS", "");
            }else if (pathParts[pathParts.length - 1].contains(".js2")) {
                timeName = pathParts[pathParts.length - 1].replace(".js2", "");
            }
            else {
                int posit = pathParts[pathParts.length - 1].indexOf(".");
                timeName = pathParts[pathParts.length - 1].substring(0, posit);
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
    ImageView cover;
    Dialog dialog;
    TextView loadingtext;
    TextView statusText;
    ImageButton close;
    SurfaceHolder holder;
    HistoryTsMuxer muxer;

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
        // Returns without downloading anything when ApiUrls.eventSecurityToken is empty.
        if (ApiUrls.eventSecurityToken.equals("")) return;

        // The provider is built from the ApiUrls session values in this order. One client, bound
        // to the message's endpoint, is shared by both threads.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider( ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken );
        OSSClient oss = new OSSClient(getApplicationContext(),  msg.getEndpoint(), provider);

        // The two threads run at the same time, one for the url object and one for the home
        // object. Nothing here waits for either one to finish.
        CoverDownloadThread downloadThread = new CoverDownloadThread( this, oss, msg, url );
        downloadThread.start();

        Cover2DownloadThread downloadThread2 = new Cover2DownloadThread( this, oss, msg, home );
        downloadThread2.start();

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
            OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider( ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken );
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
                    boolean complete = false;
                    try {
                        outStream = new FileOutputStream(file);
                        int total = 0;
                        while (true) {
                            int len = inputStream.read(buffer);
                            if (len == -1) {
                                complete = true;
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
                        if (!complete && file.exists()) {
                            file.delete();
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
                    tsMuxer.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(Historical2ChannelVideosForPlayOnline.this, currentMsg));
                    dialog.dismiss();
                }

                deviceSn = intent.getStringExtra( "sn" );
                Intent telegramIntent = new Intent(Historical2ChannelVideosForPlayOnline.this, IncomingTelegram.class);
                telegramIntent.putExtra("sn", deviceSn);
                startActivity(telegramIntent);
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

        // The receiver is registered as not exported (RECEIVER_NOT_EXPORTED from API 33,
        // ContextCompat below), so broadcasts from other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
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
            codec.release();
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
