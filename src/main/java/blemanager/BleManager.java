/*
 * Wraps the FastBle library's singleton in one shared object. init sets connection, retry and scan
 * limits. startScan reports only devices whose advertised name contains "EK", wrapped as
 * EKXDevice. connect opens a GATT link by MAC address, then requests a 512-byte MTU and, on either
 * outcome, sets up notifications before reporting onConnected. write sends bytes to the command
 * characteristic and receive subscribes to the notify characteristic, both under the service UUID
 * held in DoorbellApplication. Every scan, connect, write and notify call goes through the library
 * instance that init configures.
 */
package blemanager;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.ble.EKXDevice;

import app.util.DebugLog;

import blecallback.BleCallback;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

public class BleManager {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    public static final BleManager mInstance = new BleManager();
    private static Context mContext;

    /**
     * Each call replaces the static context with the argument, so the context from the most recent
     * caller is the one kept.
     */
    public static BleManager getInstance(Context context) {
        mContext = context;
        return mInstance;
    }

    //Initialize BleManager in Application, then configure connection and scan settings
    public void init(Application app) {
        com.clj.fastble.BleManager.getInstance().init(app);
        // Allows up to 5 connections at once. A failed connect is retried 5 times, 3000 ms apart.
        // A connect attempt times out after 7000 ms, and a read, write or notify operation times
        // out after 5000 ms.
        com.clj.fastble.BleManager.getInstance()
                .enableLog(true)
                .setMaxConnectCount(5)
                .setReConnectCount(5, 3000)
                .setConnectOverTime(7 * 1000)
                .setOperateTimeout(5 * 1000);
        // A scan stops by itself after 8000 ms, which is when onScanFinished fires. No name, MAC
        // or UUID filter is set here, so filtering is done in the scan callbacks.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(8 * 1000)
                .build();
        com.clj.fastble.BleManager.getInstance().initScanRule(scanRuleConfig);

    }

    //START Ble Scan
    public void startScan(final BleCallback callback) {
        // Throws before touching the radio, so a null callback never starts a scan.
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallBack can not be Null!");
        }
        // Any scan still running is cancelled first, so only the new callback receives results.
        stopScan();
        com.clj.fastble.BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(final BleDevice result) {
                // Devices with no advertised name are skipped. contains is case-sensitive, so a
                // name like "EK-01" passes while "ek-01" or "Doorbell" does not.
                String name = result.getName();
                if (name == null) return;
                if (callback != null && name.contains("EK")) {
                    // Each hit builds a fresh EKXDevice holding the MAC, name and RSSI. It also
                    // keeps the library's BleDevice, which connect, write and receive need later.
                    EKXDevice EKxDevice = new EKXDevice();
                    EKxDevice.setAddress(result.getMac());
                    EKxDevice.setName(result.getName());
                    EKxDevice.setRssi(result.getRssi());
                    EKxDevice.setDevice(result);
                    callback.onDeviceFound(EKxDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Always delivers a deque, never null, which is empty when nothing matched. It uses
                // the same name filter as onScanning.
                ConcurrentLinkedDeque<EKXDevice> deviceList = new ConcurrentLinkedDeque<>();
                if (scanResultList != null && scanResultList.size() > 0) {
                    for (BleDevice result : scanResultList) {
                        String name = result.getName();
                        if (name == null) continue;
                        if (name.contains("EK")) {
                            EKXDevice EKxDevice = new EKXDevice();
                            EKxDevice.setAddress(result.getMac());
                            EKxDevice.setName(result.getName());
                            EKxDevice.setRssi(result.getRssi());
                            EKxDevice.setDevice(result);
                            deviceList.add(EKxDevice);
                        }
                    }
                }
                if (callback != null) {
                    callback.onScanFinished(deviceList);
                }
            }
        });
    }

    /**
     * Cancels only when the library reports STATE_SCANNING, so calling this while idle does
     * nothing.
     */
    public void stopScan() {
        if (com.clj.fastble.BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            com.clj.fastble.BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Drops every device the library holds, not just one; release does exactly the same.
     */
    public void disconnect() {
        com.clj.fastble.BleManager.getInstance().disconnectAllDevice();
    }

    public void release() {
        com.clj.fastble.BleManager.getInstance().disconnectAllDevice();
    }

    public void connect(final EKXDevice EKxDevice, final BleCallback connectCallBack) {
        // A running scan is cancelled before connecting, the same check stopScan makes.
        if (com.clj.fastble.BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            com.clj.fastble.BleManager.getInstance().cancelScan();
        }
        // Without a wrapped BleDevice there is no MAC to connect to. In that case no connection is
        // attempted, and the caller gets "device is empty" if it supplied a callback.
        if (EKxDevice != null && EKxDevice.getDevice() != null) {
            // Connects by MAC string. The reconnect count and timeouts set in init apply to this
            // attempt.
            com.clj.fastble.BleManager.getInstance().connect(EKxDevice.getDevice().getMac(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    // A failure is reported only when the library passes a device, so with a null
                    // device the caller hears nothing.
                    if (bleDevice != null && connectCallBack != null) {
                        connectCallBack.onConnectFailed(exception.getDescription());
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // From here on the device frames what it sends (see BleDataHandler).
                    EKxDevice.setConnected(true);
                    // The caller's onConnected is reported only from the MTU callbacks, and only
                    // after enableNotification has been called on either outcome.
                    if (bleDevice != null && connectCallBack != null) {
                        setMtu(bleDevice, new BleMtuChangedCallback() {

                            @Override
                            public void onSetMTUFailure(BleException exception) {
                                // An MTU failure is not fatal: the link keeps its default size and
                                // setup proceeds exactly as on success.
                                enableNotification(bleDevice);
                                connectCallBack.onConnected();
                            }

                            @Override
                            public void onMtuChanged(int mtu) {
                                enableNotification(bleDevice);
                                connectCallBack.onConnected();
                            }
                        });
                    }
                    if (gatt != null) {
                        List<BluetoothGattService> servers = gatt.getServices();
                        if (servers != null && servers.size() > 0) {
                            for (BluetoothGattService server : servers) {
                            }
                        }
                    }

                    // Without a callback no MTU request is made, so this runs at once; otherwise
                    // it runs once the MTU request settles.
                    if (bleDevice == null || connectCallBack == null) {
                        enableNotification(bleDevice);
                    }
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // Marks the device disconnected and closes the GATT handle on both requested
                    // and unexpected disconnects; isActiveDisConnected is not consulted.
                    EKxDevice.setConnected(false);
                    gatt.disconnect();
                    gatt.close();
                }
            });
        } else if (connectCallBack != null) {
            connectCallBack.onConnectFailed("device is empty");
        }
    }

    /**
     * Always asks for 512 bytes, and the peer may agree to less, in which case onMtuChanged
     * reports the negotiated value. bleMtuChangedCallback must not be null, because both paths
     * call it without a check.
     */
    public void setMtu(BleDevice bleDevice, final BleMtuChangedCallback bleMtuChangedCallback) {
        com.clj.fastble.BleManager.getInstance().setMtu(bleDevice, 512, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                // Both outcomes, even success, are logged through logError and then forwarded
                // unchanged.
                DebugLog.logError("onSetMTUFailure", "" + exception.getDescription());

                bleMtuChangedCallback.onSetMTUFailure(exception);
            }

            @Override
            public void onMtuChanged(int mtu) {
                DebugLog.logError("onMtuChanged", "" + mtu);
                bleMtuChangedCallback.onMtuChanged(mtu);
            }
        });
    }

    /**
     * Finds the service matching CHARA_SERVERS_CUR and, inside it, the characteristic matching
     * CHARA_NOTIFY_CUR, comparing UUID strings. It turns on local notification delivery for that
     * characteristic. Only if that call returns true does it write ENABLE_NOTIFICATION_VALUE to
     * the descriptor whose UUID equals CHARA_COMMAND_CUR. It expects a connected device, since the
     * returned gatt is used directly.
     */
    private void enableNotification(BleDevice bleDevice) {
        final BluetoothGatt gatt = com.clj.fastble.BleManager.getInstance().getBluetoothGatt(bleDevice);
        for (BluetoothGattService server : gatt.getServices()) {
            if (server.getUuid().toString().equals(DoorbellApplication.CHARA_SERVERS_CUR.toString())) {
                List<BluetoothGattCharacteristic> chalist = server.getCharacteristics();
                for (BluetoothGattCharacteristic cha : chalist) {
                    UUID uuid = cha.getUuid();
                    if (uuid.toString().equals(DoorbellApplication.CHARA_NOTIFY_CUR.toString())) {
                        boolean enabled =
                                gatt.setCharacteristicNotification(server.getCharacteristic(uuid), true);
                        // If the stack refuses, no descriptor is written and nothing reports the
                        // refusal.
                        if (enabled) {
                            List<BluetoothGattDescriptor> descriptors =
                                    cha.getDescriptors();
                            if (descriptors != null && descriptors.size() > 0) {
                                for (BluetoothGattDescriptor d : descriptors) {
                                    if (d.getUuid().toString().equals(DoorbellApplication.CHARA_COMMAND_CUR.toString())) {
                                        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        // writeDescriptor only queues the write and its result
                                        // arrives through the GATT callback, so notifications may
                                        // not yet be active when this method returns.
                                        gatt.writeDescriptor(d);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes to CHARA_COMMAND_CUR under CHARA_SERVERS_CUR. The false flag turns off the library's
     * splitting into packets, so data must fit in one write at the negotiated MTU: at most MTU
     * minus 3 bytes, for example 509 after a granted 512.
     */
    public void write(EKXDevice EKxDevice, final byte[] data, final BleCallback EKBleWriteCallBack) {
        if (EKxDevice != null && EKxDevice.getDevice() != null) {
            com.clj.fastble.BleManager.getInstance().write(EKxDevice.getDevice(),
                    DoorbellApplication.CHARA_SERVERS_CUR.toString(),
                    DoorbellApplication.CHARA_COMMAND_CUR.toString(),
                    data,
                    false,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // current, total and justWrite are dropped, so the caller only learns
                            // that the write succeeded.
                            if (EKBleWriteCallBack != null) {
                                EKBleWriteCallBack.onWriteSuccess();
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // A null exception suppresses the failure report entirely, so the
                            // caller gets neither success nor failure.
                            if (EKBleWriteCallBack != null && exception != null) {
                                EKBleWriteCallBack.onWriteFailed(exception.getDescription());
                            }
                        }
                    });
        } else if (EKBleWriteCallBack != null) {
            EKBleWriteCallBack.onWriteFailed("device is empty");
        }


    }

    /**
     * Meant to follow a successful connect. The callback receives each non-empty notification
     * payload as it arrives, and null or empty payloads are dropped.
     */
    public void receive(EKXDevice bleDevice, BleCallback bleReadCallBack) {
        if (bleDevice != null && bleDevice.getDevice() != null) {
            // Subscribes to CHARA_NOTIFY_CUR. Incoming data arrives through onDataReceived.
            com.clj.fastble.BleManager.getInstance().notify(
                    bleDevice.getDevice(),
                    DoorbellApplication.CHARA_SERVERS_CUR.toString(),
                    DoorbellApplication.CHARA_NOTIFY_CUR.toString(),
                    true,
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {
                        }

                        @Override
                        public void onNotifyFailure(BleException exception) {
                            // A failure with no description is dropped rather than reported as
                            // null.
                            if (bleReadCallBack != null && exception != null && exception.getDescription() != null) {
                                bleReadCallBack.onReceiveFailed(exception.getDescription());
                            }
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            if (bleReadCallBack != null && data != null && data.length > 0) {
                                bleReadCallBack.onDataReceived(data);
                            }
                        }
                    });
        } else if (bleReadCallBack != null) {
            // Gives the same "device is empty" failure that connect and write give when no
            // BleDevice is wrapped.
            bleReadCallBack.onReceiveFailed("device is empty");
        }

    }
}
