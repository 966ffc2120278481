/*
 * Holds direct references to the views of one inflated layout so callers can reach them as fields.
 * The static table gives 67 view ids the slots 1 to 67. The public constructor has mapBindings
 * fill a 68-entry array from the root, and the private constructor casts each entry and hands it
 * to the DeviceDetailBinding superclass. The layout binds no variables, so mDirtyFlags is the only
 * state: invalidateAll sets it, hasPendingBindings tests it, and executeBindings clears it without
 * touching any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

/**
 * Concrete binding whose view fields all live in DeviceDetailBinding; this class only fills them
 * and runs an empty rebind cycle.
 */
public class DeviceDetailBinding2 extends DeviceDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Keyed by view id, valued by the index that view takes in the array mapBindings returns; a
     * view whose id is missing here is not captured by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    // update flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    static {
        // Null because the layout has no included sub-layouts for mapBindings to bind separately.
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slots run 1 to 67 in order, with no gaps or repeats; slot 0 is not in this table.
        // Putting the same id twice would keep only the last slot, and the earlier slot would stay
        // null.
        sViewsWithIds.put(R.id.content_views, 1);
        sViewsWithIds.put(R.id.top_views, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.status_view, 4);
        sViewsWithIds.put(R.id.status, 5);
        sViewsWithIds.put(R.id.device_item_type, 6);
        sViewsWithIds.put(R.id.position, 7);
        sViewsWithIds.put(R.id.battery_layout, 8);
        sViewsWithIds.put(R.id.item_battery, 9);
        sViewsWithIds.put(R.id.item_battery_txt, 10);
        sViewsWithIds.put(R.id.battery_layout2, 11);
        sViewsWithIds.put(R.id.item_battery2, 12);
        sViewsWithIds.put(R.id.item_battery_txt2, 13);
        sViewsWithIds.put(R.id.item_battery_warn, 14);
        sViewsWithIds.put(R.id.top_action_views, 15);
        sViewsWithIds.put(R.id.item_history_go, 16);
        sViewsWithIds.put(R.id.unread_events_count, 17);
        sViewsWithIds.put(R.id.unread_events_no_card, 18);
        sViewsWithIds.put(R.id.item_set_layout, 19);
        sViewsWithIds.put(R.id.item_wifi, 20);
        sViewsWithIds.put(R.id.item_more, 21);
        sViewsWithIds.put(R.id.is_owner, 22);
        sViewsWithIds.put(R.id.cover, 23);
        sViewsWithIds.put(R.id.cover_gif_layout, 24);
        sViewsWithIds.put(R.id.cover_gif_txt, 25);
        sViewsWithIds.put(R.id.cover_gif, 26);
        sViewsWithIds.put(R.id.cover_default_img, 27);
        sViewsWithIds.put(R.id.cl_cover_two, 28);
        sViewsWithIds.put(R.id.iv_cover_two, 29);
        sViewsWithIds.put(R.id.visitors_layout, 30);
        sViewsWithIds.put(R.id.tv_visitors_count, 31);
        sViewsWithIds.put(R.id.tv_visitors_title, 32);
        sViewsWithIds.put(R.id.view_divider, 33);
        sViewsWithIds.put(R.id.delivered_layout, 34);
        sViewsWithIds.put(R.id.tv_delivered_count, 35);
        sViewsWithIds.put(R.id.tv_delivered_title, 36);
        sViewsWithIds.put(R.id.bottom_views, 37);
        sViewsWithIds.put(R.id.item_cloud, 38);
        sViewsWithIds.put(R.id.web_view, 39);
        sViewsWithIds.put(R.id.center_views, 40);
        sViewsWithIds.put(R.id.updating_bg, 41);
        sViewsWithIds.put(R.id.updating, 42);
        sViewsWithIds.put(R.id.play_sine, 43);
        sViewsWithIds.put(R.id.item_device_pm_on_views, 44);
        sViewsWithIds.put(R.id.item_device_pm_on, 45);
        sViewsWithIds.put(R.id.item_device_pm_on_t1, 46);
        sViewsWithIds.put(R.id.item_device_pm_on_t2, 47);
        sViewsWithIds.put(R.id.update_app_btn, 48);
        sViewsWithIds.put(R.id.update_btn, 49);
        sViewsWithIds.put(R.id.update_cloud_device_btn, 50);
        sViewsWithIds.put(R.id.led_bg_im, 51);
        sViewsWithIds.put(R.id.item_set_led, 52);
        sViewsWithIds.put(R.id.led_switch_im, 53);
        sViewsWithIds.put(R.id.item_led_time_tv, 54);
        sViewsWithIds.put(R.id.online_help_layout, 55);
        sViewsWithIds.put(R.id.online_help_views2, 56);
        sViewsWithIds.put(R.id.online_help_views, 57);
        sViewsWithIds.put(R.id.item_online_help_imgs, 58);
        sViewsWithIds.put(R.id.item_online_help, 59);
        sViewsWithIds.put(R.id.red_dot_bg, 60);
        sViewsWithIds.put(R.id.red_dot, 61);
        sViewsWithIds.put(R.id.pir_exception_tips, 62);
        sViewsWithIds.put(R.id.view_pager_container, 63);
        sViewsWithIds.put(R.id.advertisement_msg_unread_views, 64);
        sViewsWithIds.put(R.id.advertisement_msg_unread_btn, 65);
        sViewsWithIds.put(R.id.advertisement_msg_unread_red_dot_bg, 66);
        // 67 is the highest slot, which sets the array size used in the public constructor.
        sViewsWithIds.put(R.id.advertisement_msg_unread_red_dot, 67);
    }

    /**
     * Builds the slot array inside the this(...) argument, so the private constructor can pass its
     * entries straight into super, which must be its first call.
     */
    public DeviceDetailBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 68 must stay one more than the highest slot in sViewsWithIds; with 68 entries the last
        // valid index is 67, the slot of advertisement_msg_unread_red_dot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 68, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled array and does the casting and field setup; it is private so the array
     * can only come from mapBindings.
     */
    private DeviceDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order, so bindings[65] comes
        // first. Each cast must match the view's real class in the layout, or construction fails
        // with ClassCastException; for example, slot 3 (progress_bar) must be a SpinKitView. The 0
        // is the count of observable local fields, which matches onFieldChange having nothing to
        // handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[65]
            , (android.widget.TextView) bindings[67]
            , (android.view.View) bindings[66]
            , (android.widget.RelativeLayout) bindings[64]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[11]
            , (com.garmelix.doorbell.widget.RoundRelativeLayout) bindings[37]
            , (android.widget.RelativeLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.garmelix.doorbell.widget.roundimageview.RoundedImageView) bindings[23]
            , (android.widget.ImageView) bindings[27]
            , (com.garmelix.doorbell.widget.GifView) bindings[26]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.RelativeLayout) bindings[44]
            , (android.widget.RelativeLayout) bindings[16]
            , (com.garmelix.doorbell.widget.LedTextView) bindings[54]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[59]
            , (android.widget.RelativeLayout) bindings[58]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.Switch) bindings[52]
            , (android.widget.ImageView) bindings[20]
            , (com.google.android.material.imageview.ShapeableImageView) bindings[29]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageButton) bindings[53]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.RelativeLayout) bindings[57]
            , (android.widget.LinearLayout) bindings[56]
            , (android.widget.TextView) bindings[62]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.TextView) bindings[7]
            , (com.github.ybq.android.spinkit.SpinKitView) bindings[3]
            , (android.widget.TextView) bindings[61]
            , (android.view.View) bindings[60]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageButton) bindings[48]
            , (android.widget.ImageButton) bindings[49]
            , (android.widget.ImageButton) bindings[50]
            , (android.widget.TextView) bindings[42]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[33]
            , (android.widget.RelativeLayout) bindings[63]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.webkit.WebView) bindings[39]
            );
        // Runs after super, so the superclass field ledLayout is already assigned; it resets that
        // view's tag to null once mapping is done.
        this.ledLayout.setTag(null);
        // Links this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings; because executeBindings
        // only clears flags, no view changes as a result.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Each method here that reads or writes mDirtyFlags holds this instance's lock, so a clear
        // in executeBindings and a set in invalidateAll cannot interleave.
        synchronized (this) {
                // Replaces any earlier value, including the initial all-ones value, with 1; only
                // zero versus nonzero matters to hasPendingBindings.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released; it schedules executeBindings to run later instead of
        // running it now.
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, because both the initial
     * all-ones value and invalidateAll's 1 are nonzero. There are no child bindings, so the flag
     * alone decides.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the flag read under the lock was 0.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing bound, executing bindings comes down to clearing the flag;
            // hasPendingBindings then returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False tells the caller the id was not taken, for any variableId.
        return false;
    }

    /**
     * No observable fields are tracked, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registered 0 local fields, so there is no field id to match.
        return false;
    }
}
