/*
 * Connects a SettingNetwork screen to its layout. The constructor finds the title, the two text
 * fields and the three clickable views under a root view, stores them in the activity's fields,
 * and sends clicks to save, changeInputType and back. The clicked views are kept here so that
 * unbind can remove their listeners after it clears the activity's fields.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingNetwork_ViewBinding implements Unbinder {
  private SettingNetwork target;

  private View view2131296532;

  private View view2131297175;

  private View view2131296506;

  public SettingNetwork_ViewBinding(SettingNetwork target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SettingNetwork_ViewBinding(final SettingNetwork target, View source) {
    this.target = target;

    View view;
    // The right button fills mRigthBtn and also sends clicks to save; a missing view or a view of
    // the wrong type fails the binding.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    view2131296532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mWiFiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'mWiFiName'", EditText.class);
    target.mWiFiPSW = Utils.findRequiredViewAsType(source, R.id.wifi_psw, "field 'mWiFiPSW'", EditText.class);
    // The show-password icon is both a field and the trigger for changeInputType, and the listener
    // filters out rapid repeat taps.
    view = Utils.findRequiredView(source, R.id.change_input_type, "field 'mChangeInputType' and method 'changeInputType'");
    target.mChangeInputType = Utils.castView(view, R.id.change_input_type, "field 'mChangeInputType'", ImageView.class);
    view2131297175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeInputType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SettingNetwork target = this.target;
    // A second call throws, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRigthBtn = null;
    target.mTitle = null;
    target.mWiFiName = null;
    target.mWiFiPSW = null;
    target.mChangeInputType = null;

    // Each of the three stored views loses its listener, so none of them keeps a reference to the
    // activity.
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131297175.setOnClickListener(null);
    view2131297175 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
