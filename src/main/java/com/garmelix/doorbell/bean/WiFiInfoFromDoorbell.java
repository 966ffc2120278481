package com.garmelix.doorbell.bean;

public class WiFiInfoFromDoorbell {

    String ssid;

    int rssi;

    String secuity;

    boolean isCheck;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSecuity() {
        return secuity;
    }

    public void setSecuity(String secuity) {
        this.secuity = secuity;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
