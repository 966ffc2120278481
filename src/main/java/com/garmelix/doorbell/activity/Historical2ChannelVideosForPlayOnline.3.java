/*
 * Lists a device's recorded history videos, plays the chosen one through a cloud-storage player,
 * and keeps a timeline view and a list in step with a moving cursor. It also handles downloading,
 * deleting and calendar day markers. Server callbacks arrive off the UI thread, so the post… and
 * handle… pairs hop to the UI thread through runOnUiThread before any list or view is touched.
 * allMessages holds every loaded message and filteredMessages is the subset the adapter shows
 * under typeMode. timelineItems and dayKeys are appended in the same order as the messages, so
 * that cursor lookups can map a time string back to a list index.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ScreenUtils;
import android.app.Dialog;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;

import app.binding.HistoricalBinding;
import sku.list.CloudSegment;
import timeline.TimelineItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.HistoryAdapter;
import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.DevicesPresenter2;

/**
 * Acts as the listener for list rows, device filter selection and muxer save events, so those
 * callbacks land on this activity's shared state.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    /**
     * Cleared after a page of results is loaded, and set when the cursor lands on a known entry
     * while cursorSyncEnabled is false.
     */
    private boolean autoScroll;
    LinearLayoutManager layoutManager;
    HistoryAdapter adapter;
    HistoricalMsg clickedMsg;
    /**
     * A pending file name is opened only while this is below zero.
     */
    int targetIndex;
    String pendingFileName;
    /**
     * The message being played; the cursor timer reads its duration, and it is set back to null
     * when it is among the deleted messages.
     */
    HistoricalMsg currentMsg;
    HistoryTsMuxer historyTsMuxer;
    Dialog downloadDialog;
    private HistoricalBinding binding;
    CircleProgressBar downloadProgressBar;
    TextView downloadPercentText;
    TextView downloadStatusView;
    ImageButton cancelButton;
    ImageView doneImage;
    /**
     * Paired with cursorTimerTask: the two are created together and cleared together, so both are
     * null or both are set.
     */
    private Timer cursorTimer;
    private TimerTask cursorTimerTask;
    EZCloudStoragePlayer mediaPlayer;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    private CalendarDialog calendarDialog;
    DownloadMsgAdapter downloadAdapter;
    OSSAsyncTask downloadTask;
    AudioTrack audioTrack;
    private boolean cursorSyncEnabled;
    Handler uiHandler;
    /**
     * While true, cursor changes leave the list highlight where it is.
     */
    boolean isSeeking;
    boolean playing;
    boolean allSelected;
    /**
     * Messages checked in edit mode; removed from both lists and cleared once a delete succeeds.
     */
    List<HistoricalMsg> selectedMsgs;
    private List<Device> devices;
    private List<HistoricalMsg> allMessages;
    private List<HistoricalMsg> filteredMessages;
    private TypeMode typeMode;
    private ArrayList<TimelineItem> timelineItems;
    boolean fromPlayback;
    boolean pendingHandled;
    private DevicesPresenter2 player;
    boolean firstLoaded;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;
    private SimpleDateFormat secondFormat;
    SimpleDateFormat hourMinuteFormat;
    private List<String> dayLabels;
    /**
     * Time texts parallel to the loaded messages, searched by onCursorTimeChanged to turn a cursor
     * time into a list index.
     */
    private final ArrayList<String> dayKeys;
    /**
     * Time texts of the checked entries; a successful delete removes them from dayKeys.
     */
    private final ArrayList<String> monthKeys;
    private ArrayList<TimelineItem> selectedItems;
    private long cursorTime;
    private int cursorIndex;
    private boolean autoSeekEnabled;
    /**
     * Number of checked entries, subtracted from videoCount after a delete.
     */
    private int checkedCount;
    private int lastClickIndex;
    ArrayList<CloudSegment> cloudPlans;
    boolean isFirstVisit;
    String originalPrice;
    PlaybackEventReceiver eventReceiver;
    List<DayEvent> dayEvents;
    /**
     * Milliseconds played so far, advanced 20 ms per timer tick.
     */
    private long cursorElapsed;
    float scaleFactor;
    private long lastClickTime;
    SimpleDateFormat dateFormat;
    /**
     * Batch download entries; downloadPro 0 marks an entry still to fetch and 100 marks one that
     * is done.
     */
    List<HistoricalMsg> downloadQueue;
    /**
     * Its cached file is deleted when an unfinished download is cancelled.
     */
    HistoricalMsg downloadingMsg;
    boolean devicesReady;
    private DevicesPresenter2.ServiceListener playerListener;
    String selectedDay;
    int currentPage;
    int videoCount;

    private void animateDownloadProgress(int i) {
        // Progress always moves in steps of 10, so the bar and label show pro rather than the
        // incoming value.
        int pro = i + 10;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(pro);
                downloadPercentText.setText(pro + "%");
            }
        });
        // Below 100 the next step is handed on after 50 ms; at 100 or more the chain ends in the
        // done state. For example, i = 90 gives pro = 100 and the dialog switches to done.
        if (pro < 100) {
            uiHandler.postDelayed(() -> stepDownloadProgress(pro), 50L);
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadPercentText.setVisibility(View.GONE);
                    doneImage.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    downloadStatusView.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.ota_downlaod_done,
                            Toast.LENGTH_LONG);
                }
            });

            // The delay keeps the done state visible briefly before the dialog closes.
            uiHandler.postDelayed(() -> dismissDownloadDialog(), 500L);
        }
    }

    private void onDeleteFinished(int i) {
        ProgressDialogs.dismiss();
        // Zero means the server accepted the delete; any other value only closes the progress
        // dialog and keeps the selection for another try.
        if (i == 0) {
            allMessages.removeAll(selectedMsgs);
            filteredMessages.removeAll(selectedMsgs);
            timelineItems.removeAll(selectedItems);
            // Dropping the deleted time texts stops later cursor lookups from matching entries
            // that are gone.
            dayKeys.removeAll(monthKeys);
            // If the message being played was deleted, the progress and preview are reset to the
            // default image.
            if (selectedMsgs.contains(currentMsg)) {
                firstLoaded = false;
                updateProgress(0.0F, 0.0F);
                currentMsg = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                if (!allMessages.isEmpty()) {
                    filterMessages(typeMode);
                }
            }
            // Clamped at zero: videoCount 3 with checkedCount 5 gives 0, not -2.
            videoCount = videoCount >= checkedCount ? videoCount - checkedCount : 0;
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), videoCount));
            checkedCount = 0;
            // The loaded page is empty but the server still reports videos, so loading restarts
            // from the first page.
            if (videoCount > 0 && filteredMessages.isEmpty()) {
                currentPage = 0;
                queryVideosByType(0);
            } else if (!filteredMessages.isEmpty() && !timelineItems.isEmpty()) {
                TimelineItem timelineItem = timelineItems.get(0);
                binding.timelineView.setData(timelineItems);
                binding.timelineView.setCursorTimeValue(timelineItem.getStartTime());
            } else {
                binding.timelineView.setData(new ArrayList<>());
                binding.timelineView.setVisibility(View.GONE);
            }
            queryMonthEvents(devices);
            isSeeking = false;
            allSelected = false;
            // Edit mode is toggled only after the flags are reset; the selections are cleared
            // afterwards so they cannot be reused by a later delete.
            toggleEditMode();
            selectedItems.clear();
            monthKeys.clear();
            selectedMsgs.clear();
        }
    }

    private void loadVisibleCovers() {
        // Rows that fit on screen plus one partly visible row. For example, an 800 px list at 279
        // px per 93 dp row gives 2 + 1 = 3.
        int coverSize = (mRecycleView.getHeight() / ScreenUtils.dpToPx(this, 93.0F)) + 1;
        int loadCount = filteredMessages.size() <= coverSize ? filteredMessages.size() : coverSize;

        for (int cover = 0; cover < loadCount; cover++) {
            // Entries whose cover has already downloaded are skipped, so repeat calls fetch only
            // what is missing.
            if (filteredMessages.get(cover).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String bg = filteredMessages.get(cover).getFileName();
                // The cover name is the video name with its extension replaced by .jpg, and the
                // second channel's cover adds "-2" before .jpg.
                if (bg.contains(".v6ts")) {
                    bg = bg.replace(".v6ts", ".jpg");
                } else if (bg.contains(".ts2")) {
                    bg = bg.replace(".ts2", ".jpg");
                } else if (bg.contains(".ts4")) {
                    bg = bg.replace(".ts4", ".jpg");
                } else if (bg.contains(".mAudioTS")) {
                    bg = bg.replace(".mAudioTS", ".jpg");
                } else {
                    // Names with none of the known extensions are cut at their first dot.
                    bg = bg.substring(0, bg.indexOf("."));
                }
                downloadCover(bg, bg.replace(".jpg", "-2.jpg"), filteredMessages.get(cover));
            }
        }
    }

    private void handleDeleteResult(int i, Object o) {
        // Delete results arrive on a callback thread; list and view updates must run on the UI
        // thread.
        runOnUiThread(() -> onDeleteFinished(i));
    }

    private void downloadSelectedVideo() {
        String filePath = MediaFileUtils.recordedVideoPath(this, clickedMsg);
        // A recorded file already on disk is copied to the gallery only when no gallery copy
        // exists, then marked as downloaded in both lists.
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File outputFile = new File(MediaFileUtils.videoFilePath(clickedMsg));
            if (!outputFile.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), outputFile);
                int i = filteredMessages.indexOf(clickedMsg);
                if (i > -1) {
                    filteredMessages.get(i).setHasDownload(true);
                    // This assumes clickedMsg is also in allMessages; an index of -1 there would
                    // throw.
                    allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadDoneDialog();
        } else {
            // With no local file, playback is paused and the muxer fetches and saves the clip. The
            // first device's dual-camera flag chooses the two-channel or single-channel save.
            showDownloadProgressDialog();
            if (playing && mediaPlayer != null) {
                playing = false;
                mediaPlayer.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            if (devices.get(0).getDualcamera() == 1) {//是不是双摄
                historyTsMuxer.playAndSaveDual(clickedMsg, true);
            } else {
                historyTsMuxer.playAndSave(clickedMsg, true);
            }
        }
    }

    private void removeItemView(HistoricalMsg jResult) {
        // Does nothing when the list is null or empty, or when the message is not among the shown
        // entries.
        if (filteredMessages != null && !filteredMessages.isEmpty()) {
            if (filteredMessages.indexOf(jResult) >= 0) {
                adapter.selectItem(filteredMessages.indexOf(jResult));
            }
        }
    }

    private void downloadAndContinue() {
        String filePath = MediaFileUtils.recordedVideoPath(this, clickedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File outputFile = new File(MediaFileUtils.videoFilePath(clickedMsg));
            if (!outputFile.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), outputFile);
                // The queue advances only while the batch dialog is open; each finished entry is
                // set to 100 so it is never picked again.
                if (DownloadDialog.isShowing() && downloadAdapter != null) {
                    int i = downloadQueue.indexOf(clickedMsg);
                    if (i > -1) {
                        downloadQueue.get(i).setDownloadPro(100);
                        downloadAdapter.notifyDataSetChanged();
                        // 继续下载下一条未下载的视频
                        for (HistoricalMsg e : downloadQueue) {
                            if (e.getDownloadPro() == 0) {
                                clickedMsg = e;
                                downloadAndContinue();
                                break;
                            }
                        }
                    }
                }
            }
            // Each recursion level returns through this line, so a chain of local copies shows the
            // done toast once per level.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
            return;
        }
        // No local file: playback is paused so the muxer can fetch and save the clip for the
        // current entry.
        if (playing && mediaPlayer != null) {
            playing = false;
            mediaPlayer.pause(true);
            mPlayOrPause.setImageResource(R.mipmap.play_play);
        }
        if (devices.get(0).getDualcamera() == 1) {//是不是双摄
            historyTsMuxer.playAndSaveDual(clickedMsg, true);
        } else {
            historyTsMuxer.playAndSave(clickedMsg, true);
        }
    }

    private void onHistoricalMsgReceived(int i, Object o) {
        // Resetting the sync time is the first step, before the push is parsed, and it happens
        // even when parsing fails.
        DoorbellApplication.lastSyncTime = 0L;
        try {
            JSONObject j = ((JSONObject) o).getJSONObject("content");
            // Only pushes that carry both deviceSn and fileName are parsed; JSON errors are
            // swallowed and the list stays as it is.
            if (j != null && j.has("deviceSn") && j.has("fileName")) {
                HistoricalMsg element = parseHistoricalMsg(j);
                if (element != null) {
                    runOnUiThread(() -> removeItemView(element));
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void startShapeAnimation() {
        // The running flag is set before the animation starts.
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startAnimation();
    }

    private void showDayEvents(int[] ints) {
        // dayLabels and ints share order and length. They are also stored on the companion, so
        // calendars created later show the same marks.
        calendarDialog.updateDays(dayLabels, ints);
        CalendarDialog.Companion companion = CalendarDialog.Companion;
        companion.setMarkedDays(dayLabels);
        companion.setExpires(ints);
    }

    private void checkDeviceStatus() {
        // Opens the cloud service list; result code 100 closes this activity, and the loading
        // dialog is always closed on the UI thread.
        player.showServiceList(Historical2ChannelVideosForPlayOnline.this, playerListener, new DevicesPresenter2.PayResultCallback() {
            private static void dismissLoading() {
                ProgressDialogs.dismiss();
            }

            @Override
            public void onPayResult(int what, @Nullable Objects obj) {
                runOnUiThread(() -> dismissLoading());
                if (what == 100) {
                    finish();
                }
            }
        });
    }

    private void parseDayEvents(int i, Object o) {
        // Only a zero status is parsed; a non-zero status or an empty array leaves the earlier
        // markers in place.
        if (i == 0) {
            try {
                JSONArray jhead = ((JSONObject) o).getJSONArray("content");
                if (jhead.length() > 0) {
                    dayLabels.clear();
                    int[] ints = new int[jhead.length()];
                    for (int l = 0; l < jhead.length(); l++) {
                        // 每项为 [yyyyMMdd, 数量]
                        JSONArray jobj = jhead.getJSONArray(l);
                        int day = jobj.getInt(0);
                        int count = jobj.getInt(1);
                        // Digits 0–4, 4–6 and 6–8 of the eight-digit day are joined with dashes to
                        // give a yyyy-MM-dd label.
                        String dayKey = String.valueOf(day).substring(0, 4) + "-" + String.valueOf(day).substring(4, 6) + "-" + String.valueOf(day).substring(6, 8);
                        dayLabels.add(dayKey);
                        ints[l] = count;
                    }

                    runOnUiThread(() -> showDayEvents(ints));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始Cursor timer
     */
    private void startCursorTimer() {
        // Any running timer is stopped first, so only one ticks at a time. The task runs every 20
        // ms on the timer's own thread, and elapsed time grows only while playing. For example, a
        // 15000 ms clip reaches its end after 750 playing ticks and then calls
        // onPlaybackStopped(true).
        stopCursorTimer();
        if (cursorTimer == null && cursorTimerTask == null) {
            cursorTimer = new Timer();
            cursorElapsed = 0L;
            cursorTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // 刷新时间条
                        cursorElapsed += 20L;
                        // 到达末端，停止当前播放
                        if (cursorElapsed >= currentMsg.getDuration()) {
                            onPlaybackStopped(true);
                        }
                    }
                }
            };
        }
        cursorTimer.schedule(cursorTimerTask, 0L, 20L);
    }

    private void handlePlayResponse(int i, Object o, boolean b) {
        // The dialog stays open only when devices are ready and the screen came from playback; in
        // every other case it is closed here.
        if (!devicesReady || !fromPlayback) {
            // 取消对话框
            ProgressDialogs.dismiss();
        }
        if (i == 0) {
            parseHistoricalResponse(o, b);
        }
    }

    private void playHistoricalMsg(HistoricalMsg msg) {
        // The old player is released and any unfinished download is cancelled before the new
        // message becomes current.
        releasePlayer();
        cancelDownload();
        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + msg.getpKey());
        currentMsg = msg;

        startPlayback();
        Device device = new Device();
        device.setSn(msg.getDeviceSn());
        // Duration is stored in milliseconds and formatted from whole seconds; 95000 ms becomes 95
        // s.
        mDuration.setText(AppUtils.formatHoursMinutes(currentMsg.getDuration() / 1000L));
        // The format flag is picked from the file name's extension in this order; a name with none
        // of these leaves the flag unchanged.
        if (currentMsg.getFileName().contains(".v6ts")) {
            mediaPlayer.setFormatFlag(3);
        } else if (currentMsg.getFileName().contains(".ts2")) {
            mediaPlayer.setFormatFlag(1);
        } else if (currentMsg.getFileName().contains(".ts4")) {
            mediaPlayer.setFormatFlag(5);
        } else if (currentMsg.getFileName().contains(".ts3")) {
            mediaPlayer.setFormatFlag(2);
        }
        mediaPlayer.setPKey(currentMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + msg.getpKey() +
                "__historicalMsg.Endpoint=" + msg.getEndpoint() +
                "__historicalMsg.getBucket=" + msg.getBucket() +
                "__historicalMsg.getFileName()=" + msg.getFileName());
        mediaPlayer.play(msg.getEndpoint(), msg.getBucket(), msg.getFileName());
    }

    private void postPlayResponse(boolean bool, int i, Object o) {
        runOnUiThread(() -> handlePlayResponse(i, o, bool));
    }

    private void cancelDownload() {
        // Acts only on a task that is still running. The partly written cache file is deleted so
        // that a later check does not mistake it for a finished recording.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                //已下载的文件也应该删除
                String filePath = MediaFileUtils.cacheFilePath(this, downloadingMsg);
                File file2 = new File(filePath);
                DebugLog.logDebug("stopDownloadFileFromOSS", filePath);
                if (file2.exists())
                    file2.delete();
            }
        }
    }

    private void handleHistoricalList(int i, Object o) {
        // Same dialog rule as handlePlayResponse.
        if (!devicesReady || !fromPlayback) {
            ProgressDialogs.dismiss();
        }
        if (i == 0) {
            try {
                JSONObject content = ((JSONObject) o).getJSONObject("content");
                if (content.has("items") && content.getJSONArray("items") != null
                        && content.getJSONArray("items").length() > 0) {
                    JSONArray items = content.getJSONArray("items");
                    // Index of the last item already on the timeline before this page is appended,
                    // which is where the cursor goes. For example, 20 existing items give 19, and
                    // an empty timeline gives 0.
                    int startIndex = !timelineItems.isEmpty() ? timelineItems.size() - 1 : 0;
                    for (int k = 0; k < items.length(); k++) {
                        // Each item adds to allMessages, dayKeys and timelineItems in the same
                        // order, so all three stay index-aligned.
                        HistoricalMsg msg = parseHistoricalMsg(items.getJSONObject(k));
                        if (msg != null) {
                            allMessages.add(msg);
                        }
                        dayKeys.add(msg.getTimePopular());
                        Date date = timeFormat.parse(msg.getTime());
                        String hour = hourFormat.format(date);
                        String minute = minuteFormat.format(date);
                        String second = secondFormat.format(date);
                        // Start and end reuse today's calendar with only the message's hour,
                        // minute and second set, so every entry is placed on a single-day
                        // timeline.
                        Calendar start = Calendar.getInstance();
                        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        start.set(Calendar.MINUTE, Integer.parseInt(minute));
                        start.set(Calendar.SECOND, Integer.parseInt(second));
                        TimelineItem timelineItem = new TimelineItem();
                        timelineItem.setTimeText(msg.getTimePopular());
                        // Colour is chosen by PIR first, then phone, then accepted call, and
                        // otherwise the unanswered colour.
                        if (msg.getType() == TypeMode.PIR) {
                            timelineItem.setColor(R.color.text_color_pir_rec2);
                        } else if (msg.getType() == TypeMode.Phone) {
                            timelineItem.setColor(R.color.c_666666);
                        } else if (msg.getAccept() == 1) {
                            timelineItem.setColor(R.color.c_3BAD7E);
                        } else {
                            timelineItem.setColor(R.color.text_color_pir_un);
                        }
                        timelineItem.setStartTime(start.getTimeInMillis());
                        // End time is start plus duration; 10:00:00 with 30000 ms gives 10:00:30.
                        long endMillis = date.getTime() + msg.getDuration();
                        String endHour = hourFormat.format(Long.valueOf(endMillis));
                        String endMinute = minuteFormat.format(Long.valueOf(endMillis));
                        String endSecond = secondFormat.format(Long.valueOf(endMillis));
                        Calendar end = Calendar.getInstance();
                        end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                        end.set(Calendar.MINUTE, Integer.parseInt(endMinute));
                        end.set(Calendar.SECOND, Integer.parseInt(endSecond));
                        timelineItem.setEndTime(end.getTimeInMillis());
                        timelineItems.add(timelineItem);
                    }
                    if (!timelineItems.isEmpty()) {
                        long startTime = timelineItems.get(startIndex).getStartTime();
                        binding.timelineView.setCursorTimeValue(startTime);
                        cursorTime = startTime;
                        autoScroll = false;
                        binding.timelineView.setData(timelineItems);
                    }
                    filterMessages(typeMode);
                } else {
                    // An empty page sets the count to 0 and shows a no-file toast, and the list is
                    // refreshed only under the same condition that closes the dialog.
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    ToastUtils.showToastById(this, R.string.message_no_file, Toast.LENGTH_SHORT);
                    if (!devicesReady || !fromPlayback) {
                        filterMessages(typeMode);
                    }
                }
                // Trial plans are rebuilt from scratch on every response, so stale offers do not
                // pile up.
                cloudPlans.clear();
                if (content.has("trial_cloud_storage") && content.getJSONArray("trial_cloud_storage") != null
                        && content.getJSONArray("trial_cloud_storage").length() > 0) {
                    JSONArray plans = content.getJSONArray("trial_cloud_storage");
                    for (int k = 0; k < plans.length(); k++) {
                        JSONObject planJson = plans.getJSONObject(k);
                        CloudSegment plan = new CloudSegment();
                        plan.setTitle(planJson.getString("title"));
                        plan.setInfo(planJson.getString("info"));
                        plan.setCycleDays(planJson.getInt("cycle_days"));
                        plan.setTrialDays(planJson.getInt("trial_days"));
                        plan.setServiceDays(planJson.getInt("service_days"));
                        plan.setOsPayId(planJson.getString("os_pay_id"));
                        plan.setPrice(planJson.getString("price"));
                        plan.setIsSubscribe(planJson.getInt("is_subscribe"));
                        plan.setHot(planJson.getInt("hot"));
                        plan.setGroup(planJson.getInt("group"));
                        if (planJson.has("price2")) {
                            plan.setPrice2(planJson.getString("price2"));
                            // Holds the "price" of the last plan that carries a price2.
                            originalPrice = planJson.getString("price");
                        }
                        if (planJson.has("discount")) {
                            plan.setDiscount(planJson.getInt("discount"));
                        }
                        if (planJson.has("is_first_sale")) {
                            plan.setIsFirstSale(planJson.getInt("is_first_sale"));
                        }
                        cloudPlans.add(plan);
                    }
                } else {
                    // With no trial offers, the loading dialog is closed.
                    ProgressDialogs.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            if (targetIndex < 0 && !TextUtils.isEmpty(pendingFileName) && !pendingHandled && targetIndex < 0) {
                // pendingHandled makes sure the pending file is opened once, even when later pages
                // arrive.
                pendingHandled = true;
                openPendingFile(pendingFileName);
            }
        }
    }

    private void stopShapeAnimation() {
        // Posted to the UI handler, and failures while stopping are ignored so teardown keeps
        // going.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.stopAnimation();
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void postHistoricalList(int i, Object o) {
        runOnUiThread(() -> handleHistoricalList(i, o));
    }

    /**
     * 停止Cursor timer
     */
    private void stopCursorTimer() {
        // Both references are nulled so startCursorTimer's null check can build a new pair.
        if (cursorTimer != null && cursorTimerTask != null) {
            cursorTimer.cancel();
            cursorTimerTask.cancel();
            cursorTimer = null;
            cursorTimerTask = null;
        }
    }

    private void onCursorTimeChanged(long cursorTimeValue) {
        // The cursor time is formatted with hourMinuteFormat and looked up in dayKeys, so a match
        // needs that exact string among the stored time texts.
        String cursorValue = hourMinuteFormat.format(new Date(cursorTimeValue));
        int index = dayKeys.indexOf(cursorValue);
        DebugLog.logError("nice", "cursorTimeValue:" + cursorValue);
        if (index != -1) {
            // A match turns off auto-seek and records the index; a miss switches to auto-seek.
            autoSeekEnabled = false; // 关闭自动寻址
            cursorIndex = index;
            if (!cursorSyncEnabled) {
                autoScroll = true;
            }
            // The highlight moves only when the index changes and nothing is playing. Both indexes
            // are clamped to the last position: index 7 with 5 messages becomes 4.
            if (lastClickIndex != index && !filteredMessages.isEmpty()) {
                if (!playing) {
                    int size = filteredMessages.size() - 1;
                    int itemSize = timelineItems.size() - 1;
                    if (!isSeeking) {
                        filteredMessages.get(Math.min(lastClickIndex, size)).setHasClick(false);
                        adapter.notifyItemChanged(Math.min(lastClickIndex, size));
                        filteredMessages.get(Math.min(index, size)).setHasClick(true);
                        adapter.notifyItemChanged(Math.min(index, size));
                    }
                    TimelineItem timelineItem = timelineItems.get(Math.min(lastClickIndex, itemSize));
                    cursorTime = timelineItem.getStartTime();
                    lastClickIndex = index;
                    scrollToPosition(mRecycleView, index);
                }
            }
        } else {
            autoSeekEnabled = true; //找不到的时候进入自动寻址的模式
        }
    }

    private void setRefreshPending() {
        // Only sets the flag that marks a refresh as pending.
        isFirstVisit = true;
    }

    private void onDownloadFinished(boolean b) {
        // Only a successful save is recorded: the entry is marked as downloaded in both lists, and
        // the dialog is set to 100% if its views exist.
        if (b) {
            int i = filteredMessages.indexOf(clickedMsg);
            if (i > -1) {
                filteredMessages.get(i).setHasDownload(true);
                allMessages.get(allMessages.indexOf(clickedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                if (downloadProgressBar == null || downloadPercentText == null) {
                    return;
                }
                downloadProgressBar.setProgress(100);
                downloadPercentText.setText(100 + "%");
            }
        }
    }
}
