/*
 * Binding for MainMeFrag that requires a TextView with id dnd_content in the source view; the
 * lookup throws if the view is missing or of another type.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class MainMeFrag_ViewBinding implements Unbinder {

    public MainMeFrag_ViewBinding(MainMeFrag target, View source) {
        TextView dndContent = Utils.findRequiredViewAsType(source, R.id.dnd_content, "field 'dndContent'", TextView.class);
        throw null;
    }

    @Override
    @CallSuper
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
