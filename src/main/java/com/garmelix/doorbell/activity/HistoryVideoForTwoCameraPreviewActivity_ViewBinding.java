/*
 * Binds the views of the two-camera history playback screen into fields of
 * HistoryVideoForTwoCameraPreviewActivity and wires five clickable views to its methods. The
 * constructor does every lookup at once against the given root view, so it must run after that
 * layout is inflated. Each clickable view is also kept in a private field so that unbind can later
 * detach its listener. unbind clears every field on the activity and every listener, and may be
 * called only once.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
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
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

public class HistoryVideoForTwoCameraPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind treats null here as a second call and throws.
   */
  private HistoryVideoForTwoCameraPreviewActivity target;

  /**
   * Holds the play/pause view only so that unbind can remove its listener. The other view fields
   * below do the same for their own buttons.
   */
  private View viewPlayPause;

  private View viewPlayFont5;

  private View viewPlayBack5;

  private View viewClickView;

  private View viewBtnLeft;

  /**
   * Each findRequired call throws if the id is missing from source or the view has the wrong
   * class, and the description string names the field. A layout that lacks any of these ids
   * therefore fails here, not later with a NullPointerException.
   */
  public HistoryVideoForTwoCameraPreviewActivity_ViewBinding(
      final HistoryVideoForTwoCameraPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mPlayViews2 = Utils.findRequiredViewAsType(source, R.id.play_views2, "field 'mPlayViews2'", RelativeLayout.class);
    target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
    target.mSF2 = Utils.findRequiredViewAsType(source, R.id.play_surface2, "field 'mSF2'", SurfaceView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // One lookup serves both the field and the click handler: findRequiredView fetches the view,
    // and castView checks that it is an ImageButton before it goes into the field.
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
    viewPlayPause = view;
    // The debouncing listener drops taps that arrive before its queued re-enable has run, so a
    // quick double tap calls playOrPause once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOrPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    viewPlayFont5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    viewPlayBack5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBack5();
      }
    });
    // click_view is stored as a plain View because the field asks for no narrower type.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    viewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewClick();
      }
    });
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    target.mImageViewPlayImg2 = Utils.findRequiredViewAsType(source, R.id.play_default2_img, "field 'mImageViewPlayImg2'", ImageView.class);
    target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
    // btn_left has no field on the activity, so viewBtnLeft is its only reference and is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryVideoForTwoCameraPreviewActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTitle = null;
    target.mPlayProgressBar = null;
    target.mTimePro = null;
    target.mDuration = null;
    target.mTopViews = null;
    target.mPlayViews = null;
    target.mPlayViews2 = null;
    target.mSF = null;
    target.mSF2 = null;
    target.mPlayBottomViews = null;
    target.mPlayOrPause = null;
    target.mPlayFont5 = null;
    target.mPlayBack5 = null;
    target.mClickView = null;
    target.mImageViewPlayImg = null;
    target.mImageViewPlayImg2 = null;
    target.mSurfaceViewDrawShape = null;

    // The anonymous listeners hold the activity, so removing them breaks the link from each view
    // back to it. The view fields are then nulled.
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewPlayFont5.setOnClickListener(null);
    viewPlayFont5 = null;
    viewPlayBack5.setOnClickListener(null);
    viewPlayBack5 = null;
    viewClickView.setOnClickListener(null);
    viewClickView = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
