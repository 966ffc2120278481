/*
 * Plays a device's stored history clips in an activity that pairs a vertical clip list with a
 * time-ruler cursor and a video surface. initViews builds both views and links them: when the list
 * stops scrolling, the cursor jumps to the first visible row's timestamp and cover images are
 * fetched for visible rows; when the ruler stops, an out-of-range cursor is snapped back. The
 * flags cursorSyncPaused and cursorFollowsList are shared between these paths. loadInitialData
 * reads selectedDate and devices, so initViews and the device list must be ready first.
 * applyVideoResolution and recreateAudioTrack adapt the surfaces and the AudioTrack to a stream's
 * picture size and audio format.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.doorbell.history.HistoryTsMuxer;
import timeline.TimelineItem;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.widget.CircleProgressBar;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SpaceItemDecoration;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import com.garmelix.doorbell.widget.timeruler.TimeRulerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;

import databinding.ActivityHistoricalMsgsMediaplayerPlayOnlineBinding;

import app.billing.DevicesPresenter2;

/**
 * The three listener interfaces let the history adapter, the device filter adapter and the TS
 * muxer call back into this activity.
 */
public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener,
        HistoryTsMuxer.TsMuxerListener {

    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;

    @BindView(R.id.play_surface)
    SurfaceView mSF;

    /**
     * Holds the last picture size passed to applyVideoResolution, not the display size; initViews
     * declares a local screenWidth that shadows this field.
     */
    int screenWidth, screenHeight;

    @BindView(R.id.video_date)
    TextView mVideoDate;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.btn_right)
    ImageButton mRightBtn;
    @BindView(R.id.btn_right_service)
    ImageButton mRightServiceBtn;

    @BindView(R.id.recycle_view_devices)
    RecyclerView mRecycleViewForDevices;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;


    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;

    boolean  initialized;
    /**
     * Set to true by showContinuePlayDialog after it halts playback.
     */
    boolean seeking;
    String deviceSn;
    List<DayEvent> dayEvents;
    List<DayEvent> dayEvents2;

    SimpleDateFormat dateFormat3;

    /**
     * Rows backing the clip list; the scroll handler reads it with the same positions it uses for
     * coverItems.
     */
    private List<HistoricalMsg> historicalMsgs2;

    LegacyHistoryAdapter adapter;

    DeviceFilterAdapter deviceAdapter;

    DownloadMsgAdapter downloadMsgAdapter;

    private String deviceName;

    LinearLayoutManager layoutManager;

    LinearLayoutManager deviceLayoutManager;
    @BindView(R.id.btn_right_cloud)
    ImageButton rightCloud;

    AlertDialog alertDialog;

    SurfaceHolder surfaceHolder;
    SurfaceHolder surfaceHolder2;
    /**
     * Timeline entries indexed like the list rows; their timestamps are what the ruler cursor is
     * moved to, and the scroll handlers call isEmpty on it, so it must be non-null before any
     * scrolling.
     */
    private ArrayList<TimelineItem> coverItems;

    /**
     * While true, a list scroll leaves the ruler cursor where it is; the scroll handler clears it
     * 20 ms after the list goes idle.
     */
    private boolean cursorSyncPaused = false;
    /**
     * Set just before the list moves the cursor, so a cursor change can be told apart from one the
     * user made on the ruler.
     */
    private boolean cursorFollowsList = false;

    private String selectedDate;
    private boolean isCalendarShown;
    /**
     * Recorded with isCalendarShown when the target row lies below the visible rows, because
     * smoothScrollToPosition then only brings it to the bottom edge.
     */
    private int pendingScrollPosition;
    private int calendarYear;
    private int calendarMonth;
    private int calendarMonth2;
    private int day;

    private CalendarDialog calendarDialog;

    private DevicesPresenter2 cloudManager;
    private DevicesPresenter2.Callback presenterCallback;
    private List<Device> devices;
    private List<HistoricalMsg> allMsgs;

    Dialog confirmDialog;
    Dialog downloadDialog;
    CircleProgressBar downloadProgressBar;
    TextView progressText;
    TextView statusText;
    ImageButton cancelButton;
    ImageView doneIcon;
    private Timer timer;
    /**
     * Together with cursorIndex and cursorOutOfRange, tells the ruler's idle handler which
     * neighbouring item to snap the cursor back to.
     */
    private long cursorLimitTime;
    private int cursorIndex;
    private boolean cursorOutOfRange;
    AudioTrack audioTrack;
    HistoryTsMuxer historyMuxer;

    private long lastTickTime;
    private ActivityHistoricalMsgsMediaplayerPlayOnlineBinding binding;
    /**
     * Filled by loadInitialData from the preference string stored for the first device.
     */
    int delayMinutes;
    int pageSize;
    long delayStartTime;
    float cursorRatio;
    /**
     * showDownloadProgressDialog posts to this handler, so it must be assigned before that dialog
     * is shown.
     */
    Handler handler;
    /**
     * Paging state: rows arrive in pages of 30, and currentIndex counts the pages requested so
     * far.
     */
    int totalCount, currentIndex;


    /**
     * Stores the picture size, fits the surface to the window while keeping the aspect ratio, and
     * applies the same size to the cover image and the overlay canvas.
     */
    private void applyVideoResolution(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        // Stops after storing the size when the area is 0 or 1, such as a 0x0 report, because a
        // zero height would break the ratio below.
        if (width*height <= 1) return;
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // The decor view can report the old orientation for a moment, so the sides are swapped to
        // make the longer side the width in landscape and the height in portrait.
        if (windowWidth > windowHeight && isPortrait || windowWidth < windowHeight && !isPortrait) {
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        float targetRatio = width / (float) height;
        float viewRatio = windowWidth / (float) windowHeight;
        int scaledWidth, scaledHeight;
        // Fits inside the window. Portrait 1080x1920 with a 1280x720 clip gives viewRatio 0.5625 <
        // 1.78, so the view is 1080 wide and 607 high; landscape 2400x1080 gives 2.22 > 1.78, so
        // it is 1080 high and 1920 wide.
        if (viewRatio < targetRatio) {
            scaledWidth = windowWidth;
            scaledHeight = (int) (windowWidth / targetRatio);
        } else {
            scaledHeight = windowHeight;
            scaledWidth = (int) (windowHeight * targetRatio);
        }

        if (surfaceHolder != null) {
            // The buffer keeps the native picture size while the view's layout size does the
            // scaling.
            surfaceHolder.setFixedSize(width, height);
        }

        // Reads only the first device, so devices must be non-empty; a dual-camera device sizes
        // its second surface the same way.
        if (devices.get(0).getDualcamera() == 1) {
            if (surfaceHolder2 != null) {
                surfaceHolder2.setFixedSize(screenWidth, screenHeight);
            }
        }

        ViewGroup.LayoutParams layoutParams = mSF.getLayoutParams();
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        mSF.setLayoutParams(layoutParams);
        mSF.invalidate();

        // Reuses the same params object, so the placeholder image always matches the surface size.
        mImageViewPlayImg.setLayoutParams(layoutParams);

        // 调整弧线画布大小
        ViewGroup.LayoutParams paramsDraw = mSurfaceViewDrawShape.getLayoutParams();
        paramsDraw.width = scaledWidth;
        paramsDraw.height = scaledHeight;
        mSurfaceViewDrawShape.setLayoutParams(paramsDraw);
        mSurfaceViewDrawShape.invalidate();
    }

    /*modify AudioTrack trackParam*/
    private void recreateAudioTrack(int nSamplesPerSec, int channels, int encoding) {
        // Only an initialized track is stopped and released; a track that is already stopped is
        // released without calling stop.
        if (audioTrack != null) {
            if(audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                int playState = audioTrack.getPlayState();
                if(playState != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                audioTrack.release();
            }
        }

        int mChannelCount = channels;
        // Any count above 1 selects stereo; 0 or 1 selects mono.
        int mChannelConfig = (mChannelCount > 1) ? AudioFormat.CHANNEL_OUT_STEREO: AudioFormat.CHANNEL_OUT_MONO;

        int mSampleRateInHz = nSamplesPerSec;
        int mAudioFormat = encoding;

        // The buffer is the platform minimum for this rate, channel layout and encoding.
        int mBufferSizeInBytes = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);

        // MODE_STREAM means PCM is written into the track in pieces as it arrives rather than
        // loaded all at once.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSamplesPerSec,
                mChannelConfig, mAudioFormat, mBufferSizeInBytes, AudioTrack.MODE_STREAM);

        // Playback starts at once, so data written afterwards is heard immediately.
        audioTrack.play();
    }

    /**
     * 设置全屏隐藏状态栏
     */
    private void setFullScreenFlag(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void loadInitialData() {
        // Clears calendar marks and expiry days before the new query starts.
        CalendarDialog.Companion.setMarkedDays(new ArrayList<>());
        int [] expires = new int[0];
        CalendarDialog.Companion.setExpires(expires);
        ProgressDialogs.show(this, R.string.loading);
        // The device query runs off the main thread, with the date's dashes removed, so yyyy-MM-dd
        // becomes yyyyMMdd.
        new Thread() {
            @Override
            public void run() {
                if (devices != null) {
                    queryDevices(selectedDate.replace("-", ""), devices, false);
                }
            }
        }.start();

        // The device selector arrow is hidden when there is only one device to choose from.
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }

        // The stored value has the form minutes_pageSize_startTime, for example "5_20_1000";
        // anything other than exactly three parts leaves the fields unchanged.
        String temp = PreferenceUtils.getString(this, "Purchase_Delay_" + devices.get(0).getSn(), "");

        if(  temp!= null && temp.length()>0){
            String[] part = temp.split("_");
            if (part != null && part.length == 3) {
                delayMinutes = Integer.parseInt(part[0]);
                pageSize = Integer.parseInt(part[1]);
                delayStartTime = Long.parseLong(part[2]);
            }
        }
    }

    /*confirm dialog for the selected video*/
    private void showConfirmVideoDialog(final HistoricalMsg msg) {
        // Only one confirm dialog is shown at a time; a second request while it is open is
        // ignored.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new Dialog(this, R.style.tips_dialog);
        // Not cancelable, so it can only be closed with its two buttons.
        confirmDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(contentView);
        Window v = confirmDialog.getWindow();
        WindowManager.LayoutParams layoutParams = v.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 300.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 140.0F);
        v.setAttributes(layoutParams);
        v.setGravity(Gravity.CENTER);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::dismissConfirmDialog);
        Button confirmButton = (Button) contentView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the chosen clip to the caller under result code 10001, then closes this
                // activity.
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                Historical2VideosForPlayOnline.this.setResult(10001, intent);
                Historical2VideosForPlayOnline.this.finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void showDownloadProgressDialog() {
        // Both download dialogs share the downloadDialog field, so neither opens while the other
        // is showing.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(contentView);
        Window v = downloadDialog.getWindow();
        WindowManager.LayoutParams layoutParams = v.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 200.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 200.0F);
        v.setAttributes(layoutParams);
        v.setGravity(Gravity.CENTER);
        // These fields are overwritten on every call, so progress updates always reach the newest
        // dialog.
        downloadProgressBar =(CircleProgressBar) contentView.findViewById(R.id.progress_bar);
        progressText = (TextView) contentView.findViewById(R.id.progress_tv);
        cancelButton = (ImageButton) contentView.findViewById(R.id.dialog_close);
        statusText = (TextView) contentView.findViewById(R.id.saving);
        doneIcon = (ImageView) contentView.findViewById(R.id.download_result_img);
        cancelButton.setOnClickListener(this::onDownloadDialogClose);
        downloadDialog.show();

        // Posted rather than called directly, so the progress reset runs after show() has been
        // queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                animateProgress(0);
            }
        });
    }

    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(contentView);
        Window v = downloadDialog.getWindow();
        WindowManager.LayoutParams layoutParams = v.getAttributes();
        layoutParams.width = ScreenUtils.dpToPx(this, 200.0F);
        layoutParams.height = ScreenUtils.dpToPx(this, 200.0F);
        v.setAttributes(layoutParams);
        v.setGravity(Gravity.CENTER);
        downloadProgressBar =(CircleProgressBar) contentView.findViewById(R.id.progress_bar);
        progressText = (TextView) contentView.findViewById(R.id.progress_tv);
        cancelButton = (ImageButton) contentView.findViewById(R.id.dialog_close);
        statusText = (TextView) contentView.findViewById(R.id.saving);
        doneIcon = (ImageView) contentView.findViewById(R.id.download_result_img);
        // Same layout as the progress dialog, but its close button goes to
        // onPlainDownloadDialogClose and no initial progress is posted.
        cancelButton.setOnClickListener(this::onPlainDownloadDialogClose);
        downloadDialog.show();
    }

    /**
     * 延迟播放弹窗
     */
    private void showContinuePlayDialog() {

        {
            // Playback is paused, the player released and the download cancelled before the guard
            // below, so these steps run even when the dialog is already open.
            playOrPause();
            releasePlayer();
            cancelDownload();
            seeking = true;

            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.continue_play);
            // Cancel goes to dismissAlert; OK calls jumpToPurchase(false).
            alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissAlert(dialog, which));
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpToPurchase(false);
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    private void startPlaybackSession() {
        // A new presenter is made on every call and bound to the first device before the request
        // is sent.
        cloudManager = new DevicesPresenter2();
        cloudManager.replaceDevice(devices.get(0));
        requestDelete();
    }

    /*滚动到指定日期的位置*/
    private void scrollListToPosition(@NonNull RecyclerView recyclerView, int position) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount()-1));
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int pos = position - firstItem;
            // Guards against a child index outside the rows currently laid out.
            if (pos >= 0 && pos < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(pos).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            isCalendarShown = true;
        }
    }


    private void  initViews() {
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        // The player area uses a 16:9 height from the screen width, so a width of 1080 gives 607.
        int height = screenWidth * 9/16;

        ViewGroup.LayoutParams layoutParams = mPlayViews.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutParams;
        lp.height = height;
        mPlayViews.setLayoutParams(lp);

        calendarDialog = new CalendarDialog();
        CalendarDialog.Companion.setFirstShow(true);
        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.get(Calendar.YEAR) + "";
        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth2 = calendar.get(Calendar.MONTH) + 1;

        // Builds yyyy-MM-dd with zero padding; month 3 is written as "-03" and day 7 as "-07".
        if ((calendar.get(Calendar.MONTH) + 1)<10) {
            selectedDate += "-0"+ (calendar.get(Calendar.MONTH) + 1);
        } else {
            selectedDate += "-" +(calendar.get(Calendar.MONTH) + 1);
        }

        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day< 10) {
            selectedDate += "-0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            selectedDate += "-"+calendar.get(Calendar.DAY_OF_MONTH);
        }


        // Resets the calendar widget's shared static selection before the first display.
        SignCalendar.selectedDate = "";
        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth = calendar.get(Calendar.MONTH) + 1;
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        updateDateTitle();
        mVideoDate.setText(selectedDate.replace("-", "/"));

        // The last-but-one argument is true only when this screen was opened with the
        // customer-service marker as deviceName.
        adapter = new LegacyHistoryAdapter(this, historicalMsgs2, this, "FROM_CUSTOMER_SERVICE".equals(deviceName), false);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(adapter);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleView.getItemAnimator();
        // With change animations off, a row updated after its cover downloads is redrawn without a
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void resetFlags() {
                cursorSyncPaused = false;
                cursorFollowsList = false;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int p1 = layoutManager.findFirstVisibleItemPosition();
                int p2 = layoutManager.findLastVisibleItemPosition();
                int recordFirst = p1;
                int lastPosition = p2;

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = 0;
                    if (isCalendarShown) {
                        isCalendarShown = false;
                    }

                    // Only an idle list moves the cursor, using the first visible row; a position
                    // outside coverItems leaves the cursor where it is.
                    if (!coverItems.isEmpty() && recordFirst >= 0 && recordFirst <= coverItems.size() - 1) {
                        pos = recordFirst;
                        TimelineItem item = coverItems.get(pos);
                        // 视频列表停止滚动
                        if (!cursorSyncPaused) {
                            cursorFollowsList = true; // 标记位置是因为列表滚动而更新的
                            binding.mediaTimeRuler.setCursorTimeValue(item.getTimestamp());
                        }
                    }

                    // clear both flags shortly after the cursor update
                    mRecycleView.postDelayed(() -> resetFlags(), 20);

                    // Covers are fetched only when more than one row is visible, and only for rows
                    // not already marked Downloaded.
                    if (lastPosition - recordFirst > 0) {
                        // start downloading cover image
                        for (int i = recordFirst; i <= lastPosition; ++i) {
                            if (historicalMsgs2 == null || historicalMsgs2.isEmpty() || historicalMsgs2.size() <= i) {
                                continue;
                            }
                            if (historicalMsgs2.get(i).getCoverDownloadState() != CoverDownloadState.Downloaded) {
                                String fileName = historicalMsgs2.get(i).getFileName();

                                // Known video suffixes are replaced by .jpg, so "a.ts2" gives
                                // "a.jpg"; any other name loses everything from its first dot, so
                                // "clip.mp4" gives "clip".
                                String coverImgName = fileName.contains(".v6ts") ? fileName.replace(".v6ts", ".jpg") :
                                                        (fileName.contains(".ts2")  ? fileName.replace(".ts2", ".jpg") :
                                                                (fileName.contains(".ts4")  ? fileName.replace(".ts4", ".jpg") :
                                                                        (fileName.contains(".mAudioTS")  ? fileName.replace(".mAudioTS", ".jpg") : fileName.substring(0, fileName.indexOf(".")))));

                                startDownload(coverImgName, historicalMsgs2.get(i));
                            }
                        }
                    }
                    // Paging applies only beyond 30 rows; with currentIndex 1, reaching row 27 (30
                    // - 3) requests page 2, three rows before the loaded data ends.
                    if (totalCount > 30) {
                        if (lastPosition >= currentIndex*30-3) {
                            currentIndex++;
                            loadPage(currentIndex);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        binding.mediaTimeRuler.setOnScrollListener(new TimeRulerView.ScrollListener() {
            @Override
            public void onScrolled(int dx, int dx1) {

            }
            @Override
            public void onScrollStateChanged(int newState) {
                // When the ruler stops outside the allowed range, the cursor moves to a
                // neighbouring item, clamped to the list. With cursorIndex 4 and 10 items, a
                // cursor at or before cursorLimitTime goes to item 5, and a later one goes to item
                // 3.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (cursorOutOfRange && !coverItems.isEmpty()) {
                        int max = coverItems.size()-1;
                        if (binding.mediaTimeRuler.getCursorTimeValue() <= cursorLimitTime) {
                            binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(Math.min(cursorIndex+1, max)).getTimestamp());
                        } else {
                            binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(Math.max(cursorIndex-1, 0)).getTimestamp());
                        }
                    }
                }
            }
        });

        // timeline event handler
        binding.mediaTimeRuler.setOnCursorListener(cursorTime -> {
            // Every cursor change, whether from the ruler or from setCursorTimeValue, goes to
            // onCursorTimeChanged.
            onCursorTimeChanged(cursorTime);
        });

        deviceAdapter = new DeviceFilterAdapter(this, devices,this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1.0F)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);

        // A single device that this user does not own hides the right-hand button.
        if (this.devices != null && devices.size() == 1) {
            if (!devices.get(0).isOwner()) {
                mRightBtn.setVisibility(View.GONE);
            }
        }
        // When opened with the customer-service marker, all three right-hand action buttons are
        // hidden.
        if (this.deviceName != null && deviceName.equals("FROM_CUSTOMER_SERVICE")) {
            mRightBtn.setVisibility(View.GONE);
            rightCloud.setVisibility(View.GONE);
            mRightServiceBtn.setVisibility(View.GONE);
        }
        // The 5-second skip buttons are always hidden on this screen.
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        placeholder();

        // Event-type filters are hidden when the first device lacks the matching hardware.
        if (!devices.get(0).isHasRingButton()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!devices.get(0).isHasPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        checkPhoneTime();
        requestDayEvents(devices);

        // The playback session is started only when isGooglePlayAvailable is true and isLedOn is
        // false.
        if (DoorbellApplication.isGooglePlayAvailable) {
            if (!DoorbellApplication.isLedOn) {
                startPlaybackSession();
            }
        }

        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

}
