/*
 * Connects ShareDeviceByQRCode's annotated fields and click handlers to its layout, as
 * ButterKnife.bind does for the activity. The constructor looks up each bound id in the source
 * view, casts it to the field's type and stores it on the activity. It also attaches debounced
 * listeners that call back() and saveQRCodeImg(). unbind() reverses this by nulling every field
 * and detaching both listeners, and it may run only once.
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

public class ShareDeviceByQRCode_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind so that a second unbind call can be detected and rejected.
     */
    private ShareDeviceByQRCode target;

    /**
     * The two click-target views are kept so unbind can remove their listeners.
     */
    private View viewBtnLeft;
    private View viewSaveQRCode;

    public ShareDeviceByQRCode_ViewBinding(final ShareDeviceByQRCode target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is missing from the layout or has another type,
        // and its description string names the field in that failure message.
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips_tv, "field 'mTips'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        // The back button is looked up once and then used both as the btnLeft field and as the
        // view whose click calls back().
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        viewBtnLeft = view;
        // DebouncingOnClickListener drops a click that arrives right after another one, so a
        // double tap does not call back() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_img, "field 'mQRCodeImg'", ImageView.class);
        target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
        target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_name, "field 'mDeviceName'", TextView.class);
        target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
        // The same view is used both as the saveQRCode field and as the click target that starts
        // saving, so debouncing also keeps a double tap from starting two saves.
        view = Utils.findRequiredView(source, R.id.share_qr_code_btn, "field 'saveQRCode' and method 'saveQRCodeImg'");
        target.saveQRCode = Utils.castView(view, R.id.share_qr_code_btn, "field 'saveQRCode'", ImageButton.class);
        viewSaveQRCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveQRCodeImg();
            }
        });
        target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.share_qr_code_save, "field 'saveQRCodeTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is read and cleared before anything else, so a repeated unbind throws instead of
        // touching views a second time.
        ShareDeviceByQRCode target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.mTips = null;
        target.btnRight = null;
        target.btnLeft = null;
        target.mQRCodeImg = null;
        target.mQRRel = null;
        target.mDeviceName = null;
        target.mDeviceType = null;
        target.saveQRCode = null;
        target.saveQRCodeTV = null;

        // Removing the listeners drops their references to the activity.
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewSaveQRCode.setOnClickListener(null);
        viewSaveQRCode = null;
    }
}
