// Stand-in for the BLE library's BleManager: scans, connects, writes and notifies against one in-process doorbell instead of the radio.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback runs on the main thread, after the call that caused it has returned. A scan finds
 * the doorbell in range (Doorbell.inRange) half a second in and ends after the scan rule's time-out
 * or on cancelScan; the write that completes the setup hands it to that doorbell on a thread of its
 * own, and each state it reports reaches the notify callback as it comes.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Doorbell doorbell = new Doorbell();
    private final BleDevice doorbellDevice = new BleDevice(Doorbell.NAME, Doorbell.MAC, Doorbell.RSSI);
    private Application context;
    private long scanTimeOut = 10000;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanFound = this::onDoorbellFound;
    private final Runnable scanEnd = this::finishScan;

    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private BleNotifyCallback notifyCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    /**
     * The flag is ignored here, while FastBle's BleManager keeps it to turn its own logging on or
     * off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * The count is ignored here; FastBle keeps it as the limit on devices connected at once.
     */
    public BleManager setMaxConnectCount(int count) {
        return this;
    }

    /**
     * This setter, the connect time-out and the operate time-out below all ignore their values
     * here, while FastBle uses them for reconnect attempts and time-outs.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanTimeOut = config.getScanTimeOut();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /** With Bluetooth off, or a scan already running, only onScanStarted(false) is reported. */
    public void scan(BleScanCallback callback) {
        if (!isBlueEnable() || scanState == BleScanState.STATE_SCANNING) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        handler.post(() -> callback.onScanStarted(true));
        handler.postDelayed(scanFound, Math.min(500, scanTimeOut));
        handler.postDelayed(scanEnd, scanTimeOut);
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /** Ends the running scan at once; its onScanFinished gets what was found so far. */
    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            finishScan();
        }
    }

    private void onDoorbellFound() {
        if (scanState == BleScanState.STATE_SCANNING && Doorbell.inRange != null) {
            scanResults.add(doorbellDevice);
            scanCallback.onScanning(doorbellDevice);
        }
    }

    private void finishScan() {
        handler.removeCallbacks(scanFound);
        handler.removeCallbacks(scanEnd);
        scanState = BleScanState.STATE_IDLE;
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults));
        }
    }

    /** Only the address of the doorbell in range connects; any other ends in onConnectFail. */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        handler.post(callback::onStartConnect);
        if (!Doorbell.MAC.equalsIgnoreCase(mac) || Doorbell.inRange == null) {
            BleDevice unknown = new BleDevice(null, mac, 0);
            handler.post(() -> callback.onConnectFail(unknown, new BleException("Gatt Exception Occurred! ")));
            return null;
        }
        if (gatt == null) {
            gatt = openGatt();
        }
        gattCallback = callback;
        doorbell.reset();
        BluetoothGatt connected = gatt;
        handler.post(() -> callback.onConnectSuccess(doorbellDevice, connected, BluetoothGatt.GATT_SUCCESS));
        return connected;
    }

    /** The platform's handle for the doorbell's address; it carries no services, as the doorbell lives here. */
    private BluetoothGatt openGatt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null) {
            return null;
        }
        return adapter.getRemoteDevice(Doorbell.MAC).connectGatt(context, false, new BluetoothGattCallback() {
        });
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        return isConnected(device) ? gatt : null;
    }

    public void disconnect(BleDevice device) {
        if (isConnected(device)) {
            disconnectAllDevice();
        }
    }

    public void disconnectAllDevice() {
        BleGattCallback callback = gattCallback;
        if (callback == null) {
            return;
        }
        gattCallback = null;
        notifyCallback = null;
        BluetoothGatt closed = gatt;
        gatt = null;
        handler.post(() -> callback.onDisConnected(true, doorbellDevice, closed, BluetoothGatt.GATT_SUCCESS));
    }

    /** The doorbell agrees to at most 247 bytes. */
    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        if (!isConnected(device)) {
            handler.post(() -> callback.onSetMTUFailure(new BleException("This device not connect!")));
            return;
        }
        int agreed = Math.min(mtu, Doorbell.MAX_MTU);
        handler.post(() -> callback.onMtuChanged(agreed));
    }

    /** Writes the data as one packet (the doorbell takes any service and characteristic UUID). */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, boolean split,
                      BleWriteCallback callback) {
        if (data == null || data.length == 0) {
            handler.post(() -> callback.onWriteFailure(new BleException("data is Null!")));
            return;
        }
        if (!isConnected(device)) {
            handler.post(() -> callback.onWriteFailure(new BleException("This device not connect!")));
            return;
        }
        // The split flag is ignored, and onWriteSuccess always reports packet 1 of 1; FastBle with
        // split set cuts longer data into packets of 20 bytes by default and reports each one.
        byte[] packet = data.clone();
        String setup = doorbell.onWrite(packet);
        handler.post(() -> callback.onWriteSuccess(1, 1, packet));
        stubs.device.Doorbell camera = Doorbell.inRange;
        if (setup != null && camera != null) {
            new Thread(() -> camera.takeSetup(setup, state -> handler.post(() -> sendNotification(Doorbell.frame(state)))),
                    "ble-doorbell").start();
        }
    }

    private void sendNotification(byte[] reply) {
        doorbell.setValue(reply);
        if (notifyCallback != null) {
            notifyCallback.onCharacteristicChanged(reply.clone());
        }
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, boolean useCharacteristicDescriptor,
                       BleNotifyCallback callback) {
        if (!isConnected(device)) {
            handler.post(() -> callback.onNotifyFailure(new BleException("This device not connect!")));
            return;
        }
        notifyCallback = callback;
        handler.post(callback::onNotifySuccess);
    }

    public void read(BleDevice device, String uuidService, String uuidRead, BleReadCallback callback) {
        if (!isConnected(device)) {
            handler.post(() -> callback.onReadFailure(new BleException("This device not connect!")));
            return;
        }
        byte[] value = doorbell.read();
        handler.post(() -> callback.onReadSuccess(value));
    }

    private boolean isConnected(BleDevice device) {
        return gattCallback != null && device != null && Doorbell.MAC.equalsIgnoreCase(device.getMac());
    }
}
