/*
 * Lets the user change a doorbell's ring volume with a seek bar and send it to the device.
 * onCreate reads the Device from the intent, starts both ringVolume and pendingVolume at its
 * value, sets up the views and then registers a receiver. Moving the seek bar only changes
 * pendingVolume, and saveProperty commits it. For OEMs flagged for local setting the commit
 * happens at once; for the others a command goes to the device and VolumeResultReceiver commits
 * when the reply arrives. A commit stores the value locally and on the server, broadcasts it and
 * updates the shared device list.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.DeviceInfoStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.LoadingDialog;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceVolume extends BaseActivity {
    Device device;

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.param_ring_volume_value)
    TextView mVolumeValue;
    @BindView(R.id.detection_value_sb)
    SeekBar mSB;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.setting_tips)
    TextView mTips;

    /**
     * ringVolume is the last committed value and pendingVolume is the seek bar's choice; saving
     * does nothing while the two are equal.
     */
    int ringVolume = 0, pendingVolume = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so replies only arrive while this
     * screen exists.
     */
    VolumeResultReceiver resultReceiver = new VolumeResultReceiver();
    /**
     * Runs the delayed dismiss-and-toast step on the main thread after a commit.
     */
    Handler handler = new Handler();

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }


    private void setupViews() {
        title.setText(R.string.device_set_volume);
        mBtnRight.setText(R.string.save);
        // ringVolume has already been read from the device at this point, so the bar opens at the
        // stored level.
        mSB.setProgress(ringVolume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step while dragging; pendingVolume is not touched until the
                // touch ends.
                mVolumeValue.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                mVolumeValue.setText("" + volume);
                // Only a finished drag records a choice. For example, dragging from 3 to 7 sets
                // pendingVolume to 7, and the next save then sends it.
                pendingVolume = volume;
            }
        });
        // Non-owners see a tip, no save button and a disabled bar, so for them pendingVolume never
        // moves away from ringVolume.
        if (!device.isOwner()) {
            mTips.setVisibility(View.VISIBLE);
            mBtnRight.setVisibility(View.INVISIBLE);
            mSB.setEnabled(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        setContentView(R.layout.activity_setting_volume);

        ButterKnife.bind(this);

        Intent intent = getIntent();

        // The device must be supplied under this key, because every later step dereferences it.
        device = intent.getParcelableExtra("DEVICE_EXTRA");

        ringVolume = device.getRingVolume();
        // Because the two values start equal, saving straight away sends nothing.
        pendingVolume = ringVolume;
        mVolumeValue.setText("" + ringVolume);

        setupViews();

        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, so this relies on
        // onCreate having reached registerActionReceiver.
        unregisterReceiver(resultReceiver);
    }

    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.setPropertyAction);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On newer platforms the receiver is registered as not exported, so only broadcasts
            // from within the app reach it.
            registerReceiver(resultReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        }else
            ContextCompat.registerReceiver(this, resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // When the volume is unchanged, no command is sent and no dialog is shown.
        if (ringVolume != pendingVolume) {

            // these devices are updated right away instead of waiting for the device's reply
            if(DoorbellApplication.isLocalSettingOem(device.getOem())){
                LoadingDialog.show(this,0);
                // The value is committed before any reply, because this OEM path never waits for
                // the device.
                ringVolume = pendingVolume;
                DeviceCommands.sendStandby(device.getSn());

                DeviceInfoStore.saveRingVolume(this,device.getSn(),ringVolume);
                ServerApi.Companion.getInstance().updateRingVolume(this,device.getSn(),""+pendingVolume);

                Intent intent = new Intent(DoorbellApplication.changeRingVolumeAction);
                intent.putExtra("ringVolume",ringVolume);
                this.sendBroadcast(intent);

                List<Device> deviceList = DoorbellApplication.deviceList;
                // The shared entry is found through Device.equals, since the parcelled device is a
                // separate object. The entry must be present in the list.
                deviceList.get(deviceList.indexOf(device)).setRingVolume(ringVolume);

                // The 2000 ms delay keeps the loading dialog up briefly before the success toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtils.showToastById(SettingDeviceVolume.this,R.string.device_set_success,Toast.LENGTH_LONG);
                    }
                },2000);
            }else{
                LoadingDialog.show(this,0);
                // The dialog stays up here; VolumeResultReceiver dismisses it when the device
                // answers.
                DeviceCommands.setRingVolume(device.getSn(), pendingVolume);
            }
        }
    }

    class VolumeResultReceiver extends BroadcastReceiver {
        /**
         * Handles the device's reply to setRingVolume. The result JSON must carry err_no and udid;
         * a missing key or bad JSON throws JSONException, which is shown as a failure. Replies for
         * another serial, or while the user is not the owner, are ignored and leave the dialog
         * open.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String extra = intent.getStringExtra("result");
            DebugLog.logDebug("SettingDeviceVolume",extra);
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject jo = new JSONObject(extra);
                    int err_no = jo.getInt("err_no");
                    String uuid = jo.getString("udid");
                    // Matches the reply's udid against this device's serial, so replies meant for
                    // other doorbells are skipped.
                    if (device.getSn().equals(uuid)&&device.isOwner()) {
                        if (err_no == 0) {
                            // pendingVolume is committed only now, followed by the same store,
                            // server, broadcast and list steps as the local-setting path in
                            // saveProperty.
                            ringVolume = pendingVolume;
                            DeviceCommands.sendStandby(device.getSn());//发送休眠
                            DeviceInfoStore.saveRingVolume(SettingDeviceVolume.this,device.getSn(),ringVolume);
                            ServerApi.Companion.getInstance().updateRingVolume(SettingDeviceVolume.this,device.getSn(),""+pendingVolume);
                            Intent i = new Intent(DoorbellApplication.changeRingVolumeAction);
                            i.putExtra("ringVolume",ringVolume);
                            sendBroadcast(i);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    ToastUtils.showToastById(SettingDeviceVolume.this,R.string.device_set_success,Toast.LENGTH_LONG);
                                }
                            },2000);
                            List<Device> deviceList = DoorbellApplication.deviceList;
                            deviceList.get(deviceList.indexOf(device)).setRingVolume(ringVolume);
                        } else {
                            // A non-zero err_no leaves ringVolume unchanged, so saving again
                            // resends the same pendingVolume.
                            LoadingDialog.dismiss();
                            ToastUtils.showToastById(SettingDeviceVolume.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToastById(SettingDeviceVolume.this, R.string.device_set_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }
}
