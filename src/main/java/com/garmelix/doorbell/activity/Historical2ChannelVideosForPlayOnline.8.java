/*
 * Lists recorded doorbell clips with a timeline, filters them by device, event type and day, and
 * plays a chosen clip through an EZCloudStoragePlayer onto a SurfaceView. Player callbacks run off
 * the UI thread and are moved onto it with runOnUiThread before they touch views. Progress state
 * (startPosition, scrollOffset, lastProgress, cachedProgress) is written by those callbacks and
 * read by updateProgress. Tapping a row either toggles its checkbox in select mode, or loads
 * credentials and plays it; on dual-camera devices it opens a separate preview activity instead.
 * Checked rows feed a batch download queue or a comma-joined delete request.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoryAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RectInfo;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.binding.HistoricalBinding;

import app.doorbell.history.HistoryTsMuxer;

import org.json.JSONArray;
import org.json.JSONObject;

import timeline.TimelineItem;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PermissionUtils;

/**
 * Row callbacks (onDownload, onShare, onSelect) come from HistoryAdapter, onDeviceSelected comes
 * from the device filter list, and onPercent and onError2 come from the muxer listener.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener,
        DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    /**
     * Every BindView field is filled in by ButterKnife when the layout is bound, so these views
     * are null until that binding has run.
     */
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    @BindView(R.id.calendar)
    SignCalendar mCalendar;

    @BindView(R.id.select_all)
    ImageButton mSelectAll;

    @BindView(R.id.play_surface)
    SurfaceView mSF;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.action_device)
    TextView mCategoryTitle;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    private HistoricalBinding binding;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;

    @BindView(R.id.progress_tv)
    TextView mTimePro;

    @BindView(R.id.duration_tv)
    TextView mDuration;
    /**
     * Rebuilt for each playback by initPlayer and set to null by releasePlayer, so code that uses
     * it outside a playback must check for null.
     */
    EZCloudStoragePlayer player2;
    /**
     * Handler that progressRunnable is posted on; onDownload removes that runnable before a
     * download starts.
     */
    Handler delayHandler;
    List<HistoricalMsg> selectedMsgs;
    HistoricalMsg currentMsg;
    private List<Device> devices;
    private Device selectedDevice;
    AlertDialog alertDialog;
    private TypeMode typeMode;
    HistoryAdapter adapter;
    DownloadMsgAdapter downloadAdapter;
    HistoricalMsg clickedMsg;
    private List<HistoricalMsg> filteredMessages;
    Dialog confirmDialog;
    private CalendarDialog calendarDialog;

    /**
     * Set together with lastIndex to the tapped clip's index in filteredMessages, or to -1 when
     * the clip is not in that list.
     */
    private int lastClickIndex;
    AudioTrack audioTrack;
    boolean autoHideEnabled;
    LinearLayoutManager layoutManager;
    private ArrayList<TimelineItem> timelineItems;
    boolean isSeeking;
    boolean selectMode;
    boolean playing;
    boolean allSelected;

    private final ArrayList<String> selectedTimes;
    private ArrayList<TimelineItem> selectedItems;
    private int checkedCount;
    boolean isFirstVisit;
    Surface surface;
    Surface playSurface2;
    /**
     * Highest position shown so far, which keeps the bar from moving backwards. onStart and
     * onSelect reset it to 0 so a new clip starts from the beginning.
     */
    float lastProgress;
    private Runnable progressRunnable;
    HistoryTsMuxer tsMuxer;
    /**
     * Player timestamp of the first onPlaying callback. A value of 0 means no timestamp has been
     * captured yet.
     */
    float startPosition;
    float scrollOffset;
    /**
     * Set by onCached and multiplied by 100 for the secondary bar, so it is read as a fraction.
     * For example, 0.37 shows 37 percent buffered.
     */
    float cachedProgress;
    private Runnable hideControlsTask;
    /**
     * Only its length is used: that many bytes are skipped at the start of a cover file before the
     * image is decoded.
     */
    byte[] coverHeader;
    SurfaceHolder surfaceHolder;
    int cursorIndex;
    /**
     * Carries hideControlsTask and the short delayed runnables that hide the cover image and
     * restart the shape animation.
     */
    Handler uiHandler;
    int cursorCount;
    private Timer cursorTimer;
    private TimerTask cursorTask;

    private int lastIndex;
    /**
     * Volatile, so a write on one thread is visible to others. It is set to true before the
     * dual-camera preview activity is launched.
     */
    volatile boolean downloading;
    /**
     * Time of the last accepted tap in normal mode, used for the 600 ms debounce in onSelect.
     */
    long lastClickTime;
    /**
     * While true, updateProgress returns at once without touching the bar. onSelect clears it.
     */
    boolean autoPlaying;
    /**
     * Checked messages gathered by allDownload. Its first entry becomes clickedMsg before
     * downloading begins.
     */
    List<HistoricalMsg> downloadQueue;
    int dayOffset;

    /**
     * Needs currentMsg to be set, because the cache path passed to the constructor is derived from
     * it. Each call builds a new player with the session token and user id, then attaches the
     * listener below.
     */
    void initPlayer(){
        player2 = null;

        player2 = new EZCloudStoragePlayer(ApiUrls.sessionToken, ApiUrls.userId, MediaFileUtils.cacheFilePath(this, currentMsg), false);
        player2.setListener(new cn.coderfly.mediacodec.EZCloudStoragePlayer.Listener() {

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            // Passes 0 as the start value, so checkout progress goes through the same clamping and
            // end-of-clip check as normal playback.
            private void applyProgress(float seconds) {
                updateProgress(seconds, 0.0F);
            }

            @Override
            public void onCached(float sec) {
                cachedProgress = sec;
            }

            @Override
            public void onCheckoutInfo(int i, int i1, float v) {
                // The third argument is taken as the position in seconds and applied on the UI
                // thread.
                runOnUiThread(() -> applyProgress(v));
            }

            // Expects a JSON object with obj_num and a roi array whose entries hold x, y, w, h and
            // conf. Rectangles are drawn only when at least one entry was parsed. A missing key or
            // malformed text throws, is caught and printed, and nothing is drawn.
            @Override
            public void onRenderNNInfo(String nnInfoJson) {
                try {
                    JSONObject localJSONObject = new JSONObject(nnInfoJson);
                    if (localJSONObject.getInt("obj_num") > 0) {
                        List<RectInfo> mRectInfoLists = new ArrayList<>();
                        JSONArray roiArray = localJSONObject.getJSONArray("roi");
                        // With org.json, getJSONArray throws when "roi" is absent rather than
                        // returning null, so a missing array ends up in the catch block.
                        if (roiArray != null && roiArray.length() > 0) {
                            int size = roiArray.length();
                            for (int i = 0; i < size; i++) {
                                RectInfo rectInfo = new RectInfo();
                                JSONObject object = roiArray.getJSONObject(i);
                                rectInfo.setXOffset(object.getInt("x"));
                                rectInfo.setYOffset(object.getInt("y"));
                                rectInfo.setWidthOffset(object.getInt("w"));
                                rectInfo.setHeightOffset(object.getInt("h"));
                                rectInfo.setConf(object.getInt("conf"));
                                mRectInfoLists.add(rectInfo);
                            }
                        }
                        if (mRectInfoLists.size() > 0) {
                            mSurfaceViewDrawShape.drawRects(mRectInfoLists);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlaying(float seconds) {
                // Runs on the UI thread. The cover image still showing from onSelect is hidden one
                // second after frames start arriving.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        // The first callback fixes the base. For example, a first timestamp of
                        // 12.5 and a later one of 15.0 give scrollOffset 2.5. A first timestamp of
                        // exactly 0 leaves the base at 0, so the next callback captures it
                        // instead.
                        if (startPosition == 0.0f) {
                            startPosition = seconds;
                        }
                        scrollOffset = seconds - startPosition;
                        autoHideEnabled = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(scrollOffset, startPosition);
                    }
                });
            }

            @Override
            public void onStart() {
                // Clears the previous clip's base and offsets so the new clip's positions are not
                // measured against old values, then starts the cursor timer.
                startPosition = 0;
                scrollOffset = 0;
                lastProgress = 0;
                playing = true;
                startCursorTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");

            }

            @Override
            public void onComplete() {
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Passes false, while the end check in updateProgress passes true for the same
                // handler.
                onPlaybackStopped(false);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPCMCallback(byte[] bytes, int i, float v) {
                // Samples are written only when a track exists, the buffer is non-empty and the
                // track has not been stopped; anything else is dropped.
                if (audioTrack != null && bytes != null && bytes.length > 0 && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(bytes, 0, bytes.length);

                }
            }

            @Override
            public void onPCMParamCallback(int sampleRate, int channelCount, int bit) {
                // The PCM format arrives through this callback and is used to build the AudioTrack
                // that onPCMCallback writes into.
                initAudioTrack(sampleRate, channelCount, bit);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void onError2() {
        // A listener callback that may arrive off the UI thread, so the connection error toast is
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.playback_connect_error,1);
            }
        });

    }

    /**
     * Clears the buffered value first so the secondary bar starts empty for the new clip.
     */
    void startPlayback() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cachedProgress = 0;
        // Must run before setSurface, because player2 is only assigned inside initPlayer.
        initPlayer();
        player2.setSurface(surface);
        // The second surface is attached only when the first device in the list is dual-camera, so
        // devices must not be empty here.
        if (devices.get(0).getDualcamera()==1){
            player2.setSurface2(playSurface2);
        }

        loadVideo(currentMsg.getFileName(),currentMsg);
        showControls();
        // Controls are shown now and hidden three seconds later by hideControlsTask.
        uiHandler.postDelayed(hideControlsTask, 3000);
        // Stops and clears the detection overlay, then restarts its animation 30 ms later so
        // rectangles from the previous clip are not shown.
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startShapeAnimation();
            }
        }, 30);

    }


    void closePage() {
        finish();
    }

    /**
     * Sets playing to false before stopping. It can be called when no player exists, and it always
     * leaves player2 null.
     */
    protected void releasePlayer() {
        playing = false;
        if (player2 != null){

            player2.stop();
            player2.release();
        }
        player2 = null;

        // Only asks the VM to run a collection; the JVM may ignore the request.
        System.gc();
    }

    /**
     * Clamps the position between lastProgress and the clip length in whole seconds, then maps it
     * to percent. For example, with a 20500 ms clip the cap is 20 s, and 20 s gives 20 * 100000 /
     * 20500 = 97.
     */
    void updateProgress(float seconds, float startSeconds) {
        if (autoPlaying) {
            return;
        }
        // the shown position never moves backwards
        if (seconds < lastProgress) {
            seconds = lastProgress;
        }
        lastProgress = seconds;
        int progress;
        if (currentMsg != null) {
            if (seconds > currentMsg.getDuration() / 1000L) {
                seconds = currentMsg.getDuration() / 1000L;
            }
            mTimePro.setText(AppUtils.formatDuration(seconds));
            // For example, 5 s of a 20000 ms clip gives 5 * 1000 * 100 / 20000 = 25.
            progress = (int) (seconds * 1000.0F * 100.0F / currentMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            progress = 0;
        }
        // Negative buffered values show as 0 and values over 100 are capped, so the secondary bar
        // stays within 0 to 100.
        int cached = (int) (cachedProgress * 100.0F);
        if (cached < 0) {
            cached = 0;
        }
        mPlayProgressBar.setSecondaryProgress(cached > 100 ? 100 : cached);
        mPlayProgressBar.setProgress(progress > 100 ? 100 : progress);
        String timeText = mTimePro.getText().toString();
        String durationText = mDuration.getText().toString();
        // playback has ended once the bar is full or the elapsed time reaches the duration
        if (mPlayProgressBar.getProgress() == 100 || !TextUtils.isEmpty(durationText) && durationText.equals(timeText)) {
            onPlaybackStopped(true);
        }
    }

    @OnClick(R.id.select_back)
    void back() {
        closePage();
    }

    /**
     * Clears the queue first so repeated taps never add a message twice. With no filtered messages
     * it returns and leaves the queue empty.
     */
    @OnClick(R.id.close_frame)
    void allDownload() {
        downloadQueue.clear();
        if (filteredMessages == null || filteredMessages.size() < 1) {
            return;
        }
        for (HistoricalMsg copyMsgSafe : filteredMessages) {
            if (copyMsgSafe.isCheck()) {
                downloadQueue.add(copyMsgSafe);
            }
        }
        if (downloadQueue.size() > 0) {

            // Dismissing the dialog empties the queue, so downloadAndContinue works only from what
            // is still queued.
            DownloadDialog.show(this, downloadAdapter = new DownloadMsgAdapter(this, downloadQueue), new DownloadDialog.DownloadCallback() {
                @Override
                public void onDismiss() {
                    downloadQueue.clear();
                    DownloadDialog.dismissDialog();
                }
            });
            clickedMsg = downloadQueue.get(0);
            downloadAndContinue();

        }


    }

    @Override
    public void onDownload(HistoricalMsg historicalMsg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionUtils.INSTANCE.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //没有相册的权限
            ToastUtils.showToastById(this, R.string.open_album_authority, Toast.LENGTH_LONG);
            PermissionUtils.INSTANCE.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isFirstVisit = false;
            new Handler().postDelayed(() -> setRefreshPending(), 200);
        } else {
            delayHandler.removeCallbacks(progressRunnable);
            if (!historicalMsg.isExpire() && historicalMsg.isVip() ) {
                clickedMsg = historicalMsg;
                playOrDownloadCurrent();
            } else {
                openPurchase(false);
            }
        }
        mSurfaceViewDrawShape.setRunning(false);
    }

    @OnClick(R.id.action_date_views)
    void clickActionViewsDate() {
        // Cancels any touch in progress on the list before the calendar dialog opens over it.
        cancelRecyclerTouch(binding.recyclerView);
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @OnClick(R.id.delete_frame)
    void clickDelete() {
        // Nothing is deleted unless the positive button is pressed; cancel only dismisses the
        // dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        // 确定按钮
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteChecked();
                        dialog.dismiss();
                    }
                });
        // 取消按钮
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onShare(HistoricalMsg msg) {
        // Collapses the date indicator if it was open before the confirm dialog is shown.
        if (isSeeking) {
            isSeeking = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmDialog(msg);
    }

    @Override
    public void onSelect(HistoricalMsg message) {
        if (isSeeking) {
            isSeeking = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        lastProgress = 0;
        autoPlaying = false;
        if (selectMode) {
            message.setCheck(!message.isCheck());
            message.setHasClick(message.isCheck());

            checkedCount += message.isCheck() ? 1 : -1;
            adapter.notifyDataSetChanged();
            allSelected = areAllChecked();

            if (allSelected) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
            // indexOf matches by equals. The timeline item is taken at the same index, so
            // timelineItems must run parallel to filteredMessages.
            int messageIndex = filteredMessages.indexOf(message);
            selectedTimes.add(message.getTimePopular());
            if (messageIndex != -1) {
                selectedItems.add(timelineItems.get(messageIndex));

            }

        } else {
            // Taps within 600 ms of the last accepted one are ignored, and only accepted taps move
            // lastClickTime. For example, taps at 1000 and 1400 ms count once, while a tap at 1700
            // ms is accepted.
            if (System.currentTimeMillis() - lastClickTime < 600
            ) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            if (message.isExpire() || !message.isVip() ) {
                openPurchase(false);
            } else {
                // Dual-camera devices use a separate activity, which receives a copy of the device
                // list and the message. This method returns before any single-surface setup
                // happens.
                if (devices.get(0).getDualcamera()==1){
                    downloading = true;
                    Intent mIntent = new Intent(Historical2ChannelVideosForPlayOnline.this, HistoryVideoForTwoCameraPreviewActivity.class);
                    mIntent.putExtra(DoorbellApplication.DEVICE_LIST_KEY, new ArrayList<>(devices));
                    mIntent.putExtra("history", message);
                    startActivity(mIntent);
                    return;
                }
                if (mImageViewPlayImg.getVisibility() == View.GONE) {
                    mImageViewPlayImg.setVisibility(View.VISIBLE);

                }
                if (message.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] imageData = AppUtils.readFileBytes(message.getCoverPicPath());
                    if (imageData != null) {
                        // the cover file starts with a header that is skipped before decoding
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, coverHeader.length,
                                imageData.length - coverHeader.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                }
                playing = false;
                int messageIndex = filteredMessages.indexOf(message);
                lastClickIndex = messageIndex;
                lastIndex = messageIndex;
                if (messageIndex != -1){
                    // The cursor only moves when the clip is found in the filtered list.
                    binding.timelineView.setCursorTimeValue(timelineItems.get(messageIndex).getTime());
                }
                loadCredentials(message);
            }
        }

    }

    @OnClick(R.id.select_all)

    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (int dex = 0; dex < filteredMessages.size(); dex++) {
            HistoricalMsg mm = filteredMessages.get(dex);
            if (dex != 0) {
                mm.setHasClick(allSelected);

            }
            mm.setCheck(allSelected);
        }
        checkedCount = allSelected ? filteredMessages.size() : 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * The three selection lists are cleared first so they reflect only this pass. Checked file
     * names are joined with commas, for example a.mp4,b.mp4. A clip the user does not own blocks
     * the delete first, then the clip currently playing, and only then is a non-empty request
     * sent.
     */
    void deleteChecked() {
        selectedMsgs.clear();
        selectedTimes.clear();
        selectedItems.clear();
        boolean delSharePwd = false;
        boolean delPlaying = false;
        final StringBuilder buf = new StringBuilder();
        for (int dex = 0; dex < filteredMessages.size(); dex++) {
            HistoricalMsg aa = filteredMessages.get(dex);
            if (aa.isCheck()) {
                if (!aa.isOwner()) {
                    delSharePwd = true;
                }
                if ("".equals(buf.toString())) {
                    buf.append(aa.getFileName());
                } else {
                    buf.append("," + aa.getFileName());
                }
                if (player2 != null && playing && aa.equals(currentMsg)) {
                    delPlaying = true;
                }
                selectedTimes.add(aa.getTimePopular());
                // Uses the same index into timelineItems, which relies on that list running
                // parallel to filteredMessages.
                selectedItems.add(timelineItems.get(dex));
                selectedMsgs.add(aa);
            }
        }
        if (delSharePwd) {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_not_delete,0);
        } else if (delPlaying) {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_play_del,0);
        } else if (!selectedMsgs.isEmpty()) {
            ProgressDialogs.show(this, R.string.loading);
            fetchCloudCredentials(buf.toString());
        } else {
            ToastUtils.showToastById(Historical2ChannelVideosForPlayOnline.this, R.string.message_delete_tips,0);
        }
    }

    @OnClick(R.id.select_btn)
    void clickSelectBtn() {
        toggleEditMode();
    }

    @OnClick(R.id.category_all)
    void clickActionDevicesAll() {
        selectTypeFilter(R.id.type_all);
    }

    @OnClick(R.id.category_phone)
    void clickActionDevicesPhone() {
        selectTypeFilter(R.id.type_phone);
    }

    @OnClick(R.id.category_doorbell)
    void clickActionDevicesDoor() {
        selectTypeFilter(R.id.type_doorbell);
    }

    @OnClick(R.id.category_pir)
    void clickActionDevicesPir() {
        selectTypeFilter(R.id.type_pir);
    }

    @Override
    public void onDeviceSelected(int deviceIndex) {
        if (deviceIndex == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            selectedDevice = devices.get(deviceIndex - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }

        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        filterMessages(typeMode);
    }

    @OnClick(R.id.action_device_views)
    void clickActionViewsDevices() {
        // With one device or none, the panel never opens.
        if (devices.size() <= 1) {
            return;
        }
        if (mCategoryViews.getVisibility() == View.VISIBLE) {
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            // Opening the device panel hides the calendar and resets the date arrow, so only one
            // dropdown is open at a time.
            mCategoryViews.setVisibility(View.VISIBLE);
            mCalendarViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
    }

    @OnClick(R.id.cloud_btn)
    void clickCloudBtn() {
        openPurchase(false);
    }

    @OnClick(R.id.customer_service_btn)
    void clickServiceBtn() {
        openCustomerService();
    }

    @OnClick(R.id.download)
    void clickDownload() {
        playOrDownloadCurrent();
    }

    @OnClick(R.id.fullscreen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        // Landscape switches to portrait; any other requested orientation, including unspecified,
        // switches to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

    }

    @OnClick(R.id.action_calendar_last)
    void eventMonthLastClick() {
        // Moves the inline calendar's selection back by one day; the next handler moves it forward
        // by one.
        mCalendar.moveToPreviousDay();
    }

    @OnClick(R.id.action_calendar_next)
    void eventMonthNextClick() {
        mCalendar.moveToNextDay();
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        // The fourteen day buttons map to zero-based indices 0 to 13 for onDaySelected.
        onDaySelected(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        onDaySelected(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        onDaySelected(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        onDaySelected(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        onDaySelected(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        onDaySelected(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        onDaySelected(6);
    }

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        onDaySelected(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        onDaySelected(8);

    }

    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        onDaySelected(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        onDaySelected(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        onDaySelected(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        onDaySelected(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        onDaySelected(13);
    }

    @Override
    public void onPercent(int percentInt) {
        runOnUiThread(()->updateDownloadProgress(percentInt));

    }

}
