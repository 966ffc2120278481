/*
 * Binds the views of an AddDeviceNewLEDBlinking screen: its back button, title and image fields,
 * plus click listeners that call back, next and no. Each clickable view is kept in a field of its
 * own so that unbind can detach it. unbind nulls the fields and listeners and throws if it is
 * called a second time.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class AddDeviceNewLEDBlinking_ViewBinding implements Unbinder {
  /**
   * Screen being bound; unbind sets this to null to record that the bindings are cleared.
   */
  private AddDeviceNewLEDBlinking target;

  /**
   * These view fields exist only so that unbind can remove the listeners set here.
   */
  private View view2131296506;

  private View view2131296469;

  private View view2131296468;

  public AddDeviceNewLEDBlinking_ViewBinding(AddDeviceNewLEDBlinking target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceNewLEDBlinking_ViewBinding(final AddDeviceNewLEDBlinking target, View source) {
    this.target = target;

    View view;
    // btn_left fills the btnLeft field and also receives clicks that call back.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_2, "field 'mImageView'", ImageView.class);
    // blinking_yes and blinking_no are click-only views; a missing id makes findRequiredView
    // throw.
    view = Utils.findRequiredView(source, R.id.blinking_yes, "method 'next'");
    view2131296469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.blinking_no, "method 'no'");
    view2131296468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.no();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceNewLEDBlinking target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mImageView = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the released screen.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
    view2131296468.setOnClickListener(null);
    view2131296468 = null;
  }
}
