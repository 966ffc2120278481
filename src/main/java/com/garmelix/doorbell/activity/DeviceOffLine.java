/*
 * Shows an offline screen for a Device passed under DEVICE_EXTRA, with a back button and a hidden
 * right button. onCreate binds the title, the right button and the toolbar, styles the header and
 * registers a receiver for the device-state action; onDestroy unregisters it.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;

public class DeviceOffLine extends BaseActivity {
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    /**
     * This is android.widget.Toolbar, and the binding casts to the same class, so my_toolbar in
     * the layout must be of that type.
     */
    @BindView(R.id.my_toolbar)
    Toolbar btnToolbar;

    Device device;
    /**
     * A single instance, so the same receiver is registered in onCreate and unregistered in
     * onDestroy.
     */
    DeviceOffLineReceiver offLineReceiver = new DeviceOffLineReceiver();
    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
            registerReceiver(offLineReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(this, offLineReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    class DeviceOffLineReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_network_offline);
        ButterKnife.bind(DeviceOffLine.this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.change_network_title);
        title.setTextColor(getResources().getColor(R.color.share_transfer_title_txt_color));
        // INVISIBLE rather than GONE, so the button still takes its space in the header.
        btnRight.setVisibility(View.INVISIBLE);
        // getDrawable on a color resource yields a drawable of that color, which gives the toolbar
        // a plain white_color background.
        btnToolbar.setBackground(getDrawable(R.color.white_color));
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerActionReceiver in onCreate; each created activity registers once and
        // unregisters once.
        unregisterReceiver(offLineReceiver);
    }
}
