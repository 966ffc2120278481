/*
 * Lets the user view and change a device's PIR motion level using a vertical scale and a coloured
 * zone preview, then sends the new level to the device. onCreate reads the Device from the intent
 * and picks the scale maximum. initViews turns the stored level into a scale position and colour,
 * and hooks the scale callback that updates toSetPIR and the labels. saveProperty sends toSetPIR
 * shifted left by 8 when it differs from OriginalPIR, and the receiver handles the reply: on
 * err_no 0 it stores the same shifted value under the key initViews reads.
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
import android.widget.RelativeLayout;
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
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.garmelix.widget.SectorZoneView.ShadeColorUtil;
import com.dravivia.garmelix.widget.VerticalScaleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃pir灵敏度
 *
 */
public class SettingMotionDetectionNew extends BaseActivity  {
    public static final int DOORBELL_PIR_MAX = 26;
    public static final int DOORBELL_PIR_NO_SETTING_DEFAULT  = 0x700;//默认1792对应灵敏度7
    public static final int MONITORING_PIR_MAX = 26;
    public static final int MONITORING_PIR_NO_SETTING_DEFAULT  = 0xF00; //3840
    /**
     * Level last confirmed by the device; a stored 0 is shown as MAX_SCALE.
     */
    int OriginalPIR = 0;
    /**
     * Level chosen on the scale, kept in 1..MAX_SCALE by the callback, and set to 0 by
     * saveProperty when it sits at MAX_SCALE.
     */
    int toSetPIR = 0;
    /**
     * Colour pairs indexed by level minus one, so index 0 belongs to level 1; filled by
     * ShadeColorUtil in initViews.
     */
    ShadeColorUtil.ColorSForZoneView[] colorSForZoneViews;
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;
    @BindView(R.id.title_text)
    TextView title;
    Device mDevice;
    SetPropertyBroadcastReceiver mSetPropertyBroadcastReceiver = new SetPropertyBroadcastReceiver();

    @BindView(R.id.op_tips)
    TextView mTips;

    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.zone_view)
    MotionDetectionZoneView mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleView mScaleView;
    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;
    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;

    /**
     * Starts at the doorbell maximum and is replaced in onCreate for monitoring devices, before
     * initViews uses it for labels, colours and clamping.
     */
    int MAX_SCALE = DOORBELL_PIR_MAX;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_new);
        ButterKnife.bind(this);
        // The intent must carry a Device under DEVICE_EXTRA, since it is dereferenced on the next
        // line.
        mDevice = (Device) getIntent().getParcelableExtra("DEVICE_EXTRA");
        if(DoorbellApplication.isMonitoringDevice(mDevice.getOem())){
            MAX_SCALE = MONITORING_PIR_MAX;
        }
        // initViews needs MAX_SCALE to be set above, and the receiver is registered only after the
        // views exist.
        initViews();
        registerRecevier();
    }

    private void initViews(){
        title.setText(R.string.device_motion_title);
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), ""+MAX_SCALE));
        ShadeColorUtil shadeColorUtil = new ShadeColorUtil();
        colorSForZoneViews = shadeColorUtil.calculateColor(MAX_SCALE);
        int[] screenSize = DensityUtils.getScreenSize(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        // The zone view is sized from the screen width alone: half of it wide and the full width
        // tall, so a 1080-pixel-wide screen gives 540 by 1080.
        layoutParams.width = screenSize[0]/2;
        layoutParams.height = screenSize[0];
        mZoneView.setLayoutParams(layoutParams);
        // Stored values hold the level in bits 8 and up; with no stored value, the device's motion
        // value is shifted the same way, so 7 becomes 1792 and reads back as 7.
        int pirSaved = PreferencesUtils.getValue(this, "DEVICE_PIR_" + mDevice.getSn(), mDevice.getMotionValue()<<8);
        // Values 1, 2 and 3 are taken as thirds of the scale: with MAX_SCALE 26, integer division
        // gives 8, 17 and 26.
        if (pirSaved == 1){
            OriginalPIR = MAX_SCALE/3;
        }else if(pirSaved == 2){
            OriginalPIR = MAX_SCALE*2/3;
        }else if(pirSaved == 3){
            OriginalPIR = MAX_SCALE;
        }else{
            OriginalPIR = (pirSaved>>8);
        }
        // toSetPIR copies the level before the 0 handling below, so a stored 0 leaves toSetPIR at
        // 0 while OriginalPIR becomes MAX_SCALE.
        toSetPIR = OriginalPIR;
        if(toSetPIR>MAX_SCALE){
            OriginalPIR = toSetPIR = MAX_SCALE;
        }
        if(OriginalPIR<0){OriginalPIR = 0;}
        // The colour index is the level minus one, floored at 0.
        int index = (OriginalPIR -1)>=0?(OriginalPIR -1):0;
        // Level 0 is shown at the top of the scale with the last colour, the same position that
        // saveProperty turns back into 0.
        if(OriginalPIR ==0){
            OriginalPIR = MAX_SCALE;
            index = MAX_SCALE -1;
        }
        mZoneView.setColors(colorSForZoneViews[index].startColor, colorSForZoneViews[index].endColor);
        mScaleView.setMin(0);mScaleView.setMax(MAX_SCALE);
        mScaleView.setValue(OriginalPIR);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);
        // Non-owners can only look: the scale is made untouchable, the save button is hidden and a
        // tip is shown.
        if (!mDevice.isOwner()) {
            mScaleView.setTouchable(false);
            mBtnRight.setVisibility(View.GONE);
            mTips.setVisibility(View.VISIBLE);
        }
        // Labels use toSetPIR, so a stored 0 shows the closed text even though the scale sits at
        // MAX_SCALE.
        setViewsDisplay(toSetPIR);
        mScaleView.setSetValueCallBack((toSetPIR) -> {
            // Clamps the reported value into 1..MAX_SCALE before indexing the colours, so a 0 from
            // the scale shows level 1's colours; the parameter shadows the field, hence the
            // qualified assignment below.
            if (toSetPIR<1)toSetPIR =1;
            if(toSetPIR>MAX_SCALE)toSetPIR = MAX_SCALE;
            mZoneView.setColors(colorSForZoneViews[toSetPIR-1].startColor, colorSForZoneViews[toSetPIR-1].endColor);
            SettingMotionDetectionNew.this.toSetPIR = toSetPIR;
            setViewsDisplay(SettingMotionDetectionNew.this.toSetPIR);
        });

        mBtnRight.setText(R.string.save);
    }

    @OnClick(R.id.back)
    void back(){
        finish();
    }

    private void setViewsDisplay(int value){
        // Label bands: 0 or MAX_SCALE and above use the close text, 1 to 8 the high text, 9 to 15
        // the medium text and the rest the low text; with MAX_SCALE 26, level 20 gives the low
        // text.
        if(value==0 || value>=MAX_SCALE){
            mTVDes1.setText(R.string.param_pir_close);
            mDetectLevelTitle.setText("");
        }else if(value<=8){
            mTVDes1.setText(R.string.param_pir_high_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_good)+" - ");
        }else if(value<=15){
            mTVDes1.setText(R.string.param_pir_medium_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_medium)+" - ");
        }else{
            mTVDes1.setText(R.string.param_pir_low_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_low)+" - ");
        }
    }

    @OnClick(R.id.btn_right)
    void saveProperty(){
        // The top of the scale is sent as 0, matching how initViews shows a stored 0.
        if(toSetPIR == MAX_SCALE)toSetPIR = 0;
        // Nothing is sent when the level equals OriginalPIR; otherwise the progress dialog stays
        // open until the receiver's reply closes it.
        if (OriginalPIR != toSetPIR){
            ProgressDialog.showProgressDialog(this, R.string.loading);
            // The level is shifted into bits 8 and up, so 10 becomes 2560, and kept in valueToSet
            // for the receiver to store.
            valueToSet = toSetPIR<<8;
            AddCMDUtils.savePropertyPIROrVolume(mDevice.getSn(), "PIR", valueToSet);
        }
    }
    /**
     * Handles ACTION_SAVE_PROPERTY broadcasts that carry the device's reply as JSON in the result
     * extra.
     */
    class SetPropertyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("result");
            // The dialog is closed for any such broadcast, including one with an empty result,
            // which otherwise changes nothing.
            ProgressDialog.closeProgressDialog();
            if (!TextUtils.isEmpty(msg)) {
                // Starts at -1 so that a reply which fails to parse or lacks err_no counts as a
                // failure.
                int err_no = -1;
                try {
                    JSONObject obj = new JSONObject(msg);
                    err_no = obj.getInt("err_no");
                    if (err_no==0){
                        OriginalPIR = toSetPIR;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (err_no == 0) {
                    // Stores the shifted value under the key initViews reads, so reopening the
                    // screen starts from the saved level.
                    PreferencesUtils.saveValue(SettingMotionDetectionNew.this, "DEVICE_PIR_" + mDevice.getSn(), valueToSet);
                    //收到后客户端需要在本地保存
                    AddCMDUtils.setPropertyPIR(mDevice.getSn(), "PIR", valueToSet);
                    Toast.makeText(SettingMotionDetectionNew.this, R.string.device_set_success, Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(SettingMotionDetectionNew.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                }
            }

        }

    }
    void registerRecevier(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_SAVE_PROPERTY);
        // Registered as not exported, so other apps cannot deliver broadcasts to it.
        ContextCompat.registerReceiver(this, mSetPropertyBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives for the activity's whole
        // lifetime.
        unregisterReceiver(mSetPropertyBroadcastReceiver);
    }
    /**
     * Last value sent by saveProperty; the receiver saves this rather than deriving it again from
     * toSetPIR.
     */
    int valueToSet = 0;
}
