/*
 * Stored record tying a help question ID to a device serial and a user, with a nullable Long row
 * id and two reserve fields; DbController saves it and queries it by user and serial through
 * QuestionInfoDao.
 */
package com.dravivia.onlinehelp.bean;

import java.util.Objects;

public class QuestionInfo {

    /**
     * Boxed Long, so it can be null.
     */
    private Long id;
    /**
     * 问题ID
     */
    private int questionId;
    /**
     * 设备SN
     */
    private String deviceSN;
    /**
     * 用户
     */
    private String user;
    /**
     * 保留字段A
     */
    private int reserveA = 0;
    /**
     * 保留字段b
     */
    private String reserveB;

    public QuestionInfo(){}
    public QuestionInfo(Long id, int questionId, String deviceSN, String user, int reserveA, String reserveB) {
        this.id = id;
        this.questionId = questionId;
        this.deviceSN = deviceSN;
        this.user = user;
        this.reserveA = reserveA;
        this.reserveB = reserveB;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getReserveA() {
        return reserveA;
    }

    public void setReserveA(int reserveA) {
        this.reserveA = reserveA;
    }

    public String getReserveB() {
        return reserveB;
    }

    public void setReserveB(String reserveB) {
        this.reserveB = reserveB;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestionInfo that = (QuestionInfo) o;
        // Ignores id and both reserve fields, so a record never stored and a stored one with the
        // same question ID, serial and user are equal; a null serial or user equals only null.
        return questionId == that.questionId && Objects.equals(deviceSN, that.deviceSN)
                && Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so the two must change together.
        return Objects.hash(questionId, deviceSN, user);
    }
}
