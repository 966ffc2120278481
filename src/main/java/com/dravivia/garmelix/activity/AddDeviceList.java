/*
 * Lets the user pick a device type to add, or add a shared device by scanning a QR code. Each
 * device-type tap starts AddDeviceOpenWiFi with that entry's ADD_DEVICE_TYPE and forwards the
 * AP_MODE_FROM_TYPE value this screen received in onCreate. The scan path starts ScanQRCode for a
 * result. onActivityResult pulls a JSON payload out of that result and hands its qrkey to
 * addDeviceFromScanQRCode, which sends it through RequestManager and maps the server's resultCode
 * to a tip dialog. A successful share broadcasts TO_UPDATE_DEVICES_LIST and closes this screen
 * once the dialog is confirmed.
 */
package com.dravivia.garmelix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PermissionUtil;
import com.dravivia.onlinehelp.net.RequestManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceList extends BaseActivity {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.battery_cam_1_name)
    TextView batteryCam1Name;

    @BindView(R.id.battery_cam_2_name)
    TextView batteryCam2Name;

    @BindView(R.id.battery_cam_3_name)
    TextView batteryCam3Name;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.btn_right)
    Button btnRight;

    /**
     * Tapping the left button only closes this screen; nothing else is started or returned.
     */
    @OnClick(R.id.btn_left)
    void rightBtn() {
        finish();
    }

    /**
     * Holds the AP_MODE_FROM_TYPE value read in onCreate and forwarded unchanged to
     * AddDeviceOpenWiFi. It starts as an empty string but becomes null if the launching intent
     * carried no such extra.
     */
    String from_type = "";

    @OnClick(R.id.device_7_edin)
    void openOpenWiFiFromV7() {
        Intent intent = new Intent(AddDeviceList.this, AddDeviceOpenWiFi.class);

        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type);
        // The V7 entry passes the DoorbellApplication.ADD_DEVICE_V7 constant, while the three
        // battery camera entries below pass the literal types 1, 2 and 3.
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, DoorbellApplication.ADD_DEVICE_V7);
        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/

        startActivity(intent);
    }

    @OnClick(R.id.device_battery_camera_1)
    void openOpenWiFiFromBatteryCam1() {
        Intent intent = new Intent(AddDeviceList.this, AddDeviceOpenWiFi.class);

        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, 1);
        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/

        startActivity(intent);
    }

    @OnClick(R.id.device_battery_camera_2)
    void openOpenWiFiFromBatteryCam2() {
        Intent intent = new Intent(AddDeviceList.this, AddDeviceOpenWiFi.class);

        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, 2);
        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/

        startActivity(intent);
    }

    @OnClick(R.id.device_battery_camera_3)
    void openOpenWiFiFromBatteryCam3() {
        Intent intent = new Intent(AddDeviceList.this, AddDeviceOpenWiFi.class);

        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, from_type);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, 3);
        /*********************** 启动AddDeviceOpenWiFi传值 ***********************/

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons; setSystemUiVisibility replaces the decor view's whole
        // flag set instead of adding this flag to it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_list);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout, and title and btnRight are used right after.
        ButterKnife.bind(this);

        title.setText(R.string.add_device_type);
        btnRight.setVisibility(View.GONE);

        batteryCam1Name.setText(getResources().getString(R.string.battery_camera_name)+" 1");
        batteryCam2Name.setText(getResources().getString(R.string.battery_camera_name)+" 2");
        // The third camera's label gets an "EXT-" prefix instead of a number suffix, so it reads
        // "EXT-" followed by the localized camera name.
        batteryCam3Name.setText("EXT-"+getResources().getString(R.string.battery_camera_name));

        /*** 要知道是从哪个界面跳转到AddDeviceOpenWiFi界面的 ***/
        from_type = getIntent().getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
    }

    @OnClick(R.id.share_by_scan)
    void devicesAddShareByScan() {
        // When the camera check returns true, a toast explains the need, the permission is
        // requested and the scanner is not started, so the user must tap again afterwards.
        if (PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.CAMERA)){
            Toast.makeText(this,R.string.scan_authority,Toast.LENGTH_LONG).show();
            PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.CAMERA);
            return;
        }
        Intent intent = new Intent(this, ScanQRCode.class);
        // IntentIntegrator.REQUEST_CODE is the value onActivityResult checks to recognize the
        // reply from ScanQRCode.
        startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            String str = "";
            // A null data intent returns with no message at all, while non-null data that yields
            // no content shows the error toast.
            if (null != data) {
                // Two result shapes are accepted: a string extra under
                // ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA, or a result parsed by IntentIntegrator. Any
                // parse exception is swallowed and leaves str empty.
                if (data.hasExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA)) {
                    str = data.getStringExtra(ScanQRCode.REQ_CODE_FOR_PHOTO_EXTRA);
                } else {
                    try {
                        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        if (scanResult != null) {
                            str = scanResult.getContents();
                        }
                    } catch (Exception e) {
                    }
                }
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    LogUtil.i(">>>:TAG_BASEACTIVITY:", "扫描成功,str=" + str);
                    try {
                        // The payload must be a JSON object; text that is not JSON shows the
                        // invalid QR toast. An object without a "qrkey" field shows nothing.
                        JSONObject jo = new JSONObject(str);
                        String qrKey = "";
                        if (jo.has("qrkey")) {
                            qrKey = jo.getString("qrkey");
                            // A qrkey is accepted only if it is non-empty and at most 64
                            // characters; for example, a 65-character key shows the invalid QR
                            // toast and sends no request.
                            if(!TextUtils.isEmpty(qrKey) && qrKey.length() <= 64)
                                addDeviceFromScanQRCode(qrKey);
                            else
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddDeviceList.this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show();
                                    }
                                });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void addDeviceFromScanQRCode(String qrKey) {
        // The callback body is posted with runOnUiThread, so the broadcasts and the dialog are
        // handled on the UI thread.
        RequestManager.Companion.getInstance().addDeviceFromScanQRCode(this, qrKey, (code, response) -> runOnUiThread(() -> {
            // This default text stays for a failed request (code not 0), a malformed response, and
            // any resultCode not listed below.
            int strID = R.string.net_error;
            if (code == 0) {
                try {
                    // The response is cast to JSONObject; a missing resultCode throws
                    // JSONException, which is caught below and keeps net_error. For example,
                    // {"resultCode":10031} shows param_share_owned.
                    int resultCode = ((JSONObject) response).getInt("resultCode");
                    if (resultCode == 0) {
                        strID = R.string.share_success;
                        sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
                        strID = R.string.share_success;
                    } else if (resultCode == 10006) {
                        // 10006 triggers a broadcast asking the app to log in again, and no
                        // dialog is shown.
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                        return;
                    } else if (resultCode == 10031) {
                        strID = R.string.param_share_owned;
                    } else if (resultCode == 10082) {
                        strID = R.string.scan_invalid_qr;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showDialogForTips(strID);
        }));
    }

    /**
     * runOnUiThread runs the body at once when already on the UI thread, as it is when called from
     * addDeviceFromScanQRCode, and posts it from any other thread.
     */
    private void showDialogForTips(final int strID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(AddDeviceList.this).create();
                alertDialog.setTitle(strID);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // Only the share_success dialog closes the activity on OK; every other tip
                        // leaves the user on this list to try again.
                        if(R.string.share_success == strID)//分享成功后退出当前界面
                            finish();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
