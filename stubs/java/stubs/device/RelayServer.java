// Stand-in for the P2P relay server: takes logins and heartbeats and answers "connect" with the stand-in doorbell's P2P address, over UDP on loopback.
package stubs.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every datagram is a 12-byte header (0x80, 98, then zeros) followed by JSON. "login" is answered
 * with {"cmd":"login","err_no":0}; "connect" for a known peer with {"cmd":"connect","peer":sn,
 * "ip":"127.0.0.1","port":p2pPort}. Logged-in app ids are kept for tests.
 */
public class RelayServer {
    private final DatagramSocket socket;
    private final Map<String, Doorbell> devices = new ConcurrentHashMap<>();
    public final Map<String, Boolean> loggedIn = new ConcurrentHashMap<>();

    public RelayServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        new Thread(this::loop, "relay-server").start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void addDevice(Doorbell doorbell) {
        devices.put(doorbell.sn, doorbell);
    }

    public void close() {
        socket.close();
    }

    static byte[] withHeader(JSONObject json) {
        byte[] body = json.toString().getBytes();
        byte[] out = new byte[12 + body.length];
        out[0] = (byte) 0x80;
        out[1] = 98;
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }

    private void loop() {
        byte[] buf = new byte[1600];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                if (packet.getLength() <= 12 || buf[12] != '{') {
                    continue;
                }
                JSONObject msg = new JSONObject(new String(buf, 12, packet.getLength() - 12));
                String cmd = msg.optString("cmd");
                JSONObject reply = new JSONObject();
                if ("login".equals(cmd)) {
                    loggedIn.put(msg.optString("udid"), true);
                    reply.put("cmd", "login");
                    reply.put("err_no", 0);
                } else if ("logout".equals(cmd)) {
                    loggedIn.remove(msg.optString("udid"));
                    reply.put("cmd", "logout");
                } else if ("connect".equals(cmd) && devices.containsKey(msg.optString("peer"))) {
                    Doorbell doorbell = devices.get(msg.optString("peer"));
                    reply.put("cmd", "connect");
                    reply.put("peer", doorbell.sn);
                    reply.put("ip", "127.0.0.1");
                    reply.put("port", doorbell.p2pPort());
                } else {
                    continue;
                }
                byte[] out = withHeader(reply);
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException | JSONException e) {
                // closed or not JSON
            }
        }
    }
}
