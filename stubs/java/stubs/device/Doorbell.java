// Stand-in for a doorbell camera: streams placeholder H.264-style frames and PCM sound over UDP on loopback to the app that syncs with it, takes the app's talk audio, answers P2P syncs, keeps the properties the app sets and reports them, its state, Wi-Fi changes and firmware upgrades to the servers.
package stubs.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * openPreview binds a video, an audio and a speak port on 127.0.0.1 and returns them the way the
 * server reports them in wakeup and preview-start. A sync datagram (JSON with cmd "sync") on the
 * video or audio port is answered with {"cmd":"sync","err_on":0}, and from then on that port
 * sends to the syncing address: video at 10 frames a second, every tenth a key frame (type 100,
 * with SPS and PPS NAL units) and the rest type 96; sound as 20 ms blocks of 8 kHz 16-bit PCM
 * (type 101) of a 440 Hz tone. Media packets have the 12-byte RTP-style header of the app's
 * MediaPacket and an AES/ECB-encrypted body under the preview key. The speak port answers each
 * heartbeat with the sent-packet counts and counts the app's talk audio (type 101). Streaming
 * stops with stopPreview or when no heartbeat has come for 15 seconds. The P2P port answers
 * "sync" with "sync" and "ack" with "ack" (rflag 1), each after the 12-byte JSON header.
 * A two-camera doorbell sends its second camera's frames on the audio port too.
 * Its state (1 asleep, 2 awake) and mode (6 while it upgrades) go to the command server it is
 * added to, which passes each change on to the app. The properties it is set it reports to the
 * cloud (POST device_update_property) and, as its info, to the app; given a new network (ssid,
 * pwd, rcode) it leaves its own, joins that one if it is in reach with that password, and reports
 * the rcode with the result. Whichever way it joins a network, it reports that network (ssid) and
 * its signal there (rssi) the same way. An upgrade (ota-download) fetches the firmware, reports
 * each step as ota-state and, at the end, its new versions to the cloud by its serial
 * (device_update_version_v2).
 */
public class Doorbell {
    public final String sn;
    public final String key;
    public final Map<String, Object> properties = new ConcurrentHashMap<>();
    public volatile int videoPackets, audioPackets, framesSent, talkPackets, heartbeats;
    public volatile boolean speaking;
    /** A doorbell out of reach: the server passes none of its commands on, so none is answered. */
    public volatile boolean unreachable;
    /** 2 for a doorbell with two cameras. */
    public final int cameras;
    /** The Wi-Fi networks in its reach, name to password. */
    public final Map<String, String> networks = new ConcurrentHashMap<>();
    /** The cloud it reports to: the one it was bound at, else the one doorbell.legacyApiHost names. */
    public volatile String server;
    /** Its battery, in percent, as its info reports it. */
    public volatile int batteryLevel = 100;
    /** The strength of the Wi-Fi signal where it stands (RSSI, dBm), as its hotspot's network list and its reports give it. */
    public volatile int rssi = -40;
    volatile CommandServer commands;
    private volatile int state = 1, mode = 0, otaStep, otaProgress;
    /** How long each step of an upgrade takes. */
    static final long OTA_STEP_MILLIS = 500;
    private DatagramSocket video, audio, speak, p2p;
    private ServerSocket hotspot;
    private volatile SocketAddress videoPeer, audioPeer;
    private volatile boolean streaming;
    private volatile long lastHeartbeat;
    private int sequence;

    public Doorbell(String sn) {
        this(sn, "0123456789abcdef");
    }

    public Doorbell(String sn, String key) {
        this(sn, key, 1);
    }

    public Doorbell(String sn, int cameras) {
        this(sn, "0123456789abcdef", cameras);
    }

    private Doorbell(String sn, String key, int cameras) {
        this.sn = sn;
        this.key = key;
        this.cameras = cameras;
    }

    public int state() {
        return state;
    }

    public int mode() {
        return mode;
    }

    /** Woken at the door (a visitor, motion) or by the server's wakeup. */
    public void wake() {
        setState(2, mode);
    }

    /** Back to sleep once nobody watches. */
    public void sleep() {
        setState(1, mode);
    }

    /** Takes the state and mode; the server hears of a change. */
    public void setState(int state, int mode) {
        boolean changed = state != this.state || mode != this.mode;
        this.state = state;
        this.mode = mode;
        CommandServer server = commands;
        if (changed && server != null) {
            server.stateChanged(this);
        }
    }

    /**
     * Keeps the properties that the app set and reports them to the cloud and, as its info, to the
     * app; ssid with rcode (and pwd) is a new network to join instead.
     */
    public void take(JSONObject set) throws JSONException {
        if (set.has("ssid") && set.has("rcode")) {
            String name = set.getString("ssid"), password = set.optString("pwd"), rcode = set.getString("rcode");
            new Thread(() -> rejoin(name, password, rcode), "doorbell-wifi-" + sn).start();
            return;
        }
        for (java.util.Iterator<String> it = set.keys(); it.hasNext(); ) {
            String key = it.next();
            properties.put(key, set.get(key));
        }
        report(cloud(), "device_update_property", "device_sn", sn, "properties", set.toString());
        CommandServer server = commands;
        if (server != null) {
            server.push(info());
        }
    }

    /** Its device-info message: its state and what it shows of itself (battery, fill light). */
    JSONObject info() throws JSONException {
        JSONObject info = new JSONObject().put("battery_level", batteryLevel)
                .put("led_mode", Integer.parseInt(String.valueOf(properties.getOrDefault("led_mode", 0))))
                .put("led_day_night", Integer.parseInt(String.valueOf(properties.getOrDefault("led_day_night", 0))))
                .put("ap_nat_type", 0);
        return new JSONObject().put("cmd", "device-info").put("udid", sn).put("state", state).put("mode", mode).put("info", info);
    }

    /** Whether it can join the named network: 0 when it is in reach with that password, -6 when it is not in reach, -8 for a wrong password. */
    private int wifiError(String name, String password) {
        return !networks.containsKey(name) ? -6 : networks.get(name).equals(password) ? 0 : -8;
    }

    /** Leaves its network for the named one when it is in reach with that password; err_no as wifiError gives. */
    private void rejoin(String name, String password, String rcode) {
        int err = wifiError(name, password);
        String joined = "{}";
        if (err == 0) {
            setState(0, mode);
            joined = join(name);
            setState(1, mode);
        }
        report(cloud(), "device_update_property", "device_sn", sn, "properties", joined, "rcode", rcode, "err_no", String.valueOf(err));
    }

    /** Keeps the network it is on now and its signal there; the properties that report them. */
    private String join(String name) {
        properties.put("ssid", name);
        properties.put("rssi", rssi);
        return new JSONObject(Map.of("ssid", name, "rssi", rssi)).toString();
    }

    /** ota-download: starts the upgrade that content names (url, firmware_ver, mcu_ver, server), unless one runs. */
    public synchronized JSONObject upgrade(JSONObject content) throws JSONException {
        if (mode != 6) {
            otaStep = 0;
            otaProgress = 0;
            setState(2, 6);
            new Thread(() -> runUpgrade(content), "doorbell-ota-" + sn).start();
        }
        return new JSONObject().put("udid", sn).put("mode", mode);
    }

    /** The ota-state fields: its state and mode, and the upgrade's step and progress once one has begun. */
    public JSONObject otaState() throws JSONException {
        JSONObject reply = new JSONObject().put("udid", sn).put("state", state).put("mode", mode);
        if (otaStep > 0) {
            reply.put("content", new JSONObject().put("state", otaStep).put("progress", otaProgress));
        }
        return reply;
    }

    /** Downloads the firmware (state 3 with its progress; 5 when it can't), unpacks (8), installs (12), reports its versions, and is done (16). */
    private void runUpgrade(JSONObject content) {
        try {
            byte[] firmware = fetch(content.optString("url"));
            if (firmware == null) {
                otaStep(5, 0);
            } else {
                for (int progress = 20; progress <= 100; progress += 20) {
                    otaStep(3, progress);
                    Thread.sleep(OTA_STEP_MILLIS);
                }
                otaStep(8, 100);
                Thread.sleep(OTA_STEP_MILLIS);
                otaStep(12, 100);
                Thread.sleep(OTA_STEP_MILLIS);
                properties.put("firmware_ver", content.optString("firmware_ver"));
                properties.put("mcu_ver", content.optString("mcu_ver"));
                report(content.optString("server"), "device_update_version_v2",
                        "device_sn", sn, "firmware_ver", content.optString("firmware_ver"), "mcu_ver", content.optString("mcu_ver"));
                otaStep(16, 100);
            }
        } catch (InterruptedException | JSONException e) {
            // stopped
        }
        setState(2, 0);
    }

    private void otaStep(int step, int progress) throws JSONException {
        otaStep = step;
        otaProgress = progress;
        CommandServer server = commands;
        if (server != null) {
            server.push(otaState().put("cmd", "ota-state").put("err_no", 0));
        }
    }

    private static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private String cloud() {
        return server != null ? server : System.getProperty("doorbell.legacyApiHost");
    }

    /** POSTs the form to the cloud's route, as the doorbell does; a cloud it can't reach hears nothing. */
    private static void report(String server, String route, String... fields) {
        if (server == null || server.isEmpty()) {
            return;
        }
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server + (server.endsWith("/") ? "" : "/") + route).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            c.getInputStream().close();
        } catch (IOException e) {
            // the cloud is gone
        }
    }

    /**
     * Starts (or keeps) the preview and returns the fields of the server's reply.
     */
    public synchronized JSONObject openPreview() throws JSONException {
        try {
            if (video == null) {
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                video = new DatagramSocket(0, loopback);
                audio = new DatagramSocket(0, loopback);
                speak = new DatagramSocket(0, loopback);
                listen(video, true);
                listen(audio, false);
                listenSpeak();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!streaming) {
            streaming = true;
            lastHeartbeat = System.currentTimeMillis();
            videoPeer = null;
            audioPeer = null;
            new Thread(this::sendLoop, "doorbell-" + sn).start();
        }
        JSONObject reply = new JSONObject();
        reply.put("peer", sn);
        reply.put("ip", "127.0.0.1");
        reply.put("area", "local");
        reply.put("video_port", video.getLocalPort());
        reply.put("audio_port", audio.getLocalPort());
        reply.put("speak_port", speak.getLocalPort());
        reply.put("pk", key);
        return reply;
    }

    public void stopPreview() {
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * The P2P port, bound on first use.
     */
    public synchronized int p2pPort() {
        if (p2p == null) {
            try {
                p2p = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            new Thread(this::p2pLoop, "doorbell-p2p-" + sn).start();
        }
        return p2p.getLocalPort();
    }

    /**
     * The TCP port of the doorbell's own hotspot, on 127.0.0.1. Each connection takes one JSON
     * command: "ap-list" is answered with the one network the doorbell sees; "register-wifi" with
     * err_no 0 when ap_ssid and ap_pwd match that network (1 otherwise), after which the doorbell
     * joins it, binds itself at the command's server with the app's rcode and session_id and reports
     * the network and its signal there. "set-wifi" (a bound doorbell's new network) is answered the
     * same way; the doorbell then joins it and reports it with the rcode to that server, keeping its
     * serial and name.
     */
    public synchronized int openHotspot(String wifiName, String wifiPassword) throws IOException {
        networks.put(wifiName, wifiPassword);
        if (hotspot == null) {
            hotspot = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            ServerSocket server = hotspot;
            new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        JSONObject cmd = readCommand(s.getInputStream());
                        JSONObject reply = new JSONObject();
                        boolean joined = false;
                        if ("ap-list".equals(cmd.optString("cmd"))) {
                            reply.put("content", new org.json.JSONArray().put(new JSONObject().put("ssid", wifiName).put("rssi", rssi).put("secuity", "WPA2")));
                        } else {
                            joined = wifiName.equals(cmd.optString("ap_ssid")) && wifiPassword.equals(cmd.optString("ap_pwd"));
                            reply.put("err_no", joined ? 0 : 1);
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(reply.toString().getBytes("UTF-8"));
                        out.flush();
                        if (joined) {
                            String wifi = join(wifiName);
                            this.server = cmd.optString("server");
                            if ("set-wifi".equals(cmd.optString("cmd"))) {
                                report(this.server, "device_update_property", "device_sn", sn, "properties", wifi,
                                        "rcode", cmd.optString("rcode"), "err_no", "0");
                            } else if (bind(this.server, cmd.optString("rcode"), cmd.optString("dev_name"), cmd.optString("session_id")) == 0) {
                                report(this.server, "device_update_property", "device_sn", sn, "properties", wifi);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        // closed, or not a command
                    }
                }
            }, "doorbell-hotspot-" + sn).start();
        }
        return hotspot.getLocalPort();
    }

    private static JSONObject readCommand(InputStream in) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            text.append(new String(buf, 0, n, "UTF-8"));
            try {
                return new JSONObject(text.toString());
            } catch (JSONException partial) {
                // more to come
            }
        }
        return new JSONObject(text.toString());
    }

    /** POST server + device_bind, as the doorbell does once it is on the home network; returns the server's resultCode. */
    private int bind(String server, String key, String name, String session) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "device_bind").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String form = "qrkey=" + URLEncoder.encode(key, "UTF-8") + "&device_sn=" + URLEncoder.encode(sn, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&session_id=" + URLEncoder.encode(session, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optInt("resultCode", -1);
        }
    }

    /** The recordings on its SD card, by file name (yyyyMMdd_HHmmss_-_received_type.mp4, type p, w or k). */
    public final Map<String, byte[]> sdFiles = new ConcurrentHashMap<>();
    /** How long each recording on its SD card runs, in seconds, kept with the file as it records it. */
    public final Map<String, Integer> sdSeconds = new ConcurrentHashMap<>();

    /** A recording it made: the file on its SD card and how long it runs, in seconds. */
    public void record(String name, byte[] data, int seconds) {
        sdSeconds.put(name, seconds);
        sdFiles.put(name, data);
    }

    /**
     * The list-files reply: filters "yyyy-MM-dd" gives that day's files, newest first, as type 1
     * (name, size, du: its length in seconds); "yyyy-MM" gives the days of the month that have files as type 2 (name "5").
     */
    public JSONObject listFiles(String filters) throws JSONException {
        String prefix = filters.replace("-", "");
        java.util.TreeSet<String> names = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (String name : sdFiles.keySet()) {
            if (name.startsWith(prefix)) names.add(prefix.length() == 8 ? name : String.valueOf(Integer.parseInt(name.substring(6, 8))));
        }
        org.json.JSONArray files = new org.json.JSONArray();
        for (String name : names) {
            files.put(prefix.length() == 8 ? new JSONObject().put("name", name).put("size", sdFiles.get(name).length).put("du", sdSeconds.getOrDefault(name, 0))
                    : new JSONObject().put("name", name));
        }
        return new JSONObject().put("udid", sn).put("type", prefix.length() == 8 ? 1 : 2).put("page", 0).put("files", files);
    }

    /** cloudFile-download: PUTs the recording to the object store the app names, at dir/(data.fileName), and says where. */
    public JSONObject uploadFile(JSONObject cmd) throws IOException, JSONException {
        byte[] data = sdFiles.get(cmd.getString("filename"));
        if (data == null) return new JSONObject().put("err_no", -1);
        String endpoint = cmd.getString("endpoint"), name = cmd.has("data") ? cmd.getJSONObject("data").optString("fileName") : "";
        HttpURLConnection c = (HttpURLConnection) new URL((endpoint.startsWith("http") ? endpoint : "http://" + endpoint)
                + cmd.getString("dir") + "/" + URLEncoder.encode(name, "UTF-8")).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        c.getInputStream().close();
        return new JSONObject().put("udid", sn).put("endpoint", endpoint).put("bucket", cmd.optString("bucket"));
    }

    /**
     * A setup the doorbell read from the app's QR code or took over Bluetooth: six lines (server,
     * Wi-Fi name, password, key, language, time-zone offset). It joins a network in reach when name
     * and password match, then binds itself at the server with the key and reports the network and
     * its signal there to that server, which it keeps as its cloud. report gets each state as the
     * Bluetooth link sends it, "s:<state>\np:<result>": s:3 with p:-6 for a Wi-Fi it doesn't see or
     * p:-8 for a wrong password; s:0 p:0 once joined; s:5 with p:0 once bound, p:-7 when the server
     * refuses the key, p:-9 when the server can't be reached.
     */
    public void takeSetup(String setup, java.util.function.Consumer<String> report) {
        String[] lines = setup.split("\n", -1);
        int err = lines.length < 4 ? -6 : wifiError(lines[1], lines[2]);
        if (err != 0) {
            report.accept("s:3\np:" + err);
        } else {
            String wifi = join(lines[1]);
            report.accept("s:0\np:0");
            try {
                boolean bound = bind(lines[0], lines[3], "", "") == 0;
                if (bound) {
                    server = lines[0];
                    report(server, "device_update_property", "device_sn", sn, "properties", wifi);
                }
                report.accept(bound ? "s:5\np:0" : "s:5\np:-7");
            } catch (IOException | JSONException e) {
                report.accept("s:5\np:-9");
            }
        }
    }

    /** The doorbell's camera sees the app's QR code (ARGB pixels, width by height) and takes the setup it holds. */
    public void readQRCode(int[] argb, int width, int height) throws com.google.zxing.ReaderException {
        com.google.zxing.BinaryBitmap picture = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(width, height, argb)));
        String setup = new com.google.zxing.qrcode.QRCodeReader().decode(picture,
                Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        takeSetup(setup, state -> {
        });
    }

    public synchronized void close() {
        streaming = false;
        if (hotspot != null) {
            try {
                hotspot.close();
            } catch (IOException e) {
                // already closed
            }
            hotspot = null;
        }
        for (DatagramSocket s : new DatagramSocket[]{video, audio, speak, p2p}) {
            if (s != null) {
                s.close();
            }
        }
        video = audio = speak = p2p = null;
    }

    private void listen(DatagramSocket socket, boolean isVideo) {
        new Thread(() -> {
            byte[] buf = new byte[1600];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    if (packet.getLength() > 0 && buf[0] == '{'
                            && "sync".equals(new JSONObject(new String(buf, 0, packet.getLength())).optString("cmd"))) {
                        if (isVideo) {
                            videoPeer = packet.getSocketAddress();
                        } else {
                            audioPeer = packet.getSocketAddress();
                        }
                        byte[] ok = "{\"cmd\":\"sync\",\"err_on\":0}".getBytes();
                        socket.send(new DatagramPacket(ok, ok.length, packet.getSocketAddress()));
                    }
                } catch (IOException | JSONException e) {
                    // closed or not JSON
                }
            }
        }).start();
    }

    private void listenSpeak() {
        new Thread(() -> {
            byte[] buf = new byte[1600];
            while (!speak.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    speak.receive(packet);
                    if (buf[0] == '{') {
                        heartbeats++;
                        lastHeartbeat = System.currentTimeMillis();
                        JSONObject info = new JSONObject();
                        info.put("video_packets", videoPackets);
                        info.put("video_data_speed", 0);
                        info.put("video_data", 0);
                        info.put("audio_packets", audioPackets);
                        info.put("audio_data_speed", 0);
                        info.put("audio_data", 0);
                        byte[] out = info.toString().getBytes();
                        speak.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                    } else if ((buf[0] & 0xFF) == 0x80 && (buf[1] & 0x7F) == 101) {
                        talkPackets++;
                    }
                } catch (IOException | JSONException e) {
                    // closed
                }
            }
        }).start();
    }

    private void sendLoop() {
        int frame = 0;
        long start = System.currentTimeMillis();
        try {
            while (streaming && System.currentTimeMillis() - lastHeartbeat < 15000) {
                long now = System.currentTimeMillis() - start;
                SocketAddress v = videoPeer, a = audioPeer;
                if (v != null && frame * 100L <= now) {
                    if (cameras > 1 && a != null) {
                        sendFrame(audio, a, 2, frame, now);
                    }
                    sendFrame(video, v, 1, frame++, now);
                }
                if (a != null) {
                    byte[] pcm = tone(now);
                    send(audio, a, 101, true, now, pcm);
                    audioPackets++;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException | IOException e) {
            // socket closed
        }
        streaming = false;
    }

    private void sendFrame(DatagramSocket socket, SocketAddress to, int camera, int index, long now) throws IOException {
        boolean key = index % 10 == 0;
        byte[] picture = new byte[2400];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (index * 7 + i + (camera - 1) * 101);
        }
        byte[] frame;
        if (key) {
            byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, (byte) 0x95, (byte) 0xa8, 0x14, 0x01, 0x6e};
            byte[] pps = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
            frame = concat(sps, pps, new byte[]{0, 0, 0, 1, 0x65}, picture);
        } else {
            frame = concat(new byte[]{0, 0, 0, 1, 0x41}, picture);
        }
        for (int offset = 0; offset < frame.length; offset += 1000) {
            int len = Math.min(1000, frame.length - offset);
            byte[] part = new byte[len];
            System.arraycopy(frame, offset, part, 0, len);
            send(socket, to, key ? 100 : 96, offset + len == frame.length, now, part);
            videoPackets++;
        }
        framesSent++;
    }

    private byte[] tone(long now) {
        byte[] pcm = new byte[320];
        for (int i = 0; i < 160; i++) {
            double t = (now * 8 + i) / 8000.0;
            short v = (short) (Math.sin(2 * Math.PI * 440 * t) * 8000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private void send(DatagramSocket socket, SocketAddress to, int type, boolean marker, long ts, byte[] body) throws IOException {
        body = encrypt(body);
        byte[] data = new byte[12 + body.length];
        data[0] = (byte) 0x80;
        data[1] = (byte) ((marker ? 0x80 : 0) | type);
        int seq;
        synchronized (this) {
            seq = sequence++;
        }
        data[2] = (byte) (seq >> 8);
        data[3] = (byte) seq;
        for (int i = 0; i < 4; i++) {
            data[4 + i] = (byte) (ts >> (24 - 8 * i));
        }
        System.arraycopy(body, 0, data, 12, body.length);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private byte[] encrypt(byte[] body) {
        try {
            byte[] out = body.clone();
            int aligned = body.length / 16 * 16;
            if (aligned > 0) {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                cipher.doFinal(body, 0, aligned, out, 0);
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }

    private void p2pLoop() {
        byte[] buf = new byte[1600];
        while (p2p != null && !p2p.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                p2p.receive(packet);
                if (packet.getLength() <= 12 || buf[12] != '{') {
                    continue;
                }
                JSONObject msg = new JSONObject(new String(buf, 12, packet.getLength() - 12));
                String cmd = msg.optString("cmd");
                JSONObject reply = new JSONObject();
                if ("sync".equals(cmd)) {
                    reply.put("cmd", "sync");
                    reply.put("udid", sn);
                    reply.put("rflag", 0);
                } else if ("ack".equals(cmd) && msg.optInt("rflag") == 0) {
                    reply.put("cmd", "ack");
                    reply.put("udid", sn);
                    reply.put("rflag", 1);
                } else {
                    continue;
                }
                byte[] out = RelayServer.withHeader(reply);
                p2p.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException | JSONException e) {
                // closed or not JSON
            }
        }
    }
}
