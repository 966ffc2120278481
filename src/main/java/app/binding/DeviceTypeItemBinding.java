/*
 * Concrete binding for a three-view layout. The constructor finds the root and two id'd views with
 * mapBindings, passes them to the DevicePropsItemBinding constructor, then marks itself dirty. The
 * layout has no variables, so each rebind only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class DeviceTypeItemBinding extends DevicePropsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is kept for the root, so the ids take 1 and 2 and the array that mapBindings
        // fills has length 3.
        sViewsWithIds.put(R.id.iv_type, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
    }


    /**
     * Every bit is set until the constructor's invalidateAll sets it to 1. executeBindings resets
     * it to 0, which is the value hasPendingBindings tests.
     */
    private long mDirtyFlags = -1L;


    public DeviceTypeItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DeviceTypeItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.TextView) bindings[2]
                );
        // Clears the marker tag that mapBindings used to find the root. setRootTag then tags the
        // root with this binding so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
