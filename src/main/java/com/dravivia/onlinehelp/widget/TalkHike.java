/*
 * Mutable holder for one hike entry: an id, product id and text, plus a title, brief, two image
 * strings and a jump url. Every field starts as an empty string, so an unset field reads as empty
 * rather than null. Each field has one plain getter and setter with no checks.
 */
package com.dravivia.onlinehelp.widget;

public class TalkHike{

    private String hikeTxt ="";
    private String hikeId ="";
    private String hikeProductId ="";

    /**
     * These five display fields mirror the title, brief, two image and jump url fields of the rich
     * text card.
     */
    private String hikeTitle ="";
    private String hikeBrief ="";
    /**
     * The two image slots are kept apart; each setter changes only its own slot.
     */
    private String hikeImg1  ="";
    private String hikeImg2  ="";
    private String hikeJumpUrl ="";

    public String getHikeTxt() {
        return hikeTxt;
    }

    public void setHikeTxt(String hikeTxt) {
        this.hikeTxt = hikeTxt;
    }

    public String getHikeId() {
        return hikeId;
    }

    public void setHikeId(String hikeId) {
        this.hikeId = hikeId;
    }

    public String getHikeProductId() {
        return hikeProductId;
    }

    public void setHikeProductId(String hikeProductId) {
        this.hikeProductId = hikeProductId;
    }

    public String getHikeTitle() {
        return hikeTitle;
    }

    public void setHikeTitle(String hikeTitle) {
        this.hikeTitle = hikeTitle;
    }

    public String getHikeBrief() {
        return hikeBrief;
    }

    public void setHikeBrief(String hikeBrief) {
        this.hikeBrief = hikeBrief;
    }

    public String getHikeImg1() {
        return hikeImg1;
    }

    public void setHikeImg1(String hikeImg1) {
        this.hikeImg1 = hikeImg1;
    }

    public String getHikeImg2() {
        return hikeImg2;
    }

    public void setHikeImg2(String hikeImg2) {
        this.hikeImg2 = hikeImg2;
    }

    public String getHikeJumpUrl() {
        return hikeJumpUrl;
    }

    /**
     * Like every setter here, this stores the value as given, so null overwrites the empty default
     * unchecked.
     */
    public void setHikeJumpUrl(String hikeJumpUrl) {
        this.hikeJumpUrl = hikeJumpUrl;
    }
}
