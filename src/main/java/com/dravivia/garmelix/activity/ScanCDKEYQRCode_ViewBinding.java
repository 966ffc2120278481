/*
 * Binds the ScanCDKEYQRCode activity's views and click handlers by resource id. It finds the
 * light-switch button, the DecoratedBarcodeView and the tips text, storing them in the activity's
 * fields. It attaches debouncing click listeners that call swichLight, selectPhoto and closed.
 * unbind can be called once; it clears those fields and detaches the three listeners.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanCDKEYQRCode_ViewBinding implements Unbinder {

    /**
     * Activity being bound. Null after unbind, which is how a repeated unbind is detected.
     */
    private ScanCDKEYQRCode target;

    /**
     * These three views carry click listeners, kept so unbind can remove them. Two of them are not
     * stored on the activity at all.
     */
    private View swichLightView;
    private View selectPhotoView;
    private View closedView;

    public ScanCDKEYQRCode_ViewBinding(ScanCDKEYQRCode target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScanCDKEYQRCode_ViewBinding(final ScanCDKEYQRCode target, View source) {
        this.target = target;

        // btn_switch fills the swichLight field and also triggers swichLight() on click. The
        // message names both in case the lookup fails.
        View view = Utils.findRequiredView(source, R.id.btn_switch, "field 'swichLight' and method 'swichLight'");
        target.swichLight = Utils.castView(view, R.id.btn_switch, "field 'swichLight'", ImageButton.class);
        swichLightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.swichLight();
            }
        });

        // A required lookup: binding fails right away if dbv_custom is missing or is not a
        // DecoratedBarcodeView.
        target.mDBV = Utils.findRequiredViewAsType(source, R.id.dbv_custom, "field 'mDBV'", DecoratedBarcodeView.class);

        target.mTips = Utils.findRequiredViewAsType(source, R.id.scale_view_tips, "field 'mTips'", TextView.class);

        // btn_switch_photo and scan_qr_title_closed below are method-only bindings, so the
        // activity gets no field for them.
        view = Utils.findRequiredView(source, R.id.btn_switch_photo, "method 'selectPhoto'");
        selectPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectPhoto();
            }
        });

        // If scan_qr_title_closed is missing from the layout, binding fails here.
        view = Utils.findRequiredView(source, R.id.scan_qr_title_closed, "method 'closed'");


        closedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closed();
            }
        });

    }

    @Override
    public void unbind() {
        // Reads and clears the target first. A second unbind throws "Bindings already cleared."
        // and touches nothing.
        ScanCDKEYQRCode target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swichLight = null;
        target.mDBV = null;

        target.mTips = null;


        // Detaching listeners stops late or queued clicks from calling into the activity after its
        // fields are cleared.
        swichLightView.setOnClickListener(null);
        swichLightView = null;

        selectPhotoView.setOnClickListener(null);
        selectPhotoView = null;

        closedView.setOnClickListener(null);
        closedView = null;

    }
}
