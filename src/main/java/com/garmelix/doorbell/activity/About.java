/*
 * Shows the About screen: onCreate styles the status bar, inflates the layout, binds views through
 * ButterKnife and fills in the version name and title. The two legal-text handlers open
 * UserAgreementActivity under the same extra key and differ only in its value. The back button
 * just finishes the activity.
 */
package com.garmelix.doorbell.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;

import app.util.BaseActivity;

public class About extends BaseActivity{
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.about_version)
    TextView mVersion;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.privacy_policy)
    void privacyPolicy() {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        // Value 1 under userAgreementType is all that sets this request apart from userAgreement,
        // which sends 0.
        intent.putExtra(DoorbellApplication.userAgreementType, 1);
        startActivity(intent);
    }

    @OnClick(R.id.user_agreement)
    void userAgreement() {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(DoorbellApplication.userAgreementType, 0);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // setSystemUiVisibility replaces the whole flag set, so the light status bar flag (dark
        // icons) is the only one left on.
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from Lollipop on, hence the version check.
            getWindow().setStatusBarColor(getResources().getColor(R.color.white_color));
        }
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, or the annotated fields stay null and the setText
        // calls below fail.
        ButterKnife.bind(this);
        String version = DoorbellApplication.mCurrentAPKVersionName;
        mVersion.setText(version);
        title.setText(R.string.left_about);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
    }
}
