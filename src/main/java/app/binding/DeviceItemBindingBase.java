/*
 * Holds eight @NonNull view references for a layout binding. A subclass finds the views in the
 * inflated layout and passes them to the protected constructor, which assigns each field once; no
 * binding logic lives here.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DeviceItemBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView back;
    @NonNull
    public final LinearLayout llLeft;
    @NonNull
    public final LinearLayout llRight;
    @NonNull
    public final RelativeLayout rlTop;
    @NonNull
    public final TextView userAccount;
    @NonNull
    public final TextView logout;
    @NonNull
    public final TextView modifyPassword;
    @NonNull
    public final TextView tvValue2;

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
        // Parameters are stored under other field names: ivIcon goes to back, tvTitle to
        // userAccount, tvSubtitle to logout and tvValue1 to modifyPassword. Callers must pass
        // views in parameter order, not field order.
        this.back = ivIcon;
        this.llLeft = llLeft;
        this.llRight = llRight;
        this.rlTop = rlTop;
        this.userAccount = tvTitle;
        this.logout = tvSubtitle;
        this.modifyPassword = tvValue1;
        this.tvValue2 = tvValue2;
    }
}
