/*
 * Handles the connection outcome for one device and moves the owning BluetoothToDoorbell on. It
 * reports status through its title via mainHandler, and once connected it starts receiving and
 * schedules the payload write.
 */
package com.garmelix.doorbell.activity;

import com.garmelix.doorbell.ble.EKXDevice;

import blecallback.BleCallback;

class ConnectCallback extends BleCallback {
    final BluetoothToDoorbell activity;
    final EKXDevice device;

    ConnectCallback(BluetoothToDoorbell activity, EKXDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onConnectFailed(String msg) {
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.title.setText("连接蓝牙失败：" + msg);
            }
        });
    }

    @Override
    public void onConnected() {
        // Stored before anything else because receive retries read connectedDevice.
        activity.connectedDevice = device;
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.title.setText("连接蓝牙成功");
            }
        });
        activity.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.sendPayload(device);
            }
        }, 500);
        // Receiving starts at once, while the write waits 500 ms, so the listener is set up first.
        activity.receiveData(device);
    }
}
