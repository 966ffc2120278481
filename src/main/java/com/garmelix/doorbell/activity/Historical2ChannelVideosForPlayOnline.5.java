/*
 * Plays a device's historical cloud recordings for one chosen day and gates that playback behind a
 * purchase check. Before a clip plays, loadCredentials loads storage access values for it, either
 * fresh from the server or from preferences, into static ApiUrls fields, and then calls
 * handleMessage. handleMessage either starts playback under a progress dialog or, for an expired
 * record with no cursor time left, opens the purchase screen. Changing the day goes through
 * resetAndReload, which clears every cached list before requesting that day's videos again.
 * isPurchaseDelayed keeps a per-device counter in preferences that decides when a purchase prompt
 * may be put off.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.api.ValueListener;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.PreferenceUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;
import app.binding.HistoricalBinding;
import timeline.TimelineItem;
import app.billing.DevicesPresenter2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives history-list, device-filter and TS-muxer callbacks; the shown methods share the date,
 * list and purchase-delay fields below.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    public final String deviceId;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    AlertDialog alertDialog;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    OSSAsyncTask downloadTask;
    DownloadMsgAdapter downloadAdapter;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    boolean isSeeking;
    private String selectedDate;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    int videoCount;
    private HistoricalBinding binding;
    private int calendarYear;
    private int calendarMonth;
    private int calendarDay;
    Dialog confirmDialog;
    Handler uiHandler;
    Handler delayHandler;
    int playStateCode;
    /**
     * Along with playStateCode, frameCount, currentProgress and lastTimeMillis, read and written
     * only by isPurchaseDelayed in the shown code.
     */
    int purchaseDelayHours;
    int frameCount;
    /**
     * Holds seconds, not milliseconds: isPurchaseDelayed stores currentTimeMillis divided by 1000
     * here.
     */
    long lastTimeMillis;
    int currentProgress;
    boolean dateExpanded;
    private List<Device> devices;
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> filteredMessages;
    private ArrayList<TimelineItem> timelineItems;
    private SimpleDateFormat dateFormat;
    private final ArrayList<String> cloudDates;
    float startPosition;
    float scrollOffset;
    /**
     * When greater than zero, an expired record may still play, and hideControlsTask is
     * rescheduled with this delay in milliseconds.
     */
    private long cursorDuration;
    private Runnable hideControlsTask;
    List<HistoricalMsg> downloadQueue;
    HistoricalMsg downloadingMsg;
    private DevicesPresenter2.DevicesView playerListener;

    /**
     * Credentials are cached under the key device serial + endpoint + OSS id, so each recording
     * source keeps its own entry.
     */
    private void loadCredentials(HistoricalMsg msg) {
        if (ToastUtils.isRecordExpired(msg, this)) {
            ServerApi.Companion.getInstance().getOssFileUrl(this, msg.getEndpoint(), msg.getOssFromId() + "", new ValueListener() {

                @Override
                public void onChange(int errno, @Nullable Object obj) {
                    // On a non-zero errno nothing runs, so the clip is never played and no dialog
                    // is shown.
                    if (errno == 0) {
                        try {

                            JSONObject fileInfo = ((JSONObject) obj).getJSONObject("content");
                            if (fileInfo != null) {
                                String AccessKeyId = "", AccessKeySecret = "", Expiration = "", SecurityToken = "";
                                if (fileInfo.has("AccessKeyId"))
                                    AccessKeyId = fileInfo.get("AccessKeyId").toString();
                                if (fileInfo.has("AccessKeySecret"))
                                    AccessKeySecret = fileInfo.get("AccessKeySecret").toString();
                                if (fileInfo.has("Expiration"))
                                    Expiration = fileInfo.get("Expiration").toString();
                                if (fileInfo.has("SecurityToken"))
                                    SecurityToken = fileInfo.get("SecurityToken").toString();
                                // The expiry is stored as epoch milliseconds rather than the
                                // server's ISO text, so a later expiry check can compare it
                                // directly.
                                long eTime = ToastUtils.dateToMillis(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject jso = new JSONObject();
                                jso.put("AccessKeyId", AccessKeyId);
                                jso.put("AccessKeySecret", AccessKeySecret);
                                jso.put("Expiration", eTime);
                                jso.put("SecurityToken", SecurityToken);

                                PreferenceUtils.putString2(Historical2ChannelVideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), jso.toString());
                                // These static fields are where the access values are stored, and
                                // both branches fill them the same way before playback.
                                ApiUrls.sessionToken = AccessKeyId;
                                ApiUrls.userId = AccessKeySecret;
                                ApiUrls.deviceId = SecurityToken;

                            }


                        } catch (Exception e) {
                            // credentials stay unchanged when the response cannot be read
                        }
                        // Runs even if parsing failed, because the catch above only skips the
                        // cache update; the UI thread is needed because this callback may arrive
                        // on another thread.
                        runOnUiThread(() -> handleMessage(msg));
                    }
                }
            });
        } else {
            // The cached Expiration is not read here, because ToastUtils.isRecordExpired has
            // already decided that the cache is still usable.
            String json = PreferenceUtils.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject jso = new JSONObject(json);
                JSONObject fileInfo = jso;
                String AccessKeyId = "", AccessKeySecret = "", SecurityToken = "";
                if (fileInfo.has("AccessKeyId"))
                    AccessKeyId = fileInfo.getString("AccessKeyId");
                if (fileInfo.has("AccessKeySecret"))
                    AccessKeySecret = fileInfo.getString("AccessKeySecret");

                if (fileInfo.has("SecurityToken"))
                    SecurityToken = fileInfo.getString("SecurityToken");
                ApiUrls.sessionToken = AccessKeyId;
                ApiUrls.userId = AccessKeySecret;
                ApiUrls.deviceId = SecurityToken;

            } catch (JSONException e) {
                // missing or malformed cached credentials are ignored
            }
            // Called even when the cached text cannot be parsed, so playback goes ahead with
            // whatever ApiUrls held before.
            handleMessage(msg);
        }
    }

    private void handleMessage(HistoricalMsg msg) {
        // An expired record plays only while cursorDuration is positive; otherwise the purchase
        // screen opens and nothing plays.
        if (msg.isExpire()) {
            if (cursorDuration > 0) {
                // Removing the callback first keeps only one pending hideControlsTask, so repeated
                // taps restart the timer instead of stacking it.
                delayHandler.removeCallbacks(hideControlsTask);
                delayHandler.postDelayed(hideControlsTask, cursorDuration);
                ProgressDialogs.show(this, 0);
                // Both branches close the loading dialog after a fixed 800 ms, whether or not
                // playback has started by then.
                uiHandler.postDelayed(() -> hideWaitingDialog(), 800);
                playHistoricalMsg(msg);
            } else {
                openPurchase(false);
            }
        } else {
            ProgressDialogs.show(this, 0);
            uiHandler.postDelayed(() -> hideWaitingOverlay(), 800);
            playHistoricalMsg(msg);
        }
    }

    /**
     * Sends an ACTION_CANCEL event at position 0,0 with the current time, so the RecyclerView
     * drops any gesture or fling it was tracking.
     */
    public static void cancelRecyclerTouch(RecyclerView rv) {

        long downTime = SystemClock.uptimeMillis();
        long upTime = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_CANCEL;
        float x = 0;
        float y = 0;
        int metaState = MotionEvent.AXIS_X;

        MotionEvent cancelEvent = MotionEvent.obtain(
                downTime,
                upTime,
                action,
                x,
                y,
                metaState
        );

        rv.dispatchTouchEvent(cancelEvent);
    }

    /**
     * selectedDate uses dashes; they become slashes for display and for the comparison with today,
     * and are removed entirely for the request.
     */
    private void resetAndReload() {
        String currentDate = dateFormat.format(System.currentTimeMillis());
        String date = selectedDate.replace("-", "/");
        // When the chosen day equals today's formatted date, the date button is dimmed to 0.4
        // alpha and disabled.
        binding.dateButton.setAlpha(currentDate.equals(date) ? 0.4f : 1f);
        binding.dateButton.setEnabled(!currentDate.equals(date));
        mDateTitle.setText(date);
        mVideoDate.setText(date.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

        // All four lists are cleared before the request, so results from the earlier day cannot
        // mix with the new ones.
        timelineItems.clear();
        cloudDates.clear();
        allMessages.clear();
        filteredMessages.clear();

        if (!isFinishing()) ProgressDialogs.show(this, R.string.loading);

        mCalendarViews.setVisibility(View.GONE);
        // Collapses the calendar and leaves edit mode, so the reloaded list starts in its default
        // state.
        dateExpanded=false;
        isSeeking=false;
        mEditViews.setVisibility(View.GONE);
        requestVideos(selectedDate.replace("-", ""), devices, false);

    }

    private void updateDateTitle() {
        String currentDate = dateFormat.format(System.currentTimeMillis());
        // Month and day are zero-padded so the text matches dateFormat's output: month 3 and day 7
        // give YYYY/03/07.
        String dateStr = new StringBuilder().append(calendarYear).append("/").append(calendarMonth < 10 ? "0" + calendarMonth : calendarMonth).append("/").append(calendarDay < 10 ? "0" + calendarDay : calendarDay).toString();
        mDateTitle.setText(dateStr);
        binding.dateButton.setAlpha(currentDate.equals(dateStr) ? 0.4f : 1f);
        binding.dateButton.setEnabled(!currentDate.equals(dateStr));
        // The calendar dialog's shared state is given the same year and month, so it opens on the
        // shown month.
        CalendarDialog.DatePickerState companion = CalendarDialog.Companion;
        companion.setYear(calendarYear);
        companion.setMonth(calendarMonth);
    }

    // Starts a fresh delay window after a day has passed, otherwise spends one delay
    // once the configured number of hours has elapsed since the last one.
    private boolean isPurchaseDelayed() {
        long currentTime = System.currentTimeMillis() / 1000;
        // When either the current progress or the frame count is zero or negative, a delay is
        // never granted.
        if (currentProgress <= 0 || frameCount <= 0) {
            return false;
        }
        // This is the case where the last delay is under 86400 seconds old and stored state
        // exists.
        if (currentTime - lastTimeMillis <= 86400 && (playStateCode != 0 || purchaseDelayHours != 0)) {
            // Example: playStateCode 2, purchaseDelayHours 3. One hour after the last delay, 3600
            // is not above 7200, so this returns false. Three hours later, 10800 exceeds 7200, so
            // the count drops to 2 and this returns true.
            if (purchaseDelayHours > 0 && playStateCode > 0 && currentTime - lastTimeMillis > playStateCode * 60 * 60) {
                purchaseDelayHours = purchaseDelayHours - 1;
                // If currentProgress has changed since the window began, the window restarts at
                // the new value, with one delay already used from frameCount.
                if (currentProgress != playStateCode) {
                    playStateCode = currentProgress;
                    purchaseDelayHours = frameCount - 1;
                }
                lastTimeMillis = currentTime;
                String newStr2 = playStateCode + "_" + purchaseDelayHours + "_" + lastTimeMillis;
                // State is saved as code_hours_seconds under the first device's serial, so devices
                // must hold at least one entry.
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(), newStr2);
                return true;
            }
            return false;
        }
        // This is the fresh-window case: a day or more has passed, or no state was stored. The
        // full frameCount is granted and one delay is allowed right away.
        playStateCode = currentProgress;
        purchaseDelayHours = frameCount;
        lastTimeMillis = currentTime;
        String newStr = playStateCode + "_" + purchaseDelayHours + "_" + lastTimeMillis;
        PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(), newStr);
        return true;
    }
}
