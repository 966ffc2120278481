/*
 * Builds the settings screen for one device as a paged view whose pages depend on what the device
 * supports: an info page always, then a motion page, a cloud service page and a share page only
 * when the device qualifies. The device arrives as a parcelable intent extra, and a broadcast
 * receiver keeps its status and mode current while the screen is open. The tab row and the title
 * bar's right button follow the page shown. The right button calls save on the visible page's
 * SaveAction, unless the device is offline or busy. A deletion broadcast for this device shows a
 * dialog that closes the screen.
 */
package com.garmelix.doorbell.activity;

import app.adapter.FragmentListAdapter;
import app.h5.ShareDeviceFragment;
import app.util.ActivityStack;
import app.util.AppUtils;
import app.util.BaseActivity;
import sku.list.CloudServiceFragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionMonitorType6;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionMonitorType6New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionMonitorType7;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonNewTypeFrag2;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.garmelix.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置页
 */
public class DeviceSettingActivity extends BaseActivity {

    /**
     * Pages in display order: info at index 0, then motion, cloud and share as each applies. For a
     * device with a motion sensor, no cloud service and owner rights, the list is [info, motion,
     * share], so the share tab pages to index 2.
     */
    List<Fragment> fragments = new ArrayList<>();

    DeviceInfoFrag deviceInfoFragment;

    Fragment cloudFragment;

    Fragment motionFragment;

    Fragment shareFragment;

    /**
     * Page now selected; it picks the title and tab icons and decides which SaveAction the right
     * button calls. It starts on the info page, which is page 0.
     */
    Fragment currentFragment;

    @BindView(R.id.device_info_tab)
    RelativeLayout mDeviceInfoViews; //设备信息页

    @BindView(R.id.device_redeem_tab)
    RelativeLayout mCDKEYViews; //兑换码页

    @BindView(R.id.device_detection_tab)
    RelativeLayout mPIRSettingViews; //运动侦测页

    @BindView(R.id.device_share_tab)
    RelativeLayout mShareDeviceViews; //设备分享页

    @BindView(R.id.device_info_tab_img)
    ImageView mDeviceInfoTabImg;

    @BindView(R.id.device_detection_tab_img)
    ImageView mDeviceDetectionTabImg;

    @BindView(R.id.device_redeem_tab_img)
    ImageView mDeviceRedeemTabImg;

    @BindView(R.id.device_share_tab_img)
    ImageView mDeviceShareTabImg;

    @BindView(R.id.activity_title)
    TextView mTitle;

    @BindView(R.id.btn_right)
    TextView mRightBtn;

    Device device;

    ViewPager2 viewPager;

    /**
     * Copied from the device in onCreate; 0 leaves the cloud page available, any other value hides
     * the cloud tab.
     */
    int cloudInletClosed = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * life of the screen.
     */
    DeviceStatusReceiver statusReceiver = new DeviceStatusReceiver();

    /**
     * Kept so showDeletedDialog can tell whether a dialog is already showing and skip making a
     * second one.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);

        // The rest of onCreate reads this device without a null check, so callers must put a
        // Device under "DEVICE_EXTRA".
        device = (Device) getIntent().getParcelableExtra("DEVICE_EXTRA");
        cloudInletClosed = device.getCloseCloudStorageInlet(); //获取是否屏蔽云服务兑换入口

        registerActionReceiver();

        mTitle.setText(R.string.device_info);
        viewPager = findViewById(R.id.view_pager);
        // Swiping is off, so pages change only through the tab click handlers.
        viewPager.setUserInputEnabled(false);
        deviceInfoFragment = new DeviceInfoFrag();
        deviceInfoFragment.setListener(new DeviceInfoFrag.DeviceInfoListener() {
        });
        fragments.add(deviceInfoFragment);
        currentFragment = deviceInfoFragment;

        // The motion page class follows the motion type: 1, 4, 5, 6 and 7 each map to one class.
        // Type 3 with motion level 4 uses SetPIRForDistanceLevel3Frag, and type 3 with any other
        // level uses SetPIRForDistanceLevel4Frag. Every other type falls back to
        // SetPIRForSemicircleAndScaleFrag.
        if (device.isHasPir()) {
            if (device.getMotionType() == 1) {
                motionFragment = new SetPIRForHumenDetectionTriangleV55Frag();
            } else if (device.getMotionType() == 3) {
                if (device.getMotionLevel() == 4) {
                    motionFragment = new SetPIRForDistanceLevel3Frag();
                } else {
                    motionFragment = new SetPIRForDistanceLevel4Frag();
                }
            } else if (device.getMotionType() == 4) {
                motionFragment = new SetPIRForHumanDetectionTriangleBostonTypeFrag2New();
            } else if (device.getMotionType() == 5) {
                motionFragment = new SetPIRForHumanDetectionTriangleT8WNewTypeFrag();
            } else if (device.getMotionType() == 6) {
                motionFragment = new SetPIRForHumanDetectionMonitorType6New();
            }else if (device.getMotionType() == 7) {
                motionFragment = new SetPIRForHumanDetectionMonitorType7();
            } else {
                motionFragment = new SetPIRForSemicircleAndScaleFrag();
            }
            fragments.add(motionFragment);
        } else {
            // With no motion page, hiding the tab keeps clickDetectionTab from being reached
            // through it, since motionFragment stays null.
            mPIRSettingViews.setVisibility(View.GONE);
        }

        // The cloud page is added only when the device reports cloud service as 1 and the entry is
        // not closed; otherwise its tab is hidden.
        if (device.getCloudService() == 1 && cloudInletClosed == 0) {
            cloudFragment = new CloudServiceFragment();
            fragments.add(cloudFragment);
        } else {
            mCDKEYViews.setVisibility(View.GONE); //隐藏内购兑换码
        }

        // Only the owner gets a share page; for other users the share tab is hidden.
        if (device.isOwner()) {
            shareFragment = new ShareDeviceFragment();
            fragments.add(shareFragment);
        } else {
            mShareDeviceViews.setVisibility(View.GONE);
        }

        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // The callback maps the selected position back to its fragment, so the order in fragments
        // must match the adapter's pages.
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
                // Each branch sets the title and lights only the icon of the selected tab, with
                // the other three set to their normal images.
                super.onPageSelected(position);
                currentFragment = fragments.get(position);
                if (currentFragment instanceof DeviceInfoFrag) {
                    mTitle.setText(R.string.device_info);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_old);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor_old);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor_old);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor_old);
                    // On the info page the right button is hidden but its text is set to delete.
                    mRightBtn.setVisibility(View.INVISIBLE);
                    mRightBtn.setText(R.string.delete);
                } else if (currentFragment instanceof ShareDeviceFragment) {
                    mTitle.setText(R.string.param_share_device);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor_old);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor_old);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor_old);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_old);
                    mRightBtn.setVisibility(View.INVISIBLE);
                } else if (currentFragment instanceof CloudServiceFragment) {
                    mTitle.setText(R.string.cloud_storage_service);
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor_old);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_nor_old);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_old);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor_old);
                    mRightBtn.setVisibility(View.INVISIBLE);
                } else {
                    // Any page not matched above is treated as the motion page, whatever its
                    // class.
                    String countryCode = AppUtils.getLanguage();
                    // For motion type 6 with the app language "en", the title is the literal
                    // "Settings" rather than the motion title resource.
                    if (device.getMotionType() == 6 && countryCode.equals("en")) {
                        mTitle.setText("Settings");
                    }else {
                        mTitle.setText(R.string.device_motion_title);
                    }
                    mDeviceInfoTabImg.setImageResource(R.mipmap.device_info_tab_nor_old);
                    mDeviceDetectionTabImg.setImageResource(R.mipmap.device_info_motion_old);
                    mDeviceRedeemTabImg.setImageResource(R.mipmap.device_info_cloud_nor_old);
                    mDeviceShareTabImg.setImageResource(R.mipmap.device_info_share_nor_old);
                    // Only the owner sees a save button on the motion page; for others it is
                    // removed from layout with GONE.
                    if (device.isOwner()) {
                        mRightBtn.setVisibility(View.VISIBLE);
                        mRightBtn.setText(R.string.save);
                    } else {
                        mRightBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Listens for device status updates and for device deletion. On API 33 and above the overload
     * that takes a flags argument is used with the not-exported flag; older versions register it
     * as not exported through ContextCompat.
     */
    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_DEVICE_STATUS);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.device_info_tab)
    void clickDeviceInfoTab() {
        viewPager.setCurrentItem(fragments.indexOf(deviceInfoFragment), true);

    }

    /**
     * This tab does not page the view pager; it opens PurchaseOnlineActivity and passes the same
     * device under the same extra key.
     */
    @OnClick(R.id.device_redeem_tab)
    void clickRedeemTab() {
        Intent serviceIntent = new Intent(this, PurchaseOnlineActivity.class);
        serviceIntent.putExtra("DEVICE_EXTRA", device);
        startActivity(serviceIntent);
    }

    @OnClick(R.id.device_detection_tab)
    void clickDetectionTab() {
        viewPager.setCurrentItem(fragments.indexOf(motionFragment), true);
    }

    @OnClick(R.id.device_share_tab)
    void clickShareTab() {
        viewPager.setCurrentItem(fragments.indexOf(shareFragment), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The screen is removed from ActivityStack before the receiver is unregistered.
        ActivityStack.getInstance().finishActivity((this));
        unregisterReceiver(statusReceiver);
    }

    /**
     * Status broadcasts copy status and mode onto the held device for the matching serial, and
     * onRightBtnClick reads both values. A deletion broadcast whose "udid" equals this device's
     * serial opens the deletion dialog.
     */
    class DeviceStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_STATUS)) {
                ArrayList<Device> deviceList = intent.getParcelableArrayListExtra("devices");
                // A null or empty list leaves the device unchanged. With duplicate serials, the
                // last match in the list wins.
                if (deviceList != null && deviceList.size() > 0) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device tempDevice = deviceList.get(i);
                        if (tempDevice.getSn().equals(device.getSn())) {
                            device.setStatus(tempDevice.getStatus());
                            device.setMode(tempDevice.getMode());
                        }
                    }
                }
            }

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(
                    intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    showDeletedDialog(udid);
                }
            }
        }
    }

    /**
     * Does nothing if a dialog is already showing. The device name is found by looking up a probe
     * Device that carries only the serial in DoorbellApplication.deviceList. If that list is null
     * or empty, or the serial is not found, no dialog is shown.
     */
    private void showDeletedDialog(final String sn) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this).create();
        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
            Device lookupDevice = new Device();
            lookupDevice.setSn(sn);
            int index = DoorbellApplication.deviceList.indexOf(lookupDevice);
            if (index >= 0) {
                String devName = DoorbellApplication.deviceList.get(index).getName();
                dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + devName); // 这连提示的对话框标题
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Pressing OK first sends this broadcast, then dismisses the dialog and
                        // closes the screen when the serial is this device's.
                        sendBroadcast(new Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"));
                        dialog.dismiss();

                        if (sn.equals(device.getSn())) {
                            finish();
                        }
                    }
                });
                // With outside touches ignored, the user must press OK to leave the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @OnClick(R.id.btn_left)
    void onLeftBtnClick() {
        finish();
    }

    @OnClick(R.id.btn_right)
    void onRightBtnClick() {
        // Only the info page skips these checks. Other pages refuse to save when status is 0, with
        // an offline toast, or when mode is 6, with a busy toast. Both values are kept current by
        // DeviceStatusReceiver.
        if (!(currentFragment instanceof DeviceInfoFrag)) {
            if (device.getStatus() == 0) {
                ToastUtils.showToastById(this, R.string.device_offline, Toast.LENGTH_LONG);
                return;
            }

            if (device.getMode() == 6) {
                ToastUtils.showToastById(this, R.string.device_busy, Toast.LENGTH_LONG);
                return;
            }
        }

        // Saving is handed to the current page through its SaveAction. A page whose class matches
        // no branch is left alone, so a new motion page class needs its own branch here.
        if (currentFragment instanceof SetPIRForSemicircleAndScaleFrag) {
            SaveAction act = ((SetPIRForSemicircleAndScaleFrag) currentFragment).getSaveAction();
            act.save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleTypeFrag) {
            SaveAction act = ((SetPIRForHumanDetectionTriangleTypeFrag) currentFragment).getSaveAction();
            act.save();
        } else if (currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag) {
            SaveAction act = ((SetPIRForHumanDetectionTriangleBostonTypeFrag) currentFragment).getSaveAction();
            act.save();
        } else if (currentFragment instanceof SetPIRForDistanceLevel4Frag) {
            SaveAction act = ((SetPIRForDistanceLevel4Frag) currentFragment).getSaveAction();
            act.save();
        }else if(currentFragment instanceof SetPIRForDistanceLevel3Frag){
            SaveAction act = ((SetPIRForDistanceLevel3Frag) currentFragment).getSaveAction();
            act.save();
        }else if (currentFragment instanceof DeviceInfoFrag) {
            SaveAction act = ((DeviceInfoFrag) currentFragment).getSaveAction();
            act.save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionTriangleBostonNewTypeFrag2){
            SaveAction act = ((SetPIRForHumanDetectionTriangleBostonNewTypeFrag2) currentFragment).getSaveAction();
            act.save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionTriangleT8WNewTypeFrag){
            SaveAction act = ((SetPIRForHumanDetectionTriangleT8WNewTypeFrag) currentFragment).getSaveAction();
            act.save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New){
            SaveAction act = ((SetPIRForHumanDetectionTriangleBostonTypeFrag2New) currentFragment).getSaveAction();
            act.save();
        }else if(currentFragment instanceof SetPIRForHumenDetectionTriangleV55Frag){
            ((SetPIRForHumenDetectionTriangleV55Frag) currentFragment).getSaveAction().save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionMonitorType6){
            ((SetPIRForHumanDetectionMonitorType6) currentFragment).getSaveAction().save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionMonitorType6New){
            ((SetPIRForHumanDetectionMonitorType6New) currentFragment).getSaveAction().save();
        }else if(currentFragment instanceof SetPIRForHumanDetectionMonitorType7){
            ((SetPIRForHumanDetectionMonitorType7) currentFragment).getSaveAction().save();
        }
    }

    /**
     * Each settings page returns one of these from getSaveAction, and onRightBtnClick calls save
     * on it for the visible page.
     */
    public interface SaveAction  {
        void save();
    }
}
