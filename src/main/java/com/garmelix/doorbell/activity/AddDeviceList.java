/*
 * Offers a list of device types to add and forwards the chosen type to AddDeviceOpenWiFi, together
 * with the device UID taken from the launching intent. It also lets the user join a shared device
 * by scanning a QR code. The scan text arrives in onActivityResult, and its "qrkey" field is
 * checked and sent to the server through bindByQrCode. The server's resultCode is then mapped to a
 * string resource that ShareResultDialog shows. deviceUid is filled in onCreate and read by every
 * device-type click handler.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PermissionUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceList extends BaseActivity {

    /**
     * key:DoorbellApplication.deviceUidKey
     */
    String deviceUid = "";

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.battery_cam_1_name)
    TextView batteryCam1Name;
    @BindView(R.id.battery_cam_2_name)
    TextView batteryCam2Name;
    @BindView(R.id.battery_cam_3_name)
    TextView batteryCam3Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this flag replaces any other system UI flags on the decor view, leaving only the
        // light status bar so status icons draw dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_list);
        ButterKnife.bind(this);

        title.setText(R.string.add_device_type);
        btnRight.setVisibility(View.GONE);
        batteryCam1Name.setText(getResources().getString(R.string.battery_camera_name) + " 1");
        batteryCam2Name.setText(getResources().getString(R.string.battery_camera_name) + " 2");
        // The third entry gets an "EXT-" prefix instead of a trailing number.
        batteryCam3Name.setText("EXT-" + getResources().getString(R.string.battery_camera_name));
        deviceUid = getIntent().getStringExtra(DoorbellApplication.deviceUidKey);
    }

    @OnClick(R.id.battery_cam_1_hearer)
    void openOpenWiFiFromBatteryCam1() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.deviceUidKey, deviceUid);
        // The integer tells the next screen which row was tapped: 1, 2 and 3 for the three battery
        // camera rows, and DoorbellApplication.addDeviceV7Action for the other-device row.
        intent.putExtra(DoorbellApplication.addDeviceType, 1);
        startActivity(intent);
    }

    @OnClick(R.id.battery_cam_2_hearer)
    void openOpenWiFiFromBatteryCam2() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.deviceUidKey, deviceUid);
        intent.putExtra(DoorbellApplication.addDeviceType, 2);
        startActivity(intent);
    }

    @OnClick(R.id.battery_cam_3_hearer)
    void openOpenWiFiFromBatteryCam3() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.deviceUidKey, deviceUid);
        intent.putExtra(DoorbellApplication.addDeviceType, 3);
        startActivity(intent);
    }

    @OnClick(R.id.add_device_other)
    void openOpenWiFiFromV7() {
        Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
        intent.putExtra(DoorbellApplication.deviceUidKey, deviceUid);
        intent.putExtra(DoorbellApplication.addDeviceType, DoorbellApplication.addDeviceV7Action);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_device_list_share_by_scan)
    void devicesAddShareByScan() {
        // Without camera permission this call only shows a hint and requests the permission, then
        // returns without starting the scan, so a later tap is needed.
        if (PermissionUtils.checker.lacksPermission(this, "android.permission.CAMERA")) {
            ToastUtils.showToast(this, R.string.scan_authority, Toast.LENGTH_LONG);
            PermissionUtils.checker.requestPermission(this, "android.permission.CAMERA");
            return;
        }
        // Uses the zxing request code so the single case in onActivityResult handles this scan
        // screen.
        startActivityForResult(new Intent(this, ScanQRCode.class), IntentIntegrator.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                String scanText = "";
                if (data != null) {
                    // ScanQRCode may return decoded text directly under photoExtraKey; otherwise
                    // the intent is parsed as a zxing result. A null data intent, such as from a
                    // cancelled scan, shows nothing.
                    if (data.hasExtra(ScanQRCode.photoExtraKey)) {
                        scanText = data.getStringExtra(ScanQRCode.photoExtraKey);
                    } else {
                        try {
                            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                            // A null result or null contents leaves scanText empty, which leads to
                            // the error toast below.
                            if (!(null == scanningResult || null == scanningResult.getContents())) {
                                scanText = scanningResult.getContents();
                            }
                        } catch (Exception e) {
                            // a failed parse is reported below as an empty result
                        }
                    }
                    if (TextUtils.isEmpty(scanText)) {
                        ToastUtils.showToast(this, R.string.error, Toast.LENGTH_LONG);
                        return;
                    }
                    DebugLog.logInfo(">>>:TAG_BASEACTIVITY:", "扫描成功,str=" + scanText);
                    try {
                        JSONObject jsonObject = new JSONObject(scanText);
                        // Valid JSON without "qrkey" is ignored silently; text that is not JSON
                        // at all shows the invalid QR toast.
                        if (jsonObject.has("qrkey")) {
                            final String qrKey = jsonObject.getString("qrkey");
                            // Keys that are empty or longer than 64 characters are rejected before
                            // any server call; a 65-character key, for example, only shows the
                            // invalid QR toast.
                            if (TextUtils.isEmpty(qrKey) || qrKey.length() > 64) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(AddDeviceList.this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                                    }
                                });
                            } else {
                                requestShare(qrKey);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                    }
                }
                break;
        }
    }

    /**
     * Sends the scanned key to the server with onShareResponse as the callback. That callback
     * switches to the UI thread itself, so it works whichever thread it is called on.
     */
    private void requestShare(String qrcode) {
        ServerApi.Companion.getInstance().bindByQrCode(
                this,
                qrcode,
                this::onShareResponse
        );
    }

    /**
     * resultCode is the request outcome, and the body's own "resultCode" is read only when it is
     * 0. Any other outcome, a JSONException or an unlisted server code keeps net_error. For
     * example, a body {"resultCode":10031} shows param_share_owned.
     */
    private void onShareResponse(int resultCode, Object response) {
        runOnUiThread(() -> {
            int resultId = R.string.net_error;
            if (resultCode == 0) {
                try {
                    JSONObject object = (JSONObject) response;
                    int code = object.getInt("resultCode");
                    if (code == 0) {
                        resultId = R.string.share_success;
                        // Tells receivers registered for this action string that the device list
                        // has changed.
                        sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
                    } else if (code == 10006) {
                        // This branch returns before showResult, so no dialog appears and the
                        // relogin broadcast is the only effect.
                        Intent intent = new Intent().setAction("TO_RELOGIN_ACTION");
                        sendBroadcast(intent);
                        return;
                    } else if (code == 10031) {
                        resultId = R.string.param_share_owned;
                    } else if (code == 10082) {
                        resultId = R.string.scan_invalid_qr;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Called for every response except a relogin, so exactly one dialog appears otherwise.
            showResult(resultId);
        });
    }

    /**
     * Posts the dialog as a runnable. Its OK button finishes this activity only when resId is
     * share_success.
     */
    private void showResult(final int resId) {
        runOnUiThread(new ShareResultDialog(this, resId));
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

}
