/*
 * Shows a doorbell's cloud-stored history videos for a chosen day, and lets the user play, edit
 * and download them. Video-list replies arrive off the UI thread and are posted to it. There they
 * are parsed into allMessages and the trial-storage segmentList, then filtered into dayMsgs, which
 * the adapter shows. Before playback, storage credentials for the first record are either fetched
 * again, when that record has expired, or reloaded from preferences, and are then copied into
 * PathConstants. Shared flags such as isQueryPending, isCloudMode, active and isDragging decide
 * when the loading dialog closes, whether the cover is applied once, and which day strip is used.
 * Download progress and completion update either a single-item dialog or a batch list that moves
 * on item by item.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import util.PathConstants;
import app.util.PreferenceUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoricalMsgAdapter;

import app.api.ServerApi;
import app.api.ValueListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.DevicesPresenter2;
import sku.list.CloudSegment;

public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;


    /**
     * A negative value, together with a non-empty currentDate, triggers one extra
     * requestRecordList call after a list reply; isDeviceSelected keeps that call to one.
     */
    int pageIndex;
    int currentYear;
    int currentMonth;

    HistoricalMsgAdapter adapter;

    HistoricalMsg selectedMsg;
    /**
     * True while the month calendar is open; toggleEditMode collapses it and clears the flag
     * before switching edit mode.
     */
    boolean calendarExpanded;
    boolean editMode;
    private TypeMode typeMode;

    private List<Device> devices;
    /**
     * Holds every parsed record for the current query. A polling reply replaces its contents,
     * while other replies append to it.
     */
    private List<HistoricalMsg> allMessages;

    private Animation progressAnimation;


    Surface surface2;
    SurfaceHolder surfaceHolder;
    /**
     * Set by applyCoverAndDuration the first time it picks dayMsgs[0] as currentMsg, so the cover
     * and duration are applied only once.
     */
    boolean active;
    long playPosition;
    int frameCount;
    private String selectedDate;


    HistoricalMsg currentMsg;
    /**
     * The records shown for the selected day. The adapter is notified after each change, and
     * download completion marks items in it.
     */
    private List<HistoricalMsg> dayMsgs;
    DownloadMsgAdapter cloudHelper;

    OSSAsyncTask ossTask;


    boolean isForeground;
    Dialog dialog;
    CircleProgressBar circleProgress;
    TextView dateText;

    public final String TAG;
    Handler handler;
    String currentDate;
    private volatile boolean downloading;
    int progressValue;
    boolean playing;
    int frameWidth;
    int frameHeight;
    AlertDialog alertDialog;
    Dialog confirmDialog;

    /**
     * Rebuilt from the reply's trial_cloud_storage array on every video-list response, so it never
     * mixes offers from earlier replies.
     */
    ArrayList<CloudSegment> segmentList;
    private DevicesPresenter2 devicesPresenter;
    /**
     * Set true by resetPlayback, so the next playback starts from a freshly reset state.
     */
    boolean isFirstLoad;
    int retryCount;


    int totalCount;
    /**
     * Used for expired records: a positive value allows playback and sets the delay for
     * hideControlsTask2, while zero or less sends the user to goPurchase.
     */
    private long freeTimeMillis;
    boolean isDeviceSelected;
    String errorMessage;
    HistoryTsMuxer downloadManager;

    Handler delayHandler;
    boolean isCloudMode;
    /**
     * Rows of the batch download dialog. A downloadPro of 0 marks an item that has not been
     * started, and 100 marks a finished one.
     */
    List<HistoricalMsg> cacheMsgList;
    HistoricalMsg downloadingMsg;
    boolean isQueryPending;
    /**
     * When true, resetPlayback leaves the progress text as it is instead of writing the message
     * duration into it.
     */
    boolean continueDialogShown;
    List<DayEvent> weekEvents;
    List<DayEvent> twoWeekEvents;
    /**
     * Selects the two-week day strip (14 entries, twoWeekEvents) instead of the one-week strip (7
     * entries, weekEvents).
     */
    boolean isDragging;
    /**
     * Only its length is used here: that many leading bytes are skipped in a cover file before the
     * image is decoded.
     */
    byte[] coverHeader;

    private Runnable hideControlsTask2;
    private Runnable hideControlsTask;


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
                    ServerApi.Companion.getInstance().getOssFileUrl(this, allMessages.get(0).getEndpoint(), allMessages.get(0).getOssFromId() + "", new ValueListener() {
                        @Override
                        public void onChange(int responseCode, @org.jetbrains.annotations.Nullable Object responseBody) {
                            if (responseCode == 0) {
                                try {
                                    JSONObject json1 = (JSONObject) responseBody;
                                    JSONObject content = json1.getJSONObject("content");
                                    if (null != content) {
                                        String accessKeyId = content.has("AccessKeyId") ? content.get("AccessKeyId").toString() : "";
                                        String accessKeySecret = content.has("AccessKeySecret") ? content.get("AccessKeySecret").toString() : "";
                                        String expiration1 = content.has("Expiration") ? content.get("Expiration").toString() : "";

                                        // The ISO-style UTC Expiration string is parsed into a
                                        // number, and that number, rather than the raw string, is
                                        // saved in the cache.
                                        long expiration = ToastUtils.parseTimestamp(expiration1, "yyyy-MM-dd'T'HH:mm:ss'Z'");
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
                                        PathConstants.sessionToken = accessKeyId;
                                        PathConstants.userId = accessKeySecret;
                                        PathConstants.deviceId = securityToken;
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
                        PathConstants.sessionToken = accessKeyId;
                        PathConstants.userId = accessKeySecret;
                        PathConstants.deviceId = securityToken;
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
                int indexOf = cacheMsgList.indexOf(selectedMsg);
                if (indexOf > -1) {
                    cacheMsgList.get(indexOf).setDownloadPro(progress);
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
            int indexOf = dayMsgs.indexOf(selectedMsg);
            if (indexOf > -1) {
                dayMsgs.get(indexOf).setHasDownload(true);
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
                int indexOf = cacheMsgList.indexOf(selectedMsg);
                if (indexOf > -1) {
                    cacheMsgList.get(indexOf).setDownloadPro(100);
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
        // The muxer's playback is stopped before the recorded file for currentMsg is deleted, and
        // only then does the dialog close.
        downloadManager.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(HistoricalVideosForPlayOnline.this, currentMsg));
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
        long timeOff = System.currentTimeMillis() / 1000 - DoorbellApplication.appStartTimestamp;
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

}
