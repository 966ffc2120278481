/*
 * Fills VideoItemBase's nineteen view fields, root included, from one inflated layout. The id
 * table gives 18 views the slots 1 to 18, mapBindings fills a 19-entry array, and the private
 * constructor casts each entry in superclass order with slot 0 last as rootLayout. With no
 * variables, mDirtyFlags is the only state: invalidateAll sets it, hasPendingBindings tests it,
 * and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class VideoItemBinding extends VideoItemBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 18 index the mapBindings array; slot 0 is not listed.
    sViewsWithIds.put(R.id.check, 1);
    sViewsWithIds.put(R.id.item_line_layout, 2);
    sViewsWithIds.put(R.id.item_line_f_img, 3);
    sViewsWithIds.put(R.id.item_left_layout, 4);
    sViewsWithIds.put(R.id.type_img2, 5);
    sViewsWithIds.put(R.id.type_img, 6);
    sViewsWithIds.put(R.id.tv_state, 7);
    sViewsWithIds.put(R.id.tv_time, 8);
    sViewsWithIds.put(R.id.download, 9);
    sViewsWithIds.put(R.id.has_download, 10);
    sViewsWithIds.put(R.id.content_views, 11);
    sViewsWithIds.put(R.id.cover, 12);
    sViewsWithIds.put(R.id.duration, 13);
    sViewsWithIds.put(R.id.share, 14);
    sViewsWithIds.put(R.id.check_share, 15);
    sViewsWithIds.put(R.id.name, 16);
    sViewsWithIds.put(R.id.type, 17);
    sViewsWithIds.put(R.id.iv_cover_two, 18);
  }

  // update flags
  private long mDirtyFlags = -1L;

  public VideoItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 19 is one more than the highest slot, 18, so bindings[18] (iv_cover_two) is the last valid
    // index.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private VideoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Entries follow the superclass parameter order: bindings[1] (check) goes to checkImage first,
    // and bindings[0], the root, goes last as rootLayout. A view whose class differs from its cast
    // makes construction fail with ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.RelativeLayout) bindings[11]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[12]
        , (android.widget.ImageButton) bindings[9]
        , (android.widget.TextView) bindings[13]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        , (com.google.android.material.imageview.ShapeableImageView) bindings[18]
        , (android.widget.TextView) bindings[16]
        , (android.widget.ImageButton) bindings[14]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[17]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.RelativeLayout) bindings[0]
        );
    // rootLayout is the superclass field, already assigned from bindings[0] in the super call; its
    // tag is reset to null once mapping is done.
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
