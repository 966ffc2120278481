/*
 * Lists a day's historical doorbell event clips, filtered by device and event type, and plays the
 * chosen clip in an embedded player. Tapping a clip shows its cover image and hands off to
 * loadAccessToken. playVideo then feeds the clip's bytes into EZCloudStoragePlayer, either from a
 * disk cache or from an OSS object stream that is written to that cache as it plays. Edit mode
 * lets the user check clips for bulk download through DownloadDialog or for deletion, with
 * checkedCount and allChecked tracking the selection. Changing orientation switches between the
 * portrait list layout and a full-screen landscape player.
 */
package com.garmelix.doorbell.activity;

import app.adapter.DeviceFilterAdapter;
import app.adapter.DownloadMsgAdapter;
import app.adapter.HistoricalMsgAdapter;
import app.billing.DevicesPresenter2;
import app.doorbell.history.HistoryTsMuxer;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.MediaFileUtils;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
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
import com.garmelix.doorbell.bean.CoverDownloadState;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.bean.HistoricalMsg;
import com.garmelix.doorbell.bean.TypeMode;
import com.garmelix.doorbell.widget.DownloadDialog;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnMsgActionListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener  {

    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;

    @BindView(R.id.calendar)
    SignCalendar mCalendar;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.action_date_img)
    ImageView mImgDateInditor;

    @BindView(R.id.action_device_img)
    ImageView mImgDeviceInditor;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.title_view)
    RelativeLayout mTitleView;

    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;

    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;

    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;

    @BindView(R.id.select_all)
    ImageButton mSelectAll;

    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;

    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.action_device)
    TextView mCategoryTitle;

    @BindView(R.id.play_default_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.surface_draw_shape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    HistoricalMsgAdapter adapter;
    /**
     * Read again on each chunk by the background feed loops in playVideo, so setting it to null
     * makes those loops stop.
     */
    EZCloudStoragePlayer player;
    DownloadMsgAdapter cloudHelper;
    /**
     * Only its length is used here, as the number of bytes to skip at the start of a cover file
     * before the image data.
     */
    byte[] coverHeader;
    Surface surface;
    HistoricalMsg selectedMsg;
    AudioTrack audioTrack;
    HistoricalMsg currentMsg;
    OSSAsyncTask downloadTask;
    /**
     * Written from background threads when a playback feed ends, hence volatile.
     */
    private volatile boolean downloading;
    Handler handler;
    Handler delayHandler;
    boolean calendarExpanded;
    boolean editMode;
    boolean allChecked;
    private List<Device> devices;
    private List<HistoricalMsg> dayMsgs;
    private TypeMode typeMode;
    private DevicesPresenter2 presenter;
    private Device currentDevice;
    long lastClickTime;
    /**
     * Kept in step with each item's check flag by onItemClick and clickSelectAll.
     */
    private int checkedCount;
    boolean isForeground;
    /**
     * Written before another activity is launched and may be read from other threads, hence
     * volatile.
     */
    volatile boolean isCancelled;

    float dragOffset;
    int videoWidth;
    int videoHeight;
    /**
     * Fraction of the clip handed to the player, from 0 to 1; a cached clip sets it to 1 at once.
     */
    float bufferProgress;
    private Runnable hideControlsTask2;
    int encoderColorFormat;
    boolean continueDialogShown;

    /**
     * Rebuilt from the checked messages on each bulk download and shared with the
     * DownloadMsgAdapter built over it.
     */
    List<HistoricalMsg> cacheMsgList;
    HistoricalMsg downloadingMsg;
    private DevicesPresenter2.Callback presenterCallback;
    String deviceSns;
    int pageIndex2;

    @Override
    public void onPercent(final int percent) {
        // TsMuxerListener callbacks may arrive off the main thread, so the progress update is
        // posted to the UI thread.
        runOnUiThread(() -> updateDownloadProgress(percent));
    }

    // Plays from the local cache when present, otherwise streams from OSS while caching to disk
    public void playVideo(final String objectKey, final HistoricalMsg msg) {

        // The cache path is derived from the message, so the same clip always maps to the same
        // file.
        final String localPath = MediaFileUtils.cacheFilePath(this, msg);
        final File file = new File(localPath);
        // A file of 100 bytes or fewer is not treated as a cache hit, and the clip is fetched
        // again over the same path.
        if (file.exists() && file.length() > 100) {
            new Thread() {
                @Override
                public void run() {
                    int len = 0;
                    byte[] buf = new byte[2048];

                    try {
                        Thread.sleep(200);
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // The whole clip is on disk, so buffering is reported as complete before
                        // any byte is fed.
                        bufferProgress = 1f;
                        while ((len = fileInputStream.read(buf)) != -1) {
                            // The field is copied into a local for each chunk, so a concurrent
                            // reset to null ends the loop instead of failing between the check and
                            // the call.
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                break;
                            }
                            // A failure on one chunk is swallowed so the following chunks are
                            // still fed to the player.
                            try {
                                currentPlayer.readData(buf, len);
                            } catch (Exception ignored) {
                            }
                            DebugLog.logDebug(">><>:", "下载完成，len=" + len);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after end of file, after the player is released, or after a read
                    // error.
                    downloading = false;
                }
            }.start();


        } else {
            // Records which message the network fetch belongs to.
            downloadingMsg = msg;
            // STS credentials come from the static session values in ApiUrls, while endpoint and
            // bucket come from each message.
            final OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ApiUrls.sessionToken, ApiUrls.userId, ApiUrls.deviceId);
            final OSSClient ossClient = new OSSClient(this.getApplicationContext(), msg.getEndpoint(), credentialProvider);
            GetObjectRequest objectRequest = new GetObjectRequest(msg.getBucket(), objectKey);
            objectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                }
            });
            // The success callback does the whole read loop itself, streaming the object body
            // instead of waiting for a full download.
            downloadTask = ossClient.asyncGetObject(objectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    int len = 0;
                    byte[] buf = new byte[2048];
                    InputStream is = result.getObjectContent();

                    FileOutputStream newOS = null;
                    try {
                        newOS = new FileOutputStream(file);
                        int lenSum = 0;
                        // Each chunk goes to the player first and then to the cache file, so the
                        // file holds exactly what was played; once the player is gone the loop
                        // stops and the file keeps only the bytes written so far.
                        while ((len = is.read(buf)) != -1) {
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer != null) {
                                currentPlayer.readData(buf, len);
                                newOS.write(buf, 0, len);
                                lenSum += len;
                                // Progress is measured against the message's stated length, e.g.
                                // 1,048,576 bytes read of 4,194,304 gives 0.25.
                                bufferProgress = lenSum * 1f / msg.getLength();
                            } else {
                                break;
                            }
                        }
                        // Reached only on a normal end of stream; an IOException skips the flush
                        // but the finally block still closes both streams.
                        newOS.flush();

                    } catch (IOException e) {
                    } finally {
                        //关闭网络流
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                        //关闭文件输出流
                        if (newOS != null) {
                            try {
                                newOS.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                        // Cleared in finally, so it is reset whether the stream ended, broke off
                        // or threw.
                        downloading = false;
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Any file left at the cache path is removed, so the next attempt finds no
                    // file and fetches again.
                    downloading = false;
                    final String localPath = MediaFileUtils.cacheFilePath(HistoricalVideosForPlayOnline.this, msg);
                    final File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // A client exception covers local failures such as network errors, while a
                    // service exception carries the server's error details, which are logged.
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        DebugLog.logError("ErrorCode", serviceException.getErrorCode());
                        DebugLog.logError("RequestId", serviceException.getRequestId());
                        DebugLog.logError("HostId", serviceException.getHostId());
                        DebugLog.logError("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    @OnClick(R.id.all_download)
    void allDownload() {
        // The list is cleared before the empty-day check, so an empty day leaves it empty.
        cacheMsgList.clear();
        if (dayMsgs == null || dayMsgs.size() < 1) {
            return;
        }
        for (HistoricalMsg msg : dayMsgs) {
            if (msg.isCheck()) {
                cacheMsgList.add(msg);
            }
        }
        if (cacheMsgList.size() > 0) {
            // The adapter is built over the same list instance that onDismiss clears.
            cloudHelper = new DownloadMsgAdapter(this, cacheMsgList);

            DownloadDialog.show(this, cloudHelper, new DownloadDialog.DownloadCallback() {
                @Override
                public void onDismiss() {
                    cacheMsgList.clear();
                    DownloadDialog.dismissDialog();
                }
            });

            // The first checked clip becomes the current target, and downloadNextInList continues
            // the queue from it.
            selectedMsg = cacheMsgList.get(0);
            downloadNextInList();
        }
    }

    @Override
    public void onDownload(HistoricalMsg msg) {
        // On API 23 to 28 with the permission check returning true, this branch shows a toast,
        // requests the permission, marks the page as not in the foreground and schedules
        // markPendingRefresh 200 ms later; no download starts in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && PermissionUtils.INSTANCE.hasPermission(HistoricalVideosForPlayOnline.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.PermissionChecker permissionChecker = PermissionUtils.INSTANCE;
            ToastUtils.showToastById(this, R.string.open_album_authority, Toast.LENGTH_LONG);
            permissionChecker.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isForeground = false;
            new Handler().postDelayed(() -> HistoricalVideosForPlayOnline.this.markPendingRefresh(), 200);
        } else {
            // Removes any pending hideControlsTask2 run from delayHandler before the download or
            // purchase flow begins.
            delayHandler.removeCallbacks(hideControlsTask2);
            // Only messages that are unexpired and VIP are downloaded; all others lead to the
            // purchase page.
            if (!msg.isExpire() && msg.isVip()) {
                selectedMsg = msg;
                downloadVideo();
            } else {
                goPurchase();
            }
        }
        // The drawing surface is stopped on every path through this method.
        mSurfaceViewDrawShape.setRunning(false);

    }

    /**
     * Queries the AVC decoder's capabilities and stores the semi-planar YUV420 format if it is
     * offered; otherwise encoderColorFormat keeps its previous value. A failure to create the
     * codec is rethrown unchecked.
     */
    public void detectEncoderColorFormat() {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo.CodecCapabilities caps = codec.getCodecInfo().getCapabilitiesForType("video/avc");
            for (int colorFormat : caps.colorFormats) {

                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    encoderColorFormat = colorFormat;
                    break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);

        }

    }

    @OnClick(R.id.back)
    void back() {
        exitPage();
    }

    @Override
    public void onItemClick(HistoricalMsg msg) {
        // Any tap first collapses an open calendar and resets its arrow.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        // Drag offset and the continue-dialog flag are reset for every tapped clip.
        dragOffset = 0;
        continueDialogShown = false;
        if (editMode) {
            msg.setCheck(!msg.isCheck());
            // The counter moves with the new check state, e.g. three checked clips become two when
            // one is unchecked.
            checkedCount = msg.isCheck() ? ++checkedCount : --checkedCount;
            adapter.notifyDataSetChanged();

            allChecked = isAllChecked();
            if (allChecked) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }

        } else {
            // A tap within 600 ms of the last accepted tap is ignored, and only accepted taps move
            // lastClickTime; with taps at 1000, 1400 and 1700 ms, the one at 1400 is dropped and
            // the one at 1700 is accepted.
            if ((System.currentTimeMillis() - lastClickTime) < 600) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // The dual-camera choice is taken from the first device only, so devices must not be
            // empty here.
            boolean isDualCamera = (devices.get(0).getDualcamera() == 1);
            if (isDualCamera) {
                // The entitlement check reads currentMsg, while the tapped msg is the one passed
                // to the preview.
                if (!currentMsg.isExpire() && currentMsg.isVip()) {
                    isCancelled = true;
                    Intent intent = new Intent(this, HistoryVideoForTwoCameraPreviewActivity.class);
                    // The device list is copied into an ArrayList to serve as the intent extra.
                    intent.putExtra(DoorbellApplication.l, new ArrayList<>(devices));
                    intent.putExtra("history", msg);
                    startActivity(intent);
                } else {
                    goPurchase();
                }
            } else {
                if (mImageViewPlayImg.getVisibility() == View.GONE) {
                    mImageViewPlayImg.setVisibility(View.VISIBLE);
                }
                // The cover is shown only once its download has finished; otherwise the play image
                // keeps its previous content.
                if (msg.getCoverDownloadState() == CoverDownloadState.Downloaded) {
                    byte[] data = AppUtils.readFileBytes(msg.getCoverPicPath());
                    if (data != null) {
                        // The image data follows a header as long as coverHeader
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, coverHeader.length, data.length - coverHeader.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                }
                // Playback of the tapped clip continues through loadAccessToken.
                loadAccessToken(msg);
            }

        }

    }

    /**
     * Each category button passes its matching type id to selectType.
     */
    @OnClick(2131298599)
    void clickActionDevicesAll() {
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

    @OnClick(R.id.action_date)
    void clickActionViewsDate() {
        // Collapsing calls collapseCalendar, while expanding only sets the flag and swaps the
        // arrow icons here.
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            calendarExpanded = true;
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }

    }

    @OnClick(2131296358)
    void clickActionViewsDevices() {

        // The device filter opens only when there is more than one device, and opening it hides
        // the calendar and resets the date arrow so only one panel is open.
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
        goPurchase();
    }

    @OnClick(R.id.delete_views)
    void clickDelete() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Checked clips are deleted only after the user confirms, and the dialog is
                // dismissed afterwards.
                deleteChecked();
                dialog.dismiss();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.download_views)
    void clickDownload() {
        downloadVideo();
    }

    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allChecked = !allChecked;
        if (allChecked) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        // Every message of the day gets the new state and checkedCount jumps to the list size or
        // zero, so dayMsgs must be non-null here.
        for (HistoricalMsg msg : dayMsgs) {
            msg.setCheck(allChecked);
        }
        checkedCount = allChecked ? dayMsgs.size() : 0;
        adapter.notifyDataSetChanged();
    }

    @OnClick(2131296553)
    void clickSelectBtn() {
        toggleEditMode();
    }


    @OnClick(2131296555)
    void clickServiceBtn() {
        openService();
    }

    @Override
    public void onError2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(HistoricalVideosForPlayOnline.this, R.string.playback_connect_error, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Each day button passes a zero-based index, so day_views_1 maps to 0 and day_views_14 maps to
     * 13.
     */
    @OnClick(R.id.day_views_10)
    void dayViews10Click() {
        onDayClicked(9);
    }

    @OnClick(R.id.day_views_11)
    void dayViews11Click() {
        onDayClicked(10);
    }

    @OnClick(R.id.day_views_12)
    void dayViews12Click() {
        onDayClicked(11);
    }

    @OnClick(R.id.day_views_13)
    void dayViews13Click() {
        onDayClicked(12);
    }

    @OnClick(R.id.day_views_14)
    void dayViews14Click() {
        onDayClicked(13);
    }

    @OnClick(R.id.day_views_1)
    void dayViews1Click() {
        onDayClicked(0);
    }

    @OnClick(R.id.day_views_2)
    void dayViews2Click() {
        onDayClicked(1);
    }

    @OnClick(R.id.day_views_3)
    void dayViews3Click() {
        onDayClicked(2);
    }

    @OnClick(R.id.day_views_4)
    void dayViews4Click() {
        onDayClicked(3);
    }

    @OnClick(R.id.day_views_5)
    void dayViews5Click() {
        onDayClicked(4);
    }

    @OnClick(R.id.day_views_6)
    void dayViews6Click() {
        onDayClicked(5);
    }

    @OnClick(R.id.day_views_7)
    void dayViews7Click() {
        onDayClicked(6);
    }

    @OnClick(R.id.day_views_8)
    void dayViews8Click() {
        onDayClicked(7);
    }

    @OnClick(R.id.day_views_9)
    void dayViews9Click() {
        onDayClicked(8);
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPreviousMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    @OnClick(R.id.full_screen)
    @SuppressLint({"SourceLockedOrientationActivity"})
    void goFullScreen() {
        // Only the requested orientation changes here; the layout switch is done in
        // onConfigurationChanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onDeviceSelected(int index) {
        // Position 0 is the all-devices entry, so later positions are shifted by one, e.g. index 2
        // selects devices.get(1); a null currentDevice means no device filter.
        if (index == 0) {
            currentDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            currentDevice = devices.get(index - 1);
            mCategoryTitle.setText(currentDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);

        // The list is filtered again with the current type mode and the new device choice.
        filterMessages(typeMode);
    }

    void exitPage() {
        finish();
    }

    void setFullscreenFlag(boolean fullscreen) {
        Window window = getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the page.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        exitPage();
    }

    @OnClick(2131296655)
    void onClickViewClick() {
        // Tapping the player toggles its controls, and showing them also schedules their automatic
        // hiding.
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            showControlsAutoHide();
        } else {
            hidePlayControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the player takes the full screen size and is detached from the title bar,
        // while the title, action bar and list are hidden and any open panel is closed with its
        // arrow reset.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenFlag(true);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();

            int[] size = ScreenUtils.getScreenSize(this);
            lp.height = size[1];
            lp.width = size[0];
            lp.removeRule(RelativeLayout.BELOW);
            lp.topMargin = 0;
            lp.bottomMargin = 0;

            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            // Only the edit bar is hidden and editMode is kept, so returning to portrait shows the
            // bar again.
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);


            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            // The skip buttons sit 90 dp from the centre controls in landscape and 50 dp in
            // portrait.
            lp1.leftMargin = ScreenUtils.dpToPx(this, 90);
            mPlayFont5.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lp2.rightMargin = ScreenUtils.dpToPx(this, 90);
            mPlayBack5.setLayoutParams(lp2);

        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            // Portrait height is 16:9 of the first screen dimension, e.g. a width of 1080 gives
            // 1080 * 9 / 16 = 607 after integer division.
            lp.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            lp.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(lp);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            lp1.leftMargin = ScreenUtils.dpToPx(this, 50);
            mPlayFont5.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            lp2.rightMargin = ScreenUtils.dpToPx(this, 50);
            mPlayBack5.setLayoutParams(lp2);
            // The full-screen window flag is cleared only after the portrait layout is restored.
            setFullscreenFlag(false);
        }
        // The video is fitted again to the new box, using the last known video dimensions, in both
        // orientations.
        adjustVideoLayout(videoWidth, videoHeight);
    }
}
