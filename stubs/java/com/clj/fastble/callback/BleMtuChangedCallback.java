// Stand-in for the BLE library's BleMtuChangedCallback: the MTU agreed with the device, or why it was not.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
