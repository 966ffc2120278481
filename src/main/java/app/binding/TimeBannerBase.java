/*
 * Abstract holder for a ConstraintLayout and a TextView from one layout, each set once by the
 * constructor that TimeBannerBinding calls.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class TimeBannerBase extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final TextView tvTime;

  /**
   * Parameters must be given in this order, the layout view first and then the text view.
   */
  protected TimeBannerBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.tvTime = tvTime;
  }
}
