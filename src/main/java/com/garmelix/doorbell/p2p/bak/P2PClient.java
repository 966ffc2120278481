/*
 * Runs a KCP-over-UDP session with one remote peer, identified by the peer's id. Every outgoing
 * packet is wrapped by SendData and put on a shared queue as a P2PMsg item for another component
 * to send. This covers KCP segments, JSON control messages and server requests. Incoming datagrams
 * go to kcpReceive, which sorts them by RTP payload type into raw audio, JSON commands or KCP
 * input. A sync/ack exchange in process records the peer's address and sets isP2POK, which gates
 * media delivery, and isWorking, which stops the connect loop and keeps the heartbeat thread
 * running.
 */
package com.garmelix.doorbell.p2p.bak;

import app.util.AppUtils;
import app.util.DebugLog;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.communication.rtp.SendData;
import com.garmelix.doorbell.p2p.KCP;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PClient {
    private final String TAG = ">>>:P2P";
    private String peer;
    /**
     * Conversation state; its output callback is the only route by which KCP segments leave this
     * class, through the shared queue.
     */
    KCP kcp;
    /**
     * Conversation id handed to KCP; the int hash is sign-extended when stored in this long.
     */
    long user = 0;
    LinkedBlockingQueue mClientMsgQueue;
    P2PClientCall mP2PClientCall;
    /**
     * Volatile because the connect and heartbeat threads poll these flags while other threads
     * change them.
     */
    volatile boolean isWorking = false;
    volatile boolean isSendMsg = false;

    private String ip;
    private int port;
    private boolean isP2POK;

    public P2PClient(String peer, LinkedBlockingQueue queue,P2PClientCall p2PClientCall) {
        super();
        this.peer = peer;
        mClientMsgQueue = queue;
        mP2PClientCall = p2PClientCall;
        // KCP conversation id is derived from the peer and this device's id
        String ids = peer + ":" + DoorbellApplication.getUuid();
        int hash = AppUtils.hashString(ids);
        DebugLog.logDebug(TAG, ">>>>hasint =" + hash);
        user = hash;
        // Each segment KCP emits is framed as SendData KCP type with its size and queued to the
        // address held at that moment, so segments follow later setIp/setPort calls. If put is
        // interrupted the segment is not queued and the exception is only printed.
        kcp = new KCP(user) {
            @Override
            protected void output(byte[] data, int size) {
                try {
                    byte[] bytes = new SendData(data).encode(SendData.DataType.KCP, size);
                    P2PMsg msg = new P2PMsg();
                    msg.setIp(P2PClient.this.getIp());
                    msg.setPort(P2PClient.this.getPort());
                    msg.setType(P2PMsg.MSG_TYPE.ToPEER);
                    msg.setmData(bytes);
                    mClientMsgQueue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        kcp.NoDelay(1, 10, 2, 1);
        // 启动快速模式
        kcp.WndSize(256, 256);// 设置收发窗口
        kcp.SetMtu(1460);
    }

    /**
     * Equality and hashCode follow peer alone, so one client per peer id fits in a set or map;
     * peer must not be changed through setPeer while the client sits in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        P2PClient client = (P2PClient) o;

        return peer.equals(client.peer);
    }

    public String getIp() {
        return ip;
    }

    public String getPeer() {
        return peer;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        return peer.hashCode();
    }

    public boolean isP2POK() {
        return isP2POK;
    }

    /**
     * Dispatches one received datagram by the payload type in its 12-byte RTP header; ip and port
     * are the datagram's source, and anything of 12 bytes or less is ignored.
     */
    public void kcpReceive(byte[] data,int size,String ip,int port) {
        if (size > 12) {
            byte[] rtp_head = new byte[12];
            System.arraycopy(data, 0, rtp_head, 0, 12);
            // The low seven bits of byte 1 are the payload type with the marker bit masked off,
            // e.g. 0xE1 & 0x7F = 0x61 = 97.
            byte payload = (byte) (rtp_head[1] & 0x7F);
            DebugLog.logDebug(TAG, ">>>media aac data1=" + size);
            // Audio (97) bypasses KCP and is passed whole, header included, with type 0, but only
            // once the handshake has set isP2POK.
            if (payload == 97 && isP2POK) {
                DebugLog.logDebug(TAG, ">>>media aac data2=" + size);
                byte[] tmp_data = new byte[size];
                System.arraycopy(data, 0, tmp_data, 0, tmp_data.length);
                mP2PClientCall.p2pReceiveDataCall(peer, tmp_data,0);
            } else if(payload == 98){
                byte[] app_json = new byte[size - 12];
                System.arraycopy(data, 12, app_json, 0, app_json.length);
                DebugLog.logDebug(TAG, new String(app_json)+"_"+"fromIp="+ip+"_fromPort="+port);
                process(new String(app_json),ip,port);
            } else {
                // Update is called only here and in kcpSend, so KCP timing advances only when data
                // is sent or received.
                kcp.Input(data);
                kcp.Update(System.currentTimeMillis());
                // a message can be longer than 1600 bytes (a video frame), and one datagram can
                // complete several: each is read into a buffer of its size, until none is left
                byte[] exdata = new byte[Math.max(1600, kcp.PeekSize())];
                int received = kcp.Recv(exdata);
                // A result above 12 means a message with a full header; 12 or less ends the loop.
                while (received > 12) {
                    byte[] rtp_head_ex = new byte[12];
                    System.arraycopy(exdata, 0, rtp_head_ex, 0, 12);
                    byte pay_type = (byte) (rtp_head_ex[1] & 0x7F);
                    DebugLog.logDebug(TAG, ">>>media avc data1=" + received);
                    // Video (96) is delivered whole with type 1; the sender's address is stored
                    // first so later output segments go back to where the video came from.
                    if (pay_type == 96 && isP2POK) {
                        DebugLog.logDebug(TAG, ">>>media avc data2=" + received);
                        byte[] tmp_data = new byte[received];
                        System.arraycopy(exdata, 0, tmp_data, 0, tmp_data.length);
                        setIp(ip);
                        setPort(port);
                        mP2PClientCall.p2pReceiveDataCall(peer, tmp_data,1);
                    }else if(pay_type == 98){
                        byte[] app_json = new byte[received - 12];
                        System.arraycopy(exdata, 12, app_json, 0, app_json.length);
                        DebugLog.logDebug(TAG, ">>>app_jsonObject=" + new String(app_json)+"_"+"fromIp="+ip+"_fromPort="+port);
                        process(new String(app_json),ip,port);
                    }
                    exdata = new byte[Math.max(1600, kcp.PeekSize())];
                    received = kcp.Recv(exdata);
                }
            }
        }
    }

    /**
     * Queues data in KCP and calls Update at once; segments reaching output are addressed to the
     * current ip and port, so those should be set before sending.
     */
    public void kcpSend(byte[] data) {
        kcp.Send(data);
        kcp.Update(System.currentTimeMillis());
    }

    /**
     * Handles the handshake; other cmd values and malformed JSON are ignored. Trace: A sends sync;
     * B replies ack rflag 0, reports connected and tells the server can-recv; A gets rflag 0,
     * replies ack rflag 1 and starts working; B gets rflag 1, sends nothing more and starts
     * working, so the exchange ends after two acks.
     */
    public void process(String msg,String ip,int port){
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if(jsonObject.has("cmd")) {
                String cmd = jsonObject.getString("cmd");
                if(cmd.equals("sync")){//收到
                    setIp(ip);
                    setPort(port);
                    // A peer that is already working gets no new ack, but its address is still
                    // refreshed and the connection reported again.
                    if(!isWorking) {
                        sendACKToPeer(0);
                    }
                    mP2PClientCall.p2pConnected(peer,true);
                    setP2POK(true);
                    sendCanReceiveToP2PServer();
                }else if(cmd.equals("ack")){
                    setIp(ip);
                    setPort(port);
                    setP2POK(true);
                    // A missing rflag throws JSONException, caught below, after the address and
                    // isP2POK have already been set.
                    int rFlag = jsonObject.getInt("rflag");
                    //只发一次
                    if(rFlag==0){
                        sendACKToPeer(1);
                    }
                    if(!isWorking) {
                        // isWorking must be true before the heartbeat thread starts, since its
                        // loop would otherwise exit at once; setting it also ends the connect
                        // loop.
                        isWorking = true;
                        sendHeartbeatToPeer();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * rflag 0 asks the peer to answer with its own ack; 1 marks a reply that process does not
     * answer.
     */
    public void sendACKToPeer(int rflag){
        try {
            JSONObject object = new JSONObject();
            object.put("cmd","ack");
            object.put("udid",DoorbellApplication.getUuid());
            object.put("rflag",rflag);
            byte[] data = object.toString().getBytes();
            byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(pack);
            msg.setIp(getIp());
            msg.setPort(getPort());
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void sendByeToPeer(){
        try {
            JSONObject object = new JSONObject();
            object.put("cmd","bye");
            object.put("udid",DoorbellApplication.getUuid());
            object.put("rflag",0);
            byte[] data = object.toString().getBytes();
            byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(pack);
            msg.setIp(getIp());
            msg.setPort(getPort());
            mClientMsgQueue.put(msg);
            // Clearing isWorking lets the heartbeat loop end after its current sleep, up to 15 s
            // later.
            isWorking = false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server-bound items carry no address; only the ToSERVER type marks where they go.
     */
    public void sendCanReceiveToP2PServer(){
        try {
            JSONObject object = new JSONObject();
            object.put("cmd","can-recv");
            object.put("udid",DoorbellApplication.getUuid());
            object.put("peer",peer);
            byte[] data = object.toString().getBytes();
            byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(pack);
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a thread that resends connect every 2 s until the handshake sets isWorking
     * or stopWork clears isSendMsg. An interrupt is caught inside the loop, so it only cuts one
     * sleep short and the loop goes on.
     */
    public void sendConnectToP2PServer(){
        isSendMsg = true;
        new Thread(){
            @Override
            public void run() {
                while (!isWorking&&isSendMsg){
                    try {
                        JSONObject object = new JSONObject();
                        object.put("cmd","connect");
                        object.put("udid",DoorbellApplication.getUuid());
                        object.put("peer",peer);
                        object.put("rflag",0);
                        byte[] data = object.toString().getBytes();
                        byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
                        P2PMsg msg = new P2PMsg();
                        msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
                        msg.setmData(pack);
                        mClientMsgQueue.put(msg);
                        Thread.sleep(2000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };}.start();
    }

    /**
     * Sends heartbeat every 15 s while isWorking, reading ip and port anew each time. The try
     * encloses the loop, so an interrupt or JSON error ends the thread for good.
     */
    public void sendHeartbeatToPeer(){
        new Thread(){
            @Override
            public void run() {
                try {
                    while (isWorking){
                        JSONObject object = new JSONObject();
                        object.put("cmd","heartbeat");
                        object.put("udid",DoorbellApplication.getUuid());
                        object.put("rflag",0);
                        byte[] data = object.toString().getBytes();
                        byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
                        P2PMsg msg = new P2PMsg();
                        msg.setType(P2PMsg.MSG_TYPE.ToPEER);
                        msg.setmData(pack);
                        msg.setIp(getIp());
                        msg.setPort(getPort());
                        mClientMsgQueue.put(msg);
                        Thread.sleep(15000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };}.start();
    }

    public void sendSyncToPeer(){
        try {
            JSONObject object = new JSONObject();
            object.put("cmd","sync");
            object.put("udid",DoorbellApplication.getUuid());
            object.put("peer",peer);
            object.put("rflag",0);
            // k is "0" followed by the md5 of secretKey, this device's id and "sync", joined in
            // that order.
            String pass = DoorbellApplication.secretKey+ DoorbellApplication.getUuid()+"sync";
            String result = "0"+AppUtils.md5(pass);
            object.put("k",result);
            byte[] data = object.toString().getBytes();
            byte[] pack = new SendData(data).encode(SendData.DataType.JSON,0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(pack);
            msg.setIp(getIp());
            msg.setPort(getPort());
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setIp(String ip) {
        this.ip = ip;

    }

    public void setP2POK(boolean p2POK) {
        isP2POK = p2POK;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * On a false-to-true change it sets the flag before starting the heartbeat, as process does,
     * and reports connected. true when already working changes nothing, and false just clears the
     * flag.
     */
    public void setWorking(boolean working) {
        if(working && !isWorking){
            isWorking = true;
            sendHeartbeatToPeer();
            mP2PClientCall.p2pConnected(peer,true);
        }
        isWorking = working;
    }

    /**
     * The threads see the cleared flags only at their next check, which may come up to 2 s
     * (connect) or 15 s (heartbeat) later.
     */
    public void stopWork(){
        isSendMsg = false;
        isWorking = false;
    }

    /**
     * Callbacks run on the thread calling kcpReceive or setWorking; type is 0 for audio and 1 for
     * video.
     */
    public interface P2PClientCall {
        public void p2pConnected(String peer,boolean isConnected);
        public void p2pReceiveDataCall(String peer,byte[] data,int type);
    }
}
