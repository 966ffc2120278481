/*
 * Lists the cloud-stored event recordings of one or more devices for a chosen day, filters them by
 * device and event type, and lets the user pick days and play, download, share or delete items.
 * Fetched items go into mHistoricalMsgsALL. setCurrentDateByType sorts them and refills
 * mHistoricalMsgsForCurrentType, the list the row adapter draws, so every filter, day or deletion
 * change passes through it. Playing hands an item to HistoricalMsgsForJsMediaplayerPresenter,
 * whose chunks return through onDownloadingNew and are decrypted into JPEG frames. The frames are
 * queued in bitmapLists and shown by onDownloadEnd as a slideshow. The screen finishes in onPause
 * unless isNeedClose or isGoBuyCloudService holds it open.
 */
package com.dravivia.garmelix.activity;

import android.Manifest;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.adapter.HistoryPictureAdapter;
import com.dravivia.garmelix.bean.CoverDownloadState;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.TypeMode;
import com.dravivia.garmelix.ezplayer.RTPData;
import com.dravivia.garmelix.pay.EKENSkuDetail;
import com.dravivia.garmelix.pay.EKENSkuFreeTrial;
import com.dravivia.garmelix.pay.inapp.BillingInAppActivity;
import com.dravivia.garmelix.pay.presenter.PurchasePresenter;
import com.dravivia.garmelix.presenter.HistoricalMsgsForJsMediaplayerPresenter;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.CircleProgressBar;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowHistoryPurchaseDialog;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import com.dravivia.garmelix.widget.SignCalendar;
import com.dravivia.garmelix.widget.SimpleDividerDecoration;
import com.dravivia.garmelix.widget.VerticalSpacesItemDecoration;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks on itself: row taps, share and download requests from
 * HistoricalMsgAdapter, device picks from HistoricalMsgDeviceAdapter, and download progress, data
 * chunks and completion from the presenter. The presenter callbacks that touch views wrap their
 * work in runOnUiThread or mHandler posts. onDownloadingNew and onDownloading only change fields
 * and the frame queue.
 */
public class HistoricalVideosForPlayOnlineJs2 extends BaseActivity implements HistoricalMsgAdapter.OnItemClickCallBack, HistoricalMsgDeviceAdapter.OnDeviceClickCallBack, HistoricalMsgsForJsMediaplayerPresenter.PresenterCallback {
    public final String TAG = ">>>*HMS";
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider;
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String FROM_DEVICES = "FROM_DEVICES";
    public static final String FROM_LIVE_VIEW = "FROM_LIVE_VIEW";
    /**
     * Decode options created lazily by getPicFromBytes on first use and then reused for every
     * frame.
     */
    BitmapFactory.Options opts;
    /**
     * Replaced in onCreate by the FROM_WHERE extra, which is null when the caller sent none. It is
     * only compared with "FROM_CUSTOMER_SERVICE" when the row adapter is built in initViews.
     */
    private String mFromWhere = FROM_DEVICES;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.action_date_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.action_device_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    /**
     * First row of seven day cells. It is hidden while the calendar panel is expanded and shown
     * again whenever the panel closes.
     */
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    /**
     * Second row holding cells 8 to 14. It is shown only when is14DaysFree is true, both in
     * onCreate and each time the calendar closes.
     */
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    /**
     * The month arrows are visible only while the calendar panel is expanded; collapse and
     * selectDayToGetData make them INVISIBLE again.
     */
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.action_device)
    TextView mCategoryTitle;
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
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    /**
     * Holds one dot per decoded frame, rebuilt by onDownloadEnd and onChangeImage. The dot at the
     * displayed index uses indicatorSelect and all others indicatorUnSelect.
     */
    @BindView(R.id.indicator_layout)
    LinearLayout indicatorLayout;
    /**
     * Holds one ImageView per decoded frame after onDownloadEnd. Its displayed child index is also
     * the index into bitmapLists that downloadPic saves.
     */
    @BindView(R.id.vf_main_image)
    ViewFlipper vf_main_image;
    @BindView(R.id.video_layout)
    LinearLayout videoLayout;

    @BindView(R.id.download)
    ImageButton download;
    @BindView(R.id.jpeg_img)
    ImageView jpegImg;
    /**
     * Created in onCreate. It receives every touch the activity's views leave unhandled and turns
     * long horizontal flings into slideshow steps.
     */
    private GestureDetector gd;

    @OnClick(R.id.back)
    void back() {
        goBackLiveView();
    }

    /**
     * Only finishes the screen; onBackPressed also ends here when the screen is in portrait.
     */
    void goBackLiveView() {
        finish();
    }

    /**
     * An empty click handler still makes the panel clickable, so taps on the panel background are
     * consumed there instead of reaching views beneath it.
     */
    @OnClick(R.id.calendar_views)
    void clickCalendarViewsBG() {
    }

    /**
     * Hides the calendar panel without animation and resets the date arrow. isExpand is left as it
     * was, so if it was true the next date-bar tap takes the collapse branch.
     */
    @OnClick(2131296567)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Hides the device picker and resets its arrow. The selected device and the type filter stay
     * unchanged.
     */
    @OnClick(2131296578)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * Each of the four type buttons routes to onClickDeviceCategory with its own view id.
     */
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
     * All four type buttons are first reset to the unselected look, then only the pressed one gets
     * the blue round background and checked icon, so one button is highlighted after a known id.
     * mCurrentType changes only for the four known ids. The list is refiltered with the resulting
     * type in every case before the picker is hidden.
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
        setCurrentDateByType(mCurrentType);
        mCategoryViews.setVisibility(View.GONE);
    }

    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;
    private Animation mTranslateAnimation;
    /**
     * True while the calendar panel is open or opening. The date bar uses it to choose between
     * expand and collapse, and each path that closes the panel directly or through collapse sets
     * it back to false.
     */
    boolean isExpand = false;

    /**
     * Opening the calendar also resets the device arrow. Closing goes through the animated
     * collapse, which restores the day strips when it ends.
     */
    @OnClick(R.id.action_date_views)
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

    /**
     * The panel is made visible only in onAnimationEnd, after the expand animation has run. At
     * that moment the month arrows appear and both day strips are hidden, so the calendar takes
     * their place.
     */
    private void expand(View v, View view) {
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
     * clearAnimation cancels whatever animation the panel is still running before the collapse
     * starts. When the collapse ends, the first day strip returns (the second only in 14-day
     * mode), the month arrows become INVISIBLE and the panel becomes GONE.
     */
    private void collapse(View view) {
        mCollapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
        mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                if (is14DaysFree) {
                    daysViews2.setVisibility(View.VISIBLE);
                }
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

    /**
     * The device picker opens only when there are at least two devices; with one device the tap
     * does nothing. Opening it closes the calendar at once, without animation, and clears isExpand
     * so the next date-bar tap expands again.
     */
    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {
        if (mDevices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                isExpand = false;
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
        }
    }

    /**
     * Made visible only once the subscription query in querySkuDetailCallBack reports back.
     */
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;
    @BindView(R.id.top_views)
    RelativeLayout mTopViews;

    @OnClick(R.id.btn_right)
    void clickSelectBtn() {
        changeEditMode();
    }

    @OnClick(R.id.btn_right_cloud)
    void clickCloudBtn() {
        goBuyCloudService();
    }

    /**
     * Closes the calendar first. The edit flag turns on only when the filtered list has items, but
     * the edit bar always follows the flag. The flag is written to every item in
     * mHistoricalMsgsALL, not just the filtered ones, so items that come back into view after a
     * filter change already match.
     */
    private void changeEditMode() {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        if (mHistoricalMsgsForCurrentType.size() > 0 || isEditMode) {
            isEditMode = !isEditMode;

            for (HistoricalMsg historicalMsg : mHistoricalMsgsALL) {
                historicalMsg.setEditMode(isEditMode);
            }

            mHistoricalMsgAdapter.setEditMode(isEditMode);
            mHistoricalMsgAdapter.notifyDataSetChanged();
        }

        if (isEditMode) {
            mEditViews.setVisibility(View.VISIBLE);
        } else {
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Flips one select-all flag and writes it to every item in the filtered list only, so items
     * hidden by the current filter keep their check state. onItemClickCall recomputes isSelectAll
     * after each manual check, so a tap here always flips from the state the icon shows.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (HistoricalMsg historicalMsg : mHistoricalMsgsForCurrentType) {
            historicalMsg.setCheck(isSelectAll);
        }
        mHistoricalMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first. Only the positive button goes on to deleteCheckedDevices, and
     * either button dismisses the dialog.
     */
    @OnClick(R.id.delete)
    void clickDelete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_video);
        alertDialog.setMessage(HistoricalVideosForPlayOnlineJs2.this.getString(R.string.delete_checked_video));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.OK), (dialog, which) -> {
            deleteCheckedDevices();
            alertDialog.dismiss();
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, HistoricalVideosForPlayOnlineJs2.this.getString(R.string.cancel), (dialog, which) -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Collects the checked rows of the filtered list into mHistoricalMsgsForDelete and joins their
     * file names with commas; for example, checked names a.js2 and b.js2 give "a.js2,b.js2". The
     * whole batch is refused with a toast if any checked item is not owned or is the item
     * currently playing. With nothing checked a hint toast is shown. Only otherwise does the
     * progress dialog open and the request go out.
     */
    void deleteCheckedDevices() {
        mHistoricalMsgsForDelete.clear();
        StringBuilder sb = new StringBuilder();
        boolean hasNotOwner = false;
        boolean hasPlayingMsg = false;
        for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
            if (msg.isCheck()) {
                if (!msg.isOwner()) {
                    hasNotOwner = true;
                }
                // The first name is appended bare and later ones with a leading comma, so the
                // string never starts or ends with a separator.
                if ("".equals(sb.toString())) {
                    sb.append(msg.getFileName());
                } else {
                    sb.append("," + msg.getFileName());
                }

                if (null != mCurrentHistoricalMsg) {
                    // An item counts as playing only when isPlaying is true and the checked item
                    // equals mCurrentHistoricalMsg.
                    if (isPlaying && msg.equals(mCurrentHistoricalMsg)) {
                        hasPlayingMsg = true;
                    }
                }

                mHistoricalMsgsForDelete.add(msg);
            }
        }

        // Ownership is checked before playback, so a batch that fails both checks shows only the
        // ownership message.
        if (hasNotOwner) {
            Toast.makeText(this, R.string.message_not_delete, Toast.LENGTH_SHORT).show();
        } else if (hasPlayingMsg) {
            Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
        } else if (mHistoricalMsgsForDelete.size() > 0) {
            ProgressDialog.showProgressDialog(this, R.string.loading);
            deleteOSSFileFromServer(sb.toString());
        } else {
            Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        // Only moves the calendar. Its date-changed listener, set in initDatePicker, then updates
        // mYear, mMonth, the marks and the labels.
        mCalendar.lastMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.nextMonth();
    }

    @BindView(R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(2131296378)
    TextView mTitle;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;

    LinearLayoutManager mLinearLayoutManager;
    LinearLayoutManager mLinearLayoutManagerForDevice;
    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsgDeviceAdapter mHistoricalMsgDeviceAdapter;

    /**
     * Selected day as yyyy-MM-dd. It is set first in initViews, then by clickDayViews and by
     * calendar clicks. With the dashes removed it is the yyyyMMdd form sent to the server and
     * compared with DayEvent dates.
     */
    private String mCurrentDate;
    int mYear;
    /**
     * Month shown in the calendar, 1-based (January is 1), unlike Calendar.MONTH.
     */
    int mMonth;
    /**
     * Filled once by the matching server call. The strip is drawn only when the list holds exactly
     * 7 or 14 entries, with index 0 going to the first cell.
     */
    List<DayEvent> mLast7DayEvents = new ArrayList<>();
    List<DayEvent> mLast14DayEvents = new ArrayList<>();

    /**
     * Starts at 19 and is replaced by getColorFormats with 0x15 when the AVC decoder lists that
     * format.
     */
    int mColorFormat = 19;

    /**
     * Cell i of the strip is made of mDayTV(i+1), mDayBG(i+1) and mDot(i+1), filled from index i
     * of the day-event list.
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
     * Chosen once in onCreate. It selects the 14-day strip, its server call and its display and
     * highlight methods instead of the 7-day ones.
     */
    boolean is14DaysFree = false;

    /**
     * Taken from the launching intent or, without that extra, from the application-wide list.
     * Element 0 decides which type buttons are shown, whether 14-day mode is possible, the
     * purchase flow and the preference key for prompt timing.
     */
    private List<Device> mDevices = new ArrayList<>();
    /**
     * Every item fetched for the selected day across all devices; setCurrentDateByType sorts it
     * newest first. Items come back into view after a filter change only because they stay here,
     * so only a deletion or a day change removes entries.
     */
    private List<HistoricalMsg> mHistoricalMsgsALL = new ArrayList<>();
    /**
     * The filtered subset shown in the list. This same instance is handed to HistoricalMsgAdapter
     * in initViews, and the code only clears and refills it, never replaces it. Each of its items
     * is also in mHistoricalMsgsALL, which onTSMuxerStop and startDownloadOrCopyFile rely on when
     * they look the item up there.
     */
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType = new ArrayList<>();

    private TypeMode mCurrentType = TypeMode.All;

    boolean isEditMode = false;
    boolean isSelectAll = false;

    /**
     * Item whose cover or frames fill the play area: the first filtered item on first load, or the
     * last item tapped for play. Rows equal to it are flagged with setHasClick.
     */
    HistoricalMsg mCurrentHistoricalMsg;

    boolean isPlaying = false;
    boolean hasPlayComplete = true;
    /**
     * Ensures the first filtered item is auto-selected only once. Deleting the current item resets
     * it, so the next refilter picks a new first item.
     */
    boolean hasStartPlayFirst = false;

    /**
     * Single-item download dialog. Whichever of showDownloadDialog or showDownloadingDialog built
     * it last owns progressBar, progressTV and the other dialog view fields.
     */
    Dialog mDownloadingDialog;
    /**
     * Target of every download path and also of playback, because startToPlayHistoricalMsg sets it
     * too. onDownloadingNew decrypts with this item's pKey.
     */
    HistoricalMsg mHistoricalMsgForDownload;

    HistoricalMsgsForJsMediaplayerPresenter mMsgsForMediaPlayerPresenter;

    /**
     * Created with no Looper argument while the activity is constructed, so it posts to the main
     * thread, where Android builds activities. It carries the delayed UI steps of this screen.
     */
    Handler mHandler = new Handler() {
    };
    TextView progressTV;
    CircleProgressBar progressBar;

    /**
     * Cover bitmap shown in the play area. downloadPic saves it when no slideshow frame is
     * available.
     */
    Bitmap currentBm = null;

    /**
     * Dot size and side margins in pixels, computed in onCreate from 8 dp and 4 dp.
     */
    int indicatorSize = 0;
    int marginSize = 0;
    int indicatorSelect = R.drawable.indicator_select;
    int indicatorUnSelect = R.drawable.indicator_un_select;

    /**
     * Guards appends to bitmapLists in enQueue.
     */
    private static final Object lock = new Object();
    /**
     * Rows of the pending delete request. It is refilled on each attempt and removed from both
     * lists when the server confirms.
     */
    List<HistoricalMsg> mHistoricalMsgsForDelete = new ArrayList<>();

    /**
     * Ensures the notification lookup in getOSSFileListContainCloudServer runs at most once per
     * screen.
     */
    boolean hasGetNotifyVideo = false;

    List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Window flags are set before setContentView, and views are bound before any of them is
     * touched. initViews must run before the day-event requests and initData, because it sets
     * mCurrentDate and builds the adapter their callbacks use. The screen finishes at once when no
     * device is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to be called before setContentView below, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later this applies a fixed set of system UI flags and a transparent
            // status bar. After binding, the top views are pushed down by statusBarHeight.
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        boolean isHasNay = CommentUtils.checkDeviceHasNavigationBar(getApplicationContext());
        // With a navigation bar the window switches to sticky immersive mode. The same check also
        // rules out 14-day mode below.
        if (isHasNay) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attrs);
        }
        setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online_js);

        // Must run before any access to a @BindView field, including daysViews2 a few lines down.
        ButterKnife.bind(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        layoutParams.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(layoutParams);

        Intent bundle2 = getIntent();
        // Devices passed by the caller take precedence; otherwise the application-wide list is
        // used. That list may be null or empty, and it is checked before any element is read.
        if (bundle2.hasExtra(DoorbellApplication.ACTION_INTENT_DEVICES)) {
            mDevices = bundle2.getParcelableArrayListExtra(DoorbellApplication.ACTION_INTENT_DEVICES);
        } else {
            mDevices = DoorbellApplication.mDevices;
        }

        int pScreenHeight = EUtils.getScreenHeight(HistoricalVideosForPlayOnlineJs2.this);

        // 14-day mode needs all of these: no navigation bar, a non-empty device list, a first
        // device whose getPlaybackOssRowCount is above 1, and a screen height above 1080. For
        // example, a height of 2340 with row count 2 and no navigation bar enables it, while the
        // same device with height 1080 does not.
        if (!isHasNay && null != mDevices && mDevices.size() > 0 && mDevices.get(0).getPlaybackOssRowCount() > 1 && pScreenHeight > 1080) {
            is14DaysFree = true;
            daysViews2.setVisibility(View.VISIBLE);
        } else {
            is14DaysFree = false;
            daysViews2.setVisibility(View.GONE);
        }

        // The presenter reports back through this activity's callbacks and is given mHandler.
        mMsgsForMediaPlayerPresenter = new HistoricalMsgsForJsMediaplayerPresenter(this, mHandler, this);

        // Runs before the device check. If the decoder cannot be created, onCreate ends with the
        // RuntimeException thrown there.
        getColorFormats();

        mFromWhere = bundle2.getStringExtra(FROM_WHERE);
        // Everything after this point reads mDevices.get(0), so an empty or missing list has to
        // stop here.
        if (null == mDevices || mDevices.size() == 0) {
            finish();
            return;
        }

        // The first device starts as the device filter, so the list initially shows only items
        // whose device name matches it.
        mCurrentSelectedDevice = mDevices.get(0);
        mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        mTitle.setText(R.string.message_title);

        RequestManager.Companion.getInstance().cleanUnreadEvents(this, mCurrentSelectedDevice.getSn());

        initViews();

        if (is14DaysFree) {
            getLast14DaysEvents();
        } else {
            getLast7DaysEvents();
        }

        // Cover files live in MSG_COVER_PATH and are kept between visits; MSG_COVER_IDR_PATH is
        // emptied again in onDestroy.
        File coverDir = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        File tempIDRDir = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        if (!tempIDRDir.exists()) {
            tempIDRDir.mkdirs();
        }

        // Registered here and unregistered in onDestroy.
        registerDeviceReceiver();
        initData();

        // Broadcasts that the list for the first device's serial is open.
        Intent intent = new Intent(DoorbellApplication.ACTION_GO_HISTORICAL_LIST);
        intent.putExtra("sn", mDevices.get(0).getSn());
        sendBroadcast(intent);

        gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Swipes move the slideshow only when there are at least two frames. Both
                // auto-advance messages are removed first, so only one direction keeps running. A
                // drag from x 500 to x 250 (250 px left) shows the next frame and restarts forward
                // stepping after 3 s. A drag of more than 200 px to the right does the reverse,
                // and shorter drags only stop the auto-advance.
                if (bitmapLists.size() > 1) {
                    showHandler.removeMessages(0);
                    showHandler.removeMessages(1);
                    if ((e2.getX() - e1.getX()) > 200) {
                        previousView();
                        showHandler.sendEmptyMessageDelayed(1, 3000L);
                    } else if ((e1.getX() - e2.getX()) > 200) {
                        nextView();
                        showHandler.sendEmptyMessageDelayed(0, 3000L);
                    }
                }
                // Returning false leaves the fling unconsumed; onTouchEvent passes this value on.
                return false;
            }
        });

        // Dots are 8 dp wide with 4 dp margins on both sides.
        indicatorSize = DensityUtils.dip2px(HistoricalVideosForPlayOnlineJs2.this, 8);
        marginSize = DensityUtils.dip2px(HistoricalVideosForPlayOnlineJs2.this, 4);

        download.setOnClickListener(v -> downloadPic());
    }

    /**
     * Does nothing with fewer than two frames. ViewFlipper wraps from the last child to the first,
     * and the dots are then redrawn for the new index.
     */
    private void nextView() {
        if (vf_main_image != null) {
            if (bitmapLists.size() <= 1) {
                return;
            }
            vf_main_image.setInAnimation(HistoricalVideosForPlayOnlineJs2.this, R.anim.left_in);
            vf_main_image.setOutAnimation(HistoricalVideosForPlayOnlineJs2.this, R.anim.left_out);
            vf_main_image.showNext();
            onChangeImage(vf_main_image.getDisplayedChild());
        }
    }

    /**
     * Mirror of nextView with the right-side animations; from the first child it wraps to the
     * last.
     */
    private void previousView() {
        if (vf_main_image != null) {
            if (bitmapLists.size() <= 1) {
                return;
            }
            vf_main_image.setInAnimation(HistoricalVideosForPlayOnlineJs2.this, R.anim.right_in);
            vf_main_image.setOutAnimation(HistoricalVideosForPlayOnlineJs2.this, R.anim.right_out);
            vf_main_image.showPrevious();
            onChangeImage(vf_main_image.getDisplayedChild());
        }
    }

    /**
     * Rebuilds every dot through an mHandler post instead of swapping two backgrounds, so the dot
     * count matches bitmapLists at the moment the post runs.
     */
    private void onChangeImage(int postion) {
        if (bitmapLists.size() <= 1) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                indicatorLayout.removeAllViews();
                for (int i = 0; i < bitmapLists.size(); i++) {
                    ImageView point_show = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                    LinearLayout.LayoutParams paramsTem = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    paramsTem.leftMargin = marginSize;
                    paramsTem.rightMargin = marginSize;
                    paramsTem.height = indicatorSize;
                    paramsTem.width = indicatorSize;
                    if (i == postion) {
                        point_show
                                .setBackgroundResource(indicatorSelect);
                    } else {
                        point_show
                                .setBackgroundResource(indicatorUnSelect);
                    }
                    indicatorLayout.addView(point_show, paramsTem);
                }
            }
        });
    }

    /**
     * Saves the frame on screen when there is a slideshow, otherwise the cover bitmap, to DCIM as
     * SCREENSHOTS plus the current milliseconds and ".jpg". Any save exception just closes the
     * progress dialog, and success shows a toast 800 ms later. If bitmapLists is non-empty but the
     * displayed index is not below its size, nothing is saved.
     */
    private void downloadPic() {
        String picPath = DoorBellConfig.SCREENSHOTS + System.currentTimeMillis() + ".jpg";
        if (null != bitmapLists && bitmapLists.size() > 0 && null != vf_main_image && vf_main_image.getDisplayedChild() >= 0) {
            if (bitmapLists.size() > vf_main_image.getDisplayedChild()) {
                ProgressDialog.showProgressDialog(this, R.string.loading);
                Bitmap saveBms = bitmapLists.get(vf_main_image.getDisplayedChild());
                try {
                    DoorbellFileOperator.saveBitmapToDCIM(this, saveBms, picPath);
                } catch (Exception e) {
                    ProgressDialog.closeProgressDialog();
                    return;
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.closeProgressDialog();
                        Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, R.string.save_success, Toast.LENGTH_LONG).show();
                    }
                }, 800L);
            }
        } else if (null != currentBm) {
            ProgressDialog.showProgressDialog(this, R.string.loading);
            try {
                DoorbellFileOperator.saveBitmapToDCIM(this, currentBm, picPath);
            } catch (Exception e) {
                ProgressDialog.closeProgressDialog();
                return;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.closeProgressDialog();
                    Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, R.string.save_success, Toast.LENGTH_LONG).show();
                }
            }, 800L);
        }
    }

    /**
     * Touches that no child view consumed reach the activity here, and all of them go to gd.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gd.onTouchEvent(event);
    }

    /**
     * While true, onPause cancels any single download and finishes the screen. It is set to false
     * for 200 ms around the permission request and before the incoming-event screen opens, and
     * onResume sets it back to true.
     */
    boolean isNeedClose = true;

    @Override
    protected void onResume() {
        super.onResume();
        isNeedClose = true;

    }

    /**
     * Set before the purchase screen starts or the purchase dialog shows, so onPause does not
     * finish this screen.
     */
    boolean isGoBuyCloudService = false;

    /**
     * Leaving the screen with a single-item download in progress stops the muxer and deletes the
     * partial output before the dialog is dismissed. The screen then finishes unless the purchase
     * flow is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isNeedClose) {
            if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
                mMsgsForMediaPlayerPresenter.stopMuxTS();
                DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mHistoricalMsgForDownload));
                mDownloadingDialog.dismiss();
            }
            if (!isGoBuyCloudService) {
                finish();
            }
        }
    }

    /**
     * Both calls share one try block. When the purchase presenter was never created,
     * mBillingInAPPPresenter is null and the resulting exception is swallowed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mDeviceStateReceiver);
            mBillingInAPPPresenter.destroyPurchasePresenter();
        } catch (Exception e) {
        }

        // Only the temporary IDR folder is wiped; cached covers stay for the next visit.
        File tempIDRDir = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        if (tempIDRDir.exists()) {
            CommentUtils.delAllFile(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_IDR_PATH);
        }

        // Stops the slideshow's self-rescheduling messages.
        showHandler.removeMessages(0);
        showHandler.removeMessages(1);
    }

    /**
     * True while purchase data is loading on a device with Google Play services. While it is true,
     * progress dialogs opened for the list stay up for the purchase flow. initData's 5 s timer
     * forces it back to false.
     */
    boolean isGoogle = false;

    /**
     * Opens a progress dialog that a 5 s timer closes even if nothing else does, then requests the
     * day's items from a new thread; the request's callback switches to the main thread itself.
     * mCurrentDate is sent without dashes, so yyyy-MM-dd becomes yyyyMMdd.
     */
    private void initData() {
        ProgressDialog.showProgressDialog(this, R.string.loading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialog.closeProgressDialog();
                isGoogle = false;
            }
        }, 5000L);

        new Thread() {
            @Override
            public void run() {
                if (null != mDevices) {
                    String date = mCurrentDate.replace("-", "");
                    getOSSFileListContainCloudServer(date);
                }
            }
        }.start();
        // With one device the device arrow is hidden, matching clickActionViewsDevices, which
        // ignores taps in that case.
        if (mDevices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
        // Restores the purchase-prompt state that getDelay saved as interval_total_lastTime; for
        // example, "2_3_600" gives preInterval 2, preTotal 3 and lastTime 600. A value without
        // exactly three parts is ignored.
        String delayV = PreferencesUtils.getValue(this, "Purchase_Delay_" + mDevices.get(0).getSn(), "");
        if (null != delayV && delayV.length() > 0) {
            String[] delays = delayV.split("_");
            if (null != delays && delays.length == 3) {
                preInterval = Integer.parseInt(delays[0]);
                preTotal = Integer.parseInt(delays[1]);
                lastTime = Long.parseLong(delays[2]);
            }
        }
    }

    /**
     * Sorts mHistoricalMsgsALL newest first, then refills the filtered list. With a selected
     * device an item must match its name (not its serial) and, unless the type is All, the type;
     * with no device only the type counts. It then requests covers for the rows likely on screen,
     * auto-selects the first item once, marks the current row, updates the count and redraws.
     * Every item needs a non-null date, which parserHistoricalMsg ensures.
     */
    private void setCurrentDateByType(TypeMode type) {

        Collections.sort(mHistoricalMsgsALL, (msg1, msg2) -> {
            return msg2.getDate().compareTo(msg1.getDate());
        });
        mHistoricalMsgsForCurrentType.clear();
        if (mHistoricalMsgsALL != null && mHistoricalMsgsALL.size() > 0) {
            for (HistoricalMsg historicalMsg : mHistoricalMsgsALL) {
                switch (type) {
                    case All:
                        if (null != mCurrentSelectedDevice) {
                            if (historicalMsg.getDeviceName().equals(mCurrentSelectedDevice.getName())) {
                                mHistoricalMsgsForCurrentType.add(historicalMsg);
                            }
                        } else {
                            mHistoricalMsgsForCurrentType.add(historicalMsg);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (null != mCurrentSelectedDevice) {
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

        startDownloadIDR();

        // Auto-selection happens only the first time items appear, or after the current item is
        // deleted. The cover is shown now only if it is already on disk; otherwise downloadIDRFile
        // shows it when it arrives.
        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && !hasStartPlayFirst) {
            hasStartPlayFirst = true;
            mCurrentHistoricalMsg = mHistoricalMsgsForCurrentType.get(0);
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && mCurrentHistoricalMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] picByte = CommentUtils.getContent(mCurrentHistoricalMsg.getCoverPicPath());

                if (null != picByte) {
                    // Cached covers start with the nameb prefix, so decoding begins after it; for
                    // example, with an 8-byte prefix a 5008-byte file decodes bytes 8 to 5007.
                    currentBm = BitmapFactory.decodeByteArray(picByte, nameb.length, (picByte.length - nameb.length));
                    if (null != currentBm) {
                        mImageViewPlayImg.setImageBitmap(currentBm);
                    }
                }

                // The progress dialog stays open while isGoogle is true, so the purchase loading
                // keeps it up.
                if (ProgressDialog.isProgressDialogShowing()) {
                    if (!isGoogle) {
                        ProgressDialog.closeProgressDialog();
                    }
                }
            }
        } else {
            runOnUiThread(() -> {
                // The dialog stays open only when isPurchaseLoading and isGoogle are both true.
                // For example, isPurchaseLoading true with isGoogle false closes it.
                if (!isPurchaseLoading || !isGoogle) {
                    ProgressDialog.closeProgressDialog();
                }
            });
        }

        // Flags exactly the rows equal to mCurrentHistoricalMsg, so the adapter can mark the item
        // shown in the play area. Errors in this loop are ignored.
        try {
            if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0 && null != mCurrentHistoricalMsg) {
                for (int j = 0; j < mHistoricalMsgsForCurrentType.size(); j++) {
                    mHistoricalMsgsForCurrentType.get(j).setHasClick(mCurrentHistoricalMsg.equals(mHistoricalMsgsForCurrentType.get(j)));
                }
            }
        } catch (Exception e) {
        }

        // The count row is shown even when nothing matched, and then reads 0.
        mVideoCountViews.setVisibility(View.VISIBLE);

        // The count reflects the filtered list, not all fetched items.
        int count = mHistoricalMsgsForCurrentType == null ? 0 : mHistoricalMsgsForCurrentType.size();
        mVideoCount.setText(String.format(getResources().getString(R.string.his_picture_count), count));

        mHistoricalMsgAdapter.notifyDataSetChanged();
    }


    /**
     * Sets up today as the starting day, the list and device adapters, and the type buttons from
     * the first device's capabilities. It also runs the phone-time check, loads this month's
     * calendar marks and, when Google Play services are available, starts the purchase flow.
     */
    private void initViews() {

        // Posted so the width is known after layout. The play area is then sized to 4:3; for
        // example, width 1080 px gives height 810.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                layoutParams.height = width * 3 / 4;
                mPlayViews.setLayoutParams(layoutParams);

            }
        });


        // Builds today as yyyy-MM-dd with zero-padded month and day. Server requests and day-strip
        // comparisons strip the dashes and expect fixed-width digits.
        Calendar calendar = Calendar.getInstance();
        mCurrentDate = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            mCurrentDate = mCurrentDate + "-0" + month;
        } else {
            mCurrentDate = mCurrentDate + "-" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            mCurrentDate = mCurrentDate + "-0" + day;
        } else {
            mCurrentDate = mCurrentDate + "-" + day;
        }

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        setCalendarDate();
        // setCalendarDate has just written year/month into mDateTitle; this line overwrites it
        // with the full day.
        mDateTitle.setText(mCurrentDate.replace("-", "/"));

        // The adapter receives the filtered list instance itself, so later refills show up through
        // notifyDataSetChanged.
        mHistoricalMsgAdapter = new HistoricalMsgAdapter(this, mHistoricalMsgsForCurrentType, this, "FROM_CUSTOMER_SERVICE".equals(mFromWhere), true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new SimpleDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setAdapter(mHistoricalMsgAdapter);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {// 添加滚动监听
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 停止滚动 获取第一个可见的item在数据中的位置
                    int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                    // Covers for visible rows are requested once scrolling stops. On an empty list
                    // both positions are -1, so the difference is 0 and nothing is requested; a
                    // screen showing a single row also gives 0.
                    if ((lastVisibleItem - firstVisibleItem) > 0) {
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String picName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                                String idrFileName = "";
                                // The cover object name is the file name with its extension
                                // swapped for .jpg; for example, "dir/123.js2" becomes
                                // "dir/123.jpg". A name with none of the four extensions is passed
                                // on unchanged.
                                if (picName.contains(".v6ts")) {
                                    idrFileName = picName.replace(".v6ts", ".jpg");
                                } else if (picName.contains(".ts2")) {
                                    idrFileName = picName.replace(".ts2", ".jpg");
                                } else if (picName.contains(".js2")) {
                                    idrFileName = picName.replace(".js2", ".jpg");
                                } else {
                                    idrFileName = picName.replace(".mAudioTS", ".jpg");
                                }

                                downloadIDRFile(idrFileName, mHistoricalMsgsForCurrentType.get(i));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

        // The device adapter uses the same mDevices list. OnDeviceClickCall treats position 0 as
        // all devices and shifts the other positions by one.
        mHistoricalMsgDeviceAdapter = new HistoricalMsgDeviceAdapter(this, mDevices, this);
        mLinearLayoutManagerForDevice = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(mLinearLayoutManagerForDevice);
        mRecycleViewForDevices.addItemDecoration(
                new VerticalSpacesItemDecoration(DensityUtils.dip2px(this, 1)));
        mRecycleViewForDevices.setAdapter(mHistoricalMsgDeviceAdapter);
        // A single device the user does not own hides the select button, so edit mode, and with it
        // deleting, cannot be entered.
        if (mDevices != null && mDevices.size() == 1 && !mDevices.get(0).isOwner()) {
            mRightBtn.setVisibility(View.GONE);
        }

        initDatePicker();
        // hide doorbell type
        if (!mDevices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }

        // Type buttons follow the first device only: without PIR support the PIR filter is hidden.
        if (!mDevices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }

        // Devices flagged by this OEM check have no phone filter.
        if (DoorbellApplication.isEKENZ20Device(mDevices.get(0).getOem())) {
            mTypePhone.setVisibility(View.GONE);
        }
        checkPhoneDateSetting();
        // Loads the marks for the calendar month set just above from today.
        getOSSFileCountDays(mDevices);
        // isGoogle turns true before the purchase query, so the list's progress dialog waits for
        // that query.
        if (DoorbellApplication.isGooglePlayServiceAvailable) {
            isGoogle = true;
            initPurchaseData();
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }


    /**
     * The notification lookup after the list loads runs only while this is negative.
     */
    int previewStartErrNo;
    String mNotifySN;

    /**
     * Phone time is taken in seconds and compared with DoorbellApplication.mServerTimeStamp. A
     * difference above 86400 (one day) in either direction shows the warning; for example, phone
     * 100000 against server 10000 gives 90000.
     */
    private void checkPhoneDateSetting() {
        long phoneTime = System.currentTimeMillis() / 1000;
        long serverTime = DoorbellApplication.mServerTimeStamp;
        long timeOff = phoneTime - serverTime;
        LogUtil.d("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 86400) {
            Toast.makeText(this, R.string.wrong_phone_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Zero-pads months below 10, so month 3 shows as "/03", and writes the same text to the
     * calendar header and the date bar.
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
     * A calendar day click makes that day current, redraws the strip highlight and reloads the
     * list. A month change stores the year and month before getOSSFileCountDays reads them, then
     * updates the labels.
     */
    private void initDatePicker() {
        mCalendar.setOnCalendarClickListener((year, month, day) -> {

            mCurrentDate = day;

            if (is14DaysFree) {
                setLast14DayEventsDisplay();
            } else {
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
     * Estimates how many rows fit by dividing the list height by 93 dp and adding one. A 1860 px
     * list at 279 px per row (density 3) gives 6 + 1 = 7. The count is capped at the list size,
     * and before layout the height is 0, so only the first row is requested.
     */
    private void startDownloadIDR() {
        int size = mRecycleView.getHeight() / DensityUtils.dip2px(this, 93) + 1;
        int realSize = mHistoricalMsgsForCurrentType.size() > size ? size : mHistoricalMsgsForCurrentType.size();
        for (int i = 0; i < realSize; i++) {
            if (mHistoricalMsgsForCurrentType.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String picName = mHistoricalMsgsForCurrentType.get(i).getFileName();
                String idrFileName = "";
                if (picName.contains(".v6ts")) {
                    idrFileName = picName.replace(".v6ts", ".jpg");
                } else if (picName.contains(".ts2")) {
                    idrFileName = picName.replace(".ts2", ".jpg");
                } else if (picName.contains(".js2")) {
                    idrFileName = picName.replace(".js2", ".jpg");
                } else {
                    idrFileName = picName.replace(".mAudioTS", ".jpg");
                }

                downloadIDRFile(idrFileName, mHistoricalMsgsForCurrentType.get(i));
            }
        }
    }

    // Cached cover files start with this prefix, followed by the JPEG data
    byte[] nameb = new String("LiveHome").getBytes();

    /**
     * Fetches one cover on a new thread, using a fresh OSS client for the item's endpoint and
     * signing with the key pair chosen by the item's ossFromId. The body is written after the
     * nameb prefix to getCoverPicPath, replacing any older file, and the UI is then updated on the
     * main thread. Failures are only logged and the state stays not downloaded, so the next scroll
     * stop or refilter asks again.
     */
    public void downloadIDRFile(final String objectID, HistoricalMsg historicalMsg) {
        new Thread() {
            @Override
            public void run() {
                GetObjectRequest get = new GetObjectRequest(historicalMsg.getBucket(), objectID);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    }
                });
                OSSCustomSignerCredentialProvider ossCredentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        // Every request is signed with the key pair of the storage account the
                        // item came from.
                        return OSSUtils.sign(DoorBellConfig.getAccessKeyIdForOSS(historicalMsg.getOssFromId()),
                                DoorBellConfig.getAccessKeySecretForOSS(historicalMsg.getOssFromId()), content);
                    }
                };
                OSS oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), ossCredentialProvider);
                oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len;
                        FileOutputStream out = null;
                        try {
                            // An old or partial file is removed first, so the new file holds
                            // exactly the prefix followed by the body.
                            File file2 = new File(historicalMsg.getCoverPicPath());
                            if (file2.exists()) {
                                file2.delete();
                            }
                            file2.createNewFile();
                            out = new FileOutputStream(file2);
                            // The prefix is written first because every reader decodes from offset
                            // nameb.length.
                            out.write(nameb);
                            while ((len = inputStream.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            out.flush();
                            out.close();

                            // Download state and views change only on the main thread. The cover
                            // goes to the play area only when this item is the current one and the
                            // play image view is still visible.
                            runOnUiThread(() -> {
                                historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                                if (mImageViewPlayImg.getVisibility() == View.VISIBLE && historicalMsg.equals(mCurrentHistoricalMsg)) {
                                    byte[] picByte = CommentUtils.getContent(historicalMsg.getCoverPicPath());
                                    if (null != picByte) {
                                        currentBm = BitmapFactory.decodeByteArray(picByte, nameb.length, (picByte.length - nameb.length));
                                        if (null != currentBm) {
                                            mImageViewPlayImg.setImageBitmap(currentBm);
                                        }
                                    }
                                    if (ProgressDialog.isProgressDialogShowing()) {
                                        ProgressDialog.closeProgressDialog();
                                    }
                                }
                                mHistoricalMsgAdapter.notifyDataSetChanged();
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The object stream is closed whether or not writing succeeded.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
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
     * Stream parsing state for onDownloadingNew and findByte. isHave means a header was found and
     * desLen payload bytes are awaited, isPlus means the next chunk is appended to that payload,
     * and preBytes holds the bytes carried between chunks. clear() resets all four before each new
     * playback.
     */
    boolean isPlus = false;
    byte[] preBytes = new byte[0];
    int desLen = 0;
    boolean isHave = false;

    /**
     * Locale.US keeps parsing and formatting independent of the phone's language.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat simpleDateFormatForDis = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    ArrayList<EKENSkuFreeTrial> mEKENSkuFreeTrials = new ArrayList<>();

    /**
     * Requests the day's items for all devices at once, with serials joined by commas, regardless
     * of the device filter, which is applied locally afterwards. Items are appended to
     * mHistoricalMsgsALL, so callers start from cleared lists: selectDayToGetData clears them, and
     * initData's first call finds them empty. The same reply carries the free-trial offers, and a
     * pending notification lookup runs last.
     */
    private void getOSSFileListContainCloudServer(String date) {
        StringBuilder sb = new StringBuilder();
        for (Device device : mDevices) {
            if ("".equals(sb.toString())) {
                sb.append(device.getSn());
            } else {
                sb.append("," + device.getSn());
            }
        }

        final String deviceSns = sb.toString();
        RequestManager.Companion.getInstance().getOSSFileFromServerV6(this, date, deviceSns, DoorbellApplication.isWx,
                (code, content) -> runOnUiThread(() -> {
                    // Closes the loading dialog unless the purchase flow still needs it.
                    if (!isPurchaseLoading || !isGoogle) {
                        ProgressDialog.closeProgressDialog();
                    }
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = ((JSONObject) content).getJSONObject("content");
                            // An absent or empty items array shows a zero count and a no-files
                            // toast, and leaves the lists as they were.
                            if (jsonObject.has("items") && jsonObject.getJSONArray("items") != null && jsonObject.getJSONArray("items").length() > 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("items");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    // Entries that fail to parse come back null and are dropped,
                                    // so one bad entry does not stop the rest.
                                    HistoricalMsg temp = parserHistoricalMsg(jo);
                                    if (temp != null) {
                                        mHistoricalMsgsALL.add(temp);
                                    }
                                }

                                // New items replace the old edit session, so edit and select-all
                                // state are reset before the refilter.
                                isEditMode = false;
                                isSelectAll = false;
                                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                mEditViews.setVisibility(View.GONE);

                                setCurrentDateByType(mCurrentType);
                            } else {
                                mVideoCountViews.setVisibility(View.VISIBLE);
                                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                                Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                            }

                            mEKENSkuFreeTrials.clear();
                            // A missing field throws and ends trial parsing; the offers read
                            // before it are kept.
                            if (jsonObject.has("trial_cloud_storage") && jsonObject.getJSONArray("trial_cloud_storage") != null && jsonObject.getJSONArray("trial_cloud_storage").length() > 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("trial_cloud_storage");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    EKENSkuFreeTrial freeTrial = new EKENSkuFreeTrial();
                                    freeTrial.setTitle(jo.getString("title"));
                                    freeTrial.setInfo(jo.getString("info"));
                                    freeTrial.setCycleDays(jo.getInt("cycle_days"));
                                    freeTrial.setTrialDays(jo.getInt("trial_days"));
                                    freeTrial.setServiceDuration(jo.getInt("service_days"));
                                    freeTrial.setOsPayId(jo.getString("os_pay_id"));
                                    freeTrial.setPrice(jo.getString("price"));
                                    freeTrial.setSubscribe(jo.getInt("is_subscribe"));
                                    freeTrial.setHot(jo.getInt("hot"));
                                    freeTrial.setGroup(jo.getInt("group"));
                                    mEKENSkuFreeTrials.add(freeTrial);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Runs only when previewStartErrNo is negative, mNotifySN is set and the
                        // lookup has not run yet.
                        if (previewStartErrNo < 0) {
                            if (!TextUtils.isEmpty(mNotifySN) && !hasGetNotifyVideo) {
                                if (previewStartErrNo < 0) {
                                    hasGetNotifyVideo = true;
                                    getOSSFileByTimeFromServer(mNotifySN);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Builds one item from a server entry, or returns null. deviceSn, fileName, length and type
     * are required, and the other fields are set only when present. The last path segment of
     * fileName gives the cover path and the record time. A name without one of the four known
     * extensions, a segment shorter than 14 characters, or a time that does not parse yields null.
     */
    HistoricalMsg parserHistoricalMsg(JSONObject jo) {
        HistoricalMsg historicalMsg;
        String time;
        try {
            historicalMsg = new HistoricalMsg();
            String deviceSn = jo.getString("deviceSn");
            historicalMsg.setDeviceSn(deviceSn);
            Device tempDevice = new Device();
            tempDevice.setSn(deviceSn);
            // Ownership comes from the application-wide device list, looked up with a Device that
            // carries only the serial, so a match depends on how Device.equals compares. Without a
            // match the item keeps its default ownership.
            if (null != DoorbellApplication.mDevices && DoorbellApplication.mDevices.size() > 0) {
                int index = DoorbellApplication.mDevices.indexOf(tempDevice);
                if (index >= 0) {
                    historicalMsg.setOwner(DoorbellApplication.mDevices.get(index).isOwner());
                }
            }

            if (jo.has("deviceName")) {
                historicalMsg.setDeviceName(jo.getString("deviceName"));
            }
            String fileName = jo.getString("fileName");
            historicalMsg.setFileName(fileName);
            long length = jo.getLong("length");
            historicalMsg.setLength(length);
            String data = jo.getString("type");

            // "pir" maps to PIR, "wifi" to Phone, and any other value to Doorbell.
            if ("pir".equals(data)) {
                historicalMsg.setType(TypeMode.PIR);
            } else if ("wifi".equals(data)) {
                historicalMsg.setType(TypeMode.Phone);
            } else {
                historicalMsg.setType(TypeMode.Doorbell);
            }

            if (jo.has("duration")) {
                long duration = jo.getLong("duration");
                historicalMsg.setDuration(duration);
            }

            if (jo.has("pk")) {
                historicalMsg.setpKey(jo.getString("pk"));
            }

            if (jo.has("bucket")) {
                historicalMsg.setBucket(jo.getString("bucket"));
            }

            if (jo.has("endpoint")) {
                historicalMsg.setEndpoint(jo.getString("endpoint"));
            }

            if (jo.has("accept")) {
                historicalMsg.setAccept(jo.getInt("accept"));
            }

            if (jo.has("expire")) {
                // The server sends expire as an int, and only 1 means expired.
                historicalMsg.setExpire(jo.getInt("expire") == 1);
            }

            if (jo.has("is_vip")) {
                historicalMsg.setVip(jo.getBoolean("is_vip"));
            }

            if (jo.has("ossFromId")) {
                historicalMsg.setOssFromId(jo.getInt("ossFromId"));
            }

            try {

                // Only the last path segment is used for the cover name and the record time.
                String str[] = fileName.split("/");
                LogUtil.d(">>>str", fileName);

                // The cover file name is the serial followed by the last path segment with its
                // extension swapped for .livehome; for example, serial "SN1" with "dir/123.js2"
                // gives "SN1123.livehome".
                String picName = str[str.length - 1].contains(".v6ts") ? deviceSn +
                        str[str.length - 1].replace(".v6ts", ".livehome") :
                        str[str.length - 1].contains(".ts2") ? deviceSn + str[str.length - 1].replace(".ts2", ".livehome") :
                                str[str.length - 1].contains(".js2") ? deviceSn + str[str.length - 1].replace(".js2", ".livehome") :
                                        deviceSn + str[str.length - 1].replace(".mAudioTS", ".livehome");

                historicalMsg.setCoverPicPath(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + picName);

                File localFile = new File(CommentUtils.getAPPCachePath(this) + DoorBellConfig.MSG_COVER_PATH + picName);
                // A cover already on disk from an earlier visit is marked Downloaded, so it is not
                // fetched again.
                if (localFile.exists()) {
                    historicalMsg.setCoverDownloadState(CoverDownloadState.Downloaded);
                }
                // The file name is the recording time as yyyyMMddHHmmss
                String recordTime = "";
                // Each check overwrites recordTime, so the result comes from the extension found.
                // With none of them recordTime stays empty, the substring below throws, and the
                // method returns null.
                if (str[str.length - 1].contains(".v6ts")) {
                    recordTime = str[str.length - 1].replace(".v6ts", "");
                }

                if (str[str.length - 1].contains(".ts2")) {
                    recordTime = str[str.length - 1].replace(".ts2", "");
                }

                if (str[str.length - 1].contains(".mAudioTS")) {
                    recordTime = str[str.length - 1].replace(".mAudioTS", "");
                }

                if (str[str.length - 1].contains(".js2")) {
                    recordTime = str[str.length - 1].replace(".js2", "");
                }
                // Digits YYYYMMDDhhmmss become "YYYY-MM-DD hh:mm:ss", the pattern simpleDateFormat
                // parses below.
                time = recordTime.substring(0, 4) +
                        "-" + recordTime.substring(4, 6) +
                        "-" + recordTime.substring(6, 8) +
                        " " + recordTime.substring(8, 10) +
                        ":" + recordTime.substring(10, 12) +
                        ":" + recordTime.substring(12, 14);
                historicalMsg.setTime(time);
            } catch (Exception e) {
                return null;
            }

        } catch (JSONException e) {
            return null;
        }
        try {
            try {
                // A time that does not parse drops the item, so every returned item has a date for
                // sorting.
                Date date = simpleDateFormat.parse(time);
                historicalMsg.setDate(date);
                historicalMsg.setTimePopular(simpleDateFormatForDis.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            // The item counts as downloaded when its file already exists in the download folder.
            String downloadFPath = DoorbellFileOperator.getDownloadFilePath(historicalMsg.getDeviceSn(), historicalMsg.getTime());
            File file = new File(downloadFPath);
            if (file.exists()) {
                historicalMsg.setHasDownload(true);
            }
            return historicalMsg;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Days of the shown month that have recordings, as yyyy-MM-dd, handed to the calendar as
     * marks.
     */
    List<String> mDays = new ArrayList<>();

    /**
     * Asks for the recording days of mYear/mMonth as yyyyMM for all devices; month 3 appends "03"
     * and month 11 appends "11". Marks are cleared first. Each day in "normal" is marked with
     * state 0 if it is also listed in "exp" and 1 otherwise, comparing the raw yyyyMMdd strings
     * before reformatting. A reply without an "exp" or "normal" array throws and leaves the month
     * unmarked.
     */
    private void getOSSFileCountDays(List<Device> devices) {
        String month = "" + mYear;

        if (mMonth < 10) {
            month = month + "0" + mMonth;
        } else {
            month = month + mMonth;
        }

        mDays.clear();
        mCalendar.removeAllMarks();

        StringBuilder sb = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(sb.toString())) {
                sb.append(device.getSn());
            } else {
                sb.append("," + device.getSn());
            }
        }

        RequestManager.Companion.getInstance().getOSSFileCountDays(this, month, sb.toString(), new RequestCallBack() {
            @Override
            public void onResult(int errorCode, Object data) {
                if (errorCode == 0) {
                    try {
                        JSONObject jo = (JSONObject) data;
                        List<String> exFileDays = new ArrayList<>();
                        JSONObject jsonObject = jo.getJSONObject("content");
                        JSONArray jsonArray = jsonObject.getJSONArray("exp");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String day = jsonArray.getString(i);
                                exFileDays.add(day);
                            }
                        }

                        jsonArray = jsonObject.getJSONArray("normal");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // states[i] belongs to the day at the same index in mDays, which was
                            // cleared before the request.
                            int states[] = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String day = jsonArray.getString(i);
                                day = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
                                mDays.add(day);

                                if (exFileDays.contains(jsonArray.getString(i))) {
                                    states[i] = 0;
                                } else {
                                    states[i] = 1;
                                }

                            }
                            // All marks are applied on the main thread in one call.
                            runOnUiThread(() -> mCalendar.addMarks(mDays, states));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Sends the comma-joined file names. On success the deleted items leave both lists, and if the
     * current item was among them the play area returns to the default image. On failure only the
     * progress dialog closes, and the rows stay checked.
     */
    private void deleteOSSFileFromServer(final String fence) {

        RequestManager.Companion.getInstance().deleteOSSFileFromServer(this, fence, (code, content) -> {
            runOnUiThread(() -> {
                ProgressDialog.closeProgressDialog();
                if (code == 0) {
                    mHistoricalMsgsALL.removeAll(mHistoricalMsgsForDelete);
                    mHistoricalMsgsForCurrentType.removeAll(mHistoricalMsgsForDelete);

                    // With the current item gone, hasStartPlayFirst is reset so the following
                    // setCurrentDateByType picks and shows a new first item.
                    if (mHistoricalMsgsForDelete.contains(mCurrentHistoricalMsg)) {
                        hasStartPlayFirst = false;
                        mCurrentHistoricalMsg = null;
                        mImageViewPlayImg.setVisibility(View.VISIBLE);
                        mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                        mHistoricalMsgAdapter.notifyDataSetChanged();
                        if (mHistoricalMsgsALL.size() >= 0) {
                            setCurrentDateByType(mCurrentType);
                        }
                    }
                    // changeEditMode flips isEditMode, so when the delete started in edit mode
                    // this leaves edit mode and hides the edit bar.
                    changeEditMode();
                    mHistoricalMsgsForDelete.clear();
                }
            });
        });
    }

    /**
     * A tap first closes the calendar. In edit mode it toggles the row's check and refreshes the
     * select-all icon. Otherwise, taps closer than 600 ms to the previous accepted tap are ignored
     * before determineToPlayVideo runs; for example, a second tap 300 ms later does nothing.
     */
    @Override
    public void onItemClickCall(HistoricalMsg historicalMsg) {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if (isEditMode) {
            historicalMsg.setCheck(!historicalMsg.isCheck());
            mHistoricalMsgAdapter.notifyDataSetChanged();
            isSelectAll = isAllChecked();
            if (isSelectAll) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {
            if (System.currentTimeMillis() - lastCurrentTime < 600) {
                return;
            }
            lastCurrentTime = System.currentTimeMillis();
            determineToPlayVideo(historicalMsg);
        }
    }

    long lastCurrentTime = 0;

    /**
     * Closes the calendar, then asks for confirmation before handing the item back to the caller.
     */
    @Override
    public void onItemShare(HistoricalMsg historicalMsg) {
        if (isExpand) {
            isExpand = false;
            collapse(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(historicalMsg);
    }

    Dialog mConfirmVideoDialog;

    /**
     * Only one confirmation dialog is shown at a time. Confirming sets result code 10001 with the
     * item under "msg" and finishes, so the activity that started this one for a result receives
     * it.
     */
    private void showConfirmDialog(HistoricalMsg historicalMsg) {
        if (null != mConfirmVideoDialog && mConfirmVideoDialog.isShowing()) {
            return;
        }

        mConfirmVideoDialog = new Dialog(this, R.style.tips_dialog);
        mConfirmVideoDialog.setCancelable(false);
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        mConfirmVideoDialog.setContentView(relativeLayout);
        Window window = mConfirmVideoDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dip2px(this, 300);
        params.height = DensityUtils.dip2px(this, 140);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        Button cancel = (Button) relativeLayout.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(view -> {
            mConfirmVideoDialog.dismiss();
        });
        Button confirm = (Button) relativeLayout.findViewById(R.id.confirm_button);
        confirm.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns true for an empty list, since no row fails the check.
     */
    private boolean isAllChecked() {
        boolean isAllChecked = true;
        for (HistoricalMsg historicalMsg : mHistoricalMsgsForCurrentType) {
            if (!historicalMsg.isCheck()) {
                isAllChecked = false;
                break;
            }
        }
        return isAllChecked;
    }

    /**
     * On API 23 to 28, a true result from checkOnePermission makes it request storage access and
     * stop. isNeedClose is off for 200 ms, so the pause caused by the permission dialog does not
     * finish the screen. Expired or non-VIP items open the purchase screen instead of downloading.
     */
    @Override
    public void onItemDownload(HistoricalMsg historicalMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.open_album_authority, Toast.LENGTH_LONG).show();
                PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeedClose = false;
                new Handler().postDelayed(() -> {
                    isNeedClose = true;
                }, 200L);

                return;
            }
        }

        if (historicalMsg.isExpire() || !historicalMsg.isVip()) {
            goBuyCloudService();
        } else {
            mHistoricalMsgForDownload = historicalMsg;
            startDownloadOrCopyFile();
        }
    }

    /**
     * The flag is set before the new screen starts, so this screen's onPause keeps it alive; the
     * first device is passed along.
     */
    private void goBuyCloudService() {
        isGoBuyCloudService = true;
        Intent intentPIR = new Intent(this, BillingInAppActivity.class);
        intentPIR.putExtra("DEVICE_EXTRA", mDevices.get(0));
        startActivity(intentPIR);
    }

    private Device mCurrentSelectedDevice = null;

    /**
     * Position 0 is the all-devices row and clears the device filter; position n picks mDevices[n
     * - 1]. Filtering then matches items by device name.
     */
    @Override
    public void OnDeviceClickCall(int pos) {
        if (pos == 0) {
            mCurrentSelectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            mCurrentSelectedDevice = mDevices.get(pos - 1);
            mCategoryTitle.setText(mCurrentSelectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        setCurrentDateByType(mCurrentType);

    }

    DeviceStateReceiver mDeviceStateReceiver = new DeviceStateReceiver();

    String newDeviceSN;

    /**
     * Handles three broadcasts: removal of the only device shown, a new incoming event, and a
     * request to close this screen.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String tempSn = intent.getStringExtra("udid");
                // Acts only when this screen shows a single device and it is the removed one. If
                // this activity is on top, the user confirms a dialog first; otherwise it finishes
                // at once.
                if (null != mDevices && mDevices.size() == 1 && mDevices.get(0).getSn().equals(tempSn)) {
                    final Activity as = ActManager.getActManager().currentActivity();
                    if (null != as && as instanceof HistoricalVideosForPlayOnlineJs2) {
                        String deviceName = "";
                        AlertDialog alertDialog = new AlertDialog.Builder(HistoricalVideosForPlayOnlineJs2.this).create();
                        if (null != DoorbellApplication.mDevices && DoorbellApplication.mDevices.size() > 0) {
                            Device tempDevice = new Device();
                            tempDevice.setSn(tempSn);
                            int index = DoorbellApplication.mDevices.indexOf(tempDevice);
                            if (index >= 0) {
                                deviceName = DoorbellApplication.mDevices.get(index).getName();
                            }
                        }
                        alertDialog.setTitle(HistoricalVideosForPlayOnlineJs2.this.getResources().getString(R.string.dev_manager_remove) + deviceName);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog, which) -> {
                            alertDialog.dismiss();
                            finish();
                        });
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // isNeedClose is cleared so opening the incoming-event screen does not finish this
                // one. A running single download is cancelled and its partial file removed first.
                isNeedClose = false;
                if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
                    mMsgsForMediaPlayerPresenter.stopMuxTS();
                    DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnlineJs2.this, mHistoricalMsgForDownload));
                    mDownloadingDialog.dismiss();
                }

                newDeviceSN = intent.getStringExtra("sn");
                Intent intentIncome = new Intent(HistoricalVideosForPlayOnlineJs2.this, IncomingTelegram.class);
                intentIncome.putExtra("sn", newDeviceSN);
                startActivity(intentIncome);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")) {
                // A missing isClose extra counts as true, and ActManager is then asked to finish
                // activities of this class.
                boolean isClose = intent.getBooleanExtra("isClose", true);
                if (isClose) {
                    ActManager.getActManager().finishActivity(HistoricalVideosForPlayOnlineJs2.class);
                }
            }
        }
    }


    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    public void registerDeviceReceiver() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_NEW_EVENT_BD");
        intentFilter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        ContextCompat.registerReceiver(this, mDeviceStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onTSMuxerStart() {
    }

    /**
     * Copies this item's cover to the live view's default cover for its device. clear() then
     * resets the frames and parse state, so nothing from the previous stream survives. The item
     * becomes both current and the download target, because onDownloadingNew decrypts with
     * mHistoricalMsgForDownload's key.
     */
    private void startToPlayHistoricalMsg(HistoricalMsg historicalMsg) {
        String livehomePic = CommentUtils.getAPPCachePath(this) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + historicalMsg.getDeviceSn() + ".livehome";
        EUtils.copyFile(historicalMsg.getCoverPicPath(), livehomePic);
        clear();
        mCurrentHistoricalMsg = historicalMsg;

        Device tempDevicce = new Device();
        tempDevicce.setSn(historicalMsg.getDeviceSn());
        mHistoricalMsgForDownload = historicalMsg;
        mMsgsForMediaPlayerPresenter.startDownload(historicalMsg, true);
    }

    /**
     * In landscape, Back only returns to portrait; otherwise it leaves the screen.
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
     * Fetches the item matching the notification for a device and resets the stored notification
     * time. If the parsed item is in the filtered list, its row is highlighted through the
     * adapter, matched by HistoricalMsg equality.
     */
    private void getOSSFileByTimeFromServer(final String sn) {

        RequestManager.Companion.getInstance().getOSSFileByTimeFromServer(this, sn, new RequestCallBack() {
            @Override
            public void onResult(int code, Object content) {
                DoorbellApplication.mNotificationTime = 0;
                try {
                    JSONObject jsonObject = ((JSONObject) content).getJSONObject("content");
                    if (null != jsonObject && jsonObject.has("deviceSn") && jsonObject.has("fileName")) {
                        HistoricalMsg tempMsg = parserHistoricalMsg(jsonObject);
                        if (null != tempMsg) {
                            runOnUiThread(() -> {
                                if (null != mHistoricalMsgsForCurrentType && mHistoricalMsgsForCurrentType.size() > 0) {
                                    int index = mHistoricalMsgsForCurrentType.indexOf(tempMsg);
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
            }
        });
    }

    /**
     * If the converted file already exists in the app's output folder, it is copied to the
     * download folder when missing there, and the item is marked downloaded in both lists. A short
     * simulated progress dialog then plays. Otherwise the real progress dialog opens and the
     * presenter download starts; onTSMuxerRunning and onTSMuxerStop then drive the dialog.
     */
    private void startDownloadOrCopyFile() {
        String newFileDir = DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnlineJs2.this, mHistoricalMsgForDownload);
        if (DoorbellFileOperator.isOutputFileExit(newFileDir)) {
            File file = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!file.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(newFileDir), file);
                int pos = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (pos > -1) {
                    mHistoricalMsgsForCurrentType.get(pos).setHasDownload(true);
                    // The item is in mHistoricalMsgsALL whenever it is in the filtered list, so
                    // this indexOf finds it.
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showDownloadingDialog();
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }
    }

    /**
     * Used when the file is already present. Its close button only dismisses, since no download is
     * running.
     */
    private void showDownloadDialog() {
        if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
            return;
        }

        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        mDownloadingDialog.setContentView(relativeLayout);
        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dip2px(this, 200);
        params.height = DensityUtils.dip2px(this, 200);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        progressBar = (CircleProgressBar) relativeLayout.findViewById(R.id.progress_bar);
        progressTV = (TextView) relativeLayout.findViewById(R.id.progress_tv);
        mDownloadDialogClose = (ImageButton) relativeLayout.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = (TextView) relativeLayout.findViewById(R.id.saving);
        mDownloadDialogImg = (ImageView) relativeLayout.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(view -> mDownloadingDialog.dismiss());

        mDownloadingDialog.show();

        // Starts the simulated progress at 0 through the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startDownloadDialogRun(0);
            }
        });
    }

    TextView mDownloadDialogSaving;
    ImageView mDownloadDialogImg;
    ImageButton mDownloadDialogClose;


    /**
     * Adds 10 per step and reschedules itself every 50 ms: 10, 20 up to 100, ten updates in about
     * 450 ms. At 100 the dialog shows the done state and closes 500 ms later.
     */
    private void startDownloadDialogRun(int finalPro) {
        finalPro += 10;
        int finalPro1 = finalPro;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(finalPro1);
                progressTV.setText(finalPro1 + "%");
            }
        });
        if (finalPro < 100) {
            mHandler.postDelayed(() -> {
                startDownloadDialogRun(finalPro1);
            }, 50);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
                }
            });
            mHandler.postDelayed(() -> {
                mDownloadingDialog.dismiss();
            }, 500);
        }
    }

    /**
     * Returns early if a download dialog is already showing, so the existing dialog and its view
     * fields stay in place.
     */
    private void showDownloadingDialog() {
        if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
            return;
        }

        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        mDownloadingDialog.setContentView(relativeLayout);
        Window window = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dip2px(this, 200);
        params.height = DensityUtils.dip2px(this, 200);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        progressBar = (CircleProgressBar) relativeLayout.findViewById(R.id.progress_bar);
        progressTV = (TextView) relativeLayout.findViewById(R.id.progress_tv);
        mDownloadDialogClose = (ImageButton) relativeLayout.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = (TextView) relativeLayout.findViewById(R.id.saving);
        mDownloadDialogImg = (ImageView) relativeLayout.findViewById(R.id.download_result_img);
        // Closing cancels the download and deletes the partial output of mHistoricalMsgForDownload.
        mDownloadDialogClose.setOnClickListener(view -> {
            mMsgsForMediaPlayerPresenter.stopMuxTS();
            DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnlineJs2.this, mHistoricalMsgForDownload));
            mDownloadingDialog.dismiss();
        });

        mDownloadingDialog.show();
    }

    /**
     * Progress arrives as a percentage. The single-item dialog is updated when it is showing, and
     * during a batch the entry of the current target is updated too.
     */
    @Override
    public void onTSMuxerRunning(int pro) {
        runOnUiThread(() -> {
            if (null != mDownloadingDialog && mDownloadingDialog.isShowing() && mHistoricalMsgForDownload != null) {
                progressBar.setProgress(pro);
                progressTV.setText(pro + "%");
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing()) {
                if (null != historicalMsgDownloadAdapter) {
                    int pos = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                    if (pos > -1) {
                        mHistoricalMsgForDownloads.get(pos).setDownloadPro(pro);
                        historicalMsgDownloadAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * A finished download marks the item in both lists, and the dialog jumps to 100%. During a
     * batch the current entry is set to 100, and the first entry still at 0 becomes the next
     * target, so the batch runs one item at a time. With three items, finishing the third finds
     * none at 0 and the chain ends.
     */
    @Override
    public void onTSMuxerStop(String fPath, boolean isDownload) {
        runOnUiThread(() -> {
            if (isDownload) {
                int pos = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (pos > -1) {
                    mHistoricalMsgsForCurrentType.get(pos).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }

                if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
                    if (null != progressBar && null != progressTV) {
                        progressBar.setProgress(100);
                        progressTV.setText("100%");
                    }
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing()) {
                if (null != historicalMsgDownloadAdapter) {
                    int pos = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                    if (pos > -1) {
                        mHistoricalMsgForDownloads.get(pos).setDownloadPro(100);
                        historicalMsgDownloadAdapter.notifyDataSetChanged();
                        for (HistoricalMsg th : mHistoricalMsgForDownloads) {
                            if (th.getDownloadPro() == 0) {
                                mHistoricalMsgForDownload = th;
                                startDownloadOrCopyFileForAll();
                                break;
                            }
                        }
                    }
                }
            }
        });
        // The done state and the dismissal are posted through mHandler, 10 ms and 500 ms later.
        if (null != mDownloadingDialog && mDownloadingDialog.isShowing()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                }
            }, 10);

            mHandler.postDelayed(() -> {
                mDownloadingDialog.dismiss();
            }, 500);
        }
    }

    @Override
    public void onDownloadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnlineJs2.this, R.string.playback_connect_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only chunks longer than 4 bytes that begin with the JPEG start-of-image bytes FF D8 are
     * decoded. Data that does not decode is dropped.
     */
    @Override
    public void onDownloading(byte[] data) {
        if (data != null && data.length > 4 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) {
            Bitmap bmp = getPicFromBytes(data);
            if (null != bmp) {
                enQueue(bmp);
            }
        }
    }

    /**
     * Rebuilds encrypted frames from chunks of any size. While a payload is pending, chunks are
     * appended to preBytes. Once desLen bytes are collected, that many are AES-decrypted with the
     * message's pKey and passed to onDownloading, and the bytes after them are searched for the
     * next header. Any exception drops the chunk, is logged and resets the search state.
     */
    @Override
    public void onDownloadingNew(byte[] bytes) {
        if (null == bytes) {
            return;
        }

        try {
            // A payload is pending, so the chunk is appended to the carried bytes.
            if (isPlus && isHave) {
                byte[] bytesN = new byte[preBytes.length + bytes.length];
                System.arraycopy(preBytes, 0, bytesN, 0, preBytes.length);
                System.arraycopy(bytes, 0, bytesN, preBytes.length, bytes.length);

                // Still short of desLen, so everything is kept for the next chunk.
                if ((preBytes.length + bytes.length) < desLen) {
                    preBytes = bytesN;
                } else {
                    // Worked case: desLen 32, 20 carried bytes and a 30-byte chunk make 50. The
                    // first 32 are decrypted and passed on, and the other 18 become preBytes and
                    // are searched for the next header.
                    byte[] fullBytesN = new byte[desLen];
                    System.arraycopy(bytesN, 0, fullBytesN, 0, desLen);
                    byte[] data = EZMediaUtils.decryptAESData(fullBytesN, mHistoricalMsgForDownload.getpKey(), desLen);
                    onDownloading(data);
                    isHave = false;
                    int remainDataLen = bytesN.length - desLen;
                    preBytes = new byte[remainDataLen];
                    System.arraycopy(bytesN, desLen, preBytes, 0, remainDataLen);
                    findByte(preBytes);
                    isPlus = isHave;
                }
            } else {
                // No payload is pending. Carried bytes, if any, are put in front of the chunk, so
                // a header split across chunks is still found.
                isHave = false;
                if (preBytes.length > 0) {
                    byte[] bytesN = new byte[preBytes.length + bytes.length];

                    System.arraycopy(preBytes, 0, bytesN, 0, preBytes.length);
                    System.arraycopy(bytes, 0, bytesN, preBytes.length, bytes.length);
                    findByte(bytesN);
                } else {
                    findByte(bytes);
                }
                isPlus = isHave;
            }

        } catch (Exception e) {
            LogUtil.e("onDownloadingNew", "chunk parse failed");
            isHave = false;
            isPlus = false;
            preBytes = new byte[0];
        }
    }

    // Searches for the frame header, reads the little-endian payload length
    // (rounded up to a multiple of 16) and keeps the data after the 28-byte header
    private void findByte(byte[] data) {
        // Reset so that a search which finds no header leaves desLen at 0.
        desLen = 0;
        // The bound keeps i + 2 inside the array for the three-byte match.
        for (int i = 0; i < data.length - 2; i++) {
            if (data[i] == ((byte) 0xd1) && (data[i + 1] == ((byte) 0x1d) && data[i + 2] == ((byte) 0x03))) {
                // Fewer than 28 bytes remain from the header start. The partial header is kept and
                // isHave stays false, so the next chunk is searched again with it in front.
                if (data.length - i < 28) {
                    preBytes = Arrays.copyOfRange(data, i, data.length);
                    break;
                }
                // Bytes i + 8 to i + 11 are passed to unsigned4BytesToInt in reverse order. The
                // next two lines round up to a multiple of 16: for 100, adding 15 gives 115, and
                // clearing the low four bits gives 112.
                byte[] lengthB = new byte[]{data[i + 11], data[i + 10], data[i + 9], data[i + 8]};
                desLen = RTPData.unsigned4BytesToInt(lengthB, 0);
                desLen += 15;
                desLen &= ~15;
                preBytes = new byte[data.length - i - 28];
                System.arraycopy(data, (i + 28), preBytes, 0, preBytes.length);
                isHave = true;
                break;
            }
        }
        // When no header is found, the whole array is kept for the next chunk.
        if (!isHave) {
            preBytes = data;
        }
    }

    /**
     * Stops the slideshow, clears frames and dots, then shows the result on the main thread. Two
     * or more frames give a stretched slideshow with dots that auto-advances after 3 s. One frame
     * gives a single cropped picture with the flipper disabled, and no frames bring back the
     * default image and hide the save button.
     */
    @Override
    public void onDownloadEnd() {
        runOnUiThread(() -> {
            showHandler.removeMessages(0);
            showHandler.removeMessages(1);
            vf_main_image.removeAllViews();
            indicatorLayout.removeAllViews();
            if (null != bitmapLists) {
                if (bitmapLists.size() > 1) {
                    mImageViewPlayImg.setVisibility(View.GONE);
                    if (download.getVisibility() == View.GONE) {
                        download.setVisibility(View.VISIBLE);
                    }
                    vf_main_image.setEnabled(true);
                    showHandler.sendEmptyMessageDelayed(0, 3000L);
                    for (int i = 0; i < bitmapLists.size(); i++) {
                        Bitmap bitmap = bitmapLists.get(i);
                        ImageView imageView = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                        imageView.setImageBitmap(bitmap);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        vf_main_image.addView(imageView);

                        ImageView point_show = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                        LinearLayout.LayoutParams paramsTem = new LinearLayout.LayoutParams(
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        paramsTem.leftMargin = marginSize;
                        paramsTem.rightMargin = marginSize;
                        paramsTem.height = indicatorSize;
                        paramsTem.width = indicatorSize;
                        if (i == 0) {
                            point_show
                                    .setBackgroundResource(indicatorSelect);
                        } else {
                            point_show
                                    .setBackgroundResource(indicatorUnSelect);
                        }
                        indicatorLayout.addView(point_show, paramsTem);
                    }
                } else if (bitmapLists.size() > 0) {
                    mImageViewPlayImg.setVisibility(View.GONE);
                    if (download.getVisibility() == View.GONE) {
                        download.setVisibility(View.VISIBLE);
                    }
                    // With a single frame the flipper is disabled, and flings do nothing because
                    // bitmapLists holds fewer than two.
                    vf_main_image.setEnabled(false);
                    Bitmap bitmap = bitmapLists.get(0);
                    ImageView imageView = new ImageView(HistoricalVideosForPlayOnlineJs2.this);
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    vf_main_image.addView(imageView);
                } else {
                    download.setVisibility(View.GONE);
                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    ViewPager.OnPageChangeListener listener = null;
    HistoryPictureAdapter advertisementAdapter = null;
    /**
     * Frames of the current recording in arrival order. They are added through enQueue and read on
     * the main thread by the slideshow and downloadPic.
     */
    private LinkedList<Bitmap> bitmapLists = new LinkedList<>();

    /**
     * Called before each new playback, so neither frames nor half-read bytes from the previous
     * stream are reused.
     */
    public void clear() {
        bitmapLists.clear();
        preBytes = new byte[0];
        isHave = false;
        isPlus = false;
        desLen = 0;
    }

    public void enQueue(Bitmap data) {
        synchronized (lock) {
            bitmapLists.addLast(data);
        }
    }

    /**
     * Decodes at full size with options built once. Null input, or bytes BitmapFactory cannot
     * decode, give null.
     */
    public Bitmap getPicFromBytes(byte[] bytes) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
        }

        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isNeedClose) {

        }
    }

    /**
     * Loads per-day event counts for the first device. The array must hold exactly 7 strings like
     * "[YYYYMMDD,3,1]", which give the date, count 3 and expired; any other length is ignored.
     * Results are appended to mLast7DayEvents, and the strip is drawn only when that list holds
     * exactly 7.
     */
    private void getLast7DaysEvents() {
        RequestManager.Companion.getInstance().getLast7DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
            @Override
            public void onResult(int code, Object content) {
                try {
                    JSONObject jsonObject = (JSONObject) content;

                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if (jsonArray.length() == 7) {
                            for (int i = 0; i < 7; i++) {
                                String s = jsonArray.getString(i);
                                String[] eventS = s.replace("[", "").replace("]", "").split(",");
                                LogUtil.d(">>>s", s);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(eventS[0]);
                                dayEvent.setCount(Integer.parseInt(eventS[1]));
                                try {
                                    // A missing or non-numeric third field is skipped, leaving the
                                    // DayEvent's expiry at its default.
                                    if (Integer.parseInt(eventS[2]) == 1) {
                                        dayEvent.setExpire(true);
                                    } else {
                                        dayEvent.setExpire(false);
                                    }
                                } catch (Exception e) {
                                }
                                mLast7DayEvents.add(dayEvent);
                            }
                            // The strip is drawn on the main thread once all seven entries are
                            // parsed.
                            runOnUiThread(() -> setLast7DayEventsDisplay());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as getLast7DaysEvents but for 14 entries, feeding mLast14DayEvents and the two-row
     * strip.
     */
    private void getLast14DaysEvents() {
        RequestManager.Companion.getInstance().getLast14DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
            @Override
            public void onResult(int code, Object content) {
                try {
                    JSONObject jsonObject = (JSONObject) content;
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if (jsonArray.length() == 14) {
                            for (int i = 0; i < 14; i++) {
                                String s = jsonArray.getString(i);
                                String[] eventS = s.replace("[", "").replace("]", "").split(",");
                                LogUtil.d(">>>s", s);
                                DayEvent dayEvent = new DayEvent();
                                dayEvent.setDate(eventS[0]);
                                dayEvent.setCount(Integer.parseInt(eventS[1]));
                                try {
                                    if (Integer.parseInt(eventS[2]) == 1) {
                                        dayEvent.setExpire(true);
                                    } else {
                                        dayEvent.setExpire(false);
                                    }
                                } catch (Exception e) {
                                }
                                mLast14DayEvents.add(dayEvent);
                            }
                            runOnUiThread(() -> setLast14DayEventsDisplay());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Characters 6 to 8 of yyyyMMdd give the day, parsed to drop a leading zero, so "05" shows as
     * 5. A dot appears only for days with events, yellow when expired and blue otherwise, and dots
     * already shown are not hidden here. The current day is highlighted last.
     */
    private void setLast7DayEventsDisplay() {
        if (mLast7DayEvents.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(mLast7DayEvents.get(0).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(0).isExpire()) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText("" + Integer.parseInt(mLast7DayEvents.get(1).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(1).isExpire()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText("" + Integer.parseInt(mLast7DayEvents.get(2).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(2).isExpire()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText("" + Integer.parseInt(mLast7DayEvents.get(3).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(3).isExpire()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(mLast7DayEvents.get(4).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(4).isExpire()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText("" + Integer.parseInt(mLast7DayEvents.get(5).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(5).isExpire()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(mLast7DayEvents.get(6).getDate().substring(6, 8)));
            if (mLast7DayEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (mLast7DayEvents.get(6).isExpire()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            setCurrentDayTVTextColorAndBG();
        }
    }

    /**
     * Like the 7-day version, over 14 cells. For the first cell only, yellow also requires the
     * first device's getIsFreeService() to be 1, and any exception there falls back to blue.
     */
    private void setLast14DayEventsDisplay() {
        if (mLast14DayEvents.size() == 14) {
            mDayTV1.setText("" + Integer.parseInt(mLast14DayEvents.get(0).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);

                try {
                    if (mDevices.get(0).getIsFreeService() == 1) {
                        if (mLast14DayEvents.get(0).isExpire()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    } else {
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText("" + Integer.parseInt(mLast14DayEvents.get(1).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(1).isExpire()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText("" + Integer.parseInt(mLast14DayEvents.get(2).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(2).isExpire()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText("" + Integer.parseInt(mLast14DayEvents.get(3).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(3).isExpire()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(mLast14DayEvents.get(4).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(4).isExpire()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText("" + Integer.parseInt(mLast14DayEvents.get(5).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(5).isExpire()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(mLast14DayEvents.get(6).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(6).isExpire()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV8.setText("" + Integer.parseInt(mLast14DayEvents.get(7).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(7).isExpire()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV9.setText("" + Integer.parseInt(mLast14DayEvents.get(8).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(8).isExpire()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV10.setText("" + Integer.parseInt(mLast14DayEvents.get(9).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(9).isExpire()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV11.setText("" + Integer.parseInt(mLast14DayEvents.get(10).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(10).isExpire()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV12.setText("" + Integer.parseInt(mLast14DayEvents.get(11).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(11).isExpire()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV13.setText("" + Integer.parseInt(mLast14DayEvents.get(12).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(12).isExpire()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV14.setText("" + Integer.parseInt(mLast14DayEvents.get(13).getDate().substring(6, 8)));
            if (mLast14DayEvents.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (mLast14DayEvents.get(13).isExpire()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            setCurrent14DayTVTextColorAndBG();
        }
    }

    /**
     * Resets all seven cells to plain black text, then highlights the cell whose date equals
     * mCurrentDate without dashes. That cell gets a round background (yellow if expired, else
     * blue) and white text, and its dot becomes INVISIBLE so the layout keeps its space. A day
     * picked in the calendar outside the strip highlights nothing.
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
            if (!TextUtils.isEmpty(mCurrentDate)) {
                if (mCurrentDate.replace("-", "").equals(mLast7DayEvents.get(i).getDate())) {
                    switch (i) {
                        case 0:
                            mDayBG1.setVisibility(View.VISIBLE);
                            mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                            mDot1.setVisibility(View.INVISIBLE);
                            try {
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
                                if (mLast7DayEvents.get(i).isExpire()) {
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
    }

    /**
     * Same as setCurrentDayTVTextColorAndBG, across all 14 cells and using mLast14DayEvents.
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


        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(mCurrentDate)) {
                if (mCurrentDate.replace("-", "").equals(mLast14DayEvents.get(i).getDate())) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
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
                            } catch (Exception e) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Cell handlers pass 0-based indices. Cells 8 to 14 are in the second row, which is shown only
     * in 14-day mode.
     */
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

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        clickDayViews(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        clickDayViews(8);
    }

    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        clickDayViews(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        clickDayViews(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        clickDayViews(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        clickDayViews(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        clickDayViews(13);
    }

    /**
     * If the day events have not arrived yet, the date is left unchanged, but selectDayToGetData
     * still runs and reloads the current day. Otherwise the cell's yyyyMMdd becomes the yyyy-MM-dd
     * form of mCurrentDate, and the strip is redrawn.
     */
    private void clickDayViews(int pos) {
        if (is14DaysFree) {
            if (mLast14DayEvents.size() == 14) {
                DayEvent dayEvent = mLast14DayEvents.get(pos);
                String dayTemp = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                mCurrentDate = dayTemp;
                LogUtil.d(">>>s", dayTemp);
                setLast14DayEventsDisplay();
            }
        } else {
            if (mLast7DayEvents.size() == 7) {
                DayEvent dayEvent = mLast7DayEvents.get(pos);
                String dayTemp = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                mCurrentDate = dayTemp;
                LogUtil.d(">>>s", dayTemp);
                setLast7DayEventsDisplay();
            }
        }
        selectDayToGetData();
    }

    /**
     * Closes the calendar without animation. Both item lists are cleared before the fetch because
     * its callback appends. It then shows the loading dialog and the day strips and requests the
     * new day.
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
        if (is14DaysFree) {
            daysViews2.setVisibility(View.VISIBLE);
        }
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;
        getOSSFileListContainCloudServer(mCurrentDate.replace("-", ""));
    }

    /**
     * Creates and releases an AVC decoder only to read its supported color formats. An IOException
     * while creating it becomes a RuntimeException.
     */
    public void getColorFormats() {
        MediaCodecInfo mediaCodecInfo;
        try {
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            mediaCodecInfo = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
            int[] colorFormats = capabilities.colorFormats;
            codec.release();
            for (int colorFormat : colorFormats) {
                // Only 0x15 is looked for; without it mColorFormat keeps 19.
                if (colorFormat == 0x00000015) {
                    mColorFormat = 0x00000015;
                    return;
                }
            }

        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    /**
     * Expired items open the purchase screen. Otherwise a progress dialog is shown for 800 ms
     * while playback starts.
     */
    private void determineToPlayVideo(HistoricalMsg historicalMsg) {
        if (historicalMsg.isExpire()) {
            goBuyCloudService();
        } else {
            ProgressDialog.showProgressDialog(this, 0);
            mHandler.postDelayed(() -> {
                ProgressDialog.closeProgressDialog();
            }, 800L);
            startToPlayHistoricalMsg(historicalMsg);
        }
    }

    SimpleDateFormat simpleDateFormatForViewMarker = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Counts whole days from midnight of a yyyy-MM-dd date in local time up to now, truncated, so
     * 36 hours gives 1. An unparsable date gives 0.
     */
    public int videoTimeIntervalFormToday(String videoTime) {
        long l;
        try {
            Date nowDate = new Date();
            Date videoDate = simpleDateFormatForViewMarker.parse(videoTime);
            l = (nowDate.getTime() - videoDate.getTime()) / (24 * 3600 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            l = 0;
        }
        return (int) l;
    }

    List<HistoricalMsg> mHistoricalMsgForDownloads = new ArrayList<>();
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;

    /**
     * Collects the checked rows of the filtered list and opens the batch dialog, whose confirm
     * button empties that list and closes the dialog. It starts with the first item; onTSMuxerStop
     * and startDownloadOrCopyFileForAll then move on to the next entry still at 0.
     */
    @OnClick(R.id.all_download)
    void allDownload() {
        mHistoricalMsgForDownloads.clear();
        if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() >= 1) {
            for (HistoricalMsg historicalMsg : mHistoricalMsgsForCurrentType) {
                if (historicalMsg.isCheck()) {
                    mHistoricalMsgForDownloads.add(historicalMsg);
                }
            }
            if (mHistoricalMsgForDownloads.size() > 0) {
                historicalMsgDownloadAdapter = new HistoricalMsgDownloadAdapter(this, mHistoricalMsgForDownloads);
                ShowVideosDownloadDialog.showProgressDialog(this, historicalMsgDownloadAdapter, new ShowVideosDownloadDialog.ConfirmClick() {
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
     * Batch version of startDownloadOrCopyFile. An existing converted file is copied when missing,
     * its entry is set to 100 and the next entry at 0 is started recursively, each such step also
     * showing a done toast. Otherwise the presenter download starts, and onTSMuxerStop continues
     * the chain.
     */
    private void startDownloadOrCopyFileForAll() {
        String newFileDir = DoorbellFileOperator.getOutputFilePath(HistoricalVideosForPlayOnlineJs2.this, mHistoricalMsgForDownload);
        if (DoorbellFileOperator.isOutputFileExit(newFileDir)) {
            File file = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!file.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(newFileDir), file);
                if (ShowVideosDownloadDialog.isProgressDialogShowing()) {
                    if (null != historicalMsgDownloadAdapter) {
                        int pos = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                        if (pos > -1) {
                            mHistoricalMsgForDownloads.get(pos).setDownloadPro(100);
                            historicalMsgDownloadAdapter.notifyDataSetChanged();
                            for (HistoricalMsg th : mHistoricalMsgForDownloads) {
                                if (th.getDownloadPro() == 0) {
                                    mHistoricalMsgForDownload = th;
                                    startDownloadOrCopyFileForAll();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Toast.makeText(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        } else {
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }
    }

    /**
     * Created only by initPurchaseData, which initViews calls when isGooglePlayServiceAvailable is
     * true; otherwise it stays null.
     */
    private PurchasePresenter mBillingInAPPPresenter = null;

    private void initPurchaseData() {
        mBillingInAPPPresenter = new PurchasePresenter();
        mBillingInAPPPresenter.setDevice(mDevices.get(0));
        startFromDeviceHistoryActivity();
    }

    private List<EKENSkuDetail> mSkuDetailsForAll = new ArrayList<>();
    /**
     * onResult ends the loading state and finishes the screen on result 100. onSubsResult stores
     * the offers on result 0, shows the cloud button and opens the purchase dialog when getDelay
     * allows. onDelayResult supplies the interval and total that getDelay reads.
     */
    private PurchasePresenter.QuerySkuDetailCallBack querySkuDetailCallBack = new PurchasePresenter.QuerySkuDetailCallBack() {

        @Override
        public void onResult(int result, List<EKENSkuDetail> skuDetails) {
            runOnUiThread(() -> ProgressDialog.closeProgressDialog());
            isPurchaseLoading = false;

            if (result == 100) {
                finish();
            }
        }

        @Override
        public void onSubsResult(int result, List<EKENSkuDetail> skuDetails) {
            if (result == 0) {
                if (null != skuDetails) {
                    mSkuDetailsForAll.clear();
                    mSkuDetailsForAll.addAll(skuDetails);
                }
            }
            runOnUiThread(() -> {
                rightCloud.setVisibility(View.VISIBLE);
                ProgressDialog.closeProgressDialog();
                // isGoBuyCloudService is set before the dialog opens, so onPause keeps the screen.
                boolean hasDelay = getDelay();
                if (hasDelay) {
                    isGoBuyCloudService = true;
                    ShowHistoryPurchaseDialog.showProgressDialog(HistoricalVideosForPlayOnlineJs2.this, mSkuDetailsForAll,
                            mDevices.get(0), mBillingInAPPPresenter, hasDelay);
                }
            });

            isPurchaseLoading = false;
        }

        @Override
        public void onDelayResult(int interval, int total) {
            HistoricalVideosForPlayOnlineJs2.this.interval = interval;
            HistoricalVideosForPlayOnlineJs2.this.total = total;
        }

        @Override
        public void onCurrentServer(String serverName, int isSubs, int subsDays, int total, int expDays) {
        }
    };

    /**
     * interval and total come from the server. The pre* values and lastTime (in seconds) are the
     * saved prompt state, persisted as interval_total_lastTime.
     */
    int interval = 0;
    int total = 0;
    int preInterval = 0;
    int preTotal = 0;
    long lastTime = 0;

    /**
     * Decides whether to prompt. Without positive server values it never does. With no saved
     * state, or a last prompt more than 24 h ago, it stores the server values and prompts. Within
     * 24 h it prompts only if prompts remain and more than preInterval hours have passed, counting
     * one down; a changed server interval restarts the count at total - 1. Example: with saved
     * 2_3_T, at T + 3 h it prompts and saves preTotal 2 with the new time; 1 h later it does not.
     */
    private boolean getDelay() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (interval > 0 && total > 0) {
            if (currentTime - lastTime <= 24 * 60 * 60 && (preInterval != 0 || preTotal != 0)) {
                if (preTotal > 0 && preInterval > 0 && (currentTime - lastTime) > (preInterval * 60 * 60)) {
                    preTotal--;
                    if (interval != preInterval) {
                        preTotal = total - 1;
                        preInterval = interval;
                    }
                    lastTime = currentTime;
                    String delayV = preInterval + "_" + preTotal + "_" + lastTime;
                    PreferencesUtils.saveValue(this, "Purchase_Delay_" + mDevices.get(0).getSn(), delayV);
                    return true;
                }
                return false;
            }
            preInterval = interval;
            preTotal = total;
            lastTime = currentTime;
            String delayV = preInterval + "_" + preTotal + "_" + lastTime;
            PreferencesUtils.saveValue(this, "Purchase_Delay_" + mDevices.get(0).getSn(), delayV);
            return true;
        }
        return false;
    }

    Handler showHandler;

    {
        // Each message reschedules itself 3 s ahead before stepping: 0 steps forward and 1 steps
        // backward. A fling, onDownloadEnd and onDestroy remove both.
        showHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    showHandler.sendEmptyMessageDelayed(0, 3000L);
                    nextView();
                } else if (msg.what == 1) {
                    showHandler.sendEmptyMessageDelayed(1, 3000L);
                    previousView();
                }
            }
        };
    }

    /**
     * Starts the cloud-service query. Its pay-result callback closes the progress dialog and
     * finishes the screen on result 100.
     */
    private void startFromDeviceHistoryActivity() {
        mBillingInAPPPresenter.startGetCloudServiceInfoFromHistory(this, querySkuDetailCallBack, new PurchasePresenter.PayResultCallBack() {
            @Override
            public void onResult(int requestCode, Objects data) {
                runOnUiThread(() -> ProgressDialog.closeProgressDialog());
                if (requestCode == 100) {
                    finish();
                }
            }
        });
    }

    /**
     * Starts true and is cleared by the purchase callbacks. Together with isGoogle, it decides
     * whether list loading may close the progress dialog.
     */
    boolean isPurchaseLoading = true;

}
