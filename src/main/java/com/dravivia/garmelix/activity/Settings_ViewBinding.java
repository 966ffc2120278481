/*
 * Connects a Settings screen to its layout: it stores the title and both buttons in the activity
 * and sends clicks on the left button to back. unbind clears those fields, removes that one
 * listener, and throws if it is called again.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class Settings_ViewBinding implements Unbinder {
  private Settings target;

  private View view2131296506;

  public Settings_ViewBinding(Settings target) {
    // Uses the window's decor view as the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public Settings_ViewBinding(final Settings target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
    // The left button is both the btnLeft field and the click source for back, so one lookup
    // serves both.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    Settings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;

    // Only the left button has a listener to remove.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
  }
}
