package com.garmelix.doorbell.bean;

import java.util.Objects;

public class UnReadPretreatment {

    String deviceSN;

    //需要提问的ID
    int questionID;

    int chatID;


    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceSN);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UnReadPretreatment that = (UnReadPretreatment) obj;
        return this.deviceSN.equals(that.deviceSN);
    }
}
