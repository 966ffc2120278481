/*
 * Connects a LiveViewForTwoDetectionBak instance to the views of its inflated layout and sends
 * clicks on seven views to handler methods on it. The constructor looks up each view by resource
 * id under the given root and stores it in a field of the target. For each clickable view it
 * installs a debouncing listener that calls one target method, and it keeps that view in a private
 * field. unbind later nulls the target's fields and detaches those listeners. The constructor must
 * finish before the target reads these fields, and unbind may run only once.
 */
package com.garmelix.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.CutTopView;
import com.garmelix.doorbell.widget.DragPolygonView;

public class LiveViewForTwoDetectionBak_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value is how a repeated
   * unbind call is detected.
   */
  private LiveViewForTwoDetectionBak target;

  /**
   * Each private View field holds a view whose click listener this object installed, kept only so
   * unbind can remove that listener again.
   */
  private View fullBackIcon;

  private View detectionSaveButton;

  private View detectionEditButton;

  private View selectAllButton;

  private View addDetectionButton;

  private View backButton;

  private View deleteAllButton;

  /**
   * Precondition: source must contain every id below with the stated widget type. ButterKnife's
   * required lookups throw IllegalStateException naming the quoted field or method when an id is
   * missing or the view has another type. Fields assigned before such a failure stay set.
   */
  public LiveViewForTwoDetectionBak_ViewBinding(LiveViewForTwoDetectionBak target, View source) {
    this.target = target;

    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
    target.detectionCutView1 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view1, "field 'detectionCutView1'", CutTopView.class);
    target.detectionCutView2 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view2, "field 'detectionCutView2'", CutTopView.class);
    target.detectionCutView3 = Utils.findRequiredViewAsType(source, R.id.detection_cut_view3, "field 'detectionCutView3'", CutTopView.class);
    target.dragPolygonView1 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view1, "field 'dragPolygonView1'", DragPolygonView.class);
    target.dragPolygonView2 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view2, "field 'dragPolygonView2'", DragPolygonView.class);
    target.dragPolygonView3 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view3, "field 'dragPolygonView3'", DragPolygonView.class);
    // A view that is both stored and clickable is found once as a plain View and then cast. The
    // same object therefore lands in target.fullBack and fullBackIcon and receives the listener.
    view = Utils.findRequiredView(source, R.id.full_back_icon, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back_icon, "field 'fullBack'", ImageView.class);
    fullBackIcon = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click from any such
    // listener is still waiting for its re-enable post on the main thread, so a double tap runs
    // backScreen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the constructor parameter captured by this anonymous class, not this.target, so
        // clearing this.target alone would not stop this call or release the activity.
        target.backScreen();
      }
    });
    // fullSave and fullDelete are only stored; no listener is attached here, so unbind has nothing
    // to detach for them.
    target.fullSave = Utils.findRequiredViewAsType(source, R.id.full_save_icon, "field 'fullSave'", ImageView.class);
    target.fullDelete = Utils.findRequiredViewAsType(source, R.id.full_delete_icon, "field 'fullDelete'", ImageView.class);
    target.detectionEditLayout = Utils.findRequiredViewAsType(source, R.id.detection_name_edit_layout, "field 'detectionEditLayout'", RelativeLayout.class);
    target.detectionEdit = Utils.findRequiredViewAsType(source, R.id.id_detection_name_edit, "field 'detectionEdit'", EditText.class);
    target.detectionListView = Utils.findRequiredViewAsType(source, R.id.rv_detection, "field 'detectionListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.activity_detection_save, "field 'detectionSave' and method 'goSaveDetection'");
    target.detectionSave = Utils.castView(view, R.id.activity_detection_save, "field 'detectionSave'", ImageView.class);
    detectionSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSaveDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_detection_edit, "field 'detectionEditImg' and method 'goEditDetection'");
    target.detectionEditImg = Utils.castView(view, R.id.activity_detection_edit, "field 'detectionEditImg'", ImageView.class);
    detectionEditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goEditDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    selectAllButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSelectView();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_add_layout, "field 'detectionAddLayout' and method 'addDetection'");
    target.detectionAddLayout = Utils.castView(view, R.id.detection_add_layout, "field 'detectionAddLayout'", RelativeLayout.class);
    addDetectionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDetection();
      }
    });
    target.detectionDeleteLayout = Utils.findRequiredViewAsType(source, R.id.detection_all_selected_layout, "field 'detectionDeleteLayout'", RelativeLayout.class);
    target.settingTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'settingTips'", TextView.class);
    // Only a method is named because no target field receives this view; backButton is the sole
    // reference this object keeps for later cleanup.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    // Same pattern as the back button: deleteMoreDetection runs on click, and deleteAllButton
    // exists only so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.detection_delete_all_img, "method 'deleteMoreDetection'");
    deleteAllButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteMoreDetection();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveViewForTwoDetectionBak target = this.target;
    // A second call finds this.target already null and throws here instead of calling methods on
    // the View fields that the first call nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayBackground = null;
    target.mTitle = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mTitleViews = null;
    target.surfaceMain = null;
    target.detectionCutView1 = null;
    target.detectionCutView2 = null;
    target.detectionCutView3 = null;
    target.dragPolygonView1 = null;
    target.dragPolygonView2 = null;
    target.dragPolygonView3 = null;
    target.fullBack = null;
    target.fullSave = null;
    target.fullDelete = null;
    target.detectionEditLayout = null;
    target.detectionEdit = null;
    target.detectionListView = null;
    target.detectionSave = null;
    target.detectionEditImg = null;
    target.detectionSeletecedAllImg = null;
    target.detectionAddLayout = null;
    target.detectionDeleteLayout = null;
    target.settingTips = null;

    // Each listener is removed before its field is nulled. All seven fields are non-null here,
    // because the constructor either assigned every one of them or threw before this object was
    // returned.
    fullBackIcon.setOnClickListener(null);
    fullBackIcon = null;
    detectionSaveButton.setOnClickListener(null);
    detectionSaveButton = null;
    detectionEditButton.setOnClickListener(null);
    detectionEditButton = null;
    selectAllButton.setOnClickListener(null);
    selectAllButton = null;
    addDetectionButton.setOnClickListener(null);
    addDetectionButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    deleteAllButton.setOnClickListener(null);
    deleteAllButton = null;
  }
}
