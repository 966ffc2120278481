/*
 * Collects one settings screen's inflated views into typed fields by walking the root view once
 * and filling 116 slots, two of which hold nested bindings for included layouts. The static tables
 * decide which slot each view lands in. The public constructor passes them to mapBindings, and the
 * private constructor casts each slot into the superclass. The binding evaluates no expressions of
 * its own: invalidateAll, hasPendingBindings and executeBindings track one dirty-flag word under
 * the instance lock and forward the real work to the two included bindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.github.ybq.android.spinkit.SpinKitView;
import com.garmelix.doorbell.widget.VoiceBubbleSeekBar;
import com.garmelix.doorbell.widget.view.ICloudCircleProgressView;

/**
 * Keeps only the two root-level layouts in its own fields and passes every other view up to
 * MainSettingInfoBinding by position, so adding a view means a new slot index here and a matching
 * position in that constructor's argument list.
 */
public class DeviceSettingsBinding extends MainSettingInfoBinding {

    /**
     * Records which slot holds the parent view of each include, which slots receive the nested
     * bindings, and which layout each nested binding inflates from.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Slot numbers here must stay unique and below 116, since they index the Object[] built by
     * mapBindings and read by the casts in the private constructor.
     */
    @Nullable
    private static final SparseIntArray viewIds;
    /**
     * Slot 0, the outermost layout of the screen.
     */
    @NonNull
    private final RelativeLayout mainLayout;
    /**
     * Slot 1, the layout that hosts both included layouts.
     */
    @NonNull
    private final RelativeLayout secondaryLayout;

    static {
        // 116 is the total slot count, covering indices 0 to 115, and it must equal the count
        // passed to mapBindings in the public constructor.
        includes = new ViewDataBinding.IncludedLayouts(116);
        // Slot 1 hosts two includes. layout_device_feature_config fills slot 2, which is cast to
        // InfoTextBase, and layout_device_feature_motion fills slot 3, which is cast to
        // MotionSettingsBase. The three arrays are parallel, so their orders must agree.
        includes.setIncludes(1,
                new String[]{"layout_device_feature_config", "layout_device_feature_motion"},
                new int[]{2, 3},
                new int[]{R.layout.layout_device_feature_config, R.layout.layout_device_feature_motion});
        // Slots 0 to 3 have no entry here because mapBindings fills them from view tags and
        // include data, while slots 4 to 115 are found by view id.
        viewIds = new SparseIntArray();
        // For example, the view with id btn_left lands in bindings[4], and the private constructor
        // casts it to ImageView as the fifth view argument to the superclass.
        viewIds.put(R.id.btn_left, 4);
        viewIds.put(R.id.activity_title, 5);
        viewIds.put(R.id.tv_editor, 6);
        viewIds.put(R.id.layout_top, 7);
        viewIds.put(R.id.main_device_img, 8);
        viewIds.put(R.id.layout_battery_root, 9);
        viewIds.put(R.id.iv_battery, 10);
        viewIds.put(R.id.top_views_battery_value, 11);
        viewIds.put(R.id.top_views_battery_btn, 12);
        viewIds.put(R.id.container, 13);
        viewIds.put(R.id.switch_views, 14);
        viewIds.put(R.id.motion_detection_views, 15);
        viewIds.put(R.id.switch_label_txt, 16);
        viewIds.put(R.id.main_notify_switch, 17);
        viewIds.put(R.id.ring_layout2, 18);
        viewIds.put(R.id.main_notify_door2, 19);
        viewIds.put(R.id.motion_alert_views, 20);
        viewIds.put(R.id.main_notify_motion_tip, 21);
        viewIds.put(R.id.main_notify_motion, 22);
        viewIds.put(R.id.nn_mode_views, 23);
        viewIds.put(R.id.nn_mode, 24);
        viewIds.put(R.id.icloud_service_layout, 25);
        viewIds.put(R.id.iv_bg, 26);
        viewIds.put(R.id.title, 27);
        viewIds.put(R.id.iv_recycle, 28);
        viewIds.put(R.id.cloud_history_cycle_txt, 29);
        viewIds.put(R.id.tv_cloud_middle, 30);
        viewIds.put(R.id.cloud_storage_days_left_txt, 31);
        viewIds.put(R.id.rv_device_properties, 32);
        viewIds.put(R.id.top_ad_views, 33);
        viewIds.put(R.id.tips_cloud, 34);
        viewIds.put(R.id.top_ad_go, 35);
        viewIds.put(R.id.tips_title, 36);
        viewIds.put(R.id.tips_content, 37);
        viewIds.put(R.id.property_scroll, 38);
        viewIds.put(R.id.info_layout, 39);
        viewIds.put(R.id.main_info_views, 40);
        viewIds.put(R.id.status_views, 41);
        viewIds.put(R.id.progress_bar, 42);
        viewIds.put(R.id.status_view, 43);
        viewIds.put(R.id.status, 44);
        viewIds.put(R.id.device_item_type, 45);
        viewIds.put(R.id.top_device_name, 46);
        viewIds.put(R.id.change_device_name, 47);
        viewIds.put(R.id.wifi_views, 48);
        viewIds.put(R.id.net_info_wifi_name_img, 49);
        viewIds.put(R.id.net_info_wifi_name_value, 50);
        viewIds.put(R.id.net_info_wifi_status_value, 51);
        viewIds.put(R.id.network_rl, 52);
        viewIds.put(R.id.battery_views, 53);
        viewIds.put(R.id.top_views_battery, 54);
        viewIds.put(R.id.top_views_battery_progressbar, 55);
        viewIds.put(R.id.top_views_battery_l, 56);
        viewIds.put(R.id.sd_card_remain_views, 57);
        viewIds.put(R.id.device_info_sd_img, 58);
        viewIds.put(R.id.device_info_sd_name_value, 59);
        viewIds.put(R.id.pro_sd_card_remain_value, 60);
        viewIds.put(R.id.pro_sd_card_total_value, 61);
        viewIds.put(R.id.main_notify_views, 62);
        viewIds.put(R.id.notify_tip_img, 63);
        viewIds.put(R.id.main_notify_tip, 64);
        viewIds.put(R.id.main_notify, 65);
        viewIds.put(R.id.ring_volume_lt, 66);
        viewIds.put(R.id.ring_volume_txt, 67);
        viewIds.put(R.id.ring_volume_views, 68);
        viewIds.put(R.id.ring_volume_l_img, 69);
        viewIds.put(R.id.ring_volume_sb, 70);
        viewIds.put(R.id.ring_volume_r_img, 71);
        viewIds.put(R.id.cloud_storage_service_layout, 72);
        viewIds.put(R.id.cloud_storage_up_icon, 73);
        viewIds.put(R.id.icloud_service_all_layout, 74);
        viewIds.put(R.id.icloud_history_layout, 75);
        viewIds.put(R.id.cloud_history_cycle_layout, 76);
        viewIds.put(R.id.icloud_storage_layout, 77);
        viewIds.put(R.id.cirView, 78);
        viewIds.put(R.id.cloud_storage_days_txt, 79);
        viewIds.put(R.id.cloud_storage_total_days_txt, 80);
        viewIds.put(R.id.cloud_storage_days_cycle_img, 81);
        viewIds.put(R.id.cloud_storage_days_cycle_txt, 82);
        viewIds.put(R.id.cloud_storage_day_txt, 83);
        viewIds.put(R.id.icloud_free_layout, 84);
        viewIds.put(R.id.free_cycle_layout, 85);
        viewIds.put(R.id.icloud_free_txt, 86);
        viewIds.put(R.id.icloud_free_title_txt, 87);
        viewIds.put(R.id.purchase_layout, 88);
        viewIds.put(R.id.recycle_view_to_be_used, 89);
        viewIds.put(R.id.timezone_rl, 90);
        viewIds.put(R.id.pro_timezone_value, 91);
        viewIds.put(R.id.pro_device_sn_views, 92);
        viewIds.put(R.id.pro_device_num_copy_tv, 93);
        viewIds.put(R.id.pro_device_num_value, 94);
        viewIds.put(R.id.pro_device_num_l, 95);
        viewIds.put(R.id.ring_vol_views, 96);
        viewIds.put(R.id.pro_ring_vol_value, 97);
        viewIds.put(R.id.pro_night_lam_views, 98);
        viewIds.put(R.id.pro_night_lam_img, 99);
        viewIds.put(R.id.backlight_mode_rl, 100);
        viewIds.put(R.id.backlight_mode_switch, 101);
        viewIds.put(R.id.net_info_wifi_address_value, 102);
        viewIds.put(R.id.pro_firmware_ver_views, 103);
        viewIds.put(R.id.pro_firmware_ver_tips, 104);
        viewIds.put(R.id.pro_firmware_value, 105);
        viewIds.put(R.id.pro_mcu_ver_views, 106);
        viewIds.put(R.id.pro_mcu_ver_tips, 107);
        viewIds.put(R.id.pro_mcu_value, 108);
        viewIds.put(R.id.pro_format_sdcard_views, 109);
        viewIds.put(R.id.pro_app_value, 110);
        viewIds.put(R.id.cloud_storage_service_views, 111);
        viewIds.put(R.id.cloud_storage_service_title, 112);
        viewIds.put(R.id.cloud_storage_service_value, 113);
        viewIds.put(R.id.upgrade_btn, 114);
        viewIds.put(R.id.delete_layout, 115);
    }

    /**
     * Walks root once with the static tables to build the 116-element array, then delegates. A
     * view whose class does not match its cast fails here with ClassCastException.
     */
    public DeviceSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 116, includes, viewIds));
    }

    private DeviceSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable field slots reserved in ViewDataBinding. The
        // view arguments are purely positional, so each cast must line up with the superclass
        // parameter at the same position; for example, bindings[78] is the
        // ICloudCircleProgressView and bindings[70] the VoiceBubbleSeekBar.
        super(bindingComponent, root, 2
                , (TextView) bindings[5], (RelativeLayout) bindings[100], (Switch) bindings[101], (RelativeLayout) bindings[53], (ImageView) bindings[4], (ImageButton) bindings[47], (ICloudCircleProgressView) bindings[78], (RelativeLayout) bindings[76], (TextView) bindings[29], (TextView) bindings[83], (ImageView) bindings[81], (TextView) bindings[82], (TextView) bindings[31], (TextView) bindings[79], (RelativeLayout) bindings[72], (TextView) bindings[112], (TextView) bindings[113], (RelativeLayout) bindings[111], (TextView) bindings[80], (ImageView) bindings[73], (RelativeLayout) bindings[13], (LinearLayout) bindings[115], (ImageView) bindings[58], (TextView) bindings[59], (ImageView) bindings[45], (RelativeLayout) bindings[85], (RelativeLayout) bindings[84], (TextView) bindings[87], (TextView) bindings[86], (RelativeLayout) bindings[75], (LinearLayout) bindings[74], (RelativeLayout) bindings[25], (LinearLayout) bindings[77], (LinearLayout) bindings[39], (ImageView) bindings[10], (ImageView) bindings[26], (ImageView) bindings[28], (LinearLayout) bindings[9], (InfoTextBase) bindings[2], (MotionSettingsBase) bindings[3], (ConstraintLayout) bindings[7], (ImageView) bindings[8], (RelativeLayout) bindings[40], (Switch) bindings[65], (SwitchCompat) bindings[19], (SwitchCompat) bindings[22], (TextView) bindings[21], (SwitchCompat) bindings[17], (TextView) bindings[64], (RelativeLayout) bindings[62], (LinearLayout) bindings[20], (LinearLayout) bindings[15], (TextView) bindings[102], (ImageView) bindings[49], (TextView) bindings[50], (TextView) bindings[51], (ImageView) bindings[52], (SwitchCompat) bindings[24], (LinearLayout) bindings[23], (ImageView) bindings[63], (TextView) bindings[110], (TextView) bindings[93], (TextView) bindings[95], (TextView) bindings[94], (RelativeLayout) bindings[92], (TextView) bindings[105], (TextView) bindings[104], (RelativeLayout) bindings[103], (RelativeLayout) bindings[109], (TextView) bindings[108], (TextView) bindings[107], (RelativeLayout) bindings[106], (ImageView) bindings[99], (RelativeLayout) bindings[98], (TextView) bindings[97], (TextView) bindings[60], (TextView) bindings[61], (TextView) bindings[91], (SpinKitView) bindings[42], (NestedScrollView) bindings[38], (LinearLayout) bindings[88], (RecyclerView) bindings[89], (LinearLayout) bindings[18], (RelativeLayout) bindings[96], (ImageView) bindings[69], (LinearLayout) bindings[66], (ImageView) bindings[71], (VoiceBubbleSeekBar) bindings[70], (TextView) bindings[67], (RelativeLayout) bindings[68], (RecyclerView) bindings[32], (RelativeLayout) bindings[57], (TextView) bindings[44], (RelativeLayout) bindings[43], (RelativeLayout) bindings[41], (TextView) bindings[16], (LinearLayout) bindings[14], (RelativeLayout) bindings[90], (ImageView) bindings[34], (TextView) bindings[37], (TextView) bindings[36], (TextView) bindings[27], (ImageButton) bindings[35], (RelativeLayout) bindings[33], (TextView) bindings[46], (ImageView) bindings[54], (ImageView) bindings[12], (TextView) bindings[56], (ProgressBar) bindings[55], (TextView) bindings[11], (TextView) bindings[30], (TextView) bindings[6], (Button) bindings[114], (RelativeLayout) bindings[48]);
        // Marks both nested bindings as contained, so a rebind requested by either one is routed
        // up to this binding and runs inside its pass.
        setContainedBinding(this.includedItemBinding);
        setContainedBinding(this.includedPanelBinding);
        this.mainLayout = (RelativeLayout) bindings[0];
        // Slots 0 and 1 were located through their view tags, and those tags are cleared once the
        // views are captured.
        mainLayout.setTag(null);
        this.secondaryLayout = (RelativeLayout) bindings[1];
        secondaryLayout.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding(root) can return it
        // later.
        setRootTag(root);
        // Marks everything dirty and schedules the first pass, so the included bindings get
        // evaluated even though this class has no expressions.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared under the same lock that invalidateAll and hasPendingBindings use, so
        // an invalidate arriving after this point sets them again and triggers a new pass instead
        // of being lost.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // This is the whole pass: each included binding runs its own pending work, the config
        // include first and then the motion include.
        ViewDataBinding.executeBindingsOn(this.includedItemBinding);
        ViewDataBinding.executeBindingsOn(this.includedPanelBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        // The own flag is read under the lock, while the nested checks run after the lock is
        // released, so this binding's lock is not held while another binding takes its own.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either nested binding makes the whole screen report pending, even when
        // dirtyFlags is 0.
        if (includedItemBinding.hasPendingBindings()) {
            return true;
        }
        if (includedPanelBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the only bit this class sets. Any nonzero value is enough for
            // hasPendingBindings, and executeBindings resets the word to 0.
            this.dirtyFlags = 0x4;
        }
        // The nested bindings are invalidated too because executeBindings only forwards to them.
        // Without this, a full invalidate would leave their own flags clean, and the forwarded
        // pass would find nothing to do in them.
        this.includedItemBinding.invalidateAll();
        this.includedPanelBinding.invalidateAll();
        // Schedules executeBindings instead of running it now, and that later pass consumes the
        // flags set above.
        requestRebind();
    }

    /**
     * Starts at -1, with every bit set. Instance initializers run after the super call, so this
     * value holds only from then until the constructor's final invalidateAll replaces it with 0x4.
     */
    private long dirtyFlags = -1;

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
