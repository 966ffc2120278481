/*
 * Butter Knife Unbinder for DeviceNewInfoFrag. Its constructor resolves the required
 * purchase_layout view from the source tree as a LinearLayout, holding it only in a local variable
 * and assigning nothing to the fragment.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class DeviceNewInfoFrag_ViewBinding implements Unbinder {

  public DeviceNewInfoFrag_ViewBinding(DeviceNewInfoFrag target, View source) {
    LinearLayout purchaseLayout = Utils.findRequiredViewAsType(source, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    throw null;
  }

  @Override
  @CallSuper
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
