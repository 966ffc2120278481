/*
 * Drives a screen that lists a day's recorded doorbell clips, plays them, and downloads them one
 * at a time or as a queue. A server response given to parseHistoricalResponse fills allMessages,
 * the coloured timeline items and the trial plan list, and updates the date header and calendar.
 * It then loads storage credentials, either from preferences or from the server, before
 * reloadByType filters the list. filteredMessages is the shown subset of allMessages, and
 * clickedMsg marks the message whose download progress and completion update the list, the single
 * download dialog and the batch queue. UI changes made from callbacks are posted with
 * runOnUiThread so they run on the main thread.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.binding.HistoricalBinding;
import app.doorbell.history.HistoryTsMuxer;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;

import butterknife.BindView;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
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
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import timeline.TimelineItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sku.list.CloudSegment;

/**
 * Acts as the listener for history rows, device filter choices and the muxer, so callbacks from
 * those objects all work on this activity's shared fields.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    Handler uiHandler;
    Dialog downloadDialog;
    CircleProgressBar downloadProgressBar;
    TextView downloadPercentText;
    Dialog confirmDialog;
    private List<Device> devices;
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> filteredMessages;
    LinearLayoutManager layoutManager;
    HistoryAdapter adapter;
    private HistoricalBinding binding;
    private Timer cursorTimer;
    private ArrayList<TimelineItem> timelineItems;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    private TypeMode typeMode;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat2;
    private SimpleDateFormat compactDateFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;
    private SimpleDateFormat secondFormat;
    private final ArrayList<String> cloudDates;
    private final ArrayList<String> selectedTimes;
    private ArrayList<TimelineItem> selectedItems;
    private String selectedDate;
    private long cursorTime;
    /**
     * Serves as the edit (multi-select) mode flag: toggleEditMode flips it and pushes it into
     * every message and the adapter.
     */
    boolean isSeeking;
    private int calendarYear;
    private int calendarMonth;
    private String channelKey;
    /**
     * Only its length is used, as the number of leading bytes skipped when a cover file is
     * decoded.
     */
    byte[] headerBytes;
    boolean autoPlaying;
    boolean playing;
    Surface playSurface2;
    SurfaceHolder playSurfaceHolder2;
    HistoricalMsg currentMsg;
    int currentProgress;
    EZCloudStoragePlayer player2;
    int purchaseDelayHours;
    ArrayList<CloudSegment> cloudPlans;
    int playStateCode;
    private boolean autoScroll;
    /**
     * Message whose download is in progress; both progress methods find its row by equality with
     * indexOf.
     */
    HistoricalMsg clickedMsg;
    /**
     * A negative value with a non-empty pendingFileName triggers a single queryVideoCount after a
     * list is parsed.
     */
    int pendingIndex;
    String pendingFileName;
    HistoryTsMuxer historyMuxer;
    AlertDialog alertDialog;
    DownloadMsgAdapter downloadAdapter;
    private volatile boolean stopped;
    AudioTrack audioTrack;
    public final String tag;
    Handler workHandler;
    int seekPosition;
    long startPlayTime;
    int selectedIndex;
    boolean autoHideEnabled;
    boolean allSelected;
    boolean fromPlayback;
    /**
     * Set once the pending file has been queried, so later parses don't query it again.
     */
    boolean hasPlayedPending;
    /**
     * Makes loadFirstMessage run its body only once per activity instance.
     */
    boolean firstLoaded;
    String currentDateText;
    private Runnable progressRunnable;
    /**
     * Chooses which day strip onDaySelected reads: true uses the 14-day list, false the 7-day
     * list.
     */
    boolean isDayLoaded;
    List<DayEvent> weekEvents;
    List<DayEvent> twoWeekEvents;
    float touchX;
    float touchY;
    float zoomScale;
    private long lastClickTime;
    private Runnable hideControlsRunnable;
    /**
     * Batch download list; an entry whose download progress is 0 has not started yet, which is how
     * onDownloadFinished2 picks the next one.
     */
    List<HistoricalMsg> downloadQueue;
    boolean devicesReady;
    int videoCount;
    int channelIndex;

    /**
     * Resets the player controls after playback ends; it may be called from any thread because all
     * of its work is posted to the UI thread. Passing true also removes the progress runnable and
     * pins the bar at 100, so a finished clip shows a full bar instead of the last sampled value.
     */
    private void onPlaybackStopped(final boolean hasPlayed ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When auto play is off, the time label shows the full clip length. Duration is in
                // milliseconds, so 65000 becomes 65 seconds before formatting.
                if (currentMsg != null && !autoPlaying) {
                    mTimePro.setText(AppUtils.formatMillisMinSec(currentMsg.getDuration() / 1000L));
                }
                autoHideEnabled = true;
                playing = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + hasPlayed);
                if (hasPlayed) {
                    uiHandler.removeCallbacks(progressRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showControls();
                clearDrawShape();
            }
        });
    }

    private void hideLoadingDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Sends one percentage to two places: the single-file dialog, and the clickedMsg row of the
     * batch DownloadDialog when that dialog is open. The single dialog is only touched while it is
     * showing and clickedMsg is set. The batch row is skipped when clickedMsg is not in
     * downloadQueue, because indexOf then gives -1.
     */
    private void updateDownloadProgress(int progress ) {
        Dialog dialog = downloadDialog;
        if (dialog != null && dialog.isShowing() && clickedMsg != null) {
            downloadProgressBar.setProgress(progress);
            downloadPercentText.setText(progress + "%");
        }
        if (DownloadDialog.isShowing() && downloadAdapter != null) {
            int position = downloadQueue.indexOf(clickedMsg);
            if (position > -1) {
                downloadQueue.get(position).setDownloadPro(progress);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success the clip is flagged as downloaded in both the filtered and full lists, and the
     * single dialog is forced to 100%. The batch step runs whatever the outcome: the finished row
     * is set to 100 and the first row still at 0 becomes clickedMsg. That keeps the queue moving
     * one item per completion until no row is left at 0.
     */
    private void onDownloadFinished2(boolean success ) {
        if (success) {
            // Rows are matched by HistoricalMsg equality; a message that is not in the filtered
            // view is marked in neither list.
            int position = filteredMessages.indexOf(clickedMsg);
            if (position > -1) {
                filteredMessages.get(position).setHasDownload(true);
                allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing() && downloadProgressBar != null && downloadPercentText != null) {
                downloadProgressBar.setProgress(100);
                downloadPercentText.setText("100%");
            }
        }
        if (DownloadDialog.isShowing() && downloadAdapter != null) {
            int position = downloadQueue.indexOf(clickedMsg);
            if (position > -1) {
                downloadQueue.get(position).setDownloadPro(100);
                downloadAdapter.notifyDataSetChanged();
                // continue with the next queued message that has not started downloading
                for (HistoricalMsg msg : downloadQueue) {
                    if (msg.getDownloadPro() == 0) {
                        clickedMsg = msg;
                        downloadAndContinue();
                        // Returning stops after one start; the next item is started by the
                        // following completion callback.
                        return;
                    }
                }
            }
        }
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }


    /**
     * Runs the type filter again with the current typeMode; it is called once credentials have
     * been applied after a parse.
     */
    private void reloadByType() {
        filterMessages(typeMode);
    }


    private static void hideWaitingDialog() {
        LoadingDialog.dismiss();
    }

    private static void hideWaitingOverlay() {
        LoadingDialog.dismiss();
    }

    /**
     * Leaves the loading dialog showing only when devicesReady and fromPlayback are both true.
     */
    private void onLoadFailedHide() {
        if (!devicesReady || !fromPlayback) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Runs once. It shows the first filtered clip's length and, when the preview image is visible
     * (visibility 0 is VISIBLE) and the cover is downloaded, decodes the cover into it. An empty
     * list, or any call after the first, only runs onLoadFailedHide on the UI thread.
     */
    private void loadFirstMessage() {
        if (filteredMessages == null || filteredMessages.size() <= 0 || firstLoaded) {
            runOnUiThread(() -> Historical2ChannelVideosForPlayOnline.this.onLoadFailedHide());
            return;
        }
        firstLoaded = true;
        currentMsg = filteredMessages.get(0);
        mDuration.setText(AppUtils.formatMillisMinSec(currentMsg.getDuration() / 1000L));
        if (mImageViewPlayImg.getVisibility() == 0 && currentMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
            byte[] data = AppUtils.readFileBytes(currentMsg.getCoverPicPath());
            if (data != null) {
                // the cover file starts with a header that is skipped before decoding
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, headerBytes.length, data.length - headerBytes.length);
                if (bitmap != null) {
                    mImageViewPlayImg.setImageBitmap(bitmap);
                }
            }
            // The loading dialog is closed here only on the cover path, and only when the screen
            // was not opened from playback.
            if (LoadingDialog.isShowing() && !fromPlayback) {
                LoadingDialog.dismiss();
            }
        }
    }

    private void onCancelPopup(View view2 ) {
        confirmDialog.dismiss();
    }


    private void onDismissDialog(View view ) {
        downloadDialog.dismiss();
    }

    /**
     * Works on currentMsg, not clickedMsg: muxer playback is stopped before that message's
     * recorded video file is deleted.
     */
    private void onDownloadConfirm(View view ) {
        historyMuxer.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, currentMsg));
        downloadDialog.dismiss();
    }

    /**
     * Flips edit mode, held in isSeeking, and first collapses the date picker if it was open.
     * Entering edit mode marks every message as editable and shows the edit bar. Leaving it clears
     * the checks on all messages and the click mark on all but index 0, resets select-all and
     * empties both selection lists.
     */
    private void toggleEditMode() {
        if (dateExpanded) {
            dateExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        isSeeking = !isSeeking;
        mSurfaceViewDrawShape.setRunning(false);
        // Messages are only updated when the filtered view has entries, but the loop walks
        // allMessages, so entries hidden by the filter change too.
        if (!filteredMessages.isEmpty()) {
            for (int i = 0; i < allMessages.size(); i++) {
                HistoricalMsg msg = allMessages.get(i);
                msg.setEditMode(isSeeking);
                if (!isSeeking) {
                    if (i != 0) {
                        msg.setHasClick(false);
                    }
                    msg.setCheck(false);
                }
            }
            adapter.setSelectMode(isSeeking);
        }
        // The adapter is refreshed even when the list is empty, so the view always reflects the
        // new mode.
        adapter.notifyDataSetChanged();
        if (isSeeking) {
            mEditViews.setVisibility(View.VISIBLE);
            return;
        }
        allSelected = false;
        mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        mEditViews.setVisibility(View.GONE);
        selectedTimes.clear();
        selectedItems.clear();
    }

    private void onAlertOk(DialogInterface dialog2, int which) {
        alertDialog.dismiss();
    }


    boolean dateExpanded;
    /**
     * Shows a toast when the current time in seconds differs from
     * DoorbellApplication.appStartTimestamp by more than one day (86400 seconds), in either
     * direction. For example, a difference of 90000 seconds triggers the warning and 3600 does
     * not.
     */
    private void checkPhoneTime() {
        long timeOff = ((System.currentTimeMillis() / 1000) - DoorbellApplication.appStartTimestamp);
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 24 * 60 * 60) {
            ToastUtils.showToastById(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    /**
     * Only forwards the same index to animateDownloadProgress.
     */
    private void refreshDayAt(int index ) {
        animateDownloadProgress(index);
    }

    /**
     * Turns the tapped day's compact "YYYYMMDD" string into selectedDate as "YYYY-MM-DD" and
     * refreshes the dots of that strip. It reads the 14-day or the 7-day strip depending on
     * isDayLoaded. If the strip has the wrong size, selectedDate is left unchanged, but
     * resetAndReload still runs.
     */
    private void onDaySelected(int position ) {
        if (isDayLoaded) {
            if (twoWeekEvents.size() == 14) {
                DayEvent day = twoWeekEvents.get(position);
                selectedDate = day.getDate().substring(0, 4) + "-" + day.getDate().substring(4, 6) + "-" + day.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshTwoWeekDots();
            }
        } else if (weekEvents.size() == 7) {
            DayEvent day = weekEvents.get(position);
            selectedDate = day.getDate().substring(0, 4) + "-" + day.getDate().substring(4, 6) + "-" + day.getDate().substring(6, 8);
            DebugLog.logDebug(">>>s", selectedDate);
            refreshWeekDots();
        }
        resetAndReload();
    }

    private void dismissConfirmDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Calls the server's deleteFiles for the given serial number and passes the returned code and
     * result to handleDeleteResult.
     */
    private void fetchCloudCredentials(String sn ) {
        ServerApi.Companion.getInstance().deleteFiles(this, sn, (code, result) -> handleDeleteResult(code, result));
    }

    /**
     * Parses one history response in this order: item count, date header, clips and timeline,
     * trial plans, then credentials. With refresh true, allMessages is replaced; with false, new
     * clips are appended to it.
     */
    private void parseHistoricalResponse(Object response, boolean refresh ) {
        try {
            JSONObject content = ((JSONObject) response).getJSONObject("content");
            if (content != null && content.has("item_count")) {
                // The count label is set on the UI thread; if the count can't be read as an int,
                // the label is left as it was.
                Historical2ChannelVideosForPlayOnline.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            videoCount = content.getInt("item_count");
                            mVideoCount.setText(String.format(Historical2ChannelVideosForPlayOnline.this.getResources().getString(R.string.his_video_count), videoCount));
                        } catch (JSONException e) {
                        }
                    }
                });
            }
            if (refresh) {
                allMessages.clear();
            }
            // item_date is a compact numeric date. It is parsed and reformatted into the header
            // text, into selectedDate without dashes, and into the calendar's selected date, and
            // the calendar year and month are taken from it.
            if (content.has("item_date")) {
                Date date = compactDateFormat.parse(String.valueOf(content.getLong("item_date")));
                String dateStr = dateFormat.format(date);
                binding.dateText.setText(dateStr);
                selectedDate = dateStr.replace("-", "");
                SignCalendar.selectedDate = dateFormat2.format(date);
                try {
                    Date d1 = dateFormat2.parse(SignCalendar.selectedDate);
                    // Date.getYear counts from 1900 and getMonth from 0, so these offsets give the
                    // real year and a 1-based month; a getMonth of 0 becomes 1.
                    int year = d1.getYear() + 1900;
                    int month = d1.getMonth() + 1;
                    calendarYear = year;
                    calendarMonth = month;
                    // Month events are queried only after calendarYear and calendarMonth hold the
                    // new values.
                    queryMonthEvents(devices);
                    com.garmelix.doorbell.widget.dialog.CalendarDialog.Companion.setYear(year);
                    com.garmelix.doorbell.widget.dialog.CalendarDialog.Companion.setMonth(month);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (content.has("items") && content.getJSONArray("items").length() > 0) {
                JSONArray items = content.getJSONArray("items");
                // items is non-empty in this branch, so this always makes the timeline visible.
                binding.cursorCount.setVisibility(items.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    HistoricalMsg msg = parseHistoricalMsg(item);
                    if (msg != null) {
                        allMessages.add(msg);
                        // cloudDates collects the popular time of every parsed clip, in response
                        // order.
                        cloudDates.add(msg.getTimePopular());
                        Date itemDate = fullDateFormat.parse(msg.getTime());
                        String hour = hourFormat.format(itemDate);
                        String minute = minuteFormat.format(itemDate);
                        String second = secondFormat.format(itemDate);
                        // Only hour, minute and second come from the clip. Calendar.getInstance
                        // keeps today's date and the current milliseconds, so timeline items are
                        // placed by time of day rather than by the clip's own date.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                        calendar.set(Calendar.SECOND, Integer.parseInt(second));
                        TimelineItem timeItem = new TimelineItem();
                        timeItem.setTimePopular(msg.getTimePopular());
                        // PIR and Phone types each get a fixed colour; for other types, an accept
                        // value of 1 picks a third colour and any other value a fourth.
                        if (msg.getType() == TypeMode.PIR) {
                            timeItem.setColorRes(R.color.text_color_pir_rec2);
                        } else if (msg.getType() == TypeMode.Phone) {
                            timeItem.setColorRes(R.color.c_666666);
                        } else if (msg.getAccept() == 1) {
                            timeItem.setColorRes(R.color.c_3BAD7E);
                        } else {
                            timeItem.setColorRes(R.color.text_color_pir_un);
                        }
                        timeItem.setStartTime(calendar.getTimeInMillis());
                        // The end is the clip's start plus its duration in milliseconds, reduced
                        // to time of day in the same way. For example, a start of 10:15:30 with a
                        // duration of 20000 gives 10:15:50.
                        long endTimestamp = itemDate.getTime() + msg.getDuration();
                        String endHour = hourFormat.format(endTimestamp);
                        String endMinute = minuteFormat.format(endTimestamp);
                        String endSecond = secondFormat.format(endTimestamp);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                        endCalendar.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                        endCalendar.set(Calendar.SECOND, Integer.parseInt(endSecond));
                        timeItem.setEndTime(endCalendar.getTimeInMillis());
                        timelineItems.add(timeItem);
                    }
                }
                // The cursor is put on the first item's start and autoScroll is cleared before
                // setData, so the timeline opens at the first clip.
                if (!timelineItems.isEmpty()) {
                    long firstTime = timelineItems.get(0).getStartTime();
                    binding.cursorCount.setCursorTimeValue(firstTime);
                    cursorTime = firstTime;
                    autoScroll = false;
                    binding.cursorCount.setData(timelineItems);
                }
            } else {
                // When there are no items, the timeline is hidden, the count shows 0, a no-file
                // toast appears and the list adapter is refreshed.
                binding.cursorCount.setVisibility(View.INVISIBLE);
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            }
            // The plan list is rebuilt from scratch on every parse; a response with no trial plans
            // closes the loading dialog instead.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray plans = content.getJSONArray("trial_cloud_storage");
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject item = plans.getJSONObject(i);
                    CloudSegment segment = new CloudSegment();
                    segment.setTitle(item.getString("title"));
                    segment.setInfo(item.getString("info"));
                    segment.setCycleDays(item.getInt("cycle_days"));
                    segment.setTrialDays(item.getInt("trial_days"));
                    segment.setServiceDays(item.getInt("service_days"));
                    segment.setOsPayId(item.getString("os_pay_id"));
                    segment.setPrice(item.getString("price"));
                    segment.setSubscribe(item.getInt("is_subscribe"));
                    segment.setHot(item.getInt("hot"));
                    segment.setGroup(item.getInt("group"));
                    // When price2 is present, the plain price is also copied into currentDateText.
                    if (item.has("price2")) {
                        segment.setPrice2(item.getString("price2"));
                        currentDateText = item.getString("price");
                    }
                    if (item.has("discount")) {
                        segment.setDiscount(item.getInt("discount"));
                    }
                    if (item.has("is_first_sale")) {
                        segment.setFirstSale(item.getInt("is_first_sale"));
                    }
                    cloudPlans.add(segment);
                }
            } else {
                LoadingDialog.dismiss();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // The first branch is empty on purpose: the pending file is queried only when pendingIndex
        // is negative, the name is non-empty and it has not been queried yet.
        if (pendingIndex >= 0 || TextUtils.isEmpty(pendingFileName) || hasPlayedPending) {
        } else if (pendingIndex < 0) {
            hasPlayedPending = true;
            queryVideoCount(pendingFileName);
        }
        // Credentials are stored under the first message's serial number, endpoint and storage id
        // joined together. That key is written after a fetch and read back when the record has not
        // expired.
        if (allMessages != null && allMessages.size() > 0) {
            // When the first record counts as expired, new credentials are fetched. The Expiration
            // text is converted with the ISO UTC pattern into a timestamp before it is stored.
            if (ToastUtils.isRecordExpired(allMessages.get(0), this)) {
                ServerApi.Companion.getInstance().getOssFileUrl(this, allMessages.get(0).getEndpoint(), allMessages.get(0).getOssFromId() + "", new ValueListener() {
                    @Override
                    public void onChange(int code, @org.jetbrains.annotations.Nullable Object result) {
                        if (code == 0) {
                            try {
                                JSONObject resultObject = (JSONObject) result;
                                JSONObject content = resultObject.getJSONObject("content");
                                if (content != null) {
                                    String accessKeyId;
                                    if (content.has("AccessKeyId")) {
                                        accessKeyId = content.get("AccessKeyId").toString();
                                    } else {
                                        accessKeyId = "";
                                    }
                                    String accessKeySecret;
                                    if (content.has("AccessKeySecret")) {
                                        accessKeySecret = content.get("AccessKeySecret").toString();
                                    } else {
                                        accessKeySecret = "";
                                    }
                                    String expiration;
                                    if (content.has("Expiration")) {
                                        expiration = content.get("Expiration").toString();
                                    } else {
                                        expiration = "";
                                    }
                                    String securityToken;
                                    if (content.has("SecurityToken")) {
                                        securityToken = content.get("SecurityToken").toString();
                                    } else {
                                        securityToken = "";
                                    }
                                    long expireMs = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                    JSONObject credential = new JSONObject();
                                    credential.put("AccessKeyId", accessKeyId);
                                    credential.put("AccessKeySecret", accessKeySecret);
                                    credential.put("Expiration", expireMs);
                                    credential.put("SecurityToken", securityToken);
                                    PreferenceUtils.putString2(Historical2ChannelVideosForPlayOnline.this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), credential.toString());
                                    // The key id, key secret and security token go into
                                    // ApiUrls.sessionToken, ApiUrls.userId and ApiUrls.deviceId
                                    // respectively.
                                    ApiUrls.sessionToken = accessKeyId;
                                    ApiUrls.userId = accessKeySecret;
                                    ApiUrls.deviceId = securityToken;
                                }
                            } catch (Exception exception) {
                            }
                            // Filtering runs on the UI thread only when the reply code is 0, and
                            // is skipped when devicesReady and fromPlayback are both true. If
                            // reading the reply fails, the earlier ApiUrls values are kept.
                            if (!devicesReady || !fromPlayback) {
                                Historical2ChannelVideosForPlayOnline.this.runOnUiThread(() -> reloadByType());
                            }
                        }
                    }
                });
            } else {
                // The credentials are read back from preferences. If the entry does not parse as
                // JSON, the exception is swallowed and the ApiUrls values stay as they were.
                String stsJson = PreferenceUtils.getString(this, allMessages.get(0).getDeviceSn() + allMessages.get(0).getEndpoint() + allMessages.get(0).getOssFromId(), "");
                try {
                    JSONObject credential = new JSONObject(stsJson);
                    String accessKeyId = credential.has("AccessKeyId") ? credential.getString("AccessKeyId") : "";
                    String accessKeySecret = credential.has("AccessKeySecret") ? credential.getString("AccessKeySecret") : "";
                    String securityToken = credential.has("SecurityToken") ? credential.getString("SecurityToken") : "";
                    ApiUrls.sessionToken = accessKeyId;
                    ApiUrls.userId = accessKeySecret;
                    ApiUrls.deviceId = securityToken;
                } catch (JSONException exception) {
                }
                if (!devicesReady || !fromPlayback) {
                    Historical2ChannelVideosForPlayOnline.this.runOnUiThread(() -> reloadByType());
                }
            }
        } else if (refresh) {
            filteredMessages.clear();
            adapter.notifyDataSetChanged();
        }
    }

}
