/*
 * Fills WeChatDemo's six view fields from a view hierarchy and clears them again; ButterKnife.bind
 * in WeChatDemo.onCreate relies on this binding.
 */
package com.dravivia.aiwit;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.dravivia.garmelix.widget.DragPolygonView;

public class WeChatDemo_ViewBinding implements Unbinder {
  private WeChatDemo target;

  /**
   * Looks the views up in the activity's decor view, so setContentView must already have run.
   */
  public WeChatDemo_ViewBinding(WeChatDemo target) {
    this(target, target.getWindow().getDecorView());
  }

  public WeChatDemo_ViewBinding(WeChatDemo target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or its view is not of the given class; the
    // quoted text names the field in that error.
    target.jump_to_offline_pay = Utils.findRequiredViewAsType(source, R.id.jump_to_offline_pay, "field 'jump_to_offline_pay'", Button.class);
    target.jump_to_user = Utils.findRequiredViewAsType(source, R.id.jump_to_user, "field 'jump_to_user'", Button.class);
    target.jump_to_unregister = Utils.findRequiredViewAsType(source, R.id.jump_to_unregister, "field 'jump_to_unregister'", Button.class);
    target.dragPolygonView1 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view1, "field 'dragPolygonView1'", DragPolygonView.class);
    target.dragPolygonView2 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view2, "field 'dragPolygonView2'", DragPolygonView.class);
    target.dragPolygonView3 = Utils.findRequiredViewAsType(source, R.id.drag_polygon_view3, "field 'dragPolygonView3'", DragPolygonView.class);
  }

  @Override
  public void unbind() {
    WeChatDemo target = this.target;
    // target is set to null before the fields are cleared, so a second unbind call fails here
    // instead of quietly repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jump_to_offline_pay = null;
    target.jump_to_user = null;
    target.jump_to_unregister = null;
    target.dragPolygonView1 = null;
    target.dragPolygonView2 = null;
    target.dragPolygonView3 = null;
  }
}
