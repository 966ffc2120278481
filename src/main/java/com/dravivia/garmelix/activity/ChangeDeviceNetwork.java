/*
 * Lets the user choose how to move a device onto a different network, either by AP mode or
 * remotely. onCreate reads the Device passed in the intent, sets up the title bar and registers a
 * receiver for device-state broadcasts. The receiver copies fresh status and mode values into that
 * same Device object, and the two click handlers check those values before opening the next screen
 * or showing a toast. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.dravivia.garmelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.sth.BaseActivity;

import java.util.ArrayList;

public class ChangeDeviceNetwork extends BaseActivity {

    public static final String SHARE_RESULT_ACTION = "share_result_action";

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.change_by_ap_views_tips)
    TextView mChangeByAPTips;

    @BindView(R.id.change_by_ap_views)
    RelativeLayout mChangeByAPViews;

    /**
     * Must be present in the intent under "DEVICE_EXTRA", since onCreate and both handlers
     * dereference it without a null check.
     */
    Device mDevice;

    /**
     * Created once at field initialisation so the same instance is passed to both register and
     * unregister.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network);
        // Binding has to happen before title and btnRight are used just below.
        ButterKnife.bind(this);

        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");

        title.setText(R.string.change_network_title);

        btnRight.setVisibility(View.INVISIBLE);

        registerReceiver();

        // A getChangeNet() value of 1 hides the AP-mode option and its tips; any other value
        // leaves both visible.
        if (mDevice.getChangeNet() == 1) {
            mChangeByAPViews.setVisibility(View.GONE);
            mChangeByAPTips.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.change_by_ap_views)
    void changeNetworkByAPMode() {
        // Mode 0x06 blocks the AP flow and shows the firmware-update toast instead.
        if (mDevice.getMode() != 0x06) {
            Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
            // These extras tell AddDeviceOpenWiFi that this is a Wi-Fi change rather than a new
            // device, and which serial number and device type it applies to.
            intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, DoorbellApplication.AP_MODE_FROM_CHANGE_WIFI);
            intent.putExtra("UUID_EXTRA", mDevice.getSn());
            intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mDevice.getDeviceType());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.change_by_remote_views)
    void changeNetworkByRemoteMode() {
        // The remote flow needs both conditions: for example, mode 0x01 with status 1 fails the
        // status check and shows the busy toast.
        if (mDevice.getMode() != 0x06 && mDevice.getStatus() == 2) {
            Intent intent = new Intent(this, ChangeDeviceNetworkByRemote.class);
            intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, DoorbellApplication.AP_MODE_FROM_CHANGE_WIFI);
            intent.putExtra("UUID_EXTRA", mDevice.getSn());
            intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mDevice.getDeviceType());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }

    void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
        // Not exported, so broadcasts from other apps cannot reach this receiver.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }

    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                ArrayList<Device> list = intent.getParcelableArrayListExtra("devices");

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Device device = list.get(i);
                        // Devices are matched by serial number, and only status and mode are
                        // copied, so later clicks use the latest values; the loop stops at the
                        // first match.
                        if (device.getSn().equals(mDevice.getSn())) {
                            mDevice.setStatus(device.getStatus());
                            mDevice.setMode(device.getMode());
                            return;
                        }
                    }
                }
            }
        }
    }
}
