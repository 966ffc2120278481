/*
 * Renders a string as a square QR code bitmap with no quiet zone, using the ZXing BarcodeEncoder.
 */
package app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeEncoder {

    /**
     * 把字符串转为二维码图片
     *
     * @param url        需要转换的字符串
     * @param widthAndHeight 设置二维码宽和高
     * @return 生成的Bitmap，失败时为null
     */
    public static Bitmap createQrCode(String url, int widthAndHeight) {

        BarcodeEncoder matrixWriter = new BarcodeEncoder();
        Bitmap encode = null;
        try {
            // 不留白边
            Map hints = new HashMap();
            hints.put(EncodeHintType.MARGIN, 0);
            // The UTF-8 bytes are reread as ISO-8859-1, which maps each byte to one char, so
            // non-ASCII text such as "é" becomes two chars that stand for its two UTF-8 bytes.
            encode = matrixWriter.encodeBitmap(
                    new String(url.getBytes("UTF-8"), "ISO-8859-1"),
                    BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

}
