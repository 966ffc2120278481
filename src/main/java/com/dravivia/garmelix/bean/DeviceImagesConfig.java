/*
 * Groups the image strings for one product, keyed by productId, with one field per screen or
 * stage, such as the list, network setup, OTA and the intro page. It has the same image fields as
 * DeviceConfigSub plus netImg, and it is keyed by product rather than by sub-type. The accessors
 * do no checks; images default to null and productId to 0.
 */
package com.dravivia.garmelix.bean;

/**
 * @Desc DeviceImagesConfig: 设备相关图片地址配置
 */
public class DeviceImagesConfig {
    /**
     * 0 is also the default, so a productId of 0 can mean the value was never set.
     */
    private int productId;//产品ID
    private String chatImg;//设备未在线图片
    private String  iconImg;//列表页图片
    private String  netImg;//设备配网图片
    private String otaImg;//OTA设备图片
    private String productImg;//设备介绍页
    private String sortImg;//wan-key设备图片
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

    public String getNetImg() {
        return netImg;
    }

    public void setNetImg(String netImg) {
        this.netImg = netImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getSingleImg() {
        return singleImg;
    }

    public void setSingleImg(String singleImg) {
        this.singleImg = singleImg;
    }

    public String getSortImg() {
        return sortImg;
    }

    public void setSortImg(String sortImg) {
        this.sortImg = sortImg;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
