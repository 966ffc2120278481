// Stand-in for the doorbell at the other end of the BLE link: it takes the Wi-Fi setup the app writes, hands it to the doorbell camera in range and notifies the states that camera reports.
package com.clj.fastble;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app writes six newline-ended lines, in packets: server address, Wi-Fi name, Wi-Fi password,
 * QR key, language and time-zone offset. Once all six are in, the doorbell camera in range takes
 * them (stubs.device.Doorbell.takeSetup: it joins the Wi-Fi, refusing a wrong password, and binds
 * with the key) and each state it reports, "s:&lt;state&gt;\np:&lt;result&gt;", is notified as the
 * link frames it once connected: a 6-byte header (0x90, three zero bytes, the body's length in two
 * bytes) and the body XOR-ed with the link key.
 */
public final class Doorbell {
    static final String NAME = "EK_Doorbell";
    static final String MAC = "02:00:00:00:0E:01";
    static final int RSSI = -52;
    static final int MAX_MTU = 247;
    private static final byte[] KEY = "jq_Q#`@Ui{&Nx:1HVMrvw$zKT[GX<9Wg".getBytes(StandardCharsets.US_ASCII);

    /** The doorbell camera in Bluetooth range, or null when there is none: a scan then finds nothing. */
    public static volatile stubs.device.Doorbell inRange;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] value = new byte[0];

    /** Takes one written packet; returns the whole setup once its six lines are in, else null. */
    synchronized String onWrite(byte[] packet) {
        received.write(packet, 0, packet.length);
        String text = new String(received.toByteArray(), StandardCharsets.UTF_8);
        if (text.split("\n", -1).length < 7) {
            return null;
        }
        received.reset();
        return text;
    }

    /** A state as the link notifies it: the header, then the state XOR-ed with the key. */
    static byte[] frame(String state) {
        byte[] body = state.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[6 + body.length];
        out[0] = (byte) 0x90;
        out[4] = (byte) (body.length >> 8);
        out[5] = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            out[6 + i] = (byte) (body[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    /** The notify characteristic's current value: the last state sent, empty before any. */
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
