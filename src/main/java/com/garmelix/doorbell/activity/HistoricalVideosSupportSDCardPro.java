/*
 * Lists and plays back the video clips stored on a doorbell's SD card, one day at a time, with a
 * seven-day strip and a month calendar whose event days are marked. Requests go to the device
 * through DeviceCommands, and every answer comes back as a broadcast to EventReceiver.
 * EventReceiver parses the file list into mAllMessage, and filterAdapter then narrows it into
 * mCurrentShowMessage, the list the adapter shows. To play or save a clip, the code first checks
 * the cache; otherwise the device is told to upload the file, the endpoint broadcast creates an
 * SdCardDownloader, and that downloader's progress, completion and error callbacks drive the
 * download dialog and then playback. Only devices.get(0) is ever queried, so onCreate must finish
 * the activity before anything else runs when that list is empty.
 */
package com.garmelix.doorbell.activity;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.Range;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.HistoricalMsgForSDCard;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.BackFinishProgressDialog;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.ColorDividerDecoration;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.HistoryAdapter2;
import app.api.ServerApi;
import app.api.ValueListener;
import app.command.DeviceCommands;
import app.doorbell.history.SdCardDownloader;
import player.MediaPlayerHolder;
import player.PlaybackController;
import player.PlaybackListener;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the row listener (onItemClick, onDownloadMultiple) and the downloader listener
 * (onProgress, onComplete, onError). Each downloader callback passes through runOnUiThread before
 * it touches any view.
 */
public class HistoricalVideosSupportSDCardPro extends BaseActivity implements HistoryAdapter2.OnHistoryActionListener, SdCardDownloader.SdDownloadListener {

    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.day_1)
    TextView mDayTV1;
    @BindView(R.id.dot_1)
    View mDot1;
    @BindView(R.id.day_2)
    TextView mDayTV2;
    @BindView(R.id.dot_2)
    View mDot2;
    @BindView(R.id.day_bg)
    ImageView mDayBG1;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.progressbar)
    SeekBar mSeekBar;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.day_3)
    TextView mDayTV3;
    @BindView(R.id.dot_3)
    View mDot3;
    @BindView(R.id.day_bg_2)
    ImageView mDayBG2;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.day_views_1)
    RelativeLayout mDayViews1;
    @BindView(R.id.day_4)
    TextView mDayTV4;
    @BindView(R.id.dot_4)
    View mDot4;
    @BindView(R.id.day_5)
    TextView mDayTV5;
    @BindView(R.id.dot_5)
    View mDot5;
    @BindView(R.id.day_views_2)
    RelativeLayout mDayViews2;
    @BindView(R.id.day_bg_3)
    ImageView mDayBG3;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.day_views_3)
    RelativeLayout mDayViews3;
    @BindView(R.id.day_bg_4)
    ImageView mDayBG4;
    @BindView(R.id.action_device)
    TextView mTextViewName;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.day_views_4)
    RelativeLayout mDayViews4;
    @BindView(R.id.day_bg_5)
    ImageView mDayBG5;
    @BindView(R.id.loading)
    RelativeLayout mLoading;
    @BindView(R.id.day_views_5)
    RelativeLayout mDayViews5;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.day_6)
    TextView mDayTV6;
    @BindView(R.id.dot_6)
    View mDot6;
    @BindView(R.id.day_7)
    TextView mDayTV7;
    @BindView(R.id.dot_7)
    View mDot7;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.day_views_6)
    RelativeLayout mDayViews6;
    @BindView(R.id.day_bg_6)
    ImageView mDayBG6;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.day_views_7)
    RelativeLayout mDayViews7;
    @BindView(R.id.day_bg_7)
    ImageView mDayBG7;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.click_view)
    View mClickView;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.btn_right)
    TextView mRightBtn;
    /**
     * The adapter is built over mCurrentShowMessage itself, not a copy, so every change to that
     * list must be followed by notifyDataSetChanged.
     */
    HistoryAdapter2 mHisAdapter;
    List<Device> devices;
    LinearLayoutManager layoutManager;
    boolean isExpand = false;
    boolean isEdit = false;
    /**
     * Handler message ids. MSG_REFRESH_LOGIN re-pings the device every 8 seconds for as long as
     * the screen lives. MSG_QUERY_FIRST and MSG_QUERY_RETRY repeat the day query after 5 seconds,
     * and are removed as soon as any SD file reply arrives.
     */
    private final int MSG_REFRESH_LOGIN = 17;
    private final int MSG_QUERY_FIRST = 18;
    private final int MSG_QUERY_RETRY = 19;
    /**
     * Day being listed, always in the dashed yyyy-MM-dd form. The week strip strips the dashes and
     * compares the result with its yyyyMMdd dates, so any other format leaves no strip day
     * highlighted.
     */
    private String mSelectedDate;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LOGIN:
                    DeviceCommands.ping(PreferenceUtils.getString(HistoricalVideosSupportSDCardPro.this, "login_username", ""), devices.get(0).getSn());
                    // Re-posting from inside the handler turns this into an endless 8-second loop.
                    // Only removeCallbacksAndMessages in onDestroy stops it.
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LOGIN, 8000);
                    break;
                case MSG_QUERY_FIRST:
                    // Both query cases send the same page-0 listFiles request for mSelectedDate.
                    // They differ only in who schedules them: startDeviceSession's first run
                    // schedules the first query, and later device-state broadcasts schedule the
                    // retry.
                    DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, mSelectedDate);
                    break;
                case MSG_QUERY_RETRY:
                    DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, mSelectedDate);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Category applied by filterAdapter; it changes only through the four category buttons.
     */
    private TypeMode mCurrentType = TypeMode.All;
    /**
     * When non-null, filterAdapter keeps only messages whose serial equals this device's serial;
     * null keeps messages of every serial.
     */
    private Device mCurrentPlayDevice = null;
    /**
     * Set when a new-event broadcast opens the incoming screen. The next play press in state 1
     * then reopens the cached file with a new player instead of resuming the old one.
     */
    boolean _mIsFaultTelegram = false;
    boolean starConnect = false;
    EventReceiver eventReceiver;
    SurfaceHolder surfaceHolder;
    HistoricalMsg mPlayingMsg;
    Surface surface;
    CircleProgressBar progressBar;
    TextView progressText;
    TextView uploadText;
    ImageButton dialogClose;
    ImageView resultImage;
    private Animation expandAnimation, collapseAnimation;
    /**
     * Milliseconds between swaps of the percent label and the upload label. The loop in
     * startProgressThread advances uploadingTime in 100 ms ticks, so a swap happens roughly every
     * 50 ticks.
     */
    private final static int TIME_INTERVAL = 5 * 1000;
    Dialog mDownloadDialog;
    TextView savingText;
    ImageView arrowImage;
    HistoricalMsgForSDCard mSelectedHis;
    String mNewEventSn;
    SdCardDownloader mDownloader;
    AlertDialog mBusyDialog;
    private PlaybackController mPlayer;
    int mCalendarYear, mCalendarMonth;
    /**
     * Month, as "yyyy-MM", whose event-day reply is being awaited. The month reply builds each
     * event date from this value, so it must name the requested month before the reply is handled.
     */
    private String mMonthKey = "";
    // first month of the current month
    private String _mCurrentMonthStr = "";
    // month of the first day of the week strip, empty when it is the current month
    private String _mPreMonthStr = "";
    /**
     * Event dates ("yyyy-MM-dd") collected from month replies and handed to the calendar for
     * marking. Cleared together with the calendar marks before each month request.
     */
    List<String> mDateList = new ArrayList<>();
    /**
     * mFileNameFormat parses the date and time fields joined from a clip name. mMsgFormat is the
     * form stored on each message, used for display and for sorting. Locale.US keeps the digits
     * ASCII whatever the phone language is.
     */
    SimpleDateFormat mFileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    SimpleDateFormat mMsgFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    int _mFaultInt = 0;
    /**
     * Becomes true once the first day list has triggered the current month's event-day query. It
     * keeps that follow-up to a single run and stops further device-change retries from being
     * scheduled.
     */
    boolean _mIsLoadMonthFiles = false;
    boolean _mHasPlayMsg = false;
    long lastClickTime = 0;
    /**
     * While true, onPause closes the page. The new-event broadcast clears it so that opening the
     * incoming screen does not end this one, and onResume sets it back.
     */
    boolean isPause = true;
    /**
     * Remembers whether the pending download was a save request. _sPlayVideo reads it after the
     * download completes to decide between copying the file and playing it.
     */
    private boolean playFromLocal = false;
    /**
     * Name handed to the device for the upload and reused as the object key suffix for the
     * download. It is empty for firmware without named-download support.
     */
    private String videoName = "";
    boolean _mIsCalendarOpened = false;
    boolean _mIsGetEndpoint = false;
    /**
     * When true, onDestroy skips the standby command. It is set on the paths where the device
     * answered that it is busy.
     */
    boolean _mIsFinishActivity = false;
    boolean mCheckAll = false;
    /**
     * Checked messages still waiting to be deleted. mTempForDelete holds the batch currently sent
     * to the device, and that batch is removed from every list when the delete broadcast reports
     * success.
     */
    List<HistoricalMsgForSDCard> mCheckItems = new ArrayList<>();
    List<HistoricalMsgForSDCard> mTempForDelete = new ArrayList<>();
    boolean _mIsDownloadCanceled = false;
    boolean _mIsDownloadFailed = false;
    boolean _mIsUpLoading = false;
    int _mRetryCount = 0;
    boolean isUploadingC = true;
    int uploadingTime = 0;
    PlaybackCallback playbackCallback = new PlaybackCallback();
    private boolean tracking = false;
    /**
     * Both values are in milliseconds: the seek bar maximum is set to the duration, and the time
     * labels divide by 1000.
     */
    int playbackDuration;
    int playbackPosition;
    /**
     * Last state reported by the player, -1 until a player has reported one. playOrPause, the seek
     * bar and the control auto-hide all pick their behaviour from it.
     */
    int mPlay_status = -1;
    boolean videoFirstPlay = true;
    boolean isPausePlay = true;
    boolean _mIsDownLoadFile = false;
    boolean isSimulatedDownloadDialog = false;
    OSSClient oss = null;
    GetObjectRequest mRequest = null;
    File mFile = null;
    /**
     * Posted 3 seconds after playback starts or the controls are touched. It is removed whenever
     * the controls must stay up, such as while dragging the seek bar or after completion.
     */
    private Runnable hideControl = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Last video size used to fit the surface. The starting 1280x720 applies until
     * _sUpdateDataSurface receives another size.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Seven days ending today, oldest first, filled once by _sInitWeeklyDays. A count above zero
     * marks a day with events and shows its dot.
     */
    List<DayEvent> _mWeeklyDays = new ArrayList<>();
    // cover files start with this header before the image data
    byte[] thumb_head = new String("LiveHome").getBytes();
    /**
     * mAllMessage holds every clip parsed for the selected day. mCurrentShowMessage is the sorted,
     * filtered subset the adapter shows, and scroll positions index into it.
     */
    private List<HistoricalMsgForSDCard> mAllMessage = new ArrayList<>();
    private List<HistoricalMsgForSDCard> mCurrentShowMessage = new ArrayList<>();

    /**
     * Estimates how many rows fit by dividing the list height by the 93 dp row height and adding
     * one for a partly shown row, capped at the list size. It then starts a cover download for
     * each of those first rows not yet marked Downloaded. For example, a 930 px list at 3x density
     * gives 930 / 279 = 3, plus one, so 4 rows. Covers for rows further down are requested by the
     * scroll listener once scrolling stops.
     */
    private void findCoverForHistoryAdapter() {
        int itemNumber = mRecycleView.getHeight() / ScreenUtils.dpToPx(HistoricalVideosSupportSDCardPro.this, 93) + 1;
        itemNumber = mCurrentShowMessage.size() <= itemNumber ? mCurrentShowMessage.size() : itemNumber;
        for (int i = 0; i < itemNumber; i++) {
            if (mCurrentShowMessage.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                // The OSS key is the device's download folder followed by the cover name derived
                // from the clip's date and time fields.
                downloadCover(String.format("download/%s/", devices.get(0).getSn()) + mCurrentShowMessage.get(i).getCoverPicPathOSS(), mCurrentShowMessage.get(i));
            }
        }
    }

    /**
     * Cuts the tapped strip day's yyyyMMdd date at characters 4, 6 and 8 into yyyy-MM-dd. It
     * stores the result in mSelectedDate inside the log call, re-highlights the strip and reloads
     * that day's clips. Nothing happens until the strip holds all seven days.
     */
    private void _sDayViewClick(int position) {
        if (_mWeeklyDays.size() == 7) {
            DayEvent _mDayEv = _mWeeklyDays.get(position);
            String _mEvDate = _mDayEv.getDate();
            DebugLog.logDebug(">>>s", mSelectedDate = _mEvDate.substring(0, 4) + "-" + _mEvDate.substring(4, 6) + "-" + _mEvDate.substring(6, 8));
            _onWeeklyDaysUpdated();
            loadingSelectHistoryEvent(mSelectedDate);
        }
    }

    /**
     * Plays the cached copy if it is non-empty. Otherwise it opens the progress dialog, pauses any
     * playing clip, builds an OSS client from the endpoint and the credentials that
     * _sFetchOssConfig left in ApiUrls, and hands the request to mDownloader 2 seconds later.
     * mDownloader must already exist; the endpoint broadcast creates it right before calling here.
     */
    private void downloadFromOSS(final HistoricalMsg historicalMsg) {
        String cachePath = MediaFileUtils.cacheFilePath(HistoricalVideosSupportSDCardPro.this, historicalMsg);
        if (MediaFileUtils.isFileNonEmpty(cachePath)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback(cachePath);
                }
            }, 500);
        } else {
            showDownloadDialog(historicalMsg);

            if (mPlayer != null && mPlayer.isPlaying()) {
                isPausePlay = false;
                mPlayer.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            _mIsDownLoadFile = true;
            String endpoint = mPlayingMsg.getEndpoint();
            if (endpoint.contains("http://")) {
                endpoint = endpoint.replace("http://", "");
            }
            if (endpoint.contains("https://")) {
                endpoint = endpoint.replace("https://", "");
            }
            // The three ApiUrls fields receive, in this order, the access key id, the key secret
            // and the security token stored by _sFetchOssConfig. If that fetch has not finished
            // yet, the fields still hold their earlier contents.
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret,
                    ApiUrls.eventSecurityToken);
            oss = new OSSClient(HistoricalVideosSupportSDCardPro.this, endpoint, credentialProvider);
            String cacheFilePath = MediaFileUtils.cacheFilePath(HistoricalVideosSupportSDCardPro.this, historicalMsg);
            // The target file is created empty before the download and handed to the downloader.
            // The cancel and exit paths delete it again.
            mFile = new File(cacheFilePath);
            if (!mFile.exists()) {
                try {
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The object key is the device folder plus videoName, the same name the device was
            // given for the upload. The range asks for bytes starting at 0 up to the clip's
            // recorded file size.
            mRequest = new GetObjectRequest(historicalMsg.getBucket(), String.format("download/%s/", devices.get(0).getSn()) + videoName);
            mRequest.setRange(new Range(0, mPlayingMsg.getLength()));
            // The downloader starts 2 seconds later, while the dialog is already on screen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDownloader.prepareAndStart(oss, mRequest, mFile, String.format("download/%s/", devices.get(0).getSn()), videoName);
                }
            }, 2000);
        }
    }

    /**
     * Plays the collapse animation on the calendar panel and, only when the animation ends,
     * switches back to the week strip and hides the month arrows and the panel. Callers update
     * isExpand and the arrow icon themselves.
     */
    private void collapseView(final View view) {
        collapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.collapse);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        // clearAnimation cancels any animation still running on the panel, so an unfinished expand
        // does not apply its end actions after this collapse.
        view.clearAnimation();
        view.startAnimation(collapseAnimation);
    }

    /**
     * Copies the next batch of checked clips into mTempForDelete and asks the device to delete
     * those file names. When more than 15 are checked, the batch is the first 14; otherwise it is
     * all of them. Each successful delete broadcast removes the batch and calls this again until
     * mCheckItems is empty, so 20 checked files go out as 14 and then 6.
     */
    private void requestDeleteFiles() {
        mTempForDelete.clear();
        if (mCheckItems.size() > 15) {
            mTempForDelete.addAll(mCheckItems.subList(0, 14));
        } else {
            mTempForDelete.addAll(mCheckItems);
        }
        JSONArray files = new JSONArray();
        for (int i = 0; i < mTempForDelete.size(); i++) {
            files.put(mTempForDelete.get(i).getFileName());
        }
        DeviceCommands.deleteFiles(devices.get(0).getSn(), files);
    }

    /**
     * Plays straight from the cache when MediaFileUtils reports the cached file as non-empty and
     * complete. Otherwise it asks the device to upload the clip to cloud storage and asks the
     * server for the download, and the ACTION_DOWNLOAD_ENDPOINT broadcast then continues in
     * downloadFromOSS. isDownLoad is kept in playFromLocal so that a finished download is saved
     * instead of played.
     */
    private void _sGoToPlayOrPause(boolean isDownLoad) {
        playFromLocal = isDownLoad;
        if (MediaFileUtils.isFileNonEmpty(MediaFileUtils.cacheFilePath(this, mPlayingMsg)) && MediaFileUtils.isFileComplete(MediaFileUtils.cacheFilePath(this, mPlayingMsg), mPlayingMsg)) {
            _sPlayVideo(true);
        } else {
            // Firmware with named-download support gets an upload name made of the file name plus
            // the current millisecond time, so repeated requests for the same clip use different
            // keys. Older firmware gets an empty name.
            if (DoorbellApplication.supportsNamedDownload(devices.get(0).getCurrentFirmwareVer(), devices.get(0).getOem())) {
                videoName = mSelectedHis.getFileName() + "." + System.currentTimeMillis();
            } else {
                videoName = "";
            }
            DeviceCommands.downloadCloudFile(mSelectedHis.getSn(), mSelectedHis.getFileName(), devices.get(0).getEndpoint(), devices.get(0).getBucket(), videoName);
            // Gates the endpoint broadcast. The receiver acts on a reply only while this is set
            // and clears it before starting the download, so one request leads to one download.
            _mIsGetEndpoint = true;
            getEndpoint(mSelectedHis.getSn(), videoName);
        }
    }

    /**
     * For a save request, copies the cached file to its media location; otherwise starts playing
     * the cached file unless a player is already playing. If the download dialog is up and this is
     * not a save, the dialog switches to its done state after 10 ms and closes after 500 ms.
     */
    private void _sPlayVideo(boolean isDownLoad) {
        if (playFromLocal) {
            copyFile(isDownLoad);
        } else {

            // Returning here also skips the dialog handling at the end of this method.
            if (mPlayer != null && mPlayer.isPlaying()) return;
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                mImageViewPlayImg.setVisibility(View.GONE);
            }
            startPlayback(MediaFileUtils.cacheFilePath(this, mPlayingMsg));
        }
        if (mDownloadDialog != null && mDownloadDialog.isShowing() && !isDownLoad) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.INVISIBLE);
                    uploadText.setVisibility(View.INVISIBLE);
                    arrowImage.setVisibility(View.INVISIBLE);
                    resultImage.setVisibility(View.VISIBLE);
                    dialogClose.setVisibility(View.INVISIBLE);
                    savingText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDownloadDialog();
                }
            }, 500);
        }
    }

    /**
     * Mirror of collapseView. When the expand animation ends, the calendar panel and the month
     * arrows become visible and the week strip is hidden.
     */
    private void expandView(final View view) {
        expandAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.expand);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
            }
        });
        view.clearAnimation();
        view.startAnimation(expandAnimation);
    }

    /**
     * Closes the page after tidying up. It hides the loading overlay and, if the busy dialog was
     * open, marks the session so onDestroy sends no standby. If the download dialog of a download
     * is open, it releases the downloader, tells the device to stop uploading and deletes the
     * partial cache file, so that file is not later picked up by the non-empty cache check.
     */
    private void _sExitPage() {
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
        if (mBusyDialog != null && mBusyDialog.isShowing()) {
            mBusyDialog.dismiss();
            _mIsFinishActivity = true;
        }
        if (mDownloadDialog != null) {
            if (mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
                // The save dialog of an already cached clip has no download to stop, and its
                // cache file is complete.
                if (!isSimulatedDownloadDialog) {
                    mDownloader.release();
                    DeviceCommands.stopCloudFileDownload(mPlayingMsg.getDeviceSn());
                    // 删除掉临时下载文件
                    MediaFileUtils.deleteFile(MediaFileUtils.cacheFilePath(this, mPlayingMsg));
                }
                mLoading.setVisibility(View.GONE);
            }
        }
        finish();
    }

    /**
     * Loads the storage credentials used by downloadFromOSS into ApiUrls, and returns at once when
     * the device has no endpoint. When ToastUtils reports the cached record for this serial,
     * endpoint and source id as expired, the credentials are fetched from the server and cached in
     * preferences with Expiration converted to a timestamp. Otherwise the cached JSON is read
     * back.
     */
    private void _sFetchOssConfig() {
        String endpoint = devices.get(0).getEndpoint();
        if (endpoint == null) {
            return;
        }
        endpoint = endpoint.replaceAll("http://", "");
        HistoricalMsg mCurrent = new HistoricalMsg();
        mCurrent.setBucket(devices.get(0).getBucket());
        mCurrent.setOssFromId(1);
        mCurrent.setEndpoint(endpoint);
        mCurrent.setDeviceSn(devices.get(0).getSn());
        if (ToastUtils.isRecordExpired(mCurrent, this)) {
            ServerApi.Companion.getInstance().getStsToken(this, mCurrent.getEndpoint(), "" + mCurrent.getOssFromId(), new ValueListener() {
                @Override
                public void onChange(int resultCode, @Nullable Object content) {
                    String accessKey = "";
                    String secretKey = "";
                    String expire = "";
                    String token = "";
                    // A non-zero result leaves the earlier credentials in place, and a parse error
                    // inside the try is swallowed with the same effect.
                    if (resultCode == 0) {
                        try {
                            JSONObject object = ((JSONObject) content).getJSONObject("content");
                            if (object != null) {
                                if (object.has("AccessKeyId")) {
                                    accessKey = object.getString("AccessKeyId");
                                }
                                if (object.has("AccessKeySecret")) {
                                    secretKey = object.getString("AccessKeySecret");
                                }
                                if (object.has("Expiration")) {
                                    expire = object.getString("Expiration");
                                }
                                if (object.has("SecurityToken")) {
                                    token = object.getString("SecurityToken");
                                }
                                long expireTimes = ToastUtils.parseTimestamp(expire, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject result = new JSONObject();
                                result.put("AccessKeyId", accessKey);
                                result.put("AccessKeySecret", secretKey);
                                result.put("Expiration", expireTimes);
                                result.put("SecurityToken", token);
                                // Cache key is the serial, endpoint and source id concatenated;
                                // for example, serial "S1", endpoint "h" and id 1 give "S1h1".
                                PreferenceUtils.putString2(HistoricalVideosSupportSDCardPro.this, mCurrent.getDeviceSn() + mCurrent.getEndpoint() + mCurrent.getOssFromId(), result.toString());
                                // These static fields receive the access key id, the secret and
                                // the token, in the order downloadFromOSS passes them to the
                                // credential provider.
                                ApiUrls.eventAccessKeyId = accessKey;
                                ApiUrls.eventAccessKeySecret = secretKey;
                                ApiUrls.eventSecurityToken = token;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } else {
            // A missing or unparsable entry throws JSONException, which leaves the ApiUrls fields
            // unchanged.
            String result = PreferenceUtils.getString(HistoricalVideosSupportSDCardPro.this, mCurrent.getDeviceSn() + mCurrent.getEndpoint() + mCurrent.getOssFromId(), "");
            String accessKey = "";
            String secretKey = "";
            String token = "";
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("AccessKeyId")) {
                    accessKey = object.getString("AccessKeyId");
                }
                if (object.has("AccessKeySecret")) {
                    secretKey = object.getString("AccessKeySecret");
                }
                if (object.has("SecurityToken")) {
                    token = object.getString("SecurityToken");
                }
                ApiUrls.eventAccessKeyId = accessKey;
                ApiUrls.eventAccessKeySecret = secretKey;
                ApiUrls.eventSecurityToken = token;
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Starts a separate DownLoadCover for every call. Callers skip messages already marked
     * Downloaded before calling.
     */
    public void downloadCover(String fileName, HistoricalMsgForSDCard historicalMsg) {
        DownLoadCover downLoadCover = new DownLoadCover(HistoricalVideosSupportSDCardPro.this, fileName, historicalMsg);
        downLoadCover.start();
    }

    /**
     * Keeps the surface and its holder once the surface exists. startPlayback hands surfaceHolder
     * to the player, so playback started before creation passes null.
     */
    private void _sInitSurface() {
        mSF.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
            }
        });
    }

    /**
     * A tap on a calendar day selects that day. Paging the calendar to another month reloads that
     * month's event marks.
     */
    private void _sInitCalendarClickEvent() {
        mCalendar.setOnCalendarClickListener((row, col, dateFormat) -> onCalendarDayClick(row, col, dateFormat));
        mCalendar.setOnCalendarDateChangedListener((year, month, day) -> onCalendarDateChanged(year, month, day));
    }

    /**
     * Sizes the player to 16:9 of the screen width (a 1080 px wide screen gives 607 px), builds
     * the list and sets today as the starting date. _mCurrentMonthStr is captured while
     * mSelectedDate still holds only "yyyy-MM", before the day is appended.
     */
    private void _sInitListAndLayout() {
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        params.height = screenWidth * 9 / 16;
        mPlayViews.setLayoutParams(params);

        mHisAdapter = new HistoryAdapter2(this, devices.get(0), mCurrentShowMessage, this, DoorbellApplication.supportsCoverThumbnail(devices.get(0).getCurrentFirmwareVer(), devices.get(0).getOem()));
        mRecycleView.setLayoutManager((layoutManager = new LinearLayoutManager(this)));
        mRecycleView.addItemDecoration(new ColorDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setAdapter(mHisAdapter);
        if (DoorbellApplication.supportsCoverThumbnail(devices.get(0).getCurrentFirmwareVer(), devices.get(0).getOem())) {
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // When scrolling stops, covers are requested for every visible row not yet
                    // downloaded. If the first and last visible positions are the same, the
                    // difference is 0 and nothing is requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        int itemCount = lastVisible - firstVisible;
                        if (itemCount > 0) {
                            for (int i = firstVisible; i <= lastVisible; i++) {
                                if (mCurrentShowMessage.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                    downloadCover(String.format("download/%s/", devices.get(0).getSn()) + mCurrentShowMessage.get(i).getCoverPicPathOSS(), mCurrentShowMessage.get(i));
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
        }

        // Builds today as yyyy-MM-dd with zero padding; month 3 and day 7 become "-03" and "-07".
        Calendar calendar = Calendar.getInstance(Locale.US);
        mSelectedDate = "" + calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            mSelectedDate += "-0" + month;
        } else {
            mSelectedDate += "-" + month;
        }
        _mCurrentMonthStr = mSelectedDate;

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            mSelectedDate += "-0" + day;
        } else {
            mSelectedDate += "-" + day;
        }
        // Month shown in the calendar, numbered 1 to 12, unlike Calendar.MONTH, which starts at 0.
        mCalendarYear = calendar.get(Calendar.YEAR);
        mCalendarMonth = calendar.get(Calendar.MONTH) + 1;
        // _sRefreshDates writes year/month into mDateTitle, so the full date is written after it
        // and overrides it.
        _sRefreshDates();
        mDateTitle.setText(mSelectedDate.replace("-", "/"));
        _sInitCalendarClickEvent();
        // The strip must be filled before _onWeeklyDaysUpdated, which draws nothing unless it
        // holds seven days. _sInitWeeklyDays also reads _mCurrentMonthStr, set above.
        _sInitWeeklyDays();
        _onWeeklyDaysUpdated();
        // Only the owner sees the select button, which is the way into edit mode and deletion.
        mRightBtn.setVisibility(devices.get(0).isOwner() ? View.VISIBLE : View.GONE);
        // The ring and motion category buttons are hidden when the device lacks those inputs.
        if (!devices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Builds a fresh MediaPlayerHolder for every playback start and attaches the shared
     * playbackCallback. The new holder replaces mPlayer without releasing the old one; onItemClick
     * releases the old player before choosing a new clip.
     */
    private void initializePlaybackController() {
        MediaPlayerHolder mMediaPlayerHolder = new MediaPlayerHolder(this);
        Log.d(">>>:HPlayback_2", "initializePlaybackController: created MediaPlayerHolder");
        mMediaPlayerHolder.setProgressCallback(playbackCallback);
        mPlayer = mMediaPlayerHolder;
        Log.d(">>>:HPlayback_2", "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    /**
     * Seek bar values are playback milliseconds. Dragging pauses the player and sets tracking, so
     * progress callbacks stop moving the thumb, and each user change seeks. On release the player
     * seeks again and resumes, and the 3-second hide is re-armed only in state 0.
     */
    private void _sInitSeekBar() {

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressSeek = 0;

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Every change, including those made by updateProgress, updates playbackPosition;
                // only user changes seek.
                if (mPlayingMsg == null || mPlayer == null) return;
                playbackPosition = progress;
                if (fromUser) {
                    progressSeek = progress;
                    mPlayer.seekTo(progressSeek);
                    mTimePro.setText(AppUtils.formatHoursMinutes(progressSeek / 1000.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                if (mPlayingMsg == null || mPlayer == null) return;
                tracking = true;
                mPlayer.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                mHandler.removeCallbacks(hideControl);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (mPlayingMsg == null || mPlayer == null) return;
                tracking = false;
                mPlayer.seekTo(progressSeek);
                mPlayer.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                mTimePro.setText(AppUtils.formatHoursMinutes(progressSeek / 1000.0f));
                if (mPlay_status == 0) {
                    mHandler.postDelayed(hideControl, 3000);
                }
            }
        });
    }

    /**
     * True when every shown message is checked, and also true for an empty list.
     */
    private boolean _sCheckIsAllChecked() {
        for (HistoricalMsgForSDCard historicalMsg : mCurrentShowMessage) {
            if (!historicalMsg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    private void dismissDownloadDialog() {
        mDownloadDialog.dismiss();
    }

    private static void onMsgFetchEndpoint(int result, Object content) {
        if (result == 0) {
            try {
                JSONObject ret = (JSONObject) content;
                final int resultCode = ret.getInt("resultCode");
                ret = ret.getJSONObject("content");
                JSONObject ossConfig = ret.getJSONObject("oss_config");
                int ossFromId = ossConfig.getInt("ossFromId");
                String endpoint = ossConfig.getString("endpoint");
                String bucket = ossConfig.getString("bucket");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dateFormat becomes mSelectedDate directly, so the calendar must report dates in the dashed
     * yyyy-MM-dd form.
     */
    private void onCalendarDayClick(int row, int col, String dateFormat) {
        mSelectedDate = dateFormat;
        _onWeeklyDaysUpdated();
        loadingSelectHistoryEvent(dateFormat);
    }

    /**
     * Month paging records the shown month, requests its event days and refreshes the month
     * labels. loadMonthForCalendarEvent does not set mMonthKey, but _sRefreshDates does so right
     * after, before any reply can be handled on the main thread.
     */
    private void onCalendarDateChanged(int year, int month, int day) {
        mCalendarYear = year;
        mCalendarMonth = month;
        mLoading.setVisibility(View.VISIBLE);
        loadMonthForCalendarEvent();
        _sRefreshDates();
    }

    /**
     * Completion path of the downloader. With false, a save request ends in a toast rather than
     * the animated dialog, and the download dialog moves to its done state and closes.
     */
    private void playOldFile() {
        _sPlayVideo(false);
    }

    /**
     * Switches the download dialog to its failure look with a close button and shows a connection
     * error toast. Setting _mIsUpLoading ends the label-swap loop in startProgressThread.
     */
    private void showDownloadedDialog() {
        _mIsDownloadFailed = true;
        _mIsUpLoading = true;
        progressText.setVisibility(View.INVISIBLE);
        uploadText.setVisibility(View.INVISIBLE);
        resultImage.setImageResource(R.mipmap.download_dialog_error);
        resultImage.setVisibility(View.VISIBLE);
        dialogClose.setVisibility(View.VISIBLE);
        savingText.setText(R.string.ota_downlaod_failed);
        ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.playback_connect_error, Toast.LENGTH_LONG);
        if (!_mIsDownloadFailed && mDownloadDialog != null && mDownloadDialog.isShowing()) {
            progressBar.setProgress(0);
            _mIsDownloadFailed = true;
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the downloader's percentage only while the dialog is up and a clip is selected.
     * Progress that arrives after the dialog closes is ignored.
     */
    private void setDownPrecent(int result) {
        if (mDownloadDialog != null && mDownloadDialog.isShowing() && mPlayingMsg != null) {
            progressBar.setProgress(result);
            progressText.setText(result + "%");
        }
    }

    /**
     * Orders messages newest first by parsing their stored times. Equal times, or an unparsable
     * time, return 0.
     */
    private int compareByTime(HistoricalMsgForSDCard o1, HistoricalMsgForSDCard o2) {
        try {
            return mMsgFormat.parse(o2.getTime()).compareTo(mMsgFormat.parse(o1.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void closeDownloadDialog(View v) {
        mDownloadDialog.dismiss();
    }

    /**
     * Close-button path. It stops the device upload and the downloader at once; 150 ms later it
     * resets the progress labels and deletes the partial cache file.
     */
    private void cancelDownload(final HistoricalMsg historicalMsg, View view) {
        mDownloadDialog.dismiss();
        mLoading.setVisibility(View.VISIBLE);
        DeviceCommands.stopCloudFileDownload(mPlayingMsg.getDeviceSn());
        mDownloader.release();
        mDownloader.closeFile();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressText.setText("0%");
                uploadText.setText("0%");
                MediaFileUtils.deleteFile(MediaFileUtils.cacheFilePath(HistoricalVideosSupportSDCardPro.this, historicalMsg));
                _mIsDownloadCanceled = true;
            }
        }, 150);
    }

    /**
     * Only one busy dialog is shown at a time. OK closes the page and marks it so onDestroy sends
     * no standby; a touch outside only dismisses the dialog.
     */
    private void showBusyConfirmDialog() {
        if (mBusyDialog != null && mBusyDialog.isShowing()) return;
        mBusyDialog = new AlertDialog.Builder(HistoricalVideosSupportSDCardPro.this).create();
        mBusyDialog.setMessage(getString(R.string.device_busy));
        mBusyDialog.setButton(DialogInterface.BUTTON_POSITIVE, HistoricalVideosSupportSDCardPro.this.getString(R.string.OK), (dialog, which) -> {
            mBusyDialog.dismiss();
            _mIsFinishActivity = true;
            finish();
        });
        mBusyDialog.setCanceledOnTouchOutside(true);
        mBusyDialog.show();
    }

    /**
     * Background loop that ticks every 100 ms while the download dialog is showing and no failure
     * has been flagged, swapping which label is visible every TIME_INTERVAL. View changes inside
     * the loop go through runOnUiThread.
     */
    private void startProgressThread() {

        uploadingTime = 0;
        new Thread() {
            @Override
            public void run() {
                while (mDownloadDialog != null && mDownloadDialog.isShowing() && !_mIsUpLoading) {
                    try {
                        // switch between the progress and the upload label every interval
                        if (uploadingTime >= TIME_INTERVAL) {
                            runOnUiThread(() -> {
                                if (isUploadingC) {
                                    progressText.setVisibility(View.VISIBLE);
                                    uploadText.setVisibility(View.INVISIBLE);
                                } else {
                                    progressText.setVisibility(View.INVISIBLE);
                                    uploadText.setVisibility(View.VISIBLE);
                                }
                                isUploadingC = !isUploadingC;
                            });
                            // Resetting the counter starts the next 5-second period.
                            uploadingTime = 0;
                        } else {
                            uploadingTime += 100;
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!_mIsUpLoading) {
                    progressText.setVisibility(View.INVISIBLE);
                    uploadText.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
    }

    /**
     * Builds the 200 dp square progress dialog for SD downloads and keeps its views in fields that
     * the progress, done and failure handlers update, then starts the label thread. If a dialog is
     * already showing, it returns and keeps the current views. Both flags are reset before show so
     * the thread's loop condition holds.
     */
    private void showDownloadDialog(final HistoricalMsg historicalMsg) {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            return;
        }
        mDownloadDialog = new Dialog(HistoricalVideosSupportSDCardPro.this, R.style.tips_dialog);
        mDownloadDialog.setCancelable(false);
        isSimulatedDownloadDialog = false;
        _mIsDownloadCanceled = false;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(HistoricalVideosSupportSDCardPro.this).inflate(R.layout.dialog_download_video_for_sd_new, null);
        mDownloadDialog.setContentView(layout);
        Window w = mDownloadDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        w.setAttributes(lp);
        w.setGravity(Gravity.CENTER);
        progressBar = layout.findViewById(R.id.progress_bar);
        progressText = layout.findViewById(R.id.progress_tv);
        uploadText = layout.findViewById(R.id.progress_upload);
        dialogClose = layout.findViewById(R.id.dialog_close);
        resultImage = layout.findViewById(R.id.download_result_img);
        savingText = layout.findViewById(R.id.saving);
        arrowImage = layout.findViewById(R.id.download_arrow);
        // Close cancels the whole download of this clip, not just the dialog.
        dialogClose.setOnClickListener(v -> cancelDownload(historicalMsg, v));
        _mIsDownloadFailed = false;
        _mIsUpLoading = false;
        mDownloadDialog.show();
        startProgressThread();
    }

    /**
     * Collapses the calendar, then toggles edit mode only when something is shown. The edit flag
     * is set on every parsed message, including ones hidden by the category filter, so switching
     * category keeps the mode. The bottom bar and the button label follow isEdit even when nothing
     * was toggled.
     */
    private void _sToggleEditMode() {
        if (isExpand) {
            isExpand = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (mCurrentShowMessage.size() > 0) {
            isEdit = !isEdit;
            for (HistoricalMsgForSDCard his : mAllMessage) {
                his.setEditMode(isEdit);
            }
            mHisAdapter.setSelectMode(isEdit);
            mHisAdapter.notifyDataSetChanged();
        }
        if (isEdit) {
            mEditViews.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.cancel);
        } else {
            mRightBtn.setText(R.string.tv_select);
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Animated fill used after a save from the cache. Each call shows progress+10 and schedules
     * the next call after 50 ms, so from 0 it shows 10, 20 … 100 over about half a second. It then
     * shows the done state and a toast, and dismisses the dialog 500 ms later.
     */
    private void animateDownloadProgress(int progress) {
        final int current = progress + 10;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(current);
                progressText.setText(current + "%");
            }
        });
        if (current < 100) {
            mHandler.postDelayed(() -> animateDownloadProgress(current), 50);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    dialogClose.setVisibility(View.GONE);
                    savingText.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
                }
            });
            mHandler.postDelayed(() -> mDownloadDialog.dismiss(), 500);
        }
    }

    /**
     * One receiver handles file lists, the endpoint reply, finish requests, device changes, delete
     * results and new-event notices, and onDestroy unregisters it. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SD_FILES);
        filter.addAction(DoorbellApplication.ACTION_DOWNLOAD_ENDPOINT);
        filter.addAction("ACTION_FINISH_ACTIVITY");
        filter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS);
        filter.addAction(DoorbellApplication.ACTION_DELETE_FILES);
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        ContextCompat.registerReceiver(this, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Save path. It copies the cached clip to its media location only if no copy exists there yet,
     * and marks the row as downloaded. It then shows the animated dialog (isDownLoad) or a toast.
     * When a copy already exists, it is left untouched and the success message still appears.
     */
    private void copyFile(boolean isDownLoad) {
        File file = new File(MediaFileUtils.videoFilePath(mPlayingMsg));
        if (!file.exists()) {
            MediaFileUtils.copyToGallery(this, new File(MediaFileUtils.cacheFilePath(this, mPlayingMsg)), file);
            mSelectedHis.setHasDownload(true);
            mHisAdapter.notifyDataSetChanged();
        }
        if (isDownLoad) {
            showDownloadDialog();
        } else {
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
        }
    }

    /**
     * Fills the strip with today and the six days before it, oldest first: entry i is today minus
     * (6 - i) days. When entry 0 falls in another month, its "yyyy-MM" is kept in _mPreMonthStr so
     * that month's event days are requested too; otherwise _mPreMonthStr stays empty. It appends
     * without clearing, so it must run only once.
     */
    void _sInitWeeklyDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new Date());
            // A fresh Calendar on each pass keeps every offset relative to today rather than to
            // the previous entry.
            calendar.add(Calendar.DATE, -(6 - i));
            Date date = calendar.getTime();
            String formatDate = sdf.format(date);
            if (i == 0) {
                SimpleDateFormat defaultFomator = new SimpleDateFormat("yyyy-MM", Locale.US);
                _mPreMonthStr = defaultFomator.format(date);
                if (_mPreMonthStr.equals(_mCurrentMonthStr)) {
                    _mPreMonthStr = "";
                }
                DebugLog.logDebug("mPreMonthStr", "mPreMonthStr=" + _mPreMonthStr + " _mCurrentMonthStr=" + _mCurrentMonthStr);
            }
            DayEvent _mDayEv = new DayEvent();
            _mDayEv.setDate(formatDate);
            _mWeeklyDays.add(_mDayEv);
        }
    }

    /**
     * Sends the download request to the server. The download itself continues when the
     * ACTION_DOWNLOAD_ENDPOINT broadcast arrives.
     */
    private void getEndpoint(String sn, String videoName) {
        ServerApi.Companion.getInstance().getDeviceOssConfig(this, videoName, sn, (result, content) -> onMsgFetchEndpoint(result, content));
    }

    /**
     * Requests the event days of the calendar's month as "yyyy-MM" with a padded month. Clearing
     * mDateList and the marks first means the reply repaints only this month.
     */
    private void loadMonthForCalendarEvent() {
        String tem = mCalendarYear + "-";
        if (mCalendarMonth < 10) {
            tem = tem + "0" + mCalendarMonth;
        } else {
            tem = tem + mCalendarMonth;
        }
        mDateList.clear();
        mCalendar.clearMarks();
        DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, tem);
    }

    /**
     * Writes the calendar month as "yyyy/MM" into the calendar header and the top title, and sets
     * mMonthKey to "yyyy-MM". Month 4 gives "/04" and "-04".
     */
    private void _sRefreshDates() {
        if (mCalendarMonth < 10) {
            mCalendarDate.setText(mCalendarYear + "/0" + mCalendarMonth);
            mMonthKey = mCalendarYear + "-0" + mCalendarMonth;
            mDateTitle.setText(mCalendarYear + "/0" + mCalendarMonth);
        } else {
            mCalendarDate.setText(mCalendarYear + "/" + mCalendarMonth);
            mMonthKey = mCalendarYear + "-" + mCalendarMonth;
            mDateTitle.setText(mCalendarYear + "/" + mCalendarMonth);
        }
    }

    /**
     * Resets the list and the calendar panel, shows loading and asks the device for page 0 of the
     * selected day. It reads the field mSelectedDate, not its parameter, so callers must set the
     * field first.
     */
    private void loadingSelectHistoryEvent(String selectedDate) {
        mDateTitle.setText(mSelectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        mAllMessage.clear();
        mCurrentShowMessage.clear();
        mLoading.setVisibility(View.VISIBLE);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;
        DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, mSelectedDate);
    }

    /**
     * The first call lists the selected day, pings the device and starts the 8-second ping loop,
     * plus a delayed first query for devices that need retries. Later calls come from
     * device-state broadcasts. They schedule a single 5-second retry only when the device reports
     * status 2 and mode 3 and the month query has not yet run. synchronized together with
     * starConnect keeps the first block to one run.
     */
    private synchronized void startDeviceSession() {
        if (!starConnect) {
            DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, mSelectedDate);
            DeviceCommands.ping(PreferenceUtils.getString(HistoricalVideosSupportSDCardPro.this, "login_username", ""), devices.get(0).getSn());
            starConnect = true;
            mHandler.sendEmptyMessage(MSG_REFRESH_LOGIN);
            if (DoorbellApplication.needsRetryQuery(devices.get(0))) {
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_FIRST, 5000);
            }
        } else {
            if (devices.get(0).getStatus() == 2 && devices.get(0).getMode() == 3 && !_mIsLoadMonthFiles) {
                if (!mHandler.hasMessages(MSG_QUERY_RETRY)) {
                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_RETRY, 5000);
                }
            }
        }
    }

    /**
     * Sorts all messages newest first and rebuilds the shown list by category, and by
     * mCurrentPlayDevice when it is set; All keeps every type. With thumbnail support, it also
     * preselects the newest shown clip as mPlayingMsg, so the play button can start it, and shows
     * that clip's cover if it is already downloaded. Finally it flags the selected row and updates
     * the count label.
     */
    private void filterAdapter(TypeMode typeMode) {
        Collections.sort(mAllMessage, (o1, o2) -> compareByTime(o1, o2));
        mCurrentShowMessage.clear();
        if (mAllMessage != null && mAllMessage.size() > 0) {
            for (HistoricalMsgForSDCard i : mAllMessage) {
                switch (typeMode) {
                    case All:
                        if (mCurrentPlayDevice != null) {
                            if (i.getSn().equals(mCurrentPlayDevice.getSn())) {
                                mCurrentShowMessage.add(i);
                            }
                        } else {
                            mCurrentShowMessage.add(i);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (mCurrentPlayDevice != null) {
                            if (i.getSn().equals(mCurrentPlayDevice.getSn()) && i.getType() == typeMode) {
                                mCurrentShowMessage.add(i);
                            }
                        } else {
                            if (i.getType() == typeMode) {
                                mCurrentShowMessage.add(i);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (DoorbellApplication.supportsCoverThumbnail(devices.get(0).getCurrentFirmwareVer(), devices.get(0).getOem())) {
            findCoverForHistoryAdapter();
            if (mCurrentShowMessage != null && mCurrentShowMessage.size() > 0) {
                _mHasPlayMsg = true;
                mSelectedHis = mCurrentShowMessage.get(0);
                mPlayingMsg = new HistoricalMsg();
                mPlayingMsg.setDeviceSn(mSelectedHis.getSn());
                mPlayingMsg.setBucket(mSelectedHis.getBucket());
                // The playing message's file name is "download/<serial>/<name>". deleteChecked
                // matches checked names against it with contains.
                mPlayingMsg.setFileName(String.format("download/%s/%s", mSelectedHis.getSn(), mSelectedHis.getFileName()));
                mPlayingMsg.setEndpoint(mSelectedHis.getEndPoint());
                mPlayingMsg.setDuration(mSelectedHis.getDuration());
                mPlayingMsg.setTime(mSelectedHis.getTime());
                mPlayingMsg.setDeviceName(devices.get(0).getName());
                mPlayingMsg.setLength(mSelectedHis.getFileSize());
                mPlayingMsg.setType(mSelectedHis.getType());
                mPlayingMsg.setpKey("");
                mDuration.setText(AppUtils.formatHoursMinutes(mPlayingMsg.getDuration() / 1000L));
                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mSelectedHis.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] data = AppUtils.readFileBytes(mSelectedHis.getCoverPicPath());
                    if (data != null) {
                        Bitmap bitmap;
                        // Cover files carry the thumb_head bytes before the image, so decoding
                        // starts after them. A 100-byte file with the 8-byte header decodes 92
                        // bytes from offset 8.
                        bitmap = BitmapFactory.decodeByteArray(data, thumb_head.length, data.length - thumb_head.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                    if (ProgressDialogs.isShowing()) {
                        ProgressDialogs.dismiss();
                    }
                }
            }

        }
        try {
            if (mCurrentShowMessage != null && mCurrentShowMessage.size() > 0 && mSelectedHis != null) {
                for (int index = 0; index < mCurrentShowMessage.size(); index++) {
                    // hasClick is true only for the row equal to mSelectedHis under the bean's
                    // equals.
                    mCurrentShowMessage.get(index).setHasClick(mSelectedHis.equals(mCurrentShowMessage.get(index)));
                }
            }
        } catch (Exception e) {

        }
        int tempCount = 0;
        if (mCurrentShowMessage != null) {
            tempCount = mCurrentShowMessage.size();
        }
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), tempCount));
        mHisAdapter.notifyDataSetChanged();
    }

    /**
     * Writes each strip day's number without a leading zero ("07" becomes 7) and shows a dot where
     * events were found. Dots are only switched on here, never off. Then it highlights the
     * selected day.
     */
    private void _onWeeklyDaysUpdated() {
        if (_mWeeklyDays.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(_mWeeklyDays.get(0).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
            }
            mDayTV2.setText("" + Integer.parseInt(_mWeeklyDays.get(1).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
            }
            mDayTV3.setText("" + Integer.parseInt(_mWeeklyDays.get(2).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
            }
            mDayTV4.setText("" + Integer.parseInt(_mWeeklyDays.get(3).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
            }
            mDayTV5.setText("" + Integer.parseInt(_mWeeklyDays.get(4).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
            }
            mDayTV6.setText("" + Integer.parseInt(_mWeeklyDays.get(5).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
            }
            mDayTV7.setText("" + Integer.parseInt(_mWeeklyDays.get(6).getDate().substring(6, 8)));
            if (_mWeeklyDays.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
            }
            _sRefreshDateViewStatus();
        }
    }

    /**
     * Resets all seven days to unselected, then highlights the one whose date equals mSelectedDate
     * without dashes and hides its dot. A selected date outside the strip leaves nothing
     * highlighted.
     */
    private void _sRefreshDateViewStatus() {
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
            if (!TextUtils.isEmpty(mSelectedDate) && mSelectedDate.replace("-", "").equals(_mWeeklyDays.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        mDot3.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                        mDot4.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        mDot5.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        mDot6.setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                        mDot7.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On completion, parks the seek bar at the end, because playbackPosition was just set to the
     * duration. It shows the full duration and keeps the controls up by cancelling the auto-hide.
     */
    private void _onMsgPlayCompleted() {
        mHandler.removeCallbacks(hideControl);
        videoFirstPlay = true;
        isPausePlay = false;
        mSeekBar.setProgress(playbackPosition);
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        if (mPlayingMsg != null) {
            mTimePro.setText(AppUtils.formatHoursMinutes(mPlayingMsg.getDuration() / 1000L));
        }
        showControls();
    }

    private void hideControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls and restarts the 3-second hide timer only in state 0; in any other state
     * the controls stay visible.
     */
    private void _sResetPlayStatus() {
        showControls();
        mHandler.removeCallbacks(hideControl);
        if (mPlay_status == 0) {
            mHandler.postDelayed(hideControl, 3000);
        }
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. windowWidth
     * starts as the decor width and windowHeight as the decor height; they are swapped
     * when the decor's shape disagrees with the current orientation. Example: a 1280x720 clip in a
     * 1080x2200 portrait window has window ratio 0.49, below 1.78, so the height becomes 1080 /
     * 1.78 = 607 and the surface is 1080x607.
     */
    private void _sUpdateDataSurface(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // An area of 0 or 1 skips the resize, which also avoids dividing by a zero height.
        if (videoWidth * videoHeight <= 1) return;

        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();

        boolean isOrientationPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((windowWidth > windowHeight && isOrientationPortrait) || (windowWidth < windowHeight && !isOrientationPortrait)) {
            int temp = windowHeight;
            windowHeight = windowWidth;
            windowWidth = temp;
        }
        int newWidth = videoWidth;
        int newHeight = videoHeight;
        float aspectRatio = newWidth / (float) newHeight;
        float windowRatio = windowWidth / (float) windowHeight;

        if (windowRatio < aspectRatio) {
            windowHeight = (int) (windowWidth / aspectRatio);
        } else {
            windowWidth = (int) (windowHeight * aspectRatio);
        }
        // The surface buffer keeps the video's own size; only the view's layout size is scaled.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(newWidth, newHeight);
        }
        ViewGroup.LayoutParams params = mSF.getLayoutParams();
        params.width = windowWidth;
        params.height = windowHeight;
        mSF.setLayoutParams(params);
        mSF.invalidate();
    }

    /**
     * Dialog for saving a clip that is already cached. It uses the non-SD layout and is driven by
     * animateDownloadProgress instead of real progress, and its close button only dismisses it. If
     * a dialog is already showing, it returns without building one.
     */
    private void showDownloadDialog() {
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            return;
        }
        mDownloadDialog = new Dialog(HistoricalVideosSupportSDCardPro.this, R.style.tips_dialog);
        mDownloadDialog.setCancelable(false);
        isSimulatedDownloadDialog = true;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(HistoricalVideosSupportSDCardPro.this).inflate(R.layout.dialog_download_video_new, null);
        mDownloadDialog.setContentView(layout);
        Window w = mDownloadDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        w.setAttributes(lp);
        w.setGravity(Gravity.CENTER);
        progressBar = layout.findViewById(R.id.progress_bar);
        progressText = layout.findViewById(R.id.progress_tv);
        dialogClose = layout.findViewById(R.id.dialog_close);
        savingText = layout.findViewById(R.id.saving);
        resultImage = layout.findViewById(R.id.download_result_img);
        dialogClose.setOnClickListener(v -> closeDownloadDialog(v));
        mDownloadDialog.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animateDownloadProgress(0);
            }
        });
    }

    /**
     * Collects the checked rows and, unless one of them is the clip now playing, shows loading and
     * starts the batched delete. With nothing checked, it shows a hint toast instead.
     */
    void deleteChecked() {
        mCheckItems.clear();
        for (HistoricalMsgForSDCard historicalMsg : mCurrentShowMessage) {
            if (historicalMsg.isCheck()) {
                mCheckItems.add(historicalMsg);
            }
        }
        if (mCheckItems != null && mCheckItems.size() > 0) {
            boolean state = false;
            JSONArray files = new JSONArray();
            for (int i = 0; i < mCheckItems.size(); i++) {
                files.put(mCheckItems.get(i).getFileName());
                try {
                    if (mPlayingMsg != null && mPlayer != null && mPlayer.isPlaying()) {
                        // A checked name counts as playing when it appears inside the playing
                        // message's "download/<serial>/<name>" path.
                        if (mPlayingMsg.getFileName().contains(mCheckItems.get(i).getFileName())) {
                            state = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (state) {
                ToastUtils.showToastById(this, R.string.message_play_del, Toast.LENGTH_SHORT);
            } else {
                mLoading.setVisibility(View.VISIBLE);
                requestDeleteFiles();
            }

        } else {
            ToastUtils.showToastById(this, R.string.message_delete_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Resets all four category buttons to unselected, highlights the tapped one, stores its
     * TypeMode and re-filters. The category panel closes afterwards.
     */
    void _sOnDeviceChanged(int viewId) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        switch (viewId) {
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
        filterAdapter(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    /**
     * Creates a new player for the file, shows it on the current surface holder and starts it. The
     * controls appear and auto-hide after 3 seconds.
     */
    void startPlayback(String filePath) {
        DebugLog.logDebug("下载完成", "开始播放4");
        initializePlaybackController();
        DebugLog.logDebug("下载完成", "开始播放5");
        mPlayer.setDataSource(filePath);
        mPlayer.setDisplay(surfaceHolder);
        mPlayer.play();
        showControls();
        mHandler.postDelayed(hideControl, 3000);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        _sOnDeviceChanged(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        _sOnDeviceChanged(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        _sOnDeviceChanged(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        _sOnDeviceChanged(R.id.type_pir);
    }

    /**
     * A tap on the date bar toggles the calendar panel. The first opening also loads the month's
     * event days; later openings reuse the marks already set.
     */
    @OnClick(R.id.action_date_views)
    void clickActionViewsDate() {
        if (isExpand) {
            isExpand = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            isExpand = true;
            expandView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
            if (!_mIsCalendarOpened) {
                _mIsCalendarOpened = true;
                if (mCalendarMonth < 10) {
                    mMonthKey = mCalendarYear + "-0" + mCalendarMonth;
                } else {
                    mMonthKey = mCalendarYear + "-" + mCalendarMonth;
                }
                mLoading.setVisibility(View.VISIBLE);
                loadMonthForCalendarEvent();
            }
        }
    }

    @OnClick(R.id.calendar_views)
    void clickCalendarViewsBG() {
        mCalendarViews.setVisibility(View.INVISIBLE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Asks for confirmation; the device deletion itself starts in deleteChecked.
     */
    @OnClick(R.id.delete)
    void clickDelete() {
        final AlertDialog dialog = new AlertDialog.Builder(HistoricalVideosSupportSDCardPro.this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deleteChecked();
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets every shown row to the same checked state; rows hidden by the category filter keep
     * their own state.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        mCheckAll = !mCheckAll;
        if (mCheckAll) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (HistoricalMsgForSDCard his : mCurrentShowMessage) {
            his.setCheck(mCheckAll);
        }
        mHisAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_right)
    void clickSelectBtn() {
        _sToggleEditMode();
    }

    /**
     * Downloader failure switches the dialog to its failure look on the main thread.
     */
    @Override
    public void onError() {
        runOnUiThread(() -> showDownloadedDialog());
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        _sDayViewClick(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        _sDayViewClick(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        _sDayViewClick(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        _sDayViewClick(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        _sDayViewClick(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        _sDayViewClick(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        _sDayViewClick(6);
    }

    /**
     * Month arrows page the calendar; the calendar's date-change listener then reloads the marks.
     */
    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPreviousMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    /**
     * Toggles between forced landscape and forced portrait. The layout change itself happens in
     * onConfigurationChanged.
     */
    @OnClick(R.id.full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Save action from a row. It builds the playing message from the row and runs the flow with
     * isDownLoad true, so the finished clip is copied to media storage.
     */
    @Override
    public void onDownload(HistoricalMsgForSDCard msg) {
        mSelectedHis = msg;
        mPlayingMsg = new HistoricalMsg();
        mPlayingMsg.setDeviceSn(mSelectedHis.getSn());
        mPlayingMsg.setBucket(mSelectedHis.getBucket());
        mPlayingMsg.setFileName(String.format("download/%s/%s", mSelectedHis.getSn(), mSelectedHis.getFileName()));
        mPlayingMsg.setEndpoint(mSelectedHis.getEndPoint());
        mPlayingMsg.setDuration(mSelectedHis.getDuration());
        mPlayingMsg.setTime(mSelectedHis.getTime());
        mPlayingMsg.setDeviceName(devices.get(0).getName());
        mPlayingMsg.setLength(mSelectedHis.getFileSize());
        mPlayingMsg.setType(mSelectedHis.getType());
        mPlayingMsg.setpKey("");
        _sGoToPlayOrPause(true);
    }

    /**
     * Downloader progress percent, applied on the main thread.
     */
    @Override
    public void onProgress(int result) {
        runOnUiThread(() -> setDownPrecent(result));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A tap on the video toggles the controls; showing them requires a selected clip.
     */
    @OnClick(R.id.click_view)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            if (mPlayingMsg != null) {
                _sResetPlayStatus();
            }
        } else {
            hideControls();
        }
    }

    /**
     * Landscape stretches the player over the whole screen and hides the title, action bar, list
     * and any open panel; portrait restores the 16:9 player under the title. The skip buttons'
     * margins widen from 50 dp to 90 dp in landscape. The surface is refitted to the new window at
     * the end.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // false hides the system bars for the full-screen player.
            setFullscreenUi(false);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screenSize = ScreenUtils.getScreenSize(this);
            // 设置全屏
            params.height = screenSize[1];
            params.width = screenSize[0];

            // Removing the BELOW rule lets the player start at the top of the screen instead of
            // under the title.
            params.removeRule(RelativeLayout.BELOW);
            params.topMargin = 0;
            params.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (isEdit) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            RelativeLayout.LayoutParams rockFullParams = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            rockFullParams.leftMargin = ScreenUtils.dpToPx(this, 90);
            mPlayFont5.setLayoutParams(rockFullParams);
            rockFullParams = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            rockFullParams.rightMargin = ScreenUtils.dpToPx(this, 90);
            mPlayBack5.setLayoutParams(rockFullParams);
        } else {
            // ORIENTATION_PORTRAIT 状态
            setFullscreenUi(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            params.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            // 恢复小屏
            params.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(params);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isEdit) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams rockFullParams = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            rockFullParams.leftMargin = ScreenUtils.dpToPx(this, 50);
            mPlayFont5.setLayoutParams(rockFullParams);
            rockFullParams = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            rockFullParams.rightMargin = ScreenUtils.dpToPx(this, 50);
            mPlayBack5.setLayoutParams(rockFullParams);
        }
        _sUpdateDataSurface(videoWidth, videoHeight);
    }

    /**
     * Order matters here. Views are bound before any field is touched, and the device list is
     * checked before anything reads devices.get(0). The receiver is registered before
     * startDeviceSession sends the first query, so the reply has a listener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (AppUtils.hasNavigationBar(getApplicationContext())) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attributes);
        }
        setContentView(R.layout.activity_historical_msgs_support_sd_pro);
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        // The devices come from the intent extra, or otherwise from the application-wide list.
        if (intent.hasExtra(DoorbellApplication.EXTRA_DEVICES)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.EXTRA_DEVICES);
        } else {
            devices = DoorbellApplication.deviceList;
        }
        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }
        // Credentials are loaded early because downloadFromOSS reads them from ApiUrls.
        _sFetchOssConfig();
        mTitle.setText(R.string.message_title);
        mTextViewName.setText(devices.get(0).getName());
        ServerApi.Companion.getInstance().cleanUnreadEvents(this, devices.get(0).getSn());
        _sInitSurface();
        _sInitListAndLayout();
        _sInitSeekBar();

        // 监听广播
        eventReceiver = new EventReceiver();
        registerReceivers();
        mLoading.setVisibility(View.VISIBLE);
        startDeviceSession();
        hideControls();

        // Tells the rest of the app which device's history is open.
        Intent historyOpenedIntent = new Intent(DoorbellApplication.ACTION_HISTORY_OPENED);
        historyOpenedIntent.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(historyOpenedIntent);
        checkPhoneTime();

    }

    /**
     * Compares the phone clock in seconds with DoorbellApplication.serverTime and warns
     * when they differ by more than a day (86400 s) in either direction.
     */
    private void checkPhoneTime() {
        long currentUtcTime = System.currentTimeMillis() / 1000L;
        long timeOff = currentUtcTime - DoorbellApplication.serverTime;
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 24 * 60 * 60) {
            ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends standby to the device unless a busy path already ended the session, then unregisters
     * the receiver and clears all handler messages, which stops the ping loop and any pending
     * retries. unregisterReceiver throws when the receiver is not registered, so the call is
     * wrapped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!_mIsFinishActivity && devices != null && devices.size() > 0) {
            DeviceCommands.sendStandby(devices.get(0).getSn());
        }
        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception e) {

        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The back key goes through _sExitPage, so an open download is stopped and its partial file
     * removed before finishing.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _sExitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen normally closes it. isPause is false only after this screen opened the
     * incoming-event screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPause) {
            _sExitPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = true;
    }

    /**
     * Releases the player except during a configuration change while it is playing, so rotating
     * keeps the clip running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer == null) return;
        if (!isChangingConfigurations() || !mPlayer.isPlaying()) {
            mPlayer.release();
        }
    }

    /**
     * Seeks 5 seconds back, clamped at 0: position 3200 goes to 0, and 12000 goes to 7000.
     */
    @OnClick(R.id.play_back_5)
    void playBack5() {
        if (mPlayingMsg == null || mPlayer == null) return;
        int tem;
        if (playbackPosition - 5000 > 0) {
            tem = playbackPosition - 5000;
        } else {
            tem = 0;
        }
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        mPlayer.pause();
        mSeekBar.setProgress(tem);
        mPlayer.seekTo(tem);
        mPlayer.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        _sResetPlayStatus();
    }

    /**
     * Seeks 5 seconds forward, clamped at the duration: with duration 20000, position 17000 goes
     * to 20000.
     */
    @OnClick(R.id.play_font_5)
    void playFont5() {
        if (mPlayingMsg == null || mPlayer == null) return;
        int tem;
        if (playbackPosition + 5000 < playbackDuration) {
            tem = playbackPosition + 5000;
        } else {
            tem = playbackDuration;
        }
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        mPlayer.pause();
        mSeekBar.setProgress(tem);
        mPlayer.seekTo(tem);
        mPlayer.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        _sResetPlayStatus();
    }

    /**
     * Chooses the action from the last player state. -1 (nothing played yet) starts the
     * download-or-play flow, 0 pauses, and 1 and 3 resume. After a new-event interruption, state 1
     * opens the cached file again with a new player.
     */
    @OnClick(R.id.play_pause)
    void playOrPause() {
        if (isExpand) {
            isExpand = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (_mIsFaultTelegram && mPlay_status == 1) {
            _mIsFaultTelegram = false;
            startPlayback(MediaFileUtils.cacheFilePath(this, mPlayingMsg));
        } else {
            if (mPlay_status == -1) {
                _sGoToPlayOrPause(false);
            } else if (mPlay_status == 3) {
                mPlayer.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                _sResetPlayStatus();
            } else if (mPlay_status == 0) {
                mPlayer.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            } else if (mPlay_status == 1) {
                mPlayer.play();
                _sResetPlayStatus();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
            }
        }
    }

    /**
     * In edit mode, a tap toggles the row's check and syncs the select-all icon. Otherwise, taps
     * within 600 ms of the last one are ignored, the old player is released, and a HistoricalMsg
     * built from the row is passed to _sGoToPlayOrPause.
     */
    @Override
    public void onItemSelect(HistoricalMsgForSDCard mHisVideo) {
        if (isExpand) {
            isExpand = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (isEdit) {
            mHisVideo.setCheck(!mHisVideo.isCheck());
            mHisAdapter.notifyDataSetChanged();
            mCheckAll = _sCheckIsAllChecked();
            if (mCheckAll) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }

            return;
        }
        if ((System.currentTimeMillis() - lastClickTime) < 600) return;
        lastClickTime = System.currentTimeMillis();
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
            mImageViewPlayImg.setVisibility(View.GONE);
        }
        mSelectedHis = mHisVideo;
        mPlayingMsg = new HistoricalMsg();
        mPlayingMsg.setDeviceSn(mSelectedHis.getSn());
        mPlayingMsg.setBucket(mSelectedHis.getBucket());
        mPlayingMsg.setFileName(String.format("download/%s/%s", mSelectedHis.getSn(), mSelectedHis.getFileName()));
        mPlayingMsg.setEndpoint(mSelectedHis.getEndPoint());
        mPlayingMsg.setDuration(mSelectedHis.getDuration());
        mPlayingMsg.setTime(mSelectedHis.getTime());
        mPlayingMsg.setDeviceName(devices.get(0).getName());
        mPlayingMsg.setLength(mSelectedHis.getFileSize());
        mPlayingMsg.setType(mSelectedHis.getType());
        mPlayingMsg.setOssFromId(1);
        mPlayingMsg.setpKey("");
        _sGoToPlayOrPause(false);
    }

    /**
     * Save button: the same flow as playback, with isDownLoad true for the current selection.
     */
    @OnClick(R.id.download)
    void saveMedia() {
        _sGoToPlayOrPause(true);
    }

    @OnClick(R.id.calendar_cancel)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    @OnClick(R.id.category_cancel)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    /**
     * Download finished; continues on the main thread.
     */
    @Override
    public void onComplete() {
        runOnUiThread(() -> playOldFile());
    }

    /**
     * true applies the flag set used while the system bars are shown; false hides the status bar
     * in sticky immersive mode. The status bar stays transparent either way.
     */
    void setFullscreenUi(boolean show) {
        if (show) {
            // Show the system bars
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Hide the system bars
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * {@link PlaybackListener} 的具体实现，用于处理播放进度回调。
     */
    public class PlaybackCallback extends PlaybackListener {

        /**
         * Moves the thumb, records the position and shows it as hours and minutes from
         * milliseconds.
         */
        private void updateProgress(int position) {
            mSeekBar.setProgress(position);
            playbackPosition = position;
            mTimePro.setText(AppUtils.formatHoursMinutes(position / 1000.0f));
        }

        /**
         * The seek bar maximum becomes the duration in milliseconds, which sets the units every
         * seek uses.
         */
        @Override
        public void onDurationReady(final int duration) {
            DebugLog.logDebug("下载完成", "开始播放 playback duration=" + duration);
            mSeekBar.setMax(duration);
            playbackDuration = duration;
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            mDuration.setText(AppUtils.formatHoursMinutes(playbackDuration / 1000.0f));
        }

        /**
         * 当媒体播放完成时触发。
         */
        @Override
        public void onPlaybackCompleted() {
            // Setting the position to the duration first lets _onMsgPlayCompleted park the bar at
            // the end.
            playbackPosition = playbackDuration;
            _onMsgPlayCompleted();
        }

        /**
         * Position updates are skipped while the user drags, so the thumb does not jump back under
         * the finger.
         */
        @Override
        public void onProgress(final int position) {
            if (!tracking) {
                // 非 onSeekBarChange 时更新进度
                runOnUiThread(() -> updateProgress(position));
            }
        }

        /**
         * The stored state is what playOrPause, the seek bar and the control auto-hide read.
         */
        @Override
        public void onStateChanged(int state) {
            // 保存当前playback状态
            mPlay_status = state;
            logMessage(String.format("onStateChanged(%s)", PlaybackListener.stateName(state)));
        }

        @Override
        public void logMessage(final String message) {
        }
    }

    /**
     * Dispatches on the broadcast action; every branch assumes devices.get(0) exists, as onCreate
     * ensured before registering.
     */
    class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.ACTION_SD_FILES.equals(intent.getAction())) {
                // Any file-list reply cancels the pending first query and retry.
                mHandler.removeMessages(MSG_QUERY_FIRST);
                mHandler.removeMessages(MSG_QUERY_RETRY);
                String result = intent.getStringExtra("result");
                // An err_no of -3 shows the busy dialog and marks the session so that no standby
                // is sent on destroy; the rest of the reply is ignored. A retry-query device's -3
                // that carries a reply type is read below instead.
                if (!TextUtils.isEmpty(result) && result.contains("err_no")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        final int err_no = jo.getInt("err_no");
                        if (err_no == -3 && !(DoorbellApplication.needsRetryQuery(devices.get(0)) && result.contains("type"))) {
                            _mIsFinishActivity = true;
                            runOnUiThread(() -> showBusyDialog());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The reply's "type" selects the meaning: 0 means no card, 1 means a file list for
                // a day, and any other value means the event days of a month.
                if (!TextUtils.isEmpty(result) && result.contains("type")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        final int err_no = jsonObj.getInt("err_no");
                        if (err_no == 0 || (DoorbellApplication.needsRetryQuery(devices.get(0)) && err_no == -3)) {
                            String udid = jsonObj.getString("udid");
                            final int type = jsonObj.getInt("type");
                            mLoading.setVisibility(View.GONE);
                            if (type == 0) {
                                runOnUiThread(() -> onNoSdCard());
                            } else if (type == 1) {
                                // for files
                                JSONArray array = jsonObj.getJSONArray("files");
                                DebugLog.logError(">>>视频数组长度", "length=" + array.length());
                                String fileName, fileTime, displayTime;
                                long fileSize;
                                int duration;
                                if (array.length() > 0) {
                                    // Page 0 replaces the list; other pages append, with
                                    // duplicates skipped.
                                    int page = jsonObj.getInt("page");
                                    if (page == 0) {
                                        mAllMessage.clear();
                                    }
                                    String coverName;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject fileJson = array.getJSONObject(i);
                                        fileName = fileJson.getString("name");
                                        fileSize = fileJson.getLong("size");
                                        duration = fileJson.getInt("du");
                                        HistoricalMsgForSDCard video = new HistoricalMsgForSDCard();
                                        video.setSn(udid);
                                        video.setFileName(fileName);
                                        video.setFileSize(fileSize);
                                        video.setDuration(duration);
                                        // name parts: date, time, -, received flag, event type
                                        fileName = fileName.toLowerCase(Locale.US).replace(".mp4", "");
                                        String[] tems = fileName.split("_");
                                        // Fields 0 and 1 join into the yyyyMMddHHmmss form. A name
                                        // with fewer than five fields throws, and the catch below
                                        // drops the rest of this reply.
                                        fileTime = tems[0] + tems[1];
                                        Date date = mFileNameFormat.parse(fileTime);
                                        displayTime = mMsgFormat.format(date);
                                        video.setTime(mMsgFormat.format(date));
                                        // Field 3 equal to "0" clears hasReceive; any other value
                                        // sets it.
                                        if ("0".equals(tems[3])) {
                                            video.setHasReceive(false);
                                        } else {
                                            video.setHasReceive(true);
                                        }
                                        // Field 4 picks the type: p, w and k map to PIR, Phone and
                                        // Doorbell, and any other letter skips the file entirely.
                                        if ("p".equals(tems[4])) {
                                            video.setType(TypeMode.PIR);
                                        } else if ("w".equals(tems[4])) {
                                            video.setType(TypeMode.Phone);
                                        } else if ("k".equals(tems[4])) {
                                            video.setType(TypeMode.Doorbell);
                                        } else {
                                            continue;
                                        }
                                        // The local cover name is the lower-cased name without
                                        // ".mp4" and without underscores, plus the serial and
                                        // ".livehome". An existing file at that path marks the
                                        // cover as already downloaded.
                                        coverName = fileName.replace("_", "") + udid + ".livehome";
                                        String path = AppUtils.getCachePath(HistoricalVideosSupportSDCardPro.this) + ApiUrls.msgCoverPath + coverName;
                                        video.setCoverPicPath(path);
                                        if (new File(path).exists()) {
                                            video.setCoverDownloadState(CoverDownloadState.Downloaded);
                                        }

                                        // The OSS cover key uses only the date and time fields,
                                        // joined with an underscore, plus ".jpg".
                                        video.setCoverPicPathOSS(tems[0] + "_" + tems[1] + ".jpg");
                                        if (new File(MediaFileUtils.videoFilePathWithTag(devices.get(0).getSn(), video.getTime())).exists()) {
                                            video.setHasDownload(true);
                                        }
                                        // The duplicate check relies on the bean's equals.
                                        if (!mAllMessage.contains(video)) {
                                            mAllMessage.add(video);
                                        }
                                    }

                                    // A new list leaves edit mode and clears select-all before
                                    // re-filtering.
                                    isEdit = false;
                                    mCheckAll = false;
                                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                    mEditViews.setVisibility(View.GONE);
                                    mRightBtn.setText(R.string.tv_select);
                                    filterAdapter(mCurrentType);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                                            ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.message_no_file, Toast.LENGTH_LONG);
                                        }
                                    });

                                }
                                // The first day list triggers the current month's event-day query.
                                // mMonthKey is set to that month so the reply builds its dates
                                // correctly.
                                if (!_mIsLoadMonthFiles) {
                                    DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, _mCurrentMonthStr);
                                    mMonthKey = _mCurrentMonthStr;
                                    _mIsLoadMonthFiles = true;
                                }
                            } else {
                                // days of a month that have events
                                String currentYearMonth;
                                // currentYearMonth is the calendar's month; it only decides
                                // whether to chain the previous-month query.
                                String eventDateTime = mCalendarYear + "-";
                                if (mCalendarMonth < 10) {
                                    eventDateTime = eventDateTime + "0" + mCalendarMonth;
                                } else {
                                    eventDateTime = eventDateTime + mCalendarMonth;
                                }
                                currentYearMonth = eventDateTime;
                                JSONArray temArry = jsonObj.getJSONArray("files");
                                if (temArry != null && temArry.length() > 0) {
                                    for (int i = 0; i < temArry.length(); i++) {
                                        JSONObject dayJson = temArry.getJSONObject(i);
                                        String day = dayJson.getString("name");
                                        if (TextUtils.isEmpty(day)) continue;
                                        String date;
                                        // Day names arrive as "5" or "15"; single digits get a
                                        // leading zero so the dates match yyyy-MM-dd.
                                        if (day.length() == 1) {
                                            date = mMonthKey + "-0" + day;
                                        } else {
                                            date = mMonthKey + "-" + day;
                                        }
                                        mDateList.add(date);
                                        // A returned date that is also in the strip gets count 1,
                                        // which turns on its dot.
                                        for (int index = 0; index < _mWeeklyDays.size(); index++) {
                                            if (_mWeeklyDays.get(index).getDate().equals(date.replace("-", ""))) {
                                                _mWeeklyDays.get(index).setCount(1);
                                            }
                                        }
                                        // Each event day posts a fresh marking pass over the whole
                                        // of mDateList.
                                        runOnUiThread(() -> markCalendarEvents());
                                    }
                                }
                                // After a reply while the calendar shows the current month, if the
                                // strip starts in the previous month, that month is requested
                                // next. This happens once, because _mPreMonthStr is then cleared.
                                if (_mCurrentMonthStr.equals(currentYearMonth) && !TextUtils.isEmpty(_mPreMonthStr)) {
                                    DeviceCommands.listFiles(devices.get(0).getSn(), 0, 10, 0, _mPreMonthStr);
                                    mMonthKey = _mPreMonthStr;
                                    _mPreMonthStr = "";
                                }
                                _onWeeklyDaysUpdated();
                            }
                            // Records this device as the last one whose SD card answered.
                            DoorbellApplication.lastSdDeviceSn = devices.get(0).getSn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (DoorbellApplication.ACTION_DOWNLOAD_ENDPOINT.equals(intent.getAction())) {
                mLoading.setVisibility(View.GONE);
                String result = intent.getStringExtra("result");
                // The reply is acted on only while a download request is pending.
                if (!TextUtils.isEmpty(result) && _mIsGetEndpoint) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("endpoint")) {
                            String endpoint = object.getString("endpoint");
                            String bucket = object.getString("bucket");
                            HistoricalVideosSupportSDCardPro.this._mIsGetEndpoint = false;
                            mPlayingMsg.setEndpoint(endpoint);
                            mPlayingMsg.setBucket(bucket);
                            // A new downloader is made for every download, bound to this message
                            // and to this activity as listener.
                            mDownloader = new SdCardDownloader(HistoricalVideosSupportSDCardPro.this, mPlayingMsg, HistoricalVideosSupportSDCardPro.this);
                            downloadFromOSS(mPlayingMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                _sExitPage();
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS)) {
                // Device states copy status and mode onto matching devices (matched by equals)
                // and re-run startDeviceSession for each match.
                ArrayList<Device> dl = intent.getParcelableArrayListExtra("devices");
                if (dl != null && dl.size() > 0) {
                    for (int i = 0; i < dl.size(); i++) {
                        if (devices.contains(dl.get(i))) {
                            int index = devices.indexOf(dl.get(i));
                            devices.get(index).setStatus(dl.get(i).getStatus());
                            devices.get(index).setMode(dl.get(i).getMode());
                            startDeviceSession();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DELETE_FILES)) {
                // On success, removes the batch from both lists and from the pending checks, then
                // sends the next batch or closes the progress dialog. On failure, it shows a
                // network error and leaves the remaining checks pending.
                int stateNum = intent.getIntExtra("err_no", -1);
                mLoading.setVisibility(View.GONE);
                if (stateNum == 0) {
                    // 删除成功
                    mCurrentShowMessage.removeAll(mTempForDelete);
                    mAllMessage.removeAll(mTempForDelete);
                    mHisAdapter.notifyDataSetChanged();
                    mCheckItems.removeAll(mTempForDelete);
                    if (mCheckItems.size() == 0) {
                        BackFinishProgressDialog.dismiss();
                    } else {
                        requestDeleteFiles();
                    }
                } else {
                    ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.net_error, Toast.LENGTH_LONG);
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // New event: keeps this page alive, pauses playback if it is running, flags the
                // interruption and opens IncomingTelegram for the reporting serial.
                isPause = false;
                _mIsFaultTelegram = true;
                if (mPlay_status == 0) {
                    mPlayer.pause();
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
                mNewEventSn = intent.getStringExtra("sn");
                Intent incoming = new Intent(HistoricalVideosSupportSDCardPro.this, IncomingTelegram.class);
                incoming.putExtra("sn", mNewEventSn);
                startActivity(incoming);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")
                    && intent.getBooleanExtra("isClose", true)) {
                // Closes any open HistoricalVideosForPlayOnline screens when the isClose extra is
                // true or absent.
                ActivityStack.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnline.class);
            }
        }

        /**
         * Hides the loading overlay before showing the busy dialog.
         */
        private void showBusyDialog() {
            mLoading.setVisibility(View.GONE);
            showBusyConfirmDialog();
        }

        /**
         * Without an SD card there is nothing to list, so the page closes after the toast.
         */
        private void onNoSdCard() {
            ToastUtils.showToastById(HistoricalVideosSupportSDCardPro.this, R.string.device_no_sdCard, Toast.LENGTH_LONG);
            _sExitPage();
        }

        /**
         * Marks every collected event date on the calendar.
         */
        private void markCalendarEvents() {
            mCalendar.markDays(mDateList, R.mipmap.his_event_bg);
        }
    }
}
