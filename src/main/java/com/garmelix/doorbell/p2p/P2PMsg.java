/*
 * Holds one outgoing queue entry: encoded bytes, whether it goes to the server or a peer, and ip
 * and port, which P2PClient fills only for ToPEER messages.
 */
package com.garmelix.doorbell.p2p;

public class P2PMsg {
    private MSG_TYPE type;
    private String ip;
    private int port;
    private byte[] mData;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public MSG_TYPE getType() {
        return type;
    }

    public byte[] getmData() {
        return mData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setType(MSG_TYPE type) {
        this.type = type;
    }

    public void setmData(byte[] mData) {
        this.mData = mData;
    }

    public enum MSG_TYPE {
        ToSERVER, ToPEER
    }
}
