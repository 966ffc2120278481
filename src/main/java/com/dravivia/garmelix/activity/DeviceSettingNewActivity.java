package com.dravivia.garmelix.activity;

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

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.AdapterForDeviceSettings;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.fragment.DeviceInfoFrag;
import com.dravivia.garmelix.fragment.SetPIRForDistanceLevel3Frag;
import com.dravivia.garmelix.fragment.SetPIRForDistanceLevel4Frag;
import com.dravivia.garmelix.fragment.SetPIRForHumanDetectionTriangleBostonNewTypeFrag2;
import com.dravivia.garmelix.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag;
import com.dravivia.garmelix.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2;
import com.dravivia.garmelix.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.dravivia.garmelix.fragment.SetPIRForHumanDetectionTriangleTypeFrag;
import com.dravivia.garmelix.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.dravivia.garmelix.fragment.SetPIRForSemicircleAndScaleFrag;
import com.dravivia.garmelix.fragment.ShareDeviceFrag;
import com.dravivia.garmelix.pay.PurchaseServiceFrag;
import com.dravivia.garmelix.sth.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for one device with up to four pages (info, motion detection, cloud service,
 * sharing) in a ViewPager2. Pages change only through the tab row.
 */
public class DeviceSettingNewActivity extends BaseActivity {

    Fragment fragmentForDeviceInfo;
    Fragment fragmentForPIR;
    Fragment fragmentForShare;
    Fragment fragmentForRedeem;

    /**
     * Page currently shown; the top-bar right button acts on it. It starts as the info page
     * because the info fragment is always at position 0.
     */
    Fragment mCurrentFrag;

    @BindView(R.id.device_detection_tab)
    RelativeLayout mPIRSettingViews;

    @BindView(R.id.device_redeem_tab)
    RelativeLayout mCDKEYViews;

    @BindView(R.id.device_share_tab)
    RelativeLayout mShareDeviceViews;

    @BindView(R.id.device_detection_tab_img)
    ImageView mDeviceDetectionTabImg;

    @BindView(R.id.device_redeem_tab_img)
    ImageView mDeviceRedeemTabImg;

    @BindView(R.id.device_share_tab_img)
    ImageView mDeviceShareTabImg;

    @BindView(R.id.device_info_tab_img)
    ImageView mDeviceInfoTabImg;

    @BindView(R.id.device_info_tab)
    RelativeLayout mDeviceInfoViews;

    /**
     * Motion-detection fragments expose this so the activity can forward the top-bar right button
     * (Save) to them.
     */
    public interface RightBtnClick {
        public void onRightBtnClick();
    }

    /**
     * Page order is the order onCreate adds fragments: info, motion, cloud, share, skipping absent
     * ones. Tab clicks find pages by indexOf, so no position is hard-coded.
     */
    List<Fragment> mFragments = new ArrayList<>();

    ViewPager2 viewPager2;

    @BindView(R.id.tv_topbar_title)
    TextView mTitle;

    Device mDevice;

    /**
     * Keeps mDevice status and mode current, so the right-button checks see live state.
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @BindView(R.id.tv_topbar_rightbtn_right)
    TextView mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);

        // The intent must carry the device under "DEVICE_EXTRA"; every later step dereferences
        // mDevice without a null check.
        mDevice = getIntent().getParcelableExtra("DEVICE_EXTRA");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver();
        mTitle.setText(R.string.device_info);

        viewPager2 = findViewById(R.id.view_pager);
        // Swiping is off so pages change only through the tabs, and tab highlighting is driven by
        // onPageSelected alone.
        viewPager2.setUserInputEnabled(false);
        fragmentForDeviceInfo = new DeviceInfoFrag();
        mFragments.add(fragmentForDeviceInfo);
        mCurrentFrag = fragmentForDeviceInfo;
        // Without a PIR sensor no motion page is added, its tab is hidden, and fragmentForPIR
        // stays null.
        if (mDevice.isHasPir()) {
            // getMotionType values 1, 3, 4 and 5 pick a specific fragment; any other value falls
            // back to the semicircle-and-scale one.
            if (mDevice.getMotionType() == 1) { //三角形
                fragmentForPIR = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (mDevice.getMotionType() == 3) {
                if(mDevice.getMotionLevel() == 4){
                    fragmentForPIR = new SetPIRForDistanceLevel3Frag();
                }else {
                    fragmentForPIR = new SetPIRForDistanceLevel4Frag();
                }
            } else if(mDevice.getMotionType() == 4){
                fragmentForPIR = new SetPIRForHumanDetectionTriangleBostonTypeFrag2();
            } else if(mDevice.getMotionType() == 5){
                fragmentForPIR = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            }else {
                fragmentForPIR = new SetPIRForSemicircleAndScaleFrag();
            }
            mFragments.add(fragmentForPIR);
        }else{
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // The cloud page is added only when getCloudService is exactly 1; otherwise its tab is
        // hidden and fragmentForRedeem stays null.
        if (mDevice.getCloudService() == 1) {
            fragmentForRedeem = new PurchaseServiceFrag();
            mFragments.add(fragmentForRedeem);
        }else{
            mCDKEYViews.setVisibility(View.GONE);
        }

        // Only the owner gets the share page; for others the tab is hidden and fragmentForShare
        // stays null.
        if (mDevice.isOwner()) {
            fragmentForShare = new ShareDeviceFrag();
            mFragments.add(fragmentForShare);
        }else{
            mShareDeviceViews.setVisibility(View.GONE);
        }


        // The list must be complete before the adapter is set, since page positions come from it.
        AdapterForDeviceSettings adapterForDeviceSettings = new AdapterForDeviceSettings(this, mFragments);
        viewPager2.setAdapter(adapterForDeviceSettings);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position indexes mFragments directly, so the list and the adapter must hold the
                // same fragments in the same order.
                mCurrentFrag = mFragments.get(position);
                // Each branch resets all four tab icons and backgrounds so that only the selected
                // tab is highlighted. The right button stays invisible except on the motion page.
                if (mCurrentFrag instanceof DeviceInfoFrag) {
                    mTitle.setText(R.string.device_info);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor);
                    mDeviceInfoTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                    mDeviceDetectionTabImg.setBackground(null);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);
                    mRightBtn.setVisibility(View.INVISIBLE);
                } else if (mCurrentFrag instanceof ShareDeviceFrag) {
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
                } else if (mCurrentFrag instanceof PurchaseServiceFrag) {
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
                    mTitle.setText(R.string.device_motion_title);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor);
                    mDeviceInfoTabImg.setBackground(null);
                    mDeviceDetectionTabImg.setBackgroundResource(R.drawable.device_info_tab_bg);
                    mDeviceRedeemTabImg.setBackground(null);
                    mDeviceShareTabImg.setBackground(null);
                    if(mDevice.isOwner()) {
                        mRightBtn.setVisibility(View.VISIBLE);
                        mRightBtn.setText(R.string.save);
                    }else{
                        mRightBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


    }


    /**
     * Forwards Save to the current motion fragment. Outside the info page the device must be
     * online (status not 0) and not in mode 6; otherwise a toast is shown and nothing is
     * forwarded.
     */
    @OnClick(R.id.tv_topbar_rightbtn_right)
    void onRightBtnClick() {
        if (!(mCurrentFrag instanceof DeviceInfoFrag)) {
            if (mDevice.getStatus() == 0) {
                Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                return;
            } else if (mDevice.getMode() == 6) { //设备忙
                Toast.makeText(this, R.string.device_busy, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Each motion fragment is matched by its concrete class. A new motion fragment type needs
        // its own branch here, or the click does nothing.
        if(mCurrentFrag instanceof SetPIRForSemicircleAndScaleFrag){
            ((SetPIRForSemicircleAndScaleFrag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumanDetectionTriangleTypeFrag){
            ((SetPIRForHumanDetectionTriangleTypeFrag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag){
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForDistanceLevel4Frag){
            ((SetPIRForDistanceLevel4Frag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForDistanceLevel3Frag){
            ((SetPIRForDistanceLevel3Frag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumanDetectionTriangleBostonNewTypeFrag2){
            ((SetPIRForHumanDetectionTriangleBostonNewTypeFrag2)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag){
            ((SetPIRForHumanDetectionTriangleT8WNewTypeFrag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2){
            ((SetPIRForHumanDetectionTriangleBostonTypeFrag2)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }else if(mCurrentFrag instanceof SetPIRForHumenDetectionTriangleV55Frag){
            ((SetPIRForHumenDetectionTriangleV55Frag)mCurrentFrag).getRightBtnClick().onRightBtnClick();
        }
    }

    @OnClick(R.id.device_info_tab)
    void clickDeviceInfoTab() {
        viewPager2.setCurrentItem(mFragments.indexOf(fragmentForDeviceInfo), true);
    }

    /**
     * The detection, cloud and share tabs are hidden when their fragment is absent, so these
     * handlers run only when indexOf finds the fragment.
     */
    @OnClick(R.id.device_detection_tab)
    void clickDetectionTab() {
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

    @OnClick(R.id.iv_topbar_left)
    void onLeftBtnClick() {
        finish();
    }


    /**
     * broadcast receiver<br>
     * receive device status change event
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered. A null or empty device list is ignored.
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device device = devices.get(i);
                        // Devices are matched by getSn. Only status and mode are copied into
                        // mDevice; its other fields are left as they came from the intent.
                        if (device.getSn().equals(mDevice.getSn())) {
                            mDevice.setStatus(device.getStatus());
                            mDevice.setMode(device.getMode());
                        }
                    }
                }

            }
        }
    }

    void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
        registerReceiver(mSetPropertyBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
