/*
 * Carries one message record: a long ID, an app ID, the send time and content as strings, an
 * integer role and an integer read flag. Every field is a plain getter and setter pair with no
 * validation, so values come back exactly as they were set.
 */
package com.dravivia.garmelix.bean;

public class BeforeLoginMessage {
    private long msgID;
    private String appID;
    /**
     * Kept as a string, so this class does no parsing or time-zone handling; any ordering by time
     * has to parse the value first.
     */
    private String sendTime;
    private String msgContent;
    /**
     * No meaning for the role values is defined in this class; any int is stored.
     */
    private int role;
    private int isRead;//0:未读 1:已读

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
