/*
 * Binds the OTAUpgrade screen's views to the activity's fields by looking each one up by id under
 * a root view, and wires the upgrade button and the back button to the activity's UpgradeBtnClick
 * and onBackClick methods. The activity's view fields can be used once the constructor returns.
 * unbind nulls those fields, detaches both click listeners and clears the target. A second unbind
 * call throws, so each binding instance is unbound at most once.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class OTAUpgrade_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private OTAUpgrade target;

  /**
   * Kept only so unbind can detach the click listeners; the activity has no field for the back
   * button.
   */
  private View btnView;
  private View backView;

  public OTAUpgrade_ViewBinding(OTAUpgrade target) {
    // Searches the whole window, so any view in the activity's content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public OTAUpgrade_ViewBinding(final OTAUpgrade target, View source) {
    this.target = target;

    // Each lookup fails with an error built from the quoted text if the id is absent under source
    // or the view is not of the requested class, so a layout change surfaces here rather than as a
    // later null field.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNewVersionInfo = Utils.findRequiredViewAsType(source, R.id.new_version_info, "field 'mNewVersionInfo'", TextView.class);
    target.mRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mRight'", ImageButton.class);
    target.mImgResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_result_img, "field 'mImgResult'", ImageView.class);
    // One lookup serves both the mBtn field and the click handler, so the quoted text names both
    // for the error message.
    View view = Utils.findRequiredView(source, R.id.ota_upgrade_btn, "field 'mBtn' and method 'UpgradeBtnClick'");
    target.mBtn = Utils.castView(view, R.id.ota_upgrade_btn, "field 'mBtn'", Button.class);
    btnView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a fast double tap does not start UpgradeBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.UpgradeBtnClick();
      }
    });
    target.mStatusTop = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_top, "field 'mStatusTop'", TextView.class);
    target.mRelaDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_tips, "field 'mRelaDownload'", TextView.class);
    target.mProgressBarDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_pro, "field 'mProgressBarDownload'", ProgressBar.class);
    target.mImgDownloadResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_result, "field 'mImgDownloadResult'", ImageView.class);
    target.mTVDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_tv, "field 'mTVDownload'", TextView.class);
    target.mRelaUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_unzip, "field 'mRelaUnzip'", RelativeLayout.class);
    target.mProgressBarUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_pro, "field 'mProgressBarUnzip'", ProgressBar.class);
    target.mImgUnzipResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_result, "field 'mImgUnzipResult'", ImageView.class);
    target.mTVUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_tv, "field 'mTVUnzip'", TextView.class);
    target.mRelaUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_update, "field 'mRelaUpdate'", RelativeLayout.class);
    target.mProgressBarUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_pro, "field 'mProgressBarUpdate'", ProgressBar.class);
    target.mImgUpdateResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_result, "field 'mImgUpdateResult'", ImageView.class);
    target.mTVUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_tv, "field 'mTVUpdate'", TextView.class);
    target.mDeviceBig = Utils.findRequiredViewAsType(source, R.id.doorbell_big, "field 'mDeviceBig'", ImageView.class);
    target.mUpgradeCompleteViews = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_complete_views, "field 'mUpgradeCompleteViews'", RelativeLayout.class);
    target.mUpgradeStepViews = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_step_views, "field 'mUpgradeStepViews'", RelativeLayout.class);
    // The local view variable is reused for the back button, which needs only a click handler.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    OTAUpgrade target = this.target;
    // Makes unbind one-shot; target is read into a local first so the fields can still be cleared
    // after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mNewVersionInfo = null;
    target.mRight = null;
    target.mImgResult = null;
    target.mBtn = null;
    target.mStatusTop = null;
    target.mRelaDownload = null;
    target.mProgressBarDownload = null;
    target.mImgDownloadResult = null;
    target.mTVDownload = null;
    target.mRelaUnzip = null;
    target.mProgressBarUnzip = null;
    target.mImgUnzipResult = null;
    target.mTVUnzip = null;
    target.mRelaUpdate = null;
    target.mProgressBarUpdate = null;
    target.mImgUpdateResult = null;
    target.mTVUpdate = null;
    target.mDeviceBig = null;
    target.mUpgradeCompleteViews = null;
    target.mUpgradeStepViews = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    btnView.setOnClickListener(null);
    btnView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
