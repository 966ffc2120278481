/*
 * Holds what the app keeps about one Bluetooth LE device: name, address, connection flag, signal
 * strength and the library BleDevice it came from. Each value is set and read directly through
 * plain accessors, with no checks.
 */
package com.garmelix.doorbell.ble;

import java.io.Serializable;

import com.clj.fastble.data.BleDevice;

public class EKXDevice implements Serializable {
    private String name;
    private String address;
    private boolean connected;
    private int  rssi;

    /**
     * Stored by reference: setDevice and getDevice pass the same object through, so changes made
     * to it are seen everywhere it is held.
     */
    private BleDevice device;

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setAddress(String address) {
        this.address = address;
    }




}
