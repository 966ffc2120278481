/*
 * Fills AddDeviceLEDBlinking's view fields from its layout and ties three clicks to its back, next
 * and no methods; this is the binding that ButterKnife.bind(this) in the activity's onCreate
 * creates. unbind may run only once: it nulls the nine view fields and removes the three
 * listeners.
 */
package com.garmelix.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.widget.GifView;

public class AddDeviceLEDBlinking_ViewBinding implements Unbinder {
  private AddDeviceLEDBlinking target;

  private View backButtonView;

  /**
   * The yes and no buttons are bound only for clicks; the activity has no fields for them, so
   * these two fields are the only references the binding keeps.
   */
  private View yesButtonView;

  private View noButtonView;

  public AddDeviceLEDBlinking_ViewBinding(AddDeviceLEDBlinking target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // mGifView must be the custom GifView type; findRequiredViewAsType fails with an error naming
    // the field if open_wifi_tip is a different class.
    target.mGifView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mGifView'", GifView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_2, "field 'mImageView'", ImageView.class);
    target.mRedDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", TextView.class);
    target.mRedDot2 = Utils.findRequiredViewAsType(source, R.id.red_dot_2, "field 'mRedDot2'", TextView.class);
    target.mContentViews = Utils.findRequiredViewAsType(source, R.id.content_views, "field 'mContentViews'", RelativeLayout.class);
    target.mTipsView1 = Utils.findRequiredViewAsType(source, R.id.led_blinking_1, "field 'mTipsView1'", RelativeLayout.class);
    target.mTipsView2 = Utils.findRequiredViewAsType(source, R.id.led_blinking_2, "field 'mTipsView2'", RelativeLayout.class);
    // A click on blinking_yes runs next(), which chooses the follow-up activity from the device
    // type.
    view = Utils.findRequiredView(source, R.id.blinking_yes, "method 'next'");
    yesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.blinking_no, "method 'no'");
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.no();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling this.target before clearing the fields turns any second unbind call into the
    // exception above.
    AddDeviceLEDBlinking target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.title = null;
    target.mGifView = null;
    target.mImageView = null;
    target.mRedDot = null;
    target.mRedDot2 = null;
    target.mContentViews = null;
    target.mTipsView1 = null;
    target.mTipsView2 = null;

    // Each anonymous listener captures target, so removing them stops the buttons from keeping the
    // activity alive after unbinding.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
    noButtonView.setOnClickListener(null);
    noButtonView = null;
  }
}
