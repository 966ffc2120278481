/*
 * Plays back recorded clips for one device on the current day, listed as a paged, scrolling column
 * of time entries with a video pane and a progress bar. initList loads pages from the server; when
 * a clip is picked, fetchCredentials finds temporary storage credentials (cached or fresh) and
 * then calls playMsg. playMsg rebuilds the EZCloudStoragePlayer and starts feeding it bytes,
 * either from a local cache file or from an OSS download that also writes that file. Player
 * callbacks drive the progress bar, audio output and a box overlay. The fields selectedMsg,
 * playing, readyToPlay and progressSeconds are shared by the click handler, the player listener
 * and the download threads.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.binding.PlayerBindingBase;
import app.binding.TimeBannerBase;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.garmelix.R;
import com.google.gson.Gson;
import com.garmelix.doorbell.bean.Historical2Msg;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.RectInfo;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryVideoPreviewG50Activity extends BaseActivity implements View.OnClickListener {

    private PlayerBindingBase binding;
    /**
     * Rebuilt for every clip by setupPlayer and set to null by releasePlayer; the download loops
     * stop as soon as they see it is null.
     */
    private EZCloudStoragePlayer player;
    /**
     * Created or replaced whenever the player reports new PCM parameters, and fed from
     * onPCMCallback.
     */
    private AudioTrack audioTrack;
    /**
     * The second holder is looked up and given a callback only after the first surface has been
     * created.
     */
    private SurfaceHolder surfaceHolder, surfaceHolder2;
    private Surface surface, surface2;
    public final String logTag4 = ">>>*HMS";
    private boolean seeking = false;
    private boolean playing = false;
    /**
     * Cleared by releasePlayer so that an OSS read loop in progress stops feeding the player and
     * the cache file.
     */
    private boolean downloading = true;
    /**
     * While true, a play_pause click starts the clip again through playMsg instead of toggling
     * pause; onPlaying clears it and onPlaybackFinished sets it again.
     */
    private boolean readyToPlay = true;
    /**
     * While true, play_pause clicks and progress updates are ignored; the shown code only ever
     * clears it, on item click.
     */
    private boolean seekLocked = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastPosition = 0L;
    /**
     * High-water mark of shown progress in seconds, so the bar never moves backwards within one
     * clip; it is reset to zero on item click and in onStart.
     */
    private float progressSeconds = 0f;
    /**
     * startOffset is the first position onPlaying reports and playedOffset is the time elapsed
     * since then; cacheProgress is the fraction of the clip downloaded, from 0 to 1.
     */
    private float startOffset = 0f, playedOffset = 0f, cacheProgress = 0f;
    private HistoricalMsg selectedMsg;
    private OSSAsyncTask ossTask;
    /**
     * The clip the current OSS task is downloading, so that cancelDownload can delete its partial
     * cache file.
     */
    private HistoricalMsg downloadingMsg = null;

    /**
     * Shared with HistoryAdapter by reference, so pages appended here appear in the list once the
     * adapter is notified.
     */
    private ArrayList<HistoricalMsg> historyList = new ArrayList<>();
    private byte[] keyBytes = new String("LiveHome").getBytes();

    private HistoryAdapter adapter;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * selectedIndex is the row whose check flag is set; previousSize records the list size before
     * a page is appended, so the right inserted range can be reported; page counts from 1.
     */
    private int selectedIndex = 0, lastIndex = 0, page = 1, previousSize = 0, pageSize = 30;
    /**
     * loadingMore blocks overlapping page requests from the scroll listener; noMoreData is set
     * once a page returns fewer than pageSize items.
     */
    private boolean loadingMore, noMoreData;


    @Override
    public void onClick(View v) {
        // Dispatches the back button, taps on the video area and the playback buttons.
        switch (v.getId()) {
            case R.id.btn_left:
                releasePlayer();
                finish();
                break;

            case R.id.click_view:
                // A tap toggles the controls: while they are hidden it shows them and, during
                // playback, schedules them to hide again after 3 seconds.
                if (binding.bottomViews.getVisibility() == View.GONE || binding.bottomViews.getVisibility() == View.INVISIBLE) {
                    showControlsTemporarily();
                } else {
                    hideControls();
                }
                break;

            // Both buttons are hidden in initSurfaces; a click only resets the icon and shows the
            // controls.
            case R.id.play_back_5:
            case R.id.play_font_5:
                binding.playPause.setImageResource(R.mipmap.play_pause);
                showControlsTemporarily();
                break;

            case R.id.play_pause:
                if (seekLocked) return;
                if (seeking) {
                    seeking = false;
                }
                if (selectedMsg == null) {
                    return;
                }
                // After a clip finishes, after the player has been released, or before the first
                // onPlaying, the button starts the whole clip again rather than resuming.
                if (readyToPlay || player == null) {
                    playMsg(selectedMsg);
                    return;
                }

                // Passes the current playing flag to pause before flipping it, so a playing clip
                // gets true and shows the play icon, with the controls kept up; a paused clip gets
                // false and the controls hide again after 3 seconds.
                player.pause(playing);
                binding.playPause.setImageResource(playing ? R.mipmap.play_play : R.mipmap.play_pause);
                if (playing) {
                    showControls();
                    handler.removeCallbacks(hideControlsTask);
                } else {
                    showControlsTemporarily();
                }
                playing = !playing;
                break;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait; only in portrait does it release the
        // player and close the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            releasePlayer();
            finish();
        }


    }

    /**
     * Order matters: the new player must exist and have its surfaces before downloadFile starts
     * pushing bytes into it.
     */
    private void startPlayback() {
        // Resets the secondary progress so the previous clip's download level is not shown.
        cacheProgress = 0f;
        setupPlayer();
        player.setSurface(surface);
        player.setSurface2(surface2);
        downloadFile(selectedMsg.getFileName(), selectedMsg);
        showControls();
        // Controls appear at the start and hide after 3 seconds unless a tap or pause changes
        // that.
        handler.postDelayed(hideControlsTask, 3000L);
        binding.surfaceDrawShape.setRunning(false);
        // stopRender is itself posted to the handler, so the restart is delayed 30 ms to run after
        // the stop, leaving the overlay cleared and running again for the new clip.
        stopRender();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRender();
            }
        }, 30);
    }

    /**
     * Replaces any existing AudioTrack with a new one for the format the player reports. The old
     * track is stopped only if it is not already stopped, and released only if it was initialised.
     * Example: channels 2 gives CHANNEL_OUT_STEREO, while 1 or 0 gives MONO. The buffer is the
     * platform minimum for that rate, layout and encoding, and the track starts playing at once,
     * in streaming mode.
     */
    private void configureAudio(int sampleRate, int channels, int audioFormat) {
        if (audioTrack != null) {
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // Safe to ignore, we are getting rid of this instance anyway
                    }
                }
                audioTrack.release();
            }
        }
        // 创建一个新的AudioTrack对象
        int audioCode = channels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, audioCode, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, audioCode, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * Records the two drawing surfaces as they are created and sizes both video panes to a 16:9
     * strip across the screen width.
     */
    private void initSurfaces() {
        surfaceHolder = binding.playSurface.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder2 = binding.playSurface2.getHolder();
                surfaceHolder2.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        surface2 = holder.getSurface();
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

        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        // Integer arithmetic truncates; for example, a width of 1080 gives 9720 / 16 = 607 pixels.
        int height = screenWidth * 9 / 16;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.playViews.getLayoutParams();
        layoutParams.height = height;
        binding.playViews.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) binding.playViews2.getLayoutParams();
        layoutParams.height = height;
        // The second pane sits 10 pixels below the first.
        layoutParams.topMargin = 10;
        binding.playViews2.setLayoutParams(layoutParams);
        binding.playBack5.setVisibility(View.GONE);
        binding.playFont5.setVisibility(View.GONE);
    }

    /**
     * Gets the storage credentials for a clip and then plays it. When ToastUtils.isRecordExpired
     * reports true, it asks the server and continues in handleCredentials. Otherwise it reads the
     * JSON cached under deviceSn + endpoint + ossFromId. A missing entry gives an empty string,
     * which throws JSONException; that is only logged, and playback still goes ahead with whatever
     * ApiUrls already holds.
     */
    private void fetchCredentials(HistoricalMsg historicalMsg) {
        if (ToastUtils.isRecordExpired(historicalMsg, this)) {
            ServerApi.Companion.getInstance().getStsToken(this, historicalMsg.getEndpoint(), "" + historicalMsg.getOssFromId(), (code, json) -> handleCredentials(historicalMsg, code, json));
        } else {
            String jsonData = PreferenceUtils.getString(this, historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId(), "");
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String accessKeyId = "", accessKeySecret = "", stsToken = "";
                if (jsonObject.has("AccessKeyId")) {
                    accessKeyId = jsonObject.getString("AccessKeyId");
                }
                if (jsonObject.has("AccessKeySecret")) {
                    accessKeySecret = jsonObject.getString("AccessKeySecret");
                }
                if (jsonObject.has("SecurityToken")) {
                    stsToken = jsonObject.getString("SecurityToken");
                }


                // Credentials are passed on through ApiUrls: the access key id in sessionToken,
                // the secret in userId and the STS token in deviceId. setupPlayer and downloadFile
                // read them back from there.
                ApiUrls.eventAccessKeyId = accessKeyId;
                ApiUrls.eventAccessKeySecret = accessKeySecret;
                ApiUrls.eventSecurityToken = stsToken;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            playMsg(historicalMsg);
        }
    }

    // 缓存服务器返回的STS凭证后开始播放
    private void handleCredentials(HistoricalMsg historicalMsg, int code, Object json) {
        // Only code 0 leads anywhere; any other code, or a null body, ends here and nothing plays.
        if (code == 0) {
            try {
                JSONObject jsonObject = (JSONObject) json;
                if (jsonObject == null) {
                    return;
                }
                JSONObject content = jsonObject.getJSONObject("content");
                String accessKeyId = content.has("AccessKeyId") ? content.get("AccessKeyId").toString() : "";
                String accessKeySecret = content.has("AccessKeySecret") ? content.get("AccessKeySecret").toString() : "";
                String expiration = content.has("Expiration") ? content.get("Expiration").toString() : "";
                String stsToken = content.has("SecurityToken") ? content.get("SecurityToken").toString() : "";
                // Expiration is turned into epoch milliseconds before caching, so the cached entry
                // holds a number where the server sent a timestamp string.
                long expirationTime = ToastUtils.dateToMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                JSONObject cached = new JSONObject();
                cached.put("AccessKeyId", accessKeyId);
                cached.put("AccessKeySecret", accessKeySecret);
                cached.put("Expiration", expirationTime);
                cached.put("SecurityToken", stsToken);
                // Uses the same key that fetchCredentials reads, so later plays of clips from the
                // same device, endpoint and source id can use the cache.
                PreferenceUtils.putString(this, historicalMsg.getDeviceSn() + historicalMsg.getEndpoint() + historicalMsg.getOssFromId(), cached.toString());
                ApiUrls.eventAccessKeyId = accessKeyId;
                ApiUrls.eventAccessKeySecret = accessKeySecret;
                ApiUrls.eventSecurityToken = stsToken;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if parsing threw, so playback is still attempted with whatever values
            // ApiUrls already holds.
            runOnUiThread(() -> playAfterToken(historicalMsg));
        }
    }

    private void playAfterToken(HistoricalMsg historicalMsg) {
        playMsg(historicalMsg);
    }

    /**
     * Stops and frees any current player and cancels an unfinished download (deleting its partial
     * file) before building a new player. The format flag and key are set after startPlayback,
     * while a cache-file replay thread is still in its initial 200 ms wait.
     */
    private void playMsg(HistoricalMsg historicalMsg) {
        releasePlayer();
        cancelDownload();
        startPlayback();
        // Shows the duration of selectedMsg, converted from milliseconds to seconds; callers
        // always pass selectedMsg or set it first.
        binding.durationTv.setText(AppUtils.formatHoursMinutes(selectedMsg.getDuration() / 1000L));
        //多码流适配
        if (historicalMsg.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (historicalMsg.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);
        } else if (historicalMsg.getFileName().contains(".ts4")) {
            player.setFormatFlag(5);
        } else if (historicalMsg.getFileName().contains(".ts3")) {
            player.setFormatFlag(2);
        }
        player.setPKey(historicalMsg.getpKey());
        DebugLog.logVerbose(">>>*", "historicalMsg.Endpoint=" + historicalMsg.getEndpoint() + "__historicalMsg.getBucket=" + historicalMsg.getBucket() + "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        player.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());
    }

    /**
     * Only an unfinished task is cancelled. Its partial file is deleted, because downloadFile
     * treats any existing file over 100 bytes as a complete cached clip.
     */
    private void cancelDownload() {
        if (ossTask != null && !ossTask.isCompleted()) {
            ossTask.cancel();
            if (downloadingMsg != null) {
                String localPath = MediaFileUtils.cacheFilePath(HistoryVideoPreviewG50Activity.this, downloadingMsg);
                File file = new File(localPath);
                DebugLog.logDebug("stopDownloadFileFromOSS", localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Posted to the main handler, and any exception from the overlay stop is swallowed.
     */
    private void stopRender() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    binding.surfaceDrawShape.stop();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Clearing downloading and nulling player stops both download loops, which check these fields
     * on every chunk.
     */
    private void releasePlayer() {
        downloading = false;
        playing = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        System.gc();
    }

    /**
     * Builds a fresh player with the access key id and secret from ApiUrls and the clip's cache
     * path. Its listener converts player events into UI updates, audio output and overlay boxes.
     */
    private void setupPlayer() {
        player = null;
        String fileName = MediaFileUtils.cacheFilePath(this, selectedMsg);
        player = new EZCloudStoragePlayer(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, fileName, false);
        player.setListener(new EZCloudStoragePlayer.Listener() {

            private void dispatchProgress(float nowTime) {
                updateProgress(nowTime, 0f);
            }

            @Override
            public void onCheckoutInfo(int sumTime, int allSecond, float nowTime) {
                runOnUiThread(() -> dispatchProgress(nowTime));
            }

            @Override
            public void onComplete() {
                DebugLog.logDebug(">>>>>$$", "restProgress false onComplete");
                // Passes false, so the bar is not forced to 100 and the auto-hide task is not
                // cancelled; the clip is still marked as finished.
                onPlaybackFinished(false);
            }

            @Override
            public void onStart() {
                // A new stream starts from zero, so the shown progress can go back to the
                // beginning.
                startOffset = playedOffset = progressSeconds = 0f;
                playing = true;
                DebugLog.logVerbose(">>>>>$$", "onStart");
            }

            @Override
            public void onPCMParamCallback(int mSampleRate, int mChannel, int audioFormat) {
                configureAudio(mSampleRate, mChannel, audioFormat);
            }

            @Override
            public void onPCMCallback(byte[] buffer, int pcmLen, float nowTime) {
                if (audioTrack != null) {
                    // Writes the whole buffer only when a track exists, the buffer is not empty
                    // and the track has not been stopped.
                    if (buffer != null && buffer.length > 0) {
                        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            audioTrack.write(buffer, 0, buffer.length);
                        }
                    }
                }
            }

            @Override
            public void onCached(float cached) {
                cacheProgress = cached;
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPlaying(float seconds) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.playDefaultImg.setVisibility(View.GONE);// 隐藏默认图标
                        binding.playDefault2Img.setVisibility(View.GONE);// 隐藏默认图标
                        // The first reported position becomes the base. For example, if the first
                        // report is 12.0, playedOffset is 0; a later 15.5 gives 3.5.
                        if (startOffset == 0) {
                            startOffset = seconds;
                        }
                        playedOffset = seconds - startOffset;
                        DebugLog.logVerbose(">>>>>$$", "onPlaying=" + playedOffset + "_position="+seconds);
                        // Once frames are playing, play_pause toggles pause instead of restarting.
                        readyToPlay = false;
                        binding.playPause.setEnabled(true);
                        playing = true;
                        binding.playPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(playedOffset, startOffset);
                    }
                });
            }

            @Override
            public void onPerpare() {
                DebugLog.logVerbose(">>>>>$$", "onPerpare");
            }

            @Override
            public void onRenderNNInfo(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int objNum = jsonObject.getInt("obj_num");
                    if (objNum > 0) {
                        List<RectInfo> list = new ArrayList<>();
                        RectInfo rect;
                        JSONArray roiArr = jsonObject.getJSONArray("roi");
                        if (roiArr.length() > 0) {
                            for (int i = 0; i < roiArr.length(); i++) {
                                rect = new RectInfo();
                                JSONObject roiJson = roiArr.getJSONObject(i);
                                rect.setXOffset(roiJson.getInt("x"));
                                rect.setYOffset(roiJson.getInt("y"));
                                rect.setWidthOffset(roiJson.getInt("w"));
                                rect.setHeightOffset(roiJson.getInt("h"));
                                rect.setConf(roiJson.getInt("conf"));
                                list.add(rect);
                            }
                        }
                        if (list.size() > 0) {
                            binding.surfaceDrawShape.setRects(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up the list for today's date and the device_sn extra, wires item clicks to selection
     * and playback, loads page 1, and adds a scroll listener that requests further pages.
     */
    private void initList() {
        String currentDay = dayFormat.format(new Date(System.currentTimeMillis()));
        String deviceSn = getIntent().getStringExtra("device_sn");
        adapter = new HistoryAdapter(historyList);
        binding.recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        adapter.setOnItemClickListener((data, position) -> {
            selectedMsg = data;
            progressSeconds = 0F;
            playing = true;
            seekLocked = false;
            // Moves the check mark from the old row to the new one and refreshes just those two
            // rows.
            historyList.get(selectedIndex).setCheck(false);
            adapter.notifyItemChanged(selectedIndex);
            historyList.get(position).setCheck(true);
            adapter.notifyItemChanged(position);
            if (selectedIndex != position) {
                selectedIndex = position;
            }
            if (layoutManager != null) {
                int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();
                int nextPos = position + 1;
                // If the tapped row is the last one fully visible and another row follows, the
                // list scrolls one row forward. If it is the first one fully visible, the list
                // scrolls one row back, unless it is row 0.
                if (lastComplete == position && nextPos <= historyList.size() - 1) {
                    binding.recyclerView.smoothScrollToPosition(nextPos);
                } else if (firstComplete == position) {
                    int currentPos = position - 1;
                    if (currentPos >= 0) {
                        binding.recyclerView.smoothScrollToPosition(currentPos);
                    }
                }
            }
            fetchCredentials(data);
        });
        ProgressDialogs.show(HistoryVideoPreviewG50Activity.this, 0);
        String stateType = getIntent().getStringExtra("state_type");
        // state_type_delivered selects both the title and, in loadHistoryPage, which server query
        // is used.
        binding.activityTitle.setText("state_type_delivered".equals(stateType) ? R.string.item_delivered : R.string.item_visitors);
        loadHistoryPage(1, stateType, currentDay, deviceSn, false);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loadingMore || noMoreData) return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Loads the next page once the last item comes into view, and only if at least one
                // full page is present. Example: 30 items, first visible index 22 and 8 visible
                // gives 30 >= 30, so page 2 is requested.
                if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= pageSize) {
                    loadingMore = true;
                    page++;
                    loadHistoryPage(page, stateType, currentDay, deviceSn, true);
                }
            }
        });

    }

    /**
     * Fetches one page and appends it to historyList. A first load also selects item 0 and starts
     * its playback; a load-more only notifies the inserted range. The delivered type pages with
     * getDeliveredFiles and marks items with state 0. The other type uses
     * getVisitorFiles with the same page and state 1.
     */
    private void loadHistoryPage(int page, String stateType, String currentDay, String deviceSn, boolean isLoadMore) {
        if ("state_type_delivered".equals(stateType)) {
            ServerApi.Companion.getInstance().getDeliveredFiles(this, currentDay, deviceSn, page, (code, json) -> {
                if (code == 0) {
                    JSONObject jsonObject = ((JSONObject) json);
                    // A null body ends the load: the progress dialog is dismissed, and a no-file
                    // toast appears if nothing has been loaded yet.
                    if (jsonObject == null) {
                        loadingMore = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogs.dismiss();
                                if (historyList.isEmpty()) {
                                    ToastUtils.showToastById(HistoryVideoPreviewG50Activity.this, R.string.message_no_file, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        return;
                    }
                    Historical2Msg historical2Msg = new Gson().fromJson(jsonObject.toString(), Historical2Msg.class);
                    // The size before appending gives the start of the inserted range; for
                    // example, 30 existing items plus 30 new ones notifies positions 30 to 59.
                    previousSize = historyList.size();
                    ArrayList<HistoricalMsg> msgs = convertToMsgs(historical2Msg, isLoadMore, 0);
                    historyList.addAll(msgs);
                    if (isLoadMore) {
                        DebugLog.logError("nice", "加载更多数据:" + page);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemRangeInserted(previousSize, msgs.size());
                            }
                        });
                        // A load-more returns before the dialog-dismiss block below; the dialog is
                        // only shown for the first load.
                        loadingMore = false;
                        // A short page means the server has no more, so the scroll listener stops
                        // requesting.
                        if (msgs.size() < pageSize) {
                            noMoreData = true;
                        }
                        return;
                    }
                    if (!historyList.isEmpty()) {
                        // The first load selects item 0; convertToMsgs has already set its check
                        // flag.
                        selectedMsg = historyList.get(0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.llRoot.setVisibility(View.VISIBLE);
                                adapter.notifyItemRangeChanged(0, historyList.size());
                                fetchCredentials(selectedMsg);
                            }
                        });
                    }
                    if (msgs.size() < pageSize) {
                        noMoreData = true;
                    }
                }
                loadingMore = false;
                // Runs after a first load with code 0, and also for any non-zero code, so the
                // dialog always closes on those paths.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismiss();
                        if (historyList.isEmpty()) {
                            ToastUtils.showToastById(HistoryVideoPreviewG50Activity.this, R.string.message_no_file, Toast.LENGTH_SHORT);
                        }
                    }
                });
            });
        } else {
            // This branch asks for the page the caller passes.
            ServerApi.Companion.getInstance().getVisitorFiles(this, currentDay, deviceSn, page, (code, json) -> {
                        if (code == 0) {
                            JSONObject jsonObject = ((JSONObject) json);
                            if (jsonObject == null) {
                                loadingMore = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogs.dismiss();
                                        if (historyList.isEmpty()) {
                                            ToastUtils.showToastById(HistoryVideoPreviewG50Activity.this, R.string.message_no_file, Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                                return;
                            }
                            Historical2Msg msg = new Gson().fromJson(jsonObject.toString(), Historical2Msg.class);
                            previousSize = historyList.size();
                            ArrayList<HistoricalMsg> msgs = convertToMsgs(msg, isLoadMore, 1);
                            historyList.addAll(msgs);
                            if (isLoadMore) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemRangeInserted(previousSize, msgs.size());
                                    }
                                });
                                loadingMore = false;
                                if (msgs.size() < pageSize) {
                                    noMoreData = true;
                                }
                                return;
                            }
                            if (!historyList.isEmpty()) {
                                selectedMsg = historyList.get(0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.llRoot.setVisibility(View.VISIBLE);
                                        adapter.notifyItemRangeChanged(0, historyList.size());
                                        fetchCredentials(selectedMsg);
                                    }
                                });
                            }
                            if (msgs.size() < pageSize) {
                                noMoreData = true;
                            }
                        }
                        loadingMore = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogs.dismiss();
                                if (historyList.isEmpty()) {
                                    ToastUtils.showToastById(HistoryVideoPreviewG50Activity.this, R.string.message_no_file, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
            );
        }
    }

    /**
     * Maps one server page into list entries. Only the first item of a first load is checked.
     * Known type strings map to PIR or Phone, and anything else maps to Doorbell. The display time
     * is cut from the file name: the last path segment without its extension, with characters 8 to
     * 13 used as HH:mm:ss. Example: ab/xxxxxxxx123045.ts2 gives the segment xxxxxxxx123045 and the
     * time 12:30:45.
     */
    private ArrayList<HistoricalMsg> convertToMsgs(Historical2Msg historical2Msg, boolean isLoadMore, int state) {
        ArrayList<HistoricalMsg> historicalMsgs = new ArrayList<>();
        List<Historical2Msg.ContentDTO.ItemsDTO> datas = historical2Msg.getContent().getItems();
        for (int i = 0; i < datas.size(); i++) {
            Historical2Msg.ContentDTO.ItemsDTO itemDto = datas.get(i);
            HistoricalMsg historicalMsg = new HistoricalMsg();
            historicalMsg.setCheck(!isLoadMore && i == 0);
            historicalMsg.setBucket(itemDto.getBucket());
            historicalMsg.setAccept(itemDto.getAccept());
            historicalMsg.setDeviceName(itemDto.getDeviceName());
            historicalMsg.setDeviceSn(itemDto.getDeviceSn());
            historicalMsg.setDuration(itemDto.getDuration().intValue());
            historicalMsg.setEndpoint(itemDto.getEndpoint());
            // The server sends expire as a number; only the value 1 counts as expired.
            historicalMsg.setExpire(itemDto.getExpire().intValue() == 1);
            historicalMsg.setVip(itemDto.getIsVip());

            historicalMsg.setOssFromId(itemDto.getOssFromId());
            historicalMsg.setpKey(itemDto.getPk());
            historicalMsg.setEventState(state);
            historicalMsg.setFileName(itemDto.getFileName());

            if ("pir".equals(itemDto.getType())) {
                historicalMsg.setType(TypeMode.PIR);
            } else if ("wifi".equals(itemDto.getType())) {
                historicalMsg.setType(TypeMode.Phone);
            } else {
                historicalMsg.setType(TypeMode.Doorbell);
            }
            String[] filePaths = historicalMsg.getFileName().split("/");
            String fileTime = "";
            if (filePaths[(filePaths.length - 1)].contains(".v6ts")) {
                fileTime = filePaths[(filePaths.length - 1)].replace(".v6ts", "");
            } else if (filePaths[(filePaths.length - 1)].contains(".ts2")) {
                fileTime = filePaths[(filePaths.length - 1)].replace(".ts2", "");
            } else if (filePaths[filePaths.length - 1].contains(".ts4")) {
                fileTime = filePaths[filePaths.length - 1].replace(".ts4", "");
            } else if (filePaths[filePaths.length - 1].contains(".mAudioTS")) {
                fileTime = filePaths[filePaths.length - 1].replace(".mAudioTS", "");
            } else if (filePaths[filePaths.length - 1].contains(".js2")) {
                fileTime = filePaths[filePaths.length - 1].replace(".js2", "");
            } else {
                // Any other extension is cut at the first dot; a segment without a dot, or shorter
                // than 14 characters, throws here.
                fileTime = filePaths[(filePaths.length - 1)].substring(0, filePaths[(filePaths.length - 1)].indexOf("."));
            }
            historicalMsg.setTime(fileTime.substring(8, 10) + ":" + fileTime.substring(10, 12) + ":" + fileTime.substring(12, 14));
            historicalMsgs.add(historicalMsg);
        }
        return historicalMsgs;
    }

    /**
     * Shows one row per clip. It holds the activity's list by reference and sends taps to a single
     * listener.
     */
    private static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private ArrayList<HistoricalMsg> items;
        private HistoryAdapter.OnItemClickListener clickListener;

        public HistoryAdapter(ArrayList<HistoricalMsg> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Guards against binding while the shared list has been emptied.
            if (items.isEmpty()) return;
            HistoricalMsg vo = items.get(position);
            holder.binding.tvTime.setText(vo.getTime());
            holder.binding.clRoot.setSelected(vo.isCheck());
            // The time text is highlighted for every state-0 item and for state-1 items whose
            // accept is 1; the icon shows a box for state 0 and a door otherwise.
            holder.binding.tvTime.setSelected(vo.getEventState() == 0 || vo.getAccept() == 1);
            holder.binding.tvTime.setCompoundDrawablesWithIntrinsicBounds(vo.getEventState() == 0 ? R.mipmap.ic_small_white_box : R.mipmap.ic_small_white_door, 0, 0, 0);
            // The click reports the position captured at bind time, which is why the lint warning
            // on position is suppressed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(vo, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TimeBannerBase binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_historical_video_g50, parent, false);
            return new HistoryViewHolder(binding);
        }

        private void setOnItemClickListener(HistoryAdapter.OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public interface OnItemClickListener {
            void onItemClick(HistoricalMsg data, int pos);
        }

        public static class HistoryViewHolder extends RecyclerView.ViewHolder {

            private TimeBannerBase binding;

            public HistoryViewHolder(@NonNull TimeBannerBase binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    private void hideControls() {
        binding.bottomViews.setVisibility(View.INVISIBLE);
        binding.playPause.setVisibility(View.GONE);
    }

    private void showControls() {
        binding.bottomViews.setVisibility(View.VISIBLE);
        binding.playPause.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls and restarts the 3-second auto-hide, but only while playing, so paused
     * controls stay up.
     */
    private void showControlsTemporarily() {
        showControls();
        handler.removeCallbacks(hideControlsTask);
        if (playing) {
            handler.postDelayed(hideControlsTask, 3000L);
        }
    }

    private void startRender() {
        binding.surfaceDrawShape.setRunning(true);
        binding.surfaceDrawShape.start();
    }

    /**
     * Moves the progress bar and text forward, and decides when a clip is finished. Progress in
     * seconds never goes below the high-water mark and never above the duration. Example: duration
     * 20000 ms and progress 5 s give 5 × 1000 × 100 / 20000 = 25 percent. The secondary bar is
     * cacheProgress × 100, clamped to 0 to 100, so 0.42 shows 42.
     */
    private void updateProgress(float progress, float startPoint) {
        if (seekLocked) return;
        if (progress < progressSeconds) {
            progress = progressSeconds;
        }
        progressSeconds = progress;
        float percent;
        // With no clip selected, both labels show 00:00 and the bar shows 0.
        if (selectedMsg == null) {
            percent = 0f;
            binding.progressTv.setText("00:00");
            binding.durationTv.setText("00:00");
        } else {
            if (progress > (selectedMsg.getDuration() / 1000L)) {
                progress = selectedMsg.getDuration() / 1000L;
            }
            binding.progressTv.setText(AppUtils.formatHoursMinutes(progress));
            percent = (progress * 1000) * 100 / (selectedMsg.getDuration());
        }
        int cachePercent = (int) (cacheProgress * 100);
        if (cachePercent < 0) {
            cachePercent = 0;
        } else if (cachePercent > 100) {
            cachePercent = 100;
        }
        binding.progressBar.setSecondaryProgress(cachePercent);
        if (percent > 100) {
            percent = 100f;
        }
        binding.progressBar.setProgress((int) percent);
        String progressText = binding.progressTv.getText().toString();
        String durationText = binding.durationTv.getText().toString();
        // Reaching 100 percent, or the formatted progress matching the formatted duration, counts
        // as finished even before the player reports completion.
        if (binding.progressBar.getProgress() == 100 || (!TextUtils.isEmpty(durationText) && durationText.equals(progressText))) {
            onPlaybackFinished(true);
        }
    }

    /**
     * Marks the clip as finished on the UI thread. The progress label is set to the full duration,
     * the button shows play, and the next tap replays through playMsg. The controls stay up and
     * the overlay stops. Only a finish detected by updateProgress also cancels the auto-hide and
     * fills the bar.
     */
    private void onPlaybackFinished(boolean isComplete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedMsg != null && !seekLocked) {
                    binding.progressTv.setText(AppUtils.formatHoursMinutes(selectedMsg.getDuration() / 1000L));
                }
                readyToPlay = true;
                playing = false;
                binding.playPause.setImageResource(R.mipmap.play_play);
                if (isComplete) {
                    handler.removeCallbacks(hideControlsTask);
                    binding.progressBar.setProgress(100);
                }
                binding.surfaceDrawShape.setRunning(false);
                showControls();
                stopRender();
            }
        });

    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Feeds a clip's bytes into the current player. A cache file larger than 100 bytes is replayed
     * from disk on a new thread in 2048-byte chunks. Otherwise the object is fetched from OSS with
     * the STS credentials held in ApiUrls, and each chunk goes both to the player and to the cache
     * file.
     */
    public void downloadFile(String fileName, HistoricalMsg historicalMsg) {
        String localPath = MediaFileUtils.cacheFilePath(HistoryVideoPreviewG50Activity.this, historicalMsg);
        File file = new File(localPath);
        final EZCloudStoragePlayer target = player;
        if (file.exists() && file.length() > 100) {
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    FileInputStream is = null;
                    try {
                        // The first readData happens only after a 200 ms wait, while playMsg goes
                        // on to configure and start this player.
                        Thread.sleep(200);
                        is = new FileInputStream(file);
                        // A file read from disk counts as fully cached.
                        cacheProgress = 1.f;
                        while ((len = is.read(buffer)) != -1) {
                            // Stops reading once releasePlayer has cleared the player or another
                            // clip has replaced it; errors from readData on a single chunk are
                            // ignored.
                            if (player == null || player != target) break;
                            try {
                                target.readData(buffer, len);
                            } catch (Exception e) {
                            }
                            DebugLog.logDebug(">><>:", "下载完成，len=" + len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }.start();
        } else {
            downloading = true;
            // Recorded so that cancelDownload can remove this clip's partial file.
            downloadingMsg = historicalMsg;
            OSSStsTokenCredentialProvider oSSCredentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.eventAccessKeyId, ApiUrls.eventAccessKeySecret, ApiUrls.eventSecurityToken);
            OSSClient ossClient = new OSSClient(getApplicationContext(), historicalMsg.getEndpoint(), oSSCredentialProvider);
            GetObjectRequest getObjectRequest = new GetObjectRequest(historicalMsg.getBucket(), fileName);
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback = new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // 请求成功。
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len;
                    FileOutputStream outputStream = null;
                    boolean complete = false;
                    try {
                        outputStream = new FileOutputStream(file);
                        int totalLen = 0;
                        // Stops on end of stream, or as soon as releasePlayer clears the player or
                        // the downloading flag, or another clip replaces the player.
                        while ((len = inputStream.read(buffer)) != -1 && player != null && player == target && downloading) {
                            target.readData(buffer, len);
                            outputStream.write(buffer, 0, len);
                            totalLen += len;
                            // Cache level is bytes received divided by the clip's getLength; for
                            // example, 512000 of 2048000 gives 0.25, shown as 25 on the secondary
                            // bar.
                            cacheProgress = (totalLen * 1.0f) / historicalMsg.getLength();
                            DebugLog.logDebug(">><>:", "cachePosition=" + cacheProgress + "_totalLen=" + totalLen + "_getDuration=" + historicalMsg.getLength());
                        }
                        outputStream.flush();
                        complete = len == -1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException exception) {
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException ex) {
                            }
                        }
                        // A stream that did not reach its end leaves no cache file behind.
                        if (!complete && file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A failed fetch deletes any cache file, so the next attempt downloads again
                    // instead of replaying a broken file.
                    File file = new File(MediaFileUtils.cacheFilePath(HistoryVideoPreviewG50Activity.this, historicalMsg));
                    if (file.exists()) {
                        file.delete();
                    }
                    // 请求异常。
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等。
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常。
                        DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                        DebugLog.logError("RequestId", serviceException.getRequestId());
                        DebugLog.logError("HostId", serviceException.getHostId());
                        DebugLog.logError("RawMessage", serviceException.getRawMessage());
                    }
                }
            };
            // The task is kept so that cancelDownload can stop it when another clip is played.
            ossTask = ossClient.asyncGetObject(getObjectRequest, callback);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Black status bar with light icons; where a navigation bar exists, the window uses sticky
        // immersive mode.
        getWindow().setStatusBarColor(Color.parseColor("#000000"));
        setLightStatusBar(getWindow(), false);
        if (AppUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(params);
        }
        // Creates the cover and IDR folders under the app cache path if they are missing.
        String photoPath = AppUtils.getCachePath(HistoryVideoPreviewG50Activity.this);
        File photoDir = new File(photoPath + ApiUrls.msgCoverPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File idrPath = new File(photoPath + ApiUrls.msgIdrPath);
        if (!idrPath.exists()) {
            idrPath.mkdirs();
        }
        // The layout must be bound before initSurfaces and initList, which both use binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_history_video_preview_g50);
        initSurfaces();
        initList();
        binding.btnLeft.setOnClickListener(this);
        binding.playPause.setOnClickListener(this);
        binding.playFont5.setOnClickListener(this);
        binding.playBack5.setOnClickListener(this);
        binding.clickView.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and the download loops; coming back needs a new tap to
        // play.
        releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the detection overlay drawing when the screen is no longer visible.
        binding.surfaceDrawShape.setRunning(false);
        stopRender();
    }
}
