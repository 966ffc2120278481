/*
 * Runs one UDP socket shared by a rendezvous server and peer clients, with a sender thread that
 * drains a static message queue and a receiver thread that dispatches incoming datagrams. Server
 * datagrams carry a 12-byte header before a JSON body whose cmd field drives login state,
 * heartbeats and peer addresses; every other datagram goes to the registered P2PClient objects.
 * Callers get the instance from getInstance, register clients with addP2PClient, and call
 * loginP2P, which tries a UPnP port mapping before queuing the login request. The server's login
 * reply sets isP2PServerHasLogin and starts a heartbeat thread that runs until logout or stop
 * clears that flag. stop ends both worker threads, closes the socket and drops the singleton, so
 * the next getInstance builds a fresh session.
 */
package com.garmelix.doorbell.p2p.bak;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.communication.rtp.SendData;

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

import org.json.JSONException;
import org.json.JSONObject;

import upnp.UpnpRouter;

public class P2PSession {
    private final String  TAG =">>>:P2PSession";


    private final String  TAG2 =">>>*UPNP:";
    DatagramSocket datagramSocket;
    static P2PSession mP2PSession;
   /**
    * Serves three purposes: the socket read timeout in milliseconds, the heartbeat loop's tick,
    * and the timeout passed to UPnP discovery.
    */
   public static  final int timeOut = 100;
    /**
     * Both worker loops read this flag and stop sets it to false. Nothing sets it back to true, so
     * a stopped instance cannot be restarted.
     */
    volatile boolean isStartWork = true;

    /**
     * The receiver thread, logoutP2P and stop all write this flag, and the heartbeat thread polls
     * it. It is volatile so the heartbeat loop sees the change and exits.
     */
    volatile boolean isP2PServerHasLogin = false;

    /**
     * This is the port the OS picks when the socket is created. It goes into the login message and
     * serves as the internal port of the UPnP mapping.
     */
    private int localPort;
    private String localIP;
    /**
     * Returns true only when an active network exists and reports itself available. A null active
     * network gives false.
     */
    public static boolean checkEnable(Context paramContext)
    {
        boolean i = false;
        android.net.NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
            i = true;
        }
        return i;
    }

    /**
     * The context is used only when the instance is first built. Later calls ignore their
     * argument.
     */
    public static  P2PSession getInstance(Context context){
        if(null == mP2PSession){
            mP2PSession = new P2PSession(context);
        }
        return mP2PSession;
    }

    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // A Wi-Fi address of 0 means no Wi-Fi IP, and so does any exception, such as a null
            // manager. Both cases fall back to scanning the network interfaces.
            return ip == 0 ? P2PSession.getLocalIpAddress() : int2ip(ip);
        } catch (Exception ex) {
            return P2PSession.getLocalIpAddress();
        }
    }

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    /**
     * Copy-on-write lets the receiver thread iterate while callers add or remove clients, without
     * a ConcurrentModificationException.
     */
    List<P2PClient> mP2PClient;
    public P2PSession(Context context) {
        mP2PClient = new CopyOnWriteArrayList<P2PClient>();

        try{

            datagramSocket = new DatagramSocket();

            // Without the timeout, receive would block forever and stop could not end the receiver
            // loop. With it, the loop wakes every 100 ms to re-check isStartWork.
            datagramSocket.setSoTimeout(timeOut);
            localPort = datagramSocket.getLocalPort();

            localIP = getLocalIpAddress(context);

            // Both threads start only after the socket, port and IP are set. If a SocketException
            // occurs, no thread starts and datagramSocket stays null.
            sendSthToP2PServerOrPeer(datagramSocket);
            receiveSthFromP2PServer(datagramSocket);

        }catch (SocketException e){
            e.printStackTrace();

        }
    }

    // 发送
    private void sendSthToP2PServerOrPeer(final DatagramSocket datagramSocket){
        new Thread(){
            public void run() {
                DatagramPacket sendPacket;
                while (isStartWork) {

                    try {
                        // When the queue is empty, the thread sleeps 10 ms instead of spinning. It
                        // sends at most one message per pass.
                        if(mClientMsgQueue.size()>0){

                            P2PMsg msg = (P2PMsg) mClientMsgQueue.poll();
                            if(null == msg){
                                return;
                            }
                            if(msg.getType() == P2PMsg.MSG_TYPE.ToSERVER) {
                                // The server host is resolved again on every send. Its address and
                                // port come from ApiUrls, not from the message.
                                InetAddress address = InetAddress.getByName(ApiUrls.p2pServerIp);
                                sendPacket = new DatagramPacket(msg.getmData(), msg.getmData().length, address, ApiUrls.p2pServerPort);
                                datagramSocket.send(sendPacket);
                            }else{
                                // Peer-bound messages carry their own destination ip and port.
                                InetAddress address = InetAddress.getByName(msg.getIp());
                                sendPacket = new DatagramPacket(msg.getmData(), msg.getmData().length, address, msg.getPort());
                                datagramSocket.send(sendPacket);
                            }
                        }
                        else{
                            Thread.sleep(10);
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


    // 接收
    private void receiveSthFromP2PServer(final DatagramSocket datagramSocket){

        new Thread(){

            public void run() {
                byte[] getPacketData;
                DatagramPacket getPacket = null;
                while (isStartWork) {
                    try {
                        // A new buffer is allocated on each pass, so the array handed to clients
                        // or parsers is not overwritten by the next receive.
                        getPacketData = new byte[1600];
                        getPacket = new DatagramPacket(getPacketData, getPacketData.length);
                        // Times out after 100 ms with a SocketTimeoutException. The IOException
                        // catch swallows it silently, and a closed socket is swallowed the same
                        // way.
                        datagramSocket.receive(getPacket);
                        byte[] data = getPacket.getData();
                        String ip = getPacket.getAddress().getHostAddress();
                        int port = getPacket.getPort();

                        //message from p2p-server
                        if(ip.equals(ApiUrls.p2pServerIp)){
                            // Drops the 12-byte header. For example, a 40-byte datagram yields a
                            // 28-byte payload. A datagram of 12 bytes or fewer is ignored.
                            if(getPacket.getLength() > 12){
                                byte[] payload = new byte[getPacket.getLength() - 12];
                                System.arraycopy(data,12,payload,0,getPacket.getLength() - 12);
                                // only JSON payloads are handled
                                byte[] firstByte = new byte[]{payload[0]};
                                // Only payloads whose first byte is '{' are parsed as JSON. All
                                // other server payloads are discarded.
                                if(new String(firstByte).equals("{")){
                                    processMsgFromP2PServer(new String(payload));
                                }
                            }

                        }

                        //message from p2p-clients
                        else{

                            if(mP2PClient != null && mP2PClient.size()>0 ){
                                // Both branches make the same call, so every registered client
                                // receives each non-server datagram, along with its real length,
                                // sender ip and port.
                                for(P2PClient cl : mP2PClient){
                                    if(cl.isP2POK() && ip.equals(cl.getIp()) && port == cl.getPort()){
                                        cl.kcpReceive(data, getPacket.getLength(), ip, port);
                                    }else{
                                        cl.kcpReceive(data, getPacket.getLength(), ip, port);
                                    }
                                }

                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }.start();
    }
    /**
     * Parses one server JSON message and acts on its cmd field. Unknown commands, and messages
     * without cmd, do nothing. Malformed JSON is printed and ignored.
     */
    private void processMsgFromP2PServer(String msg){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
            if(jsonObject.has("cmd")){
                String command = jsonObject.getString("cmd");
                if(command.equals("login")){
                    // The flag check ensures repeated login replies start only one heartbeat
                    // thread while the session stays logged in.
                    if(!isP2PServerHasLogin){
                        isP2PServerHasLogin = true;
                        sendHeartbeatToP2PServer();
                    }
                }
                else if(command.equals("logout")){

                    // Clearing the flag makes the heartbeat loop exit on its next tick.
                    isP2PServerHasLogin = false;
                }
                else if(command.equals("connect")){
                    String udid = jsonObject.getString("peer");
                    DebugLog.logDebug(TAG, "connect=" + jsonObject.toString());
                    // Only the first client whose peer matches gets the server-supplied ip and
                    // port. It is then told to send its sync to that peer.
                    for(int i=0;i<mP2PClient.size();i++){
                        if(mP2PClient.get(i).getPeer().equals(udid)){
                            mP2PClient.get(i).setIp(jsonObject.getString("ip"));
                            mP2PClient.get(i).setPort(jsonObject.getInt("port"));
                            mP2PClient.get(i).sendSyncToPeer();
                            break;
                        }
                    }
                }
                else if(command.equals("can-send")){
                    String udid = jsonObject.getString("udid");
                    for(int i=0;i<mP2PClient.size();i++){
                        if(mP2PClient.get(i).getPeer().equals(udid)){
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
     * A static, unbounded queue of P2PMsg objects. Every producer puts into it and the sender
     * thread polls it, so it is shared across instances.
     */
    static LinkedBlockingQueue mClientMsgQueue = new LinkedBlockingQueue();

    /**
     * The client is registered before it asks the server to connect. That way the server's later
     * connect reply finds it in mP2PClient.
     */
    public void addP2PClient(P2PClient p2PClient){

        mP2PClient.add(p2PClient);

        p2PClient.sendConnectToP2PServer();
    }
    /**
     * Acts only on a registered client: it says bye to the peer, stops the client's work, then
     * removes it. Null or unknown clients are ignored.
     */
    public void removeP2PClient(P2PClient p2PClient){
        if(null == p2PClient){
            return;
        }
        if(null == mP2PClient){
            return;
        }
        if(mP2PClient.contains(p2PClient)){
            p2PClient.sendByeToPeer();
            p2PClient.stopWork();
            mP2PClient.remove(p2PClient);
        }

    }

    /**
     * Each removal shifts the list left, so the i-- keeps the index at 0 and every client gets bye
     * and stopWork in turn.
     */
    public void clearP2PClient(){
        if(mP2PClient != null && mP2PClient.size()>0){
            for(int i = 0;i<mP2PClient.size();i++){
                mP2PClient.get(i).sendByeToPeer();
                mP2PClient.get(i).stopWork();
                mP2PClient.remove(i);
                i--;
            }
        }
    }

    public LinkedBlockingQueue getmClientMsgQueue() {
        return mClientMsgQueue;
    }

    /**
     * The sender thread reads the static field on each pass, so it switches to the replacement
     * queue. Messages left in the old queue are not sent.
     */
    public void setmClientMsgQueue(LinkedBlockingQueue mClientMsgQueue) {
        P2PSession.mClientMsgQueue = mClientMsgQueue;
    }

    /**
     * Starts one thread that queues a heartbeat roughly every 15 seconds for as long as
     * isP2PServerHasLogin stays true.
     */
    public void sendHeartbeatToP2PServer(){

        new Thread(){

            public void run() {
                int timeOutHeartbeat = 0;
                while(isP2PServerHasLogin){
                   try{
                       // The counter grows by 100 per 100 ms sleep and reaches 15000 after 150
                       // sleeps, so the first heartbeat comes after about 15 s. Because the reset
                       // pass also sleeps, later heartbeats come every 151 ticks.
                       if(timeOutHeartbeat >= 15000){
                           heartbeatP2P();
                           timeOutHeartbeat = 0;
                       }
                       else{
                           timeOutHeartbeat += timeOut;
                       }
                       sleep(timeOut);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
                }
            }
        }.start();
    }

    /**
     * Builds the heartbeat JSON, encodes it with SendData as the JSON type, and queues it for the
     * server.
     */
    public void heartbeatP2P(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd","heartbeat");
            jsonObject.put("udid", DoorbellApplication.getUuid());
            jsonObject.put("rflag", 0);

            byte[] jsonBytes = jsonObject.toString().getBytes();
            SendData send = new SendData(jsonBytes);

            byte[] packet = send.encode(SendData.DataType.JSON, 0);

            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(packet);


            // put on this unbounded queue does not wait for space. The sender thread sends the
            // message later.
            mClientMsgQueue.put(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tries a UPnP mapping first, then always queues a login. If discovery or mapping fails,
     * externalIP stays empty and exIntPort stays 0.
     */
    public void loginP2P(){
        String externalIP = "";
        int exIntPort = 0;
        // Find the server using UPnP SSDP
        try {
            // Any exception in this block, including one from an empty device array, skips the
            // mapping without stopping the login.
            UpnpRouter[] devices = UpnpRouter.discover(timeOut);

            if(devices != null){
                UpnpRouter device = devices[0];
                DebugLog.logDebug(TAG2,"Found device " + device.getInfo().getFriendlyName());
                DebugLog.logDebug(TAG2,"External IP address: " + device.getExternalIp());
                DebugLog.logDebug(TAG2,"localHostIP " + localIP);

                int UPnPPort = 12125;
                externalIP = device.getExternalIp();

                // Cleaning of previous mappings on this port
                for (int i=0; i<10; i++) {
                    try {
                        int iPort = UPnPPort + i;
                        device.deletePortMapping (null, iPort, "UDP");
                    } catch (Exception e) {
                        // a failed removal does not stop the login
                    }
                }

                int tryCount = 0;
                int mappedPort = UPnPPort;
                boolean state=false;
                // Tries up to 10 external ports, from 12125 to 12134, each mapped to localPort on
                // localIP. The first success ends the loop.
                while (tryCount<10) {
                    state = device.addPortMapping("LiveHome mapping", null, localPort, mappedPort, localIP, 0, "UDP");
                    if (state) {
                        break;
                    }
                    else {
                        mappedPort++;
                        tryCount++;
                    }
                }

                DebugLog.logDebug(TAG2,"AddPortState: " + state);
                // Only a successful mapping sets exIntPort. The getPortMapping call afterward just
                // logs a confirmation.
                if (state) {
                    exIntPort = mappedPort;

                    DebugLog.logDebug(TAG2,"Port " + mappedPort + " mapped to " + localIP);
                    DebugLog.logDebug(TAG2,"Current mappings count is " + device.getMappingCount());
                    // Confirm the mapping with the device
                    if (device.getPortMapping(null, mappedPort, "UDP") != null)
                        DebugLog.logDebug(TAG2, "Port " + mappedPort + " mapping confirmation received from device");
                }
            }
        } catch (Exception e) {
        }

        // The login carries both the local address and the mapped external address, so the server
        // has both routes to this device.
        try{
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd","login");
            jsonObject.put("udid", DoorbellApplication.getUuid());
            jsonObject.put("rflag", 0);
            jsonObject.put("localIP", localIP);
            jsonObject.put("localPort", localPort);
            jsonObject.put("externalIP", externalIP);
            jsonObject.put("exIntPort", exIntPort);

            // The k field is "0" followed by the MD5 of secretKey, the UUID and "login" joined
            // together.
            String str = DoorbellApplication.secretKey + DoorbellApplication.getUuid() + "login";
            String md5 = "0"+ AppUtils.md5(str);

            jsonObject.put("k", md5);

            byte[] jsonBytes = jsonObject.toString().getBytes();
            SendData send = new SendData(jsonBytes);

            byte[] packet = send.encode(SendData.DataType.JSON, 0);

            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(packet);


            mClientMsgQueue.put(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before the message is built, so the heartbeat thread stops even if
     * encoding or queuing fails.
     */
    public void logoutP2P(){
        isP2PServerHasLogin = false;
        try{
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd","logout");
            jsonObject.put("udid", DoorbellApplication.getUuid());
            jsonObject.put("rflag", 0);

            byte[] jsonBytes = jsonObject.toString().getBytes();
            SendData send = new SendData(jsonBytes);

            byte[] packet = send.encode(SendData.DataType.JSON, 0);

            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(packet);


            mClientMsgQueue.put(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clients get bye messages before the flags drop and the socket closes. Messages still in the
     * queue may be lost once the socket is gone.
     */
    public void stop(){
        try{
            isStartWork = false;
            clearP2PClient();
            isP2PServerHasLogin = false;
            if(datagramSocket != null){
                datagramSocket.disconnect();
                datagramSocket.close();
                datagramSocket = null;
            }
            // Clearing the singleton makes the next getInstance create a new socket and new worker
            // threads.
            mP2PSession = null;

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Returns the first non-loopback address of the first interface that has one, which may be
     * IPv6. It returns null when none is found or enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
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

}
