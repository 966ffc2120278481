// Stand-in for the doorbell at the other end of the BLE link: it takes the Wi-Fi setup the app writes and answers with status notifications.
package com.clj.fastble;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app writes six newline-ended lines, in packets: server address, Wi-Fi name, Wi-Fi password,
 * QR key, language and time-zone offset. Once all six are in, the doorbell answers "s:&lt;state&gt;\np:&lt;result&gt;":
 * "s:3\np:-6" for an empty Wi-Fi name, "s:3\np:-8" for a password too short for WPA, else
 * "s:0\np:0" (joining the Wi-Fi) followed by "s:5\np:0" (registering with the server).
 */
final class Doorbell {
    static final String NAME = "EK_Doorbell";
    static final String MAC = "02:00:00:00:0E:01";
    static final int RSSI = -52;
    static final int MAX_MTU = 247;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] value = new byte[0];

    /** Takes one written packet; returns the replies to notify, none until the setup is complete. */
    synchronized String[] onWrite(byte[] packet) {
        received.write(packet, 0, packet.length);
        String text = new String(received.toByteArray(), StandardCharsets.UTF_8);
        String[] lines = text.split("\n", -1);
        if (lines.length < 7) {
            return new String[0];
        }
        received.reset();
        String ssid = lines[1];
        String password = lines[2];
        if (ssid.isEmpty()) {
            return new String[]{"s:3\np:-6"};
        }
        if (!password.isEmpty() && password.length() < 8) {
            return new String[]{"s:3\np:-8"};
        }
        return new String[]{"s:0\np:0", "s:5\np:0"};
    }

    /** The notify characteristic's current value: the last status sent, empty before any. */
    synchronized byte[] read() {
        return value.clone();
    }

    synchronized void setValue(byte[] value) {
        this.value = value.clone();
    }

    synchronized void reset() {
        received.reset();
    }
}
