/*
 * Shows one device's live view and lets its owner edit up to three motion-detection areas. The
 * areas are kept as Detection objects and drawn as rectangles (CutTopView), eight-point polygons
 * (DragPolygonView) or a 24 by 18 grid (CutGrideView); onCreate chooses the mode from firmware
 * version and oem. setupSurface measures the play area before requestDetections loads the areas,
 * and onMonitorRangeResult scales them into view pixels. Edits come back through touch-up
 * callbacks and leave through uploadDetections or uploadGrid. Worker threads receive packets and
 * feed StreamParser and a MediaCodec decode thread, and all of them poll shared flags such as
 * playing and stopPending to know when to exit.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.command.KcpSession;
import app.stream.MediaPacket;
import app.stream.StreamParser;
import app.stream.VideoFrame;
import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.adapter.SwipeView;
import com.garmelix.doorbell.bean.Detection;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.communication.rtp.SendData;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.CutGrideView;
import com.garmelix.doorbell.widget.CutTopView;
import com.garmelix.doorbell.widget.DragPolygonView;
import com.garmelix.doorbell.widget.MyDrawRectView;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.LoadingHelper;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewForTwoDetection extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener {
    @BindView(R.id.detection_gride_view1)
    CutGrideView detectionGrideView;
    @BindView(R.id.detection_portrait_layout)
    LinearLayout detection_portrait_layout;
    @BindView(R.id.full_back_icon)
    ImageView fullBack;
    @BindView(R.id.full_save_icon)
    ImageView fullSave;
    @BindView(R.id.full_delete_icon)
    ImageView fullDelete;
    @BindView(R.id.detection_eraser_img)
    ImageView detectionRraserImg;
    @BindView(R.id.detection_cut_view1)
    CutTopView detectionCutView1;
    @BindView(R.id.detection_cut_view2)
    CutTopView detectionCutView2;
    @BindView(R.id.detection_cut_view3)
    CutTopView detectionCutView3;
    @BindView(R.id.drag_polygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.drag_polygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.drag_polygon_view3)
    DragPolygonView dragPolygonView3;
    @BindView(R.id.detection_function_layout)
    LinearLayout detectionFunctionLayout;
    @BindView(R.id.detection_selected_all_img)
    ImageView detectionSeletecedAllImg;
    @BindView(R.id.activity_detection_edit)
    ImageView detectionEditImg;
    @BindView(R.id.activity_detection_save)
    ImageView detectionSave;
    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;
    @BindView(R.id.detection_all_selected_layout)
    RelativeLayout detectionDeleteLayout;
    @BindView(R.id.rv_detection)
    ListView detectionListView;
    @BindView(R.id.id_detection_name_edit)
    EditText detectionEdit;
    @BindView(R.id.detection_name_edit_layout)
    RelativeLayout detectionEditLayout;
    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;
    @BindView(R.id.setting_tips)
    TextView settingTips;
    @BindView(R.id.play_surface_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.play_default)
    ImageView mPlayBackground;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.title_view)
    RelativeLayout mTitleViews;
    @BindView(R.id.progressbar_views)
    RelativeLayout mProgressBar;
    @BindView(R.id.full_back_layout)
    LinearLayout fullBackLayout;
    @BindView(R.id.full_save_layout)
    LinearLayout fullSaveLayout;
    private SurfaceHolder surfaceHolder;
    private ConcurrentLinkedQueue<byte[]> frameQueue = new ConcurrentLinkedQueue<>();
    boolean audioStarted = false;
    /**
     * Guards videoFrames. The parser callback appends under it and the decode thread removes the
     * head under it, because the ArrayList is shared between those two threads.
     */
    private ReentrantLock frameLock = new ReentrantLock();
    /**
     * Slot (1 to 3) of the detection area currently open for drawing. selectDetectionView and
     * restoreDetections set it, and it becomes the id of a newly created polygon Detection.
     */
    private int currentViewIndex = 1;
    /**
     * Last rectangle read from a CutTopView in restoreDetections, as x1, y1, x2, y2 in play-area
     * pixels.
     */
    private float[] cutArr = new float[]{};
    private final int TYPE_NONE = 1;
    /**
     * Flags for stopStreaming. TYPE_CLOSE passes the guard even while a stop is already running.
     * TYPE_PAUSE and TYPE_STOP skip the stopPreview command sent to the device.
     */
    private final int TYPE_CLOSE = 2, TYPE_PAUSE = 4, TYPE_STOP = 5;
    final String logTag = "VVV";
    final String rdSessionTag = ">>>:RDSession:";
    Surface surface;
    Device device;
    InetAddress deviceAddress;
    /**
     * videoSocket and audioSocket are created and closed by their own receive threads. speakSocket
     * carries heartbeats and session-info datagrams.
     */
    DatagramSocket videoSocket, audioSocket, speakSocket;
    Bitmap coverImage = null;
    /**
     * Packet and byte counters for the receive paths. videoPackets and videoBytes feed the
     * heartbeat's missed count and speed, and each receive thread zeroes its own pair when it
     * starts.
     */
    int videoPackets;
    int audioPackets;
    int screenWidth = 0;
    int screenHeight = 0;
    long videoBytes;
    long audioBytes;
    /**
     * Created only in useKcp mode; the receive threads hand every datagram to them instead of
     * parsing it directly.
     */
    KcpSession videoKcp, audioKcp;
    String deviceIp;
    int videoPort, audioPort, speakPort;
    String deviceArea;
    /**
     * Key from the wake-up broadcast that is passed to every MediaPacket.parse call.
     * p2pReceiveDataCall ignores all packets until it is set.
     */
    String peerKey;
    /**
     * Created by startDecoder when the parser reports codec configuration, and released by its own
     * decode thread when that thread exits.
     */
    MediaCodec decoder;
    int audioRate = 16000;
    /**
     * When true, DeviceReceiver checks the heartbeat age immediately instead of scheduling the
     * check 5 seconds later.
     */
    private boolean reconnecting = false;
    private boolean pendingStart = false;
    /**
     * Millisecond timestamps used only for timing logs. wakeupTime, previewTime and fastStreamTime
     * are offsets from startTime, recorded as the matching broadcasts arrive.
     */
    long startTime = 0, previewTime = 0, wakeupTime = 0, fastStreamTime = 0, fastStreamStart = 0;
    long firstFrameTime = 0;
    Thread videoRecvThread, mainRecvThread, decodeThread, sessionInfoThread, rateReportThread, keepAliveThread;
    boolean wasOnline = false;
    boolean keepAliveRunning = false;
    /**
     * DeviceReceiver compares this with the current time; a value more than 10000 ms old stops the
     * stream with TYPE_STOP.
     */
    long lastHeartbeatTime = 0;
    boolean speaking = false;
    boolean listening = false;
    DeviceReceiver deviceReceiver;
    AlertDialog removeDeviceDialog, maxWatchDialog;
    DetectionAdapter detectionAdapter;
    int[] screenSize = new int[]{};
    int sideMargin = 0;
    Boolean connected = false;
    boolean stopPending = false;
    /**
     * playing and stopPending together keep the worker threads alive. The receive loops need
     * playing. The decode, keep-alive, session-info and rate-report loops continue while either
     * flag is true.
     */
    boolean playing = false;
    /**
     * Cleared by finishPage; the decode loop also exits when it is false.
     */
    boolean activityAlive = true;
    /**
     * Main-thread handler for delayed UI work. actionStopLoading removes every callback pending on
     * it.
     */
    Handler mainHandler = new Handler();
    boolean streamReady = false;
    boolean restartLocked = false;
    /**
     * Gates whether packets from startVideoStream's thread reach videoParser.
     */
    boolean saveEnabled = false;
    boolean recordingEnabled = false;
    boolean talkbackOn = false;
    int remotePort = 12200;
    boolean audioPlaying = false;
    private Bitmap lastFrame = null;
    /**
     * Frames waiting to be decoded, in arrival order. The decode thread paces itself by the length
     * of this list.
     */
    List<VideoFrame> videoFrames = new ArrayList<VideoFrame>();
    boolean thumbnailSaved = false;
    StreamParser videoParser;
    long videoStartTime = 0L;
    /**
     * Milliseconds taken to render the last window of 15 frames, written by the decode thread.
     */
    long decodeIntervalMs = 0L;
    boolean videoKcpRunning = false;
    boolean audioKcpRunning = false;
    boolean decoderRunning = false;
    boolean heartbeatStarted = false;
    boolean keepAliveAlive = false;
    boolean mediaThreadRunning, initThreadRunning, outputThreadRunning, recordThreadRunning;
    boolean speakSocketReady = false;
    /**
     * Running total of frames rendered by the decode threads, reported in heartbeats.
     */
    int decodedFrameCount = 0;
    boolean rateThreadRunning = false;
    /**
     * Heartbeat period in milliseconds, rewritten on every rate-report pass: 1000 while playing
     * and 5000 once stopPending is set.
     */
    int rateIntervalMs = 1000;
    /**
     * video_packets count last reported by the device in a session-info datagram. The heartbeat
     * subtracts the local videoPackets from it to get a missed count.
     */
    long remoteVideoPackets = 0;
    boolean sessionInfoRunning = false;
    /**
     * Set once a packet of type 100 arrives on any of the receive paths.
     */
    boolean hasKeyFrame = false;
    int keyEventCount = 0;
    boolean muted = false;
    boolean portraitMode = true;
    /**
     * Last known stream size, 1280 by 720 until adjustSurfaceSize receives another.
     * onConfigurationChanged refits the surface with it.
     */
    int streamWidth = 1280;
    int streamHeight = 720;
    boolean videoSyncRunning = false;
    boolean audioSyncRunning = false;
    boolean stopping = false;
    /**
     * Areas shown and edited, at most three with ids 1 to 3, with coordinates in play-area pixels.
     * rebuildDetectionList and deleteCheckedDetections replace the whole list, so code must not
     * keep a reference to the old one.
     */
    List<Detection> detections = new ArrayList<>();
    boolean polygonMode = false;
    /**
     * With polygonMode the areas are eight-point polygons, with newFirmware they are a grid, and
     * with neither they are rectangles. onCreate never sets both.
     */
    boolean newFirmware = false;
    /**
     * True while the list is in multi-select delete mode. Rows then show check marks, and a click
     * toggles isChecked instead of opening an area.
     */
    boolean editing = false;
    /**
     * Set on the first drag across the grid and read by the back handlers to offer a save dialog;
     * cleared when that dialog is shown.
     */
    boolean gridTouched = false;
    long lastWarnTime = 0;
    /**
     * Grid layout in pixels, computed in setupSurface for newFirmware. The grid is gridHeight tall
     * and gridWidth = gridHeight * 16 / 9 wide, and gridLeftMargin centres it in landscape.
     */
    int gridHeight = 0, gridWidth = 0, gridLeftMargin = 0;
    WakeUpTask wakeUpTask = new WakeUpTask();
    /**
     * Set by toggleSelectAll when every row is checked, and also by selectDetectionView when an
     * area is opened for drawing. enterEditMode and backOnClick read it in the second sense.
     */
    boolean selectAll = false;
    /**
     * Ensures the offline check in DeviceReceiver calls finish only once.
     */
    boolean finishing = false;
    private boolean eraserOn = false;

    /**
     * Shows a one-button dialog saying the device was removed, titled with the prefix string plus
     * the device's name. A second call while the dialog is showing does nothing. OK closes the
     * dialog and stops streaming with TYPE_CLOSE, which goes through even if a stop is already
     * running.
     */
    private void showRemovedDialog(String udid) {
        if (removeDeviceDialog != null && removeDeviceDialog.isShowing()) return;
        removeDeviceDialog = new AlertDialog.Builder(this).create();
        String deviceName = "";
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0){
            // A probe Device carrying only the serial is passed to indexOf, so whether the name is
            // found depends on Device.equals. When nothing matches, deviceName stays empty and the
            // title is the prefix alone.
            Device d = new Device();
            d.setSn(udid);
            int index = DoorbellApplication.deviceList.indexOf(d);
            if (index >= 0){
                deviceName = DoorbellApplication.deviceList.get(index).getName();
            }
        }

        removeDeviceDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
        removeDeviceDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDeviceDialog.dismiss();
                stopStreaming(TYPE_CLOSE);
            }
        });
        removeDeviceDialog.setCanceledOnTouchOutside(false);
        removeDeviceDialog.show();
    }

    /**
     * Shown when the wake-up broadcast reports err_no -3; its only button closes the stream with
     * TYPE_CLOSE. Each call builds a new dialog and overwrites maxWatchDialog.
     */
    private void showMaxWatchDialog() {
        maxWatchDialog = new AlertDialog.Builder(this).create();
        maxWatchDialog.setMessage(getResources().getString(R.string.preview_watch_max));
        maxWatchDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                maxWatchDialog.dismiss();
                stopStreaming(TYPE_CLOSE);
                DebugLog.print(">>>p2p","3304");
            }
        });
        maxWatchDialog.setCanceledOnTouchOutside(false);
        maxWatchDialog.show();
    }

    /**
     * Clears the single-row highlight (isSelected) on every area but leaves the delete check marks
     * (isChecked) alone. A null or empty list is skipped.
     */
    private void clearSelection() {
        if (detections != null && detections.size() > 0) {
            for (Detection item : detections) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * Clears both the delete check marks and the highlight on every area, and resets the
     * select-all icon to unselected.
     */
    private void resetSelection() {
        if (detections != null && detections.size() > 0) {
            for (Detection item : detections) {
                if (item.isChecked()) {
                    item.setChecked(false);
                }
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
        detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
    }
    /**
     * Closes every swipe row recorded in openSwipeViews. Scrolling and row clicks call it so that
     * only a fresh gesture reopens a row.
     */
    private void closeSwipeViews() {
        for (SwipeView view : openSwipeViews) {
            view.close();
        }
    }

    /**
     * Creates and starts a decoder that renders to the surface captured in surfaceCreated, so it
     * must run after the SurfaceView exists. A non-null pps selects AVC with pps as csd-1; a null
     * pps selects HEVC. sps always becomes csd-0. The 720 by 400 size only seeds the format; the
     * real size comes from the stream. The decode thread started here feeds frames from
     * videoFrames and releases the codec itself when it exits.
     */
    private void startDecoder(byte[] sps, byte[] pps) {
        try {
            MediaFormat format;
            if (pps != null) {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } else {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            // configure binds the output to this.surface, so releaseOutputBuffer(outIndex, true)
            // below draws straight onto the SurfaceView without copying pixels through Java code.
            decoder.configure(format, this.surface, null, 0);
            decoder.start();
            decoderRunning = true;
            decodeThread = new Thread() {
                @Override
                public void run() {
                    try {
                        int index = -1;
                        boolean input = false;
                        long countStart = 0L;
                        int frameCount = 0;
                        // Each pass first checks that the page is still showing. The thread quits
                        // once neither playing nor stopPending holds, activityAlive is false, or
                        // another activity is on top, and then falls through to releasing the
                        // codec.
                        while (true) {
                            if (!(playing || stopPending) || ActivityStack.getInstance().getTopActivity() == null || !activityAlive
                                    || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                                break;
                            }
                            // index stays at -1 until an input buffer is obtained. It is held
                            // across passes until a frame is written into it, so no buffer is
                            // dequeued twice. The 10000 microsecond timeout keeps the loop
                            // returning to its exit checks.
                            if (-1 == index) {
                                index = decoder.dequeueInputBuffer(10000);
                            }
                            if (index >= 0) {
                                if (!playing && !stopPending) {
                                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else if (videoFrames.size() > 0) {
                                    // The head of videoFrames is taken under frameLock because
                                    // onParsedVideoFrame appends to the same list from the
                                    // parser's thread.
                                    frameLock.lock();
                                    VideoFrame videoFrame = videoFrames.get(0);
                                    videoFrames.remove(0);
                                    frameLock.unlock();
                                    if (videoFrame != null) {
                                        byte[] arr = videoFrame.getData().array();
                                        decoder.getInputBuffer(index).put(arr);
                                        // presentationTimeUs and flags come straight from the
                                        // parsed frame. After queueing, index returns to -1 so the
                                        // next pass requests a new buffer, and input stays true
                                        // for the life of the thread.
                                        decoder.queueInputBuffer(index, 0, arr.length, videoFrame.presentationTimeUs, videoFrame.flags);
                                        index = -1;
                                        input = true;
                                    }
                                    // Paces input by the backlog counted after this frame was
                                    // taken: more than 7 frames sleeps 30 ms, 2 to 7 sleeps 60 ms,
                                    // and anything less sleeps 100 ms. For example, with 10 frames
                                    // waiting the thread feeds about one frame every 30 ms until
                                    // the backlog falls to 7.
                                    int sleep = 100;
                                    if (videoFrames.size() > 7) {
                                        sleep = 30;
                                    } else if (videoFrames.size() > 1) {
                                        sleep = 60;
                                    }
                                    try {
                                        Thread.sleep(sleep);
                                    } catch (InterruptedException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }

                            // Output is not polled until the first frame has been queued, since
                            // the codec has nothing to return before that.
                            if (!input) {
                                continue;
                            }

                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                            if (outIndex < 0) {
                                // Status codes from dequeueOutputBuffer are negative. Each one is
                                // handled without releasing a buffer, and the loop continues.
                                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                    continue;
                                }
                                // The first format-changed event means the codec knows the stream
                                // size and is producing pictures, so the progress bar and cover
                                // image are hidden.
                                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    hideLoadingCover();
                                    continue;
                                }
                                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                    continue;
                                }
                                DebugLog.logInfo(logTag, "mediacodec onError " + outIndex);
                                continue;
                            }
                            // Compares flags for equality, so only a buffer whose flags are
                            // exactly END_OF_STREAM ends the loop.
                            if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {
                                break;
                            }
                            // An empty buffer is returned without rendering. Passing true below
                            // sends a filled buffer to the surface.
                            if (info.size == 0) {
                                decoder.releaseOutputBuffer(outIndex, false);
                                continue;
                            }
                            decoder.releaseOutputBuffer(outIndex, true);
                            // Records once, on the UI thread where the broadcast values are
                            // written, the time from the fast-streaming broadcast to the first
                            // rendered frame.
                            if (fastStreamTime > 0 && firstFrameTime == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DebugLog.logInfo(">>>Time view w =", "" + (System.currentTimeMillis() - startTime));
                                        firstFrameTime = System.currentTimeMillis() - fastStreamStart;
                                    }
                                });
                            }
                            // frameCount counts rendered frames in windows of 15. When it reaches
                            // 15, the time since countStart goes into decodeIntervalMs, the window
                            // resets, and countStart is restamped on the same pass.
                            // decodedFrameCount keeps the running total for heartbeats.
                            frameCount++;
                            decodedFrameCount++;
                            if (frameCount >= 15) {
                                decodeIntervalMs = System.currentTimeMillis() - countStart;
                                countStart = 0L;
                                frameCount = 0;
                            }
                            if (frameCount == 0) {
                                countStart = System.currentTimeMillis();
                            }
                        }
                        DebugLog.logInfo(logTag, "开始释放videoDecoder");
                        // If stop throws IllegalStateException, a new decoder of the same type
                        // replaces the reference so that the release call below still has an
                        // object. The failed instance is dropped.
                        if (decoder != null) {
                            try {
                                decoder.stop();
                            } catch (IllegalStateException e) {
                                decoder = null;
                                try {
                                    if (pps != null) {
                                        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                    } else {
                                        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                                    }
                                } catch (IOException ioException) {
                                }
                            }
                            decoder.release();
                            decoder = null;
                        }
                        // Marks the codec as gone. Any exception thrown anywhere in the thread
                        // ends here without a log.
                        decoderRunning = false;
                        DebugLog.logInfo(logTag, "释放videoDecoder了");
                    } catch (Exception ignored) {}
                }
            };
            decodeThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the receive thread whose parsed packets reach videoParser only when saveEnabled is
     * true; startStreaming passes audioPort here. In useKcp mode each datagram is instead given to a
     * KcpSession. Its reassembled messages are parsed in onReceive, and its outgoing segments are
     * sent back through audioSocket to the same port.
     */
    private void startVideoStream(final int port1) {
        videoKcpRunning = true;
        if (DoorbellApplication.useKcp) {
            videoKcp = new KcpSession(this.device.getSn(), new KcpSession.KcpListener() {
                @Override
                public void onOutput(byte[] bytes, int length) {
                    if (playing) {
                        try {
                            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, deviceAddress, port1);
                            audioSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onData(String peer, byte[] data, int len) {
                    if (data != null && data.length >= 1) {
                        if (playing) {
                            MediaPacket p = MediaPacket.parse(data, peerKey);
                            if (p != null) {
                                if (saveEnabled) {
                                    videoParser.feed(p);
                                }
                            }
                        }
                    }
                }
            });
        }
        // The socket is created inside the thread and gets a 100 ms receive timeout from
        // createSocket. Receive therefore returns regularly, and the loop re-reads playing and the
        // top activity.
        mainRecvThread = new Thread() {
            @Override
            public void run() {
                audioSocket = createSocket();
                audioBytes = 0L;
                audioPackets = 0;
                byte[] buffer = new byte[1600];
                while (playing && ActivityStack.getInstance().getTopActivity() != null
                        && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection) {
                    try {
                        System.currentTimeMillis();
                        // Starts the sync sender (from = 2) once per stream on this socket.
                        // startAudioSync sets audioSyncRunning before its thread runs, so later
                        // passes skip this call.
                        if (!audioSyncRunning) {
                            startAudioSync(port1, audioSocket);
                        }
                        DatagramPacket packet = new DatagramPacket(buffer, 1600, deviceAddress, port1);
                        // Times out every 100 ms when nothing arrives. The IOException is
                        // swallowed below, and the loop simply checks its conditions again.
                        audioSocket.receive(packet);
                        int len = packet.getLength();
                        byte[] data = packet.getData();

                        if (data != null) {
                            // The receive buffer is reused for every datagram, so the first len
                            // bytes are copied out before anything keeps or parses them.
                            byte[] copy = new byte[len];
                            System.arraycopy(data, 0, copy, 0, len);

                            if (DoorbellApplication.useKcp) {
                                videoKcp.input(copy, len);
                                audioBytes += len;
                                audioPackets++;
                                continue;
                            }

                            // Outside useKcp mode, only datagrams whose first byte is -128 are
                            // parsed. Others are ignored without being counted.
                            if (data[0] == -128) {
                                MediaPacket p = MediaPacket.parse(copy, peerKey);
                                if (p != null) {
                                    audioPackets++;
                                    audioBytes += len;
                                    if (saveEnabled) {
                                        videoParser.feed(p);
                                    }
                                }
                            }

                        }
                    } catch (IOException e) {
                    }
                }

                // Clean-up runs when playing clears or the page leaves the top. The KCP reference
                // is dropped and the socket closed, so a sync sender still using that socket fails
                // its next send and ends.
                videoKcpRunning = false;
                if (videoKcp != null) {
                    videoKcp = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }

            }
        };
        mainRecvThread.start();

    }


    /**
     * Invoked by DeviceReceiver after a successful wake-up broadcast has stored deviceIp, the
     * three ports and peerKey.
     */
    private void startStreaming() {
        // A second wake-up answer while the stream runs starts nothing.
        if (connected) return;
        activityAlive = true;
        connected = true;
        playing = true;
        stopping = false;
        audioStarted = false;
        try {
            deviceAddress = InetAddress.getByName(deviceIp);
            initVideoParser();
            startVideoReceive(videoPort);
            startVideoStream(audioPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts the main receive thread for videoPort. Unlike startVideoStream, every parsed packet
     * is fed to videoParser, and a packet of type 100 sets hasKeyFrame. The thread also creates
     * speakSocket and starts the rate-report and session-info threads when speakSocketReady is
     * false. It starts the keep-alive thread when heartbeatStarted is false, so those helpers
     * begin with the first stream.
     */
    private void startVideoReceive(final int port1) {
        audioKcpRunning = true;
        if (DoorbellApplication.useKcp) {
            audioKcp = new KcpSession(this.device.getSn(), new KcpSession.KcpListener() {
                @Override
                public void onOutput(byte[] bytes, int length) {
                    if (playing) {
                        try {
                            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, deviceAddress, port1);
                            videoSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onData(String peer, byte[] data, int len) {
                    if (data != null && data.length >= 1) {
                        if (playing) {
                            MediaPacket p = MediaPacket.parse(data, peerKey);
                            if (p != null) {
                                if (!hasKeyFrame && p.getType() == 100) {
                                    hasKeyFrame = true;
                                }
                                videoParser.feed(p);
                            }
                        }
                    }
                }
            });
        }
        videoRecvThread = new Thread() {
            @Override
            public void run() {
                videoSocket = createSocket();

                // startRateReport sets speakSocketReady, so neither another receive thread nor
                // p2pReceiveDataCall opens a second speak socket for the same stream.
                if (!speakSocketReady) {
                    speakSocket = createSocket();
                    startRateReport(speakSocket, speakPort);
                    startSessionInfo(speakSocket, speakPort);
                }

                if (!heartbeatStarted) {
                    startKeepAlive();
                }

                // Counters restart with each receive thread, so the heartbeat's speed and loss
                // figures describe only the current stream.
                videoStartTime = 0L;
                videoBytes = 0L;
                videoPackets = 0;
                byte[] buffer = new byte[1600];
                while (playing && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection) {

                    try {
                        System.currentTimeMillis();
                        // Video sync packets use from = 1. They go out on the same socket that
                        // receives the video, every 2 seconds while videoSyncRunning and playing
                        // hold.
                        if (!videoSyncRunning) {
                            startVideoSync(port1, videoSocket);
                        }
                        if (videoStartTime == 0) {
                            videoStartTime = System.currentTimeMillis();
                        }

                        DatagramPacket packet = new DatagramPacket(buffer, 1600, deviceAddress, port1);
                        videoSocket.receive(packet);
                        int len = packet.getLength();
                        byte[] data = packet.getData();

                        if (data != null) {
                            byte[] copy = new byte[len];
                            System.arraycopy(data, 0, copy, 0, len);

                            if (DoorbellApplication.useKcp) {
                                audioKcp.input(copy, len);
                                videoBytes += len;
                                videoPackets++;
                                continue;
                            }

                            // Counting happens only after a successful parse, so malformed
                            // datagrams do not inflate videoPackets. This is the count the
                            // heartbeat compares with the device's reported video_packets.
                            if (copy[0] == -128) {
                                MediaPacket p = MediaPacket.parse(copy, peerKey);
                                if (p != null) {
                                    if (!hasKeyFrame && p.getType() == 100) {
                                        hasKeyFrame = true;
                                    }
                                    videoParser.feed(p);
                                    videoBytes += len;
                                    videoPackets++;
                                }
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Same clean-up as the other receive thread: the KCP reference is dropped and the
                // video socket closed once the loop ends.
                audioKcpRunning = false;
                if (audioKcp != null) {
                    audioKcp = null;
                }
                if (videoSocket != null) {
                    videoSocket.close();
                }

            }
        };
        videoRecvThread.start();
    }

    /**
     * Stops the current stream. The worker loops poll the flags cleared here, so those threads
     * wind down on their next pass rather than at once. A repeated call while stopping is ignored
     * unless flag is TYPE_CLOSE. The device gets stopRecord when recordingEnabled is set. It gets
     * stopPreview only if a stream was active and flag is neither TYPE_PAUSE nor TYPE_STOP. The
     * P2P link is then dropped, this listener removed, and StopWorkThread started with the flag.
     */
    private void stopStreaming(int flag) {
        DebugLog.logInfo(logTag, "stopWork: type=" + flag);

        if (stopping && flag != TYPE_CLOSE) return;
        if (recordingEnabled) {
            DeviceCommands.sendSpeakFinish(device.getSn());
        }
        stopping = true;
        if ((playing || stopPending) && TYPE_PAUSE != flag && TYPE_STOP != flag) {
            DeviceCommands.finishPreview(device.getSn());
        }
        playing = false;
        stopPending = false;
        speakSocketReady = false;
        heartbeatStarted = false;
        saveEnabled = false;
        audioStarted = false;
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        DebugLog.logInfo(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");
        StopWorkThread stopThread = new StopWorkThread(this, flag);
        stopThread.start();
    }

    /**
     * Clearing activityAlive before finish makes the decode thread exit on its next pass, even
     * before the activity leaves the stack.
     */
    private void finishPage() {
        activityAlive = false;
        mProgressBar.setVisibility(View.GONE);
        finish();
    }
    int statusBarHeight = 0;

    /**
     * On API 21 and later, lets content draw behind transparent system bars. statusBarHeight is
     * stored because setupSurface subtracts it when centring the grid.
     */
    private void setupFullScreen() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);

    }
    /**
     * Called when a finger lifts from area view type (1 to 3). The matching Detection takes its
     * coordinates from that view, either rectangle corners or the eight polygon points, in
     * play-area pixels. Every other Detection is pushed back into its DragPolygonView as a polygon
     * rebuilt from its stored coordinates, whatever polygonMode is, replacing what that view held.
     * refreshDetections then re-sorts the list and redraws the thumbnails.
     */
    private void saveDetectionArea(int type) {
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection == null) continue;
                int index = detection.getId();
                if (index == type) {
                    if (!polygonMode) {
                        // An id outside 1 to 3 leaves arrTmp as four zeros, so that area is
                        // written as an empty rectangle.
                        float[] arrTmp = new float[4];
                        if (index == 1) {
                            arrTmp = detectionCutView1.getCutArr();
                        } else if (index == 2) {
                            arrTmp = detectionCutView2.getCutArr();
                        } else if (index == 3) {
                            arrTmp = detectionCutView3.getCutArr();

                        }
                        detection.setX1(arrTmp[0]);
                        detection.setY1(arrTmp[1]);
                        detection.setX2(arrTmp[2]);
                        detection.setY2(arrTmp[3]);
                    } else {
                        PointF[] points = new PointF[]{};
                        if (index == 1) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }
                        } else if (index == 2) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }
                        } else if (index == 3) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }

                        }

                        // A view that does not hold exactly eight points leaves the stored
                        // coordinates unchanged.
                        if (points != null && points.length == 8) {
                            float x1 = points[0].x;
                            float y1 = points[0].y;

                            float x2 = points[1].x;
                            float y2 = points[1].y;

                            float x3 = points[2].x;
                            float y3 = points[2].y;

                            float x4 = points[3].x;
                            float y4 = points[3].y;

                            float x5 = points[4].x;
                            float y5 = points[4].y;

                            float x6 = points[5].x;
                            float y6 = points[5].y;

                            float x7 = points[6].x;
                            float y7 = points[6].y;

                            float x8 = points[7].x;
                            float y8 = points[7].y;

                            detection.setX1(x1);
                            detection.setY1(y1);
                            detection.setX2(x2);
                            detection.setY2(y2);

                            detection.setX3(x3);
                            detection.setY3(y3);

                            detection.setX4(x4);
                            detection.setY4(y4);

                            detection.setX5(x5);
                            detection.setY5(y5);

                            detection.setX6(x6);
                            detection.setY6(y6);

                            detection.setX7(x7);
                            detection.setY7(y7);

                            detection.setX8(x8);
                            detection.setY8(y8);
                        }

                    }

                } else {
                    float x1 = detection.getX1();
                    float y1 = detection.getY1();
                    float x2 = detection.getX2();
                    float y2 = detection.getY2();

                    float x3 = detection.getX3();
                    float y3 = detection.getY3();
                    float x4 = detection.getX4();
                    float y4 = detection.getY4();
                    float x5 = detection.getX5();
                    float y5 = detection.getY5();
                    float x6 = detection.getX6();
                    float y6 = detection.getY6();
                    float x7 = detection.getX7();
                    float y7 = detection.getY7();
                    float x8 = detection.getX8();
                    float y8 = detection.getY8();

                    DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                    polygon.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));
                    if (index == 1) {
                        dragPolygonView1.clearPolygons();
                        dragPolygonView1.addPolygon(polygon);
                    } else if (index == 2) {
                        dragPolygonView2.clearPolygons();
                        dragPolygonView2.addPolygon(polygon);
                    } else if (index == 3) {
                        dragPolygonView3.clearPolygons();
                        dragPolygonView3.addPolygon(polygon);
                    }
                }

            }
        }
        refreshDetections();

    }

    /**
     * Sets the title and loads the cover file for this serial into the play background; coverImage
     * is also the picture behind every list thumbnail. A missing file shows the default image. A
     * file that cannot be decoded, or is shorter than the marker, leaves the background as it was.
     */
    private void loadCover() {
        mTitle.setText(device.getName());
        String coverPaths = AppUtils.getCachePath(this) + ApiUrls.liveViewCoverPath + device.getSn() + ".livehome";
        File file = new File(coverPaths);
        if (file.exists()) {
            byte[] bytes = AppUtils.readFile(coverPaths);
            byte[] flagArr = "LiveHome".getBytes();
            try {
                // the cover file starts with a "LiveHome" marker followed by the image bytes
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, flagArr.length, bytes.length - flagArr.length);
                if (bitmap != null) {
                    coverImage = bitmap;
                    mPlayBackground.setImageBitmap(bitmap);
                }
            } catch (Exception e) {

            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.view_default);
        }

    }

    /**
     * Rebuilds detections, keeping only areas where x1, y1, x2 or y2 is positive; any other area
     * is dropped and its view hidden. In rectangle mode the kept objects are reused and their
     * views shown. In polygon mode each kept area becomes a fresh Detection with the same id and
     * name and the eight points currently in its DragPolygonView, so check and highlight flags are
     * not carried over. An area whose view lacks eight points is dropped. For example, area 2
     * stored as 0, 0, 0, 0 leaves the list and detectionCutView2 goes GONE.
     */
    private void rebuildDetectionList() {
        List<Detection> newDetections = new ArrayList<Detection>();
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                int id = detection.getId();
                String name = detection.getName();

                float x1 = detection.getX1();
                float y1 = detection.getY1();
                float x2 = detection.getX2();
                float y2 = detection.getY2();

                if (!polygonMode) {
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        if (id == 1) {
                            detectionCutView1.setVisibility(View.VISIBLE);
                        } else if (id == 2) {
                            detectionCutView2.setVisibility(View.VISIBLE);
                        } else if (id == 3) {
                            detectionCutView3.setVisibility(View.VISIBLE);

                        }
                        newDetections.add(detection);
                    } else {
                        if (id == 1) {
                            detectionCutView1.setVisibility(View.GONE);
                        } else if (id == 2) {
                            detectionCutView2.setVisibility(View.GONE);
                        } else if (id == 3) {
                            detectionCutView3.setVisibility(View.GONE);

                        }
                    }
                } else {
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        Detection detectionTmp = new Detection();
                        detectionTmp.setId(id);
                        detectionTmp.setName(name);
                        detectionTmp.setPolygon(true);

                        PointF[] points = new PointF[]{};

                        if (id == 1) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }
                            dragPolygonView1.setVisibility(View.VISIBLE);
                        } else if (id == 2) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }
                            dragPolygonView2.setVisibility(View.VISIBLE);
                        } else if (id == 3) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                points = polygon.getPoints();
                            }
                            dragPolygonView3.setVisibility(View.VISIBLE);

                        }

                        if (points != null && points.length == 8) {
                            float px1 = points[0].x;
                            float py1 = points[0].y;

                            float px2 = points[1].x;
                            float py2 = points[1].y;

                            float px3 = points[2].x;
                            float py3 = points[2].y;

                            float px4 = points[3].x;
                            float py4 = points[3].y;

                            float px5 = points[4].x;
                            float py5 = points[4].y;

                            float px6 = points[5].x;
                            float py6 = points[5].y;

                            float px7 = points[6].x;
                            float py7 = points[6].y;

                            float px8 = points[7].x;
                            float py8 = points[7].y;
                            detectionTmp.setX1(px1);
                            detectionTmp.setY1(py1);
                            detectionTmp.setX2(px2);
                            detectionTmp.setY2(py2);

                            detectionTmp.setX3(px3);
                            detectionTmp.setY3(py3);

                            detectionTmp.setX4(px4);
                            detectionTmp.setY4(py4);

                            detectionTmp.setX5(px5);
                            detectionTmp.setY5(py5);

                            detectionTmp.setX6(px6);
                            detectionTmp.setY6(py6);

                            detectionTmp.setX7(px7);
                            detectionTmp.setY7(py7);

                            detectionTmp.setX8(px8);
                            detectionTmp.setY8(py8);

                            newDetections.add(detectionTmp);
                        }
                    }
                }

            }
        }
        detections = newDetections;
    }


    /**
     * Opens area resId (1 to 3) for drawing. Only its view is shown and only it accepts touches,
     * in whichever family polygonMode selects, and the save button replaces the edit button.
     * selectAll is set as the marker that an area is open. Other ids leave the views unchanged.
     */
    private void selectDetectionView(int resId) {
        selectAll = true;
        currentViewIndex = resId;
        if (!polygonMode) {
            if (resId == 1) {
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (resId == 2) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (resId == 3) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
            }
        } else {
            if (resId == 1) {
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (resId == 2) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (resId == 3) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
            }
        }
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);


    }

    /**
     * Called from the decode thread, so the view changes are posted to the UI thread. The cover
     * image is hidden 5 ms after the progress bar, leaving the first decoded picture underneath.
     */
    private void hideLoadingCover() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      mPlayBackground.setVisibility(View.GONE);
                    }
                }, 5);
            }
        });
    }
    /**
     * Flips eraser mode on the grid and swaps the button background between the two eraser icons.
     */
    private void toggleEraser() {
        eraserOn = !eraserOn;
        detectionGrideView.setEraser(eraserOn);
        if (eraserOn) {
            detectionRraserImg.setBackground(getResources().getDrawable(R.mipmap.eraser_img2));
        } else {
            detectionRraserImg.setBackground(getResources().getDrawable(R.mipmap.eraser_img));
        }
    }
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    /**
     * viewWidth and viewHeight are the measured play area, set in setupSurface. itemWidth and
     * itemHeight are the size of a list thumbnail, measured on the first getView pass. Stored
     * detection coordinates are in play-area pixels, and these four values convert them.
     */
    int viewWidth = 0, viewHeight = 0, itemWidth = 0, itemHeight = 0;
    /**
     * Scales a point from play-area pixels to thumbnail pixels. With a 1080-pixel-wide play area
     * and a 270-pixel-wide thumbnail, x = 540 becomes 540 * 270 / 1080 = 135. A zero viewWidth or
     * viewHeight yields Infinity or NaN in float arithmetic rather than an exception.
     */
    private PointF toStreamPoint(float x,float y) {
        PointF pointF = new PointF();
        float cutX = x * itemWidth / viewWidth;
        float cutY = y * itemHeight / viewHeight;
        pointF.x = cutX;
        pointF.y = cutY;
        return pointF;
    }

    /**
     * Applies the toStreamPoint scaling to both corners of a rectangle and returns x1, y1, x2, y2.
     */
    private float[] toStreamRect(float x1, float y1, float x2, float y2) {
        float[] rect = new float[4];
        float cutX1 = x1 * itemWidth / viewWidth;
        float cutY1 = y1 * itemHeight / viewHeight;
        float cutX2 = x2 * itemWidth / viewWidth;
        float cutY2 = y2 * itemHeight / viewHeight;
        rect[0] = cutX1;
        rect[1] = cutY1;
        rect[2] = cutX2;
        rect[3] = cutY2;
        return rect;
    }

    /**
     * Scales a point from play-area pixels into the 640 by 360 space used in the uploaded JSON.
     * With a 1080 by 607 play area, (540, 303.5) becomes (320, 180).
     */
    private PointF toFixedPoint(float x,float y) {
        PointF pointF = new PointF();
        float cutX = x * 640.0F / viewWidth;
        float cutY = y * 360.0F / viewHeight;
        pointF.x = cutX;
        pointF.y = cutY;
        return pointF;
    }

    /**
     * Rectangle form of toFixedPoint; onMonitorRangeResult applies the inverse, x * viewWidth /
     * 640, when loading. For example, x1 = 270 on a 1080-wide area gives 160, and loading 160 back
     * gives 270.
     */
    private float[] toFixedRect(float x1, float y1, float x2, float y2) {
        float[] rect = new float[4];
        float cutX1 = x1 * 640.0F / viewWidth;
        float cutY1 = y1 * 360.0F / viewHeight;
        float cutX2 = x2 * 640.0F / viewWidth;
        float cutY2 = y2 * 360.0F / viewHeight;
        rect[0] = cutX1;
        rect[1] = cutY1;
        rect[2] = cutX2;
        rect[3] = cutY2;
        return rect;
    }
    /**
     * Wires the list. Scrolling closes any open swipe row, the areas are sorted by ascending id,
     * and a new DetectionAdapter is attached. It is only called when newFirmware is false, so in
     * grid mode detectionAdapter stays null.
     */
    private void setupDetectionList() {
        detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hasOpenSwipe()) {
                    closeSwipeViews();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        Collections.sort(detections, (Detection o1, Detection o2) -> {
            return compareById(o1,o2);
        });
        detectionAdapter = new DetectionAdapter(this);
        detectionListView.setAdapter(detectionAdapter);
    }

    /**
     * Shows the loading dialog, prepares the list for the rectangle and polygon modes, and asks
     * the server for this device's stored areas. onMonitorRangeResult receives the reply and
     * dismisses the dialog. It runs inside setupSurface's posted runnable, so viewWidth and
     * viewHeight are already measured when the reply is scaled.
     */
    private void requestDetections() {
        ProgressDialogs.show(this, R.string.loading);
        if (!newFirmware) {
            setupDetectionList();
        }
        ServerApi.Companion.getInstance().fetchUrlForDevice(this, ApiUrls.getDetectionAreaUrl, this.device.getSn(), (i, o) -> onMonitorRangeResult(i, o));
    }

    /**
     * Creates a fresh StreamParser for each stream and routes its output. The audio callbacks only
     * mark that audio has begun, a codec configuration starts the decoder, and each video frame is
     * appended to videoFrames for the decode thread.
     */
    private void initVideoParser() {
        videoParser = new StreamParser();
        videoParser.setCallback(new StreamParser.ParserCallback() {
            @Override
            public void onParsedAudioFrame(VideoFrame frame) {
                if (!audioStarted && !stopping) {
                    int sampleRate = audioRate;
                    audioStarted = true;
                }
            }

            @Override
            public void onParsedAudioFrameForAmr(VideoFrame frame) {
                if (!audioStarted && !stopping) {
                    audioStarted = true;
                }
            }

            @Override
            public void onParsedAudioFrameForILBC(VideoFrame frame) {
                if (!audioStarted && !stopping) {
                    audioStarted = true;
                }
            }

            @Override
            public void onParsedAudioFrameForPcm(VideoFrame frame) {
                if (!audioStarted && !stopping) {
                    audioStarted = true;
                }
            }

            @Override
            public void onParsedJpegFrame(VideoFrame frame) {
                boolean alive = activityAlive;
            }

            @Override
            public void onParsedVideoFormatDescription(byte[] sps, byte[] pps) {
                if (sps != null) {
                    DebugLog.logInfo(logTag, "sps: " + StreamParser.toHex(sps, sps.length));
                }
                if (pps != null) {
                    DebugLog.logInfo(logTag, "pps: " + StreamParser.toHex(pps, pps.length));
                }
                // Each configuration callback builds a new decoder and decode thread. decoder is a
                // single field, so afterwards it refers to the newest one.
                startDecoder(sps, pps);
            }

            @Override
            public void onParsedVideoFrame(VideoFrame frame) {
                // Appends under frameLock; a null frame is ignored.
                frameLock.lock();
                if (videoFrames != null && frame != null) {
                    videoFrames.add(frame);
                }
                frameLock.unlock();
            }
        });
    }

    /**
     * Stores the screen size from ScreenUtils both globally and here. It then derives sideMargin,
     * the space left on each side when a 16:9 picture as tall as screenSize[0] is laid along
     * screenSize[1]. For a 1080 by 2400 size, 1080 * 16 / 9 = 1920 and (2400 - 1920) / 2 = 240. A
     * result of zero or less becomes 20.
     */
    private void computeScreenLayout() {
        screenSize = ScreenUtils.getScreenSize(this);
        DoorbellApplication.screenSize = screenSize;
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // statusOffset is the part of screenSize[1] outside the visible display frame. It is added
        // to the back button's left margin so the button clears that strip.
        int statusOffset = screenSize[1] - rect.height();
        sideMargin = (screenSize[1] - (screenSize[0] * 16 / 9)) / 2;
        if (sideMargin <= 0) {
            sideMargin = 20;
        }
        // Posted so that the layout parameters exist before they are changed. The back button sits
        // sideMargin + statusOffset from the left, and the save and delete buttons sit sideMargin
        // from the right.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullBackLayout.getLayoutParams();
                layoutParams.leftMargin = sideMargin + statusOffset;
                fullBackLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) fullSaveLayout.getLayoutParams();
                layoutParams1.rightMargin = sideMargin;
                fullSaveLayout.setLayoutParams(layoutParams1);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                layoutParams2.rightMargin = sideMargin;
                fullDelete.setLayoutParams(layoutParams2);
            }
        });
    }
    /**
     * Hides all six area views, then prepares the family in use. In polygon mode each
     * DragPolygonView gets its colour set, a default eight-point shape and a touch-up listener. In
     * rectangle mode each CutTopView gets its colour index, drawing disabled until an area is
     * selected, and the same listener. Grid mode prepares neither. Each listener saves the area of
     * its own slot, 1, 2 or 3.
     */
    private void initDetectionViews() {
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);
        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);
        if (polygonMode) {
            dragPolygonView1.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
            dragPolygonView1.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));
            dragPolygonView2.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
            dragPolygonView2.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));
            dragPolygonView3.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
            dragPolygonView3.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));
            DragPolygonView.Polygon p1 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon p2 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon p3 = new DragPolygonView.Polygon();
            // Default octagon in play-area pixels. A slot not filled from the server keeps this
            // shape, and restoreDetections copies it when that slot is added.
            p1.setPoints(new PointF(730, 390), new PointF(650, 500), new PointF(450, 500), new PointF(327, 375), new PointF(336, 230), new PointF(450, 110), new PointF(630, 110), new PointF(750, 230));
            p2.setPoints(new PointF(730, 390), new PointF(650, 500), new PointF(450, 500), new PointF(327, 375), new PointF(336, 230), new PointF(450, 110), new PointF(630, 110), new PointF(750, 230));
            p3.setPoints(new PointF(730, 390), new PointF(650, 500), new PointF(450, 500), new PointF(327, 375), new PointF(336, 230), new PointF(450, 110), new PointF(630, 110), new PointF(750, 230));
            dragPolygonView1.addPolygon(p1);
            dragPolygonView2.addPolygon(p2);
            dragPolygonView3.addPolygon(p3);
            dragPolygonView1.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    saveDetectionArea(1);
                }
            });
            dragPolygonView2.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    saveDetectionArea(2);
                }
            });
            dragPolygonView3.setOnTouchUp(new CutTopView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    saveDetectionArea(3);
                }
            });
        } else {
            if (!newFirmware) {
                detectionCutView1.setColorValues(1);
                detectionCutView2.setColorValues(2);
                detectionCutView3.setColorValues(3);

                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
                detectionCutView1.setOnTouchUp(new CutTopView.TouchUpListener() {
                    @Override
                    public void onTouchUp() {

                        saveDetectionArea(1);

                    }
                });
                detectionCutView2.setOnTouchUp(new CutTopView.TouchUpListener() {
                    @Override
                    public void onTouchUp() {
                        saveDetectionArea(2);
                    }
                });
                detectionCutView3.setOnTouchUp(new CutTopView.TouchUpListener() {
                    @Override
                    public void onTouchUp() {
                        saveDetectionArea(3);
                    }
                });

            }
        }
    }
    /**
     * Posts the sizing work until mPlayViews has been laid out. The play area gets a 16:9 height
     * from its measured width (1080 wide gives 607 tall), and these become viewWidth and
     * viewHeight for all coordinate scaling. In grid mode it also computes the grid size and
     * margin and switches to landscape. requestDetections runs last inside the same runnable,
     * after the sizes exist. The SurfaceHolder callback keeps the surface that startDecoder
     * renders to.
     */
    private void setupSurface() {
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                int surfaceHeight = width * 9 / 16;
                surfaceParams.height = surfaceHeight;
                viewWidth = width;
                viewHeight = surfaceHeight;
                detectionCutView1.setViewSize(width, surfaceHeight);
                detectionCutView2.setViewSize(viewWidth, viewHeight);
                detectionCutView3.setViewSize(viewWidth, viewHeight);
                mPlayViews.setLayoutParams(surfaceParams);
                if (newFirmware) {
                    detectionGrideView.setVisibility(View.VISIBLE);
                    detectionFunctionLayout.setVisibility(View.VISIBLE);
                    // Grid example: screenSize[0] = 1080 gives gridHeight 1080 and gridWidth 1080
                    // * 16 / 9 = 1920. With screenSize[1] = 2400 and an 80-pixel status bar, the
                    // left margin is (2400 - 80 - 1920) / 2 = 200.
                    int height = screenSize[0];
                    gridHeight = height;
                    int widthTmp = height * 16 / 9;
                    gridWidth = widthTmp;
                    int marginLeft = (DoorbellApplication.screenSize[1] - statusBarHeight - widthTmp) / 2;
                    gridLeftMargin = marginLeft;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else {
                    detectionGrideView.setVisibility(View.GONE);
                    detectionFunctionLayout.setVisibility(View.GONE);
                }
                requestDetections();
            }
        });
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(logTag, "surfaceCreated");
                // Kept for startDecoder; surfaceDestroyed does not clear it.
                LiveViewForTwoDetection.this.surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(logTag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }


            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag, "surfaceDestroyed");

            }

        });
    }
    /**
     * Names typed in the list, keyed by area id, so a name stays with its area when rows move.
     * getView prefers these over the Detection names, and restoreDetections and
     * deleteCheckedDetections rebuild the map from the kept areas.
     */
    private HashMap<Integer, String> detectionNames = new HashMap<Integer, String>();
    private boolean hasOpenSwipe() {
        return openSwipeViews.size() > 0;
    }
    /**
     * Orders areas by ascending id; it returns -1 or 1 and never 0.
     */
    private static int compareById(Detection e1, Detection e2) {
        if (e1.getId() < e2.getId()) return -1;
        else return 1;
    }
    /**
     * Parses the server's monitor_range on the UI thread. A reply counts only when code is not -1,
     * resultCode is 0 and content exists. Grid firmware expects an object with list, enable, width
     * and height. The other modes expect an array of areas with an id, an optional name, and
     * either points or x1, y1, x2, y2. Areas are appended to detections without clearing the list
     * first. Any exception dismisses the dialog and, in grid mode, shows an empty 24 by 18 grid.
     */
    private void onMonitorRangeResult(int code, Object response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject commonObject = (JSONObject) response;
                    if (code != -1 && commonObject.getInt("resultCode") == 0 && commonObject.has("content")) {
                        JSONObject content = (JSONObject) commonObject.get("content");
                        if (content != null && content.has("monitor_range")) {
                            if (newFirmware) {
                                JSONObject jsonObject = content.getJSONObject("monitor_range");
                                if (jsonObject != null && jsonObject.has("list")) {
                                    try {
                                        String hex = jsonObject.getString("list");
                                        int enable = jsonObject.getInt("enable");
                                        int width = jsonObject.getInt("width");
                                        int height = jsonObject.getInt("height");
                                        // The hex string is converted by ToastUtils.convertGridHex
                                        // before it reaches the grid view; a null result leaves
                                        // the grid untouched.
                                        String gridHex = ToastUtils.convertGridHex(hex);
                                        if (gridHex != null) {
                                            LiveViewForTwoDetection.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    detectionGrideView.setGridData(gridWidth, gridHeight, 0, width, height, gridHex, enable);
                                                }
                                            });

                                        }
                                    } catch (Exception e) {
                                    }
                                }

                            } else {
                                JSONArray jsonArray = content.getJSONArray("monitor_range");
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = (JSONObject) jsonArray.get(i);
                                        if (item != null) {
                                            // The id is read through toString, so both numeric and
                                            // string ids are accepted. A non-numeric id throws and
                                            // abandons the rest of the reply through the outer
                                            // catch.
                                            int dectionId = Integer.valueOf(item.get("id").toString());
                                            String name = "";
                                            if (item.has("name")) {
                                                name = item.get("name").toString();
                                            }
                                            if (polygonMode) {
                                                // Polygon entries without a points key are skipped
                                                // entirely. An empty points array hides the matching
                                                // polygon view.
                                                if (item.has("points")) {
                                                    JSONArray points = item.getJSONArray("points");
                                                    if (points != null && points.length() > 0) {
                                                        float x1 = 0;
                                                        float y1 = 0;
                                                        float x2 = 0;
                                                        float y2 = 0;

                                                        float x3 = 0;
                                                        float y3 = 0;

                                                        float x4 = 0;
                                                        float y4 = 0;

                                                        float x5 = 0;
                                                        float y5 = 0;

                                                        float x6 = 0;
                                                        float y6 = 0;

                                                        float x7 = 0;
                                                        float y7 = 0;

                                                        float x8 = 0;
                                                        float y8 = 0;

                                                        // Point coordinates are fractions of the picture,
                                                        // multiplied by the play-area size; x = 0.5 on a
                                                        // 1080-wide area becomes 540. Only the first eight
                                                        // points are used, and any missing ones stay at 0.
                                                        for (int j = 0; j < points.length(); j++) {
                                                            JSONObject point = (JSONObject) points.get(j);
                                                            if (point != null) {
                                                                float x = Float.valueOf(point.get("x").toString());
                                                                float y = Float.valueOf(point.get("y").toString());

                                                                if (j == 0) {
                                                                    x1 = x * viewWidth;
                                                                    y1 = y * viewHeight;
                                                                } else if (j == 1) {
                                                                    x2 = x * viewWidth;
                                                                    y2 = y * viewHeight;
                                                                } else if (j == 2) {
                                                                    x3 = x * viewWidth;
                                                                    y3 = y * viewHeight;
                                                                } else if (j == 3) {
                                                                    x4 = x * viewWidth;
                                                                    y4 = y * viewHeight;
                                                                } else if (j == 4) {
                                                                    x5 = x * viewWidth;
                                                                    y5 = y * viewHeight;
                                                                } else if (j == 5) {
                                                                    x6 = x * viewWidth;
                                                                    y6 = y * viewHeight;
                                                                } else if (j == 6) {
                                                                    x7 = x * viewWidth;
                                                                    y7 = y * viewHeight;
                                                                } else if (j == 7) {
                                                                    x8 = x * viewWidth;
                                                                    y8 = y * viewHeight;
                                                                }

                                                            }
                                                        }

                                                        Detection detection = new Detection();
                                                        detection.setId(dectionId);
                                                        detection.setPolygon(true);
                                                        detection.setName(name);
                                                        detection.setX1(x1);
                                                        detection.setY1(y1);
                                                        detection.setX2(x2);
                                                        detection.setY2(y2);

                                                        detection.setX3(x3);
                                                        detection.setY3(y3);

                                                        detection.setX4(x4);
                                                        detection.setY4(y4);

                                                        detection.setX5(x5);
                                                        detection.setY5(y5);

                                                        detection.setX6(x6);
                                                        detection.setY6(y6);

                                                        detection.setX7(x7);
                                                        detection.setY7(y7);

                                                        detection.setX8(x8);
                                                        detection.setY8(y8);

                                                        detections.add(detection);
                                                        DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                                                        polygon.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));

                                                        // The loaded polygon replaces the view's default
                                                        // shape. It is shown read-only until the area is
                                                        // selected for drawing.
                                                        if (dectionId == 1) {
                                                            dragPolygonView1.setAllowDrawDetection(false);
                                                            dragPolygonView1.clearPolygons();
                                                            dragPolygonView1.addPolygon(polygon);
                                                            dragPolygonView1.setVisibility(View.VISIBLE);
                                                        } else if (dectionId == 2) {
                                                            dragPolygonView2.setAllowDrawDetection(false);
                                                            dragPolygonView2.clearPolygons();
                                                            dragPolygonView2.addPolygon(polygon);
                                                            dragPolygonView2.setVisibility(View.VISIBLE);
                                                        } else if (dectionId == 3) {
                                                            dragPolygonView3.setAllowDrawDetection(false);
                                                            dragPolygonView3.clearPolygons();
                                                            dragPolygonView3.addPolygon(polygon);
                                                            dragPolygonView3.setVisibility(View.VISIBLE);

                                                        }


                                                    } else {
                                                        if (dectionId == 1) {
                                                            dragPolygonView1.setVisibility(View.GONE);
                                                        } else if (dectionId == 2) {
                                                            dragPolygonView2.setVisibility(View.GONE);
                                                        } else if (dectionId == 3) {
                                                            dragPolygonView3.setVisibility(View.GONE);

                                                        }
                                                    }
                                                }
                                            } else {
                                                final int id = dectionId;
                                                float centerX1 = Float.valueOf(item.get("x1").toString());
                                                float centerY1 = Float.valueOf(item.get("y1").toString());
                                                float centerX2 = Float.valueOf(item.get("x2").toString());
                                                float centerY2 = Float.valueOf(item.get("y2").toString());

                                                if (centerX1 > 0 || centerY1 > 0 || centerX2 > 0
                                                        || centerY2 > 0) {
                                                    // Rectangle corners arrive in the 640 by 360 space
                                                    // and are scaled to play-area pixels. On a 1080 by
                                                    // 607 area, x1 = 320 becomes 540 and y1 = 180
                                                    // becomes 303.5.
                                                    float rectX1 = centerX1 * viewWidth / 640.0F;
                                                    float rectY1 = centerY1 * viewHeight / 360.0F;
                                                    float rectX2 = centerX2 * viewWidth / 640.0F;
                                                    float rectY2 = centerY2 * viewHeight / 360.0F;
                                                    Detection detection = new Detection();
                                                    detection.setId(dectionId);
                                                    detection.setName(name);
                                                    detection.setX1(rectX1);
                                                    detection.setY1(rectY1);
                                                    detection.setX2(rectX2);
                                                    detection.setY2(rectY2);

                                                    detections.add(detection);
                                                    if (dectionId == 1) {
                                                        detectionCutView1.setRect(rectX1, rectY1, rectX2, rectY2);
                                                        // Visibility is changed through mPlayBackground.post
                                                        // so it takes effect after the current layout pass.
                                                        mPlayBackground.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                detectionCutView1.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    } else if (dectionId == 2) {
                                                        detectionCutView2.setRect(rectX1, rectY1, rectX2, rectY2);
                                                        mPlayBackground.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                detectionCutView2.setVisibility(View.VISIBLE);
                                                            }
                                                        });

                                                    } else if (dectionId == 3) {
                                                        detectionCutView3.setRect(rectX1, rectY1, rectX2, rectY2);
                                                        mPlayBackground.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                detectionCutView3.setVisibility(View.VISIBLE);
                                                            }
                                                        });

                                                    }

                                                } else {
                                                    // An all-zero rectangle means the slot is empty:
                                                    // nothing is added and its view is hidden.
                                                    mPlayBackground.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (id == 1) {
                                                                detectionCutView1.setVisibility(View.GONE);
                                                            } else if (id == 2) {
                                                                detectionCutView2.setVisibility(View.GONE);
                                                            } else if (id == 3) {
                                                                detectionCutView3.setVisibility(View.GONE);

                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Grid firmware without monitor_range gets an empty, disabled 24 by 18
                            // grid.
                            if (newFirmware) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        detectionGrideView.setGridData(gridWidth, gridHeight, 0, 24, 18, "", 0);
                                    }
                                });
                            }
                        }
                    }
                    // The adapter is null in grid mode, hence the check.
                    if (detectionAdapter != null) {
                        detectionAdapter.notifyDataSetChanged();
                    }
                    ProgressDialogs.dismiss();
                } catch (Exception e) {
                    ProgressDialogs.dismiss();
                    if (newFirmware) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                detectionGrideView.setGridData(gridWidth, gridHeight, 0, 24, 18, "", 0);
                            }
                        });
                    }

                }
            }
        });
    }
    private static int compareByIdOrder(Detection o1, Detection o2) {
        if (o1.getId() < o2.getId()) return -1;
        else return 1;
    }
    /**
     * On a successful server save, the same content array is sent to the device as monitor_range
     * through DeviceCommands.setObjectProperty. Edit and area-selection flags are cleared whenever the
     * response parses. This screen hears no monitor-range broadcast, so the loading dialog is
     * dismissed here after either reply, and any other reply shows the failure; an exception
     * only dismisses it.
     */
    private void onSaveRectResult(JSONArray value, int code, Object response) {
        try {
            JSONObject commonObject = (JSONObject) response;
            if (code != -1 && commonObject.getInt("resultCode") == 0) {
                DeviceCommands.setObjectProperty(device.getSn(), "monitor_range", value);
                runOnUiThread(() -> ProgressDialogs.dismiss());
            } else {
                runOnUiThread(() -> {
                    ProgressDialogs.dismiss();
                    ToastUtils.showToastById(LiveViewForTwoDetection.this, R.string.save_failed, Toast.LENGTH_SHORT);
                });
            }
            editing = false;
            selectAll = false;
        } catch (Exception e) {
            ProgressDialogs.dismiss();
        }

    }
    /**
     * Grid counterpart of onSaveRectResult: a successful save forwards the grid object to the
     * device. Only an exception dismisses the dialog here; otherwise uploadGrid's 5-second
     * fallback does.
     */
    private void onSaveGridResult(JSONObject value, int code, Object response) {
        try {
            JSONObject commonObject = (JSONObject) response;
            if (code != -1) {
                if (commonObject.getInt("resultCode") == 0) {
                    DeviceCommands.setObjectProperty(device.getSn(), "monitor_range", value);
                }
            }
        } catch (Exception e) {
            ProgressDialogs.dismiss();
        }

    }

    /**
     * Starts a thread that, about once per second (ten 100 ms sleeps), waits up to the socket's
     * 100 ms timeout for a datagram on the speak socket. A datagram starting with '{' is parsed as
     * JSON, and its video_packets value is stored in remoteVideoPackets for the loss figure. The
     * other fields are read but not kept, though a missing one throws JSONException and skips that
     * datagram. The thread stops when neither playing nor stopPending holds or the page is no
     * longer on top.
     */
    private void startSessionInfo(DatagramSocket speakSocket1, int port1) {

        sessionInfoThread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1600];
                int count = 0;
                while (true) {
                    if (!(playing || stopPending) || ActivityStack.getInstance().getTopActivity() == null
                            || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                        return;
                    }

                    try {
                        Thread.sleep(100);
                        count += 100;
                        if (count >= 1000) {
                            count = 0;
                            DatagramPacket packet = new DatagramPacket(buffer, 1600, deviceAddress, port1);
                            speakSocket1.receive(packet);
                            byte[] data = packet.getData();
                            byte[] json = {data[0]};
                            String key = new String(json);
                            if (key.equals("{")) {
                                JSONObject object = new JSONObject(new String(data));
                                DebugLog.logInfo(logTag, ">>>>数据 RDSession 收到的=" + object.toString());
                                remoteVideoPackets = object.getLong("video_packets");
                                object.getInt("video_data_speed");
                                object.getLong("video_data");
                                object.getLong("audio_packets");
                                object.getInt("audio_data_speed");
                                object.getLong("audio_data");
                                if (object.has("could_storge_disable")) {
                                    object.getInt("could_storge_disable");
                                }

                            }
                        }

                    } catch (InterruptedException e) {
                        DebugLog.logException(e);
                    } catch (UnknownHostException e) {
                        DebugLog.logException(e);
                    } catch (IOException e) {
                        DebugLog.logException(e);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                    sessionInfoRunning = false;
                }
            }
        };
        sessionInfoRunning = true;
        sessionInfoThread.start();

    }


    /**
     * Serialises the areas and sends them to the server as the device's monitor_range field; the
     * reply goes to onSaveRectResult. Polygon areas are sent as id, name and a points array.
     * Rectangle areas are sent as id, name and x1, y1, x2, y2 in the 640 by 360 space, truncated
     * to int. Each of ids 1 to 3 that is missing is added as an empty entry, so the server always
     * receives all three slots. An exception dismisses the loading dialog.
     */
    private void uploadDetections() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONArray content = new JSONArray();
            if (polygonMode) {
                for (Detection detection : detections) {
                    JSONArray array = new JSONArray();
                    if (detection == null) continue;
                    int index = detection.getId();
                    PointF[] points = null;
                    String name = detection.getName();
                    if (index == 1) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            points = polygon.getPoints();

                        }

                    } else if (index == 2) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            points = polygon.getPoints();
                        }

                    } else if (index == 3) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            points = polygon.getPoints();
                        }

                    }

                    // Each point is divided by 640 or 360, and a result of exactly 0 is replaced
                    // by one cell of the 640x360 grid. The value then goes through toFixedPoint,
                    // which leaves a fraction of the play area, before being written.
                    if (points != null && points.length == 8) {
                        float x1 = points[0].x / 640.0F;
                        float y1 = points[0].y / 360.0F;

                        float x2 = points[1].x / 640.0F;
                        float y2 = points[1].y / 360.0F;

                        float x3 = points[2].x / 640.0F;
                        float y3 = points[2].y / 360.0F;

                        float x4 = points[3].x / 640.0F;
                        float y4 = points[3].y / 360.0F;

                        float x5 = points[4].x / 640.0F;
                        float y5 = points[4].y / 360.0F;

                        float x6 = points[5].x / 640.0F;
                        float y6 = points[5].y / 360.0F;

                        float x7 = points[6].x / 640.0F;
                        float y7 = points[6].y / 360.0F;

                        float x8 = points[7].x / 640.0F;
                        float y8 = points[7].y / 360.0F;

                        if (x1 == 0) {
                            x1 = 1 / 640.0F;
                        }
                        if (y1 == 0) {
                            y1 = 1 / 360.0F;
                        }
                        if (x2 == 0) {
                            x2 = 1 / 640.0F;
                        }
                        if (y2 == 0) {
                            y2 = 1 / 360.0F;
                        }
                        if (x3 == 0) {
                            x3 = 1 / 640.0F;
                        }
                        if (y3 == 0) {
                            y3 = 1 / 360.0F;
                        }
                        if (x4 == 0) {
                            x4 = 1 / 640.0F;
                        }
                        if (y4 == 0) {
                            y4 = 1 / 360.0F;
                        }
                        if (x5 == 0) {
                            x5 = 1 / 640.0F;
                        }
                        if (y5 == 0) {
                            y5 = 1 / 360.0F;
                        }
                        if (x6 == 0) {
                            x6 = 1 / 640.0F;
                        }
                        if (y6 == 0) {
                            y6 = 1 / 360.0F;
                        }
                        if (x7 == 0) {
                            x7 = 1 / 640.0F;
                        }
                        if (y7 == 0) {
                            y7 = 1 / 360.0F;
                        }
                        if (x8 == 0) {
                            x8 = 1 / 640.0F;
                        }
                        if (y8 == 0) {
                            y8 = 1 / 360.0F;
                        }

                        JSONObject object = new JSONObject();
                        PointF fixedPoint1 = toFixedPoint(x1,y1);
                        object.put("x", fixedPoint1.x);
                        object.put("y", fixedPoint1.y);
                        array.put(object);
                        JSONObject object1 = new JSONObject();
                        PointF fixedPoint2 = toFixedPoint(x2,y2);
                        object1.put("x", fixedPoint2.x);
                        object1.put("y", fixedPoint2.y);
                        array.put(object1);
                        JSONObject object2 = new JSONObject();
                        PointF fixedPoint3 = toFixedPoint(x3,y3);
                        object2.put("x", fixedPoint3.x);
                        object2.put("y", fixedPoint3.y);
                        array.put(object2);
                        JSONObject object3 = new JSONObject();
                        PointF fixedPoint4 = toFixedPoint(x4,y4);
                        object3.put("x", fixedPoint4.x);
                        object3.put("y", fixedPoint4.y);
                        array.put(object3);
                        JSONObject object4 = new JSONObject();
                        PointF fixedPoint5 = toFixedPoint(x5,y5);
                        object4.put("x", fixedPoint5.x);
                        object4.put("y", fixedPoint5.y);
                        array.put(object4);
                        JSONObject object5 = new JSONObject();
                        PointF fixedPoint6 = toFixedPoint(x6,y6);
                        object5.put("x", fixedPoint6.x);
                        object5.put("y", fixedPoint6.y);
                        array.put(object5);
                        JSONObject object6 = new JSONObject();
                        PointF fixedPoint7 = toFixedPoint(x7,y7);
                        object6.put("x", fixedPoint7.x);
                        object6.put("y", fixedPoint7.y);
                        array.put(object6);
                        JSONObject object7 = new JSONObject();
                        PointF fixedPoint8 = toFixedPoint(x8,y8);
                        object7.put("x", fixedPoint8.x);
                        object7.put("y", fixedPoint8.y);
                        array.put(object7);

                    }

                    // An area whose view lacks eight points is still sent, with an empty points
                    // array.
                    JSONObject contentObject = new JSONObject();
                    contentObject.put("id", index);
                    contentObject.put("name", name);
                    contentObject.put("points", array);
                    content.put(contentObject);
                }
            } else {
                if (detections != null && detections.size() > 0) {
                    for (Detection detection : detections) {
                        if (detection != null) {
                            int index = detection.getId();
                            float[] arrTmp = new float[4];
                            String name = detection.getName();
                            if (index == 1) {
                                arrTmp = detectionCutView1.getCutArr();
                            } else if (index == 2) {
                                arrTmp = detectionCutView2.getCutArr();
                            } else if (index == 3) {
                                arrTmp = detectionCutView3.getCutArr();

                            }
                            // The rectangle is read from its CutTopView, written back into the
                            // Detection in play-area pixels, and converted to the 640 by 360
                            // space. On a 1080 by 607 area, (270, 152, 810, 455) becomes about
                            // (160, 90.1, 480, 269.9) and is sent as 160, 90, 480, 269.
                            float[] rectArr = toFixedRect(arrTmp[0], arrTmp[1], arrTmp[2], arrTmp[3]);

                            detection.setX1(arrTmp[0]);
                            detection.setY1(arrTmp[1]);
                            detection.setX2(arrTmp[2]);
                            detection.setY2(arrTmp[3]);
                            JSONObject object = new JSONObject();
                            float adaptX1 = rectArr[0];
                            float adaptY1 = rectArr[1];
                            float adaptX2 = rectArr[2];
                            float adaptY2 = rectArr[3];
                            // Only this per-area array replaces a zero x1 or y1 with 1; the
                            // content entry below uses the raw converted values.
                            if (adaptX1 == 0) {
                                adaptX1 = 1;
                            }

                            if (adaptY1 == 0) {
                                adaptY1 = 1;
                            }
                            object.put("x1", (int) adaptX1);
                            object.put("y1", (int) adaptY1);
                            object.put("x2", (int) adaptX2);
                            object.put("y2", (int) adaptY2);
                            jsonArray.put(object);

                            JSONObject contentEntry = new JSONObject();
                            contentEntry.put("id", detection.getId());
                            contentEntry.put("name", name);
                            contentEntry.put("x1", (int) rectArr[0]);
                            contentEntry.put("y1", (int) rectArr[1]);
                            contentEntry.put("x2", (int) rectArr[2]);
                            contentEntry.put("y2", (int) rectArr[3]);
                            content.put(contentEntry);
                        }
                    }
                }
            }
            // Records which of ids 1 to 3 are present so the missing ones can be filled in.
            boolean has1 = false;
            boolean has2 = false;
            boolean has3 = false;
            if (detections != null && detections.size() > 0) {
                for (Detection detection : detections) {
                    if (detection.getId() == 1) {
                        has1 = true;
                    } else if (detection.getId() == 2) {
                        has2 = true;
                    } else if (detection.getId() == 3) {
                        has3 = true;
                    }

                }
            }
            if (polygonMode) {
                if (!has1) {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    object.put("id", 1);
                    object.put("name", "");
                    object.put("points", array);
                    content.put(object);
                }
                if (!has2) {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    object.put("id", 2);
                    object.put("name", "");
                    object.put("points", array);
                    content.put(object);
                }
                if (!has3) {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    object.put("id", 3);
                    object.put("name", "");
                    object.put("points", array);
                    content.put(object);
                }
            } else {
                if (!has1) {
                    JSONObject object = new JSONObject();
                    object.put("x1", 0);
                    object.put("y1", 0);
                    object.put("x2", 0);
                    object.put("y2", 0);
                    jsonArray.put(object);

                    JSONObject contentEntry = new JSONObject();
                    contentEntry.put("id", 1);
                    contentEntry.put("name", "");
                    contentEntry.put("x1", 0);
                    contentEntry.put("y1", 0);
                    contentEntry.put("x2", 0);
                    contentEntry.put("y2", 0);
                    content.put(contentEntry);
                }
                if (!has2) {
                    JSONObject object = new JSONObject();
                    object.put("x1", 0);
                    object.put("y1", 0);
                    object.put("x2", 0);
                    object.put("y2", 0);
                    jsonArray.put(object);

                    JSONObject contentEntry = new JSONObject();
                    contentEntry.put("id", 2);
                    contentEntry.put("name", "");
                    contentEntry.put("x1", 0);
                    contentEntry.put("y1", 0);
                    contentEntry.put("x2", 0);
                    contentEntry.put("y2", 0);
                    content.put(contentEntry);
                }
                if (!has3) {
                    JSONObject object = new JSONObject();
                    object.put("x1", 0);
                    object.put("y1", 0);
                    object.put("x2", 0);
                    object.put("y2", 0);
                    jsonArray.put(object);

                    JSONObject contentEntry = new JSONObject();
                    contentEntry.put("id", 3);
                    contentEntry.put("name", "");
                    contentEntry.put("x1", 0);
                    contentEntry.put("y1", 0);
                    contentEntry.put("x2", 0);
                    contentEntry.put("y2", 0);
                    content.put(contentEntry);
                }
            }

            // content is what the server receives in either mode.
            String setValues = null;
            if (polygonMode) {
                setValues = content.toString();
            } else {
                setValues = content.toString();
            }

            ServerApi.Companion.getInstance().setDeviceField(this, ApiUrls.detectionAreaUrl, this.device.getSn(), "monitor_range", setValues, (i, o) -> onSaveRectResult(content, i, o));

        } catch (Exception e) {
            ProgressDialogs.dismiss();

        }
    }
    /**
     * Entry point used by the save dialogs.
     */
    private void saveDetectionsNow() {
        uploadDetections();
    }

    /**
     * Sends the grid as a JSON object with enable, the upper-cased hex list, width 24 and height
     * 18; the reply goes to onSaveGridResult. Nothing is sent when the grid returns no hex.
     * Whenever a request is attempted, the loading dialog is dismissed after 5 seconds regardless
     * of the reply.
     */
    private void uploadGrid(int tmpEnable) {
        String hex = detectionGrideView.getHexString();
        if (hex != null && hex.length() > 0) {
            try {
                int enable = tmpEnable;
                // When the trimmed hex equals the fixed string compared here, enable is sent as 0
                // whatever tmpEnable was.
                if ("000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".equals(hex.trim())) {
                    enable = 0;
                }

                ProgressDialogs.show(this, R.string.loading);

                JSONObject object = new JSONObject();
                object.put("enable", enable);
                object.put("list", hex.toUpperCase());
                object.put("width", 24);
                object.put("height", 18);
                ServerApi.Companion.getInstance().setDeviceField(this, ApiUrls.detectionAreaUrl, device.getSn(), "monitor_range", object.toString(), (i, o) -> onSaveGridResult(object, i, o));
            } catch (Exception e) {
                ProgressDialogs.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                        }
                    }, 5000);
                }
            });
        }
    }
    /**
     * Shows the select-all icon as selected when every area is checked. An empty list also counts,
     * since 0 >= 0.
     */
    private void updateSelectAllIcon() {
        int selectedCount = 0;
        if (this.detections != null && this.detections.size() > 0) {
            for (Detection item : detections) {
                if (item.isChecked()) {
                    selectedCount++;
                }
            }
        }

        if (selectedCount >= this.detections.size()) {
            this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);

        } else {
            this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);

        }
    }

    /**
     * Highlights exactly the area with clickId and clears the highlight on all others.
     */
    private void selectDetectionById(int clickId) {
        if (this.detections != null && this.detections.size() > 0) {
            for (Detection item : detections) {
                int id = item.getId();
                if (id == clickId) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }

    }

    /**
     * Starts a thread that sends DeviceCommands.keepAlive with the stored login name every 10
     * seconds (twenty 500 ms sleeps) while playing or stopPending holds. The outer loop only
     * restarts the counter. The exit check in the inner loop, which also clears keepAliveAlive, is
     * the only way out.
     */
    private void startKeepAlive() {
        keepAliveAlive = true;
        heartbeatStarted = true;
        keepAliveThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    int counter = 0;

                    while (true) {
                        if (!(playing || stopPending) || ActivityStack.getInstance().getTopActivity() == null
                                || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                            keepAliveAlive = false;
                            return;
                        }
                        try {
                            Thread.sleep(500);
                            counter += 500;
                            if (counter >= 10000) {
                                counter = 0;
                                if (playing || stopPending) {
                                    DeviceCommands.ping(PreferenceUtils.getString(LiveViewForTwoDetection.this, "login_username", ""), device.getSn());
                                }
                                break;
                            }
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        };
        keepAliveThread.start();


    }


    /**
     * Builds and sends one rdsession-heartbeat datagram. startTime1 is the videoBytes value at the
     * previous heartbeat, and the loss figure comes from videoParser's stats, which are reset
     * after each read so they cover one interval only. net_mode is 1 while playing and 2
     * otherwise.
     */
    private void sendHeartbeat(long startTime1, long decodeCount, long missCount, long surfaceDecodeCount, long parserDecodeCount, DatagramSocket socket, int port) throws JSONException, IOException {

        JSONObject heartbeat = new JSONObject();
        heartbeat.put("cmd", "rdsession-heartbeat");
        heartbeat.put("udid", DoorbellApplication.getUdid());
        heartbeat.put("peer", this.device.getSn());
        heartbeat.put("type", "udp");

        int[] stats = null;
        if (videoParser != null) {
            stats = this.videoParser.getLossStats();
            this.videoParser.resetStats();
        }

        // packet_loss is stats[0] / stats[1]: 3 of 150 gives 0.02, and a zero total leaves it at
        // 0.
        float packetLoss = 0.0f;
        if (stats[1] != 0) {
            packetLoss = (float) stats[0] / stats[1];
        }
        if (this.playing) {
            heartbeat.put("net_mode", 1);
        } else {
            heartbeat.put("net_mode", 2);
        }

        // Speed is the bytes received since the last heartbeat, divided by 1024 and then by 5. For
        // example, 512000 new bytes give 500 / 5 = 100.
        heartbeat.put("speed", (videoBytes - startTime1) / 1024L / 5L);
        heartbeat.put("packet_loss", packetLoss);
        heartbeat.put("receive_video_count", decodeCount);
        heartbeat.put("miss_video_count", missCount);
        // The four counts are written under these keys in the order the parameters arrive; callers
        // pass the same rendered-frame count for the last two.
        heartbeat.put("parser_video_count", surfaceDecodeCount);
        heartbeat.put("surface_video_count", parserDecodeCount);

        byte[] data = heartbeat.toString().getBytes();

        // SendData frames the JSON with DataType.NO_PRE before it goes to the device's port.
        byte[] encoded = new SendData(data).encode(SendData.DataType.NO_PRE, 0);
        socket.send(new DatagramPacket(encoded, encoded.length, deviceAddress, port));
    }

    /**
     * Starts the heartbeat thread and marks speakSocketReady. The thread wakes every 100 ms and
     * sends a heartbeat once elapsed reaches rateIntervalMs. The missed count is
     * remoteVideoPackets minus the local videoPackets. Send and JSON errors are swallowed, and the
     * loop continues.
     */
    private void startRateReport(DatagramSocket speakSocket1, int port1) {
        rateThreadRunning = true;
        speakSocketReady = true;
        rateReportThread = new Thread() {
            @Override
            public void run() {
                long lastBytes = videoBytes;
                int elapsed = 4500;
                while (true) {
                    if (!(playing || stopPending) || ActivityStack.getInstance().getTopActivity() == null
                            || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetection)) {
                        rateThreadRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(100);
                        elapsed += 100;
                        // The interval is 1000 ms while playing and 5000 ms once stopPending is
                        // set. Because elapsed starts at 4500, the first heartbeat goes out after
                        // the first 100 ms sleep in the 1000 ms case and after 500 ms in the 5000
                        // ms case.
                        rateIntervalMs = stopPending ? 5000 : 1000;
                        if (elapsed >= rateIntervalMs) {
                            long parsedCount = videoPackets;
                            long packetLoss = remoteVideoPackets - parsedCount;
                            long decodeCount = decodedFrameCount;
                            long surfaceDecodeCount = decodedFrameCount;
                            elapsed = 0;
                            sendHeartbeat(lastBytes, parsedCount, packetLoss, decodeCount, surfaceDecodeCount, speakSocket1, port1);
                            // lastBytes is taken after sending, so the next speed figure covers
                            // exactly the bytes received since this heartbeat.
                            lastBytes = videoBytes;
                        }
                    } catch (InterruptedException | IOException | JSONException exception) {
                    }
                }
            }
        };
        rateReportThread.start();


    }
    /**
     * Sends one sync datagram naming this app instance and the device. It carries kcp_enable in
     * useKcp mode and from = 1 for video or 2 for audio. The k field is '0' followed by the md5 of
     * appKey, udid and the word sync, and the log line masks it.
     */
    private void sendSyncPacket(int remotePort1, DatagramSocket socket1, int from) throws IOException, JSONException {

        JSONObject syncPacket = new JSONObject();
        syncPacket.put("cmd", "sync");
        syncPacket.put("udid", DoorbellApplication.getUdid());
        syncPacket.put("peer", this.device.getSn());
        syncPacket.put("type", "udp");
        if (DoorbellApplication.useKcp) {
            syncPacket.put("kcp_enable", 1);
        }
        String syncKey = "0" + AppUtils.md5(DoorbellApplication.appKey + DoorbellApplication.getUdid() + "sync");
        syncPacket.put("k", syncKey);
        syncPacket.put("from", from);
        byte[] packetData = syncPacket.toString().getBytes();
        byte[] encodedPacket = new SendData(packetData).encode(SendData.DataType.NO_PRE, 0);
        DatagramPacket datagramPacket = new DatagramPacket(encodedPacket, encodedPacket.length, deviceAddress, remotePort1);
        DebugLog.logInfo("VVV","发送的数据sync=" + syncPacket.toString().replace(syncKey, "***"));

        socket1.send(datagramPacket);

    }

    /**
     * Binds detections to list rows. Each area is drawn over the cover image as a rectangle or a
     * polygon scaled to thumbnail size, with an editable name and, in edit mode, a check mark.
     * Rows read detections directly, so callers must notify the adapter after replacing or sorting
     * the list, which refreshDetections does.
     */
    class DetectionAdapter extends BaseAdapter {
        private boolean active = true;
        private Context context;
        public DetectionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return detections.size();
        }

        @Override
        public Object getItem(int i) {
            return detections.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View reusedView, ViewGroup viewGroup) {
            DetectionViewHolder viewHolder;
            if (null == reusedView) {
                reusedView = View.inflate(context, R.layout.item_detection_txt, null);
                viewHolder = new DetectionViewHolder(reusedView);
                reusedView.setTag(viewHolder);
            } else {
                viewHolder = (DetectionViewHolder) reusedView.getTag();
            }

            // The first bind happens before any thumbnail has a size. The row image is measured
            // after layout and the adapter notified, and only that second pass fills rows; until
            // then they are blank.
            if (itemWidth == 0 || itemHeight == 0) {
                viewHolder.rectImage.post(new Runnable() {
                    @Override
                    public void run() {
                        itemWidth = viewHolder.rectImage.getWidth();
                        itemHeight = viewHolder.rectImage.getHeight();
                        notifyDataSetChanged();
                    }
                });
            } else {
                if (i < detections.size()) {
                    Detection detection = detections.get(i);
                    String name = detection.getName();
                    if (name != null) {
                        viewHolder.nameText.setText(name);
                    } else {
                        viewHolder.nameText.setText("");
                        name = "";
                    }

                    // The area id is kept on the EditText so that the text watcher stores the
                    // typed name in detectionNames under the area the row shows.
                    viewHolder.nameEdit.setTag(detection.getId());

                    viewHolder.nameEdit.clearFocus();

                    // A name already in detectionNames, typed or seeded earlier, wins over the
                    // Detection's own name and is copied into it, so typed text survives
                    // rebinding. In that case focusing the field places the cursor at the end.
                    // Otherwise the map is seeded with the current name.
                    if (detectionNames.get(detection.getId()) != null) {
                        viewHolder.nameEdit.setText(detectionNames.get(detection.getId()));
                        detections.get(i).setName(detectionNames.get(detection.getId()));
                        final DetectionViewHolder viewHolderTmp = viewHolder;
                        viewHolder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (hasFocus) {
                                    viewHolderTmp.nameEdit.setSelection(detectionNames.get(detection.getId()).length());

                                }
                            }
                        });
                    } else {
                        viewHolder.nameEdit.setText(name);
                        detectionNames.put(detection.getId(), name);
                    }
                    final DetectionViewHolder viewHolderTmp = viewHolder;
                    TextWatcher textWatcher = new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {


                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int index = (Integer) viewHolderTmp.nameEdit.getTag();
                            detectionNames.put(index, s.toString());
                        }
                    };

                    viewHolder.nameEdit.removeTextChangedListener(textWatcher);

                    viewHolder.nameEdit.addTextChangedListener(textWatcher);
                    float x1 = detection.getX1();
                    float y1 = detection.getY1();
                    float x2 = detection.getX2();
                    float y2 = detection.getY2();
                    // Polygon areas are drawn on the row's DragPolygonView without handles,
                    // coloured by id like the editing views, with every point scaled by
                    // toStreamPoint. Rectangle areas go to MyDrawRectView through toStreamRect,
                    // together with the area id.
                    if (detection.isPolygon()) {
                        float x3 = detection.getX3();
                        float y3 = detection.getY3();

                        float x4 = detection.getX4();
                        float y4 = detection.getY4();

                        float x5 = detection.getX5();
                        float y5 = detection.getY5();

                        float x6 = detection.getX6();
                        float y6 = detection.getY6();

                        float x7 = detection.getX7();
                        float y7 = detection.getY7();

                        float x8 = detection.getX8();
                        float y8 = detection.getY8();
                        viewHolder.polygonView.setDrawCircle(false);
                        int id = detection.getId();
                        if (id == 1) {
                            viewHolder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
                            viewHolder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));
                            viewHolder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
                            viewHolder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));
                        } else if (id == 2) {
                            viewHolder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
                            viewHolder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));
                            viewHolder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
                            viewHolder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));
                        } else if (id == 3) {
                            viewHolder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
                            viewHolder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));
                            viewHolder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
                            viewHolder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));

                        }
                        DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                        polygon.setPoints(toStreamPoint(x1, y1), toStreamPoint(x2, y2), toStreamPoint(x3, y3), toStreamPoint(x4, y4), toStreamPoint(x5, y5), toStreamPoint(x6, y6), toStreamPoint(x7, y7), toStreamPoint(x8, y8));
                        viewHolder.polygonView.clearPolygons();
                        viewHolder.polygonView.addPolygon(polygon);
                        viewHolder.rectImage.setVisibility(View.GONE);
                        viewHolder.polygonImage.setVisibility(View.VISIBLE);
                        viewHolder.polygonView.setVisibility(View.VISIBLE);
                        if (coverImage != null) {
                            viewHolder.polygonImage.setImageBitmap(coverImage);
                        } else {
                            viewHolder.polygonImage.setImageResource(R.mipmap.view_default);
                        }

                    } else {
                        viewHolder.rectImage.setVisibility(View.VISIBLE);
                        viewHolder.polygonImage.setVisibility(View.GONE);
                        viewHolder.polygonView.setVisibility(View.GONE);
                        float[] rect = toStreamRect(x1, y1, x2, y2);
                        viewHolder.rectImage.setRect(rect[0], rect[1], rect[2], rect[3], detection.getId());
                        if (coverImage != null) {
                            viewHolder.rectImage.setImageBitmap(coverImage);
                        } else {
                            viewHolder.rectImage.setImageResource(R.mipmap.view_default);
                        }
                    }


                    viewHolder.nameEdit.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.nameEdit.setVisibility(View.VISIBLE);

                    // In edit mode the row shows a check icon that follows isChecked. Otherwise
                    // the highlighted row gets the selected background and its name field takes
                    // focus with the cursor at the end, while the name fields of other rows are
                    // made non-focusable.
                    if (editing) {
                        viewHolder.selectedImage.setVisibility(View.VISIBLE);
                        if (detection.isChecked()) {
                            viewHolder.selectedImage.setImageResource(R.mipmap.detection_selected_img);
                        } else {
                            viewHolder.selectedImage.setImageResource(R.mipmap.detection_unselect_img);
                        }
                    } else {
                        viewHolder.selectedImage.setVisibility(View.GONE);
                        if (detection.isSelected()) {
                            viewHolder.mainLayout.setBackground(getResources().getDrawable(R.drawable.item_detection_selected_color));
                            viewHolder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (detectionNames.get(detection.getId()) != null) {
                                            viewHolderTmp.nameEdit.setSelection(detectionNames.get(detection.getId()).length());

                                        }
                                    }
                                }
                            });
                            viewHolder.nameEdit.setFocusable(true);
                            viewHolder.nameEdit.setFocusableInTouchMode(true);
                            viewHolder.nameEdit.requestFocus();
                        } else {
                            viewHolder.mainLayout.setBackground(getResources().getDrawable(R.drawable.item_his_round_white));
                            viewHolder.nameEdit.setVisibility(View.VISIBLE);
                            viewHolder.nameText.setVisibility(View.VISIBLE);
                            viewHolder.nameEdit.setFocusable(false);
                        }
                    }

                    // nameText is hidden on every bind, so the EditText is always the visible
                    // name.
                    viewHolder.nameText.setVisibility(View.GONE);
                    // Both the row and its name field send clicks to onDetectionClicked with this
                    // row's Detection.
                    viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDetectionClicked(detection);

                        }
                    });
                    viewHolder.nameEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDetectionClicked(detection);
                        }
                    });

                }
            }
            return reusedView;
        }

        /**
         * Closes open swipe rows, then refuses non-owners with a toast. In edit mode a click
         * toggles the area's check mark and updates the select-all icon. Otherwise it opens the
         * area's view for drawing and highlights its row. The list is re-sorted and redrawn either
         * way.
         */
        private void onDetectionClicked(Detection detection) {
            if (hasOpenSwipe()) {
                closeSwipeViews();

            }
            if (!device.isOwner()) {
                ToastUtils.show(LiveViewForTwoDetection.this, R.string.param_no_transfer, 0);
                return;
            } else {
                if (editing) {
                    detection.setChecked(!detection.isChecked());
                    updateSelectAllIcon();
                } else {
                    selectDetectionView(detection.getId());
                    selectDetectionById(currentViewIndex);
                }
                refreshDetections();
            }
        }
        /**
         * Holder for one list row. It extends RecyclerView.ViewHolder but is kept in the row's tag
         * by this ListView adapter, and is marked not recyclable.
         */
        class DetectionViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout mainLayout;
            private MyDrawRectView rectImage;
            private TextView nameText;
            private EditText nameEdit;
            private ImageView editImage;
            private ImageView selectedImage;
            private ImageView polygonImage;
            private DragPolygonView polygonView;

            public DetectionViewHolder(View view) {
                super(view);
                setIsRecyclable(false);
                mainLayout = (RelativeLayout) view.findViewById(R.id.detection_ll_main);
                rectImage = (MyDrawRectView) view.findViewById(R.id.detection_img);
                nameText = (TextView) view.findViewById(R.id.detection_txt);
                nameEdit = (EditText) view.findViewById(R.id.detection_edit);
                editImage = (ImageView) view.findViewById(R.id.detection_edit_img);
                selectedImage = (ImageView) view.findViewById(R.id.detection_selected_img);
                polygonImage = (ImageView) view.findViewById(R.id.polygon_img);
                polygonView = (DragPolygonView) view.findViewById(R.id.drag_polygon_view);
            }
        }
    }

    /**
     * Opens a UDP socket on a system-chosen port with a 100 ms receive timeout, so every receive
     * loop wakes at least ten times a second to re-check its exit flags. Returns null if the
     * socket cannot be created.
     */
    public DatagramSocket createSocket() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }
    /**
     * Adds a new area, for owners only, and refuses once three exist (size > 2). Outside grid
     * mode, restoreDetections creates the area in the first free slot with its view open for
     * drawing, edit mode is left, and the save button is shown.
     */
    @OnClick(R.id.detection_add_layout)
    void addDetection(){
        if (!this.device.isOwner()) {
            ToastUtils.show(LiveViewForTwoDetection.this, R.string.param_no_transfer, 0);
        } else {
            if (detections != null && detections.size() > 2){
                ToastUtils.show(LiveViewForTwoDetection.this, R.string.detection_add_max, 0);
            }else{
                if (!newFirmware) {
                    restoreDetections();
                    exitEditMode();
                    detectionSave.setVisibility(View.VISIBLE);
                    detectionEditImg.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Switches the list to multi-select deletion. An open area is closed and its highlight
     * cleared, the bottom bar shows the select-all and delete controls, and all six area views
     * stop accepting touches.
     */
    void enterEditMode() {
        editing = true;
        if (selectAll) {
            selectAll = false;
            clearSelection();
        }
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
        detectionAddLayout.setVisibility(View.GONE);
        detectionDeleteLayout.setVisibility(View.VISIBLE);
        detectionCutView1.setAllowDrawDetection(false);
        detectionCutView2.setAllowDrawDetection(false);
        detectionCutView3.setAllowDrawDetection(false);
        dragPolygonView1.setAllowDrawDetection(false);
        dragPolygonView2.setAllowDrawDetection(false);
        dragPolygonView3.setAllowDrawDetection(false);
    }
    /**
     * Back button bound by a numeric view id. Grid mode leaves the page at once. When edit mode is
     * on or an area is open, both are cancelled, empty areas are dropped by rebuildDetectionList,
     * and the save dialog offers to upload or leave. Otherwise landscape returns to portrait, and
     * portrait leaves the page.
     */
    @OnClick(R.id.btn_left)
    void backOnClick() {
        if(newFirmware){
            finishPage();
        }else{
            if (editing || selectAll) {
                editing = false;
                selectAll = false;
                exitEditMode();
                resetSelection();
                clearSelection();
                rebuildDetectionList();
                refreshDetections();
                showSaveDialog();
            } else {
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    finishPage();
                }
            }
        }
    }

    /**
     * Landscape back button. In grid mode an owner with unsaved grid changes is asked whether to
     * save, and anyone else leaves. In the other modes it only toggles the orientation.
     */
    @OnClick(R.id.full_back_layout)
    void backScreen() {
        if(newFirmware){
            if(gridTouched&&device.isOwner()){
                gridTouched=false;
                showSaveGridDialog();
            }else{
                finishPage();
            }
        }else{
            toggleOrientation();
        }
    }
    /**
     * Leaves multi-select mode and restores the normal bar, with the edit button visible and the
     * save button hidden. Check marks are left for resetSelection.
     */
    void exitEditMode() {
        editing = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Deletion needs an owner and an online device, where status 0 is treated as offline; it then
     * asks for confirmation.
     */
    @OnClick(R.id.detection_all_selected_layout)
    void deleteMoreDetection(){
        if (!this.device.isOwner()) {
            ToastUtils.show(this, R.string.param_no_transfer, 0);
        } else {
            if (device.getStatus() == 0) {
                ToastUtils.show(this, R.string.device_offline, 0);
            } else {
                confirmDelete();
            }

        }
    }
    /**
     * Swipe rows currently open. onSwipeOpened keeps at most one here, and onSwipeClosed removes
     * it.
     */
    private ArrayList<SwipeView> openSwipeViews = new ArrayList<SwipeView>();
    /**
     * Closes any other open row before recording this one, so only one row stays open.
     */
    @Override
    public void onSwipeOpened(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
            openSwipeViews.add(view);
        }
    }
    /**
     * Clear button bound by a numeric id; the owner check applies only in grid mode. It clears
     * every cell, turns the eraser off and uploads the empty grid with enable 0.
     */
    @OnClick(R.id.detection_delete_img)
    void goClearView(){
        if (!this.device.isOwner()&&newFirmware) {
            ToastUtils.show(this, R.string.param_no_set, 0);
        } else {
            detectionGrideView.clear();
            eraserOn=false;
            detectionGrideView.setEraser(false);
            detectionRraserImg.setBackground(getResources().getDrawable(R.mipmap.eraser_img));

            uploadGrid(0);
        }
    }

    /**
     * Entering edit mode needs an owner and an online device. The list is then redrawn to show
     * check marks.
     */
    @OnClick(R.id.activity_detection_edit)
    void goEditDetection(){
        if (!this.device.isOwner()) {
            ToastUtils.show(this, R.string.param_no_transfer, 0);
        } else {
            if (device.getStatus() == 0) {
                ToastUtils.show(this, R.string.device_offline, 0);
            } else {
                enterEditMode();
                refreshDetections();
            }
        }
    }
    @OnClick(R.id.detection_eraser_img)
    void goEraserView(){
        if (!this.device.isOwner()&&newFirmware) {
            ToastUtils.show(this, R.string.param_no_set, 0);
        } else {
            toggleEraser();

        }
    }

    /**
     * Inverts the grid selection through CutGrideView.reverse; only non-owners in grid mode are
     * refused.
     */
    @OnClick(R.id.detection_reverse_img)
    void goReverseView(){
        if (!this.device.isOwner()&&newFirmware) {
            ToastUtils.show(this, R.string.param_no_set, 0);
        } else {
            detectionGrideView.reverse();
        }
    }
    /**
     * In edit mode the save button only commits the local list, dropping empty areas and leaving
     * edit mode without uploading. Otherwise it asks whether to upload the areas.
     */
    @OnClick(R.id.activity_detection_save)
    void goSaveDetection(){
        if (!this.device.isOwner()) {
            ToastUtils.show(this, R.string.param_no_transfer, 0);
        } else {
            if (device.getStatus() == 0) {
                ToastUtils.show(this, R.string.device_offline, 0);
            } else {
                if (editing) {
                    rebuildDetectionList();
                    exitEditMode();
                    resetSelection();
                    refreshDetections();
                } else {
                    showSaveChoiceDialog();
                }
            }
        }
    }
    @OnClick(R.id.detection_selected_all_img)
    void goSelectView(){
        toggleSelectAll();

    }
    /**
     * Grid save uploads with enable 1; outside grid mode the button does nothing.
     */
    @OnClick(R.id.full_save_icon)
    void grideViewSave(){
        if (!this.device.isOwner()&&newFirmware) {
            ToastUtils.show(this, R.string.param_no_set, 0);
        } else {
            if(newFirmware){
                uploadGrid(1);
            }
        }
    }
    /**
     * Re-sorts the areas by id and redraws the list. detectionAdapter must already exist, which
     * setupDetectionList ensures outside grid mode.
     */
    public void refreshDetections() {
        Collections.sort(detections, (Detection o1, Detection o2) -> {
            return compareByIdOrder(o1,o2);
        });
        detectionAdapter.notifyDataSetChanged();

    }
    /**
     * Reacts to app broadcasts about this device: status updates, logout, ownership and name
     * changes, wake-up results, deletion, stream timing events and stop-loading. Broadcasts whose
     * extras name another serial are ignored.
     */
    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (intent.getAction().equals(DoorbellApplication.actionDeviceStatus)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                String cmdTag = intent.getStringExtra("cmd");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device dev = devices.get(i);
                        // Only the entry for this device's serial is applied; its status and mode
                        // are copied into the local Device.
                        if (dev.getSn().equals(device.getSn())) {
                            device.setStatus(dev.getStatus());
                            device.setMode(dev.getMode());
                            // When wasOnline is true, a status other than 1 closes the page unless
                            // staysOnWhenOffline holds for the oem. finishing keeps this to a
                            // single finish call.
                            if (wasOnline && !finishing && dev.getStatus() != 1
                                    && !DoorbellApplication.staysOnWhenOffline(device.getOem())) {
                                finishing = true;
                                finish();
                            }

                            // Only a device-heartbeat from a device whose status is not 0
                            // continues to the reconnect checks below.
                            if (dev.getStatus() == 0 || !"device-heartbeat".equals(cmdTag)) {
                                break;
                            }

                            // While reconnecting, more than 10 seconds without a heartbeat stops
                            // the stream with TYPE_STOP unless restartLocked holds. When not
                            // reconnecting, the same age check is scheduled 5 seconds later.
                            if (reconnecting) {
                                long elapsed = System.currentTimeMillis() - lastHeartbeatTime;
                                if (elapsed > 10000 && !restartLocked) {
                                    connected = false;
                                    stopStreaming(TYPE_STOP);
                                    DebugLog.logInfo(">>>:=","开始重新换新1");
                                }
                                break;
                            }

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long elapsed = System.currentTimeMillis() - lastHeartbeatTime;
                                    if (elapsed > 10000) {
                                        connected = false;
                                        stopStreaming(TYPE_STOP);
                                        DebugLog.logInfo(">>>:=","开始重新换新1");
                                    }
                                }
                            }, 5000);
                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.actionLogout.equals(intent.getAction())) {
                finish();
            } else if (DoorbellApplication.actionOwnerRemoved.equals(intent.getAction())) {
                device.setOwner(false);
            } else if (DoorbellApplication.actionDeviceRenamed.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            }

            if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")){

                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null && activity instanceof LiveViewForTwoDetection){
                    // The progress dialog is dismissed 3 seconds later whatever err_no is. With
                    // err_no 0 and this serial, the address, ports and peer key are stored, and
                    // streaming starts only when the ip is non-empty and all three ports are
                    // non-zero. -3 calls showMaxWatchDialog, and -4 reports the device busy and
                    // closes the stream.
                    int errno = intent.getIntExtra("err_no", 0);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                        }
                    },3000);
                    if (errno == 0){
                        ToastUtils.cancel();
                        String peer = intent.getStringExtra("peer");
                        if (device.getSn().equals(peer)){
                            String ss = intent.getStringExtra("ip");
                            deviceIp = ss;
                            deviceArea = intent.getStringExtra("area");
                            videoPort = intent.getIntExtra("video_port", 0);
                            audioPort = intent.getIntExtra("audio_port", 0);
                            speakPort=intent.getIntExtra("speak_port",0);
                            peerKey = intent.getStringExtra("pk");
                            if (!TextUtils.isEmpty(deviceIp) && videoPort != 0 && audioPort != 0&&speakPort!=0){
                                wakeupTime = System.currentTimeMillis() - startTime;
                                DebugLog.logInfo(">>>Time wakeup back=",""+wakeupTime);
                                startStreaming();
                            }
                        }
                    }else if (errno == -3){
                        showMaxWatchDialog();
                    }else if (errno == -4){
                        ToastUtils.show(LiveViewForTwoDetection.this,R.string.device_busy,Toast.LENGTH_LONG);
                        stopStreaming(TYPE_CLOSE);
                    }
                }
            }else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){
                String udid = intent.getStringExtra("udid");
                // Deletion of this device shows the removal dialog when this page is on top, and
                // otherwise finishes without a dialog.
                if (device.getSn().equals(udid)){
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity != null && activity instanceof LiveViewForTwoDetection){
                        showRemovedDialog(udid);
                    }else{
                        finish();
                    }
                }
            }else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")){
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)){
                    fastStreamTime = System.currentTimeMillis() - startTime;
                    DebugLog.logInfo(">>>Time fastStream=",""+fastStreamTime);
                    fastStreamStart = System.currentTimeMillis();
                }
            }else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")){
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)){
                    DebugLog.logInfo(">>>Time preview=",""+(System.currentTimeMillis() - startTime));
                    previewTime = System.currentTimeMillis() - startTime;
                }
            } else if (intent.getAction().equals(DoorbellApplication.actionStopLoading)) {
                mProgressBar.setVisibility(View.GONE);
                // Removing all callbacks also cancels pending reconnect checks and delayed dialog
                // dismissals posted on mainHandler.
                mainHandler.removeCallbacksAndMessages(null);
                ProgressDialogs.dismiss();
            }
        }
    }

    /**
     * Runnable that asks the device to wake up through DeviceCommands.
     */
    class WakeUpTask implements Runnable {
        @Override
        public void run() {
            DeviceCommands.sendWakeup(device.getSn());
        }
    }

    /**
     * Registers deviceReceiver for every action DeviceReceiver handles, as not exported on every
     * API level.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.actionDeviceStatus);
        filter.addAction(DoorbellApplication.actionLogout);
        filter.addAction(DoorbellApplication.actionOwnerRemoved);
        filter.addAction(DoorbellApplication.actionDeviceRenamed);
        filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        filter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
        filter.addAction(DoorbellApplication.actionStopLoading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceReceiver, filter, RECEIVER_NOT_EXPORTED);
        }else{
            ContextCompat.registerReceiver(this, deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    /**
     * Asked after leaving edit or drawing with back. The positive button, labelled cancel, leaves
     * without saving. The negative button, labelled OK, uploads first and then filters and redraws
     * the local list, so the upload sees the list before rebuildDetectionList drops empty areas.
     */
    void showSaveDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finishPage();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ProgressDialogs.show(LiveViewForTwoDetection.this, R.string.loading);
                saveDetectionsNow();
                rebuildDetectionList();
                exitEditMode();
                resetSelection();
                refreshDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Same choice for the grid: cancel leaves the page, and OK uploads with enable 1 and stays.
     */
    void showSaveGridDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finishPage();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ProgressDialogs.show(LiveViewForTwoDetection.this, R.string.loading);
                uploadGrid(1);
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * System back offers to save only when an owner has changed the grid. gridTouched is set only
     * in grid mode, so the other modes leave directly, without the edit-mode handling that
     * backOnClick does.
     */
    @Override
    public void onBackPressed() {

        if(gridTouched&&device.isOwner()){
            gridTouched=false;
            showSaveGridDialog();
        }else{
            finishPage();
        }

    }

    /**
     * Setup order matters. Window flags come before setContentView, and the Device from the intent
     * comes before the mode choice. computeScreenLayout runs before setupSurface because
     * setupSurface reads screenSize, and initDetectionViews runs last, after the mode is fixed.
     * With no firmware version both mode flags keep their false defaults, and rectangles are used.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        setContentView(R.layout.activity_live_view_for_detection);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
        }
        if (device.getCurrentFirmwareVer() != null) {
            if (DoorbellApplication.usesRectDetection(device.getOem())) {
                polygonMode = false;
                newFirmware = false;
            } else {
                // The version string loses its dots and is read as an integer, so 2.1.2 becomes
                // 212 and 2.0.5 becomes 205. Letters or inner spaces make Integer.valueOf throw
                // NumberFormatException.
                int version = Integer.valueOf(device.getCurrentFirmwareVer().trim().replace(".", ""));
                // Thresholds for this oem family: 212 and above use the grid, 202 and below use
                // rectangles, and 203 to 211 use polygons. The 205 family below works the same
                // way, with 203 and 204 giving polygons.
                if (DoorbellApplication.isGridFrom212Oem(device.getOem())) {
                    if (version >= 212) {
                        polygonMode = false;
                        newFirmware = true;
                        surfaceMain.setBackground(getResources().getDrawable(R.color.black_color));
                    } else if (version <= 202) {
                        polygonMode = false;
                        newFirmware = false;
                    } else {
                        polygonMode = true;
                        newFirmware = false;
                    }
                } else if (DoorbellApplication.isGridFrom205Oem(device.getOem())) {
                    if (version >= 205) {
                        polygonMode = false;
                        newFirmware = true;
                        surfaceMain.setBackground(getResources().getDrawable(R.color.black_color));
                    } else if (version <= 202) {
                        polygonMode = false;
                        newFirmware = false;
                    } else if (version > 202 && version < 205) {
                        polygonMode = true;
                        newFirmware = false;
                    }
                } else if (device.getMotionType() != 6 && device.getMotionType() != 4) {
                    if (version <= 202) {
                        polygonMode = false;
                        newFirmware = false;
                    } else if (version > 202 && version < 205) {
                        polygonMode = true;
                        newFirmware = false;
                    } else if (version >= 205) {
                        polygonMode = false;
                        newFirmware = true;
                        surfaceMain.setBackground(getResources().getDrawable(R.color.black_color));
                    }
                } else if (DoorbellApplication.supportsGridFrom200(device.getOem())) {
                    if (version >= 200) {
                        polygonMode = false;
                        newFirmware = true;
                        surfaceMain.setBackground(getResources().getDrawable(R.color.black_color));
                    } else {
                        polygonMode = true;
                        newFirmware = false;
                    }
                } else {
                    polygonMode = false;
                    newFirmware = true;
                    surfaceMain.setBackground(getResources().getDrawable(R.color.black_color));
                }
            }
        }
        computeScreenLayout();
        setupSurface();
        deviceReceiver = new DeviceReceiver();
        registerDeviceReceiver();
        if (device == null) {
            finish();
            return;
        }
        // The doorbell's wake-up answer (ACTION_DEVICE_STATE_WAKEUP) starts the stream.
        mainHandler.post(wakeUpTask);
        loadCover();
        if (!device.isOwner() && !newFirmware) {
            settingTips.setVisibility(View.VISIBLE);
        }
        // In grid mode the first drag marks unsaved changes. For non-owners it also disables
        // further touches and shows the permission toast.
        if (newFirmware) {
            detectionGrideView.setOnTouchMove(new CutGrideView.TouchMoveListener() {
                @Override
                public void onTouchMove() {
                    if (!gridTouched) {
                        gridTouched = true;
                    }
                    if (!device.isOwner()) {
                        detectionGrideView.setTouchEnabled(false);
                        long currentTimeMillis = System.currentTimeMillis();
                        // limit the "no permission" toast to once every 3 seconds
                        if (currentTimeMillis - lastWarnTime < 3000L) {
                            return;
                        }
                        ToastUtils.show(LiveViewForTwoDetection.this, R.string.param_no_transfer, 0);
                        lastWarnTime = System.currentTimeMillis();
                    }
                }
            });
        }
        mProgressBar.setVisibility(View.GONE);
        initDetectionViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate registers the receiver before its device check, so it is always registered here.
        unregisterReceiver(deviceReceiver);
        // Leaving ends the session, so an active preview is finished on the device.
        if (device != null) {
            stopStreaming(TYPE_NONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Handles a packet arriving over the P2P session; nothing happens without data and peerKey, or
     * when parsing fails. Types 95, 96, 100 and 105 increase keyEventCount, and type 100 sets
     * hasKeyFrame. If playing was true, it switches to stopPending, halts both sync senders and
     * sends one heartbeat on a new speak socket. Types 96, 100 and 105 count as video and 97, 101
     * and 103 as audio. The packet then goes to videoParser, and playing ends false.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] data, int len) throws IOException, JSONException {
        if (data == null || peerKey == null) {
            return;
        }
        MediaPacket p = MediaPacket.parse(data, peerKey);
        if (p == null) {
            return;
        }
        if (!hasKeyFrame && p.getType() == 100) {
            hasKeyFrame = true;
        }
        if ((p.getType() == 96 || p.getType() == 95) || p.getType() == 100 || p.getType() == 105) {
            keyEventCount++;
        }

        if (playing) {
            stopPending = true;
            playing = false;
            videoSyncRunning = false;
            audioSyncRunning = false;
            speakSocket = createSocket();

            long remoteCount = remoteVideoPackets;
            int localCount = videoPackets;
            long lastBytes = videoBytes;
            int surfaceDecodeCount = decodedFrameCount;

            sendHeartbeat(lastBytes, localCount, remoteCount - localCount, surfaceDecodeCount, surfaceDecodeCount, speakSocket, speakPort);

        }
        // speakSocketReady is set before the threads start, so later packets skip this block.
        if (!speakSocketReady) {
            speakSocketReady = true;
            speakSocket = createSocket();
            startRateReport(speakSocket, speakPort);
            if (!sessionInfoRunning) {
                startSessionInfo(speakSocket, speakPort);
            }
        }
        if (p.getType() == 96 || p.getType() == 100 || p.getType() == 105) {
            videoBytes += data.length;
            videoPackets++;

        } else if ((p.getType() == 97 || p.getType() == 101) || p.getType() == 103) {
            audioBytes += data.length;
            audioPackets++;
        } else if (p.getType() == 95 && p.getPayload() != null) {
            p.getPayload().size();
        }
        if (videoParser != null) {
            videoParser.feed(p);
        }
        playing = false;

    }

    @Override
    public void p2pConnected(String peer, boolean relay) {

    }

    @Override
    public void onSwipeClosed(SwipeView view) {
        openSwipeViews.remove(view);
    }
    @Override
    public void onSwipeMoved(SwipeView view) {
        if (!openSwipeViews.contains(view)) {
            closeSwipeViews();
        }
    }
    /**
     * true restores the system bars by clearing FLAG_FULLSCREEN and applying a fixed visibility
     * value. false hides the status bar in sticky immersive mode. Portrait passes true and
     * landscape passes false.
     */
    void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lays the page out again for the new orientation, then refits the SurfaceView to the last
     * known stream size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
        adjustSurfaceSize(streamWidth, streamHeight);
    }

    /**
     * Landscape shows the floating back and save controls, hides the title and sizes the play
     * area. In grid mode it takes the precomputed grid size, centred in the parent. Otherwise it
     * becomes a 16:9 box screenSize[0] tall with a centring left margin. Portrait restores the
     * title and a full-width 16:9 area below info_views. The sizing is posted until after layout.
     */
    private void applyOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBackLayout.setVisibility(View.VISIBLE);
            fullSaveLayout.setVisibility(View.VISIBLE);
            setFullScreen(false);
            portraitMode = false;
            mTitleViews.setVisibility(View.GONE);
            if(newFirmware){
                fullDelete.setVisibility(View.GONE);
                detectionEditLayout.setVisibility(View.GONE);
                mPlayViews.post(new Runnable() {
                    @Override
                    public void run() {
                        // These locals shadow the viewWidth and viewHeight fields and do not
                        // change them, so coordinate scaling keeps the sizes measured in
                        // setupSurface.
                        int viewWidth = gridHeight;
                        int viewHeight = gridWidth;
                        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                        surfaceParams.height = viewWidth;
                        surfaceParams.width = viewHeight;
                        surfaceParams.leftMargin =  gridLeftMargin;
                        surfaceParams.removeRule(RelativeLayout.BELOW);
                        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        surfaceParams.topMargin=0;
                        surfaceParams.bottomMargin=0;
                        mPlayViews.setLayoutParams(surfaceParams);

                    }
                });
                detectionGrideView.setVisibility(View.VISIBLE);
                detection_portrait_layout.setVisibility(View.GONE);
                mTitleViews.setVisibility(View.GONE);
            }else{
                fullDelete.setVisibility(View.VISIBLE);
                detectionEditLayout.setVisibility(View.VISIBLE);
                mPlayViews.post(new Runnable() {
                    @Override
                    public void run() {
                        // For a 1080 by 2400 screen size, the box is 1920 wide and 1080 tall, with
                        // a left margin of (2400 - 1920) / 2 = 240.
                        int w = screenSize[0];
                        int h = w * 16 / 9;
                        int m = (screenSize[1] - h) / 2;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                        params.height = w;
                        params.width = h;
                        params.leftMargin = m;
                        mPlayViews.setLayoutParams(params);
                    }
                });
            }
        } else {
            ToastUtils.restoreScreen(this);
            fullBackLayout.setVisibility(View.GONE);
            fullSaveLayout.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            setFullScreen(true);
            portraitMode = true;
            mTitleViews.setVisibility(View.VISIBLE);
            mPlayViews.post(new Runnable() {
                @Override
                public void run() {
                    int w = screenSize[0];
                    int h = w * 9 / 16;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    params.height = h;
                    params.width = w;
                    params.leftMargin = 0;
                    params.addRule(RelativeLayout.BELOW, R.id.info_views);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayViews.setLayoutParams(params);
                }
            });
            if(newFirmware){
                mTitleViews.setVisibility(View.VISIBLE);
                detection_portrait_layout.setVisibility(View.VISIBLE);
                detectionGrideView.setVisibility(View.GONE);
            }


        }

    }
    /**
     * Flips selectAll, updates its icon, and sets every area's check mark to the new value before
     * redrawing.
     */
    private void toggleSelectAll() {
        if (selectAll) {
            selectAll = false;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        } else {
            selectAll = true;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        }
        if (detections != null && detections.size() > 0) {
            for (Detection item : detections) {
                item.setChecked(selectAll);
            }
        }
        refreshDetections();
    }

    /**
     * Stores the stream size and fits the SurfaceView inside the window while keeping the stream's
     * aspect ratio; a size whose product is 1 or less is ignored. The window sides are swapped
     * when they disagree with the reported orientation. For a 1080 by 2400 portrait window and a
     * 1280 by 720 stream, 0.45 < 1.78, so the view becomes 1080 by 607. The holder's buffer is
     * fixed to the stream size, so the view scales the decoder output.
     */
    private void adjustSurfaceSize(int videoWidth, int videoHeight) {
        streamWidth = videoWidth;
        streamHeight = videoHeight;
        if (videoWidth * videoHeight <= 1) return;
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((windowWidth > windowHeight && isPortrait) || (windowWidth < windowHeight && !isPortrait)) {
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        float videoRatio = (float) streamWidth / streamHeight;
        float windowRatio = windowWidth / (float) windowHeight;
        int targetHeight;
        int targetWidth;
        if (windowRatio < videoRatio) {
            targetHeight = (int) (windowWidth / videoRatio);
            targetWidth = windowWidth;
        } else {
            targetHeight = windowHeight;
            targetWidth = (int) (windowHeight * videoRatio);
        }
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(streamWidth, streamHeight);
        }

        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();

    }
    /**
     * Rebuilds detectionNames by area id, so names stay with their areas when the new one sorts
     * ahead of them, then creates an area in the lowest free slot among
     * 1 to 3. Only that view is opened for drawing, and its current rectangle or eight points are
     * copied into a new unchecked Detection. With all three slots used, it returns without
     * changing anything further. For example, with areas 1 and 3 present, slot 2 is opened and its
     * view's current shape becomes the new area 2.
     */
    private void restoreDetections() {
        detectionNames = new HashMap<Integer, String>();
        boolean has1 = false;
        boolean has2 = false;
        boolean has3 = false;
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.getId() == 1) {
                    has1 = true;
                    detectionNames.put(detection.getId(),detection.getName());

                } else if (detection.getId() == 2) {
                    has2 = true;
                    detectionNames.put(detection.getId(),detection.getName());
                } else if (detection.getId() == 3) {
                    has3 = true;
                    detectionNames.put(detection.getId(),detection.getName());
                }else{
                    detectionNames.put(detection.getId(),"");
                }
            }
        }

        if (!polygonMode) {
            if (!has1) {
                currentViewIndex = 1;
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
                cutArr = detectionCutView1.getCutArr();
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(1);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detections.add(detection);
                }

            } else if (!has2) {
                currentViewIndex = 2;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
                cutArr = detectionCutView2.getCutArr();
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(2);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detections.add(detection);
                }
            } else if (!has3) {
                currentViewIndex = 3;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
                cutArr = detectionCutView3.getCutArr();
                if (cutArr != null) {
                    float x1 = cutArr[0];
                    float y1 = cutArr[1];
                    float x2 = cutArr[2];
                    float y2 = cutArr[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(3);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detections.add(detection);
                }
            } else {
                return;
            }
        } else {
            PointF[] points = null;
            if (!has1) {
                currentViewIndex = 1;
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    DragPolygonView.Polygon polygon = polygons.get(0);
                    points = polygon.getPoints();
                }
            } else if (!has2) {
                currentViewIndex = 2;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    DragPolygonView.Polygon polygon = polygons.get(0);
                    points = polygon.getPoints();
                }
            } else if (!has3) {
                currentViewIndex = 3;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
                List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                if (polygons != null && polygons.size() > 0) {
                    DragPolygonView.Polygon polygon = polygons.get(0);
                    points = polygon.getPoints();
                }
            } else {
                return;
            }
            // A polygon area is added only when its view holds exactly eight points; its id is the
            // slot chosen above.
            if (points != null && points.length == 8) {
                float x1 = points[0].x;
                float y1 = points[0].y;

                float x2 = points[1].x;
                float y2 = points[1].y;

                float x3 = points[2].x;
                float y3 = points[2].y;

                float x4 = points[3].x;
                float y4 = points[3].y;

                float x5 = points[4].x;
                float y5 = points[4].y;

                float x6 = points[5].x;
                float y6 = points[5].y;

                float x7 = points[6].x;
                float y7 = points[6].y;

                float x8 = points[7].x;
                float y8 = points[7].y;

                Detection detection = new Detection();
                detection.setChecked(false);
                detection.setPolygon(true);
                detection.setId(currentViewIndex);
                detection.setX1(x1);
                detection.setY1(y1);
                detection.setX2(x2);
                detection.setY2(y2);

                detection.setX3(x3);
                detection.setY3(y3);

                detection.setX4(x4);
                detection.setY4(y4);

                detection.setX5(x5);
                detection.setY5(y5);

                detection.setX6(x6);
                detection.setY6(y6);

                detection.setX7(x7);
                detection.setY7(y7);

                detection.setX8(x8);
                detection.setY8(y8);
                detections.add(detection);
            }
        }
        refreshDetections();
    }
    /**
     * Dialog for the save button. Cancel keeps editing; OK uploads the areas, then drops empty
     * ones from the local list, leaves edit mode, clears the marks and redraws.
     */
    void showSaveChoiceDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ProgressDialogs.show(LiveViewForTwoDetection.this, R.string.loading);
                saveDetectionsNow();
                rebuildDetectionList();
                exitEditMode();
                resetSelection();
                refreshDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Starts a thread that sends an audio sync packet (from = 2) every 2 seconds while
     * audioSyncRunning and playing hold; any send or JSON error ends the thread. audioSyncRunning
     * is set before the thread starts, so the caller's check skips a second start.
     */
    public void startAudioSync(final int port1, DatagramSocket socket) {
        audioSyncRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (audioSyncRunning && playing) {
                        sendSyncPacket(port1, socket, 2);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                } catch (IOException exception) {
                    exception.printStackTrace();
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        .start();
    }



    /**
     * Video counterpart of startAudioSync, using from = 1. p2pReceiveDataCall clears
     * videoSyncRunning to stop it.
     */
    public void startVideoSync(final int port1, DatagramSocket socket) {
        videoSyncRunning = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (videoSyncRunning && playing) {
                        sendSyncPacket(port1, socket, 1);
                        Thread.sleep(2000);
                    }

                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                } catch (IOException exception) {
                    exception.printStackTrace();
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        .start();
    }

    /**
     * Removes every checked area, hiding both its rectangle and polygon views, and rebuilds
     * detectionNames by id from the kept areas. It then leaves edit mode, redraws and uploads, so
     * the removed ids go out as empty entries. For example, deleting area 2 from 1, 2, 3 leaves
     * rows 0 and 1 holding areas 1 and 3 with their names. An empty list does nothing.
     */
    void deleteCheckedDetections() {
        List<Detection> newDetections = new ArrayList<Detection>();
        detectionNames = new HashMap<Integer, String>();
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.isChecked()) {
                    int id = detection.getId();
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                        dragPolygonView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                        dragPolygonView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                        dragPolygonView3.setVisibility(View.GONE);
                    }
                } else {
                    newDetections.add(detection);
                    detectionNames.put(detection.getId(),detection.getName());
                }

            }
            if (newDetections.size() > 0) {
                for (Detection detection : newDetections) {
                    if (detection.isChecked()) {
                        detection.setSelected(false);
                    }
                }
            }
            detections = newDetections;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
            exitEditMode();
            refreshDetections();
            ProgressDialogs.show(this, R.string.loading);
            uploadDetections();

        }
    }

    /**
     * Asks before deleting the checked areas. OK runs deleteCheckedDetections, and cancel only
     * closes the dialog.
     */
    void confirmDelete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                deleteCheckedDetections();

            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Waits for the worker loops, releases the video parser and talk socket, and then hands `state` to
     * the main thread.
     */
    class StopWorkThread extends Thread {

        final LiveViewForTwoDetection activity;
        /**
         * This value is interpreted by StateChangeRunnable. There, 5 means reconnect, 2 or 4 means
         * finish, and anything else shows the background.
         */
        final int state;

        StopWorkThread(LiveViewForTwoDetection activity, int state) {
            super();
            this.activity = activity;
            this.state = state;
        }

        @Override
        public void run() {
            // The loop exits as soon as any single flag below reads false, not once all of them do.
            // Until then it busy-waits with no sleep.
            boolean flag = true;
            // Spin while every worker flag is still set
            do {
                if (!flag) {
                    break;
                }
                if (!activity.mediaThreadRunning || !activity.initThreadRunning || !activity.videoKcpRunning || !activity.decoderRunning ||
                        !activity.audioKcpRunning || !activity.outputThreadRunning || !activity.rateThreadRunning || !activity.keepAliveAlive ||
                        !activity.recordThreadRunning || !activity.sessionInfoRunning)
                    flag = false;
            } while (true);

            DebugLog.logInfo("VVV", "stopWork: flag=1");

            DebugLog.logInfo("VVV", "stopWork: flag=2");

            // Fields are read into locals so each null check and the call after it use the same
            // object.
            StreamParser videoParser = activity.videoParser;
            if (videoParser != null) {
                videoParser.stop();
            }

            DebugLog.logInfo("VVV", "stopWork: flag=4");

            DatagramSocket speakSocket = activity.speakSocket;
            if (speakSocket != null) {
                speakSocket.close();
            }

            DebugLog.logInfo("VVV", "stopWork: flag=5");

            // The UI changes must run on the main thread, so the result is posted through the screen's
            // handler.
            activity.mainHandler.post(new StateChangeRunnable(this));

        }
    }

    class StateChangeRunnable
            implements Runnable {
        final StopWorkThread stopWork;

        StateChangeRunnable(StopWorkThread stopWork) {
            this.stopWork = stopWork;
        }

        @Override
        public void run() {
            // State 5 reconnects, so the loading indicator stays visible. Every other state dismisses
            // it.
            if (stopWork.state != 5) {
                LoadingHelper.dismissDialog();
            }
            // States 2 and 4 close the screen. State 1 and any unlisted state both show the
            // placeholder background.
            if (stopWork.state == 2 || stopWork.state == 4) {
                stopWork.activity.finish();
            } else if (stopWork.state == 1) {
                stopWork.activity.mPlayBackground.setVisibility(View.VISIBLE);
            } else if (stopWork.state == 5) {
                // Reconnect to the same device
                DeviceCommands.sendWakeup(stopWork.activity.device.getSn());
                // The listener is registered before the disconnect and connect calls, so connection
                // events from those calls reach the screen.
                P2PSession.getInstance(stopWork.activity).addListener(stopWork.activity);
                // The session drops the old peer link before opening a new one to the same serial
                // number.
                P2PSession.getInstance(stopWork.activity).disconnectToPeer(stopWork.activity.device.getSn());
                P2PSession.getInstance(stopWork.activity).connectToPeer(stopWork.activity.device.getSn());
            } else {
                stopWork.activity.mPlayBackground.setVisibility(View.VISIBLE);
            }
        }
    }
}
