/*
 * Lets the user read a QR code either live from the camera or from an image picked in the gallery.
 * Camera scanning is handed to a CaptureManager built around the DecoratedBarcodeView, and the
 * activity forwards its lifecycle events to that manager. The photo path runs from selectPhoto to
 * onActivityResult. There the returned Uri is turned into a file path by getFilePath and its
 * helpers, a downsampled bitmap is loaded, its luminance is copied into a byte array, and ZXing
 * decodes it. The decoded text goes back to the caller through setResult. The torch button sends
 * requests to the view, and the torch listener callbacks keep the torchOn flag in step.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.PermissionUtils;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * 扫描二维码
 */
public class ScanQRCode extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    /**
     * Created in onCreate; the lifecycle methods below call it without a null check, so it must
     * exist before onResume runs.
     */
    private CaptureManager captureManager;
    @BindView(R.id.dbv_custom)
    DecoratedBarcodeView mDBV;
    @BindView(R.id.btn_switch)
    ImageButton swichLight;
    @BindView(R.id.scale_view_tips)
    TextView mTips;
    /**
     * Follows the torch state reported back by the barcode view, not the last button press.
     */
    private boolean torchOn = false;

    /**
     * Read from the "isMePage" extra, false when absent; when false the tip text is replaced in
     * onCreate.
     */
    private boolean fromMePage = false;
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    public static int photoRequestCode = 18;
    /**
     * Extra name under which the text decoded from a photo is returned to the caller.
     */
    public static String photoExtraKey = "req_code_for_photo_extra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the window lays out behind transparent status and navigation bars;
        // the translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set so that
        // the bar colours take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_scan_qrcode);
        // Must follow setContentView, because the bound fields are looked up in the inflated
        // layout and stay null before this call.
        ButterKnife.bind(this);
        fromMePage = getIntent().getBooleanExtra("isMePage", false);
        mDBV.setTorchListener(this);
        if (!fromMePage) {
            // The tip resource is a format string, and the app name is filled into it.
            mTips.setText(String.format(getResources().getString(R.string.scan_phone_tips).toString(), getResources().getString(R.string.app_name)));
        }
        if (!hasFlash()) {
            swichLight.setVisibility(View.GONE);
        }

        // An empty status text hides the scanner view's default prompt.
        mDBV.setStatusText("");
        // Built after binding, since it needs mDBV. initializeFromIntent reads scan options from
        // the launching intent and restores saved state, and only then does decode start reading
        // camera frames.
        captureManager = new CaptureManager(this, mDBV);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @OnClick(R.id.scan_qr_title_closed)
    public void closed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the capture manager release its resources along with the activity.
        captureManager.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the camera preview; onPause below pauses it, so the camera runs only while the
        // activity is in the foreground.
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the manager's state so initializeFromIntent can restore it after the activity is
        // recreated.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that the barcode view handles are consumed there; all other keys fall through to
        // the default handling.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    /**
     * 是否有闪光灯
     */
    private boolean hasFlash() {
        PackageManager pm = getApplicationContext().getPackageManager();
        // True only when the device reports a camera flash; onCreate hides the torch button
        // otherwise.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @OnClick(R.id.btn_switch)
    public void swichLight() {
        // Only the button image and the request change here; torchOn flips later when onTorchOff() or onTorchOn()
        // is called back.
        if (torchOn) {
            // The button image shows the state being requested, before the callback confirms it.
            swichLight.setBackground(getResources().getDrawable(R.mipmap.scan_torch_close));
            mDBV.setTorchOff();
        } else {
            swichLight.setBackground(getResources().getDrawable(R.mipmap.scan_torch_open));
            mDBV.setTorchOn();
        }
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
    }

    @OnClick(R.id.btn_switch_photo)
    public void selectPhoto() {

        // On Android 13 and later, image access needs READ_MEDIA_IMAGES. When it is missing, the
        // permission is requested with code 1 and the method returns, so this tap opens no picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Android13
            if (PermissionUtils.permissionChecker.lacksPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return;
            }
            // The picker result is read only through data.getData() in onActivityResult; the crop
            // and return-data extras are sent, but no returned bitmap is read.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra("crop", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, photoRequestCode);
            return;
        }

        // From M up to Android 12, storage permission is checked at run time; below M the check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.permissionChecker.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //未授予写SD卡权限，向系统发出获取权限的请求
                PermissionUtils.permissionChecker.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, photoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a Uri, is ignored with no message.
        if (photoRequestCode == requestCode && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            Uri uri = data.getData();
            getContentResolver();
            try {
                // Any exception from the path lookup or the decoding leaves bitmap null, which
                // leads to the invalid-code toast below.
                bitmap = decodeSampledBitmap(getFilePath(this, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                //toast
                ToastUtils.show(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                return;
            }
            // Uses the whole frame, not mirrored. The source reads only the first width*height
            // bytes as luminance, which is the part bitmapToYuv fills.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bitmapToYuv(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), false);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // With no hints set, the reader tries every format it supports.
            MultiFormatReader reader = new MultiFormatReader();
            try {
                com.google.zxing.Result result = reader.decode(binaryBitmap);
                String qrcode = result.getText();
                String fixQr = fixChineseEncoding(qrcode);
                Intent intent = new Intent();
                intent.putExtra(photoExtraKey, fixQr);
                // The decoded text travels in the photoExtraKey extra under this result code, and
                // the activity then closes.
                ScanQRCode.this.setResult(49374, intent);
                ScanQRCode.this.finish();
            } catch (NotFoundException e) {
                //toast
                ToastUtils.show(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /**
     * From KitKat on, document Uris are resolved by provider; on older versions the Uri is queried
     * directly for its data column.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getDocumentPath(context, uri);
        } else {
            return getLegacyPath(context, uri);
        }
    }

    /**
     * Returns null for document Uris from other providers and for schemes other than content and
     * file.
     */
    private static String getDocumentPath(final Context context, final Uri uri) {
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // A media document id such as "image:42" yields "42", which is then matched
                // against the _ID column of external images.
                String[] split = docId.split(":");
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{split[1]};
                path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Download document ids are either a raw path, a "msf:id" media row, or a number.
                if (docId.startsWith("raw:")) {
                    // Strips the "raw:" prefix, so "raw:/sdcard/Download/a.png" gives
                    // "/sdcard/Download/a.png".
                    path = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    String[] selectionArgs = new String[]{docId.split(":")[1]};
                    path = getDataColumn(context, MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=?", selectionArgs);
                } else {
                    // A non-numeric id makes Long.valueOf throw NumberFormatException, which
                    // reaches the catch in onActivityResult.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDataColumn(context, contentUri, null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris that are not documents are queried as they stand for their data
            // column.
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    private static String getLegacyPath(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Asks the resolver for only the DATA column and returns its value from the first row, or null
     * when there is no cursor or no row.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // The cursor is closed on every path.
            if (cursor != null && cursor.moveToFirst()) {
                // Throws if the provider lacks the column; the catch below turns that into a null
                // result.
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            // An error reads as no path; the cursor is closed below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Doubles the sample size while halving both sides once more still meets the target. For
     * example, a 1000x800 image with 130x130 requested gives halves of 500x400: at 1 they stay
     * above 130, so the size becomes 2; 250x200 gives 4; 125x100 stops the loop, so the result is
     * 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 从sd卡上加载图片
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        // The size estimate assumes 4 bytes per pixel with integer division, so 1000x800 logs 3 M.
        Log.e(">>%", "onActivityResult: " + "未压缩之前图片的宽：" + options.outWidth + "--" + "未压缩之前图片的高：" + options.outHeight + "--" + "未压缩之前图片大小:" + options.outWidth * options.outHeight * 4 / 1024 / 1024 + "M");

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 130, 130);
        Log.e(">>%", "onActivityResult: " + "inSampleSize:" + options.inSampleSize);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // The second pass returns a bitmap scaled down by inSampleSize; the 1000x800 example
        // decodes to about 250x200.
        bitmap = BitmapFactory.decodeFile(pathName, options);
        // If decodeFile returns null, this line throws, and the catch in onActivityResult turns
        // that into the invalid-code toast.
        Log.e(">>%", "onActivityResult: " + "图片的宽：" + bitmap.getWidth() + "--" + "图片的高：" + bitmap.getHeight() + "--" + "图片大小:" + bitmap.getWidth() * bitmap.getHeight() * 4 / 1024 / 1024 + "M");

        return bitmap;
    }

    /**
     * Bitmap 转 YUV420SP(NV21)，只填充亮度(Y)平面
     */
    public byte[] bitmapToYuv(Bitmap bitmap) {
        // Builds a buffer sized width*height*3/2 and writes a luminance byte per pixel, row by
        // row, into its first width*height bytes; the rest stays zero.
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int[] argb = new int[inputWidth * inputHeight];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        int y = 0;
        for (int j = 0; j < inputHeight; j++) {
            for (int i = 0; i < inputWidth; i++) {
                // The alpha byte is ignored, so transparent pixels count by their colour channels
                // alone.
                int R = (argb[y] & 0xff0000) >> 16;
                int G = (argb[y] & 0xff00) >> 8;
                int B = argb[y] & 0x0000ff;

                // 蓝色分量按 66 的权重、红色分量按 25 的权重计算
                int Y = ((66 * B + 129 * G + 25 * R + 128) >> 8) + 16;
                int U = ((-38 * B - 74 * G + 112 * R + 128) >> 8) + 128;
                int V = ((112 * B - 94 * G - 18 * R + 128) >> 8) + 128;
                int index = j * inputWidth + i;
                // index always equals y here; the value is stored clamped to 16..255.
                yuv[index] = (byte) ((Y < 16) ? 16 : ((Y > 255) ? 255 : Y));
                y++;
            }
        }
        return yuv;
    }

    /**
     * 修复获取带有中文的二维码乱码问题
     */
    private String fixChineseEncoding(String text) {
        // canEncode is true only when every character fits in ISO-8859-1. In that case the
        // characters are turned back into their single bytes, and those bytes are read again as
        // GB2312. ASCII text comes out unchanged, text with characters outside that range is
        // returned as is, and a missing charset yields an empty string.
        Charset charset = Charset.forName("ISO-8859-1");
        CharsetEncoder encoder = charset.newEncoder();
        if (encoder.canEncode(text)) {
            try {
                text = new String(text.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                text = "";
            }
        } else {
            Log.i("1234      stringExtra", text);
        }
        return text;
    }
}
