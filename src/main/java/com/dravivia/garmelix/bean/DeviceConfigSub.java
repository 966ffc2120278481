/*
 * Holds the image strings for one product sub-type, keyed by the integer subID. It shares the
 * field names chatImg, iconImg, productImg, sortImg, otaImg and singleImg with DeviceImagesConfig
 * and several with DeviceConfig. It has no vendor code, feature flags or network-setup image. The
 * accessors do no checks; strings default to null and subID to 0.
 */
package com.dravivia.garmelix.bean;

public class DeviceConfigSub {
    private String chatImg;//设备未在线图片
    private String iconImg;//列表页图片
    /**
     * An unset subID reads as 0, so 0 cannot be told apart from a sub-type whose ID is really 0.
     */
    private int subID;//设备图片  产品子类ID
    private String productImg;//设备介绍页
    private String sortImg;//wan-key设备图片
    private String otaImg;//OTA设备图片
    private String singleImg;//只有产品子类id 为1的设备 使用

    public String getChatImg() {
        return chatImg;
    }

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public int getSubID() {
        return subID;
    }

    public void setSubID(int subID) {
        this.subID = subID;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getSortImg() {
        return sortImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }
}
