/*
 * Shows a doorbell's cloud-stored recordings for one selected day, plays them online and downloads
 * or deletes the ones the user picks. Picking a calendar day sets selectedDate, and resetForDate
 * then clears every list and queries the devices again for that day. Playback runs through
 * prepareCredentials, which either fetches or reads cached storage credentials into ApiUrls static
 * fields. It then calls startPlayback, which holds back expired records unless lastTickTime still
 * leaves time. Download callbacks update both the single-item dialog and the batch DownloadDialog
 * list, and they flag the finished record in historicalMsgs2 and in allMsgs, the two lists that
 * selectedMsg and playingMsg point into.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;
import app.api.ServerApi;
import app.api.ValueListener;
import app.billing.DevicesPresenter2;
import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;
import app.doorbell.history.HistoryTsMuxer;
import timeline.TimelineItem;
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
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for the legacy history adapter's item events, the device filter's selection and
 * the TS muxer's download callbacks, so those components report back into the shared fields below.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    public final String logTag;
    /**
     * Cleared in resetForDate whenever another day is loaded; eventKeys is cleared on leaving edit
     * mode instead.
     */
    private final ArrayList<String> dateKeys;
    private final ArrayList<String> eventKeys;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    /**
     * Full record list for the day; historicalMsgs2 holds the rows the adapter shows, and download
     * completion marks the same record in both by equality lookup.
     */
    private List<HistoricalMsg> allMsgs;
    private SimpleDateFormat dateFormat;
    /**
     * Delay in milliseconds for re-posting pendingTask when an expired record is played; a value
     * above zero is what lets an expired record play at all.
     */
    private long lastTickTime;
    private Runnable pendingTask;
    private Runnable progressRunnable;
    private ArrayList<TimelineItem> coverItems;
    HistoricalMsg selectedMsg;

    private List<Device> devices;

    int totalCount;
    SurfaceHolder surfaceHolder;
    Surface surface2;
    private List<HistoricalMsg> historicalMsgs2;
    EZCloudStoragePlayer player;
    List<DayEvent> dayEvents;
    List<DayEvent> dayEvents2;

    boolean playing;
    boolean ended;
    HistoryTsMuxer tsMuxer;
    boolean calendarExpanded;

    Handler handler;
    Handler backgroundHandler;
    boolean editMode;
    /**
     * Chooses which day-summary list a calendar pick reads: dayEvents2 with 14 entries when true,
     * dayEvents with 7 when false.
     */
    boolean isSeeking;

    Dialog downloadDialog;

    /**
     * Number of leading bytes in a cached cover file that are skipped before the image data is
     * decoded.
     */
    byte[] coverHeader;
    private String selectedDate;

    HistoricalMsg playingMsg;

    AlertDialog alertDialog;

    TextView progressText;

    CircleProgressBar downloadProgressBar;

    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;

    boolean allChecked;
    List<HistoricalMsg> downloadList;
    Dialog confirmDialog;
    DownloadMsgAdapter downloadAdapter;
    LegacyHistoryAdapter adapter;

    boolean isCalendarReady;
    boolean hasPlayback;
    boolean cancelled;//是否中断下载

    private ArrayList<TimelineItem> selectedItems;
    boolean initialized;
    private int day;
    float pinchScale, cursorRatio;
    private int calendarYear;
    private int calendarMonth;

    private DevicesPresenter2.DevicesView cloudListener;

    /**
     * While true, stopPlayback leaves the progress label alone so a seek in progress is not
     * overwritten by the full duration.
     */
    boolean seeking;
    int selectedPosition;

    /**
     * Runs its work on the UI thread, so player or muxer callbacks on other threads can call it
     * directly; it always leaves the screen in the stopped state with the play icon shown.
     */
    private void stopPlayback(final boolean restProgress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != playingMsg && !seeking) {
                    // Shows the whole length as the final position; for example, a 90000 ms
                    // duration is passed as 90 seconds.
                    mTimePro.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000));
                }
                ended = true;
                playing = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + restProgress);
                // Only a full reset removes progressRunnable, so the bar stays at 100 instead of
                // being updated again by a pending tick.
                if (restProgress) {
                    handler.removeCallbacks(progressRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showBottomViews();
                clearDrawShape();
            }
        });
    }


    /**
     * Only raises the flag; the download loop has to check cancelled to stop.
     */
    private void cancelDownload2() {
        cancelled = true;
    }

    private void markDownloaded(boolean itemSelected) {
        if (itemSelected) {
            // The index found in historicalMsgs2 is not reused for allMsgs, because the two lists
            // can order records differently; the record must also be in allMsgs, since that second
            // lookup is not checked.
            int k = historicalMsgs2.indexOf(selectedMsg);
            if (k > -1) {
                historicalMsgs2.get(k).setHasDownload(true);
                allMsgs.get(allMsgs.indexOf(selectedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            // The dialog's progress views are touched only while it is showing and both views
            // exist, so a closed or never-built dialog is skipped.
            if (null != downloadDialog && downloadDialog.isShowing() && null != downloadProgressBar && null != progressText) {
                downloadProgressBar.setProgress(100);
                progressText.setText("100%");
            }
        }
    }

    private void hideDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Feeds a 0–100 percentage to both download UIs; for example, 42 sets the circle bar to 42 and
     * the label to 42%.
     */
    private void updateDownloadProgress(int progress) {
        if (null != downloadDialog && downloadDialog.isShowing() && selectedMsg != null) {
            downloadProgressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
        // In batch mode the progress is stored on the matching row of downloadList; if selectedMsg
        // is not in that list, nothing changes.
        if (DownloadDialog.isShowing() && null != downloadAdapter) {
            int k = downloadList.indexOf(selectedMsg);
            if (k > -1) {
                downloadList.get(k).setDownloadPro(progress);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does the same bookkeeping as markDownloaded and also logs that the muxer has stopped.
     */
    private void markDownloadComplete(boolean itemSelected) {
        if (itemSelected) {
            int k = historicalMsgs2.indexOf(selectedMsg);
            if (k > -1) {
                historicalMsgs2.get(k).setHasDownload(true);
                allMsgs.get(allMsgs.indexOf(selectedMsg)).setHasDownload(true);
                adapter.notifyDataSetChanged();
            }
            if (null != downloadDialog && downloadDialog.isShowing() && null != downloadProgressBar && null != progressText) {
                downloadProgressBar.setProgress(100);
                progressText.setText("100%");
            }
        }
        DebugLog.logError("JJJJJJJJJJJ", "onTSMuxerStop,下载完毕");
    }

    private void closeDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Used as a delayed callback 800 ms after the loading dialog is shown for an expired record.
     */
    private static void dismissLoadingAfterExpire() {
        ProgressDialogs.dismiss();
    }

    /**
     * Used as a delayed callback 800 ms after the loading dialog is shown for a record that has
     * not expired.
     */
    private static void dismissLoadingAfterSend() {
        ProgressDialogs.dismiss();
    }

    /**
     * Dismisses the loading dialog while initialization or the calendar is still incomplete; once
     * both are ready it leaves the dialog alone.
     */
    private void hideLoadingIfIdle() {
        if (!initialized || !isCalendarReady) {
            ProgressDialogs.dismiss();
        }
    }

    /**
     * Sets up the first visible record as playingMsg only once, guarded by hasPlayback, so later
     * list reloads do not replace the preview.
     */
    private void loadFirstCover() {
        if (historicalMsgs2 != null && historicalMsgs2.size() > 0 && !hasPlayback) {
            hasPlayback = true;
            playingMsg = historicalMsgs2.get(0);
            mDuration.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000));
            // The cover is decoded only while the placeholder image is visible and the cover file
            // has already been downloaded.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE
                    && playingMsg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                byte[] dts = AppUtils.readFileBytes(playingMsg.getCoverPicPath());
                if (dts != null) {
                    // Decoding starts after the header bytes; for example, a 5000-byte file with a
                    // 16-byte header decodes 4984 bytes starting at offset 16.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(dts, coverHeader.length, dts.length - coverHeader.length);
                    if (bitmap != null) {
                        mImageViewPlayImg.setImageBitmap(bitmap);
                    }
                }
                // The loading dialog is closed here only while the calendar is not ready yet.
                if (ProgressDialogs.isShowing() && !isCalendarReady) {
                    ProgressDialogs.dismiss();
                }
            }
        } else {
            // The list is empty or a preview was already set, so the loading state is settled on
            // the UI thread instead.
            runOnUiThread(() -> {
                hideLoadingIfIdle();
            });
        }
    }

    private void dismissConfirmDialog(View view) {
        confirmDialog.dismiss();
    }

    private void onDownloadDialogClose(View view) {
        downloadDialog.dismiss();
    }

    /**
     * Stops the muxer first so nothing writes to the output file, then deletes the partial file at
     * the recording path of playingMsg.
     */
    private void stopDownload(View view) {
        tsMuxer.stopPlayback();
        MediaFileUtils.deleteFile(MediaFileUtils.recordedVideoPath(this, playingMsg));
        downloadDialog.dismiss();
    }

    private void toggleEditMode() {
        // Entering or leaving edit mode also collapses the calendar and resets its arrow icon.
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        editMode = !editMode;
        mSurfaceViewDrawShape.setRunning(false);
        // Per-record flags are updated across allMsgs only when the visible list has rows; the
        // adapter is refreshed either way.
        if (!historicalMsgs2.isEmpty()) {
            for (int i = 0; i < allMsgs.size(); i++) {
                HistoricalMsg historicalMsg = allMsgs.get(i);
                historicalMsg.setEditMode(editMode);
                if (!editMode) {
                    // 默认勾选第一项
                    if (i != 0) {
                        historicalMsg.setHasClick(false);
                    }
                    historicalMsg.setCheck(false);
                }
            }

            adapter.setSelectMode(editMode);

        }
        adapter.notifyDataSetChanged();
        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode resets select-all and drops every collected event key and timeline
            // item, so the next edit session starts with nothing selected.
            allChecked = false;
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            mEditViews.setVisibility(View.GONE);
            eventKeys.clear();
            selectedItems.clear();
        }
    }

    private void dismissAlert(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    private void checkPhoneTime() {
        // Offset in seconds between now and the stored application start timestamp; the limit is
        // 86400 s, so an offset of 90000 s shows the toast and one of 3600 s does not.
        long timeOff = System.currentTimeMillis() / 1000 - DoorbellApplication.appStartTimestamp;
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 60 * 60 * 24) {// 与本地时间相差超过一天，则提示用户调整手机时间
            ToastUtils.showToastById(this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    private void onDayClicked(int position) {
        animateProgress(position);
    }

    /**
     * A picked summary's eight-character date is split at characters 4, 6 and 8 and joined with
     * hyphens into selectedDate before the views are refreshed.
     */
    private void onCalendarDayPicked(int summaryPosition) {
        if (isSeeking) {
            // The pick is applied only when the active summary list has exactly its expected
            // length, 14 or 7; otherwise selectedDate stays as it was, but resetForDate still
            // runs.
            if (dayEvents2.size() == 14) {
                DayEvent dayEvent = dayEvents2.get(summaryPosition);
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                showDayEvents();
            }
        } else {
            if (dayEvents.size() == 7) {
                DayEvent dayEvent = dayEvents.get(summaryPosition);
                selectedDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                DebugLog.logDebug(">>>s", selectedDate);
                refreshDayViews();
            }
        }
        resetForDate();
    }

    private void cancelDownloadDialog() {
        downloadDialog.dismiss();
    }


    /**
     * Sends the given data to the server's file deletion call; the result code and payload go to
     * onDeleteCallback.
     */
    private void registerMessageListener(String data) {
        ServerApi.Companion.getInstance().deleteFiles(this, data, (code, extra) -> onDeleteCallback(code, extra));
    }

    /**
     * 初始化AK、SK、Token
     */
    private void prepareCredentials(HistoricalMsg msg) {
        // When this check is true, fresh credentials are requested from the server; otherwise the
        // copy cached under deviceSn + endpoint + ossFromId is used.
        if (ToastUtils.isRecordExpired(msg, this)) {
            ServerApi.Companion.getInstance().getOssFileUrl(this, msg.getEndpoint(), msg.getOssFromId() + "", new ValueListener() {
                private void proceedToPlay(HistoricalMsg msg) {
                    startPlayback(msg);
                }

                @Override
                public void onChange(int code, @Nullable Object extra) {
                    // Only result code 0 leads to playback; any other code ends the attempt
                    // silently.
                    if (code == 0) {
                        try {
                            JSONObject object = (JSONObject) extra;
                            JSONObject data = object.getJSONObject("content");
                            if (data != null) {
                                String AccessKeyId = "";
                                if (data.has("AccessKeyId")) {
                                    AccessKeyId = data.get("AccessKeyId").toString();
                                }
                                String AccessKeySecret = "";
                                if (data.has("AccessKeySecret")) {
                                    AccessKeySecret = data.get("AccessKeySecret").toString();
                                }
                                String Expiration = "";
                                if (data.has("Expiration")) {
                                    Expiration = data.get("Expiration").toString();
                                }
                                String SecurityToken = "";
                                if (data.has("SecurityToken")) {
                                    SecurityToken = data.get("SecurityToken").toString();
                                }
                                // The expiration text is turned into a timestamp with the given
                                // pattern before caching, so the cached JSON holds a numeric
                                // expiry.
                                long endStamp = ToastUtils.parseTimestamp(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                data = new JSONObject();
                                data.put("AccessKeyId", AccessKeyId);
                                data.put("AccessKeySecret", AccessKeySecret);
                                data.put("Expiration", endStamp);
                                data.put("SecurityToken", SecurityToken);
                                // Cached under the same concatenated key that the else branch
                                // reads back.
                                PreferenceUtils.putString2(Historical2VideosForPlayOnline.this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), data.toString());
                                ApiUrls.sessionToken = AccessKeyId;
                                ApiUrls.userId = AccessKeySecret;
                                ApiUrls.deviceId = SecurityToken;
                            }
                        } catch (Exception e) {
                        }

                        // Playback starts even if parsing threw, using whatever ApiUrls already
                        // held; it is posted to the UI thread because startPlayback shows dialogs
                        // and posts to handlers.
                        runOnUiThread(() -> proceedToPlay(msg));
                    }
                }
            });
        } else {
            // A missing or malformed cache entry is caught below, the ApiUrls fields keep their
            // earlier values, and playback still starts.
            String credentialsJson = PreferenceUtils.getString(this, msg.getDeviceSn() + msg.getEndpoint() + msg.getOssFromId(), "");
            try {
                JSONObject credentials = new JSONObject(credentialsJson);
                String AccessKeyId = credentials.has("AccessKeyId") ? credentials.getString("AccessKeyId") : "";
                String AccessKeySecret = credentials.has("AccessKeySecret") ? credentials.getString("AccessKeySecret") : "";
                String SecurityToken = credentials.has("SecurityToken") ? credentials.getString("SecurityToken") : "";
                ApiUrls.sessionToken = AccessKeyId;
                ApiUrls.userId = AccessKeySecret;
                ApiUrls.deviceId = SecurityToken;
            } catch (JSONException e) {
            }
            startPlayback(msg);
        }
    }

    /**
     * 开始播放录像；已过期的录像仅在仍有剩余时间时播放
     *
     * @param msg 播放实体类
     */
    private void startPlayback(HistoricalMsg msg) {
        // An expired record plays only while lastTickTime is above zero; with no remaining time
        // the user is sent to the purchase flow instead.
        if (msg.isExpire()) {
            if (lastTickTime > 0) {
                // Removes any earlier pendingTask before posting again, so only one countdown runs
                // per playback.
                backgroundHandler.removeCallbacks(pendingTask);
                backgroundHandler.postDelayed(pendingTask, lastTickTime);
                ProgressDialogs.show(this, 0);
                handler.postDelayed(() -> dismissLoadingAfterExpire(), 800);
                playMsg(msg);
            } else {
                jumpToPurchase(false);
            }
        } else {
            ProgressDialogs.show(this, 0);
            handler.postDelayed(() -> dismissLoadingAfterSend(), 800);
            playMsg(msg);
        }
    }

    /**
     * Rebuilds the screen for selectedDate and queries devices with the date compacted to digits
     * only; the repeat button is dimmed and disabled when that date is today.
     */
    private void resetForDate() {
        String today = dateFormat.format(System.currentTimeMillis());
        String newDate = selectedDate.replace("-", "/");
        // The comparison needs dateFormat to produce the same slash-separated form that
        // selectedDate takes after its hyphens are replaced.
        binding.mediaRepeatButton.setAlpha(today.equals(newDate) ? 0.4f : 1.0f);
        binding.mediaRepeatButton.setEnabled(!today.equals(newDate));
        mDateTitle.setText(newDate);
        mVideoDate.setText(newDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        // All lists are emptied before the new query so records from the previous day cannot mix
        // with the new results.
        coverItems.clear();
        dateKeys.clear();
        allMsgs.clear();
        historicalMsgs2.clear();
        if (!isFinishing()) {
            ProgressDialogs.show(this, R.string.loading);
        }
        mCalendarViews.setVisibility(View.GONE);
        calendarExpanded = false;
        editMode = false;
        mEditViews.setVisibility(View.GONE);
        queryDevices(selectedDate.replace("-", ""), devices, false);
    }

    /**
     * Sends a synthetic ACTION_CANCEL at position 0,0 with identical down and event times, which
     * makes the RecyclerView drop any gesture in progress.
     */
    public static void cancelTouch(RecyclerView recyclerView) {
        // 构造一个取消事件
        long uptimeMillis = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.dispatchTouchEvent(cancelEvent);
    }

    private void updateDateTitle() {
        String today = dateFormat.format(System.currentTimeMillis());
        // Month and day are zero-padded; for example, month 3 and day 7 give year/03/07, which
        // matches the format that the today comparison expects.
        String dateTitle = calendarYear + "/" + (calendarMonth < 10 ? "0" + calendarMonth : calendarMonth) + "/" + (day < 10 ? "0" + day : day);

        mDateTitle.setText(dateTitle);
        binding.mediaRepeatButton.setAlpha(today.equals(dateTitle) ? 0.4f : 1.0f);
        binding.mediaRepeatButton.setEnabled(!today.equals(dateTitle));
        // Keeps the shared calendar dialog state on the same year and month as the title.
        CalendarDialog.Companion.setYear(calendarYear);
        CalendarDialog.Companion.setMonth(calendarMonth);
    }
}
