package app.codec;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Framing and encryption for the encrypted command socket. A packet is the two magic bytes 0x5A
 * 0xA5, the body length as a 4-byte big-endian int, then the body: the command's JSON encrypted
 * with AES/CBC/PKCS5Padding, using the first key as the AES key and the second as the IV (both
 * padded or cut to 16 bytes).
 */
public class PacketCodec {
    private static final int HEADER = 6;

    public static byte[] encrypt(String payload, String key, String iv) {
        byte[] body = crypt(Cipher.ENCRYPT_MODE, payload.getBytes(), key, iv);
        if (body == null) {
            return new byte[0];
        }
        byte[] packet = new byte[HEADER + body.length];
        packet[0] = 0x5A;
        packet[1] = (byte) 0xA5;
        for (int i = 0; i < 4; i++) {
            packet[2 + i] = (byte) (body.length >> (24 - 8 * i));
        }
        System.arraycopy(body, 0, packet, HEADER, body.length);
        return packet;
    }

    /**
     * Returns the JSON text, or null when body does not decrypt.
     */
    public static String decrypt(byte[] body, String key, String iv) {
        if (body == null) {
            return null;
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, body, key, iv);
        return plain == null ? null : new String(plain);
    }

    /**
     * Returns the body of one whole packet.
     */
    public static byte[] stripHeader(byte[] packet) {
        byte[] body = new byte[packet.length - HEADER];
        System.arraycopy(packet, HEADER, body, 0, body.length);
        return body;
    }

    /**
     * Cuts data into whole packets. The last element is always what is left over (possibly
     * empty), to be put in front of the next read; bytes that do not start with the magic are
     * dropped up to the next magic.
     */
    public static List<byte[]> splitPackets(byte[] data) {
        List<byte[]> packets = new ArrayList<byte[]>();
        int offset = 0;
        while (data.length - offset >= HEADER) {
            if (data[offset] != 0x5A || data[offset + 1] != (byte) 0xA5) {
                offset++;
                continue;
            }
            int length = ((data[offset + 2] & 0xFF) << 24) | ((data[offset + 3] & 0xFF) << 16)
                    | ((data[offset + 4] & 0xFF) << 8) | (data[offset + 5] & 0xFF);
            if (length < 0 || data.length - offset - HEADER < length) {
                break;
            }
            byte[] packet = new byte[HEADER + length];
            System.arraycopy(data, offset, packet, 0, packet.length);
            packets.add(packet);
            offset += packet.length;
        }
        byte[] rest = new byte[data.length - offset];
        System.arraycopy(data, offset, rest, 0, rest.length);
        packets.add(rest);
        return packets;
    }

    private static byte[] crypt(int mode, byte[] input, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(sixteen(key), "AES"), new IvParameterSpec(sixteen(iv)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sixteen(String text) {
        byte[] out = new byte[16];
        byte[] bytes = (text == null ? "" : text).getBytes();
        System.arraycopy(bytes, 0, out, 0, Math.min(16, bytes.length));
        return out;
    }
}
