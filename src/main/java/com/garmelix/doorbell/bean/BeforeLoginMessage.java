/*
 * Plain mutable holder for one message record, with six fields that each have a getter and a
 * setter, no validation, only the implicit no-arg constructor, and no equality or serialization
 * support of its own.
 */
package com.garmelix.doorbell.bean;

public class BeforeLoginMessage {

    private String appID;
    private int isRead;
    private String msgContent;
    /**
     * msgID is a long while the other numeric fields are ints, and sendTime is kept as a String,
     * so any date parsing or ordering is up to the caller.
     */
    private long msgID;
    private int role;
    private String sendTime;

    public String getAppID() {
        return appID;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getMsgID() {
        return msgID;
    }

    public int getRole() {
        return role;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

}
