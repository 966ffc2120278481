/*
 * Turns text into a square QR code Bitmap with ZXing, given the side in pixels. createBitmap and
 * createBitmapWithLogo pass the text's UTF-8 bytes through an ISO-8859-1 string and differ only in
 * the zero-margin hint. getBitMap instead hands the text to ZXing with a UTF-8 character-set hint.
 * Each method returns null when ZXing throws WriterException.
 */
package com.dravivia.garmelix.sth;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Zxing {



    /**
     * 生成二维码
     */
    public static Bitmap createBitmap(String content, int size) {

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 char, which ZXing's default byte-mode charset
            // writes back as that same byte, so non-Latin text keeps its UTF-8 bytes. A null
            // content throws NullPointerException here and is not caught.
            String context = new String(content.getBytes("UTF-8"), "ISO-8859-1");
            bitmap = barcodeEncoder.encodeBitmap(context, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bitmap;


    }

    /**
     * 生成无边距的二维码
     */
    public static Bitmap createBitmapWithLogo(String content, int size) {
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>();
            //设置边距
            map.put(EncodeHintType.MARGIN, 0);

            String context = new String(content.getBytes("UTF-8"), "ISO-8859-1");
            // A MARGIN of 0 drops the quiet-zone border, so the code fills the whole size-by-size
            // bitmap.
            bitmap = barcodeEncoder.encodeBitmap(context, BarcodeFormat.QR_CODE, size, size, map);
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bitmap;

    }


    public static Bitmap getBitMap(String content,int width)  {
        //生成二维矩阵,编码时指定大小
        BitMatrix matrix = null;
        Bitmap bitmap=null;
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Unlike the methods above, content is passed as is and the hint has it encoded as UTF-8.
            matrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE,width, width, hints);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        catch (IllegalArgumentException e){
            // ZXing throws IllegalArgumentException for input such as empty content. This method
            // returns null for it, while the two methods above let it propagate.
            return null;
        }
        return bitmap;
    }
}
