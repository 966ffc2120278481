/*
 * Shows settings for one device passed in the launching intent. onCreate reads the device,
 * registers a device-state receiver, draws the status header and builds the pager's page list: the
 * info page always, and the motion, cloud and share pages only when the device has them or allows
 * them. Tab clicks look up a page's index in that list and move the pager. The page callback then
 * records the current page and redraws the tab icons, title and Save button. Save, fill light and
 * the header all read the shared mDevice, whose status and mode the receiver updates until
 * onDestroy.
 */
package com.garmelix.doorbell.activity;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.DeviceInfoFrag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.garmelix.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.garmelix.doorbell.widget.ToastUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentListAdapter;
import app.h5.ShareDeviceFragment;
import app.util.BaseActivity;
import sku.list.CloudServiceFragment;

/**
 * Settings screen for one device: a header with the device icon, its status and the fill-light
 * entry, over up to four pages (info, motion detection, cloud service, sharing) in a ViewPager2.
 * Pages change only through the tab row.
 */
public class DeviceSettingNewActivity extends BaseActivity {

    /**
     * Page for each tab. A field stays null when onCreate did not add that page, and the fields
     * are compared by identity with mCurrentFrag to tell which page is showing.
     */
    Fragment fragmentForDeviceInfo;
    Fragment fragmentForPIR;
    Fragment fragmentForShare;
    Fragment fragmentForRedeem;

    /**
     * Page now shown; starts as the info page and is replaced from mFragments in onPageSelected.
     */
    Fragment mCurrentFrag;

    @BindView(R.id.activity_title)
    TextView mTitle;

    @BindView(R.id.btn_right)
    TextView mRightBtn;

    @BindView(R.id.status)
    TextView mStatusTV;

    @BindView(R.id.device_item_type)
    ImageView mDeviceTypeImg;

    @BindView(R.id.status_view)
    RelativeLayout mStatusViews;

    @BindView(R.id.progress_bar)
    SpinKitView mStatusProgressbar;

    @BindView(R.id.device_detection_tab)
    RelativeLayout mPIRSettingViews;

    @BindView(R.id.device_redeem_tab)
    RelativeLayout mCDKEYViews;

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
     * Pages in pager order: info first, then motion, cloud and share, each only if added. The tab
     * handlers and onPageSelected both index into this list.
     */
    List<Fragment> mFragments = new ArrayList<>();

    ViewPager2 viewPager2;

    /**
     * Device from the launching intent; the receiver keeps its status and mode current.
     */
    Device mDevice;

    /**
     * Keeps mDevice status and mode current, and the status header with them.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);

        // The extra is used below with no null check, so callers must supply it under
        // DEVICE_EXTRA.
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        // Registered before the first status draw so that later broadcasts can repaint the header;
        // it stays registered until onDestroy.
        registerReceiver();
        Glide.with(this).load(mDevice.getIconImg()).into(mDeviceTypeImg);
        updateStatusView();

        viewPager2 = findViewById(R.id.view_pager);
        viewPager2.setUserInputEnabled(false);
        fragmentForDeviceInfo = new DeviceInfoFrag();
        mFragments.add(fragmentForDeviceInfo);
        mCurrentFrag = fragmentForDeviceInfo;
        if (mDevice.isHasPir()) {
            // Motion type chooses the page: types 1, 4 and 5 each get their own page. Type 3
            // splits on motion level, with level 4 getting the Level3 page and any other level the
            // Level4 page. Every other type falls back to the semicircle page.
            if (mDevice.getMotionType() == 1) { //三角形
                fragmentForPIR = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (mDevice.getMotionType() == 3) {
                if(mDevice.getMotionLevel() == 4){
                    fragmentForPIR = new SetPIRForDistanceLevel3Frag();
                }else {
                    fragmentForPIR = new SetPIRForDistanceLevel4Frag();
                }
            } else if(mDevice.getMotionType() == 4){
                fragmentForPIR = new SetPIRForHumanDetectionTriangleBostonTypeFrag2New();
            } else if(mDevice.getMotionType() == 5){
                fragmentForPIR = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            }else {
                fragmentForPIR = new SetPIRForSemicircleAndScaleFrag();
            }
            mFragments.add(fragmentForPIR);
        }else{
            // With no motion page its tab is hidden and fragmentForPIR stays null, so the identity
            // checks below never match it.
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // The cloud page is added only when getCloudService is exactly 1; otherwise its tab is
        // hidden.
        if (mDevice.getCloudService() == 1) {
            fragmentForRedeem = new CloudServiceFragment();
            mFragments.add(fragmentForRedeem);
        }else{
            mCDKEYViews.setVisibility(View.GONE);
        }

        // Only the owner gets the share page; for others the tab is hidden.
        if (mDevice.isOwner()) {
            fragmentForShare = new ShareDeviceFragment();
            mFragments.add(fragmentForShare);
        }else{
            mShareDeviceViews.setVisibility(View.GONE);
        }


        // The adapter is built after all pages are added. For example, a non-owner device with
        // motion and no cloud service gets the list [info, motion] and shows only those two tabs.
        FragmentListAdapter adapterForDeviceSettings = new FragmentListAdapter(this, mFragments);
        viewPager2.setAdapter(adapterForDeviceSettings);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position indexes mFragments, so with [info, cloud, share] position 1 means the
                // cloud page.
                mCurrentFrag = mFragments.get(position);
                // Only the selected tab's icon is lit and set on device_info_tab_bg; the others
                // show their _nor icons with no background.
                mDeviceInfoTabImg.setImageResource(mCurrentFrag == fragmentForDeviceInfo ? R.mipmap.device_info_tab : R.mipmap.device_info_tab_nor);
                mDeviceDetectionTabImg.setImageResource(mCurrentFrag == fragmentForPIR ? R.mipmap.device_info_motion : R.mipmap.device_info_motion_nor);
                mDeviceRedeemTabImg.setImageResource(mCurrentFrag == fragmentForRedeem ? R.mipmap.device_info_cloud : R.mipmap.device_info_cloud_nor);
                mDeviceShareTabImg.setImageResource(mCurrentFrag == fragmentForShare ? R.mipmap.device_info_share : R.mipmap.device_info_share_nor);
                mDeviceInfoTabImg.setBackgroundResource(mCurrentFrag == fragmentForDeviceInfo ? R.drawable.device_info_tab_bg : 0);
                mDeviceDetectionTabImg.setBackgroundResource(mCurrentFrag == fragmentForPIR ? R.drawable.device_info_tab_bg : 0);
                mDeviceRedeemTabImg.setBackgroundResource(mCurrentFrag == fragmentForRedeem ? R.drawable.device_info_tab_bg : 0);
                mDeviceShareTabImg.setBackgroundResource(mCurrentFrag == fragmentForShare ? R.drawable.device_info_tab_bg : 0);
                // The title names the page. Save shows only on the motion page, and only for the
                // owner.
                mTitle.setText(mCurrentFrag == fragmentForDeviceInfo ? R.string.device_info : mCurrentFrag == fragmentForPIR ? R.string.device_motion_title
                        : mCurrentFrag == fragmentForRedeem ? R.string.cloud_storage_service : R.string.param_share_device);
                // Off the motion page, Save is INVISIBLE rather than GONE, so it keeps its place
                // in the top bar. Any page other than info, motion or cloud falls through to the
                // share title above.
                mRightBtn.setVisibility(mCurrentFrag == fragmentForPIR && mDevice.isOwner() ? View.VISIBLE : View.INVISIBLE);
            }
        });


    }

    /**
     * Forwards Save to the motion page. The device must be online (status not 0) and not in mode
     * 6; otherwise a toast is shown and nothing is forwarded.
     */
    @OnClick(R.id.btn_right)
    void onRightBtnClick() {
        // Offline is checked before busy, so an offline device in mode 6 gets the offline toast.
        if (mDevice.getStatus() == 0) {
            ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_LONG);
            return;
        } else if (mDevice.getMode() == 6) { //设备忙
            ToastUtils.showToastById(this, R.string.device_busy, Toast.LENGTH_LONG);
            return;
        }
        // Each motion page onCreate may pick is matched by its concrete class.
        if (mCurrentFrag instanceof SetPIRForSemicircleAndScaleFrag) {
            ((SetPIRForSemicircleAndScaleFrag) mCurrentFrag).getSaveAction().save();
        } else if (mCurrentFrag instanceof SetPIRForDistanceLevel4Frag) {
            ((SetPIRForDistanceLevel4Frag) mCurrentFrag).getSaveAction().save();
        } else if (mCurrentFrag instanceof SetPIRForDistanceLevel3Frag) {
            ((SetPIRForDistanceLevel3Frag) mCurrentFrag).getSaveAction().save();
        } else if (mCurrentFrag instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag) {
            ((SetPIRForHumanDetectionTriangleT8WNewTypeFrag) mCurrentFrag).getSaveAction().save();
        } else if (mCurrentFrag instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New) {
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag2New) mCurrentFrag).getSaveAction().save();
        } else if (mCurrentFrag instanceof SetPIRForHumenDetectionTriangleV55Frag) {
            ((SetPIRForHumenDetectionTriangleV55Frag) mCurrentFrag).getSaveAction().save();
        }
    }

    @OnClick(R.id.device_info_tab)
    void clickDeviceInfoTab() {
        // indexOf turns the page into its position in the pager list; for example, with [info,
        // motion, share] the share tab moves to position 2.
        viewPager2.setCurrentItem(mFragments.indexOf(fragmentForDeviceInfo), true);
    }

    @OnClick(R.id.device_detection_tab)
    void clickDetectionTab() {
        // The motion tab is GONE when fragmentForPIR is null, so this handler runs only when the
        // page is in the list; the same holds for the cloud and share tabs.
        viewPager2.setCurrentItem(mFragments.indexOf(fragmentForPIR), true);
    }

    @OnClick(R.id.device_redeem_tab)
    void clickRedeemTab() {
        viewPager2.setCurrentItem(mFragments.indexOf(fragmentForRedeem), true);
    }

    @OnClick(R.id.device_share_tab)
    void clickShareTab() {
        viewPager2.setCurrentItem(mFragments.indexOf(fragmentForShare), true);
    }

    @OnClick(R.id.btn_left)
    void onLeftBtnClick() {
        // Finishing leads to onDestroy, which unregisters the receiver.
        finish();
    }

    @OnClick(R.id.pro_night_lam_views)
    void openFillLight() {
        // Only the owner may open fill-light settings; the device serial goes to that screen as
        // UUID_EXTRA.
        if (mDevice.isOwner()) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", mDevice.getSn());
            startActivity(intent);
        } else {
            ToastUtils.showToastById(this, R.string.param_no_change_net, Toast.LENGTH_LONG);
        }
    }

    /**
     * Mode 6 (busy) shows the blue label. Statuses 3 and -1 show the spinner and hide the label. 1
     * is blue, 2 is green, and anything else is grey.
     */
    void updateStatusView() {
        // The spinner is hidden first, so a status that does not use it clears one left by an
        // earlier status (for example 3, then 1).
        mStatusProgressbar.setVisibility(View.GONE);
        // Mode is checked before status, so a busy device shows the blue label even when its
        // status is 3 or -1.
        if (mDevice.getMode() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
            return;
        }
        switch (mDevice.getStatus()) {
            case 3:
            case -1:
                mStatusProgressbar.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                mStatusTV.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
            case 2:
                mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
            default:
                mStatusTV.setBackgroundResource(R.drawable.btn_gray_big_bg);
                mStatusTV.setVisibility(View.VISIBLE);
                mStatusViews.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * broadcast receiver<br>
     * receive device status change event
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the device-state action is handled. The broadcast list may hold many devices,
            // and each entry whose sn matches mDevice is copied.
            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device device = devices.get(i);
                        if (device.getSn().equals(mDevice.getSn())) {
                            // Only status and mode are copied; other fields of the broadcast
                            // device are ignored. A matching entry that appears twice in the list
                            // repaints the header once for each copy.
                            mDevice.setStatus(device.getStatus());
                            mDevice.setMode(device.getMode());
                            updateStatusView();
                        }
                    }
                }

            }
        }
    }

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        // Not exported, so broadcasts sent from outside this app do not reach the receiver.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver no longer touches mDevice or
        // the views once the activity is destroyed.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
