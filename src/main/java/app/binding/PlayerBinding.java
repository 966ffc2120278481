/*
 * Concrete binding for a layout with a root and 23 id'd views. mapBindings collects them into a
 * 24-slot array, and the private constructor casts each slot to its widget type, hands them to
 * PlayerBindingBase and keeps the root RelativeLayout for itself. The layout has no variables, so
 * binding work is limited to a dirty flag: invalidateAll sets it and schedules a rebind, and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class PlayerBinding extends PlayerBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // View ids mapped to their index in the bindings array
    static {
        // Each id maps to a fixed slot from 1 to 23, and slot 0 is the root. A new id needs the
        // next free slot, and the count 24 passed to mapBindings must rise by one.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.top_views, 2);
        sViewsWithIds.put(R.id.btn_left, 3);
        sViewsWithIds.put(R.id.activity_title, 4);
        sViewsWithIds.put(R.id.ll_root, 5);
        sViewsWithIds.put(R.id.play_views, 6);
        sViewsWithIds.put(R.id.play_surface, 7);
        sViewsWithIds.put(R.id.surface_draw_shape, 8);
        sViewsWithIds.put(R.id.play_default_img, 9);
        sViewsWithIds.put(R.id.play_views2, 10);
        sViewsWithIds.put(R.id.play_surface2, 11);
        sViewsWithIds.put(R.id.play_default2_img, 12);
        sViewsWithIds.put(R.id.click_view, 13);
        sViewsWithIds.put(R.id.play_pause, 14);
        sViewsWithIds.put(R.id.play_back_5, 15);
        sViewsWithIds.put(R.id.play_font_5, 16);
        sViewsWithIds.put(R.id.bottom_views, 17);
        sViewsWithIds.put(R.id.progress_tv, 18);
        sViewsWithIds.put(R.id.full_screen, 19);
        sViewsWithIds.put(R.id.download, 20);
        sViewsWithIds.put(R.id.duration_tv, 21);
        sViewsWithIds.put(R.id.progressbar, 22);
        sViewsWithIds.put(R.id.rcv, 23);
    }


    private long mDirtyFlags = -1L;

    @NonNull
    private final RelativeLayout mRootView;

    public PlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills the array by these slots. An id that is absent
        // from the layout leaves its slot null, so every listed id must exist for the fields to be
        // non-null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private PlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional in the base constructor's order, not slot order: slot 4
        // (activity_title) comes first and slot 23 (rcv) becomes recyclerView. A cast to the wrong
        // widget type throws ClassCastException here.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.ImageButton) bindings[3]
                , (android.view.View) bindings[13]
                , (android.widget.ImageButton) bindings[20]
                , (android.widget.TextView) bindings[21]
                , (android.widget.ImageButton) bindings[19]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.ImageButton) bindings[15]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageButton) bindings[16]
                , (android.widget.ImageButton) bindings[14]
                , (android.view.SurfaceView) bindings[7]
                , (android.view.SurfaceView) bindings[11]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.TextView) bindings[18]
                , (android.widget.ProgressBar) bindings[22]
                , (androidx.recyclerview.widget.RecyclerView) bindings[23]
                , (com.garmelix.doorbell.widget.SurfaceViewDrawShape) bindings[8]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                );
        // Slot 0 is the layout's root; it is kept here rather than passed up.
        this.mRootView = (android.widget.RelativeLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a rebind only marks the binding clean.
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // The flag is read under the same lock that invalidateAll and executeBindings use when
        // they write it, so a change made on another thread is seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        // Schedules a rebind pass after the lock is released. That pass calls executeBindings, so
        // hasPendingBindings stays true until it runs.
        requestRebind();
    }

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * No observable fields are tracked, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
