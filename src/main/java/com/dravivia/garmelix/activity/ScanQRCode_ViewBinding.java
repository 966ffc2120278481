/*
 * Binds the ScanQRCode activity's views and clicks, using the same resource ids and field names as
 * the ScanCDKEYQRCode binding. It stores the light-switch button, the DecoratedBarcodeView and the
 * tips text. Debounced clicks are routed to swichLight, selectPhoto and closed. unbind works only
 * once; it nulls the fields and removes the three listeners.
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

public class ScanQRCode_ViewBinding implements Unbinder {

    /**
     * Bound activity. It is cleared at the start of unbind, so a second unbind call fails.
     */
    private ScanQRCode target;

    /**
     * References used only to detach click listeners in unbind.
     */
    private View swichLightView;
    private View selectPhotoView;
    private View closedView;

    /**
     * Searches the whole window's view tree, starting at the decor view.
     */
    public ScanQRCode_ViewBinding(ScanQRCode target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScanQRCode_ViewBinding(final ScanQRCode target, View source) {
        this.target = target;

        // One lookup serves both the swichLight field and its click handler.
        View view = Utils.findRequiredView(source, R.id.btn_switch, "field 'swichLight' and method 'swichLight'");
        target.swichLight = Utils.castView(view, R.id.btn_switch, "field 'swichLight'", ImageButton.class);
        swichLightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.swichLight();
            }
        });

        // Fails at bind time with the quoted field name if dbv_custom is absent or has the wrong
        // type.
        target.mDBV = Utils.findRequiredViewAsType(source, R.id.dbv_custom, "field 'mDBV'", DecoratedBarcodeView.class);

        target.mTips = Utils.findRequiredViewAsType(source, R.id.scale_view_tips, "field 'mTips'", TextView.class);

        // Bound for its click only. No activity field receives this view.
        view = Utils.findRequiredView(source, R.id.btn_switch_photo, "method 'selectPhoto'");
        selectPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectPhoto();
            }
        });

        // The close control is also bound for its click only.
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
        // Guards against double unbind: a null target means the bindings were already released.
        ScanQRCode target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swichLight = null;
        target.mDBV = null;

        target.mTips = null;


        // Listeners are detached after the fields are nulled. The view references are then dropped
        // as well.
        swichLightView.setOnClickListener(null);
        swichLightView = null;

        selectPhotoView.setOnClickListener(null);
        selectPhotoView = null;

        closedView.setOnClickListener(null);
        closedView = null;

    }
}
