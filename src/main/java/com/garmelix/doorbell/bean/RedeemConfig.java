package com.garmelix.doorbell.bean;

public class RedeemConfig {

    private boolean isHasRedeem;

    private String productId;

    private String img;

    private String brief;

    private String title;

    private int serviceDays;

    private int cycleDays;

    private String hasImg;

    public boolean isHasRedeem() {
        return isHasRedeem;
    }

    public void setHasRedeem(boolean hasRedeem) {
        isHasRedeem = hasRedeem;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(int serviceDays) {
        this.serviceDays = serviceDays;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public String getHasImg() {
        return hasImg;
    }

    public void setHasImg(String hasImg) {
        this.hasImg = hasImg;
    }
}
