package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * View fields shared by device item bindings; subclasses pass the views in constructor order.
 */
public abstract class DeviceItemBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final LinearLayout llLeft;
    @NonNull
    public final LinearLayout llRight;
    @NonNull
    public final RelativeLayout rlTop;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final TextView tvValue1;
    @NonNull
    public final TextView tvValue2;

    /**
     * Several TextView parameters sit next to each other, so a wrong argument order still compiles
     * and mixes up the title, subtitle and value fields.
     */
    protected DeviceItemBindingBase(Object bindingComponent, View root, int localFieldCount
            , ImageView ivIcon
            , LinearLayout llLeft
            , LinearLayout llRight
            , RelativeLayout rlTop
            , TextView tvTitle
            , TextView tvSubtitle
            , TextView tvValue1
            , TextView tvValue2
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ivIcon = ivIcon;
        this.llLeft = llLeft;
        this.llRight = llRight;
        this.rlTop = rlTop;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvValue1 = tvValue1;
        this.tvValue2 = tvValue2;
    }
}
