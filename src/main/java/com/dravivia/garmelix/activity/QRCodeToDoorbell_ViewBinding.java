/*
 * Binds the QRCodeToDoorbell screen's views into the activity's fields and wires four click
 * targets to its methods through ButterKnife's Utils lookups and debouncing listeners. A required
 * id that is missing from the layout, or bound to a view of the wrong type, makes construction
 * throw. unbind reverses the work: it nulls the activity fields, detaches the four listeners and
 * drops its own references. unbind can succeed only once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

/**
 * Holds the target and the four clickable views so that unbind can clear their listeners later.
 * The other bound views are reached only through the target's fields.
 */
public class QRCodeToDoorbell_ViewBinding implements Unbinder {
  private QRCodeToDoorbell target;

  private View btnLeftView;
  private View saveQRCodeView;
  private View startPlayView;
  private View stopPlayView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public QRCodeToDoorbell_ViewBinding(QRCodeToDoorbell target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeToDoorbell_ViewBinding(final QRCodeToDoorbell target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // The back button is looked up once as a plain View and then cast. That way one lookup serves
    // both the btnLeft field and the back() handler, and the description string names both in any
    // error.
    View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the main thread has
    // handled the previous one. A quick double tap therefore calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mName'", TextView.class);
    target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTVProgress'", TextView.class);
    target.mVoiceViews = Utils.findRequiredViewAsType(source, R.id.voice_views, "field 'mVoiceViews'", RelativeLayout.class);
    target.mScanViews = Utils.findRequiredViewAsType(source, R.id.scan_views, "field 'mScanViews'", RelativeLayout.class);
    target.mNameForVoice = Utils.findRequiredViewAsType(source, R.id.doorbell_name, "field 'mNameForVoice'", TextView.class);
    target.mTipsImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips, "field 'mTipsImg'", ImageView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
    // share_qr_code_btn is stored as saveQRCode and its clicks call saveQRCodeImg. The id, the
    // field and the handler all carry different names.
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
    // start_play and stop_play have no activity field. Only this binding keeps them, so unbind can
    // still detach their listeners.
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
  public void unbind() {
    QRCodeToDoorbell target = this.target;
    // this.target is nulled before any field is cleared. A second unbind therefore finds null and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's bound fields are null, so any code touching them once unbind
    // has run gets a NullPointerException.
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

    // Listeners are removed through the saved view references rather than the activity fields. The
    // activity holds no field for the start_play or stop_play views.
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
