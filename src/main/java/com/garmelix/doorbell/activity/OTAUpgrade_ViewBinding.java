/*
 * Binds OTAUpgrade's views and click handlers in the style of ButterKnife-generated code. The
 * constructor finds each view in the given root, casts it to its field's type, and attaches
 * debounced click listeners that call UpgradeBtnClick and onBackClick. unbind reverses this: it
 * nulls every field and detaches both listeners, and a second call throws.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class OTAUpgrade_ViewBinding implements Unbinder {
  private OTAUpgrade activity;

  /**
   * Kept so unbind can detach the listener; the other view is kept for the same reason.
   */
  private View upgradeButtonView;

  private View backButtonView;

  /**
   * Each lookup throws if the id is missing or the view has the wrong type; the quoted text names
   * the field or method in that error.
   */
  public OTAUpgrade_ViewBinding(OTAUpgrade activity, View view) {
    this.activity = activity;

    activity.mTitle = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'mTitle'", TextView.class);
    activity.mNewVersionInfo = Utils.findRequiredViewAsType(view, R.id.new_version_info, "field 'mNewVersionInfo'", TextView.class);
    activity.mRight = Utils.findRequiredViewAsType(view, R.id.btn_right, "field 'mRight'", ImageButton.class);
    activity.mImgResult = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_result_img, "field 'mImgResult'", ImageView.class);
    // Looked up once, then cast, because this single view backs both the mBtn field and the
    // UpgradeBtnClick handler.
    View upgradeButton = Utils.findRequiredView(view, R.id.ota_upgrade_btn, "field 'mBtn' and method 'UpgradeBtnClick'");
    activity.mBtn = Utils.castView(upgradeButton, R.id.ota_upgrade_btn, "field 'mBtn'", Button.class);
    upgradeButtonView = upgradeButton;
    // The debouncing listener drops repeated taps in quick succession, so finish is not triggered
    // twice by a double tap.
    upgradeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.UpgradeBtnClick();
      }
    });
    activity.mStatusTop = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_status_top, "field 'mStatusTop'", TextView.class);
    activity.mRelaDownload = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_status_tips, "field 'mRelaDownload'", TextView.class);
    activity.mProgressBarDownload = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_download_pro, "field 'mProgressBarDownload'", ProgressBar.class);
    activity.mImgDownloadResult = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_download_result, "field 'mImgDownloadResult'", ImageView.class);
    activity.mTVDownload = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_download_tv, "field 'mTVDownload'", TextView.class);
    activity.mRelaUnzip = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_status_unzip, "field 'mRelaUnzip'", RelativeLayout.class);
    activity.mProgressBarUnzip = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_unzip_pro, "field 'mProgressBarUnzip'", ProgressBar.class);
    activity.mImgUnzipResult = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_unzip_result, "field 'mImgUnzipResult'", ImageView.class);
    activity.mTVUnzip = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_unzip_tv, "field 'mTVUnzip'", TextView.class);
    activity.mRelaUpdate = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_status_update, "field 'mRelaUpdate'", RelativeLayout.class);
    activity.mProgressBarUpdate = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_update_pro, "field 'mProgressBarUpdate'", ProgressBar.class);
    activity.mImgUpdateResult = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_update_result, "field 'mImgUpdateResult'", ImageView.class);
    activity.mTVUpdate = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_update_tv, "field 'mTVUpdate'", TextView.class);
    activity.mDeviceBig = Utils.findRequiredViewAsType(view, R.id.doorbell_big, "field 'mDeviceBig'", ImageView.class);
    activity.mUpgradeCompleteViews = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_complete_views, "field 'mUpgradeCompleteViews'", RelativeLayout.class);
    activity.mUpgradeStepViews = Utils.findRequiredViewAsType(view, R.id.ota_upgrade_step_views, "field 'mUpgradeStepViews'", RelativeLayout.class);
    // Bound for its click only; the activity has no field for it.
    backButtonView = Utils.findRequiredView(view, R.id.btn_left, "method 'onBackClick'");
    backButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OTAUpgrade activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so any later unbind call hits the exception above.
    this.activity = null;

    activity.mTitle = null;
    activity.mNewVersionInfo = null;
    activity.mRight = null;
    activity.mImgResult = null;
    activity.mBtn = null;
    activity.mStatusTop = null;
    activity.mRelaDownload = null;
    activity.mProgressBarDownload = null;
    activity.mImgDownloadResult = null;
    activity.mTVDownload = null;
    activity.mRelaUnzip = null;
    activity.mProgressBarUnzip = null;
    activity.mImgUnzipResult = null;
    activity.mTVUnzip = null;
    activity.mRelaUpdate = null;
    activity.mProgressBarUpdate = null;
    activity.mImgUpdateResult = null;
    activity.mTVUpdate = null;
    activity.mDeviceBig = null;
    activity.mUpgradeCompleteViews = null;
    activity.mUpgradeStepViews = null;

    // Detaches the listeners so the views no longer hold callbacks into the activity.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
