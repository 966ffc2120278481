/*
 * Models one chat message in the online help conversation: IDs, text, sender role and name, read
 * and selected flags, time as both text and milliseconds, device serial, and optional attachments
 * such as a cloud storage card, rich text, survey and cloud storage offer. Identity rests on msgID
 * alone, so two objects with the same msgID count as one message in sets, maps and list lookups,
 * whatever their other fields hold.
 */
package com.dravivia.onlinehelp.bean;

import com.dravivia.onlinehelp.widget.TalkCloudStorageCard;
import com.dravivia.onlinehelp.widget.TalkRichText;
import com.dravivia.onlinehelp.widget.TalkSurvey;

import java.util.Objects;

public class Message {

    private long msgID;

    private long questionID;

    private String contentTXT;

    private int role;

    private boolean isRead;

    private int screen;

    private int msgType;

    private String fromName;

    private boolean isSelected;

    private String time;
    /**
     * Set separately from time; nothing here keeps the two in step.
     */
    private long timeMillis;

    private String deviceSN;

    private TalkCloudStorageCard cloudStorageCard;

    private TalkRichText talkRichText;

    private long uid;

    private int showButton = 0;

    private long expiryTime;

    private boolean isBuy = false;

    private boolean isAsync;

    private TalkSurvey talkSurvey;

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getShowButton() {
        return showButton;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public TalkSurvey getTalkSurvey() {
        return talkSurvey;
    }

    public void setTalkSurvey(TalkSurvey talkSurvey) {
        this.talkSurvey = talkSurvey;
    }

    /**
     * Starts null, unlike cloudStorageCard, so callers must check it before use.
     */
    private CloudStorage cloudStorage =null;

    public CloudStorage getCloudStorage() {
        return cloudStorage;
    }

    public void setCloudStorage(CloudStorage cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public void setAsync(boolean async) {
        isAsync = async;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Every new message gets a fresh TalkCloudStorageCard, so getCloudStorageCard is non-null
     * unless a caller later sets null; talkRichText, talkSurvey and cloudStorage stay null until
     * set.
     */
    public Message() {
        cloudStorageCard =new TalkCloudStorageCard();
    }

    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public String getContentTXT() {
        return contentTXT;
    }

    public void setContentTXT(String contentTXT) {
        this.contentTXT = contentTXT;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public TalkCloudStorageCard getCloudStorageCard() {
        return cloudStorageCard;
    }

    public void setCloudStorageCard(TalkCloudStorageCard cloudStorageCard) {
        this.cloudStorageCard = cloudStorageCard;
    }

    public TalkRichText getTalkRichText() {
        return talkRichText;
    }

    public void setTalkRichText(TalkRichText talkRichText) {
        this.talkRichText = talkRichText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Message, even with the same msgID.
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        // Example: messages with msgID 42 but different text or read state are equal.
        return msgID == message.msgID;
    }

    @Override
    public int hashCode() {
        // Hashes only msgID to match equals; changing msgID while a message sits in a HashSet or
        // HashMap leaves it in the wrong bucket, and lookups then miss it.
        return Objects.hash(msgID);
    }
}
