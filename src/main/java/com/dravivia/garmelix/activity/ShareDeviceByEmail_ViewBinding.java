/*
 * Connects ShareDeviceByEmail's annotated fields and click methods to the views in its layout, and
 * undoes that in unbind. The constructor looks up each required view under the source view,
 * failing with the quoted field or method name when one is missing or has the wrong type. It
 * attaches debouncing click listeners that call back() and startShare(). It keeps the two clicked
 * views so unbind can detach their listeners; after unbind the target fields are null, and a
 * second unbind throws.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class ShareDeviceByEmail_ViewBinding implements Unbinder {
  private ShareDeviceByEmail target;

  private View btnLeftView;
  /**
   * Kept only so unbind can remove its click listener.
   */
  private View startShareView;

  public ShareDeviceByEmail_ViewBinding(ShareDeviceByEmail target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ShareDeviceByEmail_ViewBinding(final ShareDeviceByEmail target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEDEmail = Utils.findRequiredViewAsType(source, R.id.share_email_et, "field 'mEDEmail'", EditText.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btnRight, "field 'btnRight'", Button.class);
    view = Utils.findRequiredView(source, R.id.email_to_share_send, "method 'startShare'");
    startShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startShare();
      }
    });
  }

  @Override
  public void unbind() {
    ShareDeviceByEmail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind hits the check above instead of clearing again.
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mEDEmail = null;
    target.btnRight = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    startShareView.setOnClickListener(null);
    startShareView = null;
  }
}
