/*
 * Binds the activity's annotated view fields to views under the given root and wires the back and
 * next buttons to the activity's back() and next() through debouncing click listeners. The
 * constructor looks up each view by id and throws if a required one is missing or has the wrong
 * type. It keeps the two clickable views so unbind can detach their listeners. unbind clears every
 * bound field and drops the activity reference, and a second call throws IllegalStateException.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceOpenWiFi_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    private AddDeviceOpenWiFi activity;

    /**
     * Kept only so unbind can remove this view's click listener.
     */
    private View btnLeftView;
    private View nextButtonView;

    public AddDeviceOpenWiFi_ViewBinding(AddDeviceOpenWiFi activity, View source) {
        this.activity = activity;
        // The description names both the field and the method, so the error for a missing view
        // says what needed it.
        View btnLeftLayoutView =
                Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");

        activity.btnLeft = Utils.castView(btnLeftLayoutView,
                R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = btnLeftLayoutView;
        // The debouncing listener drops a click that arrives before the previous one has been
        // reset, so a fast double tap calls back() once.
        btnLeftLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View onButtonView) {
                activity.back();
            }
        });

        activity.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'",
                TextView.class);

        activity.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'",
                TextView.class);

        View nextLayoutView =  Utils.findRequiredView(source, R.id.open_wifi_next, "field 'mNext' and method 'next'");
        activity.mNext = Utils.castView(nextLayoutView, R.id.open_wifi_next,  "field 'mNext'", Button.class);
        this.nextButtonView = nextLayoutView;
        // Debounced the same way, so a double tap does not start the next screen twice.
        nextLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View onButtonView) {
                activity.next();
            }
        });

        activity.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mDeviceImg'",
                ImageView.class);

        activity.mBatteryCamViews = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views, "field 'mBatteryCamViews'",
                RelativeLayout.class);

        activity.mBatteryCamViews2 = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_2, "field 'mBatteryCamViews2'",
                RelativeLayout.class);

        activity.mBatteryCamViews3 = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_3, "field 'mBatteryCamViews3'",
                RelativeLayout.class);

        activity.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'",
                TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AddDeviceOpenWiFi target = this.activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;

        target.btnLeft = null;
        target.title = null;
        target.tips = null;
        target.mNext = null;
        target.mDeviceImg = null;
        target.mBatteryCamViews = null;
        target.mBatteryCamViews2 = null;
        target.mBatteryCamViews3 = null;
        target.mRedDot = null;

        // Removing the listeners stops the views from holding the activity through these anonymous
        // classes after unbinding.
        this.btnLeftView.setOnClickListener(null);
        this.btnLeftView = null;
        this.nextButtonView.setOnClickListener(null);
        this.nextButtonView = null;

    }
}
