/*
 * Lists the video clips stored on one doorbell device's SD card for a chosen day, and lets the
 * user filter them by event type, pick a day from a seven-day strip or a month calendar, and play,
 * save or delete clips. Requests go out as device commands through AddCMDUtils, and the answers
 * come back as broadcasts to StateReceive. StateReceive fills mHistoricalMsgsALL, and
 * setCurrentDateByType then filters that into mHistoricalMsgsForCurrentType, the list the adapter
 * displays. To play or save a clip, the code first looks for a local output file; if there is
 * none, it sends a cloud-download command, and the device's reply (endpoint and bucket) starts a
 * presenter that downloads the MP4 and reports back through the PresenterCallback methods.
 * mHandler runs a ping loop every 8 seconds and one-shot list retries, and onDestroy clears them;
 * cover thumbnails are fetched on background threads and stored with the nameb byte prefix.
 */
package com.dravivia.garmelix.activity;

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

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgForSDCardAdapter;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.HistoricalMsgForSDCard;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.mediaplayer.MediaPlayerHolder;
import com.dravivia.garmelix.mediaplayer.PlaybackInfoListener;
import com.dravivia.garmelix.mediaplayer.PlayerAdapter;
import com.dravivia.garmelix.presenter.HistoricalMsgsSupportSDCardPlaybackPresenter;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.CircleProgressBar;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ProgressDialogForHisSDcard;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's row callback and as the download presenter's callback; a new presenter
 * is created with this activity as its callback each time a cloud-download reply arrives.
 */
public class HistoricalVideosSupportSDCardPro extends BaseActivity implements HistoricalMsgForSDCardAdapter.OnItemClickCallBack, HistoricalMsgsSupportSDCardPlaybackPresenter.PresenterCallback {

    private static final String TAG = ">>>:HPlayback_2";

    /**
     * Calls finish() directly, so unlike the back key (routed to finishActivity by onKeyDown) it
     * does not dismiss dialogs or stop a running download first.
     */
    @OnClick(R.id.back)
    void back() {
        finish();
    }


    /**
     * Arrow beside the device/category header; it is reset to the down arrow whenever the category
     * panel is hidden.
     */
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;

    /**
     * A tap anywhere on the category overlay closes it without changing the selected type.
     */
    @OnClick(R.id.category_views)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }


    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        onClickDeviceCategory(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        onClickDeviceCategory(R.id.type_doorbell);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        onClickDeviceCategory(R.id.type_pir);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        onClickDeviceCategory(R.id.type_phone);
    }

    /**
     * First resets all four type buttons to the unselected look, then highlights only the tapped
     * one and stores its TypeMode. The list is then refiltered from clips already loaded, with no
     * new device request. An id that matches none of the four cases leaves every button unselected
     * and mCurrentType unchanged, but the list is still refiltered.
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
        // Re-sorts and re-filters mHistoricalMsgsALL, so switching type only narrows the day that
        // is already loaded.
        setCurrentDateByType(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    /**
     * True while the month calendar is expanded by animation; the play, row-tap and select
     * handlers collapse it first when this is set.
     */
    boolean isExpand = false;

    /**
     * Toggles the month calendar with the expand or collapse animation and flips the arrow. On the
     * first expansion only, it also asks the device which days of the shown month have recordings,
     * so that the calendar can be marked.
     */
    @OnClick(R.id.action_date_views)
    void clickActionViewsDate() {
        if (isExpand) {
            isExpand = false;
            collapse(this.mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            isExpand = true;
            expand(this.mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
            // hasFirstTimeGetCountDay limits this request to the first opening; after that, new
            // month requests come from the calendar's date-changed listener.
            if (!hasFirstTimeGetCountDay) {
                hasFirstTimeGetCountDay = true;
                // Zero-pads the month into "yyyy-MM": month 7 gives "<year>-07", month 11 gives
                // "<year>-11". StateReceive prefixes this string to the bare day numbers the
                // device sends back.
                if (mMonth < 10) {
                    mGettingCountMonthStr = mYear + "-0" + mMonth;
                } else {
                    mGettingCountMonthStr = mYear + "-" + mMonth;
                }
                mLoading.setVisibility(View.VISIBLE);
                // The reply arrives in StateReceive as a list-files broadcast whose type is
                // neither 0 nor 1, which sends it to the day-count branch.
                getFileCountDays();
            }
        }
    }


    /**
     * Bound to the same view id as mRightBtn, whose label changeEditMode switches between select
     * and cancel.
     */
    @OnClick(2131296532)
    void clickSelectBtn() {
        changeEditMode();
    }

    /**
     * Edit (multi-select) mode: in this mode a row tap toggles its check box instead of playing
     * the clip, and the delete bar is shown.
     */
    boolean isEditMode = false;

    /**
     * Collapses the calendar if it is open, then flips edit mode, but only while the filtered list
     * has at least one row. The flag is pushed to every clip in mHistoricalMsgsALL, not only the
     * visible type, so changing the type filter later keeps rows in the same mode. The edit bar
     * and button label follow isEditMode; with an empty list they simply show the unchanged state.
     */
    private void changeEditMode() {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (mHistoricalMsgsForCurrentType.size() > 0) {
            isEditMode = !isEditMode;
            for (HistoricalMsgForSDCard historicalMsg : mHistoricalMsgsALL) {
                historicalMsg.setEditMode(isEditMode);
            }
            mHistoricalMsgForSDCardAdapter.setEditMode(isEditMode);
            mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
        }
        if (isEditMode) {
            mEditViews.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.cancel);
        } else {
            mRightBtn.setText(R.string.tv_select);
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Only requests the other orientation; the layout for each orientation is applied in
     * onConfigurationChanged.
     */
    @OnClick(R.id.full_screen)
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Loaded again on every expand, so each call gets a fresh listener bound to the view passed
     * in.
     */
    private Animation mExpandAnimation;

    /**
     * Starts the expand animation and swaps the panels only when it ends: the calendar becomes
     * visible, the month arrows appear and the seven-day strip is hidden.
     */
    private void expand(final View view) {
        mExpandAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
        mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clears any animation still attached to the view, so that the new animation starts from
        // its own beginning.
        view.clearAnimation();
        view.startAnimation(mExpandAnimation);
    }

    private Animation mCollapseAnimation;

    /**
     * Mirror of expand: when the animation ends, the seven-day strip returns, the month arrows
     * become INVISIBLE (they keep their space) and the calendar becomes GONE.
     */
    private void collapse(final View view) {
        mCollapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
        mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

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
        });
        view.clearAnimation();
        view.startAnimation(mCollapseAnimation);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handler message codes. ACTION_SEND_PING re-arms itself every 8000 ms; the two retry codes
     * each send one delayed listFiles for mCurrentDate, and both are cancelled as soon as any
     * list-files reply arrives.
     */
    private static final int ACTION_SEND_PING = 17;
    private static final int ACTION_RETRY_FOR_AMBA = 18;
    private static final int ACTION_RETRY_FOR_LIST_FILE = 19;


    /**
     * Setup order matters. Window features are set before setContentView, views are bound before
     * anything touches them, and the receiver is registered before the first listFiles command so
     * its reply cannot be missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to run before setContentView; the framework throws if content has
        // already been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Applies a fixed set of system UI flags and a transparent status bar on Lollipop and
            // above; setSystemUIVisible later switches these flags per orientation.
            int option = 201340160;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Devices that report a navigation bar also get the immersive sticky flag in the window
        // attributes.
        if (CommentUtils.checkDeviceHasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(lp);
        }
        setContentView(R.layout.activity_historical_msgs_support_sd_pro);
        // Fills every @BindView field and attaches every @OnClick handler; before this call all
        // bound views are null.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // An explicit device list in the intent wins; otherwise the application-wide list is used.
        // Only element 0 is used as the device for this screen.
        if (intent.hasExtra(DoorbellApplication.ACTION_INTENT_DEVICES)) {
            mDevices = intent.getParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES);
        } else {
            mDevices = DoorbellApplication.mDevices;
        }

        // Almost everything after this reads mDevices.get(0), so a null or empty list ends the
        // activity before the receiver is registered or any command is sent.
        if (mDevices == null || mDevices.size() == 0) {
            finish();
            return;
        }

        mTitle.setText(R.string.message_title);
        mTextViewName.setText(mDevices.get(0).getName());
        // Tells the server that this device's unread events have been seen.
        RequestManager.Companion.getInstance().cleanUnreadEvents(this, mDevices.get(0).getSn());
        init();
        initViews();
        initializeSeekbar();
        // The receiver has to exist before sendListFilesForFirstTime, because the list reply comes
        // back only as a broadcast.
        mStateReceive = new StateReceive();
        registerReceive();
        mLoading.setVisibility(View.VISIBLE);
        // mCurrentDate was set to today's "yyyy-MM-dd" in initViews, so the first request asks for
        // today's clips.
        sendListFilesForFirstTime();
        // The player controls stay hidden until a clip actually starts in initEzPlayerAfterClick.
        setPlayViewsGone();

        /**
         * 通知DoorbellApplication，当前查看历史录像的设备
         */
        Intent intent2 = new Intent(DoorbellApplication.ACTION_GO_HISTORICAL_LIST);
        // Tells the application which device's history is being viewed, by sending its serial
        // number in the broadcast.
        intent2.putExtra("sn", mDevices.get(0).getSn());
        sendBroadcast(intent2);

        checkPhoneDateSetting();
    }

    /**
     * Compares phone time with the server time stamp, both in seconds, and warns when they are
     * more than 86400 s apart. For example, a difference of 90000 s shows the toast, while 3600 s
     * does not. The sign is ignored because of Math.abs.
     */
    private void checkPhoneDateSetting() {
        long currTimeStamp = System.currentTimeMillis() / 1000L;
        long timeOff = currTimeStamp - DoorbellApplication.mServerTimeStamp;
        LogUtil.d("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 24 * 60 * 60) {
            Toast.makeText(this, R.string.wrong_phone_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Synchronized because it is called from onCreate and from each device-state broadcast. The
     * first call sends listFiles for mCurrentDate plus a ping, starts the ping loop, and for
     * devices matched by isAMBAMonitoringDevice arms a 5 s list retry. Later calls only arm a
     * single 5 s retry when device 0 reports status 2 and mode 3 and the month counts have not
     * been received yet.
     */
    private synchronized void sendListFilesForFirstTime() {
        if (!hasSendListFiles) {
            AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mCurrentDate);
            AddCMDUtils.ping(PreferencesUtils.getValue(HistoricalVideosSupportSDCardPro.this, "login_username", ""), mDevices.get(0).getSn());
            hasSendListFiles = true;
            // Starts the ping loop right away; the handler re-sends it every 8000 ms until
            // onDestroy removes all messages.
            mHandler.sendEmptyMessage(ACTION_SEND_PING);

            if (DoorbellApplication.isAMBAMonitoringDevice(mDevices.get(0))) {
                mHandler.sendEmptyMessageDelayed(ACTION_RETRY_FOR_AMBA, 5000);
            }
        } else {
            if (mDevices.get(0).getStatus() == 2 && mDevices.get(0).getMode() == 3 && !hasGetFileCountByDay) {
                // The hasMessages check keeps repeated state broadcasts from stacking several
                // retries inside the same 5 s window.
                if (!mHandler.hasMessages(ACTION_RETRY_FOR_LIST_FILE)) {
                    mHandler.sendEmptyMessageDelayed(ACTION_RETRY_FOR_LIST_FILE, 5000);
                }
            }
        }
    }

    /**
     * Sizes the player area to 16:9 of the screen width, wires the list, builds today's date
     * strings and the seven-day strip, and hides the controls the device does not support. For
     * example, a 1080 px wide screen gives 1080*9/16 = 607 px, since integer division drops the
     * .5.
     */
    private void initViews() {
        int widthForScreen = DensityUtils.getScreenSize(this)[0];
        int heightForPlay = widthForScreen * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        layoutParams.height = heightForPlay;
        mPlayViews.setLayoutParams(layoutParams);

        // The adapter is handed mHistoricalMsgsForCurrentType itself. This class only changes that
        // list in place (clear, add, removeAll) and then calls notifyDataSetChanged, so the
        // adapter sees each change.
        mHistoricalMsgForSDCardAdapter = new HistoricalMsgForSDCardAdapter(this, mDevices.get(0), mHistoricalMsgsForCurrentType, this, DoorbellApplication.isSDCardDeviceHasThumb(mDevices.get(0).getCurrentFirmwareVer(), mDevices.get(0).getOem()));
        //创建并设置Adapter
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.addItemDecoration(new SimpleDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setAdapter(mHistoricalMsgForSDCardAdapter);

        // Thumbnail-capable devices only: when scrolling stops, covers are fetched for the visible
        // rows that are not downloaded yet. Rows skipped during a fling are fetched once they are
        // on screen when scrolling settles.
        if (DoorbellApplication.isSDCardDeviceHasThumb(mDevices.get(0).getCurrentFirmwareVer(), mDevices.get(0).getOem())) {
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position1 = mLinearLayoutManager.findFirstVisibleItemPosition();//返回第一个可见的view在适配器数据列表中的位置
                        int position2 = mLinearLayoutManager.findLastVisibleItemPosition();
                        int scrollCount = position2 - position1;
                        // With no rows both positions are -1, so the difference is 0 and nothing
                        // is fetched; the same happens when exactly one row is visible.
                        if (scrollCount > 0) {
                            for (int i = position1; i <= position2; i++) {
                                if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                    // Object key layout: "download/<sn>/" followed by the cover
                                    // name that StateReceive built as "<date>_<time>.jpg".
                                    String objectKey = String.format("download/%s/", mDevices.get(0).getSn()) + mHistoricalMsgsForCurrentType.get(i).getCoverPicPathOSS();
                                    downloadIDRFile(objectKey, mHistoricalMsgsForCurrentType.get(i));
                                }
                            }
                        }
                    }
                }
            });
        }
        // Builds today's date as "yyyy-MM-dd" in two stages, and keeps the "yyyy-MM" part in
        // mCurrentMonthStr. For example, month 4 and day 9 append "-04" and then "-09".
        Calendar calendar = Calendar.getInstance(Locale.US);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mCurrentDate = "" + calendar.get(Calendar.YEAR);
        int _month = calendar.get(Calendar.MONTH) + 1;
        if (_month < 10) {
            mCurrentDate += "-0" + _month;
        } else {
            mCurrentDate += "-" + _month;
        }
        mCurrentMonthStr = mCurrentDate;

        int _day = calendar.get(Calendar.DATE);
        if (_day < 10) {
            mCurrentDate += "-0" + _day;
        } else {
            mCurrentDate += "-" + _day;
        }
        // setCalendarDate writes "yyyy/MM" into the title; the next line then replaces it with the
        // full day, so the two calls must stay in this order.
        setCalendarDate();

        mDateTitle.setText(mCurrentDate.replace("-", "/"));
        initDatePicker();
        // getDays compares against mCurrentMonthStr, which is why it runs only after that field is
        // set above.
        getDays();
        setLast7DayEventsDisplay();

        // The select (edit) button is shown only to the device owner; the doorbell and PIR filters
        // are hidden when the device lacks those inputs.
        mRightBtn.setVisibility(mDevices.get(0).isOwner() ? View.VISIBLE : View.GONE);
        if (!mDevices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!mDevices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Adds seven DayEvents as "yyyyMMdd", index 0 being six days ago and index 6 today.
     * setLast7DayEventsDisplay and clickDayViews require exactly seven, so this is called only
     * once. For index 0 it records that day's month in mPreMonthStr if it differs from the current
     * month; for example, on the 3rd of a month, six days back lies in the previous month, and
     * StateReceive later requests that month's day marks too.
     */
    private void getDays() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < 7; i++) {
            Calendar instance = Calendar.getInstance(Locale.US);
            instance.setTime(new Date());
            instance.add(Calendar.DATE, -(6 - i));
            Date tomorrow = instance.getTime();
            String dateStr = simpleDateFormat.format(tomorrow);
            if (i == 0) {
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM", Locale.US);
                mPreMonthStr = simpleDateFormat2.format(tomorrow);
                if (mPreMonthStr.equals(mCurrentMonthStr)) {
                    mPreMonthStr = "";
                }
                LogUtil.d("mPreMonthStr", "mPreMonthStr=" + mPreMonthStr + " _mCurrentMonthStr=" + mCurrentMonthStr);
            }
            DayEvent dayEvent = new DayEvent();
            dayEvent.setDate(dateStr);
            mLast7DayEvents.add(dayEvent);
        }
    }

    /**
     * Keeps three things in step for the calendar's shown month: the calendar header, the title,
     * and mGettingCountMonthStr, which labels the day numbers in the next day-count reply.
     * Example: month 5 gives "<year>/05" and "<year>-05".
     */
    private void setCalendarDate() {
        if (mMonth < 10) {
            mCalendarDate.setText(mYear + "/0" + mMonth);
            mGettingCountMonthStr = mYear + "-0" + mMonth;
            mDateTitle.setText(mYear + "/0" + mMonth);
        } else {
            mCalendarDate.setText(mYear + "/" + mMonth);
            mGettingCountMonthStr = mYear + "-" + mMonth;
            mDateTitle.setText(mYear + "/" + mMonth);
        }
    }

    /**
     * Tapping the calendar overlay hides it at once, without the collapse animation.
     */
    @OnClick(R.id.calendar_views)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * A tapped calendar day becomes mCurrentDate and loads that day's clips. A month change stores
     * the year and month, clears the marks, asks the device for that month's recording days and
     * updates the header.
     */
    private void initDatePicker() {
        mCalendar.setOnCalendarClickListener((year, month, date) -> {
            mCurrentDate = date;
            setLast7DayEventsDisplay();
            selectDayToGetData(date);
        });

        mCalendar.setOnCalendarDateChangedListener((year, month) -> {
            mYear = year;
            mMonth = month;
            mLoading.setVisibility(View.VISIBLE);
            getFileCountDays();
            setCalendarDate();
        });
    }

    /**
     * Clears the collected days and the calendar marks, then sends listFiles with a "yyyy-MM"
     * string; the device answers with day numbers, which StateReceive turns back into full dates
     * and marks.
     */
    private void getFileCountDays() {
        String monthStr = mYear + "-";
        if (mMonth < 10) {
            monthStr += "0" + mMonth;
        } else {
            monthStr += mMonth;
        }
        mDays.clear();
        mCalendar.removeAllMarks();
        AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, monthStr);

    }

    /**
     * Covers all answers this screen waits for: file lists and day counts, cloud-download
     * endpoints, device state changes, delete results, plus the finish, new-event and dismiss
     * signals. The NOT_EXPORTED flag limits delivery to broadcasts from this app.
     */
    private void registerReceive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_RECEIVE_LIST_FILES);
        intentFilter.addAction(DoorbellApplication.ACTION_RECEIVE_CLOUD_FILE_DOWNLOAD);
        intentFilter.addAction("ACTION_FINISH_ACTIVITY");
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
        intentFilter.addAction(DoorbellApplication.ACTION_DELETE_FILE_RESULT);
        intentFilter.addAction("ACTION_NEW_EVENT_BD");
        intentFilter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        ContextCompat.registerReceiver(this, mStateReceive, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sorts all loaded clips newest first and rebuilds the visible list for the given type; every
     * entry passes the device check when mCurrentSelectedDevice is null. On thumbnail devices it
     * then starts cover downloads, makes the newest visible clip the current one and shows its
     * duration and cover. Finally it marks the current row, updates the clip count and refreshes
     * the adapter.
     */
    private void setCurrentDateByType(final TypeMode currentType) {
        // Compares o2 to o1, so a clip at 10:00:00 sorts above one at 09:00:00. A time that fails
        // to parse makes the comparator return 0, so that pair is treated as equal.
        Collections.sort(mHistoricalMsgsALL, (o1, o2) -> {
            int flag = 0;
            try {
                flag = displayDateFormat.parse(o2.getTime()).compareTo(displayDateFormat.parse(o1.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return flag;
        });
        mHistoricalMsgsForCurrentType.clear();
        if (mHistoricalMsgsALL != null && mHistoricalMsgsALL.size() > 0) {
            for (HistoricalMsgForSDCard historicalMsgForSDCard : mHistoricalMsgsALL) {
                switch (currentType) {
                    case All:
                        if (mCurrentSelectedDevice != null) {
                            if (historicalMsgForSDCard.getSn().equals(mCurrentSelectedDevice.getSn())) {
                                mHistoricalMsgsForCurrentType.add(historicalMsgForSDCard);
                            }
                        } else {
                            mHistoricalMsgsForCurrentType.add(historicalMsgForSDCard);
                        }
                        break;
                    case PIR:
                    case Doorbell:
                    case Phone:
                        if (mCurrentSelectedDevice != null) {
                            if (historicalMsgForSDCard.getSn().equals(mCurrentSelectedDevice.getSn()) && historicalMsgForSDCard.getType() == currentType) {
                                mHistoricalMsgsForCurrentType.add(historicalMsgForSDCard);
                            }
                        } else {
                            if (historicalMsgForSDCard.getType() == currentType) {
                                mHistoricalMsgsForCurrentType.add(historicalMsgForSDCard);
                            }
                        }
                        break;
                }
            }
        }


        /**
         * 处理预览图数据相关
         */
        if (DoorbellApplication.isSDCardDeviceHasThumb(mDevices.get(0).getCurrentFirmwareVer(), mDevices.get(0).getOem())) {
            // Fetches covers only for the rows that fit on screen; the scroll listener in
            // initViews fetches the rest.
            startDownloadIDR();
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0) {
                // The newest visible clip is preselected here, so the play button (state -1) and
                // the save button act on it before any row is tapped.
                hasStartPlayFirst = true;
                mCurrentHistoricalMsgForSD = mHistoricalMsgsForCurrentType.get(0);
                mCurrentHistoricalMsg = new HistoricalMsg();
                mCurrentHistoricalMsg.setDeviceSn(mCurrentHistoricalMsgForSD.getSn());
                mCurrentHistoricalMsg.setBucket(mCurrentHistoricalMsgForSD.getBucket());
                // The file name gets the "download/<sn>/" prefix. DoorbellFileOperator paths and
                // the playing-file check in deleteCheckedDevices both rely on this form.
                mCurrentHistoricalMsg.setFileName(String.format("download/%s/%s", mCurrentHistoricalMsgForSD.getSn(), mCurrentHistoricalMsgForSD.getFileName()));
                mCurrentHistoricalMsg.setEndpoint(mCurrentHistoricalMsgForSD.getEndPoint());
                mCurrentHistoricalMsg.setDuration(mCurrentHistoricalMsgForSD.getDuration());
                mCurrentHistoricalMsg.setTime(mCurrentHistoricalMsgForSD.getTime());
                mCurrentHistoricalMsg.setDeviceName(mDevices.get(0).getName());
                mCurrentHistoricalMsg.setLength(mCurrentHistoricalMsgForSD.getFileSize());
                mCurrentHistoricalMsg.setType(mCurrentHistoricalMsgForSD.getType());
                mCurrentHistoricalMsg.setpKey("");
                mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
                // Cover files begin with the nameb bytes, so decoding starts at offset
                // nameb.length. For example, an 8008-byte file decodes 8000 bytes starting at byte
                // 8.
                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mCurrentHistoricalMsgForSD.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] coverBytes = CommentUtils.getContent(mCurrentHistoricalMsgForSD.getCoverPicPath());
                    if (coverBytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(coverBytes, nameb.length, coverBytes.length - nameb.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                    if (ProgressDialog.isProgressDialogShowing()) {
                        ProgressDialog.closeProgressDialog();
                    }
                }
            }
        }

        try {
            // Exactly the rows equal to the current clip get hasClick, which is how the adapter
            // highlights the one being played; any exception here is swallowed.
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && mCurrentHistoricalMsgForSD != null) {
                for (int i = 0; i < mHistoricalMsgsForCurrentType.size(); i++) {
                    mHistoricalMsgsForCurrentType.get(i).setHasClick(mCurrentHistoricalMsgForSD.equals(mHistoricalMsgsForCurrentType.get(i)));
                }
            }
        } catch (Exception e) {
        }


        int count = mHistoricalMsgsForCurrentType == null ? 0 : mHistoricalMsgsForCurrentType.size();
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), count));

        mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
    }

    /**
     * In edit mode a tap toggles the row's check box and refreshes the select-all icon. Otherwise
     * it debounces, releases the current player, hides the cover image and turns the row into a
     * HistoricalMsg before playing it. Any tap first collapses an open calendar.
     */
    @Override
    public void onItemClickCall(HistoricalMsgForSDCard historicalMsg) {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (isEditMode) {
            historicalMsg.setCheck(!historicalMsg.isCheck());
            mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
            // isAllChecked is true for an empty list, so the select-all icon can show checked with
            // no rows.
            isSelectAll = isAllChecked();
            if (isSelectAll) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {
            // Taps closer than 600 ms to the last accepted one are dropped. For example, taps at 0
            // and 400 ms start one clip; a third tap at 700 ms is accepted.
            if ((System.currentTimeMillis() - lastCurrentTime) < 600) {
                return;
            }
            lastCurrentTime = System.currentTimeMillis();
            if (mPlayerAdapter != null) {
                // The previous player is released before initEzPlayerAfterClick creates a new
                // MediaPlayerHolder for the new clip.
                mPlayerAdapter.release();
            }
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                mImageViewPlayImg.setVisibility(View.GONE);
            }
            mCurrentHistoricalMsgForSD = historicalMsg;
            mCurrentHistoricalMsg = new HistoricalMsg();
            mCurrentHistoricalMsg.setDeviceSn(mCurrentHistoricalMsgForSD.getSn());
            mCurrentHistoricalMsg.setBucket(mCurrentHistoricalMsgForSD.getBucket());
            mCurrentHistoricalMsg.setFileName(String.format("download/%s/%s", mCurrentHistoricalMsgForSD.getSn(), mCurrentHistoricalMsgForSD.getFileName()));
            mCurrentHistoricalMsg.setEndpoint(mCurrentHistoricalMsgForSD.getEndPoint());
            mCurrentHistoricalMsg.setDuration(mCurrentHistoricalMsgForSD.getDuration());
            mCurrentHistoricalMsg.setTime(mCurrentHistoricalMsgForSD.getTime());
            mCurrentHistoricalMsg.setDeviceName(mDevices.get(0).getName());
            mCurrentHistoricalMsg.setLength(mCurrentHistoricalMsgForSD.getFileSize());
            mCurrentHistoricalMsg.setType(mCurrentHistoricalMsgForSD.getType());
            // Among this class's three conversions, only the row tap sets ossFromId to 1.
            // downloadIDRFile picks its signing keys from mCurrentHistoricalMsg.getOssFromId(), so
            // this value also affects later cover fetches.
            mCurrentHistoricalMsg.setOssFromId(1);
            mCurrentHistoricalMsg.setpKey("");
            startToPlayHistoricalMsg(false);
        }
    }

    /**
     * Checks only the rows of the current type; an empty list returns true.
     */
    private boolean isAllChecked() {
        for (HistoricalMsgForSDCard historicalMsgForSDCard : mHistoricalMsgsForCurrentType) {
            if (!historicalMsgForSDCard.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same conversion as a row tap, except that it leaves ossFromId unset and passes true, so the
     * clip is saved to the album instead of played.
     */
    @Override
    public void onItemDownload(HistoricalMsgForSDCard historicalMsg) {
        mCurrentHistoricalMsgForSD = historicalMsg;
        mCurrentHistoricalMsg = new HistoricalMsg();
        mCurrentHistoricalMsg.setDeviceSn(mCurrentHistoricalMsgForSD.getSn());
        mCurrentHistoricalMsg.setBucket(mCurrentHistoricalMsgForSD.getBucket());
        mCurrentHistoricalMsg.setFileName(String.format("download/%s/%s", mCurrentHistoricalMsgForSD.getSn(), mCurrentHistoricalMsgForSD.getFileName()));
        mCurrentHistoricalMsg.setEndpoint(mCurrentHistoricalMsgForSD.getEndPoint());
        mCurrentHistoricalMsg.setDuration(mCurrentHistoricalMsgForSD.getDuration());
        mCurrentHistoricalMsg.setTime(mCurrentHistoricalMsgForSD.getTime());
        mCurrentHistoricalMsg.setDeviceName(mDevices.get(0).getName());
        mCurrentHistoricalMsg.setLength(mCurrentHistoricalMsgForSD.getFileSize());
        mCurrentHistoricalMsg.setType(mCurrentHistoricalMsgForSD.getType());
        mCurrentHistoricalMsg.setpKey("");
        startToPlayHistoricalMsg(true);
    }


    /**
     * Copies the clip's cover to the live-view default cover for this device, then stores flag in
     * isToDownload for downloadComplete to read. If a finished output file already exists, it goes
     * straight to downloadComplete(true). Otherwise it asks the device to upload the clip and sets
     * hasSendCloudDownload, so that StateReceive accepts the reply carrying endpoint and bucket.
     */
    private void startToPlayHistoricalMsg(boolean flag) {
        String coverPath = CommentUtils.getAPPCachePath(this) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + mCurrentHistoricalMsgForSD.getSn() + ".livehome";
        EUtils.copyFile(mCurrentHistoricalMsgForSD.getCoverPicPath(), coverPath);
        isToDownload = flag;
        // Both checks must pass: the output path exists, and the second overload accepts it
        // against this clip's data.
        if (DoorbellFileOperator.isOutputFileExit(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg)) && DoorbellFileOperator.isOutputFileExit(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg), mCurrentHistoricalMsg)) {
            downloadComplete(true);
        } else {
            // Newer-download devices get a unique upload name "<fileName>.<currentMillis>"; other
            // devices get an empty name, which is passed as-is to the command, the OSS config
            // request and the presenter download.
            if (DoorbellApplication.isNewDownloadSDCardDevice(mDevices.get(0).getCurrentFirmwareVer(), mDevices.get(0).getOem())) {
                mCurrentDownloadFileName = mCurrentHistoricalMsgForSD.getFileName() + "." + System.currentTimeMillis();
            } else {
                mCurrentDownloadFileName = "";
            }
            AddCMDUtils.cloudFileDownload(mCurrentHistoricalMsgForSD.getSn(), mCurrentHistoricalMsgForSD.getFileName(), mDevices.get(0).getEndpoint(), mDevices.get(0).getBucket(), mCurrentDownloadFileName);
            hasSendCloudDownload = true;
            getDeviceOSSConfig(mCurrentHistoricalMsgForSD.getSn(), mCurrentDownloadFileName);
        }
    }

    /**
     * Queries the server for the device's storage settings. On errorCode 0 it reads resultCode and
     * content.oss_config (ossFromId, endpoint, bucket); a missing key ends in a printed
     * JSONException.
     */
    private void getDeviceOSSConfig(String deviceSN, String filename) {
        RequestManager.Companion.getInstance().getDeviceOSSConfig(this, filename, deviceSN, (errorCode, obj) -> {
            if (errorCode == 0) {
                try {
                    JSONObject jsonObject = (JSONObject) obj;
                    jsonObject.getInt("resultCode");
                    JSONObject ossInfo = jsonObject.getJSONObject("content");
                    JSONObject oss_config = ossInfo.getJSONObject("oss_config");
                    oss_config.getInt("ossFromId");
                    oss_config.getString("endpoint");
                    oss_config.getString("bucket");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Views of whichever download dialog was built last, either the real one
     * (showDownloadingDialog) or the simulated one (showDownloadDialog). progressTVUpload and
     * downloadArrow are assigned only by the real one.
     */
    Dialog mDownloadingDialog;
    CircleProgressBar progressBar;
    TextView progressTV;
    TextView progressTVUpload;
    ImageButton mDownloadDialogClose;
    ImageView mDownloadDialogImg;
    TextView mDownloadDialogSaving;
    ImageView downloadArrow;
    int mUploadPro = 0;
    /**
     * True while the simulated progress dialog is the current one. finishActivity reads it to
     * decide whether a transfer has to be stopped and its partial file deleted.
     */
    boolean isSimulatedDownloadDialog = false;


    /**
     * Copies the local output file into the download folder unless a copy already exists there,
     * and then marks the row as downloaded. isHasComplete is true when no transfer happened (the
     * file was already local); it shows the simulated progress dialog. After a real transfer,
     * whose dialog already showed progress, only a toast is shown.
     */
    private void saveToAlbum(boolean isHasComplete) {
        File file = new File(DoorbellFileOperator.getDownloadFilePath(mCurrentHistoricalMsg));
        if (!file.exists()) {
            DoorbellFileOperator.copyFileToDownloadDir(this, new File(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg)), file);
            mCurrentHistoricalMsgForSD.setHasDownload(true);
            mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
        }
        if (isHasComplete) {
            showDownloadDialog();
        } else {
            Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a progress dialog that runs from 0 to 100 in steps of 10 without any transfer; returns
     * early if a download dialog is already showing.
     */
    private void showDownloadDialog() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) return;
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        isSimulatedDownloadDialog = true;
        RelativeLayout views = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        mDownloadingDialog.setContentView(views);

        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        progressBar = views.findViewById(R.id.progress_bar);
        progressTV = views.findViewById(R.id.progress_tv);
        mDownloadDialogClose = views.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = views.findViewById(R.id.saving);
        mDownloadDialogImg = views.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(v -> {
            mDownloadingDialog.dismiss();
        });
        mDownloadingDialog.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startDownloadDialogRun(0);
            }
        });
    }

    /**
     * Adds 10 and posts the new value, then re-posts itself every 50 ms until the value reaches
     * 100. Starting from 0, the bar reads 10 at once and 100 after 9 more steps, about 450 ms
     * later. At 100 it swaps in the done image and text, shows a toast, and dismisses the dialog
     * 500 ms later.
     */
    private void startDownloadDialogRun(int pro) {
        pro += 10;
        final int finalPro = pro;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(finalPro);
                progressTV.setText("" + finalPro + "%");
            }
        });

        if (pro < 100) {
            mHandler.postDelayed(() -> startDownloadDialogRun(finalPro), 50);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
                }
            });
            mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);
        }
    }

    /**
     * Device-busy dialog; it is kept in a field so finishActivity can dismiss it.
     */
    AlertDialog alertDialogForExit;

    /**
     * Shown when a list reply reports the device busy. OK sets isOtherLookToExit, so onDestroy
     * skips the standby command, and closes the screen. A touch outside only dismisses the dialog,
     * and the screen stays open.
     */
    private void showOtherLookDialog() {
        if (alertDialogForExit != null && alertDialogForExit.isShowing()) return;
        alertDialogForExit = new AlertDialog.Builder(this).create();
        alertDialogForExit.setMessage(getString(R.string.device_busy));
        alertDialogForExit.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), (dialog, which) -> {
            alertDialogForExit.dismiss();
            isOtherLookToExit = true;
            finish();
        });
        alertDialogForExit.setCanceledOnTouchOutside(true);
        alertDialogForExit.show();
    }

    /**
     * isNeedClose is true after every onResume and is cleared only by the new-event broadcast,
     * which opens IncomingTelegram. Leaving this screen any other way therefore finishes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isNeedClose) {
            finishActivity();
        }
    }


    /**
     * Shared teardown before finish. It hides the spinner, dismisses the busy dialog (setting
     * isOtherLookToExit, so onDestroy sends no standby) and, for a real download dialog, stops the
     * storage download, stops the device upload and deletes the partial output file.
     */
    private void finishActivity() {
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
        if (alertDialogForExit != null && alertDialogForExit.isShowing()) {
            alertDialogForExit.dismiss();
            isOtherLookToExit = true;
        }
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
            if (!isSimulatedDownloadDialog) {
                mMsgsSupportSDCardPlaybackPresenter.stopDownloadFromOSS();
                AddCMDUtils.cloudFileDownloadStop(mCurrentHistoricalMsg.getDeviceSn());
                DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg));
            }
            mLoading.setVisibility(View.GONE);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNeedClose = true;
    }

    /**
     * The back key is consumed here and sent to finishActivity, so its cleanup runs before the
     * screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends standby to the device unless the screen is closing because the device was busy. The
     * unregister call sits in a try block because onCreate can finish before registerReceive when
     * no device was found. Removing all handler callbacks stops the ping loop, pending retries and
     * delayed UI runnables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isOtherLookToExit && mDevices != null && mDevices.size() > 0) {
            AddCMDUtils.standby(mDevices.get(0).getSn());
        }
        try {
            unregisterReceiver(mStateReceive);
        } catch (Exception e) {
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Toggles select-all and applies it to the rows of the current type only.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (HistoricalMsgForSDCard historicalMsgForSDCard : mHistoricalMsgsForCurrentType) {
            historicalMsgForSDCard.setCheck(isSelectAll);
        }
        mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before deleting the checked clips from the SD card.
     */
    @OnClick(R.id.delete)
    void clickDelete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_video);
        alertDialog.setMessage(getString(R.string.delete_checked_video));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCheckedDevices();
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Collects the checked rows of the current type. If one of them is the clip that is playing,
     * it shows a toast and deletes nothing. Otherwise it shows the spinner and starts sending the
     * delete commands in batches.
     */
    void deleteCheckedDevices() {
        mHistoricalMsgsForDelete.clear();
        for (HistoricalMsgForSDCard historicalMsgForSDCard : mHistoricalMsgsForCurrentType) {
            if (historicalMsgForSDCard.isCheck()) {
                mHistoricalMsgsForDelete.add(historicalMsgForSDCard);
            }
        }
        if (mHistoricalMsgsForDelete != null && mHistoricalMsgsForDelete.size() > 0) {
            JSONArray files = new JSONArray();
            boolean hasPlayingFile = false;
            for (int i = 0; i < mHistoricalMsgsForDelete.size(); i++) {
                files.put(mHistoricalMsgsForDelete.get(i).getFileName());
                try {
                    if (mCurrentHistoricalMsg != null && mPlayerAdapter != null && mPlayerAdapter.isPlaying()) {
                        // contains() is used because mCurrentHistoricalMsg's file name carries the
                        // "download/<sn>/" prefix, while list rows hold the bare name.
                        if (mCurrentHistoricalMsg.getFileName().contains(mHistoricalMsgsForDelete.get(i).getFileName())) {
                            hasPlayingFile = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hasPlayingFile) {
                Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
                return;
            }

            mLoading.setVisibility(View.VISIBLE);
            startSendDeleteCMD();

        } else {
            Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one batch: when more than 15 files are pending, it sends subList(0, 14), which is the
     * first 14 (the end index is exclusive); otherwise it sends all of them. Each successful
     * delete broadcast removes that batch and calls this again. For example, 20 files go out as 14
     * and then 6, while 15 files go out in one batch.
     */
    private void startSendDeleteCMD() {
        mHistoricalMsgsForDeleteCurrent.clear();
        if (mHistoricalMsgsForDelete.size() > 15) {
            mHistoricalMsgsForDeleteCurrent.addAll(mHistoricalMsgsForDelete.subList(0, 14));
        } else {
            mHistoricalMsgsForDeleteCurrent.addAll(mHistoricalMsgsForDelete);
        }
        JSONArray files = new JSONArray();
        for (int i = 0; i < mHistoricalMsgsForDeleteCurrent.size(); i++) {
            files.put(mHistoricalMsgsForDeleteCurrent.get(i).getFileName());
        }
        AddCMDUtils.deleteFilesFromSDCard(mDevices.get(0).getSn(), files);
    }

    /**
     * Stores the holder when the surface is created; mSurfaceHolder stays null until then, and
     * initEzPlayerAfterClick hands it to the player.
     */
    private void init() {
        mSF.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }


    /**
     * Seeking pauses playback and cancels the control auto-hide. Drags seek live and update the
     * time label, and releasing the thumb seeks, plays and re-arms the auto-hide. Each callback
     * does nothing until a clip and a player exist.
     */
    private void initializeSeekbar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last position chosen by the user's drag; onStopTrackingTouch seeks to it again on
            // release.
            int userSelectedPosition = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mCurrentHistoricalMsg == null || mPlayerAdapter == null) {
                    return;
                }
                mUserIsSeeking = true;
                mPlayerAdapter.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                mHandler.removeCallbacks(mPlayViewsRunnable);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCurrentHistoricalMsg == null || mPlayerAdapter == null) {
                    return;
                }
                // Every progress change, including ones set by code, updates positionForCurr, the
                // base for the ±5 s jump buttons.
                positionForCurr = progress;
                if (fromUser) {
                    userSelectedPosition = progress;
                    mPlayerAdapter.seekTo(userSelectedPosition);
                    mTimePro.setText(CommentUtils.formillsToDisPlayStr((float) userSelectedPosition / 1000));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCurrentHistoricalMsg == null || mPlayerAdapter == null) {
                    return;
                }
                mUserIsSeeking = false;
                mPlayerAdapter.seekTo(userSelectedPosition);
                mPlayerAdapter.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                mTimePro.setText(CommentUtils.formillsToDisPlayStr((float) userSelectedPosition / 1000));
                // The 3 s auto-hide is re-armed only when the last reported state is 0, the same
                // state in which playOrPause pauses.
                if (mCurrentState == 0) {
                    mHandler.postDelayed(mPlayViewsRunnable, 3000);
                }
            }
        });


    }

    /**
     * Receives every broadcast registered in registerReceive and branches on the action. Since it
     * is registered without a handler, onReceive runs on the main thread.
     */
    class StateReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A list reply of any kind means the device answered, so both pending list retries are
            // cancelled before the reply is parsed.
            if (DoorbellApplication.ACTION_RECEIVE_LIST_FILES.equals(intent.getAction())) {
                mHandler.removeMessages(ACTION_RETRY_FOR_AMBA);
                mHandler.removeMessages(ACTION_RETRY_FOR_LIST_FILE);
                String result = intent.getStringExtra("result");
                // A list-files reply with err_no -3, unless an AMBA device's with a reply type, is
                // answered with the device_busy dialog, and handling stops here. Setting
                // isOtherLookToExit also keeps onDestroy from sending standby.
                if (!TextUtils.isEmpty(result) && result.contains("err_no")) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        int errorCode = jsonObject1.getInt("err_no");
                        if (errorCode == -3 && !(DoorbellApplication.isAMBAMonitoringDevice(mDevices.get(0)) && result.contains("type"))) {
                            isOtherLookToExit = true;
                            runOnUiThread(() -> {
                                mLoading.setVisibility(View.GONE);
                                showOtherLookDialog();
                            });
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Replies carrying "type" are used when err_no is 0, or when it is -3 and device 0
                // passes isAMBAMonitoringDevice. Type 0 means there is no SD card, type 1 is a
                // day's file list, and any other type is a list of recording days for a month.
                if (!TextUtils.isEmpty(result) && result.contains("type")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("err_no");
                        if (errorCode == 0
                                || (DoorbellApplication.isAMBAMonitoringDevice(mDevices.get(0)) && errorCode == -3)) {
                            String deviceSN = jsonObject.getString("udid");
                            int typeNum = jsonObject.getInt("type");
                            mLoading.setVisibility(View.GONE);
                            // Without an SD card there is nothing to show, so the screen closes
                            // after the toast.
                            if (typeNum == 0) {
                                runOnUiThread(() -> {
                                    Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.device_no_sdCard, Toast.LENGTH_LONG).show();
                                    finishActivity();
                                });

                            } else if (typeNum == 1) {
                                // The page value 0 clears all loaded clips before the new files
                                // are added; other pages are appended to what is already loaded.
                                JSONArray files = jsonObject.getJSONArray("files");
                                LogUtil.e(">>>视频数组长度", "length=" + files.length());
                                if (files != null && files.length() > 0) {
                                    int pageNum = jsonObject.getInt("page");
                                    if (pageNum == 0) {
                                        mHistoricalMsgsALL.clear();
                                    }
                                    for (int i = 0; i < files.length(); i++) {
                                        JSONObject file = files.getJSONObject(i);
                                        String fileName = file.getString("name");
                                        long fileSize = file.getLong("size");
                                        int fileDuration = file.getInt("du");
                                        HistoricalMsgForSDCard historicalMsgForSDCard = new HistoricalMsgForSDCard();
                                        historicalMsgForSDCard.setSn(deviceSN);
                                        historicalMsgForSDCard.setFileName(fileName);
                                        historicalMsgForSDCard.setFileSize(fileSize);
                                        historicalMsgForSDCard.setDuration(fileDuration);

                                        // The lower-cased name without ".mp4" is split on "_".
                                        // Part 0 (date) and part 1 (time) are joined and parsed as
                                        // "yyyyMMddHHmmss". Part 3 "0" means not received, and
                                        // part 4 selects p=PIR, w=Phone, k=Doorbell; any other
                                        // letter skips the file. For example,
                                        // "<date>_<time>_x_0_k.mp4" becomes a Doorbell clip with
                                        // hasReceive false. A name with fewer than five parts
                                        // throws, and the outer catch abandons the rest of this
                                        // reply.
                                        String timeFormat = fileName.toLowerCase(Locale.US).replace(".mp4", "");
                                        String[] timeFormats = timeFormat.split("_");
                                        String timeString = timeFormats[0] + timeFormats[1];
                                        Date mCurrentDate = simpleDateFormat.parse(timeString);
                                        String mCurrentDateStr = displayDateFormat.format(mCurrentDate);
                                        historicalMsgForSDCard.setTime(displayDateFormat.format(mCurrentDate));
                                        if ("0".equals(timeFormats[3])) {
                                            historicalMsgForSDCard.setHasReceive(false);
                                        } else {
                                            historicalMsgForSDCard.setHasReceive(true);
                                        }
                                        if ("p".equals(timeFormats[4])) {
                                            historicalMsgForSDCard.setType(TypeMode.PIR);
                                        } else if ("w".equals(timeFormats[4])) {
                                            historicalMsgForSDCard.setType(TypeMode.Phone);
                                        } else if ("k".equals(timeFormats[4])) {
                                            historicalMsgForSDCard.setType(TypeMode.Doorbell);
                                        } else {
                                            continue;
                                        }

                                        // The local cover name is the name with all underscores
                                        // removed, plus the serial number and ".livehome". An
                                        // existing file marks the cover as downloaded, so it is
                                        // not fetched again.
                                        String coverFileName = timeFormat.replace("_", "") + deviceSN + ".livehome";
                                        String CoverPicPath = CommentUtils.getAPPCachePath(HistoricalVideosSupportSDCardPro.this) + DoorBellConfig.MSG_COVER_PATH + coverFileName;

                                        historicalMsgForSDCard.setCoverPicPath(CoverPicPath);
                                        if (new File(CoverPicPath).exists()) {
                                            historicalMsgForSDCard.setCoverDownloadState(CoverDownloadState.Downloaded);
                                        }
                                        // Remote cover name "<date>_<time>.jpg"; the download code
                                        // prefixes it with "download/<sn>/".
                                        historicalMsgForSDCard.setCoverPicPathOSS(timeFormats[0] + "_" + timeFormats[1] + ".jpg");
                                        // A copy already saved for this device and time marks the
                                        // row as downloaded.
                                        File f = new File(DoorbellFileOperator.getDownloadFilePath(mDevices.get(0).getSn(), historicalMsgForSDCard.getTime()));
                                        if (f.exists()) {
                                            historicalMsgForSDCard.setHasDownload(true);
                                        }
                                        // A clip already in the list, as judged by
                                        // HistoricalMsgForSDCard's equals, is not added again, so
                                        // a repeated page does not duplicate rows.
                                        if (!mHistoricalMsgsALL.contains(historicalMsgForSDCard)) {
                                            mHistoricalMsgsALL.add(historicalMsgForSDCard);
                                        }
                                    }

                                    // A fresh list ends edit mode and clears select-all before
                                    // refiltering, so no stale check marks carry over.
                                    isEditMode = false;
                                    isSelectAll = false;
                                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                    mEditViews.setVisibility(View.GONE);
                                    mRightBtn.setText(R.string.tv_select);
                                    setCurrentDateByType(mCurrentType);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                                            Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                // After the first day list, the current month's recording days are
                                // requested once; mGettingCountMonthStr is set to match so the
                                // reply's day numbers get the right month.
                                if (!hasGetFileCountByDay) {
                                    AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mCurrentMonthStr);
                                    mGettingCountMonthStr = mCurrentMonthStr;
                                    hasGetFileCountByDay = true;
                                }
                            } else {
                                // The month shown by the calendar (mYear, mMonth) decides below
                                // whether the previous month still needs to be asked for. The
                                // returned day numbers are labelled with mGettingCountMonthStr,
                                // the month that was last requested.
                                String _mGettingCountMonthStr;
                                if (mMonth < 10) {
                                    _mGettingCountMonthStr = mYear + "-0" + mMonth;
                                } else {
                                    _mGettingCountMonthStr = mYear + "-" + mMonth;
                                }
                                JSONArray files = jsonObject.getJSONArray("files");
                                if (files != null && files.length() > 0) {
                                    for (int i = 0; i < files.length(); i++) {
                                        JSONObject file = files.getJSONObject(i);
                                        String fileName = file.getString("name");
                                        if (!TextUtils.isEmpty(fileName)) {
                                            String dayStr;
                                            // Single-digit days are zero-padded: "5" becomes
                                            // "<month>-05" and "15" becomes "<month>-15". With the
                                            // hyphens removed, this matches the "yyyyMMdd" strip
                                            // entries, whose count is then set to 1 to show a dot.
                                            if (fileName.length() == 1) {
                                                dayStr = mGettingCountMonthStr + "-0" + fileName;
                                            } else {
                                                dayStr = mGettingCountMonthStr + "-" + fileName;
                                            }
                                            mDays.add(dayStr);
                                            for (int k = 0; k < mLast7DayEvents.size(); k++) {
                                                if (mLast7DayEvents.get(k).getDate().equals(dayStr.replace("-", ""))) {
                                                    mLast7DayEvents.get(k).setCount(1);
                                                }
                                            }
                                            // Re-marks the calendar with the whole mDays list each
                                            // time a day is added.
                                            runOnUiThread(() -> mCalendar.addMarks(mDays, R.mipmap.his_event_bg));
                                        }
                                    }
                                }

                                // When the shown month is the current one and the strip reaches
                                // back into the previous month, that month is requested once.
                                // mPreMonthStr is cleared so that its own reply does not trigger
                                // another request.
                                if (mCurrentMonthStr.equals(_mGettingCountMonthStr)) {
                                    if (!TextUtils.isEmpty(mPreMonthStr)) {
                                        AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mPreMonthStr);
                                        mGettingCountMonthStr = mPreMonthStr;
                                        mPreMonthStr = "";
                                    }
                                }

                                setLast7DayEventsDisplay();
                            }
                            // Records device 0 as the one whose SD-card history is being viewed.
                            DoorbellApplication.SDCARD_HISTORICAL_PLAYING_DEVICE = mDevices.get(0).getSn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (DoorbellApplication.ACTION_RECEIVE_CLOUD_FILE_DOWNLOAD.equals(intent.getAction())) {
                // Only a reply to this screen's own cloudFileDownload (hasSendCloudDownload) that
                // carries an endpoint is acted on. The flag is then cleared, the endpoint and
                // bucket are copied onto the current clip, and a new presenter downloads it.
                // Replies without an endpoint leave the flag set for a later one.
                mLoading.setVisibility(View.GONE);
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result) && hasSendCloudDownload) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("endpoint")) {
                            String endpoint = jsonObject.getString("endpoint");
                            String bucket = jsonObject.getString("bucket");
                            hasSendCloudDownload = false;
                            mCurrentHistoricalMsg.setEndpoint(endpoint);
                            mCurrentHistoricalMsg.setBucket(bucket);
                            mMsgsSupportSDCardPlaybackPresenter = new HistoricalMsgsSupportSDCardPlaybackPresenter(HistoricalVideosSupportSDCardPro.this, mCurrentHistoricalMsg, HistoricalVideosSupportSDCardPro.this);
                            startDownloadOrPlayFile(mCurrentHistoricalMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                // External request to close this screen through the full teardown.
                finishActivity();
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                List<Device> deviceStatuses = intent.getParcelableArrayListExtra("devices");
                if (deviceStatuses != null && deviceStatuses.size() > 0) {
                    for (int i = 0; i < deviceStatuses.size(); i++) {
                        Device deviceStatus = deviceStatuses.get(i);
                        if (mDevices.contains(deviceStatus)) {
                            int tempPosition = mDevices.indexOf(deviceStatus);
                            mDevices.get(tempPosition).setStatus(deviceStatus.getStatus());
                            mDevices.get(tempPosition).setMode(deviceStatus.getMode());
                            sendListFilesForFirstTime();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.ACTION_DELETE_FILE_RESULT)) {
                // On err_no 0 the finished batch is removed from both lists and from the pending
                // deletes, and the next batch goes out until none remain. Any other result shows a
                // toast and leaves the batch pending. The spinner is hidden in both cases.
                int err_no = intent.getIntExtra("err_no", -1);
                mLoading.setVisibility(View.GONE);
                if (err_no == 0) {
                    mHistoricalMsgsForCurrentType.removeAll(mHistoricalMsgsForDeleteCurrent);
                    mHistoricalMsgsALL.removeAll(mHistoricalMsgsForDeleteCurrent);
                    mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
                    mHistoricalMsgsForDelete.removeAll(mHistoricalMsgsForDeleteCurrent);
                    if (mHistoricalMsgsForDelete.size() == 0) {
                        ProgressDialogForHisSDcard.closeProgressDialog();
                    } else {
                        startSendDeleteCMD();
                    }
                } else {
                    Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.net_error, Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // A new event opens IncomingTelegram. isNeedClose is cleared so onPause does not
                // close this screen meanwhile, and isReplay makes the next play tap in state 1
                // reload the clip from its file. Playback in state 0 is paused.
                isNeedClose = false;
                isReplay = true;
                if (mCurrentState == 0) {
                    mPlayerAdapter.pause();
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
                newDeviceSN = intent.getStringExtra("sn");
                Intent intent2 = new Intent(HistoricalVideosSupportSDCardPro.this, IncomingTelegram.class);
                intent2.putExtra("sn", newDeviceSN);
                startActivity(intent2);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // isClose defaults to true when the extra is missing;
                // HistoricalVideosForPlayOnline is then closed through ActManager.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnline.class);
                }
            }
        }
    }

    StateReceive mStateReceive;
    Surface surface;
    SurfaceHolder mSurfaceHolder;
    @BindView(2131296378)
    TextView mTitle;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(2131296532)
    TextView mRightBtn;
    @BindView(R.id.progressbar)
    SeekBar mSeekBar;
    @BindView(R.id.action_device)
    TextView mTextViewName;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.loading)
    RelativeLayout mLoading;
    @BindView(2131297766)
    RecyclerView mRecycleView;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.click_view)
    View mClickView;

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity.
     * It re-arms the ping every 8000 ms and sends one list request per retry message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_SEND_PING:
                    AddCMDUtils.ping(PreferencesUtils.getValue(HistoricalVideosSupportSDCardPro.this, "login_username", ""), mDevices.get(0).getSn());
                    mHandler.sendEmptyMessageDelayed(ACTION_SEND_PING, 8000);
                    break;
                // Both retry codes send the same request; they are separate so each can be armed
                // and cancelled on its own.
                case ACTION_RETRY_FOR_AMBA:
                    AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mCurrentDate);
                    break;
                case ACTION_RETRY_FOR_LIST_FILE:
                    AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mCurrentDate);
                    break;
            }
        }
    };
    LinearLayoutManager mLinearLayoutManager;
    List<Device> mDevices;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    /**
     * Type filter applied by setCurrentDateByType; starts as All.
     */
    private TypeMode mCurrentType = TypeMode.All;
    private Device mCurrentSelectedDevice = null;
    boolean isReplay = false;
    String newDeviceSN;

    boolean hasSendListFiles = false;
    private List<HistoricalMsgForSDCard> mHistoricalMsgsALL = new ArrayList<>();
    private List<HistoricalMsgForSDCard> mHistoricalMsgsForCurrentType = new ArrayList<>();
    HistoricalMsgForSDCardAdapter mHistoricalMsgForSDCardAdapter;
    /**
     * Month ("yyyy-MM") used to label the bare day numbers of the next day-count reply.
     */
    private String mGettingCountMonthStr = "";
    /**
     * Today's "yyyy-MM", set once in initViews and used as the reference when the previous month
     * is requested.
     */
    private String mCurrentMonthStr = "";
    /**
     * Month of the strip's first day when it differs from mCurrentMonthStr; empty otherwise, and
     * cleared after it has been requested.
     */
    private String mPreMonthStr = "";
    /**
     * Full "yyyy-MM-dd" dates that have recordings, collected from day-count replies and cleared
     * in getFileCountDays.
     */
    List<String> mDays = new ArrayList<>();
    /**
     * Parses the joined date and time parts of device file names.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Display format used for each clip's time and for sorting in setCurrentDateByType.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private String mCurrentDate;
    int mCurrentPage = 0;
    /**
     * Set once the first day list has triggered the current month's day-count request; it also
     * stops the state-driven list retries.
     */
    boolean hasGetFileCountByDay = false;
    HistoricalMsgForSDCard mCurrentHistoricalMsgForSD;
    boolean hasStartPlayFirst = false;
    long lastCurrentTime = 0L;
    int mMonth;
    int mYear;
    /**
     * When true, onPause closes the screen; only the new-event branch clears it.
     */
    boolean isNeedClose = true;
    private boolean isToDownload = false;
    String mCurrentDownloadFileName = "";
    boolean hasFirstTimeGetCountDay = false;

    /**
     * Lets StateReceive accept a cloud-download reply; cleared when a reply with an endpoint has
     * been used.
     */
    boolean hasSendCloudDownload = false;
    /**
     * Set when the device-busy dialog is shown or dismissed during teardown; it makes onDestroy
     * skip the standby command.
     */
    boolean isOtherLookToExit = false;
    boolean isSelectAll = false;
    /**
     * All rows checked for deletion, minus the batches already confirmed deleted.
     */
    List<HistoricalMsgForSDCard> mHistoricalMsgsForDelete = new ArrayList<>();
    /**
     * The batch in flight, removed from the lists when its delete result reports success.
     */
    List<HistoricalMsgForSDCard> mHistoricalMsgsForDeleteCurrent = new ArrayList<>();
    OSS oss;
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;


    /**
     * Shows how much of the file the device has uploaded, as a percentage of the clip length. For
     * example, 512000 of 2048000 bytes shows 25%; anything computed above 100 shows 0%. Only
     * callbacks for the current clip's file name update the label.
     */
    @Override
    public void onDownloadStart(String fileName, long upload_pos) {
        if (mCurrentHistoricalMsg.getFileName().equals(fileName)) {
            runOnUiThread(() -> {
                int pro = (int) (100 * upload_pos / mCurrentHistoricalMsg.getLength());
                if (pro > 100) {
                    pro = 0;
                }
                progressTVUpload.setText("" + pro + "%");
            });
        } else {
            LogUtil.d(">>><<<", "" + mCurrentHistoricalMsg.getFileName() + "___" + fileName);
        }
    }

    /**
     * Download progress is drawn only while the download dialog is open and a clip is current.
     */
    @Override
    public void onDownloadRunning(int pro) {
        runOnUiThread(() -> {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing() && mCurrentHistoricalMsg != null) {
                progressBar.setProgress(pro);
                progressTV.setText("" + pro + "%");
            }
        });
    }

    /**
     * Passes false, meaning a real transfer took place, so downloadComplete also runs the dialog's
     * finishing steps.
     */
    @Override
    public void onDownloadComplete() {
        runOnUiThread(() -> downloadComplete(false));
    }

    boolean hasCancel = false;
    /**
     * Limits the automatic download retry to one per dialog; showDownloadingDialog resets both
     * flags.
     */
    boolean hasRetryDownload = false;
    boolean downloadFail = false;

    @Override
    public void onDownloadStop() {

    }

    /**
     * The first error while the dialog is open resets the bar and retries the download after 200
     * ms. A second error shows the failure image, text and a toast; setting downloadFail also
     * stops the text-toggling thread.
     */
    @Override
    public void onDownloadError() {
        runOnUiThread(() -> {
            if (hasRetryDownload) {
                downloadFail = true;
                progressTV.setVisibility(View.INVISIBLE);
                progressTVUpload.setVisibility(View.INVISIBLE);
                mDownloadDialogImg.setImageResource(R.mipmap.download_dialog_error);
                mDownloadDialogImg.setVisibility(View.VISIBLE);
                mDownloadDialogClose.setVisibility(View.VISIBLE);
                mDownloadDialogSaving.setText(R.string.ota_downlaod_failed);
                Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.playback_connect_error, Toast.LENGTH_LONG).show();
            }
            if (!hasRetryDownload && mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                progressBar.setProgress(0);
                hasRetryDownload = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadOrPlayFile(mCurrentHistoricalMsg);
                    }
                }, 200);
            }
        });
    }

    /**
     * Saves or plays the finished file, depending on isToDownload. Playback starts only if nothing
     * is playing, which keeps a running clip from being replaced. After a real transfer, the open
     * dialog switches to its done state after 10 ms and closes after 500 ms.
     */
    private void downloadComplete(boolean isPlayed) {
        if (isToDownload) {
            saveToAlbum(isPlayed);
        } else {
            if (!(mPlayerAdapter != null && mPlayerAdapter.isPlaying())) {
                if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                    mImageViewPlayImg.setVisibility(View.GONE);
                }
                initEzPlayerAfterClick(DoorbellFileOperator.getOutputFilePath(HistoricalVideosSupportSDCardPro.this, mCurrentHistoricalMsg));
            }
        }
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing() && !isPlayed) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.INVISIBLE);
                    progressTVUpload.setVisibility(View.INVISIBLE);
                    downloadArrow.setVisibility(View.INVISIBLE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.INVISIBLE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);
        }
    }

    /**
     * The player is released when the screen stops, except during a configuration change while
     * playing, so rotating keeps the clip running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayerAdapter == null) {
            return;
        }
        if (!isChangingConfigurations() || !mPlayerAdapter.isPlaying()) {
            mPlayerAdapter.release();
        }
    }

    /**
     * Estimates the number of rows on screen as the list height divided by 93 dp, plus one. For
     * example, a 1400 px list with 93 dp = 279 px gives 1400/279 = 5, so 6 rows, limited by the
     * list size. Before layout the height is 0, so only the first row is fetched.
     */
    private void startDownloadIDR() {
        int needDownloadCount = 0;
        int visibleItemCount = mRecycleView.getHeight() / DensityUtils.dip2px(HistoricalVideosSupportSDCardPro.this, 93) + 1;
        needDownloadCount = mHistoricalMsgsForCurrentType.size() > visibleItemCount ? visibleItemCount : mHistoricalMsgsForCurrentType.size();
        for (int i = 0; i < needDownloadCount; i++) {
            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String objectKey = String.format("download/%s/", mDevices.get(0).getSn()) + mHistoricalMsgsForCurrentType.get(i).getCoverPicPathOSS();
                downloadIDRFile(objectKey, mHistoricalMsgsForCurrentType.get(i));
            }
        }
    }

    /**
     * Runs each fetch on a new thread with its own OSS client for device 0's endpoint and bucket;
     * the request is signed with the keys chosen by mCurrentHistoricalMsg's ossFromId. On success
     * the cover file is rewritten, and on the UI thread it is marked downloaded and shown if it
     * belongs to the clip currently displayed. Failures are only logged and the state stays
     * unchanged, so a later scroll or refilter tries again.
     */
    public void downloadIDRFile(final String objectKey, final HistoricalMsgForSDCard historicalMsg) {
        new Thread() {
            @Override
            public void run() {
                GetObjectRequest getObject = new GetObjectRequest(mDevices.get(0).getBucket(), objectKey);
                getObject.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
                    }
                });
                OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId())
                                , DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId()), content);
                    }
                };
                OSS oss = new OSSClient(getApplicationContext(), mDevices.get(0).getEndpoint(), ossCustomSignerCredentialProvider);
                oss.asyncGetObject(getObject, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        FileOutputStream outputStream = null;
                        try {
                            // Any older cover file is deleted first, so the new file holds only
                            // the prefix and this download.
                            File file = new File(historicalMsg.getCoverPicPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);
                            // The prefix is written before the image bytes; both decoders in this
                            // class skip nameb.length bytes for this reason.
                            outputStream.write(nameb);
                            while ((len = inputStream.read(buffer)) != -1) {
                                // 处理下载的数据
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                            outputStream.close();
                            // Setting state and touching views happens on the UI thread, because
                            // this callback runs outside it.
                            runOnUiThread(() -> {
                                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && historicalMsg.equals(mCurrentHistoricalMsgForSD)) {
                                    byte[] coverBytes = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                                    if (coverBytes != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(coverBytes, nameb.length, coverBytes.length - nameb.length);
                                        if (bitmap != null) {
                                            mImageViewPlayImg.setImageBitmap(bitmap);
                                        }
                                    }
                                    if (ProgressDialog.isProgressDialogShowing()) {
                                        ProgressDialog.closeProgressDialog();
                                    }
                                }
                                mHistoricalMsgForSDCardAdapter.notifyDataSetChanged();
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Failure only logs the client error or the service error details.
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 客户端异常，例如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务端异常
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
    @BindView(R.id.day_views_1)
    RelativeLayout mDayViews1;
    @BindView(R.id.day_views_2)
    RelativeLayout mDayViews2;
    @BindView(R.id.day_views_3)
    RelativeLayout mDayViews3;
    @BindView(R.id.day_views_4)
    RelativeLayout mDayViews4;
    @BindView(R.id.day_views_5)
    RelativeLayout mDayViews5;
    @BindView(R.id.day_views_6)
    RelativeLayout mDayViews6;
    @BindView(R.id.day_views_7)
    RelativeLayout mDayViews7;
    /**
     * Seven days ending today, built by getDays; both the strip display and the day taps require
     * exactly seven entries.
     */
    List<DayEvent> mLast7DayEvents = new ArrayList<>();


    /**
     * Hides the calendar as INVISIBLE (it keeps its space) rather than GONE.
     */
    @OnClick(2131296570)
    void clickCalendarViewsBG() {
        mCalendarViews.setVisibility(View.INVISIBLE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }


    /**
     * Writes each strip label as the day of month from characters 6–8 of "yyyyMMdd", so "...09"
     * shows "9". Days with a count get their dot turned visible here, and the selected day is then
     * styled by setCurrentDayTVTextColorAndBG.
     */
    private void setLast7DayEventsDisplay() {
        if (mLast7DayEvents.size() == 7) {
            mDayTV1.setText("" + (Integer.parseInt(mLast7DayEvents.get(0).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
            }

            mDayTV2.setText("" + (Integer.parseInt(mLast7DayEvents.get(1).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
            }

            mDayTV3.setText("" + (Integer.parseInt(mLast7DayEvents.get(2).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
            }
            mDayTV4.setText("" + (Integer.parseInt(mLast7DayEvents.get(3).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
            }
            mDayTV5.setText("" + (Integer.parseInt(mLast7DayEvents.get(4).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
            }
            mDayTV6.setText("" + (Integer.parseInt(mLast7DayEvents.get(5).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
            }
            mDayTV7.setText("" + (Integer.parseInt(mLast7DayEvents.get(6).getDate().substring(6, 8))));
            if (mLast7DayEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
            }
            setCurrentDayTVTextColorAndBG();
        }
    }

    /**
     * Resets all seven days to the plain look, then highlights the one equal to mCurrentDate with
     * hyphens removed and hides its dot. A date outside the seven days leaves none highlighted.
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
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(mCurrentDate)
                    && mCurrentDate.replace("-", "").equals(mLast7DayEvents.get(i).getDate())) {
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
                }
            }
        }
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        clickDayViews(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        clickDayViews(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        clickDayViews(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        clickDayViews(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        clickDayViews(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        clickDayViews(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        clickDayViews(6);
    }

    /**
     * Turns the strip's "yyyyMMdd" back into "yyyy-MM-dd", the form used for the title and the
     * listFiles request.
     */
    private void clickDayViews(int position) {
        if (mLast7DayEvents.size() == 7) {
            DayEvent dayEvent = mLast7DayEvents.get(position);
            mCurrentDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
            LogUtil.d(">>>s", mCurrentDate);
            setLast7DayEventsDisplay();
            selectDayToGetData(mCurrentDate);
        }
    }

    /**
     * Both callers set mCurrentDate to the same value first, and the body reads that field.
     * Clearing both lists before the request lets the type-1 reply rebuild the day from scratch.
     */
    private void selectDayToGetData(String date) {
        mDateTitle.setText(mCurrentDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        mHistoricalMsgsALL.clear();
        mHistoricalMsgsForCurrentType.clear();
        mLoading.setVisibility(View.VISIBLE);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;
        AddCMDUtils.listFiles(mDevices.get(0).getSn(), 0, 10, 0, mCurrentDate);
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.lastMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.nextMonth();
    }

    /**
     * Connects MediaPlayerHolder reports to the UI: duration sets the seek range and label,
     * position moves the bar unless the user is dragging, and completion parks the bar at the end.
     * onStateChanged stores the state that playOrPause and the seek handlers branch on.
     */
    public class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onDurationChanged(int duration) {
            LogUtil.d("下载完成", "开始播放 playback duration=" + duration);
            mSeekBar.setMax(duration);
            durationForCurr = duration;
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            mDuration.setText(CommentUtils.formillsToDisPlayStr(((float) durationForCurr / 1000)));
        }

        @Override
        public void onPositionChanged(int position) {
            if (!mUserIsSeeking) {
                runOnUiThread(() -> {
                    mSeekBar.setProgress(position);
                    positionForCurr = position;
                    mTimePro.setText(CommentUtils.formillsToDisPlayStr(((float) position / 1000)));
                });
            }
        }

        @Override
        public void onStateChanged(int state) {
            mCurrentState = state;
            String stateToString = PlaybackInfoListener.convertStateToString(state);
            onLogUpdated(String.format("onStateChanged(%s)", stateToString));
        }


        /**
         * Setting the position to the duration makes a +5 s jump after completion stay at the end,
         * and -5 s start five seconds before it.
         */
        @Override
        public void onPlaybackCompleted() {
            positionForCurr = durationForCurr;
            setPlayCompleteFlag();
        }

        @Override
        public void onLogUpdated(String message) {

        }
    }

    /**
     * Real download dialog; returns early if a download dialog is already open. Its close button
     * stops the device upload, the storage download and the presenter download, then deletes the
     * partial output file 150 ms later. Opening it resets the retry and failure flags and starts
     * the text toggling.
     */
    private void showDownloadingDialog(HistoricalMsg historicalMsg) {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) return;
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        hasCancel = false;
        isSimulatedDownloadDialog = false;
        RelativeLayout views = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_for_sd_new, null);
        mDownloadingDialog.setContentView(views);

        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        progressBar = views.findViewById(R.id.progress_bar);
        progressTV = views.findViewById(R.id.progress_tv);
        progressTVUpload = views.findViewById(R.id.progress_upload);
        mDownloadDialogClose = views.findViewById(R.id.dialog_close);
        mDownloadDialogImg = views.findViewById(R.id.download_result_img);
        mDownloadDialogSaving = views.findViewById(R.id.saving);
        downloadArrow = views.findViewById(R.id.download_arrow);
        mDownloadDialogClose.setOnClickListener(v -> {
            mDownloadingDialog.dismiss();
            mLoading.setVisibility(View.VISIBLE);
            AddCMDUtils.cloudFileDownloadStop(mCurrentHistoricalMsg.getDeviceSn());
            mMsgsSupportSDCardPlaybackPresenter.stopDownloadFromOSS();
            mMsgsSupportSDCardPlaybackPresenter.stopDownload();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosSupportSDCardPro.this, historicalMsg));
                    mLoading.setVisibility(View.GONE);
                }
            }, 150);
        });
        hasRetryDownload = false;
        downloadFail = false;
        mDownloadingDialog.show();
        startChangeDownloadTextColor();
    }

    int changCount = 0;
    boolean displayDownload = true;

    /**
     * A background loop that, while the dialog is open and nothing failed, switches between the
     * download and upload percentage labels. changCount grows by 100 per 100 ms sleep and the
     * switch happens at 5000, so about every 5.1 s. When the loop ends without a failure, both
     * labels are hidden.
     */
    private void startChangeDownloadTextColor() {
        changCount = 0;
        new Thread() {
            @Override
            public void run() {
                while (mDownloadingDialog != null && mDownloadingDialog.isShowing() && !downloadFail) {
                    try {
                        if (changCount >= 5000) {
                            runOnUiThread(() -> {
                                if (displayDownload) {
                                    progressTV.setVisibility(View.VISIBLE);
                                    progressTVUpload.setVisibility(View.INVISIBLE);
                                } else {
                                    progressTV.setVisibility(View.INVISIBLE);
                                    progressTVUpload.setVisibility(View.VISIBLE);
                                }
                                displayDownload = !displayDownload;
                            });
                            changCount = 0;
                        } else {
                            changCount += 100;
                        }
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!downloadFail) {
                    progressTV.setVisibility(View.INVISIBLE);
                    progressTVUpload.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
    }

    /**
     * The same listener instance is attached to each new MediaPlayerHolder.
     */
    PlaybackListener mPlaybackListener = new PlaybackListener();
    private PlayerAdapter mPlayerAdapter;
    private boolean mUserIsSeeking = false;
    int mCurrentState = -1;
    boolean hasPlayComplete = true;

    /**
     * Creates a new MediaPlayerHolder on each call and makes it the current player; callers such
     * as onItemClickCall release the previous one first.
     */
    private void initializePlaybackController() {
        MediaPlayerHolder mMediaPlayerHolder = new MediaPlayerHolder(this);
        Log.d(TAG, "initializePlaybackController: created MediaPlayerHolder");
        mMediaPlayerHolder.setPlaybackInfoListener(mPlaybackListener);
        mPlayerAdapter = mMediaPlayerHolder;
        Log.d(TAG, "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    HistoricalMsg mCurrentHistoricalMsg;

    /**
     * Branches on the last reported player state. -1, the starting value, means no player yet, so
     * the current clip is fetched or played; 3 and 1 resume, and 0 pauses. After a new-event
     * interruption (isReplay) in state 1, the clip is instead reloaded from its output file.
     */
    @OnClick(R.id.play_pause)
    void playOrPause() {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (isReplay && mCurrentState == 1) {
            isReplay = false;
            initEzPlayerAfterClick(DoorbellFileOperator.getOutputFilePath(HistoricalVideosSupportSDCardPro.this, mCurrentHistoricalMsg));
        } else {
            if (mCurrentState == -1) {
                startToPlayHistoricalMsg(false);
            } else if (mCurrentState == 3) {
                mPlayerAdapter.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                setPlayVisibleAnd3MiniGone();
            } else if (mCurrentState == 0) {
                mPlayerAdapter.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            } else if (mCurrentState == 1) {
                mPlayerAdapter.play();
                setPlayVisibleAnd3MiniGone();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
            }
        }
    }


    boolean isPlaying = true;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    /**
     * Current position and duration in milliseconds, taken from the player callbacks; used by the
     * ±5 s buttons.
     */
    int positionForCurr;
    int durationForCurr;


    /**
     * Jumps 5000 ms ahead, capped at the duration. For example, 58000 of 60000 goes to 60000. The
     * pause, seek and play order moves the bar and the player together.
     */
    @OnClick(R.id.play_font_5)
    void playFont5() {
        if (mCurrentHistoricalMsg == null || mPlayerAdapter == null)
            return;
        int pro = positionForCurr + 5 * 1000;
        if (pro >= durationForCurr)
            pro = durationForCurr;
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        mPlayerAdapter.pause();
        mSeekBar.setProgress(pro);
        mPlayerAdapter.seekTo(pro);
        mPlayerAdapter.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        setPlayVisibleAnd3MiniGone();
    }

    /**
     * Jumps 5000 ms back, with a floor of 0. For example, 3000 goes to 0.
     */
    @OnClick(R.id.play_back_5)
    void playBack5() {
        if (mCurrentHistoricalMsg == null || mPlayerAdapter == null)
            return;
        int pro = positionForCurr - 5 * 1000;
        if (pro <= 0)
            pro = 0;
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        mPlayerAdapter.pause();
        mSeekBar.setProgress(pro);
        mPlayerAdapter.seekTo(pro);
        mPlayerAdapter.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        setPlayVisibleAnd3MiniGone();
    }

    /**
     * Saves the current clip; it uses the same path as a row tap, with the download flag set.
     */
    @OnClick(2131296930)
    void saveMedia() {
        startToPlayHistoricalMsg(true);
    }

    /**
     * A file already on disk starts playing after 500 ms. Otherwise the download dialog opens, any
     * playing clip is paused, and 200 ms later the presenter downloads mCurrentDownloadFileName
     * from "download/<sn>/".
     */
    private void startDownloadOrPlayFile(HistoricalMsg historicalMsg) {
        String outputFile = DoorbellFileOperator.getOutputFilePath(HistoricalVideosSupportSDCardPro.this, historicalMsg);
        if (DoorbellFileOperator.isOutputFileExit(outputFile)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initEzPlayerAfterClick(outputFile);
                }
            }, 500);
        } else {
            showDownloadingDialog(historicalMsg);
            if (mPlayerAdapter != null && mPlayerAdapter.isPlaying()) {
                isPlaying = false;
                mPlayerAdapter.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMsgsSupportSDCardPlaybackPresenter.startDownloadMP4FromOSS(String.format("download/%s/", mDevices.get(0).getSn()), mCurrentDownloadFileName);
                }
            }, 200);
        }
    }

    /**
     * Builds a new player, loads the file, attaches mSurfaceHolder, plays and shows the controls;
     * the shared hide runnable hides them again 3 s later.
     */
    void initEzPlayerAfterClick(String outputFilePath) {
        LogUtil.d("下载完成", "开始播放4");
        initializePlaybackController();
        LogUtil.d("下载完成", "开始播放5");
        mPlayerAdapter.loadMedia(outputFilePath);
        mPlayerAdapter.setDisplay(mSurfaceHolder);
        mPlayerAdapter.play();
        setPlayViewsVisible();
        mHandler.postDelayed(mPlayViewsRunnable, 3000);
    }

    private void setPlayViewsGone() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    /**
     * Shows the controls and cancels any pending hide; a new 3 s hide is scheduled only in state
     * 0.
     */
    private void setPlayVisibleAnd3MiniGone() {
        setPlayViewsVisible();
        mHandler.removeCallbacks(mPlayViewsRunnable);
        if (mCurrentState == 0) {
            mHandler.postDelayed(mPlayViewsRunnable, 3000);
        }
    }

    private void setPlayViewsVisible() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the auto-hide so the controls stay visible at the end, and moves the time label to
     * the clip's duration.
     */
    private void setPlayCompleteFlag() {
        mHandler.removeCallbacks(mPlayViewsRunnable);
        hasPlayComplete = true;
        isPlaying = false;
        mSeekBar.setProgress(positionForCurr);
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        if (mCurrentHistoricalMsg != null) {
            mTimePro.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
        }
        setPlayViewsVisible();
    }


    /**
     * A single shared instance, so removeCallbacks can cancel a hide that is already scheduled.
     */
    private Runnable mPlayViewsRunnable = new Runnable() {
        @Override
        public void run() {
            setPlayViewsGone();
        }
    };


    /**
     * Assumed video size (16:9) for setSize; only setSize changes these values, and it is called
     * with them.
     */
    int mVideoWidth = 1280;
    int mVideoHeight = 720;

    /**
     * In landscape the player fills the screen and the title, action bar, list and any open panels
     * are hidden. In portrait it returns to 16:9 below the title and restores them. The jump
     * buttons move 90 dp from center in landscape and 50 dp in portrait, and the surface is
     * resized afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSystemUIVisible(false);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screenSize = DensityUtils.getScreenSize(this);
            layoutParams.height = screenSize[1];
            layoutParams.width = screenSize[0];
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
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
            if (isEditMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            layoutParams2.leftMargin = DensityUtils.dip2px(this, 90);
            mPlayFont5.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            layoutParams3.rightMargin = DensityUtils.dip2px(this, 90);
            mPlayBack5.setLayoutParams(layoutParams3);
        } else {
            setSystemUIVisible(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int widthForScreen = DensityUtils.getScreenSize(this)[0];
            layoutParams.height = widthForScreen * 9 / 16;
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(layoutParams);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isEditMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            layoutParams2.leftMargin = DensityUtils.dip2px(this, 50);
            mPlayFont5.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            layoutParams3.rightMargin = DensityUtils.dip2px(this, 50);
            mPlayBack5.setLayoutParams(layoutParams3);
        }
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Switches between the fixed flag set used in onCreate and the immersive full-screen flags;
     * the status bar stays transparent in both cases.
     */
    void setSystemUIVisible(boolean show) {
        if (show) {
            View decorView = getWindow().getDecorView();
            int option = 201331968;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Fits the video into the window while keeping its aspect ratio.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A product of 1 or less means there is no usable size, so the surface is left as it is.
        if (mVideoWidth * mVideoHeight <= 1) return;
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPort = getResources().getConfiguration().orientation == 1;
        // Swaps width and height when the decor size does not yet match the reported orientation
        // (1 is portrait).
        if (w > h && isPort || w < h && !isPort) {
            int i = w;
            w = h;
            h = i;
        }
        // The side that would overflow is shrunk. For example, a 2400x1080 landscape window (ratio
        // 2.22) with a 16:9 video (1.78) gives 1920x1080. A 1080x2340 portrait window gives a
        // height of 1080/1.78 = 607.
        float videoAR = mVideoWidth / (float) mVideoHeight;
        float screenAR = w / (float) h;
        if (screenAR < videoAR) {
            h = (int) (w / videoAR);
        } else {
            w = (int) (h * videoAR);
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSF.setLayoutParams(lp);
        mSF.invalidate();
    }

    /**
     * Tapping the video shows the controls if a clip is loaded and they are hidden; otherwise the
     * tap hides them.
     */
    @OnClick(R.id.click_view)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            if (mCurrentHistoricalMsg != null) {
                setPlayVisibleAnd3MiniGone();
            }
        } else {
            setPlayViewsGone();
        }
    }

    /**
     * Created in StateReceive for each accepted cloud-download reply; the dialog close button and
     * finishActivity use it to stop the transfer.
     */
    HistoricalMsgsSupportSDCardPlaybackPresenter mMsgsSupportSDCardPlaybackPresenter;
    /**
     * Prefix written at the start of every cover file; decoders skip its length before reading the
     * image.
     */
    byte[] nameb = new String("LiveHome").getBytes();
}
