/*
 * Activity for browsing, playing, downloading and deleting a device's cloud-stored history videos.
 * Cover images are fetched only for visible rows, and a tapped message is either streamed through
 * the player or handed to the muxer to play and save. Local copies are copied into the gallery
 * path, and a download queue is walked one item at a time. Deletion results, server push messages
 * and calendar date lists arrive on callbacks and are moved to the UI thread before any view is
 * touched. The timeline ruler, the list adapter and the video count are all refreshed from the
 * same message lists.
 */
package com.garmelix.doorbell.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.ScreenUtils;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;

import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;

import app.billing.DevicesPresenter2;

import app.doorbell.history.HistoryTsMuxer;

import timeline.TimelineItem;

import butterknife.BindView;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * Tick length of the playback clock, in milliseconds; startPlayTimer adds this to
     * lastFrameTime on every tick.
     */
    private static final long TIMELINE_FRAME_MS = 20;

    /**
     * Kept alongside eventKeys: a successful delete removes every eventKeys entry from this list.
     */
    private final ArrayList<String> dateKeys;
    private final ArrayList<String> eventKeys;

    EventReceiver deviceStateReceiver;
    LegacyHistoryAdapter adapter;
    CircleProgressBar downloadProgressBar;
    TextView progressText, statusText;
    ImageView doneIcon;
    ImageButton cancelButton;
    Handler handler;

    private ArrayList<TimelineItem> coverItems;
    /**
     * Timeline entries matching the messages picked for deletion; removed from coverItems when a
     * delete succeeds and cleared afterwards.
     */
    private ArrayList<TimelineItem> selectedItems;
    private Timer timer;
    private TimerTask hideControlsTask;
    /**
     * Elapsed playback time in milliseconds, counted by the play timer and compared against the
     * playing message's duration.
     */
    private long lastFrameTime;
    private boolean cursorOutOfRange;
    boolean allChecked;
    private HistoricalMsg currentMsg;
    private long lastTickTime;
    /**
     * Number of messages picked for deletion; subtracted from totalCount after a successful
     * delete, then reset to zero.
     */
    private int checkedCount;

    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.video_count)
    TextView mVideoCount;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;

    // ═══════════════════ Cover Download ══════════════════════════════════

    // Requests covers only for the rows that fit on screen.
    private void loadVisibleCovers() {
        // Each row is 93 dp tall, so at 3x density a 1000 px list gives 1000 / 279 + 1 = 4 rows;
        // the extra row covers one that is partly visible.
        int itemHeight = ScreenUtils.dp2px(Historical2VideosForPlayOnline.this, 93.0F);
        int visibleCount = mRecycleView.getHeight() / itemHeight + 1;
        if (allMsgs.size() <= visibleCount) visibleCount = allMsgs.size();
        for (int i = 0; i < visibleCount; i++) {
            // Rows whose cover is already downloaded are skipped, so scrolling back does not fetch
            // the same cover again.
            if (allMsgs.get(i).getCoverDownloadState() == CoverDownloadState.Downloaded) continue;
            String obj = allMsgs.get(i).getFileName();
            String fileName;
            if (obj.contains(".v6ts")) {
                fileName = obj.replace(".v6ts", ".jpg");
            } else if (obj.contains(".ts2")) {
                fileName = obj.replace(".ts2", ".jpg");
            } else if (obj.contains(".ts4")) {
                fileName = obj.replace(".ts4", ".jpg");
            } else if (obj.contains(".mAudioTS")) {
                fileName = obj.replace(".mAudioTS", ".jpg");
            } else {
                // Names without one of the known video extensions lose everything from the first
                // dot onward, with no ".jpg" added.
                fileName = obj.substring(0, obj.indexOf("."));
            }
            startDownload(fileName, allMsgs.get(i));
        }
    }

    private void onDeleteResult(int code) {
        LoadingDialog.dismiss();
        // A nonzero code leaves the lists and the selection untouched; only the loading dialog is
        // closed.
        if (code != 0) return;
        // historicalMsgs holds the messages selected for deletion, so these removals drop them
        // from both the full list and the displayed list.
        historicalMsgs2.removeAll(historicalMsgs);
        allMsgs.removeAll(historicalMsgs);
        coverItems.removeAll(selectedItems);
        dateKeys.removeAll(eventKeys);
        // If the clip being played was deleted, playback state and progress are reset, the
        // placeholder image is restored, and the list is filtered again by the current mode.
        if (historicalMsgs.contains(playingMsg)) {
            hasPlayback = false;
            updateProgress(0, 0);
            playingMsg = null;
            mImageViewPlayImg.setVisibility(View.VISIBLE);
            mImageViewPlayImg.setImageResource(R.mipmap.view_default);
            if (!historicalMsgs2.isEmpty()) {
                filterMessages(currentMode);
            }
        }
        // Clamped at zero: 5 total with 2 checked gives 3, while 1 total with 3 checked gives 0
        // rather than a negative count.
        totalCount = totalCount >= checkedCount ? totalCount - checkedCount : 0;
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), totalCount));
        checkedCount = 0;
        // The server still reports videos but none are left locally, so page 0 is loaded again;
        // otherwise the ruler either moves its cursor to the first remaining cover or is emptied
        // and hidden.
        if (totalCount > 0 && allMsgs.isEmpty()) {
            currentIndex = 0;
            loadPage(currentIndex);
        } else if (!allMsgs.isEmpty() && !coverItems.isEmpty()) {
            TimelineItem firstItem = coverItems.get(0);
            binding.mediaTimeRuler.setData(coverItems);
            binding.mediaTimeRuler.setCursorTimeValue(firstItem.getTimeValue());
        } else {
            binding.mediaTimeRuler.setData(new ArrayList<>());
            binding.mediaTimeRuler.setVisibility(View.GONE);
        }
        requestDayEvents(devices);
        // Edit mode is switched off before the selection lists are cleared, so toggleEditMode runs
        // while they still hold the deleted entries.
        editMode = false;
        allChecked = false;
        toggleEditMode();
        selectedItems.clear();
        eventKeys.clear();
        historicalMsgs.clear();
    }

    // ═══════════════════ Download / Play Routing ══════════════════════════

    private void playOrDownload() {
        String path = MediaFileUtils.recordedVideoPath(this, currentMsg);
        // A non-empty local recording means no network transfer is needed; it is copied to the
        // gallery path only if no file exists there yet.
        if (MediaFileUtils.isFileNonEmpty(path)) {
            File file = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(path), file);
                int index = allMsgs.indexOf(currentMsg);
                if (index > -1) {
                    // Both allMsgs and historicalMsgs2 are marked, so the downloaded flag survives
                    // when the list is filtered again from historicalMsgs2.
                    allMsgs.get(index).setHasDownload(true);
                    int index1 = historicalMsgs2.indexOf(currentMsg);
                    historicalMsgs2.get(index1).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadProgressDialog();
        } else {
            showDownloadDialog();
            // Live playback is paused before the muxer starts, and the play button shows the play
            // icon again.
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            // The first device's dual-camera flag chooses between the muxer's play-and-save path
            // and its remote-play path.
            if (devices.get(0).getDualcamera() == 1) {
                muxer.playAndSave(currentMsg, true);
            } else {
                muxer.playRemote(currentMsg, true);
            }
        }
    }

    private void onDeleteCallback(int status, Object obj) {
        // Delete results can arrive off the main thread, and onDeleteResult changes views, so it
        // is posted to the UI thread.
        runOnUiThread(() -> onDeleteResult(status));
    }

    /**
     * Walks the download queue: a finished local file is copied and marked 100%, then the first
     * queued message still at 0% becomes currentMsg and the method calls itself again.
     */
    private void downloadNext() {
        String path = MediaFileUtils.recordedVideoPath(this, currentMsg);
        if (MediaFileUtils.isFileNonEmpty(path)) {
            File file = new File(MediaFileUtils.videoFilePath(currentMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(path), file);
                if (DownloadDialog.isShowing() && downloadAdapter != null) {
                    int index = downloadList.indexOf(currentMsg);
                    if (index > -1) {
                        downloadList.get(index).setDownloadPro(100);
                        downloadAdapter.notifyDataSetChanged();
                        // Continue with the first queued item that has not started yet.
                        for (HistoricalMsg historicalMsg1 : downloadList) {
                            if (historicalMsg1.getDownloadPro() == 0) {
                                currentMsg = historicalMsg1;
                                downloadNext();
                                break;
                            }
                        }
                    }
                }
            }
            // Shown after each item handled locally, so a chain of recursive calls shows one toast
            // per item.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, 1);
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            if (devices.get(0).getDualcamera() == 1) {
                muxer.playAndSave(currentMsg, true);
            } else {
                muxer.playRemote(currentMsg, true);
            }
        }
    }

    /**
     * Returns true for an empty allMsgs, because the loop finds no unchecked message.
     */
    private boolean allChecked() {
        for (HistoricalMsg msg : allMsgs) {
            if (!msg.isCheck()) return false;
        }
        return true;
    }

    private void removeMsgFromList(HistoricalMsg msg) {
        if (allMsgs == null || allMsgs.isEmpty()) return;
        // Matching uses indexOf, so it depends on HistoricalMsg equality; a message not in the
        // list is ignored.
        int position = allMsgs.indexOf(msg);
        if (position >= 0) {
            adapter.selectItem(position);
        }
    }

    private void startDrawShape() {
        this.mSurfaceViewDrawShape.setRunning(true);
        this.mSurfaceViewDrawShape.startDrawing();
    }

    private void onMsgReceived(int status, Object obj) {
        // Every incoming push resets the application's last sync time to zero.
        DoorbellApplication.lastSyncTime = 0L;
        try {
            JSONObject cmd = ((JSONObject) obj).getJSONObject("content");
            // Only content carrying both deviceSn and fileName is parsed; parse failures are
            // swallowed and leave the list unchanged.
            if (cmd != null && cmd.has("deviceSn") && cmd.has("fileName")) {
                HistoricalMsg msg = parseMsg(cmd);
                if (msg != null) {
                    runOnUiThread(() -> removeMsgFromList(msg));
                }
            }
        } catch (JSONException e) {
        }
    }

    private void requestDelete() {
        cloudManager.showServiceList(this, cloudListener, new DevicesPresenter2.PayResultCallback() {
            private static void hideLoadingDialog() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onPayResult(int result, @Nullable Objects extraInfo) {
                runOnUiThread(() -> hideLoadingDialog());
                // A result code of 100 closes this activity; any other result only closes the
                // loading dialog.
                if (result == 100) {
                    finish();
                }
            }
        });
    }

    private void showDateDialog(int[] expires) {
        CalendarDialog.Companion companion = CalendarDialog.Companion;
        // The same labels and counts are given both to the companion and to the open dialog
        // instance, so both show the same marked days.
        companion.setMarkedDays(dateLabels);
        companion.setExpires(expires);
        calendarDialog.updateDays(dateLabels, expires);
    }

    // Advances the playback clock while playing and stops at the end of the clip.
    private void startPlayTimer() {
        // Any refresh timer is cancelled first; a new Timer and task are created only when neither
        // exists yet.
        cancelRefreshTimer();
        if (timer == null && hideControlsTask == null) {
            timer = new Timer();
            lastFrameTime = 0;
            hideControlsTask = new TimerTask() {
                @Override
                public void run() {
                    if (playing) {
                        // With a 10000 ms clip, the 20 ms ticks reach the duration after 500
                        // ticks, and playback is then stopped.
                        lastFrameTime = (long) (lastFrameTime + TIMELINE_FRAME_MS);
                        if (lastFrameTime >= playingMsg.getDuration()) {
                            stopPlayback(true);
                        }
                    }
                }
            };
        }
        timer.schedule(hideControlsTask, 0, TIMELINE_FRAME_MS);
    }

    private void onDateListReceived(int status, Object obj) {
        if (status != 0) return;
        try {
            JSONArray dateArray = ((JSONObject) obj).getJSONArray("content");
            // An empty array returns early and leaves the previous dateLabels and the dialog
            // unchanged.
            if (dateArray.length() <= 0) return;
            dateLabels.clear();
            int[] expires = new int[dateArray.length()];
            for (int i = 0; i < dateArray.length(); i++) {
                JSONArray dayInfo = dateArray.getJSONArray(i);
                int date = dayInfo.getInt(0);
                int videoCount = dayInfo.getInt(1);
                // The first element is taken as an eight-digit number and split into groups of
                // four, two and two digits joined by hyphens; the second element is the video
                // count stored at the same index in expires.
                String dateStr = String.valueOf(date).substring(0, 4) + "-" + String.valueOf(date).substring(4, 6) + "-" + String.valueOf(date).substring(6, 8);
                dateLabels.add(dateStr);
                expires[i] = videoCount;
            }
            runOnUiThread(() -> showDateDialog(expires));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playMsg(HistoricalMsg historicalMsg) {
        // Releasing the player and cancelling any OSS download first means only one stream for a
        // message runs at a time.
        releasePlayer();
        cancelDownload();
        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());
        playingMsg = historicalMsg;
        startPlayback();
        Device d = new Device();
        d.setSn(historicalMsg.getDeviceSn());
        // Duration is kept in milliseconds and divided by 1000 for display, so 90000 ms is
        // formatted from 90 seconds.
        mDuration.setText(AppUtils.formatHoursMinutes(playingMsg.getDuration() / 1000L));
        // The extension sets the player's format flag; names matching none of these leave the flag
        // from the previous clip in place.
        if (playingMsg.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (playingMsg.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (playingMsg.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        } else if (playingMsg.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }
        player.setPKey(playingMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() + "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() + "__historicalMsg.getBucket=" + historicalMsg.getBucket() + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    private void refreshPlayMode() {
        filterMessages(currentMode);
    }

    private void cancelDownload() {
        // Only an unfinished task is cancelled, and its partial cache file is deleted so it is not
        // later taken for a complete download.
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                String filePth = MediaFileUtils.cacheFilePath(Historical2VideosForPlayOnline.this, downloadingMsg);
                File file = new File(filePth);
                DebugLog.logDebug("stopDownloadFileFromOSS", filePth);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void animateProgress(int startProgress) {
        // Each call raises the progress by 10, so starting from 0 it takes ten steps of 50 ms each
        // to reach 100.
        int progress = startProgress + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        });
        if (progress < 100) {
            // Below 100, onDayClicked is scheduled with the new value after 50 ms.
            handler.postDelayed(() -> onDayClicked(progress), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    doneIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(Historical2VideosForPlayOnline.this, R.string.ota_downlaod_done, 1);
                }
            });
            // At 100 the done icon and toast are shown, and the dialog closes half a second later.
            handler.postDelayed(() -> cancelDownloadDialog(), 500);
        }
    }

    private DevicesPresenter2 cloudManager;

    private DevicesPresenter2.DevicesView cloudListener;

    private List<Device> devices;

    /**
     * The messages picked for deletion; a successful delete removes them from historicalMsgs2 and
     * allMsgs, then clears this list.
     */
    List<HistoricalMsg> historicalMsgs;

    /**
     * The unfiltered message list that filterMessages works from.
     */
    private List<HistoricalMsg> historicalMsgs2;

    private TypeMode currentMode;

    DownloadMsgAdapter downloadAdapter;

    SimpleDateFormat dateFormat3;

    String deviceSn;
    HistoricalMsg playingMsg, downloadingMsg;
    EZCloudStoragePlayer player;
    OSSAsyncTask downloadTask;
    HistoryTsMuxer muxer;
    boolean hasPlayback;
    /**
     * The messages shown in the adapter; cover loading and the all-checked test walk this list.
     */
    private List<HistoricalMsg> allMsgs;
    /**
     * currentIndex is the page passed to loadPage; totalCount is the server-side total shown in
     * the video count.
     */
    int currentIndex, totalCount;
    float cursorRatio;
    LinearLayoutManager layoutManager;

    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;
    private CalendarDialog calendarDialog;
    boolean initialized;
    boolean playing, editMode;
    private List<String> dateLabels;

    /**
     * The download queue; each entry's download progress is 0 until it is handled, which is how
     * downloadNext finds the next item.
     */
    List<HistoricalMsg> downloadList;
}
