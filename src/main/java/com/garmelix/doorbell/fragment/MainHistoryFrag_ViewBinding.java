/*
 * Binding for MainHistoryFrag that requires a RecyclerView with id recyclerview in the source
 * view; the lookup throws if that view is missing or of another type.
 */
package com.garmelix.doorbell.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class MainHistoryFrag_ViewBinding implements Unbinder {

    public MainHistoryFrag_ViewBinding(MainHistoryFrag target, View source) {
        RecyclerView recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        throw null;
    }

    @Override
    @CallSuper
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
