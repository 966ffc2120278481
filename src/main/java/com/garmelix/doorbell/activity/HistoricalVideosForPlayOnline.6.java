/*
 * Shows a device's recorded doorbell events for one selected day, lets the user play them, save
 * them to the gallery, and jump to purchase or customer-service screens. initViews builds today's
 * date, the list adapters and the calendar listeners, and initData loads the day's records on a
 * background thread and restores saved playback values. The field dayMsgs feeds the visible list
 * and cover loading, while allMessages and cacheMsgList hold the same message objects for the
 * download flags and the batch download list. Saving either copies an existing local recording to
 * the gallery or asks the HistoryTsMuxer in downloadManager to fetch it, which this activity
 * listens to as a TsMuxerListener.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.HistoricalVideoPlayer;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.onlinehelp.views.CustomerServiceCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.adapter.HistoricalMsgAdapter;
import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;

import app.billing.DevicesPresenter2;

import sku.list.SkuItem;
import sku.list.CloudSegment;

public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;
    @BindView(R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;
    @BindView(R.id.video_date)
    TextView mVideoDate;
    @BindView(R.id.btn_right_service)
    ImageButton mRightServiceBtn;
    int frameHeight;
    int frameWidth;
    HistoryTsMuxer downloadManager;
    boolean isAutoPlaying;
    private List<Device> devices;
    private List<HistoricalMsg> allMessages;
    LinearLayoutManager videoLayoutManager;
    LinearLayoutManager deviceLayoutManager;
    HistoricalMsgAdapter adapter;
    DeviceFilterAdapter deviceAdapter;
    AudioTrack audioTrack;
    int currentYear;
    int currentMonth;
    String currentDate2;

    private String selectedDate;
    private String fromWhere;
    boolean playing;
    /**
     * Restored from the saved purchase-delay preference in initData, together with frameWidth and
     * frameHeight.
     */
    long playPosition;
    EZCloudStoragePlayer player;
    /**
     * Set to true in initViews when service purchase is enabled, and reset to false by the
     * five-second timer started in initData.
     */
    boolean isCloudMode;
    Handler handler;
    private List<HistoricalMsg> dayMsgs;// 当天selectedDate历史消息
    HistoricalMsg selectedMsg;
    AlertDialog alertDialog;
    DownloadMsgAdapter cloudHelper;
    private DevicesPresenter2 devicesPresenter;
    ArrayList<CloudSegment> segmentList;
    private List<SkuItem> historyItems;
    /**
     * Messages shown in the batch download dialog; each one's download progress is 0 until it is
     * saved and 100 afterwards, which downloadNextInList uses to choose the next one.
     */
    List<HistoricalMsg> cacheMsgList;
    /**
     * Current page of the day's message list, with pages of 30 items; the scroll listener in
     * initViews raises it and asks setPlaybackMode for that page.
     */
    int pageIndex2;
    int totalCount;

    /**
     * Picks one of three routes: a non-empty historyItems opens the history player directly, a
     * non-empty segmentList opens a purchase screen with those trial details, and otherwise a
     * purchase screen gets only the device. The web purchase screen is used only when both
     * purchase flags are set. Every route sets isAutoPlaying to true.
     */
    private void goPurchase() {
        if (!historyItems.isEmpty()) {
            isAutoPlaying = true;
            HistoricalVideoPlayer.show(this, historyItems, devices.get(0), devicesPresenter, false);
        } else if (segmentList != null && segmentList.size() > 0) {
            if (DoorbellApplication.isServicePurchaseEnabled && DoorbellApplication.isH5PurchaseEnabled) {
                Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", segmentList);
                intent.putExtra("FROMACTIVITY", true);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                intent.putParcelableArrayListExtra("SKU_TRIAL_DETAILS_FROM_SERVER", segmentList);
                intent.putExtra("FROMACTIVITY", true);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                startActivity(intent);
            }
        } else {
            if (DoorbellApplication.isServicePurchaseEnabled && DoorbellApplication.isH5PurchaseEnabled) {
                Intent intent = new Intent(this, PurchaseServiceH5Activity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PurchaseOnlineActivity.class);
                intent.putExtra("DEVICE_EXTRA", devices.get(0));
                intent.putExtra("FROMACTIVITY", true);
                startActivity(intent);
            }
        }
        isAutoPlaying = true;
    }

    Dialog confirmDialog;

    /**
     * Returns early while a previous confirm dialog is still showing, so repeated taps never stack
     * dialogs. Confirming hands msg back to the caller with result code 10001 and finishes the
     * activity, and cancelling goes to onCloseDialog.
     */
    private void showConfirmDialog(HistoricalMsg msg) {
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        confirmDialog = new Dialog(this, R.style.tips_dialog);
        confirmDialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(mView);
        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 300);
        lp.height = ScreenUtils.dpToPx(this, 140);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        Button closeBtn = mView.findViewById(R.id.cancel_button);
        closeBtn.setOnClickListener(view -> onCloseDialog(view));
        Button deleteBtn = mView.findViewById(R.id.confirm_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                HistoricalVideosForPlayOnline.this.setResult(10001, intent);
                HistoricalVideosForPlayOnline.this.finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The service display array is passed as four dash-joined numbers, so [1, 1, 0, 0] becomes
     * "1-1-0-0". Any other array length, or null, falls back to "1-0-0-0".
     */
    private void openService() {
        if (!DoorbellApplication.isH5ServiceEnabled) {
            Intent intent1 = new Intent(HistoricalVideosForPlayOnline.this, CustomerServiceCenter.class);
            intent1.putExtra("DEVICE_EXTRA", devices.get(0));
            intent1.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            startActivity(intent1);
        } else {
            int[] array = devices.get(0).getServiceDisplay();
            String params;
            if (array != null && array.length == 4) {
                params = array[0] + "-" + array[1] + "-" + array[2] + "-" + array[3];
            } else {
                params = "1-0-0-0";
            }
            Intent intent = new Intent(HistoricalVideosForPlayOnline.this, UserOnelineH5Activity.class);
            intent.putExtra(DoorbellApplication.KEY_DEVICE_SN, devices.get(0).getSn());
            intent.putExtra(DoorbellApplication.KEY_SERVICE_DISPLAY, params);
            intent.putExtra("DEVICE_UNREAD_COUNT_ARRAY", devices.get(0).getUnReadCountArray());
            intent.putExtra("DEVICE_EXTRA", devices.get(0));
            intent.putExtra("src", "0");
            startActivity(intent);
        }
        isAutoPlaying = true;
    }

    Dialog dialog;
    CircleProgressBar circleProgress;
    TextView dateText;
    TextView otaStatusText;
    ImageButton cloudButton;
    ImageView downloadResultImage;

    /**
     * Shares its layout with showDownloadDialog, but here the close button cancels through
     * onCancelDownload, and the progress is driven locally by updateProgress starting from 0
     * instead of by a real transfer. downloadVideo uses it when the recording already exists on
     * disk.
     */
    private void showDownloadProgressDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(this, R.style.tips_dialog);
        dialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        dialog.setContentView(mView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        circleProgress = mView.findViewById(R.id.progress_bar);
        dateText = mView.findViewById(R.id.progress_tv);
        cloudButton = mView.findViewById(R.id.dialog_close);
        otaStatusText = mView.findViewById(R.id.saving);
        downloadResultImage = mView.findViewById(R.id.download_result_img);
        cloudButton.setOnClickListener(view -> onCancelDownload(view));
        dialog.show();
        // Posted rather than called directly so the first step runs after show(), once the
        // progress views have been bound above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(0);
            }
        });

    }

    /**
     * Any previous track is stopped if it is still playing or paused and is then released before
     * being replaced, so only one AudioTrack holds audio resources at a time. Stop errors are
     * logged and ignored so that release still runs.
     */
    private void initAudioTrack(int _samplerate, int channel, int format) {
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.release();
        }

        // Any channel count above 1 is treated as stereo, and 0 or 1 as mono.
        int channelConfig = channel > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The stream buffer is sized to the platform minimum for this rate, layout and encoding,
        // which keeps latency low. play() is called right away so that later writes are heard at
        // once in streaming mode.
        int minBufferSize = AudioTrack.getMinBufferSize(_samplerate, channelConfig, format);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, _samplerate, channelConfig, format, minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Used when the recording must still be fetched. The close button here calls onSaveClick, and
     * no progress is started, so the progress views only change when the download code updates
     * them.
     */
    private void showDownloadDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(this, R.style.tips_dialog);
        dialog.setCancelable(false);
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        dialog.setContentView(mView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 200);
        lp.height = ScreenUtils.dpToPx(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        circleProgress = mView.findViewById(R.id.progress_bar);
        dateText = mView.findViewById(R.id.progress_tv);
        cloudButton = mView.findViewById(R.id.dialog_close);
        otaStatusText = mView.findViewById(R.id.saving);
        downloadResultImage = mView.findViewById(R.id.download_result_img);
        cloudButton.setOnClickListener(view -> onSaveClick(view));
        dialog.show();
    }

    /**
     * Shows a loading indicator that a five-second timer always dismisses, whether or not the
     * day's records have arrived by then.
     */
    private void initData() {
        ProgressDialogs.show(this, R.string.loading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogs.dismiss();
                isCloudMode = false;
            }
        }, 5 * 1000);
        // The selected day's records are requested off the main thread. The "yyyy-MM-dd" date
        // loses its dashes first, so "…-03-05" is passed as "…0305".
        new Thread() {
            @Override
            public void run() {
                // get the selected day's records
                if (devices != null) {
                    startPlayback(selectedDate.replace("-", ""), devices, false);
                }
            }
        }.start();
        if (devices.size() < 2) { // a single device needs no device picker
            mImgDeviceInditor.setVisibility(View.GONE);
        }
        // The preference holds "width_height_position" for the first device's serial. For example,
        // "1280_720_5000" gives frameWidth 1280, frameHeight 720 and playPosition 5000. Values
        // with any other number of fields are ignored, and each field must be a decimal number for
        // the parse calls to succeed.
        String delay = PreferenceUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (delay != null && delay.length() > 0) {
            String[] delays = delay.split("_");
            if (delays != null && delays.length == 3) {
                frameWidth = Integer.parseInt(delays[0]);
                frameHeight = Integer.parseInt(delays[1]);
                playPosition = Long.parseLong(delays[2]);
            }

        }
    }

    /**
     * Set as soon as the continue-play prompt is requested, even when an existing dialog makes the
     * method return early.
     */
    boolean continueDialogShown;

    /**
     * Playback is paused, the player is released and any download is cancelled before the prompt
     * appears, so nothing keeps running behind it. Cancel goes to onDialogOk and OK goes to
     * goPurchase.
     */
    private void showContinuePlayDialog() {
        playOrPause();
        releasePlayer();
        cancelDownload();
        continueDialogShown = true;
        if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.continue_play);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> onDialogOk(dialog, which));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goPurchase();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void bindCalendarListeners() {
        // calendar listener
        mCalendar.setOnCalendarClickListener((year, month, date) -> onDateSelected(year, month, date));
        // calendar date listener
        mCalendar.setOnCalendarDateChangedListener((year, month, day) -> applyDevicePosition(year, month, day));
    }

    /**
     * Moves a simulated progress bar forward by 10 points per step: a count of 0 shows 10%, and a
     * count of 90 reaches 100 and takes the completion branch. Below 100, the next step is
     * scheduled 50 ms later through onPlayPositionChanged with the new value.
     */
    private void updateProgress(int count) {
        int next = count + 10;
        handler.post(new Runnable() {
            @Override
            public void run() {
                circleProgress.setProgress(next);
                dateText.setText((next) + "%");
            }
        });
        if (next < 100) {
            handler.postDelayed(() -> onPlayPositionChanged(next), 50);
        } else {
            // At 100% the percentage text and close button are hidden, the result image and done
            // text are shown, and the dialog is dismissed half a second later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dateText.setVisibility(View.GONE);
                    downloadResultImage.setVisibility(View.VISIBLE);
                    cloudButton.setVisibility(View.GONE);
                    otaStatusText.setText(R.string.ota_downlaod_done);
                    ToastUtils.showToastById(HistoricalVideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
                }
            });
            handler.postDelayed(() -> dismissDialog(), 500);
        }

    }

    /**
     * Estimates how many rows fit on screen, assuming 93 dp per row, plus one for a partly visible
     * row. For example, a 1000 px list at 3x density has 279 px rows, so 1000 / 279 = 3, plus 1 =
     * 4 rows, capped at the day's message count. Only covers that are not already Downloaded are
     * requested.
     */
    private void loadVisibleCovers() {
        int count = (mRecycleView.getHeight() / ScreenUtils.dpToPx(this, 93)) + 1;
        if (dayMsgs.size() <= count) {
            count = dayMsgs.size();
        }
        for (int i = 0; i < count; i++) {
            if (dayMsgs.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                String fileName = dayMsgs.get(i).getFileName();
                // The cover name is the video name with its container extension swapped for
                // ".jpg". A name with none of the four extensions is passed on unchanged.
                if (fileName.contains(".v6ts")) {
                    loadCover(fileName.replace(".v6ts", ".jpg"), dayMsgs.get(i));
                } else if (fileName.contains(".ts2")) {
                    loadCover(fileName.replace(".ts2", ".jpg"), dayMsgs.get(i));
                } else if (fileName.contains(".ts4")) {
                    loadCover(fileName.replace(".ts4", ".jpg"), dayMsgs.get(i));
                } else {
                    loadCover(fileName.replace(".mAudioTS", ".jpg"), dayMsgs.get(i));
                }
            }
        }
    }

    /**
     * If a non-empty local recording exists, it is copied to the gallery only when the gallery
     * file is not already there, and the message is then marked as downloaded in both the day list
     * and the full list so the adapter shows the change. Without a local file, playback is paused
     * first so that the fetch through downloadManager does not compete with it.
     */
    private void downloadVideo() {
        String filePath = MediaFileUtils.recordedVideoPath(this, selectedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File file = new File(MediaFileUtils.videoFilePath(selectedMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), file);
                int index = dayMsgs.indexOf(selectedMsg);
                if (index > -1) {
                    dayMsgs.get(index).setHasDownload(true);
                    // This looks up the same object in allMessages, which only works while both
                    // lists hold the same HistoricalMsg instances.
                    allMessages.get(allMessages.indexOf(selectedMsg)).setHasDownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
            showDownloadProgressDialog();
        } else {
            showDownloadDialog();
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            downloadManager.download(selectedMsg, true);
        }
    }

    private void initServicePurchaseHelper() {
        devicesPresenter = new DevicesPresenter2();
        devicesPresenter.replaceDevice(devices.get(0));
        registerCallback();
    }

    /**
     * Batch version of downloadVideo used by the download dialog. After a copy, the message is set
     * to progress 100, and the method calls itself for the first message in cacheMsgList still at
     * 0. Because each saved message leaves the 0 state, the chain moves down the list and stops
     * when none remain at 0 or a message needs a real download.
     */
    private void downloadNextInList() {
        String filePath = MediaFileUtils.recordedVideoPath(this, selectedMsg);
        if (MediaFileUtils.isFileNonEmpty(filePath)) {
            File file = new File(MediaFileUtils.videoFilePath(selectedMsg));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(this, new File(filePath), file);
                if (DownloadDialog.isShowing() && cloudHelper != null) {
                    int index = cacheMsgList.indexOf(selectedMsg);
                    if (index > -1) {
                        cacheMsgList.get(index).setDownloadPro(100);
                        cloudHelper.notifyDataSetChanged();
                        // continue with the next message not downloaded yet
                        Iterator<HistoricalMsg> iterator = cacheMsgList.iterator();
                        while (iterator.hasNext()) {
                            HistoricalMsg msg = iterator.next();
                            if (msg.getDownloadPro() == 0) {
                                selectedMsg = msg;
                                downloadNextInList();
                                break;
                            }
                        }
                    }
                }
            }
            // Reached whenever the recording existed locally, including after any chained
            // downloads above have returned.
            ToastUtils.showToastById(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG);
        } else {
            if (playing && player != null) {
                playing = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            downloadManager.download(selectedMsg, true);
        }
    }

    /**
     * Makes the player area 16:9 from the screen width using integer division, so a width of 1080
     * gives 1080 * 9 / 16 = 607 px.
     */
    private void initViews() {
        // set play view's height at 16:9
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = w * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        lp.height = h;
        mPlayViews.setLayoutParams(lp);
        // get today's date
        Calendar date = Calendar.getInstance();
        // Builds selectedDate as "yyyy-MM-dd" with zero padding. Calendar months start at 0, hence
        // the + 1, so month 3 and day 5 become "-03-05".
        selectedDate = date.get(Calendar.YEAR) + "";
        int month = date.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate += "-0" + month;
        } else {
            selectedDate += "-" + month;
        }
        int day = date.get(Calendar.DATE);
        if (day < 10) {
            selectedDate += "-0" + day;
        } else {
            selectedDate += "-" + day;
        }
        currentYear = date.get(Calendar.YEAR);
        currentMonth = date.get(Calendar.MONTH) + 1;
        refreshDateLabels();

        mDateTitle.setText(selectedDate.replace("-", "/"));
        mVideoDate.setText(selectedDate.replace("-", "/"));
        // The adapter is handed the dayMsgs list itself, so later changes to that list appear
        // after a notify call.
        adapter = new HistoricalMsgAdapter(this, dayMsgs, this, "FROM_CUSTOMER_SERVICE".equals(fromWhere), false);
        videoLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(adapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                  // Covers are loaded only after scrolling stops, and only for the rows between
                  // the first and last visible positions.
                  if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                      int start = videoLayoutManager.findFirstVisibleItemPosition();
                      int end = videoLayoutManager.findLastVisibleItemPosition();
                      int num = end - start;
                      // A range where first equals last, meaning a single visible row, gives 0
                      // here and loads no covers.
                      if (num > 0) {
                          for (; start <= end; start++) {
                              // The size check guards against the list shrinking while the visible
                              // positions are still stale.
                              if (dayMsgs != null && !dayMsgs.isEmpty() && dayMsgs.size() > start && dayMsgs.get(start).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                  String fileName = dayMsgs.get(start).getFileName();
                                  String cover;
                                  if (fileName.contains(".v6ts")) {
                                      cover = fileName.replace(".v6ts", ".jpg");
                                  } else if (fileName.contains(".ts2")) {
                                      cover = fileName.replace(".ts2", ".jpg");
                                  } else if (fileName.contains(".ts4")) {
                                      cover = fileName.replace(".ts4", ".jpg");
                                  } else {
                                      cover = fileName.replace(".mAudioTS", ".jpg");
                                  }
                                  loadCover(cover, dayMsgs.get(start));
                              }
                          }
                      }
                      // With pageIndex2 at 1, reaching row index 27 (30 - 3) loads page 2, and
                      // then row index 57 loads page 3. Days with 30 or fewer records never page.
                      if (totalCount > 30 && end >= pageIndex2 * 30 - 3) { // load the next page near the end of the loaded items
                          pageIndex2 += 1;
                          setPlaybackMode(pageIndex2);
                      }
                  }
              }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        deviceAdapter = new DeviceFilterAdapter(this, devices, this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);
        // hide the right button for a single device the user does not own
        if (devices != null && devices.size() == 1 && (!devices.get(0).isOwner())) {
            mRightBtn.setVisibility(View.GONE);
        }
        if (fromWhere != null && fromWhere.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        // bind calendar's listener
        bindCalendarListeners();
        // The doorbell and motion filter buttons follow the first device's capabilities only.
        if (!devices.get(0).isHasRingButton()) mTypeDoorbell.setVisibility(View.GONE);
        if (!devices.get(0).isHasPir()) mTypePir.setVisibility(View.GONE);
        checkDeviceTime();
        // load video for calendar
        loadCalendarDays(devices);
        // The purchase helper is created only in this mode, and its presenter is bound to the
        // first device.
        if (DoorbellApplication.isServicePurchaseEnabled) {
            isCloudMode = true;
            initServicePurchaseHelper();
        }
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

}
