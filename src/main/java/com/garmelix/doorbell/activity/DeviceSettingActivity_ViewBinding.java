/*
 * Connects DeviceSettingActivity to its layout: it looks up each view by id, stores it in the
 * activity's fields, and attaches click listeners that forward to the activity's handler methods.
 * Each clicked view is also kept here so unbind can detach its listener later. The constructor
 * must run before the activity uses those fields. unbind undoes everything and may run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and then used to detect a second unbind.
   */
  private DeviceSettingActivity target;

  /**
   * The view fields below hold each clicked view so unbind can remove its listener even after the
   * activity's fields are nulled.
   */
  private View rightBtnView;

  private View deviceInfoTabView;

  private View detectionTabView;

  private View redeemTabView;

  private View shareTabView;

  private View leftBtnView;

  public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
    this.target = target;

    View view;
    // The description strings name the field and method concerned, and ButterKnife puts them in
    // its error when a required view is missing or has the wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'onRightBtnClick'");
    target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
    rightBtnView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap triggers one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_info_tab, "field 'mDeviceInfoViews' and method 'clickDeviceInfoTab'");
    target.mDeviceInfoViews = Utils.castView(view, R.id.device_info_tab, "field 'mDeviceInfoViews'", RelativeLayout.class);
    deviceInfoTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceInfoTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_redeem_tab, "field 'mCDKEYViews' and method 'clickRedeemTab'");
    target.mCDKEYViews = Utils.castView(view, R.id.device_redeem_tab, "field 'mCDKEYViews'", RelativeLayout.class);
    redeemTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRedeemTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detection_tab, "field 'mPIRSettingViews' and method 'clickDetectionTab'");
    target.mPIRSettingViews = Utils.castView(view, R.id.device_detection_tab, "field 'mPIRSettingViews'", RelativeLayout.class);
    detectionTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDetectionTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_share_tab, "field 'mShareDeviceViews' and method 'clickShareTab'");
    target.mShareDeviceViews = Utils.castView(view, R.id.device_share_tab, "field 'mShareDeviceViews'", RelativeLayout.class);
    shareTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShareTab();
      }
    });
    target.mDeviceInfoTabImg = Utils.findRequiredViewAsType(source, R.id.device_info_tab_img, "field 'mDeviceInfoTabImg'", ImageView.class);
    target.mDeviceDetectionTabImg = Utils.findRequiredViewAsType(source, R.id.device_detection_tab_img, "field 'mDeviceDetectionTabImg'", ImageView.class);
    target.mDeviceRedeemTabImg = Utils.findRequiredViewAsType(source, R.id.device_redeem_tab_img, "field 'mDeviceRedeemTabImg'", ImageView.class);
    target.mDeviceShareTabImg = Utils.findRequiredViewAsType(source, R.id.device_share_tab_img, "field 'mDeviceShareTabImg'", ImageView.class);
    // The left button has no activity field; only its click is bound, and it forwards to
    // onLeftBtnClick.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onLeftBtnClick'");
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingActivity target = this.target;
    // A second unbind fails here because target was set to null by the first.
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

    // Removing each listener drops the anonymous classes that hold the activity, so the views no
    // longer reference it.
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    deviceInfoTabView.setOnClickListener(null);
    deviceInfoTabView = null;
    redeemTabView.setOnClickListener(null);
    redeemTabView = null;
    detectionTabView.setOnClickListener(null);
    detectionTabView = null;
    shareTabView.setOnClickListener(null);
    shareTabView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
  }
}
