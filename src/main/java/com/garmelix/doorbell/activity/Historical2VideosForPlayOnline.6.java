/*
 * Drives an event history screen that requests notification records and monthly recording dates
 * from ServerApi. Received messages are filtered by event type and selected device into the list
 * the adapter shows, and a strip of up to fourteen day cells is rendered from DayEvent lists.
 * buildDayEvents must fill dayEvents2 before updateDayViews runs, because the latter reads
 * fourteen entries by index and matches them against selectedDate. A delay counter is kept both in
 * fields and in preferences under a key built from the first device's serial, and
 * checkPurchaseDelay advances it on a time schedule. View work is pushed to the main thread with
 * runOnUiThread.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;
import app.api.ServerApi;
import app.doorbell.history.HistoryTsMuxer;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ToastUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sku.list.SkuItem;

/**
 * Acts as listener for the history list adapter, the device filter adapter and HistoryTsMuxer, so
 * those components call back into this activity.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * Refreshed by filterMessages with notifyDataSetChanged after historicalMsgs2 is rebuilt.
     */
    LegacyHistoryAdapter adapter;
    /**
     * Date of the highlighted day cell; updateDayViews compares it with dashes removed, and an
     * empty or null value highlights no cell.
     */
    private String selectedDate;
    /**
     * Message currently playing; filterMessages marks the list entry equal to it as clicked.
     */
    HistoricalMsg playingMsg;
    HistoryTsMuxer tsMuxer;
    /**
     * Year and month sent by requestDayEvents, where the month is zero-padded to two digits when
     * appended to the year.
     */
    private int calendarYear;
    private int calendarMonth;
    /**
     * Fourteen highlight backgrounds, one per day cell; mDayBG1 through mDayBG14 map to slots 0
     * through 13 of dayEvents2 in updateDayViews.
     */
    @BindView(R.id.day_bg)
    ImageView mDayBG1;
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
    /**
     * Day labels, set black when reset and white on the selected cell.
     */
    @BindView(R.id.day_1)
    TextView mDayTV1;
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
    /**
     * Per-day dots; the selected cell's dot is set INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
    @BindView(R.id.dot_1)
    View mDot1;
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
    AlertDialog alertDialog;
    DownloadMsgAdapter downloadAdapter;
    OSSAsyncTask ossAsyncTask;
    AudioTrack audioTrack;
    /**
     * Target interval and count that checkPurchaseDelay copies into delayMinutes and pageSize; a
     * value of zero or below in either makes it do nothing.
     */
    int progressCurrent;
    int endIndex;
    /**
     * Persisted delay state: delayMinutes is used as an hour count, pageSize as a remaining
     * counter and delayStartTime in epoch seconds.
     */
    int delayMinutes;
    int pageSize;
    long delayStartTime;
    /**
     * When true, filterMessages leaves the clicked flags of the list untouched.
     */
    boolean allChecked;
    private List<Device> devices;
    /**
     * Every received message; historicalMsgs2 is the filtered subset rebuilt in place by
     * filterMessages.
     */
    private List<HistoricalMsg> allMsgs;
    private List<HistoricalMsg> historicalMsgs2;
    boolean isSelectAllMode;
    private List<SkuItem> cloudFileList;
    private Device device;
    /**
     * Chooses which strip buildDayEvents builds: fourteen days into dayEvents2 when true, seven
     * into dayEvents when false.
     */
    boolean isSeeking;
    /**
     * dayEvents holds seven days and dayEvents2 fourteen; both run oldest first and end with
     * today.
     */
    List<DayEvent> dayEvents;
    List<DayEvent> dayEvents2;
    float playSpeed;
    SimpleDateFormat dateFormat;
    List<HistoricalMsg> downloadList;
    HistoricalMsg downloadingMsg;
    boolean isPlaying;

    /**
     * Resets all fourteen cells to a hidden background and black text, then highlights the cell
     * whose date matches selectedDate. dayEvents2 must hold at least fourteen entries, as
     * buildDayEvents creates when isSeeking is true; a shorter list makes get(i) throw
     * IndexOutOfBoundsException.
     */
    private void updateDayViews() {
        this.mDayBG1.setVisibility(View.GONE);
        this.mDayBG2.setVisibility(View.GONE);
        this.mDayBG3.setVisibility(View.GONE);
        this.mDayBG4.setVisibility(View.GONE);
        this.mDayBG5.setVisibility(View.GONE);
        this.mDayBG6.setVisibility(View.GONE);
        this.mDayBG7.setVisibility(View.GONE);
        this.mDayBG8.setVisibility(View.GONE);
        this.mDayBG9.setVisibility(View.GONE);
        this.mDayBG10.setVisibility(View.GONE);
        this.mDayBG11.setVisibility(View.GONE);
        this.mDayBG12.setVisibility(View.GONE);
        this.mDayBG13.setVisibility(View.GONE);
        this.mDayBG14.setVisibility(View.GONE);

        // Black text is the unselected state; getColor(int) is the Resources call that takes no
        // theme.
        this.mDayTV1.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV2.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV3.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV4.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV5.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV6.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV7.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV8.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV9.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV10.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV11.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV12.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV13.setTextColor(getResources().getColor(R.color.black));
        this.mDayTV14.setTextColor(getResources().getColor(R.color.black));


        // The reset above is needed because this loop touches only matching cells; without it an
        // earlier selection would stay lit.
        for (int i = 0; i < 14; i++) {
            // Removing "-" lets a dashed value match an entry whose date holds the same digits
            // without dashes. TextUtils.isEmpty also rejects null, so replace is never called on
            // null. If two entries had the same date, both cells would be highlighted.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(dayEvents2.get(i).getDate())) {
                // Each case index i drives the view trio whose suffix is i + 1, so case 0 uses
                // mDayBG1, mDayTV1 and mDot1.
                switch (i) {
                    case 0:
                        this.mDayBG1.setVisibility(View.VISIBLE);
                        this.mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot1.setVisibility(View.INVISIBLE);
                        // Expired days get the yellow background and others blue; if isExpire
                        // throws, the catch falls back to blue so the cell is still shown.
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 1:
                        this.mDayBG2.setVisibility(View.VISIBLE);
                        this.mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 2:
                        this.mDayBG3.setVisibility(View.VISIBLE);
                        this.mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot3.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 3:
                        this.mDayBG4.setVisibility(View.VISIBLE);
                        this.mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 4:
                        this.mDayBG5.setVisibility(View.VISIBLE);
                        this.mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 5:
                        this.mDayBG6.setVisibility(View.VISIBLE);
                        this.mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 6:
                        this.mDayBG7.setVisibility(View.VISIBLE);
                        this.mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 7:
                        this.mDayBG8.setVisibility(View.VISIBLE);
                        this.mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 8:
                        this.mDayBG9.setVisibility(View.VISIBLE);
                        this.mDayTV9.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 9:
                        this.mDayBG10.setVisibility(View.VISIBLE);
                        this.mDayTV10.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 10:
                        this.mDayBG11.setVisibility(View.VISIBLE);
                        this.mDayTV11.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 11:
                        this.mDayBG12.setVisibility(View.VISIBLE);
                        this.mDayTV12.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 12:
                        this.mDayBG13.setVisibility(View.VISIBLE);
                        this.mDayTV13.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    case 13:
                        // Case 13 is the last slot, which is today when dayEvents2 was built by
                        // buildDayEvents.
                        this.mDayBG14.setVisibility(View.VISIBLE);
                        this.mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                        this.mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            this.mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }

    // The delay state is stored as "hours_count_timestamp" per device serial number.
    private boolean checkPurchaseDelay() {
        // Returns true when the stored delay state was reset or advanced and written to
        // preferences, and false when nothing changed. Times are epoch seconds, hence the division
        // by 1000.
        long current = System.currentTimeMillis() / 1000;
        // Without a positive target interval and count there is nothing to schedule, so the state
        // is left unchanged.
        if (progressCurrent <= 0 || endIndex <= 0) return false;
        // A reset happens when more than 86400 seconds (24 * 60 * 60) have passed since
        // delayStartTime, or when delayMinutes and pageSize are both still zero, as before any
        // save. Example: delayStartTime 0 and current 1,000,000 takes this branch.
        if (current - delayStartTime > 24 * 60 * 60 || (this.delayMinutes == 0 && this.pageSize == 0)) {
            this.delayMinutes = this.progressCurrent;
            this.pageSize = this.endIndex;
            this.delayStartTime = current;
            // The key is scoped to the first device's serial, so devices must be non-empty. The
            // value joins the three fields with underscores in the order they were assigned.
            PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, "Purchase_Delay_" + devices.get(0).getSn(),
                    this.delayMinutes + "_" + this.pageSize + "_" + this.delayStartTime);
        } else if (this.pageSize > 0 && this.delayMinutes > 0 && current - this.delayStartTime > this.delayMinutes * 60 * 60) {
            this.pageSize--;
            // If progressCurrent changed since the last save, the new interval is adopted and the
            // counter restarts from endIndex - 1, replacing the decrement just made. Example:
            // delayMinutes 2 and pageSize 3 → 2, with progressCurrent 4 and endIndex 5, ends as
            // delayMinutes 4 and pageSize 4.
            if (this.progressCurrent != this.delayMinutes) {
                this.delayMinutes = this.progressCurrent;
                this.pageSize = this.endIndex - 1;
            }
            // Restamping makes the next decrement wait a full interval from now.
            this.delayStartTime = current;
            PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, "Purchase_Delay_" + devices.get(0).getSn(),
                    this.delayMinutes + "_" + this.pageSize + "_" + this.delayStartTime);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the day list on the UI thread, since showDayEvents and refreshDayViews update views.
     * Dates come from ToastUtils.formatDate, and every count starts at 0.
     */
    private void buildDayEvents() {
        runOnUiThread(() -> {
            long timestamp = System.currentTimeMillis();
            if (isSeeking) {
                this.dayEvents2 = new ArrayList<>();
                // i runs from 14 down to 1 with an offset of (i - 1) days, so the first entry is
                // 13 days before now and the last is today. The largest offset, 13 * 86,400,000 =
                // 1,123,200,000 ms, fits in an int before it is widened to long.
                for (int i = 14; i > 0; i--) {
                    String date = ToastUtils.formatDate(timestamp - (i - 1) * 1000 * 60 * 60 * 24);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(date);
                    dayEvent.setCount(0);
                    this.dayEvents2.add(dayEvent);
                }
                showDayEvents();
            } else {
                this.dayEvents = new ArrayList<>();
                // Same pattern over seven days: offsets of 6 down to 0 days, oldest first.
                for (int i = 7; i > 0; i--) {
                    String date = ToastUtils.formatDate(timestamp - (i - 1) * 1000 * 60 * 60 * 24);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(date);
                    dayEvent.setCount(0);
                    this.dayEvents.add(dayEvent);
                }
                refreshDayViews();
            }
        });
    }

    /**
     * Asks ServerApi for the notification records of deviceId; the response code and data are
     * passed to onMsgReceived.
     */
    private void requestHistoricalVideos(String deviceId) {
        ServerApi.Companion.getInstance().getNotificationDetail(Historical2VideosForPlayOnline.this, deviceId,
                (code, data) -> onMsgReceived(code, data));
    }

    /**
     * Rebuilds historicalMsgs2 from allMsgs for topType, then refreshes the list. Because the list
     * is cleared first, a null or empty allMsgs leaves it empty.
     */
    private void filterMessages(TypeMode topType) {        // Clear previous data
        historicalMsgs2.clear();
        if (allMsgs != null && allMsgs.size() > 0) {
            for (HistoricalMsg msg : allMsgs) {
                // All keeps every message whether or not a device is selected. PIR, Phone and
                // Doorbell keep messages of that type and, when a device is selected, also require
                // the message's device name to equal the device's. Any other TypeMode value keeps
                // nothing.
                switch (topType) {
                    case All:
                        if (device != null) {
                            historicalMsgs2.add(msg);
                        } else {
                            historicalMsgs2.add(msg);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (device != null) {
                            // getDeviceName() is dereferenced here, so each message needs a
                            // non-null device name when a device is selected.
                            if (msg.getDeviceName().equals(device.getName()) && msg.getType() == topType)
                                historicalMsgs2.add(msg);
                        } else {
                            if (msg.getType() == topType)
                                historicalMsgs2.add(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // runOnUiThread runs the action at once when already on the main thread and otherwise
        // posts it, so loadFirstCover may run after the adapter notification below.
        runOnUiThread(() -> {
            loadFirstCover();
        });
        // Any exception while marking entries is swallowed, so the list refresh below still
        // happens.
        try {
            // Flags are rewritten only when there is a playing message and allChecked is false.
            // Entry 0 is forced to clicked if it was not; every other entry, and entry 0 when it
            // was already clicked, is clicked only if it equals playingMsg. Example: three
            // unclicked entries with playingMsg equal to entry 2 end with entries 0 and 2 clicked
            // and entry 1 not.
            if (historicalMsgs2 != null && historicalMsgs2.size() > 0 && playingMsg != null && !allChecked) {
                for (int i = 0; i < historicalMsgs2.size(); i++) {
                    HistoricalMsg historicalMsg = historicalMsgs2.get(i);
                    if (i == 0 && !historicalMsg.isHasClick())
                        historicalMsg.setHasClick(true);
                    else
                        historicalMsg.setHasClick(playingMsg.equals(historicalMsg));
                }
            }
        } catch (Exception e) {
        }
        // notifyDataSetChanged runs on the calling thread, and loadVisibleCovers follows once the
        // data is in place.
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }

    /**
     * Requests the recording dates of the calendar month for the first device in devices2, which
     * must be non-empty; the results are passed to onDateListReceived.
     */
    private void requestDayEvents(List<Device> devices2) {
        String month = "";
        // Zero-pads single-digit months: month 3 yields the year followed by "03", while month 11
        // yields the year followed by "11".
        if (calendarMonth < 10) {
            month = "0";
        }
        month = calendarYear + month + calendarMonth;
        ServerApi.Companion.getInstance().getVideoRecordsByDate(Historical2VideosForPlayOnline.this, month,
                devices2.get(0).getSn(), (code, data) -> onDateListReceived(code, data));
    }
}
