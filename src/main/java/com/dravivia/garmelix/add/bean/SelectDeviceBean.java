/*
 * Holds a device name and a background string through plain accessors with no checks; both fields
 * stay null until they are set.
 */
package com.dravivia.garmelix.add.bean;

public class SelectDeviceBean {
    private String deviceBackGround;
    private String deviceName;

    public String getDeviceBackGround() {
        return deviceBackGround;
    }

    public void setDeviceBackGround(String deviceBackGround) {
        this.deviceBackGround = deviceBackGround;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
