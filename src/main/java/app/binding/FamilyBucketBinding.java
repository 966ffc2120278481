/*
 * Fills FamilyBucketBase's sixteen view fields from one inflated layout whose root is a
 * RelativeLayout. The id table gives each view a slot, mapBindings fills a 17-entry array from the
 * root, and the private constructor casts the slots in superclass parameter order and keeps slot 0
 * as the root. No variables are declared, so mDirtyFlags is the only state: invalidateAll sets it,
 * hasPendingBindings tests it, and executeBindings clears it.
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

public class FamilyBucketBinding extends FamilyBucketBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers 1 to 16 must match the bindings[n] indexes in the constructor; slot 0 is the
    // root.
    sViewsWithIds.put(R.id.layout_family_bucket_root, 1);
    sViewsWithIds.put(R.id.tv_title, 2);
    sViewsWithIds.put(R.id.tv_desc, 3);
    sViewsWithIds.put(R.id.tv_review_video, 4);
    sViewsWithIds.put(R.id.tv_recording, 5);
    sViewsWithIds.put(R.id.tv_download_video, 6);
    sViewsWithIds.put(R.id.tv_storage_video, 7);
    sViewsWithIds.put(R.id.iv_close, 8);
    sViewsWithIds.put(R.id.tv_subscribe, 9);
    sViewsWithIds.put(R.id.web_view, 10);
    sViewsWithIds.put(R.id.iv_h5_close, 11);
    sViewsWithIds.put(R.id.native_item_ad_layout, 12);
    sViewsWithIds.put(R.id.iv_ads_close, 13);
    sViewsWithIds.put(R.id.web_view_root, 14);
    sViewsWithIds.put(R.id.web_view_container, 15);
    sViewsWithIds.put(R.id.web_view_loading, 16);
  }

  // views
  @NonNull
  private final RelativeLayout rootLayout;

  // update flags
  private long mDirtyFlags = -1L;

  public FamilyBucketBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Array length 17 covers the root in slot 0 plus the 16 mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  /**
   * Receives the array mapBindings filled and does the casting and field setup.
   */
  private FamilyBucketBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots appear shuffled because they follow the superclass parameter order; for example,
    // bindings[13] (iv_ads_close) comes first because ivAdsClose is the first parameter. A view
    // whose class differs from its cast makes construction fail with ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[12]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[2]
        , (android.webkit.WebView) bindings[10]
        , (android.widget.FrameLayout) bindings[15]
        , (android.widget.ProgressBar) bindings[16]
        , (android.widget.FrameLayout) bindings[14]
        );
    // Slot 0 is the root; it is kept in a private field because FamilyBucketBase has no field for
    // it.
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Resets the root's tag to null once the array has been mapped.
    this.rootLayout.setTag(null);
    // Links this binding to the root view so it can later be found from that view.
    setRootTag(root);
    // Starts the binding dirty and schedules executeBindings, which only clears the flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Each method here that touches mDirtyFlags holds this instance's lock, so a set here and a
    // clear in executeBindings cannot interleave.
    synchronized (this) {
      // Any nonzero value, whether this 1 or the initial -1, counts as pending.
      mDirtyFlags = 0x1L;
    }
    // Called after the lock is released, to schedule executeBindings to run later.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Returns true from construction until the first executeBindings; with no child bindings, the
    // flag alone decides.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound to any view, so running bindings only clears the flag until the next
    // invalidateAll.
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
