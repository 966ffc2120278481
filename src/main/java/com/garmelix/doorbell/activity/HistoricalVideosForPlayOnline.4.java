/*
 * Drives a screen of history messages for one device. It fetches seven and fourteen per-day
 * summaries from ServerApi, parses each into a DayEvent and highlights the selected day in a row
 * of seven day cells. filterMessages narrows allMessages into dayMsgs by message type and device
 * name, re-marks the selected message and refreshes the adapter. checkPurchaseDelay meters a quota
 * held in frameWidth, frameHeight and playPosition, which is also written to preferences per
 * device serial. currentDevice must be set before either loader runs, and weekEvents must hold
 * seven entries before updateDayViews runs.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.dravivia.garmelix.R;
import app.doorbell.history.HistoryTsMuxer;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import java.util.ArrayList;
import java.util.List;

import app.adapter.HistoricalMsgAdapter;
import app.adapter.DeviceFilterAdapter;

import app.api.ServerApi;
import app.api.ValueListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for message actions, device selection and TsMuxer events, so the adapters and
 * HistoryTsMuxer call back into this activity.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    HistoricalMsgAdapter adapter;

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

    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;

    /**
     * Null means all devices; filterMessages then filters only by message type.
     */
    private Device currentDevice;
    private List<Device> devices;
    private String selectedDate;

    /**
     * allMessages is the full source list and dayMsgs is the filtered view the adapter shows;
     * dayMsgs must be non-null before filterMessages, which clears it first.
     */
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> dayMsgs;

    HistoricalMsg currentMsg;

    /**
     * The first two are configured limits (hours per period, uses per period); frameWidth,
     * frameHeight and playPosition are the live period length, remaining uses and period start in
     * epoch seconds.
     */
    int purchaseDelayHours;
    int purchaseDelayCount;
    long playPosition;
    int frameWidth;
    int frameHeight;

    int weekDayIndex;
    int twoWeekDayIndex;

    // Saved under "Purchase_Delay_<sn>" as frameWidth_frameHeight_playPosition
    private boolean checkPurchaseDelay() {
        // Epoch seconds, to match playPosition and the 86400 and hour-based windows below.
        long l = (System.currentTimeMillis() / 1000);
        // With either limit at zero or below, the quota is off and the answer is always false.
        if (purchaseDelayHours > 0 && purchaseDelayCount > 0) {
            // A full reset grants a fresh period: more than a day since the last grant, or no
            // state yet (both zero). Example: hours 2, count 3, empty state gives frameWidth 2,
            // frameHeight 3, playPosition now, returns true.
            if (l - playPosition > 86400 || (frameWidth == 0 && frameHeight == 0)) {
                frameWidth = purchaseDelayHours;
                frameHeight = purchaseDelayCount;
                playPosition = l;
                // The key uses the serial of devices.get(0), not currentDevice, so devices must be
                // non-empty here.
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(),
                        frameWidth + "_" + frameHeight + "_" + playPosition);
                return true;
            }
            // After more than frameWidth hours since the last grant, one use is consumed. Example:
            // frameWidth 2, frameHeight 3, 7201 s later gives frameHeight 2, new playPosition,
            // true. Once frameHeight reaches 0 this branch stops until the 24-hour reset.
            if (frameHeight > 0 && frameWidth > 0 && l - playPosition > frameWidth * 60 * 60) {
                frameHeight = frameHeight - 1;
                // If the configured hours changed since the state was saved, the state restarts
                // from the new hours and a full count minus the use just taken.
                if (purchaseDelayHours != frameWidth) {
                    frameWidth = purchaseDelayHours;
                    frameHeight = purchaseDelayCount - 1;
                }
                playPosition = l;
                PreferenceUtils.putString2(this, "Purchase_Delay_" + devices.get(0).getSn(),
                        frameWidth + "_" + frameHeight + "_" + playPosition);
                return true;
            }
            // Still inside the current window, or uses exhausted: no grant and nothing saved.
            return false;
        }
        return false;
    }

    /**
     * Rebuilds dayMsgs from allMessages and updates views directly, so it must run on the main
     * thread.
     */
    private void filterMessages(TypeMode type) {
        dayMsgs.clear();
        if (allMessages != null && allMessages.size() > 0) {
            for (HistoricalMsg messageModel : allMessages) {
                switch (type) {
                    case All:
                        if (currentDevice != null) {
                            dayMsgs.add(messageModel);
                        } else {
                            dayMsgs.add(messageModel);
                        }
                        break;
                    case Doorbell:
                    case PIR:
                    case Phone:
                        // Filter by device AND message type
                        if (currentDevice != null) {
                            // Matches by device name string, not serial, plus exact type; messages
                            // from devices sharing a name both pass.
                            if (messageModel.getDeviceName().equals(currentDevice.getName()) && messageModel.getType() == type) {
                                dayMsgs.add(messageModel);
                            }
                        } else {
                            // All devices + specific type filter
                            if (messageModel.getType() == type) {
                                dayMsgs.add(messageModel);
                            }
                        }
                        break;
                }
            }
        }
        // runOnUiThread runs at once on the main thread, so cover and duration are applied before
        // the adapter refresh below.
        runOnUiThread(() -> {
            applyCoverAndDuration();
        });
        // Re-marks only the message equal to currentMsg as clicked and clears the flag on all
        // others, so the selection survives a change of filter; any failure is ignored and leaves
        // flags as they were.
        try {
            if (dayMsgs != null && dayMsgs.size() > 0 && currentMsg != null) {
                for (int i = 0; i < dayMsgs.size(); i++) {
                    dayMsgs.get(i).setHasClick(currentMsg.equals(dayMsgs.get(i)));
                }
            }
        } catch (Exception e) {
        }
        // The count row is shown even when dayMsgs is empty.
        mVideoCountViews.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }

    boolean isCloudMode;
    int totalCount;


    /**
     * Fills twoWeekEvents from the alarm-settings response; refreshTwoWeekDays runs only after a
     * full parse of exactly 14 entries.
     */
    private void loadTwoWeekEvents() {
        // Replaced before the request, so readers see an empty list until the callback fills it.
        twoWeekEvents = new ArrayList<>();
        ServerApi.Companion.getInstance().getDeviceAlarmSettings(this,
                currentDevice.getSn(), new ValueListener() {
                    @Override
                    public void onChange(int p0, @Nullable Object p1) {
                        try {
                            // A null or non-object response throws here and is caught below,
                            // leaving the list empty.
                            JSONObject object = (JSONObject) p1;
                            if (object.has("content")) {
                                JSONArray array = object.getJSONArray("content");
                                // Any other length is dropped silently and no refresh happens.
                                if (array.length() == 14) {
                                    for (int i = 0; i < 14; i++) {
                                        String s = array.getString(i);
                                        // Each entry is a bracketed comma list of date, count and
                                        // optional status. Example: "[X,5,1]" becomes date "X",
                                        // count 5, expired true.
                                        String s1 = s.replace("[", "").replace("]", "");
                                        String[] split = s1.split(",");
                                        DebugLog.logDebug(">>>s", s);
                                        DayEvent event = new DayEvent();
                                        event.setDate(split[0]);
                                        event.setCount(Integer.parseInt(split[1]));
                                        // A missing or non-numeric status leaves the DayEvent's
                                        // expire flag at its default; a bad count instead throws
                                        // to the outer catch and stops the parse with a partial
                                        // list.
                                        try {
                                            int status = Integer.parseInt(split[2]);
                                            if (status == 1) {
                                                event.setExpire(true);
                                            } else {
                                                event.setExpire(false);
                                            }
                                        } catch (Exception e) {
                                        }
                                        twoWeekEvents.add(event);
                                    }
                                    // Posted to the main thread because the refresh touches views.
                                    runOnUiThread(() -> {
                                        refreshTwoWeekDays();
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resets all seven day cells to unselected, then highlights the one whose date equals
     * selectedDate with dashes removed. Index i of weekEvents maps to cell i+1, and weekEvents
     * must hold at least seven entries or get(i) throws.
     */
    private void updateDayViews() {

        // Every highlight is cleared first so that only one cell stays selected after the date
        // changes.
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
        // With an empty selectedDate no cell is highlighted; dots of unselected cells are not
        // touched here.
        for (int i = 0; i < 7; i++) {
            // Stored dates carry no dashes, so a dashed selectedDate must be stripped to compare.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(weekEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        // Expired days get the yellow background and others blue; any failure
                        // falls back to blue. The same pattern repeats for each cell below.
                        try {
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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
                            if (weekEvents.get(i).isExpire()) {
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


    /**
     * Filled by the loaders from server responses; they are reassigned, not cleared, on each load.
     */
    List<DayEvent> weekEvents;
    List<DayEvent> twoWeekEvents;

    /**
     * Fills weekEvents from the notify-config response, with the same entry format as
     * loadTwoWeekEvents.
     */
    private void loadWeekEvents() {
        // Reset before the request, so updateDayViews would fail on an empty list if run before
        // the callback fills it.
        weekEvents = new ArrayList<>();
        ServerApi.Companion.getInstance().getDeviceNotifyConfig(this,
                currentDevice.getSn(), new ValueListener() {
                    @Override
                    public void onChange(int p0, @Nullable Object p1) {
                        try {
                            JSONObject object = (JSONObject) p1;
                            if (object.has("content")) {
                                JSONArray array = object.getJSONArray("content");
                                // Only exactly seven entries are parsed; otherwise weekEvents
                                // stays empty.
                                if (array.length() == 7) {
                                    for (int i = 0; i < 7; i++) {
                                        String s = array.getString(i);
                                        String s1 = s.replace("[", "").replace("]", "");
                                        String[] split = s1.split(",");
                                        DebugLog.logDebug(">>>s", s);
                                        DayEvent event = new DayEvent();
                                        event.setDate(split[0]);
                                        event.setCount(Integer.parseInt(split[1]));
                                        try {
                                            int status = Integer.parseInt(split[2]);
                                            if (status == 1) {
                                                event.setExpire(true);
                                            } else {
                                                event.setExpire(false);
                                            }
                                        } catch (Exception e) {
                                        }
                                        weekEvents.add(event);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the two-week loader, this refresh runs after every response,
                        // including a failed or short parse, so refreshWeekDays must cope with
                        // fewer than seven entries.
                        runOnUiThread(() -> {
                            refreshWeekDays();
                        });
                    }
                });
    }
}
