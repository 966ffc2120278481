/*
 * Binds the rename screen's title, back button, name field and right button to the RenameDevice
 * fields, and hooks the back and confirm clicks to its back and startTransfer methods. unbind
 * clears those fields, detaches both listeners, and fails if called a second time.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class RenameDevice_ViewBinding implements Unbinder {
  private RenameDevice target;

  private View btnLeftView;

  private View startTransferView;

  /**
   * Each required lookup throws IllegalStateException if the id is missing or the view has another
   * class, so the layout must contain all four field views and the confirm button.
   */
  public RenameDevice_ViewBinding(RenameDevice target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mRenameET = Utils.findRequiredViewAsType(source, R.id.transfer_email_et, "field 'mRenameET'", EditText.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // The confirm view is bound only to a method, so startTransferView is its only reference, kept
    // for later listener removal.
    view = Utils.findRequiredView(source, R.id.transfer_btn, "method 'startTransfer'");
    startTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTransfer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RenameDevice target = this.target;
    // Because target is cleared before the fields, any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mRenameET = null;
    target.btnRight = null;

    // The listeners hold the constructor's target parameter, so they are removed to drop the
    // views' link to the screen.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    startTransferView.setOnClickListener(null);
    startTransferView = null;
  }
}
