/*
 * Connects a LiveViewForTwoDetectionBak activity to its layout. The constructors find each
 * required view by resource id, store it in the matching activity field, and attach click
 * listeners that call activity methods such as backScreen, goSaveDetection and addDetection.
 * unbind later undoes all of this. Each view that gets a listener is also kept in a private field
 * here, because unbind must detach those listeners even for views the activity has no field for,
 * such as back and delete-all. Binding must happen after the activity's content view is set, and
 * unbind may run only once.
 */
package com.dravivia.garmelix.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.CutTopView;
import com.dravivia.garmelix.widget.DragPolygonView;

public class LiveViewForTwoDetectionBak_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, and that is how a second unbind
   * call is detected.
   */
  private LiveViewForTwoDetectionBak target;

  /**
   * Views that received click listeners, kept so unbind can clear exactly those listeners. Each is
   * assigned once in the constructor and stays non-null until unbind.
   */
  private View fullBackIconView;
  private View detectionSaveView;
  private View detectionEditView;
  private View selectedAllImgView;
  private View addLayoutView;
  private View backView;
  private View deleteAllImgView;

  /**
   * Searches from the window's decor view, so every id below must already be in the activity's
   * current hierarchy. A missing id makes the lookup throw IllegalStateException naming the field
   * or method.
   */
  public LiveViewForTwoDetectionBak_ViewBinding(LiveViewForTwoDetectionBak target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view. Each lookup throws IllegalStateException if the id is
   * absent or, for typed lookups, if the view is not of the stated class. Binding then stops part
   * way: fields assigned before the failure stay set and no Unbinder is returned.
   */
  public LiveViewForTwoDetectionBak_ViewBinding(final LiveViewForTwoDetectionBak target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener. The view is found once, cast
    // into the activity field, remembered for unbind, then given its listener.
    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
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
    // The description names both the field and the method, so a failed lookup reports both.
    view = Utils.findRequiredView(source, R.id.full_back_icon, "field 'fullBack' and method 'backScreen'");
    target.fullBack = Utils.castView(view, R.id.full_back_icon, "field 'fullBack'", ImageView.class);
    fullBackIconView = view;
    // Butter Knife's debouncing listener ignores further clicks, on this or any other debounced
    // view, until the main thread runs its queued reset. A fast double tap therefore calls
    // backScreen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backScreen();
      }
    });
    // fullSave and fullDelete are only assigned to fields; no click handling is attached to them
    // here.
    target.fullSave = Utils.findRequiredViewAsType(source, R.id.full_save_icon, "field 'fullSave'", ImageView.class);
    target.fullDelete = Utils.findRequiredViewAsType(source, R.id.full_delete_icon, "field 'fullDelete'", ImageView.class);
    target.detectionEditLayout = Utils.findRequiredViewAsType(source, R.id.detection_name_edit_layout, "field 'detectionEditLayout'", RelativeLayout.class);
    target.detectionEdit = Utils.findRequiredViewAsType(source, R.id.id_detection_name_edit, "field 'detectionEdit'", EditText.class);
    target.detectionListView = Utils.findRequiredViewAsType(source, R.id.rv_detection, "field 'detectionListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.activity_detection_save, "field 'detectionSave' and method 'goSaveDetection'");
    target.detectionSave = Utils.castView(view, R.id.activity_detection_save, "field 'detectionSave'", ImageView.class);
    detectionSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSaveDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_detection_edit, "field 'detectionEditImg' and method 'goEditDetection'");
    target.detectionEditImg = Utils.castView(view, R.id.activity_detection_edit, "field 'detectionEditImg'", ImageView.class);
    detectionEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goEditDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
    target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
    selectedAllImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSelectView();
      }
    });
    view = Utils.findRequiredView(source, R.id.detection_add_layout, "field 'detectionAddLayout' and method 'addDetection'");
    target.detectionAddLayout = Utils.castView(view, R.id.detection_add_layout, "field 'detectionAddLayout'", RelativeLayout.class);
    addLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDetection();
      }
    });
    target.detectionDeleteLayout = Utils.findRequiredViewAsType(source, R.id.detection_all_selected_layout, "field 'detectionDeleteLayout'", RelativeLayout.class);
    target.settingTips = Utils.findRequiredViewAsType(source, R.id.settings_tips, "field 'settingTips'", TextView.class);
    // back has no activity field. backView is its only reference, used just to remove the listener
    // in unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    // Same for delete-all: only the listener binding exists, so the view reference is kept solely
    // for unbind.
    view = Utils.findRequiredView(source, R.id.detection_delete_all_img, "method 'deleteMoreDetection'");
    deleteAllImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteMoreDetection();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local and cleared before anything else, so a repeated call sees null and throws
    // instead of nulling the fields twice.
    LiveViewForTwoDetectionBak target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the activity's references to its views lets the view tree be collected even if the
    // activity object outlives it.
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

    // Each anonymous listener captures the activity through target, so removing it breaks that
    // reference from views that may outlive the activity.
    fullBackIconView.setOnClickListener(null);
    fullBackIconView = null;
    detectionSaveView.setOnClickListener(null);
    detectionSaveView = null;
    detectionEditView.setOnClickListener(null);
    detectionEditView = null;
    selectedAllImgView.setOnClickListener(null);
    selectedAllImgView = null;
    addLayoutView.setOnClickListener(null);
    addLayoutView = null;
    backView.setOnClickListener(null);
    backView = null;
    deleteAllImgView.setOnClickListener(null);
    deleteAllImgView = null;
  }
}
