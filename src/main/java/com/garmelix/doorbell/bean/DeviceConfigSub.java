/*
 * Holds the image strings of one sub-entry, identified by an int subID. It shares the iconImg,
 * otaImg, productImg, singleImg and sortImg names with DeviceConfig and adds chatImg. Neither type
 * refers to the other, so moving values between them is field by field.
 */
package com.garmelix.doorbell.bean;

public class DeviceConfigSub {
    private String chatImg;
    private String iconImg;
    private String otaImg;
    private String productImg;
    private String singleImg;
    private String sortImg;
    /**
     * subID is 0 until set, so an unset instance looks the same as one whose id really is 0.
     */
    private int subID;


    public String getChatImg() {
        return chatImg;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public String getSortImg() {
        return sortImg;
    }

    public int getSubID() {
        return subID;
    }

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public void setSubID(int subID) {
        this.subID = subID;
    }

}
