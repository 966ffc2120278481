/*
 * Binds the main page layout, which nests an included family header with its own binding.
 * mapBindings fills 22 slots: 0 is the root, 1 the header container, 3 the included header's
 * binding, and the rest are views found by id. The child binding is registered with
 * setContainedBinding and then follows the parent: invalidateAll, hasPendingBindings and
 * executeBindings each pass through to it. The parent's own dirtyBits is only set and cleared,
 * since the layout has no variables.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class MainPageBindingImpl extends MainPageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includeMap;
    @Nullable
    private static final SparseIntArray viewIdMap;
    static {
        // Sized to the same 22 slots that mapBindings is asked to fill.
        includeMap = new ViewDataBinding.IncludedLayouts(22);
        // The include sits inside the view in slot 1, and its binding for
        // item_device_family_header is placed in slot 3, which is why 3 is absent from viewIdMap
        // below.
        includeMap.setIncludes(
            1, new String[]{"item_device_family_header"},
            new int[]{3},
            new int[]{com.dravivia.garmelix.R.layout.item_device_family_header});
        viewIdMap = new SparseIntArray();
        // Ids fill only slots 2 and 4 through 21; slots 0 and 1 are the root and header container,
        // and slot 3 is the include.
        viewIdMap.put(R.id.item_device_add, 2);
        viewIdMap.put(R.id.recyclerview_bg, 4);
        viewIdMap.put(R.id.webView2, 5);
        viewIdMap.put(R.id.recyclerview, 6);
        viewIdMap.put(R.id.support_views, 7);
        viewIdMap.put(R.id.support_guid_layout, 8);
        viewIdMap.put(R.id.support_guid_icon, 9);
        viewIdMap.put(R.id.support_blue_icon_views, 10);
        viewIdMap.put(R.id.support_blue_icon, 11);
        viewIdMap.put(R.id.btn_feedback_red_dot, 12);
        viewIdMap.put(R.id.support_tv, 13);
        viewIdMap.put(R.id.support_blue_arrow, 14);
        viewIdMap.put(R.id.advertise_layout_bg, 15);
        viewIdMap.put(R.id.advertise_layout, 16);
        viewIdMap.put(R.id.title_tv, 17);
        viewIdMap.put(R.id.bottom_btns, 18);
        viewIdMap.put(R.id.welcome_view_bye, 19);
        viewIdMap.put(R.id.welcome_view_confirm, 20);
        viewIdMap.put(R.id.welcome_msg, 21);
    }
    // included family header layout
    @Nullable
    private final app.binding.FamilyBucketBase familyHeaderBinding;

    public MainPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, includeMap, viewIdMap));
    }
    private MainPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.view.View) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (com.garmelix.doorbell.widget.FamilyRoundRelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[17]
            , (android.webkit.WebView) bindings[5]
            , (android.widget.TextView) bindings[21]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[20]
            );
        // These two views have no id entry in viewIdMap; their tags are cleared once mapping is
        // done.
        this.headerContainer.setTag(null);
        this.mainSurfaceview.setTag(null);
        // Slot 3 holds a binding object rather than a View, as arranged by includeMap, so it is
        // cast to the binding type.
        this.familyHeaderBinding = (app.binding.FamilyBucketBase) bindings[3];
        // Links the header binding to this one as its containing binding.
        setContainedBinding(this.familyHeaderBinding);
        setRootTag(root);
        // Must come after familyHeaderBinding is assigned, because invalidateAll calls
        // familyHeaderBinding.invalidateAll() directly.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyBits = 0;
        }
        // The header's pending bindings run as part of this binding's pass, after the parent's
        // dirty flag is cleared.
        executeBindingsOn(familyHeaderBinding);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyBits != 0) {
                return true;
            }
        }
        // A pending change in the header alone is enough to report pending bindings for the whole
        // page.
        if (familyHeaderBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyBits = 1;
        }
        familyHeaderBinding.invalidateAll();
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
