/*
 * Wires the AddDeviceLEDBlinking screen to its layout through ButterKnife. The constructor looks
 * up each required view in the source hierarchy and stores it into the activity's fields. It also
 * attaches debounced click listeners that call back(), next() and no() on the activity. The three
 * clicked views are also held in this object's own fields so unbind() can detach their listeners
 * later.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.GifView;

public class AddDeviceLEDBlinking_ViewBinding implements Unbinder {
  private AddDeviceLEDBlinking target;

  private View view2131296506;

  private View view2131296260;

  private View view2131296261;

  /**
   * Binds against the activity's window decor view, so the activity's content must already be set
   * before this runs, or the required-view lookups throw.
   */
  public AddDeviceLEDBlinking_ViewBinding(AddDeviceLEDBlinking target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceLEDBlinking_ViewBinding(final AddDeviceLEDBlinking target, View source) {
    this.target = target;

    View view;
    // The left button is both a field and a click target, so it is looked up once and then cast,
    // instead of being found twice.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    // The debouncing listener drops clicks that follow too quickly after one already dispatched,
    // so a fast double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mGifView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mGifView'", GifView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_2, "field 'mImageView'", ImageView.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", TextView.class);
    target.mRedDot2 = Utils.findRequiredViewAsType(source, R.id.red_dot_2, "field 'mRedDot2'", TextView.class);
    target.mContentViews = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mContentViews'", RelativeLayout.class);
    target.mTipsView1 = Utils.findRequiredViewAsType(source, R.id.led_blinking_1, "field 'mTipsView1'", RelativeLayout.class);
    target.mTipsView2 = Utils.findRequiredViewAsType(source, R.id.led_blinking_2, "field 'mTipsView2'", RelativeLayout.class);
    // The yes and no targets have no field in the activity; only view2131296260 and view2131296261
    // hold them, for unbind().
    view = Utils.findRequiredView(source, R.id.blinking_yes, "method 'next'");
    view2131296260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.blinking_no, "method 'no'");
    view2131296261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.no();
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceLEDBlinking target = this.target;
    // A second unbind() throws instead of succeeding quietly, because the first call clears
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mGifView = null;
    target.mImageView = null;
    target.mRedDot = null;
    target.mRedDot2 = null;
    target.mContentViews = null;
    target.mTipsView1 = null;
    target.mTipsView2 = null;

    // Listeners are removed before the references are dropped, so the anonymous listeners, which
    // capture target, no longer keep the activity reachable from these views.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296260.setOnClickListener(null);
    view2131296260 = null;
    view2131296261.setOnClickListener(null);
    view2131296261 = null;
  }
}
