/*
 * Shows the settings screen: onCreate sets the layout, binds the views, sets the title text and
 * shows the back button, and tapping that button closes the activity.
 */
package com.garmelix.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;

import app.util.BaseActivity;

public class Settings extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_right)
    ImageButton btnRight;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        title.setText("设置");
        // The back button is shown here in code, so its visibility in the layout file doesn't
        // matter.
        btnLeft.setVisibility(View.VISIBLE);
    }
}
