/*
 * Builds a strip of day cells ending today, marks the selected day, and gets storage credentials
 * before a recorded message is played. buildDayList makes 7 or 14 DayEvent cells, depending on
 * isDragging, and hands them to a refresh method. updateDayBackgrounds then reads twoWeekEvents to
 * highlight the cell that matches selectedDate. resetDateViews collapses the calendar, clears the
 * loaded messages and starts loading the chosen day, while refreshDateLabels writes a year/month
 * title instead. loadAccessToken puts credentials into static ApiUrls fields, from the server or
 * from the preference cache, before it calls playHistoricalMsg, so playback always comes after
 * those fields are set.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.BaseActivity;
import util.PrefsUtil;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dravivia.garmelix.R;
import app.doorbell.history.HistoryTsMuxer;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.LoadingDialog;
import java.util.ArrayList;
import java.util.List;

import app.adapter.HistoricalMsgAdapter;
import app.adapter.DeviceFilterAdapter;

import app.api.ServerApi;
import app.api.ValueListener;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.DevicesPresenter2;

/**
 * Registers itself as the listener for message actions from HistoricalMsgAdapter, device
 * selections from DeviceFilterAdapter and events from HistoryTsMuxer.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    public final String timeString;
    /**
     * True while the month calendar panel is open; resetDateViews sets it back to false when it
     * collapses the panel.
     */
    boolean calendarExpanded;
    /**
     * The seven cells that buildDayList builds when isDragging is false, oldest first with today
     * last.
     */
    List<DayEvent> weekEvents;
    /**
     * The chosen day with dash separators. resetDateViews shows it with slashes and passes it to
     * startPlayback with the dashes removed, and updateDayBackgrounds compares the dash-free form
     * with each DayEvent date.
     */
    private String selectedDate;
    /**
     * Year and month printed as they are by refreshDateLabels, with a leading zero added only when
     * the month is below 10.
     */
    int currentYear;
    int currentMonth;
    private List<Device> devices;
    /**
     * Both lists are emptied together by resetDateViews before a new day is requested.
     */
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> dayMsgs;
    private DevicesPresenter2 devicesPresenter;
    private DevicesPresenter2.Listener devicesListener;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    /**
     * First-week labels: day_1 to day_7 pair by position with the day_bg views, dot_1 to dot_7 and
     * twoWeekEvents indices 0 to 6.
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
    /**
     * mDayBG1 binds day_bg, with no numeric suffix, unlike the other thirteen highlights.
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
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    /**
     * Per-day markers; updateDayBackgrounds hides the one under the selected cell.
     */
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
     * Second-week highlights for indices 7 to 13; mDayBG8 binds day_bg8, without the underscore
     * the others use.
     */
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
    /**
     * Second-week labels, paired with twoWeekEvents indices 7 to 13.
     */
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
    /**
     * Month navigation arrows, made invisible whenever resetDateViews collapses the calendar.
     */
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    /**
     * First row of days, always made visible by resetDateViews.
     */
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    /**
     * Second row of days, which resetDateViews reveals only when isDragging is true.
     */
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;
    /**
     * Chooses the 14-day strip (true) or the 7-day strip (false) in buildDayList, and whether
     * resetDateViews shows daysViews2.
     */
    boolean isDragging;
    /**
     * Fourteen cells, where index 0 is thirteen days ago and index 13 is today.
     * updateDayBackgrounds reads all fourteen, so buildDayList must have run with isDragging true
     * before it.
     */
    List<DayEvent> twoWeekEvents;


    /**
     * 加载AccessToken
     */
    private void loadAccessToken(final HistoricalMsg msg) {
        // When ToastUtils.isRecordExpired reports true for msg, fresh credentials are requested
        // from the server; otherwise the JSON cached under the same key is reused. Both paths end
        // in playHistoricalMsg, except when the server answers with a nonzero code, in which case
        // nothing is played.
        if (ToastUtils.isRecordExpired(msg, this)) {
            // The OSS source id is turned into a String by concatenating it onto an empty string.
            ServerApi.Companion.getInstance().getOssFileUrl(this, msg.getEndpoint(), "" + msg.getOssFromId(), new ValueListener() {
                @Override
                public void onChange(int code, @org.jetbrains.annotations.Nullable Object obj) {
                    // Only code 0 is handled; any other code leaves the cache and ApiUrls
                    // untouched and does not start playback.
                    if (code == 0) {
                        try {
                            // Each of the four values below defaults to an empty string when its
                            // key is missing, so a partial response still writes a record with all
                            // four keys.
                            JSONObject content = ((JSONObject) obj).getJSONObject("content");
                            if (content != null) {
                                String accessKeyId = "";
                                if (content.has("AccessKeyId")) {
                                    accessKeyId = content.get("AccessKeyId").toString();
                                }
                                String accessKeySecret = "";
                                if (content.has("AccessKeySecret")) {
                                    accessKeySecret = content.get("AccessKeySecret").toString();
                                }
                                String expiration = "";
                                if (content.has("Expiration")) {
                                    expiration = content.get("Expiration").toString();
                                }
                                String securityToken = "";
                                if (content.has("SecurityToken")) {
                                    securityToken = content.get("SecurityToken").toString();
                                }
                                // Turns the UTC text form of the expiration into the long returned
                                // by parseTimestamp. The cached Expiration is therefore a number,
                                // while the other three values stay strings.
                                long temp = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject cacheObj = new JSONObject();
                                cacheObj.put("AccessKeyId", accessKeyId);
                                cacheObj.put("AccessKeySecret", accessKeySecret);
                                cacheObj.put("Expiration", temp);
                                cacheObj.put("SecurityToken", securityToken);
                                // cached per device, endpoint and OSS source
                                PrefsUtil.putString2(HistoricalVideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), cacheObj.toString());
                                // These are process-wide static fields, so the message loaded most
                                // recently decides the values that every later reader sees.
                                ApiUrls.sessionToken = accessKeyId;
                                ApiUrls.userId = accessKeySecret;
                                ApiUrls.deviceId = securityToken;
                            }
                        } catch (Exception e) {

                        }
                        // Runs even when the parsing above threw, because the catch is empty and
                        // this call sits after it. Posting to the UI thread makes playback start
                        // on the main thread whatever thread delivered the callback.
                        runOnUiThread(() -> playAfterToken(msg));
                    }
                }

                // Lives inside the listener only so the posted lambda can forward msg; it does
                // nothing but delegate to playHistoricalMsg.
                private void playAfterToken(final HistoricalMsg msg) {
                    playHistoricalMsg(msg);
                }
            });
        } else {
            // When nothing is stored the default is an empty string, which org.json rejects with
            // JSONException. The catch then skips the assignments and playback goes ahead with
            // whatever ApiUrls already holds.
            String tmp = PrefsUtil.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject cacheObj = new JSONObject(tmp);
                // Only the three credential strings are restored here; the cached Expiration is
                // not read back.
                String accessKeyId = "";
                if (cacheObj.has("AccessKeyId")) {
                    accessKeyId = cacheObj.getString("AccessKeyId");
                }
                String accessKeySecret = "";
                if (cacheObj.has("AccessKeySecret")) {
                    accessKeySecret = cacheObj.getString("AccessKeySecret");
                }
                String securityToken = "";
                if (cacheObj.has("SecurityToken")) {
                    securityToken = cacheObj.getString("SecurityToken");
                }

                ApiUrls.sessionToken = accessKeyId;
                ApiUrls.userId = accessKeySecret;
                ApiUrls.deviceId = securityToken;
            } catch (JSONException e) {

            }
            // Called directly on the current thread, unlike the server branch, which posts to the
            // UI thread.
            playHistoricalMsg(msg);
        }
    }


    /**
     * Shows the picked day, collapses the calendar and starts loading that day. A selectedDate in
     * year-month-day form is displayed with slashes and sent to startPlayback with no separators;
     * it must be non-null, since replace is called on it straight away.
     */
    private void resetDateViews() {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        // The old day's messages are cleared before the loading dialog and the new request, so
        // results from two days never mix.
        allMessages.clear();
        dayMsgs.clear();
        LoadingDialog.show(this,R.string.loading);
        daysViews.setVisibility(View.VISIBLE);
        // Outside the 14-day mode, daysViews2 keeps whatever visibility it already had.
        if (isDragging) {
            daysViews2.setVisibility(View.VISIBLE);
        }
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarExpanded = false;
        // Passes the dash-free date, the current device list and false.
        startPlayback(selectedDate.replace("-", ""), devices, false);
    }


    /**
     * Writes the same year/month string into three labels, replacing the day text that
     * resetDateViews put in mDateTitle and mVideoDate. For example, month 3 becomes "/03" after
     * the year and month 11 becomes "/11".
     */
    private void refreshDateLabels() {
        if (currentMonth < 10) {
            mCalendarDate.setText(currentYear + "/" + "0" + currentMonth);
            mDateTitle.setText(currentYear + "/" + "0" + currentMonth);
            mVideoDate.setText(currentYear + "/" + "0" + currentMonth);
        } else {
            mCalendarDate.setText(currentYear + "/" + currentMonth);
            mDateTitle.setText(currentYear + "/" + currentMonth);
            mVideoDate.setText(currentYear + "/" + currentMonth);
        }
    }

    /**
     * First returns all fourteen cells to the unselected look (hidden highlight, black text), so
     * an earlier selection does not remain. Precondition: twoWeekEvents holds at least fourteen
     * entries.
     */
    private void updateDayBackgrounds() {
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

        // An empty selectedDate highlights nothing. Otherwise every cell whose date equals the
        // dash-free selectedDate is marked, so DayEvent dates must use the same separator-free
        // form.
        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(twoWeekEvents.get(i).getDate())) {
                switch (i) {
                    // Each case shows the highlight, turns the text white and hides the dot for
                    // that index; the reset block above leaves dots as they were.
                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        mDot1.setVisibility(View.INVISIBLE);
                        // Yellow for a day whose DayEvent reports isExpire, blue otherwise; any
                        // exception from the check falls back to blue.
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Cases 7 to 13 repeat the same steps on the second-week views, mDayBG8 to
                    // mDayBG14, mDayTV8 to mDayTV14 and mDot8 to mDot14.
                    case 7:
                        mDayBG8.setVisibility(View.VISIBLE);
                        mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                        mDot8.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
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
                            if (twoWeekEvents.get(i).isExpire()) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                        }
                        break;
                    // Index 13 is the last cell built by buildDayList, which is today.
                    case 13:
                        mDayBG14.setVisibility(View.VISIBLE);
                        mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                        mDot14.setVisibility(View.INVISIBLE);
                        try {
                            if (twoWeekEvents.get(i).isExpire()) {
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

    /**
     * 构建全部天数
     */
    private void buildDayList() {
        // Posted to the UI thread because the refresh methods update views, so this method can be
        // called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read once, so every cell counts back from the same instant.
                long curTime = System.currentTimeMillis();
                if (isDragging) {
                    // A new list replaces the old one instead of clearing it, so any other holder
                    // of the previous list keeps it unchanged.
                    twoWeekEvents = new ArrayList<>();
                } else {
                    weekEvents = new ArrayList<>();
                }
                // Counts down so the list comes out oldest first. With 14 cells, i = 14 gives an
                // offset of 13 days, stored at index 0, and i = 1 gives today, stored at index 13.
                for (int i = isDragging ? 14 : 7; i > 0; i--) {
                    // The offset is computed in int: the largest, 13 × 86,400,000 = 1,123,200,000,
                    // is below 2,147,483,647, so it cannot overflow, and it widens to long when
                    // subtracted from curTime.
                    String dateStr = ToastUtils.formatDate(curTime - (i - 1) * 24 * 60 * 60 * 1000);
                    DayEvent dayEvent = new DayEvent();
                    dayEvent.setDate(dateStr);
                    // Every cell starts with a count of zero.
                    dayEvent.setCount(0);
                    if (isDragging) {
                        twoWeekEvents.add(dayEvent);
                    } else {
                        weekEvents.add(dayEvent);
                    }
                }
                // The refresh runs only after the whole list is built, so the views never see a
                // partial strip.
                if (isDragging) {
                    refreshTwoWeekDays();
                } else {
                    refreshWeekDays();
                }
            }
        });
    }
}
