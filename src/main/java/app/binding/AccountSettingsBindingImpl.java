/*
 * Binds the account settings layout to its views: the public constructor has mapBindings gather
 * the root and eight views found by id into a nine-slot array. The private constructor then hands
 * those slots to the base class and marks everything dirty. With no variables or observable
 * fields, a rebind only resets dirtyBits. That field is the one piece of state shared by
 * invalidateAll, hasPendingBindings and executeBindings, and each of them reads or writes it under
 * the object's lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class AccountSettingsBindingImpl extends DeviceItemBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includeMap = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Each value is a slot in the mapBindings array; slot 0 is kept for the layout root, so
        // the ids start at 1.
        viewIdMap.put(R.id.layout_title, 1);
        viewIdMap.put(R.id.iv_back, 2);
        viewIdMap.put(R.id.tv_title, 3);
        viewIdMap.put(R.id.layout_category_1, 4);
        viewIdMap.put(R.id.tv_del_account, 5);
        viewIdMap.put(R.id.tv_reset_pwd, 6);
        viewIdMap.put(R.id.layout_category_2, 7);
        viewIdMap.put(R.id.tv_log_out, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    public AccountSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 9 is the eight mapped ids plus the root in slot 0; a slot whose view is not
        // found stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includeMap, viewIdMap));
    }
    private AccountSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: slot 2 (iv_back) goes
        // first and slot 1 (layout_title) fourth. Each cast throws ClassCastException if the
        // layout puts a different view class in that slot.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // The field initializer has already set dirtyBits to -1 here, so construction ends with
        // dirtyBits at 1 and a rebind requested.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyBits = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyBits != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyBits = 1;
        }
        requestRebind();
    }

    //dirty flag
    private  long dirtyBits = -1;

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * No observable fields are tracked, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
