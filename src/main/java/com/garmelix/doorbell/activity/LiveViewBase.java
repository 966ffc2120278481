/*
 * What the six live-view screens share. A screen opened with DEVICE_EXTRA wakes the device over
 * the command socket and waits for the wakeup reply; one opened by a preview-start already has the
 * device's ip, ports and key in its extras. startStream then opens a UDP socket on the video port
 * and one on the audio port, sends sync datagrams until media arrives, and feeds every 0x80 packet
 * to a StreamParser; the P2P session's packets for this device go to the same parser. Video frames
 * are decoded with EZMediaUtils and drawn on the surface, PCM audio is played unless muted, talk
 * sends the microphone's PCM to the speak port, and the recorder hands the frames to an
 * EZCloudTSMuxer. Each screen keeps its own StopWorkThread, which the base starts through
 * startStopWork after stopStream has cleared the flags the worker threads loop on.
 */
package com.garmelix.doorbell.activity;

import app.command.DeviceCommands;
import app.stream.MediaPacket;
import app.stream.StreamParser;
import app.stream.VideoFrame;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import cn.coderfly.ezmediautils.EZMediaUtils;
import cn.coderfly.mediacodec.EZCloudTSMuxer;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.communication.rtp.SendData;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.LoadingHelper;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

abstract class LiveViewBase extends BaseActivity implements P2PSession.P2PClientCall, StreamParser.ParserCallback {
    static final String TAG = "VVV";
    static final int SAMPLE_RATE = 8000;
    Device device;
    String deviceIp, peerKey;
    int videoPort, audioPort, speakPort;
    InetAddress deviceAddress;
    /**
     * playing keeps the receive, heartbeat and talk threads alive; stopStream clears it.
     */
    volatile boolean playing = false;
    volatile boolean talking = false;
    boolean muted = false, recording = false, stopping = false, ledOn = false;
    StreamParser streamParser, secondParser;
    DatagramSocket videoSocket, audioSocket, speakSocket;
    Bitmap lastFrame, lastFrame2;
    SurfaceHolder surfaceHolder, surfaceHolder2;
    volatile int framesRendered = 0;
    volatile long receivedBytes = 0;
    int runningWorkers = 0;
    int sequence = 0;
    AudioTrack audioTrack;
    EZCloudTSMuxer recorder;
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            onHandlerMessage(msg.what);
        }
    };

    /**
     * Starts the screen's own StopWorkThread with the stop type (1 history, 2 and 4 leave, 3 and
     * others show the cover, 5 reconnects).
     */
    abstract void startStopWork(int type);

    /**
     * Sets or clears the worker flags that the screen's StopWorkThread waits on.
     */
    abstract void markWorkers(boolean running);

    void onHandlerMessage(int what) {
    }

    /**
     * Called on the main thread when the first video frame has been drawn.
     */
    void onFirstFrame() {
    }

    /**
     * Called once a second on the main thread with the receive speed in KB/s.
     */
    void onSpeed(long kbPerSecond) {
    }

    void updateVoiceUi() {
    }

    void updateTalkUi() {
    }

    void updateLedUi() {
    }

    /**
     * Reads the device and, when the extras already carry the stream's address, starts at once;
     * otherwise it sends a wakeup and waits for ACTION_DEVICE_STATE_WAKEUP.
     */
    void initLiveView(SurfaceView surfaceView, SurfaceView surfaceView2) {
        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        } else if (intent.hasExtra("sn")) {
            device = DoorbellApplication.getDeviceBySn(intent.getStringExtra("sn"));
        }
        if (device == null) {
            finish();
            return;
        }
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        surfaceHolder2 = surfaceView2 == null ? null : surfaceView2.getHolder();
        receiver = new LiveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        filter.addAction("ACTION_DEVICE_SPEAK_START");
        filter.addAction("ACTION_DEVICE_STATE_PREVIEW_FINISH");
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction(DoorbellApplication.getUpdateDeviceLedStatusAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        P2PSession.getInstance(this).addListener(this);
        P2PSession.getInstance(this).connectToPeer(device.getSn());
        String ip = intent.getStringExtra("ip");
        if (!TextUtils.isEmpty(ip) && intent.getIntExtra("err_no", 0) >= 0) {
            startStream(ip, intent.getIntExtra("video_port", 0), intent.getIntExtra("audio_port", 0),
                    intent.getIntExtra("speak_port", 0), intent.getStringExtra("pk"));
        } else {
            DeviceCommands.sendWakeup(device.getSn());
        }
    }

    BroadcastReceiver receiver;

    class LiveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_DEVICE_STATE_WAKEUP".equals(action)) {
                int errno = intent.getIntExtra("err_no", 0);
                if (errno == 0 && device.getSn().equals(intent.getStringExtra("peer")) && !playing) {
                    startStream(intent.getStringExtra("ip"), intent.getIntExtra("video_port", 0),
                            intent.getIntExtra("audio_port", 0), intent.getIntExtra("speak_port", 0),
                            intent.getStringExtra("pk"));
                } else if (errno == -3) {
                    ToastUtils.showToastById(LiveViewBase.this, R.string.preview_watch_max, Toast.LENGTH_LONG);
                    stopWork(2);
                } else if (errno == -4) {
                    ToastUtils.showToastById(LiveViewBase.this, R.string.device_busy, Toast.LENGTH_LONG);
                    stopWork(2);
                }
            } else if ("ACTION_DEVICE_SPEAK_START".equals(action)) {
                if (intent.getIntExtra("err_no", -1) == 0 && talking) {
                    startTalkCapture();
                }
            } else if ("ACTION_DEVICE_STATE_PREVIEW_FINISH".equals(action)) {
                stopWork(3);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(action)) {
                if (device.getSn().equals(intent.getStringExtra("udid"))) {
                    stopWork(2);
                }
            } else if (DoorbellApplication.getUpdateDeviceLedStatusAction.equals(action)) {
                if (device.getSn().equals(intent.getStringExtra("sn"))) {
                    ledOn = intent.getIntExtra("led_status", 0) == 1;
                    updateLedUi();
                }
            }
        }
    }

    /**
     * Opens the media sockets and threads for the stream at ip. Does nothing without an address
     * or when a stream already runs.
     */
    void startStream(String ip, int videoPort, int audioPort, int speakPort, String pk) {
        if (playing || TextUtils.isEmpty(ip) || videoPort == 0) {
            return;
        }
        deviceIp = ip;
        this.videoPort = videoPort;
        this.audioPort = audioPort;
        this.speakPort = speakPort;
        peerKey = pk == null ? "" : pk;
        playing = true;
        stopping = false;
        streamParser = new StreamParser();
        streamParser.setCallback(this);
        if (surfaceHolder2 != null) {
            // the second camera's frames come on the audio port and are parsed apart
            secondParser = new StreamParser();
            secondParser.setCallback(new SecondCameraCallback());
        }
        markWorkers(true);
        new Thread() {
            @Override
            public void run() {
                try {
                    deviceAddress = InetAddress.getByName(deviceIp);
                    speakSocket = new DatagramSocket();
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                startReceive(1, LiveViewBase.this.videoPort);
                if (LiveViewBase.this.audioPort != 0) {
                    startReceive(2, LiveViewBase.this.audioPort);
                }
                startHeartbeat();
            }
        }.start();
    }

    private synchronized void workerStarted() {
        runningWorkers++;
    }

    /**
     * The last worker to end clears the screen's flags, which lets its StopWorkThread go on.
     */
    private synchronized void workerEnded() {
        if (--runningWorkers == 0) {
            markWorkers(false);
        }
    }

    /**
     * Receives on one port. from is 1 for video and 2 for audio, as in the sync datagram. Syncs
     * are repeated every two seconds until the device answers or sends media. Video packets on
     * the audio port belong to the second camera when the screen has a second parser.
     */
    private void startReceive(final int from, final int port) {
        workerStarted();
        new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setSoTimeout(100);
                    if (from == 1) {
                        videoSocket = socket;
                    } else {
                        audioSocket = socket;
                    }
                    byte[] buffer = new byte[1600];
                    boolean synced = false;
                    long lastSync = 0;
                    while (playing) {
                        if (!synced && System.currentTimeMillis() - lastSync > 2000) {
                            lastSync = System.currentTimeMillis();
                            sendSync(socket, port, from);
                        }
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (IOException timeout) {
                            continue;
                        }
                        int len = packet.getLength();
                        if (len > 0 && buffer[0] == '{') {
                            synced = synced || new JSONObject(new String(buffer, 0, len)).optInt("err_on", -1) == 0;
                            continue;
                        }
                        byte[] copy = new byte[len];
                        System.arraycopy(buffer, 0, copy, 0, len);
                        MediaPacket p = MediaPacket.parse(copy, peerKey);
                        if (p == null) {
                            continue;
                        }
                        synced = true;
                        receivedBytes += len;
                        boolean video = p.getType() == 96 || p.getType() == 100 || p.getType() == 105 || p.getType() == 95;
                        StreamParser parser = from == 2 && video && secondParser != null ? secondParser : streamParser;
                        parser.feed(p);
                    }
                } catch (IOException | JSONException e) {
                    DebugLog.logException(e);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                    workerEnded();
                }
            }
        }.start();
    }

    private void sendSync(DatagramSocket socket, int port, int from) throws IOException, JSONException {
        JSONObject sync = new JSONObject();
        sync.put("cmd", "sync");
        sync.put("udid", DoorbellApplication.getUdid());
        sync.put("peer", device.getSn());
        sync.put("type", "udp");
        sync.put("k", "0" + AppUtils.md5(DoorbellApplication.appKey + DoorbellApplication.getUdid() + "sync"));
        sync.put("from", from);
        byte[] data = new SendData(sync.toString().getBytes()).encode(SendData.DataType.NO_PRE, 0);
        socket.send(new DatagramPacket(data, data.length, deviceAddress, port));
    }

    /**
     * Once a second: an rdsession-heartbeat to the speak port, which keeps the device sending,
     * and the receive speed for the screen.
     */
    private void startHeartbeat() {
        workerStarted();
        new Thread() {
            @Override
            public void run() {
                long lastBytes = 0;
                try {
                    while (playing) {
                        Thread.sleep(1000);
                        long bytes = receivedBytes;
                        final long speed = (bytes - lastBytes) / 1024;
                        lastBytes = bytes;
                        handler.post(() -> onSpeed(speed));
                        if (speakSocket == null || speakPort == 0) {
                            continue;
                        }
                        JSONObject heartbeat = new JSONObject();
                        heartbeat.put("cmd", "rdsession-heartbeat");
                        heartbeat.put("udid", DoorbellApplication.getUdid());
                        heartbeat.put("peer", device.getSn());
                        heartbeat.put("type", "udp");
                        heartbeat.put("speed", speed);
                        heartbeat.put("surface_video_count", framesRendered);
                        byte[] data = heartbeat.toString().getBytes();
                        speakSocket.send(new DatagramPacket(data, data.length, deviceAddress, speakPort));
                    }
                } catch (InterruptedException | IOException | JSONException e) {
                    DebugLog.logException(e);
                } finally {
                    workerEnded();
                }
            }
        }.start();
    }

    /**
     * P2P media for this device; the packet goes to the same parser as the direct path.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] data, int len) throws IOException, JSONException {
        if (!playing || device == null || !device.getSn().equals(peer)) {
            return;
        }
        MediaPacket p = MediaPacket.parse(data, peerKey);
        if (p != null && streamParser != null) {
            receivedBytes += data.length;
            streamParser.feed(p);
        }
    }

    @Override
    public void p2pConnected(String peer, boolean relay) {
        DebugLog.logInfo(">>>p2p", "connected " + peer + " relay=" + relay);
    }

    @Override
    public void onParsedVideoFrame(VideoFrame frame) {
        renderFrame(frame, true);
    }

    @Override
    public void onParsedJpegFrame(VideoFrame frame) {
        byte[] jpeg = frame.getData().array();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap != null) {
            lastFrame = bitmap;
            draw(surfaceHolder, bitmap);
        }
    }

    /**
     * Decodes the frame and draws it; first is false for the second camera's frames.
     */
    void renderFrame(VideoFrame frame, boolean first) {
        byte[] data = frame.getData().array();
        EZCloudTSMuxer currentRecorder = recorder;
        if (recording && currentRecorder != null && first) {
            currentRecorder.readData(data, data.length);
        }
        Bitmap bitmap = EZMediaUtils.decodeFrameWithData(data);
        if (bitmap == null) {
            return;
        }
        if (first) {
            lastFrame = bitmap;
            draw(surfaceHolder, bitmap);
            if (framesRendered++ == 0) {
                handler.post(this::onFirstFrame);
            }
        } else {
            lastFrame2 = bitmap;
            draw(surfaceHolder2, bitmap);
        }
    }

    class SecondCameraCallback implements StreamParser.ParserCallback {
        public void onParsedVideoFrame(VideoFrame frame) {
            renderFrame(frame, false);
        }

        public void onParsedAudioFrame(VideoFrame frame) {
        }

        public void onParsedAudioFrameForAmr(VideoFrame frame) {
        }

        public void onParsedAudioFrameForILBC(VideoFrame frame) {
        }

        public void onParsedAudioFrameForPcm(VideoFrame frame) {
        }

        public void onParsedJpegFrame(VideoFrame frame) {
        }

        public void onParsedVideoFormatDescription(byte[] sps, byte[] pps) {
        }
    }

    private void draw(SurfaceHolder holder, Bitmap bitmap) {
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onParsedVideoFormatDescription(byte[] sps, byte[] pps) {
        DebugLog.logInfo(TAG, "sps: " + StreamParser.toHex(sps, sps.length));
    }

    @Override
    public void onParsedAudioFrameForPcm(VideoFrame frame) {
        if (!muted && audioTrack != null) {
            byte[] pcm = frame.getData().array();
            audioTrack.write(pcm, 0, pcm.length);
        }
    }

    @Override
    public void onParsedAudioFrame(VideoFrame frame) {
    }

    @Override
    public void onParsedAudioFrameForAmr(VideoFrame frame) {
    }

    @Override
    public void onParsedAudioFrameForILBC(VideoFrame frame) {
    }

    /**
     * Asks the device to open its speaker; capture starts when speak-start is answered.
     */
    void startTalk() {
        if (!playing || talking) {
            return;
        }
        talking = true;
        DeviceCommands.sendSpeakStart(device.getSn());
        updateTalkUi();
    }

    void stopTalk() {
        if (!talking) {
            return;
        }
        talking = false;
        DeviceCommands.sendSpeakFinish(device.getSn());
        updateTalkUi();
    }

    void toggleTalk() {
        if (talking) {
            stopTalk();
        } else {
            startTalk();
        }
    }

    /**
     * Sends 20 ms blocks of microphone PCM as type 101 packets to the speak port while talking.
     */
    private void startTalkCapture() {
        new Thread() {
            @Override
            public void run() {
                AudioRecord record = null;
                try {
                    int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT), 640);
                    record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                    record.startRecording();
                    byte[] pcm = new byte[SAMPLE_RATE * 2 / 50];
                    while (talking && playing) {
                        int read = record.read(pcm, 0, pcm.length);
                        if (read <= 0) {
                            Thread.sleep(20);
                            continue;
                        }
                        byte[] body = new byte[read];
                        System.arraycopy(pcm, 0, body, 0, read);
                        byte[] data = MediaPacket.build(101, true, sequence++, System.currentTimeMillis(), body, peerKey);
                        speakSocket.send(new DatagramPacket(data, data.length, deviceAddress, speakPort));
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
            }
        }.start();
    }

    /**
     * Press and hold to talk: touching starts talk and lifting stops it.
     */
    @SuppressLint("ClickableViewAccessibility")
    void holdToTalk(View... views) {
        for (View view : views) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopTalk();
                }
                return true;
            });
        }
    }

    void toggleMute() {
        muted = !muted;
        updateVoiceUi();
    }

    /**
     * Stops playback and talk.
     */
    void stopAECPlay() {
        talking = false;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException ignored) {
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * A snapshot of the current picture into the capture folder.
     */
    void takeSnapshot() {
        if (lastFrame == null) {
            ToastUtils.showToastById(this, R.string.save_failed, Toast.LENGTH_SHORT);
            return;
        }
        saveScreenshot(ApiUrls.captureDir + device.getSn() + "_" + System.currentTimeMillis() + ".jpg", true, 1);
    }

    boolean saveScreenshot(String path, boolean notify, int type) {
        return writePicture(lastFrame, path, notify, type);
    }

    /**
     * Writes bitmap as a JPEG. Type 2 is a cover, which starts with the "LiveHome" marker that
     * the cover readers skip. With notify the outcome is toasted.
     */
    boolean writePicture(Bitmap bitmap, String path, boolean notify, int type) {
        boolean saved = false;
        if (bitmap != null) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (type == 2) {
                    out.write("LiveHome".getBytes());
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                out.write(jpeg.toByteArray());
                saved = true;
            } catch (IOException e) {
                DebugLog.logException(e);
            }
        }
        if (notify) {
            final boolean ok = saved;
            handler.post(() -> ToastUtils.showToastById(this, ok ? R.string.save_success : R.string.save_failed, Toast.LENGTH_SHORT));
        }
        return saved;
    }

    /**
     * Starts or stops recording the stream into the capture folder.
     */
    void toggleRecord() {
        if (recording) {
            recording = false;
            recorder.readData(null, 0);
            recorder = null;
            ToastUtils.showToastById(this, R.string.save_success, Toast.LENGTH_SHORT);
        } else if (playing) {
            File dir = new File(ApiUrls.captureDir);
            dir.mkdirs();
            recorder = new EZCloudTSMuxer(ApiUrls.captureDir + device.getSn() + "_" + System.currentTimeMillis() + ".mp4");
            recorder.start();
            recording = true;
        }
    }

    void toggleLed() {
        DeviceCommands.setLed(device.getSn(), "led_status", ledOn ? 0 : 1);
    }

    void setFullScreen(boolean full) {
        setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Clears the flags the worker threads loop on, stops talk and recording, and tells the
     * device, unless the stop is a reconnect (5).
     */
    void stopStream(int type) {
        if (recording) {
            toggleRecord();
        }
        if (talking) {
            stopTalk();
        }
        if (playing && type != 5) {
            DeviceCommands.finishPreview(device.getSn());
        }
        playing = false;
        if (streamParser == null) {
            markWorkers(false);
        }
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
    }

    /**
     * Stops the stream and hands the rest to the screen's StopWorkThread. A second stop while
     * one is running is ignored.
     */
    void stopWork(int type) {
        if (stopping || device == null) {
            return;
        }
        stopping = true;
        stopStream(type);
        if (type != 5) {
            LoadingHelper.show(this, R.string.loading);
        }
        startStopWork(type);
    }

    /**
     * Opens the recorded events of this device, with the same screen choice as the command
     * socket's.
     */
    void openHistoricalVideos() {
        ArrayList<Device> devices = new ArrayList<Device>();
        devices.add(device);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(DoorbellApplication.deviceListExtra, devices);
        if (DoorbellApplication.isEkenZ20Model(device.getOem()) || DoorbellApplication.isZ30Family(device.getOem())) {
            intent.setClass(this, HistoricalVideosForPlayOnlineJs2.class);
            intent.putExtra("FROM_WHERE", "FROM_DEVICES");
        } else if (DoorbellApplication.isV5Family(device.getOem())) {
            intent.setClass(this, HistoricalVideosSupportSDCardPro.class);
        } else {
            intent.setClass(this, Historical2VideosForPlayOnline.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The cover left by the last stop, if any, for the picture shown while waiting.
     */
    Bitmap loadCover(String suffix) {
        String path = AppUtils.getCachePath(this) + ApiUrls.liveViewCoverPath + device.getSn() + suffix + ".livehome";
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            int skip = "LiveHome".length();
            return bytes.length <= skip ? null : BitmapFactory.decodeByteArray(bytes, skip, bytes.length - skip);
        } catch (IOException e) {
            return null;
        }
    }

    void goBack() {
        if (device == null) {
            finish();
            return;
        }
        stopWork(2);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        if (device != null && !stopping) {
            stopStream(2);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
