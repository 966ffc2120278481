/*
 * Lists a device's recorded events and plays them back online on one or two SurfaceViews. onCreate
 * takes the devices from the intent, or from the application-wide list, then sizes the views,
 * creates the cache folders, registers the calendar receivers, loads the first data and keeps each
 * playback Surface once it is created. Server JSON records become HistoricalMsg objects through
 * parseMsg. Device and event-type filters re-query or re-filter those messages. In edit mode,
 * deleteSelected gathers the checked messages, and orientation changes switch between an inline
 * 16:9 player and a full-screen one.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceFilterAdapter;
import app.adapter.LegacyHistoryAdapter;
import app.api.ServerApi;
import app.billing.DevicesPresenter2;
import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;
import app.doorbell.history.HistoryTsMuxer;
import app.util.AppUtils;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.ToastUtils;

import timeline.TimelineItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for history list rows, device filter picks and muxer progress and
 * error callbacks, so those events arrive as the overridden methods below.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {


    LinearLayoutManager layoutManager;

    LegacyHistoryAdapter adapter;

    HistoricalMsg playingMsg;

    /**
     * Created in onCreate with this activity as its listener, which routes its progress to
     * onPercent and its failures to onError2.
     */
    HistoryTsMuxer tsMuxer;

    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;

    private Timer timer;

    /**
     * The holders are fetched in onCreate; each Surface stays null until its holder reports
     * surfaceCreated, and surface2 is only wired for dual-camera devices.
     */
    SurfaceHolder surfaceHolder;
    Surface surface;
    EZCloudStoragePlayer player;
    SurfaceHolder surfaceHolder2;
    Surface surface2;

    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_surface2)
    SurfaceView mSF2;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;

    AlertDialog alertDialog;

    private String deviceName;

    Handler handler;
    Handler backgroundHandler;

    /**
     * channel is set by selectType to 0 for all, 1 for phone, 2 for PIR and 3 for doorbell events.
     */
    int endIndex;
    int pageSize;
    int channel;

    boolean editMode;
    /**
     * Read with player and playingMsg by deleteSelected, to refuse deleting the record that is
     * playing.
     */
    boolean playing;
    boolean downloadActive;
    /**
     * When true, parseMsg marks every newly parsed message checked and in edit mode, and bumps
     * checkedCount for each.
     */
    boolean allChecked;

    /**
     * deleteSelected clears this list and reuses it to hold the checked messages, so its earlier
     * contents are lost there.
     */
    List<HistoricalMsg> historicalMsgs;
    private List<Device> devices;
    /**
     * Scanned by deleteSelected; coverItems is read with the same index, so both lists must stay
     * in the same order and length.
     */
    private List<HistoricalMsg> historicalMsgs2;
    private TypeMode currentMode;
    private ArrayList<TimelineItem> coverItems;

    private Device device;
    private List<String> dateLabels;

    /**
     * Final and reused, never replaced: deleteSelected clears it and refills it with the
     * timePopular label of each selected message.
     */
    private final ArrayList<String> eventKeys = new ArrayList<>();

    private ArrayList<TimelineItem> selectedItems;
    private int checkedCount;
    SimpleDateFormat fullTimeFormat;
    SimpleDateFormat hourMinuteUsFormat;

    int screenWidth;
    int screenHeight;

    /**
     * Set in onCreate to true only when the first device reports more than one playback OSS row.
     */
    boolean isSeeking;

    /**
     * Set in onCreate to the first device's playback-free value times 1000.
     */
    private long lastTickTime;
    private Runnable pendingTask;
    boolean seeking;
    HistoricalMsg currentMsg;
    private DevicesPresenter2.Callback presenterCallback;
    String deviceId;
    int currentIndex;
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
    @OnClick(2131297077)
    void eventMonthLastClick() {
        mCalendar.previousMonth();
    }

    @OnClick(2131297079)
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
        int i = ToastUtils.getScreenWidth(this);
        // The first list item width is the screen width times one minus the ruler baseline
        // fraction plus 0.05; with 1080 px and a baseline of 0.5, that gives 1080 × 0.45 = 486 px.
        layoutParams.width = (int) (i * (1f - (binding.mediaTimeRuler.getBaselinePositionPercentage()+0.05f)));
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

        ServerApi.Companion.getInstance().getDeviceStorageInfo(this, device.getSn());

        buildDayEvents();
        initViews();

        // Both cache folders are created up front; parseMsg builds cover paths under msgCoverPath
        // and checks for existing files there.
        File mkdir = new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath);
        if (!mkdir.exists()) {
            mkdir.mkdirs();
        }

        File mkdir2 = new File(AppUtils.getCachePath(this) + ApiUrls.msgIdrPath);
        if (!mkdir2.exists()) {
            mkdir2.mkdirs();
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
        Intent intent1 = new Intent(DoorbellApplication.historicalListAction);
        intent1.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(intent1);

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

    @OnClick(2131296655)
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
            String[] str = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);

            // Cover file name: device serial plus the recording's base name
            String cover;
            String name;
            if (str[str.length - 1].contains(".v6ts")) {
                cover = str[str.length - 1].replace(".v6ts", ".livehome");
            } else if (str[str.length - 1].contains(".ts2")) {
                cover = str[str.length - 1].replace(".ts2", ".livehome");
            } else if (str[str.length - 1].contains(".ts4")) {
                cover = str[str.length - 1].replace(".ts4", ".livehome");
            } else if (str[str.length - 1].contains(".js2")) {
                cover = str[str.length - 1].replace(".js2", ".livehome");
            }else if (str[str.length - 1].contains(".mAudioTS")) {
                cover = str[str.length - 1].replace(".mAudioTS", ".livehome");
            } else {
                cover = str[str.length - 1].substring(0, str[str.length - 1].indexOf("."));
            }
            name = deviceSn + cover;
            msg.setCoverPicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + name);
            File f = new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + name);
            if (f.exists()) {
                msg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }
            // The same segment with its extension removed gives the base name whose first 14
            // characters hold the timestamp.
            if (str[str.length - 1].contains(".v6ts")) {
                name = str[str.length - 1].replace(".v6ts", "");
            } else if (str[str.length - 1].contains(".ts2")) {
                name = str[str.length - 1].replace(".ts2", "");
            } else if (str[str.length - 1].contains(".ts4")) {
                name = str[str.length - 1].replace(".ts4", "");
            } else if (str[str.length - 1].contains(".mAudioTS")) {
                name = str[str.length - 1].replace(".mAudioTS", "");
            }  else if (str[str.length - 1].contains(".js2")) {
                name = str[str.length - 1].replace(".js2", "");
            } else {
                name = str[str.length - 1].substring(0, str[str.length - 1].indexOf("."));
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
            File f1 = new File(videoPath);
            if (f1.exists()) {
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
}
