// Stand-in for the private cn.coderfly media library: frame "decoding" to a placeholder picture and AES payload decryption.
package cn.coderfly.ezmediautils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EZMediaUtils {
    public static final int WIDTH = 640, HEIGHT = 360;

    /**
     * Decodes nothing real: returns a 640x360 picture whose colour comes from the frame bytes,
     * with the frame size written on it, or null for empty data.
     */
    public static Bitmap decodeFrameWithData(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int hash = Arrays.hashCode(data);
        canvas.drawColor(Color.rgb(64 + (hash & 0x7F), 64 + ((hash >> 8) & 0x7F), 64 + ((hash >> 16) & 0x7F)));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        canvas.drawText("frame " + data.length + " bytes", 20, HEIGHT / 2f, paint);
        return bitmap;
    }

    /**
     * Decrypts the 16-byte blocks within the first len bytes with AES/ECB under key; the rest is
     * copied as it is. Returns the input unchanged when the key is unusable.
     */
    public static byte[] decryptAESData(byte[] data, String key, int len) {
        byte[] out = Arrays.copyOf(data, Math.min(len, data.length));
        try {
            int aligned = out.length / 16 * 16;
            if (aligned > 0 && key != null) {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 16), "AES"));
                cipher.doFinal(data, 0, aligned, out, 0);
            }
        } catch (Exception e) {
            return out;
        }
        return out;
    }
}
