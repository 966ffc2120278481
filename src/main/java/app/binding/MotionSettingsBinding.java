/*
 * Fills MotionSettingsBase's eight TextView fields from one inflated layout rooted at a
 * LinearLayout. mapBindings places each mapped id into a 9-entry array, and the private
 * constructor casts the entries in superclass order and keeps slot 0 as the root. With no
 * variables, mDirtyFlags is the only state: invalidateAll sets it, hasPendingBindings tests it,
 * and executeBindings clears it.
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

public class MotionSettingsBinding extends MotionSettingsBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 8 index the mapBindings array; slot 0 is not listed.
    sViewsWithIds.put(R.id.tv_volume, 1);
    sViewsWithIds.put(R.id.tv_human, 2);
    sViewsWithIds.put(R.id.tv_detection, 3);
    sViewsWithIds.put(R.id.tv_reverse_img, 4);
    sViewsWithIds.put(R.id.tv_guard_position, 5);
    sViewsWithIds.put(R.id.tv_motion_light, 6);
    sViewsWithIds.put(R.id.tv_track, 7);
    sViewsWithIds.put(R.id.tv_color_night, 8);
  }

  // views
  @NonNull
  private final LinearLayout rootLayout;

  // update flags
  private long mDirtyFlags = -1L;

  public MotionSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is one more than the highest slot, 8, so bindings[8] is the last valid index.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private MotionSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Entries follow the superclass parameter order, so bindings[8] (tv_color_night) comes first
    // because tvColorNight is the first parameter, and bindings[1] (tv_volume) comes last.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        );
    // Slot 0 is the root, kept privately because MotionSettingsBase has no field for it.
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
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
    // Called after the lock is released, to schedule executeBindings to run later.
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
