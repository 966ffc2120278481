/*
 * Plays one recorded clip on two stacked video surfaces, with audio and an optional overlay of
 * detection rectangles. onCreate reads the device list and the "history" message, then sizes the
 * panes and loads cached cover images. Playback starts only after both surfaces exist: the first
 * surface's callback registers the second, and the second's callback calls fetchCredentialsAndPlay
 * 50 ms later. That step reuses cached credentials or requests new ones and stores them in static
 * ApiUrls fields. playRecord then builds a fresh EZCloudStoragePlayer and feeds it bytes from the
 * local cache file or an OSS download. Player callbacks drive the shared flags, the progress bar,
 * the AudioTrack and the overlay, and touch views only through runOnUiThread or playerHandler.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.billing.DevicesPresenter2;
import app.doorbell.history.HistoryTsMuxer;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RectInfo;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sku.list.CloudSegment;
import sku.list.SkuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a two-camera clip. It implements the muxer listener so it can be handed to the
 * HistoryTsMuxer built in onCreate, but every listener callback here is empty.
 */
public class HistoryVideoForTwoCameraPreviewActivity extends BaseActivity implements HistoryTsMuxer.TsMuxerListener {
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_views2)
    RelativeLayout mPlayViews2;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    @BindView(R.id.play_default2_img)
    ImageView mImageViewPlayImg2;

    @BindView(R.id.click_view)
    View mClickView;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.duration_tv)
    TextView mDuration;
    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.play_surface2)
    SurfaceView mSF2;

    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.top_views)
    RelativeLayout mTopViews;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    public final String TAG3 = ">>>*HMS";
    /**
     * Replaced in onCreate by the "FROM_WHERE" extra, so the initial value holds only until then.
     */
    private String from = "FROM_DEVICES";
    /**
     * A new instance is made on every playRecord, and stopPlayer sets it to null; the cache reader
     * thread and the download loop both stop feeding data once they see null.
     */
    EZCloudStoragePlayer player;

    HistoryTsMuxer previewHelper;
    /**
     * Built in a field initializer, so it binds to the thread that constructs the activity (the
     * main thread); used for the control auto-hide, the cover fade-out and overlay clearing.
     */
    Handler playerHandler = new Handler() {
    };
    Handler mainHandler = new Handler();

    int retryCount = 0;
    int pendingCount = 0;

    /**
     * These three are filled together by loadPurchaseDelay and stay 0 when no valid preference is
     * stored.
     */
    int purchaseDelayFirst = 0;
    int purchaseDelaySecond = 0;
    long purchaseDelayExpire = 0;

    /**
     * isPlaying and isStopped are the playback state read by playOrPause; isStopped stays true
     * until the first onPlaying and is set again by resetProgress.
     */
    boolean isPlayingPaused = false;
    boolean isPlayerReleased = false;
    int tickCount = 0;
    boolean pendingStart = false;
    boolean isSeeking = false;
    boolean isPlaying = false;
    boolean isStopped = true;
    boolean isInit = false;


    private Timer progressTimer;
    private TimerTask progressTimerTask;

    private List<Device> devices = new ArrayList<>();

    boolean isSmallScreen = false;
    boolean isDecoding = false;


    private List<SkuItem> frames = new ArrayList<>();
    private DevicesPresenter2 recorder = null;

    private Device device = null;

    // header written in front of the cached cover image data
    byte[] headerBytes = new String("LiveHome").getBytes();

    SimpleDateFormat dateFormat_Full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm", Locale.US);

    ArrayList<CloudSegment> historyItems = new ArrayList<>();
    /**
     * High-water mark of the shown position in seconds, so updateProgress never moves backwards;
     * onStart resets it to 0 for a new clip.
     */
    float lastProgress = 0;
    boolean hasStarted = false;

    int videoWidth = 1280;
    int videoHeight = 720;

    SurfaceHolder mainSurfaceHolder;
    SurfaceHolder secondSurfaceHolder;
    Surface mainSurface;

    Surface secondSurface;


    /**
     * Called from the timer thread and player callbacks, so all view work is posted to the UI
     * thread. It marks playback stopped, so the next play_pause tap calls playRecord instead of
     * resuming. restProgress=true also cancels a pending auto-hide and fills the bar to 100;
     * onComplete passes false and leaves the bar where it was.
     */
    private void resetProgress(boolean restProgress) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (historicalMsg != null && !isPlaybackLocked) {
                    // getDuration is in milliseconds, so a 9000 ms clip shows the text for 9
                    // seconds.
                    String text = AppUtils.formatHoursMinutes(historicalMsg.getDuration() / 1000);
                    mTimePro.setText(text);
                }
                isStopped = true;
                isPlaying = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                DebugLog.logDebug("....", "restProgress=" + restProgress);
                if (restProgress) {
                    playerHandler.removeCallbacks(hideControlsRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                mSurfaceViewDrawShape.setRunning(false);
                showControls();
                clearDrawShape();
            }
        });
    }

    /**
     * Compares the phone clock in seconds with DoorbellApplication.serverTime. A difference of
     * more than 86400 seconds (one day) in either direction shows a toast; a phone 90000 s ahead
     * or behind warns, one 3600 s off does not.
     */
    private void checkPhoneTime(){
        long timeOff = System.currentTimeMillis() / 1000 - DoorbellApplication.serverTime;
        DebugLog.logDebug("timeOff", "timeOff=" + timeOff);
        if (Math.abs(timeOff) > 3600 * 24) {
            ToastUtils.showToastById(HistoryVideoForTwoCameraPreviewActivity.this, R.string.wrong_phone_time, Toast.LENGTH_LONG);
        }
    }

    /**
     * Credentials are cached in preferences under deviceSn + endpoint + ossFromId, the same key
     * onCredentialsResult writes. When ToastUtils.isRecordExpired says a refresh is needed, the
     * server request is async and playback continues in onCredentialsResult.
     */
    private void fetchCredentialsAndPlay(HistoricalMsg historicalMsg) {
        boolean needRefresh = ToastUtils.isRecordExpired(historicalMsg,HistoryVideoForTwoCameraPreviewActivity.this);
        if (needRefresh) {
            ServerApi.Companion.getInstance().getStsToken(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg.getEndpoint(), historicalMsg.getOssFromId() + "",
                    (code, response) -> onCredentialsResult(historicalMsg, code, response));
        } else {
            // Missing keys become empty strings. If the stored text does not parse (for example
            // nothing was ever stored), the JSONException is swallowed, the static ApiUrls fields
            // keep their previous values, and playRecord still runs.
            String credentialsJson = PreferenceUtils.getString(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId(), "");
            try {
                JSONObject credentialsObj = new JSONObject(credentialsJson);
                String AccessKeyId = credentialsObj.has("AccessKeyId") ? credentialsObj.getString("AccessKeyId") : "";
                String AccessKeySecret = credentialsObj.has("AccessKeySecret") ? credentialsObj.getString("AccessKeySecret") : "";
                String stsToken = credentialsObj.has("SecurityToken") ? credentialsObj.getString("SecurityToken") : "";
                // downloadAndPlay later builds its STS credential provider from these three static
                // fields in this order, so they must be set before playback starts.
                ApiUrls.eventAccessKeyId = AccessKeyId;
                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                ApiUrls.eventSecurityToken = stsToken;
            } catch (JSONException e) {
            }
            playRecord(historicalMsg);
        }
    }

    /**
     * Invoked from onPCMParamCallback whenever the decoder reports its audio format. The existing
     * track is stopped and released first so only one track ever plays. The third argument is
     * passed unchanged as the AudioTrack encoding constant. The track starts playing at once so
     * later onPCMCallback writes are heard.
     */
    private void initAudioTrack(int sampleRate, int channelCount, int encoding) {
        if (audioTrack != null) {
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
                audioTrack.release();
            }
        }
        int nChannelConfig;
        // Any count above 1 maps to stereo, so a 6-channel report still plays as stereo.
        nChannelConfig = channelCount > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // 设置音频数据编码、采样、播放模式
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, nChannelConfig, encoding);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, nChannelConfig, encoding,
                minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }




    /**
     * 加载购买延时
     */
    private void loadPurchaseDelay() {
        // The preference holds three underscore-separated numbers, e.g. "3_7_99" gives first=3,
        // second=7, expire=99. Any other number of parts leaves the fields unchanged, and each
        // part must parse as a number. It reads devices.get(0), so it must run after the device
        // list is set.
        String delay = PreferenceUtils.getString(HistoryVideoForTwoCameraPreviewActivity.this, "Purchase_Delay_" + devices.get(0).getSn(), "");
        if (delay != null && delay.length() > 0) {
            String[] splits = delay.split("_");
            if (splits != null && splits.length == 3) {
                purchaseDelayFirst = Integer.parseInt(splits[0]);
                purchaseDelaySecond = Integer.parseInt(splits[1]);
                purchaseDelayExpire = Long.parseLong(splits[2]);
            }
        }
    }
    /**
     * Both panes get the same 16:9 height, taken from the first value of getScreenSize. For 1080
     * the height is 1080*9/16 = 607 after integer division. The second pane gets a 10 px top
     * margin. The casts require both panes to sit in a LinearLayout.
     */
    private void initPlayViewLayout() {
        int[] wh =ScreenUtils.getScreenSize(HistoryVideoForTwoCameraPreviewActivity.this);
        int height = wh[0] * 9 / 16;

        LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams) mPlayViews.getLayoutParams();
        pl.height = height;
        mPlayViews.setLayoutParams(pl);

        LinearLayout.LayoutParams pl2 = (LinearLayout.LayoutParams) mPlayViews2.getLayoutParams();
        pl2.height = height;
        pl2.topMargin = 10;
        mPlayViews2.setLayoutParams(pl2);


        // The 5-second skip buttons are hidden, and their click handlers only refresh the icon and
        // controls.
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);

        checkPhoneTime();

        if (DoorbellApplication.isSmallScreen) {
            isSmallScreen = true;
        }
    }

    /**
     * elapsedPosition is seconds since the first played timestamp, and cacheProgress is the
     * buffered fraction from 0 to 1.
     */
    float elapsedPosition = 0;
    float cacheProgress = 0;
    float startPosition = 0;
    /**
     * Milliseconds, overwritten in onCreate from the first device's playbackFree seconds times
     * 1000.
     */
    private long freeDuration = 5000L;
    int playType = 0;

    private void playAfterAuth(HistoricalMsg historicalMsg) {
        playRecord(historicalMsg);
    }


    /**
     * A non-zero code returns without starting playback. Expiration is parsed with the UTC pattern
     * into milliseconds and saved with the same keys fetchCredentialsAndPlay reads, so later plays
     * can skip the request. Any parsing failure is swallowed and playback is still attempted with
     * whatever the static fields hold.
     */
    private void onCredentialsResult(HistoricalMsg historicalMsg, int code, Object response) {
        if (code != 0) {
            return;
        }
        try {
            JSONObject json = ((JSONObject) response).getJSONObject("content");
            if (json != null) {
                String AccessKeyId = json.has("AccessKeyId") ? json.get("AccessKeyId").toString() : "";
                String AccessKeySecret = json.has("AccessKeySecret") ? json.get("AccessKeySecret").toString() : "";
                String Expiration = json.has("Expiration") ? json.get("Expiration").toString() : "";
                String stsToken = json.has("SecurityToken") ? json.get("SecurityToken").toString() : "";
                long millSecond = ToastUtils.parseTimestamp(Expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");

                JSONObject jsonSave = new JSONObject();
                jsonSave.put("AccessKeyId", AccessKeyId);
                jsonSave.put("AccessKeySecret", AccessKeySecret);
                jsonSave.put("Expiration", millSecond);
                jsonSave.put("SecurityToken", stsToken);
                PreferenceUtils.putString2(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId(), jsonSave.toString());
                ApiUrls.eventAccessKeyId = AccessKeyId;
                ApiUrls.eventAccessKeySecret = AccessKeySecret;
                ApiUrls.eventSecurityToken = stsToken;
            }
        } catch (Exception e) {
        }
        // playRecord touches views, so it is run on the UI thread whatever thread delivered the
        // response.
        runOnUiThread(() -> playAfterAuth(historicalMsg));
    }

    /**
     * The bottom bar becomes INVISIBLE, which keeps its layout space, while the button is removed;
     * onClickViewClick treats both INVISIBLE and GONE as hidden.
     */
    private void hideControls() {
        mPlayBottomViews.setVisibility(View.INVISIBLE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    private void showControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Any earlier hide request is removed first so an old timer cannot hide the fresh controls
     * early. The 3-second hide is scheduled only while playing, so paused controls stay visible.
     */
    private void showControlsAutoHide() {
        showControls();
        playerHandler.removeCallbacks(hideControlsRunnable);
        if (isPlaying) {
            playerHandler.postDelayed(hideControlsRunnable, 3000);
        }
    }
    private void startDrawShape() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDraw();
    }

    SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Cancels any earlier timer first so two tasks never count at once, then ticks every 20 ms on
     * the Timer thread. playbackElapsed advances only while isPlaying, so pausing halts it. A
     * 10000 ms clip reaches its end after 500 playing ticks. The timer keeps running until the
     * next cancel; once resetProgress clears isPlaying, the ticks stop counting.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        if (this.progressTimer == null && this.progressTimerTask == null) {
            this.progressTimer = new Timer();
            this.playbackElapsed = 0;
            this.progressTimerTask = new TimerTask() {
                public void run() {
                    if (isPlaying == true) {
                        playbackElapsed += 20;
                        if(playbackElapsed>=historicalMsg.getDuration()){
                            resetProgress(true);
                        }
                    }
                }
            };
        }
        this.progressTimer.schedule(this.progressTimerTask, 0, 20);
    }

    /**
     * The old player and any unfinished download are torn down before preparePlayer so stale data
     * cannot reach the new player. preparePlayer already starts feeding bytes before player.play
     * is called; the cache path waits 200 ms first.
     */
    private void playRecord(HistoricalMsg historicalMsg) {
        stopPlayer();
        cancelDownload();
        DebugLog.logVerbose(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());
        preparePlayer();

        new Device().setSn(historicalMsg.getDeviceSn());
        mDuration.setText(AppUtils.formatHoursMinutes(this.historicalMsg.getDuration() / 1000));
        // The format flag comes from a substring of the file name, checked in this order, so a
        // name holding several of these marks takes the first match. A name with none leaves the
        // player's own default.
        if (this.historicalMsg.getFileName().contains(".v6ts")) {
            this.player.setFormatFlag(3);
        } else if (this.historicalMsg.getFileName().contains(".ts2")) {
            this.player.setFormatFlag(1);
        } else if (this.historicalMsg.getFileName().contains(".ts4")) {
            this.player.setFormatFlag(5);
        } else if (this.historicalMsg.getFileName().contains(".ts3")) {
            this.player.setFormatFlag(2);
        }

        player.setPKey(this.historicalMsg.getpKey());

        DebugLog.logVerbose(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey()
                + "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint()
                + "__historicalMsg.getBucket=" + historicalMsg.getBucket()
                + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    /**
     * Only an unfinished OSS task is cancelled. Its partial cache file is deleted because
     * downloadAndPlay treats any cache file over 100 bytes as complete.
     */
    private void cancelDownload() {
        if (downloadTask != null && downloadTask.isCompleted() == false) {
            downloadTask.cancel();
            if (downloadingMsg != null) {
                String fileName = MediaFileUtils.cacheFilePath(HistoryVideoForTwoCameraPreviewActivity.this, downloadingMsg);
                File cacheFile = new File(fileName);
                DebugLog.logDebug("stopDownloadFileFromOSS", fileName);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
    }



    /**
     * Milliseconds of playing time counted by the progress timer, compared against getDuration.
     */
    private long playbackElapsed = 0;

    /**
     * Runs on the UI thread with positions in seconds. The value is first raised to lastProgress,
     * so it never goes backwards, then capped at the clip length. Percent =
     * seconds*1000*100/durationMs; 4.5 s of a 9000 ms clip gives 50. The buffered fraction is
     * shown as the secondary bar, clamped to 0..100.
     */
    void updateProgress(float elapsedPosition, float startPosition) {
        if (isPlaybackLocked) return;

        if (elapsedPosition < lastProgress) {
            elapsedPosition = lastProgress;
        }
        lastProgress = elapsedPosition;

        int progressValue = 0;
        if (this.historicalMsg != null) {
            if (elapsedPosition > this.historicalMsg.getDuration() / 1000) {
                elapsedPosition = this.historicalMsg.getDuration() / 1000;
            }
            String timeString = AppUtils.formatHoursMinutes(elapsedPosition);
            mTimePro.setText(timeString);
            progressValue = (int) (elapsedPosition * 1000 * 100 / this.historicalMsg.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
        }

        int cacheProgressValue = (int) (cacheProgress * 100);
        if (cacheProgressValue < 0) {
            cacheProgressValue = 0;
        }
        if (cacheProgressValue > 100) {
            cacheProgressValue = 100;
        }
        mPlayProgressBar.setSecondaryProgress(cacheProgressValue);

        if (progressValue > 100) {
            progressValue = 100;
        }
        mPlayProgressBar.setProgress(progressValue);


        String current = mTimePro.getText().toString();
        String total = mDuration.getText().toString();

        // Playback counts as finished when the bar reaches 100 or when the formatted current time
        // equals the formatted duration. For example, both reading "00:09" ends it even if a
        // fraction of a second remains.
        if (mPlayProgressBar.getProgress() == 100 ||
                (!TextUtils.isEmpty(total) && total.equals(current))) {
            resetProgress(true);
        }
    }

    void exitActivity() {
        finish();
    }


    /**
     * Set only on the network path, so cancelDownload affects only the last OSS request.
     */
    OSSAsyncTask downloadTask;

    /**
     * Remembered so cancelDownload can find and delete the partial cache file of the clip being
     * fetched.
     */
    HistoricalMsg downloadingMsg = null;

    /**
     * The fileName argument is used only as the OSS object key; the cache file path always comes
     * from the message. The network path needs the static ApiUrls credentials set first, which
     * fetchCredentialsAndPlay and onCredentialsResult do. Each 2048-byte chunk goes both to the
     * player and to the cache file, so a completed download is reused next time.
     */
    public void downloadAndPlay(String fileName, HistoricalMsg historicalMsg) {
        String cachePath = MediaFileUtils.cacheFilePath(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg);
        File cacheFile = new File(cachePath);
        // The reader runs on its own thread after a 200 ms pause, marks the cache as fully
        // buffered at once, and stops early as soon as player becomes null. Exceptions from
        // readData are ignored per chunk.
        if (cacheFile.exists() && cacheFile.length() > 100) {
            // play from the local cache file
            new Thread() {
                public void run() {
                    byte[] buffer = new byte[2048];
                    try {
                        Thread.sleep(200);
                        FileInputStream fis = new FileInputStream(cacheFile);
                        int len = 0;
                        cacheProgress = 1;
                        while ((len = fis.read(buffer)) != -1) {
                            if (player != null) {
                                try {
                                    player.readData(buffer, len);
                                } catch (Exception e) {
                                }
                                DebugLog.logDebug(">><>:", "下载完成，len=" + len);
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        downloadingMsg = historicalMsg;
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken);
        OSSClient oss = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), credentialProvider);
        GetObjectRequest objectRequest = new GetObjectRequest(historicalMsg.getBucket(), fileName);

        // The listener does nothing; buffered progress is computed by counting bytes in onSuccess
        // instead.
        objectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
            }
        });

        this.downloadTask = oss.asyncGetObject(objectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(cacheFile);
                    int totalLen = 0;
                    // The loop ends at end of stream or when stopPlayer has nulled the player.
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        if (player != null) {
                            player.readData(buffer, len);
                            fos.write(buffer, 0, len);

                            totalLen += len;
                            // The buffered fraction is bytes received over the message's
                            // getLength, e.g. 1024000 of 2048000 gives 0.5, which updateProgress
                            // shows as 50 on the secondary bar.
                            cacheProgress = totalLen * 1f / historicalMsg.getLength();
                            DebugLog.logDebug(">><>:", "cachePosition=" + cacheProgress + "_totalLen=" + totalLen + "_getDuration=" + historicalMsg.getLength());
                        } else {
                            break;
                        }
                    }
                    // IOExceptions while reading or writing are swallowed; both streams are still
                    // closed in finally.
                    fos.flush();
                } catch (IOException e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 处理下载异常
                String filePath = MediaFileUtils.cacheFilePath(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg);
                File cacheFile = new File(filePath);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                if (clientException != null) {
                    //客户端异常，网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    //服务端异常
                    DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                    DebugLog.logError("RequestId", serviceException.getRequestId());
                    DebugLog.logError("HostId", serviceException.getHostId());
                    DebugLog.logError("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Starts as planar YUV and switches to semi-planar only when checkColorFormat finds the AVC
     * decoder supports it.
     */
    int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    /**
     * Queries the platform AVC decoder's supported color formats once in onCreate. An IOException
     * creating the decoder is rethrown as a RuntimeException, which aborts onCreate.
     */
    public void checkColorFormat() {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo codecInfo = codec.getCodecInfo(); // 获取解码器信息
            MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC); // 获取解码器的功能
            int[] colorFormats = cap.colorFormats;// 获取解码器支持的颜色格式
            boolean isSupportedSemiPlanar = false;
            for (int i = 0; i < colorFormats.length; i++) {
                if (colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    isSupportedSemiPlanar = true;
                    break;
                }
            }
            codec.release();
            if (isSupportedSemiPlanar) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }


    /**
     * The player is built from the static key-id and secret fields and the cache path of the
     * current message, so the credentials must be in place first. Listener callbacks that change
     * views post to the UI thread; the others only set fields.
     */
    void initPlayer() {
        this.player = null;
        this.player = new EZCloudStoragePlayer(ApiUrls.eventAccessKeyId,ApiUrls.eventAccessKeySecret,
                MediaFileUtils.cacheFilePath(HistoryVideoForTwoCameraPreviewActivity.this, historicalMsg),false);
        this.player.setListener(new EZCloudStoragePlayer.Listener() {

            // Resets the relative position and the high-water mark so the progress of a new clip
            // starts at zero, then restarts the 20 ms timer.
            @Override
            public void onStart() {
                // 播放器启动播放
                startPosition = 0;
                elapsedPosition = 0;
                lastProgress = 0;

                isPlaying = true;
                 startProgressTimer();
                DebugLog.logVerbose(">>>>>$$", "onStart");
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onPlaying(float cur) {
                // The cover images are hidden 1 s after frames start arriving. The position is
                // measured from the first timestamp seen: a first cur of 120.0 and a later cur of
                // 123.5 give 3.5 s. A first timestamp of exactly 0 leaves startPosition at 0, so
                // the next non-zero timestamp becomes the base.
                HistoryVideoForTwoCameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            playerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        if (mImageViewPlayImg2.getVisibility() == View.VISIBLE) {
                            playerHandler.postDelayed(new Runnable() {
                                public void run() {
                                    mImageViewPlayImg2.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        if (startPosition == 0) {
                            startPosition = cur;
                        }
                        elapsedPosition = cur - startPosition;
                        DebugLog.logVerbose(">>>>>$$", "onPlaying=" + elapsedPosition + "_position=" + cur);
                        isStopped = false;
                        mPlayOrPause.setEnabled(true);
                        isPlaying = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(elapsedPosition, startPosition);
                    }
                });
            }

            @Override
            public void onPerpare() {
                // 播放器准备就绪
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            @Override
            public void onCached(float position) {
                // Overwrites the fraction computed by the download loop with the player's own
                // buffered position.
                cacheProgress = position;
            }

            @Override
            public void onPCMParamCallback(int sampleHz, int channels, int bit) {
                initAudioTrack(sampleHz, channels, bit);
            }

            @Override
            public void onPCMCallback(byte[] pcm, int size, float timestamp) {
                // The whole array length is written. Nothing is written when no track exists yet
                // or the track is stopped.
                if (audioTrack != null && pcm != null && pcm.length > 0 && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(pcm, 0, pcm.length);
                }
            }

            @Override
            public void onRenderNNInfo(String info) {
                // Expects obj_num plus a roi array whose items have integer x, y, w, h and conf.
                // Zero objects or an empty array draws nothing new. Malformed JSON only prints a
                // stack trace.
                try {
                    JSONObject nnInfo = new JSONObject(info);
                    //轮廓
                    int obNums = nnInfo.getInt("obj_num");
                    if (obNums > 0) {
                        List<RectInfo> rects = new ArrayList<>();
                        JSONArray jsonArray = nnInfo.getJSONArray("roi");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject infoItem = jsonArray.getJSONObject(i);
                                RectInfo rectItem = new RectInfo();
                                rectItem.setXOffset(infoItem.getInt("x"));
                                rectItem.setYOffset(infoItem.getInt("y"));
                                rectItem.setWidthOffset(infoItem.getInt("w"));
                                rectItem.setHeightOffset(infoItem.getInt("h"));
                                rectItem.setConf(infoItem.getInt("conf"));
                                rects.add(rectItem);
                            }
                        }
                        if (rects.size() > 0) {
                            mSurfaceViewDrawShape.drawRects(rects);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCheckoutInfo(int cur, int total, float ts) {
                // ts is treated as elapsed seconds and applied on the UI thread. updateProgress's
                // high-water mark stops it from moving the bar back behind a later onPlaying
                // value.
                final float tsFixed = ts;
                HistoryVideoForTwoCameraPreviewActivity.this.runOnUiThread(() -> reportPosition(tsFixed));
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            // 记录播放位置
            private void reportPosition(float ts) {
                updateProgress(ts, 0);
            }



            @Override
            public void onComplete() {
                // 播放结束
                DebugLog.logDebug("....", "restProgress false onComplete");
                // Passing false keeps the bar where playback ended instead of forcing it to 100.
                resetProgress(false);
            }
        });
    }


    /**
     * Order matters: a new player, then both surfaces attached, then data feeding started. Both
     * surfaces come from the surface callbacks, so this must only run after both have been
     * created. The overlay is stopped and cleared, and drawing restarts 30 ms later so the clear
     * runs before new rectangles appear.
     */
    void preparePlayer() {
        cacheProgress = 0;
        initPlayer();
        player.setSurface(mainSurface);
        player.setSurface2(secondSurface);
        downloadAndPlay(historicalMsg.getFileName(), historicalMsg);
        showControls();
        playerHandler.postDelayed(hideControlsRunnable, 3000);
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);

    }

    /**
     * Posted so the clear runs after work already queued on playerHandler; any exception from the
     * canvas is ignored.
     */
    private void clearDrawShape() {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSurfaceViewDrawShape.clearCanvas();
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * Both references are nulled so startProgressTimer's null check lets it create a fresh Timer,
     * since a cancelled Timer cannot be scheduled again.
     */
    private void cancelProgressTimer() {
        if (this.progressTimer != null && this.progressTimerTask != null) {
            this.progressTimer.cancel();
            this.progressTimerTask.cancel();
            this.progressTimer = null;
            this.progressTimerTask = null;
        }
    }

    @OnClick(R.id.back)
    void back() {
        exitActivity();
    }

    /**
     * Three cases. Stopped replays from the start through playRecord, reusing the cache file if it
     * is complete. Playing pauses and keeps the controls visible. Paused resumes and lets the
     * controls auto-hide. A locked state ignores the tap.
     */
    @OnClick(R.id.play_pause)
    void playOrPause() {
        if (isPlaybackLocked) {
            return;
        }
        if (pendingStart) {
            pendingStart = false;
        }
        if (historicalMsg == null) return;
        if (isStopped) {
            if (historicalMsg == null) {
                return;
            }
            playRecord(historicalMsg);
        } else if (isPlaying) {
            isPlaying = false;
            player.pause(true);
            playerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            });
            showControls();
            playerHandler.removeCallbacks(hideControlsRunnable);
        } else {
            playerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayOrPause.setImageResource(R.mipmap.play_pause);
                }
            });
            isPlaying = true;
            player.pause(false);
            showControlsAutoHide();
        }
    }


    /**
     * When true, play_pause taps and progress updates are ignored and resetProgress leaves the
     * time text unchanged.
     */
    boolean isPlaybackLocked = false;

    @OnClick(R.id.click_view)
    void onClickViewClick() {
        // Toggles the controls; showing them through showControlsAutoHide hides them again after 3
        // s only while playing.
        if (mPlayBottomViews.getVisibility() == View.GONE || mPlayBottomViews.getVisibility() == View.INVISIBLE) {
            showControlsAutoHide();

        } else {
            hideControls();
        }
    }

    @OnClick(R.id.play_back_5)
    void playBack5() {
        // No seek happens here; only the icon and the control timeout are refreshed.
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsAutoHide();
    }

    @OnClick(R.id.play_font_5)
    void playFont5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        showControlsAutoHide();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        // The first back press in landscape only rotates to portrait; a second press leaves the
        // screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitActivity();
        }
    }


    /**
     * Devices come from the intent extra or the application-wide list. historicalMsg is read after
     * the surface callbacks are registered, which is enough because surfaces are created only once
     * the view is attached, after onCreate returns. The "history" extra is required, since its
     * device name is used right away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(attrs);
        }
        setContentView(R.layout.activity_history_video_two_camera_preview);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra(DoorbellApplication.KEY_DEVICES)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.KEY_DEVICES);
        } else {
            devices = DoorbellApplication.deviceList;
        }
        // Seconds from the device are stored as milliseconds, e.g. 5 becomes 5000.
        freeDuration = devices.get(0).getPlaybackFree() * 1000;
        previewHelper =new HistoryTsMuxer(HistoryVideoForTwoCameraPreviewActivity.this, playerHandler, this);
        checkColorFormat();
        from = intent.getStringExtra("FROM_WHERE");

        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }
        device = devices.get(0);
        ServerApi.Companion.getInstance().cleanUnreadEvents(HistoryVideoForTwoCameraPreviewActivity.this, device.getSn());
        initPlayViewLayout();

        // Makes sure the cover and IDR cache directories exist before anything writes to them.
        File coverDir = new File(AppUtils.getCachePath(HistoryVideoForTwoCameraPreviewActivity.this) + ApiUrls.msgCoverPath);
        if (!coverDir.exists())
            coverDir.mkdirs();
        File idrDir = new File(AppUtils.getCachePath(HistoryVideoForTwoCameraPreviewActivity.this) + ApiUrls.msgIdrPath);
        if (!idrDir.exists())
            idrDir.mkdirs();
        loadPurchaseDelay();
        mainSurfaceHolder = mSF.getHolder();
        mainSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The second surface's callback is registered only here, so playback waits for the
                // main surface first.
                mainSurface=holder.getSurface();
                // playback starts once both surfaces exist
                secondSurfaceHolder = mSF2.getHolder();
                secondSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        secondSurface = holder.getSurface();
                        // The 50 ms delay lets both surface callbacks finish before credentials
                        // are fetched and the player is built.
                        playerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchCredentialsAndPlay(historicalMsg);
                            }
                        }, 50);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        historicalMsg = intent.getParcelableExtra("history");
        DebugLog.logError("nice", "vide_info:" + historicalMsg);
        mTitle.setText(historicalMsg.getDeviceName());


        // Cover files are named by device serial plus ".livehome", with "2" after the serial for
        // the second camera.
        String path = AppUtils.getCachePath(HistoryVideoForTwoCameraPreviewActivity.this) + ApiUrls.liveViewCoverPath + devices.get(0).getSn()+".livehome";
        File coverFile = new File(path);
        if(coverFile.exists()) {
            try{
                byte[] data =AppUtils.readFileBytes(path);
                // The header is skipped before decoding; with the 8-byte header, a 50008-byte file
                // decodes 50000 bytes from offset 8. Any failure leaves the image from the layout.
                mImageViewPlayImg.setImageBitmap(BitmapFactory.decodeByteArray(data, headerBytes.length, data.length-headerBytes.length));
            }catch(Exception ex){

            }
        }else{
            mImageViewPlayImg.setImageResource(R.mipmap.view_default);
        }

        String secondCoverPath = AppUtils.getCachePath(HistoryVideoForTwoCameraPreviewActivity.this) + ApiUrls.liveViewCoverPath + devices.get(0).getSn()+"2"+".livehome";
        File secondCoverFile = new File(secondCoverPath);
        if(secondCoverFile.exists()) {
            try{
                byte[] data =AppUtils.readFileBytes(secondCoverPath);
                mImageViewPlayImg2.setImageBitmap(BitmapFactory.decodeByteArray(data, headerBytes.length, data.length-headerBytes.length));
            }catch(Exception ex){

            }
        }else{
            mImageViewPlayImg2.setImageResource(R.mipmap.view_default);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            recorder.disconnectBilling();
        } catch (Exception ex) {
        }
        cancelProgressTimer();
    }

    /**
     * Stops and releases the player on pause; onResume does not restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay stops drawing and is cleared so no rectangles remain from the clip.
        mSurfaceViewDrawShape.setRunning(false);
        clearDrawShape();
    }

    /**
     * Stops and releases the player, then nulls it; the cache reader and download loop end when
     * they see null, and the audio track is released. The progress timer is left as it is.
     */
    protected void stopPlayer() {
        isPlaying = false;
        if (player != null) {
            player.stop();
            player.release();
        }

        isPlayingPaused = false;
        isPlayerReleased = false;
        this.player=null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        System.gc();
    }


    /**
     * The muxer listener callbacks are accepted and ignored.
     */
    @Override
    public void onPercent(int downloadSize) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFileReady(String firstFile, boolean firstExists) {

    }

    @Override
    public void onFilesReady(String firstFile, String secondFile,boolean firstExists) {

    }

    @Override
    public void onError2() {

    }
    /**
     * Recreated by initAudioTrack each time the decoder reports an audio format.
     */
    AudioTrack audioTrack;
    /**
     * Set in onCreate from the "history" extra and read by playback, progress and credential code.
     */
    HistoricalMsg historicalMsg;
    List<HistoricalMsg> historicalMsgs = new ArrayList<>();
    String firstFileName = "";
    String secondFileName = "";

}
