/*
 * Connects a LiveViewForTwoDetectionBak1 instance to its inflated layout. The constructor looks up
 * each required view under source by resource id and stores it in a target field. It also attaches
 * debounced click listeners that forward to target methods. Seven of the clickable views are also
 * kept in this object so that unbind can detach their listeners later. The constructor must run
 * after the layout exists. Between construction and unbind the target's view fields stay filled.
 * unbind then clears them and the kept views, and it refuses a second call.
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

public class LiveViewForTwoDetectionBak1_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which sets it to null so that a second unbind call can be detected.
     */
    private LiveViewForTwoDetectionBak1 target;

    /**
     * This and the other private View fields are kept only so that unbind can remove the click
     * listener that the constructor attached to that view.
     */
    private View fullBackView;

    private View detectionSaveView;

    private View detectionEditView;

    private View detectionSelectAllView;

    private View detectionAddView;

    private View leftBackView;
    private View detectionDeleteAllView;

    /**
     * Lookups run in order and stop at the first failure. ButterKnife's findRequiredView throws
     * IllegalStateException with the description string if the id is absent under source. The
     * typed lookups also throw if the view is not the requested class. Each listener closure
     * captures the target parameter, not the field, so it keeps calling the activity after
     * this.target is nulled, until unbind removes the listener.
     */
    public LiveViewForTwoDetectionBak1_ViewBinding(LiveViewForTwoDetectionBak1 target, View source) {
        this.target = target;
        View view;

        // Plain field bindings: each view is looked up and cast, with no listener attached.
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
        target.dragPolygonView1  = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view1, "field 'dragPolygonView1'", DragPolygonView.class);
        target.dragPolygonView2  = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view2, "field 'dragPolygonView2'", DragPolygonView.class);
        target.dragPolygonView3  = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view3, "field 'dragPolygonView3'", DragPolygonView.class);
        // The view is fetched untyped first so the same reference can be cast into the field and
        // also kept for unbind. The description names both the field and the handler, so an error
        // for a missing id mentions both.
        view = Utils.findRequiredView(source, R.id.full_back_icon, "field 'fullBack' and method 'backScreen'");
        target.fullBack = Utils.castView(view, R.id.full_back_icon, "field 'fullBack'", ImageView.class);
        fullBackView = view;
        // ButterKnife's DebouncingOnClickListener drops further clicks on debounced views until a
        // post to the main thread re-enables them, so a quick double tap reaches backScreen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backScreen();
            }
        });
        target.fullSave = Utils.findRequiredViewAsType(source, R.id.full_save_icon, "field 'fullSave'", ImageView.class);
        target.fullDelete = Utils.findRequiredViewAsType(source, R.id.full_delete_icon, "field 'fullDelete'", ImageView.class);
        target.detectionEditLayout = Utils.findRequiredViewAsType(source, R.id.detection_name_edit_layout, "field 'detectionEditLayout'", RelativeLayout.class);
        target.detectionEdit = Utils.findRequiredViewAsType(source, R.id.id_detection_name_edit, "field 'detectionEdit'", EditText.class);
        target.detectionListView = Utils.findRequiredViewAsType(source, R.id.rv_detection, "field 'detectionListView'", ListView.class);
        // Same pattern as fullBack: the field gets the cast view and detectionSaveView keeps it so
        // unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.activity_detection_save, "field 'detectionSave' and method 'goSaveDetection'");
        target.detectionSave = Utils.castView(view, R.id.activity_detection_save, "field 'detectionSave'", ImageView.class);
        detectionSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goSaveDetection();
            }
        });

        view = Utils.findRequiredView(source, R.id.activity_detection_edit, "field 'detectionEditImg' and method 'goEditDetection'");
        target.detectionEditImg = Utils.castView(view, R.id.activity_detection_edit, "field 'detectionEditImg'", ImageView.class);
        detectionEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goEditDetection();
            }
        });

        // The field name is spelled as the target declares it; the description string must match
        // it for the error message to point at the right field.
        view = Utils.findRequiredView(source, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
        target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
        detectionSelectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goSelectView();
            }
        });

        // Here the clickable view is a RelativeLayout rather than an image, so the whole layout
        // area triggers addDetection.
        view = Utils.findRequiredView(source, R.id.detection_add_layout, "field 'detectionAddLayout' and method 'addDetection'");
        target.detectionAddLayout = Utils.castView(view, R.id.detection_add_layout, "field 'detectionAddLayout'", RelativeLayout.class);
        detectionAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDetection();
            }
        });
        target.detectionDeleteLayout = Utils.findRequiredViewAsType(source, R.id.detection_all_selected_layout, "field 'detectionDeleteLayout'", RelativeLayout.class);
        target.settingTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'settingTips'", TextView.class);
        // btn_left is bound only to a handler; the target has no field for it, so the reference
        // lives only in leftBackView.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
        leftBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnClick();
            }
        });
        // Also handler-only: the image that calls deleteMoreDetection is not stored on the target,
        // only in detectionDeleteAllView.
        view = Utils.findRequiredView(source, R.id.detection_delete_all_img, "method 'deleteMoreDetection'");
        detectionDeleteAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteMoreDetection();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveViewForTwoDetectionBak1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every view field the constructor filled, so the target no longer holds references
        // into the layout.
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

        // Listeners are removed before each reference is dropped. Without this the views would
        // keep forwarding clicks, because every closure captured the target directly.
        fullBackView.setOnClickListener(null);
        fullBackView = null;
        detectionSaveView.setOnClickListener(null);
        detectionSaveView = null;
        detectionEditView.setOnClickListener(null);
        detectionEditView = null;
        detectionSelectAllView.setOnClickListener(null);
        detectionSelectAllView = null;
        detectionAddView.setOnClickListener(null);
        detectionAddView = null;
        leftBackView.setOnClickListener(null);
        leftBackView = null;
        detectionDeleteAllView.setOnClickListener(null);
        detectionDeleteAllView = null;
    }
}
