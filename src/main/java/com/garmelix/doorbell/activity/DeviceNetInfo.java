/*
 * Shows the network options for one Device read from the DEVICE_EXTRA intent extra, and lets its
 * owner start the Wi-Fi change flow. onCreate binds the views, sets the title, reads the device
 * and registers a receiver for the device-deleted broadcast; onDestroy unregisters it. When a
 * deletion names this device's serial, the screen closes, first through a dialog if it is the top
 * activity.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.List;

public class DeviceNetInfo extends BaseActivity {
    @BindView(R.id.activity_title)
    TextView mTitle;

    Device device;
    /**
     * A single instance, so onDestroy unregisters exactly what onCreate registered.
     */
    DeviceNetInfoReceiver netInfoReceiver = new DeviceNetInfoReceiver();

    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only deletion is watched here; no ownership broadcast is registered, so isOwner keeps
        // the value read from the intent.
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
            registerReceiver(netInfoReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(this, netInfoReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @OnClick({R.id.btn_left})
    void back() {
        finish();
    }

    @OnClick(R.id.net_info_wifi_change_views)
    void changeNetWork() {
        // Only the owner may change the device's Wi-Fi; others get param_no_modify.
        if (device.isOwner()) {
            Intent intent = new Intent(DeviceNetInfo.this, AddDeviceOpenWiFi.class);
            // AddDeviceOpenWiFi receives the apModeFromChangeWifi value under apModeKey and the
            // serial alone, not the whole Device.
            intent.putExtra(DoorbellApplication.apModeKey, DoorbellApplication.apModeFromChangeWifi);
            intent.putExtra("UUID_EXTRA", device.getSn());
            startActivity(intent);
        }
        else {
            ToastUtils.showToastById(DeviceNetInfo.this, R.string.param_no_modify, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.net_info_wifi_speed_views)
    void testSpeed() {

    }

    @OnClick(R.id.net_info_wifi_check_views)
    void check() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_net_info);
        ButterKnife.bind(DeviceNetInfo.this);
        mTitle.setText(R.string.device_net);
        // This must be set before registerActionReceiver, because onReceive dereferences device.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netInfoReceiver);
    }

    private class DeviceNetInfoReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){
                String udid = intent.getStringExtra("udid");
                // A broadcast without a udid extra makes equals return false and is ignored.
                if(device.getSn().equals(udid)){
                    ActivityStack activity = ActivityStack.getInstance();
                    Activity topActivity = activity.getTopActivity();
                    if(topActivity != null && topActivity instanceof DeviceNetInfo){
                        AlertDialog dialog = new AlertDialog.Builder(DeviceNetInfo.this).create();
                        String deviceName = "";
                        List<Device> deviceList = DoorbellApplication.deviceList;
                        if(deviceList != null && deviceList.size() >0) {
                            Device udidDevice = new Device();
                            udidDevice.setSn(udid);
                            // The probe holds only the serial, so a match depends on Device.equals
                            // comparing serials; otherwise deviceName stays empty.
                            int index = deviceList.indexOf(udidDevice);
                            if(index >= 0){
                                Device device = deviceList.get(index);
                                deviceName = device.getName();
                            }
                        }

                        // The title is the dev_manager_remove text with the name appended
                        // directly, or the prefix alone when no entry matched.
                        dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
                        dialog.setButton( DialogInterface.BUTTON_POSITIVE,getString(R.string.OK), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    else{
                        // When another activity is on top, the screen finishes without a dialog,
                        // so it is gone before the user can come back to it.
                        finish();
                    }
                }
            }
        }
    }
}
