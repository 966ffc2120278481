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
/*
 * Shows a doorbell's cloud-stored history videos for a chosen day, and lets the user play, edit
 * and download them. Video-list replies arrive off the UI thread and are posted to it. There they
 * are parsed into allMessages and the trial-storage segmentList, then filtered into dayMsgs, which
 * the adapter shows. Before playback, storage credentials for the first record are either fetched
 * again, when that record has expired, or reloaded from preferences, and are then copied into
 * ApiUrls. Shared flags such as isQueryPending, isCloudMode, active and isDragging decide
 * when the loading dialog closes, whether the cover is applied once, and which day strip is used.
 * Download progress and completion update either a single-item dialog or a batch list that moves
 * on item by item.
 */
/*
 * Builds a strip of day cells ending today, marks the selected day, and gets storage credentials
 * before a recorded message is played. buildDayList makes 7 or 14 DayEvent cells, depending on
 * isDragging, and hands them to a refresh method. updateDayBackgrounds then reads twoWeekEvents to
 * highlight the cell that matches selectedDate. resetDateViews collapses the calendar, clears the
 * loaded messages and starts loading the chosen day, while refreshDateLabels writes a year/month
 * title instead. loadAccessToken puts credentials into static ApiUrls fields, from the server or
 * from the preference cache, before it calls playHistoricalMsg, so playback always comes after
 * those fields are set.
 */
/*
 * Drives a screen of history messages for one device. It fetches seven and fourteen per-day
 * summaries from ServerApi, parses each into a DayEvent and highlights the selected day in a row
 * of seven day cells. filterMessages narrows allMessages into dayMsgs by message type and device
 * name, re-marks the selected message and refreshes the adapter. checkPurchaseDelay meters a quota
 * held in frameWidth, frameHeight and playPosition, which is also written to preferences per
 * device serial. currentDevice must be set before either loader runs, and weekEvents must hold
 * seven entries before updateDayViews runs.
 */
/*
 * An activity that shows a calendar with marked days and a strip of seven or fourteen day cells
 * with event dots, and requests recordings from the server for a set of devices. Device serial
 * numbers are joined into one comma-separated string and sent through ServerApi, whose
 * ValueListener callbacks fill dateStrings and move calendar updates onto the UI thread. A
 * playback query starts at page 1 in startPlaybackRequest, which saves the date, serials and page
 * in fields; setPlaybackMode reuses those fields to fetch other pages, so it must run after that
 * first request. adjustVideoLayout sizes the surface, placeholder image and overlay to the video's
 * aspect ratio. The handler hides the play controls three seconds after they are shown, but only
 * while playing is true.
 */
/*
 * Shows a device's recorded doorbell events for one selected day, lets the user play them, save
 * them to the gallery, and jump to purchase or customer-service screens. initViews builds today's
 * date, the list adapters and the calendar listeners, and initData loads the day's records on a
 * background thread and restores saved playback values. The field dayMsgs feeds the visible list
 * and cover loading, while allMessages and cacheMsgList hold the same message objects for the
 * download flags and the batch download list. Saving either copies an existing local recording to
 * the gallery or asks the HistoryTsMuxer in downloadManager to fetch it, which this activity
 * listens to as a TsMuxerListener.
 */
/*
 * Plays recorded doorbell clips from cloud storage and manages the list of them: filtering by
 * event type, multi-select deletion, and sharing. parseMsg turns each server JSON record into a
 * HistoricalMsg, deriving its cover path, time and download state from the file name. playMsg
 * tears down any previous player and pending download, then starts a new EZCloudStoragePlayer. A
 * Timer task and updateProgress both drive the progress bar and end playback once the clip's
 * duration is reached. Callbacks from background threads are moved onto the UI thread before they
 * touch views or lists.
 */
/*
 * Lists a day's historical doorbell event clips, filtered by device and event type, and plays the
 * chosen clip in an embedded player. Tapping a clip shows its cover image and hands off to
 * loadAccessToken. playVideo then feeds the clip's bytes into EZCloudStoragePlayer, either from a
 * disk cache or from an OSS object stream that is written to that cache as it plays. Edit mode
 * lets the user check clips for bulk download through DownloadDialog or for deletion, with
 * checkedCount and allChecked tracking the selection. Changing orientation switches between the
 * portrait list layout and a full-screen landscape player.
 */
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
import androidx.core.content.ContextCompat;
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
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.ToastUtils;
import app.api.ServerApi;
import app.api.ValueListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sku.list.CloudSegment;
import app.util.ApiUrls;
import app.controller.HistoryController;
import app.model.HistoryEntry;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.ViewGroup;
import app.util.ScreenUtils;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;
import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import app.util.PermissionUtils;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import butterknife.OnClick;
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
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import butterknife.ButterKnife;
import com.garmelix.doorbell.bean.RectInfo;
import app.util.ActivityStack;

/**
 * Implements the listener interfaces of HistoricalMsgAdapter, DeviceFilterAdapter and
 * HistoryTsMuxer, so one instance can be passed wherever any of those three listener types is
 * expected.
 */
/**
 * Registers itself as the listener for message actions from HistoricalMsgAdapter, device
 * selections from DeviceFilterAdapter and events from HistoryTsMuxer.
 */
/**
 * Acts as listener for message actions, device selection and TsMuxer events, so the adapters and
 * HistoryTsMuxer call back into this activity.
 */
/**
 * Implements the listener interfaces of the message adapter, the device filter adapter and
 * HistoryTsMuxer, so this activity receives their callbacks directly.
 */
/**
 * 历史录像播放界面
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener,
        DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    LinearLayoutManager videoLayoutManager;
    /**
     * progressTimer and progressTask are created and cleared together; stopProgressTimer acts only
     * when both are set.
     */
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
    /**
     * 新事件对应的设备sn码
     */
    String deviceSn;
    HistoryTsMuxer tsMuxer;
    AlertDialog alertDialog;
    Dialog tipDialog;
    private Animation loadingAnimation;
    DownloadMsgAdapter downloadAdapter;
    OSSAsyncTask ossTask;
    int dayIndex;
    /**
     * Created in the PCM parameter callback and written from the PCM callback; it stays null until
     * the stream's parameters arrive.
     */
    /**
     * Audio output for playback, kept as a field alongside the player.
     */
    AudioTrack audioTrack;
    int deviceIndex;
    /**
     * First row of days, always made visible by resetDateViews.
     */
    @BindView(com.dravivia.garmelix.R.id.days_views)
    LinearLayout daysViews;
    /**
     * Second row of days, which resetDateViews reveals only when isDragging is true.
     */
    @BindView(com.dravivia.garmelix.R.id.days_views2)
    LinearLayout daysViews2;
    /**
     * Month navigation arrows, made invisible whenever resetDateViews collapses the calendar.
     */
    @BindView(com.dravivia.garmelix.R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(com.dravivia.garmelix.R.id.event_month_next)
    ImageButton eventMonthNext;
    /**
     * Given the video's fixed buffer size in adjustVideoLayout when not null; the second holder is
     * resized only when the first device reports dual camera.
     */
    SurfaceHolder surfaceHolder;
    /**
     * The selected event; it supplies the cache, cover and recording paths, the file name to load,
     * and the VIP and expiry checks in playOrPause.
     */
    /**
     * Clip being played; cleared when a delete removes it.
     */
    HistoricalMsg currentMsg;
    /**
     * surface is filled only in surfaceCreated, and playVideo passes it to the player, so playback
     * relies on the surface having been created first.
     */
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
     * mDayBG1 binds day_bg, with no numeric suffix, unlike the other thirteen highlights.
     */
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
    /**
     * Second-week highlights for indices 7 to 13; mDayBG8 binds day_bg8, without the underscore
     * the others use.
     */
    @BindView(com.dravivia.garmelix.R.id.day_bg8)
    ImageView mDayBG8;
    @BindView(com.dravivia.garmelix.R.id.day_bg_9)
    ImageView mDayBG9;
    /**
     * First-week labels: day_1 to day_7 pair by position with the day_bg views, dot_1 to dot_7 and
     * twoWeekEvents indices 0 to 6.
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
    /**
     * Second-week labels, paired with twoWeekEvents indices 7 to 13.
     */
    @BindView(com.dravivia.garmelix.R.id.day_8)
    TextView mDayTV8;
    @BindView(com.dravivia.garmelix.R.id.day_9)
    TextView mDayTV9;
    /**
     * Per-day markers; updateDayBackgrounds hides the one under the selected cell.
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
    //播放的surface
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
    /**
     * Runs hideControlsTask after a delay; showControlsAutoHide removes any pending run before
     * posting a new one.
     */
    Handler handler;
    Handler delayHandler;
    /**
     * The first two are configured limits (hours per period, uses per period); frameWidth,
     * frameHeight and playPosition are the live period length, remaining uses and period start in
     * epoch seconds.
     */
    /**
     * Written only by the presenter callback's onStateChanged, together with secondaryState, and
     * both can be updated on whatever thread the presenter calls from.
     */
    int purchaseDelayHours;
    int purchaseDelayCount;
    int progressValue;
    /**
     * Restored from the saved purchase-delay preference in initData, together with frameWidth and
     * frameHeight.
     */
    long playPosition;
    long lastClickTime;
    int frameCount;
    /**
     * True while the player is running; onStart and onPlaying set it, and pausing in playOrPause
     * clears it.
     */
    /**
     * Read by the Timer thread in startProgressTimer and cleared first in releasePlayer, so
     * counting stops before the player is released.
     */
    /**
     * Controls auto-hide: when false, showControlsAutoHide leaves the controls on screen with no
     * timer.
     */
    boolean playing;
    boolean isFullScreen;
    /**
     * Set to true in initViews when service purchase is enabled, and reset to false by the
     * five-second timer started in initData.
     */
    boolean isCloudMode;
    /**
     * While true, the play button calls loadAccessToken instead of toggling pause; onPlaying
     * clears it once playback reports a position.
     */
    /**
     * Set true by resetPlayback, so the next playback starts from a freshly reset state.
     */
    boolean isFirstLoad;
    /**
     * While true, parseMsg creates each new record already checked and in edit mode, and raises
     * checkedCount.
     */
    boolean allChecked;
    /**
     * allMessages holds every loaded record; dayMsgs is the subset shown for the current day and
     * type, and it is what selection and deletion iterate.
     */
    /**
     * allMessages is the full source list and dayMsgs is the filtered view the adapter shows;
     * dayMsgs must be non-null before filterMessages, which clears it first.
     */
    /**
     * Both lists are emptied together by resetDateViews before a new day is requested.
     */
    /**
     * Holds every parsed record for the current query. A polling reply replaces its contents,
     * while other replies append to it.
     */
    List<HistoricalMsg> allMessages;
    /**
     * 设备列表
     */
    /**
     * Device list that selectType passes to loadMessages; when it is null, reloading is skipped.
     */
    /**
     * Element 0 sets the dual camera surface size and the first day's dot colour, so this list
     * must be non-empty before adjustVideoLayout runs.
     */
    private List<Device> devices;
    /**
     * Filled by deleteChecked and consumed by onDeleteFinished, which removes these records from
     * both lists.
     */
    private List<HistoricalMsg> checkedMsgs;
    /**
     * Current filter set by selectType and reused by refreshByType and onDeleteFinished.
     */
    private TypeMode typeMode;
    boolean loadingMsg;
    boolean allLoaded;
    /**
     * Replaced as a whole only when the SKU list arrives with code 0 and a non-null list; any
     * other result leaves the previous contents in place.
     */
    private List<SkuItem> historyItems;
    /**
     * onDestroy calls disconnectBilling inside the same try as unregisterReceiver, so an exception
     * from the unregister call skips the disconnect.
     */
    private DevicesPresenter2 devicesPresenter;
    private Device selectedDevice;
    boolean isDeviceSelected;
    List<String> selectedSns;
    /**
     * Its length is the number of bytes skipped at the start of the cover file before the bitmap
     * is decoded.
     */
    /**
     * Only its length is used here, as the number of bytes to skip at the start of a cover file
     * before the image data.
     */
    /**
     * Only its length is used here: that many leading bytes are skipped in a cover file before the
     * image is decoded.
     */
    byte[] coverHeader;
    /**
     * Each SimpleDateFormat here is a shared, mutable instance that is not thread-safe, so it
     * should be used from one thread at a time. Locale.US keeps digits and separators ASCII
     * whatever the device locale is.
     */
    SimpleDateFormat fileDateFormat;
    SimpleDateFormat popularDateFormat;
    /**
     * Rebuilt from the reply's trial_cloud_storage array on every video-list response, so it never
     * mixes offers from earlier replies.
     */
    ArrayList<CloudSegment> segmentList;
    long recordTotalDuration;
    /**
     * Set per type in selectType: All gives 0, Phone 1, PIR 2, Doorbell 3.
     */
    /**
     * Passed unchanged to every getPlaybackUrlV2 call, for both the first page and later pages.
     */
    private int retryCount;
    boolean autoPlay;
    /**
     * Set to true only in onSkuListLoaded, immediately before the cloud-service dialog is
     * requested.
     */
    boolean purchaseDialogShown;
    /**
     * Set from the UI when playback is handed to the two-camera preview; onPause reads it to keep
     * this screen alive.
     */
    /**
     * Written before another activity is launched and may be read from other threads, hence
     * volatile.
     */
    /**
     * Volatile like decoding, so a cancel flag set on one thread is seen by a loop or task
     * checking it on another thread.
     */
    volatile boolean isCancelled;
    String currentFileName;
    /**
     * new event bd
     */
    EventReceiver eventReceiver;
    float voice;
    boolean surfaceReady;
    /**
     * Last video size passed to adjustVideoLayout, stored even when that call returns early.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Posted on handler 3000 ms after playVideo starts; playOrPause removes it on pause so the
     * controls stay visible while paused.
     */
    private Runnable hideControlsTask;
    boolean calendarShown;
    List<DayEvent> monthEvents;
    /**
     * Must hold exactly seven entries (fourteen for twoWeekEvents), or the refresh methods do
     * nothing; each date is yyyyMMdd, and characters 6 to 8 give the day.
     */
    /**
     * Filled by the loaders from server responses; they are reassigned, not cleared, on each load.
     */
    /**
     * The seven cells that buildDayList builds when isDragging is false, oldest first with today
     * last.
     */
    List<DayEvent> weekEvents;
    int pageSize;
    private long lastTouchTime;
    float playStartPosition;
    float playElapsed;
    float moveDistance;
    private long hideDelay;
    /**
     * Runs on delayHandler; it is removed before goPurchase in playOrPause and again in onDestroy.
     */
    private Runnable hideControlsTask2;
    boolean destroyed;
    SimpleDateFormat dateFormat;
    /**
     * The records shown for the selected day. The adapter is notified after each change, and
     * download completion marks items in it.
     */
    List<HistoricalMsg> dayMsgs;// 当天selectedDate历史消息
    HistoricalMsg pendingMsg;
    /**
     * Starts true and is cleared by both onQueryFinished and onSkuListLoaded, so either presenter
     * result ends the pending state.
     */
    boolean isQueryPending;
    private DevicesPresenter2.DevicesView callback;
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
        delayHandler = new Handler();
        purchaseDelayHours = 0;
        purchaseDelayCount = 0;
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
        devices = new ArrayList<>();
        checkedMsgs = new ArrayList<>();
        cacheMsgList = new ArrayList<>();
        typeMode = TypeMode.All;
        loadingMsg = false;
        allLoaded = false;
        historyItems = new ArrayList<>();
        devicesPresenter = null;
        selectedDevice = null;
        isDeviceSelected = false;
        selectedSns = new ArrayList<>();
        // String.getBytes() without an argument encodes with the platform default charset, so the
        // resulting bytes depend on that charset for any non-ASCII text.
        coverHeader = new String("LiveHome").getBytes();
        // The full date-time pattern, the hour-minute pattern and the date-only pattern are fixed
        // at construction. For example, a parse of "2020-01-02 03:04:05" succeeds only with the
        // first format.
        fileDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        popularDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        segmentList = new ArrayList<>();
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
        playStartPosition = 0.0F;
        playElapsed = 0.0F;
        moveDistance = 0.0F;
        hideDelay = 5000L;
        // Like hideControlsTask, this is one reusable Runnable that only forwards to
        // checkPlayTimeout.
        hideControlsTask2 = new Runnable() {
            @Override
            public void run() {
                HistoricalVideosForPlayOnline.this.checkPlayTimeout();
            }
        };
        destroyed = false;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dayMsgs = new ArrayList<>();
        pendingMsg = null;
        isQueryPending = true;
        // The presenter calls into these methods, and the UI work is wrapped in runOnUiThread.
        // runOnUiThread runs the block at once if the call is already on the UI thread, and
        // otherwise queues it.
        callback = new DevicesPresenter2.DevicesView() {
            @Override
            public void onResult(int code, @Nullable List<SkuItem> list) {
                HistoricalVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                    }
                });
                HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                // Cleared on the calling thread right away, without waiting for the dismiss posted
                // above to run.
                activity.isQueryPending = false;
                // code 100 closes the screen
                if (code == 100) {
                    activity.finish();
                }
            }

            @Override
            public void onPopupConfig(int first, int second) {
                HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                activity.purchaseDelayHours = first;
                activity.purchaseDelayCount = second;
            }

            @Override
            public void onSkuDetails(int code, @Nullable List<SkuItem> list) {
                // Both checks are needed: a non-zero code or a null list keeps the old items, and
                // the UI block below still runs in either case.
                if (code == 0 && list != null) {
                    HistoricalVideosForPlayOnline.this.historyItems.clear();
                    HistoricalVideosForPlayOnline.this.historyItems.addAll(list);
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
                        if (available && HistoricalVideosForPlayOnline.this.historyItems.size() > 0) {
                            HistoricalVideosForPlayOnline activity = HistoricalVideosForPlayOnline.this;
                            activity.purchaseDialogShown = true;
                            // The dialog receives the shared items list itself, deviceList.get(0)
                            // as the device and the current presenter reference.
                            HistoricalVideoPlayer.showCloudServiceDialog(activity, activity.historyItems,
                                    HistoricalVideosForPlayOnline.this.devices.get(0),
                                    HistoricalVideosForPlayOnline.this.devicesPresenter, available);
                        }
                    }
                });
                // Runs on the callback thread after the UI block has only been queued, so the flag
                // can already be false while the dialog has not yet appeared.
                HistoricalVideosForPlayOnline.this.isQueryPending = false;
            }

            // Left empty, so purchase updates reported through this callback change no state of
            // the activity.
            @Override
            public void onServiceInfo(@NonNull String text, int first, int second, int third, int fourth) {}

            // Also empty: a loaded purchase list and its flag are ignored, and items is not
            // touched here.
            @Override
            public void onProductsLoaded(@NonNull List<SkuItem> list, boolean flag) {}
        };
        selectedStartTime = "";
        selectedEndTime = "";
        selectedYear = 0;
        selectedMonth = 0;
        selectedDay = 0;
    }


    /**
     * A negative value, together with a non-empty currentDate, triggers one extra
     * requestRecordList call after a list reply; isDeviceSelected keeps that call to one.
     */
    int pageIndex;
    /**
     * Year and month that loadCalendarDays combines into a yyyyMM query, with the month
     * zero-padded to two digits.
     */
    /**
     * Year and month printed as they are by refreshDateLabels, with a leading zero added only when
     * the month is below 10.
     */
    int currentYear;
    int currentMonth;

    HistoricalMsg selectedMsg;
    /**
     * True while the month calendar panel is open; resetDateViews sets it back to false when it
     * collapses the panel.
     */
    /**
     * True while the month calendar is open; toggleEditMode collapses it and clears the flag
     * before switching edit mode.
     */
    boolean calendarExpanded;
    boolean editMode;


    private Animation progressAnimation;
    /**
     * Set by applyCoverAndDuration the first time it picks dayMsgs[0] as currentMsg, so the cover
     * and duration are applied only once.
     */
    boolean active;
    /**
     * The chosen day with dash separators. resetDateViews shows it with slashes and passes it to
     * startPlayback with the dashes removed, and updateDayBackgrounds compares the dash-free form
     * with each DayEvent date.
     */
    private String selectedDate;
    DownloadMsgAdapter cloudHelper;


    boolean isForeground;
    /**
     * The download dialog and its views, which onFileReady switches to the done state before
     * closing.
     */
    Dialog dialog;
    CircleProgressBar circleProgress;
    TextView dateText;

    public final String TAG = ">>>*HMS";
    /**
     * Written from background threads when a playback feed ends, hence volatile.
     */
    private volatile boolean downloading;
    int frameWidth;
    int frameHeight;
    Dialog confirmDialog;



    /**
     * Server-side video count shown in mVideoCount; lowered by deletions and never allowed below
     * zero.
     */
    int totalCount;
    /**
     * The first device's free playback value multiplied by 1000, so 30 becomes 30000.
     */
    /**
     * Used for expired records: a positive value allows playback and sets the delay for
     * hideControlsTask2, while zero or less sends the user to goPurchase.
     */
    private long freeTimeMillis;
    String errorMessage;
    /**
     * Built with this activity as its listener, so the muxer's onStarted and onFileReady callbacks
     * arrive here.
     */
    HistoryTsMuxer downloadManager;

    /**
     * Rebuilt from the checked messages on each bulk download and shared with the
     * DownloadMsgAdapter built over it.
     */
    /**
     * Messages shown in the batch download dialog; each one's download progress is 0 until it is
     * saved and 100 afterwards, which downloadNextInList uses to choose the next one.
     */
    /**
     * Rows of the batch download dialog. A downloadPro of 0 marks an item that has not been
     * started, and 100 marks a finished one.
     */
    List<HistoricalMsg> cacheMsgList;
    HistoricalMsg downloadingMsg;
    /**
     * When true, the play button opens the purchase flow and onResume restores the cover image.
     */
    /**
     * While true, updateProgress returns at once and leaves the progress views unchanged.
     */
    /**
     * Set as soon as the continue-play prompt is requested, even when an existing dialog makes the
     * method return early.
     */
    /**
     * When true, resetPlayback leaves the progress text as it is instead of writing the message
     * duration into it.
     */
    boolean continueDialogShown;
    /**
     * Fourteen cells, where index 0 is thirteen days ago and index 13 is today.
     * updateDayBackgrounds reads all fourteen, so buildDayList must have run with isDragging true
     * before it.
     */
    List<DayEvent> twoWeekEvents;
    /**
     * True when the first device reports more than one playback row; the second day row is then
     * shown and two weeks of events are loaded instead of one.
     */
    /**
     * Chooses the 14-day strip (true) or the 7-day strip (false) in buildDayList, and whether
     * resetDateViews shows daysViews2.
     */
    /**
     * Selects the two-week day strip (14 entries, twoWeekEvents) instead of the one-week strip (7
     * entries, weekEvents).
     */
    boolean isDragging;



    /**
     * Runs on the UI thread, posted by postVideoListResponse. When isPolling is true the reply
     * replaces allMessages; otherwise its items are appended. The loading dialog closes at once
     * unless a cloud query is still pending, meaning isQueryPending and isCloudMode are both true.
     */
    private void handleVideoListResponse(int responseCode, Object responseBody, boolean isPolling) {
        if (!isQueryPending || !isCloudMode) {
            LoadingDialog.dismiss();
        }

        if (responseCode == 0) {
            JSONArray items = null;
            try {
                // The cast assumes a JSONObject body. A missing "content" key throws
                // JSONException, which is caught below: parsing is skipped, but the pageIndex
                // follow-up and the credential step still run on whatever allMessages already
                // holds.
                JSONObject content = ((JSONObject) responseBody).getJSONObject("content");
                if (content != null && content.has("item_count")) {
                    // The count is applied inside runOnUiThread and stored in totalCount. For
                    // example, an item_count of 12 formats his_video_count with 12.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                totalCount = content.getInt("item_count");
                                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalCount));
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                // Clearing before the add loop is what makes a poll replace the list rather than
                // grow it.
                if (isPolling) {
                    allMessages.clear();
                }
                // If items is missing or empty, the count view is shown with 0 and a no-file toast
                // appears. After a poll, allMessages then stays empty, which leads to the dayMsgs
                // clear further down.
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    items = content.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        // Entries for which parseMsg returns null are skipped, so allMessages can
                        // end up shorter than the items array.
                        HistoricalMsg msg = parseMsg(items.getJSONObject(i));
                        if (msg != null) {
                            allMessages.add(msg);
                        }
                    }
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                    if (isQueryPending) {
                    }
                }

                // Required offer keys are read with getString and getInt, which throw if a key is
                // absent. That ends the loop early, keeping only the segments parsed before the
                // bad entry.
                segmentList.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {

                    JSONArray value = content.getJSONArray("trial_cloud_storage");
                    for (int i = 0; i < value.length(); i++) {
                        JSONObject jsonObject = value.getJSONObject(i);
                        CloudSegment cloudSegment = new CloudSegment();
                        cloudSegment.setTitle(jsonObject.getString("title"));
                        cloudSegment.setInfo(jsonObject.getString("info"));
                        cloudSegment.setCycleDays(jsonObject.getInt("cycle_days"));
                        cloudSegment.setTrialDays(jsonObject.getInt("trial_days"));
                        cloudSegment.setServiceDays(jsonObject.getInt("service_days"));
                        cloudSegment.setOsPayId(jsonObject.getString("os_pay_id"));
                        cloudSegment.setPrice(jsonObject.getString("price"));
                        cloudSegment.setIsSubscribe(jsonObject.getInt("is_subscribe"));
                        cloudSegment.setHot(jsonObject.getInt("hot"));
                        cloudSegment.setGroup(jsonObject.getInt("group"));
                        // The price2, discount and is_first_sale keys are optional and are read
                        // only when has() reports them present.
                        if (jsonObject.has("price2")) {
                            cloudSegment.setPrice2(jsonObject.getString("price2"));
                            errorMessage = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            cloudSegment.setDiscount(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            cloudSegment.setIsFirstSale(jsonObject.getInt("is_first_sale"));
                        }
                        segmentList.add(cloudSegment);
                    }
                } else {
                    LoadingDialog.dismiss();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Fires at most once per isDeviceSelected reset. The flag is set before requesting, so
            // a reply to this follow-up cannot trigger it again.
            if (pageIndex < 0 && !TextUtils.isEmpty(currentDate) && !isDeviceSelected) {
                isDeviceSelected = true;
                requestRecordList(currentDate);
            }

            // Only the first record decides which credentials are loaded, keyed by its device
            // serial, endpoint and storage id.
            if (allMessages != null && allMessages.size() > 0) {
                // When isRecordExpired reports the first record as expired, fresh credentials are
                // requested from the server. Otherwise the JSON saved earlier under the same key
                // is reused.
                if (ToastUtils.isRecordExpired(allMessages.get(0), this)) {
                    ServerApi.Companion.getInstance().getStsToken(this, allMessages.get(0).getEndpoint(), allMessages.get(0).getOssFromId() + "", new ValueListener() {
                        @Override
                        public void onChange(int responseCode, @org.jetbrains.annotations.Nullable Object responseBody) {
                            if (responseCode == 0) {
                                try {
                                    JSONObject content = ((JSONObject) responseBody).getJSONObject("content");
                                    if (null != content) {
                                        String accessKeyId = content.has("AccessKeyId") ? content.get("AccessKeyId").toString() : "";
                                        String accessKeySecret = content.has("AccessKeySecret") ? content.get("AccessKeySecret").toString() : "";
                                        String expirationText = content.has("Expiration") ? content.get("Expiration").toString() : "";

                                        // The ISO-style UTC Expiration string is parsed into a
                                        // number, and that number, rather than the raw string, is
                                        // saved in the cache.
                                        long expiration = ToastUtils.parseTimestamp(expirationText, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                        String securityToken = content.has("SecurityToken") ? content.get("SecurityToken").toString() : "";
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("AccessKeyId", accessKeyId);
                                        jsonObject.put("AccessKeySecret", accessKeySecret);
                                        jsonObject.put("Expiration", expiration);
                                        jsonObject.put("SecurityToken", securityToken);

                                        // Cached per device, endpoint and storage id
                                        PreferenceUtils.putString2(HistoricalVideosForPlayOnline.this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), jsonObject.toString());

                                        // The three credential values are copied into static
                                        // PathConstants fields, so they outlive this callback and
                                        // this activity instance.
                                        ApiUrls.eventAccessKeyId = accessKeyId;
                                        ApiUrls.eventAccessKeySecret = accessKeySecret;
                                        ApiUrls.eventSecurityToken = securityToken;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Runs whenever the reply code is 0, even if parsing above threw and
                            // was swallowed. filterMessages is skipped while a cloud query is
                            // pending.
                            if (responseCode == 0) {
                                if (!isQueryPending || !isCloudMode) {
                                    HistoricalVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            filterMessages(typeMode);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // The cache key is the same concatenation used when saving. With nothing
                    // stored, the empty default makes the JSONObject constructor throw, which is
                    // caught and leaves PathConstants unchanged.
                    String jsonstr = PreferenceUtils.getString(HistoricalVideosForPlayOnline.this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), "");
                    try {
                        JSONObject tempjson = new JSONObject(jsonstr);
                        String accessKeyId = tempjson.has("AccessKeyId") ? tempjson.getString("AccessKeyId") : "";
                        String accessKeySecret = tempjson.has("AccessKeySecret") ? tempjson.getString("AccessKeySecret") : "";
                        String securityToken = tempjson.has("SecurityToken") ? tempjson.getString("SecurityToken") : "";
                        ApiUrls.eventAccessKeyId = accessKeyId;
                        ApiUrls.eventAccessKeySecret = accessKeySecret;
                        ApiUrls.eventSecurityToken = securityToken;
                    } catch (JSONException e) {
                    }

                    // The cached path ends in refreshByType, where the fetch path ends in
                    // filterMessages. Both are skipped while a cloud query is pending.
                    if (!isQueryPending || !isCloudMode) {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshByType();
                            }
                        });
                    }
                }
            } else {
                // A poll that left allMessages empty also empties the day list and refreshes the
                // adapter, so old rows disappear.
                if (isPolling) {
                    dayMsgs.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void postVideoListResponse(boolean isPolling, int responseCode, Object responseBody) {
        // Moves the handling onto the UI thread, because handleVideoListResponse changes views and
        // adapter data.
        this.runOnUiThread(() -> handleVideoListResponse(responseCode, responseBody, isPolling));
    }

    /**
     * Always appends to allMessages. It does not read item_count and does not load credentials.
     * With items present it filters right away; with none it filters only when no cloud query is
     * pending.
     */
    private void handleVideoListResult(int responseCode, Object responseBody) {
        if (!isQueryPending || !isCloudMode) {
            LoadingDialog.dismiss();
        }

        if (responseCode == 0) {
            JSONArray items = null;
            try {
                JSONObject content = ((JSONObject) responseBody).getJSONObject("content");
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    items = content.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        HistoricalMsg msg = parseMsg(items.getJSONObject(i));
                        if (msg != null) {
                            allMessages.add(msg);
                        }
                    }
                    // Filtering happens here, before the trial-storage parse, so a failure in the
                    // offers loop cannot stop the day list from refreshing.
                    filterMessages(typeMode);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                    if (!isQueryPending || !isCloudMode) {
                        filterMessages(typeMode);
                    }
                }

                segmentList.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {

                    JSONArray value = content.getJSONArray("trial_cloud_storage");
                    for (int i = 0; i < value.length(); i++) {
                        JSONObject jsonObject = value.getJSONObject(i);
                        CloudSegment cloudSegment = new CloudSegment();
                        cloudSegment.setTitle(jsonObject.getString("title"));
                        cloudSegment.setInfo(jsonObject.getString("info"));
                        cloudSegment.setCycleDays(jsonObject.getInt("cycle_days"));
                        cloudSegment.setTrialDays(jsonObject.getInt("trial_days"));
                        cloudSegment.setServiceDays(jsonObject.getInt("service_days"));
                        cloudSegment.setOsPayId(jsonObject.getString("os_pay_id"));
                        cloudSegment.setPrice(jsonObject.getString("price"));
                        cloudSegment.setIsSubscribe(jsonObject.getInt("is_subscribe"));
                        cloudSegment.setHot(jsonObject.getInt("hot"));
                        cloudSegment.setGroup(jsonObject.getInt("group"));
                        if (jsonObject.has("price2")) {
                            cloudSegment.setPrice2(jsonObject.getString("price2"));
                            errorMessage = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            cloudSegment.setDiscount(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            cloudSegment.setIsFirstSale(jsonObject.getInt("is_first_sale"));
                        }
                        segmentList.add(cloudSegment);
                    }
                } else {
                    LoadingDialog.dismiss();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (pageIndex < 0 && !TextUtils.isEmpty(currentDate) && !isDeviceSelected) {
                isDeviceSelected = true;
                requestRecordList(currentDate);
            }
        }
    }


    private void postVideoListResult(int responseCode, Object responseBody) {

        // Moves the handling onto the UI thread, because handleVideoListResult changes views and
        // adapter data.
        this.runOnUiThread(() -> handleVideoListResult(responseCode, responseBody));
    }

    /**
     * Returns the player to its stopped state on the UI thread, so it can be called from any
     * thread.
     */
    private void resetPlayback(boolean shouldAutoHide) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentMsg != null) {
                    if (!continueDialogShown) {
                        // The duration is in milliseconds and is divided by 1000 before
                        // formatting, so 65000 becomes 65 seconds.
                        mTimePro.setText(AppUtils.formatHoursMinutes(currentMsg.getDuration() / 1000L));
                    }
                }
                isFirstLoad = true;
                playing = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + shouldAutoHide);
                // With shouldAutoHide set, any pending hideControlsTask is cancelled and the bar
                // is filled to 100, so the controls shown next stay visible.
                if (shouldAutoHide) {
                    handler.removeCallbacks(hideControlsTask);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showPlayControls();
                resetDrawShape();
            }
        });
    }

    /**
     * The year and month arguments are not used. Only the date is stored, and the strip redrawn
     * depends on isDragging.
     */
    private void onDateSelected(int year, int month, String date) {
        selectedDate = date;
        if (isDragging) {
            refreshTwoWeekDays();
        } else {
            refreshWeekDays();
        }
        resetDateViews();
    }

    /**
     * devicePosition is not used. The calendar days are reloaded for the whole devices list in the
     * new month.
     */
    private void applyDevicePosition(int year, int month, int devicePosition) {
        currentYear = year;
        currentMonth = month;
        loadCalendarDays(devices);
        refreshDateLabels();
    }

    private void markPendingRefresh() {
        isForeground = true;
    }

    /**
     * Two displays can show progress: the single-item dialog (circle plus percent text, updated
     * only when a message is selected) and the batch DownloadDialog row for selectedMsg. For
     * example, 42 shows as "42%".
     */
    private void updateDownloadProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            if (selectedMsg != null) {
                circleProgress.setProgress(progress);
                dateText.setText(progress + "%");
            }
        }
        if (DownloadDialog.isShowing()) {
            if (cloudHelper != null) {
                // List.indexOf matches with HistoricalMsg.equals. If selectedMsg is not among the
                // batch rows, nothing is updated.
                int msgIndex = cacheMsgList.indexOf(selectedMsg);
                if (msgIndex > -1) {
                    cacheMsgList.get(msgIndex).setDownloadPro(progress);
                    cloudHelper.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * On success the record is flagged as downloaded in both dayMsgs and allMessages. The
     * allMessages lookup assumes that a record found in dayMsgs is also present in allMessages.
     */
    private void onDownloadFinished(boolean success) {
        if (success) {
            int msgIndex = dayMsgs.indexOf(selectedMsg);
            if (msgIndex > -1) {
                dayMsgs.get(msgIndex).setHasDownload(true);
                allMessages.get(allMessages.indexOf(selectedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (dialog != null && dialog.isShowing()) {
                if (circleProgress != null && dateText != null) {
                    circleProgress.setProgress(100);
                    dateText.setText("100%");
                }
            }
        }
        // This batch step runs whether or not the download succeeded, so the row for selectedMsg
        // is set to 100 either way.
        if (DownloadDialog.isShowing()) {
            if (cloudHelper != null) {
                int msgIndex = cacheMsgList.indexOf(selectedMsg);
                if (msgIndex > -1) {
                    cacheMsgList.get(msgIndex).setDownloadPro(100);
                    cloudHelper.notifyDataSetChanged();

                    // Continue with the first item that has not been downloaded yet
                    boolean hasNext = false;
                    // Picks the first row still at 0 as the next selectedMsg. For example, with
                    // progress values 100, 100, 0, 0 the third row is chosen. When no row is at 0,
                    // the batch stops.
                    for (HistoricalMsg m : cacheMsgList) {
                        if (m.getDownloadPro() == 0) {
                            selectedMsg = m;
                            hasNext = true;
                            break;
                        }
                    }

                    if (hasNext) {
                        downloadNextInList();
                    }
                }
            }
        }
    }

    private void dismissDownloadDialog() {
        dialog.dismiss();
    }

    private static void clearNoticeState() {
        LoadingDialog.dismiss();
    }

    private static void clearPendingNotice() {
        LoadingDialog.dismiss();
    }

    private void stopLoadingIfNeeded() {
        if (!isQueryPending || !isCloudMode) {
            LoadingDialog.dismiss();
        }
    }

    private void applyCoverAndDuration() {
        // Only the first call with a non-empty day list and active still false chooses currentMsg.
        // Later calls only close the loading dialog, if allowed.
        if (dayMsgs != null && dayMsgs.size() > 0 && !active) {
            active = true;
            currentMsg = dayMsgs.get(0);
            mDuration.setText(AppUtils.formatHoursMinutes(currentMsg.getDuration() / 1000L));


            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                // The cover is read only while the placeholder image is visible and the cover file
                // has finished downloading.
                if (currentMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] data = AppUtils.readFileBytes(currentMsg.getCoverPicPath());
                    if (data != null) {
                        // The image bytes follow a header of coverHeader's length
                        byte[] sliceByteArray = coverHeader;
                        // The bitmap is decoded from the bytes that follow the header. For
                        // example, a 5000-byte file with a 32-byte header decodes 4968 bytes
                        // starting at offset 32.
                        int sliceLen = (data.length - sliceByteArray.length);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, sliceByteArray.length, sliceLen);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                    // Only outside cloud mode does showing the cover close the loading dialog. In
                    // cloud mode the dialog is closed elsewhere.
                    if (LoadingDialog.isShowing() && !isCloudMode) {
                        LoadingDialog.dismiss();
                    }
                }
            }

        } else {
            this.runOnUiThread(() -> {
                stopLoadingIfNeeded();
            });
        }
    }

    private void onCloseDialog(View v) {
        confirmDialog.dismiss();
    }

    private void onCancelDownload(View v) {
        dialog.dismiss();
    }

    private void onSaveClick(View v) {
        // The muxer's playback is stopped before the recorded file for selectedMsg is deleted, and
        // only then does the dialog close.
        downloadManager.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnline.this, selectedMsg));
        dialog.dismiss();
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    /**
     * The calendar is collapsed first so it cannot stay open over the edit panel. Edit mode flips
     * only when the day list is non-empty, but the panel's visibility always follows editMode.
     */
    private void toggleEditMode() {
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        mSurfaceViewDrawShape.setRunning(false);
        if (!dayMsgs.isEmpty()) {
            editMode = !editMode;
            // The flag is set on every record in allMessages, not just the day list, so records
            // re-filtered into view keep the same mode.
            for (HistoricalMsg msg : allMessages) {
                msg.setEditMode(editMode);
            }
            adapter.setSingleSelect(editMode);
        }
        adapter.notifyDataSetChanged();
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
        } else {
            mEditViews.setVisibility(View.GONE);
        }
    }

    private void onPlayPositionChanged(int progress) {
        updateProgress(progress);
    }

    private void checkDeviceTime() {
        // Both values are in epoch seconds. A gap of more than 86400 seconds in either direction
        // shows the wrong-time toast; for example, a gap of 90000 triggers it and 3600 does not.
        long timeOff = System.currentTimeMillis() / 1000 - DoorbellApplication.serverTime;
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 24 * 3600L) {
            ToastUtils.showToastById(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    private void onDayClicked(int position) {
        if (isDragging) {
            // The size check guards get(position): the two-week strip needs all 14 entries and the
            // one-week strip all 7. Otherwise the click changes nothing except resetting the date
            // views.
            if (twoWeekEvents.size() == 14) {
                DayEvent dayEvent = twoWeekEvents.get(position);
                // Turns an eight-digit YYYYMMDD date into YYYY-MM-DD by slicing it at offsets 0–4,
                // 4–6 and 6–8.
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshTwoWeekDays();
            }
        } else {
            if (weekEvents.size() == 7) {
                DayEvent dayEvent = weekEvents.get(position);
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshWeekDays();
            }
        }
        resetDateViews();
    }

    private void collapseCalendar(final View view) {
        // A new animation is loaded on each call, and the field keeps the latest one.
        progressAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.collapse);
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // When the animation ends, the week strip appears (plus the second strip while
            // isDragging), the month arrows are hidden and the calendar view is removed from the
            // layout.
            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                if (isDragging) {
                    daysViews2.setVisibility(View.VISIBLE);
                }
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        // Clearing any running animation first lets a repeated collapse start over cleanly.
        view.clearAnimation();
        view.startAnimation(progressAnimation);
    }

    private void playHistoricalMsg(HistoricalMsg msg) {
        // An expired record plays only while free viewing time remains. Each play reschedules
        // hideControlsTask2 to freeTimeMillis from now, replacing any earlier schedule.
        if (msg.isExpire()) {
            if (freeTimeMillis > 0) {
                delayHandler.removeCallbacks(hideControlsTask2);
                delayHandler.postDelayed(hideControlsTask2, freeTimeMillis);
                LoadingDialog.show(this, 0);
                // The loading dialog is shown and then closed after 800 ms, whatever playMsg goes
                // on to do.
                handler.postDelayed(HistoricalVideosForPlayOnline::clearNoticeState, 800);
                playMsg(msg);
            } else {
                goPurchase();
            }
        } else {
            LoadingDialog.show(this, 0);
            handler.postDelayed(HistoricalVideosForPlayOnline::clearPendingNotice, 800);
            playMsg(msg);
        }
    }

    private void fetchVideoList(String date) {
        ServerApi.Companion.getInstance().deleteFiles(this, date, (responseCode, responseBody) -> onDeleteCallback(responseCode, responseBody));
    }
    public final String timeString = "";
    private DevicesPresenter2.DevicesView devicesListener;


    /**
     * 加载AccessToken
     */
    private void loadAccessToken(final HistoricalMsg msg) {
        // When ToastUtils.isRecordExpired reports true for msg, fresh credentials are requested
        // from the server; otherwise the JSON cached under the same key is reused. Both paths end
        // in playHistoricalMsg, except when the server answers with a nonzero code, in which case
        // nothing is played.
        if (ToastUtils.isRecordExpired(msg, this)) {
            // The OSS source id is turned into a String by concatenating it onto an empty string.
            ServerApi.Companion.getInstance().getStsToken(this, msg.getEndpoint(), "" + msg.getOssFromId(), new ValueListener() {
                @Override
                public void onChange(int code, @org.jetbrains.annotations.Nullable Object obj) {
                    // Only code 0 is handled; any other code leaves the cache and ApiUrls
                    // untouched and does not start playback.
                    if (code == 0) {
                        try {
                            // Each of the four values below defaults to an empty string when its
                            // key is missing, so a partial response still writes a record with all
                            // four keys.
                            JSONObject content = ((JSONObject) obj).getJSONObject("content");
                            if (content != null) {
                                String accessKeyId = "";
                                if (content.has("AccessKeyId")) {
                                    accessKeyId = content.get("AccessKeyId").toString();
                                }
                                String accessKeySecret = "";
                                if (content.has("AccessKeySecret")) {
                                    accessKeySecret = content.get("AccessKeySecret").toString();
                                }
                                String expiration = "";
                                if (content.has("Expiration")) {
                                    expiration = content.get("Expiration").toString();
                                }
                                String securityToken = "";
                                if (content.has("SecurityToken")) {
                                    securityToken = content.get("SecurityToken").toString();
                                }
                                // Turns the UTC text form of the expiration into the long returned
                                // by parseTimestamp. The cached Expiration is therefore a number,
                                // while the other three values stay strings.
                                long temp = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject cacheObj = new JSONObject();
                                cacheObj.put("AccessKeyId", accessKeyId);
                                cacheObj.put("AccessKeySecret", accessKeySecret);
                                cacheObj.put("Expiration", temp);
                                cacheObj.put("SecurityToken", securityToken);
                                // cached per device, endpoint and OSS source
                                PreferenceUtils.putString2(HistoricalVideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), cacheObj.toString());
                                // These are process-wide static fields, so the message loaded most
                                // recently decides the values that every later reader sees.
                                ApiUrls.eventAccessKeyId = accessKeyId;
                                ApiUrls.eventAccessKeySecret = accessKeySecret;
                                ApiUrls.eventSecurityToken = securityToken;
                            }
                        } catch (Exception e) {

                        }
                        // Runs even when the parsing above threw, because the catch is empty and
                        // this call sits after it. Posting to the UI thread makes playback start
                        // on the main thread whatever thread delivered the callback.
                        runOnUiThread(() -> playAfterToken(msg));
                    }
                }

                // Lives inside the listener only so the posted lambda can forward msg; it does
                // nothing but delegate to playHistoricalMsg.
                private void playAfterToken(final HistoricalMsg msg) {
                    playHistoricalMsg(msg);
                }
            });
        } else {
            // When nothing is stored the default is an empty string, which org.json rejects with
            // JSONException. The catch then skips the assignments and playback goes ahead with
            // whatever ApiUrls already holds.
            String tmp = PreferenceUtils.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject cacheObj = new JSONObject(tmp);
                // Only the three credential strings are restored here; the cached Expiration is
                // not read back.
                String accessKeyId = "";
                if (cacheObj.has("AccessKeyId")) {
                    accessKeyId = cacheObj.getString("AccessKeyId");
                }
                String accessKeySecret = "";
                if (cacheObj.has("AccessKeySecret")) {
                    accessKeySecret = cacheObj.getString("AccessKeySecret");
                }
                String securityToken = "";
                if (cacheObj.has("SecurityToken")) {
                    securityToken = cacheObj.getString("SecurityToken");
                }

                ApiUrls.eventAccessKeyId = accessKeyId;
                ApiUrls.eventAccessKeySecret = accessKeySecret;
                ApiUrls.eventSecurityToken = securityToken;
            } catch (JSONException e) {

            }
            // Called directly on the current thread, unlike the server branch, which posts to the
            // UI thread.
            playHistoricalMsg(msg);
        }
    }


    /**
     * Shows the picked day, collapses the calendar and starts loading that day. A selectedDate in
     * year-month-day form is displayed with slashes and sent to startPlayback with no separators;
     * it must be non-null, since replace is called on it straight away.
     */
    private void resetDateViews() {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        // The old day's messages are cleared before the loading dialog and the new request, so
        // results from two days never mix.
        allMessages.clear();
        dayMsgs.clear();
        LoadingDialog.show(this,R.string.loading);
        daysViews.setVisibility(View.VISIBLE);
        // Outside the 14-day mode, daysViews2 keeps whatever visibility it already had.
        if (isDragging) {
            daysViews2.setVisibility(View.VISIBLE);
        }
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarExpanded = false;
        // Passes the dash-free date, the current device list and false.
        startPlayback(selectedDate.replace("-", ""), devices, false);
    }


    /**
     * Writes the same year/month string into three labels, replacing the day text that
     * resetDateViews put in mDateTitle and mVideoDate. For example, month 3 becomes "/03" after
     * the year and month 11 becomes "/11".
     */
    private void refreshDateLabels() {
        if (currentMonth < 10) {
            mCalendarDate.setText(currentYear + "/" + "0" + currentMonth);
            mDateTitle.setText(currentYear + "/" + "0" + currentMonth);
            mVideoDate.setText(currentYear + "/" + "0" + currentMonth);
        } else {
            mCalendarDate.setText(currentYear + "/" + currentMonth);
            mDateTitle.setText(currentYear + "/" + currentMonth);
            mVideoDate.setText(currentYear + "/" + currentMonth);
        }
    }

    /**
     * First returns all fourteen cells to the unselected look (hidden highlight, black text), so
     * an earlier selection does not remain. Precondition: twoWeekEvents holds at least fourteen
     * entries.
     */
    private void updateDayBackgrounds() {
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

        // An empty selectedDate highlights nothing. Otherwise every cell whose date equals the
        // dash-free selectedDate is marked, so DayEvent dates must use the same separator-free
        // form.
        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(twoWeekEvents.get(i).getDate())) {
                switch (i) {
                    // Each case shows the highlight, turns the text white and hides the dot for
                    // that index; the reset block above leaves dots as they were.
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        // Yellow for a day whose DayEvent reports isExpire, blue otherwise; any
                        // exception from the check falls back to blue.
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Cases 7 to 13 repeat the same steps on the second-week views, mDayBG8 to
                    // mDayBG14, mDayTV8 to mDayTV14 and mDot8 to mDot14.
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 8:
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(R.color.white_color));
                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 9:
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(R.color.white_color));
                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 10:
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(R.color.white_color));
                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 11:
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(R.color.white_color));
                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 12:
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(R.color.white_color));
                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Index 13 is the last cell built by buildDayList, which is today.
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 构建全部天数
     */
    private void buildDayList() {
        // Posted to the UI thread because the refresh methods update views, so this method can be
        // called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read once, so every cell counts back from the same instant.
                long curTime = System.currentTimeMillis();
                if (isDragging) {
                    // A new list replaces the old one instead of clearing it, so any other holder
                    // of the previous list keeps it unchanged.
                    twoWeekEvents = new ArrayList<>();
                } else {
                    weekEvents = new ArrayList<>();
                }
                // Counts down so the list comes out oldest first. With 14 cells, i = 14 gives an
                // offset of 13 days, stored at index 0, and i = 1 gives today, stored at index 13.
                for (int i = isDragging ? 14 : 7; i > 0; i--) {
                    // The offset is computed in int: the largest, 13 × 86,400,000 = 1,123,200,000,
                    // is below 2,147,483,647, so it cannot overflow, and it widens to long when
                    // subtracted from curTime.
                    String dateStr = ToastUtils.formatDate(curTime - (i - 1) * 24 * 60 * 60 * 1000);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(dateStr);
                    // Every cell starts with a count of zero.
                    dayEvent.setCount(0);
                    if (isDragging) {
                        twoWeekEvents.add(dayEvent);
                    } else {
                        weekEvents.add(dayEvent);
                    }
                }
                // The refresh runs only after the whole list is built, so the views never see a
                // partial strip.
                if (isDragging) {
                    refreshTwoWeekDays();
                } else {
                    refreshWeekDays();
                }
            }
        });
    }

    /**
     * 当前设备
     */
    /**
     * Null means all devices; filterMessages then filters only by message type.
     */
    private Device currentDevice;


    int weekDayIndex;
    int twoWeekDayIndex;

    // Saved under "Purchase_Delay_<sn>" as frameWidth_frameHeight_playPosition
    private boolean isCloudServiceAvailable() {
        // Epoch seconds, to match playPosition and the 86400 and hour-based windows below.
        long l = (System.currentTimeMillis() / 1000);
        // With either limit at zero or below, the quota is off and the answer is always false.
        if (purchaseDelayHours > 0 && purchaseDelayCount > 0) {
            // A full reset grants a fresh period: more than a day since the last grant, or no
            // state yet (both zero). Example: hours 2, count 3, empty state gives frameWidth 2,
            // frameHeight 3, playPosition now, returns true.
            if (l - playPosition > 86400 || (frameWidth == 0 && frameHeight == 0)) {
                frameWidth = purchaseDelayHours;
                frameHeight = purchaseDelayCount;
                playPosition = l;
                // The key uses the serial of devices.get(0), not currentDevice, so devices must be
                // non-empty here.
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(),
                        frameWidth + "_" + frameHeight + "_" + playPosition);
                return true;
            }
            // After more than frameWidth hours since the last grant, one use is consumed. Example:
            // frameWidth 2, frameHeight 3, 7201 s later gives frameHeight 2, new playPosition,
            // true. Once frameHeight reaches 0 this branch stops until the 24-hour reset.
            if (frameHeight > 0 && frameWidth > 0 && l - playPosition > frameWidth * 60 * 60) {
                frameHeight = frameHeight - 1;
                // If the configured hours changed since the state was saved, the state restarts
                // from the new hours and a full count minus the use just taken.
                if (purchaseDelayHours != frameWidth) {
                    frameWidth = purchaseDelayHours;
                    frameHeight = purchaseDelayCount - 1;
                }
                playPosition = l;
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(),
                        frameWidth + "_" + frameHeight + "_" + playPosition);
                return true;
            }
            // Still inside the current window, or uses exhausted: no grant and nothing saved.
            return false;
        }
        return false;
    }

    /**
     * Rebuilds dayMsgs from allMessages and updates views directly, so it must run on the main
     * thread.
     */
    private void filterMessages(TypeMode type) {
        dayMsgs.clear();
        if (allMessages != null && allMessages.size() > 0) {
            for (HistoricalMsg messageModel : allMessages) {
                switch (type) {
                    case All:
                        if (currentDevice != null) {
                            dayMsgs.add(messageModel);
                        } else {
                            dayMsgs.add(messageModel);
                        }
                        break;
                    case Doorbell:
                    case PIR:
                    case Phone:
                        // Filter by device AND message type
                        if (currentDevice != null) {
                            // Matches by device name string, not serial, plus exact type; messages
                            // from devices sharing a name both pass.
                            if (messageModel.getDeviceName().equals(currentDevice.getName()) && messageModel.getType() == type) {
                                dayMsgs.add(messageModel);
                            }
                        } else {
                            // All devices + specific type filter
                            if (messageModel.getType() == type) {
                                dayMsgs.add(messageModel);
                            }
                        }
                        break;
                }
            }
        }
        // runOnUiThread runs at once on the main thread, so cover and duration are applied before
        // the adapter refresh below.
        runOnUiThread(() -> {
            applyCoverAndDuration();
        });
        // Re-marks only the message equal to currentMsg as clicked and clears the flag on all
        // others, so the selection survives a change of filter; any failure is ignored and leaves
        // flags as they were.
        try {
            if (dayMsgs != null && dayMsgs.size() > 0 && currentMsg != null) {
                for (int i = 0; i < dayMsgs.size(); i++) {
                    dayMsgs.get(i).setHasClick(currentMsg.equals(dayMsgs.get(i)));
                }
            }
        } catch (Exception e) {
        }
        // The count row is shown even when dayMsgs is empty.
        mVideoCountViews.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }


    /**
     * Fills twoWeekEvents from the alarm-settings response; refreshTwoWeekDays runs only after a
     * full parse of exactly 14 entries.
     */
    private void loadTwoWeekEvents() {
        // Replaced before the request, so readers see an empty list until the callback fills it.
        twoWeekEvents = new ArrayList<>();
        ServerApi.Companion.getInstance().getLast14DaysEvents(this,
                currentDevice.getSn(), new ValueListener() {
                    @Override
                    public void onChange(int p0, @Nullable Object p1) {
                        try {
                            // A null or non-object response throws here and is caught below,
                            // leaving the list empty.
                            JSONObject object = (JSONObject) p1;
                            if (object.has("content")) {
                                JSONArray array = object.getJSONArray("content");
                                // Any other length is dropped silently and no refresh happens.
                                if (array.length() == 14) {
                                    for (int i = 0; i < 14; i++) {
                                        String dayEntry = array.getString(i);
                                        // Each entry is a bracketed comma list of date, count and
                                        // optional status. Example: "[X,5,1]" becomes date "X",
                                        // count 5, expired true.
                                        String dayValues = dayEntry.replace("[", "").replace("]", "");
                                        String[] split = dayValues.split(",");
                                        DebugLog.logDebug(">>>s", dayEntry);
                                        DayEvent event = new DayEvent();
                                        event.setDate(split[0]);
                                        event.setCount(Integer.parseInt(split[1]));
                                        // A missing or non-numeric status leaves the DayEvent's
                                        // expire flag at its default; a bad count instead throws
                                        // to the outer catch and stops the parse with a partial
                                        // list.
                                        try {
                                            int status = Integer.parseInt(split[2]);
                                            if (status == 1) {
                                                event.setExpire(true);
                                            } else {
                                                event.setExpire(false);
                                            }
                                        } catch (Exception e) {
                                        }
                                        twoWeekEvents.add(event);
                                    }
                                    // Posted to the main thread because the refresh touches views.
                                    runOnUiThread(() -> {
                                        refreshTwoWeekDays();
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resets all seven day cells to unselected, then highlights the one whose date equals
     * selectedDate with dashes removed. Index i of weekEvents maps to cell i+1, and weekEvents
     * must hold at least seven entries or get(i) throws.
     */
    private void updateDayViews() {

        // Every highlight is cleared first so that only one cell stays selected after the date
        // changes.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));
        // With an empty selectedDate no cell is highlighted; dots of unselected cells are not
        // touched here.
        for (int i = 0; i < 7; i++) {
            // Stored dates carry no dashes, so a dashed selectedDate must be stripped to compare.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(weekEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        // Expired days get the yellow background and others blue; any failure
                        // falls back to blue. The same pattern repeats for each cell below.
                        try {
                            if (weekEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
     * Fills weekEvents from the notify-config response, with the same entry format as
     * loadTwoWeekEvents.
     */
    private void loadWeekEvents() {
        // Reset before the request, so updateDayViews would fail on an empty list if run before
        // the callback fills it.
        weekEvents = new ArrayList<>();
        ServerApi.Companion.getInstance().getLast7DaysEvents(this,
                currentDevice.getSn(), new ValueListener() {
                    @Override
                    public void onChange(int p0, @Nullable Object p1) {
                        try {
                            JSONObject object = (JSONObject) p1;
                            if (object.has("content")) {
                                JSONArray array = object.getJSONArray("content");
                                // Only exactly seven entries are parsed; otherwise weekEvents
                                // stays empty.
                                if (array.length() == 7) {
                                    for (int i = 0; i < 7; i++) {
                                        String dayEntry = array.getString(i);
                                        String dayValues = dayEntry.replace("[", "").replace("]", "");
                                        String[] split = dayValues.split(",");
                                        DebugLog.logDebug(">>>s", dayEntry);
                                        DayEvent event = new DayEvent();
                                        event.setDate(split[0]);
                                        event.setCount(Integer.parseInt(split[1]));
                                        try {
                                            int status = Integer.parseInt(split[2]);
                                            if (status == 1) {
                                                event.setExpire(true);
                                            } else {
                                                event.setExpire(false);
                                            }
                                        } catch (Exception e) {
                                        }
                                        weekEvents.add(event);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the two-week loader, this refresh runs after every response,
                        // including a failed or short parse, so refreshWeekDays must cope with
                        // fewer than seven entries.
                        runOnUiThread(() -> {
                            refreshWeekDays();
                        });
                    }
                });
    }
    int currentIndex;
    private List<HistoryEntry> historyEntries;
    private HistoryController historyController;
    /**
     * Days with records as yyyy-MM-dd strings, in the same order as the colour array given to the
     * calendar; cleared before each month query.
     */
    List<String> dateStrings = new ArrayList<>();
    /**
     * Date, comma-joined serials and page of the current playback query, set by
     * startPlaybackRequest and reused by setPlaybackMode.
     */
    String currentDate2;
    String deviceSns;
    /**
     * Current page of the day's message list, with pages of 30 items; the scroll listener in
     * initViews raises it and asks setPlaybackMode for that page.
     */
    int pageIndex2;

    /**
     * Cells per week row; the two-week strip uses twice this, fourteen cells.
     */
    private static final int TOTAL = 7;

    /**
     * Scales the video to fit inside the window without cropping, keeping its aspect ratio, and
     * gives the surface, placeholder image and drawing overlay that same size.
     */
    private void adjustVideoLayout(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // A 0x0 size (video size not known yet) returns here, which also avoids dividing by a zero
        // height below.
        if (this.videoWidth * this.videoHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can report sizes that do not match the current orientation, so they are
        // swapped: in portrait, 1920x1080 becomes 1080x1920.
        if ((width > height && isPortrait) || (width < height && !isPortrait)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        float videoAspectRatio = this.videoWidth / (float) this.videoHeight;
        float windowAspectRatio = width / (float) height;
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }

        // devices.get(0) has no guard here, so an empty device list throws at this point.
        if (devices.get(0).getDualcamera() == 1) {
            SurfaceHolder surfaceHolder2 = this.surfaceHolder2;
            if (surfaceHolder2 != null) {
                surfaceHolder2.setFixedSize(this.videoWidth, this.videoHeight);
            }
        }
        // A window narrower than the video keeps full width and shrinks height; for example, a
        // 1920x1080 video (ratio 1.78) in a 1080x1920 window (ratio 0.56) becomes 1080x607. A
        // 2400x1080 window (ratio 2.22) instead keeps height and gets width 1080*1.78, about 1920.
        if (windowAspectRatio < videoAspectRatio) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        ViewGroup.LayoutParams params = mSF.getLayoutParams();
        params.width = width;
        params.height = height;
        mSF.setLayoutParams(params);
        mSF.invalidate();

        // The placeholder image gets the same params object as the surface, so it covers exactly
        // the same area.
        mImageViewPlayImg.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = mSurfaceViewDrawShape.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceViewDrawShape.setLayoutParams(layoutParams);
        mSurfaceViewDrawShape.invalidate();
    }

    @SuppressLint("SetTextI18n")
    private void refreshTwoWeekDays() {
        if (twoWeekEvents.size() != TOTAL * 2) {
            return;
        }

        // 处理第1天
        mDayTV1.setText(Integer.parseInt(twoWeekEvents.get(0).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(0).getCount() > 0) {
            mDot1.setVisibility(View.VISIBLE);
            try {
                // Only the first cell checks free service: it turns yellow only when the device is
                // on free service and the day has expired. Any exception, such as an empty device
                // list, falls back to blue.
                if (devices.get(0).getIsFreeService() == 1) {
                    if (twoWeekEvents.get(0).isExpire()) {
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

        // 处理第2天
        mDayTV2.setText(Integer.parseInt(twoWeekEvents.get(1).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(1).getCount() > 0) {
            mDot2.setVisibility(View.VISIBLE);
            try {
                // From the second cell on, the dot is yellow whenever the day has expired, with no
                // free service check, and blue on any exception.
                if (twoWeekEvents.get(1).isExpire()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第3天
        mDayTV3.setText(Integer.parseInt(twoWeekEvents.get(2).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(2).getCount() > 0) {
            mDot3.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(2).isExpire()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第4天
        mDayTV4.setText(Integer.parseInt(twoWeekEvents.get(3).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(3).getCount() > 0) {
            mDot4.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(3).isExpire()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第5天
        mDayTV5.setText(Integer.parseInt(twoWeekEvents.get(4).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(4).getCount() > 0) {
            mDot5.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(4).isExpire()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第6天
        mDayTV6.setText(Integer.parseInt(twoWeekEvents.get(5).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(5).getCount() > 0) {
            mDot6.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(5).isExpire()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第7天
        mDayTV7.setText(Integer.parseInt(twoWeekEvents.get(6).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(6).getCount() > 0) {
            mDot7.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(6).isExpire()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第8天
        mDayTV8.setText(Integer.parseInt(twoWeekEvents.get(7).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(7).getCount() > 0) {
            mDot8.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(7).isExpire()) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第9天
        mDayTV9.setText(Integer.parseInt(twoWeekEvents.get(8).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(8).getCount() > 0) {
            mDot9.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(8).isExpire()) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第10天
        mDayTV10.setText(Integer.parseInt(twoWeekEvents.get(9).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(9).getCount() > 0) {
            mDot10.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(9).isExpire()) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第11天
        mDayTV11.setText(Integer.parseInt(twoWeekEvents.get(10).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(10).getCount() > 0) {
            mDot11.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(10).isExpire()) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第12天
        mDayTV12.setText(Integer.parseInt(twoWeekEvents.get(11).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(11).getCount() > 0) {
            mDot12.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(11).isExpire()) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第13天
        mDayTV13.setText(Integer.parseInt(twoWeekEvents.get(12).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(12).getCount() > 0) {
            mDot13.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(12).isExpire()) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第14天
        mDayTV14.setText(Integer.parseInt(twoWeekEvents.get(13).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(13).getCount() > 0) {
            mDot14.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(13).isExpire()) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }

        }

        // Called only after all fourteen cells are filled, and skipped when the size check fails
        // at the top.
        updateDayBackgrounds();
    }

    /**
     * Asks the server for the notification details of one date; the result goes to
     * onNewEventReceived.
     */
    private void requestRecordList(String date) {
        ServerApi.Companion.getInstance().getNotificationDetail(this, date, this::onNewEventReceived);
    }

    @SuppressLint("SetTextI18n")
    private void refreshWeekDays() {
        if (weekEvents.size() != TOTAL) {
            return;
        }

        // 处理第1天
        mDayTV1.setText(Integer.parseInt(weekEvents.get(0).getDate().substring(6, 8)) + "");
        if (weekEvents.get(0).getCount() > 0) {
            mDot1.setVisibility(View.VISIBLE);
            if (weekEvents.get(0).isExpire()) {
                mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第2天
        mDayTV2.setText(Integer.parseInt(weekEvents.get(1).getDate().substring(6, 8)) + "");
        if (weekEvents.get(1).getCount() > 0) {
            mDot2.setVisibility(View.VISIBLE);
            if (weekEvents.get(1).isExpire()) {
                mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第3天
        mDayTV3.setText(Integer.parseInt(weekEvents.get(2).getDate().substring(6, 8)) + "");
        if (weekEvents.get(2).getCount() > 0) {
            mDot3.setVisibility(View.VISIBLE);
            if (weekEvents.get(2).isExpire()) {
                mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第4天
        mDayTV4.setText(Integer.parseInt(weekEvents.get(3).getDate().substring(6, 8)) + "");
        if (weekEvents.get(3).getCount() > 0) {
            mDot4.setVisibility(View.VISIBLE);
            if (weekEvents.get(3).isExpire()) {
                mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第5天
        mDayTV5.setText(Integer.parseInt(weekEvents.get(4).getDate().substring(6, 8)) + "");
        if (weekEvents.get(4).getCount() > 0) {
            mDot5.setVisibility(View.VISIBLE);
            if (weekEvents.get(4).isExpire()) {
                mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第6天
        mDayTV6.setText(Integer.parseInt(weekEvents.get(5).getDate().substring(6, 8)) + "");
        if (weekEvents.get(5).getCount() > 0) {
            mDot6.setVisibility(View.VISIBLE);
            if (weekEvents.get(5).isExpire()) {
                mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第7天
        mDayTV7.setText(Integer.parseInt(weekEvents.get(6).getDate().substring(6, 8)) + "");
        if (weekEvents.get(6).getCount() > 0) {
            mDot7.setVisibility(View.VISIBLE);
            if (weekEvents.get(6).isExpire()) {
                mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        updateDayViews();
    }

    /**
     * Clears the calendar marks, then asks the server which days of currentYear/currentMonth have
     * records for the given devices, and marks those days once the reply arrives.
     */
    private void loadCalendarDays(List<Device> devices1) {
        String currentDate = "" + currentYear;
        // Pads the month to two digits: 2024 and 3 give "202403", while 2024 and 11 give "202411".
        if (currentMonth < 10) {
            currentDate += "0" + currentMonth;
        } else {
            currentDate += currentMonth;
        }

        // Marks are cleared before the request, so a failed or non-zero reply leaves the calendar
        // blank rather than showing the previous month.
        dateStrings.clear();
        mCalendar.clearMarks();
        StringBuilder snList = new StringBuilder();
        for (Device deviceItem : devices1) {
            // Joins serials without a leading comma: serials A1 and B2 give "A1,B2", and an empty
            // device list gives "".
            if ("".equals(snList.toString())) {
                snList.append(deviceItem.getSn());
            } else {
                snList.append("," + deviceItem.getSn());
            }
        }

        ServerApi.Companion.getInstance().getDayRecords(this, currentDate, snList.toString(), new ValueListener() {
            @Override
            public void onChange(int code, @org.jetbrains.annotations.Nullable Object o) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) o;
                        List<String> expList = new ArrayList<>();
                        // getJSONArray throws when a key is missing, so a reply without "exp"
                        // stops before "normal" is read; the catch only prints it and no marks are
                        // set.
                        JSONObject content = jsonObject.getJSONObject("content");

                        JSONArray expDays = content.getJSONArray("exp");
                        if (expDays != null && expDays.length() > 0) {
                            for (int i = 0; i < expDays.length(); i++) {
                                expList.add(expDays.getString(i));
                            }
                        }

                        JSONArray jsonArray = content.getJSONArray("normal");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int[] colorData = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String dayTag = jsonArray.getString(i);
                                // Turns an eight-digit tag into dashed form: "20240305" becomes
                                // "2024-03-05". Only JSONException is caught, so a shorter tag
                                // throws out of the callback.
                                String dashedDay = dayTag.substring(0, 4) + "-" + dayTag.substring(4, 6) + "-" + dayTag.substring(6, 8);
                                dateStrings.add(dashedDay);
                                // Colour 0 marks a day that is also listed under "exp" and 1 a
                                // normal day; index i lines up with the i-th string added to
                                // dateStrings because that list was cleared first.
                                if (expList.contains(dayTag)) {
                                    colorData[i] = 0;
                                } else {
                                    colorData[i] = 1;
                                }
                            }

                            // The calendar is a view, so marking happens on the UI thread; an
                            // empty "normal" array skips this and the calendar stays cleared.
                            runOnUiThread(() -> updateCalendarMarks(colorData));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void updateCalendarMarks(int[] colorData) {
                mCalendar.markDaysWithCounts(dateStrings, colorData);
            }
        });
    }

    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Joins the checked devices' serials the same way loadCalendarDays does and starts a
     * first-page playback request; getLast is passed through to the response handler.
     */
    private void startPlayback(String dateString, List<Device> checked, boolean getLast) {
        StringBuilder snList = new StringBuilder();
        for (Device deviceItem : checked) {
            if ("".equals(snList.toString())) {
                snList.append(deviceItem.getSn());
            } else {
                snList.append("," + deviceItem.getSn());
            }
        }
        startPlaybackRequest(dateString, snList.toString(), getLast);
    }

    private void showPlayControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new playback query: it saves the date and serials, resets the page to 1 and
     * requests that page. The reply goes to postVideoListResponse along with getLast.
     */
    private void startPlaybackRequest(String dateString, String deviceSn, boolean getLast) {
        currentDate2 = dateString;
        pageIndex2 = 1;
        deviceSns = deviceSn;
        // Cancels any toast still on screen before the request, so an old message does not stay up
        // during the new query.
        ToastUtils.cancelToast();
        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, dateString, deviceSn, pageIndex2, retryCount, (code, o) -> {
            postVideoListResponse(getLast, code, o);
        });
    }

    /**
     * Shows the controls and restarts the hide timer. Calls at 0s and 2s hide them at 5s, because
     * the earlier pending task is removed first. When not playing, no timer is posted and the
     * controls stay up.
     */
    private void showControlsAutoHide() {
        showPlayControls();
        handler.removeCallbacks(hideControlsTask);
        if (playing) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Fetches a given page of the current query using the date and serials saved by
     * startPlaybackRequest, so that method must have run first. Replies go to postVideoListResult,
     * not to the first-page handler.
     */
    private void setPlaybackMode(int pagePosition) {
        pageIndex2 = pagePosition;

        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, currentDate2, deviceSns, pageIndex2 , retryCount, (code, o) -> {
            postVideoListResult(code, o);
        });
    }
    boolean isAutoPlaying;
    /**
     * Read again on each chunk by the background feed loops in playVideo, so setting it to null
     * makes those loops stop.
     */
    /**
     * Recreated for every clip: releasePlayer sets it to null before playMsg starts the next one.
     */
    EZCloudStoragePlayer player;

    /**
     * Picks one of three routes: a non-empty historyItems opens the history player directly, a
     * non-empty segmentList opens a purchase screen with those trial details, and otherwise a
     * purchase screen gets only the device. The web purchase screen is used only when both
     * purchase flags are set. Every route sets isAutoPlaying to true.
     */
    private void goPurchase() {
        if (!historyItems.isEmpty()) {
            isAutoPlaying = true;
            HistoricalVideoPlayer.show(this, historyItems, devices.get(0), devicesPresenter, false);
        } else if (segmentList != null && segmentList.size() > 0) {
            if (DoorbellApplication.isServicePurchaseEnabled && DoorbellApplication.isH5PurchaseEnabled) {
                Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", segmentList);
                intent.putExtra("FROMACTIVITY", true);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", segmentList);
                intent.putExtra("FROMACTIVITY", true);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            }
        } else {
            if (DoorbellApplication.isServicePurchaseEnabled && DoorbellApplication.isH5PurchaseEnabled) {
                Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY", true);
                startActivity(intent);
            }
        }
        isAutoPlaying = true;
    }

    /**
     * Returns early while a previous confirm dialog is still showing, so repeated taps never stack
     * dialogs. Confirming hands msg back to the caller with result code 10001 and finishes the
     * activity, and cancelling goes to onCloseDialog.
     */
    private void showConfirmDialog(HistoricalMsg msg) {
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        confirmDialog = new Dialog(this, R.style.tips_dialog);
        confirmDialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(mView);
        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 300);
        lp.height = ScreenUtils.dpToPx(this, 140);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        Button closeBtn = mView.findViewById(R.id.cancel_button);
        closeBtn.setOnClickListener(view -> onCloseDialog(view));
        Button deleteBtn = mView.findViewById(R.id.confirm_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                HistoricalVideosForPlayOnline.this.setResult(10001, intent);
                HistoricalVideosForPlayOnline.this.finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The service display array is passed as four dash-joined numbers, so [1, 1, 0, 0] becomes
     * "1-1-0-0". Any other array length, or null, falls back to "1-0-0-0".
     */
    private void openService() {
        if (!DoorbellApplication.isH5ServiceEnabled) {
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            startActivity(intent);
        } else {
            int[] array = devices.get(0).getServiceDisplay();
            String params;
            if (array != null && array.length == 4) {
                params = array[0] + "-" + array[1] + "-" + array[2] + "-" + array[3];
            } else {
                params = "1-0-0-0";
            }
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.KEY_DEVICE_SN, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.KEY_SERVICE_DISPLAY, params);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }
        isAutoPlaying = true;
    }
    TextView otaStatusText;
    ImageButton cloudButton;
    ImageView downloadResultImage;

    /**
     * Shares its layout with showDownloadDialog, but here the close button cancels through
     * onCancelDownload, and the progress is driven locally by updateProgress starting from 0
     * instead of by a real transfer. downloadVideo uses it when the recording already exists on
     * disk.
     */
    private void showDownloadProgressDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(this, R.style.tips_dialog);
        dialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        dialog.setContentView(mView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        circleProgress = mView.findViewById(R.id.progress_bar);
        dateText = mView.findViewById(R.id.progress_tv);
        cloudButton = mView.findViewById(R.id.dialog_close);
        otaStatusText = mView.findViewById(R.id.saving);
        downloadResultImage = mView.findViewById(R.id.download_result_img);
        cloudButton.setOnClickListener(view -> onCancelDownload(view));
        dialog.show();
        // Posted rather than called directly so the first step runs after show(), once the
        // progress views have been bound above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(0);
            }
        });

    }

    /**
     * Any previous track is stopped if it is still playing or paused and is then released before
     * being replaced, so only one AudioTrack holds audio resources at a time. Stop errors are
     * logged and ignored so that release still runs.
     */
    private void initAudioTrack(int _samplerate, int channel, int format) {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.release();
        }

        // Any channel count above 1 is treated as stereo, and 0 or 1 as mono.
        int channelConfig = channel > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The stream buffer is sized to the platform minimum for this rate, layout and encoding,
        // which keeps latency low. play() is called right away so that later writes are heard at
        // once in streaming mode.
        int minBufferSize = AudioTrack.getMinBufferSize(_samplerate, channelConfig, format);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _samplerate, channelConfig, format, minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Used when the recording must still be fetched. The close button here calls onSaveClick, and
     * no progress is started, so the progress views only change when the download code updates
     * them.
     */
    private void showDownloadDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(this, R.style.tips_dialog);
        dialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        dialog.setContentView(mView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        circleProgress = mView.findViewById(R.id.progress_bar);
        dateText = mView.findViewById(R.id.progress_tv);
        cloudButton = mView.findViewById(R.id.dialog_close);
        otaStatusText = mView.findViewById(R.id.saving);
        downloadResultImage = mView.findViewById(R.id.download_result_img);
        cloudButton.setOnClickListener(view -> onSaveClick(view));
        dialog.show();
    }

    /**
     * Shows a loading indicator that a five-second timer always dismisses, whether or not the
     * day's records have arrived by then.
     */
    private void initData() {
        ProgressDialogs.show(this, R.string.loading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                isCloudMode = false;
            }
        }, 5 * 1000);
        // The selected day's records are requested off the main thread. The "yyyy-MM-dd" date
        // loses its dashes first, so "…-03-05" is passed as "…0305".
        new Thread() {
            @Override
            public void run() {
                // get the selected day's records
                if (devices != null) {
                    startPlayback(selectedDate.replace("-", ""), devices, false);
                }
            }
        }.start();
        if (devices.size() < 2) { // a single device needs no device picker
            mImgDeviceInditor.setVisibility(View.GONE);
        }
        // The preference holds "width_height_position" for the first device's serial. For example,
        // "1280_720_5000" gives frameWidth 1280, frameHeight 720 and playPosition 5000. Values
        // with any other number of fields are ignored, and each field must be a decimal number for
        // the parse calls to succeed.
        String delay = PreferenceUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (delay != null && delay.length() > 0) {
            String[] delays = delay.split("_");
            if (delays != null && delays.length == 3) {
                frameWidth = Integer.parseInt(delays[0]);
                frameHeight = Integer.parseInt(delays[1]);
                playPosition = Long.parseLong(delays[2]);
            }

        }
    }

    /**
     * Playback is paused, the player is released and any download is cancelled before the prompt
     * appears, so nothing keeps running behind it. Cancel goes to onDialogOk and OK goes to
     * goPurchase.
     */
    private void checkPlayTimeout() {
        playOrPause();
        releasePlayer();
        cancelDownload();
        continueDialogShown = true;
        if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.continue_play);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> onDialogOk(dialog, which));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goPurchase();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void bindCalendarListeners() {
        // calendar listener
        mCalendar.setOnCalendarClickListener((year, month, date) -> onDateSelected(year, month, date));
        // calendar date listener
        mCalendar.setOnCalendarDateChangedListener((year, month, day) -> applyDevicePosition(year, month, day));
    }

    /**
     * Moves a simulated progress bar forward by 10 points per step: a count of 0 shows 10%, and a
     * count of 90 reaches 100 and takes the completion branch. Below 100, the next step is
     * scheduled 50 ms later through onPlayPositionChanged with the new value.
     */
    private void updateProgress(int count) {
        int next = count + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                circleProgress.setProgress(next);
                dateText.setText((next) + "%");
            }
        });
        if (next < 100) {
            handler.postDelayed(() -> onPlayPositionChanged(next), 50);
        } else {
            // At 100% the percentage text and close button are hidden, the result image and done
            // text are shown, and the dialog is dismissed half a second later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dateText.setVisibility(View.GONE);
                    downloadResultImage.setVisibility(View.VISIBLE);
                    cloudButton.setVisibility(View.GONE);
                    otaStatusText.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(HistoricalVideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
                }
            });
            handler.postDelayed(() -> dismissDialog(), 500);
        }

    }

    /**
     * Estimates how many rows fit on screen, assuming 93 dp per row, plus one for a partly visible
     * row. For example, a 1000 px list at 3x density has 279 px rows, so 1000 / 279 = 3, plus 1 =
     * 4 rows, capped at the day's message count. Only covers that are not already Downloaded are
     * requested.
     */
    private void loadVisibleCovers() {
        int count = (mRecycleView.getHeight() / ScreenUtils.dpToPx(this, 93)) + 1;
        if (dayMsgs.size() <= count) {
            count = dayMsgs.size();
        }
        for (int i = 0; i < count; i++) {
            if (dayMsgs.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String fileName = dayMsgs.get(i).getFileName();
                // The cover name is the video name with its container extension swapped for
                // ".jpg". A name with none of the four extensions is passed on unchanged.
                if (fileName.contains(".v6ts")) {
                    loadCover(fileName.replace(".v6ts", ".jpg"), dayMsgs.get(i));
                } else if (fileName.contains(".ts2")) {
                    loadCover(fileName.replace(".ts2", ".jpg"), dayMsgs.get(i));
                } else if (fileName.contains(".ts4")) {
                    loadCover(fileName.replace(".ts4", ".jpg"), dayMsgs.get(i));
                } else {
                    loadCover(fileName.replace(".mAudioTS", ".jpg"), dayMsgs.get(i));
                }
            }
        }
    }

    /**
     * If a non-empty local recording exists, it is copied to the gallery only when the gallery
     * file is not already there, and the message is then marked as downloaded in both the day list
     * and the full list so the adapter shows the change. Without a local file, playback is paused
     * first so that the fetch through downloadManager does not compete with it.
     */
    private void downloadVideo() {
        String filePath = MediaFileUtils.recordedVideoPath(this, selectedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File file = new File(MediaFileUtils.videoFilePath(selectedMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), file);
                int index = dayMsgs.indexOf(selectedMsg);
                if (index > -1) {
                    dayMsgs.get(index).setHasDownload(true);
                    // This looks up the same object in allMessages, which only works while both
                    // lists hold the same HistoricalMsg instances.
                    allMessages.get(allMessages.indexOf(selectedMsg)).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadProgressDialog();
        } else {
            showDownloadDialog();
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            downloadManager.playRemote(selectedMsg, true);
        }
    }

    private void initServicePurchaseHelper() {
        devicesPresenter = new DevicesPresenter2();
        devicesPresenter.replaceDevice(devices.get(0));
        registerCallback();
    }

    /**
     * Batch version of downloadVideo used by the download dialog. After a copy, the message is set
     * to progress 100, and the method calls itself for the first message in cacheMsgList still at
     * 0. Because each saved message leaves the 0 state, the chain moves down the list and stops
     * when none remain at 0 or a message needs a real download.
     */
    private void downloadNextInList() {
        String filePath = MediaFileUtils.recordedVideoPath(this, selectedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File file = new File(MediaFileUtils.videoFilePath(selectedMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), file);
                if (DownloadDialog.isShowing() && cloudHelper != null) {
                    int index = cacheMsgList.indexOf(selectedMsg);
                    if (index > -1) {
                        cacheMsgList.get(index).setDownloadPro(100);
                        cloudHelper.notifyDataSetChanged();
                        // continue with the next message not downloaded yet
                        Iterator<HistoricalMsg> iterator = cacheMsgList.iterator();
                        while (iterator.hasNext()) {
                            HistoricalMsg msg = iterator.next();
                            if (msg.getDownloadPro() == 0) {
                                selectedMsg = msg;
                                downloadNextInList();
                                break;
                            }
                        }
                    }
                }
            }
            // Reached whenever the recording existed locally, including after any chained
            // downloads above have returned.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            downloadManager.playRemote(selectedMsg, true);
        }
    }

    /**
     * Makes the player area 16:9 from the screen width using integer division, so a width of 1080
     * gives 1080 * 9 / 16 = 607 px.
     */
    private void initViews() {
        // set play view's height at 16:9
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = w * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        lp.height = h;
        mPlayViews.setLayoutParams(lp);
        // get today's date
        Calendar date = Calendar.getInstance();
        // Builds selectedDate as "yyyy-MM-dd" with zero padding. Calendar months start at 0, hence
        // the + 1, so month 3 and day 5 become "-03-05".
        selectedDate = date.get(Calendar.YEAR) + "";
        int month = date.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate += "-0" + month;
        } else {
            selectedDate += "-" + month;
        }
        int day = date.get(Calendar.DATE);
        if (day < 10) {
            selectedDate += "-0" + day;
        } else {
            selectedDate += "-" + day;
        }
        currentYear = date.get(Calendar.YEAR);
        currentMonth = date.get(Calendar.MONTH) + 1;
        refreshDateLabels();

        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        // The adapter is handed the dayMsgs list itself, so later changes to that list appear
        // after a notify call.
        adapter = new HistoricalMsgAdapter(this, dayMsgs, this, "FROM_CUSTOMER_SERVICE".equals(fromWhere), false);
        videoLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(adapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                  // Covers are loaded only after scrolling stops, and only for the rows between
                  // the first and last visible positions.
                  if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                      int start = videoLayoutManager.findFirstVisibleItemPosition();
                      int end = videoLayoutManager.findLastVisibleItemPosition();
                      int num = end - start;
                      // A range where first equals last, meaning a single visible row, gives 0
                      // here and loads no covers.
                      if (num > 0) {
                          for (; start <= end; start++) {
                              // The size check guards against the list shrinking while the visible
                              // positions are still stale.
                              if (dayMsgs != null && !dayMsgs.isEmpty() && dayMsgs.size() > start && dayMsgs.get(start).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                  String fileName = dayMsgs.get(start).getFileName();
                                  String cover;
                                  if (fileName.contains(".v6ts")) {
                                      cover = fileName.replace(".v6ts", ".jpg");
                                  } else if (fileName.contains(".ts2")) {
                                      cover = fileName.replace(".ts2", ".jpg");
                                  } else if (fileName.contains(".ts4")) {
                                      cover = fileName.replace(".ts4", ".jpg");
                                  } else {
                                      cover = fileName.replace(".mAudioTS", ".jpg");
                                  }
                                  loadCover(cover, dayMsgs.get(start));
                              }
                          }
                      }
                      // With pageIndex2 at 1, reaching row index 27 (30 - 3) loads page 2, and
                      // then row index 57 loads page 3. Days with 30 or fewer records never page.
                      if (totalCount > 30 && end >= pageIndex2 * 30 - 3) { // load the next page near the end of the loaded items
                          pageIndex2 += 1;
                          setPlaybackMode(pageIndex2);
                      }
                  }
              }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        deviceAdapter = new DeviceFilterAdapter(this, devices, this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);
        // hide the right button for a single device the user does not own
        if (devices != null && devices.size() == 1 && (!devices.get(0).isOwner())) {
            mRightBtn.setVisibility(View.GONE);
        }
        if (fromWhere != null && fromWhere.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        // bind calendar's listener
        bindCalendarListeners();
        // The doorbell and motion filter buttons follow the first device's capabilities only.
        if (!devices.get(0).isHasRingButton()) mTypeDoorbell.setVisibility(View.GONE);
        if (!devices.get(0).isHasPir()) mTypePir.setVisibility(View.GONE);
        checkDeviceTime();
        // load video for calendar
        loadCalendarDays(devices);
        // The purchase helper is created only in this mode, and its presenter is bound to the
        // first device.
        if (DoorbellApplication.isServicePurchaseEnabled) {
            isCloudMode = true;
            initServicePurchaseHelper();
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Pending cover or video download; cancelDownload deletes the partial cache file of
     * downloadingMsg.
     */
    OSSAsyncTask downloadTask;



    /**
     * Kept in step with each item's check flag by onItemClick and clickSelectAll.
     */
    private int checkedCount;

    List<HistoricalMsg> pendingMsgs;


    /**
     * Reset to 0 in the player's onStart callback together with playStartPosition and playElapsed.
     */
    /**
     * Highest playback position shown so far, in seconds; updateProgress never shows a lower time
     * than this.
     */
    float dragOffset;

    /**
     * Set by the player's onCached callback and reset to 0 at the start of each playVideo.
     */
    /**
     * Fraction of the clip handed to the player, from 0 to 1; a cached clip sets it to 1 at once.
     */
    /**
     * Buffered fraction, scaled to 0..100 for the secondary progress and clamped, so 0.45 shows 45
     * and 1.2 shows 100.
     */
    float bufferProgress;

    /**
     * Milliseconds counted by the progress timer, 20 per tick while playing.
     */
    private long lastSeekTime;

    private long playStartTime;

    boolean refreshPending;

    private void startDrawShape() {
        // The running flag is set before the second call on the view.
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawShape();
    }

    /**
     * Returns true when dayMsgs is empty as well, since the loop never finds an unchecked item.
     */
    private boolean isAllChecked() {
        for (HistoricalMsg msg : dayMsgs) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    private void registerCallback() {
        devicesPresenter.showServiceList(this, callback, new DevicesPresenter2.PayResultCallback() {
            @Override
            public void onPayResult(int resultCode, @Nullable Objects o) {
                // The result arrives off the UI thread, so the loading dialog is dismissed through
                // runOnUiThread; result code 100 also closes the activity.
                HistoricalVideosForPlayOnline.this.runOnUiThread(() -> dismissLoading());
                if (resultCode == 100) {
                    HistoricalVideosForPlayOnline.this.finish();
                }
            }

            private void dismissLoading() {
                ProgressDialogs.dismiss();
            }
        });
    }

    private void onDeleteCallback(int code, Object data) {
        // Hops to the UI thread because onDeleteFinished changes lists that back the adapter, and
        // changes views.
        runOnUiThread(() -> onDeleteFinished(code));
    }

    private void startProgressTimer() {
        // Stopping first leaves both fields null, so every call builds a fresh Timer and task and
        // restarts the count from zero.
        stopProgressTimer();
        if (progressTimer == null && progressTask == null) {
            progressTimer = new Timer();
            lastSeekTime = 0;
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // The count is in milliseconds, like getDuration: a 15000 ms clip triggers
                        // resetPlayback after 750 ticks of 20 ms. Timer tasks run on the Timer's
                        // own thread, not the UI thread.
                        lastSeekTime = lastSeekTime + 20;
                        if (lastSeekTime >= currentMsg.getDuration())
                            resetPlayback(true);
                    }
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 20);
    }

    private void onDeleteFinished(int flag) {
        ProgressDialogs.dismiss();
        // Only flag 0 updates the lists; any other value just dismisses the loading dialog.
        if (flag == 0) {
            allMessages.removeAll(checkedMsgs);
            dayMsgs.removeAll(checkedMsgs);

            //是否删除当前播放
            if (checkedMsgs.contains(currentMsg)) {
                // If the clip being played was deleted, the player view is reset to the default
                // image and the list is filtered again with the current type.
                active = false;
                updateProgress(0, 0);
                currentMsg = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                if (!allMessages.isEmpty()) {
                    filterMessages(typeMode);
                }
            }

            // Subtraction is guarded: 5 total with 3 checked gives 2, but 2 total with 3 checked
            // gives 0 instead of -1.
            totalCount = totalCount >= checkedCount ? (totalCount - checkedCount) : 0;
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalCount));
            checkedCount = 0;

            // Videos remain overall, but none are left for this day, so paging restarts at 0 and
            // setPlaybackMode(0) runs.
            if (totalCount > 0 && dayMsgs.isEmpty()) {
                pageIndex2 = 0;
                setPlaybackMode(0);
            }
            // Both flags are cleared before toggleEditMode; checkedMsgs is emptied last because
            // the contains check above still needs it.
            editMode = false;
            allChecked = false;
            toggleEditMode();
            checkedMsgs.clear();
        }
    }

    private void playMsg(HistoricalMsg historicalMsg) {
        // The old player and any unfinished download are stopped before currentMsg changes, so
        // cancelDownload still deletes the file of the previous download.
        releasePlayer();//每次播放前，停止播放

        cancelDownload();

        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());

        currentMsg = historicalMsg;

        // releasePlayer left player null; the calls below need it non-null again, and
        // startPlayback is the only step between them.
        startPlayer();

        Device dev = new Device();
        dev.setSn(historicalMsg.getDeviceSn());

        // Duration is in milliseconds; dividing by 1000 gives the seconds that formatHoursMinutes
        // takes.
        mDuration.setText(AppUtils.formatHoursMinutes((currentMsg.getDuration() / 1000)));

        // 设置对应的格式
        if (currentMsg.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (currentMsg.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (currentMsg.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        } else if (currentMsg.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }

        player.setPKey(currentMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() + "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() + "__historicalMsg.getBucket=" + historicalMsg.getBucket() + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    private void removeMsgFromList(HistoricalMsg historicalMsg) {
        // Looks up the record with HistoricalMsg.equals and selects its adapter row; a record not
        // in dayMsgs changes nothing.
        if (dayMsgs != null && !dayMsgs.isEmpty()) {
            int position = dayMsgs.indexOf(historicalMsg);
            if (position >= 0) {
                adapter.selectItem(position);
            }
        }
    }

    private void cancelDownload() {
        // Acts only on a task that exists and has not completed; a finished download keeps its
        // file.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                String path = MediaFileUtils.cacheFilePath(this, downloadingMsg);
                File file = new File(path);
                DebugLog.logDebug("stopDownloadFileFromOSS", path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void onNewEventReceived(int code, Object data) {
        // Setting notificationTime to 0 is the first step for every event, even one that is later
        // ignored.
        DoorbellApplication.notificationTime = 0;
        JSONObject json = (JSONObject) data;
        try {
            // getJSONObject throws when "content" is missing, so such events end in the empty
            // catch and nothing is selected.
            JSONObject content = json.getJSONObject("content");
            if (content != null && content.has("deviceSn") && content.has("fileName")) {
                HistoricalMsg historicalMsg = parseMsg(content);
                if (historicalMsg != null) {
                    // parseMsg reads activity state and the selection changes the adapter, so the
                    // work is posted to the UI thread.
                    runOnUiThread(() -> removeMsgFromList(historicalMsg));
                }
            }
        } catch (JSONException e) {
        }
    }

    private void resetDrawShape() {
        // Posted through handler; any exception thrown by the view call is caught and ignored.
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

    private void refreshByType() {
        filterMessages(typeMode);
    }

    private void stopProgressTimer() {
        // Both the Timer and the task are cancelled, then nulled, so startProgressTimer's null
        // check passes next time.
        if (progressTimer != null && progressTask != null) {
            progressTimer.cancel();
            progressTask.cancel();
            progressTimer = null;
            progressTask = null;
        }
    }

    protected void releasePlayer() {
        playing = false;
        stopProgressTimer();
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        // A collection is requested after each release; player stays null until playMsg's next
        // startPlayback.
        System.gc();
    }

    void updateProgress(float currentTime, float totalTime) {
        if (continueDialogShown) {
            return;
        }
        // Progress never moves backwards: a time below dragOffset is raised to it, then stored as
        // the new dragOffset.
        if (currentTime < dragOffset) {
            currentTime = dragOffset;
        }
        dragOffset = currentTime;
        int progress;
        if (currentMsg != null) {
            // Worked example: a 30000 ms clip at 12 s gives 12*1000*100/30000 = 40 percent; at 35
            // s the time is capped to 30 s, giving 100.
            if (currentTime > (currentMsg.getDuration() / 1000L)) {
                currentTime = currentMsg.getDuration() / 1000L;
            }
            mTimePro.setText(AppUtils.formatHoursMinutes(currentTime));
            progress = (int) (currentTime * 1000.0F * 100.0F / currentMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            progress = 0;
        }
        int secondProgress = (int) (bufferProgress * 100);
        secondProgress = secondProgress < 0 ? 0 : secondProgress;
        secondProgress = secondProgress > 100 ? 100 : secondProgress;
        mPlayProgressBar.setSecondaryProgress(secondProgress);
        progress = progress > 100 ? 100 : progress;
        mPlayProgressBar.setProgress(progress);
        String nowPro = mTimePro.getText().toString();
        String toPro = mDuration.getText().toString();
        // Playback is reset when the bar reaches 100 or the shown time text equals the duration
        // text, even if the two numbers differ slightly.
        if (mPlayProgressBar.getProgress() == 100 || (!TextUtils.isEmpty(toPro) && toPro.equals(nowPro))) {
            resetPlayback(true);
        }
    }

    void selectType(int id) {
        // All four buttons are reset to their unselected image and a transparent background, so
        // only the matched case below is highlighted; an unknown id leaves none highlighted and
        // typeMode unchanged.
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
                typeMode = TypeMode.All;
                retryCount = 0;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check2);
                typeMode = TypeMode.Doorbell;
                retryCount = 3;
                break;
            case R.id.type_pir:
                mTypePir.setImageResource(R.mipmap.his_type_pir_check3);
                typeMode = TypeMode.PIR;
                retryCount = 2;
                break;
            case R.id.type_phone:
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check2);
                typeMode = TypeMode.Phone;
                retryCount = 1;
                break;
        }
        mCategoryViews.setVisibility(View.GONE);

        // Activity.runOnUiThread runs the reload at once when already on the UI thread, and posts
        // it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices != null)
                    startPlayback(currentDate2, devices, true);
            }
        });
    }

    HistoricalMsg parseMsg(JSONObject jsonObject) {
        HistoricalMsg msg;
        String deviceSn, fileName;
        try {
            msg = new HistoricalMsg();
            // Records added while select-all is on arrive already checked, so the checked count
            // stays in step with the list.
            if (allChecked) {
                checkedCount++;
                msg.setCheck(true);
                msg.setEditMode(true);
            }
            deviceSn = jsonObject.getString("deviceSn");
            msg.setDeviceSn(deviceSn);
            // indexOf compares with Device.equals, using a probe that carries only the serial;
            // when no device matches, the owner flag keeps its default.
            Device dev = new Device();
            dev.setSn(deviceSn);
            if (DoorbellApplication.deviceList != null && !DoorbellApplication.deviceList.isEmpty()) {
                int index = DoorbellApplication.deviceList.indexOf(dev);
                if (index >= 0) {
                    msg.setOwner(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }

            if (jsonObject.has("deviceName")) {
                msg.setDeviceName(jsonObject.getString("deviceName"));
            }
            // fileName, length and type are required: getString or getLong throws when they are
            // missing, and the record is dropped by returning null.
            fileName = jsonObject.getString("fileName");
            msg.setFileName(fileName);
            msg.setLength(jsonObject.getLong("length"));
            String type = jsonObject.getString("type");
            // "pir" maps to PIR and "wifi" to Phone; any other value becomes Doorbell.
            if ("pir".equals(type)) {
                msg.setType(TypeMode.PIR);
            } else if ("wifi".equals(type)) {
                msg.setType(TypeMode.Phone);
            } else {
                msg.setType(TypeMode.Doorbell);
            }

            if (jsonObject.has("duration"))
                msg.setDuration(jsonObject.getLong("duration"));

            if (jsonObject.has("pk"))
                msg.setpKey(jsonObject.getString("pk"));
            if (jsonObject.has("bucket"))
                msg.setBucket(jsonObject.getString("bucket"));
            if (jsonObject.has("endpoint"))
                msg.setEndpoint(jsonObject.getString("endpoint"));

            if (jsonObject.has("accept"))
                msg.setAccept(jsonObject.getInt("accept"));
            // Only the value 1 counts as expired; every other integer gives false.
            if (jsonObject.has("expire"))
                msg.setExpire(jsonObject.getInt("expire") == 1);

            if (jsonObject.has("is_vip"))
                msg.setVip(jsonObject.getBoolean("is_vip"));

            if (jsonObject.has("ossFromId"))
                msg.setOssFromId(jsonObject.getInt("ossFromId"));
        } catch (JSONException e) {
            return null;
        }
        try {
            //add cover path for message item entity:
            String[] strings = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);
            // The last path segment has its extension replaced with .livehome; e.g. device SN with
            // segment X.ts4 gives SNX.livehome under the cache cover folder. If none of the listed
            // extensions match, .mAudioTS is replaced, which leaves a name without it unchanged.
            String coverName = strings[strings.length - 1].contains(".v6ts") ?
                    strings[strings.length - 1].replace(".v6ts", ".livehome") :
                    strings[strings.length - 1].contains(".ts2") ?
                            strings[strings.length - 1].replace(".ts2", ".livehome") :
                            strings[strings.length - 1].contains(".ts4") ?
                                    strings[strings.length - 1].replace(".ts4", ".livehome") :
                                    strings[strings.length - 1].contains(".js2") ?
                                            strings[strings.length - 1].replace(".js2", ".livehome") :
                                            strings[strings.length - 1].replace(".mAudioTS", ".livehome");
            String coverFileName = deviceSn + coverName;
            msg.setCoverPicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + coverFileName);
            // The state is marked Downloaded only when the cover file already exists; otherwise it
            // keeps its default.
            if (new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + coverFileName).exists()) {
                msg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }
        } catch (Exception e) {
            return null;
        }

        try {
            String[] fns = fileName.split("/");
            String date = "";
            // The checks are not exclusive, so a later matching extension overrides an earlier
            // one; if none match, date stays empty and the substring calls throw, so the record is
            // dropped.
            if (fns[fns.length - 1].contains(".v6ts")) {
                date = fns[fns.length - 1].replace(".v6ts", "");
            }
            if (fns[fns.length - 1].contains(".ts2")) {
                date = fns[fns.length - 1].replace(".ts2", "");
            }
            if (fns[fns.length - 1].contains(".ts4")) {
                date = fns[fns.length - 1].replace(".ts4", "");
            }
            if (fns[fns.length - 1].contains(".mAudioTS")) {
                date = fns[fns.length - 1].replace(".mAudioTS", "");
            }
            if (fns[fns.length - 1].contains(".js2")) {
                date = fns[fns.length - 1].replace(".js2", "");
            }
            // Expects 14 leading digits: YYYYMMDDhhmmss becomes "YYYY-MM-DD hh:mm:ss", which
            // fileDateFormat must parse and popularDateFormat reformats for display.
            String timeStr = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
                    + " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
            msg.setTime(timeStr);

            Date timeFile = fileDateFormat.parse(timeStr);
            msg.setDate(timeFile);

            msg.setTimePopular(popularDateFormat.format(timeFile));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }

        try {
            // hasDownload is set only if a local video already exists at the path built from
            // serial and time.
            String filePath = MediaFileUtils.videoFilePathWithTag(msg.getDeviceSn(), msg.getTime());
            File file = new File(filePath);
            if (file.exists()) {
                msg.setHasDownload(true);
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    void deleteChecked() {
        checkedMsgs.clear();
        StringBuilder files = new StringBuilder();
        boolean warnOther = false;
        boolean warnPlaying = false;
        // Collects checked items from dayMsgs only, joining their file names with commas; two
        // items a and b give "a,b".
        for (HistoricalMsg msg : dayMsgs) {
            if (msg.isCheck()) {
                if (!msg.isOwner()) {
                    warnOther = true;
                }
                if ("".equals(files.toString())) {
                    files.append(msg.getFileName());
                } else {
                    files.append("," + msg.getFileName());
                }
                if (player != null && playing && msg.equals(currentMsg)) {
                    warnPlaying = true;
                }
                checkedMsgs.add(msg);
            }
        }

        // A checked record the user does not own takes priority over one that is playing, and
        // either case stops the request.
        if (warnOther) {
            ToastUtils.showToastById(this, R.string.message_not_delete, Toast.LENGTH_SHORT);
        } else if (warnPlaying) {
            ToastUtils.showToastById(this, R.string.message_play_del, Toast.LENGTH_SHORT);
        } else if (!checkedMsgs.isEmpty()) {
            ProgressDialogs.show(this, R.string.loading);
            // The request only goes out when every checked record passes both checks and at least
            // one is checked.
            fetchVideoList(files.toString());
        } else {
            ToastUtils.showToastById(this, R.string.message_delete_tips, Toast.LENGTH_SHORT);
        }
    }

    public void registerNewEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_NEW_EVENT_BD");
        intentFilter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        // On API 33 and above the flags overload is used, so the receiver is registered as not
        // exported; older versions get the same through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, eventReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void loadCover(String fileName, HistoricalMsg historicalMsg) {
        if (ApiUrls.eventSecurityToken.equals("")) {
            return;
        }
        // Each call starts its own CoverDownloadThread; no cover thread is started while
        // ApiUrls.eventSecurityToken equals "".
        new CoverDownloadThread(this, historicalMsg, fileName).start();
    }

    @Override
    public void onShare(HistoricalMsg item) {
        // An open calendar is collapsed, and its arrow reset to point down, before the share
        // dialog is shown.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(item);
    }
    int encoderColorFormat;

    @Override
    public void onPercent(final int percent) {
        // TsMuxerListener callbacks may arrive off the main thread, so the progress update is
        // posted to the UI thread.
        runOnUiThread(() -> updateDownloadProgress(percent));
    }

    // Plays from the local cache when present, otherwise streams from OSS while caching to disk
    public void playVideo(final String objectKey, final HistoricalMsg msg) {

        // The cache path is derived from the message, so the same clip always maps to the same
        // file.
        final String localPath = MediaFileUtils.cacheFilePath(this, msg);
        final File file = new File(localPath);
        // A file of 100 bytes or fewer is not treated as a cache hit, and the clip is fetched
        // again over the same path.
        if (file.exists() && file.length() > 100) {
            new Thread() {
                @Override
                public void run() {
                    int len = 0;
                    byte[] buf = new byte[2048];

                    FileInputStream fileInputStream = null;
                    try {
                        Thread.sleep(200);
                        fileInputStream = new FileInputStream(file);
                        // The whole clip is on disk, so buffering is reported as complete before
                        // any byte is fed.
                        bufferProgress = 1f;
                        while ((len = fileInputStream.read(buf)) != -1) {
                            // The field is copied into a local for each chunk, so a concurrent
                            // reset to null ends the loop instead of failing between the check and
                            // the call.
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                break;
                            }
                            // A failure on one chunk is swallowed so the following chunks are
                            // still fed to the player.
                            try {
                                currentPlayer.readData(buf, len);
                            } catch (Exception ignored) {
                            }
                            DebugLog.logDebug(">><>:", "下载完成，len=" + len);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                    }
                    // Reached after end of file, after the player is released, or after a read
                    // error.
                    downloading = false;
                }
            }.start();


        } else {
            // Records which message the network fetch belongs to.
            downloadingMsg = msg;
            // STS credentials come from the static session values in ApiUrls, while endpoint and
            // bucket come from each message.
            final OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken);
            final OSSClient ossClient = new OSSClient(this.getApplicationContext(), msg.getEndpoint(), credentialProvider);
            GetObjectRequest objectRequest = new GetObjectRequest(msg.getBucket(), objectKey);
            objectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                }
            });
            // The success callback does the whole read loop itself, streaming the object body
            // instead of waiting for a full download.
            downloadTask = ossClient.asyncGetObject(objectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    int len = 0;
                    byte[] buf = new byte[2048];
                    InputStream is = result.getObjectContent();

                    FileOutputStream newOS = null;
                    boolean complete = false;
                    try {
                        newOS = new FileOutputStream(file);
                        int lenSum = 0;
                        // Each chunk goes to the player first and then to the cache file, so the
                        // file holds exactly what was played; once the player is gone the loop
                        // stops and the partial file is removed in the finally block.
                        while ((len = is.read(buf)) != -1) {
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer != null) {
                                currentPlayer.readData(buf, len);
                                newOS.write(buf, 0, len);
                                lenSum += len;
                                // Progress is measured against the message's stated length, e.g.
                                // 1,048,576 bytes read of 4,194,304 gives 0.25.
                                bufferProgress = lenSum * 1f / msg.getLength();
                            } else {
                                break;
                            }
                        }
                        // Reached only on a normal end of stream; an IOException skips the flush
                        // but the finally block still closes both streams.
                        newOS.flush();
                        complete = len == -1;

                    } catch (IOException e) {
                    } finally {
                        //关闭网络流
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                        //关闭文件输出流
                        if (newOS != null) {
                            try {
                                newOS.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                        if (!complete && file.exists()) {
                            file.delete();
                        }
                        // Cleared in finally, so it is reset whether the stream ended, broke off
                        // or threw.
                        downloading = false;
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Any file left at the cache path is removed, so the next attempt finds no
                    // file and fetches again.
                    downloading = false;
                    final String localPath = MediaFileUtils.cacheFilePath(HistoricalVideosForPlayOnline.this, msg);
                    final File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // A client exception covers local failures such as network errors, while a
                    // service exception carries the server's error details, which are logged.
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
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

    @OnClick(R.id.all_download)
    void allDownload() {
        // The list is cleared before the empty-day check, so an empty day leaves it empty.
        cacheMsgList.clear();
        if (dayMsgs == null || dayMsgs.size() < 1) {
            return;
        }
        for (HistoricalMsg msg : dayMsgs) {
            if (msg.isCheck()) {
                cacheMsgList.add(msg);
            }
        }
        if (cacheMsgList.size() > 0) {
            // The adapter is built over the same list instance that onDismiss clears.
            cloudHelper = new DownloadMsgAdapter(this, cacheMsgList);

            DownloadDialog.show(this, cloudHelper, new DownloadDialog.DownloadCallback() {
                @Override
                public void onDismiss() {
                    cacheMsgList.clear();
                    DownloadDialog.dismissDialog();
                }
            });

            // The first checked clip becomes the current target, and downloadNextInList continues
            // the queue from it.
            selectedMsg = cacheMsgList.get(0);
            downloadNextInList();
        }
    }

    @Override
    public void onDownload(HistoricalMsg msg) {
        // On API 23 to 28 with the permission check returning true, this branch shows a toast,
        // requests the permission, marks the page as not in the foreground and schedules
        // markPendingRefresh 200 ms later; no download starts in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && PermissionUtils.INSTANCE.lacksPermission(HistoricalVideosForPlayOnline.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.PermissionChecker permissionChecker = PermissionUtils.INSTANCE;
            ToastUtils.showToastById(this, R.string.open_album_authority, Toast.LENGTH_LONG);
            permissionChecker.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isForeground = false;
            new Handler().postDelayed(() -> HistoricalVideosForPlayOnline.this.markPendingRefresh(), 200);
        } else {
            // Removes any pending hideControlsTask2 run from delayHandler before the download or
            // purchase flow begins.
            delayHandler.removeCallbacks(hideControlsTask2);
            // Only messages that are unexpired and VIP are downloaded; all others lead to the
            // purchase page.
            if (!msg.isExpire() && msg.isVip()) {
                selectedMsg = msg;
                downloadVideo();
            } else {
                goPurchase();
            }
        }
        // The drawing surface is stopped on every path through this method.
        mSurfaceViewDrawShape.setRunning(false);

    }

    /**
     * Queries the AVC decoder's capabilities and stores the semi-planar YUV420 format if it is
     * offered; otherwise encoderColorFormat keeps its previous value. A failure to create the
     * codec is rethrown unchecked.
     */
    public void detectEncoderColorFormat() {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo.CodecCapabilities caps = codec.getCodecInfo().getCapabilitiesForType("video/avc");
            for (int colorFormat : caps.colorFormats) {

                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    encoderColorFormat = colorFormat;
                    break;
                }
            }
            codec.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);

        }

    }

    @OnClick(R.id.back)
    void back() {
        exitPage();
    }

    @Override
    public void onItemClick(HistoricalMsg msg) {
        // Any tap first collapses an open calendar and resets its arrow.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        // Drag offset and the continue-dialog flag are reset for every tapped clip.
        dragOffset = 0;
        continueDialogShown = false;
        if (editMode) {
            msg.setCheck(!msg.isCheck());
            // The counter moves with the new check state, e.g. three checked clips become two when
            // one is unchecked.
            checkedCount = msg.isCheck() ? ++checkedCount : --checkedCount;
            adapter.notifyDataSetChanged();

            allChecked = isAllChecked();
            if (allChecked) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }

        } else {
            // A tap within 600 ms of the last accepted tap is ignored, and only accepted taps move
            // lastClickTime; with taps at 1000, 1400 and 1700 ms, the one at 1400 is dropped and
            // the one at 1700 is accepted.
            if ((System.currentTimeMillis() - lastClickTime) < 600) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // The dual-camera choice is taken from the first device only, so devices must not be
            // empty here.
            boolean isDualCamera = (devices.get(0).getDualcamera() == 1);
            if (isDualCamera) {
                // The entitlement check reads currentMsg, while the tapped msg is the one passed
                // to the preview.
                if (!currentMsg.isExpire() && currentMsg.isVip()) {
                    isCancelled = true;
                    Intent intent = new Intent(this, HistoryVideoForTwoCameraPreviewActivity.class);
                    // The device list is copied into an ArrayList to serve as the intent extra.
                    intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
                    intent.putExtra("history", msg);
                    startActivity(intent);
                } else {
                    goPurchase();
                }
            } else {
                if (mImageViewPlayImg.getVisibility() == View.GONE) {
                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                }
                // The cover is shown only once its download has finished; otherwise the play image
                // keeps its previous content.
                if (msg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] data = AppUtils.readFileBytes(msg.getCoverPicPath());
                    if (data != null) {
                        // The image data follows a header as long as coverHeader
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, coverHeader.length, data.length - coverHeader.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                }
                // Playback of the tapped clip continues through loadAccessToken.
                loadAccessToken(msg);
            }

        }

    }

    /**
     * Each category button passes its matching type id to selectType.
     */
    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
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
        // Collapsing calls collapseCalendar, while expanding only sets the flag and swaps the
        // arrow icons here.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            calendarExpanded = true;
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }

    }

    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {

        // The device filter opens only when there is more than one device, and opening it hides
        // the calendar and resets the date arrow so only one panel is open.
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
        goPurchase();
    }

    @OnClick(R.id.delete_views)
    void clickDelete() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Checked clips are deleted only after the user confirms, and the dialog is
                // dismissed afterwards.
                deleteChecked();
                dialog.dismiss();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.download_views)
    void clickDownload() {
        downloadVideo();
    }

    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allChecked = !allChecked;
        if (allChecked) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        // Every message of the day gets the new state and checkedCount jumps to the list size or
        // zero, so dayMsgs must be non-null here.
        for (HistoricalMsg msg : dayMsgs) {
            msg.setCheck(allChecked);
        }
        checkedCount = allChecked ? dayMsgs.size() : 0;
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_right)
    void clickSelectBtn() {
        toggleEditMode();
    }


    @OnClick(R.id.btn_right_service)
    void clickServiceBtn() {
        openService();
    }

    @Override
    public void onError2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(HistoricalVideosForPlayOnline.this, R.string.playback_connect_error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Each day button passes a zero-based index, so day_views_1 maps to 0 and day_views_14 maps to
     * 13.
     */
    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        onDayClicked(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        onDayClicked(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        onDayClicked(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        onDayClicked(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        onDayClicked(13);
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        onDayClicked(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        onDayClicked(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        onDayClicked(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        onDayClicked(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        onDayClicked(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        onDayClicked(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        onDayClicked(6);
    }

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        onDayClicked(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        onDayClicked(8);
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPreviousMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    @OnClick(R.id.full_screen)
    @SuppressLint({"SourceLockedOrientationActivity"})
    void goFullScreen() {
        // Only the requested orientation changes here; the layout switch is done in
        // onConfigurationChanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onDeviceSelected(int index) {
        // Position 0 is the all-devices entry, so later positions are shifted by one, e.g. index 2
        // selects devices.get(1); a null currentDevice means no device filter.
        if (index == 0) {
            currentDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            currentDevice = devices.get(index - 1);
            mCategoryTitle.setText(currentDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);

        // The list is filtered again with the current type mode and the new device choice.
        filterMessages(typeMode);
    }

    void exitPage() {
        finish();
    }

    void setFullscreenFlag(boolean fullscreen) {
        Window window = getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the page.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        exitPage();
    }

    @OnClick(R.id.click_view)
    void onClickViewClick() {
        // Tapping the player toggles its controls, and showing them also schedules their automatic
        // hiding.
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsAutoHide();
        } else {
            hidePlayControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the player takes the full screen size and is detached from the title bar,
        // while the title, action bar and list are hidden and any open panel is closed with its
        // arrow reset.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenFlag(true);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();

            int[] size = ScreenUtils.getScreenSize(this);
            lp.height = size[1];
            lp.width = size[0];
            lp.removeRule(RelativeLayout.BELOW);
            lp.topMargin = 0;
            lp.bottomMargin = 0;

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
            // Only the edit bar is hidden and editMode is kept, so returning to portrait shows the
            // bar again.
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);


            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            // The skip buttons sit 90 dp from the centre controls in landscape and 50 dp in
            // portrait.
            lp1.leftMargin = ScreenUtils.dpToPx(this, 90);
            mPlayFont5.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lp2.rightMargin = ScreenUtils.dpToPx(this, 90);
            mPlayBack5.setLayoutParams(lp2);

        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            // Portrait height is 16:9 of the first screen dimension, e.g. a width of 1080 gives
            // 1080 * 9 / 16 = 607 after integer division.
            lp.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            lp.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(lp);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lp1.leftMargin = ScreenUtils.dpToPx(this, 50);
            mPlayFont5.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lp2.rightMargin = ScreenUtils.dpToPx(this, 50);
            mPlayBack5.setLayoutParams(lp2);
            // The full-screen window flag is cleared only after the portrait layout is restored.
            setFullscreenFlag(false);
        }
        // The video is fitted again to the new box, using the last known video dimensions, in both
        // orientations.
        adjustVideoLayout(videoWidth, videoHeight);
    }

    @Override
    public void onStarted() {

    }
    @Override
    public void onFilesReady(String fileOne, String fileTwo, boolean success) {

    }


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

        // Closes the screen when no device is available, since everything below reads
        // devices.get(0).
        if (devices == null || devices.size() == 0){
            finish();
            return;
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

        //获取当前所选设备
        currentDevice = devices.get(0);

        mCategoryTitle.setText(currentDevice.getName());
        mTitle.setText(R.string.message_title);


        /**
         * 取设备存储空间大小
         */
        ServerApi.Companion.getInstance().cleanUnreadEvents(this, currentDevice.getSn());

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

        Intent historicalListIntent = new Intent(DoorbellApplication.historicalListAction);
        // Announces the first device's sn on the history-list action.
        historicalListIntent.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(historicalListIntent);

        // INVISIBLE rather than GONE hides the full-screen button on dual-camera devices but keeps
        // its layout space.
        mFullScreen.setVisibility(devices.get(0).getDualcamera() == 1 ? View.INVISIBLE : View.VISIBLE);

    }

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
                    // A download in progress is stopped and its partial recording for selectedMsg
                    // is deleted before the dialog closes.
                    downloadManager.stopPlayback();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnline.this, selectedMsg));
                    dialog.dismiss();
                }

                deviceSn = intent.getStringExtra("sn");

                Intent telegramIntent = new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class);
                telegramIntent.putExtra("sn", deviceSn);
                startActivity(telegramIntent);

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
     * Releases the receiver and billing, clears the IDR cache folder, and cancels the pending
     * hideControlsTask2 and the progress timer.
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
        stopProgressTimer();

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
            MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, selectedMsg));
            dialog.dismiss();
        }


        if (isAutoPlaying) {
            return;
        }
        if (isCancelled)
            return;
        finish();
    }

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
    @OnClick(R.id.play_back_5)
    void playBack5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsAutoHide();
    }

    @OnClick(R.id.play_font_5)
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

            if (currentMsg == null) return;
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
        if (isFirstLoad || player == null) {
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

    int frameRate;


    /**
     * Drops any earlier player reference and builds a new player for currentMsg's cache path. Its
     * listener routes audio to the AudioTrack, position updates to the progress UI, and detection
     * boxes to the drawing overlay.
     */
    void startPlayer() {
        if (player != null) {
            player = null;
        }
        player = new EZCloudStoragePlayer(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, MediaFileUtils.cacheFilePath(this, currentMsg), false);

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

                        if (playStartPosition == 0)
                            playStartPosition = v;

                        playElapsed = v - playStartPosition;

                        isFirstLoad = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;

                        mPlayOrPause.setImageResource(R.mipmap.play_pause);

                        updateProgress(playElapsed, playStartPosition);


                    }
                });

            }

            @Override
            public void onCached(float v) {
                bufferProgress = v;
            }

            @Override
            public void onStart() {
                playStartPosition = playElapsed = 0;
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
                            mSurfaceViewDrawShape.addRectInfoList(list);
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
        playVideo(currentMsg.getFileName(), currentMsg);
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
    @OnClick(R.id.calendar_cancel)
    void setCalendarGone(){

        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

    }
    int selectedIndex;
    int lastIndex;
}
