/*
 * Creates one DatagramSocket with two threads. sendLoop drains the shared mClientMsgQueue; all
 * outgoing datagrams pass through it and are addressed to the server or to each message's own ip
 * and port. receiveLoop sends server JSON to processMsgFromP2PServer and every other datagram to
 * each P2PClient. A login reply starts the heartbeat thread, and a connect reply gives the
 * matching client its peer address so it can sync. Client events come back through dispatcher to
 * the registered listeners.
 */
package com.garmelix.doorbell.p2p;

import app.command.CommandSocketClient;
import app.util.AppUtils;
import app.util.DebugLog;

import android.content.Context;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.communication.rtp.SendData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one UDP socket for the P2P server and for devices reached through it. loginP2P
 * registers this app with the server; connectToPeer asks the server for a device's address, and
 * the P2PClient made for it then syncs with the device directly. Media and JSON from devices go
 * to every registered P2PClientCall. A datagram counts as the server's when it comes from the
 * server's address and port; everything else is offered to the clients.
 */
public class P2PSession {
    private final String TAG = ">>>:P2PSession";
    /**
     * Milliseconds used both as the socket receive timeout and as the queue poll timeout, so both
     * loops re-check isStartWork at least every 100 ms.
     */
    public static final int timeOut = 100;
    static P2PSession mP2PSession;
    /**
     * Static and passed to every P2PClient, so clients and the server messages share the one
     * sending thread.
     */
    static LinkedBlockingQueue mClientMsgQueue = new LinkedBlockingQueue();

    DatagramSocket datagramSocket;
    boolean isStartWork = true;
    /**
     * Volatile because the receive thread writes it while the heartbeat thread and logoutP2P
     * callers read it.
     */
    volatile boolean isP2PServerHasLogin = false;
    boolean encrypt = false;
    private String serverIp;
    private int serverPort;
    private String uuid;
    private Thread heartbeatThread;
    /**
     * Copy-on-write lists let the receive thread iterate while other threads add or remove; they
     * also let disconnectToPeer remove inside its for-each.
     */
    final List<P2PClient> mP2PClient = new CopyOnWriteArrayList<P2PClient>();
    final List<P2PClientCall> listeners = new CopyOnWriteArrayList<P2PClientCall>();

    public interface P2PClientCall {
        void p2pReceiveDataCall(String peer, byte[] data, int len) throws IOException, JSONException;

        void p2pConnected(String peer, boolean relay);
    }

    /**
     * Hands client events to the registered listeners; a listener's exception is only logged.
     */
    private final P2PClient.P2PClientCall dispatcher = new P2PClient.P2PClientCall() {
        // Passes data.length as the length; the pt argument is not forwarded.
        @Override
        public void p2pReceiveDataCall(String peer, byte[] data, int pt) {
            for (P2PClientCall listener : listeners) {
                try {
                    listener.p2pReceiveDataCall(peer, data, data.length);
                } catch (IOException | JSONException e) {
                    DebugLog.logException(e);
                }
            }
        }

        @Override
        public void p2pConnected(String peer, boolean state) {
            for (P2PClientCall listener : listeners) {
                listener.p2pConnected(peer, state);
            }
        }
    };

    /**
     * Synchronized so concurrent first calls create only one socket and one pair of threads.
     */
    public static synchronized P2PSession getInstance(Context context) {
        if (null == mP2PSession) {
            mP2PSession = new P2PSession();
        }
        return mP2PSession;
    }

    /**
     * The socket binds to a free local port. If creating it fails, neither loop is started and
     * datagramSocket stays null.
     */
    private P2PSession() {
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(timeOut);
            sendLoop();
            receiveLoop();
        } catch (SocketException e) {
            DebugLog.logException(e);
        }
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void addListener(P2PClientCall listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(P2PClientCall listener) {
        listeners.remove(listener);
    }

    /**
     * Logs in to the P2P server at serverIp:serverPort. The STUN address is only logged: the
     * server reports each device's reachable address itself.
     */
    public void loginP2P(String uuid, String serverIp, int serverPort, String stunIp, int stunPort) {
        this.uuid = uuid;
        this.serverIp = CommandSocketClient.dialHost(serverIp);
        // A doorbell.p2pPort system property overrides the port; Integer.getInteger falls back to
        // the argument when it is absent or not a number.
        this.serverPort = Integer.getInteger("doorbell.p2pPort", serverPort);
        DebugLog.logDebug(TAG, "loginP2P server=" + serverIp + ":" + serverPort + " stun=" + stunIp + ":" + stunPort);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "login");
            jsonObject.put("udid", uuid);
            jsonObject.put("rflag", 0);
            // Reports the bound local port to the server, or 0 when the socket could not be
            // created.
            jsonObject.put("localPort", datagramSocket == null ? 0 : datagramSocket.getLocalPort());
            jsonObject.put("k", "0" + AppUtils.md5(DoorbellApplication.secretKey + uuid + "login"));
            // Only queued; isP2PServerHasLogin becomes true when the server's login reply arrives.
            sendToServer(jsonObject);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public void logoutP2P() {
        // Clearing the flag ends the heartbeat loop at its next check.
        isP2PServerHasLogin = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "logout");
            jsonObject.put("udid", uuid);
            jsonObject.put("rflag", 0);
            sendToServer(jsonObject);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Starts connecting to the device sn, unless a client for it already exists.
     */
    public void connectToPeer(String sn) {
        // One client per device: a repeat call does nothing, even while an earlier connect is
        // still waiting for the server.
        for (P2PClient client : mP2PClient) {
            if (client.getPeer().equals(sn)) {
                return;
            }
        }
        P2PClient client = new P2PClient(sn, mClientMsgQueue, dispatcher);
        mP2PClient.add(client);
        client.sendConnectToP2PServer();
    }

    /**
     * Says bye to the device sn and drops its client.
     */
    public void disconnectToPeer(String sn) {
        // A bye is sent only if the server already gave this client an address; the client is
        // stopped and removed either way.
        for (P2PClient client : mP2PClient) {
            if (client.getPeer().equals(sn)) {
                if (client.getIp() != null) {
                    client.sendByeToPeer();
                }
                client.stopWork();
                mP2PClient.remove(client);
            }
        }
    }

    /**
     * The JSON is wrapped by SendData as type JSON and marked ToSERVER; sendLoop uses serverIp and
     * serverPort at send time, so anything queued before loginP2P is dropped.
     */
    private void sendToServer(JSONObject jsonObject) {
        P2PMsg msg = new P2PMsg();
        msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
        msg.setmData(new SendData(jsonObject.toString().getBytes()).encode(SendData.DataType.JSON, 0));
        mClientMsgQueue.offer(msg);
    }

    private void sendLoop() {
        new Thread() {
            public void run() {
                while (isStartWork) {
                    try {
                        // The poll times out so a stopped session does not block forever on an
                        // empty queue.
                        P2PMsg msg = (P2PMsg) mClientMsgQueue.poll(timeOut, java.util.concurrent.TimeUnit.MILLISECONDS);
                        if (msg == null) {
                            continue;
                        }
                        boolean toServer = msg.getType() == P2PMsg.MSG_TYPE.ToSERVER;
                        String ip = toServer ? serverIp : msg.getIp();
                        int port = toServer ? serverPort : msg.getPort();
                        // Messages with no address are dropped, such as a peer whose address the
                        // server has not sent yet.
                        if (ip == null || port <= 0) {
                            continue;
                        }
                        InetAddress address = InetAddress.getByName(ip);
                        datagramSocket.send(new DatagramPacket(msg.getmData(), msg.getmData().length, address, port));
                    } catch (IOException | InterruptedException e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }.start();
    }

    private void receiveLoop() {
        new Thread() {
            public void run() {
                while (isStartWork) {
                    try {
                        // Datagrams longer than 1600 bytes are cut to 1600 by
                        // DatagramSocket.receive.
                        byte[] data = new byte[1600];
                        DatagramPacket packet = new DatagramPacket(data, data.length);
                        datagramSocket.receive(packet);
                        String ip = packet.getAddress().getHostAddress();
                        int port = packet.getPort();
                        // Traffic counts as the server's only on a match of both address and port;
                        // a reply from another port of the same host goes to the clients.
                        if (isServer(packet.getAddress(), port)) {
                            // JSON from the server after its 12-byte header
                            if (packet.getLength() > 12 && data[12] == '{') {
                                processMsgFromP2PServer(new String(data, 12, packet.getLength() - 12));
                            }
                        } else {
                            // Every client is offered the datagram together with the sender's ip
                            // and port.
                            for (P2PClient client : mP2PClient) {
                                client.kcpReceive(data, packet.getLength(), ip, port);
                            }
                        }
                    } catch (IOException e) {
                        // receive timeout: check isStartWork again
                    }
                }
            }
        }.start();
    }

    /**
     * Resolves serverIp on each call; a resolution failure counts as not the server.
     */
    private boolean isServer(InetAddress address, int port) {
        try {
            return serverIp != null && port == serverPort && address.equals(InetAddress.getByName(serverIp));
        } catch (IOException e) {
            return false;
        }
    }

    private void processMsgFromP2PServer(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String command = jsonObject.optString("cmd");
            if (command.equals("login")) {
                // Only the first login reply starts the heartbeat; repeats are ignored until a
                // logout clears the flag.
                if (!isP2PServerHasLogin) {
                    isP2PServerHasLogin = true;
                    sendHeartbeatToP2PServer();
                }
            } else if (command.equals("logout")) {
                isP2PServerHasLogin = false;
            } else if (command.equals("connect")) {
                String udid = jsonObject.getString("peer");
                DebugLog.logDebug(TAG, "connect=" + jsonObject);
                for (P2PClient client : mP2PClient) {
                    if (client.getPeer().equals(udid)) {
                        client.setIp(jsonObject.getString("ip"));
                        client.setPort(jsonObject.getInt("port"));
                        client.sendSyncToPeer();
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Sends a heartbeat to the server every 15 seconds while logged in.
     */
    private void sendHeartbeatToP2PServer() {
        // Interrupting the old thread makes its sleep throw InterruptedException, so it returns
        // and only the new thread keeps sending.
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
        }
        heartbeatThread = new Thread() {
            public void run() {
                while (isP2PServerHasLogin && isStartWork) {
                    try {
                        // Sleeps first, so the first heartbeat goes out 15 s after login.
                        sleep(15000);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cmd", "heartbeat");
                        jsonObject.put("udid", uuid);
                        jsonObject.put("rflag", 0);
                        sendToServer(jsonObject);
                    } catch (InterruptedException | JSONException e) {
                        return;
                    }
                }
            }
        };
        heartbeatThread.start();
    }
}
