/*
 * Historical-video playback screen: plays recorded clips from cloud storage,
 * adapts the video surface to orientation changes and shows the download
 * dialogs with their progress updates.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.pay.EKENSkuDetail;
import com.dravivia.garmelix.pay.EKENSkuFreeTrial;
import com.dravivia.garmelix.pay.presenter.PurchasePresenter;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.widget.CircleProgressBar;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowHistoryPurchaseDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import butterknife.ButterKnife;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.onlinehelp.net.RequestManager;
import java.io.File;
import android.text.TextUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.content.IntentFilter;
import com.dravivia.garmelix.pay.inapp.BillingInAppActivity;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.onlinehelp.net.RequestCallBack;
import java.text.ParseException;
import java.util.Date;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import java.io.FileNotFoundException;
import android.media.MediaCodec;
import android.widget.Button;
import com.dravivia.garmelix.bean.RectInfo;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.dravivia.garmelix.sth.ActManager;
import java.io.FileInputStream;
import java.util.Objects;

public class HistoricalVideosForPlayOnline extends BaseActivity
        implements HistoricalMsgAdapter.OnItemClickCallBack, HistoricalMsgDeviceAdapter.OnDeviceClickCallBack
        , HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    public final String TAG = ">>>*HMS";
    /**
     * Key of the intent extra that says which screen opened this one. onCreate reads it into
     * mFromWhere, and initViews only checks whether it equals FROM_CUSTOMER_SERVICE before passing
     * that flag to the list adapter.
     */
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String FROM_LIVE_VIEW = "FROM_LIVE_VIEW";
    public static final String FROM_CUSTOMER_SERVICE = "FROM_CUSTOMER_SERVICE";
    public static final String FROM_DEVICES = "FROM_DEVICES";

    /**
     * Download-dialog views such as this one are looked up again each time showDownloadDialog or
     * showDownloadingDialog builds a dialog. They always point into the most recent dialog, and
     * stay null until the first one is shown.
     */
    CircleProgressBar progressBar;

    TextView progressTV;
    /**
     * The default here does not survive onCreate: getStringExtra replaces it, and returns null
     * when the extra is absent.
     */
    private String mFromWhere = FROM_DEVICES;

    /**
     * Used by the back button and by onBackPressed in portrait. It only finishes; stopping
     * playback and cleaning up happen in onPause and onDestroy.
     */
    void goBackLiveView(){
        finish();
    }

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;

    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;

    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.select_all)
    ImageButton mSelectAll;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;

    @BindView(R.id.action_date)
    TextView mDateTitle;

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;


    @BindView(R.id.action_device)
    TextView mCategoryTitle;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.days_views)
    LinearLayout daysViews;

    @BindView(R.id.days_views2)
    LinearLayout daysViews2;

    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;

    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;

    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;


    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;

    @BindView(2131297766)
    RecyclerView mRecycleView;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.video_layout)
    LinearLayout videoLayout;

    @BindView(R.id.play_surface)
    SurfaceView mSF;
    /**
     * Taken from mSF in onCreate. setSize uses it to fix the surface buffer to the video's pixel
     * size.
     */
    SurfaceHolder mSurfaceHolder;
    /**
     * Layout manager for the device list. The device list also receives an item decoration, set in
     * initViews.
     */
    LinearLayoutManager mLinearLayoutManagerForDevice;

    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;
    @BindView(R.id.click_view)
    View mClickView;
    // 下载视频 -----------------
    ImageButton mDownloadDialogClose;
    ImageView mDownloadDialogImg;
    TextView mDownloadDialogSaving;

    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsgDeviceAdapter mHistoricalMsgDeviceAdapter;
    LinearLayoutManager mLinearLayoutManager;

    @BindView(R.id.day_bg)
    ImageView mDayBG1;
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

    @BindView(R.id.day_1)
    TextView mDayTV1;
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

    @BindView(R.id.dot_1)
    View mDot1;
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

    //播放View
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.progress_tv)
    TextView mTimePro;

    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.video_count)
    TextView mVideoCount;

    @BindView(R.id.top_views)
    RelativeLayout mTopViews;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(2131296532)
    ImageButton mRightBtn;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.title)
    TextView mTitle;

    /**
     * Back arrow in the title bar; it closes the screen even in landscape, unlike the system back
     * key.
     */
    @OnClick(R.id.back)
     void back(){

        goBackLiveView();
    }

    /**
     * A tap on the video area toggles the player controls. Showing them goes through
     * setPlayVisibleAnd3MiniGone, so they hide again after three seconds, but only while a clip is
     * playing.
     */
    @OnClick(2131296631)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            setPlayVisibleAnd3MiniGone();
        } else {
            setPlayViewsGone();
        }
    }

    /**
     * Built in onCreate with this activity as its callback. It muxes the stream into an output
     * file for downloads and reports progress through onTSMuxerRunning, onTSMuxerStop and
     * onDownloadError.
     */
    HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter ;

    /**
     * Created with the activity on the main thread, so every runnable posted here runs on the UI
     * thread. Control icons, control auto-hiding and the fake download progress all go through it.
     */
    Handler mHandler = new Handler() {};


    /**
     * mMonth is 1-based (Calendar.MONTH + 1). mYear and mMonth together select the month whose
     * days getOSSFileCountDays marks in the calendar.
     */
    int mMonth;
    int mYear;
    /**
     * The clip shown in the player. It is set when a clip starts playing or when
     * setCurrentDateByType picks the first clip, and it is reset to null when that clip is
     * deleted.
     */
    HistoricalMsg mCurrentHistoricalMsg;
    /**
     * Selected day in the form yyyy-MM-dd. Server queries strip the dashes, the title swaps them
     * for slashes, and the day strip compares it without dashes against each DayEvent date.
     */
    private String mCurrentDate;
    /**
     * Clip targeted by the single download and by each step of the batch download. The muxer
     * callbacks find their list rows again through indexOf on this reference.
     */
    HistoricalMsg mHistoricalMsgForDownload;
    String mNotifySN;
    Dialog mConfirmVideoDialog;

    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;
    RandomAccessFile raf;
    String newDeviceSN;
    int previewStartErrNo;
    AlertDialog alertDialog;
    /**
     * A new player is built for every clip in initEzPlayer and is released and set to null in
     * stopPlayTS. Both feeding loops in downloadTSFile test this field for null on each chunk, so
     * nulling it also stops feeding.
     */
    EZCloudStoragePlayer cloudTSPlayer;
    /**
     * Handle of the running cache download, kept so stopDownloadFileFromOSS can cancel it.
     */
    OSSAsyncTask taskForDownloadCacheTS;
    /**
     * Created from the stream's PCM parameters in initAudioTrack, fed by onPCMCallback, and
     * released in stopPlayTS.
     */
    AudioTrack player;
    /**
     * A handler separate from mHandler, so removing the paywall runnable never touches the control
     * or progress runnables.
     */
    Handler mPuaseDelayHandler = new Handler();

    /**
     * Timer and task that count playback time for startPlayCompleteTime. They are both set or both
     * null, and stopPlayCompleteTime clears them together.
     */
    private Timer mTimerPlayComplete;
    private TimerTask mTimerTaskPlayComplete;

    /**
     * interval and total come from the purchase presenter in onDelayResult. getDelay compares them
     * with the persisted counters below.
     */
    int interval = 0;
    int total = 0;
    /**
     * Persisted prompt state, in the same order as the stored value
     * "preInterval_preTotal_lastTime" (lastTime in seconds). initData loads it and getDelay writes
     * it back.
     */
    int preInterval = 0;
    int preTotal = 0;
    long lastTime = 0L;
    /**
     * True while the month calendar is expanded. Several actions (edit mode, play, item click,
     * share) collapse it first and reset this flag.
     */
    boolean isExpand = false;

    //判断是否Is or not正在编辑模式
    boolean isEditMode = false;
    /**
     * isPlaying follows the player state. hasPlayComplete starts true, so the first press of
     * play/pause starts a clip through determineToPlayVideo instead of trying to pause a player
     * that does not exist.
     */
    boolean isPlaying = false;
    boolean hasPlayComplete = true;

    //判断是否已Seletc全部
    boolean isSelectAll = false;

    /**
     * Clips chosen for deletion. The list is kept until the server answers, so the callback
     * removes the same objects from both lists.
     */
    List<HistoricalMsg> mHistoricalMsgsForDelete = new ArrayList<>();
    private List<Device> mDevices = new ArrayList<>();
    /**
     * mHistoricalMsgsALL holds every clip fetched for the selected day.
     * mHistoricalMsgsForCurrentType is the filtered, newest-first view and is the very list the
     * adapter was built with, so it is always changed in place with clear and add, never replaced.
     */
    private List<HistoricalMsg> mHistoricalMsgsALL = new ArrayList<>();
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType = new ArrayList<>();
    private TypeMode mCurrentType = TypeMode.All;
    /**
     * Set true in initViews when Play services are present, and cleared five seconds after
     * initData starts. Together with isPurchaseLoading it decides whether a file-list result may
     * close the loading dialog, so purchase loading keeps the dialog up.
     */
    boolean isGoogle = false;
    /**
     * Makes sure the notification lookup runs at most once per screen.
     */
    boolean hasGetNotifyVideo = false;
    private List<EKENSkuDetail> mSkuDetailsForAll = new ArrayList<>();
    /**
     * Null unless Play services are available; onDestroy calls into it inside a try block.
     */
    private PurchasePresenter mBillingInAPPPresenter = null;
    /**
     * Null means all devices. Filtering compares clips with it by device name.
     */
    private Device mCurrentSelectedDevice = null;
    /**
     * Makes setCurrentDateByType select the first clip as current only once. It is reset when the
     * current clip is deleted, so the next filter pass picks a new one.
     */
    boolean hasStartPlayFirst = false;
    /**
     * Days of the shown month that have clips, as yyyy-MM-dd, passed to the calendar as marks.
     */
    List<String> mDays = new ArrayList<>();
    // Prefix bytes written in front of each stored cover image and skipped when decoding it
    byte[] nameb = new String("LiveHome").getBytes();
    /**
     * Parses the time string built in parserHistoricalMsg. The second format produces the shorter
     * display text. Locale.US keeps the digits ASCII.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat simpleDateFormatForDis = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    /**
     * Free-trial offers parsed from the file-list response. The list is cleared and refilled on
     * each successful response.
     */
    ArrayList<EKENSkuFreeTrial> mEKENSkuFreeTrials = new ArrayList<>();
    /**
     * Time of the last accepted item click, used to ignore taps less than 600 ms apart.
     */
    long lastCurrentTime = 0L;
    /**
     * While true, onPause stops playback and may finish the screen, and onStop stops the overlay
     * drawing. It is set false briefly for a permission request and for the new-event screen, and
     * onResume sets it true again.
     */
    boolean isNeedClose = true;
    /**
     * Set once the purchase prompt has been shown. onPause then does not finish the screen, so the
     * user can return from the purchase flow.
     */
    boolean isGoBuyCloudService = false;
    DeviceStateReceiver mDeviceStateReceiver = new DeviceStateReceiver();
    boolean downloading = false;

    /**
     * Video size used for the aspect ratio in setSize. With the defaults the ratio is 1280 / 720 ≈
     * 1.78.
     */
    int mVideoWidth = 1280;
    int mVideoHeight = 720;

    /**
     * Hides the player controls. It is posted three seconds after the controls appear and removed
     * whenever they are shown again or playback pauses.
     */
    private Runnable mPlayViewsRunnable = new Runnable() {
        @Override
        public void run() {
            setPlayViewsGone();
        }
    };

    /**
     * Chosen in onCreate from the first device's row count. It selects both the 14-day strip and
     * the 14-day event request, instead of the 7-day ones.
     */
    boolean is14DaysFree = false;
    /**
     * Filled once by the event requests in onCreate. The display code requires exactly 7 or 14
     * entries.
     */
    List<DayEvent> mLast7DayEvents = new ArrayList<>();
    List<DayEvent> mLast14DayEvents = new ArrayList<>();
    /**
     * Starts as planar. getColorFormats switches it to semi-planar when the AVC decoder lists that
     * format.
     */
    int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    /**
     * Milliseconds of playback counted by the completion timer in 20 ms steps.
     */
    private long timeForCul = 0L;
    /**
     * fistPosition is the first position the player reports, used as an offset, and playPosition
     * is the position relative to it. cachePosition is a 0..1 fraction of the bytes received, and
     * updateProgress multiplies it by 100 for the secondary bar.
     */
    float fistPosition = 0.0F;
    float playPosition = 0.0F;
    float cachePosition = 0.0F;
    /**
     * Free preview length in milliseconds for expired clips. onCreate sets it from the first
     * device's getPlaybackFree() value times 1000, so 10 gives 10000 ms. A value of 0 sends
     * expired clips straight to the purchase screen.
     */
    private long playDelayMillis = 5000L;
    /**
     * Fires when the preview of an expired clip ends. It stops playback and offers the purchase
     * dialog.
     */
    private Runnable mPuaseDelayRunnable = new Runnable() {
        @Override
        public void run() {
            showPausePlayDialog();
        }
    };
    /**
     * Set by showPausePlayDialog after a preview ends. While it is true, progress updates are
     * ignored and the play button opens the purchase screen. Clicking any clip clears it.
     */
    boolean isNeedPay = false;
    SimpleDateFormat simpleDateFormatForViewMarker = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Clips of a batch download, in order, each with its own downloadPro. A downloadPro of 0 means
     * the clip has not been processed yet.
     */
    List<HistoricalMsg> mHistoricalMsgForDownloads = new ArrayList<>();
    /**
     * Clip whose cache file the running OSS task is writing, so a cancel deletes the right partial
     * file.
     */
    HistoricalMsg mCurrentDownloadCacheHistoricalMsg = null;
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;
    /**
     * One field for both the download-result dialog and the muxing-progress dialog. Each builder
     * returns early while a dialog is already showing, so at most one exists at a time.
     */
    Dialog mDownloadingDialog;
    /**
     * Set when the surface is created and handed to each new player. It is still null if a clip
     * starts before that happens.
     */
    Surface surface;
    /**
     * True until the purchase presenter reports. Until then, file-list results on Play-services
     * devices leave the loading dialog open.
     */
    boolean isPurchaseLoading = true;

    // On subscription results, offers the purchase dialog when getDelay() requires it
    private PurchasePresenter.QuerySkuDetailCallBack querySkuDetailCallBack = new PurchasePresenter.QuerySkuDetailCallBack() {
        // Stores the prompt interval and count that getDelay compares with the persisted counters.
        // onSubsResult only offers the dialog when both are above zero.
        @Override
        public void onDelayResult(int i, int t) {
            interval = i;
            total = t;
        }

        // Result of the purchase-data query. It closes the loading dialog and ends the
        // purchase-loading state; a result of 100 closes this screen.
        @Override
        public void onResult(int res, List<EKENSkuDetail> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.closeProgressDialog();
                }
            });
            isPurchaseLoading = false;
            if (res == 100) {
                finish();
            }
        }

        @Override
        public void onSubsResult(int res, List<EKENSkuDetail> data) {
            // The offer list is replaced only on success with data. Otherwise the previous offers
            // stay and may still be shown.
            if (res == 0 && data != null) {
                mSkuDetailsForAll.clear();
                mSkuDetailsForAll.addAll(data);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightCloud.setVisibility(View.VISIBLE);
                    ProgressDialog.closeProgressDialog();
                    // getDelay also writes the counters to preferences when it returns true, so
                    // each call may use up one prompt. It is called once per result.
                    boolean delay = getDelay();
                    // The dialog is shown only when getDelay allows it and there is at least one
                    // offer. The first device is the one passed to it.
                    if (delay && mSkuDetailsForAll.size() > 0) {
                        isGoBuyCloudService = true;
                        ShowHistoryPurchaseDialog.showProgressDialog(HistoricalVideosForPlayOnline.this,
                                mSkuDetailsForAll, mDevices.get(0), mBillingInAPPPresenter, delay);
                    }
                }
            });
            isPurchaseLoading = false;
        }

        @Override
        public void onCurrentServer(String currentSkuDetail, int isFree, int leftDays, int cycleDays,
                int serviceDays) {
        }
    };

    /**
     * Tapping the dimmed category area closes the device list and resets its arrow.
     */
    @OnClick(R.id.category_views)
     void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }
    /**
     * Tapping the calendar area closes it and resets the date arrow, without changing isExpand.
     */
    @OnClick(R.id.calendar_views)
     void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * This and the three similar handlers below pass the matching type button id to
     * onClickDeviceCategory, so all selection logic is in one place.
     */
    @OnClick(2131298154)
    void clickActionDevicesAll() {
        onClickDeviceCategory(R.id.type_all);
    }

    @OnClick(2131298157)
    void clickActionDevicesDoor() {
        onClickDeviceCategory(R.id.type_doorbell);
    }

    @OnClick(2131298166)
    void clickActionDevicesPir() {
        onClickDeviceCategory(R.id.type_pir);
    }

    /**
     * Only flips the requested orientation. The layout is rearranged in onConfigurationChanged,
     * and setSize then refits the video.
     */
    @OnClick(2131297051)
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @OnClick(2131298164)
    void clickActionDevicesPhone() {
        onClickDeviceCategory(R.id.type_phone);
    }

    /**
     * Resets all four type buttons to the unselected look, then highlights the one clicked and
     * records its TypeMode. An unknown id leaves every button unselected and mCurrentType
     * unchanged. The list is filtered again either way.
     */
    void onClickDeviceCategory(int id) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        switch (id) {
            case R.id.type_all:
                mTypeAll.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                mCurrentType = TypeMode.All;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check);
                mCurrentType = TypeMode.Doorbell;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                mCurrentType = TypeMode.Phone;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                mCurrentType = TypeMode.PIR;
                break;
            default:
                break;
        }
        // Filters the clip list again for the new type and refreshes the adapter.
        setCurrentDateByType(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    /**
     * Toggles the month calendar. Opening it also resets the device arrow. The days strip is
     * hidden only when the expand animation ends.
     */
    @OnClick(2131296354)
    void clickActionViewsDate() {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            isExpand = true;
            expand(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }
    }

    private Animation mCollapseAnimation;
    private Animation mExpandAnimation;
    /**
     * Loads the expand animation. When it ends, the calendar and the month arrows appear and both
     * day strips are hidden. The second view argument is not used in the body.
     */
    private void expand(final View v, final View v2) {
        mExpandAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
        mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
                daysViews2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(mExpandAnimation);

        mTranslateAnimation = AnimationUtils.loadAnimation(this, R.anim.expand_translate);

    }

    private Animation mTranslateAnimation;

	/**
	 * Reverse of expand. When the animation ends, the first day strip returns and the calendar and
	 * month arrows hide.
	 */
	private void collapse(final View view) {
		mCollapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
		mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				daysViews.setVisibility(View.VISIBLE);
				eventMonthLast.setVisibility(View.INVISIBLE);
				eventMonthNext.setVisibility(View.INVISIBLE);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// Clears any animation still running on the view, so the collapse starts from a clean
		// state.
		view.clearAnimation();
		view.startAnimation(mCollapseAnimation);
	}

	/**
	 * The device list opens only when there is more than one device. Opening it closes the
	 * calendar and resets the date arrow.
	 */
	@OnClick(R.id.action_device)
	void clickActionViewsDevices() {
		if (mDevices.size() > 1){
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

	@OnClick(R.id.select_btn)
	void clickSelectBtn(){
		changeEditMode();
	}

	@OnClick(R.id.cloud_btn)
	void clickCloudBtn(){
		goBuyCloudService();
	}

	/**
	 * Leaves the calendar collapsed, then toggles edit mode only if the current list has clips.
	 * The flag is copied to every clip in the full list, including hidden ones, so changing the
	 * filter keeps them in step. The edit bar visibility follows the flag even when it was not
	 * toggled.
	 */
	private void changeEditMode() {
		if (isExpand) {
			isExpand = false;
			collapse(mCalendarViews);
			mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
		}

		if (mHistoricalMsgsForCurrentType.size() > 0) {
			isEditMode = !isEditMode;

			for (HistoricalMsg msg : mHistoricalMsgsALL) {
				msg.setEditMode(isEditMode);
			}
			mHistoricalMsgAdapter.setEditMode(isEditMode);
			mHistoricalMsgAdapter.notifyDataSetChanged();
		}
		
		if (isEditMode)
			mEditViews.setVisibility(View.VISIBLE);
		else
			mEditViews.setVisibility(View.GONE);
	}

	/**
	 * With isNeedPay set, any press cancels the pending paywall and opens the purchase screen.
	 * Otherwise: no current clip does nothing, a finished clip or missing player starts playback
	 * through determineToPlayVideo, and a live player toggles pause.
	 */
	@OnClick(R.id.play_pause)
	void playOrPause() {
		if (isNeedPay){
			mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
			goBuyCloudService();
			return;
		}
		if (isExpand) {
			isExpand = false;
			collapse(mCalendarViews);
			mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
		}

		// Nothing has been selected yet, for example before the first list result arrives.
		if (mCurrentHistoricalMsg == null)
			return;

		if (hasPlayComplete || cloudTSPlayer == null){
			if (mCurrentHistoricalMsg == null)
				return;
			determineToPlayVideo(mCurrentHistoricalMsg);
		}else{
			// Pausing keeps the controls on screen and cancels their auto-hide. Resuming shows
			// them and schedules the hide again. Icon changes are posted to mHandler.
			if (isPlaying) {
				isPlaying = false;
				cloudTSPlayer.pause(true);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mPlayOrPause.setImageResource(R.mipmap.play_play);
					}
				});
				setPlayViewsVisible();
				mHandler.removeCallbacks(mPlayViewsRunnable);
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPlayOrPause.setImageResource(R.mipmap.play_pause);
					}
				});
				isPlaying = true;
				cloudTSPlayer.pause(false);
				setPlayVisibleAnd3MiniGone();
			}

		}
	}

	/**
	 * Select-all toggles and applies to the clips of the current filter only, not to hidden ones
	 * in the full list.
	 */
	@OnClick(R.id.select_all)
	void clickSelectAll() {
		isSelectAll = !isSelectAll;

		if (isSelectAll){
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        }else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

		for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
			msg.setCheck(isSelectAll);
		}
		mHistoricalMsgAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation before deleting. The positive button runs deleteCheckedDevices, which
	 * does the checking.
	 */
	@OnClick(R.id.delete)
	void clickDelete() {
		final AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
		alertDialog.setTitle(R.string.delete_video);
		alertDialog.setMessage(getString(R.string.delete_checked_video));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCheckedDevices();
						alertDialog.dismiss();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Collects the checked clips and joins their file names with commas; for example, checked a
	 * and b give "a,b". Deletion is refused if any checked clip is not owned, or if the clip now
	 * playing is checked. With nothing checked it only shows a tip.
	 */
	void deleteCheckedDevices() {
		mHistoricalMsgsForDelete.clear();
		
		StringBuilder sb = new StringBuilder();
		boolean isHuasuProblem = false;
		boolean isDeleteOnPlay = false;
		for (HistoricalMsg hm : mHistoricalMsgsForCurrentType) {
		    if (hm.isCheck()) {
		    	if (!hm.isOwner()){
					isHuasuProblem = true;
				}
				// The first name is added without a leading comma.
				if ("".equals(sb.toString())){
                	sb.append(hm.getFileName());
				}else {
                    sb.append("," + hm.getFileName());
				}
		        // Deleting the clip now playing is blocked only while the player exists and
		        // isPlaying is true. A paused or finished current clip can be deleted.
		        if (mCurrentHistoricalMsg != null && cloudTSPlayer != null && isPlaying && hm.equals(mCurrentHistoricalMsg)){
                    isDeleteOnPlay = true;
				}
                mHistoricalMsgsForDelete.add(hm);
		    }
		}
		
		// Checks are made in this order: ownership first, then the playing clip, then an empty
		// selection. Only a request that passes all three reaches the server.
		if (isHuasuProblem){
			Toast.makeText(this, R.string.message_not_delete, Toast.LENGTH_SHORT).show();
		}else if (isDeleteOnPlay){
			Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
		}else if (mHistoricalMsgsForDelete.size() > 0) {
			ProgressDialog.showProgressDialog(this, R.string.loading);
			deleteOSSFileFromServer(sb.toString());
		} else {
			Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
		}
	}


	@OnClick({R.id.event_month_last})
	void eventMonthLastClick(){
		mCalendar.lastMonth();
	}
	@OnClick(R.id.event_month_next)
	void eventMonthNextClick(){
		mCalendar.nextMonth();
	}

	/**
	 * true restores the normal bars for portrait. false uses sticky immersive fullscreen for
	 * landscape. The status bar stays transparent in both cases.
	 */
	void setSystemUIVisible(boolean isshow){
		if(isshow){
			// includes the hidden translucent status/navigation bar flags
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置透明的状态栏
		}
	}

	/**
	 * Sets up the window, binds views and loads the devices, finishing at once if there are none.
	 * initViews must run before initData, because it builds mCurrentDate, which the first
	 * file-list request uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// requestFeature must be called before setContentView, or the platform throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// includes the hidden translucent status/navigation bar flags
			getWindow().getDecorView().setSystemUiVisibility(201340160);
			getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置透明的状态栏

		}

		if (CommentUtils.checkDeviceHasNavigationBar(getApplicationContext())){
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.setAttributes(lp);
		}

		setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online);
		// ButterKnife binding has to follow setContentView. Every @BindView field is null until
		// then.
		ButterKnife.bind(this);

		// Pushes the top bar below the status bar, because the window draws behind a transparent
		// status bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTopViews.getLayoutParams();
		params.topMargin = DoorbellApplication.statusBarHeight;
		mTopViews.setLayoutParams(params);

		// Devices from the intent take priority. Otherwise the application-wide list is used.
		// Everything below relies on index 0 existing.
		Intent intent = getIntent();
		if (intent.hasExtra(DoorbellApplication.ACTION_INTENT_DEVICES))
			mDevices = intent.getParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES);
		else
			mDevices = DoorbellApplication.mDevices;

		if (mDevices == null || mDevices.size() == 0) {
			finish();
			return;
		}
		// The free preview is given in seconds and converted to milliseconds; see playDelayMillis.
		playDelayMillis = mDevices.get(0).getPlaybackFree() * 1000;

		// More than one row switches to the 14-day strip and shows its second row.
		if (mDevices.get(0).getPlaybackOssRowCount()>1){
			is14DaysFree = true;
			daysViews2.setVisibility(View.VISIBLE);
		}else {
			is14DaysFree = false;
			daysViews2.setVisibility(View.GONE);
		}

		mMsgsForMediaPlayerPresenter = new HistoricalMsgsForMediaplayerPresenter(this, mHandler, this);

		// Queries the hardware decoder now. If no AVC decoder can be created, this throws and
		// onCreate fails.
		getColorFormats();

		mFromWhere = intent.getStringExtra("FROM_WHERE");

		if (mDevices == null || mDevices.size() == 0) {
			finish();
			return;
		}
		// The first device starts as the filter, and its unread events are cleared on the server.
		mCurrentSelectedDevice = mDevices.get(0);
		mCategoryTitle.setText(mCurrentSelectedDevice.getName());
		mTitle.setText(R.string.message_title);
		RequestManager.Companion.getInstance().cleanUnreadEvents(this, mCurrentSelectedDevice.getSn());
		initViews();
		// Fetches only the event summary that matches the strip chosen above.
		if (is14DaysFree) {
			getLast14DaysEvents();
		} else {
			getLast7DaysEvents();
		}



		// Creates the cover directories up front, because downloadIDRFile calls createNewFile
		// inside them.
		File coverFile = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH);
        if (coverFile.exists() == false) {
            coverFile.mkdirs();
        }

		File idrCoverFile = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        if (idrCoverFile.exists() == false) {
            idrCoverFile.mkdirs();
        }

		registerDeviceReceiver();
		initData();

		// Only surfaceCreated does work: it keeps the Surface for the next player. Players created
		// before that callback receive null.
		mSurfaceHolder = mSF.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				surface = holder.getSurface();
			}

			public void surfaceChanged(
					SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		// Tells other components which device's list is open.
		Intent go = new Intent(DoorbellApplication.ACTION_GO_HISTORICAL_LIST);
		go.putExtra("sn", mDevices.get(0).getSn());
		sendBroadcast(go);
	}

	/**
	 * The skip buttons only restore the pause icon and show the controls. They do not seek.
	 */
	@OnClick(R.id.play_btn5)
	void playFont5(){
		mPlayOrPause.setImageResource(R.mipmap.play_pause);
		setPlayVisibleAnd3MiniGone();
	}
	@OnClick(R.id.play_back5)
	void playBack5(){
		mPlayOrPause.setImageResource(R.mipmap.play_pause);
		setPlayVisibleAnd3MiniGone();
	}

	/**
	 * Resets isNeedClose after a permission dialog or other screen. While the paywall state is
	 * active, the video surface is hidden and the current clip's cover is shown in its place.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isNeedClose = true;
		if (isNeedPay)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							byte[] b = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());
							if (b != null){
								// Cover files start with the prefix bytes, so decoding begins at
								// nameb.length and covers the rest.
								Bitmap bmp = BitmapFactory.decodeByteArray(b, nameb.length, b.length-nameb.length);
								if (bmp != null){
									mImageViewPlayImg.setVisibility(View.VISIBLE);
									mSF.setVisibility(View.GONE);
									mImageViewPlayImg.setImageBitmap(bmp);
								}
							}
						}
					});
				}
			});
	}


	/**
	 * When the screen is really being left, playback stops and any muxing in progress is cancelled
	 * and its partial output deleted. The screen then finishes unless the purchase flow was
	 * started from here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isNeedClose){
			stopPlayTS();
			if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
				mMsgsForMediaPlayerPresenter.stopMuxTS();
				DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mHistoricalMsgForDownload));
				mDownloadingDialog.dismiss();
			}
			if (!isGoBuyCloudService)
				finish();
		}
	}

	/**
	 * The try block also covers a null purchase presenter on devices without Play services.
	 * Temporary IDR covers are deleted, and the paywall runnable and completion timer are
	 * cancelled so neither fires after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mDeviceStateReceiver);
			mBillingInAPPPresenter.destroyPurchasePresenter();
		} catch (Exception e) {
		}
		
		File file = new File(CommentUtils.getAPPCachePath(this)+DoorBellConfig.MSG_COVER_IDR_PATH);
		if(file.exists()) {
			CommentUtils.delAllFile(CommentUtils.getAPPCachePath(this)+DoorBellConfig.MSG_COVER_IDR_PATH);
		}
		mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
		stopPlayCompleteTime();
	}
	/**
	 * The loading dialog closes after five seconds at the latest, which also clears isGoogle so
	 * later list results may close it. The day's clip list is requested on a background thread.
	 * mCurrentDate must already be set by initViews.
	 */
	private void initData() {
		ProgressDialog.showProgressDialog(this, R.string.loading);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressDialog.closeProgressDialog();
				isGoogle = false;
			}
		}, 5000);

		new Thread() {
			public void run() {
				if (mDevices != null)
					getOSSFileFromServer(mCurrentDate.replace("-", ""), mDevices);
			}
		}.start();

		// With a single device, the device dropdown arrow is hidden; the click handler also
		// ignores it.
		if (mDevices.size() < 2)
			mImgDeviceInditor.setVisibility(View.GONE);
		// Loads the stored prompt counters for the first device. A value like "6_3_1000" gives
		// preInterval 6, preTotal 3 and lastTime 1000. Values without exactly three parts are
		// ignored.
		String purchase = PreferencesUtils.getValue(this, "Purchase_Delay_"+mDevices.get(0).getSn(),"");
		if (purchase != null && purchase.length() > 0){
			String[] str = purchase.split("_");
			if (str != null && str.length == 3){
				preInterval = Integer.parseInt(str[0]);
				preTotal = Integer.parseInt(str[1]);
				lastTime = Long.parseLong(str[2]);
			}
		}
	}

    /**
     * Sorts the full list newest first and rebuilds the filtered list in place by device and type,
     * then starts cover downloads for the first rows. On the first pass with results it picks the
     * top clip as current. Finally it marks the current row and updates the count and adapter.
     */
    private void setCurrentDateByType(TypeMode type) {
        // o2 is compared with o1, which gives descending order, so index 0 is the most recent
        // clip.
        Collections.sort(mHistoricalMsgsALL, (o1, o2) -> {
            return o2.getDate().compareTo(o1.getDate());
        });
        mHistoricalMsgsForCurrentType.clear();
        if (mHistoricalMsgsALL != null && mHistoricalMsgsALL.size() > 0) {
            for (HistoricalMsg historicalMsg : mHistoricalMsgsALL) {
                switch (type) {
                    case All:
                        // With a device selected, clips match by device name, not serial number.
                        // With no device selected, every clip of the type passes.
                        if (mCurrentSelectedDevice != null) {
                            if (historicalMsg.getDeviceName().equals(mCurrentSelectedDevice.getName())) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        } else {
                            mHistoricalMsgsForCurrentType.add(historicalMsg);
                        }

                        break;
                    case Doorbell:
                    case Phone:
                    case PIR:
                        if (mCurrentSelectedDevice != null) {

                            if (historicalMsg.getDeviceName().equals(mCurrentSelectedDevice.getName()) && historicalMsg.getType() == type) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        } else {
                            if (historicalMsg.getType() == type) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        }
                        break;
                }
            }
        }

        // Runs after the rebuild, so it fetches covers for the first rows of the new filter.
        startDownloadIDR();

        // Only once per hasStartPlayFirst cycle. Later filters keep whatever clip is current.
        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && !hasStartPlayFirst) {
            hasStartPlayFirst = true;
            mCurrentHistoricalMsg = mHistoricalMsgsForCurrentType.get(0);
            // getDuration() is in milliseconds and is divided by 1000 for display; for example,
            // 65000 shows as the text for 65 seconds.
            mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));

            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mCurrentHistoricalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] fileContext = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());
                if (fileContext != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(fileContext, nameb.length, fileContext.length - nameb.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }

                // Closes the loading dialog once the cover is shown, unless the purchase query is
                // still expected to close it.
                if (ProgressDialog.isProgressDialogShowing()&&isGoogle==false) {
                    ProgressDialog.closeProgressDialog();
                }
            }



        }else{
            // No clip to show. The dialog closes unless purchase data is still loading on a
            // Play-services device.
            runOnUiThread(() -> {
                if (!isPurchaseLoading||!isGoogle){
                    ProgressDialog.closeProgressDialog();
                }

            });

        }


        // Marks only the current clip as clicked, so the adapter highlights one row.
        try {
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0) {
                if (mCurrentHistoricalMsg != null) {
                    for (int i = 0; i < mHistoricalMsgsForCurrentType.size(); i++) {
                        if (mCurrentHistoricalMsg.equals(mHistoricalMsgsForCurrentType.get(i))) {
                            mHistoricalMsgsForCurrentType.get(i).setHasClick(true);
                        } else {
                            mHistoricalMsgsForCurrentType.get(i).setHasClick(false);
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        mVideoCountViews.setVisibility(View.VISIBLE);

        // Shows the filtered count, not the full day's count.
        int count = mHistoricalMsgsForCurrentType == null ? 0 : mHistoricalMsgsForCurrentType.size();
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), count));

        mHistoricalMsgAdapter.notifyDataSetChanged();
    }


    /**
     * Sizes the video area to 16:9 of the screen width; for example, 1080 gives 1080 * 9 / 16 =
     * 607. It builds today's date, wires both lists and the date picker, and starts the month
     * marks and the purchase query.
     */
    private void initViews() {

        int[] screenInfo = DensityUtils.getScreenSize(this);
        int videoHeight = screenInfo[0] * 9 / 16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        params.height = videoHeight;
        mPlayViews.setLayoutParams(params);

        Calendar a = Calendar.getInstance();
        mCurrentDate = a.get(Calendar.YEAR) + "";
        int month = a.get(Calendar.MONTH) + 1;
        // Month and day are padded to two digits, so month 3 becomes "-03" and day 7 becomes
        // "-07".
        if (month < 10) {
            mCurrentDate = mCurrentDate + "-0" + month;
        } else {
            mCurrentDate = mCurrentDate + "-" + month;
        }

        int day = a.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            mCurrentDate = mCurrentDate + "-0" + day;
        } else {
            mCurrentDate = mCurrentDate + "-" + day;
        }


        mYear = a.get(Calendar.YEAR);
        mMonth = a.get(Calendar.MONTH) + 1;
        // setCalendarDate writes year/month to the title. The next statement overwrites it with
        // the full date.
        setCalendarDate();

        mDateTitle.setText(mCurrentDate.replace("-", "/"));


        // The adapter receives the filtered list itself, which is why that list is only ever
        // changed in place.
        mHistoricalMsgAdapter = new HistoricalMsgAdapter(this, mHistoricalMsgsForCurrentType, this, "FROM_CUSTOMER_SERVICE".equals(mFromWhere), false);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new SimpleDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setAdapter(mHistoricalMsgAdapter);
        // When scrolling stops (state 0, idle), covers are requested for visible rows that do not
        // have one yet. The range is used only when more than one row is visible.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    int firstPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastPos = mLinearLayoutManager.findLastVisibleItemPosition();
                    if ((lastPos - firstPos) > 0) {
                        for (int i = firstPos; i <= lastPos; i++) {
                            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String ossName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                                String imgName;
                                // The cover object has the clip's name with its extension replaced
                                // by .jpg; for example, "dir/clip.ts2" becomes "dir/clip.jpg". Any
                                // other name is treated as .mAudioTS.
                                if (ossName.contains(".v6ts")) {
                                    imgName = ossName.replace(".v6ts", ".jpg");
                                } else if (ossName.contains(".ts2")) {
                                    imgName = ossName.replace(".ts2", ".jpg");
                                } else {
                                    imgName = ossName.replace(".mAudioTS", ".jpg");
                                }
                                downloadIDRFile(imgName, mHistoricalMsgsForCurrentType.get(i));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mHistoricalMsgDeviceAdapter = new HistoricalMsgDeviceAdapter(this, mDevices, this);
        mLinearLayoutManagerForDevice = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(mLinearLayoutManagerForDevice);
        mRecycleViewForDevices.addItemDecoration(new VerticalSpacesItemDecoration(DensityUtils.dip2px(this, 1)));
        mRecycleViewForDevices.setAdapter(mHistoricalMsgDeviceAdapter);

        // A single device that the user does not own hides the right-hand title button.
        if (mDevices != null && mDevices.size() == 1 && !mDevices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }

        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);

        initDatePicker();

        // Type buttons the first device cannot produce are hidden.
        if (!mDevices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }

        if (!mDevices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }


        checkPhoneDateSetting();

        // Marks the days with clips in the current month.
        getOSSFileCountDays(mDevices);
        // The purchase query runs only when Play services are available, and isGoogle records that
        // it is pending.
        if (DoorbellApplication.isGooglePlayServiceAvailable){
            isGoogle=true;
            initPurchaseData();


        }

        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Compares the phone clock in seconds with the stored server timestamp and warns when they
     * differ by more than one day (86400 s) in either direction.
     */
    private void checkPhoneDateSetting() {
        long timeOff = (System.currentTimeMillis() / 1000) - DoorbellApplication.mServerTimeStamp;
        LogUtil.d("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > (24 * 3600)) {
            Toast.makeText(this, R.string.wrong_phone_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows year and zero-padded month in both the calendar header and the title; for example,
     * month 9 gives "/09".
     */
    private void setCalendarDate() {
        if (mMonth < 10) {
            mCalendarDate.setText(mYear + "/0" + mMonth);
            mDateTitle.setText(mYear + "/0" + mMonth);
        } else {
            mCalendarDate.setText(mYear + "/" + mMonth);
            mDateTitle.setText(mYear + "/" + mMonth);
        }
    }

    /**
     * Picking a day sets mCurrentDate, refreshes the strip highlight and reloads the list.
     * Changing the month re-reads the marked days and the header.
     */
    private void initDatePicker() {
        mCalendar.setOnCalendarClickListener((year, month, date) -> {
            mCurrentDate = date;

            if (is14DaysFree){
                setLast14DayEventsDisplay();
            }else{
                setLast7DayEventsDisplay();
            }
            selectDayToGetData();
        });
        mCalendar.setOnCalendarDateChangedListener((year, month) -> {
            mYear = year;
            mMonth = month;
            getOSSFileCountDays(mDevices);
            setCalendarDate();
        });
    }

    /**
     * Estimates how many rows fit on screen, using 93 dp per row plus one, and fetches covers for
     * them. For example, 1000 px of list height with rows of 279 px gives 1000 / 279 + 1 = 4.
     * Before layout the height is 0, so only the first row is fetched.
     */
    private void startDownloadIDR() {
        int rvHeght = mRecycleView.getHeight();
        int rvItemHeight = DensityUtils.dip2px(this, 93);
        int maxLen = rvHeght / rvItemHeight + 1;
        // The count is capped at the list size, so short lists do not index past the end.
        if (mHistoricalMsgsForCurrentType.size() <= maxLen)
            maxLen = mHistoricalMsgsForCurrentType.size();
        for (int i = 0; i < maxLen; i++) {
            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String ossName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                String imgName;
                if (ossName.contains(".v6ts")) {
                    imgName = ossName.replace(".v6ts", ".jpg");
                } else if (ossName.contains(".ts2")) {
                    imgName = ossName.replace(".ts2", ".jpg");
                } else {
                    imgName = ossName.replace(".mAudioTS", ".jpg");
                }
                downloadIDRFile(imgName, mHistoricalMsgsForCurrentType.get(i));
            }
        }
    }

    /**
     * Each call starts its own thread and OSS client, signs requests with the key pair chosen by
     * the clip's ossFromId, and writes the cover to the clip's cover path. Failures only log, so
     * the state stays not-downloaded and a later scroll retries.
     */
    public void downloadIDRFile(final String obs, final HistoricalMsg historicalMsg) {

        new Thread() {
            @Override
            public void run() {
                GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), obs);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {

                    }
                });
                OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(historicalMsg.getOssFromId()), DoorBellConfig.getAccessKeySecretForOSS(historicalMsg.getOssFromId()), content);
                    }
                };

                OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), credentialProvider);

                oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // 请求成功
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            // Any old file is replaced instead of appended to.
                            File file = new File(historicalMsg.getCoverPicPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            fos = new FileOutputStream(file);

                            // The prefix goes before the image bytes. Every reader skips
                            // nameb.length bytes before decoding.
                            fos.write(nameb);
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            // The state change and view updates are done on the UI thread. The
                            // main cover is replaced only if this clip is current and its cover is
                            // visible.
                            runOnUiThread(() -> {
                                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);

                                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && historicalMsg.equals(mCurrentHistoricalMsg)) {
                                    byte[] fileContext = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                                    if (fileContext != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(fileContext, nameb.length, fileContext.length - nameb.length);
                                        if (bitmap != null) {
                                            mImageViewPlayImg.setImageBitmap(bitmap);
                                        }
                                    }

                                    if (ProgressDialog.isProgressDialogShowing()) {
                                        ProgressDialog.closeProgressDialog();
                                    }
                                }

                                // Refreshes the list so the row shows its new cover.
                                mHistoricalMsgAdapter.notifyDataSetChanged();
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtil.e("ErrorCode", serviceException.getErrorCode());
                            LogUtil.e("RequestId", serviceException.getRequestId());
                            LogUtil.e("HostId", serviceException.getHostId());
                            LogUtil.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Joins the serial numbers with commas, for example "A,B", and asks for that day's clips of
     * all devices in a single request.
     */
    private void getOSSFileFromServer(final String date, List<Device> mDevices) {
        StringBuilder sns = new StringBuilder();
        for (Device device : mDevices) {
            if ("".equals(sns.toString())) {
                sns.append(device.getSn());
            } else {
                sns.append("," + device.getSn());
            }


        }
        getOSSFileListContainCloudServer(date, sns.toString());
    }

    private void getOSSFileList(String date, String sns) {
        RequestManager.Companion.getInstance().getOSSFileFromServer(this, date, sns, (resultCode, result) -> runOnUiThread(() -> {
            ProgressDialog.closeProgressDialog();
            if (resultCode == 0) {
                JSONArray jsonArray;
                try {
                    jsonArray = ((JSONObject) result).getJSONArray("content");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        HistoricalMsg historicalMsg;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            historicalMsg = parserHistoricalMsg(jsonArray.getJSONObject(j));
                            if (historicalMsg != null) {
                                mHistoricalMsgsALL.add(historicalMsg);
                            }
                        }
                        isEditMode = false;
                        isSelectAll = false;
                        mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                        mEditViews.setVisibility(View.GONE);
                        setCurrentDateByType(mCurrentType);
                    } else {

                        mVideoCountViews.setVisibility(View.VISIBLE);
                        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                        Toast.makeText(this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                        ProgressDialog.closeProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (previewStartErrNo < 0 && !TextUtils.isEmpty(mNotifySN)) {
                    if (hasGetNotifyVideo == false && previewStartErrNo < 0) {
                        hasGetNotifyVideo = true;
                        getOSSFileByTimeFromServer(mNotifySN);
                    }
                }
            }
        }));
    }

    /**
     * The response callback runs on the UI thread. Items are appended to the full list
     * (selectDayToGetData clears it beforehand), edit and select state are reset, and the list is
     * filtered again. Free-trial offers in the same response replace the previous ones.
     */
    private void getOSSFileListContainCloudServer(String date, String deviceSns) {
        RequestManager.Companion.getInstance().getOSSFileFromServerV6(this, date, deviceSns, DoorbellApplication.isWx, new RequestCallBack() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                runOnUiThread(() -> {

                    // The dialog closes unless purchase data is still loading on a Play-services
                    // device.
                    if (!isPurchaseLoading || !isGoogle) {
                        ProgressDialog.closeProgressDialog();
                    }

                    if (resultCode == 0) {
                        try {
                            JSONObject jo = ((JSONObject) data).getJSONObject("content");
                            // Items that fail to parse return null and are skipped, so one bad
                            // entry does not hide the others.
                            if (jo.has("items") && jo.getJSONArray("items") != null && jo.getJSONArray("items").length() > 0) {
                                JSONArray jsonArray = jo.getJSONArray("items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HistoricalMsg hm = parserHistoricalMsg(jsonObject);
                                    if (hm != null){
                                        mHistoricalMsgsALL.add(hm);
                                    }
                                }
                                isEditMode = false;
                                isSelectAll = false;
                                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                mEditViews.setVisibility(View.GONE);
                                setCurrentDateByType(mCurrentType);
                            } else {
                                // An empty day shows a count of 0 and a toast. The list is
                                // filtered again only when no purchase query is pending, which
                                // also closes the dialog through setCurrentDateByType.
                                mVideoCountViews.setVisibility(View.VISIBLE);
                                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                                Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                                if (!isPurchaseLoading || !isGoogle){
                                    setCurrentDateByType(mCurrentType);
                                }
                            }

                            mEKENSkuFreeTrials.clear();
                            // Each offer needs every field read below. A missing one throws
                            // JSONException and ends parsing of the rest of the response.
                            if (jo.has("trial_cloud_storage") && jo.getJSONArray("trial_cloud_storage") != null && jo.getJSONArray("trial_cloud_storage").length() > 0){
                                JSONArray ja = jo.getJSONArray("trial_cloud_storage");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jsonObject = ja.getJSONObject(i);
                                    EKENSkuFreeTrial skuFreeTrial = new EKENSkuFreeTrial();
                                    skuFreeTrial.setTitle(jsonObject.getString("title"));
                                    skuFreeTrial.setInfo(jsonObject.getString("info"));
                                    skuFreeTrial.setCycleDays(jsonObject.getInt("cycle_days"));
                                    skuFreeTrial.setTrialDays(jsonObject.getInt("trial_days"));
                                    skuFreeTrial.setServiceDuration(jsonObject.getInt("service_days"));
                                    skuFreeTrial.setOsPayId(jsonObject.getString("os_pay_id"));
                                    skuFreeTrial.setPrice(jsonObject.getString("price"));
                                    skuFreeTrial.setSubscribe(jsonObject.getInt("is_subscribe"));
                                    skuFreeTrial.setHot(jsonObject.getInt("hot"));
                                    skuFreeTrial.setGroup(jsonObject.getInt("group"));

                                    mEKENSkuFreeTrials.add(skuFreeTrial);
                                }
                            }else {
                                ProgressDialog.closeProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (previewStartErrNo < 0 ){
                            if (!TextUtils.isEmpty(mNotifySN)) {
                                if (hasGetNotifyVideo)
                                    return;

                                hasGetNotifyVideo = true;
                                if (previewStartErrNo >= 0) {
                                    return;
                                }
                                getOSSFileByTimeFromServer(mNotifySN);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Builds one clip from a server item, or returns null if a required field is missing or the
     * file name does not give a valid time. Optional fields are read only when present. The cover
     * path and local-download flag are derived from the name.
     */
    HistoricalMsg parserHistoricalMsg(JSONObject jsonObject){

        HistoricalMsg historicalMsg = null;

        try {

            historicalMsg = new HistoricalMsg();

            // 获取字段数据
            String fileName = jsonObject.getString("fileName");
            String deviceSn = jsonObject.getString("deviceSn");
            String msgType = jsonObject.getString("type");
            historicalMsg.setDeviceSn(deviceSn);
            // A probe Device holding only the serial; indexOf finds the matching entry in the
            // global list. If none matches, ownership keeps the clip's default.
            Device device = new Device();
            device.setSn(deviceSn);

            //判断是 ownner 还是 user
            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                int index = DoorbellApplication.mDevices.indexOf(device);
                if (index >= 0) {
                    historicalMsg.setOwner(DoorbellApplication.mDevices.get(index).isOwner());
                }
            }

            if (jsonObject.has("deviceName"))
                historicalMsg.setDeviceName(jsonObject.getString("deviceName"));

            historicalMsg.setFileName(fileName);
            historicalMsg.setLength(jsonObject.getLong("length"));

            // 判断消息的类型 doorbell、pir 还是 wifi
            if ("pir".equals(msgType)) {
                historicalMsg.setType(TypeMode.PIR);
            } else if ("wifi".equals(msgType)) {
                historicalMsg.setType(TypeMode.Phone);
            } else {
                // Any type string other than "pir" or "wifi" is treated as Doorbell.
                historicalMsg.setType(TypeMode.Doorbell);
            }

            if (jsonObject.has("duration")){
                historicalMsg.setDuration(jsonObject.getLong("duration"));
            }

            if (jsonObject.has("pk")){
                historicalMsg.setpKey(jsonObject.getString("pk"));
            }


            if (jsonObject.has("bucket")){
                historicalMsg.setBucket(jsonObject.getString("bucket"));
            }

            if (jsonObject.has("endpoint")){
                historicalMsg.setEndpoint(jsonObject.getString("endpoint"));
            }

            if (jsonObject.has("accept")){
                historicalMsg.setAccept(jsonObject.getInt("accept"));
            }

            // expire is an int flag; only 1 counts as expired.
            if (jsonObject.has("expire")){
                historicalMsg.setExpire(jsonObject.getInt("expire") == 1);
            }

            if (jsonObject.has("is_vip")){
                historicalMsg.setVip(jsonObject.getBoolean("is_vip"));
            }

            if (jsonObject.has("ossFromId")){
                historicalMsg.setOssFromId(jsonObject.getInt("ossFromId"));
            }

            // 计算该设备当前日期文件的缓存目录下是否存在封面图
            try {
                // Only the last path segment is used for the cover name and the time.
                String[] str = fileName.split("/");
                LogUtil.d(">>>str", fileName);

                // The cover name is the device serial plus the segment with its extension swapped
                // for .livehome. Names without a known extension fall through to the .mAudioTS
                // replacement.
                String coverPicName = deviceSn + (str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", ".livehome") : str[str.length - 1].contains(".ts2") ? str[str.length - 1].replace(".ts2", ".livehome") : str[str.length - 1].contains(".js2") ? str[str.length - 1].replace(".js2", ".livehome") : str[str.length - 1].replace(".mAudioTS", ".livehome"));
                historicalMsg.setCoverPicPath(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + coverPicName);
                if (new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + coverPicName).exists()) {
                    historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                }

                // time becomes the segment without its extension and must start with 14 digits in
                // the form yyyyMMddHHmmss.
                String time = "";
                if (str[str.length - 1].contains(".v6ts")) {
                    time = str[str.length - 1].replace(".v6ts", "");
                }
                if (str[str.length - 1].contains(".ts2")) {
                    time = str[str.length - 1].replace(".ts2", "");
                }
                if (str[str.length - 1].contains(".mAudioTS")) {
                    time = str[str.length - 1].replace(".mAudioTS", "");
                }
                if (str[str.length - 1].contains(".js2")) {
                    time = str[str.length - 1].replace(".js2", "");
                }
                // Splits the digits into "yyyy-MM-dd HH:mm:ss"; for example, "YYYYMMDDhhmmss"
                // becomes "YYYY-MM-DD hh:mm:ss". A shorter name makes substring throw, and the
                // catch below returns null.
                time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
                historicalMsg.setTime(time);


                Date date = null;
                try {
                    date = simpleDateFormat.parse(time);
                    historicalMsg.setDate(date);
                    historicalMsg.setTimePopular(simpleDateFormatForDis.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A time that does not parse drops the clip, because sorting needs getDate.
                    return null;
                }

                // A clip whose download file already exists locally is flagged as downloaded.
                String localPath = DoorbellFileOperator.getDownloadFilePath(historicalMsg.getDeviceSn(),
                        historicalMsg.getTime());
                if (new File(localPath).exists()) {
                    historicalMsg.setHasDownload(true);
                }
            } catch (Exception e) {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }

        return historicalMsg;
    }

    /**
     * Always collapses the calendar and clears the paywall state first. In edit mode a click
     * toggles the clip's check. Otherwise it shows the clip's cover and starts playback.
     */
    @Override
    public void onItemClickCall(HistoricalMsg historicalMsg) {

        //自动收起 日期
        if (isExpand){
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        isNeedPay = false;

        if (isEditMode) {
            historicalMsg.setCheck(!historicalMsg.isCheck());
            mHistoricalMsgAdapter.notifyDataSetChanged();
            // Select-all follows the individual checks, so checking the last unchecked clip turns
            // it on.
            isSelectAll = isAllChecked();
            if (isSelectAll) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {

            //防止连续点击 时间间隔 600ms
            if (System.currentTimeMillis() - lastCurrentTime < 600){
                // Taps less than 600 ms after the last accepted one are ignored, which avoids
                // building two players.
                return;
            }

            lastCurrentTime = System.currentTimeMillis();

            if (mImageViewPlayImg.getVisibility() == View.GONE) {
                mImageViewPlayImg.setVisibility(View.VISIBLE);
            }
            // The cover is shown only if it is already cached. Otherwise the view keeps its
            // previous image until downloadIDRFile finishes.
            if (historicalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] pictureData = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                if (pictureData != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, this.nameb.length, pictureData.length - this.nameb.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
            }
            //播放
            determineToPlayVideo(historicalMsg);

        }

    }

    /**
     * Returns true for an empty list, because no clip is unchecked.
     */
    private boolean isAllChecked() {
        for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests which days of the shown month have clips, as yyyyMM (month padded, so 3 gives
     * "03"). Old marks are cleared first. Each "normal" day gets mark 1, or mark 0 if it also
     * appears under "exp".
     */
    private void getOSSFileCountDays(List<Device> devices) {
        String yearAndMonth = "" + mYear;
        if (mMonth < 10) {
            yearAndMonth += ("0" + mMonth);
        } else {
            yearAndMonth += mMonth;
        }
        mDays.clear();
        mCalendar.removeAllMarks();
        StringBuilder deviceSns = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(deviceSns.toString())) {
                deviceSns.append(device.getSn());
            } else {
                deviceSns.append("," + device.getSn());
            }
        }

        RequestManager.Companion.getInstance().getOSSFileCountDays(this, yearAndMonth, deviceSns.toString(), new RequestCallBack() {
            @Override
            public void onResult(int result, Object object) {
                if (result == 0) {
                    try {
                        JSONObject jo = (JSONObject) object;
                        List<String> exp = new ArrayList<>();

                        JSONObject content = jo.getJSONObject("content");

                        JSONArray jsonArray = content.getJSONArray("exp");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String p = jsonArray.getString(i);
                                exp.add(p);
                            }
                        }

                        JSONArray ja = content.getJSONArray("normal");

                        if (ja != null && ja.length() > 0) {
                            int[] markInt = new int[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                String p = ja.getString(i);
                                // A day "yyyyMMdd" is stored as "yyyy-MM-dd" to match the
                                // calendar's date strings.
                                String day = p.substring(0, 4) + "-" + p.substring(4, 6) + "-" + p.substring(6, 8);
                                mDays.add(day);

                                if (exp.contains(p)){
                                    markInt[i] = 0;
                                }else{
                                    markInt[i] = 1;
                                }
                            }
                            // markInt lines up with mDays by index. The calendar update is posted
                            // to the UI thread because the callback may run elsewhere.
                            runOnUiThread(() -> mCalendar.addMarks(mDays, markInt));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * After a successful delete, the removed clips leave both lists. If the current clip was among
     * them, the player is reset to the default image and the list is filtered again, which picks a
     * new first clip.
     */
    private void deleteOSSFileFromServer(final String fileNames) {
        RequestManager.Companion.getInstance().deleteOSSFileFromServer(this, fileNames, new RequestCallBack() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            if (resultCode == 0) {

                                mHistoricalMsgsALL.removeAll(mHistoricalMsgsForDelete);
                                mHistoricalMsgsForCurrentType.removeAll(mHistoricalMsgsForDelete);
                                if (mHistoricalMsgsForDelete.contains(mCurrentHistoricalMsg)){
                                    hasStartPlayFirst = false;
                                    // Called with zero, and with the current clip about to be
                                    // cleared, this also sets both time texts to 00:00 and marks
                                    // playback complete.
                                    updateProgress(0,0);
                                    mCurrentHistoricalMsg = null;
                                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                                    mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                                    mHistoricalMsgAdapter.notifyDataSetChanged();
                                    if (mHistoricalMsgsALL.size() >= 0){
                                        setCurrentDateByType(mCurrentType);
                                    }
                                }
                                // changeEditMode toggles edit mode only while the filtered list
                                // still has clips. After deleting everything, the flag stays as it
                                // was.
                                changeEditMode();
                                mHistoricalMsgsForDelete.clear();
                            }
                        });
            }
        });
    }

    /**
     * On API 23 to 28 a storage-permission branch may come first. An unexpired VIP clip is
     * downloaded. Any other clip opens the purchase screen.
     */
    @Override
    public void onItemDownload(HistoricalMsg msg) {

        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            boolean hasPermission = PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                Toast.makeText(this, R.string.open_album_authority, Toast.LENGTH_LONG).show();
                PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The permission dialog pauses this activity. isNeedClose is false for 200 ms so
                // onPause does not stop and finish the screen.
                isNeedClose = false;
                new Handler().postDelayed(() -> isNeedClose = true, 200);
                return;
            }
        }

        // Cancels any pending paywall, so a download does not get interrupted by the preview
        // limit.
        mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);

        if (!msg.isExpire() && msg.isVip()){
            //直接下载
            mHistoricalMsgForDownload = msg;
            startDownloadOrCopyFile();
        }else{
            //购买收费服务
            goBuyCloudService();
        }

    }

    /**
     * Opens the billing screen for the first device. When this screen pauses, onPause stops
     * playback and finishes it unless isGoBuyCloudService was set.
     */
    private void goBuyCloudService() {
        Intent intent = new Intent(HistoricalVideosForPlayOnline.this, BillingInAppActivity.class);
        intent.putExtra("DEVICE_EXTRA", mDevices.get(0));
        startActivity(intent);
    }

    /**
     * Collapses the calendar, then asks whether to return this clip to the caller.
     */
    @Override
    public void onItemShare(HistoricalMsg msg) {
        //自动收起 日期
        if (isExpand){
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(msg);
    }

    /**
     * Row 0 of the device list means all devices, so the other rows are offset by one into
     * mDevices.
     */
    @Override
    public void OnDeviceClickCall(int devicePosition) {
        if (devicePosition == 0) {
            mCurrentSelectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            mCurrentSelectedDevice = mDevices.get(devicePosition - 1);
            mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        setCurrentDateByType(mCurrentType);
    }

    /**
     * The receiver is registered as not exported, so only this app's broadcasts reach it.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        ContextCompat.registerReceiver(this, mDeviceStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Duration is compared with getDuration()/1000, and multiplying by 1000 puts it back on
     * getDuration()'s scale. For example, 15 of 60000 gives 15 * 1000 * 100 / 60000 = 25 percent.
     * Reaching 100 percent, or a shown time equal to the total text, marks playback complete.
     */
    void updateProgress(float Duration, float firstPosition){
        // While the paywall is active the bar is frozen.
        if (isNeedPay){
            return;
        }

        int progress = 0;
        int secProgress = 0;

        if (mCurrentHistoricalMsg != null) {
            // Clamped so the shown time never passes the clip length.
            if (Duration > mCurrentHistoricalMsg.getDuration()/1000){
                Duration = mCurrentHistoricalMsg.getDuration()/1000;
            }
            mTimePro.setText(CommentUtils.formillsToDisPlayStr(Duration));
            progress = (int) (Duration*1000 * 100 / mCurrentHistoricalMsg.getDuration()); //duration s*1000-----ms *100-----(ms*100)/duration ms---
        }else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }

        // 缓冲进度
        secProgress = (int) (cachePosition * 100);
        if (secProgress < 0){
            secProgress = 0;
        }
        if (secProgress > 100){
            secProgress = 100;
        }
        mPlayProgressBar.setSecondaryProgress(secProgress);

        if (progress > 100){
            progress = 100;
        }
        mPlayProgressBar.setProgress(progress);

        // The texts are compared because, with integer rounding, the bar may never reach exactly
        // 100.
        String play = mTimePro.getText().toString();
        String total = mDuration.getText().toString();
        if (mPlayProgressBar.getProgress() == 100 || !TextUtils.isEmpty(total) && total.equals(play)){
            updateUIStateAfterPlayComplete(true);
        }
    }

    /**
     * Copies the clip's cover as the device's live-view cover, stops any player and cache
     * download, then builds a new player. The player must exist before the format flag and key are
     * set, so initEzPlayerAfterClick runs first.
     */
    private void startToPlayHistoricalMsg(HistoricalMsg historicalMsg) {

        //device live cover
        String liveCovers = CommentUtils.getAPPCachePath(this) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + historicalMsg.getDeviceSn() + ".livehome";
        EUtils.copyFile(historicalMsg.getCoverPicPath(), liveCovers);

        // Stopping before switching clips means at most one player and one download feed data at a
        // time.
        stopPlayTS();
        stopDownloadFileFromOSS();
        LogUtil.v(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());
        mCurrentHistoricalMsg = historicalMsg;
        initEzPlayerAfterClick();
        Device device = new Device();
        device.setSn(historicalMsg.getDeviceSn());

        mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000L));

        // The format flag follows the extension: .v6ts gives 3, .ts2 gives 1, .ts3 gives 2. Other
        // names keep the player's own default.
        if (mCurrentHistoricalMsg.getFileName().contains(".v6ts")) {
            cloudTSPlayer.setFormatFlag(3);
        } else if (mCurrentHistoricalMsg.getFileName().contains(".ts2")) {
            cloudTSPlayer.setFormatFlag(1);
        } else if (mCurrentHistoricalMsg.getFileName().contains(".ts3")) {
            cloudTSPlayer.setFormatFlag(2);
        }
        cloudTSPlayer.setPKey(mCurrentHistoricalMsg.getpKey());
        LogUtil.v(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() +
                "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() +
                "__historicalMsg.getBucket=" + historicalMsg.getBucket() +
                "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        // Endpoint, bucket and object name together locate the clip.
        cloudTSPlayer.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());

    }

    private void saveData() {

        //检查sd卡是否可用
        boolean sdExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdExist) {
            String path = CommentUtils.getInnerSDCardPath() + DoorBellConfig.PLAY_DOWNLOAD;
            File fileD = new File(path);
            if (!fileD.exists()) {
                fileD.mkdirs();
            }

            File file = new File(path + "/vx.ts2");
            try {
                raf = new RandomAccessFile(file, "rw");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Landscape hides the title, actions, list and open panels and stretches the video area over
     * the screen. Portrait restores the 16:9 area below the title and brings the edit bar back if
     * edit mode is on. Either way setSize refits the surface.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //get the current orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSystemUIVisible(false);
            RelativeLayout.LayoutParams paramVideoLayout = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screens = DensityUtils.getScreenSize(this);

            // The video area takes both sizes from getScreenSize, and its margins and below-title
            // rule are removed so it covers the whole screen.
            paramVideoLayout.height = screens[1];
            paramVideoLayout.width = screens[0];
            paramVideoLayout.removeRule(RelativeLayout.BELOW);
            paramVideoLayout.topMargin = 0;
            paramVideoLayout.bottomMargin = 0;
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
            // The edit bar is hidden in landscape and shown again in portrait only when edit mode
            // is still on.
            if (isEditMode)
                mEditViews.setVisibility(View.GONE);
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            // The skip buttons move 90 dp in from the centre in landscape and 50 dp in portrait.
            RelativeLayout.LayoutParams playBack5Param = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            playBack5Param.leftMargin = DensityUtils.dip2px(this, 90);
            mPlayFont5.setLayoutParams(playBack5Param);
            playBack5Param = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            playBack5Param.rightMargin = DensityUtils.dip2px(this, 90);
            mPlayBack5.setLayoutParams(playBack5Param);


        } else {
            setSystemUIVisible(true);
            RelativeLayout.LayoutParams paramVideoLayout = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screens = DensityUtils.getScreenSize(this);
            // Same 16:9 rule as initViews; for example, a width of 1080 gives 607.
            paramVideoLayout.height = screens[0] * 9 / 16;
            paramVideoLayout.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(paramVideoLayout);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isEditMode)
                mEditViews.setVisibility(View.VISIBLE);
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams playBack5Param = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            playBack5Param.leftMargin = DensityUtils.dip2px(this, 50);
            mPlayFont5.setLayoutParams(playBack5Param);
            playBack5Param = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            playBack5Param.rightMargin = DensityUtils.dip2px(this, 50);
            mPlayBack5.setLayoutParams(playBack5Param);

        }
        // Refits with the last known video size, so the aspect ratio survives rotation.
        setSize(mVideoWidth, mVideoHeight);

    }

    /**
     * Fits the video's aspect ratio into the window and applies the result to both the video
     * surface and the overlay, so boxes line up with the picture. Sizes whose product is at most 1
     * are ignored.
     */
    private void setSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // During rotation the decor view can still report the old size. The sides are swapped so
        // the longer side matches the new orientation.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int change = w;
            w = h;
            h = change;
        }
        // 根据视频尺寸比例计算缩放后的mSurfaceView尺寸
        float ratio = (float) this.mVideoWidth / this.mVideoHeight;

        // 设置surfaceView的尺寸
        if ((float) w / (float) h < ratio) {
            // Window narrower than the video: keep the width and shrink the height. For example,
            // 1080 wide at ratio 1.78 gives 1080 / 1.78 ≈ 607.
            h = (int) ((float) w / ratio);
        } else {
            // Window wider than the video: keep the height and shrink the width. For example, 1080
            // high gives 1080 * 1.78 ≈ 1920.
            w = (int) ((float) h * ratio);
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        // The overlay receives the same size, so its drawing stays aligned with the video.
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSF.setLayoutParams(lp);
        mSF.invalidate();

        ViewGroup.LayoutParams lp2 = mSurfaceViewDrawShape.getLayoutParams();
        lp2.width = w;
        lp2.height = h;
        mSurfaceViewDrawShape.setLayoutParams(lp2);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * In landscape, back only returns to portrait. A second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBackLiveView();
        }
    }

    /**
     * Looks up the clip for a notification and highlights its row if it is in the current list.
     * The global notification time is cleared whatever the result.
     */
    private void getOSSFileByTimeFromServer(final String notifySN) {

        RequestManager.Companion.getInstance().getOSSFileByTimeFromServer(this,
                notifySN,
                (code, response) -> {
                    DoorbellApplication.mNotificationTime = 0;
                    try {
                        JSONObject jo = ((JSONObject) response).getJSONObject("content");
                        if (jo != null && jo.has("deviceSn") &&
                                jo.has("fileName")) {

                            // The same parser as the list, so the result can be matched by
                            // equality.
                            HistoricalMsg avcDataMsg = parserHistoricalMsg(jo);
                            if (avcDataMsg != null) {
                                runOnUiThread(() -> {
                                    if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0) {
                                        int index = mHistoricalMsgsForCurrentType.indexOf(avcDataMsg);
                                        if (index >= 0) {
                                            mHistoricalMsgAdapter.onItemClickToSetBackground(index);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * The edit-bar download button uses the single-download path for mHistoricalMsgForDownload.
     */
    @OnClick(R.id.download)
    void clickDownload() {
        startDownloadOrCopyFile();
    }


    /**
     * If a muxed output for the clip already exists, it is copied to the download directory when
     * no copy is there yet, and a short fake progress dialog runs. Otherwise playback pauses and
     * the presenter muxes the file while the progress dialog shows real progress.
     */
    private void startDownloadOrCopyFile() {
        String mp4FilePath = DoorbellFileOperator.getOutputFilePath(this, mHistoricalMsgForDownload);
        if (DoorbellFileOperator.isOutputFileExit(mp4FilePath)) {
            File mp4File = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!mp4File.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(mp4FilePath), mp4File);

                // The clip is flagged in both lists. It is looked up in the full list by indexOf,
                // so it must be present there.
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showDownloadingDialog();
            if (isPlaying) {
                if (cloudTSPlayer != null) {
                    isPlaying = false;
                    cloudTSPlayer.pause(true);
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            }
            // Progress and completion come back through onTSMuxerRunning and onTSMuxerStop.
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }


    }


    /**
     * Builds the 200 dp download dialog and runs a fake progress animation for a file that already
     * exists. Its close button only dismisses.
     */
    private void showDownloadDialog() {

        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                return;
            }
        }
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.
                        dialog_download_video_new, null);
        mDownloadingDialog.setContentView(root);
        Window dialogWindow = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        // These fields are rebound to the new dialog's views, replacing any earlier dialog's.
        progressBar = root.findViewById(R.id.progress_bar);
        progressTV = root.findViewById(R.id.progress_tv);
        mDownloadDialogClose = root.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = root.findViewById(R.id.saving);
        mDownloadDialogImg = root.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(v -> {
            mDownloadingDialog.dismiss();
        });
        mDownloadingDialog.show();
        mHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                startDownloadDialogRun(0);
            }
        });
    }


    /**
     * Adds 10 percent every 50 ms, so starting from 0 the dialog reaches 100 after ten steps,
     * about half a second. It then shows the done state and dismisses 500 ms later.
     */
    private void startDownloadDialogRun(int finalPro) {
        final int finalProtmp = finalPro + 10;
        mHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                progressBar.setProgress(finalProtmp);
                progressTV.setText(finalProtmp + "%");
            }
        });
        if (finalProtmp < 100) {
            mHandler.postDelayed(() -> startDownloadDialogRun(finalProtmp), 50);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG)
                            .show();
                }

            });

            mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);

        }
    }

    /**
     * Same dialog layout as the fake one. Closing it here stops the muxer and deletes the partial
     * output.
     */
    private void showDownloadingDialog() {

        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                return;
            }
        }
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.
                        dialog_download_video_new, null);
        mDownloadingDialog.setContentView(root);
        Window dialogWindow = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        progressBar = root.findViewById(R.id.progress_bar);
        progressTV = root.findViewById(R.id.progress_tv);
        mDownloadDialogClose = root.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = root.findViewById(R.id.saving);
        mDownloadDialogImg = root.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(v -> {
            mMsgsForMediaPlayerPresenter.stopMuxTS();
            DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mHistoricalMsgForDownload));
            mDownloadingDialog.dismiss();
        });

        mDownloadingDialog.show();

    }

    /**
     * The presenter may call this from another thread, so the work runs on the UI thread. It
     * updates the single-download dialog and, during a batch, the current clip's row.
     */
    @Override
    public void onTSMuxerRunning(int pro) {

        runOnUiThread(() -> {
            if (mDownloadingDialog != null) {
                if (mDownloadingDialog.isShowing()) {
                    if (mHistoricalMsgForDownload != null) {
                        progressBar.setProgress(pro);
                        progressTV.setText(pro + "%");
                    }
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null) {
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(pro);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                }
            }

        });

    }

    /**
     * On success, marks the clip as downloaded. During a batch it sets this clip to 100 and starts
     * the first clip whose progress is still 0, so clips are processed one after another until
     * none are left.
     */
    @Override
    public void onTSMuxerStop(String path, boolean isDownload) {

        runOnUiThread(() -> {
            if (isDownload) {
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
                if (mDownloadingDialog != null) {
                    if (mDownloadingDialog.isShowing()) {
                        if (progressBar != null && progressTV != null) {
                            progressBar.setProgress(100);
                            progressTV.setText("100%");
                        }
                    }
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null) {
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(100);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                    // continue with the next clip that has not been downloaded yet
                    for (HistoricalMsg msg : mHistoricalMsgForDownloads) {
                        if (msg.getDownloadPro() == 0) {
                            mHistoricalMsgForDownload = msg;

                            startDownloadOrCopyFileForAll();
                            break;
                        }
                    }
                }
            }

        });

        // This part runs on the calling thread. It posts the done state after 10 ms and dismisses
        // the dialog after 500 ms.
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressTV.setVisibility(View.GONE);
                        mDownloadDialogImg.setVisibility(View.VISIBLE);
                        mDownloadDialogClose.setVisibility(View.GONE);
                        mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    }
                }, 10);
                mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);
            }
        }
    }

    /**
     * Only shows a toast. Open progress dialogs are not closed here.
     */
    @Override
    public void onDownloadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnline.this,R.string.playback_connect_error,Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Stops the detection overlay drawing unless the screen is only briefly covered (isNeedClose
     * false).
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(!isNeedClose) return;

        stopDrawShape();

    }

    /**
     * Hides the bottom bar and the play button.
     */
    private void setPlayViewsGone(){
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Shows the controls, then removes and re-posts the hide runnable, so repeated taps restart
     * the three-second delay. While paused the controls stay visible.
     */
    private void setPlayVisibleAnd3MiniGone(){
        setPlayViewsVisible();
        mHandler.removeCallbacks(mPlayViewsRunnable);
        if(isPlaying)   mHandler.postDelayed(mPlayViewsRunnable,3000);
    }

    private void setPlayViewsVisible(){
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }
    /**
     * Fetches seven day summaries for the selected device. Exactly seven entries are required, and
     * anything else leaves the list empty. The display update is always posted, and does nothing
     * unless seven entries were loaded.
     */
    private void getLast7DaysEvents(){
            RequestManager.Companion.getInstance().getLast7DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    try {
                        JSONObject object = (JSONObject) data;
                        if (object.has("content")) {
                            JSONArray jsonArray = object.getJSONArray("content");

                            if (jsonArray.length() == 7) {
                                for (int i = 0; i < 7; i++) {
                                    // Each entry looks like "[date,count,expire]"
                                    String string = jsonArray.getString(i);
                                    // Brackets are removed and the rest split on commas: ss[0] is
                                    // the date, ss[1] the count, ss[2] the expire flag.
                                    String[] ss = string.replace("[", "").replace("]", "").split(",");

                                    LogUtil.d(">>>s", string);

                                    DayEvent event = new DayEvent();
                                    event.setDate(ss[0]);
                                    event.setCount(Integer.parseInt(ss[1]));

                                    // A missing or non-numeric expire flag is ignored, so the
                                    // event keeps its default.
                                    try {
                                        if (Integer.parseInt(ss[2]) == 1) {
                                            event.setExpire(true);
                                        } else {
                                            event.setExpire(false);
                                        }
                                    } catch (Exception ee) {
                                    }

                                    mLast7DayEvents.add(event);

                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(()-> setLast7DayEventsDisplay());
                }
            });

    }

    /**
     * Same parsing as the 7-day request, but exactly fourteen entries are required, and the
     * display is updated only when they arrive.
     */
    private void getLast14DaysEvents(){

            RequestManager.Companion.getInstance().getLast14DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    try {
                        JSONObject object = (JSONObject) data;
                        if (object.has("content")) {
                            JSONArray jsonArray = object.getJSONArray("content");

                            if (jsonArray.length() == 14) {
                                for (int i = 0; i < 14; i++) {
                                    // Each entry looks like "[date,count,expire]"
                                    String string = jsonArray.getString(i);
                                    String[] ss = string.replace("[", "").replace("]", "").split(",");

                                    LogUtil.d(">>>s", string);

                                    DayEvent event = new DayEvent();
                                    event.setDate(ss[0]);
                                    event.setCount(Integer.parseInt(ss[1]));

                                    try {
                                        if (Integer.parseInt(ss[2]) == 1) {
                                            event.setExpire(true);
                                        } else {
                                            event.setExpire(false);
                                        }
                                    } catch (Exception ee) {
                                    }

                                    mLast14DayEvents.add(event);

                                }

                                runOnUiThread(()-> setLast14DayEventsDisplay());

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                  }
            });

    }

    /**
     * For each of the seven entries, sets the day number and, when the count is above zero, shows
     * a dot: yellow for expired days, blue otherwise. Dots for days with no clips are left as they
     * were. The selected day is highlighted at the end.
     */
    private void setLast7DayEventsDisplay(){
        if(mLast7DayEvents.size() == 7){
            // Characters 6..8 of the date hold the day of month
            mDayTV1.setText(""+Integer.parseInt(mLast7DayEvents.get(0).getDate().substring(6,8)));
            if (mLast7DayEvents.get(0).getCount()>0){
                mDot1.setVisibility(View.VISIBLE);

                if(mLast7DayEvents.get(0).isExpire()){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV2.setText(""+Integer.parseInt(mLast7DayEvents.get(1).getDate().substring(6,8)));
            if (mLast7DayEvents.get(1).getCount()>0){
                mDot2.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(1).isExpire()){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast7DayEvents.get(2).getDate().substring(6,8)));
            if (mLast7DayEvents.get(2).getCount()>0){
                mDot3.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(2).isExpire()){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast7DayEvents.get(3).getDate().substring(6,8)));
            if (mLast7DayEvents.get(3).getCount()>0){
                mDot4.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(3).isExpire()){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast7DayEvents.get(4).getDate().substring(6,8)));
            if (mLast7DayEvents.get(4).getCount()>0){
                mDot5.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(4).isExpire()){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast7DayEvents.get(5).getDate().substring(6,8)));
            if (mLast7DayEvents.get(5).getCount()>0){
                mDot6.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(5).isExpire()){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast7DayEvents.get(6).getDate().substring(6,8)));
            if (mLast7DayEvents.get(6).getCount()>0){
                mDot7.setVisibility(View.VISIBLE);
                 if(mLast7DayEvents.get(6).isExpire()){
                     mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                 }else{
                     mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                 }
            }

            setCurrentDayTVTextColorAndBG();

        }
    }


    /**
     * The same as the 7-day display over fourteen entries. Only the first entry also checks
     * whether the first device is on the free service; if it is not, its dot is always blue. Any
     * exception falls back to blue.
     */
    private void setLast14DayEventsDisplay(){
        if(mLast14DayEvents.size() == 14){
            mDayTV1.setText(""+Integer.parseInt(mLast14DayEvents.get(0).getDate().substring(6,8)));
            if (mLast14DayEvents.get(0).getCount()>0){
                mDot1.setVisibility(View.VISIBLE);

                try {
                    if(mDevices.get(0).getIsFreeService() == 1) {
                        if (mLast14DayEvents.get(0).isExpire()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    }else{
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText(""+Integer.parseInt(mLast14DayEvents.get(1).getDate().substring(6,8)));
            if (mLast14DayEvents.get(1).getCount()>0){
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(1).isExpire()){
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){

                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast14DayEvents.get(2).getDate().substring(6,8)));
            if (mLast14DayEvents.get(2).getCount()>0){
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(2).isExpire()){
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast14DayEvents.get(3).getDate().substring(6,8)));
            if (mLast14DayEvents.get(3).getCount()>0){
                mDot4.setVisibility(View.VISIBLE);

                try {
                    if(mLast14DayEvents.get(3).isExpire()){
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast14DayEvents.get(4).getDate().substring(6,8)));
            if (mLast14DayEvents.get(4).getCount()>0){
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(4).isExpire()){
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){

                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast14DayEvents.get(5).getDate().substring(6,8)));
            if (mLast14DayEvents.get(5).getCount()>0){
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(5).isExpire()){
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast14DayEvents.get(6).getDate().substring(6,8)));
            if (mLast14DayEvents.get(6).getCount()>0){
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(6).isExpire()){
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV8.setText(""+Integer.parseInt(mLast14DayEvents.get(7).getDate().substring(6,8)));
            if (mLast14DayEvents.get(7).getCount()>0){
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(7).isExpire()){
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV9.setText(""+Integer.parseInt(mLast14DayEvents.get(8).getDate().substring(6,8)));
            if (mLast14DayEvents.get(8).getCount()>0){
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(8).isExpire()){
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            mDayTV10.setText(""+Integer.parseInt(mLast14DayEvents.get(9).getDate().substring(6,8)));
            if (mLast14DayEvents.get(9).getCount()>0){
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(9).isExpire()){
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV11.setText(""+Integer.parseInt(mLast14DayEvents.get(10).getDate().substring(6,8)));
            if (mLast14DayEvents.get(10).getCount()>0){
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(10).isExpire()){
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            mDayTV12.setText(""+Integer.parseInt(mLast14DayEvents.get(11).getDate().substring(6,8)));
            if (mLast14DayEvents.get(11).getCount()>0){
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(11).isExpire()){
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV13.setText(""+Integer.parseInt(mLast14DayEvents.get(12).getDate().substring(6,8)));
            if (mLast14DayEvents.get(12).getCount()>0){
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(12).isExpire()){
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV14.setText(""+Integer.parseInt(mLast14DayEvents.get(13).getDate().substring(6,8)));
            if (mLast14DayEvents.get(13).getCount()>0){
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(13).isExpire()){
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            // Highlighting runs after the dots, because it hides the dot of the selected day.
            setCurrent14DayTVTextColorAndBG();

        }
    }

    /**
     * Resets every background and text colour, then finds the entry whose date equals mCurrentDate
     * without dashes. That entry gets a round background (yellow if expired, blue otherwise),
     * white text and a hidden dot. If no entry matches, nothing is highlighted.
     */
    private void setCurrentDayTVTextColorAndBG() {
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
        for (int i=0;i<7;i++) {
            if (!TextUtils.isEmpty(mCurrentDate) && mCurrentDate.replace("-","").equals(mLast7DayEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        // INVISIBLE instead of GONE keeps the dot's space, so the strip does not
                        // shift.
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast7DayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast7DayEvents.get(i).isExpire()) {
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
                            if (mLast7DayEvents.get(i).isExpire()) {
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
                            if (mLast7DayEvents.get(i).isExpire()) {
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
                            if (mLast7DayEvents.get(i).isExpire()) {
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
                            if (mLast7DayEvents.get(i).isExpire()) {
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
                            if (mLast7DayEvents.get(i).isExpire()) {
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

    /**
     * The 14-day version of the highlight, covering all fourteen cells.
     */
    private void setCurrent14DayTVTextColorAndBG() {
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

        for (int i=0;i<14;i++) {
            if (!TextUtils.isEmpty(mCurrentDate) && mCurrentDate.replace("-","").equals(mLast14DayEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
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
                            if (mLast14DayEvents.get(i).isExpire()) {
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
                            if (mLast14DayEvents.get(i).isExpire()) {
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
                            if (mLast14DayEvents.get(i).isExpire()) {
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
                            if (mLast14DayEvents.get(i).isExpire()) {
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
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 8:
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(R.color.white_color));
                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 9:
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(R.color.white_color));
                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 10:
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(R.color.white_color));
                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 11:
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(R.color.white_color));
                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 12:
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(R.color.white_color));
                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Each day cell passes its zero-based index in the strip to clickDayViews.
     */
    @OnClick(R.id.day_1)
    void dayViews1Click() {
        clickDayViews(0);
    }
    @OnClick(R.id.day_2)
    void dayViews2Click() {
        clickDayViews(1);
    }
    @OnClick(R.id.day_3)
    void dayViews3Click() {
        clickDayViews(2);
    }
    @OnClick(R.id.day_4)
    void dayViews4Click() {
        clickDayViews(3);
    }
    @OnClick(R.id.day_5)
    void dayViews5Click() {
        clickDayViews(4);
    }
    @OnClick(R.id.day_6)
    void dayViews6Click() {
        clickDayViews(5);
    }
    @OnClick(R.id.day_7)
    void dayViews7Click() {
        clickDayViews(6);
    }

    @OnClick(R.id.day_8)
    void dayViews8Click() {
        clickDayViews(7);
    }

    @OnClick(R.id.day_9)
    void dayViews9Click() {
        clickDayViews(8);
    }

    @OnClick(R.id.day_10)
    void dayViews10Click() {
        clickDayViews(9);
    }

    @OnClick(R.id.day_11)
    void dayViews11Click() {
        clickDayViews(10);
    }

    @OnClick(R.id.day_12)
    void dayViews12Click() {
        clickDayViews(11);
    }

    @OnClick(R.id.day_13)
    void dayViews13Click() {
        clickDayViews(12);
    }

    @OnClick(R.id.day_14)
    void dayViews14Click() {
        clickDayViews(13);
    }

    /**
     * Turns the picked entry's yyyyMMdd into yyyy-MM-dd and refreshes the strip. If the strip is
     * not fully loaded the date stays the same, but the list is still reloaded.
     */
    private void clickDayViews(int pos) {
        if (is14DaysFree) {
            if (mLast14DayEvents.size() == 14) {
                DayEvent dayEvent = mLast14DayEvents.get(pos);
                mCurrentDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast14DayEventsDisplay();
            }
        } else {
            if (mLast7DayEvents.size() == 7) {
                DayEvent dayEvent = mLast7DayEvents.get(pos);
                mCurrentDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast7DayEventsDisplay();
            }
        }
        selectDayToGetData();
    }

    /**
     * Resets the header, closes the calendar and clears both lists before requesting the day, so
     * the response replaces the list instead of adding to it. The count stays hidden until the
     * response arrives.
     */
    private void selectDayToGetData() {
        mDateTitle.setText(mCurrentDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

        mHistoricalMsgsALL.clear();
        mHistoricalMsgsForCurrentType.clear();

        ProgressDialog.showProgressDialog(this, R.string.loading);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);

        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;

        getOSSFileFromServer(mCurrentDate.replace("-", ""), mDevices);
    }

    /**
     * 去选取当前硬件支持的codec
     */
    public void getColorFormats() {
        // Creates an AVC decoder only to read its supported colour formats, prefers semi-planar
        // when it is listed, and releases it. If creation fails, a RuntimeException is thrown.
        try {
            MediaCodec dec = MediaCodec.createDecoderByType(
                    "video/avc");
            MediaCodecInfo ComediaCodecInfo = dec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = ComediaCodecInfo
                    .getCapabilitiesForType("video/avc");
            int[] colorFormats = capabilities.colorFormats;
            for (int temp : colorFormats) {
                if (temp == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
            dec.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    /**
     * Prepares a fresh player on the current surface and starts feeding it data. The controls show
     * and hide after three seconds. The overlay is cleared, then restarted 30 ms later so old
     * boxes do not carry over to the new clip.
     */
    void initEzPlayerAfterClick() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        // The buffer fraction restarts at zero for the new clip.
        cachePosition = 0;
        initEzPlayer();
        // The surface must be set before data arrives. If the surface has not been created yet,
        // null is passed.
        cloudTSPlayer.setSurface(surface);
        // Feeding starts here, before play() is called in startToPlayHistoricalMsg.
        downloadTSFile(mCurrentHistoricalMsg.getFileName(), mCurrentHistoricalMsg);
        setPlayViewsVisible();
        mHandler.postDelayed(mPlayViewsRunnable, 3000);
        stopDrawShape();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);
    }

    /**
     * Stops any old timer and starts one that adds 20 ms every 20 ms while isPlaying is true. Once
     * the total reaches the clip length, playback is marked complete; for example, a 60000 ms clip
     * completes after 3000 ticks.
     */
    private void startPlayCompleteTime() {
        stopPlayCompleteTime();
        // stopPlayCompleteTime has just cleared both fields, so a new timer and task are always
        // created here.
        if (mTimerPlayComplete == null && mTimerTaskPlayComplete == null) {
            mTimerPlayComplete = new Timer();
            timeForCul = 0;
            mTimerTaskPlayComplete = new TimerTask() {
                @Override
                public void run() {
                    if (isPlaying) {
                        // Count playback time in 20 ms steps until the clip's duration is reached
                        timeForCul = timeForCul + 20;
                        if (timeForCul >= mCurrentHistoricalMsg.getDuration()) {
                            updateUIStateAfterPlayComplete(true);
                        }
                    }
                }
            };
        }
        mTimerPlayComplete.schedule(mTimerTaskPlayComplete, 0, 20);
    }

    /**
     * Cancels both the timer and its task and clears the fields, so a later start builds fresh
     * ones.
     */
    private void stopPlayCompleteTime() {
        if (mTimerPlayComplete != null && mTimerTaskPlayComplete != null) {
            mTimerPlayComplete.cancel();
            mTimerTaskPlayComplete.cancel();
            mTimerPlayComplete = null;
            mTimerTaskPlayComplete = null;
        }
    }

    /**
     * Creates the player with the key pair for the clip's ossFromId and the clip's cache path. The
     * listener below receives callbacks from the player's threads, so UI work is wrapped in
     * runOnUiThread.
     */
    void initEzPlayer() {
        cloudTSPlayer = new EZCloudStoragePlayer(DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorbellFileOperator.getCacheFilePath(this, mCurrentHistoricalMsg), false);
        cloudTSPlayer.setListener(new EZCloudStoragePlayer.Listener() {
            @Override
            public void onCheckoutInfo(int w, int h, final float filesize) {
                LogUtil.v(">>>>>$$", "onCheckoutInfo duration=" + filesize / 1000.0f);
                runOnUiThread(() -> updateProgress(filesize, 0));
            }

            @Override
            public void onPerpare() {
                LogUtil.v(">>>>>$$", "onPerpare");
            }

            @Override
            public void onStart() {
                // A new start clears the offset, so the first onPlaying position becomes zero, and
                // the completion timer starts counting.
                fistPosition = 0;
                startPlayCompleteTime();
                LogUtil.v(">>>>>$$", "onStart");
            }

            @Override
            public void onCached(float positionInMs) {
                cachePosition = positionInMs;
            }

            @Override
            public void onPlaying(final float positionInMs) {
                // The cover stays for one more second so the first frame is drawn before it
                // disappears. Playing state and the pause icon are set on every report.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        if (fistPosition == 0) {
                            fistPosition = positionInMs;
                        }
                        // Positions are shown relative to the first report; for example, a first
                        // report at 1200 and a later one at 3200 give 2000.
                        playPosition = positionInMs - fistPosition;
                        hasPlayComplete = false;
                        mPlayOrPause.setEnabled(true);
                        isPlaying = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(playPosition, fistPosition);
                    }
                });
            }

            @Override
            public void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat) {
                LogUtil.d("onPCMParamCallback", "sampleRateInHz = " + sampleRateInHz + "_channelConfig=" + channelConfig + "_audioFormat=" + audioFormat);
                // Rebuilds the audio output whenever the stream reports its PCM format.
                initAudioTrack(sampleRateInHz, channelConfig, audioFormat);
            }

            @Override
            public void onPCMCallback(byte[] pcm, int size, float conversionPositionInMs) {
                LogUtil.d("onPCMCallback", "data size = " + pcm.length + "_dataSize=" + size + "_position=" + conversionPositionInMs);
                // Writes in stream mode, on the player's callback thread, and only after
                // initAudioTrack has created the output.
                if (player != null && pcm != null && pcm.length > 0) {
                    player.write(pcm, 0, pcm.length);
                }
            }

            @Override
            public void onRenderNNInfo(String json) {
                LogUtil.v("onRenderNNInfo", json);
                // Expects "obj_num" and a "roi" array of boxes with x, y, w, h and conf. Boxes
                // reach the overlay only when at least one was read. Bad JSON is logged and
                // skipped.
                try {
                    JSONObject nmobjOb = new JSONObject(json);
                    int obj_num = nmobjOb.getInt("obj_num");
                    if (obj_num > 0) {
                        List<RectInfo> rectInfoList = new ArrayList<>();
                        JSONArray roi = nmobjOb.getJSONArray("roi");
                        JSONObject oneObj;
                        if (roi != null && roi.length() > 0) {
                            for (int i = 0; i < roi.length(); i++) {
                                RectInfo rectInfo = new RectInfo();
                                oneObj = roi.getJSONObject(i);
                                rectInfo.setXOffset(oneObj.getInt("x"));
                                rectInfo.setYOffset(oneObj.getInt("y"));
                                rectInfo.setWidthOffset(oneObj.getInt("w"));
                                rectInfo.setHeightOffset(oneObj.getInt("h"));
                                rectInfo.setConf(oneObj.getInt("conf"));
                                rectInfoList.add(rectInfo);
                            }
                        }
                        if (rectInfoList.size() > 0) {
                            mSurfaceViewDrawShape.addRectInfoList(rectInfoList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                LogUtil.v(">>>>>$$", "onStop");
            }

            @Override
            public void onComplete() {
                LogUtil.v(">>>>>$$", "onComplete_1");
                LogUtil.d("....", "restProgress false onComplete");
                // Passes false, so the bar keeps its last value instead of jumping to 100.
                updateUIStateAfterPlayComplete(false);

            }

            @Override
            public void onError(int type, String msg) {
                LogUtil.v(">>>>>", "errno=" + type + "\u2014\u2014onError,errtxt=" + msg);
            }
        });
    }

    /**
     * May be called from the timer thread, so everything runs on the UI thread. Shows the full
     * duration, clears the playing state and shows the controls. With restProgress true it also
     * fills the bar and cancels the auto-hide. The overlay drawing always stops.
     */
    private void updateUIStateAfterPlayComplete(boolean restProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentHistoricalMsg != null && !isNeedPay) {
                    mTimePro.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
                }
                // hasPlayComplete makes the next play press start the clip again from the
                // beginning.
                hasPlayComplete = true;
                isPlaying = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                LogUtil.d("....", "restProgress=" + restProgress);
                if (restProgress) {
                    mHandler.removeCallbacks(mPlayViewsRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                setPlayViewsVisible();
                stopDrawShape();
            }
        });
    }

    /**
     * Stops and releases the player and audio output. Setting cloudTSPlayer to null also ends both
     * feeding loops in downloadTSFile, which check it on every chunk. System.gc is only a hint to
     * the runtime.
     */
    protected void stopPlayTS() {
        isPlaying = false;
        if (cloudTSPlayer != null) {
            cloudTSPlayer.stop();
            cloudTSPlayer.release();
        }
        cloudTSPlayer = null;
        if (player != null) {
            player.release();
            player = null;
        }
        System.gc();
    }

    /**
     * An expired clip plays as a preview: the paywall runnable is scheduled after playDelayMillis,
     * or the purchase screen opens when the preview length is 0. Any playback shows a brief
     * progress dialog that closes after 800 ms.
     */
    private void determineToPlayVideo(HistoricalMsg msg) {
        if (msg.isExpire()) {
            if (playDelayMillis > 0) {
                // Removing the runnable first keeps only one paywall countdown, the one for this
                // clip.
                mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
                mPuaseDelayHandler.postDelayed(mPuaseDelayRunnable, playDelayMillis);
                ProgressDialog.showProgressDialog(this, 0);
                mHandler.postDelayed(() -> ProgressDialog.closeProgressDialog(), 800);
                startToPlayHistoricalMsg(msg);
            } else {
                goBuyCloudService();
            }
        } else {
            ProgressDialog.showProgressDialog(this, 0);
            mHandler.postDelayed(() -> ProgressDialog.closeProgressDialog(), 800);
            startToPlayHistoricalMsg(msg);
        }
    }

    /**
     * playOrPause runs while isNeedPay is still false, so it pauses instead of opening the
     * purchase screen. Then the player and download stop, and the paywall state is set. A dialog
     * that is already showing is not duplicated.
     */
    private void showPausePlayDialog() {
        playOrPause();
        stopPlayTS();
        stopDownloadFileFromOSS();
        isNeedPay = true;
        if (alertDialog != null && alertDialog.isShowing())
            return;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.continue_play);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> alertDialog.dismiss());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBuyCloudService();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns the chosen clip to the caller as the activity result, with result code 10001 and the
     * clip under "msg", then closes this screen.
     */
    private void showConfirmDialog(HistoricalMsg historicalMsg) {
        if (mConfirmVideoDialog != null && mConfirmVideoDialog.isShowing()) {
            return;
        } else {
            mConfirmVideoDialog = new Dialog(this, R.style.tips_dialog);
            mConfirmVideoDialog.setCancelable(false);
            RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
            mConfirmVideoDialog.setContentView(dialogView);
            Window dialogWindow = mConfirmVideoDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = DensityUtils.dip2px(this, 300);
            lp.height = DensityUtils.dip2px(this, 140);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
            Button cancel_button = dialogView.findViewById(R.id.cancel_button);
            Button confirm_button = dialogView.findViewById(R.id.confirm_button);
            cancel_button.setOnClickListener(view -> mConfirmVideoDialog.dismiss());
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("from video list");
                    intent.putExtra("msg", historicalMsg);
                    setResult(10001, intent);
                    finish();
                    mConfirmVideoDialog.dismiss();
                }
            });
            mConfirmVideoDialog.show();
        }
    }

    public int videoTimeIntervalFormToday(String date) {
        int days = 0;
        try {
            Date today = new Date();
            Date endDate = simpleDateFormatForViewMarker.parse(date);
            long diff = today.getTime() - endDate.getTime();
            days = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Collects the checked clips of the current filter in list order, shows the batch dialog and
     * starts the first clip. Each later clip is started from onTSMuxerStop or from the copy path.
     * Confirming the dialog clears the list.
     */
    @OnClick(R.id.switch_historical_type_all_download)
    void allDownload() {
        mHistoricalMsgForDownloads.clear();
        if (mHistoricalMsgsForCurrentType == null || mHistoricalMsgsForCurrentType.size() < 1) {
            return;
        }
        for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
            if (msg.isCheck()) {
                mHistoricalMsgForDownloads.add(msg);
            }
        }
        if (mHistoricalMsgForDownloads.size() <= 0) {
            return;
        }
        historicalMsgDownloadAdapter = new HistoricalMsgDownloadAdapter(this, mHistoricalMsgForDownloads);
        ShowVideosDownloadDialog.showProgressDialog(this, historicalMsgDownloadAdapter, new ShowVideosDownloadDialog.ConfirmClick() {
            @Override
            public void confirmClick() {
                mHistoricalMsgForDownloads.clear();
                ShowVideosDownloadDialog.closeProgressDialog();
            }
        });
        // The chain always starts from the first checked clip.
        mHistoricalMsgForDownload = mHistoricalMsgForDownloads.get(0);
        startDownloadOrCopyFileForAll();
    }
    @OnClick(R.id.surface_tip)
    void clickCalendarViewsBG() {
    }


    @Override
    public void onTSMuxerStart() {
    }

    @Override
    public void onDownloading(byte[] bt) {
    }

    /**
     * Batch version of startDownloadOrCopyFile. An existing muxed output is copied into the
     * download directory, the row is set to 100, and the method calls itself for the first clip
     * still at 0. A clip without output pauses playback and starts the presenter, which continues
     * the chain in onTSMuxerStop.
     */
    private void startDownloadOrCopyFileForAll() {
        String outputFilepath = DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnline.this, mHistoricalMsgForDownload);
        if (DoorbellFileOperator.isOutputFileExit(outputFilepath)) {
            File downloadFile = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));

            if (!downloadFile.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(outputFilepath), downloadFile);
                if (ShowVideosDownloadDialog.isProgressDialogShowing()) {
                    if (historicalMsgDownloadAdapter != null) {
                        int position = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                        if (position > -1) {
                            mHistoricalMsgForDownloads.get(position).setDownloadPro(100);
                            historicalMsgDownloadAdapter.notifyDataSetChanged();
                            // Continue with the first item that has not been downloaded yet
                            HistoricalMsg currentHistoricalMsg = null;
                            for (HistoricalMsg msg : mHistoricalMsgForDownloads) {
                                if (msg.getDownloadPro() == 0) {
                                    currentHistoricalMsg = msg;
                                    break;
                                }
                            }
                            if (currentHistoricalMsg != null) {
                                mHistoricalMsgForDownload = currentHistoricalMsg;
                                startDownloadOrCopyFileForAll();
                            }
                        }
                    }
                }
            }
            // Shown once per call, so a recursive chain of copies shows one toast per clip.
            Toast.makeText(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        } else {

            if (isPlaying) {
                if (cloudTSPlayer != null) {
                    isPlaying = false;
                    cloudTSPlayer.pause(true);
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            }
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }
    }

    /**
     * setRunning must be switched on before drawing starts, and off before clearing, so the
     * drawing stops.
     */
    private void startDrawShape() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawShape();
    }

    private void stopDrawShape() {
        mSurfaceViewDrawShape.setRunning(false);
        mSurfaceViewDrawShape.clearDraw();
    }

    /**
     * Uses the cached file when it exists and is larger than 100 bytes. Otherwise it downloads
     * from OSS in 2048-byte chunks, feeding each chunk to the player and to the cache file, and
     * updates the buffered fraction. Feeding stops as soon as the player is null.
     */
    public void downloadTSFile(final String key, HistoricalMsg msg) {
        final String cachePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, msg);
        final File file = new File(cachePath);
        // A file of 100 bytes or fewer is treated as missing and downloaded again.
        if (!file.exists() || file.length() <= 100) {
            mCurrentDownloadCacheHistoricalMsg = msg;
            // Construct the request object for downloading files
            GetObjectRequest get = new GetObjectRequest(msg.getBucket(), key);
            // Set progress callback
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
                }
            });

            // Set the credentials provider.
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    String openKey = DoorBellConfig.getAccessKeyIdForOSS(msg.getOssFromId());
                    String secretKey = DoorBellConfig.getAccessKeySecretForOSS(msg.getOssFromId());
                    return OSSUtils.sign(openKey, secretKey, content);
                }
            };
            OSSClient oss = new OSSClient(getApplicationContext(), msg.getEndpoint(), credentialProvider);

            taskForDownloadCacheTS = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // Request success
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    int readCounts = 0;

                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        while ((len = inputStream.read(buffer)) != -1 && cloudTSPlayer != null) {
                            cloudTSPlayer.readData(buffer, len);
                            outputStream.write(buffer, 0, len);
                            readCounts += len;
                            // Fraction of the clip received; for example, 512000 of 2048000 bytes
                            // gives 0.25.
                            cachePosition = (readCounts * 1.00f) / msg.getLength();
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A read that stopped early leaves a truncated cache file, which is removed.
                        if (len != -1) {
                            file.delete();
                        }
                    }
                }

                // Deletes any partial cache file, so the next play downloads again, then logs the
                // cause.
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, final ServiceException serviceException) {
                    String cacheFilePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, msg);
                    File deletefile = new File(cacheFilePath);
                    if (deletefile.exists()) {
                        deletefile.delete();
                    }
                    // Request exception
                    if (clientExcepion != null) {
                        // Local exception, such as a network exception
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        LogUtil.e("ErrorCode", serviceException.getErrorCode());
                        LogUtil.e("RequestId", serviceException.getRequestId());
                        LogUtil.e("HostId", serviceException.getHostId());
                        LogUtil.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        } else {
            // Replays the cached file on a new thread after 200 ms and marks the buffer as full.
            // Errors from single readData calls are ignored, so one bad chunk does not stop the
            // rest.
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    try {
                        sleep(200);
                        FileInputStream cacheStream = new FileInputStream(file);
                        cachePosition = 1.00f;
                        while ((len = cacheStream.read(buffer)) != -1 && cloudTSPlayer != null) {
                            try {
                                cloudTSPlayer.readData(buffer, len);
                            } catch (Exception e) {
                            }
                            LogUtil.d(">><>:", "下载完成，len=" + len);
                        }
                        cacheStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Cancels the cache download only while it is still running, and deletes the partial file of
     * the clip it was writing, which may not be the current clip.
     */
    private void stopDownloadFileFromOSS() {
        if (taskForDownloadCacheTS != null && !taskForDownloadCacheTS.isCompleted()) {
            taskForDownloadCacheTS.cancel();

            if (mCurrentDownloadCacheHistoricalMsg != null) {
                String cacheFilePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnline.this, mCurrentDownloadCacheHistoricalMsg);
                File deletefile = new File(cacheFilePath);
                LogUtil.d("stopDownloadFileFromOSS", cacheFilePath);
                if (deletefile.exists()) {
                    deletefile.delete();
                }
            }
        }
    }

    /**
     * Releases any earlier output first, so a format change does not leave two tracks open. More
     * than one channel means stereo, otherwise mono. The buffer is the platform minimum for the
     * format, and play() is called right away so streamed writes can be heard.
     */
    private void initAudioTrack(int sampleRate, int channels, int sampleformat) {

        if (player != null) {
            if (player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                player.stop();
            }
            player.release();
        }
        int channel = 0;
        if (channels > 1) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }

        int format = sampleformat;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, bufferSize, AudioTrack.MODE_STREAM);

        player.play();
    }

    /**
     * The presenter is tied to the first device before the history query starts.
     */
    private void initPurchaseData() {
        mBillingInAPPPresenter = new PurchasePresenter();
        mBillingInAPPPresenter.setDevice(mDevices.get(0));
        startFromDeviceHistoryActivity();
    }

    /**
     * A result of 100 closes the screen; every result closes the loading dialog.
     */
    private void startFromDeviceHistoryActivity() {
        mBillingInAPPPresenter.startGetCloudServiceInfoFromHistory(this, querySkuDetailCallBack, new PurchasePresenter.PayResultCallBack() {
            @Override
            public void onResult(int code, Objects data) {
                runOnUiThread(() -> ProgressDialog.closeProgressDialog());
                if (code == 100) {
                    finish();
                }
            }
        });
    }

    /**
     * Limits how often the purchase prompt appears. A new round of total prompts starts when no
     * counters exist or more than 24 h have passed. Within a round, a prompt is allowed only after
     * preInterval hours and uses one count. For example, interval 2 and total 3 give true now,
     * false one hour later, and true after three hours with 2 left.
     */
    private boolean getDelay() {
        long currentTime = System.currentTimeMillis() / 1000;
        boolean result = false;
        // Without a positive interval and total from the presenter, no prompt is shown and nothing
        // is saved.
        if (interval > 0 && total > 0) {
            if (currentTime - lastTime <= (24 * 60 * 60) && (preInterval != 0 || preTotal != 0)) {
                //不是第一次进入
                if (preTotal > 0 && preInterval > 0 && currentTime - lastTime > (preInterval * 60 * 60)) {
                    // One prompt is used from the round. If the server's interval changed, the
                    // round restarts with the new values, less the prompt being shown now.
                    preTotal--;
                    if (interval != preInterval) {
                        preInterval = interval;
                        preTotal = total - 1;
                    }
                } else {
                    // Too soon, or no prompts left in this round: returns false and keeps
                    // lastTime, so the wait is still measured from the last prompt.
                    return result;
                }
            } else {
                // First prompt, or more than a day since the last one: the counters reset to the
                // full round without being reduced for this prompt.
                preInterval = interval;
                preTotal = total;
            }
            lastTime = currentTime;
            // Stored as "interval_total_seconds" under a key per device, the same form initData
            // parses.
            String value = preInterval + "_" + preTotal + "_" + lastTime;
            PreferencesUtils.saveValue(this, "Purchase_Delay_" + mDevices.get(0).getSn(), value);
            result = true;
        }

        return result;
    }

    /**
     * Handles three broadcasts. A deleted device closes the screen when it was the only one shown.
     * A new event stops playback and opens the incoming-event screen. A dismiss request closes
     * this screen unless isClose is false.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String deletedDeviceSn = intent.getStringExtra("udid");
                // Only applies when exactly one device is shown and it is the one deleted.
                if (mDevices != null && mDevices.size() == 1) {
                    if (mDevices.get(0).getSn().equals(deletedDeviceSn)) {
                        // If this screen is in front, a dialog naming the device explains the
                        // removal before closing. Otherwise the screen just finishes.
                        Activity mCurrentActivity = ActManager.getActManager().currentActivity();
                        if (mCurrentActivity != null && mCurrentActivity instanceof HistoricalVideosForPlayOnline) {
                            final AlertDialog normalDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
                            String deletedDeviceName = "";
                            if (DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                Device device = new Device();
                                device.setSn(deletedDeviceSn);
                                int index = DoorbellApplication.mDevices.indexOf(device);
                                if (index >= 0) {
                                    deletedDeviceName = DoorbellApplication.mDevices.get(index).getName();
                                }
                            }
                            normalDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deletedDeviceName);
                            normalDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    normalDialog.dismiss();
                                    finish();
                                }
                            });
                            normalDialog.setCanceledOnTouchOutside(false);
                            normalDialog.show();
                        } else {
                            finish();
                        }
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // isNeedClose is set false before the new screen starts, so the pause it causes
                // does not stop and finish this screen a second time.
                isNeedClose = false;
                stopPlayTS();
                if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                    mMsgsForMediaPlayerPresenter.stopMuxTS();
                    DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnline.this, mCurrentHistoricalMsg));
                    mDownloadingDialog.dismiss();
                }
                newDeviceSN = intent.getStringExtra("sn");
                HistoricalVideosForPlayOnline.this.startActivity(new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class).putExtra("sn", newDeviceSN));
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // A missing isClose extra defaults to true, which closes this screen through
                // ActManager.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline.class);
                }
            }
        }
    }


}
