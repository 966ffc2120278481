/*
 * Binds the status text, device type image, status container and spinner of
 * DeviceSettingNewActivity from its layout. Clicks on pro_night_lam_views go to openFillLight
 * through a debouncing listener. unbind nulls those fields, removes the click listener, and may
 * run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class DeviceSettingNewActivity_ViewBinding implements Unbinder {
    private DeviceSettingNewActivity target;

    /**
     * Kept only so unbind can remove the listener; this view has no field on the activity.
     */
    private View fillLightViews;

    public DeviceSettingNewActivity_ViewBinding(DeviceSettingNewActivity target, View source) {
        this.target = target;

        target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
        target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
        target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
        target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
        View view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
        fillLightViews = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFillLight();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceSettingNewActivity target = this.target;
        // Throws on a second call, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStatusTV = null;
        target.mDeviceTypeImg = null;
        target.mStatusViews = null;
        target.mStatusProgressbar = null;

        fillLightViews.setOnClickListener(null);
        fillLightViews = null;
    }
}
