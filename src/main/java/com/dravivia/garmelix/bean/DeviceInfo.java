/*
 * Holds a device's reported runtime status: battery, Wi-Fi signal, channel, power-save and DTIM
 * settings, SD card size and free space, firmware and MCU versions, record and LED modes, NAT
 * type, server address, reset counters and PIR state. The fields are package-private, so other
 * classes in this package can read and write them directly as well as through the accessors. Two
 * fields start with non-zero defaults. Battery level starts at an application constant that marks
 * missing data, and PIR starts at 2, the unknown state, so a new object reads as "no data" rather
 * than as a real zero reading.
 */
package com.dravivia.garmelix.bean;

import com.dravivia.garmelix.DoorbellApplication;

import org.json.JSONArray;

/**
 * @Desc DeviceInfo: 设备相关信息实体
 */
public class DeviceInfo {
    /**
     * 电池电量
     */
    int batteryLevel = DoorbellApplication.NO_BATTERY_DATA_DEFAULT;
    /**
     * RSSI信号强度
     */
    int rssi;
    /**
     * 信道号
     */
    int wifiChannel;
    /**
     * SD卡总大小
     */
    int TFVolume;
    /**
     * 设备FireWare版本
     */
    String firmwareVer;
    /**
     * 设备MCU版本
     */
    String mcuVer;
    /**
     * A long with no unit stated here; it reads 0 until setDateline is called.
     */
    long dateline;
    String mac;
    String ssid;
    /**
     * No range check is applied; any int is stored as the ring volume.
     */
    int ringVolume;
    /**
     * 录像状态<p>
     * 1 没有录像<p>
     * 2 录像模式为按PIR自动录像<p>
     * 3 录像模式为全程录像
     */
    int recordMode;

    /**
     * 呼吸灯状态<p>
     * 1 工作状态<p>
     * 2 关机状态<p>
     * 3 电池供电模式
     */
    int ledMode;
    /**
     * SD卡剩余空间大小
     */
    int TFFreeSpace;
    /**
     * PowerUp Time<p>
     */
    String mcuPowerupTime;

    /**
     * WiFi模组厂商及型号<p>
     * eg：TI-CC3120-module-40v610
     */
    String wifiIC;

    /**
     * WiFi 省电状态 0：关闭1：打开正常省电模式 2：打开快速省电模式<p>
     */
    int wifiPM;

    /**
     * JSON Array<p>
     * (0:App,1:Middle key,2:Side key,3:WebServer,4:Rtsp,5:Ota,6:Wifi key)
     */
    JSONArray resetCounnts;

    /**
     * NAT TYPE<p>
     * 0 ---简单穿透---正常
     * 1 ---对称穿透---正常
     * 2-21---异常状态：有部分NAT没有过全
     * 22------异常状态：所有NAT都不能过
     */
    int apNatType;

    /**
     * WiFi DTIM
     */
    int wifiDtim;

    /**
     * 服务器IP
     */
    String serverIP;

    /**
     * PIR状态 0:有人 1:无人 2:未知
     */
    int PIR = 2;

    /**
     * Returns the application's no-battery-data constant until setBatteryLevel is called, so check
     * against that constant before treating the value as a real reading.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public int getTFVolume() {
        return TFVolume;
    }

    public void setTFVolume(int TFVolume) {
        this.TFVolume = TFVolume;
    }

    /**
     * Both SD card figures are ints with no unit stated here; used space is getTFVolume() minus
     * this value, for example 100 total and 30 free gives 70 used.
     */
    public int getTFFreeSpace() {
        return TFFreeSpace;
    }

    public void setTFFreeSpace(int TFFreeSpace) {
        this.TFFreeSpace = TFFreeSpace;
    }

    /**
     * Returns the stored JSONArray itself rather than a copy, so changes made through the returned
     * array show in this object.
     */
    public JSONArray getResetCounnts() {
        return resetCounnts;
    }

    /**
     * Stores the caller's array reference, so later changes the caller makes to that array also
     * change what getResetCounnts returns.
     */
    public void setResetCounnts(JSONArray resetCounnts) {
        this.resetCounnts = resetCounnts;
    }

    /**
     * Reads 0 until set, which is not one of the documented 1 to 3 states, so an unset object is
     * not confused with a real mode.
     */
    public int getLedMode() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public String getMcuPowerupTime() {
        return mcuPowerupTime;
    }

    public void setMcuPowerupTime(String mcuPowerupTime) {
        this.mcuPowerupTime = mcuPowerupTime;
    }

    /**
     * By the documented ranges, only 0 and 1 are normal; for example, 5 falls in the
     * partial-failure band from 2 to 21, and 22 means no NAT could be passed.
     */
    public int getApNatType() {
        return apNatType;
    }

    public void setApNatType(int apNatType) {
        this.apNatType = apNatType;
    }

    public String getWifiIC() {
        return wifiIC;
    }

    public void setWifiIC(String wifiIC) {
        this.wifiIC = wifiIC;
    }

    public int getWifiDtim() {
        return wifiDtim;
    }

    public void setWifiDtim(int wifiDtim) {
        this.wifiDtim = wifiDtim;
    }

    public int getWifiPM() {
        return wifiPM;
    }

    public void setWifiPM(int wifiPM) {
        this.wifiPM = wifiPM;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    /**
     * Returns 2, the unknown state, until setPIR runs, so a device that has not reported yet is
     * not read as someone present (0).
     */
    public int getPIR() {
        return PIR;
    }

    public void setPIR(int PIR) {
        this.PIR = PIR;
    }

    /**
     * Reads 0 until a volume has been set.
     */
    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getMcuVer() {
        return mcuVer;
    }

    public void setMcuVer(String mcuVer) {
        this.mcuVer = mcuVer;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRecordMode() {
        return recordMode;
    }

    /**
     * Reads 0 until set, which lies outside the documented 1 to 3 record modes.
     */
    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Returns 0 for an object that has never had setDateline called.
     */
    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
