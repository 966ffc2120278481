package blecallback;

import com.garmelix.doorbell.ble.EKXDevice;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Every method is a no-op, so callers override only the events they need. BleManager uses this one
 * type for all its operations.
 */
public class BleCallback {
    /**
     * 蓝牙扫描的回调方法
     */
    public void onDeviceFound(EKXDevice bleDevice) {
    }

    //扫描回调
    public void onScanFinished(ConcurrentLinkedDeque<EKXDevice> devices) {
    }

    //设备连接失败
    public void onConnectFailed(String exception) {
    }

    //设备连接成功
    public void onConnected() {
    }

    //设备写入数据成功
    public void onWriteSuccess() {
    }

    //设备写入数据失败
    public void onWriteFailed(String results) {
    }

    //设备开启透知失败
    public void onReceiveFailed(String result) {
    }

    /**
     * Receives every notification. BleManager never passes null or empty arrays here.
     */
    public void onDataReceived(byte[] data) {
    }
}
