/*
 * Screen that offers two ways to change a doorbell's Wi-Fi network: a local AP-mode flow and a
 * remote flow. onCreate reads the Device from the launching intent and registers a receiver for
 * the app's device-state broadcast, which keeps that object's status and mode current until
 * onDestroy unregisters it. Each click handler checks those live values before it starts
 * AddDeviceOpenWiFi or ChangeDeviceNetworkByRemote with the device's serial and type; otherwise it
 * shows a toast. A device whose changeNet is 1 is offered only the remote flow.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;

public class ChangeDeviceNetwork extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;

    /**
     * Comes from the DEVICE_EXTRA parcelable in onCreate; the receiver changes its status and mode
     * in place, and both click handlers read it.
     */
    Device device;
    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
    @BindView(R.id.change_by_ap_views)
    RelativeLayout mChangeByAPViews;
    @BindView(R.id.change_by_ap_views_tips)
    TextView mChangeByAPTips;

    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        // RECEIVER_NOT_EXPORTED takes effect from API 33, and ContextCompat does the same below it;
        // both limit delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, deviceStatusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.change_by_ap_views)
    void changeNetworkByAPMode() {
        // Any mode other than 6 opens the AP-mode flow, marked as coming from a Wi-Fi change. Mode
        // 6 shows the firmware_update_tips toast instead.
        if (device.getMode() != 6) {
            Intent intent = new Intent(ChangeDeviceNetwork.this, AddDeviceOpenWiFi.class);
            intent.putExtra(DoorbellApplication.apModeKey, DoorbellApplication.apModeFromChangeWifi);
            intent.putExtra("UUID_EXTRA", device.getSn());
            intent.putExtra(DoorbellApplication.addDeviceType, device.getDeviceType());
            startActivity(intent);
        } else {
            ToastUtils.showToastById(ChangeDeviceNetwork.this, R.string.firmware_update_tips, Toast.LENGTH_LONG);
        }

    }

    @OnClick(R.id.change_by_remote_ap_views)
    void changeNetworkByRemoteMode() {
        // The remote flow needs both a mode other than 6 and status 2. Both values may have been
        // refreshed by the receiver since the screen opened; any other combination shows
        // device_busy.
        if (device.getMode() != 6 && device.getStatus() == 2) {
            Intent intent = new Intent(ChangeDeviceNetwork.this, ChangeDeviceNetworkByRemote.class);
            intent.putExtra(DoorbellApplication.apModeKey, DoorbellApplication.apModeFromChangeWifi);
            intent.putExtra("UUID_EXTRA", device.getSn());
            intent.putExtra(DoorbellApplication.addDeviceType, device.getDeviceType());
            startActivity(intent);
        } else {
            ToastUtils.showToastById(ChangeDeviceNetwork.this, R.string.device_busy, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.change_network_title);
        btnRight.setVisibility(View.INVISIBLE);
        registerActionReceiver();
        // With changeNet equal to 1, both the AP-mode option and its tip are hidden, so only the
        // remote option can be tapped.
        if(device.getChangeNet() == 1) {
            mChangeByAPViews.setVisibility(View.GONE);
            mChangeByAPTips.setVisibility(View.GONE);
        }
    }

    class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds this screen's device in the broadcast list by serial number and copies over
            // only its status and mode, stopping at the first match. A null or empty list, or a
            // list without this serial, leaves the device unchanged.
            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> list = intent.getParcelableArrayListExtra("devices");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Device temp = list.get(i);
                        if (temp.getSn().equals(device.getSn())) {
                            device.setStatus(temp.getStatus());
                            device.setMode(temp.getMode());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the screen is gone.
        unregisterReceiver(deviceStatusReceiver);
    }
}
