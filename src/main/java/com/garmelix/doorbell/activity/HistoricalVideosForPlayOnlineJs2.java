/*
 * Lists recorded events for one day, lets the user narrow them by device, event type and day, and
 * plays, saves, shares or deletes them. Each day's events come from ServerApi as JSON pages, which
 * parseHistoricalMsg turns into HistoricalMsg objects in allMsgs. filterMessages copies the
 * matching ones into filteredMsgs, the list the RecyclerView shows. To play an event, storage
 * credentials are first loaded into the static ApiUrls fields, then HistoryDownloader fetches the
 * file and pushes its bytes to onChunk, which cuts them into padded encrypted frames, decrypts
 * them and decodes them into bitmaps. onComplete then shows those bitmaps as a ViewFlipper
 * slideshow driven by slideHandler, and clearFrames resets the shared frame and parser state
 * before every new playback.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.AppUtils;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PermissionUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.doorbell.history.HistoryDownloader;

import app.api.ServerApi;
import app.api.ValueListener;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoricalMsgAdapter;

import app.billing.DevicesPresenter2;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.ColorDividerDecoration;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.HistoricalVideoPlayer;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stream.MediaPacket;

import sku.list.CloudSegment;
import sku.list.SkuItem;

/**
 * Implements the listener interfaces of the list adapter, the device filter adapter and
 * HistoryDownloader; the overridden onItemClick, onShare, onDownload, onDeviceSelected, onChunk,
 * onComplete and onFailure2 are the entry points those collaborators call into this activity.
 */
public class HistoricalVideosForPlayOnlineJs2 extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryDownloader.DownloadListener {

    /**
     * Lock that guards the frames list when selectMsgForPlayback clears it and addFrame appends a
     * decoded frame, so a new playback cannot mix with frames still arriving from the previous
     * one. Being static, it is shared by every instance of this activity.
     */
    private static final Object bufferLock = new Object();
    public final String logTag16 = ">>>*HMS";
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.top_views)
    RelativeLayout mTopViews;
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;
    @BindView(R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(R.id.btn_right_service)
    ImageButton mRightServiceBtn;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.video_layout)
    LinearLayout videoLayout;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.indicator_layout)
    LinearLayout indicatorLayout;
    /**
     * Both layout managers are created in initViews; historyLayoutManager is also asked by the
     * scroll listener for the first and last visible row.
     */
    LinearLayoutManager historyLayoutManager;
    LinearLayoutManager devicesLayoutManager;
    /**
     * historyAdapter is built over the filteredMsgs list object itself, so that list must be
     * changed in place (clear, add, removeAll) and never reassigned, or the adapter would keep
     * showing the old list.
     */
    HistoricalMsgAdapter historyAdapter;
    DeviceFilterAdapter devicesAdapter;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    /**
     * The fourteen day labels, dots and backgrounds below map by their number to indices 0 to 13
     * of twoWeekEvents, and the first seven also to weekEvents; their declaration order differs
     * from that numbering, so go by the name, not the position.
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
    @BindView(R.id.day_8)
    TextView mDayTV8;
    /**
     * A dot shows under a day whose event count is above zero; the selected day hides its dot so
     * only the highlight background shows.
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
    @BindView(R.id.dot_8)
    View mDot8;
    /**
     * Round backgrounds shown only behind the selected day, yellow when that day is expired and
     * blue otherwise.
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
    @BindView(R.id.day_bg8)
    ImageView mDayBG8;
    /**
     * Event that downloads, saving and frame decryption act on; it is set by selectMsgForPlayback,
     * onDownload, allDownload and downloadNextInQueue, and its key decrypts each frame in onChunk.
     */
    HistoricalMsg currentMsg;
    String eventSn;
    /**
     * Event treated as the one playing: filterMessages marks its row clicked, onDeleteResult
     * resets the player area when it is deleted, and onPause and the new-event receiver delete its
     * partial recording.
     */
    HistoricalMsg playingMsg;
    @BindView(R.id.jpeg_img)
    ImageView jpegImg;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.vf_main_image)
    ViewFlipper vf_main_image;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    /**
     * Handler created with the activity on the main thread; it posts view updates and delayed
     * steps, and is also handed to HistoryDownloader.
     */
    Handler handler = new Handler() {
    };
    /**
     * Cover of the first picked event, decoded in filterMessages; saveCurrentFrame falls back to
     * it when no frame has been decoded yet.
     */
    Bitmap coverBitmap = null;
    /**
     * Indicator dot size and side margin in pixels, computed in onCreate from 8 dp and 4 dp; both
     * stay zero until then.
     */
    int indicatorSize = 0;
    int indicatorMargin = 0;
    int indicatorSelectedRes = R.drawable.indicator_select;
    int indicatorUnselectedRes = R.drawable.indicator_un_select;
    @BindView(R.id.download)
    ImageButton download;
    /**
     * Created in onCreate with this activity as its listener, so its downloads report back through
     * onChunk, onComplete and onFailure2.
     */
    HistoryDownloader downloadController;
    DownloadMsgAdapter downloadQueueAdapter;
    /**
     * Year and 1-based month (1 to 12) shown by the month calendar; loadCalendarMarks and
     * refreshDateLabels build their strings from these two values.
     */
    int calYear;
    int calMonth;
    /**
     * Event type code sent with each page request, set by selectTypeFilter: 0 for all types, 1 for
     * phone, 2 for PIR and 3 for doorbell.
     */
    int typeCode = 0;
    /**
     * calendarShown tracks whether the month calendar is expanded; most list actions collapse it
     * before doing their own work.
     */
    boolean calendarShown = false;
    /**
     * editMode switches the list to check boxes for select, delete and batch download;
     * toggleEditMode copies it onto every message in allMsgs.
     */
    boolean editMode = false;
    /**
     * deleteSelected refuses to delete playingMsg only while this flag is true.
     */
    boolean isPlaying = false;
    boolean autoPlayEnabled = true;
    boolean allSelected = false;
    /**
     * Messages checked for deletion, gathered by deleteSelected and removed from both lists by
     * onDeleteResult when the server reports success.
     */
    List<HistoricalMsg> selectedMsgs = new ArrayList<>();
    /**
     * Devices whose events are listed, taken from the intent extra or the application's device
     * list; onCreate finishes the activity when it is null or empty, and many methods read
     * devices.get(0) relying on that check.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Day being listed, kept in yyyy-MM-dd form; dashes are stripped for server requests and
     * swapped for slashes in the labels.
     */
    private String selectedDate;
    /**
     * allMsgs holds every parsed event of the pages loaded so far; filteredMsgs is the subset
     * matching the device and type filters and is what the list shows.
     */
    private List<HistoricalMsg> allMsgs = new ArrayList<>();
    private List<HistoricalMsg> filteredMsgs = new ArrayList<>();
    /**
     * Local type filter applied by filterMessages; selectTypeFilter keeps it in step with
     * typeCode.
     */
    private TypeMode typeMode = TypeMode.All;
    /**
     * When pendingIndex is negative and pendingSn is set, the page handlers ask once for that
     * file's details through queryCloudInfo; fallbackRequested keeps this to a single request.
     */
    int pendingIndex;
    String pendingSn;
    boolean fallbackRequested = false;
    /**
     * Created on first use in decodeBitmap and reused for every later frame.
     */
    BitmapFactory.Options decodeOptions;
    List<Bitmap> frameList = new ArrayList<>();
    /**
     * Purchase items loaded by the billing presenter; openPurchase shows the in-app dialog when
     * this list is not empty.
     */
    private List<SkuItem> serviceItems = new ArrayList<>();
    /**
     * Billing presenter, created in initPlayer only when DoorbellApplication.billingEnabled is
     * set; otherwise it stays null.
     */
    private DevicesPresenter2 playerController = null;
    /**
     * Values received through onPopupConfig: isPurchasePromptDue uses progressDone as the number
     * of hours between prompts and progressTotal as the number of prompts in one cycle.
     */
    int progressDone = 0;
    int progressTotal = 0;
    /**
     * Purchase prompt throttle: delayIndex is the hour gap, delayCount the prompts left,
     * delayTimestamp the last prompt in epoch seconds. They are saved as index_count_timestamp
     * under Purchase_Delay_ plus the first device's serial and restored in initLoadingAndCache.
     */
    int delayIndex = 0;
    int delayCount = 0;
    long delayTimestamp = 0;
    /**
     * Drives the slideshow: message 0 shows the next frame and message 1 the previous one, and
     * each handled message queues itself again after 3000 ms, so the slideshow keeps moving in
     * that direction until its messages are removed.
     */
    Handler slideHandler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                slideHandler.sendEmptyMessageDelayed(0, 3000);
                showNextFrame();
            } else if (msg.what == 1) {
                slideHandler.sendEmptyMessageDelayed(1, 3000);
                showPreviousFrame();
            }
        }
    };
    /**
     * True while the first load runs with billing enabled, so page callbacks keep the loading
     * dialog up; the 5 s timer in initLoadingAndCache clears it again.
     */
    boolean loadingSuppressed = false;
    /**
     * Device filter; null means all devices. filterMessages matches it by device name, not by
     * serial.
     */
    private Device selectedDevice = null;
    private GestureDetector gestureDetector;
    /**
     * Set once filterMessages has taken the first filtered event as playingMsg; onDeleteResult
     * resets it when that event is deleted, so the next filter picks again.
     */
    boolean firstPicked = false;
    Dialog confirmDialog;
    Dialog downloadDialog;
    /**
     * Views of the current download dialog, looked up anew each time either of the two download
     * dialogs is built; updateDownloadProgress writes to them.
     */
    CircleProgressBar progressBar;
    TextView progressText;
    TextView savingText;
    ImageButton closeButton;
    ImageView resultImage;
    /**
     * Days of the shown month that have events, as yyyy-MM-dd strings, rebuilt by every
     * loadCalendarMarks reply.
     */
    List<String> calendarMarkedDates = new ArrayList<>();
    /**
     * Prefix stored at the start of each cached cover file; filterMessages skips its length, 8
     * bytes, before decoding the image.
     */
    byte[] frameHeader = new String("LiveHome").getBytes();
    /**
     * fullDateFormat parses the time text that parseHistoricalMsg builds from a file name, and
     * timeFormat turns that date into the HH:mm shown per row; Locale.US keeps the digits ASCII
     * whatever the phone language.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Trial storage plans from the latest page reply; openPurchase passes them to
     * PurchaseOnlineActivity when no store items are loaded.
     */
    ArrayList<CloudSegment> trialPlans = new ArrayList<>();
    /**
     * Time of the last accepted item tap, used to drop taps that come less than 600 ms apart.
     */
    long lastClickTime = 0;
    /**
     * While true, onPause cancels a running download and finishes the activity; it is cleared for
     * 200 ms around a permission request and when a new-event broadcast opens another screen.
     */
    boolean resumed = true;
    /**
     * Set when a purchase or service screen is opened, so the onPause that follows does not finish
     * this activity.
     */
    boolean purchaseLaunched = false;
    /**
     * Caller tag read from the intent; FROM_CUSTOMER_SERVICE hides the edit, cloud and service
     * buttons and is passed to the list adapter as a flag.
     */
    private String fromWhere = "FROM_DEVICES";
    private Animation expandAnim;
    private Animation collapseAnim;
    private Animation expandTranslateAnim;
    EventReceiver eventReceiver = new EventReceiver();
    /**
     * Chunk parser state shared by onChunk and parseFrameHeader: headerParsed and frameFound say a
     * frame header has been read, frameSize is the padded size of the frame being gathered, and
     * pendingBuffer holds bytes not yet used. clearFrames resets all four.
     */
    boolean headerParsed = false;
    byte[] pendingBuffer = new byte[0];
    int frameSize = 0;
    boolean frameFound = false;
    ViewPager.OnPageChangeListener pageChangeListener = null;
    /**
     * Decoded frames in arrival order; after updateFrames runs, index i matches ViewFlipper child
     * i and indicator dot i.
     */
    private LinkedList<Bitmap> frames = new LinkedList<>();
    /**
     * Chosen in onCreate; true shows a 14-day strip fed by twoWeekEvents, false a 7-day strip fed
     * by weekEvents.
     */
    boolean wideScreen = false;
    /**
     * Per-day counts filled by loadWeekEvents and loadTwoWeekEvents; the strip code only acts when
     * the list holds exactly 7 or 14 entries.
     */
    List<DayEvent> weekEvents = new ArrayList<>();
    List<DayEvent> twoWeekEvents = new ArrayList<>();
    /**
     * Starts as planar YUV; detectEncoderFormat switches it to semi-planar when the AVC decoder
     * lists that format.
     */
    int encoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Checked events for a batch download; an entry whose progress is still 0 has not been saved
     * yet.
     */
    List<HistoricalMsg> downloadQueue = new ArrayList<>();
    /**
     * True until the first billing callback arrives; page callbacks dismiss the loading dialog
     * unless this flag and loadingSuppressed are both true.
     */
    boolean firstPageLoaded = true;
    /**
     * Receives billing presenter callbacks, which may arrive off the main thread, so view work is
     * posted with runOnUiThread.
     */
    private DevicesPresenter2.DevicesView playerCallback = new DevicesPresenter2.DevicesView() {

        @Override
        public void onServiceInfo(@NonNull String billInfo, int countryName, int price, int accountInfo, int listener) {
        }

        // Stores the prompt spacing and count that isPurchasePromptDue consults.
        @Override
        public void onPopupConfig(int index, int total) {
            progressDone = index;
            progressTotal = total;
        }

        // Replaces serviceItems only for code 0 with a non-null list; in every case it then shows
        // the cloud button, closes the loading dialog and opens the purchase dialog if
        // isPurchasePromptDue allows it.
        @Override
        public void onSkuDetails(int code, @Nullable List<SkuItem> skuItems) {
            if (code == 0) {
                if (skuItems != null) {
                    serviceItems.clear();
                    serviceItems.addAll(skuItems);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightCloud.setVisibility(View.VISIBLE);
                    ProgressDialogs.dismiss();
                    boolean prompt = isPurchasePromptDue();
                    if (prompt) {
                        purchaseLaunched = true;
                        HistoricalVideoPlayer.showPurchaseDialog(HistoricalVideosForPlayOnlineJs2.this, serviceItems, devices.get(0), playerController, prompt);
                    }
                }
            });
            // Written on the callback thread right away, before the posted runnable has run.
            firstPageLoaded = false;
        }

        @Override
        public void onProductsLoaded(@NonNull List<SkuItem> skuItems, boolean listener) {
        }

        // Any result closes the loading dialog; code 100 also closes the activity.
        @Override
        public void onResult(int code, @Nullable List<SkuItem> skuItems) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogs.dismiss();
                }
            });
            firstPageLoaded = false;
            if (code == 100) {
                finish();
            }
        }
    };
    /**
     * Request state for paging: lastDate (yyyyMMdd) and lastSns (comma-joined serials) are reused
     * by loadNextPage and selectTypeFilter, pageNumber is the last page asked for, and totalItems
     * is the server's item_count.
     */
    String lastDate = "";
    String lastSns = "";
    int pageNumber = 0;
    int totalItems = 0;
    /**
     * Price of the last trial plan that carries a price2 field.
     */
    String trialPrice = "";

    /**
     * Close button of the cancelable dialog: stops the download and deletes the partial file of
     * currentMsg, so a later saveVideo does not find a non-empty file and treat it as finished.
     */
    private void cancelDownload(View v) {
        downloadController.cancelDownload();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
        downloadDialog.dismiss();

    }

    /**
     * One step of the simulated progress loop; updateDownloadProgress schedules it every 50 ms.
     */
    private void continueProgress(int progress) {
        updateDownloadProgress(progress);
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Needs at least two frames; plays the left slide animations, advances the flipper, which
     * wraps from the last child to the first, and redraws the dots for the child now shown.
     */
    private void showNextFrame() {
        if (vf_main_image != null && frames.size() > 1) {
            vf_main_image.setInAnimation(this, R.anim.left_in);
            vf_main_image.setOutAnimation(this, R.anim.left_out);
            vf_main_image.showNext();
            refreshIndicator(vf_main_image.getDisplayedChild());
        }
    }

    /**
     * Collapses the calendar first, then flips edit mode only when rows exist or edit mode is
     * already on, so an empty list cannot enter it but can always leave it. The flag goes to every
     * message in allMsgs, not just the shown ones, so changing filters keeps it.
     */
    private void toggleEditMode() {
        if (calendarShown) {
            calendarShown = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (filteredMsgs.size() > 0 || editMode) {
            editMode = !editMode;
            for (HistoricalMsg msg : allMsgs) {
                msg.setEditMode(editMode);
            }
            historyAdapter.setSingleSelect(editMode);
            historyAdapter.notifyDataSetChanged();
        }
        // The list's bottom margin grows by 48 dp while the edit bar is visible, so the bar does
        // not cover the last rows, and returns to 0 when it hides.
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecycleView.getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 48);
            mRecycleView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecycleView.getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 0);
            mRecycleView.setLayoutParams(params);
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every dot with the one at index marked selected; skipped for zero or one frame, and
     * posted to handler so the views change on the main thread.
     */
    private void refreshIndicator(final int index) {
        if (frames.size() <= 1) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                indicatorLayout.removeAllViews();
                for (int i = 0; i < frames.size(); i++) {
                    ImageView img = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.leftMargin = indicatorMargin;
                    params.rightMargin = indicatorMargin;
                    params.width = indicatorSize;
                    params.height = indicatorSize;
                    if (i == index) {
                        img.setBackgroundResource(indicatorSelectedRes);
                    } else {
                        img.setBackgroundResource(indicatorUnselectedRes);
                    }
                    indicatorLayout.addView(img, params);
                }
            }
        });
    }


    /**
     * Compares the phone clock in seconds with the last known server time. Example: a phone 25
     * hours fast gives timeOff 90000, above 86400, so the wrong-time toast shows; within one day
     * either way nothing happens.
     */
    private void checkPhoneTime() {
        long nowMillis = System.currentTimeMillis();
        long serverSeconds = DoorbellApplication.serverTime;
        long timeOff = ((nowMillis / 1000) - serverSeconds);
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 86400) {
            ToastUtils.show(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    /**
     * index is 0-based (view day_1 passes 0). The event date in yyyyMMdd form becomes yyyy-MM-dd
     * by cutting at positions 4, 6 and 8. If the strip list does not hold exactly 7 or 14 entries,
     * selectedDate is left as it was.
     */
    private void onDayClicked(int index) {
        DayEvent ev = null;
        if (wideScreen) {
            if (twoWeekEvents.size() == 14) {
                ev = twoWeekEvents.get(index);
                selectedDate = ev.getDate().substring(0, 4) + "-" + ev.getDate().substring(4, 6) + "-" + ev.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                updateTwoWeekDots();
            }
        } else {
            if (weekEvents.size() == 7) {
                ev = weekEvents.get(index);
                selectedDate = ev.getDate().substring(0, 4) + "-" + ev.getDate().substring(4, 6) + "-" + ev.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                updateWeekDots();
            }
        }
        // Reloads the list for selectedDate whether or not it changed.
        refreshSelectedDate();
    }

    /**
     * Starts the collapse animation; when it ends the view hides, the day strip comes back (both
     * rows on wide screens) and the month arrows hide. clearAnimation first stops a running expand
     * so the two animations do not overlap.
     */
    private void collapseView(final View view) {
        collapseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
        collapseAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                if (wideScreen) {
                    daysViews2.setVisibility(View.VISIBLE);
                }
                eventMonthLast.setVisibility(View.GONE);
                eventMonthNext.setVisibility(View.GONE);
                view.setVisibility(View.GONE);

            }
        });
        view.clearAnimation();
        view.startAnimation(collapseAnim);
    }

    /**
     * An expired event leads to the purchase flow instead of playback; otherwise a loading dialog
     * shows for 800 ms while the download starts.
     */
    private void startPlayback(HistoricalMsg msg) {
        if (msg.isExpire()) {
            openPurchase();
        } else {
            ProgressDialogs.show(this, 0);
            handler.postDelayed(HistoricalVideosForPlayOnlineJs2::dismissLoading, 800);
            selectMsgForPlayback(msg);
        }
    }

    /**
     * Mirror of showNextFrame using the right slide animations; showPrevious wraps from the first
     * child to the last.
     */
    private void showPreviousFrame() {
        if (vf_main_image != null && frames.size() > 1) {
            vf_main_image.setInAnimation(this, R.anim.right_in);
            vf_main_image.setOutAnimation(this, R.anim.right_out);
            vf_main_image.showPrevious();
            refreshIndicator(vf_main_image.getDisplayedChild());
        }

    }

    /**
     * sources is a comma-joined list of file names; the server reply goes to onDeleteResponse.
     */
    private void requestDelete(String sources) {
        ServerApi.Companion.getInstance().deleteFiles(this, sources, this::onDeleteResponse);
    }

    /**
     * Loads storage credentials into the static ApiUrls fields before playback. When
     * ToastUtils.needsNewOssToken says so, it asks getStsToken for new ones, stores them as JSON
     * and starts playback only on reply code 0; otherwise it reads the stored JSON and starts
     * playback at once.
     */
    private void prepareAndPlay(HistoricalMsg msg) {
        if (ToastUtils.needsNewOssToken(msg, this)) {
            ServerApi.Companion.getInstance().getStsToken(HistoricalVideosForPlayOnlineJs2.this, msg.getEndpoint(),
                    msg.getOssFromId() + "",
                    new ValueListener() {
                        @Override
                        public void onChange(int what, @Nullable Object arg) {
                            if (what == 0) {
                                String AccessKeyId = "";
                                String AccessKeySecret = "";
                                String SecurityToken = "";
                                String Expiration = "";
                                try {
                                    // Missing fields stay empty strings, and any parsing error is
                                    // swallowed; playback still starts with whatever values were
                                    // assigned.
                                    JSONObject object = ((JSONObject) arg).getJSONObject("content");
                                    if (object != null) {
                                        if (object.has("AccessKeyId"))
                                            AccessKeyId = object.get("AccessKeyId").toString();

                                        if (object.has("AccessKeySecret"))
                                            AccessKeySecret = object.get("AccessKeySecret").toString();

                                        if (object.has("Expiration"))
                                            Expiration = object.get("Expiration").toString();

                                        if (object.has("SecurityToken"))
                                            SecurityToken = object.get("SecurityToken").toString();

                                        // Expiration is converted by ToastUtils.parseTimeMillis
                                        // with the pattern below and stored as a number rather
                                        // than text.
                                        long longExpiration = ToastUtils.parseTimeMillis(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("AccessKeyId", AccessKeyId);
                                        jsonObject.put("AccessKeySecret", AccessKeySecret);
                                        jsonObject.put("Expiration", longExpiration);
                                        jsonObject.put("SecurityToken", SecurityToken);
                                        // The cache key joins device serial, endpoint and
                                        // ossFromId, so each storage source of each device keeps
                                        // its own credentials.
                                        PreferenceUtils.putString2(HistoricalVideosForPlayOnlineJs2.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), jsonObject.toString());

                                        ApiUrls.eventAccessKeyId = AccessKeyId;
                                        ApiUrls.eventAccessKeySecret = AccessKeySecret;
                                        ApiUrls.eventSecurityToken = SecurityToken;
                                    }
                                } catch (Exception e) {
                                }
                                // Posted back to the main thread because startPlayback shows
                                // dialogs.
                                runOnUiThread(() -> startPlayback(msg));
                            }
                        }
                    });
        } else {
            // If the stored text does not parse as JSON, ApiUrls keeps its previous values and
            // playback starts anyway.
            String ossUrlInfo = PreferenceUtils.getString(HistoricalVideosForPlayOnlineJs2.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            //AccessKeyId AccessKeySecret SecurityToken
            //从存储中拿

            try {
                JSONObject jsonObject = new JSONObject(ossUrlInfo);
                String AccessKeyId = "";
                if (jsonObject.has("AccessKeyId"))
                    AccessKeyId = jsonObject.getString("AccessKeyId");

                String AccessKeySecret = "";
                if (jsonObject.has("AccessKeySecret"))
                    AccessKeySecret = jsonObject.getString("AccessKeySecret");

                String SecurityToken = "";
                if (jsonObject.has("SecurityToken"))
                    SecurityToken = jsonObject.getString("SecurityToken");

                ApiUrls.eventAccessKeyId = AccessKeyId;
                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                ApiUrls.eventSecurityToken = SecurityToken;
            } catch (JSONException e) {
            }

            startPlayback(msg);
        }

    }

    /**
     * Zero-pads the month: month 3 shows as year/03, month 11 as year/11, on the calendar header,
     * the date action and the video date label.
     */
    private void refreshDateLabels() {
        if (calMonth < 10) {
            mCalendarDate.setText(calYear + "/0" + calMonth);
            mDateTitle.setText(calYear + "/0" + calMonth);
            mVideoDate.setText(calYear + "/0" + calMonth);
        } else {
            mCalendarDate.setText(calYear + "/" + calMonth);
            mDateTitle.setText(calYear + "/" + calMonth);
            mVideoDate.setText(calYear + "/" + calMonth);
        }
    }

    /**
     * Switches the list to selectedDate: updates the labels, collapses the calendar back to the
     * day strip, empties both lists and requests page 1. allMessages is false, so the reply
     * appends to the allMsgs that was just emptied here.
     */
    private void refreshSelectedDate() {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        allMsgs.clear();
        filteredMsgs.clear();
        ProgressDialogs.show(HistoricalVideosForPlayOnlineJs2.this, R.string.loading);
        daysViews.setVisibility(View.VISIBLE);
        if (wideScreen) {
            daysViews2.setVisibility(View.VISIBLE);
        }
        eventMonthLast.setVisibility(View.GONE);
        eventMonthNext.setVisibility(View.GONE);
        mCalendarViews.setVisibility(View.GONE);
        calendarShown = false;
        loadVideoPage(selectedDate.replace("-", ""), false);
    }

    /**
     * Saves the frame now on screen as a JPEG named by the current millisecond under
     * ApiUrls.captureDir, or the cover when no frames exist. A save error only closes the dialog;
     * success shows a toast after 800 ms. With neither source nothing happens.
     */
    private void saveCurrentFrame() {
        String tmp_Jpeg_Path = ApiUrls.captureDir + System.currentTimeMillis() + ".jpg";
        if (frames != null && frames.size() > 0 && vf_main_image != null && vf_main_image.getDisplayedChild() >= 0) {
            if (frames.size() > vf_main_image.getDisplayedChild()) {
                ProgressDialogs.show(HistoricalVideosForPlayOnlineJs2.this, R.string.loading);
                Bitmap bitmap = frames.get(vf_main_image.getDisplayedChild());
                try {
                    MediaFileUtils.saveBitmap(HistoricalVideosForPlayOnlineJs2.this, bitmap, tmp_Jpeg_Path);
                } catch (Exception e) {
                    ProgressDialogs.dismiss();
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                        ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.save_success, Toast.LENGTH_LONG);
                    }
                }, 800);
            }
        } else if (coverBitmap != null) {
            ProgressDialogs.show(HistoricalVideosForPlayOnlineJs2.this, R.string.loading);
            try {
                MediaFileUtils.saveBitmap(HistoricalVideosForPlayOnlineJs2.this, coverBitmap, tmp_Jpeg_Path);
            } catch (Exception e) {
                ProgressDialogs.dismiss();
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogs.dismiss();
                    ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.save_success, Toast.LENGTH_LONG);
                }
            }, 800);
        }
    }

    /**
     * Returns all 14 days to black text with no background, then highlights the day whose yyyyMMdd
     * equals selectedDate without dashes. It reads twoWeekEvents at indices 0 to 13, so it relies
     * on its caller having checked that the list holds 14 entries.
     */
    private void updateWeekDayViews() {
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
            // At most one day matches; that day gets white text, a hidden dot and a yellow
            // background if expired, blue otherwise, and any exception while choosing falls back
            // to blue.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(twoWeekEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                            try {
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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

                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(twoWeekEvents.get(i).isExpire()){
                                    mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
                                    mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            }catch (Exception e){
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds filteredMsgs from allMsgs: All keeps every event of the selected device, or every
     * event when none is selected; the other modes also require the event type to equal tm. It
     * then fetches covers for visible rows, picks the first event the first time, marks the
     * playing row, sets the count label and refreshes the adapter.
     */
    @SuppressLint("StringFormatInvalid")
    private void filterMessages(final TypeMode tm) {
        filteredMsgs.clear();
        if (allMsgs != null && allMsgs.size() > 0) {
            for (HistoricalMsg msg : allMsgs) {
                switch (tm) {
                    case All:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName())) {
                                filteredMsgs.add(msg);
                            }
                        } else {
                            filteredMsgs.add(msg);
                        }
                        break;
                    case Doorbell:
                    case PIR:
                    case Phone:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName()) && msg.getType() == tm) {
                                filteredMsgs.add(msg);
                            }
                        } else {
                            if (msg.getType() == tm) {
                                filteredMsgs.add(msg);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        // Runs before the first pick so the covers of the top rows start downloading as soon as
        // the list changes.
        downloadVisibleCovers();

        // Only the first non-empty result picks playingMsg; later calls keep it until firstPicked
        // is reset by a delete.
        if (filteredMsgs != null && filteredMsgs.size() > 0 && !firstPicked) {
            firstPicked = true;
            playingMsg = filteredMsgs.get(0);
            // The cover is shown only while the placeholder is visible, meaning no frames are
            // playing, and only when its file is already cached.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && playingMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {

                byte[] data = AppUtils.readFileBytes(playingMsg.getCoverPicPath());
                if (data != null) {
                    // Cached covers begin with frameHeader, so decoding starts after it: a file of
                    // n bytes decodes n - 8 bytes from offset 8. A null result leaves the
                    // placeholder unchanged.
                    coverBitmap = BitmapFactory.decodeByteArray(data, frameHeader.length, data.length - frameHeader.length);
                    if (coverBitmap != null) {
                        mImageViewPlayImg.setImageBitmap(coverBitmap);
                    }
                }

                // Closed here only when loadingSuppressed is false, so the first billing load
                // keeps its dialog.
                if (ProgressDialogs.isShowing() && !loadingSuppressed) {
                    ProgressDialogs.dismiss();
                }
            }
        } else {
            // With no rows, or once a row was picked before, the dialog closes unless both
            // first-load flags hold.
            runOnUiThread(() -> {
                dismissLoadingIfNeeded();
            });
        }

        // Marks exactly the row equal to playingMsg as clicked and clears the rest, so the
        // highlight follows the playing event across filters.
        try {
            if (filteredMsgs != null && filteredMsgs.size() > 0 && playingMsg != null) {
                for (int i = 0; i < filteredMsgs.size(); i++) {
                    if (playingMsg.equals(filteredMsgs.get(i))) {
                        filteredMsgs.get(i).setHasClick(true);
                    } else {
                        filteredMsgs.get(i).setHasClick(false);
                    }
                }
            }
        } catch (Exception e) {

        }
        mVideoCountViews.setVisibility(View.VISIBLE);
        // All shows the server's total item_count, which includes pages not yet loaded; the other
        // types count only the loaded rows that pass the filter.
        if (tm == TypeMode.All) {
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalItems));
        } else {
            int size = 0;
            if (filteredMsgs != null) {
                size = filteredMsgs.size();
            }
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), size));
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the expand animation on splitView; when it ends the view is visible, the month arrows
     * show and both day strips hide, since the calendar replaces them while open.
     */
    private void expandCalendar(final View splitView, final View videoList) {
        expandAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
        expandAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splitView.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
                daysViews2.setVisibility(View.GONE);

            }
        });
        splitView.startAnimation(expandAnim);
        expandTranslateAnim = AnimationUtils.loadAnimation(this, R.anim.expand_translate);
    }

    /**
     * Seven-day counterpart of updateWeekDayViews: resets the first seven days and highlights the
     * one matching selectedDate, relying on weekEvents holding 7 entries.
     */
    private void updateSevenDayViews() {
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
        // Same rule as the 14-day strip: the selected day gets a yellow background when expired
        // and blue otherwise, with blue also used on any exception.
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(weekEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                            try {
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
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
                                if(weekEvents.get(i).isExpire()){
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                }else{
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            }catch (Exception e){
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Scans body for a three-byte frame marker. A complete header is 28 bytes from the marker; the
     * frame length is read from header bytes 8 to 11, padded up to a multiple of 16, and the bytes
     * after the header become pendingBuffer with frameFound true. Callers clear frameFound first,
     * since a stale true would skip the fallback at the end.
     */
    private void parseFrameHeader(byte[] body) {
        // frameSize stays 0 unless a complete header is found.
        frameSize = 0;
        int index = 0;
        // Stops two bytes before the end so body[index + 2] stays in range.
        for (; index < body.length - 2; index++) {
            if (body[index] == -47 && body[index + 1] == 29 && body[index + 2] == 3) {
                // A header cut off by the chunk's end waits for the next chunk.
                if (body.length - index < 28) {
                    pendingBuffer = Arrays.copyOfRange(body, index, body.length);
                    break;
                }
                // Header bytes 8 to 11 are reversed before MediaPacket.bytesToInt reads them as
                // one int.
                byte[] size = new byte[]{body[index + 11], body[index + 10], body[index + 9], body[index + 8]};
                frameSize = MediaPacket.bytesToInt(size, 0);
                //16倍数补0
                frameSize = ((frameSize + 15) & (~15));
                // Payload bytes that arrived after the 28-byte header; onChunk appends later
                // chunks to them until frameSize bytes are present.
                byte[] tmp = new byte[body.length - index - 28];
                pendingBuffer = tmp;
                System.arraycopy(body, index + 28, pendingBuffer, 0, tmp.length);
                frameFound = true;
                break;
            }
        }
        // When no complete header was found, the whole body is kept, so the next chunk is appended
        // to it and the combined bytes are scanned again.
        if (!frameFound) {
            pendingBuffer = body;
        }
    }

    /**
     * Writes the 14 day numbers without a leading zero (day 05 shows as 5) and shows a dot for
     * days with events, yellow when expired and blue otherwise, then redraws the highlight. Does
     * nothing unless twoWeekEvents holds exactly 14 entries.
     */
    private void updateTwoWeekDots() {
        if (twoWeekEvents.size() == 14) {
            mDayTV1.setText("" + Integer.parseInt(twoWeekEvents.get(0).getDate().substring(6, 8)));
            if (twoWeekEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                try {
                    // The first day's dot colour also checks the first device's free-service flag:
                    // yellow needs that flag to be 1 and the day expired, any other flag gives
                    // blue, and an exception gives blue.
                    if(devices.get(0).getIsFreeService()==1) {
                        if(twoWeekEvents.get(0).isExpire()){
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        }else{
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    }else{
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText("" + Integer.parseInt(twoWeekEvents.get(1).getDate().substring(6, 8)));
            if (twoWeekEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(1).isExpire()){
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText("" + Integer.parseInt(twoWeekEvents.get(2).getDate().substring(6, 8)));
            if (twoWeekEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(2).isExpire()){
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText("" + Integer.parseInt(twoWeekEvents.get(3).getDate().substring(6, 8)));
            if (twoWeekEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(3).isExpire()){
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText("" + Integer.parseInt(twoWeekEvents.get(4).getDate().substring(6, 8)));
            if (twoWeekEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(4).isExpire()){
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText("" + Integer.parseInt(twoWeekEvents.get(5).getDate().substring(6, 8)));
            if (twoWeekEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(5).isExpire()){
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText("" + Integer.parseInt(twoWeekEvents.get(6).getDate().substring(6, 8)));
            if (twoWeekEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(6).isExpire()){
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV8.setText("" + Integer.parseInt(twoWeekEvents.get(7).getDate().substring(6, 8)));
            if (twoWeekEvents.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(7).isExpire()){
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV9.setText("" + Integer.parseInt(twoWeekEvents.get(8).getDate().substring(6, 8)));
            if (twoWeekEvents.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(8).isExpire()){
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV10.setText("" + Integer.parseInt(twoWeekEvents.get(9).getDate().substring(6, 8)));
            if (twoWeekEvents.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(9).isExpire()){
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV11.setText("" + Integer.parseInt(twoWeekEvents.get(10).getDate().substring(6, 8)));
            if (twoWeekEvents.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(10).isExpire()){
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV12.setText("" + Integer.parseInt(twoWeekEvents.get(11).getDate().substring(6, 8)));
            if (twoWeekEvents.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(11).isExpire()){
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV13.setText("" + Integer.parseInt(twoWeekEvents.get(12).getDate().substring(6, 8)));
            if (twoWeekEvents.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(12).isExpire()){
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV14.setText("" + Integer.parseInt(twoWeekEvents.get(13).getDate().substring(6, 8)));
            if (twoWeekEvents.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if(twoWeekEvents.get(13).isExpire()){
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            updateWeekDayViews();
        }
    }

    /**
     * Seven-day counterpart of updateTwoWeekDots, without the exception fallback; it acts only
     * when weekEvents holds exactly 7 entries.
     */
    private void updateWeekDots() {
        if (weekEvents.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(weekEvents.get(0).getDate().substring(6, 8)));
            if (weekEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if(weekEvents.get(0).isExpire()){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText("" + Integer.parseInt(weekEvents.get(1).getDate().substring(6, 8)));
            if (weekEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if(weekEvents.get(1).isExpire()){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText("" + Integer.parseInt(weekEvents.get(2).getDate().substring(6, 8)));
            if (weekEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if(weekEvents.get(2).isExpire()){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText("" + Integer.parseInt(weekEvents.get(3).getDate().substring(6, 8)));
            if (weekEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if(weekEvents.get(3).isExpire()){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText("" + Integer.parseInt(weekEvents.get(4).getDate().substring(6, 8)));
            if (weekEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if(weekEvents.get(4).isExpire()){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText("" + Integer.parseInt(weekEvents.get(5).getDate().substring(6, 8)));
            if (weekEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if(weekEvents.get(5).isExpire()){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText("" + Integer.parseInt(weekEvents.get(6).getDate().substring(6, 8)));
            if (weekEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if(weekEvents.get(6).isExpire()){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            updateSevenDayViews();
        }

    }

    /**
     * Decides whether to open the purchase dialog, and only when onPopupConfig gave positive
     * values. A new cycle starts when none is stored or more than 86400 s passed since the last
     * prompt; within a cycle a prompt is due once delayIndex hours have passed and prompts remain.
     * Each due prompt saves the state under the first device's serial.
     */
    private boolean isPurchasePromptDue() {
        long now = System.currentTimeMillis() / 1000;
        if (progressDone > 0 && progressTotal > 0) {
            // && binds tighter than ||: a new cycle starts after a full day or when both stored
            // values are 0. Example: progressDone 2 and progressTotal 3 first give index 2, count
            // 3 and an immediate prompt.
            if (now - delayTimestamp > 86400 || delayIndex == 0 && delayCount == 0) {
                delayIndex = progressDone;
                delayCount = progressTotal;
                delayTimestamp = now;
            } else {
                // Continuing the example: one hour later 3600 is not above 7200, so no prompt;
                // three hours later 10800 is, the count drops to 2 and a prompt follows. If the
                // server's spacing changed, the cycle restarts with count progressTotal - 1. A
                // count of 0 blocks prompts until the day has passed.
                if (delayCount > 0 && delayIndex > 0 && now - delayTimestamp > (delayIndex * 60 * 60)) {
                    delayCount = delayCount - 1;
                    if (progressDone != delayIndex) {
                        delayIndex = progressDone;
                        delayCount = progressTotal - 1;
                    }
                    delayTimestamp = now;
                } else {
                    return false;
                }

            }

            // Stored as index_count_seconds, for example 2_2_ followed by the timestamp;
            // initLoadingAndCache splits it on underscores.
            String saveData = delayIndex + "_" + delayCount + "_" + delayTimestamp;
            PreferenceUtils.putString2(HistoricalVideosForPlayOnlineJs2.this, "Purchase_Delay_" + devices.get(0).getSn(), saveData);
            return true;
        }
        return false;
    }

    /**
     * Asks the user to confirm; on confirm the event goes back to the calling screen with result
     * code 10001 and this activity closes. Only one such dialog shows at a time, and it is not
     * cancelable, so only its buttons close it.
     */
    private void showConfirmDialog(HistoricalMsg historicalMsg) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new Dialog(this, R.style.tips_dialog);
        confirmDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(layout);
        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 300);
        params.height = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 140);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        Button cancelBtn = layout.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(HistoricalVideosForPlayOnlineJs2.this::dismissConfirm);
        Button confirmBtn = layout.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the msg extra; the action text only labels the result.
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", historicalMsg);
                setResult(10001, intent);
                finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Fetches 14 day entries for the selected device. Each entry is text like
     * [yyyyMMdd,count,flag]: brackets are dropped, it is split on commas, flag 1 marks the day
     * expired, and a missing or bad flag leaves the default. A reply of any other length is
     * ignored, and entries are appended without clearing the list.
     */
    private void loadTwoWeekEvents() {
        ServerApi.Companion.getInstance().getLast14DaysEvents(HistoricalVideosForPlayOnlineJs2.this, selectedDevice.getSn(), new ValueListener() {
            @Override
            public void onChange(int what, @Nullable Object arg) {
                try {
                    JSONObject jsonObject = (JSONObject) arg;
                    if (jsonObject.has("content")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("content");
                        if (dataJsonArray.length() == 14) {
                            for (int i = 0; i < 14; i++) {
                                String dayEntry = dataJsonArray.getString(i);
                                String[] strings = dayEntry.replace("[", "").replace("]", "").split(",");
                                DebugLog.logDebug(">>>s", dayEntry);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(strings[0]);
                                dayEvent.setCount(Integer.parseInt(strings[1]));
                                try {
                                    if(Integer.parseInt(strings[2])==1){
                                        dayEvent.setExpire(true);
                                    }else{
                                        dayEvent.setExpire(false);
                                    }
                                }catch (Exception e){

                                }
                                twoWeekEvents.add(dayEvent);
                            }
                            // The dots are drawn on the main thread because this callback may
                            // arrive on another one.
                            runOnUiThread(() -> updateTwoWeekDots());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dialog for a file already on disk: progress is simulated from 0, and the close button only
     * dismisses. If a download dialog is already showing, nothing new is built.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(layout);
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 200);
        params.height = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 200);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        progressBar = layout.findViewById(R.id.progress_bar);
        progressText = layout.findViewById(R.id.progress_tv);
        closeButton = layout.findViewById(R.id.dialog_close);
        savingText = layout.findViewById(R.id.saving);
        resultImage = layout.findViewById(R.id.download_result_img);
        closeButton.setOnClickListener(HistoricalVideosForPlayOnlineJs2.this::dismissDownload);
        downloadDialog.show();
        // Posted so the first progress update runs after the dialog is on screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(0);
            }
        });
    }

    /**
     * Seven-day counterpart of loadTwoWeekEvents, filling weekEvents and drawing with
     * updateWeekDots.
     */
    private void loadWeekEvents() {
        ServerApi.Companion.getInstance().getLast7DaysEvents(HistoricalVideosForPlayOnlineJs2.this, selectedDevice.getSn(), new ValueListener() {
            @Override
            public void onChange(int what, @Nullable Object arg) {
                try {
                    JSONObject jsonObject = (JSONObject) arg;
                    if (jsonObject.has("content")) {
                        JSONArray dataJsonArray = jsonObject.getJSONArray("content");
                        if (dataJsonArray.length() == 7) {
                            for (int i = 0; i < 7; i++) {
                                String dayEntry = dataJsonArray.getString(i);
                                String[] strings = dayEntry.replace("[", "").replace("]", "").split(",");
                                DebugLog.logDebug(">>>s", dayEntry);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(strings[0]);
                                dayEvent.setCount(Integer.parseInt(strings[1]));
                                try {
                                    if(Integer.parseInt(strings[2])==1){
                                        dayEvent.setExpire(true);
                                    }else{
                                        dayEvent.setExpire(false);
                                    }
                                }catch (Exception e){

                                }
                                weekEvents.add(dayEvent);
                            }
                            runOnUiThread(() -> updateWeekDots());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same layout as showDownloadDialog, but the close button cancels the real download through
     * cancelDownload, and no simulated progress is started here.
     */
    private void showCancelableDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(layout);
        Window window = downloadDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 200);
        params.height = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 200);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        progressBar = layout.findViewById(R.id.progress_bar);
        progressText = layout.findViewById(R.id.progress_tv);
        closeButton = layout.findViewById(R.id.dialog_close);
        savingText = layout.findViewById(R.id.saving);
        resultImage = layout.findViewById(R.id.download_result_img);
        closeButton.setOnClickListener(HistoricalVideosForPlayOnlineJs2.this::cancelDownload);
        downloadDialog.show();
    }

    /**
     * Looks up one event's details by file name; the reply goes to onVideoInfoResponse.
     */
    private void queryCloudInfo(String fileName) {
        ServerApi.Companion.getInstance().getNotificationDetail(HistoricalVideosForPlayOnlineJs2.this, fileName,
                this::onVideoInfoResponse);
    }

    /**
     * Simulated progress: adds 10 to the given value, shows it and repeats every 50 ms until 100.
     * From 0 the steps are 10, 20, ..., 100, about half a second, after which the dialog shows the
     * done state and closes 500 ms later. Views change through handler on the main thread.
     */
    private void updateDownloadProgress(int progress) {
        progress = progress + 10;
        final int curr = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(curr);
                progressText.setText(curr + "%");
            }
        });
        if (curr < 100) {
            handler.postDelayed(() -> continueProgress(curr), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    savingText.setText(R.string.ota_downlaod_done);
                    ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
                }
            });
            handler.postDelayed(() -> dismissDownloadDialog(), 500);
        }
    }

    /**
     * Requests the marked days of calYear and calMonth (yyyyMM, month zero-padded) for the
     * devices' comma-joined serials. content.normal lists days with events as yyyyMMdd and
     * content.exp the expired ones; each normal day is stored as yyyy-MM-dd with state 0 if
     * expired, 1 otherwise. Old marks are cleared before the request, so a failed or empty reply
     * leaves none.
     */
    private void loadCalendarMarks(List<Device> devList) {
        String dateYM = "" + calYear;
        if (calMonth < 10) {
            dateYM = dateYM + "0" + calMonth;
        } else {
            dateYM = dateYM + calMonth;
        }
        calendarMarkedDates.clear();

        mCalendar.clearMarks();
        StringBuilder strSns = new StringBuilder();
        for (Device device : devList) {
            if ("".equals(strSns.toString())) {
                strSns.append(device.getSn());
            } else {
                strSns.append("," + device.getSn());
            }
        }
        ServerApi.Companion.getInstance().getMonthMarks(this, dateYM, strSns.toString(), new ValueListener() {
            @Override
            public void onChange(int what, @Nullable Object arg) {
                if (what == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) arg;


                        List<String> exp = new ArrayList<>();
                        // getJSONObject and getJSONArray throw when a key is missing; the catch
                        // then skips marking entirely.
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray exps = content.getJSONArray("exp");
                        if(exps!=null&&exps.length()>0){
                            for(int i=0;i<exps.length();i++){
                                exp.add(exps.getString(i));
                            }
                        }

                        JSONArray markDates = content.getJSONArray("normal");
                        if(markDates!=null&&markDates.length()>0){
                            int[] etats = new int[markDates.length()];

                            for (int i = 0; i < markDates.length(); i++) {
                                String dayTag = markDates.getString(i);

                                String date = dayTag.substring(0, 4) + "-" + dayTag.substring(4, 6)
                                        + "-" + dayTag.substring(6, 8);
                                calendarMarkedDates.add(date);

                                if(exp.contains(dayTag)){
                                    etats[i] = 0;
                                }else{
                                    etats[i] = 1;
                                }
                            }
                            // The marks are handed to the calendar on the main thread, together
                            // with the state array built in the same order as the dates.
                            runOnUiThread(() -> {
                                mCalendar.markDaysWithCounts(calendarMarkedDates, etats);
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Estimates visible rows as list height divided by 93 dp, plus one, capped at the list size,
     * and starts a cover download from row 0 for each row not yet cached. Example: 1000 px high
     * with 279 px rows gives 3 + 1 = 4 rows; before layout the height is 0, so only row 0 is
     * fetched.
     */
    private void downloadVisibleCovers() {
        int firstVisiblePosition = 0;
        int count = (mRecycleView.getHeight() / ScreenUtils.dpToPx(this, 93)) + 1;
        if (filteredMsgs.size() <= count) {
            count = filteredMsgs.size();
        }
        for (int i = firstVisiblePosition; i < count; i++) {
            if (filteredMsgs.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String covertName = filteredMsgs.get(i).getFileName();
                // The cover name is the file name with its video extension (.v6ts, .ts2, .js2 or
                // .mAudioTS) swapped for .jpg, checked in that order.
                if (covertName.contains(".v6ts")) {
                    covertName = covertName.replace(".v6ts", ".jpg");
                }
                else if (covertName.contains(".ts2")) {
                    covertName = covertName.replace(".ts2", ".jpg");
                }
                else if (covertName.contains(".js2")) {
                    covertName = covertName.replace(".js2", ".jpg");
                } else{
                    covertName = covertName.replace(".mAudioTS", ".jpg");
                }
                downloadCover(covertName, filteredMsgs.get(i));
            }
        }
    }

    /**
     * Requests page 1 for strDate (yyyyMMdd) across all listed devices, remembering date and
     * serials for later pages. allMessages true makes onPageLoaded clear allMsgs before adding the
     * reply.
     */
    private void loadVideoPage(String strDate, boolean allMessages) {
        StringBuilder strSns = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(strSns.toString())) {
                strSns.append(device.getSn());
            } else {
                strSns.append("," + device.getSn());
            }
        }
        String strDevices = strSns.toString();
        lastDate = strDate;
        pageNumber = 1;
        lastSns = strDevices;

        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, strDate, strDevices, pageNumber, typeCode, (what, arg) -> onPageResponse(allMessages, what, arg));
    }

    /**
     * Saves currentMsg to the gallery. If its recorded file exists and is non-empty, it is copied
     * unless the gallery file already exists, the row is marked downloaded and the simulated
     * progress dialog shows. Otherwise the cancelable dialog opens and the downloader fetches the
     * file.
     */
    private void saveVideo() {
        String targetPath = MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnlineJs2.this, currentMsg);
        if (MediaFileUtils.isFileNonEmpty(targetPath)) {
            File videoFile = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!videoFile.exists()) {
                MediaFileUtils.copyToGallery(HistoricalVideosForPlayOnlineJs2.this, new File(targetPath), videoFile);
                int index = filteredMsgs.indexOf(currentMsg);
                if (index > -1) {
                    filteredMsgs.get(index).setHasDownload(true);
                    // Relies on currentMsg also being in allMsgs, since filteredMsgs only holds
                    // items taken from it.
                    allMsgs.get(allMsgs.indexOf(currentMsg)).setHasDownload(true);
                    historyAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showCancelableDownloadDialog();
            downloadController.download(currentMsg, true);
        }
    }

    /**
     * Requests another page with the remembered date and serials; onTrialResponse appends its
     * items and refilters.
     */
    private void loadNextPage(int orageNunb) {
        pageNumber = orageNunb;
        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, lastDate, lastSns, pageNumber, typeCode, this::onTrialResponse);

    }

    /**
     * Works through downloadQueue: a recorded currentMsg is copied to the gallery, marked 100 in
     * the queue dialog, and the method recurses on the first entry still at 0. A message not yet
     * recorded is handed to the downloader instead. Only a newly copied file moves the queue on.
     */
    private void downloadNextInQueue() {
        String targetPath = MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnlineJs2.this, currentMsg);
        if (MediaFileUtils.isFileNonEmpty(targetPath)) {
            File videoFile = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!videoFile.exists()) {
                MediaFileUtils.copyToGallery(HistoricalVideosForPlayOnlineJs2.this, new File(targetPath), videoFile);
                if (DownloadDialog.isShowing() && downloadQueueAdapter != null) {
                    int index = downloadQueue.indexOf(currentMsg);
                    if (index > -1) {
                        downloadQueue.get(index).setDownloadPro(100);
                        downloadQueueAdapter.notifyDataSetChanged();
                        for (HistoricalMsg msg : downloadQueue) {
                            if (msg.getDownloadPro() == 0) {
                                currentMsg = msg;
                                downloadNextInQueue();
                                break;
                            }
                        }
                    }
                }
            }
            ToastUtils.show(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
        } else {
            downloadController.download(currentMsg, true);
        }
    }

    /**
     * Asks the billing presenter for the service list, reporting to playerCallback; a payment
     * result of 100 closes the activity.
     */
    private void registerPlayer() {
        playerController.showServiceList(this, playerCallback, new DevicesPresenter2.PayResultCallback() {
            @Override
            public void onPayResult(int code, @Nullable Objects listener) {
                runOnUiThread(() -> dismissProgress());
                if (code == 100) {
                    finish();
                }

            }

            private static void dismissProgress() {
                ProgressDialogs.dismiss();
            }
        });
    }

    /**
     * Clears old frames and parser state under bufferLock, records msg as both playingMsg and
     * currentMsg and starts its download; frames then arrive through onChunk.
     */
    private void selectMsgForPlayback(HistoricalMsg msg) {
        synchronized (bufferLock) {
            clearFrames();
        }
        DebugLog.logError(logTag16, "historicalMsg.pk=***");
        playingMsg = msg;
        Device calledDevice = new Device();
        calledDevice.setSn(msg.getDeviceSn());
        // currentMsg must be set before the download starts, since onChunk decrypts every frame
        // with its key.
        currentMsg = msg;
        downloadController.download(msg, true);


    }

    /**
     * Prefers the in-app purchase dialog when store items are loaded, otherwise opens
     * PurchaseOnlineActivity with the trial plans when any exist. Every path marks
     * purchaseLaunched so the onPause that follows keeps this screen.
     */
    private void openPurchase() {
        if (serviceItems.size() > 0) {
            purchaseLaunched = true;
            HistoricalVideoPlayer.showPurchaseDialog(HistoricalVideosForPlayOnlineJs2.this, serviceItems, devices.get(0), playerController, false);
        } else {
            if (trialPlans != null && trialPlans.size() > 0) {
                Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this, PurchaseOnlineActivity.class);
                intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", trialPlans);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            } else {
                Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this, PurchaseOnlineActivity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            }
        }

        purchaseLaunched = true;
    }

    /**
     * Opens the native service center, or when DoorbellApplication.useH5CustomerService is set,
     * the web version with the first device's four display flags joined by dashes: {1,1,0,0} gives
     * 1-1-0-0, and a null array or any other length falls back to 1-0-0-0.
     */
    private void openCustomerService() {
        if (!DoorbellApplication.useH5CustomerService) {
            Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this, CustomerServiceCenter.class);
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            startActivity(intent);
        } else {
            int serviceDisplay[] = devices.get(0).getServiceDisplay();
            String servicePlots = "1-0-0-0";
            if (serviceDisplay != null && serviceDisplay.length == 4) {
                servicePlots = serviceDisplay[0] + "-" + serviceDisplay[1] + "-" + serviceDisplay[2] + "-" + serviceDisplay[3];
            }
            Intent intent = new Intent(HistoricalVideosForPlayOnlineJs2.this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.KEY_SERVICE_SN, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.KEY_SERVICE_DISPLAY, servicePlots);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }

        purchaseLaunched = true;
    }

    /**
     * Shows the loading dialog for up to 5 s, after which it closes and loadingSuppressed clears,
     * then loads page 1 of selectedDate on a new thread. It must run after initViews, which sets
     * selectedDate.
     */
    private void initLoadingAndCache() {
        ProgressDialogs.show(HistoricalVideosForPlayOnlineJs2.this, R.string.loading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                loadingSuppressed = false;
            }
        }, 5000);
        new Thread() {
            @Override
            public void run() {
                if (devices != null) {
                    String strDate = selectedDate.replace("-", "");
                    loadVideoPage(strDate, false);
                }
            }
        }.start();
        // With a single device the device list cannot open, so its arrow is hidden.
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }

        // Restores the saved prompt state only when it splits into exactly three parts.
        String saveData = PreferenceUtils.getString(HistoricalVideosForPlayOnlineJs2.this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (saveData != null && saveData.length() > 0) {
            String dateArray[] = saveData.split("_");
            if (dateArray != null && dateArray.length == 3) {
                delayIndex = Integer.parseInt(dateArray[0]);
                delayCount = Integer.parseInt(dateArray[1]);
                delayTimestamp = Long.parseLong(dateArray[2]);
            }
        }
    }

    /**
     * The calendar reports a tapped day to onDateSelected and a month page change to
     * onMonthChanged.
     */
    private void setCalendarListeners() {
        // 点击日历上某个日期
        mCalendar.setOnCalendarClickListener((final int year, final int month, final String date) -> onDateSelected(year, month, date));

        // 当使用翻页时, 日历日期变化时的事件监听
        mCalendar.setOnCalendarDateChangedListener((final int year, final int month, int day) -> onMonthChanged(year, month, day));
    }

    /**
     * Binds the billing presenter to the first device and requests its service list.
     */
    private void initPlayer() {
        playerController = new DevicesPresenter2();
        playerController.replaceDevice(devices.get(0));
        registerPlayer();
    }

    /**
     * Sets up the list, filters and header. selectedDate starts as today in yyyy-MM-dd with zero
     * padding, and the calendar month as the current one.
     */
    private void initViews() {
        // Posted because the width is 0 until the first layout pass; the player area then gets a
        // 4:3 height, so 1080 px wide gives 810 px.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                final int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                params.height = width * 3 / 4;
                mPlayViews.setLayoutParams(params);
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, so 1 is added before padding.
        selectedDate = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate = selectedDate + "-0" + month;
        } else {
            selectedDate = selectedDate + "-" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            selectedDate = selectedDate + "-0" + day;
        } else {
            selectedDate = selectedDate + "-" + day;
        }
        calYear = calendar.get(Calendar.YEAR);
        calMonth = calendar.get(Calendar.MONTH) + 1;
        refreshDateLabels();
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        // The last two flags tell the adapter whether the caller was the service screen and turn
        // on its extra option; the adapter reads filteredMsgs directly.
        historyAdapter = new HistoricalMsgAdapter(HistoricalVideosForPlayOnlineJs2.this, filteredMsgs, this, "FROM_CUSTOMER_SERVICE".equals(fromWhere), true);
        historyLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new ColorDividerDecoration(HistoricalVideosForPlayOnlineJs2.this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(historyLayoutManager);
        mRecycleView.setAdapter(historyAdapter);
        // When scrolling stops, fetches missing covers for the visible rows and loads the next
        // page when near the end of those loaded.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = historyLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = historyLayoutManager.findLastVisibleItemPosition();
                    // Needs at least two visible rows; with a single row nothing is fetched here.
                    if ((lastVisiblePosition - firstVisiblePosition) > 0) {
                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                            if (filteredMsgs.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String covertName = filteredMsgs.get(i).getFileName();
                                if (covertName.contains(".v6ts")) {
                                    covertName = covertName.replace(".v6ts", ".jpg");
                                }
                                else if (covertName.contains(".ts2")) {
                                    covertName = covertName.replace(".ts2", ".jpg");
                                }
                                else if (covertName.contains(".js2")) {
                                    covertName = covertName.replace(".js2", ".jpg");
                                } else{
                                    covertName = covertName.replace(".mAudioTS", ".jpg");
                                }
                                downloadCover(covertName, filteredMsgs.get(i));
                            }
                        }
                    }

                    // Pages hold 30 items. With pageNumber 1 the next page is asked for once row
                    // 27 or later is visible, with 2 at row 57; nothing more loads when the total
                    // fits in one page.
                    if (totalItems > 30 && lastVisiblePosition >= (30 * pageNumber - 3)) {
                        pageNumber++;
                        loadNextPage(pageNumber);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        devicesAdapter = new DeviceFilterAdapter(HistoricalVideosForPlayOnlineJs2.this, devices, this);
        devicesLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(devicesLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 1)));
        mRecycleViewForDevices.setAdapter(devicesAdapter);

        // A single device the user does not own hides the edit button; a caller tag of
        // FROM_CUSTOMER_SERVICE hides the edit, cloud and service buttons.
        if (devices != null && devices.size() == 1 && !devices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }
        if (fromWhere != null && fromWhere.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        setCalendarListeners();

        // Type filters the first device lacks are hidden: no ring button, no PIR, or an OEM for
        // which DoorbellApplication hides the phone type.
        if (!devices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        if (DoorbellApplication.hidesPhoneType(devices.get(0).getOem())) {
            mTypePhone.setVisibility(View.GONE);
        }
        checkPhoneTime();
        loadCalendarMarks(devices);
        // With billing on, loadingSuppressed keeps the loading dialog up through the first page
        // until billing answers or the 5 s timer fires.
        if(DoorbellApplication.billingEnabled){
            loadingSuppressed = true;
            initPlayer();
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * True when every shown row is checked; an empty list counts as all checked.
     */
    private boolean isAllChecked() {
        for (HistoricalMsg msg : filteredMsgs) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * On code 0 drops the deleted events from both lists; if the playing one was among them, the
     * player area goes back to the placeholder and a new first event is picked. Edit mode is then
     * left and the selection cleared. On any other code only the dialog closes.
     */
    private void onDeleteResult(int code) {
        ProgressDialogs.dismiss();
        if (code == 0) {
            allMsgs.removeAll(selectedMsgs);
            filteredMsgs.removeAll(selectedMsgs);
            if (selectedMsgs.contains(playingMsg)) {
                firstPicked = false;
                playingMsg = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                historyAdapter.notifyDataSetChanged();
                if (allMsgs.size() >= 0) {
                    filterMessages(typeMode);
                }
            }
            toggleEditMode();
            selectedMsgs.clear();
        }

    }

    /**
     * Collects checked rows into selectedMsgs and a comma-joined file name list, then checks in
     * order: a row from a device the user does not own blocks the delete, then the playing row
     * while isPlaying, then an empty selection; otherwise the request is sent.
     */
    void deleteSelected() {
        selectedMsgs.clear();
        StringBuilder buf = new StringBuilder();
        boolean hasInvalid = false;
        boolean hasCurrent = false;
        for (HistoricalMsg msg : filteredMsgs) {
            if (msg.isCheck()) {
                if (!msg.isOwner()) {
                    hasInvalid = true;
                }
                if ("".equals(buf.toString())) {
                    buf.append(msg.getFileName());
                } else {
                    buf.append("," + msg.getFileName());
                }
                if (playingMsg != null && isPlaying && msg.equals(playingMsg)) {
                    hasCurrent = true;
                }
                selectedMsgs.add(msg);
            }
        }
        if (hasInvalid) {
            ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.message_not_delete, Toast.LENGTH_SHORT);
            //不是自己添加的设备
        } else if (hasCurrent) {
            ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.message_play_del, Toast.LENGTH_SHORT);
            //正在播放中的视频，不能删除
        } else if (selectedMsgs.size() > 0) {
            ProgressDialogs.show(HistoricalVideosForPlayOnlineJs2.this, R.string.loading);
            requestDelete(buf.toString());
        } else {
            ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.message_delete_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Listens for device removal, new events and dismiss requests with a receiver that is not
     * exported.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        // From API 33 the platform overload takes the export flag directly; before that
        // ContextCompat applies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Server callback; the result is handled on the main thread because it changes lists and
     * views.
     */
    private void onDeleteResponse(int code, final Object arg) {
        runOnUiThread(() -> onDeleteResult(code));
    }

    /**
     * Selects msg's row if it is shown; HistoricalMsg.equals decides the match.
     */
    private void refreshItem(final HistoricalMsg msg) {
        if (filteredMsgs != null && filteredMsgs.size() > 0) {
            int index = filteredMsgs.indexOf(msg);
            if (index >= 0) {
                historyAdapter.selectItem(index);
            }
        }
    }

    /**
     * Resets DoorbellApplication.notificationTime, then parses the content object; only a payload
     * with deviceSn and fileName becomes a message, and its row is selected on the main thread.
     */
    private void onVideoInfoResponse(int code, final Object arg) {
        DoorbellApplication.notificationTime = 0;
        try {
            JSONObject data = (JSONObject) arg;
            JSONObject object = data.getJSONObject("content");
            if (object != null && object.has("deviceSn") && object.has("fileName")) {
                HistoricalMsg historicalMsg = parseHistoricalMsg(object);
                if (historicalMsg != null) {
                    runOnUiThread(() -> refreshItem(historicalMsg));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshFilter() {
        filterMessages(typeMode);
    }

    /**
     * Handles page 1: sets totalItems from item_count, clears allMsgs first when allMessages is
     * true, appends the parsed items and leaves edit mode, or shows a zero count and a no-file
     * toast. Trial plans are replaced. Credentials for the first event are then fetched or
     * restored, followed by filtering.
     */
    private void onPageLoaded(int code, final Object arg, boolean allMessages) {
        // The loading dialog closes unless this is the first load while billing is still pending.
        if (!firstPageLoaded || !loadingSuppressed) {
            ProgressDialogs.dismiss();
        }
        if (code == 0) {

            try {
                JSONObject data = (JSONObject) arg;
                JSONObject content = data.getJSONObject("content");
                if (content != null && content.has("item_count")) {

                    // Posted, so the count label is set after this method returns.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                totalItems = content.getInt("item_count");
                                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalItems));
                            } catch (JSONException e) {
                            }
                        }
                    });

                }
                if (allMessages) {
                    allMsgs.clear();
                }
                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                    JSONArray array = content.getJSONArray("items");
                    HistoricalMsg msg = null;

                    // Items that fail parseHistoricalMsg are skipped, so allMsgs can grow by less
                    // than the page size.
                    for (int i = 0; i < array.length(); i++) {
                        msg = parseHistoricalMsg(array.getJSONObject(i));
                        if (msg != null) {
                            allMsgs.add(msg);
                        }
                    }
                    editMode = false;
                    allSelected = false;
                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                    mEditViews.setVisibility(View.GONE);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.message_no_file, Toast.LENGTH_LONG);
                }

                // Trial plans are rebuilt from each reply; a plan missing a required key throws
                // and stops parsing of the plans after it.
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray array = content.getJSONArray("trial_cloud_storage");
                    JSONObject jsonObject = null;
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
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

                        // Only plans with price2 set trialPrice, so the last such plan in the
                        // array wins.
                        if (jsonObject.has("price2")) {
                            cloudSegment.setPrice2(jsonObject.getString("price2"));
                            trialPrice = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            cloudSegment.setDiscount(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            cloudSegment.setIsFirstSale(jsonObject.getInt("is_first_sale"));
                        }
                        trialPlans.add(cloudSegment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Asks once for the pending file's details when it was not found among the loaded
            // items.
            if (pendingIndex < 0 && !TextUtils.isEmpty(pendingSn) && !fallbackRequested) {
                if (pendingIndex < 0) {
                    fallbackRequested = true;
                    queryCloudInfo(pendingSn);
                }
            }
            // Credentials are fetched or restored for the first event only; fetched ones lead to
            // filtering on a reply code 0, restored ones only when the loading dialog is not being
            // held back.
            if (allMsgs != null && allMsgs.size() > 0) {
                if (ToastUtils.needsNewOssToken(allMsgs.get(0), HistoricalVideosForPlayOnlineJs2.this)) {

                    ServerApi.Companion.getInstance().getStsToken(HistoricalVideosForPlayOnlineJs2.this, allMsgs.get(0).getEndpoint(),
                            allMsgs.get(0).getOssFromId() + "",
                            new ValueListener() {
                                @Override
                                public void onChange(int what, @Nullable Object arg) {
                                    if (what == 0) {
                                        String AccessKeyId = "";
                                        String AccessKeySecret = "";
                                        String SecurityToken = "";
                                        String Expiration = "";
                                        try {
                                            JSONObject object = ((JSONObject) arg).getJSONObject("content");
                                            if (object != null) {
                                                if (object.has("AccessKeyId"))
                                                    AccessKeyId = object.get("AccessKeyId").toString();

                                                if (object.has("AccessKeySecret"))
                                                    AccessKeySecret = object.get("AccessKeySecret").toString();

                                                if (object.has("Expiration"))
                                                    Expiration = object.get("Expiration").toString();

                                                if (object.has("SecurityToken"))
                                                    SecurityToken = object.get("SecurityToken").toString();

                                                long longExpiration = ToastUtils.parseTimeMillis(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("AccessKeyId", AccessKeyId);
                                                jsonObject.put("AccessKeySecret", AccessKeySecret);
                                                jsonObject.put("Expiration", longExpiration);
                                                jsonObject.put("SecurityToken", SecurityToken);
                                                PreferenceUtils.putString2(HistoricalVideosForPlayOnlineJs2.this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), jsonObject.toString());

                                                ApiUrls.eventAccessKeyId = AccessKeyId;
                                                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                                                ApiUrls.eventSecurityToken = SecurityToken;
                                            }
                                        } catch (Exception e) {
                                        }
                                        runOnUiThread(() -> filterMessages(typeMode));
                                    }
                                }
                            });
                } else {
                    String ossUrlInfo = PreferenceUtils.getString(HistoricalVideosForPlayOnlineJs2.this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), "");
                    //AccessKeyId AccessKeySecret SecurityToken
                    //从存储中拿

                    try {
                        JSONObject jsonObject = new JSONObject(ossUrlInfo);
                        String AccessKeyId = "";
                        if (jsonObject.has("AccessKeyId"))
                            AccessKeyId = jsonObject.getString("AccessKeyId");

                        String AccessKeySecret = "";
                        if (jsonObject.has("AccessKeySecret"))
                            AccessKeySecret = jsonObject.getString("AccessKeySecret");

                        String SecurityToken = "";
                        if (jsonObject.has("SecurityToken"))
                            SecurityToken = jsonObject.getString("SecurityToken");

                        ApiUrls.eventAccessKeyId = AccessKeyId;
                        ApiUrls.eventAccessKeySecret = AccessKeySecret;
                        ApiUrls.eventSecurityToken = SecurityToken;
                    } catch (JSONException e) {
                    }

                    if (!firstPageLoaded || !loadingSuppressed) {
                        runOnUiThread(() -> refreshFilter());
                    }
                }
            } else {
                // An empty reply on a type change empties the list here, since filterMessages does
                // not run in that case.
                if (allMessages) {
                    filteredMsgs.clear();
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void onPageResponse(boolean allMessages, int code, final Object arg) {
        runOnUiThread(() -> onPageLoaded(code, arg, allMessages));
    }

    /**
     * Handles later pages: appends the items and refilters at once without touching item_count;
     * trial plans and the one-time pending lookup work as in onPageLoaded.
     */
    private void onTrialPageLoaded(int code, final Object arg) {
        if (!firstPageLoaded || !loadingSuppressed) {
            ProgressDialogs.dismiss();
        }
        if (code == 0) {
            try {
                JSONObject data = (JSONObject) arg;
                JSONObject content = data.getJSONObject("content");

                if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {

                    JSONArray array = content.getJSONArray("items");
                    HistoricalMsg msg = null;
                    for (int i = 0; i < array.length(); i++) {
                        msg = parseHistoricalMsg(array.getJSONObject(i));
                        if (msg != null) {
                            allMsgs.add(msg);
                        }
                    }
                    editMode = false;
                    allSelected = false;
                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                    mEditViews.setVisibility(View.GONE);
                    filterMessages(typeMode);
                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.message_no_file, Toast.LENGTH_LONG);
                }
                trialPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray array = content.getJSONArray("trial_cloud_storage");
                    JSONObject jsonObject = null;
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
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
                            trialPrice = jsonObject.getString("price");
                        }
                        if (jsonObject.has("discount")) {
                            cloudSegment.setDiscount(jsonObject.getInt("discount"));
                        }
                        if (jsonObject.has("is_first_sale")) {
                            cloudSegment.setIsFirstSale(jsonObject.getInt("is_first_sale"));
                        }
                        trialPlans.add(cloudSegment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pendingIndex < 0 && !TextUtils.isEmpty(pendingSn) && !fallbackRequested) {
                if (pendingIndex < 0) {
                    fallbackRequested = true;
                    queryCloudInfo(pendingSn);
                }
            }
        }
    }

    private void onTrialResponse(int code, final Object arg) {
        runOnUiThread(() -> onTrialPageLoaded(code, arg));
    }

    /**
     * date comes from the calendar and must be in the yyyy-MM-dd form the rest of the class
     * expects; the strip is redrawn and the day reloaded.
     */
    private void onDateSelected(int year, int month, String date) {
        selectedDate = date;
        if (wideScreen) {
            updateTwoWeekDots();
        } else {
            updateWeekDots();
        }
        refreshSelectedDate();
    }

    /**
     * Tracks the month the calendar shows, reloads its marks and updates the labels.
     */
    private void onMonthChanged(int year, int month, int day) {
        calYear = year;
        calMonth = month;
        loadCalendarMarks(devices);
        refreshDateLabels();
    }

    private void onDownloadClick(View v) {
        saveCurrentFrame();
    }

    /**
     * Rebuilds the player from frames after a download. Two or more frames fill the flipper
     * (FIT_XY) with one dot each, the first selected, and auto-advance starts after 3 s; one frame
     * shows cropped with the flipper disabled and no dots; none shows the placeholder and hides
     * the save button.
     */
    private void updateFrames() {
        // Pending slide messages are removed first, so an old slideshow cannot move over the new
        // views.
        slideHandler.removeMessages(0);
        slideHandler.removeMessages(1);

        vf_main_image.removeAllViews();
        indicatorLayout.removeAllViews();
        if (frames != null) {

            if (frames.size() > 1) {
                mImageViewPlayImg.setVisibility(View.GONE);
                if (download.getVisibility() == View.GONE) {
                    download.setVisibility(View.VISIBLE);
                }
                vf_main_image.setEnabled(true);
                slideHandler.sendEmptyMessageDelayed(0, 3000);
                for (int i = 0; i < frames.size(); i++) {
                    Bitmap frame = frames.get(i);
                    ImageView img = new ImageView(this);
                    img.setImageBitmap(frame);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    vf_main_image.addView(img);

                    ImageView indicatorImg = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.leftMargin = indicatorMargin;
                    params.rightMargin = indicatorMargin;
                    params.width = indicatorSize;
                    params.height = indicatorSize;
                    if (i == 0) {
                        indicatorImg.setBackgroundResource(indicatorSelectedRes);
                    } else {
                        indicatorImg.setBackgroundResource(indicatorUnselectedRes);
                    }
                    indicatorLayout.addView(indicatorImg, params);
                }
            } else if (frames.size() > 0) {
                mImageViewPlayImg.setVisibility(View.GONE);
                if (download.getVisibility() == View.GONE) {
                    download.setVisibility(View.VISIBLE);
                }
                vf_main_image.setEnabled(false);
                Bitmap frame = frames.get(0);
                ImageView img = new ImageView(this);
                img.setImageBitmap(frame);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vf_main_image.addView(img);
            } else {
                download.setVisibility(View.GONE);
                mImageViewPlayImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs 200 ms after a permission request; see onDownload for why resumed is cleared.
     */
    private void resetPermissionFlag() {
        resumed = true;
    }

    /**
     * Closes the loading dialog opened by startPlayback once its 800 ms pass.
     */
    private static void dismissLoading() {
        ProgressDialogs.dismiss();
    }

    private void dismissLoadingIfNeeded() {
        if (!firstPageLoaded || !loadingSuppressed) {
            ProgressDialogs.dismiss();
        }
    }

    private void dismissConfirm(View v) {
        confirmDialog.dismiss();
    }

    private void dismissDownload(View v) {
        downloadDialog.dismiss();
    }

    /**
     * Collapses the calendar, then asks whether to hand this event back to the calling screen.
     */
    @Override
    public void onShare(HistoricalMsg historicalMsg) {
        if (calendarShown) {
            calendarShown = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        showConfirmDialog(historicalMsg);
    }

    @OnClick(R.id.back)
    void back() {
        exitPage();
    }

    void exitPage() {
        finish();
    }

    /**
     * Queues every checked shown row, opens the queue dialog, whose dismissal empties the queue,
     * and starts with the first entry.
     */
    @OnClick(R.id.all_download)
    void allDownload() {
        downloadQueue.clear();
        if (filteredMsgs != null && filteredMsgs.size() >= 1) {
            for (HistoricalMsg msg : filteredMsgs) {
                if (msg.isCheck()) {
                    downloadQueue.add(msg);
                }
            }
            if (downloadQueue.size() > 0) {
                downloadQueueAdapter = new DownloadMsgAdapter(this, downloadQueue);
                DownloadDialog.show(HistoricalVideosForPlayOnlineJs2.this, downloadQueueAdapter, new DownloadDialog.DownloadCallback() {
                    @Override
                    public void onDismiss() {
                        downloadQueue.clear();
                        DownloadDialog.dismissDialog();
                    }
                });
                currentMsg = downloadQueue.get(0);
                downloadNextInQueue();
            }
        }
    }

    /**
     * In edit mode a tap toggles the row's check and syncs the select-all icon; otherwise a tap
     * within 600 ms of the last one is ignored and the event is played.
     */
    @Override
    public void onItemClick(HistoricalMsg msg) {
        if (calendarShown) {
            calendarShown = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (editMode) {
            msg.setCheck(!msg.isCheck());
            historyAdapter.notifyDataSetChanged();
            allSelected = isAllChecked();
            if (allSelected) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {

                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {

            if (System.currentTimeMillis() - lastClickTime < 600) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            prepareAndPlay(msg);
        }
    }

    /**
     * On API 23 to 28 the storage permission is needed first. Saving needs an event that is not
     * expired and is marked VIP; any other event opens the purchase flow.
     */
    @Override
    public void onDownload(HistoricalMsg msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.PermissionChecker permissionChecker = PermissionUtils.INSTANCE;
            if (permissionChecker.lacksPermission(HistoricalVideosForPlayOnlineJs2.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.open_album_authority, Toast.LENGTH_LONG);
                permissionChecker.requestPermission(HistoricalVideosForPlayOnlineJs2.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                resumed = false;
                // resumed stays false for 200 ms so the pause caused by the permission dialog does
                // not finish the activity.
                new Handler().postDelayed(HistoricalVideosForPlayOnlineJs2.this::resetPermissionFlag, 200);
                return;
            }
        }
        if (!msg.isExpire() && msg.isVip()) {
            currentMsg = msg;
            saveVideo();
        } else {
            openPurchase();
        }
    }

    /**
     * Download failure callback; the toast is posted to the main thread.
     */
    @Override
    public void onFailure2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(HistoricalVideosForPlayOnlineJs2.this, R.string.playback_connect_error, Toast.LENGTH_LONG);
            }
        });

    }

    /**
     * Resets the four type icons, marks the chosen one, sets typeMode and typeCode, and reloads
     * page 1 of lastDate with allMessages true so the old items are replaced.
     */
    void selectTypeFilter(int viewId) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all2);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_3);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_3);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone2);

        switch (viewId) {
            case R.id.type_all:
                mTypeAll.setImageResource(R.mipmap.his_type_all_check2);
                typeMode = TypeMode.All;
                typeCode = 0;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check2);
                typeMode = TypeMode.Doorbell;
                typeCode = 3;
                break;
            case R.id.type_pir:
                mTypePir.setImageResource(R.mipmap.his_type_pir_check3);
                typeMode = TypeMode.PIR;
                typeCode = 2;
                break;
            case R.id.type_phone:
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check2);
                typeMode = TypeMode.Phone;
                typeCode = 1;
                break;
            default:
                break;
        }
        mCategoryViews.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices != null) {
                    loadVideoPage(lastDate, true);
                }
            }
        });
    }

    /**
     * Resets frames and all parser state; selectMsgForPlayback calls it under bufferLock.
     */
    public void clearFrames() {
        frames.clear();
        pendingBuffer = new byte[0];
        headerParsed = false;
        frameFound = false;
    }

    /**
     * Index 0 is the all-devices row and index n selects devices[n - 1]. Filtering works only on
     * messages already loaded; nothing is fetched.
     */
    @Override
    public void onDeviceSelected(int index) {
        if (index == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            selectedDevice = devices.get(index - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        filterMessages(typeMode);
    }

    /**
     * Back from landscape returns to portrait instead of leaving the screen.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitPage();
        }
    }

    /**
     * Decodes a decrypted frame only when it is longer than 4 bytes and starts with 0xFF 0xD8, the
     * JPEG start marker; other data and failed decodes are dropped.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void decodeFrame(byte[] body) {
        if (body == null || body.length <= 4) return;
        if (body[0] == -1 && body[1] == -40) {
            Bitmap frame = decodeBitmap(body);
            if (frame != null) {
                addFrame(frame);
            }
        }
    }

    /**
     * Builds a message from one item; deviceSn, fileName, length and type are required, and a
     * missing one returns null. type pir maps to PIR, wifi to Phone and anything else to Doorbell.
     * A file name that yields no valid time also returns null.
     */
    HistoricalMsg parseHistoricalMsg(JSONObject jsonObject) {
        HistoricalMsg historicalMsg = null;
        try {
            historicalMsg = new HistoricalMsg();
            String deviceSn = jsonObject.getString("deviceSn");
            historicalMsg.setDeviceSn(deviceSn);
            Device device = new Device();
            device.setSn(deviceSn);
            // Ownership is looked up through Device.equals on a Device that carries only the
            // serial; without a match the default stays.
            if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                int index = DoorbellApplication.deviceList.indexOf(device);
                if (index >= 0) {
                    historicalMsg.setOwner(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }
            if (jsonObject.has("deviceName")) {
                String deviceName = jsonObject.getString("deviceName");
                historicalMsg.setDeviceName(deviceName);
            }
            String fileName = jsonObject.getString("fileName");
            historicalMsg.setFileName(fileName);
            long length = jsonObject.getLong("length");
            historicalMsg.setLength(length);
            String type = jsonObject.getString("type");
            if ("pir".equals(type)) {
                historicalMsg.setType(TypeMode.PIR);
            } else if ("wifi".equals(type)) {
                historicalMsg.setType(TypeMode.Phone);
            } else {
                historicalMsg.setType(TypeMode.Doorbell);
            }
            if (jsonObject.has("duration")) {
                long duration = jsonObject.getLong("duration");
                historicalMsg.setDuration(duration);
            }
            if (jsonObject.has("pk")) {
                String pk = jsonObject.getString("pk");
                historicalMsg.setpKey(pk);
            }
            if (jsonObject.has("bucket")) {
                String bucket = jsonObject.getString("bucket");
                historicalMsg.setBucket(bucket);
            }
            if (jsonObject.has("endpoint")) {
                String endpoint = jsonObject.getString("endpoint");
                historicalMsg.setEndpoint(endpoint);
            }
            if (jsonObject.has("accept")) {
                int accept = jsonObject.getInt("accept");
                historicalMsg.setAccept(accept);
            }
            if (jsonObject.has("expire")) {
                // expire is an int flag and only 1 means expired, while is_vip below is read as a
                // boolean.
                boolean expire = jsonObject.getInt("expire") == 1;
                historicalMsg.setExpire(expire);
            }
            if (jsonObject.has("is_vip")) {
                boolean is_vip = jsonObject.getBoolean("is_vip");
                historicalMsg.setVip(is_vip);
            }
            if (jsonObject.has("ossFromId")) {
                int ossFromId = jsonObject.getInt("ossFromId");
                historicalMsg.setOssFromId(ossFromId);
            }
        } catch (JSONException e) {
            historicalMsg = null;
            return historicalMsg;
        }
        String fileTime = null;
        try {
            String fileName = historicalMsg.getFileName();
            String[] strings = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);
            // Cover cache path: cache folder + msgCoverPath + serial + last path segment with its
            // video extension replaced by .livehome; an existing file marks the cover downloaded.
            String coverUrl = historicalMsg.getDeviceSn() + (strings[strings.length - 1].contains(".v6ts") ? strings[strings.length - 1].replace(".v6ts", ".livehome") : strings[strings.length - 1].contains(".ts2") ? strings[strings.length - 1].replace(".ts2", ".livehome") : strings[strings.length - 1].contains(".js2") ? strings[strings.length - 1].replace(".js2", ".livehome") :strings[strings.length - 1].replace(".mAudioTS", ".livehome"));
            historicalMsg.setCoverPicPath(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgCoverPath + coverUrl);
            if (new File(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgCoverPath + coverUrl).exists()) {
                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }

            String videoName = "";
            if(strings[strings.length - 1].contains(".v6ts")){
                videoName = strings[strings.length - 1].replace(".v6ts", "");
            }
            if(strings[strings.length - 1].contains(".ts2")){
                videoName = strings[strings.length - 1].replace(".ts2", "");
            }
            if(strings[strings.length - 1].contains(".mAudioTS")){
                videoName = strings[strings.length - 1].replace(".mAudioTS", "");
            }
            if(strings[strings.length - 1].contains(".js2")){
                videoName = strings[strings.length - 1].replace(".js2", "");
            }
            // The first 14 characters of the name without extension, yyyyMMddHHmmss, become
            // yyyy-MM-dd HH:mm:ss; shorter names throw and the item is skipped.
            videoName = videoName.substring(0, 4) + "-" + videoName.substring(4, 6) + "-" + videoName.substring(6, 8) + " " + videoName.substring(8, 10) + ":" + videoName.substring(10, 12) + ":" + videoName.substring(12, 14);
            fileTime = videoName;
            historicalMsg.setTime(videoName);
        } catch (Exception e) {
            return null;
        }

        try {
            Date date = null;
            try {
                date = fullDateFormat.parse(fileTime);
                historicalMsg.setDate(date);
                historicalMsg.setTimePopular(timeFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // A gallery file at the path for this serial and time marks the event downloaded.
            String recordPath = MediaFileUtils.videoFilePathWithTag(historicalMsg.getDeviceSn(), historicalMsg.getTime());
            File videoFile = new File(recordPath);
            if (videoFile.exists()) {
                historicalMsg.setHasDownload(true);
            }
        } catch (Exception e) {
            return null;
        }

        return historicalMsg;
    }

    /**
     * Each call starts its own thread; callers only pass covers not yet downloaded.
     */
    public void downloadCover(String name, HistoricalMsg msg) {
        new CoverDownloadThread(HistoricalVideosForPlayOnlineJs2.this, msg, name).start();
    }

    /**
     * Appends under bufferLock so clearFrames cannot run at the same time.
     */
    public void addFrame(Bitmap s) {
        synchronized (bufferLock) {
            frames.addLast(s);

        }
    }

    /**
     * Opens an AVC decoder only to read its color formats, keeps semi-planar if listed and
     * releases the decoder. An IOException becomes a RuntimeException, which stops onCreate.
     */
    public void detectEncoderFormat() {
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo.CodecCapabilities codecCapabilities = decoder.getCodecInfo().getCapabilitiesForType("video/avc");
            int[] colorFormats = codecCapabilities.colorFormats;
            for (int format : colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    encoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
            decoder.release();
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    /**
     * Decodes at full size (inSampleSize 1) with shared options; a null buffer or data that does
     * not decode returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Bitmap decodeBitmap(byte[] buffer) {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inJustDecodeBounds = false;
        }
        Bitmap bitmap = null;
        if (buffer != null) {
            if (decodeOptions != null)
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, decodeOptions);
            else
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }
        return bitmap;
    }

    /**
     * Sets up the window, binds views and picks the devices. With devices it selects the first,
     * clears its unread events, builds views, loads the day strip, creates cache folders,
     * registers the receiver, starts the first load, broadcasts that history was opened and sets
     * up swipes; without devices it finishes.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        boolean hasNavBar = AppUtils.hasNavigationBar(getApplicationContext());
        if (hasNavBar) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(lp);
        }
        setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online_js);
        ButterKnife.bind(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        layoutParams.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(layoutParams);
        Intent intent = getIntent();
        if (intent.hasExtra(DoorbellApplication.KEY_DEVICE_LIST)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.KEY_DEVICE_LIST);
        } else {
            devices = DoorbellApplication.deviceList;
        }

        int screenHeight = ToastUtils.getScreenHeight(this);
        // The 14-day strip is used only with no navigation bar, a first device whose playback row
        // count is above 1 and a screen taller than 1080 px.
        if (!hasNavBar && devices != null && devices.size() != 0 && devices.get(0).getPlaybackOssRowCount() > 1 && screenHeight > 1080) {
            wideScreen = true;
            daysViews2.setVisibility(View.VISIBLE);
        } else {
            wideScreen = false;
            daysViews2.setVisibility(View.GONE);
        }


        // Created before initViews and the first load, since playback and saving use it.
        downloadController = new HistoryDownloader(this, handler, this);
        detectEncoderFormat();
        // Read before initViews, which hides buttons based on it.
        fromWhere = intent.getStringExtra("FROM_WHERE");
        if (devices != null && devices.size() != 0) {
            selectedDevice = devices.get(0);
            mCategoryTitle.setText(selectedDevice.getName());
            mTitle.setText(R.string.message_title);
            ServerApi.Companion.getInstance().cleanUnreadEvents(HistoricalVideosForPlayOnlineJs2.this, selectedDevice.getSn());
            // initViews must come before initLoadingAndCache: it sets selectedDate, which the
            // first load reads.
            initViews();
            if (wideScreen) {
                loadTwoWeekEvents();
            } else {
                loadWeekEvents();
            }
            File file = new File(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgCoverPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgIdrPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            registerEventReceiver();
            initLoadingAndCache();

            Intent historyOpenedIntent = new Intent(DoorbellApplication.ACTION_HISTORY_OPENED);
            historyOpenedIntent.putExtra("sn", devices.get(0).getSn());
            sendBroadcast(historyOpenedIntent);

            gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                // A horizontal fling of more than 200 px moves one frame right or left and
                // restarts auto-advance in that direction after 3 s; a shorter fling only stops
                // it.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (frames.size() > 1) {
                        slideHandler.removeMessages(0);
                        slideHandler.removeMessages(1);
                        if (e2.getX() - e1.getX() > 200) {
                            showPreviousFrame();
                            slideHandler.sendEmptyMessageDelayed(1, 3000);
                        } else if (e1.getX() - e2.getX() > 200) {
                            showNextFrame();
                            slideHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    }
                    return false;
                }
            });
            indicatorSize = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 8);
            indicatorMargin = ScreenUtils.dpToPx(HistoricalVideosForPlayOnlineJs2.this, 4);
            download.setOnClickListener(HistoricalVideosForPlayOnlineJs2.this::onDownloadClick);
        } else {
            finish();
        }
    }

    /**
     * Unregisters the receiver and disconnects billing in one try block, so the first failure,
     * such as a null presenter when billing is off, ends that block silently. Then clears the
     * msgIdrPath cache folder and stops the slideshow.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(eventReceiver);
            playerController.disconnectBilling();
        } catch (Exception e) {

        }
        if (new File(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgIdrPath).exists()) {
            AppUtils.deleteChildren(AppUtils.getCachePath(HistoricalVideosForPlayOnlineJs2.this) + ApiUrls.msgIdrPath);
        }
        slideHandler.removeMessages(0);
        slideHandler.removeMessages(1);
    }

    /**
     * Unless resumed was cleared, leaving the screen cancels a running download, deletes
     * playingMsg's partial file and finishes the activity, except after a purchase or service
     * screen was opened.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadController.cancelDownload();
                MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnlineJs2.this, playingMsg));
                downloadDialog.dismiss();
            }
            if (!purchaseLaunched)
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Screen touches feed the fling detector built in onCreate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @OnClick(R.id.calendar_views_bg)
    void clickCalendarViewsBG() {
    }

    /**
     * Closes the device list and resets its arrow.
     */
    @OnClick(R.id.calendar_views_finish)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Closes the calendar panel without animation and resets its arrow.
     */
    @OnClick(R.id.category_views_bg)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Acts only with more than one device; opening the device list closes the calendar.
     */
    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(android.view.View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            } else {
                mCategoryViews.setVisibility(android.view.View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                calendarShown = false;
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
        }
    }

    /**
     * Toggles the calendar with animation and flips both arrows to match.
     */
    @OnClick(R.id.action_date_views)
    void clickActionViewsDate() {
        if (calendarShown) {
            calendarShown = false;
            collapseView(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            calendarShown = true;
            expandCalendar(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }

    }

    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        selectTypeFilter(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        selectTypeFilter(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        selectTypeFilter(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        selectTypeFilter(R.id.type_pir);
    }

    /**
     * Asks for confirmation before deleteSelected runs.
     */
    @OnClick(R.id.delete)
    void clickDelete() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setTitle(R.string.delete_video);
        builder.setMessage(getString(R.string.delete_checked_video));
        builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
                builder.dismiss();
            }
        });
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    @OnClick(R.id.btn_right)
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * Checks or unchecks every shown row; rows hidden by the filters keep their state.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);

        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (HistoricalMsg msg : filteredMsgs) {
            msg.setCheck(allSelected);
        }
        historyAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_right_service)
    void clickServiceBtn() {
        openCustomerService();
    }

    @OnClick(R.id.btn_right_cloud)
    void clickCloudBtn() {
        openPurchase();
    }

    /**
     * Each day_N view passes N - 1 to onDayClicked.
     */
    @OnClick(R.id.day_10)
    void dayViews10Click() {
        onDayClicked(9);
    }

    @OnClick(R.id.day_11)
    void dayViews11Click() {
        onDayClicked(10);
    }

    @OnClick(R.id.day_12)
    void dayViews12Click() {
        onDayClicked(11);
    }

    @OnClick(R.id.day_13)
    void dayViews13Click() {
        onDayClicked(12);
    }

    @OnClick(R.id.day_14)
    void dayViews14Click() {
        onDayClicked(13);
    }

    @OnClick(R.id.day_1)
    void dayViews1Click() {
        onDayClicked(0);
    }

    @OnClick(R.id.day_2)
    void dayViews2Click() {
        onDayClicked(1);
    }

    @OnClick(R.id.day_3)
    void dayViews3Click() {
        onDayClicked(2);
    }

    @OnClick(R.id.day_4)
    void dayViews4Click() {
        onDayClicked(3);
    }

    @OnClick(R.id.day_5)
    void dayViews5Click() {
        onDayClicked(4);
    }

    @OnClick(R.id.day_6)
    void dayViews6Click() {
        onDayClicked(5);
    }

    @OnClick(R.id.day_7)
    void dayViews7Click() {
        onDayClicked(6);
    }

    @OnClick(R.id.day_8)
    void dayViews8Click() {
        onDayClicked(7);
    }

    @OnClick(R.id.day_9)
    void dayViews9Click() {
        onDayClicked(8);
    }

    /**
     * Month paging; the calendar's date listener then calls onMonthChanged to reload the marks.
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
     * Receives raw bytes from the downloader. Without a header it joins pendingBuffer and the
     * chunk and scans for one. With a header it gathers bytes until frameSize, then decrypts and
     * decodes the first frameSize bytes and scans the rest. At most one frame completes per chunk.
     * Example: frameSize 112, 60 pending plus 40 new waits; 50 more makes 150, giving the frame
     * and 38 leftover bytes.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onChunk(byte[] chunk) {
        if (chunk == null) return;
        try {
            if (headerParsed && frameFound) {
                byte[] tmp = new byte[pendingBuffer.length + chunk.length];
                System.arraycopy(pendingBuffer, 0, tmp, 0, pendingBuffer.length);
                System.arraycopy(chunk, 0, tmp, pendingBuffer.length, chunk.length);
                if (pendingBuffer.length + chunk.length < frameSize) {
                    pendingBuffer = tmp;
                } else {
                    byte[] frameChunk = new byte[frameSize];
                    System.arraycopy(tmp, 0, frameChunk, 0, frameSize);
                    byte[] decodeDataChunk = EZMediaUtils.decryptAESData(frameChunk, currentMsg.getpKey(), frameSize);//AES解密数据
                    decodeFrame(decodeDataChunk);
                    // Cleared so parseFrameHeader can report whether the leftover bytes hold a new
                    // header.
                    frameFound = false;
                    byte[] tmp2 = new byte[tmp.length - frameSize];
                    System.arraycopy(tmp, frameSize, tmp2, 0, tmp2.length);
                    pendingBuffer = tmp2;
                    parseFrameHeader(pendingBuffer);
                    headerParsed = frameFound;
                }
            } else {
                // Cleared before parsing, as parseFrameHeader requires.
                frameFound = false;
                int length = pendingBuffer.length;
                if (length > 0) {
                    byte[] tmp3 = new byte[length + chunk.length];
                    System.arraycopy(pendingBuffer, 0, tmp3, 0, pendingBuffer.length);
                    System.arraycopy(chunk, 0, tmp3, pendingBuffer.length, chunk.length);
                    parseFrameHeader(tmp3);
                } else {
                    parseFrameHeader(chunk);
                }

                headerParsed = frameFound;

            }
        } catch (Exception e) {
            // Any error drops the buffered bytes and waits for a fresh header.
            DebugLog.logError(logTag16, "chunk parse failed");
            headerParsed = false;
            frameFound = false;
            pendingBuffer = new byte[0];
        }
    }

    /**
     * Shows the collected frames on the main thread once the download completes.
     */
    @Override
    public void onComplete() {
        runOnUiThread(HistoricalVideosForPlayOnlineJs2.this::updateFrames);
    }

    /**
     * Handles the three registered actions: a removed device that is the only one listed closes
     * this screen, a new event cancels any download and opens IncomingTelegram for its serial, and
     * a dismiss request with isClose, true by default, finishes every open instance through
     * ActivityStack.
     */
    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String sn = intent.getStringExtra("udid");
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(sn)) {//如果是从设备视频点进来的,删除后需关闭此页面
                    final Activity activity = ActivityStack.getInstance().getTopActivity();
                    // When this activity is on top, a dialog naming the removed device is shown
                    // first and its OK button closes the screen; otherwise it closes at once.
                    if (activity != null && activity instanceof HistoricalVideosForPlayOnlineJs2) {
                        final AlertDialog builder = new AlertDialog.Builder(HistoricalVideosForPlayOnlineJs2.this).create();
                        String deviceName = "";
                        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                            Device deleteDevice = new Device();
                            deleteDevice.setSn(sn);
                            int index = DoorbellApplication.deviceList.indexOf(deleteDevice);
                            if (index >= 0) {
                                deleteDevice = DoorbellApplication.deviceList.get(index);
                                deviceName = deleteDevice.getName();
                            }
                        }
                        builder.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
                        builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();
                                finish();
                            }
                        });
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // Cleared so the pause caused by the new screen neither cancels twice nor finishes
                // this activity.
                resumed = false;
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadController.cancelDownload();
                    MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnlineJs2.this, playingMsg));
                    downloadDialog.dismiss();
                }
                eventSn = intent.getStringExtra("sn");
                Intent telegramIntent = new Intent(HistoricalVideosForPlayOnlineJs2.this, IncomingTelegram.class);
                telegramIntent.putExtra("sn", eventSn);

                startActivity(telegramIntent);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActivityStack.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnlineJs2.class);
                }
            }
        }
    }
}
