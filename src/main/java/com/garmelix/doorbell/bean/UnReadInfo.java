package com.garmelix.doorbell.bean;

import java.util.Objects;

public class UnReadInfo {

    int questionID;

    int[] badgeCount;

    int count;//总数

    //设备sn
    String deviceSN;

    public int[] getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int[] badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceSN);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UnReadInfo that = (UnReadInfo) obj;
        return this.deviceSN.equals(that.deviceSN);
    }
}
