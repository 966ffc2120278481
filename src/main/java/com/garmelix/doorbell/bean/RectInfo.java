package com.garmelix.doorbell.bean;

public class RectInfo {

    int XOffset;
    int YOffset;
    int heightOffset;
    int widthOffset;
    int conf;  // 置信度数值

    public int getXOffset() {
        return XOffset;
    }

    public void setXOffset(int XOffset) {
        this.XOffset = XOffset;
    }

    public int getYOffset() {
        return YOffset;
    }

    public void setYOffset(int YOffset) {
        this.YOffset = YOffset;
    }

    public int getHeightOffset() {
        return heightOffset;
    }

    public void setHeightOffset(int heightOffset) {
        this.heightOffset = heightOffset;
    }

    public int getWidthOffset() {
        return widthOffset;
    }

    public void setWidthOffset(int widthOffset) {
        this.widthOffset = widthOffset;
    }

    public int getConf() {
        return conf;
    }

    public void setConf(int conf) {
        this.conf = conf;
    }
}
