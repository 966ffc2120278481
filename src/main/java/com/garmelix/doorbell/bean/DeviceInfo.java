/*
 * Holds status and settings values for one device as mutable fields, with one getter and one
 * setter per field. Nothing here parses, validates or links the fields, so they may be set in any
 * order. A field never set keeps its initial value: 0, 0L or null for most fields,
 * DoorbellApplication.unsetValue for batteryLevel, and 2 for PIR.
 */
package com.garmelix.doorbell.bean;

import com.garmelix.doorbell.DoorbellApplication;

import org.json.JSONArray;

public class DeviceInfo {
    /**
     * Fields have package access, so other classes in com.garmelix.doorbell.bean can read and
     * write them directly without the accessors.
     */
    int apNatType;
    /**
     * Starts at DoorbellApplication.unsetValue rather than 0. Comparing getBatteryLevel() with
     * that constant therefore shows whether a level was ever set, as long as a real level never
     * equals it.
     */
    int batteryLevel = DoorbellApplication.unsetValue;
    /**
     * dateline is the only long field; copying it into an int elsewhere would truncate values
     * above Integer.MAX_VALUE.
     */
    long dateline;
    String firmwareVer;
    int ledMode;
    String mac;
    String mcuPowerupTime;
    String mcuVer;
    /**
     * Defaults to 2, not 0, so a new object reports 2 from getPIR() until setPIR is called.
     */
    int PIR = 2;
    int recordMode;
    /**
     * Null until setResetCounnts is called. The setter stores and the getter returns the same
     * JSONArray reference, so changes made to the array through either one show up in this object.
     */
    JSONArray resetCounnts;
    int ringVolume;
    int rssi;
    String serverIP;
    String ssid;
    int TFFreeSpace;
    int TFVolume;
    int wifiChannel;
    int wifiDtim;
    String wifiIC;
    int wifiPM;

    public int getApNatType() {
        return this.apNatType;
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public long getDateline() {
        return this.dateline;
    }

    public String getFirmwareVer() {
        return this.firmwareVer;
    }

    public int getLedMode() {
        return this.ledMode;
    }

    public String getMac() {
        return this.mac;
    }

    public String getMcuPowerupTime() {
        return this.mcuPowerupTime;
    }

    public String getMcuVer() {
        return this.mcuVer;
    }

    public int getPIR() {
        return this.PIR;
    }

    public int getRecordMode() {
        return this.recordMode;
    }

    public JSONArray getResetCounnts() {
        return this.resetCounnts;
    }

    public int getRingVolume() {
        return this.ringVolume;
    }

    public int getRssi() {
        return this.rssi;
    }

    public String getServerIP() {
        return this.serverIP;
    }

    public String getSsid() {
        return this.ssid;
    }

    public int getTFFreeSpace() {
        return this.TFFreeSpace;
    }

    public int getTFVolume() {
        return this.TFVolume;
    }

    public int getWifiChannel() {
        return this.wifiChannel;
    }

    public int getWifiDtim() {
        return this.wifiDtim;
    }

    public String getWifiIC() {
        return this.wifiIC;
    }

    public int getWifiPM() {
        return this.wifiPM;
    }

    public void setApNatType(int apNatType) {
        this.apNatType = apNatType;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMcuPowerupTime(String mcuPowerupTime) {
        this.mcuPowerupTime = mcuPowerupTime;
    }

    public void setMcuVer(String mcuVer) {
        this.mcuVer = mcuVer;
    }

    public void setPIR(int pir) {
        this.PIR = pir;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public void setResetCounnts(JSONArray resetCounnts) {
        this.resetCounnts = resetCounnts;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTFFreeSpace(int tfFreeSpace) {
        this.TFFreeSpace = tfFreeSpace;
    }

    public void setTFVolume(int tfVolume) {
        this.TFVolume = tfVolume;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public void setWifiDtim(int wifiDtim) {
        this.wifiDtim = wifiDtim;
    }

    public void setWifiIC(String wifiIC) {
        this.wifiIC = wifiIC;
    }

    public void setWifiPM(int wifiPM) {
        this.wifiPM = wifiPM;
    }
}
