/*
 * Runs one peer-to-peer link to a single peer and produces outgoing packets as P2PMsg entries on a
 * shared queue, which other code sends. Outgoing packets go either to the rendezvous server
 * (connect, can-recv) or to the peer's current ip/port (sync, ack, heartbeat, bye, KCP segments).
 * Incoming datagrams reach kcpReceive, which hands audio and video to the P2PClientCall callback
 * and passes JSON commands to process. In process, the sync/ack exchange records the peer address,
 * sets isP2POK and then isWorking. isWorking ends the server connect loop and drives the heartbeat
 * loop.
 */
package com.dravivia.doorbell.p2p.bak;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.communication.rtp.SendData;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PClient {
    private final String TAG = ">>>:P2P";
    /**
     * KCP conversation id built in the constructor from a hash, so both ends derive the same value
     * from the same inputs.
     */
    long user = 0;
    /**
     * True once the ack handshake finishes or setWorking(true) is called; the connect loop runs
     * only while it is false and the heartbeat loop only while it is true.
     */
    volatile boolean isWorking = false;
    /**
     * 是否启动发送msg
     */
    volatile boolean isSendMsg = false;
    private String peer;
    KCP kcp;
    /**
     * Raw-typed queue shared with the sender; every method here puts only P2PMsg objects into it.
     */
    LinkedBlockingQueue mClientMsgQueue;
    P2PClientCall mP2PClientCall;
    /**
     * Peer address used for every ToPEER message; ip is null and port 0 until a sync, ack or video
     * packet from the peer sets them.
     */
    private String ip;
    private int port;
    /**
     * Gates delivery of received audio and video to the callback; stopWork does not reset it.
     */
    private boolean isP2POK;

    public P2PClient(String peer, LinkedBlockingQueue clientMsgQueue, P2PClientCall p2PClientCall) {
        this.peer = peer;
        mClientMsgQueue = clientMsgQueue;
        mP2PClientCall=p2PClientCall;
        // The id depends on both the peer and this app's uuid, so each local/peer pair gets its
        // own conversation; the int hash is sign-extended when stored in the long user.
        String temp = peer + ":" + DoorbellApplication.getUuidApk();
        int hash = CommentUtils.DJBHash(temp);
        LogUtil.d(TAG,">>>>hasint ="+hash);
        user = hash;
        // KCP calls output for each segment it emits; the segment is wrapped as a KCP-typed
        // SendData and queued for the peer. ip/port are read at call time, so segments follow the
        // latest recorded address.
        kcp = new KCP(user) {
            @Override
            protected void output(byte[] data, int dataLength) {
                //调用客户端的发送实现
                try {
                    SendData sendData = new SendData(data);
                    byte[] bytes = sendData.getByteByType(SendData.DataType.KCP, dataLength);
                    P2PMsg p2PMsg = new P2PMsg();
                    p2PMsg.setIp(getIp());
                    p2PMsg.setPort(getPort());
                    p2PMsg.setType(P2PMsg.MSG_TYPE.ToPEER);
                    p2PMsg.setmData(bytes);
                    mClientMsgQueue.put(p2PMsg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };

        kcp.NoDelay(1, 10, 2, 1);
        kcp.WndSize(256, 256);
        kcp.SetMtu(1460);
    }

    /**
     * Update is called right after Send so the queued data is flushed now rather than waiting for
     * a later update.
     */
    public void kcpSend(byte[] data) {
        kcp.Send(data);
        kcp.Update(System.currentTimeMillis());
    }


    /**
     * 未跟对方建立了p2p连接 需要和p2pserver保持连接
     */
    public void sendConnectToP2PServer() {
        isSendMsg = true;
        // Each call starts a new thread, so calling it twice gives two loops sending connect
        // messages.
        new Thread() {
            @Override
            public void run() {
                // The first message is queued at once and then one every 2 s. The loop ends when
                // the handshake sets isWorking or stopWork clears isSendMsg. An interrupted sleep
                // is caught inside the loop, so it keeps going.
                while (!isWorking && isSendMsg) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "connect");
                        obj.put("udid", DoorbellApplication.getUuidApk());
                        obj.put("peer", peer);
                        obj.put("rflag", 0);
                        byte[] encrypt = obj.toString().getBytes();
                        SendData sendData = new SendData(encrypt);
                        byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
                        P2PMsg p2PMsg = new P2PMsg();
                        p2PMsg.setType(P2PMsg.MSG_TYPE.ToSERVER);
                        p2PMsg.setmData(bytes);
                        mClientMsgQueue.put(p2PMsg);
                        //每隔2s发送一次为连接消息
                        sleep(2000);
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
     * 通知p2pserver对方可以跟自己通信
     */
    public void sendCanReceiveToP2PServer() {
        // Sent once the peer's sync arrives, to tell the server this side can now receive from the
        // peer.
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "can-recv");
            obj.put("udid", DoorbellApplication.getUuidApk());
            obj.put("peer", peer);
            byte[] encrypt = obj.toString().getBytes();
            SendData sendData = new SendData(encrypt);
            byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg p2PMsg = new P2PMsg();
            p2PMsg.setType(P2PMsg.MSG_TYPE.ToSERVER);
            p2PMsg.setmData(bytes);
            mClientMsgQueue.put(p2PMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给设备发送同步消息 by udid
     */
    public void sendSyncToPeer() {
        // Sends a signed sync straight to the peer's recorded address; the peer answers in process
        // with ack rflag 0.
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "sync");
            obj.put("udid", DoorbellApplication.getUuidApk());
            obj.put("peer", peer);
            obj.put("rflag", 0);
            //sign
            obj.put("k", "0" + CommentUtils.md5(DoorbellApplication.pk + DoorbellApplication.getUuidApk() + "sync"));
            byte[] encrypt = obj.toString().getBytes();
            SendData sendData = new SendData(encrypt);
            byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg p2PMsg = new P2PMsg();
            p2PMsg.setType(P2PMsg.MSG_TYPE.ToPEER);
            p2PMsg.setmData(bytes);
            p2PMsg.setIp(getIp());
            p2PMsg.setPort(getPort());
            mClientMsgQueue.put(p2PMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送确认消息
     *
     * @param rflag
     */
    public void sendACKToPeer(int rflag) {
        // rflag 0 asks the peer to answer with ack rflag 1, and rflag 1 gets no reply. For
        // example, a sync is answered by ack(0), which is answered by ack(1), which ends the
        // exchange.
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "ack");
            obj.put("udid", DoorbellApplication.getUuidApk());
            obj.put("rflag", rflag);
            byte[] encrypt = obj.toString().getBytes();
            SendData sendData = new SendData(encrypt);
            byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg p2PMsg = new P2PMsg();
            p2PMsg.setType(P2PMsg.MSG_TYPE.ToPEER);
            p2PMsg.setmData(bytes);
            p2PMsg.setIp(getIp());
            p2PMsg.setPort(getPort());
            mClientMsgQueue.put(p2PMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给设备发送heartbeat消息 by udid
     */
    public void sendHeartbeatToPeer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sends one heartbeat every 15 s while isWorking holds. Because the catch is
                    // outside the loop, an interrupt or JSON error ends the thread for good.
                    while (isWorking) {
                        JSONObject obj = new JSONObject();
                        obj.put("cmd", "heartbeat");
                        obj.put("udid", DoorbellApplication.getUuidApk());
                        obj.put("rflag", 0);
                        byte[] encrypt = obj.toString().getBytes();
                        SendData sendData = new SendData(encrypt);
                        byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
                        P2PMsg p2PMsg = new P2PMsg();
                        p2PMsg.setType(P2PMsg.MSG_TYPE.ToPEER);
                        p2PMsg.setmData(bytes);
                        p2PMsg.setIp(getIp());
                        p2PMsg.setPort(getPort());
                        mClientMsgQueue.put(p2PMsg);
                        sleep(15000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 给设备发送消息 bye
     */
    public void sendByeToPeer() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "bye");
            obj.put("udid", DoorbellApplication.getUuidApk());
            obj.put("rflag", 0);
            byte[] encrypt = obj.toString().getBytes();
            SendData sendData = new SendData(encrypt);
            byte[] bytes = sendData.getByteByType(SendData.DataType.JSON, 0);
            P2PMsg p2PMsg = new P2PMsg();
            p2PMsg.setType(P2PMsg.MSG_TYPE.ToPEER);
            p2PMsg.setmData(bytes);
            p2PMsg.setIp(getIp());
            p2PMsg.setPort(getPort());
            mClientMsgQueue.put(p2PMsg);
            // isWorking is cleared only after the bye is queued; if put is interrupted, isWorking
            // stays true and heartbeats continue.
            isWorking = false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Datagrams of 12 bytes or fewer are ignored. Audio and JSON datagrams are handled directly,
     * and everything else is fed to KCP and drained.
     */
    public void kcpReceive(byte[] buff, int dataLength, String fromIp, int fromPer) {
        // 12-byte header; payload type in the low 7 bits of byte 1 (96 = AVC, 97 = AAC, 98 = JSON)
        if (dataLength > 12) {
            byte[] temp = new byte[12];
            System.arraycopy(buff, 0, temp, 0, 12);
            // Only the low 7 bits count, so 0xE1 and 0x61 in byte 1 both give type 97.
            int type = temp[1] & 0x7f;
            LogUtil.d(TAG,">>>media aac data1="+dataLength);
            if (type == 97 && isP2POK) {
                LogUtil.d(TAG,">>>media aac data2="+dataLength);
                byte[] mData = new byte[dataLength];
                System.arraycopy(buff, 0, mData, 0, dataLength);
                // Audio is passed on whole, header included, tagged dataType 0.
                mP2PClientCall.p2pReceiveDataCall(peer,mData,0);
            }else   if (type == 98) {
                // The 12-byte header is stripped; for a 40-byte datagram, the 28 bytes from offset
                // 12 are parsed as JSON.
                byte[] temp2 = new byte[dataLength - 12];
                System.arraycopy(buff, 12, temp2, 0, dataLength - 12);
                //这是JSON包
                LogUtil.d(TAG,new String(temp2) + "_fromIp=" + fromIp + "_fromPort=" + fromPer);
                process(new String(temp2), fromIp, fromPer);
            } else {
                // KCP reorders and reassembles; Update lets it send acks and retransmissions via
                // output.
                kcp.Input(buff);//返回值小于0时，收包有误
                kcp.Update(System.currentTimeMillis());
                // a message can be longer than 1600 bytes (a video frame), and one datagram can
                // complete several: each is read into a buffer of its size, until none is left
                byte[] data = new byte[Math.max(1600, kcp.PeekSize())];
                int length = kcp.Recv(data);//kcp.Recv(data)返回值小于0时没有收到包
                // Messages of 12 bytes or fewer, or a failed Recv, stop the drain.
                while (length > 12) {
                    byte[] temp3 = new byte[12];
                    System.arraycopy(data, 0, temp3, 0, 12);
                    int type2 = temp3[1] & 0x7f;
                    LogUtil.d(TAG,">>>media avc data1="+length);
                    // Video also moves the recorded peer address to the sender, so later KCP
                    // output and ToPEER messages follow it.
                    if (type2 == 96 && isP2POK) {
                        LogUtil.d(TAG,">>>media avc data2="+length);
                        byte[] mData = new byte[length];
                        System.arraycopy(data, 0, mData, 0, length);
                        setIp(fromIp);
                        setPort(fromPer);
                        mP2PClientCall.p2pReceiveDataCall(peer,mData,1);
                    } else if (type2 == 98) {
                        byte[] temp4 = new byte[length - 12];
                        System.arraycopy(data, 12, temp4, 0, length - 12);
                        //这是JSON包
                        LogUtil.d(TAG,">>>app_jsonObject=" + new String(temp4) + "_fromIp=" + fromIp + "_fromPort=" + fromPer);
                         process(new String(temp4), fromIp, fromPer);
                    }
                    // A fresh buffer is sized for the next waiting message; if PeekSize is 4000,
                    // the buffer is 4000 bytes, and if it is smaller than 1600, 1600 is used.
                    data = new byte[Math.max(1600, kcp.PeekSize())];
                    length = kcp.Recv(data);
                }
            }

        }

    }

    /*解析对端发来的JSON命令*/
    public void process(String jsonString, String fromIp, int fromPort) {
        // Invalid JSON, a missing cmd or an unknown cmd is ignored.
        try {
            JSONObject obj = new JSONObject(jsonString);
            if (obj.has("cmd")) {
                String cmd = obj.getString("cmd");
                if (cmd.equals("sync")) {
                    setIp(fromIp);
                    setPort(fromPort);
                    // ack(0) is sent only before the link is working, so a repeated sync after the
                    // handshake does not restart it.
                    if (!isWorking) {
                        //第一次接收到sync发送ack
                        sendACKToPeer(0);
                    }
                    mP2PClientCall.p2pConnected(peer, true);
                    setP2POK(true);
                    sendCanReceiveToP2PServer();
                } else if (cmd.equals("ack")) {
                    setIp(fromIp);
                    setPort(fromPort);
                    setP2POK(true);
                    // getInt throws if rflag is missing; the catch then skips the steps below, so
                    // isWorking stays unchanged.
                    if (obj.getInt("rflag")==0){
                        sendACKToPeer(1);
                    }
                    // The guard makes sure a second ack does not start a second heartbeat thread.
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

    public void setWorking(boolean working) {
        // Heartbeat and the connected callback fire only on a false-to-true change; setting false
        // just clears the flag and does not restart the connect loop.
        if (working && !isWorking) {
            isWorking = true;
            sendHeartbeatToPeer();
            mP2PClientCall.p2pConnected(peer, true);
        }
        isWorking = working;
    }

    /**
     * Both loops see the cleared flags only after their current sleep, so they can take up to 2 s
     * or 15 s to stop.
     */
    public void stopWork() {
        isSendMsg = false;
        isWorking = false;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public boolean isP2POK() {
        return isP2POK;
    }

    public void setP2POK(boolean p2POK) {
        isP2POK = p2POK;
    }

    /**
     * Identity is the peer string alone; a null peer throws here and in hashCode, and setPeer must
     * not be called while the client is in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        P2PClient client = (P2PClient) o;

        return this.peer.equals(client.peer);

    }

    @Override
    public int hashCode() {
        return this.peer.hashCode();
    }

    /**
     * Callback to the owner of this client; p2pConnected is called with true from the handshake in
     * process and from setWorking(true).
     */
    public interface P2PClientCall{
        public void p2pConnected(String peer,boolean status);
        /**
         *
         * @param peer
         * @param data
         * @param dataType 0 = AAC audio, 1 = AVC video
         */
        public void p2pReceiveDataCall(String peer,byte[] data,int dataType);
    }
}
