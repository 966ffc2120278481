/*
 * Shows the management menu for one doorbell Device passed in the intent under DEVICE_EXTRA, and
 * opens the volume, transfer, rename and share screens from it. onCreate binds the views, reads
 * the device and registers a receiver, which onDestroy unregisters. A transfer broadcast clears
 * the device's owner flag, after which transfer, rename and share show a toast instead of opening
 * their screens. A deletion broadcast for this device's serial closes the screen, after a dialog
 * when this activity is on top.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.List;

public class DeviceManage extends BaseActivity {
    @BindView(R.id.activity_title)
    TextView title;

    /**
     * One instance, made with the activity, so the receiver unregistered in onDestroy is exactly
     * the one registered in onCreate.
     */
    DeviceManageReceiver deviceManageReceiver = new DeviceManageReceiver();
    /**
     * Read from the intent in onCreate. Every click handler and the receiver use it, and setOwner
     * on it changes what those handlers allow.
     */
    Device device;

    public void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.transferDeviceAction);
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        // From API 33 the three-argument overload is used, which passes RECEIVER_NOT_EXPORTED;
        // older versions go through ContextCompat, which also registers it as not exported.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
            registerReceiver(deviceManageReceiver,filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(this, deviceManageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_manage);
        ButterKnife.bind(this);
        // This must be set before any broadcast is handled, because onReceive dereferences device.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.device_manager);
        registerActionReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate.
        unregisterReceiver(deviceManageReceiver);
    }

    private class DeviceManageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DoorbellApplication.transferDeviceAction.equals(intent.getAction())){
                // Only the in-memory copy changes: later taps on transfer, rename and share see
                // isOwner false and show a toast.
                device.setOwner(false);
            }
            else if("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){
                String udid = intent.getStringExtra("udid");
                // If the broadcast has no udid extra, equals(null) returns false and the broadcast
                // is ignored.
                if(device.getSn().equals(udid)){
                    ActivityStack activity = ActivityStack.getInstance();
                    Activity topActivity = activity.getTopActivity();
                    // The dialog is shown only when DeviceManage is the top activity; otherwise
                    // the screen finishes at once without asking.
                    if(topActivity != null && topActivity instanceof DeviceManage){
                        AlertDialog dialog = new AlertDialog.Builder(DeviceManage.this).create();
                        String deviceName = "";
                        List<Device> deviceList = DoorbellApplication.deviceList;
                        if(deviceList != null && deviceList.size() >0) {
                            Device udidDevice = new Device();
                            udidDevice.setSn(udid);
                            // indexOf relies on Device.equals, so a probe that holds only the
                            // serial finds the entry only if equals compares serials. With no
                            // match, deviceName stays empty.
                            int index = deviceList.indexOf(udidDevice);
                            if(index >= 0){
                                Device device = deviceList.get(index);
                                deviceName = device.getName();
                            }
                        }

                        // The name is appended with no separator. For example, an entry named
                        // Front Door gives the dev_manager_remove text immediately followed by
                        // Front Door; with no match, only the prefix shows.
                        dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
                        dialog.setButton( DialogInterface.BUTTON_POSITIVE,getString(R.string.OK), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        // A touch outside does not dismiss the dialog; OK both dismisses it and
                        // finishes the activity.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    else{
                        finish();
                    }
                }
            }
        }
    }

    @OnClick(R.id.device_manage_transfer_views)
    void openTransfer(){
        // Transfer is allowed only for the owner; after a transfer broadcast this branch shows
        // param_no_transfer.
        if(device.isOwner()){
            Intent intent = new Intent(DeviceManage.this,TransferDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA",device);
            startActivity(intent);
        }
        else{
            ToastUtils.showToastById(DeviceManage.this, R.string.param_no_transfer, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.device_manage_volume_views)
    void openVolume(){
      // Volume opens for owners and non-owners alike; SettingVolume receives the serial and the
      // owner flag instead of the whole Device.
      Intent intent = new Intent(DeviceManage.this,SettingVolume.class);
      intent.putExtra("UUID_EXTRA",device.getSn());
      intent.putExtra("ROLE_EXTRA",device.isOwner());
      startActivity(intent);
    }

    @OnClick(R.id.pro_edit_name_views)
    void renameDevice(){
        // Renaming is limited to the owner, and others get param_no_operator.
        if(device.isOwner()){
            Intent intent = new Intent(DeviceManage.this,RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA",device);
            startActivity(intent);
        }
        else{
            ToastUtils.showToastById(DeviceManage.this, R.string.param_no_operator, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.device_manage_share_views)
    void selectWayToShare(){
        // Sharing is limited to the owner, and others get device_share_authority.
        if(device.isOwner()){
            Intent intent = new Intent(DeviceManage.this,ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA",device);
            startActivity(intent);
        }
        else{
            ToastUtils.showToastById(DeviceManage.this, R.string.device_share_authority,Toast.LENGTH_LONG);
        }
    }
}
