/*
 * Connects ShareDeviceByQRCode's ten annotated view fields and its two click methods to views
 * found under a source root, and reverses that in unbind. Each lookup goes through ButterKnife's
 * Utils, which fails with the quoted description when a view is missing or has another type. The
 * back button and the save button get DebouncingOnClickListeners that call back() and
 * saveQRCodeImg(). These two views are also kept in fields so unbind can remove their listeners
 * before clearing all the target's fields.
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

public class ShareDeviceByQRCode_ViewBinding implements Unbinder {
  private ShareDeviceByQRCode target;

  private View btnLeftView;
  private View saveQRCodeView;

  public ShareDeviceByQRCode_ViewBinding(ShareDeviceByQRCode target) {
    // Without an explicit root, the lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ShareDeviceByQRCode_ViewBinding(final ShareDeviceByQRCode target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips_tv, "field 'mTips'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btnRight, "field 'btnRight'", Button.class);
    View view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
    // One lookup serves both the saveQRCode field and the click listener; castView checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.share_qr_code_btn, "field 'saveQRCode' and method 'saveQRCodeImg'");
    target.saveQRCode = Utils.castView(view, R.id.share_qr_code_btn, "field 'saveQRCode'", Button.class);
    saveQRCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQRCodeImg();
      }
    });
    target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.share_qr_code_save, "field 'saveQRCodeTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareDeviceByQRCode target = this.target;
    // A target already set to null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call reaches the check above.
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

    // Removing the listeners stops the views from holding references to the activity through the
    // anonymous listener classes.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    saveQRCodeView.setOnClickListener(null);
    saveQRCodeView = null;
  }
}
