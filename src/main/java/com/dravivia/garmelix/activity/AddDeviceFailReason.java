/*
 * Shows why adding a device may have failed, with a title-bar back button and a try-again button.
 * tryAgain asks ActManager to finish four earlier Wi‑Fi setup screens by class and then finishes
 * itself, while back only closes this screen.
 */
package com.dravivia.garmelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;

public class AddDeviceFailReason extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.title)
    TextView title;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void tryAgain() {
        ActManager.getActManager().finishActivity(AddDeviceConnectWiFi.class);
        ActManager.getActManager().finishActivity(AddDeviceOpenWiFi.class);
        ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
        ActManager.getActManager().finishActivity(AddDeviceInputWiFiInfo.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons on this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_fail_reason);
        ButterKnife.bind(this);
        title.setText(R.string.add_device_fail_reason);
    }
}
