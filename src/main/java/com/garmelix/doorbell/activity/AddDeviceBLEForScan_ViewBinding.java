/*
 * Connects AddDeviceBLEForScan's annotated fields and click methods to its layout: each view is
 * looked up by id, and a missing view or wrong type makes the lookup fail when the binding is
 * created. The buttons get debounced listeners that call next, scanBlutooth and back on the
 * activity. The binding keeps the clickable views so unbind can detach their listeners and clear
 * the activity's fields, and it allows only one unbind.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceBLEForScan_ViewBinding implements Unbinder {
    private AddDeviceBLEForScan target;
    /**
     * Kept only so unbind can remove the listeners attached in the constructor.
     */
    private View nextView;
    private View scanView;
    private View backView;

    public AddDeviceBLEForScan_ViewBinding(final AddDeviceBLEForScan target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        target.mBleImg = Utils.findRequiredViewAsType(source, R.id.ble_to_doorbell_img, "field 'mBleImg'", ImageView.class);
        target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTVProgress'", TextView.class);
        view = Utils.findRequiredView(source, R.id.open_wifi_next, "field 'openWifiNext' and method 'next'");
        target.openWifiNext = Utils.castView(view, R.id.open_wifi_next, "field 'openWifiNext'", Button.class);
        nextView = view;
        // Debounced, so a rapid second tap is dropped instead of starting the next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        // The rescan button is bound both to the field openWifiScane and to the method
        // scanBlutooth.
        view = Utils.findRequiredView(source, R.id.open_wifi_scan, "field 'openWifiScane' and method 'scanBlutooth'");
        target.openWifiScane = Utils.castView(view, R.id.open_wifi_scan, "field 'openWifiScane'", Button.class);
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scanBlutooth();
            }
        });
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'myToolbar'", Toolbar.class);
        target.bleTips = Utils.findRequiredViewAsType(source, R.id.ble_to_doorbell_tips_tv, "field 'bleTips'", TextView.class);

        // The back button has no field; it is found only to attach the listener that calls back.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceBLEForScan target = this.target;
        // Clearing target first makes any second unbind call fail here instead of touching nulled
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.btnRight = null;
        target.mBleImg = null;
        target.mTVProgress = null;
        target.openWifiNext = null;
        target.openWifiScane = null;
        target.myToolbar = null;
        target.bleTips = null;

        // Detaching the listeners stops them from calling into the activity after the bindings are
        // cleared.
        nextView.setOnClickListener(null);
        nextView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
