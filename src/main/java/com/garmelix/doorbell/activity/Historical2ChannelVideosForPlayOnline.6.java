/*
 * Screen for browsing a doorbell's recorded history: it builds a strip of recent days, highlights
 * the selected day, filters the loaded event messages by type and device, and asks the server for
 * videos, counts and month records. Server replies come back through lambdas that forward the raw
 * what and obj values to onHistoricalMsgReceived or parseDayEvents. reloadDayEvents fills either
 * the 7-day dayEvents or the 14-day dayEvents2, depending on isDayLoaded. refreshDayViews then
 * reads dayEvents2 together with selectedDate. filterMessages rebuilds filteredMessages from
 * allMessages using selectedDevice, currentMsg and allSelected, then refreshes adapter and the
 * video count label.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;
import app.api.ServerApi;
import app.util.BaseActivity;
import app.billing.DevicesPresenter2;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ToastUtils;
import app.doorbell.history.HistoryTsMuxer;
import java.util.ArrayList;
import java.util.List;
import sku.list.SkuItem;

/**
 * Implements three listener interfaces, so the history list adapter, the device filter adapter and
 * the TS muxer all call back into this activity.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements
        HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    /**
     * Backs the history list; filterMessages changes filteredMessages in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    HistoryAdapter adapter;
    /**
     * May contain dashes. refreshDayViews strips every "-" before comparing, so apart from the
     * dashes it must equal a DayEvent date string exactly. Null or empty means no day is
     * highlighted.
     */
    private String selectedDate;
    /**
     * Message the user has chosen; filterMessages uses equals against it to decide which list
     * items keep their clicked flag.
     */
    HistoricalMsg currentMsg;
    HistoryTsMuxer tsMuxer;
    /**
     * calendarYear and calendarMonth are joined into a year-month key by queryMonthEvents.
     */
    private int calendarYear;
    private int calendarMonth;
    /**
     * The fourteen day backgrounds: strip index i in refreshDayViews drives mDayBG(i+1), from
     * index 0 (oldest day) to index 13 (today).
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
     * Day labels for the same fourteen positions; they are black by default and turn white when
     * their day is selected.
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
     * Per-day dots for the same fourteen positions; refreshDayViews only ever hides the dot of the
     * selected day.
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
    /**
     * Shows the his_video_count string, formatted with videoCount rather than the size of
     * filteredMessages.
     */
    @BindView(R.id.video_count)
    TextView mVideoCount;
    AlertDialog alertDialog;
    DownloadMsgAdapter downloadMsgAdapter;
    AudioTrack audioTrack;
    /**
     * When true, filterMessages skips re-marking which filtered messages are clicked.
     */
    boolean allSelected;
    /**
     * allMessages is the unfiltered source. filteredMessages must already exist before
     * filterMessages runs, because that method calls clear on it without a null check.
     */
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> filteredMessages;
    boolean isPlaying;
    private List<SkuItem> historyVideos;
    /**
     * When non-null, the type filters in filterMessages also require the message's device name to
     * equal this device's name.
     */
    private Device selectedDevice;
    /**
     * Chooses the strip size in reloadDayEvents: true rebuilds the 14-day dayEvents2, false
     * rebuilds the 7-day dayEvents.
     */
    boolean isDayLoaded;
    List<DayEvent> dayEvents;
    List<DayEvent> dayEvents2;
    float ratio;
    boolean isAudioOn;
    private DevicesPresenter2.Callback presenterCallback;
    String selectedSn;
    /**
     * Value shown by mVideoCount; filterMessages only reads it, it does not recompute it.
     */
    int videoCount;

    // Highlights the selected day in the two-week strip; expired days get a yellow background.
    private void refreshDayViews() {
        // Every background is hidden and every label reset to black first, so a previously
        // selected day loses its highlight before the new one is applied.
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

        // Assumes dayEvents2 holds at least 14 entries; a shorter list makes get(i) throw
        // IndexOutOfBoundsException. Each day's date appears once, so normally a single position
        // matches.
        for (int i = 0; i < 14; i++) {
            // TextUtils.isEmpty covers both null and "", so no day is highlighted until a date has
            // been selected.
            if (!TextUtils.isEmpty(selectedDate)
                    && selectedDate.replace("-", "").equals(dayEvents2.get(i).getDate())) {

                // The switch maps list index i to view number i+1; every case does the same work
                // on its own views.
                switch (i) {
                    case 0: {
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));

                        // INVISIBLE rather than GONE keeps the dot's layout space, so the strip
                        // does not shift when the selected day changes.
                        mDot1.setVisibility(View.INVISIBLE);
                        // If isExpire throws for this entry, the catch below falls back to the
                        // blue background, so the day is still highlighted.
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }

                    }
                    break;
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));

                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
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
                            if (dayEvents2.get(i).isExpire()) {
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
                            if (dayEvents2.get(i).isExpire()) {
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
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }

                        break;
                    case 5: {
                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));

                        mDot6.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 6: {
                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white_color));

                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 7: {
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white_color));

                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 8: {
                        mDayBG9.setVisibility(View.VISIBLE);
                        mDayTV9.setTextColor(getResources().getColor(R.color.white_color));

                        mDot9.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }
                    break;
                    case 9: {
                        mDayBG10.setVisibility(View.VISIBLE);
                        mDayTV10.setTextColor(getResources().getColor(R.color.white_color));

                        mDot10.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;

                    case 10: {
                        mDayBG11.setVisibility(View.VISIBLE);
                        mDayTV11.setTextColor(getResources().getColor(R.color.white_color));

                        mDot11.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 11: {
                        mDayBG12.setVisibility(View.VISIBLE);
                        mDayTV12.setTextColor(getResources().getColor(R.color.white_color));

                        mDot12.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 12: {
                        mDayBG13.setVisibility(View.VISIBLE);
                        mDayTV13.setTextColor(getResources().getColor(R.color.white_color));

                        mDot13.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                    case 13: {
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white_color));

                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents2.get(i).isExpire()) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                    }

                    break;
                }
            }
        }
    }

    private void queryVideoCount(String selectTime) {
        // Sends selectTime to getNotificationDetail; the reply's what and obj are passed to
        // onHistoricalMsgReceived unchanged.
        ServerApi.Companion.getInstance().getNotificationDetail(this, selectTime, (what, obj) -> {
            onHistoricalMsgReceived(what, obj);
        });
    }


    // Rebuilds the empty day list (14 or 7 days back from today) and refreshes the matching strip.
    private void reloadDayEvents() {
        // Runs on the UI thread, so the lists are replaced and the strip redrawn where views may
        // be touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                int days;
                // The flag is read twice more inside the loop and once after it, so one call
                // always fills and refreshes the same list it created.
                if (isDayLoaded) {
                    dayEvents2 = new ArrayList<>();
                    days = 14;
                } else {
                    dayEvents = new ArrayList<>();
                    days = 7;
                }

                for (int i = days; i > 0; i--) {
                    // The loop runs from i = days down to 1, giving offsets of (i-1) days. With
                    // days = 14, the first entry is 13 days ago and the last is today, so list
                    // order is oldest first. The offset uses int arithmetic: 13 * 86,400,000 =
                    // 1,123,200,000 fits in an int, but any offset of 25 days or more would
                    // overflow.
                    String date = ToastUtils.formatDate(time - (i - 1) * 24 * 60 * 60 * 1000);
                    DayEvent event = new DayEvent();
                    event.setDate(date);
                    // Every rebuilt day starts with a count of zero; this method keeps none of the
                    // earlier counts.
                    event.setCount(0);
                    if (isDayLoaded) {
                        dayEvents2.add(event);
                    } else {
                        dayEvents.add(event);
                    }
                }

                // Only the strip matching the list just rebuilt is refreshed.
                if (isDayLoaded) {
                    refreshTwoWeekDots();
                } else {
                    refreshWeekDots();
                }
            }
        });
    }


    private void queryMonthEvents(List<Device> boundDevices) {
        String date = "";
        // Months below 10 get a leading zero, so the key is always year plus two month digits:
        // month 7 appends "07" and month 11 appends "11".
        if (calendarMonth < 10) {
            date = calendarYear + "0" + calendarMonth;
        } else {
            date = calendarYear + "" + calendarMonth;
        }

        // Only the first bound device's serial is sent; an empty list throws
        // IndexOutOfBoundsException here.
        String sn = boundDevices.get(0).getSn();
        // The reply for the year-month key is handed to parseDayEvents.
        ServerApi.Companion.getInstance().getVideoRecordsByDate(this, date, sn, (what, obj) -> {
            parseDayEvents(what, obj);
        });
    }

    private void filterMessages(TypeMode mType) {
        // The list is cleared even when allMessages is null or empty, so the screen then shows an
        // empty list but still refreshes the count and adapter.
        filteredMessages.clear();
        if (allMessages != null && allMessages.size() > 0) {
            for (HistoricalMsg msg : allMessages) {
                switch (mType) {
                    // Both branches add the message, so All ignores selectedDevice and keeps every
                    // message.
                    case All:
                        if (selectedDevice != null) {
                            filteredMessages.add(msg);
                        } else {
                            filteredMessages.add(msg);
                        }
                        break;
                    // PIR, Phone and Doorbell share one rule: the type must equal mType, plus a
                    // device-name match when a device is selected. In that case getDeviceName must
                    // not return null. A TypeMode value with no case here adds nothing.
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName()) && msg.getType() == mType) {
                                filteredMessages.add(msg);
                            }

                        } else {
                            if (msg.getType() == mType) {
                                filteredMessages.add(msg);
                            }
                        }
                        break;
                }
            }
        }

        // If filterMessages is already on the UI thread, runOnUiThread runs loadFirstMessage at
        // once, before the click flags below are set. On another thread it is queued and may run
        // later.
        runOnUiThread(() -> {
            loadFirstMessage();
        });
        try {
            // Flags change only when there is something to mark, a current message exists, and
            // select-all is off.
            if (filteredMessages != null && filteredMessages.size() > 0 && currentMsg != null && !allSelected) {

                for (int i = 0; i < filteredMessages.size(); i++) {
                    HistoricalMsg item = filteredMessages.get(i);
                    // The first item is forced to clicked if it was not already. Every other item,
                    // and a first item that was already clicked, is clicked only if it equals
                    // currentMsg. If currentMsg is the third item and the first was unclicked,
                    // both the first and third end up marked.
                    if (i == 0 && !item.isHasClick()) {
                        item.setHasClick(true);
                    } else {
                        item.setHasClick(currentMsg.equals(item));
                    }
                }

            }
        } catch (Exception ex) {

        }

        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), videoCount));

        // The adapter is notified before the covers load, so cover loading works on the list as
        // just filtered.
        adapter.notifyDataSetChanged();
        loadVisibleCovers();
    }

    private void requestVideos(String selectTime, List<Device> boundDevices, boolean onSound) {
        // Builds a comma-separated serial list: devices with serials S1 and S2 give "S1,S2". An
        // empty device list passes an empty serial list on.
        StringBuilder sb = new StringBuilder();
        for (Device device : boundDevices) {
            // The builder is checked for content so that only the first serial is added without a
            // leading comma.
            if ("".equals(sb.toString())) {
                sb.append(device.getSn());
            } else {
                sb.append("," + device.getSn());
            }

        }
        // The joined serials, the selected time and the sound flag are passed to queryVideos
        // unchanged.
        queryVideos(selectTime, sb.toString(), onSound);
    }
    
}
