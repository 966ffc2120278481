package com.dravivia.garmelix.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.bean.RectInfo;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnItemClickCallBack,
        HistoricalMsgDeviceAdapter.OnDeviceClickCallBack,
        HistoricalMsgsForMediaplayerPresenter.PresenterCallback {
    @BindView(R.id.action_date)
    TextView mDateTitle;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.progressbar)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.progress_tv)
    TextView mTimePro;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;
    EZCloudStoragePlayer cloudTSPlayer;
    HistoricalMsg mCurrentHistoricalMsg;
    AudioTrack player;
    Surface surface;
    Handler mHandler;
    Handler mPuaseDelayHandler;
    boolean isExpand = false;
    boolean isPlaying, hasPlayComplete;
    private List<Device> mDevices;
    private List<HistoricalMsg> mHistoricalMsgsALL;
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType;
    private Runnable mPlayViewsRunnable;
    boolean is14DaysFree;
    List<DayEvent> mLast7DayEvents;
    List<DayEvent> mLast14DayEvents;
    private String mCurrentDate;
    int mColorFormat;
    private Timer mTimerPlayComplete;
    private long timeForCul;
    float fistPosition = 0, playPosition, cachePosition;
    private TimerTask mTimerTaskPlayComplete;
    private long playDelayMillis;
    private Runnable mPuaseDelayRunnable;
    boolean isNeedPay = false;
    SimpleDateFormat simpleDateFormatForViewMarker;
    Dialog mConfirmVideoDialog;
    List<HistoricalMsg> mHistoricalMsgForDownloads;
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;
    HistoricalMsg mHistoricalMsgForDownload;

    private void clickDayViews(int pos) {
        if (is14DaysFree) {
            // The selected date changes only when the list holds exactly 14 entries, and pos must
            // be 0..13. Otherwise the previous mCurrentDate is reloaded below.
            if (mLast14DayEvents.size() == 14) {
                DayEvent dayEvent = mLast14DayEvents.get(pos);
                // Reads the first eight characters as 4+2+2 and joins them with hyphens, so
                // "ABCDEFGH" becomes "ABCD-EF-GH". A shorter string throws here.
                mCurrentDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast14DayEventsDisplay();
            }
        } else {
            if (mLast7DayEvents.size() == 7) {
                DayEvent dayEvent = mLast7DayEvents.get(pos);
                mCurrentDate = dayEvent.getDate().substring(0, 4) + "-" + dayEvent.getDate().substring(4, 6) + "-" + dayEvent.getDate().substring(6, 8);
                LogUtil.d(">>>s", mCurrentDate);
                setLast7DayEventsDisplay();
            }
        }
        selectDayToGetData();
    }

    private void selectDayToGetData() {
        mDateTitle.setText(mCurrentDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

        // Both lists are emptied before the new day loads, so results from the previous day cannot
        // mix in.
        mHistoricalMsgsALL.clear();
        mHistoricalMsgsForCurrentType.clear();

        ProgressDialog.showProgressDialog(this, R.string.loading);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);

        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        isExpand = false;

        // Hyphens are removed again, so the request gets the compact form "ABCDEFGH".
        getOSSFileFromServer(mCurrentDate.replace("-", ""), mDevices);
    }

    /**
     * 去选取当前硬件支持的codec
     */
    public void getColorFormats() {
        // mColorFormat is set only when the AVC decoder lists semi-planar YUV420. Otherwise it
        // keeps its previous value, 0 at first.
        try {
            MediaCodec dec = MediaCodec.createDecoderByType(
                    "video/avc");
            MediaCodecInfo ComediaCodecInfo = dec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = ComediaCodecInfo
                    .getCapabilitiesForType("video/avc");
            int[] colorFormats = capabilities.colorFormats;
            for (int temp : colorFormats) {
                if (temp == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
        } catch (IOException e) {
            // A decoder that cannot be created ends in an unchecked exception for the caller.
            throw new RuntimeException("failed init encoder", e);
        }
    }

    void initEzPlayerAfterClick() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cachePosition = 0;
        // initEzPlayer replaces cloudTSPlayer, so it must run before setSurface and the download.
        initEzPlayer();
        cloudTSPlayer.setSurface(surface);
        downloadTSFile(mCurrentHistoricalMsg.getFileName(), mCurrentHistoricalMsg);
        setPlayViewsVisible();
        // The play controls are hidden again after 3 seconds.
        mHandler.postDelayed(mPlayViewsRunnable, 3000);
        stopDrawShape();
        // The restart is posted 30 ms later rather than run in place, so it runs after the stop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawShape();
            }
        }, 30);
    }

    private void startPlayCompleteTime() {
        // After this call both fields are null, so the check below always builds a new timer and
        // task.
        stopPlayCompleteTime();
        if (mTimerPlayComplete == null && mTimerTaskPlayComplete == null) {
            mTimerPlayComplete = new Timer();
            timeForCul = 0;
            mTimerTaskPlayComplete = new TimerTask() {
                @Override
                public void run() {
                    if (isPlaying) {
                        // Count playback time in 20 ms steps until the clip's duration is reached
                        timeForCul = timeForCul + 20;
                        if (timeForCul >= mCurrentHistoricalMsg.getDuration()) {
                            updateUIStateAfterPlayComplete(true);
                        }
                    }
                }
            };
        }
        // A cancelled Timer cannot schedule again, so stopPlayCompleteTime drops both objects
        // first and fresh ones are built. Ticks come every 20 ms, and only ticks with isPlaying
        // set are counted. For a getDuration() of 15000, completion is reached after 750 counted
        // ticks.
        mTimerPlayComplete.schedule(mTimerTaskPlayComplete, 0, 20);
    }

    private void stopPlayCompleteTime() {
        // Both fields are cancelled and nulled together, so a later start never reuses a cancelled
        // Timer.
        if (mTimerPlayComplete != null && mTimerTaskPlayComplete != null) {
            mTimerPlayComplete.cancel();
            mTimerTaskPlayComplete.cancel();
            mTimerPlayComplete = null;
            mTimerTaskPlayComplete = null;
        }
    }

    void initEzPlayer() {
        // Keys come from the message's OSS source id, so mCurrentHistoricalMsg must be set before
        // this runs.
        cloudTSPlayer = new EZCloudStoragePlayer(DoorBellConfig.getAccessKeyIdForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorBellConfig.getAccessKeySecretForOSS(mCurrentHistoricalMsg.getOssFromId()),
                DoorbellFileOperator.getCacheFilePath(this, mCurrentHistoricalMsg), false);
        cloudTSPlayer.setListener(new EZCloudStoragePlayer.Listener() {
            @Override
            public void onCheckoutInfo(int w, int h, final float filesize) {
                LogUtil.v(">>>>>$$", "onCheckoutInfo duration=" + filesize / 1000.0f);
                // Player callbacks touch views only through runOnUiThread.
                runOnUiThread(() -> updateProgress(filesize, 0));
            }

            @Override
            public void onPerpare() {
                LogUtil.v(">>>>>$$", "onPerpare");
            }

            @Override
            public void onStart() {
                fistPosition = 0;
                startPlayCompleteTime();
                LogUtil.v(">>>>>$$", "onStart");
            }

            @Override
            public void onCached(float positionInMs) {
                cachePosition = positionInMs;
            }

            @Override
            public void onPlaying(final float positionInMs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                            // A hide is posted one second later for every frame while the
                            // placeholder is still visible. Repeated posts only hide it again.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImageViewPlayImg.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        // Zero marks "no baseline yet", and onStart resets it to zero. The first
                        // reported position becomes the baseline. If that first position is
                        // exactly 0, the baseline is taken again on the next callback.
                        if (fistPosition == 0) {
                            fistPosition = positionInMs;
                        }
                        // Progress is measured from the first position seen, not from the clip
                        // start. A first position of 1200 and a current one of 3200 give 2000.
                        playPosition = positionInMs - fistPosition;
                        hasPlayComplete = false;
                        mPlayOrPause.setEnabled(true);
                        isPlaying = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);
                        updateProgress(playPosition, fistPosition);
                    }
                });
            }

            @Override
            public void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat) {
                LogUtil.d("onPCMParamCallback", "sampleRateInHz = " + sampleRateInHz + "_channelConfig=" + channelConfig + "_audioFormat=" + audioFormat);
                initAudioTrack(sampleRateInHz, channelConfig, audioFormat);
            }

            @Override
            public void onPCMCallback(byte[] pcm, int size, float conversionPositionInMs) {
                LogUtil.d("onPCMCallback", "data size = " + pcm.length + "_dataSize=" + size + "_position=" + conversionPositionInMs);
                // PCM arriving before initAudioTrack has created the player is dropped. The whole
                // array length is written; the size argument is only logged.
                if (player != null && pcm != null && pcm.length > 0) {
                    player.write(pcm, 0, pcm.length);
                }
            }

            @Override
            public void onRenderNNInfo(String json) {
                LogUtil.v("onRenderNNInfo", json);
                try {
                    JSONObject nmobjOb = new JSONObject(json);
                    // obj_num is checked before reading "roi". A missing key or bad entry throws
                    // and is caught below. Boxes are added only after the loop, so one bad entry
                    // drops every box of that frame.
                    int obj_num = nmobjOb.getInt("obj_num");
                    if (obj_num > 0) {
                        List<RectInfo> rectInfoList = new ArrayList<>();
                        JSONArray roi = nmobjOb.getJSONArray("roi");
                        JSONObject oneObj;
                        if (roi != null && roi.length() > 0) {
                            for (int i = 0; i < roi.length(); i++) {
                                RectInfo rectInfo = new RectInfo();
                                oneObj = roi.getJSONObject(i);
                                rectInfo.setXOffset(oneObj.getInt("x"));
                                rectInfo.setYOffset(oneObj.getInt("y"));
                                rectInfo.setWidthOffset(oneObj.getInt("w"));
                                rectInfo.setHeightOffset(oneObj.getInt("h"));
                                rectInfo.setConf(oneObj.getInt("conf"));
                                rectInfoList.add(rectInfo);
                            }
                        }
                        if (rectInfoList.size() > 0) {
                            mSurfaceViewDrawShape.addRectInfoList(rectInfoList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                LogUtil.v(">>>>>$$", "onStop");
            }

            @Override
            public void onComplete() {
                LogUtil.v(">>>>>$$", "onComplete_1");
                LogUtil.d("....", "restProgress false onComplete");
                // Passing false leaves the progress bar and the pending hide-controls runnable as
                // they are. Only the timer path forces 100 %.
                updateUIStateAfterPlayComplete(false);

            }

            @Override
            public void onError(int type, String msg) {
                LogUtil.v(">>>>>", "errno=" + type + "\u2014\u2014onError,errtxt=" + msg);
            }
        });
    }

    private void updateUIStateAfterPlayComplete(boolean restProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time label shows the full duration, converted to seconds, unless payment is
                // required.
                if (mCurrentHistoricalMsg != null && !isNeedPay) {
                    mTimePro.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000));
                }
                hasPlayComplete = true;
                isPlaying = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                LogUtil.d("....", "restProgress=" + restProgress);
                if (restProgress) {
                    mHandler.removeCallbacks(mPlayViewsRunnable);
                    mPlayProgressBar.setProgress(100);
                }
                setPlayViewsVisible();
                stopDrawShape();
            }
        });
    }

    protected void stopPlayTS() {
        isPlaying = false;
        // The player is stopped before release. The field is nulled even when it was already null,
        // so repeated calls do nothing.
        if (cloudTSPlayer != null) {
            cloudTSPlayer.stop();
            cloudTSPlayer.release();
        }
        cloudTSPlayer = null;
        System.gc();
    }

    /**
     * An expired clip plays only while playDelayMillis is positive. The pause runnable is removed
     * first, so only one stays pending after that delay. With no delay left, the purchase flow
     * opens instead.
     */
    private void determineToPlayVideo(HistoricalMsg msg) {
        if (msg.isExpire()) {
            if (playDelayMillis > 0) {
                mPuaseDelayHandler.removeCallbacks(mPuaseDelayRunnable);
                mPuaseDelayHandler.postDelayed(mPuaseDelayRunnable, playDelayMillis);
                ProgressDialog.showProgressDialog(this, 0);
                mHandler.postDelayed(() -> ProgressDialog.closeProgressDialog(), 800);
                startToPlayHistoricalMsg(msg);
            } else {
                goBuyCloudService();
            }
        } else {
            ProgressDialog.showProgressDialog(this, 0);
            mHandler.postDelayed(() -> ProgressDialog.closeProgressDialog(), 800);
            startToPlayHistoricalMsg(msg);
        }
    }

    AlertDialog alertDialog;

    private void showPausePlayDialog() {
        playOrPause();
        stopPlayTS();
        stopDownloadFileFromOSS();
        // The flag is set before the showing check, so it is set even when the dialog is already
        // open. Only one dialog is shown at a time.
        isNeedPay = true;
        if (alertDialog != null && alertDialog.isShowing())
            return;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.continue_play);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> alertDialog.dismiss());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBuyCloudService();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * A second call while the dialog is showing does nothing. Confirming returns the message with
     * result code 10001 and finishes the activity.
     */
    private void showConfirmDialog(HistoricalMsg historicalMsg) {
        if (mConfirmVideoDialog != null && mConfirmVideoDialog.isShowing()) {
            return;
        } else {
            mConfirmVideoDialog = new Dialog(this, R.style.tips_dialog);
            mConfirmVideoDialog.setCancelable(false);
            RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_confirm_video, null);
            mConfirmVideoDialog.setContentView(dialogView);
            Window dialogWindow = mConfirmVideoDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = DensityUtils.dip2px(this, 300);
            lp.height = DensityUtils.dip2px(this, 140);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
            Button cancel_button = dialogView.findViewById(R.id.cancel_button);
            Button confirm_button = dialogView.findViewById(R.id.confirm_button);
            cancel_button.setOnClickListener(view -> mConfirmVideoDialog.dismiss());
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("from video list");
                    intent.putExtra("msg", historicalMsg);
                    setResult(10001, intent);
                    finish();
                    mConfirmVideoDialog.dismiss();
                }
            });
            mConfirmVideoDialog.show();
        }
    }

    /**
     * Counts whole days by integer division, truncating toward zero: 36 hours back gives 1. A date
     * in the future gives a negative count. A parse failure returns 0, the same value as today.
     */
    public int videoTimeIntervalFormToday(String date) {
        int days = 0;
        try {
            Date today = new Date();
            Date endDate = simpleDateFormatForViewMarker.parse(date);
            long diff = today.getTime() - endDate.getTime();
            // 1000*60*60*24 is 86,400,000 milliseconds per day, which still fits in an int.
            days = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    @OnClick(R.id.switch_historical_type_all_download)
    void allDownload() {
        // The list is cleared before the empty checks, so an old selection never survives. With
        // nothing checked, no dialog opens.
        mHistoricalMsgForDownloads.clear();
        if (mHistoricalMsgsForCurrentType == null || mHistoricalMsgsForCurrentType.size() < 1) {
            return;
        }
        for (HistoricalMsg msg : mHistoricalMsgsForCurrentType) {
            if (msg.isCheck()) {
                mHistoricalMsgForDownloads.add(msg);
            }
        }
        if (mHistoricalMsgForDownloads.size() <= 0) {
            return;
        }
        historicalMsgDownloadAdapter = new HistoricalMsgDownloadAdapter(this, mHistoricalMsgForDownloads);
        ShowVideosDownloadDialog.showProgressDialog(this, historicalMsgDownloadAdapter, new ShowVideosDownloadDialog.ConfirmClick() {
            @Override
            public void confirmClick() {
                mHistoricalMsgForDownloads.clear();
                ShowVideosDownloadDialog.closeProgressDialog();
            }
        });
        // Downloading starts with the first checked item. The confirm button clears the list and
        // closes the dialog.
        mHistoricalMsgForDownload = mHistoricalMsgForDownloads.get(0);
        startDownloadOrCopyFileForAll();
    }


}
