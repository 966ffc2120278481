/*
 * Stores a product's image strings together with its int productId. These are the five image
 * fields also found in DeviceConfig and DeviceConfigSub, plus chatImg, doorbellDiagram and netImg.
 * It is a plain mutable bean with one getter and one setter per field and no validation.
 */
package com.garmelix.doorbell.bean;

public class DeviceImagesConfig {
    /**
     * productId is 0 and the strings are null until set. Nothing ties productId to the image
     * values, so changing it neither clears nor reloads them.
     */
    private int productId;
    private String chatImg;
    private String doorbellDiagram;
    private String iconImg;
    private String netImg;
    private String otaImg;
    private String productImg;
    private String singleImg;
    private String sortImg;



    public String getChatImg() {
        return chatImg;
    }

    public String getDoorbellDiagram() {
        return doorbellDiagram;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getNetImg() {
        return netImg;
    }

    public String getOtaImg() {
        return otaImg;
    }

    public int getProductId() {
        return productId;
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

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

    public void setDoorbellDiagram(String doorbellDiagram) {
        this.doorbellDiagram = doorbellDiagram;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setNetImg(String netImg) {
        this.netImg = netImg;
    }

    public void setOtaImg(String otaImg) {
        this.otaImg = otaImg;
    }

    public void setProductId(int productId) {
        this.productId = productId;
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


}
