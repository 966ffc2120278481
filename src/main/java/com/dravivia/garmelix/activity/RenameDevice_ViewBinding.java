/*
 * Wires the RenameDevice activity's views and click handlers by resource id, for use by
 * ButterKnife.bind. The constructor looks up each required view, assigns it to the activity's
 * package-visible fields, and attaches debouncing click listeners that call back() and
 * startTransfer(). unbind reverses this once: it nulls the activity's fields, detaches the
 * listeners, and refuses a second call.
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

public class RenameDevice_ViewBinding implements Unbinder {



    /**
     * Activity whose fields are filled. It is set to null in unbind, which also marks this binding
     * as already cleared.
     */
    private RenameDevice target;

    /**
     * Views that got click listeners are kept so unbind can detach them. Fields alone are not
     * enough, because start_transfer has no field on the activity.
     */
    private View btnLeftView;
    private View startTransferView;

    public RenameDevice_ViewBinding(RenameDevice target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public RenameDevice_ViewBinding(final RenameDevice target, View source) {
        this.target = target;


        // findRequiredViewAsType fails at bind time if the id is absent or the view has a
        // different type. The quoted text names the field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);

        // btn_left serves as both a field and a click target, so it is looked up once and then
        // cast, not looked up twice.
        View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        btnLeftView = view;
        // The debouncing listener drops clicks that arrive too soon after a previous one. This
        // keeps a double tap from running back() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });

        target.mRenameET = Utils.findRequiredViewAsType(source, R.id.rename_et, "field 'mRenameET'", EditText.class);

        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);

        // start_transfer is bound only to a method, so the view is kept here but never stored on
        // the activity.
        view = Utils.findRequiredView(source, R.id.start_transfer, "method 'startTransfer'");
        startTransferView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startTransfer();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the target and then clears it first. A second unbind therefore throws instead of
        // clearing fields again.
        RenameDevice target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.btnLeft = null;

        target.mRenameET = null;

        target.btnRight = null;

        // Removing the listeners lets the views stop holding callbacks into the activity after
        // unbinding.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;

        startTransferView.setOnClickListener(null);
        startTransferView = null;


    }
}
