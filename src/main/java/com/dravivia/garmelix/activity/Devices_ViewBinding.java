/*
 * Connects the Devices activity to its layout with ButterKnife. The constructor looks up each
 * required view by id and stores it in the activity's field, and for clickable views it attaches a
 * debouncing click listener that calls the matching activity method. Views that carry listeners
 * are also kept here so unbind can detach them. unbind reverses this work once, nulling every
 * field it set and removing every listener, so the activity's view fields must not be used
 * afterwards.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class Devices_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that null marks the bindings as cleared.
   */
  private Devices target;

  /**
   * These views hold click listeners and are kept only so unbind can remove them; the last two
   * have no matching field on the activity.
   */
  private View deviceScanView;

  private View deviceSortView;

  private View addDeviceView;

  private View welcomeConfirmView;

  private View navigationDeviceViews;

  private View navigationMeViews;

  public Devices_ViewBinding(Devices target) {
    // Searches from the window's decor view, so the activity's content must already be set or
    // every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public Devices_ViewBinding(final Devices target, View source) {
    this.target = target;

    // Scratch reference reused for each view that needs both a field and a click listener.
    View view;
    // Each lookup throws IllegalStateException naming the quoted field if the id is absent or the
    // view has another type, so a layout mismatch fails here instead of later as a null.
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager2'", ViewPager2.class);
    target.navigation_service_tv = Utils.findRequiredViewAsType(source, R.id.navigation_service_tv, "field 'navigation_service_tv'", TextView.class);
    target.navigation_satisfaction_tv = Utils.findRequiredViewAsType(source, R.id.navigation_satisfaction_tv, "field 'navigation_satisfaction_tv'", TextView.class);
    target.activityLogo = Utils.findRequiredViewAsType(source, R.id.activity_logo, "field 'activityLogo'", ImageView.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", ImageView.class);
    target.activityTitleTxt = Utils.findRequiredViewAsType(source, R.id.activity_title_txt, "field 'activityTitleTxt'", TextView.class);
    target.navigation_device_image = Utils.findRequiredViewAsType(source, R.id.navigation_device_image, "field 'navigation_device_image'", ImageView.class);
    target.navigation_me_image = Utils.findRequiredViewAsType(source, R.id.navigation_me_image, "field 'navigation_me_image'", ImageView.class);
    // Found untyped first so the same view can be cast into the field and also given a listener;
    // the description names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.activity_device_scan, "field 'deviceScan' and method 'devicesScan'");
    target.deviceScan = Utils.castView(view, R.id.activity_device_scan, "field 'deviceScan'", ImageView.class);
    deviceScanView = view;
    // The debouncing listener ignores repeat clicks until it re-enables on the next frame, then
    // forwards to devicesScan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.devicesScan();
      }
    });

    view = Utils.findRequiredView(source, R.id.activity_device_sort, "field 'deviceSort' and method 'sortDevice'");
    target.deviceSort = Utils.castView(view, R.id.activity_device_sort, "field 'deviceSort'", ImageView.class);
    deviceSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortDevice();
      }
    });

    view = Utils.findRequiredView(source, R.id.add_device_img, "field 'addDeviceImg' and method 'addDevice'");
    target.addDeviceImg = Utils.castView(view, R.id.add_device_img, "field 'addDeviceImg'", ImageView.class);
    addDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });

    // Views without handlers only need the typed lookup.
    target.navigationDeviceLayout = Utils.findRequiredViewAsType(source, R.id.navigation_device_views_inner, "field 'navigationDeviceLayout'", RelativeLayout.class);
    target.navigationMeLayout = Utils.findRequiredViewAsType(source, R.id.navigation_me_views_inner, "field 'navigationMeLayout'", RelativeLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLayout'", RelativeLayout.class);
    target.mAdvertiseLayoutBG = Utils.findRequiredViewAsType(source, R.id.advertise_layout_bg, "field 'mAdvertiseLayoutBG'", RelativeLayout.class);
    target.mAdvertiseLayout = Utils.findRequiredViewAsType(source, R.id.advertise_layout, "field 'mAdvertiseLayout'", RelativeLayout.class);
    target.mWelcomeMsg = Utils.findRequiredViewAsType(source, R.id.welcome_msg, "field 'mWelcomeMsg'", TextView.class);
    target.mWelcomeMsgNoTipsCheckBox = Utils.findRequiredViewAsType(source, R.id.welcome_view_bye, "field 'mWelcomeMsgNoTipsCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.welcome_view_confirm, "field 'mWelcomeConfirm' and method 'welcomeConfirmClick'");
    target.mWelcomeConfirm = Utils.castView(view, R.id.welcome_view_confirm, "field 'mWelcomeConfirm'", ImageButton.class);
    welcomeConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.welcomeConfirmClick();
      }
    });

    // Bound only for its click handler; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.navigation_device_views, "method 'bottomTabOnClick1'");
    navigationDeviceViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomTabOnClick1();
      }
    });

    // Same pattern as the device tab, forwarding to bottomTabOnClick4.
    view = Utils.findRequiredView(source, R.id.navigation_me_views, "method 'bottomTabOnClick4'");
    navigationMeViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomTabOnClick4();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local and nulls the field before clearing, so a second unbind call throws
    // instead of repeating the work.
    Devices target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that reads these activity fields sees null.
    target.viewPager2 = null;
    target.navigation_service_tv = null;
    target.navigation_satisfaction_tv = null;
    target.activityLogo = null;
    target.activityTitle = null;
    target.activityTitleTxt = null;
    target.navigation_device_image = null;
    target.navigation_me_image = null;
    target.deviceScan = null;
    target.deviceSort = null;
    target.addDeviceImg = null;
    target.navigationDeviceLayout = null;
    target.navigationMeLayout = null;
    target.titleLayout = null;
    target.mAdvertiseLayoutBG = null;
    target.mAdvertiseLayout = null;
    target.mWelcomeMsg = null;
    target.mWelcomeMsgNoTipsCheckBox = null;
    target.mWelcomeConfirm = null;

    // Removing the anonymous listeners, which capture the activity, stops these views from
    // referencing it; the held views are then dropped too.
    deviceScanView.setOnClickListener(null);
    deviceScanView = null;
    deviceSortView.setOnClickListener(null);
    deviceSortView = null;
    addDeviceView.setOnClickListener(null);
    addDeviceView = null;
    welcomeConfirmView.setOnClickListener(null);
    welcomeConfirmView = null;
    navigationDeviceViews.setOnClickListener(null);
    navigationDeviceViews = null;
    navigationMeViews.setOnClickListener(null);
    navigationMeViews = null;
  }
}
