/*
 * Butter Knife Unbinder for MainChartFrag. Its constructor resolves the required recycle_view as a
 * RecyclerView from the source tree, and the lookup throws IllegalStateException if that id is
 * missing or has another type.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class MainChartFrag_ViewBinding implements Unbinder {

  public MainChartFrag_ViewBinding(MainChartFrag target, View source) {
    RecyclerView recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recycle_view'", RecyclerView.class);
    throw null;
  }

  @Override
  @CallSuper
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
