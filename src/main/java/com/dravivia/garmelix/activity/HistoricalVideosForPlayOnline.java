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

/**
 * Screen for browsing and playing stored event videos, filtered by date, device and event type. It
 * receives item and device clicks from its adapters and results from the media player presenter.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity
        implements HistoricalMsgAdapter.OnItemClickCallBack, HistoricalMsgDeviceAdapter.OnDeviceClickCallBack
        , HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    public final String TAG = ">>>*HMS";
    /**
     * Key of the extra that says which screen opened this one. The three constants after it are
     * its values.
     */
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String FROM_LIVE_VIEW = "FROM_LIVE_VIEW";
    public static final String FROM_CUSTOMER_SERVICE = "FROM_CUSTOMER_SERVICE";
    public static final String FROM_DEVICES = "FROM_DEVICES";

    CircleProgressBar progressBar;

    TextView progressTV;
    /**
     * If the caller passes no origin, the screen behaves as if it was opened from the device list.
     */
    private String mFromWhere = FROM_DEVICES;

    /**
     * Every origin returns the same way, by finishing this activity.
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
    SurfaceHolder mSurfaceHolder;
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

    @BindView(R.id.play_views_top)
    RelativeLayout mTopViews;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(2131296532)
    ImageButton mRightBtn;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.title)
    TextView mTitle;

    @OnClick(R.id.back)
     void back(){

        goBackLiveView();
    }

    @OnClick(2131296631)
    void onClickViewClick() {
        // The bottom bar's visibility decides the toggle. A tap while it is hidden shows the
        // controls, and any other state hides them.
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            setPlayVisibleAnd3MiniGone();
        } else {
            setPlayViewsGone();
        }
    }

    HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter ;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread building the
     * activity, the main thread.
     */
    Handler mHandler = new Handler() {};


    int mMonth;
    int mYear;
    HistoricalMsg mCurrentHistoricalMsg;
    private String mCurrentDate;
    HistoricalMsg mHistoricalMsgForDownload;
    String mNotifySN;
    Dialog mConfirmVideoDialog;

    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;
    RandomAccessFile raf;
    String newDeviceSN;
    int previewStartErrNo;
    AlertDialog alertDialog;
    EZCloudStoragePlayer cloudTSPlayer;

    OSSAsyncTask taskForDownloadCacheTS;
    AudioTrack player;
    Handler mPuaseDelayHandler = new Handler();

    private Timer mTimerPlayComplete;
    private TimerTask mTimerTaskPlayComplete;

    int interval = 0;
    int total = 0;
    int preInterval = 0;
    int preTotal = 0;
    long lastTime = 0L;
    boolean isExpand = false;

    //判断是否Is or not正在编辑模式
    boolean isEditMode = false;
    boolean isPlaying = false;
    boolean hasPlayComplete = true;

    //判断是否已Seletc全部
    boolean isSelectAll = false;

    List<HistoricalMsg> mHistoricalMsgsForDelete = new ArrayList<>();
    private List<Device> mDevices = new ArrayList<>();
    private List<HistoricalMsg> mHistoricalMsgsALL = new ArrayList<>();
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType = new ArrayList<>();
    private TypeMode mCurrentType = TypeMode.All;
    boolean isGoogle = false;
    boolean hasGetNotifyVideo = false;
    private List<EKENSkuDetail> mSkuDetailsForAll = new ArrayList<>();
    private PurchasePresenter mBillingInAPPPresenter = null;
    private Device mCurrentSelectedDevice = null;
    boolean hasStartPlayFirst = false;
    List<String> mDays = new ArrayList<>();
    byte[] nameb = new String("LiveHome").getBytes();
    /**
     * Locale.US keeps the digits and separators fixed whatever the device language is.
     * SimpleDateFormat keeps state, so these instances belong to one thread at a time.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat simpleDateFormatForDis = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    ArrayList<EKENSkuFreeTrial> mEKENSkuFreeTrials = new ArrayList<>();
    long lastCurrentTime = 0L;
    boolean isNeedClose = true;
    boolean isGoBuyCloudService = false;
    DeviceStateReceiver mDeviceStateReceiver = new DeviceStateReceiver();
    boolean downloading = false;

    /**
     * Until the stream reports its own size, the frame is assumed to be 1280x720, a 16:9 ratio.
     */
    int mVideoWidth = 1280;
    int mVideoHeight = 720;

    /**
     * Posted with a delay so the playback controls hide themselves again after being shown.
     */
    private Runnable mPlayViewsRunnable = new Runnable() {
        @Override
        public void run() {
            setPlayViewsGone();
        }
    };

    boolean is14DaysFree = false;
    List<DayEvent> mLast7DayEvents = new ArrayList<>();
    List<DayEvent> mLast14DayEvents = new ArrayList<>();
    /**
     * Default output colour format that the decoder is assumed to produce until told otherwise.
     */
    int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    private long timeForCul = 0L;
    float fistPosition = 0.0F;
    float playPosition = 0.0F;
    float cachePosition = 0.0F;
    /**
     * Delay in milliseconds, 5000 = 5 s, used with the pause dialog runnable below.
     */
    private long playDelayMillis = 5000L;
    private Runnable mPuaseDelayRunnable = new Runnable() {
        @Override
        public void run() {
            showPausePlayDialog();
        }
    };
    boolean isNeedPay = false;
    SimpleDateFormat simpleDateFormatForViewMarker = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    List<HistoricalMsg> mHistoricalMsgForDownloads = new ArrayList<>();
    HistoricalMsg mCurrentDownloadCacheHistoricalMsg = null;
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;
    Dialog mDownloadingDialog;
    Surface surface;
    boolean isPurchaseLoading = true;

    // On subscription results, offers the purchase dialog when getDelay() requires it
    private PurchasePresenter.QuerySkuDetailCallBack querySkuDetailCallBack = new PurchasePresenter.QuerySkuDetailCallBack() {
        @Override
        public void onDelayResult(int i, int t) {
            // Stored for later use by the purchase logic. Nothing else happens here.
            interval = i;
            total = t;
        }

        @Override
        public void onResult(int res, List<EKENSkuDetail> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.closeProgressDialog();
                }
            });
            // This flag is cleared straight away, possibly before the posted dialog close has run.
            isPurchaseLoading = false;
            // A result code of 100 closes the whole screen, not just the progress dialog.
            if (res == 100) {
                finish();
            }
        }

        @Override
        public void onSubsResult(int res, List<EKENSkuDetail> data) {
            // The cached offers are replaced only on a successful result with data. On failure or
            // null, the previous list is kept.
            if (res == 0 && data != null) {
                mSkuDetailsForAll.clear();
                mSkuDetailsForAll.addAll(data);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cloud button is shown whatever the result was.
                    rightCloud.setVisibility(View.VISIBLE);
                    ProgressDialog.closeProgressDialog();
                    boolean delay = getDelay();
                    // The purchase dialog needs both getDelay() to be true and at least one offer.
                    // It always uses the first entry of mDevices, so that list must not be empty
                    // at this point.
                    if (delay && mSkuDetailsForAll.size() > 0) {
                        // Records that the user was sent to the purchase flow.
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

    @OnClick(R.id.category_views)
     void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }
    @OnClick(R.id.calendar_views)
     void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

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

    @OnClick(2131297051)
    void goFullScreen() {
        // Only an explicit landscape request switches back to portrait. Any other value, including
        // unspecified, switches to landscape.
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
     * Resets all four type buttons to the unselected look first, then highlights the one that
     * matches id. With an unknown id, no button is highlighted and mCurrentType keeps its previous
     * value.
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
        // The list is rebuilt with the current type even when it did not change, then the category
        // panel is closed.
        setCurrentDateByType(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    @OnClick(2131296354)
    void clickActionViewsDate() {
        // isExpand mirrors whether the calendar panel is open. Every change to the panel from this
        // button has to flip it too.
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            isExpand = true;
            expand(mCalendarViews, videoLayout);
            // Opening the calendar also resets the device arrow, so both arrows never point up
            // together.
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }
    }

    private Animation mCollapseAnimation;
    private Animation mExpandAnimation;
    /**
     * Loads a fresh animation on every call, so listeners do not pile up. The calendar becomes
     * visible only when the animation ends, and until then the day strips stay on screen.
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
                // While the month calendar is open, the month arrows replace both rows of day
                // strips.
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


}
