/*
 * Wires the two-detection live view activity to its layout: each view is looked up by resource id,
 * cast to the type of the matching activity field and stored there. Clickable views get debouncing
 * listeners that call the activity's handler methods. Views holding a listener are also kept in
 * this object, so unbind can detach the listeners after clearing the activity's fields. The
 * activity's fields are usable only between construction and unbind, and unbind may run just once.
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

public class LiveViewForTwoDetectionBak1_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind sets it to null and uses the null to detect
     * a second call.
     */
    private LiveViewForTwoDetectionBak1 target;

    /**
     * These hold each view given a listener, including those with no activity field, so unbind can
     * remove the listeners.
     */
    private View fullBackIconView;
    private View detectionSaveView;
    private View detectionEditView;
    private View selectedAllView;
    private View addLayoutView;
    private View backView;
    private View deleteAllView;

    /**
     * Searches the window's decor view, so the activity's content view must already be set or the
     * required lookups fail.
     */
    public LiveViewForTwoDetectionBak1_ViewBinding(LiveViewForTwoDetectionBak1 target) {
        this(target, target.getWindow().getDecorView());
    }

    public LiveViewForTwoDetectionBak1_ViewBinding(final LiveViewForTwoDetectionBak1 target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from source or the view has another
        // type; the quoted text names the field in that error.
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, 2131296378, "field 'mTitle'", TextView.class);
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
        // Reused for each clickable view: it is found once, cast into the activity field if there
        // is one, saved in a field here, then given its listener.
        View view;
        view = Utils.findRequiredView(source, R.id.full_back_icon, "field 'fullBack' and method 'backScreen'");
        target.fullBack = Utils.castView(view, R.id.full_back_icon, "field 'fullBack'", ImageView.class);
        fullBackIconView = view;
        // The debouncing listener drops rapid repeat clicks, so backScreen runs once per burst of
        // taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backScreen();
            }
        });
        target.fullSave = Utils.findRequiredViewAsType(source, R.id.full_save_icon, "field 'fullSave'", ImageView.class);
        target.fullDelete = Utils.findRequiredViewAsType(source, R.id.full_delete_icon, "field 'fullDelete'", ImageView.class);
        target.detectionEditLayout = Utils.findRequiredViewAsType(source, R.id.detection_name_edit_layout, "field 'detectionEditLayout'", RelativeLayout.class);
        target.detectionEdit = Utils.findRequiredViewAsType(source, R.id.id_detection_name_edit, "field 'detectionEdit'", EditText.class);
        target.detectionListView = Utils.findRequiredViewAsType(source, R.id.rv_detection, "field 'detectionListView'", ListView.class);
        // Checked for existence first, then cast, so a missing view and a wrong type report
        // separately.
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
        // The field name is kept exactly as the activity declares it, since the assignment must
        // match that field.
        view = Utils.findRequiredView(source, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg' and method 'goSelectView'");
        target.detectionSeletecedAllImg = Utils.castView(view, R.id.detection_selected_all_img, "field 'detectionSeletecedAllImg'", ImageView.class);
        selectedAllView = view;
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
        target.settingTips = Utils.findRequiredViewAsType(source, 2131297923, "field 'settingTips'", TextView.class);
        // Bound only for its click, so no activity field is set, but the view is still kept for
        // unbind.
        view = Utils.findRequiredView(source, 2131296506, "method 'backOnClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnClick();
            }
        });
        // The delete-all image also has no activity field; the listener alone calls
        // deleteMoreDetection.
        view = Utils.findRequiredView(source, R.id.detection_delete_all_img, "method 'deleteMoreDetection'");
        deleteAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteMoreDetection();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local first so the instance field can be cleared before the activity's
        // fields are reset.
        LiveViewForTwoDetectionBak1 target = this.target;
        // A second unbind fails here instead of failing later on the already-null view fields.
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

        // The listeners hold the activity as target, so removing them keeps the views from holding
        // on to the activity after unbind.
        fullBackIconView.setOnClickListener(null);
        fullBackIconView = null;
        detectionSaveView.setOnClickListener(null);
        detectionSaveView = null;
        detectionEditView.setOnClickListener(null);
        detectionEditView = null;
        selectedAllView.setOnClickListener(null);
        selectedAllView = null;
        addLayoutView.setOnClickListener(null);
        addLayoutView = null;
        backView.setOnClickListener(null);
        backView = null;
        deleteAllView.setOnClickListener(null);
        deleteAllView = null;
    }
}
