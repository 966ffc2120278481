/*
 * Hosts a device's settings as pages in a ViewPager2, one page per tab, built in onCreate from the
 * Device passed in the launch intent. Which pages exist depends on the device: the info page
 * always, a motion page only when the device has PIR (its class picked by motion type and level),
 * a cloud page when cloud service is 1, and a share page only for the owner. Tabs whose page is
 * not created are hidden. Tab clicks move the pager, and the page callback keeps currentFragment,
 * the title, the tab icons and the Save button in step. A broadcast receiver keeps the device's
 * status and mode current, and the Save button checks these before handing the save to the current
 * motion page.
 */
package com.garmelix.doorbell.activity;

import app.adapter.FragmentListAdapter;
import app.h5.ShareDeviceFragment;
import app.util.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.DeviceInfoFrag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonNewTypeFrag2;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.garmelix.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import sku.list.CloudServiceFragment;

public class DeviceSettingNewActivityOld extends BaseActivity {
    /**
     * Parcelled from the launch intent. onCreate reads it without a null check, so the activity
     * must be started with a Device under "DEVICE_EXTRA". DeviceStatusReceiver overwrites its
     * status and mode while the screen is open.
     */
    Device device;
    ViewPager2 viewPager;

    /**
     * Pages in adapter order: info first, then motion, cloud and share where present. A page's
     * position is its index in this list, so the tab handlers look up indices here and
     * onPageSelected maps a position back to its fragment.
     */
    List<Fragment> fragments = new ArrayList<>();
    Fragment deviceInfoFragment, motionFragment;
    /**
     * currentFragment tracks the selected page and decides what the Save button does.
     * cloudFragment and shareFragment stay null when their page is not added.
     */
    Fragment currentFragment, cloudFragment, shareFragment;

    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.btn_right)
    TextView mRightBtn;

    @BindView(R.id.device_info_tab)
    RelativeLayout mDeviceInfoViews;
    @BindView(R.id.device_redeem_tab)
    RelativeLayout mCDKEYViews;
    @BindView(R.id.device_detection_tab)
    RelativeLayout mPIRSettingViews;
    @BindView(R.id.device_share_tab)
    RelativeLayout mShareDeviceViews;

    @BindView(R.id.device_info_tab_img)
    ImageView mDeviceInfoTabImg;
    @BindView(R.id.device_detection_tab_img)
    ImageView mDeviceDetectionTabImg;
    @BindView(R.id.device_redeem_tab_img)
    ImageView mDeviceRedeemTabImg;
    @BindView(R.id.device_share_tab_img)
    ImageView mDeviceShareTabImg;

    /**
     * Created with the activity and registered in onCreate; onDestroy unregisters this same
     * instance.
     */
    DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();

    /**
     * Listens only for DoorbellApplication.deviceStateAction. From API 33 the three-argument
     * registration with the not-exported flag is used, and older versions use ContextCompat.
     */
    void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(deviceStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else ContextCompat.registerReceiver(this, deviceStatusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @OnClick(R.id.device_info_tab)
    void clickDeviceInfoTab() {
        // A tab is hidden whenever its fragment is not in the list, so this lookup only runs for
        // pages that exist. The true argument animates the switch.
        viewPager.setCurrentItem(fragments.indexOf(deviceInfoFragment), true);
    }


    @OnClick(R.id.device_detection_tab)
    void clickDetectionTab() {
        // Reachable only when the device has PIR; otherwise this tab is GONE and motionFragment is
        // null.
        viewPager.setCurrentItem(fragments.indexOf(motionFragment), true);
    }

    @OnClick(R.id.device_redeem_tab)
    void clickRedeemTab() {
        // Reachable only when getCloudService() returned 1 in onCreate.
        viewPager.setCurrentItem(fragments.indexOf(cloudFragment), true);
    }

    @OnClick(R.id.device_share_tab)
    void clickShareTab() {
        // Reachable only for the owner, since the share tab is hidden for everyone else.
        viewPager.setCurrentItem(fragments.indexOf(shareFragment), true);
    }


    @Override
    protected void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets only the light status bar flag, which gives dark status bar icons and replaces any
        // other system UI flags on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        setContentView(R.layout.activity_device_settings);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout. It must also come before the first use of mTitle below.
        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        registerActionReceiver();

        mTitle.setText(R.string.device_info);
        viewPager = findViewById(R.id.view_pager);
        // Swiping is disabled, so the page changes only through the tab click handlers.
        viewPager.setUserInputEnabled(false);
        deviceInfoFragment = new DeviceInfoFrag();
        fragments.add(deviceInfoFragment);

        // Page 0 is always the info page, so it is the starting selection.
        currentFragment = deviceInfoFragment;

        // Without PIR the detection tab is hidden and no motion page is added, so the list has no
        // motion entry.
        if (device.isHasPir()) {
            // the motion settings page depends on the device's motion type
            if (device.getMotionType() == 1) {
                motionFragment = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (device.getMotionType() == 3) {
                // For motion type 3 the level picks the page. Level 4 gives
                // SetPIRForDistanceLevel3Frag, and every other level gives
                // SetPIRForDistanceLevel4Frag.
                if (device.getMotionLevel() == 4)
                    motionFragment = new SetPIRForDistanceLevel3Frag();
                else motionFragment = new SetPIRForDistanceLevel4Frag();
            } else if (device.getMotionType() == 4) {
                // Example: motion type 2 matches none of 1, 3, 4 or 5 and falls through to
                // SetPIRForSemicircleAndScaleFrag, as does type 0.
                motionFragment = new SetPIRForHumanDetectionTriangleBostonTypeFrag2New();
            } else if (device.getMotionType() == 5)
                motionFragment = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            else
                motionFragment = new SetPIRForSemicircleAndScaleFrag();

            fragments.add(motionFragment);
        } else
            mPIRSettingViews.setVisibility(View.GONE);

        // The cloud page is added only when getCloudService() returns exactly 1; any other value
        // hides the redeem tab.
        if (device.getCloudService() == 1) {
            cloudFragment = new CloudServiceFragment();
            fragments.add(cloudFragment);
        } else mCDKEYViews.setVisibility(View.GONE);

        if (device.isOwner()) {
            shareFragment = new ShareDeviceFragment();
            fragments.add(shareFragment);
        } else mShareDeviceViews.setVisibility(View.GONE);


        // The adapter gets the same list the tab handlers index into, so the page set is fixed
        // from here on.
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The position indexes fragments directly, since the adapter was built from that
                // list.
                currentFragment = fragments.get(position);

                // Each branch selects one tab. Its icon switches to the active variant and gets
                // device_info_tab_bg, while the other icons revert to their _nor variants with no
                // background.
                if (currentFragment instanceof DeviceInfoFrag) {
                    mTitle.setText(R.string.device_info);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor);
                    mDeviceInfoTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);
                    // There is nothing to save on the info page, so the right button is hidden.
                    mRightBtn.setVisibility(View.INVISIBLE);
                } else if (currentFragment instanceof ShareDeviceFragment) {
                    mTitle.setText(R.string.param_share_device);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share);
                    mRightBtn.setVisibility(View.INVISIBLE);

                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                } else if (currentFragment instanceof CloudServiceFragment) {
                    mTitle.setText(R.string.cloud_storage_service);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor);
                    mRightBtn.setVisibility(View.INVISIBLE);

                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                    mDeviceShareTabImg.setBackground(null);
                } else {
                    // Anything that is not the info, share or cloud page is treated as the motion
                    // page, whichever class onCreate chose.
                    mTitle.setText(R.string.device_motion_title);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor);
                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);

                    // Save shows only on the motion page and only for the owner. For other users
                    // the button is GONE, so the motion page is view-only.
                    if (device.isOwner()) {
                        mRightBtn.setVisibility(View.VISIBLE);
                        mRightBtn.setText(R.string.save);
                    } else mRightBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops updating the device once
        // the activity is destroyed.
        unregisterReceiver(deviceStatusReceiver);
    }

    @OnClick(R.id.btn_left)
    void onLeftBtnClick() {
        finish();
    }

    @OnClick(R.id.btn_right)
    void onRightBtnClick() {
        // The info page skips the device checks. Every other page needs the device online and not
        // in mode 6, judged from the values the receiver last copied in.
        if (!(currentFragment instanceof DeviceInfoFrag)) {
            // Status 0 shows the offline toast and stops. A status change from the receiver takes
            // effect on the next press.
            if (device.getStatus() == 0) {
                ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_LONG);
                return;
            } else if (device.getMode() == 6) {
                ToastUtils.showToastById(this, R.string.device_busy, Toast.LENGTH_LONG);
                return;
            }
        }

        // Each motion page exposes its save callback under a different getter. The first matching
        // class gets onSave and the others are skipped. A page with no matching branch does
        // nothing here.
        if (currentFragment instanceof SetPIRForSemicircleAndScaleFrag) {
            SetPIRForSemicircleAndScaleFrag frag = (SetPIRForSemicircleAndScaleFrag) currentFragment;
            frag.getConfirmListener().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleTypeFrag) {
            SetPIRForHumanDetectionTriangleTypeFrag frag = (SetPIRForHumanDetectionTriangleTypeFrag) currentFragment;
            frag.getApplyCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag) {
            SetPIRForHumanDetectionTriangleBostonTypeFrag frag = (SetPIRForHumanDetectionTriangleBostonTypeFrag) currentFragment;
            frag.getRefreshCallback().save();
        } else if (currentFragment instanceof SetPIRForDistanceLevel4Frag) {
            SetPIRForDistanceLevel4Frag frag = (SetPIRForDistanceLevel4Frag) currentFragment;
            frag.getSaveAction().save();
        } else if (currentFragment instanceof SetPIRForDistanceLevel3Frag) {
            SetPIRForDistanceLevel3Frag frag = (SetPIRForDistanceLevel3Frag) currentFragment;
            frag.getSettingCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) {
            SetPIRForHumanDetectionTriangleBostonNewTypeFrag2 frag = (SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) currentFragment;
            frag.getCallback().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag) {
            SetPIRForHumanDetectionTriangleT8WNewTypeFrag frag = (SetPIRForHumanDetectionTriangleT8WNewTypeFrag) currentFragment;
            frag.getSaveAction().save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New) {
            SetPIRForHumanDetectionTriangleBostonTypeFrag2New frag = (SetPIRForHumanDetectionTriangleBostonTypeFrag2New) currentFragment;
            frag.getCallback().save();
        } else if (currentFragment instanceof SetPIRForHumenDetectionTriangleV55Frag) {
            SetPIRForHumenDetectionTriangleV55Frag frag = (SetPIRForHumenDetectionTriangleV55Frag) currentFragment;
            frag.getCallback().save();
        }
    }

    /**
     * An inner class, so it can write to the outer device. It copies only status and mode, so all
     * other Device fields keep their launch values.
     */
    class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                List<Device> devices = intent.getParcelableArrayListExtra("devices");

                // A null or empty list is ignored.
                if (devices != null && devices.size() > 0) {
                    for (int index = 0; index < devices.size(); index++) {
                        Device dev = devices.get(index);
                        // Matches by serial number, and every entry with that serial is applied in
                        // order, so the last one wins. dev.getSn() is called first, so each
                        // broadcast device needs a non-null serial.
                        if (dev.getSn().equals(device.getSn())) {
                            device.setStatus(dev.getStatus());
                            device.setMode(dev.getMode());
                        }
                    }
                }
            }
        }
    }
}
