/*
 * Shows a device's ring volume on a slider and sends a changed value as a property command.
 * initViews reads the stored volume into originalVolume and sets the label and slider from it.
 * saveProperty sends the slider value only when it differs from that volume. The receiver for
 * ACTION_SAVE_PROPERTY closes the progress dialog and, on err_no 0, records the new volume both in
 * originalVolume and in the device's saved properties. Without the role extra, the screen becomes
 * read-only.
 */
package com.dravivia.garmelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.DeviceInfo;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVolume extends BaseActivity {
    /** 从属性里读出来的铃声大小。 */
    int originalVolume=0;
    /**
     * Slider value at the last save tap; on success the receiver copies it into originalVolume and
     * into the saved properties.
     */
    int toSetVolume;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_right)
    Button mBtnRight;

    /* 音量等级大小的显示 */
    @BindView(R.id.volume_value)
    TextView mVolumeValue;

    @BindView(R.id.volume_sb)
    SeekBar mSB;

    /** 没有权限时显示的提示 */
    @BindView(R.id.tips)
    TextView mTips;

    String mDeviceSN;

    /** 权限。 */
    boolean mRole;


    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @OnClick(R.id.btn_right)
    void saveProperty(){
        toSetVolume = mSB.getProgress();
        // For example, with a stored volume of 5 and the slider at 5, only the toast appears; with
        // the slider at 7, a command with 7 is sent and the dialog waits for the reply.
        if(originalVolume!=toSetVolume){
            ProgressDialog.showProgressDialog(this, R.string.loading);
            AddCMDUtils.savePropertyPIROrVolume(mDeviceSN, "ring_volume", toSetVolume);
        }else{
            Toast.makeText(this,"无需保存",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_volume_setting);
        ButterKnife.bind(this);
        mDeviceSN = getIntent().getStringExtra("UUID_EXTRA");
        // A missing extra reads as false, so the screen opens read-only.
        mRole = getIntent().getBooleanExtra("ROLE_EXTRA", false);
        registerRecevier();
        initViews();
    }

    private void initViews(){
        title.setText("音量设置");
        mBtnRight.setText("保存");

        DeviceInfo deviceInfo =PlayJSONAndObject.getDeviceInfoFromXML(SettingVolume.this, mDeviceSN);
        // Without saved device info the volume stays 0, so both the label and the slider start at
        // 0.
        if(deviceInfo!=null){
            originalVolume = deviceInfo.getRingVolume();
        }
        // The label is set here by hand because the change listener is attached only after
        // setProgress below.
        mVolumeValue.setText(originalVolume+"");
        mSB.setProgress(originalVolume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, whether it comes from the user or from code.
                mVolumeValue.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Without the role, the save button is hidden and the slider is disabled, so no command
        // can be sent from this screen.
        if(!mRole){
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }

    }

    void registerRecevier(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        // Registered as not exported, so only broadcasts from inside this app are received.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 接收配置设备信息的回包。
     */
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String recvStr = intent.getStringExtra("result");
            // Closed for every broadcast of this action, even one with an empty result.
            ProgressDialog.closeProgressDialog();
            if(!TextUtils.isEmpty(recvStr)){
                // The value stays -1 when the text isn't JSON or lacks an integer err_no, so that
                // reply shows the failure toast and originalVolume keeps its old value.
                int err_no=-1;
                try{
                    JSONObject resultObj = new JSONObject(recvStr);
                    err_no = resultObj.getInt("err_no");
                    // Once originalVolume matches, another tap with the same slider value gets the
                    // no-need toast instead of a second command.
                    if(err_no == 0){
                        //更新当前音量
                        originalVolume=toSetVolume;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(err_no == 0){
                    // Saves the new volume so that initViews reads it the next time the screen
                    // opens; the screen stays open after success.
                    PlayJSONAndObject.savePropertiesFrom(SettingVolume.this, mDeviceSN,-1,toSetVolume);
                    Toast.makeText(SettingVolume.this, "设置成功", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(SettingVolume.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
}
