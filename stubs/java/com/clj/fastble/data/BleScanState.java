// Stand-in for the BLE library's BleScanState: whether a scan is running.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
