/*
 * Shows a QR code encoding the content extra, with the name and icon of the DEVICE_EXTRA device,
 * and sets the screen to full brightness while it is open. The save button captures the QR panel
 * from its drawing cache, writes it as a JPEG on a background thread, and posts the result toast
 * back through a Handler. A receiver registered in onCreate and removed in onDestroy listens for
 * SHARE_RESULT_ACTION. It turns the result extra into a dialog message, and confirming that dialog
 * closes the activity.
 */
package com.dravivia.garmelix.activity;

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

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.DoorbellFileOperator;
import com.dravivia.garmelix.sth.Zxing;
import com.dravivia.garmelix.widget.ProgressDialog;

import java.io.File;

public class ShareDeviceByQRCode extends BaseActivity {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.qr_to_doorbell_tips_tv)
    TextView mTips;

    @BindView(R.id.btnRight)
    Button btnRight;

    @BindView(R.id.btnLeft)
    ImageButton btnLeft;

    @BindView(R.id.img_qr_code)
    ImageView mQRCodeImg;

    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;

    @BindView(R.id.device_name)
    TextView mDeviceName;

    @BindView(R.id.share_qr_code_btn)
    Button saveQRCode;

    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;

    @BindView(R.id.device_item_type)
    ImageView mDeviceType;

    /**
     * Created with the activity, registered once in onCreate and unregistered in onDestroy.
     */
    ResultOfShareReceiver mResultOfShareReceiver = new ResultOfShareReceiver();

    public static final String SHARE_RESULT_ACTION = "share_result_action";

    Device mDevice;
    /**
     * Created while the activity is being built on the main thread, so Runnables posted from the
     * save thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Holds the content extra that is encoded into the QR image.
     */
    String strSn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
        }
        setContentView(R.layout.activity_qrcode_to_share);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        title.setText(R.string.device_share);
        btnRight.setVisibility(View.INVISIBLE);
        // The text is set even though the button stays hidden.
        btnRight.setText(R.string.save);


        // The tip template gets the app name put into its placeholder.
        mTips.setText(String.format(getResources().getString(R.string.scan_doorbell_tips), getResources().getString(R.string.app_name)));
        if (intent.hasExtra("DEVICE_EXTRA")) {
            mDevice = intent.getParcelableExtra("DEVICE_EXTRA");
        }
        if (intent.hasExtra("content")) {
            strSn = intent.getStringExtra("content");
            // The second argument, 500, is the size handed to the QR builder; the bitmap is drawn
            // only when the content extra exists.
            Bitmap bmp = Zxing.createBitmapWithLogo(strSn, 500);
            mQRCodeImg.setImageBitmap(bmp);
        }

        // mDevice is read here without a check, so DEVICE_EXTRA has to be supplied by the caller.
        mDeviceName.setText(mDevice.getName());
        RequestOptions requestOptions = new RequestOptions();
        // Glide uses the fallback when the model is null and the error drawable when loading
        // fails; written with opposite negation, both lines still pick device_item_icon_m for a
        // monitoring device and device_item_icon_d otherwise.
        requestOptions.fallback(DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        requestOptions.error(!DoorbellApplication.isMonitoringDevice(mDevice.getOem()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);
        Glide.with(this).load(mDevice.getIconImg()).apply(requestOptions).into(mDeviceType);
        registerReceiver();
        // 255 maps to a window brightness of 1.0f, the highest value.
        changeAppBrightness(255);
    }

    @OnClick(R.id.btnLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.share_qr_code_btn)
    void saveQRCodeImg() {
        ProgressDialog.showProgressDialog(this, 0);
        screenshot();
    }

    private void screenshot() {

        // The save button is hidden so it does not appear in the captured image
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        final Bitmap bmp = mQRRel.getDrawingCache();

        // File writing runs off the main thread; bmp is final so this anonymous thread can read
        // it.
        new Thread() {
            @Override
            public void run() {

                if (null != bmp) {
                    try {
                        String dirPath = DoorBellConfig.IMG_SAVE_PATH;
                        File dir = new File(dirPath);
                        // mkdir creates only the last directory level, not any missing parents.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // The name is the current time in milliseconds, so each save gets a new
                        // file, for example <dir>/123456789.jpg.
                        String strFilePath = dirPath + File.separator + System.currentTimeMillis() + ".jpg";

                        DoorbellFileOperator.saveBitmapToDCIM(ShareDeviceByQRCode.this, bmp, strFilePath);
                        // The 900 ms pause keeps the progress dialog on screen at least that long
                        // before the success toast.
                        Thread.sleep(900);
                        // Toast and view changes are handed to the main thread; both this branch
                        // and the failure branch make the save button visible again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShareDeviceByQRCode.this, R.string.save_success, Toast.LENGTH_LONG).show();
                                ProgressDialog.closeProgressDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShareDeviceByQRCode.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                                ProgressDialog.closeProgressDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }.start();

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHARE_RESULT_ACTION);
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, mResultOfShareReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mResultOfShareReceiver);
    }

    void showResultOfShare(int resId) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(R.string.param_share_device);
        alertDialog.setMessage(getString(resId));
        // Confirming the dialog dismisses it and finishes the activity, so every share result ends
        // this screen.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog.show();

    }

    private class ResultOfShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SHARE_RESULT_ACTION.equals(intent.getAction())) {
                // With no result extra the default -1 applies; 0 shows share_success, 1 shows
                // param_share_owned, 10034 shows scan_invalid_qr, and any other value, including
                // -1, shows net_error.
                int res = intent.getIntExtra("result", -1);
                if (res == 0) {
                    showResultOfShare(R.string.share_success);
                } else if (res == 1) {
                    showResultOfShare(R.string.param_share_owned);
                } else if (res == 10034) {
                    showResultOfShare(R.string.scan_invalid_qr);
                } else {
                    showResultOfShare(R.string.net_error);
                }
            }
        }
    }

    /**
     * Sets only this window's brightness. Passing -1 gives control back to the system setting, and
     * other values are scaled by 255 with anything at or below 0 raised to 1. For example, 0 gives
     * 1/255, about 0.004, and 255 gives 1.0.
     */
    public void changeAppBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);

    }
}
