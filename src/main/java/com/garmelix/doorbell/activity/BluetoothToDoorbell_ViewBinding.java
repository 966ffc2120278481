/*
 * Wires the BluetoothToDoorbell screen's views and click handlers from a source view, and undoes
 * that wiring on unbind. The constructor looks up each required view by id, stores it in the
 * target's fields, and attaches debounced click listeners that forward to the target's back,
 * saveQRCodeImg, startPlayVoice and stopPlayVoice methods. The four clickable views are also kept
 * in this object's own fields, so unbind can detach their listeners after it clears the target's
 * fields. unbind may run only once; a second call throws.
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

public class BluetoothToDoorbell_ViewBinding implements Unbinder {
    /**
     * The bound activity, held until unbind; null here means the bindings were already cleared,
     * which the guard in unbind checks.
     */
    private BluetoothToDoorbell target;

    /**
     * The clickable views are kept here only so unbind can remove their listeners; the target's
     * own fields are nulled separately.
     */
    private View btnLeftView;

    private View saveQRCodeView;

    private View startPlayView;

    private View stopPlayView;

    public BluetoothToDoorbell_ViewBinding(final BluetoothToDoorbell target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw when the id is missing or the view has the wrong
        // type, and the quoted description names the field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        // One lookup serves both the btnLeft field and the back click handler, so the description
        // names both.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        // The debounced listener drops extra taps that arrive while a click is still being
        // handled, so a quick double tap calls back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_img, "field 'mQRCodeImg'", ImageView.class);
        target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_name, "field 'mName'", TextView.class);
        target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTVProgress'", TextView.class);
        target.mVoiceViews = Utils.findRequiredViewAsType(source, R.id.voice_views, "field 'mVoiceViews'", RelativeLayout.class);
        target.mScanViews = Utils.findRequiredViewAsType(source, R.id.scan_views, "field 'mScanViews'", RelativeLayout.class);
        target.mNameForVoice = Utils.findRequiredViewAsType(source, R.id.doorbell_name, "field 'mNameForVoice'", TextView.class);
        target.mTipsImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips, "field 'mTipsImg'", ImageView.class);
        target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.share_qr_code_btn, "field 'saveQRCode' and method 'saveQRCodeImg'");
        target.saveQRCode = Utils.castView(view, R.id.share_qr_code_btn, "field 'saveQRCode'", ImageButton.class);
        saveQRCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveQRCodeImg();
            }
        });
        target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.share_qr_code_save, "field 'saveQRCodeTV'", TextView.class);
        // start_play and stop_play have no field on the target, only a click method, so they are
        // kept here just for listener removal.
        view = Utils.findRequiredView(source, R.id.start_play, "method 'startPlayVoice'");
        startPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startPlayVoice();
            }
        });
        view = Utils.findRequiredView(source, R.id.stop_play, "method 'stopPlayVoice'");
        stopPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopPlayVoice();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BluetoothToDoorbell target = this.target;
        // A second unbind call fails here rather than nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any field is touched, so a re-entrant unbind also hits the guard above.
        this.target = null;

        target.title = null;
        target.btnRight = null;
        target.btnLeft = null;
        target.mQRCodeImg = null;
        target.mQRRel = null;
        target.mName = null;
        target.mTVProgress = null;
        target.mVoiceViews = null;
        target.mScanViews = null;
        target.mNameForVoice = null;
        target.mTipsImg = null;
        target.mDeviceType = null;
        target.saveQRCode = null;
        target.saveQRCodeTV = null;

        // The anonymous listeners capture the target, so they are removed to keep the views from
        // holding the activity after unbind.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
        saveQRCodeView.setOnClickListener(null);
        saveQRCodeView = null;
        startPlayView.setOnClickListener(null);
        startPlayView = null;
        stopPlayView.setOnClickListener(null);
        stopPlayView = null;
    }
}
