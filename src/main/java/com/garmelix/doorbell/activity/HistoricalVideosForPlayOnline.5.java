/*
 * An activity that shows a calendar with marked days and a strip of seven or fourteen day cells
 * with event dots, and requests recordings from the server for a set of devices. Device serial
 * numbers are joined into one comma-separated string and sent through ServerApi, whose
 * ValueListener callbacks fill dateStrings and move calendar updates onto the UI thread. A
 * playback query starts at page 1 in startPlaybackRequest, which saves the date, serials and page
 * in fields; setPlaybackMode reuses those fields to fetch other pages, so it must run after that
 * first request. adjustVideoLayout sizes the surface, placeholder image and overlay to the video's
 * aspect ratio. The handler hides the play controls three seconds after they are shown, but only
 * while playing is true.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceFilterAdapter;
import app.adapter.HistoricalMsgAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.controller.HistoryController;
import app.doorbell.history.HistoryTsMuxer;
import app.model.HistoryEntry;
import app.util.BaseActivity;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the message adapter, the device filter adapter and
 * HistoryTsMuxer, so this activity receives their callbacks directly.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * Year and month that loadCalendarDays combines into a yyyyMM query, with the month
     * zero-padded to two digits.
     */
    int currentYear;
    int currentMonth;
    /**
     * Given the video's fixed buffer size in adjustVideoLayout when not null; the second holder is
     * resized only when the first device reports dual camera.
     */
    SurfaceHolder surfaceHolder;
    SurfaceHolder surfaceHolder2;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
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
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    /**
     * Runs hideControlsTask after a delay; showControlsAutoHide removes any pending run before
     * posting a new one.
     */
    Handler handler;
    int currentIndex;
    /**
     * Passed unchanged to every getPlaybackUrlV2 call, for both the first page and later pages.
     */
    int retryCount;
    /**
     * Controls auto-hide: when false, showControlsAutoHide leaves the controls on screen with no
     * timer.
     */
    boolean playing;
    /**
     * Element 0 sets the dual camera surface size and the first day's dot colour, so this list
     * must be non-empty before adjustVideoLayout runs.
     */
    private List<Device> devices;
    private List<HistoryEntry> historyEntries;
    private HistoryController historyController;
    /**
     * Days with records as yyyy-MM-dd strings, in the same order as the colour array given to the
     * calendar; cleared before each month query.
     */
    List<String> dateStrings;
    /**
     * Last video size passed to adjustVideoLayout, stored even when that call returns early.
     */
    int videoWidth;
    int videoHeight;
    private Runnable hideControlsTask;
    /**
     * Must hold exactly seven entries (fourteen for twoWeekEvents), or the refresh methods do
     * nothing; each date is yyyyMMdd, and characters 6 to 8 give the day.
     */
    List<DayEvent> weekEvents;
    List<DayEvent> twoWeekEvents;
    /**
     * Date, comma-joined serials and page of the current playback query, set by
     * startPlaybackRequest and reused by setPlaybackMode.
     */
    String currentDate2;
    String deviceSns;
    int pageIndex2;

    /**
     * Cells per week row; the two-week strip uses twice this, fourteen cells.
     */
    private static final int TOTAL = 7;

    /**
     * Scales the video to fit inside the window without cropping, keeping its aspect ratio, and
     * gives the surface, placeholder image and drawing overlay that same size.
     */
    private void adjustVideoLayout(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // A 0x0 size (video size not known yet) returns here, which also avoids dividing by a zero
        // height below.
        if (this.videoWidth * this.videoHeight <= 1) {
            return;
        }
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can report sizes that do not match the current orientation, so they are
        // swapped: in portrait, 1920x1080 becomes 1080x1920.
        if ((width > height && isPortrait) || (width < height && !isPortrait)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        float videoAspectRatio = this.videoWidth / (float) this.videoHeight;
        float windowAspectRatio = width / (float) height;
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }

        // devices.get(0) has no guard here, so an empty device list throws at this point.
        if (devices.get(0).getDualcamera() == 1) {
            SurfaceHolder surfaceHolder2 = this.surfaceHolder2;
            if (surfaceHolder2 != null) {
                surfaceHolder2.setFixedSize(this.videoWidth, this.videoHeight);
            }
        }
        // A window narrower than the video keeps full width and shrinks height; for example, a
        // 1920x1080 video (ratio 1.78) in a 1080x1920 window (ratio 0.56) becomes 1080x607. A
        // 2400x1080 window (ratio 2.22) instead keeps height and gets width 1080*1.78, about 1920.
        if (windowAspectRatio < videoAspectRatio) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        ViewGroup.LayoutParams params = mSF.getLayoutParams();
        params.width = width;
        params.height = height;
        mSF.setLayoutParams(params);
        mSF.invalidate();

        // The placeholder image gets the same params object as the surface, so it covers exactly
        // the same area.
        mImageViewPlayImg.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = mSurfaceViewDrawShape.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceViewDrawShape.setLayoutParams(layoutParams);
        mSurfaceViewDrawShape.invalidate();
    }

    @SuppressLint("SetTextI18n")
    private void refreshTwoWeekDays() {
        if (twoWeekEvents.size() != TOTAL * 2) {
            return;
        }

        // 处理第1天
        mDayTV1.setText(Integer.parseInt(twoWeekEvents.get(0).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(0).getCount() > 0) {
            mDot1.setVisibility(View.VISIBLE);
            try {
                // Only the first cell checks free service: it turns yellow only when the device is
                // on free service and the day has expired. Any exception, such as an empty device
                // list, falls back to blue.
                if (devices.get(0).getIsFreeService() == 1) {
                    if (twoWeekEvents.get(0).isExpire()) {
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

        // 处理第2天
        mDayTV2.setText(Integer.parseInt(twoWeekEvents.get(1).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(1).getCount() > 0) {
            mDot2.setVisibility(View.VISIBLE);
            try {
                // From the second cell on, the dot is yellow whenever the day has expired, with no
                // free service check, and blue on any exception.
                if (twoWeekEvents.get(1).isExpire()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第3天
        mDayTV3.setText(Integer.parseInt(twoWeekEvents.get(2).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(2).getCount() > 0) {
            mDot3.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(2).isExpire()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第4天
        mDayTV4.setText(Integer.parseInt(twoWeekEvents.get(3).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(3).getCount() > 0) {
            mDot4.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(3).isExpire()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第5天
        mDayTV5.setText(Integer.parseInt(twoWeekEvents.get(4).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(4).getCount() > 0) {
            mDot5.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(4).isExpire()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第6天
        mDayTV6.setText(Integer.parseInt(twoWeekEvents.get(5).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(5).getCount() > 0) {
            mDot6.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(5).isExpire()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第7天
        mDayTV7.setText(Integer.parseInt(twoWeekEvents.get(6).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(6).getCount() > 0) {
            mDot7.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(6).isExpire()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第8天
        mDayTV8.setText(Integer.parseInt(twoWeekEvents.get(7).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(7).getCount() > 0) {
            mDot8.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(7).isExpire()) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第9天
        mDayTV9.setText(Integer.parseInt(twoWeekEvents.get(8).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(8).getCount() > 0) {
            mDot9.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(8).isExpire()) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第10天
        mDayTV10.setText(Integer.parseInt(twoWeekEvents.get(9).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(9).getCount() > 0) {
            mDot10.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(9).isExpire()) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第11天
        mDayTV11.setText(Integer.parseInt(twoWeekEvents.get(10).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(10).getCount() > 0) {
            mDot11.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(10).isExpire()) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第12天
        mDayTV12.setText(Integer.parseInt(twoWeekEvents.get(11).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(11).getCount() > 0) {
            mDot12.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(11).isExpire()) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第13天
        mDayTV13.setText(Integer.parseInt(twoWeekEvents.get(12).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(12).getCount() > 0) {
            mDot13.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(12).isExpire()) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第14天
        mDayTV14.setText(Integer.parseInt(twoWeekEvents.get(13).getDate().substring(6, 8)) + "");
        if (twoWeekEvents.get(13).getCount() > 0) {
            mDot14.setVisibility(View.VISIBLE);
            try {
                if (twoWeekEvents.get(13).isExpire()) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }catch (Exception e){
                mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }

        }

        // Called only after all fourteen cells are filled, and skipped when the size check fails
        // at the top.
        updateDayBackgrounds();
    }

    /**
     * Asks the server for the notification details of one date; the result goes to
     * onNewEventReceived.
     */
    private void requestRecordList(String date) {
        ServerApi.Companion.getInstance().getNotificationDetail(this, date, this::onNewEventReceived);
    }

    @SuppressLint("SetTextI18n")
    private void refreshWeekDays() {
        if (weekEvents.size() != TOTAL) {
            return;
        }

        // 处理第1天
        mDayTV1.setText(Integer.parseInt(weekEvents.get(0).getDate().substring(6, 8)) + "");
        if (weekEvents.get(0).getCount() > 0) {
            mDot1.setVisibility(View.VISIBLE);
            if (weekEvents.get(0).isExpire()) {
                mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第2天
        mDayTV2.setText(Integer.parseInt(weekEvents.get(1).getDate().substring(6, 8)) + "");
        if (weekEvents.get(1).getCount() > 0) {
            mDot2.setVisibility(View.VISIBLE);
            if (weekEvents.get(1).isExpire()) {
                mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第3天
        mDayTV3.setText(Integer.parseInt(weekEvents.get(2).getDate().substring(6, 8)) + "");
        if (weekEvents.get(2).getCount() > 0) {
            mDot3.setVisibility(View.VISIBLE);
            if (weekEvents.get(2).isExpire()) {
                mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第4天
        mDayTV4.setText(Integer.parseInt(weekEvents.get(3).getDate().substring(6, 8)) + "");
        if (weekEvents.get(3).getCount() > 0) {
            mDot4.setVisibility(View.VISIBLE);
            if (weekEvents.get(3).isExpire()) {
                mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第5天
        mDayTV5.setText(Integer.parseInt(weekEvents.get(4).getDate().substring(6, 8)) + "");
        if (weekEvents.get(4).getCount() > 0) {
            mDot5.setVisibility(View.VISIBLE);
            if (weekEvents.get(4).isExpire()) {
                mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第6天
        mDayTV6.setText(Integer.parseInt(weekEvents.get(5).getDate().substring(6, 8)) + "");
        if (weekEvents.get(5).getCount() > 0) {
            mDot6.setVisibility(View.VISIBLE);
            if (weekEvents.get(5).isExpire()) {
                mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        // 处理第7天
        mDayTV7.setText(Integer.parseInt(weekEvents.get(6).getDate().substring(6, 8)) + "");
        if (weekEvents.get(6).getCount() > 0) {
            mDot7.setVisibility(View.VISIBLE);
            if (weekEvents.get(6).isExpire()) {
                mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
            } else {
                mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
            }
        }

        updateDayViews();
    }

    /**
     * Clears the calendar marks, then asks the server which days of currentYear/currentMonth have
     * records for the given devices, and marks those days once the reply arrives.
     */
    private void loadCalendarDays(List<Device> devices1) {
        String currentDate = "" + currentYear;
        // Pads the month to two digits: 2024 and 3 give "202403", while 2024 and 11 give "202411".
        if (currentMonth < 10) {
            currentDate += "0" + currentMonth;
        } else {
            currentDate += currentMonth;
        }

        // Marks are cleared before the request, so a failed or non-zero reply leaves the calendar
        // blank rather than showing the previous month.
        dateStrings.clear();
        mCalendar.clearMarks();
        StringBuilder instList2 = new StringBuilder();
        for (Device deviceItem : devices1) {
            // Joins serials without a leading comma: serials A1 and B2 give "A1,B2", and an empty
            // device list gives "".
            if ("".equals(instList2.toString())) {
                instList2.append(deviceItem.getSn());
            } else {
                instList2.append("," + deviceItem.getSn());
            }
        }

        ServerApi.Companion.getInstance().getDayRecords(this, currentDate, instList2.toString(), new ValueListener() {
            @Override
            public void onChange(int code, @org.jetbrains.annotations.Nullable Object o) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) o;
                        List<String> expList = new ArrayList<>();
                        // getJSONArray throws when a key is missing, so a reply without "exp"
                        // stops before "normal" is read; the catch only prints it and no marks are
                        // set.
                        JSONObject jsonObject2 = jsonObject.getJSONObject("content");

                        JSONArray jsonArray2 = jsonObject2.getJSONArray("exp");
                        if (jsonArray2 != null && jsonArray2.length() > 0) {
                            for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                                expList.add(jsonArray2.getString(i2));
                            }
                        }

                        JSONArray jsonArray = jsonObject2.getJSONArray("normal");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int[] colorData = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String dayTag = jsonArray.getString(i);
                                // Turns an eight-digit tag into dashed form: "20240305" becomes
                                // "2024-03-05". Only JSONException is caught, so a shorter tag
                                // throws out of the callback.
                                String dayTag2 = dayTag.substring(0, 4) + "-" + dayTag.substring(4, 6) + "-" + dayTag.substring(6, 8);
                                dateStrings.add(dayTag2);
                                // Colour 0 marks a day that is also listed under "exp" and 1 a
                                // normal day; index i lines up with the i-th string added to
                                // dateStrings because that list was cleared first.
                                if (expList.contains(dayTag)) {
                                    colorData[i] = 0;
                                } else {
                                    colorData[i] = 1;
                                }
                            }

                            // The calendar is a view, so marking happens on the UI thread; an
                            // empty "normal" array skips this and the calendar stays cleared.
                            runOnUiThread(() -> updateCalendarMarks(colorData));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void updateCalendarMarks(int[] colorData) {
                mCalendar.markDaysWithCounts(dateStrings, colorData);
            }
        });
    }

    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * Joins the checked devices' serials the same way loadCalendarDays does and starts a
     * first-page playback request; getLast is passed through to the response handler.
     */
    private void startPlayback(String dateString, List<Device> checked, boolean getLast) {
        StringBuilder instList2 = new StringBuilder();
        for (Device deviceItem : checked) {
            if ("".equals(instList2.toString())) {
                instList2.append(deviceItem.getSn());
            } else {
                instList2.append("," + deviceItem.getSn());
            }
        }
        startPlaybackRequest(dateString, instList2.toString(), getLast);
    }

    private void showPlayControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new playback query: it saves the date and serials, resets the page to 1 and
     * requests that page. The reply goes to postVideoListResponse along with getLast.
     */
    private void startPlaybackRequest(String dateString, String deviceSn, boolean getLast) {
        currentDate2 = dateString;
        pageIndex2 = 1;
        deviceSns = deviceSn;
        // Cancels any toast still on screen before the request, so an old message does not stay up
        // during the new query.
        ToastUtils.cancelToast();
        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, dateString, deviceSn, pageIndex2, retryCount, (code, o) -> {
            postVideoListResponse(getLast, code, o);
        });
    }

    /**
     * Shows the controls and restarts the hide timer. Calls at 0s and 2s hide them at 5s, because
     * the earlier pending task is removed first. When not playing, no timer is posted and the
     * controls stay up.
     */
    private void showControlsAutoHide() {
        showPlayControls();
        handler.removeCallbacks(hideControlsTask);
        if (playing) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Fetches a given page of the current query using the date and serials saved by
     * startPlaybackRequest, so that method must have run first. Replies go to postVideoListResult,
     * not to the first-page handler.
     */
    private void setPlaybackMode(int pagePosition) {
        pageIndex2 = pagePosition;

        ServerApi.Companion.getInstance().getPlaybackUrlV2(this, currentDate2, deviceSns, pageIndex2 , retryCount, (code, o) -> {
            postVideoListResult(code, o);
        });
    }

}
