/*
 * Shows a doorbell's live stream and lets the owner edit up to three rectangular detection zones
 * drawn over it. Zones arrive from the server in a 640x360 reference frame. They are scaled to the
 * 16:9 player view, drawn by three CutTopView overlays and listed by an adapter over the shared
 * detections list, and on save they are converted back to the reference frame. For streaming, a
 * wakeup broadcast supplies ip, ports and key, and UDP or P2P packets are parsed into MediaPacket
 * objects and fed to a StreamParser. The parser's video frames are queued under frameLock for a
 * decode thread that renders through MediaCodec onto the SurfaceView surface. The receive, sync,
 * heartbeat, status and keep-alive threads share the isStreaming and isP2pConnected flags, and
 * each loop also ends once ActivityStack's top activity is no longer this class.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements P2PSession.P2PClientCall so P2P media can replace the UDP stream, and
 * SwipeView.SwipeListener so that at most one swipe row stays open in the detection list.
 */
public class LiveViewForTwoDetectionBak extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener {

    @BindView(R.id.play_surface_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.play_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.progressbar_views)
    RelativeLayout mProgressBar;
    @BindView(R.id.play_default)
    ImageView mPlayBackground;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.title_view)
    RelativeLayout mTitleViews;
    @BindView(R.id.setting_tips)
    TextView settingTips;

    @BindView(R.id.activity_detection_save)
    ImageView detectionSave;
    @BindView(R.id.activity_detection_edit)
    ImageView detectionEditImg;
    @BindView(R.id.detection_all_selected_layout)
    RelativeLayout detectionDeleteLayout;
    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;
    @BindView(R.id.detection_selected_all_img)
    ImageView detectionSeletecedAllImg;
    @BindView(R.id.detection_name_edit_layout)
    RelativeLayout detectionEditLayout;
    @BindView(R.id.rv_detection)
    ListView detectionListView;

    @BindView(R.id.id_detection_name_edit)
    EditText detectionEdit;


    @BindView(R.id.full_back_icon)
    ImageView fullBack;
    @BindView(R.id.full_save_icon)
    ImageView fullSave;
    @BindView(R.id.full_delete_icon)
    ImageView fullDelete;

    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;
    /**
     * Screen width read in onCreate; the landscape and portrait layouts use screenSize instead.
     */
    int screenWidth;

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



    /**
     * Timing marks measured from openTime or fastStreamStart; they are written to the debug log
     * and do not affect control flow.
     */
    long fastStreamStart;
    long firstFrameTime;
    long lastHeartbeatTime;
    /**
     * Empty until setupScreenLayout fills it with the screen width and height, so anything that
     * indexes it must run after onCreate has called that method.
     */
    int[] screenSize = new int[]{};
    /**
     * Boxed flag that gates startConnection; the device-heartbeat branches of the receiver set it
     * back to FALSE before a retry stop.
     */
    Boolean isReconnecting = Boolean.FALSE;

    AlertDialog watchLimitDialog;
    AlertDialog removeDeviceDialog;
    StreamParser parser;
    DeviceStateReceiver deviceReceiver;
    MediaCodec decoder;


    private final int ZONE_1 = 1;
    private final int ZONE_2 = 2;

    final String logTag = "VVV";
    final String sessionTag = ">>>:RDSession:";
    Handler handler = new Handler();


    Surface surface;
    private ConcurrentLinkedQueue<byte[]> pendingPackets = new ConcurrentLinkedQueue<byte[]>();

    /**
     * Remote endpoint and stream ports, filled from the extras of the wakeup broadcast;
     * deviceAddress is resolved from ip in startConnection.
     */
    InetAddress deviceAddress;
    String ip;
    String area;
    int videoPort;
    int audioPort;

    /**
     * speakSocket carries heartbeats and status replies, while videoSocket and audioSocket are
     * created inside their receive threads so that socket setup stays off the main thread.
     */
    DatagramSocket speakSocket;
    DatagramSocket videoSocket;
    DatagramSocket audioSocket;

    /**
     * isStreaming means the UDP path is active and isP2pConnected means P2P data has taken over;
     * every worker loop keeps running while either one holds.
     */
    boolean isStreaming = false;
    boolean isP2pConnected = false;
    boolean isVideoReceiving = false;
    boolean isAudioReceiving = false;

    long previewTime;
    long wakeupTime;
    long fastStreamTime;

    boolean isTalking = false;
    boolean isMuted = false;
    int localPort = 12200;

    /**
     * KCP sessions exist only in DoorbellApplication.useKcp; in that mode raw datagrams go
     * through them before they are parsed.
     */
    KcpSession audioSession;


    KcpSession videoSession;

    Thread audioThread;
    Thread videoThread;


    Thread timerThread;
    Thread heartbeatThread;

    private SurfaceHolder surfaceHolder;
    /**
     * Per-stream key from the wakeup extra "pk", passed to every MediaPacket.parse call; P2P data
     * is ignored while it is null.
     */
    String key;

    /**
     * Starts the audio receive thread for the given port. Each datagram is copied out of the
     * reused buffer and either pushed into the KCP session (KCP mode) or parsed directly and fed
     * to the parser. The loop ends when streaming stops or this activity leaves the top of
     * ActivityStack, and then the socket is closed.
     */
    private void startAudio(final int port){
        isAudioReceiving = true;

        // In KCP mode, KCP output is sent back to the device on the same port, and reassembled
        // data comes back through onData to be parsed with the stream key.
        if (DoorbellApplication.useKcp) {
            audioSession = new KcpSession(device.getSn(), new KcpSession.KcpListener() {

                public void onOutput(byte[] data, int size) {
                    if (isStreaming) {
                        try {
                            DatagramPacket heartbeatPacket = new DatagramPacket(data, data.length, deviceAddress, port);
                            audioSocket.send(heartbeatPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onData(String peer, byte[] data, int size) {

                    if (data == null || data.length < 1) return;
                    if (isStreaming) {
                        MediaPacket mediaPacket = MediaPacket.parse(data, key);
                        if (mediaPacket != null) {
                            // Audio packets reach the parser only while isParsing holds;
                            // stopStreaming clears it.
                            if (isParsing) parser.feed(mediaPacket);
                        }
                    }
                }


            });
        }

        audioThread = new Thread(){
            @Override
            public void run() {
                // The socket has a 100 ms receive timeout, so the loop below wakes at least ten
                // times a second to recheck its flags.
                audioSocket = createUdpSocket();
                audioBytes = 0;
                audioPackets = 0;
                byte[] recvBuff = new byte[1600];

                while (isStreaming && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                    try {
                        long currentTime = System.currentTimeMillis();
                        // startAudioSync sets isSyncingAudio at once, so only the first pass
                        // starts the repeating sync sender; a P2P switch clears the flag and ends
                        // that sender.
                        if (!isSyncingAudio) {
                            startAudioSync(port, audioSocket);
                        }
                        DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length, deviceAddress, port);
                        // A timeout throws an IOException that the catch below turns into another
                        // loop pass, which is how stopping isStreaming ends this thread promptly.
                        audioSocket.receive(recvPacket);

                        int recvLength = recvPacket.getLength();
                        byte[] recvBytes = recvPacket.getData();
                        if (recvBytes != null) {
                            // recvBuff is reused for every receive, so the datagram is copied to
                            // an array of exactly recvLength bytes before it is handed to the
                            // session or the parser.
                            byte[] packetData = new byte[recvLength];
                            System.arraycopy(recvBytes, 0, packetData, 0, recvLength);

                            if (DoorbellApplication.useKcp){
                                audioSession.input(packetData, recvLength);
                                audioBytes += recvLength;
                                audioPackets++;
                            }else {
                                // Outside KCP mode, a datagram is parsed only when its first
                                // byte is -128, and packets and bytes are counted only when
                                // parsing succeeds.
                                if (recvBytes[0] == -128) {
                                    MediaPacket mediaPacket = MediaPacket.parse(packetData, key);
                                    if (mediaPacket != null) {
                                        audioPackets++;
                                        audioBytes += recvLength;
                                        if (isParsing) parser.feed(mediaPacket);
                                    }
                                }
                            }
                        }

                    } catch (IOException e) {
                        continue;
                    }
                }

                // Cleanup runs once the loop ends: the KCP session reference is dropped and the
                // socket closed, so a later startAudio builds new ones.
                isAudioReceiving = false;
                if (audioSession != null) {
                    audioSession = null;
                }
                if (audioSocket != null) {
                    audioSocket.close();
                }
            }
        };
        audioThread.start();
    }

    /**
     * Starts the video receive thread. Besides receiving like startAudio, it opens the speak
     * socket with its heartbeat and status threads and starts the keep-alive timer, each once per
     * session, and it records whether a frame of type 100 has arrived.
     */
    private void startVideo(final int port){

        isVideoReceiving = true;
        if (DoorbellApplication.useKcp) {
            videoSession = new KcpSession(device.getSn(),new KcpSession.KcpListener() {

                public void onOutput(byte[] data, int size) {
                    if (isStreaming) {
                        try {
                            DatagramPacket heartbeatPacket = new DatagramPacket(data, data.length, deviceAddress, port);
                            videoSocket.send(heartbeatPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onData(String peer, byte[] data, int size) {

                    if (data == null || data.length < 1) return;
                    if (isStreaming) {
                        MediaPacket mediaPacket = MediaPacket.parse(data, key);
                        if (mediaPacket != null) {
                            // isKeyFrameReceived flips to true on the first packet of type 100 and
                            // is never reset in this class.
                            if (!isKeyFrameReceived) {
                                if (mediaPacket.getType() == 100) {
                                    isKeyFrameReceived = true;
                                }
                            }
                            parser.feed(mediaPacket);
                        }
                    }
                }

            });

        }


        videoThread = new Thread(){
            @Override
            public void run() {
                    videoSocket = createUdpSocket();
                    // startHeartbeatThread sets isSpeakSocketOpen, and stopStreaming clears it, so
                    // the speak socket and its two threads are created once per streaming session.
                    if (!isSpeakSocketOpen) {
                        speakSocket = createUdpSocket();
                        startHeartbeatThread(speakSocket, speakPort);
                        startStatusReceiver(speakSocket, speakPort);
                    }
                    if (!isTimerStarted) {
                        startKeepAliveTimer();
                    }
                    // Counters are reset per session; the heartbeat compares videoPackets against
                    // the device-reported remoteVideoPackets to report misses.
                    videoStartTime = 0;
                    videoBytes = 0;
                    videoPackets = 0;
                    byte[] recvBuff = new byte[1600];
                    while (isStreaming && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                        try {
                            long currentTime = System.currentTimeMillis();
                            if (!isSyncingVideo) {
                                startVideoSync(port, videoSocket);
                            }
                            // videoStartTime marks the first loop pass and is not used for any
                            // computation in this class.
                            if (videoStartTime == 0) {
                                videoStartTime = System.currentTimeMillis();
                            }
                            DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length, deviceAddress, port);
                            videoSocket.receive(recvPacket);
                            int recvLength = recvPacket.getLength();
                            byte[] recvBytes = recvPacket.getData();
                            if (recvBytes != null) {
                                byte[] packetData = new byte[recvLength];
                                System.arraycopy(recvBytes, 0, packetData, 0, recvLength);
                                if (DoorbellApplication.useKcp){
                                    videoSession.input(packetData, recvLength);
                                    videoBytes += recvLength;
                                    videoPackets++;
                                }else {
                                    // Same first-byte filter as audio; here packets and bytes are
                                    // counted after the parser has been fed.
                                    if (packetData[0] == -128) {
                                        MediaPacket mediaPacket = MediaPacket.parse(packetData, key);
                                        if (mediaPacket != null) {
                                            if (!isKeyFrameReceived) {
                                                if (mediaPacket.getType() == 100) {
                                                    isKeyFrameReceived = true;
                                                }
                                            }
                                            parser.feed(mediaPacket);
                                            videoBytes += recvLength;
                                            videoPackets++;
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // After the loop the session reference is dropped and the socket closed,
                    // mirroring the audio thread.
                    isVideoReceiving = false;
                    if (videoSession != null) {
                        videoSession = null;
                    }
                    if (videoSocket != null) {
                        videoSocket.close();
                    }
            }
        };
        videoThread.start();
    }

    /**
     * Clearing isPlaying ends the decode loop, whose condition requires it, before the activity
     * finishes 220 ms later.
     */
    private void exitWithDelay() {
        this.isPlaying = false;
        this.mProgressBar.setVisibility(View.GONE);

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 220);
    }


    /**
     * Shows the device name and the cached cover frame for this device serial. The cache file
     * starts with the bytes of "LiveHome", which are skipped: with an 8-byte header and a
     * 10,008-byte file, bytes 8 to 10,007 are decoded. A bitmap that fails to decode leaves the
     * current image; a missing file shows the default. Any decode exception is swallowed.
     */
    private void loadCoverImage() {
        this.mTitle.setText(this.device.getName());

        String coverPath = AppUtils.getCachePath(this) + ApiUrls.liveViewCoverPath
                + this.device.getSn() + ".livehome";
        File coverFile = new File(coverPath);
        if (coverFile.exists()) {
            byte[] fileBytes = AppUtils.readFileBytes(coverPath);
            byte[] headerBytes = "LiveHome".getBytes();
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, headerBytes.length, fileBytes.length - headerBytes.length);
                if (bitmap == null) {
                    return;
                }
                // coverBitmap is also drawn behind each zone thumbnail in the adapter, so it must
                // be set before the list binds rows.
                coverBitmap = bitmap;
                mPlayBackground.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.view_default);
        }
    }

    /**
     * Syncs the three overlays with the detections list: ids 1 to 3 pick an overlay, a rectangle
     * with any coordinate above zero is applied and shown, an all-zero rectangle hides the
     * overlay, and other ids are ignored.
     */
    private void updateDetectionViews() {

        if (detections!=null&&detections.size()>0) {
            for (Detection item : detections) {
                int id = item.getId();
                float x1 = item.getX1();
                float y1 = item.getY1();
                float x2 = item.getX2();
                float y2 = item.getY2();

                if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                    if (id == 1) {
                        detectionCutView1.setCutRect(x1, y1, x2, y2);
                        detectionCutView1.setVisibility(View.VISIBLE);
                    } else if (id == 2) {
                        detectionCutView2.setCutRect(x1, y1, x2, y2);
                        detectionCutView2.setVisibility(View.VISIBLE);
                    } else if (id == 3) {
                        detectionCutView3.setCutRect(x1, y1, x2, y2);
                        detectionCutView3.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Last known video size; onConfigurationChanged passes these to fitSurfaceToVideo, so they are
     * the defaults until something else changes them.
     */
    int videoWidth = 1280;
    int videoHeight = 720;





    /**
     * stopStreaming skips the finishPreview command for these two reasons, which lets a switch or
     * a retry stop locally without ending the device preview.
     */
    private final int REASON_SWITCH = 4;
    private final int REASON_RETRY = 5;
    int margin;

    /**
     * Set by startVideoSync and startAudioSync and cleared by the P2P switch; the receive loops
     * read them to decide whether a sync sender is already running.
     */
    boolean isSyncingVideo;
    boolean isSyncingAudio;

    boolean isStarted;

    /**
     * inBackground decides whether a stale heartbeat triggers a retry at once or after a 5 s
     * recheck in the receiver.
     */
    private boolean inBackground;
    /**
     * When true, a device-state broadcast reporting a status other than 1 finishes the activity
     * (unless the OEM check excludes the device).
     */
    boolean needsExit;


    /**
     * Puts one zone in drawing mode: its overlay is shown and made drawable, the other two are
     * hidden and locked. isSelectingAll is set here too, and backOnClick reads it as a sign of
     * unsaved zone work. Ids other than 1 to 3 leave the overlays unchanged, but the save button
     * still appears.
     */
    private void selectZone(int zone) {
        isSelectingAll = true;
        selectedZone = zone;
        if (this.selectedZone == ZONE_1) {
            this.detectionCutView1.setVisibility(View.VISIBLE);
            this.detectionCutView2.setVisibility(View.GONE);
            this.detectionCutView3.setVisibility(View.GONE);

            this.detectionCutView1.setAllowDrawDetection(true);
            this.detectionCutView2.setAllowDrawDetection(false);
            this.detectionCutView3.setAllowDrawDetection(false);

        } else if (this.selectedZone == ZONE_2) {
            this.detectionCutView1.setVisibility(View.GONE);
            this.detectionCutView2.setVisibility(View.VISIBLE);
            this.detectionCutView3.setVisibility(View.GONE);

            this.detectionCutView1.setAllowDrawDetection(false);
            this.detectionCutView2.setAllowDrawDetection(true);
            this.detectionCutView3.setAllowDrawDetection(false);
        } else if (this.selectedZone == 3) {
            this.detectionCutView1.setVisibility(View.GONE);
            this.detectionCutView2.setVisibility(View.GONE);
            this.detectionCutView3.setVisibility(View.VISIBLE);

            this.detectionCutView1.setAllowDrawDetection(false);
            this.detectionCutView2.setAllowDrawDetection(false);
            this.detectionCutView3.setAllowDrawDetection(true);
        }

        // Swaps the edit icon for the save icon, so the user can commit the drawn zone through
        // goSaveDetection.
        this.detectionSave.setVisibility(View.VISIBLE);
        this.detectionEditImg.setVisibility(View.GONE);

    }

    /**
     * Called from the decode thread when the output format changes; UI work is posted to the main
     * thread, and the cover image is hidden 5 ms after the progress bar.
     */
    private void hideProgressAndCover() {
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        mPlayBackground.setVisibility(View.GONE);
                    }
                }, 5);
            }
        });
    }

    /**
     * Flips between the two requested orientations; anything other than landscape counts as
     * portrait, so the first call from an unspecified orientation forces landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Shared list of zones in player-view coordinates; the adapter, the overlays and the save path
     * all read this field directly, so replacing it (as deleteCheckedDetections does) is seen
     * everywhere.
     */
    List<Detection> detections = new ArrayList<>();


    /**
     * Maps a rectangle from player-view pixels to thumbnail pixels by the ratios
     * thumbWidth/viewWidth and thumbHeight/viewHeight. Example: a 1080x607 view and a 270x152
     * thumbnail turn x1 = 540 into 135 and y1 = 303 into about 75.9. Both view sizes must be
     * nonzero, which setupSurface ensures before the list is filled.
     */
    private float[] scaleToView(float x1, float y1, float x2, float y2) {
        float thumbW = this.thumbWidth;
        float viewW = this.viewWidth;
        float thumbH = this.thumbHeight;
        float viewH = this.viewHeight;
        return new float[]{thumbW * x1 / viewW, thumbH * y1 / viewH, thumbW * x2 / viewW, thumbH * y2 / viewH};
    }

    /**
     * Converts player-view pixels back to the 640x360 reference frame used by the server. Example:
     * on a 1080x607 view, the point (540, 303.5) becomes (320, 180).
     */
    private float[] scaleToReference(float x1, float y1, float x2, float y2) {
        float viewW = this.viewWidth;
        float viewH = this.viewHeight;
        return new float[]{640 * x1 / viewW, 360 * y1 / viewH, 640 * x2 / viewW, 360 * y2 / viewH};
    }

    /**
     * Zone currently chosen for drawing; addDefaultDetection and selectZone set it.
     */
    private int selectedZone = 1;
    /**
     * Last overlay rectangle used to seed a new zone in addDefaultDetection.
     */
    private float[] lastCutArea = {};

    DetectionListAdapter detectionAdapter;
    Device device;
    int deviceWidth, deviceHeight;

    /**
     * List adapter over the activity's detections field and editedNames map; it holds no copy of
     * its own, so callers change the field and then call refreshDetections.
     */
    class DetectionListAdapter extends BaseAdapter {
        private Context context;
        private boolean selectable = true;


        public DetectionListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return detections.size();
        }

        public Object getItem(int position) {
            return detections.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one zone row. Until the thumbnail size is known, nothing is bound and a
         * measurement is posted instead. Once known, the row shows the edited or stored name, the
         * zone rectangle scaled onto the cover image, and either check marks (edit mode) or a
         * selection highlight that focuses the name field and opens the keyboard.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            DetectionViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_detection_txt, null);
                viewHolder = new DetectionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DetectionViewHolder) convertView.getTag();
            }
            final DetectionViewHolder holder = viewHolder;
            float x1;
            float y1;
            float x2;
            float y2;
            if (thumbWidth != 0 && thumbHeight != 0) {
                if (position < detections.size()) {
                    final Detection detection = detections.get(position);
                    String name = detection.getName();
                    viewHolder.nameText.setText(name);
                    viewHolder.editText.setTag(detection.getId());

                    viewHolder.editText.clearFocus();

                    // editedNames keeps in-progress names by zone id, so a name stays with its zone
                    // when rows move; a stored entry wins over the detection's name and is written
                    // back into it, while the first bind seeds the map with the current name.
                    if (editedNames.get(detection.getId()) != null) {
                        viewHolder.editText.setText(editedNames.get(detection.getId()));
                        detections.get(position).setName(editedNames.get(detection.getId()));
                        viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    String editedName = editedNames.get(detection.getId());
                                    holder.editText.setSelection(editedName.length());
                                }
                            }
                        });
                    } else {
                        viewHolder.editText.setText(name);
                        editedNames.put(detection.getId(), name);
                    }

                    // The watcher stores text under the zone id kept in the EditText tag, not
                    // under the captured row, so a view bound to another row writes to the zone
                    // it currently shows.
                    TextWatcher textWatcher = new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        public void afterTextChanged(Editable s) {
                            editedNames.put((Integer) holder.editText.getTag(), s.toString());
                        }
                    };
                    viewHolder.editText.removeTextChangedListener(textWatcher);
                    viewHolder.editText.addTextChangedListener(textWatcher);

                    x1 = detection.getX1();
                    y1 = detection.getY1();
                    x2 = detection.getX2();
                    y2 = detection.getY2();
                    // Detections are stored in player-view pixels, so they are rescaled to fit the
                    // smaller thumbnail view.
                    float[] scaled = scaleToView(x1, y1, x2, y2);

                    viewHolder.drawRectView.setRect(scaled[0], scaled[1], scaled[2], scaled[3], detection.getId());
                    if (coverBitmap != null) {
                        viewHolder.drawRectView.setImageBitmap(coverBitmap);
                    } else {
                        viewHolder.drawRectView.setImageResource(R.mipmap.view_default);
                    }
                    viewHolder.editText.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.editText.setVisibility(View.VISIBLE);

                    // In edit mode every row shows its checked state for deletion; otherwise only
                    // the selected row is highlighted and takes focus for renaming.
                    if (isEditMode) {
                        viewHolder.selectedImage.setVisibility(View.VISIBLE);
                        if (detection.isChecked()) {
                            viewHolder.selectedImage.setImageResource(R.mipmap.detection_selected_img);
                        } else {
                            viewHolder.selectedImage.setImageResource(R.mipmap.detection_unselect_img);
                        }
                    } else {
                        viewHolder.selectedImage.setVisibility(View.GONE);
                        if (detection.isSelected()) {
                            viewHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.item_detection_selected_color));
                            viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        String editedName = editedNames.get(detection.getId());
                                        if (editedNames.get(detection.getId()) != null) {
                                            holder.editText.setSelection(editedName.length());
                                        }
                                    }
                                }
                            });
                            viewHolder.editText.setFocusable(true);
                            viewHolder.editText.setFocusableInTouchMode(true);
                            viewHolder.editText.requestFocus();
                            ToastUtils.showKeyboard(holder.editText);
                        } else {
                            // Unselected rows lose focusability and close the keyboard, so only
                            // one row can be edited at a time.
                            viewHolder.itemLayout.setBackground(getResources().getDrawable(R.drawable.item_his_round_white));
                            viewHolder.editText.setVisibility(View.VISIBLE);
                            viewHolder.nameText.setVisibility(View.VISIBLE);
                            viewHolder.editText.setFocusable(false);
                            ToastUtils.hideKeyboard(holder.editText);
                        }
                    }
                    // The plain name view is always hidden after binding, so the EditText is the
                    // visible name in every mode.
                    viewHolder.nameText.setVisibility(View.GONE);
                    // Taps on the row and taps on the name field both go through handleItemClick,
                    // so edit-mode checking and zone selection behave the same either way.
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handleItemClick(detection);
                        }
                    });
                    viewHolder.editText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handleItemClick(detection);
                        }
                    });
                }
            } else {
                // The thumbnail size is needed for scaling; measure it first, then redraw
                viewHolder.drawRectView.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbWidth = holder.drawRectView.getWidth();
                        thumbHeight = holder.drawRectView.getHeight();
                        DetectionListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class DetectionViewHolder extends RecyclerView.ViewHolder {
            private MyDrawRectView drawRectView;
            private RelativeLayout itemLayout;
            private TextView nameText;
            private EditText editText;
            private ImageView editImage;
            private ImageView selectedImage;

            public DetectionViewHolder(View itemView) {
                super(itemView);
                // The holder is marked not recyclable and serves only to keep the findViewById
                // results in the view tag.
                setIsRecyclable(false);
                this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.detection_ll_main);
                this.drawRectView = (MyDrawRectView) itemView.findViewById(R.id.detection_img);
                this.nameText = (TextView) itemView.findViewById(R.id.detection_txt);
                this.editText = (EditText) itemView.findViewById(R.id.detection_edit);
                this.editImage = (ImageView) itemView.findViewById(R.id.detection_edit_img);
                this.selectedImage = (ImageView) itemView.findViewById(R.id.detection_selected_img);
            }
        }

        /**
         * Handles a row tap: it closes open swipe rows, refuses non-owners with a toast, toggles
         * the check in edit mode (then updates the select-all icon), or otherwise puts that zone
         * into drawing mode and marks it selected. The final refresh re-sorts and redraws the
         * list.
         */
        private void handleItemClick(final Detection detection) {

            if (hasSwipeViews()) {
                closeAllSwipeViews();
            }
            if (!device.isOwner()) {
                ToastUtils.showToastById(LiveViewForTwoDetectionBak.this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
                return;
            }

            if (isEditMode) {
                detection.setChecked(!detection.isChecked());
                updateSelectAllIcon();
            } else {
                selectZone(detection.getId());
                selectDetectionById(selectedZone);
            }
            refreshDetections();
        }
    }

    /**
     * Shows a loading dialog, builds the list adapter, then fetches the zone config for this
     * device serial; the adapter must exist first because parseDetectionConfig ends with
     * notifyDataSetChanged.
     */
    private void requestDetectionConfig() {

        ProgressDialogs.show(this, R.string.loading);
        setupDetectionList();
        ServerApi.Companion.getInstance().fetchUrlForDevice(this, ApiUrls.getDetectionAreaUrl, this.device.getSn(), (resultCode, content) -> parseDetectionConfig(resultCode, content));

    }

    int audioRate = 16000;
    /**
     * Creates a fresh StreamParser and wires its callbacks. Audio callbacks only set audioReceived
     * once per session while not stopped. A video format description creates the decoder, and each
     * parsed video frame is appended to frameQueue under frameLock for the decode thread to
     * consume.
     */
    private void setupAudioListener() {
        parser = new StreamParser();
        parser.setCallback(new StreamParser.ParserCallback() {

            public void onParsedAudioFrame(VideoFrame frame) {
                if (!audioReceived && !isStopped) {
                    int rate = audioRate;
                    audioReceived = true;
                }
            }


            public void onParsedAudioFrameForILBC(VideoFrame frame) {
                if (!audioReceived && !isStopped) {
                    audioReceived = true;
                }
            }

            public void onParsedAudioFrameForPcm(VideoFrame frame) {
                if (!audioReceived && !isStopped) {
                    audioReceived = true;
                }
            }

            public void onParsedJpegFrame(VideoFrame frame) {
                boolean playing = isPlaying;
            }

            // Each format description creates a new decoder and decode thread through
            // initVideoDecoder; a null ppsBytes selects HEVC there.
            public void onParsedVideoFormatDescription(byte[] spsBytes, byte[] ppsBytes) {
                if (spsBytes != null) {
                    DebugLog.logInfo("VVV", "sps: " + StreamParser.toHexString(spsBytes, spsBytes.length));
                }
                if (ppsBytes != null)
                    DebugLog.logInfo("VVV", "pps: " + StreamParser.toHexString(ppsBytes, ppsBytes.length));

                initVideoDecoder(spsBytes, ppsBytes);
            }

            // The lock pairs with the decode thread's get-and-remove, so frames are appended and
            // taken in order without a concurrent modification.
            public void onParsedVideoFrame(VideoFrame frame) {
                frameLock.lock();
                if (frameQueue != null && frame != null) {
                    frameQueue.add(frame);
                }
                frameLock.unlock();
            }

            public void onParsedAudioFrameForAmr(VideoFrame frame) {
                if (!audioReceived && !isStopped) {
                    audioReceived = true;
                }
            }
        });
    }

    boolean isPortrait = true;

    /**
     * Records the screen size, publishes it to DoorbellApplication.screenSize, and places the
     * landscape overlay buttons. margin is half the height left over by a 16:9 frame: on
     * 1080x2400, 1080*16/9 = 1920 and (2400-1920)/2 = 240. When the screen is 16:9 or wider the
     * result is at most 0, and 20 is used instead.
     */
    private void setupScreenLayout() {
        int[] deviceScreenSize = ScreenUtils.getScreenSize(this);
        this.screenSize = deviceScreenSize;
        DoorbellApplication.screenSize = deviceScreenSize;

        deviceWidth = deviceScreenSize[0];
        deviceHeight = deviceScreenSize[1];


        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The status bar height is taken as screen height minus the visible frame height; it is
        // added to the back button's left margin so that the button clears the bar in landscape.
        int statusBarHeight = this.screenSize[1] - rect.height();
        this.margin = (this.screenSize[1] - ((this.screenSize[0] * 16) / 9)) / 2;
        if (this.margin <= 0) {
            this.margin = 20;
        }
        // Posting defers the margin changes until layout, when the buttons' layout params exist.
        mPlayViews.post(new Runnable() {
            public void run() {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fullBack.getLayoutParams();
                lp.leftMargin = margin + statusBarHeight;
                fullBack.setLayoutParams(lp);
                lp = (ViewGroup.MarginLayoutParams) fullSave.getLayoutParams();
                lp.rightMargin = margin;
                fullSave.setLayoutParams(lp);
                lp = (ViewGroup.MarginLayoutParams) fullDelete.getLayoutParams();
                lp.rightMargin = margin;
                fullDelete.setLayoutParams(lp);
            }
        });
    }


    /**
     * Adds the serial to DoorbellApplication.mCurrentLiveDeviceSN, stamps openTime (the base for the wakeup,
     * preview and first-frame timings), and applies the layout for the current orientation; an
     * undefined orientation leaves the layout as inflated.
     */
    private void registerDevice() {
        DoorbellApplication.mCurrentLiveDeviceSN.add(device.getSn());
        openTime = System.currentTimeMillis();
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientationLayout(conf);
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT){
            applyOrientationLayout(conf);
        }
    }

    /**
     * After layout, sizes the player to 16:9 of its measured width (1080 wide gives 607 tall),
     * stores that size as viewWidth and viewHeight, sizes the overlays to match, and only then
     * requests the zone config, because parsing scales by these values. It also captures the
     * Surface when it is created, since initVideoDecoder configures the decoder onto that field.
     */
    private void setupSurface() {

        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                int height = (width * 9) / 16;
                lp.height = height;
                viewWidth = width;
                viewHeight = height;
                // The overlays share the player's size, so their rectangles are in the same pixel
                // space as the stored detections.
                detectionCutView1.setRectSize(width, height);
                detectionCutView2.setRectSize(viewWidth, viewHeight);
                detectionCutView3.setRectSize(viewWidth, viewHeight);
                mPlayViews.setLayoutParams(lp);
                requestDetectionConfig();
            }
        });


        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(logTag, "surfaceCreated");
                // surface stays null until this callback runs; a decoder configured before then
                // gets a null surface.
                surface = holder.getSurface();
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(logTag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag, "surfaceDestroyed");
            }
        });
    }


    /**
     * Per-session traffic counters; the receive threads and p2pReceiveDataCall increment them, and
     * the heartbeat reports them.
     */
    long videoStartTime;
    int videoPackets;
    long videoBytes;
    int audioPackets;
    long audioBytes;
    int speakPort;


    /**
     * True while any swipe row is open, as tracked by the swipe callbacks below.
     */
    private boolean hasSwipeViews() {
        return this.openSwipeViews.size() > 0;
    }

    private void closeAllSwipeViews() {
        Iterator it = this.openSwipeViews.iterator();
        while (it.hasNext()) {
            ((SwipeView) it.next()).close();
        }
    }

    /**
     * The window is made immersive before the layout is inflated, and ButterKnife binds the views
     * before any helper touches them. The receiver is registered before the device check, so even
     * a launch without a device registers it. Each overlay gets its color index 1 to 3 and starts
     * hidden and locked until a zone is chosen.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupImmersiveWindow();
        setContentView(R.layout.activity_live_view_for_detection);
        ButterKnife.bind(this);

        // The device comes from the "DEVICE_EXTRA" parcelable; without it the activity finishes
        // right after registering the receiver.
        Intent i = getIntent();
        if (i.hasExtra("DEVICE_EXTRA"))
            device = (Device) i.getParcelableExtra("DEVICE_EXTRA");

        // setupScreenLayout must run first because setupSurface's chain ends in
        // requestDetectionConfig, and applyOrientationLayout later reads screenSize.
        setupScreenLayout();
        setupSurface();

        deviceReceiver = new DeviceStateReceiver();
        registerStateReceiver();


        if (this.device == null) {
            finish();
            return;
        }

        loadCoverImage();
        registerDevice();

        this.screenWidth = ScreenUtils.getScreenSize(this)[0];
        this.detectionCutView1.setColorValues(1);
        this.detectionCutView2.setColorValues(2);
        this.detectionCutView3.setColorValues(3);
        this.detectionCutView1.setVisibility(View.GONE);
        this.detectionCutView2.setVisibility(View.GONE);
        this.detectionCutView3.setVisibility(View.GONE);

        this.detectionCutView1.setAllowDrawDetection(false);
        this.detectionCutView2.setAllowDrawDetection(false);
        this.detectionCutView3.setAllowDrawDetection(false);

        // On finger lift, each overlay copies its rectangle into the detection with the matching
        // id, keeping the list thumbnails in step with the drag.
        this.detectionCutView1.setOnTouchUp(new CutTopView.TouchUpListener() {
            public void onTouchUp() {
                updateDetectionFromCut(1);
            }
        });
        this.detectionCutView2.setOnTouchUp(new CutTopView.TouchUpListener() {
            public void onTouchUp() {
                updateDetectionFromCut(2);
            }
        });
        this.detectionCutView3.setOnTouchUp(new CutTopView.TouchUpListener() {
            public void onTouchUp() {
                updateDetectionFromCut(3);
            }
        });
        // Non-owners see a hint; the edit handlers also refuse them with a toast.
        if (!this.device.isOwner()) {
            this.settingTips.setVisibility(View.VISIBLE);
        }
        this.mProgressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mProgressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private boolean isVideoRunning = false;
    boolean isAudioRunning = false;
    boolean audioReceived;
    /**
     * isPlaying is part of the decode loop condition, and exitWithDelay clears it to stop decoding
     * before finish.
     */
    boolean isPlaying = true;
    private Bitmap backgroundBitmap = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate registers the receiver before its device check, so it is always registered here.
        unregisterReceiver(deviceReceiver);
        // Leaving ends the session: an active preview is finished on the device, and a heartbeat
        // retry posted earlier then finds the session stopped.
        if (device != null) {
            stopStreaming(1);
        }
    }

    /**
     * Gate for opening a stream: returns while isReconnecting is TRUE. Past the gate, it sets
     * isReconnecting, resets the session flags, resolves the device address, builds the parser and
     * starts the video and audio receive threads.
     */
    private void startConnection() {
        if (this.isReconnecting)
            return;
        this.isPlaying = true;
        this.isReconnecting = Boolean.TRUE;
        this.isStreaming = true;
        this.isStopped = false;
        this.audioReceived = false;
        try {
            // ip comes from the wakeup broadcast; when it cannot be resolved, the exception is
            // printed and no parser or thread is started.
            deviceAddress = InetAddress.getByName(ip);
            // The parser is created before the receive threads because both threads feed it as
            // soon as packets arrive.
            setupAudioListener();

            startVideo(videoPort);
            startAudio(audioPort);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the player for the given orientation. Landscape shows the full-screen buttons and
     * the name editor, hides the title, and sizes the player to 16:9 of the stored screen width,
     * centered on the other axis. Portrait restores the title, shows all overlays, and puts a 16:9
     * player below info_views. screenSize holds the portrait width and height from onCreate, which
     * is why the landscape branch uses them swapped.
     */
    private void applyOrientationLayout(Configuration newConfig){
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.fullBack.setVisibility(View.VISIBLE);
            this.fullSave.setVisibility(View.VISIBLE);
            this.fullDelete.setVisibility(View.VISIBLE);
            this.detectionEditLayout.setVisibility(View.VISIBLE);
            setFullscreenUi(false);
            isPortrait = false;
            this.mTitleViews.setVisibility(View.GONE);
            mPlayViews.post(new Runnable() {
                public void run() {
                    // Example with screenSize 1080x2400: the player becomes 1920 wide and 1080
                    // tall with a left margin of (2400-1920)/2 = 240.
                    int width = screenSize[0];
                    int height = (width * 16) / 9;
                    int margins = (screenSize[1] - height) / 2;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    lp.height = width;
                    lp.width = height;
                    lp.leftMargin = margins;
                    mPlayViews.setLayoutParams(lp);
                }
            });

        } else {
            // The keyboard is closed on return to portrait, where the name editor layout is
            // hidden.
            ToastUtils.hideKeyboardForActivity(this);
            this.fullBack.setVisibility(View.GONE);
            this.fullSave.setVisibility(View.GONE);
            this.fullDelete.setVisibility(View.GONE);
            this.detectionEditLayout.setVisibility(View.GONE);
            setFullscreenUi(true);
            isPortrait = true;
            this.mTitleViews.setVisibility(View.VISIBLE);
            this.detectionCutView1.setVisibility(View.VISIBLE);
            this.detectionCutView2.setVisibility(View.VISIBLE);
            this.detectionCutView3.setVisibility(View.VISIBLE);

            // Example with a 1080-wide screen: the player is 1080 by 607, anchored below
            // info_views with the centering rule removed.
            mPlayViews.post(new Runnable() {
                public void run() {
                    int width = screenSize[0];
                    int height = (width * 9) / 16;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                    lp.height = height;
                    lp.width = width;
                    lp.leftMargin = 0;
                    lp.addRule(RelativeLayout.BELOW, R.id.info_views);
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayViews.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Reapplies the orientation layout and refits the surface to the last known video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig);
        fitSurfaceToVideo(videoWidth, videoHeight);
    }

    @OnClick(R.id.full_back_icon)
    void backScreen() {
        toggleOrientation();
    }


    /**
     * Back from the title bar. With edit mode or a zone selection active, it resets all checks,
     * selections and overlays from the stored detections and then asks whether to save. Otherwise
     * it leaves landscape, or else exits.
     */
    @OnClick(R.id.btn_left)
    void backOnClick() {
        if (this.isEditMode || this.isSelectingAll) {
            this.isEditMode = false;
            this.isSelectingAll = false;
            this.exitEditMode();
            this.clearCheckedState();
            clearSelections();
            updateDetectionViews();
            refreshDetections();
            showExitConfirm();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitWithDelay();
        }
    }


    /**
     * The positive slot (-1) carries the cancel label and exits without saving; the negative slot
     * (-2) carries OK and saves, then resets the edit UI and stays on screen.
     */
    void showExitConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(-1, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
                exitWithDelay();
            }
        });
        alertDialog.setButton(-2, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
                ProgressDialogs.show(LiveViewForTwoDetectionBak.this, R.string.loading);
                saveDetectionsNow();
                updateDetectionViews();
                exitEditMode();
                clearCheckedState();
                refreshDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Orders detections by ascending id; equal ids return 1.
     */
    private static int compareDetectionsAsc(Detection detection1, Detection detection2) {
        if (detection1.getId() < detection2.getId()) {
            return -1;
        }
        return 1;
    }

    /**
     * Parses the zone config response. It expects resultCode 0 and content.monitor_range as an
     * array of objects with id, optional name, and x1, y1, x2, y2. Zones with any coordinate above
     * zero are scaled into view pixels, added to detections and shown on their overlay. All-zero
     * zones are not added and their overlay is hidden. Any parse error is swallowed, which also
     * skips the final list refresh and dialog dismissal.
     */
    private void parseDetectionConfig(int resultCode, final Object content) {
        try {
            JSONObject result = (JSONObject) content;
            if (resultCode != -1 && result.getInt("resultCode") == 0 && result.has("content")) {
                JSONObject jsonObject = (JSONObject) result.get("content");
                if (jsonObject != null && jsonObject.has("monitor_range")) {
                    JSONArray monitorRange = jsonObject.getJSONArray("monitor_range");
                    if (monitorRange != null) {
                        for (int i = 0; i < monitorRange.length(); i++) {
                            jsonObject = (JSONObject) monitorRange.get(i);
                            if (jsonObject != null) {
                                // Values go through toString and valueOf, so numbers and numeric
                                // strings in the JSON are both accepted.
                                final int id = Integer.valueOf(jsonObject.get("id").toString());
                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.get("name").toString();
                                }
                                float x1 = Float.valueOf(jsonObject.get("x1").toString());
                                float y1 = Float.valueOf(jsonObject.get("y1").toString());
                                float x2 = Float.valueOf(jsonObject.get("x2").toString());
                                float y2 = Float.valueOf(jsonObject.get("y2").toString());
                                // Example with a 1080x607 view: x1 = 320 becomes 1080*320/640 =
                                // 540, and y1 = 180 becomes 607*180/360 = 303.5.
                                if (x1 > 0.0f || y1 > 0.0f || x2 > 0.0f || y2 > 0.0f) {
                                    // Server coordinates are based on a 640x360 frame
                                    x1 = viewWidth * x1 / 640.0f;
                                    y1 = viewHeight * y1 / 360.0f;
                                    x2 = x2 * viewWidth / 640.0f;
                                    y2 = y2 * viewHeight / 360.0f;
                                    Detection detection = new Detection();
                                    detection.setId(id);
                                    detection.setName(name);
                                    detection.setX1(x1);
                                    detection.setY1(y1);
                                    detection.setX2(x2);
                                    detection.setY2(y2);
                                    detections.add(detection);
                                    if (id == 1) {
                                        this.detectionCutView1.setCutRect(x1, y1, x2, y2);
                                        // The rectangle is set directly, but visibility changes
                                        // are posted through a view, so they run on the main
                                        // thread even if this callback does not.
                                        mPlayBackground.post(new Runnable() {
                                            public void run() {
                                                detectionCutView1.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else if (id == 2) {
                                        this.detectionCutView2.setCutRect(x1, y1, x2, y2);

                                        mPlayBackground.post(new Runnable() {
                                            public void run() {
                                                detectionCutView2.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else if (id == 3) {
                                        this.detectionCutView3.setCutRect(x1, y1, x2, y2);

                                        mPlayBackground.post(new Runnable() {
                                            public void run() {
                                                detectionCutView3.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                } else {
                                    // An all-zero zone means the slot is empty; saveDetections
                                    // writes missing slots this way.
                                    mPlayBackground.post(new Runnable() {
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
            // The refresh and dialog dismissal are posted for the main thread once all zones have
            // been added.
            this.mPlayBackground.post(new Runnable() {
                public void run() {
                    detectionAdapter.notifyDataSetChanged();
                    ProgressDialogs.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Builds the zone list: scrolling closes any open swipe row, the current detections are sorted
     * by id, and a new adapter is attached.
     */
    private void setupDetectionList() {

        this.detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hasSwipeViews()) {
                    closeAllSwipeViews();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        Collections.sort(detections, new Comparator<Detection>() {
            public int compare(Detection lhs, Detection rhs) {
                return compareDetectionsAsc(lhs, rhs);
            }
        });

        detectionAdapter = new DetectionListAdapter(this);
        this.detectionListView.setAdapter(detectionAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * View size of the 16:9 player, set in setupSurface; zero means not yet measured, and parsing
     * and scaling must wait for it.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Thumbnail size, measured from the first bound row; while either value is zero, getView binds
     * nothing and posts a measurement.
     */
    int thumbWidth = 0;
    int thumbHeight = 0;

    /**
     * System back leaves landscape first and exits only from portrait, without the unsaved-zone
     * prompt of the title-bar back.
     */
    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitWithDelay();
        }
    }

    boolean isFirstLayout = true;


    Thread statusThread;
    int timeoutMs = 1000;
    boolean isStatsThreadStarted = false;

    /**
     * Polls the speak socket for device status about once a second: ten 100 ms sleeps, then one
     * receive with the socket's 100 ms timeout. A reply starting with '{' is parsed as JSON, and
     * video_packets is stored in remoteVideoPackets for the heartbeat's miss count. Each getter
     * throws JSONException when its key is missing, which is logged and skips the rest of that
     * reply.
     */
    private void startStatusReceiver(final DatagramSocket socket, final int port) {
        this.statusThread = new Thread() {
            public void run() {
                int sleptMs = 0;
                byte[] recvBuff = new byte[1600];
                while ((isStreaming || isP2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                    try {
                        Thread.sleep(100);
                        sleptMs += 100;
                        if (sleptMs >= 1000) {
                            sleptMs = 0;
                            DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length, deviceAddress, port);
                            socket.receive(recvPacket);
                            byte[] data = recvPacket.getData();
                            byte[] headBytes = new byte[1];
                            headBytes[0] = data[0];
                            String head = new String(headBytes);
                            // Only the first byte is checked; other payloads on this socket are
                            // ignored.
                            if (head.equals("{")) {
                                JSONObject jsonObject = new JSONObject(new String(data));
                                DebugLog.logInfo(logTag, ">>>>数据 RDSession 收到的=" + jsonObject.toString());
                                remoteVideoPackets = jsonObject.getLong("video_packets");
                                jsonObject.getInt("video_data_speed");
                                jsonObject.getLong("video_data");
                                jsonObject.getLong("audio_packets");
                                jsonObject.getInt("audio_data_speed");
                                jsonObject.getLong("audio_data");
                                if (jsonObject.has("could_storge_disable")) {
                                    jsonObject.getInt("could_storge_disable");
                                }
                            }
                            sleptMs = 0;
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
                    isStatsThreadStarted = false;
                }
            }
        };
        this.isStatsThreadStarted = true;
        this.statusThread.start();
    }

    boolean decoderEnabled = false;


    /**
     * Saves all zones. Each detection takes its overlay's current rectangle in view pixels, which
     * is then converted to the 640x360 frame. Two arrays are built: cutArr holds bare coordinates
     * with a zero x1 or y1 raised to 1, and nameArr holds id, name and the unraised coordinates.
     * Slots 1 to 3 that have no detection are appended as all-zero entries. nameArr goes to the
     * server; cutArr goes to the device once the server reports success.
     */
    private void saveDetections() {
        try {
            JSONObject detectionObj;
            JSONArray cutArr = new JSONArray();
            JSONArray nameArr = new JSONArray();

            if (detections != null && detections.size() > 0) {
                for (Detection detection : detections) {
                    if (detection != null) {
                        float x1 = 0;
                        float y1 = 0;
                        float x2 = 0;
                        float y2 = 0;
                        int id = detection.getId();
                        String name = detection.getName();

                        float[] cutArea = new float[4];
                        // A detection whose id is not 1 to 3 keeps the all-zero array and is saved
                        // as an empty rectangle.
                        if (id == 1) {
                            cutArea = detectionCutView1.getCutArr();
                        } else if (id == 2) {
                            cutArea = detectionCutView2.getCutArr();
                        } else if (id == 3) {
                            cutArea = detectionCutView3.getCutArr();
                        }
                        // Example on a 1080x607 view: an overlay rectangle (0, 0, 1080, 607)
                        // scales to (0, 0, 640, 360); cutArr gets (1, 1, 640, 360) and nameArr
                        // gets (0, 0, 640, 360). The int casts truncate, so 303.9 becomes 303.
                        float[] scaled = scaleToReference(cutArea[0], cutArea[1], cutArea[2], cutArea[3]);

                        // The detection keeps view coordinates, matching what parseDetectionConfig
                        // and the thumbnails expect.
                        detection.setX1(cutArea[0]);
                        detection.setY1(cutArea[1]);
                        detection.setX2(cutArea[2]);
                        detection.setY2(cutArea[3]);

                        detectionObj = new JSONObject();

                        x1 = scaled[0];
                        y1 = scaled[1];
                        x2 = scaled[2];
                        y2 = scaled[3];


                        if (x1 == 0) {
                            x1= 1;
                        }
                        if (y1 == 0) {
                            y1 = 1;
                        }

                        detectionObj.put("x1", (int) x1);
                        detectionObj.put("y1", (int) y1);
                        detectionObj.put("x2", (int) x2);
                        detectionObj.put("y2", (int) y2);
                        cutArr.put(detectionObj);


                        detectionObj = new JSONObject();
                        detectionObj.put("id", detection.getId());
                        detectionObj.put("name", name);
                        detectionObj.put("x1", (int) scaled[0]);
                        detectionObj.put("y1", (int) scaled[1]);
                        detectionObj.put("x2", (int) scaled[2]);
                        detectionObj.put("y2", (int) scaled[3]);
                        nameArr.put(detectionObj);

                    }
                }
            }

            // Missing slots are appended after the existing zones, so the arrays are not always in
            // id order: with only zone 2 present, the order is 2, 1, 3.
            boolean zone1 = false;
            boolean zone2 = false;
            boolean zone3 = false;
            if (detections != null && detections.size() > 0) {
                for (Detection detection : detections) {
                    if (detection.getId() == 1) {
                        zone1 = true;
                    } else if (detection.getId() == 2) {
                        zone2 = true;
                    } else if (detection.getId() == 3) {
                        zone3 = true;
                    }
                }
            }

            if (!zone1) {
                detectionObj = new JSONObject();
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                cutArr.put(detectionObj);
                detectionObj = new JSONObject();
                detectionObj.put("id", 1);
                detectionObj.put("name", "");
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                nameArr.put(detectionObj);

            }
            if (!zone2) {
                detectionObj = new JSONObject();
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                cutArr.put(detectionObj);
                detectionObj = new JSONObject();
                detectionObj.put("id", 2);
                detectionObj.put("name", "");
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                nameArr.put(detectionObj);

            }
            if (!zone3) {
                detectionObj = new JSONObject();
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                cutArr.put(detectionObj);
                detectionObj = new JSONObject();
                detectionObj.put("id", 3);
                detectionObj.put("name", "");
                detectionObj.put("x1", 0);
                detectionObj.put("y1", 0);
                detectionObj.put("x2", 0);
                detectionObj.put("y2", 0);
                nameArr.put(detectionObj);

            }

            // The device payload is captured for the callback, which forwards it only after the
            // server accepts nameArr.
            final JSONArray finalCutArr = cutArr;
            ServerApi.Companion.getInstance().setDeviceField(this, ApiUrls.detectionAreaUrl, device.getSn(), "monitor_range", nameArr.toString(),
                    (resultCode, content) -> onSaveDetectionResult(finalCutArr, resultCode, content)
                    );

        } catch (Exception e) {
        }

    }

    private void saveDetectionsNow() {
        saveDetections();
    }

    /**
     * On server success, forwards the coordinate array to the device as "monitor_range". Edit
     * flags are cleared whatever the result, and any exception, including a non-JSON content, is
     * swallowed. After a success the progress dialog is dismissed when the receiver gets
     * setPropertyMonitorRangeAction; any other reply sends nothing to the device, so it is
     * dismissed here and the failure shown.
     */
    private void onSaveDetectionResult(final JSONArray detectionRanges, int resultCode, Object content) {
        try {
            JSONObject result = (JSONObject) content;
            if (resultCode != -1 && result.getInt("resultCode") == 0) {
                DeviceCommands.setObjectProperty(this.device.getSn(), "monitor_range", detectionRanges);
            } else {
                runOnUiThread(() -> {
                    ProgressDialogs.dismiss();
                    ToastUtils.showToastById(LiveViewForTwoDetectionBak.this, R.string.save_failed, Toast.LENGTH_SHORT);
                });
            }
            isEditMode = false;
            isSelectingAll = false;
        } catch (Exception e) {
        }
    }

    /**
     * Shows the select-all icon as checked when every zone is checked; with an empty list, 0 >= 0
     * also shows it checked.
     */
    private void updateSelectAllIcon() {
        int checkedCount = 0;
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.isChecked()) {
                    checkedCount++;
                }
            }
        }
        if (checkedCount >= detections.size()) {
            this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        } else {
            this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        }
    }

    /**
     * Marks exactly the detection with this id as selected and clears the rest; getView uses the
     * flag to highlight and focus that row.
     */
    private void selectDetectionById(int id) {
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.getId() == id) {
                    detection.setSelected(true);
                } else {
                    detection.setSelected(false);
                }
            }
        }
    }


    boolean isTimerRunning;
    boolean isTimerStarted;


    /**
     * Starts the keep-alive thread. Every 10 s (twenty 500 ms sleeps) it pings the device with the
     * stored login username and serial while streaming or P2P is active. The inner loop exits when
     * both flags drop or this activity leaves the top, and the outer loop then returns, so it runs
     * once. isTimerStarted stays true until stopStreaming clears it, which keeps startVideo from
     * starting a second timer.
     */
    private void startKeepAliveTimer() {
        this.isTimerRunning = true;
        this.isTimerStarted = true;

        this.timerThread = new Thread() {
            public void run() {
                while (true) {
                    int sleptTime = 0;
                    while (isStreaming || isP2pConnected) {
                        if (ActivityStack.getInstance().getTopActivity() == null || !(ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak)) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                            sleptTime += 500;

                            if (sleptTime >= 10000) {
                                sleptTime = 0;
                                if (isStreaming || isP2pConnected) {
                                    DeviceCommands.ping(PreferenceUtils.getString(LiveViewForTwoDetectionBak.this, "login_username", ""), device.getSn());
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    isTimerRunning = false;
                    return;
                }
            }
        };

        this.timerThread.start();
    }

    long remoteVideoPackets;
    int decodedFrameCount;
    boolean isStatsRunning;


    /**
     * Sends one heartbeat JSON to the device over the given socket. Packet loss comes from the
     * parser's stats, which are reset right after so that each heartbeat covers one interval.
     * speed is the video bytes since the previous heartbeat in KB divided by 5: 512,000 new bytes
     * gives 500 / 5 = 100. net_mode is 1 on UDP streaming and 2 otherwise.
     */
    private void sendHeartbeatPacket(long lastVideoBytes, long receiveVideoCount, long missVideoCount, long parserVideoCount, long surfaceVideoCount, DatagramSocket socket, int port) throws JSONException, IOException {

        JSONObject protocolObj = new JSONObject();
        protocolObj.put("cmd", "rdsession-heartbeat");
        protocolObj.put("udid", DoorbellApplication.getUuid());
        protocolObj.put("peer", device.getSn());
        protocolObj.put("type", "udp");

        int[] netInfo = null;
        float packetLoss = 0.0f;
        if (parser != null) {
            netInfo = parser.getPacketStats();
            parser.resetStats();
        }
        // Example: stats of 3 and 60 give a packet_loss of 0.05; a zero denominator leaves it at
        // 0.
        if (netInfo[1] != 0) {
            packetLoss = (float) netInfo[0] / netInfo[1];
        }
        if (this.isStreaming) {
            protocolObj.put("net_mode", 1);
        } else {
            protocolObj.put("net_mode", 2);
        }
        protocolObj.put("speed", ((videoBytes - lastVideoBytes) / 1024) / 5);
        protocolObj.put("packet_loss", packetLoss);
        protocolObj.put("receive_video_count", receiveVideoCount);
        protocolObj.put("miss_video_count", missVideoCount);
        protocolObj.put("parser_video_count", parserVideoCount);
        protocolObj.put("surface_video_count", surfaceVideoCount);

        byte[] messageBytes = protocolObj.toString().getBytes();
        // The JSON is wrapped by SendData with DataType.NO_PRE, the same framing the sync packets
        // use.
        byte[] packetData = new SendData(messageBytes).encode(SendData.DataType.NO_PRE, 0);
        DatagramPacket datagramPacket = new DatagramPacket(packetData, packetData.length, this.deviceAddress, port);
        socket.send(datagramPacket);

    }


    /**
     * Starts the heartbeat thread on the speak socket. The first heartbeat goes out on the first
     * 100 ms tick because sleptTime starts at 4500, past both intervals. After that it sends every
     * 1000 ms on UDP or every 5000 ms once P2P is active, and resets the counter even when a send
     * fails.
     */
    private void startHeartbeatThread(final DatagramSocket socket, final int port) {
        this.isStatsRunning = true;
        this.isSpeakSocketOpen = true;

        this.heartbeatThread = new Thread() {
            public void run() {
                long lastVideoBytes = videoBytes;
                int sleptTime = 4500;
                while ((isStreaming || isP2pConnected) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                    try {
                        Thread.sleep(100);
                        sleptTime += 100;
                        if (isP2pConnected) {
                            timeoutMs = 5000;
                        } else {
                            timeoutMs = 1000;
                        }
                        if (sleptTime < timeoutMs) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        continue;
                    }
                    try {
                        // The miss count is device-reported packets minus packets received here:
                        // 500 remote and 480 local give 20.
                        long videoPacketCount = remoteVideoPackets - videoPackets;
                        long receivedCount = videoPackets;
                        int frameCount = decodedFrameCount;

                        sendHeartbeatPacket(lastVideoBytes, receivedCount, videoPacketCount, frameCount, frameCount, socket, port);

                        lastVideoBytes = videoBytes;
                    } catch (IOException | JSONException e) {
                    }
                    sleptTime = 0;
                }


                isStatsRunning = false;
            }
        };
        this.heartbeatThread.start();
    }

    boolean isSpeakSocketOpen;
    boolean isAudioMuted;
    /**
     * frameLock guards frameQueue between the parser callback, which appends, and the decode
     * thread, which removes from the front.
     */
    private ReentrantLock frameLock = new ReentrantLock();
    List<VideoFrame> frameQueue = new ArrayList<>();
    boolean isVideoSending;
    // Read with the other worker flags by StopWorkThread; nothing sets them.
    boolean isDirectPlay;
    boolean isSpeakerOpened;

    /**
     * Sends a sync request to the device port over the given socket. kcp_enable is added only in
     * KCP mode, and "from" carries the caller's type: startVideoSync passes 1, startAudioSync
     * passes 2. The "k" field is "0" followed by an md5 of the app secret, the device uuid and
     * "sync".
     */
    private void sendSyncPacket(int port, DatagramSocket socket, int syncType) throws IOException, JSONException {
        JSONObject syncObj = new JSONObject();
        syncObj.put("cmd", "sync");
        syncObj.put("udid", DoorbellApplication.getUuid());
        syncObj.put("peer", device.getSn());
        syncObj.put("type", "udp");
        if (DoorbellApplication.useKcp){
            syncObj.put("kcp_enable", 1);
        }
        syncObj.put("k", "0" + AppUtils.md5(DoorbellApplication.secretKey + DoorbellApplication.getUuid() + "sync"));
        syncObj.put("from", syncType);

        byte[] jsonBytes = syncObj.toString().getBytes();
        byte[] dataBytes = new SendData(jsonBytes).encode(SendData.DataType.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(dataBytes, dataBytes.length, deviceAddress, port);
        // The auth token is left out of the log
        JSONObject logObj = new JSONObject(syncObj.toString());
        logObj.remove("k");
        DebugLog.logInfo(logTag, "发送的数据sync="  + logObj.toString());
        socket.send(packet);
    }

    boolean isPreviewing = false;

    /**
     * A move on any row that is not open closes every open row, so at most one row is swiped open
     * at a time.
     */
    @Override
    public void onSwipeMoved(SwipeView arg0) {
        if (!this.openSwipeViews.contains(arg0)) {
            closeAllSwipeViews();
        }
    }

    /**
     * Opening a new row closes the others before it is tracked.
     */
    @Override
    public void onSwipeOpened(SwipeView arg0) {
        if (!this.openSwipeViews.contains(arg0)) {
            closeAllSwipeViews();
            this.openSwipeViews.add(arg0);
        }
    }

    /**
     * Rows are removed from tracking as they close, which keeps hasSwipeViews accurate.
     */
    @Override
    public void onSwipeClosed(SwipeView arg0) {
        this.openSwipeViews.remove(arg0);
    }

    boolean isRestartBlocked;
    boolean isKeyFrameReceived;
    int keyFrameCount;

    private ArrayList<SwipeView> openSwipeViews = new ArrayList<>();
    /**
     * In-progress zone names keyed by zone id, kept apart from the Detection objects until a row is
     * bound again; deleting a zone drops its entry.
     */
    private HashMap<Integer, String> editedNames = new HashMap<>();

    /**
     * Reacts to app broadcasts about this device. State updates copy status and mode and may
     * finish the activity or schedule a retry on a stale heartbeat; delete, transfer and rename
     * update or close the screen. Wakeup results carry the stream endpoint and start the
     * connection. Timing broadcasts only log. A monitor-range result closes the progress UI.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {
        private DeviceStateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {

            Device devTmp;

            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                String cmd = intent.getStringExtra("cmd");
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        devTmp =  deviceList.get(i);
                        // Only the entry matching this device's serial is used, and the loop stops
                        // after it.
                        if (devTmp.getSn().equals(device.getSn())) {
                            device.setStatus(devTmp.getStatus());
                            device.setMode(devTmp.getMode());
                            if (needsExit && !isExiting && devTmp.getStatus() != 1 && !DoorbellApplication.isZ30Family(device.getOem())) {
                                isExiting = true;
                                finish();
                            }
                            // A retry is considered only for a heartbeat command from a device
                            // whose status is not 0.
                            if (devTmp.getStatus() == 0 || !"device-heartbeat".equals(cmd)) {
                                break;
                            }
                            // In the background the stale check runs at once; in the foreground it
                            // runs again after 5 s. In both cases more than 10 s since
                            // lastHeartbeatTime stops the stream with REASON_RETRY, which skips
                            // finishPreview.
                            if (inBackground) {
                                if (System.currentTimeMillis() - lastHeartbeatTime > 10000 && !isRestartBlocked) {
                                    isReconnecting = Boolean.FALSE;
                                    stopStreaming(REASON_RETRY);
                                    DebugLog.logInfo(">>>:=", "开始重新换新1");
                                }
                                break;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (System.currentTimeMillis() - lastHeartbeatTime > 10000) {
                                        isReconnecting = Boolean.FALSE;
                                        stopStreaming(REASON_RETRY);
                                        DebugLog.logInfo(">>>:=", "开始重新换新1");
                                    }
                                }
                            },5000);
                            break;
                        }
                    }
                }
            } else if (DoorbellApplication.deleteDeviceAction.equals(intent.getAction())) {
                // The delete action finishes the activity without a dialog, unlike
                // ACTION_DEVICE_HAS_BEEN_DELETED below.
                finish();
            } else if (DoorbellApplication.transferDeviceAction.equals(intent.getAction())) {
                // After a transfer the owner checks in every edit handler start refusing changes.
                device.setOwner(false);
            } else if (DoorbellApplication.renameDeviceAction.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            }

            // Wakeup results are handled only while this activity is on top; the progress dialog
            // is dismissed 3 s later whatever the result.
            if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {

                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity == null || !(activity instanceof LiveViewForTwoDetectionBak)) {
                    return;
                }
                int wakeupResult = intent.getIntExtra("err_no", 0);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ProgressDialogs.dismiss();
                    }
                },3000);
                if (wakeupResult == 0) {
                    ToastUtils.stopRepeatedWakeup();
                    String peer = intent.getStringExtra("peer");
                    if (device.getSn().equals(peer)) {
                        ip = intent.getStringExtra("ip");
                        area = intent.getStringExtra("area");
                        videoPort = intent.getIntExtra("video_port", 0);
                        audioPort = intent.getIntExtra("audio_port", 0);
                        speakPort = intent.getIntExtra("speak_port", 0);
                        key = intent.getStringExtra("pk");
                        // All four values must be present, and the connection starts only for the
                        // peer that matches this device.
                        if (!TextUtils.isEmpty(ip) && videoPort != 0 && audioPort != 0 && speakPort != 0) {

                            wakeupTime = System.currentTimeMillis() - openTime;
                            DebugLog.logInfo( ">>>Time wakeup back=" ,"" + wakeupTime);
                            startConnection();
                        }
                    }

                } else {
                    // Error -3 shows the watch-limit dialog; -4 shows the busy toast and stops
                    // with reason 2, which runs even if a stop already happened.
                    if (wakeupResult == -3) {
                        showWatchLimitDialog();
                    } else if (wakeupResult == -4) {
                        ToastUtils.showToastById(LiveViewForTwoDetectionBak.this, R.string.device_busy, Toast.LENGTH_LONG);
                        stopStreaming(2);
                    }
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                // When the removed device is this one: a dialog if this activity is on top,
                // otherwise a silent finish.
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity != null && (activity instanceof LiveViewForTwoDetectionBak)) {
                        showDeviceRemovedDialog(udid);
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {

                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    fastStreamTime = System.currentTimeMillis() - openTime;
                    DebugLog.logInfo( ">>>Time fastStream=" ,"" + fastStreamTime);

                    fastStreamStart =  System.currentTimeMillis();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String sn = intent.getStringExtra("sn");
                if (device.getSn().equals(sn)) {
                    DebugLog.logInfo( ">>>Time preview=" ,"" + (System.currentTimeMillis() - openTime));
                    previewTime = System.currentTimeMillis() - openTime;
                }
            }  else if (intent.getAction().equals(DoorbellApplication.setPropertyMonitorRangeAction)) {
                // Removing all handler callbacks also drops any pending heartbeat rechecks and
                // delayed dismissals posted earlier.
                mProgressBar.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                ProgressDialogs.dismiss();
            }
        }
    }

    /**
     * Stops streaming for the given reason. A repeat call is ignored unless the reason is 2. It
     * ends an active speak session, sends finishPreview unless the reason is a switch or retry (or
     * nothing was active), clears the flags that keep every worker loop alive, disconnects P2P,
     * and hands the rest of the teardown to a StopWorkThread.
     */
    private void stopStreaming(int reason) {

        DebugLog.logInfo(logTag, "stopWork: type=" + reason);
        if (isStopped && reason != 2) {
            return;
        }
        if (isRecording) {
            DeviceCommands.sendSpeakFinish( device.getSn());
        }
        isStopped = true;
        if ((isStreaming || isP2pConnected) && REASON_SWITCH != reason && REASON_RETRY != reason) {
            DeviceCommands.finishPreview(device.getSn());
        }
        // With both flags false, the receive, sync, heartbeat, status, keep-alive and decode loops
        // all end within their next sleep or socket timeout.
        isStreaming = false;
        isP2pConnected = false;


        // These flags guard one-time starts in startVideo and the audio callbacks; clearing them
        // lets the next session start its sockets, timer and parser work again.
        this.isSpeakSocketOpen = false;
        this.isTimerStarted = false;
        this.isParsing = false;
        this.audioReceived = false;

        P2PSession.getInstance(this).disconnectToPeer(this.device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        DebugLog.logInfo( ">>>p2p","stopWork: flag=P2PSession.getInstance removeListener" );
        new StopWorkThread(this, reason).start();
    }


    /**
     * Shows one removal dialog at a time, titled with the device's name when
     * DoorbellApplication.deviceList holds it. The lookup uses indexOf with a probe Device that
     * has only the serial set. Confirming stops with reason 2.
     */
    private void showDeviceRemovedDialog(String sn) {

        String dname;

        if (this.removeDeviceDialog != null && this.removeDeviceDialog.isShowing()) {
            return;
        }
        this.removeDeviceDialog = new AlertDialog.Builder(this).create();
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
            Device devl = new Device();
            devl.setSn(sn);
            int index = DoorbellApplication.deviceList.indexOf(devl);
            if (index >= 0) {
                dname = DoorbellApplication.deviceList.get(index).getName();
            } else {
                dname = "";
            }
        } else {
            dname = "";
        }
        this.removeDeviceDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + dname);
        this.removeDeviceDialog.setButton(-1, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeDeviceDialog.dismiss();
                stopStreaming(2);
            }
        });
        this.removeDeviceDialog.setCanceledOnTouchOutside(false);
        this.removeDeviceDialog.show();
    }


    /**
     * Starts a thread that sends an audio sync packet every 2 s until isSyncingAudio or
     * isStreaming is cleared. Any exception ends the thread while the flag stays true, so the
     * receive loop does not start another sender.
     */
    public void startAudioSync(final int port, final DatagramSocket socket) {
        this.isSyncingAudio = true;
        new Thread() {
            public void run() {
                try {
                    while (isSyncingAudio && isStreaming) {
                        sendSyncPacket(port, socket, 2);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Video counterpart of startAudioSync, sending sync type 1 every 2 s on the video socket under
     * the same stop rules.
     */
    public void startVideoSync(final int port, final DatagramSocket socket) {
        this.isSyncingVideo = true;
        new Thread() {
            public void run() {
                try {
                    while (isSyncingVideo && isStreaming) {
                        sendSyncPacket(port, socket, 1);
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    boolean isRecording;

    StatusTask statusTask = new StatusTask();

    /**
     * Runnable that sends the speak-start command for this device; nothing in this class posts it.
     */
    class StatusTask implements Runnable {

        @Override
        public void run() {
            DeviceCommands.sendSpeakStart(device.getSn());
        }
    }


    /**
     * Creates and starts a decoder from the stream's parameter sets and runs its feed-and-render
     * loop on a new thread. With ppsBytes present the stream is AVC, with csd-0 set to sps and
     * csd-1 to pps; without it the stream is HEVC, with spsBytes as csd-0. The 720x400 size only
     * fills the format; the decoder takes the real size from the stream. The output renders onto
     * the surface captured in surfaceCreated.
     */
    private void initVideoDecoder(final byte[] spsBytes, final byte[] ppsBytes) {
        try {
            MediaFormat format;
            if (ppsBytes != null) {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
                format.setByteBuffer("csd-1", ByteBuffer.wrap(ppsBytes));
                this.decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } else {
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
                this.decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }

            format.setByteBuffer("csd-0", ByteBuffer.wrap(spsBytes));
            this.decoder.configure(format, this.surface, null, 0);
            this.decoder.start();
            isDecoding = true;

            this.decodeThread = new Thread() {
                public void run() {
                    try {
                        MediaCodec.BufferInfo bufferInfo;
                        ByteBuffer inputBuffer;
                        int decoderInputBufferIndex = -1;
                        boolean canReadData = false;
                        int frameCount = 0;
                        long startTime = 0;

                        // The loop runs while a session is active, isPlaying holds and this
                        // activity is on top, so exitWithDelay or stopStreaming ends decoding.
                        while ((isStreaming || isP2pConnected) && ActivityStack.getInstance().getTopActivity() != null && isPlaying && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak) {
                            // An input buffer index is kept across passes until a frame fills it;
                            // dequeueInputBuffer waits at most 10 ms, given in microseconds.
                            if (-1 == decoderInputBufferIndex) {
                                decoderInputBufferIndex = decoder.dequeueInputBuffer(10000);
                            }
                            if (decoderInputBufferIndex >= 0) {
                                if (isStreaming || isP2pConnected) {
                                    // A frame is fed only when one is queued; the pause after
                                    // feeding shrinks as the backlog grows: more than 7 left waits
                                    // 30 ms, 2 to 7 wait 60 ms, and otherwise 100 ms.
                                    if (frameQueue.size() > 0) {
                                        frameLock.lock();
                                        VideoFrame frameWH = frameQueue.get(0);
                                        frameQueue.remove(0);
                                        frameLock.unlock();
                                        if (frameWH != null) {
                                            byte[] byteArray = frameWH.getData().array();
                                            inputBuffer = decoder.getInputBuffer(decoderInputBufferIndex);
                                            inputBuffer.put(byteArray);
                                            // The frame's own timestamp and flags go to the codec,
                                            // so key-frame or config flags set by the parser reach
                                            // the decoder.
                                            decoder.queueInputBuffer(decoderInputBufferIndex, 0, byteArray.length, frameWH.timestamp, frameWH.flags);
                                            decoderInputBufferIndex = -1;
                                            canReadData = true;
                                        }

                                        // Feed faster when frames are piling up
                                        long sleepMs = 100;
                                        if (frameQueue.size() > 7) {
                                            sleepMs = 30;
                                        } else if (frameQueue.size() > 1) {
                                            sleepMs = 60;
                                        }

                                        try {
                                            Thread.sleep(sleepMs);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Once both session flags are false, an end-of-stream flag (4)
                                    // is queued so that the output side can drain and break.
                                    decoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0, 4);
                                }
                            }
                            // Output is not polled until at least one frame has been queued.
                            if (!canReadData) continue;


                            bufferInfo = new MediaCodec.BufferInfo();
                            // dequeueOutputBuffer returns -3 for output buffers changed, -2 for
                            // format changed (which hides the progress bar and cover) and -1 for
                            // no output yet; all three loop again.
                            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                            if (outIndex >= 0) {
                                // An end-of-stream output ends the loop and moves on to decoder
                                // release.
                                if (4 == bufferInfo.flags) {
                                    break;
                                }

                                // Empty buffers are released without rendering; others are
                                // rendered to the surface.
                                if (bufferInfo.size == 0) {
                                    decoder.releaseOutputBuffer(outIndex, false);
                                    continue;
                                } else {
                                    decoder.releaseOutputBuffer(outIndex, true);
                                    // The first-frame time is recorded only after a fast-stream
                                    // broadcast has set fastStreamTime, and only once.
                                    if (fastStreamTime > 0 && firstFrameTime == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DebugLog.logInfo( ">>>Time view w =" ,"" + (System.currentTimeMillis() - openTime));
                                                firstFrameTime = System.currentTimeMillis() - fastStreamStart;

                                            }
                                        });
                                    }
                                    frameCount++;
                                    decodedFrameCount++;
                                    // Every 15 rendered frames, decodeIntervalMs takes the time
                                    // since the batch began; startTime is set again on the next
                                    // pass, when frameCount is 0.
                                    if (frameCount >= 15) {
                                        long available = System.currentTimeMillis() - startTime;
                                        decodeIntervalMs = available;
                                        startTime = 0;
                                        frameCount = 0;
                                    }
                                }
                                if (frameCount == 0) {
                                    startTime = System.currentTimeMillis();
                                }
                                continue;
                            } else if (outIndex == -3) {
                                continue;
                            } else if (outIndex == -2) {
                                hideProgressAndCover();
                                continue;
                            } else if (outIndex == -1) {
                                continue;
                            } else {
                                DebugLog.logInfo("VVV", "mediacodec onError " + outIndex);
                            }
                        }
                        DebugLog.logInfo("VVV", "开始释放videoDecoder");
                        // Teardown stops and releases the decoder and clears the field, so a later
                        // format description starts fresh.
                        if (decoder != null) {
                            try {
                                decoder.stop();
                            } catch (IllegalStateException e) {
                                // If stop throws IllegalStateException, a new decoder of the same
                                // type replaces the reference before release.
                                decoder = null;
                                try {
                                    if (ppsBytes != null) {
                                        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                    } else {
                                        decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                                    }
                                } catch (IOException ignored) {
                                }
                            }
                            decoder.release();
                            decoder = null;
                        }
                        isDecoding = false;
                        DebugLog.logInfo("VVV", "释放videoDecoder了");
                    } catch (Exception e) {
                    }
                }
            };
            decodeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void p2pConnected(String peer, boolean connected) {
    }

    /**
     * Handles P2P data. Packets are parsed with the stream key, and nothing is done while the key
     * is null. The first packet seen while UDP streaming is active switches the session to P2P:
     * UDP and sync loops stop, a new speak socket is opened, and one heartbeat is sent at once.
     * Packets are counted by type and fed to the parser.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] data, int readLength) throws IOException, JSONException {
        if (data != null) {
            String packetKey = key;
            if (packetKey != null) {
                MediaPacket packet = MediaPacket.parse(data, packetKey);
                if (packet == null) {
                    return;
                }
                if (!isKeyFrameReceived) {
                    if (packet.getType() == 100) {
                        isKeyFrameReceived = true;
                    }
                }
                // Types 95, 96, 100 and 105 increase keyFrameCount.
                if (packet.getType() == 96 || packet.getType() == 95 || packet.getType() == 100 || packet.getType() == 105) {
                    ++keyFrameCount;
                }
                // Setting isP2pConnected and clearing isStreaming ends the UDP receive and sync
                // loops while keeping the heartbeat, status and decode loops alive.
                if (isStreaming) {
                    isP2pConnected = true;
                    isStreaming = false;
                    isSyncingVideo = false;
                    isSyncingAudio = false;
                    DatagramSocket socket = speakSocket = createUdpSocket();
                    long remoteCount = remoteVideoPackets;
                    int receivedCount = videoPackets;
                    long lastBytes = videoBytes;
                    int frameCount = decodedFrameCount;
                    sendHeartbeatPacket(lastBytes, receivedCount, remoteCount - receivedCount, frameCount, frameCount, socket, speakPort);
                }
                // If no heartbeat thread runs for this session, one is started on a new speak
                // socket, with a status receiver unless one was already started.
                if (!isSpeakSocketOpen) {
                    isSpeakSocketOpen = true;
                    startHeartbeatThread(speakSocket = createUdpSocket(), speakPort);
                    if (!isStatsThreadStarted) {
                        startStatusReceiver(speakSocket, speakPort);
                    }
                }
                // Types 96, 100 and 105 count as video and 97, 101 and 103 as audio; other types
                // are fed to the parser but not counted.
                if (packet.getType() != 96 && packet.getType() != 100 && packet.getType() != 105) {
                    if (packet.getType() != 97 && packet.getType() != 101 && packet.getType() != 103) {
                        if (packet.getType() == 95 && packet.getPayload() != null) {
                            packet.getPayload().size();
                        }
                    } else {
                        audioBytes += data.length;
                        audioPackets++;
                    }
                } else {
                    videoBytes += data.length;
                    videoPackets++;
                }
                if (parser != null) {
                    parser.feed(packet);
                }
                // isStreaming is cleared again on every P2P packet, so the UDP path stays off once
                // P2P data has arrived.
                isStreaming = false;
            }
        }
    }

    /**
     * Adds a zone in the first free slot, trying ids 1, 2 and then 3. The matching overlay is
     * shown and made drawable while the others are hidden, and the overlay's current rectangle
     * becomes the new zone's rectangle. When every slot is taken, it returns without refreshing.
     */
    private void addDefaultDetection() {
        boolean zone1 = false;
        boolean zone2 = false;
        boolean zone3 = false;
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.getId() == 1) {
                    zone1 = true;
                } else if (detection.getId() == 2) {
                    zone2 = true;
                } else if (detection.getId() == 31) {
                    zone3 = true;
                }
            }
        }

        if (!zone1) {
            selectedZone = 1;
            float x1;
            float y1;
            float x2;
            float y2;

            detectionCutView1.setVisibility(View.VISIBLE);
            detectionCutView2.setVisibility(View.GONE);
            detectionCutView3.setVisibility(View.GONE);
            detectionCutView1.setAllowDrawDetection(true);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(false);
            // The new zone starts from whatever rectangle the overlay already holds, in view
            // pixels like the stored detections.
            lastCutArea = detectionCutView1.getCutArr();
            if (lastCutArea != null) {
                x1 = lastCutArea[0];
                y1 = lastCutArea[1];
                x2 = lastCutArea[2];
                y2 = lastCutArea[3];

                Detection detection = new Detection();
                detection.setChecked(false);
                detection.setId(1);
                detection.setX1(x1);
                detection.setY1(y1);
                detection.setX2(x2);
                detection.setY2(y2);
                detections.add(detection);
            }
        } else if (!zone2) {
            selectedZone = 2;
            float x1;
            float y1;
            float x2;
            float y2;

            detectionCutView1.setVisibility(View.GONE);
            detectionCutView2.setVisibility(View.VISIBLE);
            detectionCutView3.setVisibility(View.GONE);
            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(true);
            detectionCutView3.setAllowDrawDetection(false);
            lastCutArea = detectionCutView2.getCutArr();
            if (lastCutArea != null) {
                x1 = lastCutArea[0];
                y1 = lastCutArea[1];
                x2 = lastCutArea[2];
                y2 = lastCutArea[3];

                Detection detection = new Detection();
                detection.setChecked(false);
                detection.setId(2);
                detection.setX1(x1);
                detection.setY1(y1);
                detection.setX2(x2);
                detection.setY2(y2);
                detections.add(detection);
            }
        } else if (!zone3) {
            selectedZone = 3;
            float x1;
            float y1;
            float x2;
            float y2;

            detectionCutView1.setVisibility(View.GONE);
            detectionCutView2.setVisibility(View.GONE);
            detectionCutView3.setVisibility(View.VISIBLE);
            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(true);
            lastCutArea = detectionCutView3.getCutArr();
            if (lastCutArea != null) {
                x1 = lastCutArea[0];
                y1 = lastCutArea[1];
                x2 = lastCutArea[2];
                y2 = lastCutArea[3];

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
        refreshDetections();
    }

    /**
     * Save button. It refuses non-owners and offline devices (status 0). In edit mode it only
     * leaves edit mode and redraws; otherwise it asks for confirmation before sending.
     */
    @OnClick(R.id.activity_detection_save)
    void goSaveDetection() {

        if (!this.device.isOwner()) {
            ToastUtils.showToastById(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }

        if (this.device.getStatus() == 0) {
            ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_SHORT);
            return;
        }

        if (isEditMode) {
            updateDetectionViews();
            exitEditMode();
            clearCheckedState();
            refreshDetections();

        } else {
            showSaveConfirm();
        }
    }

    /**
     * The positive slot (-1) carries the cancel label and only closes the dialog; the negative
     * slot (-2) carries OK, shows the loading dialog, saves, and resets the edit UI while the
     * request is in flight.
     */
    void showSaveConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(-1, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(-2, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
                ProgressDialogs.show(LiveViewForTwoDetectionBak.this, R.string.loading);
                saveDetectionsNow();
                updateDetectionViews();
                exitEditMode();
                clearCheckedState();
                refreshDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Add button. Owners can hold at most three zones, since a size above 2 is refused with a
     * toast. The new zone is left in drawing mode with the save button shown.
     */
    @OnClick(R.id.detection_add_layout)
    void addDetection() {

        if (!this.device.isOwner()) {
            ToastUtils.showToastById(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }

        if (this.detections != null && this.detections.size() > 2) {
            ToastUtils.showToastById(this, R.string.detection_add_max, Toast.LENGTH_SHORT);
            return;
        }
        addDefaultDetection();
        exitEditMode();
        this.detectionSave.setVisibility(View.VISIBLE);
        this.detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * Enters check-for-delete mode. Any zone selection is dropped, the add button is swapped for
     * the delete bar, and drawing is locked on all overlays so that tapping rows cannot move a
     * rectangle.
     */
    void enterEditMode() {
        this.isEditMode = true;
        if (this.isSelectingAll) {
            this.isSelectingAll = false;
            clearSelections();
        }
        this.detectionSave.setVisibility(View.VISIBLE);
        this.detectionEditImg.setVisibility(View.GONE);
        this.detectionAddLayout.setVisibility(View.GONE);
        this.detectionDeleteLayout.setVisibility(View.VISIBLE);
        this.detectionCutView1.setAllowDrawDetection(false);
        this.detectionCutView2.setAllowDrawDetection(false);
        this.detectionCutView3.setAllowDrawDetection(false);

    }

    @OnClick(R.id.detection_selected_all_img)
    void goSelectView() {
        toggleSelectAll();
    }

    /**
     * Leaves edit mode and restores the edit and add buttons; it does not touch checks or
     * selections, so callers clear those separately.
     */
    void exitEditMode() {
        this.isEditMode = false;
        this.detectionSave.setVisibility(View.GONE);
        this.detectionEditImg.setVisibility(View.VISIBLE);
        this.detectionAddLayout.setVisibility(View.VISIBLE);
        this.detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * The negative slot (-2) carries OK and deletes the checked zones; the positive slot (-1)
     * carries cancel and only dismisses.
     */
    void showDeleteConfirm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_message);
        alertDialog.setButton(-1, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(-2, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                alertDialog.dismiss();
                deleteCheckedDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Delete button, guarded by the owner and online checks before confirmation.
     */
    @OnClick(R.id.detection_delete_all_img)
    void deleteMoreDetection() {

        if (!this.device.isOwner()) {
            ToastUtils.showToastById(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }

        if (this.device.getStatus() == 0) {
            ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_SHORT);
            return;
        }

        showDeleteConfirm();
    }

    /**
     * Edit button, guarded by the owner and online checks before edit mode begins.
     */
    @OnClick(R.id.activity_detection_edit)
    void goEditDetection() {
        if (!this.device.isOwner()) {
            ToastUtils.showToastById(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }
        if (this.device.getStatus() == 0) {
            ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_SHORT);
            return;
        }
        enterEditMode();
        refreshDetections();
    }



    /**
     * Clears the selection highlight on every zone without touching their checked state.
     */
    private void clearSelections() {
        if (detections != null && detections.size() > 0) {
            for (Detection item : detections) {
                if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
    }


    /**
     * Flips select-all and applies the new value to every zone's checked flag. isSelectingAll is
     * the same flag selectZone sets, so using select-all after choosing a zone first unchecks
     * everything.
     */
    private void toggleSelectAll() {
        if (isSelectingAll) {
            isSelectingAll = false;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        } else {
            isSelectingAll = true;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        }

        if (detections != null && detections.size() > 0) {
            for (Detection item : detections) {
                item.setChecked(isSelectingAll);
            }
        }
        refreshDetections();
    }

    boolean isSelectingAll = false;
    boolean isEditMode = false;

    long openTime;


    /**
     * Copies the overlay rectangle for the given zone into the matching detection in view pixels,
     * then redraws the list; overlay touch-up listeners call it.
     */
    private void updateDetectionFromCut(int zone) {

        if (detections != null && detections.size() > 0) {

            for (Detection detection : detections) {
                float x1 = 0;
                float y1 = 0;
                float x2 = 0;
                float y2 = 0;
                if (detection != null) {
                    int id = detection.getId();
                    if (id == zone) {
                        float[] cutArea = new float[4];
                        if (id == 1) {
                            cutArea = detectionCutView1.getCutArr();
                        } else if (id == 2) {
                            cutArea = detectionCutView2.getCutArr();
                        } else if (id == 3) {
                            cutArea = detectionCutView3.getCutArr();
                        }
                        x1 = cutArea[0];
                        y1 = cutArea[1];
                        x2 = cutArea[2];
                        y2 = cutArea[3];

                        detection.setX1(x1);
                        detection.setY1(y1);
                        detection.setX2(x2);
                        detection.setY2(y2);
                    }

                }
            }
        }
        refreshDetections();
    }

    /**
     * applyOrientationLayout passes true for portrait, which clears FLAG_FULLSCREEN and sets a
     * fixed system UI flag value, and false for landscape, which hides the status bar with sticky
     * immersive mode and sets FLAG_FULLSCREEN.
     */
    void setFullscreenUi(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Re-sorts detections by id and redraws the list; detectionAdapter must already exist, which
     * setupDetectionList ensures once the zone config is requested.
     */
    public void refreshDetections() {
        Collections.sort(detections, new Comparator<Detection>() {
            public int compare(Detection lhs, Detection rhs) {
                return compareDetectionIds(lhs, rhs);
            }
        });
        detectionAdapter.notifyDataSetChanged();
    }

    private static int compareDetectionIds(Detection detection1, Detection detection2) {
        if (detection1.getId() < detection2.getId()) {
            return -1;
        }
        return 1;
    }

    /**
     * Stores the video size and fits the SurfaceView inside the window with the video's aspect
     * ratio. A size whose product is at most 1 is stored but not applied. The buffer is fixed to
     * the video size while the view is letterboxed.
     */
    private void fitSurfaceToVideo(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (videoWidth * videoHeight <= 1) {
            return;
        }

        int viewWidth = getWindow().getDecorView().getWidth();
        int viewHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor size may still hold the previous orientation during a configuration change, so
        // it is swapped when it disagrees with the current one.
        if ((viewWidth > viewHeight && isPortrait) || (viewWidth < viewHeight && !isPortrait)) {
            int swap = viewHeight;
            viewHeight = viewWidth;
            viewWidth = swap;
        }
        // Example with 1280x720 video (ratio 1.778): a 2400x1080 landscape window is wider, giving
        // 1920x1080; a 1080x2400 portrait window is narrower, giving 1080x607.
        float videoRatio = (float) this.videoWidth / this.videoHeight;
        if ((float) viewWidth / viewHeight < videoRatio) {
            viewHeight = (int) (viewWidth / videoRatio);
        } else {
            viewWidth = (int) (viewHeight * videoRatio);
        }
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = this.mSurfaceView.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        this.mSurfaceView.setLayoutParams(layoutParams);
        this.mSurfaceView.invalidate();

    }

    /**
     * Clears every zone's checked and selected flags and resets the select-all icon.
     */
    private void clearCheckedState() {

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
        this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
    }


    Bitmap coverBitmap = null;

    /**
     * Deletes the checked zones. Unchecked zones are kept, and the overlays of checked ones are
     * hidden. The detections field is then replaced, which the adapter reads directly. Edit mode
     * ends and the remaining zones are saved at once, so the deleted slots go out as all-zero
     * entries. Nothing happens for an empty list.
     */
    void deleteCheckedDetections() {
        List<Detection> temp = new ArrayList<>();
        if (this.detections != null && this.detections.size() > 0) {
            for (Detection item : this.detections) {
                if (!item.isChecked()) {
                    temp.add(item);
                } else {
                    int id = item.getId();
                    editedNames.remove(id);
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                    }
                }
            }
            if (temp.size() > 0) {
                for (Detection item : temp) {
                    if (item.isChecked()) {
                        item.setSelected(false);
                    }
                }
            }
            // Replacing the field is safe for the adapter because it always reads detections
            // through the activity.
            this.detections = temp;
            this.detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
            exitEditMode();
            refreshDetections();

            ProgressDialogs.show(this, R.string.loading);
            saveDetections();
        }
    }

    /**
     * Registers the device-state receiver for every action its onReceive handles; the overload with
     * a flags argument is used from API 33 on, ContextCompat below; both register it as not exported.
     */
    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        filter.addAction(DoorbellApplication.deleteDeviceAction);
        filter.addAction(DoorbellApplication.transferDeviceAction);
        filter.addAction(DoorbellApplication.renameDeviceAction);
        filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        filter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
        filter.addAction(DoorbellApplication.setPropertyMonitorRangeAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Lets content draw behind the status and navigation bars with a transparent status bar; it
     * runs before setContentView in onCreate.
     */
    private void setupImmersiveWindow() {
        Window window = this.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }


    /**
     * Opens a UDP socket on a system-chosen local port. If creation fails, the error is printed
     * and null is returned.
     */
    public DatagramSocket createUdpSocket () {
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();

            // Short timeout so receive() never blocks the loops for long
            datagramSocket.setSoTimeout(100);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return datagramSocket;
    }

    private void showWatchLimitDialog() {
        this.watchLimitDialog = new AlertDialog.Builder(this).create();
        this.watchLimitDialog.setMessage(getResources().getString(R.string.preview_watch_max));
        this.watchLimitDialog.setButton(-1, getString(R.string.back), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                watchLimitDialog.dismiss();
                // Leaving the watch-limit dialog stops with reason 2, which runs even if a stop
                // already happened.
                stopStreaming(2);
                DebugLog.logDebug( ">>>p2p","3304" );
            }
        });
        this.watchLimitDialog.setCanceledOnTouchOutside(false);
        this.watchLimitDialog.show();
    }


    boolean isDecoding;
    boolean isExiting = false;
    /**
     * isStopped is set by stopStreaming and blocks repeat stops and late audioReceived updates
     * until startConnection clears it.
     */
    boolean isStopped = false;

    /**
     * Milliseconds taken by the last batch of 15 rendered frames, written by the decode thread.
     */
    long decodeIntervalMs;
    boolean isParsing;

    private Thread decodeThread;

    /**
     * Tears down stream resources off the UI thread, then posts StopWorkFollowUp to the activity's
     * handler to act on the given state.
     */
    class StopWorkThread extends Thread {
        final LiveViewForTwoDetectionBak activity;
        final int state;

        StopWorkThread(LiveViewForTwoDetectionBak activity, int state) {
            this.activity = activity;
            this.state = state;
        }

        @Override
        public void run() {
            StreamParser parser;
            boolean flag1 = true;
            // Spin until at least one of the activity's work flags has been cleared
            while (flag1) {
                // The loop exits as soon as any one of these ten flags reads false. While all ten stay
                // true it busy-spins and holds a CPU.
                if (!(this.activity.isDirectPlay && this.activity.isSpeakerOpened && this.activity.isVideoReceiving && this.activity.isDecoding && this.activity.isAudioReceiving && this.activity.isAudioMuted && this.activity.isStatsRunning && this.activity.isTimerRunning && this.activity.isVideoSending && this.activity.isStatsThreadStarted)) {
                    flag1 = false;
                }
            }
            DebugLog.logInfo("VVV", "stopWork: flag=1");
            DebugLog.logInfo("VVV", "stopWork: flag=2");
            // Both operands are the same test, so this only checks that parser is not null.
            if (!(this.activity.parser == null || this.activity.parser == null)) {
                parser = this.activity.parser;
                parser.release();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=4");
            if (this.activity.speakSocket != null) {
                this.activity.speakSocket.close();
            }
            DebugLog.logInfo("VVV", "stopWork: flag=5");
            // The follow-up is posted last, so it runs only after the parser has been released and the
            // speak socket closed.
            this.activity.handler.post(new StopWorkFollowUp(this));
        }
    }

    /**
     * Runs on the activity's handler after StopWorkThread has released the stream resources, so the UI
     * calls here happen on the thread that owns the views.
     */
    class StopWorkFollowUp implements Runnable {
        final StopWorkThread stopThread;

        StopWorkFollowUp(StopWorkThread thread) {
            this.stopThread = thread;
        }

        @Override
        public void run() {
            // State 5 leaves the loading indicator up because a reconnect follows; every other state
            // dismisses it.
            if (this.stopThread.state != 5) {
                LoadingHelper.dismissDialog();
            }
            if (this.stopThread.state == 2 || this.stopThread.state == 4) {
                this.stopThread.activity.finish();
            } else if (this.stopThread.state == 1) {
                this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
            } else if (this.stopThread.state == 5) {
                // The listener is added before the disconnect and reconnect, so the activity gets the
                // session's callbacks for the new connection.
                DeviceCommands.sendWakeup(this.stopThread.activity.device.getSn());
                P2PSession.getInstance(this.stopThread.activity).addListener(this.stopThread.activity);
                P2PSession.getInstance(this.stopThread.activity).disconnectToPeer(this.stopThread.activity.device.getSn());
                P2PSession.getInstance(this.stopThread.activity).connectToPeer(this.stopThread.activity.device.getSn());
            } else {
                this.stopThread.activity.mPlayBackground.setVisibility(View.VISIBLE);
            }
        }
    }
}
