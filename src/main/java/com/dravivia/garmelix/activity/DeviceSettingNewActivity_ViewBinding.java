/*
 * Wires a DeviceSettingNewActivity to its views. The constructor looks up each required view in
 * the source tree, stores it in the target's fields, and attaches debounced click listeners that
 * call the target's handlers for the right button, four tabs and left button. Each view that gets
 * a listener is also kept in this object's own fields so that unbind can detach the listener
 * later. unbind comes after construction and only once: it clears the target's fields, removes the
 * listeners and drops the target.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceSettingNewActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private DeviceSettingNewActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the other view fields
   * below serve the same purpose.
   */
  private View view2131296532;

  private View view2131296824;

  private View view2131296846;

  private View view2131296813;

  private View view2131296851;

  private View view2131296506;

  /**
   * Binds against the activity's whole window decor view, so the activity must have set its
   * content view before this runs.
   */
  public DeviceSettingNewActivity_ViewBinding(DeviceSettingNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceSettingNewActivity_ViewBinding(final DeviceSettingNewActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_topbar_title, "field 'mTitle'", TextView.class);
    // findRequiredView fails instead of returning null when the id is missing; the description
    // string names the field and method for that failure message.
    view = Utils.findRequiredView(source, R.id.tv_topbar_rightbtn_right, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, R.id.tv_topbar_rightbtn_right, "field 'mRightBtn'", TextView.class);
    view2131296532 = view;
    // The debouncing listener keeps clicks that arrive in quick succession from each reaching
    // onRightBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_info_tab, "field 'mDeviceInfoViews' and method 'clickDeviceInfoTab'");
    target.mDeviceInfoViews = Utils.castView(view, R.id.device_info_tab, "field 'mDeviceInfoViews'", RelativeLayout.class);
    view2131296824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceInfoTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_redeem_tab, "field 'mCDKEYViews' and method 'clickRedeemTab'");
    target.mCDKEYViews = Utils.castView(view, R.id.device_redeem_tab, "field 'mCDKEYViews'", RelativeLayout.class);
    view2131296846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRedeemTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detection_tab, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
    target.mPIRSettingViews = Utils.castView(view, R.id.device_detection_tab, "field 'mPIRSettingViews'", RelativeLayout.class);
    view2131296813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDetectionTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_share_tab, "field 'mShareDeviceViews' and method 'clickShareTab'");
    target.mShareDeviceViews = Utils.castView(view, R.id.device_share_tab, "field 'mShareDeviceViews'", RelativeLayout.class);
    view2131296851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShareTab();
      }
    });
    // The tab icons have no listener, so each is found and typed in one step and gets no field in
    // this object.
    target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.device_info_tab_img, "field 'mDeviceInfoTabImg'", ImageView.class);
    target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.device_detection_tab_img, "field 'mDeviceDetectionTabImg'", ImageView.class);
    target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.device_redeem_tab_img, "field 'mDeviceRedeemTabImg'", ImageView.class);
    target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.device_share_tab_img, "field 'mDeviceShareTabImg'", ImageView.class);
    // The left button is bound only to a method, so its view is kept here for unbind but not
    // stored on the target.
    view = Utils.findRequiredView(source, R.id.iv_topbar_left, "method 'onLeftBtnClick'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSettingNewActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRightBtn = null;
    target.mDeviceInfoViews = null;
    target.mCDKEYViews = null;
    target.mPIRSettingViews = null;
    target.mShareDeviceViews = null;
    target.mDeviceInfoTabImg = null;
    target.mDeviceDetectionTabImg = null;
    target.mDeviceRedeemTabImg = null;
    target.mDeviceShareTabImg = null;

    // Detaching each listener drops the reference that the anonymous listener holds from the view
    // back to the target.
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296824.setOnClickListener(null);
    view2131296824 = null;
    view2131296846.setOnClickListener(null);
    view2131296846 = null;
    view2131296813.setOnClickListener(null);
    view2131296813 = null;
    view2131296851.setOnClickListener(null);
    view2131296851 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
