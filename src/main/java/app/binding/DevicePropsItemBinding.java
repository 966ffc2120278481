/*
 * Abstract binding for the rv_item_device_props layout that exposes its image, root LinearLayout
 * and name views. The static inflate methods build the layout through the data binding runtime and
 * cast the result, and a subclass supplies the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public abstract class DevicePropsItemBinding extends ViewDataBinding {

    @Deprecated
    @NonNull
    public static DevicePropsItemBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToParent false, so the view comes back unattached. The
        // cast throws ClassCastException if the binding made for this layout is not a
        // DevicePropsItemBinding.
        return (DevicePropsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rv_item_device_props, (android.view.ViewGroup)null, false, component);
    }
    @NonNull
    public static DevicePropsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return DevicePropsItemBinding.inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    protected DevicePropsItemBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView ivType
        , LinearLayout rootLayout
        , TextView tvName
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ivType = ivType;
        this.rootLayout = rootLayout;
        this.tvName = tvName;
    }

    @NonNull
    public final ImageView ivType;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView tvName;

}
