package com.dravivia.garmelix.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDownloadAdapter;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.bean.HistoricalMsg;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.CircleProgressBar;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.ShowVideosDownloadDialog;
import com.dravivia.garmelix.widget.SurfaceViewDrawShape;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Historical-video playback screen: plays recorded clips from cloud storage,
 * adapts the video surface to orientation changes and shows the download
 * dialogs with their progress updates.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements
        HistoricalMsgAdapter.OnItemClickCallBack,
        HistoricalMsgDeviceAdapter.OnDeviceClickCallBack,
        HistoricalMsgsForMediaplayerPresenter.PresenterCallback {
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;
    boolean isPlaying;
    SurfaceHolder mSurfaceHolder;

    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.play_surface)
    SurfaceView mSF;
    @BindView(2131297766)
    RecyclerView mRecycleView;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.duration_tv)
    TextView mDuration;

    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    boolean isEditMode;


    EZCloudStoragePlayer cloudTSPlayer;
    HistoricalMsgAdapter mHistoricalMsgAdapter;
    HistoricalMsgsForMediaplayerPresenter mMsgsForMediaPlayerPresenter;


    int mVideoWidth;
    int mVideoHeight;
    private List<HistoricalMsg> mHistoricalMsgsALL;
    private List<HistoricalMsg> mHistoricalMsgsForCurrentType;

    HistoricalMsg mCurrentHistoricalMsg;

    private void startToPlayHistoricalMsg(HistoricalMsg historicalMsg) {

        //device live cover
        String liveCovers = CommentUtils.getAPPCachePath(this) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + historicalMsg.getDeviceSn() + ".livehome";
        // The clip's cover is copied to a per-device cache path built from the device serial, so
        // the live view shows this clip's picture as its cover.
        EUtils.copyFile(historicalMsg.getCoverPicPath(), liveCovers);

        // Any running playback and cloud download are stopped before mCurrentHistoricalMsg is
        // replaced and the player is set up for the new clip.
        stopPlayTS();
        stopDownloadFileFromOSS();
        LogUtil.v(">>>*", "historicalMsg.pk=" + historicalMsg.getpKey());
        mCurrentHistoricalMsg = historicalMsg;
        initEzPlayerAfterClick();
        Device device = new Device();
        device.setSn(historicalMsg.getDeviceSn());

        mDuration.setText(CommentUtils.formillsToDisPlayStr(mCurrentHistoricalMsg.getDuration() / 1000L));

        // The duration is divided by 1000 before formatting, e.g. 65000 becomes 65.
        if (mCurrentHistoricalMsg.getFileName().contains(".v6ts")) {
            // The format flag comes from the file name, tested in this order, so a name containing
            // both ".v6ts" and ".ts2" gets 3. A name matching none of the three leaves the flag
            // unset here.
            cloudTSPlayer.setFormatFlag(3);
        } else if (mCurrentHistoricalMsg.getFileName().contains(".ts2")) {
            cloudTSPlayer.setFormatFlag(1);
        } else if (mCurrentHistoricalMsg.getFileName().contains(".ts3")) {
            cloudTSPlayer.setFormatFlag(2);
        }
        cloudTSPlayer.setPKey(mCurrentHistoricalMsg.getpKey());
        LogUtil.v(">>>*", "historicalMsg.getpKey()" + historicalMsg.getpKey() +
                "__historicalMsg.Endpoint=" + historicalMsg.getEndpoint() +
                "__historicalMsg.getBucket=" + historicalMsg.getBucket() +
                "__historicalMsg.getFileName()=" + historicalMsg.getFileName());
        cloudTSPlayer.play(historicalMsg.getEndpoint(), historicalMsg.getBucket(), historicalMsg.getFileName());

    }


    RandomAccessFile raf;

    /**
     * This opens a fixed file in the download directory. The directory is created first because
     * RandomAccessFile does not create missing parent directories. raf stays unset if storage is
     * not mounted or the open fails.
     */
    private void saveData() {

        //检查sd卡是否可用
        boolean sdExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdExist) {
            String path = CommentUtils.getInnerSDCardPath() + DoorBellConfig.PLAY_DOWNLOAD;
            File fileD = new File(path);
            if (!fileD.exists()) {
                fileD.mkdirs();
            }

            File file = new File(path + "/vx.ts2");
            try {
                raf = new RandomAccessFile(file, "rw");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //get the current orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSystemUIVisible(false);
            RelativeLayout.LayoutParams paramVideoLayout = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screens = DensityUtils.getScreenSize(this);

            // In landscape the player takes the full screen. It is detached from below the title,
            // and the title, action bar and list are hidden.
            paramVideoLayout.height = screens[1];
            paramVideoLayout.width = screens[0];
            paramVideoLayout.removeRule(RelativeLayout.BELOW);
            paramVideoLayout.topMargin = 0;
            paramVideoLayout.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            // Open device or date pickers are closed and their arrow icons reset, so they are not
            // left open behind the full-screen player.
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (isEditMode)
                mEditViews.setVisibility(View.GONE);
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            RelativeLayout.LayoutParams playBack5Param = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            // The seek buttons are spaced 90 dp from the centre control in landscape and 50 dp in
            // portrait.
            playBack5Param.leftMargin = DensityUtils.dip2px(this, 90);
            mPlayFont5.setLayoutParams(playBack5Param);
            playBack5Param = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            playBack5Param.rightMargin = DensityUtils.dip2px(this, 90);
            mPlayBack5.setLayoutParams(playBack5Param);


        } else {
            setSystemUIVisible(true);
            RelativeLayout.LayoutParams paramVideoLayout = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screens = DensityUtils.getScreenSize(this);
            // In portrait the player is 16:9 at full screen width, e.g. a width of 1080 gives a
            // height of 607.
            paramVideoLayout.height = screens[0] * 9 / 16;
            paramVideoLayout.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(paramVideoLayout);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (isEditMode)
                mEditViews.setVisibility(View.VISIBLE);
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams playBack5Param = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            playBack5Param.leftMargin = DensityUtils.dip2px(this, 50);
            mPlayFont5.setLayoutParams(playBack5Param);
            playBack5Param = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            playBack5Param.rightMargin = DensityUtils.dip2px(this, 50);
            mPlayBack5.setLayoutParams(playBack5Param);

        }
        // The surface is resized for the new layout using the last known video size.
        setSize(mVideoWidth, mVideoHeight);

    }

    private void setSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        // A product of 0 or 1 means the video size is not known yet, e.g. 0x0 before the first
        // frame. The values are still stored so a later orientation change can reuse them.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // If the decor view's width and height disagree with the configured orientation, they are
        // swapped so the fit below uses the new orientation.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int change = w;
            w = h;
            h = change;
        }
        // 根据视频尺寸比例计算缩放后的mSurfaceView尺寸
        float ratio = (float) this.mVideoWidth / this.mVideoHeight;

        // 设置surfaceView的尺寸
        if ((float) w / (float) h < ratio) {
            h = (int) ((float) w / ratio);
        } else {
            w = (int) ((float) h * ratio);
        }
        if (mSurfaceHolder != null) {
            // The surface buffer keeps the video's own pixel size; only the view is scaled.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSF.setLayoutParams(lp);
        mSF.invalidate();

        // The overlay view gets the same size as the video surface so its drawing lines up with
        // the picture.
        ViewGroup.LayoutParams lp2 = mSurfaceViewDrawShape.getLayoutParams();
        lp2.width = w;
        lp2.height = h;
        mSurfaceViewDrawShape.setLayoutParams(lp2);
        mSurfaceViewDrawShape.invalidate();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait; only a back press in portrait leaves the
        // screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBackLiveView();
        }
    }

    private void getOSSFileByTimeFromServer(final String notifySN) {

        RequestManager.Companion.getInstance().getOSSFileByTimeFromServer(this,
                notifySN,
                (code, response) -> {
                    // The notification time is reset whenever the server answers, whether or not
                    // the content can be used.
                    DoorbellApplication.mNotificationTime = 0;
                    try {
                        JSONObject jo = ((JSONObject) response).getJSONObject("content");
                        // Content without deviceSn or fileName is ignored.
                        if (jo != null && jo.has("deviceSn") &&
                                jo.has("fileName")) {

                            HistoricalMsg avcDataMsg = parserHistoricalMsg(jo);
                            if (avcDataMsg != null) {
                                // The list highlight is changed on the UI thread. It only happens
                                // when the parsed clip is found in the list shown now, which
                                // depends on HistoricalMsg equality.
                                runOnUiThread(() -> {
                                    if (mHistoricalMsgsForCurrentType != null && mHistoricalMsgsForCurrentType.size() > 0) {
                                        int index = mHistoricalMsgsForCurrentType.indexOf(avcDataMsg);
                                        if (index >= 0) {
                                            mHistoricalMsgAdapter.onItemClickToSetBackground(index);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

    }

    List<HistoricalMsg> mHistoricalMsgForDownloads;
    HistoricalMsgDownloadAdapter historicalMsgDownloadAdapter;
    CircleProgressBar progressBar;
    TextView progressTV;
    ImageButton mDownloadDialogClose;
    TextView mDownloadDialogSaving;
    ImageView mDownloadDialogImg;
    HistoricalMsg mHistoricalMsgForDownload;

    @OnClick(R.id.download)
    void clickDownload() {
        startDownloadOrCopyFile();
    }

    Dialog mDownloadingDialog;
    Handler mHandler;


    private void startDownloadOrCopyFile() {
        String mp4FilePath = DoorbellFileOperator.getOutputFilePath(this, mHistoricalMsgForDownload);
        // If a finished output file already exists, nothing is downloaded again. The file is
        // copied into the download directory only when it is not there yet, and a short animated
        // dialog is shown instead.
        if (DoorbellFileOperator.isOutputFileExit(mp4FilePath)) {
            File mp4File = new File(DoorbellFileOperator.getDownloadFilePath(mHistoricalMsgForDownload));
            if (!mp4File.exists()) {
                DoorbellFileOperator.copyFileToDownloadDir(this, new File(mp4FilePath), mp4File);

                // A clip found in the current-type list is also looked up in the full list and is
                // expected to be there. Both entries are marked, so the flag survives switching
                // the type filter.
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showDownloadingDialog();
            // Playback is paused and the button shows the play icon, so isPlaying matches the
            // player while the presenter downloads and muxes.
            if (isPlaying) {
                if (cloudTSPlayer != null) {
                    isPlaying = false;
                    cloudTSPlayer.pause(true);
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
            }
            mMsgsForMediaPlayerPresenter.startDownload(mHistoricalMsgForDownload, true);
        }


    }


    private void showDownloadDialog() {

        // Only one download dialog exists at a time. If one is already showing, nothing new is
        // opened, and the progress views keep pointing at it.
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                return;
            }
        }
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        // The dialog cannot be dismissed with back or an outside tap. It closes through its close
        // button or when the run finishes.
        mDownloadingDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.
                        dialog_download_video_new, null);
        mDownloadingDialog.setContentView(root);
        Window dialogWindow = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        progressBar = root.findViewById(R.id.progress_bar);
        progressTV = root.findViewById(R.id.progress_tv);
        mDownloadDialogClose = root.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = root.findViewById(R.id.saving);
        mDownloadDialogImg = root.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(v -> {
            mDownloadingDialog.dismiss();
        });
        mDownloadingDialog.show();
        mHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The file is already present, so the progress shown here is animated, not
                // measured.
                startDownloadDialogRun(0);
            }
        });
    }


    private void startDownloadDialogRun(int finalPro) {
        // Progress grows by 10 every 50 ms: 10, 20, up to 100 in ten steps, about half a second.
        // At 100 the done state is shown and the dialog closes 500 ms later.
        final int finalProtmp = finalPro + 10;
        mHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                progressBar.setProgress(finalProtmp);
                progressTV.setText(finalProtmp + "%");
            }
        });
        if (finalProtmp < 100) {
            mHandler.postDelayed(() -> startDownloadDialogRun(finalProtmp), 50);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressTV.setVisibility(View.GONE);
                    mDownloadDialogImg.setVisibility(View.VISIBLE);
                    mDownloadDialogClose.setVisibility(View.GONE);
                    mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG)
                            .show();
                }

            });

            mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);

        }
    }

    private void showDownloadingDialog() {

        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                return;
            }
        }
        // This dialog shows real muxing progress, which is pushed in through onTSMuxerRunning and
        // onTSMuxerStop.
        mDownloadingDialog = new Dialog(this, R.style.tips_dialog);
        mDownloadingDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.
                        dialog_download_video_new, null);
        mDownloadingDialog.setContentView(root);
        Window dialogWindow = mDownloadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtils.dip2px(this, 200);
        lp.height = DensityUtils.dip2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        progressBar = root.findViewById(R.id.progress_bar);
        progressTV = root.findViewById(R.id.progress_tv);
        mDownloadDialogClose = root.findViewById(R.id.dialog_close);
        mDownloadDialogSaving = root.findViewById(R.id.saving);
        mDownloadDialogImg = root.findViewById(R.id.download_result_img);
        mDownloadDialogClose.setOnClickListener(v -> {
            // Closing during a download stops the muxer and deletes the output file, so a partial
            // file is not later taken as finished by startDownloadOrCopyFile.
            mMsgsForMediaPlayerPresenter.stopMuxTS();
            DoorbellFileOperator.deleteOutputFile(DoorbellFileOperator.getOutputFilePath(this, mCurrentHistoricalMsg));
            mDownloadingDialog.dismiss();
        });

        mDownloadingDialog.show();

    }

    @Override
    public void onTSMuxerRunning(int pro) {

        // Muxer callbacks switch to the UI thread before touching views. pro is a percentage shown
        // as-is in both the single dialog and the batch list.
        runOnUiThread(() -> {
            if (mDownloadingDialog != null) {
                if (mDownloadingDialog.isShowing()) {
                    if (mHistoricalMsgForDownload != null) {
                        progressBar.setProgress(pro);
                        progressTV.setText(pro + "%");
                    }
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null) {
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(pro);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                }
            }

        });

    }

    @Override
    public void onTSMuxerStop(String path, boolean isDownload) {

        runOnUiThread(() -> {
            if (isDownload) {
                // A finished download is marked in both lists, and the dialog is set to 100% even
                // if the last progress callback was lower.
                int index = mHistoricalMsgsForCurrentType.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgsForCurrentType.get(index).setHasDownload(true);
                    mHistoricalMsgsALL.get(mHistoricalMsgsALL.indexOf(mHistoricalMsgForDownload)).setHasDownload(true);
                    mHistoricalMsgAdapter.notifyDataSetChanged();
                }
                if (mDownloadingDialog != null) {
                    if (mDownloadingDialog.isShowing()) {
                        if (progressBar != null && progressTV != null) {
                            progressBar.setProgress(100);
                            progressTV.setText("100%");
                        }
                    }
                }
            }

            if (ShowVideosDownloadDialog.isProgressDialogShowing() && historicalMsgDownloadAdapter != null) {
                int index = mHistoricalMsgForDownloads.indexOf(mHistoricalMsgForDownload);
                if (index > -1) {
                    mHistoricalMsgForDownloads.get(index).setDownloadPro(100);
                    historicalMsgDownloadAdapter.notifyDataSetChanged();
                    // continue with the next clip that has not been downloaded yet
                    for (HistoricalMsg msg : mHistoricalMsgForDownloads) {
                        if (msg.getDownloadPro() == 0) {
                            mHistoricalMsgForDownload = msg;

                            startDownloadOrCopyFileForAll();
                            break;
                        }
                    }
                }
            }

        });

        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                // The done state appears 10 ms after the stop callback, and the dialog is
                // dismissed 500 ms after it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressTV.setVisibility(View.GONE);
                        mDownloadDialogImg.setVisibility(View.VISIBLE);
                        mDownloadDialogClose.setVisibility(View.GONE);
                        mDownloadDialogSaving.setText(R.string.ota_downlaod_done);
                    }
                }, 10);
                mHandler.postDelayed(() -> mDownloadingDialog.dismiss(), 500);
            }
        }
    }
}
