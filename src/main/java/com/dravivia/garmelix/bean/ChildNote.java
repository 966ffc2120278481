/*
 * Describes one sub-device type: a name, three image strings for the list, the small icon and the
 * lit state, and three integer flags covering Bluetooth, a separate light and network setup. It
 * implements Serializable with no declared serialVersionUID, so the Java runtime derives one from
 * the class structure, and adding or removing fields changes that identifier for stored or passed
 * instances.
 */
package com.dravivia.garmelix.bean;

import java.io.Serializable;

/**
 * @Desc ChildNote: 子设备相关的配置
 */
public class ChildNote implements Serializable {
    private String name;//名称
    private String menuImg;//列表图片
    private String staticImg;//小图标
    private String gifImg;//亮起状态
    /**
     * These flags are ints rather than booleans so they can carry more than two states, as isReset
     * does with its third value.
     */
    private int isBluetooth;//是否有蓝牙功能 0:无 1:有
    private int isRedledDisplay;//是否有独立灯 0:无 1:有
    private int isReset;//是否支持配网 0:不支持配网 1:支持配网 2:只激活不配网

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public void setMenuImg(String menuImg) {
        this.menuImg = menuImg;
    }

    public String getStaticImg() {
        return staticImg;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

    public String getGifImg() {
        return gifImg;
    }

    public void setGifImg(String gifImg) {
        this.gifImg = gifImg;
    }

    public int getIsBluetooth() {
        return isBluetooth;
    }

    public void setIsBluetooth(int isBluetooth) {
        this.isBluetooth = isBluetooth;
    }

    public int getIsRedledDisplay() {
        return isRedledDisplay;
    }

    public void setIsRedledDisplay(int isRedledDisplay) {
        this.isRedledDisplay = isRedledDisplay;
    }

    public int getIsReset() {
        return isReset;
    }

    public void setIsReset(int isReset) {
        this.isReset = isReset;
    }
}
