/*
 * Connects AddDeviceInputWiFiInfoForScanForTest to its layout. The constructor finds each required
 * view by id, casts it into the activity's fields and attaches debounced listeners that call
 * back(), next(), setInputType() and rightBtn(). The four clicked views are kept so unbind() can
 * remove their listeners. unbind() also nulls the activity's view fields and may run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceInputWiFiInfoForScanForTest_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind() uses it to detect a second call.
     */
    private AddDeviceInputWiFiInfoForScanForTest target;

    /**
     * Held only so unbind() can take the click listeners off these views.
     */
    private View backView;
    private View nextView;
    private View pswToggleView;
    private View rightView;

    public AddDeviceInputWiFiInfoForScanForTest_ViewBinding(final AddDeviceInputWiFiInfoForScanForTest target, View source) {
        this.target = target;

        View view;
        // A missing id makes findRequiredView fail with this description, so the layout must
        // contain every view named here.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        backView = view;
        // A debounced listener ignores rapid repeat taps, so a quick double tap on a button does
        // not run its method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_tv, "field 'mDeviceNameTV'", TextView.class);
        target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
        target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
        target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_et, "field 'mDeviceNameEt'", EditText.class);
        target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiNameEt'", EditText.class);
        target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPswEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
        target.mNext = Utils.castView(view, R.id.input_wifi_next, "field 'mNext'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
        target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
        // The show-password button is bound only for its click; the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "method 'setInputType'");
        pswToggleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setInputType();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rightBtn();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceInputWiFiInfoForScanForTest target = this.target;
        // target is cleared first, so a second unbind() throws instead of touching fields that are
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnLeft = null;
        target.title = null;
        target.mDeviceNameTV = null;
        target.mWiFiNameTV = null;
        target.mWiFiPswTV = null;
        target.mDeviceNameEt = null;
        target.mWiFiNameEt = null;
        target.mWiFiPswEt = null;
        target.mNext = null;
        target.mSettingViews = null;
        target.mWiFiTitle = null;

        // Removing the listeners stops the views from holding the activity once it is unbound.
        backView.setOnClickListener(null);
        backView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        pswToggleView.setOnClickListener(null);
        pswToggleView = null;
        rightView.setOnClickListener(null);
        rightView = null;
    }
}
