/*
 * Abstract holder for five text views of one layout, each stored once in a public final field by
 * the constructor that InfoTextBinding calls after locating them.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class InfoTextBase extends ViewDataBinding {
  @NonNull
  public final TextView tvChangeNetwork;

  @NonNull
  public final TextView tvCloudStorage;

  @NonNull
  public final TextView tvDeviceInfo;

  @NonNull
  public final TextView tvDeviceShare;

  @NonNull
  public final TextView tvHistoryEvents;

  /**
   * Parameters are in alphabetical field order, so callers must match them by position; swapping
   * two TextViews would still compile.
   */
  protected InfoTextBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvChangeNetwork, TextView tvCloudStorage, TextView tvDeviceInfo,
      TextView tvDeviceShare, TextView tvHistoryEvents) {
    // The superclass gets its arguments first, as Java requires, before the five fields are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvChangeNetwork = tvChangeNetwork;
    this.tvCloudStorage = tvCloudStorage;
    this.tvDeviceInfo = tvDeviceInfo;
    this.tvDeviceShare = tvDeviceShare;
    this.tvHistoryEvents = tvHistoryEvents;
  }
}
