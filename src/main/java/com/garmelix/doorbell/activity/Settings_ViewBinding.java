/*
 * Connects the Settings activity's title, btnRight and btnLeft fields to their views by id. Only
 * btnLeft gets a debouncing click listener, which calls back. unbind clears the three fields and
 * that listener once, and throws on a repeat call.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class Settings_ViewBinding implements Unbinder {
  private Settings target;

  private View viewBtnLeft;

  public Settings_ViewBinding(final Settings target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // btnRight is bound as an ImageButton with no click listener in this binding.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    // Kept only so that unbind can remove the back listener.
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Settings target = this.target;
    // Refuses a second unbind, because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;

    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
