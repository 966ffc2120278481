/*
 * Fills TimeBannerBase's two view fields from one inflated layout whose root is a
 * ConstraintLayout. mapBindings places each mapped id into a 3-entry array, and the private
 * constructor passes slots 1 and 2 to super and keeps slot 0 as the root. With no variables,
 * mDirtyFlags is the only state: invalidateAll sets it, hasPendingBindings tests it, and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class TimeBannerBinding extends TimeBannerBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // cl_root takes slot 1, so clRoot is a view apart from the root in slot 0, even though both
    // are ConstraintLayouts.
    sViewsWithIds.put(R.id.cl_root, 1);
    sViewsWithIds.put(R.id.tv_time, 2);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // update flags
  private long mDirtyFlags = -1L;

  public TimeBannerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 entries hold the root in slot 0 plus the two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private TimeBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    // Slot 0 is the root, kept privately because TimeBannerBase has no field for it.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Resets the root's tag to null once mapping is done, before setRootTag links this binding to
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
    // No views are bound, so running bindings only clears the flag.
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
