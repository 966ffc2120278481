/*
 * Runs one UDP socket through which this device talks to a rendezvous server and to peers. The
 * constructor opens the socket with a 100 ms read timeout and starts two threads. A sender thread
 * drains the static message queue and sends each message either to the configured server or to the
 * peer address it carries. A receiver thread sends server packets to the JSON command handler and
 * passes every other packet to each registered client's kcpReceive. loginP2P tries a UPnP port
 * mapping before queuing the login, a "login" reply starts the heartbeat thread, and stop clears
 * the flags that every loop checks.
 */
package com.dravivia.doorbell.p2p.bak;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.communication.rtp.SendData;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import net.sbbi.upnp.impls.InternetGatewayDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PSession {
    private final String TAG = ">>>:P2PSession";
    private final String TAG2 = ">>>*UPNP:";


    /**
     * Shared instance handed out by getInstance; stop sets it back to null, so the next
     * getInstance builds a new session with a new socket and threads.
     */
    static P2PSession mP2PSession;
    /**
     * Loop condition of both the sender and receiver threads; once false they exit within about
     * one sleep or receive timeout, and it is never set back to true on this instance.
     */
    volatile boolean isStartWork = true;

    /**
     * Set by a server "login" reply and cleared by "logout", logoutP2P or stop; it is the only
     * condition of the heartbeat loop.
     */
    volatile boolean isP2PServerHasLogin = false;
    /**
     * Copy-on-write so the receiver thread can iterate it while other threads add or remove
     * clients without a ConcurrentModificationException.
     */
    List<P2PClient> mP2PClient = new CopyOnWriteArrayList<>();
    DatagramSocket datagramSocket;
    /**
     * Static and untyped: every element is cast to P2PMsg by the sender thread, and any code can
     * enqueue through the getter.
     */
    static LinkedBlockingQueue mClientMsgQueue = new LinkedBlockingQueue();

    private String localIP;
    private int localPort;

    /**
     * Milliseconds; used both as the socket read timeout and as the heartbeat thread's sleep step.
     */
    public static final int timeOut = 100;

    /**
     * Returns true only when there is an active network and it reports itself available; a null
     * active network gives false.
     */
    public static boolean checkEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {//isAvailable() 如果此网络可以连接则返回true
            return true;
        }
        return false;
    }

    /**
     * Reads the int low byte first, as WifiInfo reports it; for example 0x0101A8C0 gives
     * 192.168.1.1.
     */
    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取当前ip地址
     */
    public static String getLocalIpAddress(Context context) {
        // A Wi-Fi address of 0, or any exception such as a missing Wi-Fi service, falls back to
        // the interface scan below.
        try {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getIpAddress();
            if (i == 0) {
                return getLocalIpAddress();
            }
            return int2ip(i);

        } catch (Exception ex) {
            return getLocalIpAddress();
        }

    }

    /**
     * 获取当前ip地址
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order. That can be an IPv6 or
            // non-Wi-Fi address. If nothing matches or the scan fails, the result is null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * A SocketException is only printed, which leaves datagramSocket null and no threads started.
     */
    public P2PSession(Context context) {
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(timeOut);
            localPort = datagramSocket.getLocalPort();
            localIP = getLocalIpAddress(context);
            // Both threads get this socket, so the local port logged in to the server is the same
            // one peers send to and receive from.
            sendSthToP2PServerOrPeer(datagramSocket);
            receiveSthFromP2PServer(datagramSocket);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the session lazily on first call; a later call's context is ignored while an
     * instance exists.
     */
    public static P2PSession getInstance(Context context) {
        if (mP2PSession == null) {
            mP2PSession = new P2PSession(context);
        }
        return mP2PSession;
    }

    /**
     * Registers before asking the server to connect, so the receiver thread already includes this
     * client when the server's "connect" reply arrives.
     */
    public void addP2PClient(P2PClient p2PClient) {
        mP2PClient.add(p2PClient);
        p2PClient.sendConnectToP2PServer();
    }

    /**
     * Only a registered client is sent bye, stopped and removed; an unregistered one is left
     * untouched.
     */
    public void removeP2PClient(P2PClient p2PClient) {
        if (p2PClient == null) {
            return;
        }
        if (mP2PClient == null) {
            return;
        }
        if (mP2PClient.contains(p2PClient)) {
            p2PClient.sendByeToPeer();
            p2PClient.stopWork();
            mP2PClient.remove(p2PClient);
        }
    }

    public void clearP2PClient() {

        if (mP2PClient != null && mP2PClient.size() > 0) {
            // Removing at i and then decrementing keeps i at 0, so the list empties from the
            // front; each client gets bye and stopWork before removal.
            for (int i = 0; i < mP2PClient.size(); i++) {
                P2PClient p2PClient = mP2PClient.get(i);
                p2PClient.sendByeToPeer();
                p2PClient.stopWork();
                mP2PClient.remove(i);
                i--;
            }

        }
    }

    /**
     * Order matters: clearing isStartWork first lets both threads exit, and clients are stopped
     * while the socket is still open so their bye can be queued.
     */
    public void stop() {

        try {
            isStartWork = false;
            clearP2PClient();
            isP2PServerHasLogin = false;
            if (datagramSocket != null) {
                datagramSocket.disconnect();
                datagramSocket.close();
                datagramSocket = null;
            }
            mP2PSession = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void sendSthToP2PServerOrPeer(final DatagramSocket datagramSocket) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isStartWork) {
                    try {
                        // Polls instead of taking so the loop can recheck isStartWork; an empty
                        // queue costs a 10 ms sleep per pass.
                        if (mClientMsgQueue.size() > 0) {
                            P2PMsg msg = (P2PMsg) mClientMsgQueue.poll();
                            // A null poll returns from run, which ends the sender thread for this
                            // session.
                            if (msg == null) {
                                return;
                            }
                            // Server messages always go to DoorBellConfig.P2PIP and P2PPort, and
                            // any other type uses the message's own ip and port; the host name is
                            // resolved again for each packet.
                            if (msg.getType() == P2PMsg.MSG_TYPE.ToSERVER) {
                                InetAddress address = InetAddress.getByName(DoorBellConfig.P2PIP);
                                DatagramPacket packet = new DatagramPacket(msg.getmData(), msg.getmData().length, address, DoorBellConfig.P2PPort);
                                datagramSocket.send(packet);
                            } else {
                                InetAddress address = InetAddress.getByName(msg.getIp());
                                DatagramPacket packet = new DatagramPacket(msg.getmData(), msg.getmData().length, address, msg.getPort());
                                datagramSocket.send(packet);
                            }
                        } else {
                            this.sleep(10);
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void receiveSthFromP2PServer(final DatagramSocket datagramSocket) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isStartWork) {
                    try {
                        // A fresh 1600-byte buffer for each packet; longer datagrams are truncated
                        // by receive.
                        byte[] buf = new byte[1600];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        // Blocks for at most timeOut ms; the timeout is an IOException caught
                        // below, which lets the loop see isStartWork turn false.
                        datagramSocket.receive(packet);
                        // data is the whole buffer, so the code below relies on packet.getLength()
                        // for the real size.
                        byte[] data = packet.getData();
                        String address = packet.getAddress().getHostAddress();
                        int port = packet.getPort();

                        // Compares against the configured server string as given, so it only
                        // matches when P2PIP is a literal address in the same form getHostAddress
                        // returns.
                        if (address.equals(DoorBellConfig.P2PIP)) {
                            // skip the 12-byte header, only JSON payloads are handled
                            if (packet.getLength() <= 12) {
                                continue;
                            }
                            data = new byte[packet.getLength() - 12];
                            System.arraycopy(packet.getData(), 12, data, 0, packet.getLength() - 12);
                            byte[] b = new byte[1];
                            b[0] = data[0];
                            // Only a payload whose first byte after the header is '{' is parsed;
                            // for example a 40-byte datagram leaves 28 bytes, and it is handled
                            // only if byte 12 is '{'.
                            if ((new String(b)).equals("{")) {
                                processMsgFromP2PServer(new String(data));
                            }
                        } else {
                            if (mP2PClient == null || mP2PClient.size() <= 0) {
                                continue;
                            }
                            // Both branches make the same call, so every registered client gets
                            // every non-server packet, and each client has to pick out its own
                            // peer's traffic.
                            for (P2PClient p2PClient : mP2PClient) {
                                if (p2PClient.isP2POK()
                                        && address.equals(p2PClient.getIp())
                                        && port == p2PClient.getPort()) {
                                    p2PClient.kcpReceive(data, packet.getLength(), address, port);
                                } else {
                                    p2PClient.kcpReceive(data, packet.getLength(), address, port);
                                }
                            }
                        }

                    } catch (IOException e) {
                        // receive timeout, poll again
                    }
                }
            }
        }.start();
    }

    /**
     * Malformed JSON or a missing field inside a command is printed and the packet is dropped; a
     * message without "cmd" is ignored.
     */
    private void processMsgFromP2PServer(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("cmd")) {
                String cmd = jsonObject.getString("cmd");
                if (cmd.equals("login")) {//login ok
                    // The flag check means repeated login replies start only one heartbeat thread
                    // while logged in.
                    if (!isP2PServerHasLogin) {
                        isP2PServerHasLogin = true;
                        sendHeartbeatToP2PServer();
                    }
                } else if (cmd.equals("logout")) {
                    isP2PServerHasLogin = false;
                } else if (cmd.equals("connect")) {
                    String peer = jsonObject.getString("peer");
                    LogUtil.d(TAG, "connect=" + jsonObject.toString());
                    // Takes the first client whose peer id matches, stores the peer's public
                    // address from the reply and starts the UDP sync toward it; no match means
                    // nothing is done.
                    for (int i = 0; i < mP2PClient.size(); i++) {
                        P2PClient p2PClient = mP2PClient.get(i);
                        if (p2PClient.getPeer().equals(peer)) {
                            p2PClient.setIp(jsonObject.getString("ip"));
                            p2PClient.setPort(jsonObject.getInt("port"));
                            //send udp to peer
                            p2PClient.sendSyncToPeer();
                            break;
                        }
                    }

                } else if (cmd.equals("can-send")) {
                    // Finds the first client whose peer matches udid and stops there; nothing else
                    // is done with it.
                    String udid = jsonObject.getString("udid");
                    for (int i = 0; i < mP2PClient.size(); i++) {
                        P2PClient p2PClient = mP2PClient.get(i);
                        if (p2PClient.getPeer().equals(udid)) {
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs until isP2PServerHasLogin is false, so logout, a server "logout" or stop ends it within
     * about timeOut ms.
     */
    public void sendHeartbeatToP2PServer() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int count = 0;
                while (isP2PServerHasLogin) {
                    try {
                        // count rises 100 per pass and triggers at 15000, after 150 sleeps, then
                        // resets; so a heartbeat is queued about every 151 sleeps, roughly 15.1 s,
                        // and the first one comes only after that delay.
                        if (count >= 15000) {
                            heartbeatP2P();
                            count = 0;
                        } else {
                            count += timeOut;
                        }
                        this.sleep(timeOut);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //p2p server
    public void loginP2P() {
        // Builds the login after a best-effort UPnP step; whatever happens there, a login is still
        // queued, with exIntPort 0 when no mapping was made.
        try {
            int cippuPort = 0;
            String exIP = "";
            try {
                // Only the first discovered gateway is used.
                InternetGatewayDevice[] devices = InternetGatewayDevice.getDevices(100);
                if (devices != null) {
                    InternetGatewayDevice device = devices[0];
                    LogUtil.d(TAG2, "Found device " + device.getIGDRootDevice().getModelName());
                    LogUtil.d(TAG2, "External IP address: " + device.getExternalIPAddress());
                    LogUtil.d(TAG2, "localHostIP " + localIP);
                    exIP = device.getExternalIPAddress();
                    // remove old mappings first
                    int deletePort = 12125;
                    // Clears UDP mappings on external ports 12125 to 12134 one by one, ignoring
                    // each failure, so the range is free before re-adding.
                    for (int i = 0; i < 10; i++) {
                        try {
                            device.deletePortMapping(null, deletePort, "UDP");
                        } catch (Exception e1) {
                        }
                        deletePort++;
                    }
                    boolean b = false;
                    int mappedPort = 12125;
                    // Tries the same ten ports in order and keeps the first that succeeds; for
                    // example if 12125 and 12126 are refused, mappedPort ends as 12127.
                    for (int i = 0; i < 10; i++) {
                        b = device.addPortMapping("LiveHome mapping", null, localPort, mappedPort, localIP, 0, "UDP");
                        if (b) {
                            break;
                        }
                        mappedPort++;
                    }
                    // A mapped port of 0 tells the server that no external port was opened.
                    if (!b) {
                        mappedPort = 0;
                    }
                    cippuPort = mappedPort;
                    try {
                        LogUtil.d(TAG2, "AddPortState: " + b);
                        if (b) {
                            LogUtil.d(TAG2, "Port " + cippuPort + " mapped to " + localIP);
                            LogUtil.d(TAG2, "Current mappings count is " + device.getNatMappingsCount());
                            if (device.getSpecificPortMappingEntry(null, cippuPort, "UDP") != null) {
                                // we have an answer
                                LogUtil.d(TAG2, "Port " + cippuPort + " mapping confirmation received from device");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Any failure during discovery or mapping reports port 0, while exIP keeps
                // whatever value was already read, possibly "".
                cippuPort = 0;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "login");
            jsonObject.put("udid", DoorbellApplication.getUuidApk());
            jsonObject.put("rflag", 0);
            jsonObject.put("localIP", localIP);
            jsonObject.put("localPort", localPort);
            jsonObject.put("externalIP", exIP);
            jsonObject.put("exIntPort", cippuPort);
            // The "k" field is "0" followed by the md5 of pk, the device udid and the word "login"
            // joined as one string.
            String s = DoorbellApplication.pk + DoorbellApplication.getUuidApk() + "login";
            jsonObject.put("k", "0" + CommentUtils.md5(s));
            byte[] byData = jsonObject.toString().getBytes();
            SendData sendData = new SendData(byData);
            // Wraps the JSON bytes in SendData's JSON framing before queuing; the login, logout
            // and heartbeat messages are all framed this way.
            byData = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(byData);
            // The queue is unbounded, so put does not wait; the sender thread delivers the message
            // to the server.
            mClientMsgQueue.put(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void logoutP2P() {
        // Clearing the flag before queuing stops the heartbeat thread even if building the logout
        // message fails.
        isP2PServerHasLogin = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "logout");
            jsonObject.put("udid", DoorbellApplication.getUuidApk());
            jsonObject.put("rflag", 0);
            byte[] byData = jsonObject.toString().getBytes();
            SendData sendData = new SendData(byData);
            byData = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(byData);
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues one heartbeat without any check; delivery depends on the sender thread still running.
     */
    public void heartbeatP2P() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "heartbeat");
            jsonObject.put("udid", DoorbellApplication.getUuidApk());
            jsonObject.put("rflag", 0);
            byte[] byData = jsonObject.toString().getBytes();
            SendData sendData = new SendData(byData);
            byData = sendData.getByteByType(SendData.DataType.JSON, 0);

            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(byData);
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the static queue shared by all instances.
     */
    public LinkedBlockingQueue getmClientMsgQueue() {
        return mClientMsgQueue;
    }

    /**
     * Replaces the static queue for every session; the sender thread reads the field on each pass,
     * so later messages come from the new queue.
     */
    public void setmClientMsgQueue(LinkedBlockingQueue mClientMsgQueue) {
        this.mClientMsgQueue = mClientMsgQueue;
    }
}
