/*
 * Connects the Bluetooth-to-doorbell screen's layout views to fields of BluetoothToDoorbell and
 * routes clicks on four views to its methods (back, saveQRCodeImg, startPlayVoice, stopPlayVoice).
 * The constructor does all lookups and listener setup at once, and unbind later clears both the
 * field references and the listeners. Each lookup is a required one, so a missing view ID fails
 * during construction rather than later.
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

public class BluetoothToDoorbell_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the target's fields; it becomes null after the first unbind, which is
   * how a second unbind is detected.
   */
  private BluetoothToDoorbell target;

  /**
   * Clickable views are remembered only so unbind can detach their listeners.
   */
  private View btnLeftView;
  private View saveQRCodeView;
  private View startPlayView;
  private View stopPlayView;

  public BluetoothToDoorbell_ViewBinding(BluetoothToDoorbell target) {
    // Uses the window's decor view as the search root, so IDs are found anywhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothToDoorbell_ViewBinding(final BluetoothToDoorbell target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // A single lookup serves both the field and the click handler, which is why the description
    // names both in any failure message.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debouncing listener drops further clicks arriving before the current one has been
    // handled, so rapid taps do not call back() more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.doorbell_qr_code, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.doorbell_device_name, "field 'mName'", TextView.class);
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
    // The start and stop buttons have no field on the target; the only reference to each is kept
    // here for clearing its listener.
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
    BluetoothToDoorbell target = this.target;
    // Calling unbind twice is an error, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the target no longer refers to views from this binding.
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

    // The anonymous listeners capture target, so removing them keeps the views from holding the
    // target after unbind.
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
