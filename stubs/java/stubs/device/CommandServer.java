// Stand-in for the command-socket server: answers the app's JSON commands over plain TCP on loopback, passes preview, property and upgrade commands to the stand-in doorbells, reports their states and pushes ring events.
package stubs.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app sends JSON objects back to back, each with a "cmd"; every reply is one JSON object
 * written the same way. login gets err_no 0 and the states of the signed-in account's devices
 * (which the cloud stand-in that doorbell.apiHost names lists at GET /_stub/devices): each
 * doorbell's own state and mode, or state 0 when no doorbell of that serial is added or it is
 * unreachable; devices-state gets the same. A doorbell's state changes are pushed as device-state.
 * wakeup and preview-start for a known peer wake the doorbell and open its preview and get its
 * ip, ports and key (cmd preview-start with "peer" makes the app open the live view), or err_no -4
 * while it upgrades; preview-finish stops it and lets it sleep; speak-start and speak-finish get
 * err_no 0; set-property and save-property hand their "properties" (an object, or an array of
 * category and value) to the doorbell (Doorbell.take); led-set is answered with led-info;
 * ota-download starts the doorbell's upgrade and ota-state gets its progress; list-files and
 * cloudFile-download go to the doorbell's SD card (Doorbell.listFiles, uploadFile). Every command
 * received is kept in received.
 * ring(sn) wakes the doorbell and pushes the device-side preview-start (no "peer", wakeup_type
 * "ring") that makes the app show an incoming call.
 */
public class CommandServer {
    private final ServerSocket server;
    private final Map<String, Doorbell> devices = new ConcurrentHashMap<>();
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** The account that signed in on this thread's connection. */
    private final ThreadLocal<String> account = new ThreadLocal<>();

    public CommandServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptLoop, "command-server").start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The doorbell connects; the app hears its state. */
    public void addDevice(Doorbell doorbell) {
        devices.put(doorbell.sn, doorbell);
        doorbell.commands = this;
        stateChanged(doorbell);
    }

    /** The doorbell drops off; the app hears it is offline. */
    public void removeDevice(Doorbell doorbell) {
        if (devices.remove(doorbell.sn, doorbell)) {
            doorbell.commands = null;
            try {
                push(new JSONObject().put("cmd", "device-state").put("udid", doorbell.sn).put("state", 0).put("mode", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Pushes the doorbell's state, unless it is out of reach. */
    void stateChanged(Doorbell doorbell) {
        if (doorbell.unreachable || devices.get(doorbell.sn) != doorbell) {
            return;
        }
        try {
            push(new JSONObject().put("cmd", "device-state").put("udid", doorbell.sn).put("state", doorbell.state()).put("mode", doorbell.mode()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hasClient() {
        return !clients.isEmpty();
    }

    /**
     * The last command received with this name, or null.
     */
    public JSONObject last(String cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (cmd.equals(received.get(i).optString("cmd"))) {
                return received.get(i);
            }
        }
        return null;
    }

    public void ring(String sn) throws JSONException {
        Doorbell doorbell = devices.get(sn);
        if (doorbell != null) {
            doorbell.wake();
        }
        JSONObject event = new JSONObject();
        event.put("cmd", "preview-start");
        event.put("udid", sn);
        event.put("wakeup_type", "ring");
        event.put("state", doorbell == null ? 1 : doorbell.state());
        event.put("mode", doorbell == null ? 0 : doorbell.mode());
        event.put("err_no", 0);
        push(event);
    }

    public void push(JSONObject message) {
        for (OutputStream out : clients) {
            write(out, message);
        }
    }

    public void close() throws IOException {
        server.close();
    }

    /** Closes the connections the app has open here, as they close when the app's process ends. */
    public void dropClients() {
        for (Socket socket : connections) {
            try {
                socket.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                new Thread(() -> serve(socket), "command-client").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            out = s.getOutputStream();
            clients.add(out);
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                pending.append(new String(buf, 0, n));
                int end;
                while ((end = objectEnd(pending)) > 0) {
                    String text = pending.substring(0, end);
                    pending.delete(0, end);
                    JSONObject reply = answer(new JSONObject(text.trim()));
                    if (reply != null) {
                        write(out, reply);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // client gone
        } finally {
            clients.remove(out);
            connections.remove(socket);
        }
    }

    /**
     * Length of the first whole JSON object in text (braces outside strings balanced), or 0.
     */
    private static int objectEnd(CharSequence text) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return 0;
    }

    private synchronized void write(OutputStream out, JSONObject message) {
        try {
            out.write(message.toString().getBytes());
            out.flush();
        } catch (IOException e) {
            clients.remove(out);
        }
    }

    private JSONObject answer(JSONObject msg) throws JSONException {
        received.add(msg);
        String cmd = msg.optString("cmd");
        Doorbell doorbell = devices.get(msg.optString("peer"));
        if (doorbell != null && doorbell.unreachable) {
            return null;
        }
        JSONObject reply = new JSONObject();
        reply.put("cmd", cmd);
        reply.put("err_no", 0);
        switch (cmd) {
            case "login":
            case "devices-state": {
                if ("login".equals(cmd)) {
                    account.set(msg.optString("username"));
                }
                JSONArray states = new JSONArray();
                for (String sn : accountDevices(account.get())) {
                    Doorbell d = devices.get(sn);
                    boolean up = d != null && !d.unreachable;
                    states.put(new JSONObject().put("udid", sn).put("state", up ? d.state() : 0).put("mode", up ? d.mode() : 0));
                }
                reply.put("devices", states);
                return reply;
            }
            case "wakeup":
            case "preview-start": {
                if (doorbell == null) {
                    reply.put("err_no", -1);
                    return reply;
                }
                if (doorbell.mode() == 6) {
                    reply.put("err_no", -4);
                    return reply;
                }
                doorbell.wake();
                JSONObject preview = doorbell.openPreview();
                for (Iterator<String> it = preview.keys(); it.hasNext(); ) {
                    String key = it.next();
                    reply.put(key, preview.get(key));
                }
                return reply;
            }
            case "preview-finish":
                if (doorbell != null) {
                    doorbell.stopPreview();
                    doorbell.sleep();
                }
                return reply;
            case "speak-start":
            case "speak-finish":
                if (doorbell != null) {
                    doorbell.speaking = "speak-start".equals(cmd);
                }
                return reply;
            case "set-property":
            case "save-property":
                if (doorbell != null && msg.has("properties")) {
                    Object properties = msg.get("properties");
                    if (properties instanceof JSONObject) {
                        doorbell.take((JSONObject) properties);
                    } else if (properties instanceof JSONArray) {
                        JSONObject object = new JSONObject();
                        JSONArray array = (JSONArray) properties;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = array.optJSONObject(i);
                            if (entry != null && entry.has("category")) {
                                object.put(entry.getString("category"), entry.opt("value"));
                            }
                        }
                        doorbell.take(object);
                    }
                }
                reply.put("udid", msg.optString("peer"));
                return reply;
            case "led-set": {
                JSONObject led = new JSONObject();
                led.put("cmd", "led-info");
                led.put("udid", msg.optString("peer"));
                JSONObject content = new JSONObject();
                JSONObject properties = msg.optJSONObject("properties");
                if (properties != null && properties.keys().hasNext()) {
                    content.put("led_status", properties.optInt(properties.keys().next()));
                }
                led.put("content", content);
                return led;
            }
            case "list-files":
            case "amba-list-files":
            case "cloudFile-download": {
                if (doorbell == null) {
                    reply.put("err_no", -1);
                    return reply;
                }
                JSONObject answer;
                try {
                    answer = "cloudFile-download".equals(cmd) ? doorbell.uploadFile(msg) : doorbell.listFiles(msg.optString("filters"));
                } catch (IOException e) {
                    answer = new JSONObject().put("err_no", -1);
                }
                for (Iterator<String> it = answer.keys(); it.hasNext(); ) {
                    String key = it.next();
                    reply.put(key, answer.get(key));
                }
                return reply;
            }
            case "ota-download":
            case "ota-state": {
                if (doorbell == null) {
                    reply.put("err_no", -1);
                    return reply;
                }
                JSONObject ota = "ota-download".equals(cmd) ? doorbell.upgrade(msg.optJSONObject("content")) : doorbell.otaState();
                for (Iterator<String> it = ota.keys(); it.hasNext(); ) {
                    String key = it.next();
                    reply.put(key, ota.get(key));
                }
                return reply;
            }
            case "web-register-device":
                // the cloud's word that a doorbell has bound itself with an app's key: passed on to the apps connected
                push(msg);
                return null;
            case "heartbeat":
                return new JSONObject().put("cmd", "heartbeat");
            case "ping":
                return new JSONObject().put("cmd", "ping");
            default:
                return reply;
        }
    }

    /** The serials of the account's devices, owned or shared, as the cloud lists them; with no cloud, the doorbells added here. */
    private List<String> accountDevices(String email) {
        List<String> out = new ArrayList<>();
        String cloud = System.getProperty("doorbell.apiHost");
        if (cloud == null || email == null) {
            out.addAll(devices.keySet());
            return out;
        }
        try (InputStream in = new URL(cloud + "/_stub/devices?email=" + URLEncoder.encode(email, "UTF-8")).openStream()) {
            JSONArray sns = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < sns.length(); i++) {
                out.add(sns.getString(i));
            }
        } catch (IOException | JSONException e) {
            out.addAll(devices.keySet());
        }
        return out;
    }
}
