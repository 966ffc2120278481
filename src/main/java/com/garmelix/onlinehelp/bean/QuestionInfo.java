/*
 * Holds one support question: its row id, question number, device serial, user, a status code in
 * reserveA, and a related seconds timestamp kept as text in reserveB. Equality and hashing use
 * questionId, deviceSN and user only, so the id and the two reserve fields never affect whether
 * two records match.
 */
package com.garmelix.onlinehelp.bean;

import java.util.Objects;

public class QuestionInfo {
    /**
     * Boxed, so it can be null, which is how the no-argument constructor leaves it.
     */
    private Long id;
    private int questionId;
    private String deviceSN;
    private String user;  //用户信息
    private int reserveA = 0; //业务状态 默认为 0    0 排队中   1 机器人回复中 2 客户端断开  3 等待管理员回复   4 等待客户回复  5 客服结束会话  6 被转接
    private String reserveB; //转机器人回复时间  这个是时间截秒

    public QuestionInfo(Long id, int questionId, String deviceSN, String user, int reserveA, String reserveB) {
        this.id = id;
        this.questionId = questionId;
        this.deviceSN = deviceSN;
        this.user = user;
        this.reserveA = reserveA;
        this.reserveB = reserveB;
    }

    public QuestionInfo() {
    }

    /**
     * deviceSN and user are compared with Objects.equals, so two null values count as equal
     * instead of throwing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestionInfo questionInfo = (QuestionInfo) o;
        return questionId == questionInfo.questionId &&
                Objects.equals(deviceSN, questionInfo.deviceSN) &&
                Objects.equals(user, questionInfo.user);
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public Long getId() {
        return id;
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

    public String getUser() {
        return user;
    }

    /**
     * Hashes the same three fields that equals compares, so equal records always produce the same
     * hash.
     */
    @Override
    public int hashCode() {  //hash计算
        return Objects.hash(questionId, deviceSN, user);
    }

    public  void  setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public  void  setId(Long id) {
        this.id = id;
    }

    public  void  setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public  void  setReserveA(int reserveA) {
        this.reserveA = reserveA;
    }

    public  void  setReserveB(String reserveB) {
        this.reserveB = reserveB;
    }


    public void setUser(String user) {
        this.user = user;
    }


}
