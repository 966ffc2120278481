/*
 * Mutable bean for one child entry, holding a name, three image strings and five int settings. It
 * implements Serializable, so instances and lists of them can travel through Java object
 * serialization. No serialVersionUID is declared, so the JVM derives one from the class shape.
 * Adding or removing a field changes that value, and data serialized with the old shape will no
 * longer deserialize.
 */
package com.garmelix.doorbell.bean;

import java.io.Serializable;

public class ChildNote implements Serializable {
    private String gifImg;
    /**
     * The is-prefixed fields are plain ints, not booleans. Their setters store any value
     * unchanged, so whichever code reads them decides which values count as on or off.
     */
    private int isBluetooth;
    private int isHttps;
    private int isRedledDisplay;
    private int isReset;
    private int isSingleLine;
    private String menuImg;
    private String name;
    private String staticImg;



    public String getGifImg() {
        return gifImg;
    }

    public int getIsBluetooth() {
        return isBluetooth;
    }

    public int getIsHttps() {
        return isHttps;
    }

    public int getIsRedledDisplay() {
        return isRedledDisplay;
    }

    public int getIsReset() {
        return isReset;
    }

    public int getIsSingleLine() {
        return isSingleLine;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public String getName() {
        return name;
    }

    public String getStaticImg() {
        return staticImg;
    }


    public void setGifImg(String gifImg) {
        this.gifImg = gifImg;
    }

    public void setIsBluetooth(int isBluetooth) {
        this.isBluetooth = isBluetooth;
    }

    public void setIsHttps(int isHttps) {
        this.isHttps = isHttps;
    }

    public void setIsRedledDisplay(int isRedledDisplay) {
        this.isRedledDisplay = isRedledDisplay;
    }

    public void setIsReset(int isReset) {
        this.isReset = isReset;
    }

    public void setIsSingleLine(int isSingleLine) {
        this.isSingleLine = isSingleLine;
    }

    public void setMenuImg(String menuImg) {
        this.menuImg = menuImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

}
