/*
 * Shows a device's recorded history clips, plays a chosen clip with EZCloudStoragePlayer, and lets
 * the user check clips to download or delete them. A normal item click hands the clip to
 * prepareCredentials. startPlayback then builds a fresh player through initPlayer, attaches the
 * surfaces and loads the clip. The player's listener runs off the UI thread. It writes audio
 * straight to audioTrack and posts positions to updateProgress, which stops playback once the end
 * is reached. Edit mode makes item clicks toggle check flags instead, and allDownload and
 * clickDelete act on the checked clips.
 */
package com.garmelix.doorbell.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PermissionUtils;

import app.doorbell.history.HistoryTsMuxer;

import app.timeline.TimelineItem;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RectInfo;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.dialog.CalendarDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.LegacyHistoryAdapter;

import app.api.ServerApi;

import app.binding.HistoricalMsgsMediaplayerPlayOnlineBinding;

import org.json.JSONArray;
import org.json.JSONObject;

public class Historical2VideosForPlayOnline extends BaseActivity implements LegacyHistoryAdapter.LegacyHistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {
    LinearLayoutManager layoutManager;
    LegacyHistoryAdapter adapter;
    /**
     * Target of the play and download actions: set from onPlayClick, and from the first checked
     * clip in allDownload.
     */
    HistoricalMsg currentMsg;
    /**
     * Clip being played: its cached file path feeds initPlayer and its duration in milliseconds
     * bounds updateProgress.
     */
    HistoricalMsg playingMsg;
    HistoryTsMuxer historyMuxer;
    private HistoricalMsgsMediaplayerPlayOnlineBinding binding;
    private Timer timer;
    private TimerTask hideControlsTask;
    Surface surface;
    /**
     * Rebuilt by initPlayer on every startPlayback and set to null by releasePlayer.
     */
    EZCloudStoragePlayer player;
    /**
     * Attached to the player only when the first device reports getDualcamera() == 1.
     */
    Surface surface2;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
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
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    AlertDialog alertDialog;
    Dialog confirmDialog;
    private CalendarDialog calendarDialog;
    DownloadMsgAdapter downloadAdapter;
    /**
     * Written from onPCMCallback on the player's thread, and recreated whenever the player reports
     * new PCM parameters.
     */
    AudioTrack audioTrack;
    Handler handler;
    Handler backgroundHandler;
    int channel;
    boolean calendarExpanded;
    /**
     * When true, item clicks toggle check flags instead of starting playback.
     */
    boolean editMode;
    boolean playing;
    boolean downloadActive;
    boolean ended;
    boolean allChecked;
    private List<Device> devices;
    private List<HistoricalMsg> historicalMsgs2;
    private ArrayList<TimelineItem> coverItems;
    private Device device;
    private final ArrayList<String> eventKeys = new ArrayList<>();
    private ArrayList<TimelineItem> selectedItems = new ArrayList<>();
    /**
     * Kept in step with check flags: plus or minus one per toggle in onItemClick, set to the list
     * size or 0 by clickSelectAll.
     */
    private int checkedCount;
    private int lastClickIndex;
    private int cursorIndex2;
    /**
     * Only its length is used, as the number of bytes to skip before decoding a cover image file.
     */
    byte[] coverHeader;
    /**
     * Time of the last accepted item click, used for a 600 ms debounce.
     */
    long lastClickTime;
    boolean cancelled;
    /**
     * Volatile so that a write made on one thread is seen by player callbacks on other threads;
     * set true before handing off to the two-camera preview activity.
     */
    volatile boolean isDestroyed;
    /**
     * Highest position reported so far for the current clip, so the progress bar never moves
     * backwards; reset in onStart and onItemClick.
     */
    float maxPosition;
    private Runnable progressRunnable;
    List<DayEvent> dayEvents;
    /**
     * Holds the first timestamp that onPlaying sees after onStart sets it to 0; later positions
     * are measured from it.
     */
    float pinchScale;
    /**
     * Seconds elapsed since the timestamp held in pinchScale.
     */
    float cursorRatio;
    /**
     * Buffered fraction from onCached; updateProgress multiplies it by 100 for the secondary
     * progress.
     */
    float bufferedPercent;
    private Runnable pendingTask;
    /**
     * While true, updateProgress ignores every position update.
     */
    boolean seeking;
    SimpleDateFormat dateFormat3;
    List<HistoricalMsg> downloadList;
    String deviceId;
    String deviceSn;
    /**
     * Page number last requested through loadPage.
     */
    int currentIndex;
    int totalCount;

    /**
     * Fills the seven day labels and event dots from dayEvents. If the list does not hold exactly
     * seven entries, nothing is changed.
     */
    private void refreshDayViews() {
        if (dayEvents.size() == 7) {
            // substring(6, 8) takes the characters at index 6 and 7, and parseInt drops a leading
            // zero, so "07" shows as 7; a shorter or non-numeric date throws here.
            mDayTV1.setText("" + Integer.parseInt(dayEvents.get(0).getDate().substring(6, 8)));
            // A dot is made visible only for days with events, yellow if the day is expired and
            // blue otherwise; this method never hides a dot.
            if (dayEvents.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if (dayEvents.get(0).isExpire()) {
                    mDot1.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText("" + Integer.parseInt(dayEvents.get(1).getDate().substring(6, 8)));
            if (dayEvents.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (dayEvents.get(1).isExpire()) {
                    mDot2.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText("" + Integer.parseInt(dayEvents.get(2).getDate().substring(6, 8)));
            if (dayEvents.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (dayEvents.get(2).isExpire()) {
                    mDot3.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText("" + Integer.parseInt(dayEvents.get(3).getDate().substring(6, 8)));
            if (dayEvents.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (dayEvents.get(3).isExpire()) {
                    mDot4.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(dayEvents.get(4).getDate().substring(6, 8)));
            if (dayEvents.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (dayEvents.get(4).isExpire()) {
                    mDot5.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText("" + Integer.parseInt(dayEvents.get(5).getDate().substring(6, 8)));
            if (dayEvents.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (dayEvents.get(5).isExpire()) {
                    mDot6.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(dayEvents.get(6).getDate().substring(6, 8)));
            if (dayEvents.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (dayEvents.get(6).isExpire()) {
                    mDot7.setBackground(
                            getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(
                            getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Runs only after all seven days have been filled.
            resetDayViews();
        }
    }

    /**
     * Records the page and asks ServerApi for that page of clips for deviceId, deviceSn and
     * channel; the response arrives in postVideoListResponse.
     */
    private void loadPage(int pageNumber) {
        currentIndex = pageNumber;
        ServerApi.Companion.getInstance().getPlaybackUrl(this, deviceId, deviceSn, currentIndex, channel, this::postVideoListResponse);
    }

    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * The player is released before finish, so decoding and audio stop before the activity closes.
     */
    void exitPlayback() {
        releasePlayer();
        finish();
    }

    /**
     * Creates a new player for the cached file path of playingMsg, using the session token and
     * user id from ApiUrls, and wires up its listener. onStart resets the position state and
     * onPlaying then tracks it. onCached supplies the buffer level, and the PCM callbacks drive
     * audioTrack.
     */
    void initPlayer() {
        player = null;
        // The path is derived from playingMsg, so playingMsg must be set before this runs.
        String fullFileName = MediaFileUtils.cacheFilePath(this, playingMsg);
        player = new EZCloudStoragePlayer(ApiUrls.sessionToken, ApiUrls.userId, fullFileName, false);
        player.setListener(new EZCloudStoragePlayer.Listener() {
            private void postProgress(float playTimeInSec) {
                updateProgress(playTimeInSec, 0);
            }

            @Override
            public void onCached(float cachDuration) {
                bufferedPercent = cachDuration;
            }

            @Override
            public void onCheckoutInfo(int videoWidth, int videoHeight, float totalDurationInSec) {
                runOnUiThread(() -> postProgress(totalDurationInSec));
            }

            @Override
            public void onComplete() {
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Runs on the player's callback thread; updateProgress calls stopPlayback with
                // true when it detects the end itself.
                stopPlayback(false);
            }

            @Override
            public void onPCMCallback(byte[] bytes, int length, float timestampInSec) {
                // audio is written only while the track is not stopped
                if (audioTrack != null && bytes != null && bytes.length > 0
                        && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(bytes, 0, bytes.length);
                }
            }

            @Override
            public void onPCMParamCallback(int sampleRate, int channels, int bitwidth) {
                // Gives audioTrack the sample rate, channel count and bit width of the decoded
                // audio before onPCMCallback writes samples.
                recreateAudioTrack(sampleRate, channels, bitwidth);
            }

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            @Override
            public void onPlaying(float timestampInSec) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cover image stays up for 1000 ms after the first playing report,
                        // then it is removed.
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000L);
                        }
                        // the first reported timestamp is the start of the clip
                        if (pinchScale == 0) {
                            pinchScale = timestampInSec;
                        }
                        // For example, with a start of 120.0 and a timestamp of 125.5, cursorRatio
                        // is 5.5 seconds into the clip.
                        cursorRatio = timestampInSec - pinchScale;
                        ended = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(cursorRatio, pinchScale);
                    }
                });
            }

            @Override
            public void onRenderNNInfo(String jsonNNInfo) {
                // Parses a JSON object whose obj_num counts detections and whose roi array holds
                // x, y, w, h and conf values. Any parse error is printed and the frame's boxes are
                // dropped.
                try {
                    JSONObject nnObject = new JSONObject(jsonNNInfo);
                    int obj_num = nnObject.getInt("obj_num");
                    // With an obj_num of 0 or less, the roi array is never read.
                    if (obj_num > 0) {
                        List<RectInfo> rectInfos = new ArrayList<>();
                        JSONArray jsonArray = nnObject.getJSONArray("roi");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RectInfo rectInfo = new RectInfo();
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                rectInfo.setXOffset(jObject.getInt("x"));
                                rectInfo.setYOffset(jObject.getInt("y"));
                                rectInfo.setWidthOffset(jObject.getInt("w"));
                                rectInfo.setHeightOffset(jObject.getInt("h"));
                                rectInfo.setConf(jObject.getInt("conf"));
                                rectInfos.add(rectInfo);
                            }
                        }
                        // The shape view is called only when at least one box was parsed.
                        if (rectInfos.size() > 0) {
                            mSurfaceViewDrawShape.f(rectInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // Zeroing pinchScale makes the next onPlaying capture the new clip's start, and
                // zeroing maxPosition lets progress begin again from 0.
                pinchScale = 0;
                cursorRatio = 0;
                maxPosition = 0;
                playing = true;
                startPlayTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onStop() {
            }
        });
    }

    /**
     * Order matters: the player is created first, then the surfaces are attached, and only then is
     * the clip loaded. devices must not be empty, because the dual-camera check reads its first
     * entry. progressRunnable runs 3000 ms later. The shape overlay is stopped and cleared, then
     * restarted 30 ms later.
     */
    void startPlayback() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        bufferedPercent = 0;
        initPlayer();
        player.setSurface(surface);

        if (devices.get(0).getDualcamera() == 1) {
            player.setSurface2(surface2);
        }

        loadVideo(playingMsg.getFileName(), playingMsg);

        showBottomViews();
        long delay = 3000;
        handler.postDelayed(progressRunnable, delay);
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);
    }

    /**
     * Clears downloadActive and playing, then stops and releases the player. Because player is set
     * to null afterwards, a second call skips stop and release.
     */
    protected void releasePlayer() {
        downloadActive = false;
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        System.gc();
    }

    /**
     * Maps the current position in seconds onto the progress bar and the elapsed label, and stops
     * playback at the end. Example: duration 30000 ms and position 12 give 12*1000*100/30000 = 40
     * percent.
     */
    void updateProgress(float currentPos, float totalDuration) {
        if (seeking) {
            return;
        }

        // The position never drops below maxPosition: a report of 8 after 10 is shown as 10.
        currentPos = currentPos < maxPosition ? maxPosition : currentPos;
        maxPosition = currentPos;
        int progress = 0;
        if (playingMsg != null) {
            // The position is also capped at the clip's length in seconds.
            currentPos = currentPos > playingMsg.getDuration() / 1000 ? playingMsg.getDuration() / 1000 : currentPos;
            mTimePro.setText(AppUtils.formatHoursMinutes(currentPos));
            progress = (int) ((currentPos * 1000 * 100) / playingMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }
        // A buffered fraction of 0.65 becomes a secondary progress of 65, clamped to the range 0
        // to 100.
        int secondPro = (int) (bufferedPercent * 100);

        if (secondPro < 0) {
            secondPro = 0;
        }

        if (secondPro > 100) {
            secondPro = 100;
        }

        mPlayProgressBar.setSecondaryProgress(secondPro);
        if (progress > 100) {
            progress = 100;
        }

        mPlayProgressBar.setProgress(progress);

        String playTime = mTimePro.getText().toString();
        String playTimeDuration = mDuration.getText().toString();

        // The end is detected when the bar is full, or when the elapsed label equals a non-empty
        // duration label. With no playingMsg both labels read 00:00, so that case also stops
        // playback.
        if (mPlayProgressBar.getProgress() == 100 ||
                (!TextUtils.isEmpty(playTimeDuration) && playTimeDuration.equals(playTime))) {
            stopPlayback(true);
        }
    }

    /**
     * Collapses the calendar state and its arrow, then asks the user to confirm the download of
     * this one clip.
     */
    @Override
    public void onDownloadClick(HistoricalMsg item) {
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        showConfirmVideoDialog(item);
    }

    /**
     * Collects the checked clips into downloadList. If none are checked, no dialog opens.
     * Otherwise the dialog opens and downloadNext starts with the first clip.
     */
    @OnClick(R.id.all_download)
    void allDownload() {
        downloadList.clear();
        if (historicalMsgs2 == null || historicalMsgs2.size() < 1) {
            return;
        }
        for (HistoricalMsg entry : historicalMsgs2) {
            if (entry.isCheck()) {
                downloadList.add(entry);
            }
        }

        if (downloadList.size() <= 0) return;

        // The dialog adapter shares the downloadList instance, so clearing it on dismiss also
        // empties the list behind the dialog.
        DownloadDialog.show(this, downloadAdapter = new DownloadMsgAdapter(this, downloadList), new DownloadDialog.DownloadCallback() {
            @Override
            public void onDismiss() {
                downloadList.clear();
                DownloadDialog.dismissDialog();
            }
        });
        currentMsg = downloadList.get(0);
        downloadNext();
    }

    /**
     * On API 23 to 28 without storage write permission, the user is told and asked for permission,
     * and cancelDownload2 runs 200 ms later. Otherwise any pending background task is dropped, and
     * the clip either goes to purchase or to playOrDownload. In both cases the shape overlay
     * stops.
     */
    @Override
    public void onPlayClick(HistoricalMsg item) {
        // 检测是否有写的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && PermissionUtils.Companion.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showToastById(this, R.string.open_album_authority, 1);
            PermissionUtils.Companion.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Reset before cancelDownload2 runs on the delayed post.
            cancelled = false;

            new Handler().postDelayed(this::cancelDownload2, 200);
        } else {
            backgroundHandler.removeCallbacks(pendingTask);

            // Playback needs a clip that is not expired and is VIP; any other clip opens the
            // purchase screen.
            if (item.isExpire() || !item.isVip()) {
                jumpToPurchase(false);
            } else {
                currentMsg = item;
                playOrDownload();
            }
        }

        mSurfaceViewDrawShape.setRunning(false);
    }

    @OnClick(R.id.action_bar_back_icon)
    void back() {
        exitPlayback();
    }

    /**
     * In edit mode the click toggles the clip's check flag. Otherwise, an entitled clip either
     * opens the two-camera preview activity or is prepared for playback here. A clip without
     * entitlement opens the purchase screen.
     */
    @Override
    public void onItemClick(HistoricalMsg item) {
        if (calendarExpanded) {
            calendarExpanded = false;
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        // Clears the position floor and any seek, so a new clip's progress starts fresh.
        maxPosition = 0;
        seeking = false;
        if (editMode) {
            item.setCheck(!item.isCheck());
            item.setHasClick(item.isCheck());

            if (item.isCheck()) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            adapter.notifyDataSetChanged();
            // Recomputed on every toggle so that the select-all icon matches the checks.
            allChecked = allChecked();
            if (allChecked) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }

            // The same index is used for coverItems, so that list must stay aligned with
            // historicalMsgs2; the event key is appended on every toggle, whether it checks or
            // unchecks.
            int index = historicalMsgs2.indexOf(item);
            eventKeys.add(item.getTimePopular());
            if (index != -1) {
                selectedItems.add(coverItems.get(index));
            }
        } else {
            // A click less than 600 ms after the last accepted click is ignored: clicks at 1000
            // and 1400 ms keep only the first, because only accepted clicks update lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 600) {
                return;
            }

            lastClickTime = System.currentTimeMillis();
            if (!item.isExpire() && item.isVip()) {
                if (devices.get(0).getDualcamera() == 1) {
                    isDestroyed = true;
                    Intent intent = new Intent(Historical2VideosForPlayOnline.this, HistoryVideoForTwoCameraPreviewActivity.class);
                    intent.putExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(devices));
                    intent.putExtra("history", item);
                    startActivity(intent);
                } else {
                    if (mImageViewPlayImg.getVisibility() == View.GONE) {
                        mImageViewPlayImg.setVisibility(View.VISIBLE);
                    }
                    // The cover is shown only when it has been downloaded; if the file cannot be
                    // read or decoded, the image view keeps its current picture.
                    if (item.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                        byte[] buffer = AppUtils.readFileBytes(item.getCoverPicPath());
                        if (buffer != null) {
                            // the image data follows a header of coverHeader.length bytes
                            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, coverHeader.length, buffer.length - coverHeader.length);
                            if (bitmap != null) {
                                mImageViewPlayImg.setImageBitmap(bitmap);
                            }
                        }
                    }
                    playing = true;

                    // When the clip is not in the list the index is -1: both indexes record -1 and
                    // the time ruler is not moved.
                    int currentClickIndex = historicalMsgs2.indexOf(item);
                    lastClickIndex = currentClickIndex;
                    cursorIndex2 = currentClickIndex;
                    if (currentClickIndex != -1) {
                        binding.mediaTimeRuler.setCursorTimeValue(coverItems.get(currentClickIndex).getCursorTime());
                    }

                    // The cover and state are set up first, and playback continues from
                    // prepareCredentials.
                    prepareCredentials(item);
                }
            } else {
                jumpToPurchase(false);
            }
        }
    }

    @OnClick(2131298599)
    void clickActionDevicesAll() {
        // Each filter button passes its type id to selectType.
        selectType(R.id.type_all);
    }

    @OnClick(2131298602)
    void clickActionDevicesDoor() {
        selectType(R.id.type_doorbell);
    }

    @OnClick(2131298610)
    void clickActionDevicesPhone() {
        selectType(R.id.type_phone);
    }

    @OnClick(2131298612)
    void clickActionDevicesPir() {
        selectType(R.id.type_pir);
    }

    @OnClick(2131296352)
    void clickActionViewsDate() {
        // Touch on the list is cancelled before the calendar dialog opens.
        cancelTouch(binding.mediaListFirst);
        calendarDialog.show(getSupportFragmentManager(), "calendar_dialog");
    }

    @OnClick(2131296358)
    void clickActionViewsDevices() {
        // The device panel toggles only when there is more than one device; opening it hides the
        // calendar panel and resets the date arrow.
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }

        }
    }

    @OnClick(2131296554)
    void clickCloudBtn() {
        jumpToPurchase(false);
    }

    @OnClick(2131296799)
    void clickDelete() {
        // Only the positive button runs deleteSelected; both buttons dismiss the dialog.
        AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
        deleteDialog.setTitle(R.string.delete_video);
        deleteDialog.setMessage(getString(R.string.delete_checked_video));
        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @OnClick(2131296977)
    void clickDownload() {
        playOrDownload();
    }

    /**
     * Flips allChecked and applies it to every clip, then sets checkedCount to the list size or 0,
     * matching the per-click counting in onItemClick.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allChecked = !allChecked;
        if (allChecked) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (int i = 0; i < historicalMsgs2.size(); i++) {
            HistoricalMsg msg = historicalMsgs2.get(i);
            // The first entry keeps its hasClick flag; only its check flag follows allChecked.
            if (i != 0) {
                msg.setHasClick(allChecked);
            }
            msg.setCheck(allChecked);
        }
        checkedCount = allChecked ? historicalMsgs2.size() : 0;
        adapter.notifyDataSetChanged();
    }
}
