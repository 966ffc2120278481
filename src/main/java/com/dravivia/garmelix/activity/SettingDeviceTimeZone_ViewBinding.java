/*
 * Binds the SettingDeviceTimeZone activity's save button, title, search field, search button and
 * time-zone RecyclerView by resource id. It routes debounced clicks to saveProperty, goSearch and
 * back. unbind is allowed once; it nulls the bound fields and removes the three click listeners.
 */
package com.dravivia.garmelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.garmelix.R;

public class SettingDeviceTimeZone_ViewBinding implements Unbinder {

    /**
     * Activity being bound. Set to null by unbind to mark the bindings as released.
     */
    private SettingDeviceTimeZone target;

    /**
     * The three clickable views, held only so unbind can detach their listeners.
     */
    private View saveView;
    private View goSearchView;
    private View backView;


    public SettingDeviceTimeZone_ViewBinding(SettingDeviceTimeZone target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingDeviceTimeZone_ViewBinding(final SettingDeviceTimeZone target, View source) {
        this.target = target;

        // btn_right is both the mBtnRight field and the save trigger. The activity may hide it for
        // non-owners after binding.
        View view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
        target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveProperty();
            }
        });

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);

        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);

        // The search button is stored as mButton and also wired to goSearch.
        view = Utils.findRequiredView(source, R.id.btn, "field 'mButton' and method 'goSearch'");
        target.mButton = Utils.castView(view, R.id.btn, "field 'mButton'", Button.class);
        goSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goSearch();
            }
        });

        // The time-zone list binds into the field named mWiFiListRV, found by the id
        // time_zone_list.
        target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.time_zone_list, "field 'mWiFiListRV'", RecyclerView.class);

        // btn_left is bound for its click only. The activity has no field for it.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads and clears the target so a repeated unbind throws instead of running twice.
        SettingDeviceTimeZone target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBtnRight = null;

        target.title = null;
        target.mEditText = null;
        target.mButton = null;
        target.mWiFiListRV = null;

        // Clearing listeners keeps clicks from reaching the activity after its view fields are
        // gone.
        saveView.setOnClickListener(null);
        saveView = null;

        goSearchView.setOnClickListener(null);
        goSearchView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
