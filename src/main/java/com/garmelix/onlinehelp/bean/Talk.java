/*
 * Models one stored chat record: sender, question, content, type, time string, read flag, chat
 * number, screenshot flag and three spare fields whose meaning depends on the business type. It
 * also carries purchase-card and rich-text attachments that start as empty objects. The full
 * constructor fills every persisted field but leaves the attachments and isSelected at their
 * defaults. Equality and hashing use questionId together with chatID, so a chat number identifies
 * a record only within its question.
 */
package com.garmelix.onlinehelp.bean;

import java.util.Objects;

import talk.CloudStorageCard;
import talk.TalkRichText;

public class Talk {
  /*变量规则:
  reserveA   占位符  原则上目前不影响UI 显示的不进行占位
  reserveB   占位符  原则上目前不影响UI 显示的不进行占位
  */
    private Long id;
    private String user;  //用户信息

    private int role; //0表示客户   其他表示管理员ID
    private int questionId;

    private String from;

    private String content;
    private int msgType; //消息类型
    private String ctime; //时间

    private boolean isRead; //标记消息是否已读
    //聊天ID
    private  int chatID = 0;

    //消息体截屏类型：0 正常消息 1 截屏
    private  int screen;
    //业务处理类型 0 默认值  1 通知企业选择部门默认服务器回复   2 通知用户选择服务器
    private int reserveA = 0;
    private String reserveB;  //留出一位作为额外信息  问卷调查内容数据结构
    private String reserveC;  //留出备用字段 默认取头部信息
    /**
     * Created empty, so getCloudStorageCard returns a usable object for records built with either
     * constructor.
     */
    private CloudStorageCard cloudStorageCard = new CloudStorageCard();   //购买模块内容
    /**
     * Also created empty, unlike the rich text in Message, which starts null.
     */
    private TalkRichText richText = new TalkRichText();  //富文本内容
    /**
     * Neither constructor takes this flag, so it stays false until setSelected changes it.
     */
    private   boolean isSelected = false;  //是否进入编辑状态


    /**
     * Sets every stored field from its arguments. The argument order puts screen last, although
     * the field is declared before reserveA.
     */
    public Talk(Long id, String user, int role, int questionId, String from, String content,
                int msgType, String ctime, boolean isRead, int chatID, int reserveA, String reserveB,
                String reserveC, int screen) {
        this.id = id;
        this.user = user;
        this.role = role;
        this.questionId = questionId;
        this.from = from;
        this.content = content;
        this.msgType = msgType;
        this.ctime = ctime;
        this.isRead = isRead;
        this.chatID = chatID;
        this.reserveA = reserveA;
        this.reserveB = reserveB;
        this.reserveC = reserveC;
        this.screen = screen;
    }

    public Talk() {
    }

    public int getChatID() {
        return chatID;
    }

    public CloudStorageCard getCloudStorageCard() {
        return cloudStorageCard;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFrom() {
        return from;
    }

    public Long getId() {
        return id;
    }

    /**
     * The read-flag getter is named getIsRead and pairs with setIsRead.
     */
    public boolean getIsRead() {
        return this.isRead;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getReserveA() {
        return reserveA;
    }

    public String getReserveB() {
        return reserveB;
    }

    public String getReserveC() {
        return reserveC;
    }

    public TalkRichText getRichText() {
        return richText;
    }

    public int getRole() {
        return role;
    }

    public int getScreen() {
        return screen;
    }

    public String getUser() {
        return user;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public void setCloudStorageCard(CloudStorageCard cloudStorageCard) {
        this.cloudStorageCard = cloudStorageCard;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public  void  setFrom(String from) {
        this.from = from;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setReserveA(int reserveA) {
        this.reserveA = reserveA;
    }

    public void setReserveB(String reserveB) {
        this.reserveB = reserveB;
    }

    public void setReserveC(String reserveC) {
        this.reserveC = reserveC;
    }

    public void setRichText(TalkRichText richText) {
        this.richText = richText;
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

    public void setUser(String user) {
        this.user = user;
    }


    /**
     * Two records match when both questionId and chatID match. With chatID left at its default 0,
     * every record of one question equals every other such record.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Talk talk = (Talk) o;
        return questionId == talk.questionId &&
                chatID == talk.chatID ;
    }

    /**
     * Hashes the same pair that equals compares. For example, questionId 7 with chatID 3 hashes
     * the same as any other record with 7 and 3, whatever its content.
     */
    @Override
    public int hashCode() {
        return Objects.hash(questionId, chatID);
    }
}
