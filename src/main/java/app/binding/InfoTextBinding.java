/*
 * Fills InfoTextBase's five TextView fields from one inflated layout rooted at a LinearLayout.
 * mapBindings places each mapped id into a 6-entry array, and the private constructor casts the
 * entries in superclass order and keeps slot 0 as the root. With no variables, mDirtyFlags is the
 * only state: invalidateAll sets it, hasPendingBindings tests it, and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class InfoTextBinding extends InfoTextBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 5 are indexes into the array mapBindings returns; slot 0 is not listed, which is
    // why the array holds 6 entries.
    sViewsWithIds.put(R.id.tv_device_info, 1);
    sViewsWithIds.put(R.id.tv_history_events, 2);
    sViewsWithIds.put(R.id.tv_change_network, 3);
    sViewsWithIds.put(R.id.tv_device_share, 4);
    sViewsWithIds.put(R.id.tv_cloud_storage, 5);
  }

  // views
  @NonNull
  private final LinearLayout rootLayout;

  // update flags
  private long mDirtyFlags = -1L;

  public InfoTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private InfoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Entries follow the superclass parameter order, so bindings[3] (tv_change_network) comes
    // first because tvChangeNetwork is the first parameter; a view that is not a TextView fails
    // the cast.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        );
    // Slot 0 is the root, kept here because InfoTextBase has no field for it.
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Resets the root's tag to null once mapping is done; setRootTag then links this binding to
    // the root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Starts dirty and schedules executeBindings, which only clears the flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Each method here that touches mDirtyFlags holds this instance's lock, so this set and the
    // clear in executeBindings cannot interleave.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True from construction until the first executeBindings, because both -1 and 1 are nonzero.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // No views are bound, so running bindings only clears the flag until the next invalidateAll.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  /**
   * The layout declares no variables, so none is ever set.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // False tells the caller the id was not taken, for any variableId.
    return false;
  }

  /**
   * No observable fields are tracked, so no change is ever reported.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With 0 local fields passed to super, no field id can match.
    return false;
  }
}
