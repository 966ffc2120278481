/*
 * Shows a screen after adding a device has failed, with a back button that simply closes it and a
 * retry button. Retry asks ActivityStack to finish the four Wi-Fi setup screen classes and then
 * closes this screen, so none of those steps remains under it.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;

public class AddDeviceFailReason extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void tryAgain() {
        // The setup screens are finished first so that closing this screen does not reveal one of
        // them underneath.
        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceConnectWiFi.class);
        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class );
        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfo.class);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_add_device_fail_reason);


        ButterKnife.bind(this);
        title.setText(R.string.add_device_fail_reason);
    }
}
