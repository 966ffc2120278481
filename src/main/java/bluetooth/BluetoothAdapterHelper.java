package bluetooth;

import com.clj.fastble.BleManager;

/**
 * The phone's Bluetooth switch, as read and turned on through FastBle. enable only asks for the
 * switch; the adapter reports STATE_ON by broadcast once it is on.
 */
public class BluetoothAdapterHelper {

    private static final BluetoothAdapterHelper mInstance = new BluetoothAdapterHelper();

    public static BluetoothAdapterHelper getInstance() {
        return mInstance;
    }

    public boolean isEnabled() {
        return BleManager.getInstance().isBlueEnable();
    }

    public void enable() {
        BleManager.getInstance().enableBluetooth();
    }
}
