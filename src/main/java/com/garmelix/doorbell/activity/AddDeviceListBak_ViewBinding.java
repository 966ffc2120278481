/*
 * Wires AddDeviceListBak's annotated fields and click methods to views in its content layout, in
 * the form that ButterKnife.bind uses. The constructor looks up each view by id, failing with a
 * descriptive error through Utils when one is absent, assigns the target's fields and attaches
 * debouncing click listeners that call the target's methods. It keeps each clickable view so
 * unbind can detach its listener. unbind nulls every bound field and can run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceListBak_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private AddDeviceListBak target;

    /**
     * Held only so unbind can remove their listeners. sportLayoutView and shareByScanView have no
     * matching field on the activity.
     */
    private View btnLeftView;
    private View deviceTypeLayout1View;
    private View deviceTypeLayout2View;
    private View sportLayoutView;
    private View shareByScanView;

    public AddDeviceListBak_ViewBinding(AddDeviceListBak target, View source) {
        this.target = target;

        View view;
        // btn_left needs both a field and a click listener, so it is looked up once and then cast,
        // instead of using findRequiredViewAsType.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'rightBtn'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a
        // double tap calls rightBtn only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightBtn();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'myToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.device_type_layout1, "field 'deviceTypeLayout1' and method 'choochDoorBell'");
        target.deviceTypeLayout1 = Utils.castView(view, R.id.device_type_layout1, "field 'deviceTypeLayout1'", RelativeLayout.class);
        deviceTypeLayout1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choochDoorBell();
            }
        });
        view = Utils.findRequiredView(source, R.id.device_type_layout2, "field 'deviceTypeLayout2' and method 'choochMonitor'");
        target.deviceTypeLayout2 = Utils.castView(view, R.id.device_type_layout2, "field 'deviceTypeLayout2'", RelativeLayout.class);
        deviceTypeLayout2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choochMonitor();
            }
        });
        target.deviceRectangleImg1 = Utils.findRequiredViewAsType(source, R.id.device_rectangle_img1, "field 'deviceRectangleImg1'", ImageView.class);
        target.deviceRectangleImg2 = Utils.findRequiredViewAsType(source, R.id.device_rectangle_img2, "field 'deviceRectangleImg2'", ImageView.class);
        target.deviceDoorbell = Utils.findRequiredViewAsType(source, R.id.device_type_img1, "field 'deviceDoorbell'", ImageView.class);
        target.deviceMonitor = Utils.findRequiredViewAsType(source, R.id.device_type_img2, "field 'deviceMonitor'", ImageView.class);
        target.deviceSportDV = Utils.findRequiredViewAsType(source, R.id.device_type_img3, "field 'deviceSportDV'", ImageView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
        // device_type_layout3 has only a click binding, so the error text names just the method.
        view = Utils.findRequiredView(source, R.id.device_type_layout3, "method 'choochSportDV'");
        sportLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choochSportDV();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_device_by_share, "method 'devicesAddShareByScan'");
        shareByScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.devicesAddShareByScan();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceListBak target = this.target;
        // A second unbind throws, because target is set to null on the next line.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnLeft = null;
        target.title = null;
        target.btnRight = null;
        target.myToolbar = null;
        target.deviceTypeLayout1 = null;
        target.deviceTypeLayout2 = null;
        target.deviceRectangleImg1 = null;
        target.deviceRectangleImg2 = null;
        target.deviceDoorbell = null;
        target.deviceMonitor = null;
        target.deviceSportDV = null;
        target.gridView = null;

        // Detaching each listener stops the views from calling back into the released activity.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        deviceTypeLayout1View.setOnClickListener(null);
        deviceTypeLayout1View = null;
        deviceTypeLayout2View.setOnClickListener(null);
        deviceTypeLayout2View = null;
        sportLayoutView.setOnClickListener(null);
        sportLayoutView = null;
        shareByScanView.setOnClickListener(null);
        shareByScanView = null;
    }
}
