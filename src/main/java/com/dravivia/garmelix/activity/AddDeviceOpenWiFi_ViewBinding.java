/*
 * Connects AddDeviceOpenWiFi's annotated fields and click methods to its layout. The constructor
 * looks up each view by id, casts it to the field's type and stores it in the activity, then
 * attaches click listeners that call back() and next(). unbind later clears those fields and
 * listeners, and it may run only once.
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

public class AddDeviceOpenWiFi_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which also uses it as its "already cleared" flag.
   */
  private AddDeviceOpenWiFi target;

  /**
   * Kept so that unbind can detach the back button's listener; the field below does the same for
   * the Next button.
   */
  private View view2131296506;

  private View view2131297540;

  public AddDeviceOpenWiFi_ViewBinding(AddDeviceOpenWiFi target) {
    // Uses the window's decor view as the root, so the content view must be set first, as onCreate
    // does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceOpenWiFi_ViewBinding(final AddDeviceOpenWiFi target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from source, naming both the field and the method in the
    // message.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.open_wifi_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.open_wifi_next, "field 'mNext'", Button.class);
    view2131297540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mDeviceImg'", ImageView.class);
    target.mBatteryCamViews = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views, "field 'mBatteryCamViews'", RelativeLayout.class);
    target.mBatteryCamViews2 = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_2, "field 'mBatteryCamViews2'", RelativeLayout.class);
    target.mBatteryCamViews3 = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_3, "field 'mBatteryCamViews3'", RelativeLayout.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", TextView.class);
  }

  @Override
  public void unbind() {
    AddDeviceOpenWiFi target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.tips = null;
    target.mNext = null;
    target.mDeviceImg = null;
    target.mBatteryCamViews = null;
    target.mBatteryCamViews2 = null;
    target.mBatteryCamViews3 = null;
    target.mRedDot = null;

    // Removing the listeners drops the anonymous classes' reference to target.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131297540.setOnClickListener(null);
    view2131297540 = null;
  }
}
