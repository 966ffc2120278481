package app.stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One media datagram from the device. It starts with a 12-byte RTP header: 0x80, then the marker
 * bit and the payload type, a 16-bit sequence number, a 32-bit timestamp in milliseconds and a
 * 32-bit source id, all big-endian. Payload types: 95 JPEG picture, 96 H.264 frame, 100 H.264 key
 * frame, 105 H.265 frame, 97 AAC, 101 PCM (16-bit little-endian), 102 iLBC and 103 AMR. A frame
 * may span several packets; the marker bit is set on its last one.
 */
public class MediaPacket {
    private int type;
    private boolean marker;
    private int sequence;
    private long timestamp;
    private Payload payload;

    /**
     * Returns null when data is shorter than a header or does not start with 0x80. With a
     * non-empty key of 16, 24 or 32 characters, the 16-byte blocks of the payload are decrypted
     * with AES/ECB; a trailing partial block is left as it is.
     */
    public static MediaPacket parse(byte[] data, String key) {
        if (data == null || data.length < 12 || (data[0] & 0xFF) != 0x80) {
            return null;
        }
        MediaPacket packet = new MediaPacket();
        packet.marker = (data[1] & 0x80) != 0;
        packet.type = data[1] & 0x7F;
        packet.sequence = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        packet.timestamp = bytesToInt(data, 4) & 0xFFFFFFFFL;
        byte[] body = new byte[data.length - 12];
        System.arraycopy(data, 12, body, 0, body.length);
        if (key != null && (key.length() == 16 || key.length() == 24 || key.length() == 32)) {
            body = crypt(Cipher.DECRYPT_MODE, body, key);
            if (body == null) {
                return null;
            }
        }
        packet.payload = new Payload(body);
        return packet;
    }

    /**
     * Builds the datagram for one packet; the device side of the link sends these.
     */
    public static byte[] build(int type, boolean marker, int sequence, long timestamp, byte[] body, String key) {
        if (key != null && (key.length() == 16 || key.length() == 24 || key.length() == 32)) {
            body = crypt(Cipher.ENCRYPT_MODE, body, key);
        }
        byte[] data = new byte[12 + body.length];
        data[0] = (byte) 0x80;
        data[1] = (byte) ((marker ? 0x80 : 0) | (type & 0x7F));
        data[2] = (byte) (sequence >> 8);
        data[3] = (byte) sequence;
        for (int i = 0; i < 4; i++) {
            data[4 + i] = (byte) (timestamp >> (24 - 8 * i));
        }
        System.arraycopy(body, 0, data, 12, body.length);
        return data;
    }

    private static byte[] crypt(int mode, byte[] body, String key) {
        try {
            byte[] out = body.clone();
            int aligned = body.length / 16 * 16;
            if (aligned > 0) {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
                cipher.doFinal(body, 0, aligned, out, 0);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads four bytes at offset as a big-endian int.
     */
    public static int bytesToInt(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
    }

    public int getType() {
        return type;
    }

    public boolean isMarker() {
        return marker;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * The packet body after the header (already decrypted).
     */
    public static class Payload {
        private final byte[] bytes;

        Payload(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int size() {
            return bytes.length;
        }
    }
}
