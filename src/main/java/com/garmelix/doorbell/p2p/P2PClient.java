/*
 * Runs one connection to a peer over UDP-style datagrams, putting every outgoing message as a
 * P2PMsg on the shared mClientMsgQueue, addressed either ToSERVER or ToPEER with the peer ip and
 * port last learned from incoming traffic. kcpReceive is the single entry for incoming data. It
 * hands payload type 97 audio and 98 JSON straight on, feeds other packets into the kcp instance,
 * and then drains whole messages from it. JSON commands go to process, which answers sync and ack,
 * sets isP2POK and starts the heartbeat thread once. The connect and heartbeat loops run on their
 * own threads and stop through the volatile isWorking and isSendMsg flags.
 */
package com.garmelix.doorbell.p2p;

import app.util.AppUtils;
import app.util.DebugLog;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.communication.rtp.SendData;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PClient {

    private final String TAG = ">>>:P2P";
    /**
     * Gates delivery of audio and video to the callback; set true by a sync or ack.
     */
    private boolean isP2POK;
    /**
     * Destination for every ToPEER message; stays null, with port 0, until a sync, ack or video
     * packet or a setter supplies it.
     */
    private String ip;
    private int port;
    private String peer;

    LinkedBlockingQueue mClientMsgQueue;
    KCP kcp;
    P2PClientCall mP2PClientCall;

    /**
     * Conversation id passed to KCP, from the hash of peer + ":" + own uuid; the int is
     * sign-extended, so a hash of -5 gives user -5.
     */
    long user = 0;

    public P2PClient(String peer, LinkedBlockingQueue mClientMsgQueue, P2PClientCall mP2PClientCall) {
        this.peer = peer;
        this.mClientMsgQueue = mClientMsgQueue;
        this.mP2PClientCall = mP2PClientCall;

        String s = peer + ":" + DoorbellApplication.getUuid();
        int hash = AppUtils.hashString(s);
        DebugLog.logDebug(TAG, ">>>>hasint =" + hash);
        user = hash;

        (kcp = new KCP(user) {
            @Override
            protected void output(byte[] data, int size) {
                try {
                    byte[] bytes = new SendData(data).encode(SendData.DataType.KCP, size);
                    P2PMsg msg = new P2PMsg();
                    msg.setIp(getIp());
                    msg.setPort(getPort());
                    msg.setType(P2PMsg.MSG_TYPE.ToPEER);
                    msg.setmData(bytes);
                    mClientMsgQueue.put(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).NoDelay(1, 10, 2, 1);

        kcp.WndSize(256, 256);
        kcp.SetMtu(1460);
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

    public boolean isP2POK() {
        return isP2POK;
    }

    /**
     * Caller must pass at least len bytes in data; packets of 12 bytes or fewer are dropped. Byte
     * 1 is sign-extended, then masked to 7 bits: 0xE1 gives -31 & 0x7F = 97, audio.
     */
    public void kcpReceive(byte[] data, int len, String ip, int port) {

        if (len <= 12) {
            return;
        }
        byte[] head = new byte[12];
        System.arraycopy(data, 0, head, 0, 12);
        int mpt = head[1];
        // RTP payload type: 97 = aac audio, 96 = avc video, 98 = JSON control message
        int mediaRtpPt = mpt & 0x7F;
        DebugLog.logDebug(TAG,">>>media aac data1="+len);
        // Audio goes on whole, header included, with pt flag 0. Type 97 that arrives before
        // isP2POK is set is not returned here and falls through to kcp.Input.
        if (mediaRtpPt==97 &&isP2POK) {
            DebugLog.logDebug(TAG,">>>media aac data2="+len);
            byte[] d = new byte[len];
            System.arraycopy(data, 0, d, 0, len);
            mP2PClientCall.p2pReceiveDataCall(peer,d,0);
            return;
        } else if (mediaRtpPt==98) {
            byte[] d = new byte[len - 12];
            System.arraycopy(data, 12, d, 0, len - 12);
            DebugLog.logDebug(TAG, new String(d) + "_fromIp=" + ip + "_fromPort=" + port);
            process(new String(d), ip, port);
            return;
        }
        // Every type other than 96-free audio and JSON goes through kcp, which is then updated
        // with wall-clock milliseconds.
        kcp.Input(data);
        kcp.Update(System.currentTimeMillis());


        // a message can be longer than 1600 bytes (a video frame), and one datagram can complete
        // several: each is read into a buffer of its size, until none is left
        byte[] temp = new byte[Math.max(1600, kcp.PeekSize())];
        // The loop ends as soon as Recv yields 12 or less.
        int hr = kcp.Recv(temp);
        while(hr > 12) {
            byte[] kcpHead = new byte[12];
            System.arraycopy(temp, 0, kcpHead, 0, 12);
            int kcpMpt = kcpHead[1];
            int kcpRtpPt = kcpMpt & 0x7F;
            DebugLog.logDebug(TAG,">>>media avc data1="+hr);
            // Video also refreshes the peer address to this datagram's source, then goes on whole
            // with pt flag 1.
            if (kcpRtpPt==96&&isP2POK) {
                DebugLog.logDebug(TAG,">>>media avc data2="+hr);


                byte[] d = new byte[hr];
                System.arraycopy(temp, 0, d, 0, hr);

                setIp(ip);
                setPort(port);

                mP2PClientCall.p2pReceiveDataCall(peer,d,1);
            } else if (kcpRtpPt==98) {
                byte[] d = new byte[hr - 12];
                System.arraycopy(temp, 12, d, 0, hr - 12);
                DebugLog.logDebug(TAG, ">>>app_jsonObject=" + new String(d) + "_fromIp=" + ip + "_fromPort=" + port);
                process(new String(d), ip, port);
            }
            temp = new byte[Math.max(1600, kcp.PeekSize())];
            hr = kcp.Recv(temp);
        }

    }

    /**
     * Updating right after Send lets output run on the calling thread and queue packets without
     * waiting for another update.
     */
    public void kcpSend(byte[] bytes) {
        kcp.Send(bytes);
        kcp.Update(System.currentTimeMillis());

    }

    /**
     * Equality and hashCode use only peer, so a hash set keeps one client per peer.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        P2PClient client = (P2PClient) o;

        if (!peer.equals(client.peer))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return peer.hashCode();
    }

    /**
     * True while a heartbeat loop runs; it is also read by the connect loop, and bye, stopWork and
     * setWorking(false) clear it.
     */
    volatile boolean isWorking = false;

    /**
     * Handshake trace: A sends sync. B records A's address, replies ack rflag 0, reports
     * connected, sets isP2POK and sends can-recv. A gets ack 0, replies ack 1 and starts its
     * heartbeat. B gets ack 1, sends no reply and starts its heartbeat. Messages without cmd, or
     * with other commands, are ignored. A missing rflag throws JSONException, which is caught and
     * printed.
     */
    public void process(String message, String ip, int port) {
        try {
            JSONObject msg = new JSONObject(message);
            if (msg.has("cmd")) {
                String cmd = msg.getString("cmd");
                if (cmd.equals("sync")) {
                    setIp(ip);
                    setPort(port);
                    // Once the heartbeat runs, a repeated sync gets no new ack.
                    if (!isWorking) {
                        sendACKToPeer(0);
                    }
                    mP2PClientCall.p2pConnected(peer,true);
                    setP2POK(true);

                    sendCanReceiveToP2PServer();
                } else if (cmd.equals("ack")) {
                    setIp(ip);
                    setPort(port);
                    setP2POK(true);

                    int rflag = msg.getInt("rflag");
                    if (rflag == 0) {
                        sendACKToPeer(1);

                    }
                    if (!isWorking) {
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
     * Keeps the connect loop alive; only stopWork clears it.
     */
    volatile boolean isSendMsg=false;

    public void sendACKToPeer(int rflag) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "ack");
            obj.put("udid", DoorbellApplication.getUuid()); // 发送者uuid
            obj.put("rflag", rflag);// 0为未收到，1为收到

            byte[] bytes = obj.toString().getBytes();
            byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(d);
            msg.setIp(getIp());
            msg.setPort(getPort());
            mClientMsgQueue.put(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing isWorking after queuing bye ends the heartbeat loop at its next check, up to 15 s
     * later.
     */
    public void sendByeToPeer() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "bye");
            obj.put("udid", DoorbellApplication.getUuid()); // 发送者uuid
            obj.put("rflag", 0);// 0为未收到，1为收到

            byte[] bytes = obj.toString().getBytes();
            byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(d);
            msg.setIp(getIp());
            msg.setPort(getPort());
            mClientMsgQueue.put(msg);
            isWorking = false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Carries no ip or port, unlike peer messages.
     */
    public void sendCanReceiveToP2PServer() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "can-recv");
            obj.put("udid", DoorbellApplication.getUuid()); // 发送者uuid
            obj.put("peer", peer); // 接收者uuid

            byte[] bytes = obj.toString().getBytes();
            byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            msg.setmData(d);
            mClientMsgQueue.put(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call starts a new thread. The condition is checked before each send and after each 2 s
     * sleep, so the loop stops within about 2 s of a handshake or stopWork. An interrupt is caught
     * inside the loop and sending continues.
     */
    public void sendConnectToP2PServer() {
        isSendMsg = true;
        new Thread(){
            @Override
            public void run(){
                DebugLog.logError("JJJJJJ","!isWorking="+!isWorking+"__isSendMsg="+isSendMsg);
                while (!isWorking && isSendMsg) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "connect");
                        obj.put("udid", DoorbellApplication.getUuid()); // 发送者uuid
                        obj.put("peer", peer); // 接收者uuid
                        obj.put("rflag", 0);

                        byte[] bytes = obj.toString().getBytes();
                        byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
                        P2PMsg msg = new P2PMsg();
                        msg.setType(P2PMsg.MSG_TYPE.ToSERVER);
                        msg.setmData(d);
                        mClientMsgQueue.put(msg);

                        Thread.sleep(2000); // 重复2秒1次
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }.start();
    }

    /**
     * Each call starts a new thread. process and setWorking call it only on the false-to-true
     * change of isWorking, so they start one loop. The try wraps the loop, so an interrupt or JSON
     * error ends it. The peer address is reread every round.
     */
    public void sendHeartbeatToPeer() {

        new Thread(){
           @Override
           public void run(){
               try {
                   while (isWorking) {
                       JSONObject obj = new JSONObject();
                       obj.put("cmd", "heartbeat");
                       obj.put("udid", DoorbellApplication.getUuid());
                       obj.put("rflag", 0);

                       byte[] bytes = obj.toString().getBytes();
                       byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
                       P2PMsg msg = new P2PMsg();
                       msg.setType(P2PMsg.MSG_TYPE.ToPEER);
                       msg.setmData(d);
                       msg.setIp(getIp());
                       msg.setPort(getPort());
                       mClientMsgQueue.put(msg);

                       Thread.sleep(15000); // 重复15秒1次

                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }

           }
        }.start();
    }

    public void sendSyncToPeer() {

        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "sync");
            obj.put("udid", DoorbellApplication.getUuid()); // 发送者uuid
            obj.put("peer", peer); // 接收者uuid
            obj.put("rflag", 0);// 0为未收到，1为收到

            // k is "0" followed by AppUtils.md5 of secretKey, own uuid and "sync".
            String s = DoorbellApplication.secretKey + DoorbellApplication.getUuid() + "sync";
            String k = "0" + AppUtils.md5(s);

            obj.put("k", k);

            byte[] bytes = obj.toString().getBytes();
            byte[] d = new SendData(bytes).encode(SendData.DataType.JSON, 0);
            P2PMsg msg = new P2PMsg();
            msg.setType(P2PMsg.MSG_TYPE.ToPEER);
            msg.setmData(d);
            // ip and port must be set beforehand, or the message carries null and 0.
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
     * Only a change from false to true starts the heartbeat and reports connected; false just
     * clears the flag.
     */
    public void setWorking(boolean working) {
        if (working && !isWorking) {
            isWorking = true;
            sendHeartbeatToPeer();
            mP2PClientCall.p2pConnected(peer, true);
        }
        isWorking = working;
    }

    /**
     * Stops both loops at their next check and leaves isP2POK and the address unchanged.
     */
    public void stopWork() {
        this.isSendMsg = false;
        isWorking = false;
    }

    /**
     * pt is 0 for audio and 1 for video, as kcpReceive passes them.
     */
    public interface P2PClientCall {
        void p2pReceiveDataCall(String peer, byte[] data, int pt);

        void p2pConnected(String peer, boolean state);
    }
}
