/*
 * Lets the owner of a doorbell device change its ring volume with a seek bar and commit it through
 * one of two paths. onCreate loads the Device passed in the intent, seeds both the committed value
 * and the pending value from its ring volume, and registers a receiver for device property
 * results. Dragging the bar only updates the pending value. Saving either applies the value at
 * once, for devices matched by DoorbellApplication.isEKENZ20Device, or sends a volume command and
 * waits for the receiver to report err_no. Both success paths save the value locally, send it to
 * the server, broadcast it and update the shared device list.
 */
package com.dravivia.garmelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceVolume extends BaseActivity {

    /**
     * Parcelled copy of the device from the launching intent. Its serial filters incoming results,
     * and its owner flag decides whether editing is allowed.
     */
    Device mDevice;
    @BindView(R.id.param_ring_volume_value)
    TextView mVolumeValue;
    @BindView(R.id.detection_value_sb)
    SeekBar mSB;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_btn)
    Button mBtnRight;
    @BindView(R.id.tips)
    TextView mTips;
    /**
     * Last value treated as applied; saveProperty does nothing while it equals toSetVolume.
     * Example: the screen opens at 5 and the bar is dragged to 8, so save sends 8. Once success is
     * seen, OriginalValue becomes 8, and another tap sends nothing.
     */
    int OriginalValue = 0;
    /**
     * Pending value, updated only when the finger leaves the seek bar, not on every progress step.
     */
    int toSetVolume = 0;

    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();



    /**
     * Handles results for the command path of saveProperty. The JSON result must carry err_no and
     * udid, and results for another serial, or for a device that is not owned, are ignored.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String resultStr = intent.getStringExtra("result");
            LogUtil.d("SettingDeviceVolume",resultStr);
            // An empty or missing result is dropped without touching the progress dialog.
            if(!TextUtils.isEmpty(resultStr)){
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int errno = resultJson.getInt("err_no");
                    String udid = resultJson.getString("udid");
                    if(mDevice.getSn().equals(udid)&&mDevice.isOwner()){
                        if(errno==0){

                            // Repeats the same commit steps as the direct branch of saveProperty,
                            // so both paths leave the same local, server, broadcast and list
                            // state.
                            OriginalValue = toSetVolume;
                            AddCMDUtils.standby(mDevice.getSn());
                            PlayJSONAndObject.saveRingVolume(SettingDeviceVolume.this,mDevice.getSn(),OriginalValue);
                            RequestManager.Companion.getInstance().updateDeviceVolume(SettingDeviceVolume.this,mDevice.getSn(),toSetVolume + "");
                            Intent intentBroadcsast = new Intent(DoorbellApplication.ACTION_CHANGE_RING_VOLUME);
                            intentBroadcsast.putExtra("ringVolume",OriginalValue);
                            sendBroadcast(intentBroadcsast);
                            // The dialog is closed and success shown only after a 2000 ms delay,
                            // while the commit steps around it run at once.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                    Toast.makeText(SettingDeviceVolume.this,R.string.device_set_success,Toast.LENGTH_LONG).show();

                                }
                            },2000);
                            // indexOf finds the list entry equal to mDevice, which is a separate
                            // parcelled object, so the shared list copy gets the new volume too.
                            DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setRingVolume(OriginalValue);
                        }else{
                            ProgressDialog.closeProgressDialog();
                            Toast.makeText(SettingDeviceVolume.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();

                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing err_no or udid key, lands here and counts as a
                    // failure.
                    ProgressDialog.closeProgressDialog();
                    Toast.makeText(SettingDeviceVolume.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();

                }

            }

        }
    }

    @OnClick(R.id.back_view)
    void back(){finish();}

    @OnClick(R.id.right_btn)
    void saveProperty(){
        // Nothing is sent when the pending value matches the committed one.
        if(OriginalValue!=toSetVolume){

            // These devices get no device-side confirmation here: the value is committed
            // immediately, and the delayed toast reports success regardless.
            if(DoorbellApplication.isEKENZ20Device(mDevice.getOem())){
                ProgressDialog.showProgressDialog(this,0);
                OriginalValue = toSetVolume;
                AddCMDUtils.standby(mDevice.getSn());
                PlayJSONAndObject.saveRingVolume(this,mDevice.getSn(),OriginalValue);
                RequestManager.Companion.getInstance().updateDeviceVolume(this,mDevice.getSn(),toSetVolume + "");
                Intent intentBroadcsast = new Intent(DoorbellApplication.ACTION_CHANGE_RING_VOLUME);
                intentBroadcsast.putExtra("ringVolume",OriginalValue);
                sendBroadcast(intentBroadcsast);
                DoorbellApplication.mDevices.get(DoorbellApplication.mDevices.indexOf(mDevice)).setRingVolume(OriginalValue);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.closeProgressDialog();
                                Toast.makeText(SettingDeviceVolume.this,R.string.device_set_success,Toast.LENGTH_LONG).show();

                            }
                        }
                        ,2000);

            }
            else{

                ProgressDialog.showProgressDialog(this,0);
                // The commit waits for SetPropertyBroadcastReceiver, and the progress dialog stays
                // up until it reports.
                AddCMDUtils.setPropertyChangeVolume(mDevice.getSn(),toSetVolume);
            }


        }
    }


    /**
     * Created with the activity on the main thread, so the delayed runnables run there and may
     * touch views and show toasts.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        setContentView(R.layout.activity_setting_volume);
        ButterKnife.bind(this);

        // Requires the intent to carry a Device under DEVICE_EXTRA, because every later step
        // dereferences it.
        mDevice =  getIntent().getParcelableExtra("DEVICE_EXTRA");
        OriginalValue = mDevice.getRingVolume();
        toSetVolume = OriginalValue;
        mVolumeValue.setText(OriginalValue+"");
        initViews();
        registerReceiver();
    }

    private void initViews(){
        title.setText(R.string.device_set_volume);
        mBtnRight.setText(R.string.save);
        mSB.setProgress(OriginalValue);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mVolumeValue.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                mVolumeValue.setText(value+"");
                toSetVolume = value;
            }
        });


        // Non-owners see a tip and get a disabled bar and a hidden save button, so they cannot
        // reach saveProperty.
        if(!mDevice.isOwner()){
            mTips.setVisibility(View.VISIBLE);
            mBtnRight.setVisibility(View.INVISIBLE);
            mSB.setEnabled(false);
        }
    }

    void registerReceiver(){
        IntentFilter ift = new IntentFilter();
        ift.addAction(DoorbellApplication.ACTION_SET_PROPERTY_FROM_DEVICE);
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver,ift, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which keeps the receiver active for the
        // activity's whole lifetime.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
