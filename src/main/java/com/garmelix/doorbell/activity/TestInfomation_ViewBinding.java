/*
 * Binds the TestInfomation screen's title, two image buttons and six text views to its fields, and
 * wires the left button's click to back(). The constructor looks up each required view in the
 * source view, casts it to the field's type and stores it on the target. unbind undoes this by
 * nulling those fields and removing the click listener. The binder must be built after the layout
 * is in place, and unbind may run only once, because the target reference is cleared on the first
 * call.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class TestInfomation_ViewBinding implements Unbinder {
  private TestInfomation target;

  /**
   * The left button is kept here so unbind can still reach it and remove its listener after the
   * target's btnLeft field has been nulled.
   */
  private View btnLeftView;

  public TestInfomation_ViewBinding(final TestInfomation target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.idServer = Utils.findRequiredViewAsType(source, R.id.id_server, "field 'idServer'", TextView.class);
    target.tcpServer = Utils.findRequiredViewAsType(source, R.id.tcp_server, "field 'tcpServer'", TextView.class);
    target.p2pServer = Utils.findRequiredViewAsType(source, R.id.p2p_server, "field 'p2pServer'", TextView.class);
    target.uuid = Utils.findRequiredViewAsType(source, R.id.uuid, "field 'uuid'", TextView.class);
    target.log = Utils.findRequiredViewAsType(source, R.id.log, "field 'log'", TextView.class);
    target.vt = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'vt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestInfomation target = this.target;
    // The first call clears target, so a second unbind throws here instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.idServer = null;
    target.tcpServer = null;
    target.p2pServer = null;
    target.uuid = null;
    target.log = null;
    target.vt = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
