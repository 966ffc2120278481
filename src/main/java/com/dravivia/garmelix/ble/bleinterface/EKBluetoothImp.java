/*
 * Declares the callbacks a Bluetooth client can receive: scan hits and the final list, connection
 * start, failure and success, write and notification outcomes, and raw characteristic bytes.
 * Failures carry a description string.
 */
package com.dravivia.garmelix.ble.bleinterface;

import com.garmelix.doorbell.ble.EKXDevice;

import java.util.List;

public interface EKBluetoothImp {
    /**
     * 蓝牙扫描的回调方法
     */
    void onScanning(EKXDevice result);

    //扫描回调
    void onScanFinished(List<EKXDevice> scanResultList);

    //设备连接
    void onEKStartConnect();

    //设备连接失败
    void onEKConnectFail(String exception);

    //设备连接成功
    void onEKConnectSuccess();

    //设备写入数据成功
    void onEKWriteSuccess();

    //设备写入数据失败
    void onEKWriteFailure(String results);

    //设备开启通知
    void onEKNotifySuccess();

    //设备开启透知失败
    void onEKNotifyFailure(String result);

    void onEKCharacteristicChanged(byte[] data);
}
