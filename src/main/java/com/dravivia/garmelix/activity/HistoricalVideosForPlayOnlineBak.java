package com.dravivia.garmelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.RectInfo;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.pay.EKENSkuFreeTrial;
import com.dravivia.garmelix.pay.PurchaseOnlineActivity;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.CircleProgressBar;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalVideosForPlayOnlineBak extends BaseActivity implements HistoricalMsgAdapter.OnItemClickCallBack,HistoricalMsgDeviceAdapter.OnDeviceClickCallBack,HistoricalMsgsForMediaplayerPresenter.PresenterCallback {
    public final String TAG = ">>>*HMS";
    public static final String  FROM_WHERE = "FROM_WHERE";
    public static final String  FROM_LIVE_VIEW = "FROM_LIVE_VIEW";
    public static final String  FROM_CUSTOMER_SERVICE = "FROM_CUSTOMER_SERVICE";
    public static final String  FROM_DEVICES = "FROM_DEVICES";
    /**
     * Replaced in onCreate by the FROM_WHERE extra, which gives null when the extra is absent; the
     * value is only compared with FROM_CUSTOMER_SERVICE when the clip adapter is built.
     */
    private String mFromWhere = FROM_DEVICES;

    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.video_layout)
    LinearLayout videoLayout;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.action_date)
    TextView mDateTitle;//日期
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.click_view)
    View mClickView;
    @BindView(R.id.right_btn)
    TextView mRightBtn ;//Select or Cancel
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.progressbar)
    ProgressBar  mPlayProgressBar;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.top_views)
    RelativeLayout mTopViews;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;

    /**
     * Day-number labels of the day strip; event i of mLast7DayEvents or mLast14DayEvents is drawn
     * in mDayTV(i+1).
     */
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

    /**
     * Markers under each day cell; they become visible only when that day's event count is above
     * zero, in yellow for an expired day and blue otherwise.
     */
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

    /**
     * Round backgrounds behind the selected day cell; the highlight methods hide all of them first
     * and then show the one whose date equals mCurrentDate.
     */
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

    /**
     * True while the month calendar panel is expanded; every handler that collapses the panel
     * resets it before acting, so the strip and the calendar are never both treated as open.
     */
    boolean isExpand = false;
    /**
     * Edit mode for multi-select; changeEditMode copies it onto every clip in mHistoricalMsgsALL
     * and onto the adapter.
     */
    boolean isEditMode = false;
    /**
     * Set to true in the player's onPlaying callback and cleared by pause, stop, completion and
     * downloads; the completion Timer thread also reads it.
     */
    boolean isPlaying =  false;
    /**
     * Starts as true so that the first play/pause press starts a clip instead of toggling pause on
     * a player that does not exist yet; completion sets it back to true.
     */
    boolean hasPlayComplete =  true;
    /**
     * Mirrors the select-all icon; it is recomputed by isAllChecked after each single toggle in
     * edit mode.
     */
    boolean isSelectAll =  false;
    LinearLayoutManager mLinearLayoutManager;
    LinearLayoutManager mLinearLayoutManagerForDevice;
    private Animation mExpandAnimation;
    private Animation mTranslateAnimation;
    private Animation mCollapseAnimation;
    HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter;
    List<HistoricalMsg> mHistoricalMsgsForDelete = new ArrayList<>();//当前页面edit模式下，选中待执行删除的videoList
    private List<Device> mDevices = new ArrayList<>();
    private List<HistoricalMsg> mHistoricalMsgsALL = new ArrayList<>();//全部的
    /**
     * This same list instance is given to HistoricalMsgAdapter in initViews, so it is cleared and
     * refilled in place and must never be reassigned.
     */
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType = new ArrayList<>();//当前类型和设备下的
    private TypeMode mCurrentType = TypeMode.All;
    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsgDeviceAdapter mHistoricalMsgDeviceAdapter;
    /**
     * Keeps the notification lookup in getOSSFileByTimeFromServer from running more than once per
     * screen.
     */
    boolean hasGetNotifyVideo = false;
    private Device mCurrentSelectedDevice = null;//当前选中的那个设备，null表示全部
    /**
     * The first time the filtered list is non-empty, its top (newest) clip becomes the current
     * clip; deleting the current clip clears this flag so the next filter picks a new one.
     */
    boolean hasStartPlayFirst = false;
    /**
     * Selected day as yyyy-MM-dd with a zero-padded month and day; requests use it with the dashes
     * removed (yyyyMMdd), and the title shows it with slashes.
     */
    private String mCurrentDate;
    /**
     * Year and 1-based month shown by the month calendar; they drive the month key sent by
     * getOSSFileCountDays.
     */
    int mYear;
    int mMonth;
    List<String> mDays = new ArrayList<>();//获取到的月份内有视频的天数
    Dialog mConfirmVideoDialog;
    /**
     * Clip whose cover, duration and progress the player area shows; it is null before the first
     * list arrives and after the current clip is deleted.
     */
    HistoricalMsg mCurrentHistoricalMsg;
    /**
     * Target of single downloads and the cursor of batch downloads; the mux callbacks look it up
     * by equals in the lists.
     */
    HistoricalMsg mHistoricalMsgForDownload;
    /**
     * A new instance is made for each play and set to null by stopPlayTS; feeder threads compare
     * against this field to stop feeding an old instance.
     */
    EZCloudStoragePlayer cloudTSPlayer;
    /**
     * Captured in surfaceCreated; it stays null until the SurfaceView has a surface, and that null
     * is what the player gets if a clip starts earlier.
     */
    Surface surface;
    RandomAccessFile raf;
    AudioTrack player;
    SurfaceHolder mSurfaceHolder;
    /**
     * Prefix written in front of every cover JPEG on disk; each decode skips nameb.length bytes
     * before BitmapFactory reads the image.
     */
    byte[] nameb = "LiveHome".getBytes();
    String mNotifySN;
    int previewStartErrNo;
    boolean downloading = false;
    /**
     * Video size used by setSize to fit the surface; with 1280x720 the aspect ratio is 1280/720 ≈
     * 1.778.
     */
    int mVideoWidth = 1280;
    int mVideoHeight = 720;
    /**
     * Starts as 19 and is replaced by COLOR_FormatYUV420SemiPlanar in getColorFormats when the AVC
     * decoder lists that format.
     */
    int mColorFormat = 19;
    /**
     * Milliseconds of playback counted by the completion timer, in steps of 20 ms.
     */
    private long timeForCul = 0;
    /**
     * First position reported by onPlaying; later positions have it subtracted, so the shown
     * progress starts from zero whatever the stream's first timestamp is.
     */
    float fistPosition = 0;
    float playPosition = 0;
    /**
     * Fraction from 0 to 1 of the clip's bytes that have been fetched; it drives the secondary
     * progress bar and is set to 1 when the clip plays from a complete cache file.
     */
    float cachePosition = 0;
    private Timer mTimerPlayComplete;
    private TimerTask mTimerTaskPlayComplete;
    /**
     * Running OSS fetch of the current clip's stream, kept so stopDownloadFileFromOSS can cancel
     * it; mCurrentDownloadCacheHistoricalMsg names the clip whose partial cache file must be
     * deleted then.
     */
    OSSAsyncTask taskForDownloadCacheTS;
    HistoricalMsg mCurrentDownloadCacheHistoricalMsg = null;
    /**
     * Parses day strings (yyyy-MM-dd) in videoTimeIntervalFormToday; Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    SimpleDateFormat simpleDateFormatForViewMarker = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * true restores the portrait system-UI flags used by this screen; false hides the status bar
     * with immersive-sticky fullscreen for landscape playback, and the status bar stays
     * transparent in both cases.
     */
    void setSystemUIVisible(boolean isshow){
        if (isshow){
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // requestFeature must run before setContentView or the framework throws, so it comes
        // first.
        window.requestFeature(Window.FEATURE_NO_TITLE);//去掉Activity顶部的标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // On devices with a navigation bar, immersive-sticky is added to the window attributes so
        // that swipes reveal the bars only for a moment.
        if (CommentUtils.checkDeviceHasNavigationBar(getApplicationContext())) {
            final WindowManager.LayoutParams attrs =window.getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attrs);
        }

        setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online);
        ButterKnife.bind(this);

        // The content draws under the transparent status bar, so the top views are pushed down by
        // the status-bar height stored in DoorbellApplication.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTopViews.getLayoutParams();
        lp.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(lp);

        Intent mIntent = getIntent();

        // Devices come from the intent extra when the caller passes one, and otherwise from the
        // app-wide list; either may be null or empty, which is handled below.
        if(mIntent.hasExtra(DoorbellApplication.ACTION_INTENT_DEVICES)){
            mDevices = mIntent.getParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES);
        }else{
            mDevices = DoorbellApplication.mDevices;
        }
        // A first device with a cycle of 7 or more days switches to the 14-day strip and shows its
        // second row.
        if (mDevices != null && mDevices.size() > 0 && mDevices.get(0).getCycleDays() >= 7){
            is14DaysFree = true;
            daysViews2.setVisibility(View.VISIBLE);
        }

        is14DaysFree = true;
        daysViews2.setVisibility(View.VISIBLE);
        // The presenter gets mHandler, which is already built because field initializers run
        // before onCreate; the presenter reports mux progress back through the PresenterCallback
        // methods of this class.
        mMsgsForMediaPlayerPresenter = new HistoricalMsgsForMediaplayerPresenter(this,mHandler, this);
        // Probes the AVC decoder; a failure to create one throws a RuntimeException here and ends
        // onCreate.
        getColorFormats();
        mFromWhere = mIntent.getStringExtra(FROM_WHERE);

        // Without devices the screen cannot pick a serial, so it closes before any mDevices.get(0)
        // below.
        if(mDevices == null || mDevices.size() == 0){
            finish();
            return;
        }

        // The list starts filtered to the first device, not to "all devices"; OnDeviceClickCall is
        // the only code in this class that sets it to null.
        mCurrentSelectedDevice = mDevices.get(0);
        mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        mTitle.setText(R.string.message_title);

        //Clean unread events
        RequestManager.Companion.getInstance().cleanUnreadEvents(this,mCurrentSelectedDevice.getSn());
        // initViews must come before initData: it sets mCurrentDate, which the fetch thread reads,
        // and builds the adapter that setCurrentDateByType notifies.
        initViews();

        // The strip request depends on is14DaysFree; each request fills its own list and draws its
        // own strip.
        if (is14DaysFree){
            getLast14DaysEvents();
        }else {
            getLast7DaysEvents();
        }

        // Both cover folders must exist before downloadIDRFile calls createNewFile, or the write
        // fails with an IOException.
        String coverPath = CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH;
        File file = new File(coverPath);
        if(!file.exists()){
            file.mkdirs();
        }

        // The IDR folder is emptied again in onDestroy.
        String coverIDRPath = CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH;
        File fileIdr = new File(coverIDRPath);
        if(!fileIdr.exists()){
            fileIdr.mkdirs();
        }

        // The receiver is registered before the list fetch so that device-deleted and new-event
        // broadcasts are seen during loading.
        registerDeviceReceiver();
        initData();

        // Only surfaceCreated does anything; it keeps the Surface that initEzPlayerAfterClick
        // later passes to each new player.
        mSurfaceHolder = mSF.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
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

        // Announces that the list screen has opened, with the first device's serial under the "sn"
        // extra.
        Intent mI =new Intent(DoorbellApplication.ACTION_GO_HISTORICAL_LIST);
        mI.putExtra("sn",mDevices.get(0).getSn());
        sendBroadcast(mI);
    }

    @OnClick({R.id.left_btn})
    void back() {
        goBackLiveView();
    }

    /**
     * Tapping the video toggles the control overlay; showing it re-arms the 3 s auto-hide only
     * while a clip is playing.
     */
    @OnClick({R.id.click_view})
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE){
            setPlayVisibleAnd3MiniGone();
        }else {
            setPlayViewsGone();
        }
    }

    void goBackLiveView() {
        finish();
    }

    @OnClick({R.id.calendar_views_bg})
    void clickCalendarViewsBG() {
    }

    /**
     * Tapping the backdrop closes the calendar panel and resets the date arrow; isExpand is left
     * as it is.
     */
    @OnClick({R.id.category_views_bg})
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Tapping the category panel closes it and resets the device arrow.
     */
    @OnClick({R.id.category_views})
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Each type button passes its own view id to onClickDeviceCategory, which maps the id to a
     * TypeMode.
     */
    @OnClick({R.id.type_all})
    void clickActionDevicesAll() {
        onClickDeviceCategory(R.id.type_all);
    }
    @OnClick({R.id.type_doorbell})
    void clickActionDevicesDoor() {
        onClickDeviceCategory(R.id.type_doorbell);
    }
    @OnClick({R.id.type_pir})
    void clickActionDevicesPir() {
        onClickDeviceCategory(R.id.type_pir);
    }

    /**
     * Only flips the requested orientation; the layout changes happen in onConfigurationChanged
     * when the new orientation arrives.
     */
    @OnClick({R.id.full_screen})
    void goFullScreen() {
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @OnClick({R.id.type_phone})
    void clickActionDevicesPhone() {
        onClickDeviceCategory(R.id.type_phone);
    }

    /**
     * All four type buttons are first reset to the unselected look, then the matching one is
     * highlighted and mCurrentType updated; an id outside the four leaves every button unselected
     * and the type unchanged. The list is then refiltered and the panel closed.
     */
    void onClickDeviceCategory(int id){
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        switch (id){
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
            case R.id.type_pir:
                mTypePir.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                mCurrentType = TypeMode.PIR;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                mCurrentType = TypeMode.Phone;
                break;
        }

        setCurrentDateByType(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    /**
     * Toggles the calendar panel with animation; opening it also resets the device arrow, because
     * the two panels share the space under the action bar.
     */
    @OnClick({R.id.action_views_date})
    void clickActionViewsDate() {
        if(isExpand){
            isExpand = false;
            setCollapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }else{
            isExpand = true;
            setExpand(mCalendarViews,videoLayout);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }
    }

    /**
     * The panel, the month arrows and the strip rows change visibility only in onAnimationEnd, so
     * the strip stays visible until the expand animation finishes.
     */
    private void setExpand(final View v,View thisView) {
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

    /**
     * clearAnimation stops any expand still running on the panel before the collapse starts; the
     * strips come back and the panel is hidden when the collapse ends.
     */
    private void setCollapse(final View v) {
        mCollapseAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
        mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                daysViews2.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                v.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.clearAnimation();
        v.startAnimation(mCollapseAnimation);
    }
    /**
     * With a single device there is nothing to choose, so the device panel opens only when more
     * than one device is listed; opening it hides the calendar.
     */
    @OnClick({R.id.action_views_devices})
    void clickActionViewsDevices() {
        if(mDevices.size() > 1){
            if(mCategoryViews.getVisibility() == View.VISIBLE){
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }else{
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
        }
    }

    @OnClick({R.id.right_btn})
    void clickSelectBtn() {
        changeEditMode();
    }
    /**
     * Flips edit mode only when the current filter has clips or edit mode is on. The flag is set on every clip in
     * mHistoricalMsgsALL so that rows stay consistent after a filter change. The edit bar and the
     * button text always follow isEditMode.
     */
    private void changeEditMode(){

        // An open calendar is collapsed first, so the edit bar never appears on top of the
        // expanded panel.
        if(isExpand){
            isExpand = false;
            setCollapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if(mHistoricalMsgsForCurrentType.size() > 0 || isEditMode){
            isEditMode = !isEditMode;
            for (HistoricalMsg list : mHistoricalMsgsALL) {
                list.setEditMode(isEditMode);
            }

            mHistoricalMsgAdapter.setEditMode(isEditMode);
            mHistoricalMsgAdapter.notifyDataSetChanged();
        }

        if(isEditMode){
            mEditViews.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.cancel);
        }else{
            mRightBtn.setText(R.string.tv_select);
            mEditViews.setVisibility(View.GONE);
        }
    }
    @OnClick({R.id.play_pause})
    void playOrPause() {

        if(isExpand){
            isExpand = false;
            setCollapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if (mCurrentHistoricalMsg == null){

            return;
        }
        //没有播放过播放当前选中的、播放过、但是已经播放完成，播放当前选中的
        if(hasPlayComplete){
            if (mCurrentHistoricalMsg == null) {
                return;
            }
            determineToPlayVideo(mCurrentHistoricalMsg);
        }else{//播放过，没结束，暂停->播放，播放->暂停
            // Pausing keeps the controls on screen by removing the pending auto-hide; resuming
            // re-arms it through setPlayVisibleAnd3MiniGone.
            if (isPlaying){
                isPlaying = false;
                cloudTSPlayer.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                setPlayViewsVisible();
                mHandler.removeCallbacks(mPlayViewsRunnable);
            }else {
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                isPlaying = true;
                cloudTSPlayer.pause(false);
                setPlayVisibleAnd3MiniGone();
            }
        }
    }

    /**
     * Select-all acts only on the filtered list; clips hidden by the current device or type filter
     * keep their own check state.
     */
    @OnClick({R.id.select_all})
    void clickSelectAll() {
        isSelectAll = !isSelectAll;
        if(isSelectAll){
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        }else{
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (HistoricalMsg list : mHistoricalMsgsForCurrentType) {
            list.setCheck(isSelectAll);
        }

        mHistoricalMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Deletion runs only after the user confirms in this dialog; cancel just closes it.
     */
    @OnClick({R.id.action_delete})
    void clickDelete() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_video);
        alertDialog.setMessage(getString(R.string.delete_checked_video));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCheckedDevices();
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Collects the checked clips of the filtered list into mHistoricalMsgsForDelete and joins
     * their file names with commas: checked clips a and b give "a,b". A non-owned clip cancels the
     * whole delete with a toast. A checked clip that is playing blocks it. No checked clip gives a
     * hint toast. Otherwise the names go to deleteOSSFileFromServer, and the saved list is used to
     * remove the same clips locally on success.
     */
    void deleteCheckedDevices(){
        mHistoricalMsgsForDelete.clear();
        boolean hasNOTOwnerMsg = false;
        boolean isCheckeingPlaying = false;

        StringBuilder sb = new StringBuilder();
        for (HistoricalMsg list : mHistoricalMsgsForCurrentType) {
            if(list.isCheck()){
                if(!list.isOwner()){
                    hasNOTOwnerMsg = true;
                }
                // The first name goes in without a separator, so the string has no leading comma.
                if("".equals(sb.toString())){
                    sb.append(list.getFileName());
                }else{
                    sb.append("," + list.getFileName());
                }

                // The playing check matches the checked clip to mCurrentHistoricalMsg by equals,
                // and only while a player exists and isPlaying is true; a paused clip can be
                // deleted.
                if (mCurrentHistoricalMsg != null && cloudTSPlayer != null && isPlaying && list.equals(mCurrentHistoricalMsg)){
                    isCheckeingPlaying = true;
                }

                mHistoricalMsgsForDelete.add(list);
            }
        }

        // The owner check is made before the playing check, so a mixed selection shows the
        // not-owner message.
        if(hasNOTOwnerMsg){
            Toast.makeText(this,R.string.message_not_delete,Toast.LENGTH_SHORT).show();
            return;
        }

        if (isCheckeingPlaying){
            Toast.makeText(this,R.string.message_play_del,Toast.LENGTH_SHORT).show();
        }else if(mHistoricalMsgsForDelete.size() > 0){
            ProgressDialog.showProgressDialog(this,R.string.loading);
            deleteOSSFileFromServer(sb.toString());
        }else{
            Toast.makeText(this,R.string.message_delete_tips,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Month paging is left to SignCalendar; mYear, mMonth and the marks change only in the
     * date-changed listener registered in initDatePicker.
     */
    @OnClick({R.id.event_month_last})
    void eventMonthLastClick() {
        mCalendar.lastMonth();
    }
    @OnClick({R.id.event_month_next})
    void eventMonthNextClick() {
        mCalendar.nextMonth();
    }

    /**
     * Both skip buttons are hidden in initViews; these handlers only reset the pause icon and
     * re-show the controls.
     */
    @OnClick({R.id.play_font_5})
    void playFont5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        setPlayVisibleAnd3MiniGone();
    }
    @OnClick({R.id.play_back_5})
    void playBack5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        setPlayVisibleAnd3MiniGone();
    }

    /**
     * Each resume sets isNeedClose back to true; the new-event broadcast clears it before opening
     * the incoming-event screen, so that onPause and onStop skip their teardown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isNeedClose = true;
    }
    /**
     * When isNeedClose is true, leaving the screen stops playback, stops a mux still shown in the
     * download dialog and deletes its output file, and finishes the activity unless the user went
     * to the purchase screen.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(isNeedClose){
            stopPlayTS();
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()){
                mMsgsForMediaPlayerPresenter.stopMuxTS();
                DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this,mHistoricalMsgForDownload));
                mDownloadingDialog.dismiss();
            }
            if (!isGoBuyCloudService){
                finish();
            }

        }
    }
    /**
     * Stops the completion timer, releases the AudioTrack, unregisters the receiver
     * (unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * hence the empty catch) and empties the IDR cover folder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayCompleteTime();
        if (player != null){
            player.release();
            player = null;
        }
        try{
            unregisterReceiver(mDeviceStateReceiver);
        }catch (Exception e){

        }
        File fileIdr = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        if(fileIdr.exists()){
            CommentUtils.delAllFile(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        }
    }

    /**
     * When a new-event screen has taken over, the shape overlay keeps its state; otherwise drawing
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isNeedClose){
            return;
        }
        stopDrawShape();
    }

    /**
     * Shows the loading dialog and fetches the selected day's list on a new thread; the request
     * callback moves back to the UI thread and closes the dialog. mCurrentDate must already be
     * set, which initViews does.
     */
    private void initData(){
        ProgressDialog.showProgressDialog(this,R.string.loading);
        new Thread(){
            @Override
            public void run() {
                if(mDevices != null){
                    getOSSFileFromServer(mCurrentDate.replace("-",""),mDevices);
                }
            }
        }.start();

        // With one device the device arrow is hidden, matching clickActionViewsDevices, which
        // ignores taps then.
        if(mDevices.size() < 2){
            mImgDeviceInditor.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the filtered list from mHistoricalMsgsALL for the selected device and the given
     * type. It then fetches covers for the first screenful, makes the newest clip current the
     * first time the list is non-empty, marks that clip's row as clicked, and refreshes the count
     * and the adapter.
     */
    private void setCurrentDateByType(TypeMode type){

        // Newest first: the comparator swaps o1 and o2. getDate is non-null here because
        // parserHistoricalMsg returns null, and so adds nothing, when the time cannot be parsed.
        Collections.sort(mHistoricalMsgsALL, (o1, o2) -> {
            return o2.getDate().compareTo(o1.getDate());
        });

        // Cleared in place because the adapter holds this list instance.
        mHistoricalMsgsForCurrentType.clear();
        if(mHistoricalMsgsALL != null && mHistoricalMsgsALL.size() > 0){
            for (HistoricalMsg list : mHistoricalMsgsALL) {
                switch (type){
                    case All:
                        // A device filter compares device names, not serials, so clips of two
                        // devices with the same name both pass.
                        if(mCurrentSelectedDevice != null){
                            if(list.getDeviceName().equals(mCurrentSelectedDevice.getName())){
                                mHistoricalMsgsForCurrentType.add(list);
                            }
                        }else{
                            mHistoricalMsgsForCurrentType.add(list);
                        }

                        break;
                    // Doorbell, Phone and PIR share one branch: the clip type must equal the
                    // requested type, and the device name too when a device is selected.
                    case Doorbell:
                    case Phone:
                    case PIR:
                        if(mCurrentSelectedDevice != null){
                            if(list.getDeviceName().equals(mCurrentSelectedDevice.getName()) && list.getType() == type){
                                mHistoricalMsgsForCurrentType.add(list);
                            }
                        }else{
                            if(list.getType() == type){
                                mHistoricalMsgsForCurrentType.add(list);
                            }
                        }
                        break;
                }
            }
        }

        // Must run after the list is rebuilt, because it reads the first rows of
        // mHistoricalMsgsForCurrentType.
        startDownloadIDR();

        // Only the first non-empty filter picks a current clip; later filter changes keep the clip
        // the user already chose.
        if(mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && !hasStartPlayFirst){
            hasStartPlayFirst = true;
            mCurrentHistoricalMsg = mHistoricalMsgsForCurrentType.get(0);
            mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
            // The cover is shown here only when it is already on disk; otherwise the download
            // callback in downloadIDRFile shows it when it arrives, since it checks for this same
            // clip.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mCurrentHistoricalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded){
                byte[] data = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());
                if (data != null){
                    // Skips the stored prefix: for a 5008-byte cover file, decoding starts at
                    // offset 8 (the length of nameb) and reads 5000 bytes.
                    Bitmap videoThumb = BitmapFactory.decodeByteArray(data, nameb.length,  data.length-nameb.length);
                    if (videoThumb != null){
                        mImageViewPlayImg.setImageBitmap(videoThumb);
                    }
                }
                if(ProgressDialog.isProgressDialogShowing()) {
                    ProgressDialog.closeProgressDialog();
                }
            }
        }else {
            runOnUiThread(() -> ProgressDialog.closeProgressDialog());
        }

        try {
            // Sets the clicked flag on each visible row, true only for the row equal to the
            // current clip, so the adapter highlights one row.
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && mCurrentHistoricalMsg != null) {
                for (int i = 0; i < mHistoricalMsgsForCurrentType.size(); i++) {
                    mHistoricalMsgsForCurrentType.get(i).setHasClick(mCurrentHistoricalMsg.equals(mHistoricalMsgsForCurrentType.get(i)));
                }
            }
        }catch (Exception e){

        }
        //视频数量显示
        mVideoCountViews.setVisibility(View.VISIBLE);
        // The count shows the size of the filtered list, not of the full day's list.
        int count = mHistoricalMsgsForCurrentType == null ? 0:mHistoricalMsgsForCurrentType.size();
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count),count));
        mHistoricalMsgAdapter.notifyDataSetChanged();
    }

    private void initViews() {

        // The player area is made 16:9 using index 0 of DensityUtils.getScreenSize, the value this
        // class also uses as the width in landscape; a value of 1080 gives 1080*9/16 = 607.
        int heightP = DensityUtils.getScreenSize(this)[0]*9/16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        layoutParams.height = heightP ;
        mPlayViews.setLayoutParams(layoutParams);

        // Builds today's date as yyyy-MM-dd by hand, padding month and day below 10 with a zero:
        // month 3, day 7 gives "-03-07".
        Calendar ca = Calendar.getInstance();
        mCurrentDate = ""+ca.get(Calendar.YEAR);

        int month = ca.get(Calendar.MONTH)+1;
        if(month < 10){
            mCurrentDate += "-0"+month;
        }else{
            mCurrentDate += "-"+month;
        }

        int day = ca.get(Calendar.DAY_OF_MONTH);
        if(day < 10){
            mCurrentDate += "-0"+day;
        }else{
            mCurrentDate += "-"+day;
        }

        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH)+1;

        // setCalendarDate also writes year/month into mDateTitle, so the full-day title has to be
        // set after it.
        setCalendarDate();
        mDateTitle.setText(mCurrentDate.replace("-","/"));
        // The clip adapter wraps the filtered list; its fourth argument is true only when the
        // screen was opened from customer service.
        mHistoricalMsgAdapter = new HistoricalMsgAdapter(this,mHistoricalMsgsForCurrentType,this,FROM_CUSTOMER_SERVICE.equals(mFromWhere),false);
        mLinearLayoutManager = new LinearLayoutManager(this);

        mRecycleView.addItemDecoration(new SimpleDividerDecoration( this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setAdapter(mHistoricalMsgAdapter);
        // When scrolling stops, each visible row whose cover is not yet downloaded gets a fetch;
        // rows that are already downloaded are skipped.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    int head = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int end = mLinearLayoutManager.findLastVisibleItemPosition();

                    // The fetch runs only when more than one row is visible (end - head > 0).
                    if (end - head > 0){
                        for (int i = head; i <= end; i++) {
                            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded){
                                String objectKey = mHistoricalMsgsForCurrentType.get(i).getFileName();
                                // The cover object key is the stream key with its extension
                                // swapped for .jpg: "dir/clip.v6ts" becomes "dir/clip.jpg". In the
                                // last branch, a key without .mAudioTS comes back unchanged.
                                if (objectKey.contains(".v6ts") ){
                                    objectKey = objectKey.replace(".v6ts",".jpg");
                                }else if (objectKey.contains(".ts2")){
                                    objectKey = objectKey.replace(".ts2",".jpg");
                                }else {
                                    objectKey = objectKey.replace(".mAudioTS",".jpg");
                                }
                                downloadIDRFile(objectKey,mHistoricalMsgsForCurrentType.get(i));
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

        // The device adapter's position 0 stands for "all devices", which is why OnDeviceClickCall
        // subtracts one before indexing mDevices.
        mHistoricalMsgDeviceAdapter = new HistoricalMsgDeviceAdapter(this,mDevices,this);
        mLinearLayoutManagerForDevice = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(mLinearLayoutManagerForDevice);
        mRecycleViewForDevices.addItemDecoration(new VerticalSpacesItemDecoration(DensityUtils.dip2px(this,1)));
        mRecycleViewForDevices.setAdapter(mHistoricalMsgDeviceAdapter);
        // A single device the user does not own hides the Select button, so edit mode and deletion
        // cannot be reached.
        if(mDevices != null && mDevices.size() == 1){
            if(!mDevices.get(0).isOwner()){
                mRightBtn.setVisibility(View.GONE);
            }
        }
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        initDatePicker();

        // The Doorbell and PIR filters are shown only when the first device reports those
        // features; with several devices only the first is checked.
        if (!mDevices.get(0).isHasRingButton()){
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if(!mDevices.get(0).isHasPir()){
            mTypePir.setVisibility(View.GONE);
        }

        checkPhoneDateSetting();
        //显示日历事件标记
        getOSSFileCountDays(mDevices);
    }

    /**
     * Compares phone time in seconds with the server timestamp stored by the app; a gap above
     * 24*60*60 = 86400 s, such as 90000 s either way, shows the wrong-time toast.
     */
    private void checkPhoneDateSetting() {
        long phoneTimeStamp = System.currentTimeMillis() / 1000;
        long offset = phoneTimeStamp - DoorbellApplication.mServerTimeStamp;
        LogUtil.d("timeOff","timeOff=" + offset );
        if (Math.abs(offset) > 24*60*60){
            Toast.makeText(this,R.string.wrong_phone_time,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pads the month below 10: mMonth 4 shows "/04", mMonth 11 shows "/11". It writes both the
     * calendar header and the date title.
     */
    private void setCalendarDate() {
        if(mMonth < 10){
            mCalendarDate.setText(mYear + "/0" + mMonth);
            mDateTitle.setText(mYear + "/0" + mMonth);
        }else{
            mCalendarDate.setText(mYear + "/" + mMonth);
            mDateTitle.setText(mYear + "/" + mMonth);
        }
    }

    /**
     * A day tapped in the calendar replaces mCurrentDate with the calendar's string as it is,
     * redraws the strip highlight and refetches; the string must be yyyy-MM-dd, because the rest
     * of the class strips its dashes and compares it with the strip's yyyyMMdd dates.
     */
    private void initDatePicker() {
        //点击事件
        mCalendar.setOnCalendarClickListener((year, month, date) -> {
            mCurrentDate = date;
            if(is14DaysFree){
                setLast14DayEventsDisplay();
            }else {
                setLast7DayEventsDisplay();
            }
            selectDayToGetData();
        });
        //滑动到其他月份的监听
        mCalendar.setOnCalendarDateChangedListener((year, month)-> {
            mYear = year;
            mMonth = month;

            getOSSFileCountDays(mDevices);//Get the days of this month that have videos to show the marks
            setCalendarDate();
        });
    }

    /**
     * Covers are fetched for the rows that fit on screen plus one: at density 3, 93 dp is about
     * 279 px, so a 1400 px list gives 1400/279 + 1 = 6. Before layout the height is 0 and only one
     * cover is fetched. The count is capped at the list size.
     */
    private void startDownloadIDR() {
        int startDownloadCount = mRecycleView.getHeight()/DensityUtils.dip2px(this,93) + 1;

        if (mHistoricalMsgsForCurrentType.size() <= startDownloadCount){
            startDownloadCount = mHistoricalMsgsForCurrentType.size();
        }

        for (int i = 0; i < startDownloadCount; i++) {
            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded){
                String objectKey = mHistoricalMsgsForCurrentType.get(i).getFileName();
                if (objectKey.contains(".v6ts") ){
                    objectKey = objectKey.replace(".v6ts",".jpg");
                }else if (objectKey.contains(".ts2")){
                    objectKey = objectKey.replace(".ts2",".jpg");
                }else {
                    objectKey = objectKey.replace(".mAudioTS",".jpg");
                }
                downloadIDRFile(objectKey,mHistoricalMsgsForCurrentType.get(i));
            }
        }
    }

    /**
     * Fetches one cover on a new thread through a new OSSClient for the clip's endpoint. The image
     * is written as nameb followed by the object bytes to the clip's cover path. On the UI thread
     * the clip is then marked Downloaded, the player placeholder is updated if this is the current
     * clip, and the list is refreshed. A failure is only logged; the state stays not downloaded,
     * so a later scroll or refilter asks again.
     */
    public void downloadIDRFile(final String objectKey, final HistoricalMsg historicalMsg){
        new Thread() {
            @Override
            public void run() {
                GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), objectKey);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    }
                });
                // Requests are signed on the device with the key pair that DoorBellConfig returns
                // for the clip's ossFromId, so clips stored under different storage accounts can
                // be mixed in one list.
                OSSCustomSignerCredentialProvider appServerProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(historicalMsg.getOssFromId()), DoorBellConfig.getAccessKeySecretForOSS(historicalMsg.getOssFromId()), content);                    }
                };

                OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), appServerProvider);

                oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        FileOutputStream outputStream = null;
                        try {
                            // Any old cover file is removed and an empty one created before
                            // writing, so the new image replaces the old one.
                            File file = new File(historicalMsg.getCoverPicPath());
                            if(file.exists()){
                                file.delete();
                            }
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);

                            // The prefix goes in before the image bytes; every reader skips
                            // exactly nameb.length bytes.
                            outputStream.write(nameb);
                            while ((len = inputStream.read(buffer)) != -1) {
                                // 处理下载的数据
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                            outputStream.close();

                            // The state change and the view updates run on the UI thread because
                            // the adapter reads the state while it binds rows.
                            runOnUiThread(() -> {
                                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                                // The cover is swapped in only while the placeholder is still
                                // visible and this clip is current, so a clip that is playing is
                                // never covered by its picture.
                                if (mImageViewPlayImg.getVisibility() == View.VISIBLE ){
                                    if (historicalMsg.equals(mCurrentHistoricalMsg)){
                                        byte[] data = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                                        if (data != null){
                                            Bitmap videoThumb = BitmapFactory.decodeByteArray(data, nameb.length,  data.length-nameb.length);
                                            if (videoThumb != null){
                                                mImageViewPlayImg.setImageBitmap(videoThumb);
                                            }
                                        }
                                        if(ProgressDialog.isProgressDialogShowing()) {
                                            ProgressDialog.closeProgressDialog();
                                        }
                                    }
                                }
                                mHistoricalMsgAdapter.notifyDataSetChanged();
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null){
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (outputStream != null){
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Failures are logged only; the cover file may be left empty from
                    // createNewFile, but the Downloaded state is not set.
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
     * Joins all device serials with commas: serials A and B give "A,B", and an empty list gives
     * "". That string goes to the V6 list request.
     */
    private void getOSSFileFromServer(final String currentDate, List<Device> devices){
        StringBuilder sb=new StringBuilder();
        for (Device device : devices) {
            if("".equals(sb.toString())){
                sb.append(device.getSn());
            }else{
                sb.append("," + device.getSn());
            }
        }

        getOSSFileListContainCloudServer(currentDate,sb.toString());
    }

    /**
     * Expects "content" to be a JSON array of clip objects; items that fail to parse are skipped,
     * and the rest are appended to mHistoricalMsgsALL.
     */
    private void getOSSFileList(String currentDate, String sns) {
        RequestManager.Companion.getInstance().getOSSFileFromServer(this, currentDate, sns, (code, result) -> {
            runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                // A code of 0 means success; any other code only closes the loading dialog. Items
                // are appended, so callers clear the lists first, as selectDayToGetData does.
                if (code == 0){
                    try {
                        JSONArray jsonArray = ((JSONObject) result).getJSONArray("content");
                        if(jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                HistoricalMsg historicalMsg = parserHistoricalMsg(jo);
                                if (historicalMsg == null){
                                    continue;
                                }
                                mHistoricalMsgsALL.add(historicalMsg);
                            }
                            // A new list starts outside edit mode with nothing selected, so the
                            // edit bar and button are reset before refiltering.
                            isEditMode = false;
                            isSelectAll = false;
                            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                            mEditViews.setVisibility(View.GONE);
                            mRightBtn.setText(R.string.tv_select);
                            setCurrentDateByType(mCurrentType);
                        }else{
                            mVideoCountViews.setVisibility(View.VISIBLE);
                            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count),0));
                            Toast.makeText(this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                            ProgressDialog.closeProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (previewStartErrNo < 0 && !TextUtils.isEmpty(mNotifySN) && !hasGetNotifyVideo){
                        if ( previewStartErrNo < 0){
                            hasGetNotifyVideo = true;
                            getOSSFileByTimeFromServer(mNotifySN);
                        }

                    }
                }
            });
        });
    }

    /**
     * The V6 response holds "content" as an object: "items" carries the clips in the same format
     * as the older list, and "trial_cloud_storage" carries purchase offers for goBuyCloudService.
     * Both are parsed on the UI thread.
     */
    private void getOSSFileListContainCloudServer(String currentDate, String sns) {
        RequestManager.Companion.getInstance().getOSSFileFromServerV6(this, currentDate, sns, DoorbellApplication.isWx,(code, result) -> {
            runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                if (code == 0){
                    try {
                        JSONObject jo = ((JSONObject) result).getJSONObject("content");
                        // getJSONArray throws when "items" is not an array, and the catch below
                        // then skips both the items and the offers.
                        if(jo.has("items") && jo.getJSONArray("items") != null && jo.getJSONArray("items").length() > 0){
                            JSONArray jsonArray = jo.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject innerJo = jsonArray.getJSONObject(i);
                                HistoricalMsg historicalMsg = parserHistoricalMsg(innerJo);
                                if (historicalMsg == null){
                                    continue;
                                }
                                mHistoricalMsgsALL.add(historicalMsg);
                            }
                            isEditMode = false;
                            isSelectAll = false;
                            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                            mEditViews.setVisibility(View.GONE);
                            mRightBtn.setText(R.string.tv_select);
                            setCurrentDateByType(mCurrentType);
                        }else{
                            mVideoCountViews.setVisibility(View.VISIBLE);
                            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count),0));
                            Toast.makeText(this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                            ProgressDialog.closeProgressDialog();
                        }
                        // The offer list is rebuilt on each load, so it always matches the last
                        // successful response.
                        mEKENSkuFreeTrials.clear();
                        if(jo.has("trial_cloud_storage") && jo.getJSONArray("trial_cloud_storage") != null && jo.getJSONArray("trial_cloud_storage").length( ) > 0){
                            JSONArray jsonArrayForTrial = jo.getJSONArray("trial_cloud_storage");
                            for (int i = 0; i < jsonArrayForTrial.length(); i++) {
                                JSONObject innerJo = jsonArrayForTrial.getJSONObject(i);
                                // Each offer needs every key read below; a missing key throws
                                // JSONException, which stops offer parsing and keeps the offers
                                // added so far.
                                EKENSkuFreeTrial skuFreeTrial = new EKENSkuFreeTrial();
                                skuFreeTrial.setTitle(innerJo.getString("title"));
                                skuFreeTrial.setInfo(innerJo.getString("info"));
                                skuFreeTrial.setCycleDays(innerJo.getInt("cycle_days"));
                                skuFreeTrial.setTrialDays(innerJo.getInt("trial_days"));
                                skuFreeTrial.setServiceDuration(innerJo.getInt("service_days"));
                                skuFreeTrial.setOsPayId(innerJo.getString("os_pay_id"));
                                skuFreeTrial.setPrice(innerJo.getString("price"));
                                skuFreeTrial.setSubscribe(innerJo.getInt("is_subscribe"));
                                skuFreeTrial.setHot(innerJo.getInt("hot"));
                                skuFreeTrial.setGroup(innerJo.getInt("group"));
                                mEKENSkuFreeTrials.add(skuFreeTrial);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The notification lookup runs at most once per screen; hasGetNotifyVideo is
                    // set before the call.
                    if (previewStartErrNo < 0 && !TextUtils.isEmpty(mNotifySN) && !hasGetNotifyVideo){
                        if ( previewStartErrNo < 0){
                            hasGetNotifyVideo = true;
                            getOSSFileByTimeFromServer(mNotifySN);
                        }

                    }
                }
            });
        });
    }

    /**
     * Builds one clip from a server item and returns null if any required key (deviceSn, fileName,
     * length, type) is missing or the file name carries no parsable time. Optional keys are copied
     * only when present. The owner flag is taken from the app device list entry that indexOf
     * matches to a Device holding only this serial.
     */
    HistoricalMsg parserHistoricalMsg(JSONObject jo){

        HistoricalMsg historicalMsg ;
        try{
            historicalMsg = new HistoricalMsg();
            String deviceSN = jo.getString("deviceSn");
            historicalMsg.setDeviceSn(deviceSN);

            Device device = new Device();
            device.setSn(deviceSN);
            if(DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0){
                int index = DoorbellApplication.mDevices.indexOf(device);
                if(index >= 0){
                    historicalMsg.setOwner(DoorbellApplication.mDevices.get(index).isOwner());
                }
            }

            if(jo.has("deviceName")){
                historicalMsg.setDeviceName(jo.getString("deviceName"));
            }

            String fileName = jo.getString("fileName");
            historicalMsg.setFileName(fileName);
            historicalMsg.setLength(jo.getLong("length"));
            // "pir" maps to PIR and "wifi" to Phone; any other type value, including an unknown
            // one, becomes Doorbell.
            if("pir".equals(jo.getString("type"))){
                historicalMsg.setType(TypeMode.PIR);
            }else if("wifi".equals(jo.getString("type"))){
                historicalMsg.setType(TypeMode.Phone);
            }else{
                historicalMsg.setType(TypeMode.Doorbell);
            }
            if(jo.has("duration")){
                historicalMsg.setDuration(jo.getLong("duration"));
            }

            if (jo.has("pk")){
                historicalMsg.setpKey(jo.getString("pk"));
            }

            if (jo.has("bucket")){
                historicalMsg.setBucket(jo.getString("bucket"));
            }

            if (jo.has("endpoint")){
                historicalMsg.setEndpoint(jo.getString("endpoint"));
            }

            if (jo.has("accept")){
                historicalMsg.setAccept(jo.getInt("accept"));
            }

            if (jo.has("expire")){
                // The server sends expire as an int; only the value 1 marks the clip as expired,
                // which sends play and download to the purchase screen.
                historicalMsg.setExpire(jo.getInt("expire") == 1 ? true : false);
            }
            if (jo.has("is_vip")){
                historicalMsg.setVip(jo.getBoolean("is_vip"));
            }
            if (jo.has("ossFromId")){
                historicalMsg.setOssFromId(jo.getInt("ossFromId"));
            }

            try {
                // Only the last path segment is used. The cover file name is the serial followed
                // by that segment with its extension changed to .livehome: serial S and
                // "a/b/name.ts2" give "Sname.livehome".
                String[] str = fileName.split("/");
                LogUtil.d(">>>str",fileName);

                String _fileName;
                if (str[str.length-1].contains(".v6ts")){
                    _fileName = str[str.length-1].replace(".v6ts",".livehome");
                }else if (str[str.length-1].contains(".ts2")){
                    _fileName = str[str.length-1].replace(".ts2",".livehome");
                }else if (str[str.length-1].contains(".js2")){
                    _fileName = str[str.length-1].replace(".js2",".livehome");
                }else {
                    _fileName = str[str.length-1].replace(".mAudioTS",".livehome");
                }
                _fileName = deviceSN + _fileName;
                historicalMsg.setCoverPicPath(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + _fileName);
                // A cover already on disk from an earlier visit is marked Downloaded, so it is not
                // fetched again.
                if (new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + _fileName).exists()){
                    historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                }

                // The time stem is the segment without its extension; the checks below run in
                // order and the last match wins. With none of the four extensions the stem stays
                // "" and substring throws, which the outer catch turns into null.
                String timeStr = "";

                if (str[str.length-1].contains(".v6ts")){
                    timeStr = str[str.length-1].replace(".v6ts","");
                }else {
                    timeStr = "";
                }

                if (str[str.length-1].contains(".ts2")){
                    timeStr = str[str.length-1].replace(".ts2","");
                }
                if (str[str.length-1].contains(".mAudioTS")){
                    timeStr = str[str.length-1].replace(".mAudioTS","");
                }

                if (str[str.length-1].contains(".js2")){
                    timeStr = str[str.length-1].replace(".js2","");
                }
                // The first 14 characters are read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd
                // HH:mm:ss; a stem shorter than 14 characters throws and the item is dropped.
                timeStr = timeStr.substring(0,4)+"-"+timeStr.substring(4,6)+"-"+timeStr.substring(6,8)+" "
                        +timeStr.substring(8,10)+":"+timeStr.substring(10,12)+":"+timeStr.substring(12,14);
                historicalMsg.setTime(timeStr);

                Date date = null;
                try {
                    // A stem that does not parse as a date also drops the item; the display string
                    // uses the minute-level yyyy/MM/dd HH:mm form.
                    date = simpleDateFormat.parse(timeStr);
                    historicalMsg.setDate(date);
                    String time_pop= simpleDateFormatForDis.format(date);
                    historicalMsg.setTimePopular(time_pop);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
                // hasDownload is true when the saved copy for this serial and time already exists
                // in the download folder.
                String outputFilePath = DoorbellFileOperator.getDownloadFilePath(historicalMsg.getDeviceSn(),historicalMsg.getTime());
                File file = new File(outputFilePath);
                if(file.exists()){
                    historicalMsg.setHasDownload(true);
                }
            }catch (Exception e){
                return null;
            }
        }catch (JSONException e){
            return null;
        }


        return historicalMsg;
    }

    /**
     * Reloads the calendar marks for mYear/mMonth. The month key is yyyyMM with a zero-padded
     * month (month 4 gives year + "04"). Old marks and mDays are cleared before the request. From
     * the response, "normal" lists the days that have clips and "exp" the expired ones, both as
     * yyyyMMdd.
     */
    private void getOSSFileCountDays(List<Device> devices){
        String month = "" + mYear;
        month = mMonth < 10 ? month + "0" + mMonth : month + mMonth;
        mDays.clear();
        mCalendar.removeAllMarks();
        StringBuilder sb=new StringBuilder();
        for (Device device : devices) {
            if("".equals(sb.toString())){
                sb.append(device.getSn());
            }else{
                sb.append("," + device.getSn());
            }
        }
        // The callback reads "exp" before "normal"; getJSONArray throws when either key is
        // missing, and then no marks are drawn.
        RequestManager.Companion.getInstance().getOSSFileCountDays(this, month, sb.toString(), new RequestCallBack() {
            @Override
            public void onResult(int code, Object result) {
                if (code == 0){
                    try {
                        List<String> expireDays = new ArrayList<>();
                        JSONObject jo = ((JSONObject) result).getJSONObject("content");
                        JSONArray expArray = jo.getJSONArray("exp");
                        if (expArray != null && expArray.length() > 0){
                            for (int i = 0; i < expArray.length(); i++) {
                                expireDays.add(expArray.getString(i));
                            }
                        }
                        JSONArray normalArray = jo.getJSONArray("normal");
                        if (normalArray != null && normalArray.length() > 0){
                            // marks[i] lines up with mDays entry i, which is the same day
                            // rewritten as yyyy-MM-dd for the calendar.
                            int[] marks = new int[normalArray.length()];
                            for (int i = 0; i < normalArray.length(); i++) {
                                String day = normalArray.getString(i);
                                mDays.add(day.substring(0,4) + "-" + day.substring(4,6) + "-" + day.substring(6,8));
                                //0: expired day, 1: normal day
                                if (expireDays.contains(day)){
                                    marks[i] = 0;
                                }else {
                                    marks[i] = 1;
                                }
                            }
                            // Only addMarks is moved to the UI thread; mDays is filled in the
                            // callback itself.
                            runOnUiThread(() -> mCalendar.addMarks(mDays, marks));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the comma-joined names to the server. On code 0 the same clips are removed from both
     * lists by equals; if the current clip was among them, the player area goes back to the
     * placeholder and hasStartPlayFirst is cleared so the refilter makes the new top clip current.
     * On any other code only the dialog closes and the selection stays.
     */
    private void deleteOSSFileFromServer(final String fileNames){
        RequestManager.Companion.getInstance().deleteOSSFileFromServer(this, fileNames, (code, result) -> {
            runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                if (code == 0){
                    mHistoricalMsgsALL.removeAll(mHistoricalMsgsForDelete);
                    mHistoricalMsgsForCurrentType.removeAll(mHistoricalMsgsForDelete);
                    if (mHistoricalMsgsForDelete.contains(mCurrentHistoricalMsg)){
                        hasStartPlayFirst = false;
                        // The progress is reset while mCurrentHistoricalMsg still points at the
                        // deleted clip, so the time label shows zero rather than "00:00".
                        updateProgress(0, 0);
                        mCurrentHistoricalMsg = null;
                        mImageViewPlayImg.setVisibility(View.VISIBLE);
                        mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                        mHistoricalMsgAdapter.notifyDataSetChanged();
                        if (mHistoricalMsgsALL.size() >= 0){
                            setCurrentDateByType(mCurrentType);
                        }
                    }
                    // Flips edit mode; with an empty filtered list changeEditMode only leaves
                    // edit mode.
                    changeEditMode();
                    mHistoricalMsgsForDelete.clear();
                }
            });
        });
    }

    /**
     * The first parameter is the played time in seconds despite its name. It is capped at the clip
     * length in whole seconds (duration ms / 1000), and the bar percent is
     * played*1000*100/durationMs: 12.5 s of a 50000 ms clip gives 25. The secondary bar is
     * cachePosition*100 kept within 0..100.
     */
    void updateProgress(float duration, float fistPosition){
        int progress;
        if (mCurrentHistoricalMsg != null){
            if (duration > mCurrentHistoricalMsg.getDuration() / 1000){
                duration = mCurrentHistoricalMsg.getDuration() / 1000;
            }
            mTimePro.setText(CommentUtils.formillsToDisPlayStr(duration));
            progress = (int) (duration * 1000 * 100 / mCurrentHistoricalMsg.getDuration());
        }else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            progress = 0;
        }
        int cacheProgress = (int) (cachePosition * 100);
        if (cacheProgress < 0){
            cacheProgress = 0;
        }
        mPlayProgressBar.setSecondaryProgress(cacheProgress > 100 ? 100 : cacheProgress);
        mPlayProgressBar.setProgress(progress > 100 ? 100 : progress);
        String playedTime = mTimePro.getText().toString();
        String durationTime = mDuration.getText().toString();
        // && binds tighter than ||, so the clip counts as finished when the bar reaches 100, or
        // when the non-empty duration label equals the played label.
        if (mPlayProgressBar.getProgress() == 100 || !TextUtils.isEmpty(durationTime) && durationTime.equals(playedTime)){
            updateUIStateAfterPlayComplete(true);
        }
    }

    /**
     * The cover is copied first as the device's live-view default picture. The old player and any
     * stream fetch are then stopped before the new one is built. initEzPlayerAfterClick starts
     * feeding data before the format flag, key and play call are set here, and play starts the
     * clip.
     */
    private void startToPlayHistoricalMsg(HistoricalMsg historicalMsg){
        String liveViewCoverPath = CommentUtils.getAPPCachePath(this) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + historicalMsg.getDeviceSn() + ".livehome";
        EUtils.copyFile(historicalMsg.getCoverPicPath(), liveViewCoverPath);
        stopPlayTS();
        stopDownloadFileFromOSS();
        mImageViewPlayImg.setVisibility(View.GONE);
        mCurrentHistoricalMsg = historicalMsg;
        initEzPlayerAfterClick();
        new Device().setSn(historicalMsg.getDeviceSn());
        mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
        // The format flag is chosen from the extension: .v6ts gives 3, .ts2 gives 1 and .ts3 gives
        // 2; any other name keeps the player's own default.
        if (mCurrentHistoricalMsg.getFileName().contains(".v6ts")){
            cloudTSPlayer.setFormatFlag(3);
        }else if (mCurrentHistoricalMsg.getFileName().contains(".ts2")){
            cloudTSPlayer.setFormatFlag(1);
        }else if (mCurrentHistoricalMsg.getFileName().contains(".ts3")){
            cloudTSPlayer.setFormatFlag(2);
        }
        cloudTSPlayer.setPKey(mCurrentHistoricalMsg.getpKey());
        LogUtil.v(">>>*", "historicalMsg.Endpoint=" + historicalMsg.getEndpoint()
                + "__historicalMsg.getBucket=" + historicalMsg.getBucket()
                + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        cloudTSPlayer.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    /**
     * Opens a read-write RandomAccessFile under the download folder when external storage is
     * mounted; if it cannot be opened, raf stays null.
     */
    private void saveData(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String path = CommentUtils.getInnerSDCardPath() + DoorBellConfig.PLAY_DOWNLOAD;
            File dir = new File(path);
            if (!dir.exists()){
                dir.mkdirs();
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
     * Landscape makes the player area the full screen size (index 0 as width, 1 as height), drops
     * the rule that kept it below the title, hides the title, the action bar, the list, the open
     * panels and the edit bar, and moves the skip buttons to 90 dp from the edges. Portrait
     * restores 16:9 below the title, the edit bar when editing, and 50 dp margins. Both then refit
     * the surface.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setSystemUIVisible(false);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screenSize = DensityUtils.getScreenSize(this);
            lp.height = screenSize[1];
            lp.width = screenSize[0];
            lp.removeRule(RelativeLayout.BELOW);
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE){
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE){
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (isEditMode){
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            RelativeLayout.LayoutParams lpPlayFont5 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lpPlayFont5.leftMargin = DensityUtils.dip2px(this,90);
            mPlayFont5.setLayoutParams(lpPlayFont5);
            RelativeLayout.LayoutParams lpPlayBack5 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lpPlayBack5.rightMargin = DensityUtils.dip2px(this,90);
            mPlayBack5.setLayoutParams(lpPlayBack5);
        }else{
            setSystemUIVisible(true);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            lp.height = DensityUtils.getScreenSize(this)[0]*9/16;
            lp.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(lp);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isEditMode){
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams lpPlayFont5 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lpPlayFont5.leftMargin = DensityUtils.dip2px(this,50);
            mPlayFont5.setLayoutParams(lpPlayFont5);
            RelativeLayout.LayoutParams lpPlayBack5 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lpPlayBack5.rightMargin = DensityUtils.dip2px(this,50);
            mPlayBack5.setLayoutParams(lpPlayBack5);
        }

        setSize(mVideoWidth,mVideoHeight);
    }

    /**
     * Fits the video inside the window while keeping its aspect ratio. Portrait 1080x2340 with
     * 1280x720 video has ratio 0.46 < 1.78, so the surface is 1080 wide and 1080/1.78 = 607 high.
     * Landscape 2340x1080 has 2.17 >= 1.78, so it is 1080 high and 1920 wide. The overlay gets the
     * same size so that detection boxes line up.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Width and height are stored before this guard, but a size whose product is 1 or less,
        // such as 0x0, changes no layout.
        if (mVideoWidth * mVideoHeight <= 1 ){
            return;
        }
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can still report the previous orientation's size during a rotation, so
        // the two sides are swapped when they disagree with the configuration.
        if (windowWidth > windowHeight && isPortrait || windowWidth < windowHeight && !isPortrait) {
            int tmp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = tmp;
        }
        float windowRatio = windowWidth / (float) windowHeight;
        int pW;
        int pH;
        float videoRatio = mVideoWidth / (float) mVideoHeight;
        if (windowRatio < videoRatio) {
            pW = windowWidth;
            pH = (int) (pW / videoRatio);
        } else {
            pH = windowHeight;
            pW = (int) (pH * videoRatio);
        }
        // The surface buffer stays at the video's own size, and the view scales it to pW x pH.
        if(mSurfaceHolder != null){
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = pW;
        lp.height = pH;
        mSF.setLayoutParams(lp);
        mSF.invalidate();

        ViewGroup.LayoutParams lpd = mSurfaceViewDrawShape.getLayoutParams();
        lpd.width = pW;
        lpd.height = pH;
        mSurfaceViewDrawShape.setLayoutParams(lpd);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * In landscape, Back first returns to portrait; only in portrait does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            goBackLiveView();
        }
    }

    //使用Notification过来的,定位到对应的视频
    private void getOSSFileByTimeFromServer(String sn){
        // The notification time is cleared before anything is parsed, so it is consumed even when
        // the lookup fails. The returned clip is highlighted only if an equal clip is in the
        // filtered list; the parsing runs on the callback thread and the adapter call on the UI
        // thread.
        RequestManager.Companion.getInstance().getOSSFileByTimeFromServer(this, sn, (code, result) -> {
            DoorbellApplication.mNotificationTime = 0;
            try {
                JSONObject jo = ((JSONObject) result).getJSONObject("content");
                if(jo != null && jo.has("deviceSn") && jo.has("fileName")){
                    HistoricalMsg historicalMsg = parserHistoricalMsg(jo);
                    if (historicalMsg == null){
                        return;
                    }

                    runOnUiThread(() -> {
                        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0){
                            int index = mHistoricalMsgsForCurrentType.indexOf(historicalMsg);
                            if (index >= 0){
                                mHistoricalMsgAdapter.onItemClickToSetBackground(index);
                            }
                        }

                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Downloads whatever mHistoricalMsgForDownload holds, which is the clip last passed to
     * onItemDownload or the batch cursor.
     */
    @OnClick(R.id.gif_download)
    void clickDownload(){
        startDownloadOrCopyFile();
    }

    /**
     * If the muxed output file already exists, it is copied into the download folder when no copy
     * is there yet, the clip is flagged downloaded in both lists, and the simulated progress
     * dialog is shown. Otherwise the real dialog opens, playback is paused, and the presenter
     * muxes the file, reporting through onTSMuxerRunning and onTSMuxerStop.
     */
    private void startDownloadOrCopyFile() {
        String outputFilePath = DoorbellFileOperator.getOutputFilePath(this,mHistoricalMsgForDownload);
        if ( DoorbellFileOperator.isOutputFileExit(outputFilePath)){
            File file = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!file.exists()){
                DoorbellFileOperator.copyFileToDownloadDir(this,new File(outputFilePath),file);
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1){
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    // The filtered list is a subset of mHistoricalMsgsALL, so once the clip is
                    // found in it, indexOf on the full list is not -1.
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        }else {
            showDownloadingDialog();

            if (isPlaying && cloudTSPlayer != null){
                isPlaying = false;
                cloudTSPlayer.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload,true);
        }
    }

    /**
     * Reuses a dialog that is already showing instead of stacking a second one. The dialog cannot
     * be cancelled and is 200 dp square. Its close button only dismisses, because no mux runs on
     * this path.
     */
    private void showDownloadDialog(){
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()){
            return;
        }else {
            mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        }
        mDownloadingDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new ,null);
        mDownloadingDialog.setContentView(view);
        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dip2px(this,200);
        layoutParams.height = DensityUtils.dip2px(this,200);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        progressBar = view.findViewById(R.id.progress_bar);
        progressTV = view.findViewById(R.id.progress_tv);
        mDownloadDialogClose = view.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = view.findViewById(R.id.saving);
        mDownloadDialogImg = view.findViewById(R.id.download_result_img);

        mDownloadDialogClose.setOnClickListener(v -> {
            mDownloadingDialog.dismiss();
        });
        mDownloadingDialog.show();

        //Simulated progress, the file already exists
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startDownloadDialogRun(0);
            }
        });
    }

    /**
     * Created during construction on the main thread, so its posts run on the main looper; the
     * presenter gets the same instance.
     */
    Handler mHandler = new Handler();
    /**
     * Adds 10 per step every 50 ms, so a start at 0 shows 10, 20, … 100 over ten steps (about 450
     * ms). At 100, for example a call with finalPro 90, it switches to the done state and
     * dismisses after 500 ms.
     */
    private void startDownloadDialogRun(int finalPro) {
        int nextPro = finalPro + 10;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(nextPro);
                progressTV.setText(nextPro + "%");
            }
        });
        if (nextPro < 100){
            mHandler.postDelayed(() -> {
                startDownloadDialogRun(nextPro);
            },50);
        }else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosForPlayOnlineBak.this,R.string.ota_downlaod_done,Toast.LENGTH_LONG).show();
                }
            });
            mHandler.postDelayed(() -> {
                mDownloadingDialog.dismiss();
            },500);
        }
    }

    /**
     * View handles of whichever download dialog was built last; both builders reassign them, and
     * the mux callbacks write through them.
     */
    CircleProgressBar progressBar;
    TextView progressTV;
    Dialog mDownloadingDialog;
    ImageButton mDownloadDialogClose;
    TextView mDownloadDialogSaving;
    /**
     * The close button here stops the running mux and deletes its partial output before
     * dismissing, so no half-written file is later mistaken for a finished one.
     */
    private void showDownloadingDialog() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()){
            return;
        }else {
            mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        }
        mDownloadingDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new ,null);
        mDownloadingDialog.setContentView(view);
        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dip2px(this,200);
        layoutParams.height = DensityUtils.dip2px(this,200);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        progressBar = view.findViewById(R.id.progress_bar);
        progressTV = view.findViewById(R.id.progress_tv);
        mDownloadDialogClose = view.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = view.findViewById(R.id.saving);
        mDownloadDialogImg = view.findViewById(R.id.download_result_img);

        mDownloadDialogClose.setOnClickListener(v -> {
            mMsgsForMediaPlayerPresenter.stopMuxTS();
            DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this,mHistoricalMsgForDownload));
            mDownloadingDialog.dismiss();
        });
        mDownloadingDialog.show();
    }

    /**
     * Backs the batch download dialog; it is null until allDownload first builds it, and the mux
     * callbacks check for that.
     */
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;
    @Override
    public void onTSMuxerStart() {
    }

    /**
     * Mux progress may arrive on another thread, so views are touched only on the UI thread. It
     * updates the single-file dialog, the batch row of the clip being muxed, or both.
     */
    @Override
    public void onTSMuxerRunning(int pro) {
        runOnUiThread(() -> {

            //VideoList
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing() && mHistoricalMsgForDownload != null){
                progressBar.setProgress(pro);
                progressTV.setText(pro + "%");
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null){
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1){
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(pro);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDownloading(byte[] data) {

    }

    /**
     * Whole days from midnight of the given yyyy-MM-dd (default time zone) to now, cut down toward
     * zero: 36 hours gives 1. A string that does not parse gives 0.
     */
    public int videoTimeIntervalFormToday(String timeInterval){
        int intervalDays = 0;
        Date current = new Date();
        try {
            Date date = simpleDateFormatForViewMarker.parse(timeInterval);
            intervalDays = (int) ((current.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return intervalDays;
    }

    /**
     * On the UI thread, a finished download is flagged in both lists and the dialog is set to
     * 100%. In a batch the current row goes to 100 and the first row still at 0 becomes the next
     * target. The return there only ends this lambda. The dialog check after the lambda runs on
     * the calling thread and schedules the done state at 10 ms and the dismiss at 500 ms.
     */
    @Override
    public void onTSMuxerStop(String outputFile, boolean isDownload) {
        runOnUiThread(() -> {

            //VideoList
            if (isDownload){
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1){
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }

                if (mDownloadingDialog != null && mDownloadingDialog.isShowing() && progressBar != null && progressTV != null){
                    progressBar.setProgress(100);
                    progressTV.setText("100%");
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null){
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1){
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(100);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();

                    for (HistoricalMsg historicalMsg : mHistoricalMsgForDownloads) {//Try to find the first video that needs to download ,and then start to download
                        if (historicalMsg.getDownloadPro() == 0){
                            mHistoricalMsgForDownload = historicalMsg;
                            startDownloadOrCopyFileForAll();
                            return;
                        }
                    }
                }
            }

        });

        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()){
            mHandler.postDelayed(() -> {
                progressTV.setVisibility(View.GONE);
                mDownloadDialogImg.setVisibility(View.VISIBLE);
                mDownloadDialogClose.setVisibility(View.GONE);
                mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
            },10);
            mHandler.postDelayed(() -> {
                mDownloadingDialog.dismiss();
            },500);
        }
    }

    /**
     * Only a toast; the download dialog and any batch progress are left as they are.
     */
    @Override
    public void onDownloadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnlineBak.this,R.string.playback_connect_error,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An open calendar is collapsed first. In edit mode a tap toggles the clip's check and
     * recomputes select-all; otherwise it tries to play the clip.
     */
    @Override
    public void onItemClickCall(HistoricalMsg historicalMsg) {

        if(isExpand){
            isExpand = false;
            setCollapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if(isEditMode){
            historicalMsg.setCheck(!historicalMsg.isCheck());
            mHistoricalMsgAdapter.notifyDataSetChanged();
            //事件全选Check
            isSelectAll = isAllChecked();

            if(isSelectAll){
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            }else{
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        }else{
            determineToPlayVideo(historicalMsg);
        }
    }

    //过期的视频需要购买服务，否则直接播放
    private void determineToPlayVideo(HistoricalMsg historicalMsg) {
        if (historicalMsg.isExpire()){
            goBuyCloudService();
        }else {
            ProgressDialog.showProgressDialog(HistoricalVideosForPlayOnlineBak.this,0);
            mHandler.postDelayed(() -> {
                ProgressDialog.closeProgressDialog();
            },800);
            startToPlayHistoricalMsg(historicalMsg);
        }
    }

    /**
     * Returns true for an empty filtered list, since no unchecked clip is found.
     */
    private boolean isAllChecked(){
        boolean isAllChecked = true;
        for (HistoricalMsg list : mHistoricalMsgsForCurrentType) {
            if(!list.isCheck()){
                isAllChecked = false;
                break;
            }
        }
        return isAllChecked;
    }

    /**
     * Expired clips go to the purchase screen instead of downloading, just as they do for
     * playback.
     */
    @Override
    public void onItemDownload(HistoricalMsg historicalMsg) {
        if(historicalMsg.isExpire()){
            goBuyCloudService();
        }else {
            mHistoricalMsgForDownload = historicalMsg;
            startDownloadOrCopyFile();
        }
    }

    @OnClick({R.id.download_queue})
    void allDownload() {
        //执行所有命中的视频下载
        mHistoricalMsgForDownloads.clear();
        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() >= 1){

            for (HistoricalMsg historicalMsg : mHistoricalMsgsForCurrentType) {
                if (historicalMsg.isCheck()){
                    mHistoricalMsgForDownloads.add(historicalMsg);
                }
            }

            if (mHistoricalMsgForDownloads.size() > 0){

                ShowVideosDownloadDialog.showProgressDialog(HistoricalVideosForPlayOnlineBak.this,
                        historicalMsgDownloadAdapter = new HistoricalMsgDownloadAdapter(this,mHistoricalMsgForDownloads),
                        new ShowVideosDownloadDialog.ConfirmClick(){
                            @Override
                            public void confirmClick() {
                                mHistoricalMsgForDownloads.clear();
                                ShowVideosDownloadDialog.closeProgressDialog();
                            }
                        });
                mHistoricalMsgForDownload = mHistoricalMsgForDownloads.get(0);
                startDownloadOrCopyFileForAll();
            }
        }

    }

    /**
     * Existing output is copied if needed and marked 100, and the method calls itself for the next
     * row still at 0, once per already-finished file in a row. A missing output pauses playback
     * and starts a mux, and the chain goes on from onTSMuxerStop.
     */
    private void startDownloadOrCopyFileForAll() {
        String outputFilePath = DoorbellFileOperator.getOutputFilePath(this,mHistoricalMsgForDownload);
        if ( DoorbellFileOperator.isOutputFileExit(outputFilePath)){
            File file = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!file.exists()){
                DoorbellFileOperator.copyFileToDownloadDir(this,new File(outputFilePath),file);
            }
            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null){
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1){
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(100);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                    for (HistoricalMsg historicalMsg : mHistoricalMsgForDownloads) {//Try to find the first video that needs to download ,and then start to download
                        if (historicalMsg.getDownloadPro() == 0){
                            mHistoricalMsgForDownload = historicalMsg;
                            startDownloadOrCopyFileForAll();
                            break;
                        }
                    }
                }
            }
            Toast.makeText(this,R.string.ota_downlaod_done,Toast.LENGTH_LONG).show();
        }else {

            if (isPlaying && cloudTSPlayer != null){
                isPlaying = false;
                cloudTSPlayer.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload,true);
        }
    }

    /**
     * Sharing only asks for confirmation; the clip is handed back to the caller in
     * showConfirmDialog.
     */
    @Override
    public void onItemShare(HistoricalMsg historicalMsg) {
        if(isExpand){
            isExpand = false;
            setCollapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(historicalMsg);
    }

    /**
     * Position 0 means all devices (null selection); position n selects mDevices entry n-1. The
     * list is refiltered with the type that is already selected.
     */
    @Override
    public void OnDeviceClickCall(int position) {
        if (position == 0){//全部的，置空
            mCurrentSelectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        }else{
            mCurrentSelectedDevice = mDevices.get(position-1);
            mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        }

        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);

        setCurrentDateByType(mCurrentType);
    }

    DeviceStateReceiver mDeviceStateReceiver = new DeviceStateReceiver();

    /**
     * Handles three broadcast actions; the strings must match those used by the senders and by
     * registerDeviceReceiver.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A deleted device closes this screen only when the screen shows exactly that one
            // device. If this activity is the top one, a dialog naming the device is shown first;
            // otherwise it finishes at once.
            if("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){

                String sn = intent.getStringExtra("udid");
                if(mDevices != null && mDevices.size() == 1){
                    if(mDevices.get(0).getSn().equals(sn)){
                        Activity activity = ActManager.getActManager().currentActivity();

                        if(activity != null && activity instanceof HistoricalVideosForPlayOnlineBak){
                            AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnlineBak.this).create();

                            String deviceName = "";

                            if(DoorbellApplication.mDevices != null && DoorbellApplication.mDevices.size() > 0) {
                                Device mDevice = new Device();
                                mDevice.setSn(sn);
                                int index = DoorbellApplication.mDevices.indexOf(mDevice);
                                if(index >= 0){
                                    deviceName = DoorbellApplication.mDevices.get(index).getName();
                                }
                            }
                            alertDialog.setTitle(getResources().getString(R.string.dev_manager_remove)+deviceName);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });

                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }else{
                            finish();
                        }
                    }
                }
            }else if(intent.getAction().equals("ACTION_NEW_EVENT_BD")){
                isNeedClose = false;
                stopPlayTS();
                if (mDownloadingDialog != null && mDownloadingDialog.isShowing()){
                    mMsgsForMediaPlayerPresenter.stopMuxTS();
                    DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnlineBak.this,mCurrentHistoricalMsg));
                    mDownloadingDialog.dismiss();
                }
                newDeviceSN = intent.getStringExtra("sn");
                Intent intentForEnter = new Intent(HistoricalVideosForPlayOnlineBak.this, IncomingTelegram.class);
                intentForEnter.putExtra("sn",newDeviceSN);
                startActivity(intentForEnter);
            }else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")){
                boolean isClose = intent.getBooleanExtra("isClose",true);
                if (isClose){
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnlineBak.class);
                }
            }
        }
    }

    /**
     * Registered as not exported, so broadcasts from other apps are not delivered; API 33 and up
     * use the framework overload, and older versions go through ContextCompat.
     */
    public void registerDeviceReceiver(){
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intent.addAction("ACTION_NEW_EVENT_BD");
        intent.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDeviceStateReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, mDeviceStateReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Confirming returns the clip to the caller under the "msg" extra with result code 10001,
     * which the caller has to match, and closes the screen.
     */
    private void showConfirmDialog(HistoricalMsg historicalMsg) {
        if (mConfirmVideoDialog != null && mConfirmVideoDialog.isShowing()){
            return;
        }else {
            mConfirmVideoDialog = new Dialog(this, R.style.tips_dialog);
        }
        mConfirmVideoDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video ,null);
        mConfirmVideoDialog.setContentView(view);
        Window window = mConfirmVideoDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dip2px(this,300);
        layoutParams.height = DensityUtils.dip2px(this,140);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        Button cancelBtn = view.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(v -> {
            mConfirmVideoDialog.dismiss();
        });

        Button confirmBtn = view.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(v -> {
            Intent dataIntent = new Intent("from video list");
            dataIntent.putExtra("msg",historicalMsg);
            setResult(10001,dataIntent);
            finish();
            mConfirmVideoDialog.dismiss();
        });

        mConfirmVideoDialog.show();
    }

    private void setPlayViewsGone(){
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Pending hides are removed before a new one is posted, so at most one is queued; the 3000 ms
     * auto-hide is set only while playing.
     */
    private void setPlayVisibleAnd3MiniGone(){
        setPlayViewsVisible();
        mHandler.removeCallbacks(mPlayViewsRunnable);
        if (isPlaying){
            mHandler.postDelayed(mPlayViewsRunnable,3000);
        }

    }

    private void setPlayViewsVisible(){
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    private Runnable mPlayViewsRunnable = new Runnable() {
        @Override
        public void run() {
            setPlayViewsGone();
        }
    };
    /**
     * Chooses between the 7- and 14-day strips; the matching list is filled once by the request
     * made in onCreate.
     */
    boolean is14DaysFree = false;
    List<DayEvent> mLast7DayEvents = new ArrayList<>();
    List<DayEvent> mLast14DayEvents = new ArrayList<>();

    /**
     * Expects "content" to hold exactly 7 strings of the form "[date,count,expire]" with a
     * yyyyMMdd date; brackets are stripped and the rest split on commas, so "[D,3,1]" gives count
     * 3 and expired. A missing third field leaves the expiry at its default, and any other array
     * length is ignored. The request uses the selected device's serial.
     */
    private void getLast7DaysEvents(){
        RequestManager.Companion.getInstance().getLast7DaysEventsForOSSDevice(HistoricalVideosForPlayOnlineBak.this,mCurrentSelectedDevice.getSn(),new RequestCallBack() {
            @Override
            public void onResult(int code, Object result) {
                try{
                    JSONObject jo = ((JSONObject) result);
                    if (jo.has("content")){
                        JSONArray jsonArray = jo.getJSONArray("content");
                        if (jsonArray.length() == 7){
                            for (int i = 0; i < 7; i++) {
                                String data= jsonArray .getString(i);
                                String[] stringArray = data.replace("[","").replace("]","").split(",");
                                LogUtil.d(">>>s", data);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(stringArray[0]);
                                dayEvent.setCount(Integer.parseInt(stringArray[1]));
                                try {
                                    if (Integer.parseInt(stringArray[2]) == 1){
                                        dayEvent.setExpire(true);
                                    }else {
                                        dayEvent.setExpire(false);
                                    }
                                }catch (Exception e){

                                }

                                mLast7DayEvents.add(dayEvent);
                            }
                            runOnUiThread(() -> {
                                setLast7DayEventsDisplay();
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same format as the 7-day request, but the content array must hold exactly 14 entries.
     */
    private void getLast14DaysEvents(){
        RequestManager.Companion.getInstance().getLast14DaysEventsForOSSDevice(HistoricalVideosForPlayOnlineBak.this,mCurrentSelectedDevice.getSn(),new RequestCallBack() {
            @Override
            public void onResult(int code, Object result) {
                try{
                    JSONObject jo = ((JSONObject) result);
                    if (jo.has("content")){
                        JSONArray jsonArray = jo.getJSONArray("content");
                        if (jsonArray.length() == 14){
                            for (int i = 0; i < 14; i++) {
                                String data= jsonArray .getString(i);
                                String[] stringArray = data.replace("[","").replace("]","").split(",");
                                LogUtil.d(">>>s", data);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(stringArray[0]);
                                dayEvent.setCount(Integer.parseInt(stringArray[1]));
                                try {
                                    if (Integer.parseInt(stringArray[2]) == 1){
                                        dayEvent.setExpire(true);
                                    }else {
                                        dayEvent.setExpire(false);
                                    }
                                }catch (Exception e){

                                }

                                mLast14DayEvents.add(dayEvent);
                            }
                            runOnUiThread(() -> {
                                setLast14DayEventsDisplay();
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Draws only when exactly 7 events are loaded. Each label is the day from characters 6 to 8
     * parsed as an int, so "07" shows as "7". A dot appears for a count above 0, yellow when
     * expired and blue otherwise; the selected day is highlighted last.
     */
    private void setLast7DayEventsDisplay(){

        if (mLast7DayEvents.size() == 7){

            mDayTV1.setText(""+Integer.parseInt(mLast7DayEvents.get(0).getDate().substring(6,8)));
            if (mLast7DayEvents.get(0).getCount() > 0){
                mDot1.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(0).isExpire()){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText(""+Integer.parseInt(mLast7DayEvents.get(1).getDate().substring(6,8)));
            if (mLast7DayEvents.get(1).getCount() > 0){
                mDot2.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(1).isExpire()){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast7DayEvents.get(2).getDate().substring(6,8)));
            if (mLast7DayEvents.get(2).getCount() > 0){
                mDot3.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(2).isExpire()){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast7DayEvents.get(3).getDate().substring(6,8)));
            if (mLast7DayEvents.get(3).getCount() > 0){
                mDot4.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(3).isExpire()){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast7DayEvents.get(4).getDate().substring(6,8)));
            if (mLast7DayEvents.get(4).getCount() > 0){
                mDot5.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(4).isExpire()){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast7DayEvents.get(5).getDate().substring(6,8)));
            if (mLast7DayEvents.get(5).getCount() > 0){
                mDot6.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(5).isExpire()){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast7DayEvents.get(6).getDate().substring(6,8)));
            if (mLast7DayEvents.get(6).getCount() > 0){
                mDot7.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(6).isExpire()){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            setCurrentDayTVTextColorAndBG();
        }
    }

    /**
     * Same as the 7-day version across 14 cells, except that cell 1 uses the expiry colour only
     * when the first device's free-service value is 1 and is blue otherwise; cells 2 to 14 go by
     * expiry alone.
     */
    private void setLast14DayEventsDisplay(){

        if (mLast14DayEvents.size() == 14){

            mDayTV1.setText(""+Integer.parseInt(mLast14DayEvents.get(0).getDate().substring(6,8)));
            if (mLast14DayEvents.get(0).getCount() > 0){
                mDot1.setVisibility(View.VISIBLE);
                try {
                    if (mDevices.get(0).getIsFreeService() == 1){
                        if (mLast14DayEvents.get(0).isExpire()){
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        }else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    }else {
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }

                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText(""+Integer.parseInt(mLast14DayEvents.get(1).getDate().substring(6,8)));
            if (mLast14DayEvents.get(1).getCount() > 0){
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(1).isExpire()){
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast14DayEvents.get(2).getDate().substring(6,8)));
            if (mLast14DayEvents.get(2).getCount() > 0){
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(2).isExpire()){
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast14DayEvents.get(3).getDate().substring(6,8)));
            if (mLast14DayEvents.get(3).getCount() > 0){
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(3).isExpire()){
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast14DayEvents.get(4).getDate().substring(6,8)));
            if (mLast14DayEvents.get(4).getCount() > 0){
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(4).isExpire()){
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast14DayEvents.get(5).getDate().substring(6,8)));
            if (mLast14DayEvents.get(5).getCount() > 0){
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(5).isExpire()){
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast14DayEvents.get(6).getDate().substring(6,8)));
            if (mLast14DayEvents.get(6).getCount() > 0){
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(6).isExpire()){
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV8.setText(""+Integer.parseInt(mLast14DayEvents.get(7).getDate().substring(6,8)));
            if (mLast14DayEvents.get(7).getCount() > 0){
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(7).isExpire()){
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV9.setText(""+Integer.parseInt(mLast14DayEvents.get(8).getDate().substring(6,8)));
            if (mLast14DayEvents.get(8).getCount() > 0){
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(8).isExpire()){
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV10.setText(""+Integer.parseInt(mLast14DayEvents.get(9).getDate().substring(6,8)));
            if (mLast14DayEvents.get(9).getCount() > 0){
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(9).isExpire()){
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV11.setText(""+Integer.parseInt(mLast14DayEvents.get(10).getDate().substring(6,8)));
            if (mLast14DayEvents.get(10).getCount() > 0){
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(10).isExpire()){
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV12.setText(""+Integer.parseInt(mLast14DayEvents.get(11).getDate().substring(6,8)));
            if (mLast14DayEvents.get(11).getCount() > 0){
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(11).isExpire()){
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV13.setText(""+Integer.parseInt(mLast14DayEvents.get(12).getDate().substring(6,8)));
            if (mLast14DayEvents.get(12).getCount() > 0){
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(12).isExpire()){
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV14.setText(""+Integer.parseInt(mLast14DayEvents.get(13).getDate().substring(6,8)));
            if (mLast14DayEvents.get(13).getCount() > 0){
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(13).isExpire()){
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            setCurrent14DayTVTextColorAndBG();
        }
    }

    /**
     * Resets all seven cells to unselected, then highlights the cell whose yyyyMMdd date equals
     * mCurrentDate without its dashes. That cell's dot is made INVISIBLE rather than GONE, so the
     * cell keeps its height.
     */
    private void setCurrentDayTVTextColorAndBG(){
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

        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(mCurrentDate) && mCurrentDate.replace("-","").equals(mLast7DayEvents.get(i).getDate())){
                switch (i){
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast7DayEvents.get(i).isExpire()){
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
     * The 14-cell version of the highlight; at most one cell matches, since each strip date
     * appears once.
     */
    private void setCurrent14DayTVTextColorAndBG(){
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

        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(mCurrentDate) && mCurrentDate.replace("-","").equals(mLast14DayEvents.get(i).getDate())){
                switch (i){
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        try {
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
                            if (mLast14DayEvents.get(i).isExpire()){
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            }else {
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
     * Cells 1 to 14 pass indices 0 to 13 to clickDayViews.
     */
    @OnClick({R.id.day_views_1})
    void dayViews1Click() {
        clickDayViews(0);
    }
    @OnClick({R.id.day_views_2})
    void dayViews2Click() {
        clickDayViews(1);
    }
    @OnClick({R.id.day_views_3})
    void dayViews3Click() {
        clickDayViews(2);
    }
    @OnClick({R.id.day_views_4})
    void dayViews4Click() {
        clickDayViews(3);
    }
    @OnClick({R.id.day_views_5})
    void dayViews5Click() {
        clickDayViews(4);
    }
    @OnClick({R.id.day_views_6})
    void dayViews6Click() {
        clickDayViews(5);
    }
    @OnClick({R.id.day_views_7})
    void dayViews7Click() {
        clickDayViews(6);
    }
    @OnClick({R.id.day_views_8})
    void dayViews8Click() {
        clickDayViews(7);
    }
    @OnClick({R.id.day_views_9})
    void dayViews9Click() {
        clickDayViews(8);
    }
    @OnClick({R.id.day_views_10})
    void dayViews10Click() {
        clickDayViews(9);
    }
    @OnClick({R.id.day_views_11})
    void dayViews11Click() {
        clickDayViews(10);
    }
    @OnClick({R.id.day_views_12})
    void dayViews12Click() {
        clickDayViews(11);
    }
    @OnClick({R.id.day_views_13})
    void dayViews13Click() {
        clickDayViews(12);
    }
    @OnClick({R.id.day_views_14})
    void dayViews14Click() {
        clickDayViews(13);
    }
    /**
     * Turns the tapped event's yyyyMMdd date into yyyy-MM-dd, redraws the strip highlight and
     * refetches. If the strip list is not fully loaded, mCurrentDate is left as it is, but the
     * fetch still runs.
     */
    private void clickDayViews(int index){
        if (is14DaysFree){
            if (mLast14DayEvents.size() == 14){
                DayEvent dayEvent = mLast14DayEvents.get(index);
                mCurrentDate = dayEvent.getDate().substring(0,4) + "-" + dayEvent.getDate().substring(4,6) + "-" + dayEvent.getDate().substring(6,8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast14DayEventsDisplay();
            }
        }else {
            if (mLast7DayEvents.size() == 7){
                DayEvent dayEvent = mLast7DayEvents.get(index);
                mCurrentDate = dayEvent.getDate().substring(0,4) + "-" + dayEvent.getDate().substring(4,6) + "-" + dayEvent.getDate().substring(6,8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast7DayEventsDisplay();
            }
        }

        selectDayToGetData();
    }

    /**
     * Empties both clip lists in place, shows the loading dialog, returns the strip and calendar
     * to the collapsed state, and fetches the day; the response fills the emptied full list.
     */
    private void selectDayToGetData() {
        mDateTitle.setText(mCurrentDate.replace("-","/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        mHistoricalMsgsALL.clear();
        mHistoricalMsgsForCurrentType.clear();
        ProgressDialog.showProgressDialog(this,R.string.loading);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        daysViews2.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;

        getOSSFileFromServer(mCurrentDate.replace("-",""),mDevices);
    }

    /**
     * Shared by the batch dialog's adapter and the mux callbacks; each row's download progress
     * moves from 0 to 100, and rows still at 0 are the ones waiting.
     */
    List<HistoricalMsg> mHistoricalMsgForDownloads = new ArrayList<>();

    /**
     * Creates and releases an AVC decoder only to read its supported colour formats; if
     * semi-planar is listed it is chosen, otherwise the default stays.
     */
    public void getColorFormats(){
        MediaCodecInfo mediaCodecInfo = null;
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaCodecInfo = decoder.getCodecInfo();
            decoder.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }

        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        int[] colorFormat = capabilities.colorFormats;
        for (int i:colorFormat){
            if (i == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ){
                mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                break;
            }
        }
    }

    /**
     * Builds the player and attaches the Surface captured in surfaceCreated, then starts feeding
     * data from cache or OSS before the caller sets the format and calls play. The controls are
     * shown with a 3 s hide, and shape drawing restarts 30 ms after being stopped.
     */
    void initEzPlayerAfterClick(){
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cachePosition = 0;
        initEzPlayer();
        cloudTSPlayer.setSurface(surface);
        downloadTSFile(mCurrentHistoricalMsg.getFileName(), mCurrentHistoricalMsg);
        setPlayViewsVisible();
        mHandler.postDelayed(mPlayViewsRunnable,3000);
        stopDrawShape();
        mHandler.postDelayed(() -> {
            startDrawShape();
        },30);
    }

    //Count the played time, mark play complete when it reaches the video duration
    private void startPlayCompleteTime(){
        // Any earlier timer is cancelled first, so only one counts at a time. The task ticks every
        // 20 ms and adds 20 while playing: a 15000 ms clip reaches its duration after 750 playing
        // ticks and triggers the completion UI.
        stopPlayCompleteTime();
        if (mTimerPlayComplete == null && mTimerTaskPlayComplete == null){
            mTimerPlayComplete = new Timer();
            timeForCul = 0;
            mTimerTaskPlayComplete = new TimerTask() {
                @Override
                public void run() {
                    if (isPlaying){
                        timeForCul += 20;
                        if (timeForCul >= mCurrentHistoricalMsg.getDuration()){
                            updateUIStateAfterPlayComplete(true);
                        }
                    }
                }
            };
        }
        mTimerPlayComplete.schedule(mTimerTaskPlayComplete, 0, 20);
    }

    /**
     * Both Timer and TimerTask are cancelled and set to null, so that the next start builds fresh
     * ones; a cancelled Timer cannot schedule again.
     */
    private void stopPlayCompleteTime(){
        if (mTimerPlayComplete != null && mTimerTaskPlayComplete != null){
            mTimerPlayComplete.cancel();
            mTimerTaskPlayComplete.cancel();
            mTimerPlayComplete = null;
            mTimerTaskPlayComplete = null;
        }
    }

    /**
     * The player gets the storage key pair for the clip's ossFromId and the clip's cache path.
     * Listener callbacks that touch views go through runOnUiThread. onStart resets the position
     * baseline and starts the completion timer, onCached and onPlaying feed the two progress bars,
     * PCM callbacks drive the AudioTrack, and NN info draws boxes.
     */
    void initEzPlayer(){
        cloudTSPlayer = new EZCloudStoragePlayer(DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorbellFileOperator.getCacheFilePath(this, mCurrentHistoricalMsg), false);
        cloudTSPlayer.setListener(new EZCloudStoragePlayer.Listener() {
            @Override
            public void onCheckoutInfo(int width, int height, float duration) {
                LogUtil.v(">>>>>$$", "onCheckoutInfo duration=" + duration / 1000);
                runOnUiThread(() -> updateProgress(duration, 0));
            }

            @Override
            public void onPerpare() {
                LogUtil.v(">>>>>$$", "onPerpare");
            }

            @Override
            public void onStart() {
                fistPosition = 0;
                startPlayCompleteTime();
                LogUtil.v(">>>>>$$", "onStart");
            }

            @Override
            public void onCached(float position) {
                cachePosition = position;
            }

            @Override
            public void onPlaying(float position) {
                runOnUiThread(() -> {
                    // The first reported position becomes the zero point; later positions are
                    // shown relative to it.
                    if (fistPosition == 0){
                        fistPosition = position;
                    }
                    playPosition = position - fistPosition;
                    hasPlayComplete = false;
                    mPlayOrPause.setEnabled(true);
                    isPlaying = true;
                    mPlayOrPause.setImageResource(R.mipmap.play_pause);
                    updateProgress(playPosition, fistPosition);
                });
            }

            @Override
            public void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat) {
                LogUtil.d("onPCMParamCallback", "sampleRateInHz = " + sampleRateInHz + "_channelConfig=" + channelConfig + "_audioFormat=" + audioFormat);
                // A new AudioTrack is built each time the stream reports its PCM parameters, and
                // the old one is released there.
                initAudioTrack(sampleRateInHz, channelConfig, audioFormat);
            }

            @Override
            public void onPCMCallback(byte[] data, int dataSize, float position) {
                LogUtil.d("onPCMCallback", "data size = " + data.length + "_dataSize=" + dataSize + "_position=" + position);
                // PCM data is dropped when no AudioTrack exists yet, so audio that arrives before
                // the parameter callback is not played.
                if (player != null && data != null && data.length > 0){
                    player.write(data, 0, data.length);
                }
            }

            @Override
            public void onRenderNNInfo(String nnJsonStr) {
                LogUtil.v("onRenderNNInfo", nnJsonStr);
                try {
                    JSONObject jo = new JSONObject(nnJsonStr);
                    // Boxes are read only when obj_num is above 0; each "roi" entry gives x, y, w,
                    // h and conf for the overlay, and any malformed JSON is logged and ignored.
                    if (jo.getInt("obj_num") > 0){
                        List<RectInfo> rectInfos = new ArrayList<>();
                        JSONArray jsonArray = jo.getJSONArray("roi");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RectInfo rectInfo = new RectInfo();
                                JSONObject innerJo = jsonArray.getJSONObject(i);
                                rectInfo.setXOffset(innerJo.getInt("x"));
                                rectInfo.setYOffset(innerJo.getInt("y"));
                                rectInfo.setWidthOffset(innerJo.getInt("w"));
                                rectInfo.setHeightOffset(innerJo.getInt("h"));
                                rectInfo.setConf(innerJo.getInt("conf"));
                                rectInfos.add(rectInfo);
                            }
                        }
                        if (rectInfos.size() > 0){
                            mSurfaceViewDrawShape.addRectInfoList(rectInfos);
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
                // false keeps the bar where it is; the timer and updateProgress pass true to force
                // it to 100.
                updateUIStateAfterPlayComplete(false);
            }

            @Override
            public void onError(int errno, String errtxt) {
                LogUtil.v(">>>>>", "errno=" + errno + "\u2014\u2014onError,errtxt=" + errtxt);
            }
        });
    }

    /**
     * Runs on the UI thread. It shows the full duration as played time, marks the clip finished so
     * the next play press restarts it, and stops the overlay drawing; with restProgress true it
     * also cancels the auto-hide and sets the bar to 100.
     */
    private void updateUIStateAfterPlayComplete(boolean restProgress){
        runOnUiThread(() -> {
            if (mCurrentHistoricalMsg != null){
                mTimePro.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
            }
            hasPlayComplete = true;
            isPlaying = false;
            mPlayOrPause.setImageResource(R.mipmap.play_play);
            LogUtil.d("....", "restProgress=" + restProgress);
            if (restProgress){
                mHandler.removeCallbacks(mPlayViewsRunnable);
                mPlayProgressBar.setProgress(100);
            }
            setPlayViewsVisible();
            stopDrawShape();
        });
    }

    /**
     * isPlaying is cleared before the player is released, and the field is set to null; feeder
     * loops check the field, so the old data feeds stop. System.gc is only a hint to the runtime.
     */
    protected void stopPlayTS(){
        isPlaying = false;
        if (cloudTSPlayer != null){
            cloudTSPlayer.stop();
            cloudTSPlayer.release();
        }
        cloudTSPlayer = null;
        System.gc();
    }

    /**
     * setRunning must come before startDrawShape; stopDrawShape clears the flag and wipes the
     * canvas.
     */
    private void startDrawShape(){
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawShape();
    }

    private void stopDrawShape(){
        mSurfaceViewDrawShape.setRunning(false);
        mSurfaceViewDrawShape.clearDraw();
    }

    //Feed the player from the local cache if it exists, otherwise download from OSS and cache it
    public void downloadTSFile(final String objectKey, HistoricalMsg historicalMsg){
        // A cache file longer than 100 bytes counts as complete, and smaller ones are fetched
        // again. The feeder thread waits 200 ms and then writes 2048-byte chunks into the player
        // until end of file, or until cloudTSPlayer no longer refers to the player it started
        // with.
        String cacheFilePath = DoorbellFileOperator.getCacheFilePath(this, historicalMsg);
        File file = new File(cacheFilePath);
        if (file.exists() && file.length() > 100){
            final EZCloudStoragePlayer feedPlayer = cloudTSPlayer;
            new Thread(){
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    try {
                        sleep(200);
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            cachePosition = 1;
                            int len;
                            while ((len = inputStream.read(buffer)) != -1 && feedPlayer != null && cloudTSPlayer == feedPlayer) {
                                feedPlayer.readData(buffer, len);
                                LogUtil.d(">><>:", "\u4e0b\u8f7d\u5b8c\u6210\uff0clen=" + len);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else {
            // The clip is remembered so that stopDownloadFileFromOSS can delete its partial cache
            // file if this fetch is cancelled.
            mCurrentDownloadCacheHistoricalMsg = historicalMsg;
            GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), objectKey);
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    OSSLog.logDebug("getobj_progress: "+ currentSize+ "  total_size: "+totalSize, false);
                }
            });
            OSSCustomSignerCredentialProvider appServerProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(historicalMsg.getOssFromId()), DoorBellConfig.getAccessKeySecretForOSS(historicalMsg.getOssFromId()), content);
                }
            };
            OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), appServerProvider);
            // On success each chunk goes both to the player and to the cache file; cachePosition
            // becomes bytes so far / clip length, so 4096 of 8192 bytes gives 0.5. The loop stops
            // when the player field is null.
            taskForDownloadCacheTS = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        int len;
                        int total = 0;
                        while ((len = inputStream.read(buffer)) != -1 && cloudTSPlayer != null) {
                            cloudTSPlayer.readData(buffer, len);
                            outputStream.write(buffer, 0, len);
                            total += len;
                            cachePosition = total * 1.0f / historicalMsg.getLength();
                        }
                        outputStream.flush();
                        // A fetch cut short before the end of the object leaves no cache file.
                        if (len != -1){
                            outputStream.close();
                            file.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null){
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputStream != null){
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // A failed fetch deletes whatever was cached for this clip, so the >100-byte check
                // in downloadTSFile never treats a partial file as complete.
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    String failedCachePath = DoorbellFileOperator.getCacheFilePath(HistoricalVideosForPlayOnlineBak.this, historicalMsg);
                    File failedCacheFile = new File(failedCachePath);
                    if (failedCacheFile.exists()){
                        failedCacheFile.delete();
                    }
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
    }

    /**
     * Cancels only a fetch that is still running, and deletes that clip's partial cache file.
     */
    private void stopDownloadFileFromOSS(){
        if (taskForDownloadCacheTS != null && !taskForDownloadCacheTS.isCompleted()){
            taskForDownloadCacheTS.cancel();
            if (mCurrentDownloadCacheHistoricalMsg != null){
                String cacheFilePath = DoorbellFileOperator.getCacheFilePath(this, mCurrentDownloadCacheHistoricalMsg);
                File file = new File(cacheFilePath);
                LogUtil.d("stopDownloadFileFromOSS", cacheFilePath);
                if (file.exists()){
                    file.delete();
                }
            }
        }
    }

    /**
     * Any previous track is stopped if playing and then released. channelConfig is treated as a
     * channel count: 2 or more gives stereo and 1 gives mono. The buffer is the platform minimum
     * for these settings in stream mode, and play() runs at once so that later writes are heard.
     */
    private void initAudioTrack(int sampleRateInHz, int channelConfig, int audioFormat){
        if (player != null){
            if (player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                player.stop();
            }
            player.release();
        }
        int channel;
        if (channelConfig > 1){
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }else {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channel, audioFormat);
        player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channel, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        player.play();
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss times built by parserHistoricalMsg; SimpleDateFormat is not
     * thread-safe, so these shared instances must not be used by two threads at once.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat simpleDateFormatForDis = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;
    /**
     * Serial from the last new-event broadcast, passed on to the incoming-event screen.
     */
    String newDeviceSN;

    /**
     * True except between a new-event broadcast and the next onResume; while false, onPause and
     * onStop leave playback and the screen alone.
     */
    boolean isNeedClose = true;
    /**
     * Set when the purchase screen is opened, so that onPause stops playback without finishing
     * this activity.
     */
    boolean isGoBuyCloudService = false;
    ArrayList<EKENSkuFreeTrial> mEKENSkuFreeTrials = new ArrayList<>();
    /**
     * Opens the purchase screen for the first device, adding the trial offers parsed from the V6
     * list response when there are any.
     */
    private void goBuyCloudService() {
        if (mEKENSkuFreeTrials != null && mEKENSkuFreeTrials.size() > 0){
            Intent intentForGo = new Intent(this, PurchaseOnlineActivity.class);
            intentForGo.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER",mEKENSkuFreeTrials);
            intentForGo.putExtra("DEVICE_EXTRA",mDevices.get(0));
            startActivity(intentForGo);
        }else {
            Intent intentForGo = new Intent(this, PurchaseOnlineActivity.class);
            intentForGo.putExtra("DEVICE_EXTRA",mDevices.get(0));
            startActivity(intentForGo);
        }
        isGoBuyCloudService = true;
    }

    ImageView mDownloadDialogImg;
}
