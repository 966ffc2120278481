/*
 * Shows a QR code built from the "content" extra together with the shared device's name and icon,
 * and keeps the screen at full brightness while it is displayed. A receiver registered in onCreate
 * listens for "share_result_action" broadcasts and turns the reported result code into a dialog
 * whose OK button closes the activity. The save button snapshots the QR layout through its drawing
 * cache and writes it to the media folder on a worker thread. The outcome is posted back to the UI
 * thread through the shared handler, which also restores the hidden save controls.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.BaseActivity;
import app.util.MediaFileUtils;
import app.util.QRCodeEncoder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;

public class ShareDeviceByQRCode extends BaseActivity {

    @BindView(R.id.qr_to_doorbell_img)
    ImageView mQRCodeImg;

    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;

    @BindView(R.id.qr_to_doorbell_name)
    TextView mDeviceName;

    @BindView(R.id.device_item_type)
    ImageView mDeviceType;

    @BindView(R.id.qr_to_doorbell_tips_tv)
    TextView mTips;

    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;

    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    /**
     * Filled from the "DEVICE_EXTRA" parcelable in onCreate; its name, oem and icon URL feed the
     * header views.
     */
    Device device;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it from
     * the save thread run on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Stays empty, and no QR bitmap is set, when the launching intent carries no "content" extra.
     */
    String qrContent = "";

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy; that
     * pairing must be kept, or unregisterReceiver will be handed a receiver that was never
     * registered.
     */
    ShareResultReceiver resultReceiver = new ShareResultReceiver();

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("share_result_action");
        // From API 33 the receiver is registered with the not-exported flag; older releases get
        // the same through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        } else {

            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        }
    }

    /**
     * Maps the integer "result" extra to a message: 0 gives share_success, 1 gives
     * param_share_owned, 10034 gives scan_invalid_qr, and anything else gives net_error.
     */
    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("share_result_action".equals(action)) {
                // A broadcast without a "result" extra reads as -1 and so falls through to the
                // net_error dialog.
                int share = intent.getIntExtra("result", -1);
                if (share == 0) {
                   showResultDialog(R.string.share_success);
                } else if (share == 1) {
                    showResultDialog(R.string.param_share_owned);
                } else if (share == 10034) {
                    showResultDialog(R.string.scan_invalid_qr);
                } else {
                    showResultDialog(R.string.net_error);
                }
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_share);
        ButterKnife.bind(this);
        title.setText(R.string.device_share);

        btnRight.setVisibility(View.INVISIBLE);
        btnRight.setText(R.string.save);

        Intent intent = this.getIntent();
        // The tips string is treated as a format pattern and receives the app name as its
        // argument; the StringFormatInvalid suppression on onCreate covers this call.
        mTips.setText(String.format(getResources().getString(R.string.scan_doorbell_tips), getResources().getString(R.string.app_name)));

        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
        }
        if (intent.hasExtra("content")) {
            qrContent = intent.getStringExtra("content");
            // The QR bitmap is generated at size 500 from whatever text the caller passed, so the
            // scanner on the other side must understand that payload.
            Bitmap bitmap = QRCodeEncoder.createQrCode(qrContent, 500);
            mQRCodeImg.setImageBitmap(bitmap);
        }

        mDeviceName.setText(device.getName());

        // Both option calls below always receive the same id: device_item_icon_m when
        // containsArgusAstroBoston matches the device's oem, and device_item_icon_d otherwise.
        com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(DoorbellApplication.containsArgusAstroBoston(device.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        requestOptions.error(!DoorbellApplication.containsArgusAstroBoston(device.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);
        com.bumptech.glide.Glide.with(this).load(device.getIconImg()).apply(requestOptions).into(mDeviceType);
        registerActionReceiver();
        // 255 maps to a screenBrightness of 255 / 255F = 1.0, the brightest window setting, which
        // lasts while this window is shown.
        setBrightness(255);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.share_qr_code_btn)
    void saveQRCodeImg() {
        // The progress dialog opened here is dismissed only by one of the runnables that
        // saveQRCodeToFile posts.
        ProgressDialogs.show(ShareDeviceByQRCode.this, 0);
        saveQRCodeToFile();
    }

    private void saveQRCodeToFile() {
        // The drawing cache must be enabled and built before getDrawingCache returns the layout's
        // bitmap; the save button and its label are hidden until the worker thread reports back.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap finalBitmap = mQRRel.getDrawingCache();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // With a null snapshot nothing is posted, so the progress dialog and the hidden
                // controls are left as they are.
                if (finalBitmap != null) {
                    try {
                        String fileDir = ApiUrls.mediaDir;
                        File file = new File(fileDir);
                        // mkdir creates only the last directory level, so the parent of
                        // garmelixMediaDir has to exist already.
                        if (!file.exists()) {
                            file.mkdir();
                        }

                        // The file is named by the current millisecond time, so each save writes a
                        // new JPEG instead of replacing the previous one.
                        String filePath = fileDir + File.separator + System.currentTimeMillis() + ".jpg";
                        MediaFileUtils.saveBitmap(ShareDeviceByQRCode.this, finalBitmap, filePath);
                        // Keeps the progress dialog up for at least 900 ms after writing, before
                        // the success toast appears.
                        Thread.sleep(900);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastById(ShareDeviceByQRCode.this, R.string.save_success, Toast.LENGTH_LONG);
                                ProgressDialogs.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from creating the folder, saving the bitmap or the sleep
                        // ends here; both paths dismiss the dialog and show the controls again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastById(ShareDeviceByQRCode.this, R.string.save_failed, Toast.LENGTH_LONG);
                                ProgressDialogs.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * -1 hands brightness back to the system setting; any other value is divided by 255, with 0 or
     * below first raised to 1, so 1 gives about 0.004, 128 about 0.502 and 255 gives 1.0.
     */
    public void setBrightness(int brightness) {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        if (brightness == -1) {
            // 如果设置成-1 则是自动调整的
            localLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            localLayoutParams.screenBrightness = brightness / 255F;
        }
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * The parameter is a string resource shown as the message, not the title; pressing OK
     * dismisses the dialog and finishes the activity.
     */
    void showResultDialog(int title) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.param_share_device);
        dialog.setMessage(getString(title));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                ShareDeviceByQRCode.this.finish();
            }
        });
        dialog.show();
    }
}
