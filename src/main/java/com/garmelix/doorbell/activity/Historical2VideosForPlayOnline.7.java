/*
 * Drives a fourteen-day calendar strip for browsing a doorbell's recorded videos and requests
 * playback data from the server. queryDevices joins the serial numbers of several devices into one
 * comma-separated string and passes it to requestVideos. requestVideos stores the ids, resets the
 * page index and calls ServerApi.getPlaybackUrl, whose callback forwards to postHistoryResponse.
 * showDayEvents fills all fourteen day labels and event dots from dayEvents2 and then calls
 * updateDayViews, while resetDayViews marks the selected date among the first seven entries of
 * dayEvents. The ButterKnife-bound view fields must be bound before any of these methods touch
 * them.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dravivia.garmelix.R;
import app.doorbell.history.HistoryTsMuxer;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;
import java.util.List;

import app.adapter.LegacyHistoryAdapter;
import app.adapter.DeviceFilterAdapter;

import app.api.ServerApi;

import app.billing.DevicesPresenter2;

/**
 * Extends BaseActivity and implements the listener interfaces of LegacyHistoryAdapter,
 * DeviceFilterAdapter and HistoryTsMuxer, so instances of those types can call back into this
 * activity.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * dayEvents feeds resetDayViews and needs at least seven entries, and dayEvents2 feeds
     * showDayEvents and needs exactly fourteen. Both hold DayEvent dates as undashed digit strings
     * whose characters 6 and 7 are the day of the month.
     */
    List<DayEvent> dayEvents,dayEvents2;

    private DevicesPresenter2.DevicesView cloudListener;

    private Device device;

    /**
     * Holds the comma-joined serial string of the latest request, which is one serial when
     * requestVideos is called directly and several when it is reached through queryDevices.
     */
    String deviceSn;

    /**
     * Selected day, possibly containing dashes; null or empty means resetDayViews highlights no
     * day.
     */
    private String selectedDate;

    /**
     * showDayEvents reads only the first device's free-service flag, and only when colouring the
     * first day's dot.
     */
    private List<Device> devices;

    float cursorRatio;

    /**
     * Device id of the most recent playback request, written by requestVideos before the server
     * call starts.
     */
    String deviceId;

    AlertDialog alertDialog;

    // Highlights the selected day among the first seven days of the calendar strip.
    private void resetDayViews() {
        // All seven highlight backgrounds are hidden first, so after the loop at most the matching
        // day stays highlighted and a previous selection does not linger.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        // Labels go back to black so that only the newly matched day turns white.
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));

        // dayEvents.get(i) sits outside any try, so a list with fewer than seven entries throws
        // IndexOutOfBoundsException here. Dashes are stripped from selectedDate so a dashed form
        // matches the undashed DayEvent date, and if two entries share that date both get
        // highlighted.
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-","").equals(dayEvents.get(i).getDate())) {
                switch (i) {
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        // The event dot is made INVISIBLE rather than GONE, so it keeps its layout
                        // space while the round background sits behind the white label.
                        mDot1.setVisibility(View.INVISIBLE);
                        // An expired day gets the yellow background and any other day the blue
                        // one. Any exception from isExpire falls back to blue, so the highlight is
                        // always drawn once the day matches.
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Cases 1 to 6 repeat case 0 for background, label and dot views two to seven.
                    // Index i selects which of the separately named views to change, because they
                    // are not held in an array.
                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);
                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {

                            if (dayEvents.get(i).isExpire()) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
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

                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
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
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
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
                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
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
                            if (dayEvents.get(i).isExpire() ) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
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
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        }catch (Exception e){
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                }
            }
        }
    }


    /**
     * Channel sent with every playback request. As an int field it is 0 until assigned.
     */
    int channel;

    // Joins the serial numbers of the given devices with commas and requests their videos.
    private void queryDevices(String deviceId, List<Device> deviceList, boolean playback) {
        // Only the first serial is appended without a comma, so serials A, B and C become "A,B,C".
        // An empty list yields an empty string, which is still sent. If the first serial is empty
        // the builder stays empty, and the next serial is also appended without a comma.
        StringBuilder list = new StringBuilder();
        for (Device device : deviceList) {
            if ("".equals(list.toString())) {
                list.append(device.getSn());
            } else {
                list.append("," + device.getSn());
            }
        }

        // The deviceId parameter shadows the field of the same name, and requestVideos is what
        // stores it.
        requestVideos(deviceId, list.toString(), playback);
    }


    /**
     * Does nothing unless dayEvents2 holds exactly fourteen entries. With any other size the
     * labels, dots and updateDayViews are all left untouched.
     */
    private void showDayEvents() {
        if (dayEvents2.size() == 14) {
            // Characters 6 and 7 of the date give the day. Integer.parseInt drops a leading zero,
            // so "05" is shown as 5, and a date shorter than eight characters or not numeric
            // throws here, outside any try.
            mDayTV1.setText(""+ Integer.parseInt(dayEvents2.get(0).getDate().substring(6,8)));
            // Dots are only ever made visible here, never hidden, so a dot shown by an earlier
            // call stays visible for a day whose count has since dropped to zero.
            if (dayEvents2.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                try {
                    // Only the first day checks that the first device's free-service flag equals 1
                    // before using the expiry colour. With any other flag value it is always blue.
                    if (devices.get(0).getIsFreeService() == 1) {
                        if (dayEvents2.get(0).isExpire()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    } else {
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Days two to fourteen use the expiry colour directly, without the free-service check
            // applied to day one.
            mDayTV2.setText(""+ Integer.parseInt(dayEvents2.get(1).getDate().substring(6,8)));
            if (dayEvents2.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(1).isExpire()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText(""+ Integer.parseInt(dayEvents2.get(2).getDate().substring(6,8)));
            if (dayEvents2.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(2).isExpire()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText(""+ Integer.parseInt(dayEvents2.get(3).getDate().substring(6,8)));
            if (dayEvents2.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(3).isExpire()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText(""+ Integer.parseInt(dayEvents2.get(4).getDate().substring(6,8)));
            if (dayEvents2.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(4).isExpire()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText(""+ Integer.parseInt(dayEvents2.get(5).getDate().substring(6,8)));
            if (dayEvents2.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(5).isExpire()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText(""+ Integer.parseInt(dayEvents2.get(6).getDate().substring(6,8)));
            if (dayEvents2.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(6).isExpire()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            // Days eight to fourteen get labels and dots but have no highlight background views,
            // which is why resetDayViews covers only the first seven.
            mDayTV8.setText(""+ Integer.parseInt(dayEvents2.get(7).getDate().substring(6,8)));
            if (dayEvents2.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(7).isExpire()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV9.setText(""+ Integer.parseInt(dayEvents2.get(8).getDate().substring(6,8)));
            if (dayEvents2.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(8).isExpire()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV10.setText(""+ Integer.parseInt(dayEvents2.get(9).getDate().substring(6,8)));
            if (dayEvents2.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(9).isExpire()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV11.setText(""+ Integer.parseInt(dayEvents2.get(10).getDate().substring(6,8)));
            if (dayEvents2.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(10).isExpire()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV12.setText(""+ Integer.parseInt(dayEvents2.get(11).getDate().substring(6,8)));
            if (dayEvents2.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(11).isExpire()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV13.setText(""+ Integer.parseInt(dayEvents2.get(12).getDate().substring(6,8)));
            if (dayEvents2.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(12).isExpire()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV14.setText(""+ Integer.parseInt(dayEvents2.get(13).getDate().substring(6,8)));
            if (dayEvents2.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (dayEvents2.get(13).isExpire()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            // Runs only after all fourteen labels and dots are set, so updateDayViews sees the
            // finished strip.
            updateDayViews();
        }

    }

    /**
     * Page index of the playback request. Every new request starts it again at 1.
     */
    int currentIndex;

    /**
     * Starts one playback request for the given device id and serial string. The playback flag is
     * not sent to the server and is only carried through to the response handler.
     */
    private void requestVideos(String deviceId, String deviceSn, boolean playback) {
        // The id, page index and serial are stored before the asynchronous call, so the response
        // handler and later requests can read the values this request used.
        this.deviceId = deviceId;
        this.currentIndex = 1;
        this.deviceSn = deviceSn;
        // Clears any toast still showing before a new request begins.
        ToastUtils.cancelToast();
        // Keeps a named reference to the activity for the callback lambda, which passes the
        // captured playback flag together with the server's code and result to
        // postHistoryResponse.
        Historical2VideosForPlayOnline online = this;
        // Sends the stored currentIndex and the channel field together with the ids.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, deviceId, deviceSn, currentIndex, channel, (code, result) -> online.postHistoryResponse(playback, code, result));
    }


    /**
     * Seven round highlight backgrounds, one for each of the first seven days of the strip.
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

    /**
     * Fourteen day labels, declared out of numeric order. The bound id, not the order here,
     * decides which label each field is.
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
     * Fourteen event dots, shown by showDayEvents and hidden under the highlight by resetDayViews.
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


}
