/*
 * Shows a device's recorded videos for one day: server JSON responses become HistoricalMsg
 * records, TimelineItem segments drawn on a time ruler, and a parallel list of time labels that
 * maps the ruler cursor back to a list row. The post* methods move work onto the UI thread before
 * the handle* methods touch views and shared lists. A day response also resets the calendar
 * selection, while a video list response appends to the same lists. After a day response, storage
 * credentials for the first record are either fetched again or read from preferences, then copied
 * into static ApiUrls fields. Moving the ruler cursor selects and scrolls to the matching list
 * row.
 */
package com.garmelix.doorbell.activity;

import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;
import app.billing.DevicesPresenter2;
import app.doorbell.history.HistoryTsMuxer;
import app.timeline.TimelineItem;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sku.list.CloudSegment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the legacy history list, the device filter and the TS muxer, so those
 * components call back into this activity.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    /**
     * Set to true by onCursorTimeChanged when the cursor lands on a record while cursorFollowsList
     * is false. Cleared whenever a response reloads the ruler data.
     */
    private boolean cursorSyncPaused;
    LinearLayoutManager layoutManager;
    LegacyHistoryAdapter adapter;
    private String lastDeviceSn;
    /**
     * A negative value, together with a non-empty currentVideoUrl, makes both response handlers
     * issue one extra requestHistoricalVideos call.
     */
    int playIndex;
    String currentVideoUrl;
    HistoryTsMuxer tsMuxer;
    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;
    private Timer timer;
    private TimerTask hideControlsTask;
    private int calendarYear;
    private int calendarMonth;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    DownloadMsgAdapter downloadAdapter;
    /**
     * Volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    private volatile boolean threadRunning;
    AudioTrack audioTrack;
    private boolean cursorFollowsList;
    public final String logTag2;
    Handler handler;
    Handler backgroundHandler;
    int playState;
    int seekPosition;
    int screenWidth;
    int screenHeight;
    long playStartTime;
    int retryCount;
    boolean isFullScreen;
    boolean editMode;
    boolean playing;
    boolean isMuted;
    private List<Device> devices;
    /**
     * Every parsed, non-null record from all responses. It is cleared only when a day response
     * asks to replace the existing data.
     */
    private List<HistoricalMsg> allMsgs;
    private List<HistoricalMsg> historicalMsgs2;
    private TypeMode currentMode;
    /**
     * Ruler segments. Each JSON item adds one entry here and one in dateKeys, so the same index
     * addresses both lists.
     */
    private ArrayList<TimelineItem> coverItems;
    boolean isCalendarReady;
    boolean isSelectAllMode;
    private SimpleDateFormat fullDateTimeFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat2;
    private SimpleDateFormat compactDateFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;
    private SimpleDateFormat secondFormat;
    SimpleDateFormat cursorFormat;
    /**
     * Time labels from getTimePopular, in the same order as coverItems. onCursorTimeChanged finds
     * a cursor position by an exact string match against these labels.
     */
    private final ArrayList<String> dateKeys;
    /**
     * Start time of the segment the cursor was last parked on or moved away from.
     */
    private long cursorLimitTime;
    private int cursorIndex;
    private boolean cursorOutOfRange;
    /**
     * Row last highlighted from the cursor. It is clamped with Math.min before indexing, because
     * the list and the ruler can have different lengths.
     */
    private int lastClickIndex;
    /**
     * Trial cloud storage plans from the latest successful response. Both handlers clear the list
     * before refilling it.
     */
    ArrayList<CloudSegment> cloudPlans;
    /**
     * Holds the plain price of the last plan that also carried price2.
     */
    String originalPrice;
    List<DayEvent> dayEvents2;
    float cursorRatio;
    float pinchScale;
    private long lastTickTime;
    boolean initialized;
    private DevicesPresenter2.DevicesView cloudListener;
    int totalCount;

    /**
     * Handles a day query. It dismisses the progress dialog during the initial load, parses the
     * count, date, items and trial plans, and may trigger one follow-up video request. It then
     * loads storage credentials for the first record. clearExisting decides whether allMsgs (and,
     * on an empty result, historicalMsgs2) are emptied first.
     */
    private void handleHistoryResponse(int resultCode, Object data, boolean clearExisting) {
        // The progress dialog is dismissed only while the screen is still loading for the first
        // time, that is, while initialized or isCalendarReady is false.
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
        // A non-zero result code leaves every list and view as it was.
        if (resultCode != 0) {
            return;
        }
        try {
            JSONObject content = ((JSONObject) data).getJSONObject("content");
            if (content != null && content.has("item_count")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored so other code can read the server's total, which may differ
                            // from the number of items in this page.
                            Historical2VideosForPlayOnline.this.totalCount = content.getInt("item_count");
                            Historical2VideosForPlayOnline.this.mVideoCount.setText(String.format(Historical2VideosForPlayOnline.this.getResources().getString(R.string.his_video_count), Integer.valueOf(Historical2VideosForPlayOnline.this.totalCount)));
                        } catch (JSONException unused) {
                        }
                    }
                });
            }
            // Runs before any item is added, so a replacing query never mixes old and new records.
            if (clearExisting) {
                allMsgs.clear();
            }
            if (content.has("item_date")) {
                // item_date arrives as a number. It is turned into text and parsed with
                // compactDateFormat, then shown as the title.
                Date date = compactDateFormat.parse(String.valueOf(content.getLong("item_date")));
                String formattedDate = dateFormat.format(date);
                binding.mediaTitleText.setText(formattedDate);
                lastDeviceSn = formattedDate.replace("-", "");

                // 把当前查询的日期同步为日历控件的选中日期
                String simpleTime = SignCalendar.selectedDate = dateFormat2.format(date);
                try {
                    Date date3 = dateFormat2.parse(simpleTime);
                    // Date.getYear counts from 1900 and getMonth counts from zero. A month index
                    // of 0 therefore becomes calendarMonth 1.
                    int i4 = date3.getYear() + 1900;
                    int i5 = date3.getMonth() + 1;
                    calendarYear = i4;
                    calendarMonth = i5;
                    // The day markers are reloaded for the month of the returned date, which may
                    // differ from the month previously shown.
                    requestDayEvents(devices);
                    // 同步日历弹窗的年月
                    CalendarDialog.Companion.setYear(i4);
                    CalendarDialog.Companion.setMonth(i5);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                final JSONArray jSONArray = content.getJSONArray("items");
                // Always VISIBLE here, because the enclosing check already requires a non-empty
                // array.
                binding.mediaTimeRuler.setVisibility(jSONArray.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                for (int i6 = 0; i6 < jSONArray.length(); i6++) {
                    HistoricalMsg parseMsg = parseMsg(jSONArray.getJSONObject(i6));
                    if (parseMsg != null) {
                        allMsgs.add(parseMsg);
                    }
                    // Adds the label for every item, keeping dateKeys the same length as
                    // coverItems.
                    dateKeys.add(parseMsg.getTimePopular());
                    Date parse2 = fullDateTimeFormat.parse(parseMsg.getTime());
                    String format2 = hourFormat.format(parse2);
                    String format3 = minuteFormat.format(parse2);
                    String secondFormatStr = secondFormat.format(parse2);
                    // Calendar.getInstance starts at the current date and time. Fields 11, 12 and
                    // 13 are HOUR_OF_DAY, MINUTE and SECOND, so the segment keeps today's date
                    // with the record's time of day. The milliseconds field is not reset.
                    Calendar instance2 = Calendar.getInstance();
                    int parseInt = Integer.parseInt(format2);
                    instance2.set(11, parseInt);
                    instance2.set(12, Integer.parseInt(format3));
                    instance2.set(13, Integer.parseInt(secondFormatStr));
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setLabel(parseMsg.getTimePopular());
                    // Segment colour: PIR records, then Phone records, then records with
                    // getAccept() == 1, then everything else.
                    if (parseMsg.getType() == TypeMode.PIR) {
                        timelineItem.setColorRes(R.color.text_color_pir_rec2);
                    } else if (parseMsg.getType() == TypeMode.Phone) {
                        timelineItem.setColorRes(R.color.c_666666);
                    } else if (parseMsg.getAccept() == 1) {
                        timelineItem.setColorRes(R.color.c_3BAD7E);
                    } else {
                        timelineItem.setColorRes(R.color.text_color_pir_un);
                    }
                    timelineItem.setStartMillis(instance2.getTimeInMillis());
                    // 结束时间 = 开始时间 + 本条录像时长，只用于时间轴显示
                    long time = parse2.getTime() + parseMsg.getDuration();
                    String format4 = hourFormat.format(Long.valueOf(time));
                    String format5 = minuteFormat.format(Long.valueOf(time));
                    String format6 = secondFormat.format(Long.valueOf(time));
                    Calendar instance3 = Calendar.getInstance();
                    instance3.set(11, Integer.parseInt(format4));
                    instance3.set(12, Integer.parseInt(format5));
                    instance3.set(13, Integer.parseInt(format6));
                    timelineItem.setEndMillis(instance3.getTimeInMillis());
                    coverItems.add(timelineItem);
                }
                // After a reload, the cursor and cursorLimitTime both move to the first segment's
                // start. Sync is unpaused before the ruler gets the new data.
                if (!coverItems.isEmpty()) {
                    long startMillis = coverItems.get(0).getStartMillis();
                    binding.mediaTimeRuler.setCursorTimeValue(startMillis);
                    cursorLimitTime = startMillis;
                    cursorSyncPaused = false;
                    binding.mediaTimeRuler.setData(coverItems);
                }
            } else {
                // No items: the ruler is hidden, the count shows 0 and a toast is shown. When
                // clearExisting is false, allMsgs keeps its earlier records.
                binding.mediaTimeRuler.setVisibility(View.INVISIBLE);
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, 0);
                adapter.notifyDataSetChanged();
            }
            // Plans are rebuilt from this response alone. Required keys are read with
            // getString/getInt, so a plan missing one throws JSONException and stops parsing the
            // rest.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray jSONArray2 = content.getJSONArray("trial_cloud_storage");

                for (int i7 = 0; i7 < jSONArray2.length(); i7++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i7);
                    CloudSegment cloudSegment = new CloudSegment();
                    cloudSegment.setTitle(jSONObject2.getString("title"));
                    cloudSegment.setInfo(jSONObject2.getString("info"));
                    cloudSegment.setCycleDays(jSONObject2.getInt("cycle_days"));
                    cloudSegment.setTrialDays(jSONObject2.getInt("trial_days"));
                    cloudSegment.setServiceDays(jSONObject2.getInt("service_days"));
                    cloudSegment.setOsPayId(jSONObject2.getString("os_pay_id"));
                    cloudSegment.setPrice(jSONObject2.getString("price"));
                    cloudSegment.setSubscribe(jSONObject2.getInt("is_subscribe"));
                    cloudSegment.setHot(jSONObject2.getInt("hot"));
                    cloudSegment.setGroup(jSONObject2.getInt("group"));
                    // price2 is optional. When it is present, the plain price is also saved in
                    // originalPrice, so the last such plan in the array wins.
                    if (jSONObject2.has("price2")) {
                        cloudSegment.setPrice2(jSONObject2.getString("price2"));
                        originalPrice = jSONObject2.getString("price");
                    }
                    if (jSONObject2.has("discount")) {
                        cloudSegment.setDiscount(jSONObject2.getInt("discount"));
                    }
                    if (jSONObject2.has("is_first_sale")) {
                        cloudSegment.setFirstSale(jSONObject2.getInt("is_first_sale"));
                    }
                    cloudPlans.add(cloudSegment);
                }
            } else {
                // With no trial plans there is nothing left to show, so the progress dialog is
                // dismissed here regardless of the initial-load state.
                ProgressDialogs.dismiss();
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // Setting isSelectAllMode before the request means the next response fails this check, so
        // the follow-up request is made only once.
        if (playIndex < 0 && !TextUtils.isEmpty(currentVideoUrl) && !isSelectAllMode) {
            isSelectAllMode = true;
            requestHistoricalVideos(currentVideoUrl);
        }

        // With no records there is no first record whose credentials could be looked up. The
        // visible list is emptied only for a replacing query.
        if (allMsgs == null || allMsgs.size() <= 0) {
            if (clearExisting) {
                historicalMsgs2.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        /*有视频数据，检查 OSS 凭证是否过期，过期则重新获取*/
        if (ToastUtils.isRecordExpired(allMsgs.get(0), this)) {
            ServerApi.Companion.getInstance().getOssFileUrl(this, allMsgs.get(0).getEndpoint(), "" + allMsgs.get(0).getOssFromId(), new ValueListener() {
                @Override
                public void onChange(int code, @org.jetbrains.annotations.Nullable Object data) {
                    if (code == 0) {
                        try {
                            JSONObject content = ((JSONObject) data).getJSONObject("content");
                            if (content != null) {
                                String accessKeyId = content.has("AccessKeyId") ? content.get("AccessKeyId").toString() : "";
                                String accessKeySecret = content.has("AccessKeySecret") ? content.get("AccessKeySecret").toString() : "";
                                String expiration = content.has("Expiration") ? content.get("Expiration").toString() : "";
                                String securityToken = content.has("SecurityToken") ? content.get("SecurityToken").toString() : "";
                                // The expiry is stored as a parsed timestamp rather than the
                                // original text.
                                long time = ToastUtils.parseTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("AccessKeyId", accessKeyId);
                                jsonObject.put("AccessKeySecret", accessKeySecret);
                                jsonObject.put("Expiration", time);
                                jsonObject.put("SecurityToken", securityToken);
                                // The cache key is deviceSn + endpoint + ossFromId of the first
                                // record, the same key the non-expired branch reads.
                                PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), jsonObject.toString());

                                // Copied into the static ApiUrls fields exactly as assigned here,
                                // and read from there by other code.
                                ApiUrls.sessionToken = accessKeyId;
                                ApiUrls.userId = accessKeySecret;
                                ApiUrls.deviceId = securityToken;
                            }
                        } catch (Exception e) {
                        }
                        // The list filter is re-applied only during the initial load. It runs on
                        // the UI thread because this callback may arrive elsewhere.
                        if (!initialized || !isCalendarReady) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshFilter();
                                }
                            });
                        }
                    }
                }

                // Re-applies the current type filter to the records.
                private void refreshFilter() {
                    filterMessages(currentMode);
                }
            });
        } else {
            // 凭证未过期，直接使用本地缓存的凭证
            String string = PreferenceUtils.getString(this, allMsgs.get(0).getDeviceSn() + allMsgs.get(0).getEndpoint() + allMsgs.get(0).getOssFromId(), "");

            try {
                // If there is no cached entry or it is not valid JSON, the exception is swallowed
                // and ApiUrls keeps its previous values.
                JSONObject jSONObject3 = new JSONObject(string);
                String accessKeyId2 = jSONObject3.has("AccessKeyId") ? jSONObject3.getString("AccessKeyId") : "";
                String accessKeySecret2 = jSONObject3.has("AccessKeySecret") ? jSONObject3.getString("AccessKeySecret") : "";
                String securityToken2 = jSONObject3.has("SecurityToken") ? jSONObject3.getString("SecurityToken") : "";

                ApiUrls.sessionToken = accessKeyId2;
                ApiUrls.userId = accessKeySecret2;
                ApiUrls.deviceId = securityToken2;
            } catch (JSONException unused3) {
            }
            // As in the refresh branch, play mode is refreshed only while the initial load is
            // still in progress.
            if (!initialized || !isCalendarReady) {
                runOnUiThread(() -> refreshPlayMode());
            }
        }
    }

    /**
     * Calls g() on the draw surface through handler. Any exception from that call is swallowed.
     */
    private void clearDrawShape() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.g();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wraps handleHistoryResponse in runOnUiThread, because it changes views and the shared lists.
     */
    private void postHistoryResponse(final boolean clearExisting, final int resultCode, final Object data) {
        runOnUiThread(() -> handleHistoryResponse(resultCode, data, clearExisting));
    }

    /**
     * Does nothing unless both the timer and the task exist. Both references are cleared
     * afterwards, so a second call is a no-op.
     */
    private void cancelRefreshTimer() {
        Timer timer = this.timer;
        if (timer == null || this.hideControlsTask == null) {
            return;
        }
        timer.cancel();
        this.hideControlsTask.cancel();
        this.timer = null;
        this.hideControlsTask = null;
    }

    /**
     * Handles a page of videos appended to the current day. Unlike handleHistoryResponse, it never
     * clears allMsgs and never touches the calendar.
     */
    private void handleVideoListResponse(int resultCode, Object data) {
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
        if (resultCode != 0) {
            return;
        }
        try {
            JSONObject content = ((JSONObject) data).getJSONObject("content");
            if (content.has("items") && content.getJSONArray("items") != null && content.getJSONArray("items").length() > 0) {
                JSONArray jSONArray = content.getJSONArray("items");
                // 记下追加前最后一项的位置，加载完成后游标定位到该处
                int lastItemIndex = !coverItems.isEmpty() ? coverItems.size() - 1 : 0;
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    HistoricalMsg parseMsg = parseMsg(jSONArray.getJSONObject(i2));
                    if (parseMsg != null) {
                        allMsgs.add(parseMsg);
                    }
                    // Keeps dateKeys aligned with coverItems, as in handleHistoryResponse.
                    dateKeys.add(parseMsg.getTimePopular());
                    Date parse2 = fullDateTimeFormat.parse(parseMsg.getTime());
                    String format2 = hourFormat.format(parse2);
                    String format3 = minuteFormat.format(parse2);
                    String format4 = secondFormat.format(parse2);
                    Calendar instance2 = Calendar.getInstance();
                    instance2.set(11, Integer.parseInt(format2));
                    instance2.set(12, Integer.parseInt(format3));
                    instance2.set(13, Integer.parseInt(format4));
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setLabel(parseMsg.getTimePopular());
                    if (parseMsg.getType() == TypeMode.PIR) {
                        timelineItem.setColorRes(R.color.text_color_pir_rec2);
                    } else if (parseMsg.getType() == TypeMode.Phone) {
                        timelineItem.setColorRes(R.color.c_666666);
                    } else if (parseMsg.getAccept() == 1) {
                        timelineItem.setColorRes(R.color.c_3BAD7E);
                    } else {
                        timelineItem.setColorRes(R.color.text_color_pir_un);
                    }
                    timelineItem.setStartMillis(instance2.getTimeInMillis());
                    // 给时间分段设定一个结束时间（开始时间 + 本条镜头时长），只用于时间轴显示
                    long time = parse2.getTime() + parseMsg.getDuration();
                    String format5 = hourFormat.format(Long.valueOf(time));
                    String format6 = minuteFormat.format(Long.valueOf(time));
                    String format7 = secondFormat.format(Long.valueOf(time));
                    Calendar instance3 = Calendar.getInstance();
                    instance3.set(11, Integer.parseInt(format5));
                    instance3.set(12, Integer.parseInt(format6));
                    instance3.set(13, Integer.parseInt(format7));
                    timelineItem.setEndMillis(instance3.getTimeInMillis());
                    coverItems.add(timelineItem);
                }
                // The ruler gets the whole, now longer, segment list, not just this page.
                if (!coverItems.isEmpty()) {
                    long startMillis = coverItems.get(lastItemIndex).getStartMillis();
                    binding.mediaTimeRuler.setCursorTimeValue(startMillis);
                    cursorLimitTime = startMillis;
                    cursorSyncPaused = false;
                    binding.mediaTimeRuler.setData(coverItems);
                }
                // The filter is applied after every non-empty page, so the list shows the new
                // records.
                filterMessages(currentMode);
            } else {
                mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                ToastUtils.showToastById(this, R.string.message_no_file, 0);
                // For an empty page the filter is re-applied only during the initial load.
                if (!initialized || !isCalendarReady) {
                    filterMessages(currentMode);
                }
            }
            // Rebuilt from this response alone, as in handleHistoryResponse.
            cloudPlans.clear();
            if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null && content.getJSONArray("trial_cloud_storage").length() > 0) {
                JSONArray jSONArray2 = content.getJSONArray("trial_cloud_storage");

                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                    CloudSegment cloudSegment = new CloudSegment();
                    cloudSegment.setTitle(jSONObject2.getString("title"));
                    cloudSegment.setInfo(jSONObject2.getString("info"));
                    cloudSegment.setCycleDays(jSONObject2.getInt("cycle_days"));
                    cloudSegment.setTrialDays(jSONObject2.getInt("trial_days"));
                    cloudSegment.setServiceDays(jSONObject2.getInt("service_days"));
                    cloudSegment.setOsPayId(jSONObject2.getString("os_pay_id"));
                    cloudSegment.setPrice(jSONObject2.getString("price"));
                    cloudSegment.setSubscribe(jSONObject2.getInt("is_subscribe"));
                    cloudSegment.setHot(jSONObject2.getInt("hot"));
                    cloudSegment.setGroup(jSONObject2.getInt("group"));
                    if (jSONObject2.has("price2")) {
                        cloudSegment.setPrice2(jSONObject2.getString("price2"));
                        originalPrice = jSONObject2.getString("price");
                    }
                    if (jSONObject2.has("discount")) {
                        cloudSegment.setDiscount(jSONObject2.getInt("discount"));
                    }
                    if (jSONObject2.has("is_first_sale")) {
                        cloudSegment.setFirstSale(jSONObject2.getInt("is_first_sale"));
                    }
                    cloudPlans.add(cloudSegment);
                }
            } else {
                ProgressDialogs.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e2) {
            // Unlike handleHistoryResponse, a date parse failure is rethrown unchecked instead of
            // being printed.
            throw new RuntimeException(e2);
        }
        // Same one-time follow-up request rule as in handleHistoryResponse.
        if (playIndex < 0 && !TextUtils.isEmpty(currentVideoUrl) && !isSelectAllMode) {
            isSelectAllMode = true;
            requestHistoricalVideos(currentVideoUrl);
        }
    }

    /**
     * Wraps handleVideoListResponse in runOnUiThread, because it changes views and the shared
     * lists.
     */
    private void postVideoListResponse(final int resultCode, final Object data) {
        runOnUiThread(() -> handleVideoListResponse(resultCode, data));
    }

    /**
     * Maps a ruler time to a record. It formats the time with cursorFormat, finds that label in
     * dateKeys, and records the index or an out-of-range flag. When a new record is hit while
     * nothing is playing, it moves the highlight and scrolls the list.
     */
    private void onCursorTimeChanged(long timeValue) {
        String format2 = cursorFormat.format(new Date(timeValue));
        int indexOf = dateKeys.indexOf(format2);
        DebugLog.logError("nice", "cursorTimeValue:" + format2);
        // The label must match exactly. A cursor time between labels sets cursorOutOfRange and
        // leaves cursorIndex unchanged.
        if (indexOf != -1) {
            cursorOutOfRange = false;
            cursorIndex = indexOf;
            if (!cursorFollowsList) {
                cursorSyncPaused = true;
            }
            // 游标落到新的录像上时，同步列表的选中项并滚动到该位置
            if (lastClickIndex != indexOf && !historicalMsgs2.isEmpty() && !playing) {
                int size = historicalMsgs2.size() - 1;
                int size2 = coverItems.size() - 1;
                // In edit mode the highlight is left alone so it does not interfere with
                // selection, but the list still scrolls.
                if (!editMode) {
                    historicalMsgs2.get(Math.min(lastClickIndex, size)).setHasClick(false);
                    adapter.notifyItemChanged(Math.min(lastClickIndex, size));
                    historicalMsgs2.get(Math.min(indexOf, size)).setHasClick(true);
                    adapter.notifyItemChanged(Math.min(indexOf, size));
                }
                // Stores the start of the previously highlighted segment, clamped to the last
                // segment, before lastClickIndex moves to the new row.
                cursorLimitTime = coverItems.get(Math.min(lastClickIndex, size2)).getStartMillis();
                lastClickIndex = indexOf;
                scrollListToPosition(mRecycleView, indexOf);
            }
        } else {
            // Only the flag changes. The highlight and the scroll position stay as they were.
            cursorOutOfRange = true;
        }
    }
}
