/*
 * Plays recorded doorbell clips from cloud storage and manages the list of them: filtering by
 * event type, multi-select deletion, and sharing. parseMsg turns each server JSON record into a
 * HistoricalMsg, deriving its cover path, time and download state from the file name. playMsg
 * tears down any previous player and pending download, then starts a new EZCloudStoragePlayer. A
 * Timer task and updateProgress both drive the progress bar and end playback once the clip's
 * duration is reached. Callbacks from background threads are moved onto the UI thread before they
 * touch views or lists.
 */
package com.garmelix.doorbell.activity;

import app.util.AppUtils;
import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.ProgressDialogs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.HistoricalMsgAdapter;
import app.adapter.DeviceFilterAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.DevicesPresenter2;

public class HistoricalVideosForPlayOnline extends BaseActivity
        implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.video_count)
    TextView mVideoCount;

    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    /**
     * Audio output for playback, kept as a field alongside the player.
     */
    AudioTrack audioTrack;

    Handler handler;

    /**
     * progressTimer and progressTask are created and cleared together; stopProgressTimer acts only
     * when both are set.
     */
    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Device list that selectType passes to loadMessages; when it is null, reloading is skipped.
     */
    private List<Device> devices;

    /**
     * allMessages holds every loaded record; dayMsgs is the subset shown for the current day and
     * type, and it is what selection and deletion iterate.
     */
    private List<HistoricalMsg> allMessages;

    private List<HistoricalMsg> dayMsgs;

    /**
     * Current filter set by selectType and reused by refreshByType and onDeleteFinished.
     */
    private TypeMode typeMode;
    /**
     * Set per type in selectType: All gives 0, Phone 1, PIR 2, Doorbell 3.
     */
    int retryCount;

    private DevicesPresenter2 presenter;

    Dialog dialog;

    /**
     * Recreated for every clip: releasePlayer sets it to null before playMsg starts the next one.
     */
    EZCloudStoragePlayer player;

    /**
     * Pending cover or video download; cancelDownload deletes the partial cache file of
     * downloadingMsg.
     */
    OSSAsyncTask downloadTask;

    HistoricalMsgAdapter adapter;

    /**
     * Clip being played; cleared when a delete removes it.
     */
    HistoricalMsg currentMsg;

    HistoricalMsg downloadingMsg;

    boolean active;

    /**
     * Read by the Timer thread in startProgressTimer and cleared first in releasePlayer, so
     * counting stops before the player is released.
     */
    boolean playing;

    boolean calendarExpanded;
    /**
     * Server-side video count shown in mVideoCount; lowered by deletions and never allowed below
     * zero.
     */
    int totalCount;

    int pageIndex2;

    String currentDate2;

    SimpleDateFormat fileDateFormat;

    boolean editMode;

    /**
     * While true, parseMsg creates each new record already checked and in edit mode, and raises
     * checkedCount.
     */
    boolean allChecked;

    SimpleDateFormat popularDateFormat;

    private int checkedCount;

    /**
     * Filled by deleteChecked and consumed by onDeleteFinished, which removes these records from
     * both lists.
     */
    List<HistoricalMsg> checkedMsgs;

    List<HistoricalMsg> pendingMsgs;

    private DevicesPresenter2.DevicesView callback;

    EventReceiver eventReceiver;

    /**
     * Highest playback position shown so far, in seconds; updateProgress never shows a lower time
     * than this.
     */
    float dragOffset;

    /**
     * Buffered fraction, scaled to 0..100 for the secondary progress and clamped, so 0.45 shows 45
     * and 1.2 shows 100.
     */
    float bufferProgress;

    /**
     * Milliseconds counted by the progress timer, 20 per tick while playing.
     */
    private long lastSeekTime;

    private long playStartTime;

    /**
     * While true, updateProgress returns at once and leaves the progress views unchanged.
     */
    boolean continueDialogShown;

    boolean refreshPending;

    private void startDrawShape() {
        // The running flag is set before the second call on the view.
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.i();
    }

    /**
     * Returns true when dayMsgs is empty as well, since the loop never finds an unchecked item.
     */
    private boolean isAllChecked() {
        for (HistoricalMsg msg : dayMsgs) {
            if (!msg.isCheck()) {
                return false;
            }
        }
        return true;
    }

    private void registerCallback() {
        presenter.showServiceList(this, callback, new DevicesPresenter2.PayResultCallback() {
            @Override
            public void onPayResult(int resultCode, @Nullable Objects o) {
                // The result arrives off the UI thread, so the loading dialog is dismissed through
                // runOnUiThread; result code 100 also closes the activity.
                HistoricalVideosForPlayOnline.this.runOnUiThread(() -> dismissLoading());
                if (resultCode == 100) {
                    HistoricalVideosForPlayOnline.this.finish();
                }
            }

            private void dismissLoading() {
                ProgressDialogs.dismiss();
            }
        });
    }

    private void onDeleteCallback(int i, Object o) {
        // Hops to the UI thread because onDeleteFinished changes lists that back the adapter, and
        // changes views.
        runOnUiThread(() -> onDeleteFinished(i));
    }

    private void startProgressTimer() {
        // Stopping first leaves both fields null, so every call builds a fresh Timer and task and
        // restarts the count from zero.
        stopProgressTimer();
        if (progressTimer == null && progressTask == null) {
            progressTimer = new Timer();
            lastSeekTime = 0;
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // The count is in milliseconds, like getDuration: a 15000 ms clip triggers
                        // resetPlayback after 750 ticks of 20 ms. Timer tasks run on the Timer's
                        // own thread, not the UI thread.
                        lastSeekTime = lastSeekTime + 20;
                        if (lastSeekTime >= currentMsg.getDuration())
                            resetPlayback(true);
                    }
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 20);
    }

    private void onDeleteFinished(int flag) {
        ProgressDialogs.dismiss();
        // Only flag 0 updates the lists; any other value just dismisses the loading dialog.
        if (flag == 0) {
            allMessages.removeAll(checkedMsgs);
            dayMsgs.removeAll(checkedMsgs);

            //是否删除当前播放
            if (checkedMsgs.contains(currentMsg)) {
                // If the clip being played was deleted, the player view is reset to the default
                // image and the list is filtered again with the current type.
                active = false;
                updateProgress(0, 0);
                currentMsg = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                if (!allMessages.isEmpty()) {
                    filterMessages(typeMode);
                }
            }

            // Subtraction is guarded: 5 total with 3 checked gives 2, but 2 total with 3 checked
            // gives 0 instead of -1.
            totalCount = totalCount >= checkedCount ? (totalCount - checkedCount) : 0;
            mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalCount));
            checkedCount = 0;

            // Videos remain overall, but none are left for this day, so paging restarts at 0 and
            // setPlaybackMode(0) runs.
            if (totalCount > 0 && dayMsgs.isEmpty()) {
                pageIndex2 = 0;
                setPlaybackMode(0);
            }
            // Both flags are cleared before toggleEditMode; checkedMsgs is emptied last because
            // the contains check above still needs it.
            editMode = false;
            allChecked = false;
            toggleEditMode();
            checkedMsgs.clear();
        }
    }

    private void playMsg(HistoricalMsg historicalMsg) {
        // The old player and any unfinished download are stopped before currentMsg changes, so
        // cancelDownload still deletes the file of the previous download.
        releasePlayer();//每次播放前，停止播放

        cancelDownload();

        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());

        currentMsg = historicalMsg;

        // releasePlayer left player null; the calls below need it non-null again, and
        // startPlayback is the only step between them.
        startPlayback();

        Device dev = new Device();
        dev.setSn(historicalMsg.getDeviceSn());

        // Duration is in milliseconds; dividing by 1000 gives the seconds that formatHoursMinutes
        // takes.
        mDuration.setText(AppUtils.formatHoursMinutes((currentMsg.getDuration() / 1000)));

        // 设置对应的格式
        if (currentMsg.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (currentMsg.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (currentMsg.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        } else if (currentMsg.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }

        player.setPKey(currentMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() + "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() + "__historicalMsg.getBucket=" + historicalMsg.getBucket() + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    private void removeMsgFromList(HistoricalMsg historicalMsg) {
        // Looks up the record with HistoricalMsg.equals and selects its adapter row; a record not
        // in dayMsgs changes nothing.
        if (dayMsgs != null && !dayMsgs.isEmpty()) {
            int position = dayMsgs.indexOf(historicalMsg);
            if (position >= 0) {
                adapter.selectItem(position);
            }
        }
    }

    private void cancelDownload() {
        // Acts only on a task that exists and has not completed; a finished download keeps its
        // file.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                String path = MediaFileUtils.cacheFilePath(this, downloadingMsg);
                File file = new File(path);
                DebugLog.logDebug("stopDownloadFileFromOSS", path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void onNewEventReceived(int i, Object o) {
        // Setting lastSyncTime to 0 is the first step for every event, even one that is later
        // ignored.
        DoorbellApplication.lastSyncTime = 0;
        JSONObject json = (JSONObject) o;
        try {
            // getJSONObject throws when "content" is missing, so such events end in the empty
            // catch and nothing is selected.
            JSONObject content = json.getJSONObject("content");
            if (content != null && content.has("deviceSn") && content.has("fileName")) {
                HistoricalMsg historicalMsg = parseMsg(content);
                if (historicalMsg != null) {
                    // parseMsg reads activity state and the selection changes the adapter, so the
                    // work is posted to the UI thread.
                    runOnUiThread(() -> removeMsgFromList(historicalMsg));
                }
            }
        } catch (JSONException e) {
        }
    }

    private void resetDrawShape() {
        // Posted through handler; any exception thrown by the view call is caught and ignored.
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

    private void refreshByType() {
        filterMessages(typeMode);
    }

    private void stopProgressTimer() {
        // Both the Timer and the task are cancelled, then nulled, so startProgressTimer's null
        // check passes next time.
        if (progressTimer != null && progressTask != null) {
            progressTimer.cancel();
            progressTask.cancel();
            progressTimer = null;
            progressTask = null;
        }
    }

    protected void releasePlayer() {
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        // A collection is requested after each release; player stays null until playMsg's next
        // startPlayback.
        System.gc();
    }

    void updateProgress(float currentTime, float totalTime) {
        if (continueDialogShown) {
            return;
        }
        // Progress never moves backwards: a time below dragOffset is raised to it, then stored as
        // the new dragOffset.
        if (currentTime < dragOffset) {
            currentTime = dragOffset;
        }
        dragOffset = currentTime;
        int progress;
        if (currentMsg != null) {
            // Worked example: a 30000 ms clip at 12 s gives 12*1000*100/30000 = 40 percent; at 35
            // s the time is capped to 30 s, giving 100.
            if (currentTime > (currentMsg.getDuration() / 1000L)) {
                currentTime = currentMsg.getDuration() / 1000L;
            }
            mTimePro.setText(AppUtils.formatHoursMinutes(currentTime));
            progress = (int) (currentTime * 1000.0F * 100.0F / currentMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            progress = 0;
        }
        int secondProgress = (int) (bufferProgress * 100);
        secondProgress = secondProgress < 0 ? 0 : secondProgress;
        secondProgress = secondProgress > 100 ? 100 : secondProgress;
        mPlayProgressBar.setSecondaryProgress(secondProgress);
        progress = progress > 100 ? 100 : progress;
        mPlayProgressBar.setProgress(progress);
        String nowPro = mTimePro.getText().toString();
        String toPro = mDuration.getText().toString();
        // Playback is reset when the bar reaches 100 or the shown time text equals the duration
        // text, even if the two numbers differ slightly.
        if (mPlayProgressBar.getProgress() == 100 || (!TextUtils.isEmpty(toPro) && toPro.equals(nowPro))) {
            resetPlayback(true);
        }
    }

    void selectType(int id) {
        // All four buttons are reset to their unselected image and a transparent background, so
        // only the matched case below is highlighted; an unknown id leaves none highlighted and
        // typeMode unchanged.
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all2);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_3);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_3);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));

        mTypePhone.setImageResource(R.mipmap.his_type_phone2);

        switch (id) {
            case R.id.type_all:
                mTypeAll.setImageResource(R.mipmap.his_type_all_check2);
                typeMode = TypeMode.All;
                retryCount = 0;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check2);
                typeMode = TypeMode.Doorbell;
                retryCount = 3;
                break;
            case R.id.type_pir:
                mTypePir.setImageResource(R.mipmap.his_type_pir_check3);
                typeMode = TypeMode.PIR;
                retryCount = 2;
                break;
            case R.id.type_phone:
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check2);
                typeMode = TypeMode.Phone;
                retryCount = 1;
                break;
        }
        mCategoryViews.setVisibility(View.GONE);

        // Activity.runOnUiThread runs the reload at once when already on the UI thread, and posts
        // it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (devices != null)
                    loadMessages(currentDate2, devices, true);
            }
        });
    }

    HistoricalMsg parseMsg(JSONObject jsonObject) {
        HistoricalMsg msg;
        String deviceSn, fileName;
        try {
            msg = new HistoricalMsg();
            // Records added while select-all is on arrive already checked, so the checked count
            // stays in step with the list.
            if (allChecked) {
                checkedCount++;
                msg.setCheck(true);
                msg.setEditMode(true);
            }
            deviceSn = jsonObject.getString("deviceSn");
            msg.setDeviceSn(deviceSn);
            // indexOf compares with Device.equals, using a probe that carries only the serial;
            // when no device matches, the owner flag keeps its default.
            Device dev = new Device();
            dev.setSn(deviceSn);
            if (DoorbellApplication.deviceList != null && !DoorbellApplication.deviceList.isEmpty()) {
                int index = DoorbellApplication.deviceList.indexOf(dev);
                if (index >= 0) {
                    msg.setOwner(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }

            if (jsonObject.has("deviceName")) {
                msg.setDeviceName(jsonObject.getString("deviceName"));
            }
            // fileName, length and type are required: getString or getLong throws when they are
            // missing, and the record is dropped by returning null.
            fileName = jsonObject.getString("fileName");
            msg.setFileName(fileName);
            msg.setLength(jsonObject.getLong("length"));
            String type = jsonObject.getString("type");
            // "pir" maps to PIR and "wifi" to Phone; any other value becomes Doorbell.
            if ("pir".equals(type)) {
                msg.setType(TypeMode.PIR);
            } else if ("wifi".equals(type)) {
                msg.setType(TypeMode.Phone);
            } else {
                msg.setType(TypeMode.Doorbell);
            }

            if (jsonObject.has("duration"))
                msg.setDuration(jsonObject.getLong("duration"));

            if (jsonObject.has("pk"))
                msg.setpKey(jsonObject.getString("pk"));
            if (jsonObject.has("bucket"))
                msg.setBucket(jsonObject.getString("bucket"));
            if (jsonObject.has("endpoint"))
                msg.setEndpoint(jsonObject.getString("endpoint"));

            if (jsonObject.has("accept"))
                msg.setAccept(jsonObject.getInt("accept"));
            // Only the value 1 counts as expired; every other integer gives false.
            if (jsonObject.has("expire"))
                msg.setExpire(jsonObject.getInt("expire") == 1);

            if (jsonObject.has("is_vip"))
                msg.setVip(jsonObject.getBoolean("is_vip"));

            if (jsonObject.has("ossFromId"))
                msg.setOssFromId(jsonObject.getInt("ossFromId"));
        } catch (JSONException e) {
            return null;
        }
        try {
            //add cover path for message item entity:
            String[] strings = fileName.split("/");
            DebugLog.logDebug(">>>str", fileName);
            // The last path segment has its extension replaced with .livehome; e.g. device SN with
            // segment X.ts4 gives SNX.livehome under the cache cover folder. If none of the listed
            // extensions match, .mAudioTS is replaced, which leaves a name without it unchanged.
            String coverName = strings[strings.length - 1].contains(".v6ts") ?
                    strings[strings.length - 1].replace(".v6ts", ".livehome") :
                    strings[strings.length - 1].contains(".ts2") ?
                            strings[strings.length - 1].replace(".ts2", ".livehome") :
                            strings[strings.length - 1].contains(".ts4") ?
                                    strings[strings.length - 1].replace(".ts4", ".livehome") :
                                    strings[strings.length - 1].contains(".js2") ?
                                            strings[strings.length - 1].replace(".js2", ".livehome") :
                                            strings[strings.length - 1].replace(".mAudioTS", ".livehome");
            String str = deviceSn + coverName;
            msg.setCoverPicPath(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + str);
            // The state is marked Downloaded only when the cover file already exists; otherwise it
            // keeps its default.
            if (new File(AppUtils.getCachePath(this) + ApiUrls.msgCoverPath + str).exists()) {
                msg.setCoverDownloadState(CoverDownloadState.Downloaded);
            }
        } catch (Exception e) {
            return null;
        }

        try {
            String[] fns = fileName.split("/");
            String date = "";
            // The checks are not exclusive, so a later matching extension overrides an earlier
            // one; if none match, date stays empty and the substring calls throw, so the record is
            // dropped.
            if (fns[fns.length - 1].contains(".v6ts")) {
                date = fns[fns.length - 1].replace(".v6ts", "");
            }
            if (fns[fns.length - 1].contains(".ts2")) {
                date = fns[fns.length - 1].replace(".ts2", "");
            }
            if (fns[fns.length - 1].contains(".ts4")) {
                date = fns[fns.length - 1].replace(".ts4", "");
            }
            if (fns[fns.length - 1].contains(".mAudioTS")) {
                date = fns[fns.length - 1].replace(".mAudioTS", "");
            }
            if (fns[fns.length - 1].contains(".js2")) {
                date = fns[fns.length - 1].replace(".js2", "");
            }
            // Expects 14 leading digits: YYYYMMDDhhmmss becomes "YYYY-MM-DD hh:mm:ss", which
            // fileDateFormat must parse and popularDateFormat reformats for display.
            String timeStr = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
                    + " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
            msg.setTime(timeStr);

            Date timeFile = fileDateFormat.parse(timeStr);
            msg.setDate(timeFile);

            msg.setTimePopular(popularDateFormat.format(timeFile));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }

        try {
            // hasDownload is set only if a local video already exists at the path built from
            // serial and time.
            String filePath = MediaFileUtils.videoFilePathWithTag(msg.getDeviceSn(), msg.getTime());
            File file = new File(filePath);
            if (file.exists()) {
                msg.setHasDownload(true);
            }
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    void deleteChecked() {
        checkedMsgs.clear();
        StringBuilder files = new StringBuilder();
        boolean warnOther = false;
        boolean warnPlaying = false;
        // Collects checked items from dayMsgs only, joining their file names with commas; two
        // items a and b give "a,b".
        for (HistoricalMsg msg : dayMsgs) {
            if (msg.isCheck()) {
                if (!msg.isOwner()) {
                    warnOther = true;
                }
                if ("".equals(files.toString())) {
                    files.append(msg.getFileName());
                } else {
                    files.append("," + msg.getFileName());
                }
                if (player != null && playing && msg.equals(currentMsg)) {
                    warnPlaying = true;
                }
                checkedMsgs.add(msg);
            }
        }

        // A checked record the user does not own takes priority over one that is playing, and
        // either case stops the request.
        if (warnOther) {
            ToastUtils.showToastById(this, R.string.message_not_delete, Toast.LENGTH_SHORT);
        } else if (warnPlaying) {
            ToastUtils.showToastById(this, R.string.message_play_del, Toast.LENGTH_SHORT);
        } else if (!checkedMsgs.isEmpty()) {
            ProgressDialogs.show(this, R.string.loading);
            // The request only goes out when every checked record passes both checks and at least
            // one is checked.
            fetchVideoList(files.toString());
        } else {
            ToastUtils.showToastById(this, R.string.message_delete_tips, Toast.LENGTH_SHORT);
        }
    }

    public void registerNewEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_NEW_EVENT_BD");
        intentFilter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        // On API 26 and above the flags overload is used, so the receiver is registered as not
        // exported; older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, intentFilter);
        }
    }

    public void loadCover(String fileName, HistoricalMsg historicalMsg) {
        if (ApiUrls.deviceId.equals("")) {
            return;
        }
        // Each call starts its own CoverDownloadThread; no cover thread is started while
        // ApiUrls.deviceId equals "".
        new CoverDownloadThread(this, historicalMsg, fileName).start();
    }

    @Override
    public void onShare(HistoricalMsg item) {
        // An open calendar is collapsed, and its arrow reset to point down, before the share
        // dialog is shown.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(item);
    }
}
