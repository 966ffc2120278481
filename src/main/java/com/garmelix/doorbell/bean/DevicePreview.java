/*
 * Runs a live preview session for one device. It opens UDP sockets toward the device's relay
 * address and sends sync requests until a JSON sync reply arrives, then feeds the received media
 * packets into a StreamParser. The parser's callbacks start an AAC decoder, whose PCM goes to the
 * callback, and an AVC decoder that renders to the supplied Surface; packets arriving over P2P
 * enter the same parser. All worker threads loop on the shared isRelayMode and isP2PMode flags, so
 * startWork must run first. stopWork clears both flags, waits briefly for the threads, saves a
 * cover image and reports completion through DevicePreviewCallback.
 */
package com.garmelix.doorbell.bean;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.PreferenceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import app.command.DeviceCommands;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.communication.rtp.SendData;
import com.garmelix.doorbell.p2p.P2PClient;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.nat.Nat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.stream.StreamParser;
import app.stream.VideoFrame;
import app.stream.MediaPacket;

/**
 * Also receives P2P connection and data callbacks, so packets can reach the same parser whether
 * they come over relay UDP or P2P.
 */
public class DevicePreview implements P2PClient.P2PClientCall{
    private static final String TAG = ">>>:DevicePreview_";
    /**
     * stopWork polls every one of these threads for isAlive before it releases shared resources.
     */
    Thread ReceiveVideoDataThread, ReceiveAudioDataThread, AudioAECReadThread, VideoDecoderThread, RDSessionHeartbeat,sendPingThread;
    Thread updateDebugInfosThread;
    StateReceiver stateReceiver;
    Surface surface;
    /**
     * Created by initJettyBuffer from startWork. Every receive path adds packets to it, and the
     * two decoder threads poll parsed frames from it.
     */
    StreamParser jettyBuffer;
    /**
     * Kept so stopDecodeToChangeSurface can rebuild the video decoder without waiting for the
     * stream to send a new format description.
     */
    byte[] spsBytes, ppsBytes;
    /**
     * isRelayMode starts true and is the loop condition of both UDP receive threads; p2pConnected
     * and stopWork clear it.
     */
    volatile boolean isP2PMode = false;
    volatile boolean isRelayMode = true;
    boolean isSyncVideoOK, isSyncAudioOK;
    /**
     * Guards the one-time creation of the audio decoder on the first parsed audio frame.
     */
    boolean parsed_adts_header = false;
    boolean isAnswerOn = false, isVoiceOn = false;
    /**
     * Heartbeat interval in milliseconds: the heartbeat thread sleeps in 500 ms ticks, so 10 ticks
     * pass between heartbeats.
     */
    public static final int timeOut = 5000;
    /**
     * Created in the constructor and used only by the heartbeat thread; stopWork closes it after
     * the wait.
     */
    DatagramSocket datagramRDSessionSocket;
    MediaCodec videoDecoder, audioDecoder;

    /**
     * Resolved from liveIP in startWork before any thread starts, because every sync and heartbeat
     * packet is addressed to it.
     */
    InetAddress inetAddress;
    String strToDis, rdSessionVideo, rdSessionAudio, strAudioReceive, strVideoReceive, strMode, strNetType;
    /**
     * Both stay at -2 until the background NAT lookup or a battery-level broadcast replaces them,
     * and the debug text shows them as they are.
     */
    int mDevNatType = -2, mAPKNatType = -2;
    /**
     * Written by the receive threads and p2pReceiveDataCall, and read once a second by the debug
     * thread to build packet counts and speeds.
     */
    int videoReceiveCount, audioReceiveCount;
    long videoReceiveLength, audioReceiveLength;
    int ledValue = 0;
    boolean ledOn = false;
    /**
     * Zero means not yet set. The video receive thread sets it on its first loop pass, and it is
     * the base for the debug averages and for the receiver's 20 second grace period.
     */
    long startReceiveTime = 0;

    /**
     * stopToChangeSurface makes the video decoder loop exit; the two has* flags make the heartbeat
     * and ping threads start at most once.
     */
    volatile boolean stopToChangeSurface = false, hasStartHeartbeatThread = false, hasStartSendPing = false;
    /**
     * Makes stopWork act only on its first call.
     */
    boolean doingStop = false;
    Context context;
    String deviceSN, liveIP, liveArea, pKey, wakeupType;
    int videoPort, audioPort, speakPort, sampleRate;
    DevicePreviewCallback devicePreviewCallback;
    /**
     * Only stores the parameters and prepares the heartbeat socket; no network traffic starts
     * until startWork.
     */
    public DevicePreview(Context context, String deviceSN, String liveIP, String liveArea, String wakeupType,
                         int videoPort, int audioPort, int speakPort, int sampleRate, DevicePreviewCallback devicePreviewCallback){
        this.context = context;
        this.deviceSN = deviceSN;
        this.liveIP = liveIP;
        this.liveArea = liveArea;
        this.wakeupType = wakeupType;
        this.videoPort = videoPort;
        this.audioPort = audioPort;
        this.speakPort = speakPort;
        this.sampleRate = sampleRate;
        this.devicePreviewCallback = devicePreviewCallback;
        // getDatagramSocket returns null when the socket cannot be created.
        datagramRDSessionSocket = getDatagramSocket();

        // The NAT type lookup runs on its own thread so the constructor returns without waiting
        // for it.
        new Thread(){
            @Override
            public void run() {
                mAPKNatType = Nat.getNatType() - 1;
            }
        }.start();
    }
    /**
     * Relay audio receiver: sends type 2 sync requests to audioPort until synced, then queues
     * every packet that starts with the expected header byte into the parser.
     */
    private void createReceiveAudioDataThread(int audioPort){
        ReceiveAudioDataThread = new Thread(){
            @Override
            public void run() {
                // Each receive thread uses its own socket with a 5 second read timeout. A timeout
                // surfaces as an IOException, which is caught below, so the loop re-checks
                // isRelayMode and resends sync instead of blocking forever.
                DatagramSocket datagramSocket = getDatagramSocket();
                audioReceiveLength = 0;audioReceiveCount = 0;
                // Ends when stopWork or p2pConnected clears isRelayMode; the socket is closed only
                // after that.
                while(isRelayMode){
                    try {
                        // The sync request is resent before every receive until a successful sync
                        // reply has been seen.
                        if(!isSyncAudioOK){
                            sendSyncData(audioPort, datagramSocket, 2);
                        }
                        // A fresh 1600 byte buffer is used per packet; DatagramSocket truncates
                        // longer datagrams to the buffer size.
                        byte[] buf = new byte[1600];
                        DatagramPacket dpRecive = new DatagramPacket(buf, buf.length, inetAddress, audioPort);
                        datagramSocket.receive(dpRecive);
                        int recvLen = dpRecive.getLength();
                        byte[] message = dpRecive.getData();
                        if(null != message){
                             // A first byte of '{' marks a JSON control reply. Only cmd "sync"
                             // with err_on 0 marks audio as synced; any other JSON is printed and
                             // dropped.
                             if(new String(new byte[]{message[0]}).equals("{")){
                                 JSONObject jsonObject = new JSONObject(new String(message));
                                 System.out.println(">>>>isSyncAudioOK jsonObject="+jsonObject.toString());
                                 if(jsonObject.has("cmd") && "sync".equals(jsonObject.getString("cmd"))){
                                     if(jsonObject.has("err_on") && jsonObject.getInt("err_on") == 0){
                                         isSyncAudioOK = true;
                                     }
                                 }
                             }else{
                                 // Media packets must begin with byte -128; anything else that is
                                 // not JSON is ignored and not counted.
                                 if(message[0] == -128){
                                     //包头正确
                                     byte[] bytes = new byte[recvLen];
                                     // Copies exactly recvLen bytes, since the rest of the 1600
                                     // byte buffer holds no data from this packet.
                                     System.arraycopy(message, 0, bytes, 0, recvLen);
                                     MediaPacket mediaPacket = MediaPacket.parse(bytes, pKey);
                                     // Counted even when parsing returns null, so the debug totals
                                     // include packets the parser rejected.
                                     audioReceiveLength += recvLen;audioReceiveCount += 1;
                                     if(null != mediaPacket){
                                         jettyBuffer.addPacket(mediaPacket);
                                     }
                                 }
                             }
                        }
                    }  catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(null != datagramSocket){
                    datagramSocket.close();
                }
            }
        };
        ReceiveAudioDataThread.start();
    }
    /**
     * Relay video receiver: works like the audio receiver with sync type 1, and also starts the
     * heartbeat and ping threads once video sync succeeds.
     */
    private void createReceiveVideoDataThread(int videoPort){
        ReceiveVideoDataThread = new Thread(){
            @Override
            public void run() {
                DatagramSocket datagramSocket = getDatagramSocket();
                // Resets sync state and statistics so a new receive run starts from zero.
                isSyncVideoOK = false;startReceiveTime = 0;videoReceiveLength = 0;videoReceiveCount = 0;
                while(isRelayMode){
                    try {
                        if(!isSyncVideoOK){
                            sendSyncData(videoPort, datagramSocket, 1);
                        }
                        // Set on the first pass, before any data arrives, so the debug speeds
                        // measure from the first sync attempt.
                        if(startReceiveTime == 0){
                            startReceiveTime = System.currentTimeMillis();
                        }
                        byte[] buf = new byte[1600];
                        DatagramPacket dpRecive = new DatagramPacket(buf, buf.length, inetAddress, videoPort);
                        datagramSocket.receive(dpRecive);
                        int recvLen = dpRecive.getLength();
                        byte[] message = dpRecive.getData();
                        if(null != message){
                            if(new String(new byte[]{message[0]}).equals("{")){
                                JSONObject jsonObject = new JSONObject(new String(message));
                                System.out.println(">>>>isSyncVideoOK jsonObject="+jsonObject.toString());
                                if(jsonObject.has("cmd") && "sync".equals(jsonObject.getString("cmd"))){
                                    if(jsonObject.has("err_on") && jsonObject.getInt("err_on") == 0){
                                        isSyncVideoOK = true;
                                    }
                                }
                            }else{
                                if(message[0] == -128) {
                                    //包头正确
                                    byte[] bytes = new byte[recvLen];
                                    System.arraycopy(message, 0, bytes, 0, recvLen);
                                    MediaPacket mediaPacket = MediaPacket.parse(bytes, pKey);
                                    videoReceiveLength += recvLen;
                                    videoReceiveCount += 1;
                                    if (null != mediaPacket) {
                                        jettyBuffer.addPacket(mediaPacket);
                                    }
                                }
                            }
                        }
                        // Checked on every pass but acted on once: the first pass after a
                        // successful video sync starts the heartbeat. Because this runs only
                        // inside the relay loop, the heartbeat never starts when video sync never
                        // succeeds.
                        if(isSyncVideoOK && !hasStartHeartbeatThread){
                            hasStartHeartbeatThread = true;
                            // The heartbeat uses the constructor's shared socket and speakPort,
                            // not this thread's video socket.
                            sendRDSessionHeartbeat(datagramRDSessionSocket, speakPort);
                        }
                        // The periodic ping thread is likewise started once, after video sync.
                        if(isSyncVideoOK && !hasStartSendPing){
                            hasStartSendPing = true;
                            sendPing();
                        }
                    }  catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(null != datagramSocket){
                    datagramSocket.close();
                }
            }
        };
        ReceiveVideoDataThread.start();
    }

    /**
     * Builds the parser and reacts to only two callbacks: the first audio frame builds the audio
     * decoder and the format description builds the video decoder. The decoder threads pull frames
     * with poll calls, so the per-frame callbacks stay empty.
     */
    private void initJettyBuffer() {
        jettyBuffer = new StreamParser();
        jettyBuffer.setCallback(new StreamParser.ParserCallback() {

            @Override
            public void onParsedAudioFrame(VideoFrame frame) {
                // Later audio frames do nothing here; AudioAECReadThread polls them from the
                // parser queue.
                if (!parsed_adts_header) {
                    // csd-0: AAC-LC mono AudioSpecificConfig for 16 kHz, otherwise 8 kHz
                    byte[] csd = new byte[2];
                    // Any sample rate other than 16000 takes the else branch.
                    if (sampleRate == 16000) {
                        csd[0] = 0x14;
                        csd[1] = 0x08;
                    } else {
                        csd[0] = 0x15;
                        csd[1] = (byte) 0x88;
                    }
                    startAudioAECReadThread(csd);
                    // Set even when decoder setup failed inside startAudioAECReadThread, since
                    // that method catches its own exceptions, so setup is not retried.
                    parsed_adts_header = true;
                }
            }

            @Override
            public void onParsedAudioFrameForPcm(VideoFrame frame) {

            }

            @Override
            public void onParsedAudioFrameForILBC(VideoFrame frame) {

            }

            @Override
            public void onParsedAudioFrameForAmr(VideoFrame frame) {

            }

            @Override
            public void onParsedVideoFormatDescription(final byte[] sps, final byte[] pps) {
                Log.d("VVV", "sps: " + StreamParser.toHexString(sps,sps.length));
                Log.d("VVV", "pps: " + StreamParser.toHexString(pps, pps.length));

                // Saved for stopDecodeToChangeSurface, which restarts decoding with the same
                // parameter sets.
                spsBytes = sps;
                ppsBytes = pps;
                // Every format description starts a new decoder thread, which uses whatever
                // surface is set at that moment.
                startVideoDecoderThread(surface, sps, pps);
            }

            @Override
            public void onParsedVideoFrame(VideoFrame frame) {

            }

            @Override
            public void onParsedJpegFrame(VideoFrame frame) {

            }

            public void onParsedVidioFrameSizeFromSps(byte[] vSize) {

            }
        });
    }
    /**
     * Takes the parser's last video frame, decodes it to a Bitmap and writes it as a quality 100
     * JPEG into the cache path, named by the device SN and a ".livehome" suffix. Runs from
     * stopWork before the parser is released, and does nothing when no frame is available.
     */
    private void saveBitMap() {
        VideoFrame videoFrame = jettyBuffer.getLastVideoFrame();
        if(null != videoFrame){
            ByteBuffer byteBuffer = videoFrame.getBuffer();
            byte[] h264Data = byteBuffer.array();
            Bitmap bitmap = EZMediaUtils.decodeFrameWithData(h264Data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream isBitmap = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.decodeStream(isBitmap, null, options);


            // An existing cover is deleted first so the new write replaces it.
            File f = new File(AppUtils.getCachePath(context)
                    + ApiUrls.liveViewCoverPath
                    + deviceSN
                    + ".livehome");
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Sends a ping command every 10 seconds while either mode is active, counting 20 sleeps of 500
     * ms between pings.
     */
    private void sendPing() {
        sendPingThread = new Thread(){
            @Override
            public void run() {
                int count = 0;
                while (isRelayMode || isP2PMode){
                    try {
                        Thread.sleep(500);
                        count += 500;
                        // ping every 10 seconds
                        if(count >= 10000){
                            count = 0;
                            // The flags are re-checked after the sleep so no ping goes out once
                            // stopWork has cleared them.
                            if(isRelayMode || isP2PMode){
                                // The login username is read from preferences on every ping,
                                // defaulting to an empty string.
                                DeviceCommands.ping(PreferenceUtils.getString(context, "login_username", ""), deviceSN);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        sendPingThread.start();
    }

    /**
     * Every 5 seconds sends an rdsession-heartbeat JSON to speakPort and waits for one reply
     * carrying device-side video and audio statistics, which become the debug strings
     * rdSessionVideo and rdSessionAudio.
     */
    private void sendRDSessionHeartbeat(DatagramSocket datagramSocket, int speakPort) {
        RDSessionHeartbeat = new Thread(){
            @Override
            public void run() {
                int count = 0;
                while (isRelayMode || isP2PMode){
                    try {
                        Thread.sleep(500);
                        count += 500;
                        // Sleeps in 500 ms ticks until count reaches timeOut, which is 10 ticks
                        // with the value 5000.
                        if(count < timeOut){
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt restarts the wait without resetting count.
                        continue;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cmd", "rdsession-heartbeat");
                        jsonObject.put("udid", DoorbellApplication.getUuid());
                        jsonObject.put("peer", deviceSN);
                        jsonObject.put("type", "udp");
                        // The loop runs only while one flag is set, so the else branch means P2P
                        // mode: net_mode 1 for relay, 2 for P2P.
                        if(isRelayMode){
                            jsonObject.put("net_mode", 1);
                        }else{
                            jsonObject.put("net_mode", 2);
                        }
                        byte[] bytes = jsonObject.toString().getBytes();
                        SendData sendData = new SendData(bytes);
                        // Framed the same way as sendSyncData, through SendData with NO_PRE and 0.
                        byte[] sendBytes = sendData.encode(SendData.DataType.NO_PRE, 0);
                        DatagramPacket dpSend = new DatagramPacket(sendBytes, sendBytes.length, inetAddress, speakPort);
                        datagramSocket.send(dpSend);
                        System.out.println(">>>>数据 RDSession 发送="+jsonObject.toString());
                        byte[] recvBuf = new byte[1600];
                        DatagramPacket dpReceive = new DatagramPacket(recvBuf, recvBuf.length, inetAddress, speakPort);
                        // Blocks up to the socket's 5 second timeout. A timeout throws
                        // IOException, which is silently caught, so the statistics strings keep
                        // their previous text.
                        datagramSocket.receive(dpReceive);
                        byte[] message = dpReceive.getData();
                        if(new String(new byte[]{message[0]}).equals("{")){
                            JSONObject receiveJSON = new JSONObject(new String(message));
                            System.out.println(">>>>数据 RDSession 收到的="+receiveJSON.toString());
                            // All six keys must be present; a missing key throws JSONException and
                            // leaves the previous strings unchanged.
                            long video_packets = receiveJSON.getLong("video_packets");
                            int video_data_speed = receiveJSON.getInt("video_data_speed");
                            long video_data = receiveJSON.getLong("video_data");
                            long audio_packets = receiveJSON.getLong("audio_packets");
                            int audio_data_speed = receiveJSON.getInt("audio_data_speed");
                            long audio_data = receiveJSON.getLong("audio_data");
                            // Byte totals are shown in KB by integer division, for example a
                            // video_data of 2048000 becomes 2000 KB; the speeds are shown as
                            // received.
                            rdSessionVideo = "设备推送视频信息:packets="+video_packets+"  总大小:"+(video_data/1024)+"KB  速度:"+video_data_speed+"KB/s";
                            rdSessionAudio = "设备推送音频信息:packets="+audio_packets+"  总大小:"+(audio_data/1024)+"KB  速度:"+ audio_data_speed+"KB/s";

                        }
                    } catch (IOException | JSONException e) {
                        // ignored, the next heartbeat retries
                    }
                    // The count resets after every attempt, so each heartbeat starts at least 5
                    // seconds after the previous attempt finished, including any time spent
                    // waiting for the reply.
                    count = 0;
                }
            }
        };
        RDSessionHeartbeat.start();
    }

    /**
     * Translates device broadcasts into the fields this class exposes and forwards changes to the
     * callback. It is registered in startWork and unregistered in stopWork.
     */
    private class StateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DoorbellApplication.updateBatteryLevelAction)){
                int led_day_night = intent.getIntExtra("led_day_night", 0);
                int led_mode = intent.getIntExtra("led_mode", 0);
                // Values above 75 snap to 100, for example 80 becomes 100 while 75 stays 75, and
                // the clamped value is both stored and sent to the callback.
                if(led_mode > 75){
                    led_mode = 100;
                }
                ledValue = led_mode;
                // Only a led_day_night value of 1 means on; a missing extra defaults to 0, which
                // is off.
                if(led_day_night == 1){
                    ledOn = true;
                }else {
                    ledOn = false;
                }
                devicePreviewCallback.updateLEDViews(deviceSN, ledOn, led_mode);

                // The device NAT type rides on the same broadcast; a missing extra gives -2.
                mDevNatType = intent.getIntExtra("ap_nat_type", -2);
            }else if(intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_START")){
                int err_no = intent.getIntExtra("err_no", -1);
                // On speak start, a negative err_no, or a missing one that defaults to -1, turns
                // answer off. Success turns voice on only when answer is already on and voice is
                // still off.
                if(err_no < 0){
                    isAnswerOn = false;
                }else{
                    if(isAnswerOn && !isVoiceOn){
                        isVoiceOn = true;
                    }
                }
                devicePreviewCallback.updateSpeakAndVoiceBtn(deviceSN);

            }else if(intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_STOP")){
                int err_no = intent.getIntExtra("err_no", -1);
                if(err_no < 0){
                    // On speak stop, failure (negative err_no) leaves answer on, and success turns
                    // it off.
                    isAnswerOn = true;
                }else{
                    isAnswerOn = false;
                }
                devicePreviewCallback.updateSpeakAndVoiceBtn(deviceSN);
            }else if(intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_FINISH")){
                System.out.println("VVV=开始finish");

            }else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                // Finds this preview's device by SN and stops at the first match. Status 2 is
                // reported only once more than 20 seconds have passed since startReceiveTime,
                // status 0 is reported at once, and other statuses are ignored.
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                if(null == deviceList || deviceList.size() <= 0){
                    return;
                }
                for (int i = 0; i < deviceList.size(); i++) {
                    Device device = deviceList.get(i);
                    if (device.getSn().equals(deviceSN)) {
                        if(device.getStatus() == 2){
                            // If startReceiveTime is still 0, the difference equals the current
                            // epoch time in milliseconds, so a status of 2 is reported at once.
                            if((System.currentTimeMillis() - startReceiveTime) > 20*1000){
                                devicePreviewCallback.updateDeviceState(deviceSN, device.getStatus());
                            }
                        }
                        if(device.getStatus() == 0){
                            devicePreviewCallback.updateDeviceState(deviceSN, device.getStatus());
                        }
                        break;
                    }
                }

            }else if(intent.getAction().equals("ACTION_TO_SEND_PING")){
                // Lets another component trigger an immediate ping, but only while a session is
                // active.
                if(isRelayMode || isP2PMode){
                    DeviceCommands.ping(PreferenceUtils.getString(context, "login_username", ""), deviceSN);
                }
            }
        }
    }

    /**
     * Returns an unbound socket on an ephemeral port with a 5000 ms read timeout, or null when
     * creation fails.
     */
    public DatagramSocket getDatagramSocket(){
        DatagramSocket datagramUDPSocket = null;
        try {
            datagramUDPSocket = new DatagramSocket();
            datagramUDPSocket.setSoTimeout(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datagramUDPSocket;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getLedValue() {
        return ledValue;
    }

    public int getSpeakPort() {
        return speakPort;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isAnswerOn() {
        return isAnswerOn;
    }

    public boolean isVoiceOn() {
        return isVoiceOn;
    }

    /**
     * Sends one sync request to inetAddress at the given port. The receive threads pass 1 for
     * video and 2 for audio as "from", and IOException or JSONException propagates to the caller's
     * loop.
     */
    private void sendSyncData(int port, DatagramSocket datagramSocket, int type) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "sync");
        jsonObject.put("udid", DoorbellApplication.getUuid());
        jsonObject.put("peer", deviceSN);
        jsonObject.put("type", "udp");
        jsonObject.put("from", type);
        SendData sendData = new SendData(jsonObject.toString().getBytes());
        byte[] bytes = sendData.encode(SendData.DataType.NO_PRE, 0);
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length, inetAddress, port);
        System.out.println("发送的数据sync="+jsonObject.toString());
        datagramSocket.send(dp);
    }
    /**
     * Configures and starts a mono AAC decoder fed with ADTS frames and the given csd-0 bytes,
     * then starts a thread that moves audio frames from the parser into the decoder and hands the
     * decoded PCM to the callback while voice is on. Setup failures are caught here, and then no
     * thread starts.
     */
    private void startAudioAECReadThread(final byte[] bytes){

        try
        {
            ByteBuffer csd0 = ByteBuffer.wrap(bytes);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setByteBuffer("csd-0", csd0);
            Log.v("VVV", "xx " + format.toString());

            // "audio/mp4a-latm" is the same MIME type as MediaFormat.MIMETYPE_AUDIO_AAC used in
            // the format above.
            audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
            audioDecoder.configure(format, null, null, 0);
            audioDecoder.start();

            AudioAECReadThread = new Thread(){
                @Override
                public void run() {
                    int inputIndex = -1;

                    boolean hasData = false;

                    byte[] frameData = null;
                    int buflen = 0;
                    long presentationTimeUs = 0;
                    while(isRelayMode || isP2PMode){
                        // A dequeued input index is held across passes until a frame is available,
                        // so the code never dequeues a second buffer while one is still unused;
                        // the timeout is 1000 microseconds.
                        if(-1 == inputIndex){
                            inputIndex = audioDecoder.dequeueInputBuffer(1000);
                        }
                        if(inputIndex >= 0 ){
                            //RTP 尝试获取一帧
                            VideoFrame videoFrame = jettyBuffer.pollAudioFrame();
                            if (videoFrame != null) {

                                presentationTimeUs = videoFrame.presentationTimeUs;
                                ByteBuffer bb = videoFrame.getBuffer();
                                frameData = bb.array();
                                buflen = frameData.length;
                                audioDecoder.getInputBuffer(inputIndex).put(frameData);
                                // Every audio frame is queued with the key frame flag and the
                                // frame's presentation time.
                                audioDecoder.queueInputBuffer(inputIndex, 0, buflen, presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                hasData = true;
                                inputIndex = -1;
                            }
                        }

                        // Output is polled only after the first input frame; hasData is never
                        // cleared, so from then on output is polled on every pass.
                        if(!hasData){
                            continue;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 1000);
                        if(outputIndex < 0){
                            if(outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                                    || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                    || outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
                                // no decoded output yet
                            }else{
                                Log.d("VVV", "mediacodec onError " + outputIndex);
                            }
                        }else{
                            // Compares the whole flags value with the end-of-stream flag; a buffer
                            // carrying other flags together with it does not match.
                            if(MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags){
                                audioDecoder.releaseOutputBuffer(outputIndex,false);
                                break;
                            }
                            if (bufferInfo.size == 0){
                                audioDecoder.releaseOutputBuffer(outputIndex,false);
                                continue;
                            }

                            ByteBuffer buffer = audioDecoder.getOutputBuffer(outputIndex);

                            if(buffer != null) {
                                int len = bufferInfo.size;
                                final byte[] pcm = new byte[len];
                                buffer.get(pcm, 0, len);

                                // When voice is off, PCM is still decoded and discarded, so the
                                // decoder keeps draining while the user is not listening.
                                if(isVoiceOn) {
                                    // skip frames that are mostly silence
                                    int blankLen = 0;
                                    for (int i = 0; i < pcm.length; i++) {
                                        if (pcm[i] == 0) {
                                            blankLen++;
                                        }
                                    }
                                    // Counts zero bytes, not samples. With len 640 the threshold
                                    // is 384, so a buffer with 384 or more zero bytes is dropped.
                                    if (blankLen >= (len * 0.6)) {
                                        audioDecoder.releaseOutputBuffer(outputIndex, false);
                                        continue;
                                    }

                                    devicePreviewCallback.enqueuePCMData(deviceSN, pcm, len);
                                }
                                buffer.clear();
                            }
                            audioDecoder.releaseOutputBuffer(outputIndex, false);
                        }
                    }

                    // Reached once both mode flags are cleared or end of stream is seen; the
                    // decoder is flushed, stopped and released on this thread.
                    Log.d("VVV", "开始释放AudioDecoder");
                    if (audioDecoder != null) {
                        audioDecoder.flush();audioDecoder.stop();audioDecoder.release();
                    }
                    Log.d("VVV", "释放AudioDecoder了");
                }
            };
            AudioAECReadThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Configures an AVC decoder at 720 by 400 with the SPS and PPS as csd-0 and csd-1, rendering
     * to the given surface. A thread then moves parsed video frames in and renders each non-empty
     * output buffer.
     */
    private void startVideoDecoderThread(Surface surface, byte[] sps, byte[] pps) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            videoDecoder = MediaCodec.createDecoderByType("video/avc");
            videoDecoder.configure(format, surface, null, 0);
            videoDecoder.start();

            VideoDecoderThread = new Thread(){
                @Override
                public void run() {
                    int inputIndex = -1;
                    while(isRelayMode || isP2PMode){
                        // Set by stopDecodeToChangeSurface; breaking here falls through to the
                        // release below so a new decoder can take over.
                        if(stopToChangeSurface){
                            break;
                        }
                        if(-1 == inputIndex){
                            try{
                                inputIndex = videoDecoder.dequeueInputBuffer(10 * 1000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(inputIndex >= 0 ){
                            // Both flags may be cleared between the loop check and this point; an
                            // end-of-stream buffer is then queued so the decoder drains.
                            if(!isRelayMode && !isP2PMode){
                                videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }else{
                                //RTP 尝试获取一帧
                                VideoFrame videoFrame = jettyBuffer.pollVideoFrame();
                                if (videoFrame != null) {
                                    ByteBuffer bb = videoFrame.getBuffer();
                                    final byte[] h264Data = bb.array();
                                    //解码一帧视频
                                    try{
                                        videoDecoder.getInputBuffer(inputIndex).put(h264Data);
                                        videoDecoder.queueInputBuffer(inputIndex, 0, h264Data.length, videoFrame.presentationTimeUs, videoFrame.flags);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The index is reset only after a frame was queued; otherwise
                                    // the same buffer waits for the next frame.
                                    inputIndex = -1;
                                }
                            }
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        try{
                            // Waits up to 10 ms for decoded output.
                            int outIndex = videoDecoder.dequeueOutputBuffer(bufferInfo,1000 * 10);
                            if(outIndex < 0){
                                if(outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
                                    // nothing to do
                                }else if(outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                                    // Every output format change calls startDevicePreview, which
                                    // is the first sign that decoded frames are reaching the
                                    // surface.
                                    devicePreviewCallback.startDevicePreview(deviceSN);
                                }else if(outIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
                                }else{
                                    Log.d("VVV", "mediacodec onError " + outIndex);
                                }
                            }else{
                                if(MediaCodec.BUFFER_FLAG_END_OF_STREAM == bufferInfo.flags){
                                    break;
                                }
                                if(bufferInfo.size == 0){
                                    videoDecoder.releaseOutputBuffer(outIndex,false);
                                }else{
                                    // Passing true renders the buffer to the configured surface;
                                    // empty buffers are released without rendering.
                                    videoDecoder.releaseOutputBuffer(outIndex,true);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Log.d("VVV", "开始释放videoDecoder");
                    if(null != videoDecoder){
                        // videoDecoder is set to null so the field no longer refers to the
                        // released codec.
                        videoDecoder.flush();videoDecoder.stop();videoDecoder.release();videoDecoder = null;
                    }
                    Log.d("VVV", "释放videoDecoder了");
                }
            };
            VideoDecoderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * A failed attempt while relay is active is ignored. Otherwise it clears isRelayMode, so both
     * UDP receive threads leave their loops; if isConnected is false, both flags end up false and
     * every worker loop stops as well.
     */
    @Override
    public void p2pConnected(String sn, boolean isConnected) {
        if (!isConnected && isRelayMode)
            return;
        isP2PMode = isConnected;
        isRelayMode = false;
    }

    /**
     * Handles a P2P media packet the same way as a relay packet. Type 1 counts toward video
     * statistics and any other type toward audio, using the whole array length.
     */
    @Override
    public void p2pReceiveDataCall(String sn, byte[] bytes, int type) {
        MediaPacket mediaPacket = MediaPacket.parse(bytes, pKey);
        if(type == 1){
            videoReceiveLength += bytes.length;
            videoReceiveCount += 1;
        }else{
            audioReceiveLength += bytes.length;
            audioReceiveCount += 1;
        }
        if (null != mediaPacket) {
            jettyBuffer.addPacket(mediaPacket);
        }
    }

    /**
     * The receiver is registered with RECEIVER_NOT_EXPORTED (below API 33 through ContextCompat).
     */
    public void registerReceiver() {
        stateReceiver = new StateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.updateBatteryLevelAction);
        intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_START");
        intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_STOP");
        intentFilter.addAction("ACTION_DEVICE_STATE_PREVIEW_FINISH");
        intentFilter.addAction(DoorbellApplication.deviceStateAction);
        intentFilter.addAction("ACTION_TO_SEND_PING");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    /**
     * Updates the local flag first and then sends the command; the speak start and stop broadcasts
     * may later change the flag again from the device's reply.
     */
    public void setAnswerOn(boolean isOpen){
        isAnswerOn = isOpen;
        if(isAnswerOn){
            DeviceCommands.sendSpeakStart(deviceSN);
        }else{
            DeviceCommands.sendSpeakFinish(deviceSN);
        }
    }

    public void setLedValue(int ledValue) {
        this.ledValue = ledValue;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVoiceOn(boolean voiceOn) {
        isVoiceOn = voiceOn;
    }

    /**
     * The order matters: the address is resolved before the threads that send to it, and the
     * parser is created before the receive threads that add packets. The P2P attempt starts after
     * 1 second and targets this session's deviceSN.
     */
    public void startWork(){
        isRelayMode = true;
        try {
            inetAddress = InetAddress.getByName(liveIP);
            initJettyBuffer();
            createReceiveVideoDataThread(videoPort);
            createReceiveAudioDataThread(audioPort);
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1 * 1000);
                        P2PSession.getInstance(context).connectToPeer(deviceSN);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            registerReceiver();
            updateDebugInfos();
            // Records the SN only once in the shared mCurrentLiveDeviceSN.
            if(!DoorbellApplication.mCurrentLiveDeviceSN.contains(deviceSN)){
                DoorbellApplication.mCurrentLiveDeviceSN.add(deviceSN);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the current video decoder loop, then after 2 seconds clears the flag, turns answer and
     * voice off, and starts a new decoder on the passed surface with the saved SPS and PPS. The 2
     * second wait gives the old decoder thread time to see the flag and release its codec.
     */
    public void stopDecodeToChangeSurface(final Surface oldSurface){
        stopToChangeSurface = true;
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    stopToChangeSurface = false;
                    if(isAnswerOn){
                        setAnswerOn(false);
                    }
                    if(isVoiceOn){
                        setVoiceOn(false);
                    }
                    startVideoDecoderThread(oldSurface, spsBytes, ppsBytes);
                    // Re-sends the stored LED state so the callback can refresh its views for the
                    // new surface.
                    devicePreviewCallback.updateLEDViews(deviceSN, ledOn, ledValue);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Runs only on its first call. It clears both mode flags so every worker loop ends,
     * unregisters the receiver, and on a background thread waits up to 2 seconds before saving the
     * cover, releasing the parser, closing the heartbeat socket, disconnecting P2P and calling
     * finishDevicePreview with flag.
     */
    public void stopWork(final boolean flag){
        if(doingStop)
            return;
        doingStop = true;
        isRelayMode = false;
        isP2PMode = false;
        if (stateReceiver != null)
            context.unregisterReceiver(stateReceiver);
        new Thread(){
            @Override
            public void run() {
                int count = 0;
                // wait up to 2 seconds for all worker threads to finish
                while(true){
                    boolean isCloseCompeleted = false;
                    try {
                        Thread.sleep(100);
                        count += 100;
                        if(count < 2000){
                            // Every thread must exist and have finished. If any was never started,
                            // for example the heartbeat when video never synced, this stays false
                            // and the wait ends only at the 2000 ms limit.
                            if (ReceiveVideoDataThread != null && !ReceiveVideoDataThread.isAlive()
                                    && VideoDecoderThread != null && !VideoDecoderThread.isAlive()
                                    && ReceiveAudioDataThread != null && !ReceiveAudioDataThread.isAlive()
                                    && AudioAECReadThread != null && !AudioAECReadThread.isAlive()
                                    && RDSessionHeartbeat != null && !RDSessionHeartbeat.isAlive()
                                    && sendPingThread != null && !sendPingThread.isAlive()
                                    && updateDebugInfosThread != null && !updateDebugInfosThread.isAlive()) {
                                isCloseCompeleted = true;
                            }
                            Log.d(TAG, "stopWork: flag=" + isCloseCompeleted);
                            if(isCloseCompeleted){
                                break;
                            }
                        }else{
                            break;
                        }
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the wait whether or not all threads have finished.
                // The parser is null when startWork failed before creating it.
                if (jettyBuffer != null) {
                    saveBitMap();
                    jettyBuffer.release();
                }
                if(null != datagramRDSessionSocket){
                    datagramRDSessionSocket.close();
                }
                // Disconnects from deviceSN, the same peer startWork connected to.
                P2PSession.getInstance(context).disconnectToPeer(deviceSN);
                devicePreviewCallback.finishDevicePreview(deviceSN, flag);
            }
        }.start();




    }

    /**
     * Once a second builds a multi-line debug text and passes it to the callback, until both mode
     * flags are cleared.
     */
    private void updateDebugInfos(){
        updateDebugInfosThread = new Thread(){
            @Override
            public void run() {
                while (isRelayMode || isP2PMode){
                    try {
                        Thread.sleep(1 * 1000);
                        // Whole seconds since startReceiveTime. For example, videoReceiveLength
                        // 512000 with time 10 gives 500 KB total and 50 KB/S average, both by
                        // integer division.
                        int time = (int) ((System.currentTimeMillis() - startReceiveTime)/1000);
                        // While time is 0, the receive strings keep their previous values.
                        if(time > 0){
                            strVideoReceive = "收到的视频包数:"+videoReceiveCount+"  总大小:"+(videoReceiveLength/1024)+"KB  平均速度:"+((videoReceiveLength/1024)/time)+"KB/S";
                            strAudioReceive = "收到的音频包数:"+audioReceiveCount+"  总大小:"+(audioReceiveLength/1024)+"KB  平均速度:"+((audioReceiveLength/1024)/time)+"KB/S";
                        }
                        // When neither flag is set, strMode keeps its previous text.
                        if(isRelayMode){
                            strMode = "模式：Relay";
                        }else if(isP2PMode){
                            strMode = "模式：P2P";
                        }
                        strNetType = "DEV nat type:" + mDevNatType + "  APK nat type:" + mAPKNatType+" (-2表示暂未获取到)";
                        strToDis = strMode+"\n"+rdSessionVideo+"\n"+strVideoReceive+"\n"+rdSessionAudio+"\n"+strAudioReceive+"\n"+strNetType;
                        if(!TextUtils.isEmpty(strToDis)){
                            devicePreviewCallback.updateDebugInfo(deviceSN, strToDis);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        updateDebugInfosThread.start();
    }

    /**
     * Implemented by the screen showing the preview. Methods are called from worker threads, from
     * the broadcast receiver and from the stopWork and surface-change threads, so an
     * implementation cannot assume any one thread.
     */
    public interface DevicePreviewCallback{
        public void updateLEDViews(String deviceSN, boolean ledOn, int ledValue);
        public void updateDeviceState(String deviceSN, int status);
        public void updateSpeakAndVoiceBtn(String deviceSN);
        public void updateDebugInfo(String deviceSN, String debufInfo);
        public void enqueuePCMData(String sn, byte[] pcm, int len);
        public void finishDevicePreview(String deviceSN, boolean flag);
        public void startDevicePreview(String deviceSN);

    }
}
