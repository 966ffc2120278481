/*
 * Represents one chat item in a help session as a mutable bean. It holds the message type, sender
 * role and name, text, timestamps, the read, pending-send and selection flags, IDs tying it to a
 * user, question and device, and optional survey, rich-text and purchase attachments. Every field
 * is set and read through plain accessors, and none is derived from another. Equality and hashing
 * use msgID alone, so two instances with the same msgID count as one in sets, maps and list
 * lookups whatever their other content.
 */
package com.garmelix.onlinehelp.bean;

import java.util.Objects;

import talk.CloudStorageCard;
import talk.TalkRichText;
import talk.TalkSurvey;

public class Message {
    private int msgType;//消息类型: 头部为1， 尾部为2，聊天消息为3 ，5收到上传文件消息
    private int role; //0表示客户   其他表示管理员ID
    /**
     * timeMillis and the text field time are set separately, and nothing here keeps them in step.
     */
    private long timeMillis;
    private String contentTXT;
    private String fromName;
    private String time;
    private boolean isAsync;  //待发送
    private boolean isRead;
    private boolean isSelected;  //是否进入编辑状态
    private long uid;
    private long questionID;
    /**
     * msgID is the only key for equals and hashCode, so a message whose msgID is still the default
     * 0 equals every other message with msgID 0.
     */
    private long msgID;
    private String deviceSN;
    private TalkSurvey talkSurvey;
    private long expiryTime;  //超时时间 时间截秒
    private int screen;// 1 为认为客户 2 为 客户
    private int showButton= 0; // 0 不做任何 1 显示选择部门 2 显示选择服务器列表
    private  boolean isBuy = false;
    /**
     * Starts as an empty card, so getCloudStorageCard returns null only after setCloudStorageCard
     * is given null.
     */
    private CloudStorageCard cloudStorageCard = new CloudStorageCard(); //购买模块内容
    /**
     * Starts null, so callers of getCloudStorage must handle a message that carries no purchase
     * detail.
     */
    private CloudStorage cloudStorage = null; // 购买模块详情
    /**
     * Left null by default, unlike the card above.
     */
    private TalkRichText talkRichText;

    public CloudStorage getCloudStorage() {
        return cloudStorage;
    }

    public CloudStorageCard getCloudStorageCard() {
        return cloudStorageCard;
    }

    public String getContentTXT() {
        return contentTXT;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getFromName() {
        return fromName;
    }

    public long getMsgID() {
        return msgID;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getQuestionID() {
        return questionID;
    }

    public int getRole() {
        return role;
    }

    public int getScreen() {
        return screen;
    }

    public int getShowButton() {
        return showButton;
    }

    public TalkRichText getTalkRichText() {
        return talkRichText;
    }

    public TalkSurvey getTalkSurvey() {
        return talkSurvey;
    }

    public String getTime() {
        return time;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public long getUid() {
        return uid;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAsync(boolean async) {
        isAsync = async;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setCloudStorage(CloudStorage cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setCloudStorageCard(CloudStorageCard cloudStorageCard) {
        this.cloudStorageCard = cloudStorageCard;
    }

    public void setContentTXT(String contentTXT) {
        this.contentTXT = contentTXT;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public void setTalkRichText(TalkRichText talkRichText) {
        this.talkRichText = talkRichText;
    }

    public void setTalkSurvey(TalkSurvey talkSurvey) {
        this.talkSurvey = talkSurvey;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Compares only msgID after an exact class check, so an instance of a subclass never equals a
     * Message.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        return msgID == message.msgID;
    }

    /**
     * Hashes msgID alone to match equals. Changing msgID while the message is a HashSet element or
     * a HashMap key leaves it unreachable under its new hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(msgID);
    }
}
