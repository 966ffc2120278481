/*
 * Implements every method of EKBluetoothImp with an empty body, so a caller can subclass it and
 * override only the events it needs while the rest are ignored. It keeps no state, and each method
 * returns at once without using its arguments.
 */
package com.dravivia.garmelix.ble.callback;

import com.dravivia.garmelix.ble.EKXDevice;
import com.dravivia.garmelix.ble.bleinterface.EKBluetoothImp;

import java.util.List;

public class EKBluetoothCallBack implements EKBluetoothImp {
    @Override
    public void onScanning(EKXDevice bleDevice) {
    }

    @Override
    public void onScanFinished(List<EKXDevice> scanResultList) {
    }

    @Override
    public void onEKStartConnect() {
    }

    @Override
    public void onEKConnectFail(String exception) {
    }

    @Override
    public void onEKConnectSuccess() {
    }

    @Override
    public void onEKWriteSuccess() {
    }

    @Override
    public void onEKWriteFailure(String results) {
    }

    @Override
    public void onEKNotifySuccess() {
    }

    @Override
    public void onEKNotifyFailure(String result) {
    }

    @Override
    public void onEKCharacteristicChanged(byte[] data) {
    }
}
