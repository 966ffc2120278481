/*
 * Hands Wi-Fi setup data to a device in one of two ways and waits for the device to report back.
 * In QR mode the data is drawn as a QR code at full screen brightness. Otherwise the data is
 * turned into a looping audio file played at full music volume. Both paths run a once-per-second
 * countdown through mHandler that ends when a result broadcast arrives or time runs out. A timeout
 * dialog offers to restart the countdown or leave the add-device flow, and the result dialog
 * closes the setup screens. onDestroy undoes the volume change, releases the player, stops both
 * handlers, unregisters the receiver and clears the PCM cache folder. The QR panel can also be
 * saved as a PNG, and static helpers compute and append a 16-bit CRC.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.Zxing;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.wavechannel.WaveChannelSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class QRCodeToDoorbell extends BaseActivity {

    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;
    @BindView(R.id.qr_to_doorbell_tips)
    ImageView mTipsImg;
    @BindView(R.id.doorbell_name)
    TextView mNameForVoice;
    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;
    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;
    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;
    @BindView(R.id.progress_tv)
    TextView mTVProgress;
    @BindView(R.id.device_name)
    TextView mName;
    @BindView(R.id.qr_code_img)
    ImageView mQRCodeImg;
    @BindView(R.id.device_item_type)
    ImageView mDeviceType;

    /**
     * Picks the mode: only a value equal to AP_MODE_FROM_REGISTER_BY_SCAN selects the QR path;
     * anything else, null included, selects the audio path.
     */
    private String mAPModeType;

    String qrCodeStr = "";
    String name = "";
    /**
     * Chooses the tip image: 0 is the doorbell; 1, 2 and every other value select the three camera
     * tips. It defaults to 0 when the extra is absent.
     */
    private int mAddDeviceType;
    MediaPlayer mediaPlayer;
    StateReceiver stateReceiver;
    /**
     * Music-stream level saved by setVolume(true) and written back by setVolume(false).
     */
    int currentVolume;
    /**
     * Seconds left in the wait; the countdown reads it and the timeout dialog resets it to 120.
     */
    int mWaitSeconds = 120;
    AlertDialog mAlertDialog;
    /**
     * Runs the delayed start-up work and carries results from the save thread back to the main
     * thread; the countdown uses the separate mHandler.
     */
    Handler handler = new Handler();
    /**
     * Message code for one countdown tick.
     */
    final int UPDATE_TIME_LESS = 21;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_doorbell);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        qrCodeStr = intent.getStringExtra(DoorbellApplication.JSON_TO_QRCODE_TO_DOORBELL);
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        name = intent.getStringExtra(DoorbellApplication.JSON_TO_NAME);
        mName.setText(name);
        title.setText(R.string.dev_list_doorbell_scan);
        if(mAddDeviceType ==0){
            mTipsImg.setImageResource(R.mipmap.qr_to_doorbell_tips);
            mDeviceType.setImageResource(R.mipmap.device_item_icon_d);
        }
        else if(mAddDeviceType ==1){
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_1_tips);
        }
        else if(mAddDeviceType ==2){
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_2_tips);
        }else {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_3_tips);
        }
        // Calling equals on the constant means a missing mode extra does not throw and falls
        // through to the audio path.
        if(DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);

            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText(R.string.save);
            //设置最大屏幕亮度
            changeAppBrightness(255);
            // After 50 ms the QR bitmap is built at size 500 on the main thread, and the first
            // countdown tick is queued one second later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On Android the default charset is UTF-8, so decoding the default-charset
                        // bytes as UTF-8 gives back the same text.
                        Bitmap mBitmap = Zxing.createBitmapWithLogo(new String(qrCodeStr.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(mBitmap);
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS,1000);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }else {
            // Audio path: saves the current music volume and raises it to the maximum; onDestroy
            // restores it only on this path, matching where it was raised.
            setVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(name);
            mNameForVoice.setVisibility(View.VISIBLE);
            // The audio is written under the inner SD card path plus AAA, and playMusic reads
            // test.wav from that same directory.
            WaveChannelSend.sendWaveFunc(qrCodeStr,CommentUtils.getInnerSDCardPath()+ DoorBellConfig.AAA);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After one second the countdown is queued and playback starts. The first tick
                    // lands about two seconds after onCreate.
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
                    playMusic();
                }
            }, 1000);
        }
        // Registered on both paths, which is what lets onDestroy unregister it unconditionally.
        registerReceiver();

    }
    private void setVolume(boolean isMax) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (isMax) {
            currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_SHOW_UI);
        }else {
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume,
                    AudioManager.FLAG_SHOW_UI);
        }
    }
    @OnClick(R.id.qr_to_doorbell_play)
    void startPlayVoice() {
        // Does nothing until playMusic has created a player. Replaying after a stop goes through
        // playMusic, which builds a fresh player.
        if(mediaPlayer!=null&&!mediaPlayer.isPlaying()){
            playMusic();
        }
    }
    @OnClick(R.id.qr_to_doorbell_stop)
    void stopPlayVoice() {
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    private void playMusic() {
        try {

            if (mediaPlayer != null) {
                // The old player is released before it is replaced, so repeated replays do not
                // pile up players.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(CommentUtils.getInnerSDCardPath() + DoorBellConfig.AAA+"test.wav");
            // Loops until stopPlayVoice or onDestroy stops it. An IOException from a missing file
            // is only printed, and the user hears nothing.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btn_left)
    void back(){
            finish();
    }
    /*******save qr_code_to_doorbell view start*******/


    @OnClick(R.id.share_qr_code_save)
    void saveQRCodeImg() {
        // The progress dialog is closed by whichever runnable, success or failure, the save thread
        // posts back.
        ProgressDialog.showProgressDialog(this, 0);
        screenshot();
    }
    private void screenshot() {
        // The drawing cache snapshots the QR panel into a bitmap so it can be written out on a
        // background thread.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bmp = mQRRel.getDrawingCache();
        // File work runs off the main thread; every view and toast change is posted back through
        // handler.
        new Thread() {
            public void run() {
                if (bmp != null) {
                    try {
                        String dirPath = DoorBellConfig.IMG_SAVE_PATH;
                        File dirFile = new File(dirPath);
                        // mkdir creates only the last directory, so a missing parent makes the
                        // later write fail and report a save failure.
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        // The millisecond timestamp keeps repeated saves from overwriting each
                        // other.
                        String filePath = dirPath + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";
                        File file = new File(filePath);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        // notify system gallery to update
                        sleep(900);
                        // The media scanner broadcast makes the new PNG show up in the gallery,
                        // and the save and label views are shown again.
                        handler.post(new Runnable() {
                            public void run() {
                                Uri data = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(data);
                                sendBroadcast(intent);
                                Toast.makeText(QRCodeToDoorbell.this, R.string.save_success, Toast.LENGTH_LONG).show();
                                ProgressDialog.closeProgressDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep or a failed write, is
                        // reported to the user the same way as a missing bitmap.
                        postSaveFailed();
                    }
                } else {
                    postSaveFailed();
                }
            }
        }.start();
    }

    /** Tells of a failed save on the main thread and shows the save button and its label again. */
    private void postSaveFailed() {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(QRCodeToDoorbell.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                ProgressDialog.closeProgressDialog();
                saveQRCode.setVisibility(View.VISIBLE);
                saveQRCodeTV.setVisibility(View.VISIBLE);
            }
        });
    }
    /*******save qr_code_to_doorbell view end*******/
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==UPDATE_TIME_LESS){
                mWaitSeconds--;
                timeoutToUser();
            }
        }
    };
    private void timeoutToUser(){
        // From 120 the text runs 119 down to 0, and each of those ticks schedules another. The
        // tick that reaches -1 ends the wait, about 121 seconds after the first tick was queued.
        if(mWaitSeconds>=0){
            mTVProgress.setText(""+mWaitSeconds);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS,1000);
        }else {
            // Clears any queued tick so the countdown stays stopped while the dialog is up.
            mHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            showContinueDialog();
        }
    }
    void showContinueDialog(){
        // Not cancelable, so the user must choose to keep waiting or go back.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_waiting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts the full 120-second countdown; the dialog closes itself on a
                        // button press.
                        mWaitSeconds = 120;
                        mTVProgress.setText("120");
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS,1000);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                        // In QA test mode only this screen closes; otherwise the earlier
                        // add-device screens are closed too.
                        if(!DoorbellApplication.FOR_QA_TEST) {
                            ActManager.getActManager().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                            ActManager.getActManager().finishActivity(AddDeviceLEDBlinking.class);
                            ActManager.getActManager().finishActivity(AddDeviceOpenWiFi.class);
                            ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
                            ActManager.getActManager().finishActivity(AddDeviceNewLEDBlinking.class);
                            ActManager.getActManager().finishActivity(AddDeviceBLEForScan.class);
                            ActManager.getActManager().finishActivity(AddDevicesMenu.class);
                        }
                        finish();
                    }
                })
                .setCancelable(false).create();
        mAlertDialog.show();
    }


    public void registerReceiver() {
        stateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES);
        ContextCompat.registerReceiver(this, stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receives the device's reply; err_no 0 means success and any other value, including -1 when
     * it is missing, means failure.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES)) {
                int code = intent.getIntExtra("err_no", -1);
                // Stops the countdown and dismisses any timeout dialog so the two cannot overlap
                // the result.
                mHandler.removeCallbacksAndMessages(null);
                if(mAlertDialog!=null&&mAlertDialog.isShowing()){
                    mAlertDialog.dismiss();
                }
                int result ;
                if(code==0) {
                    // Stops the audio only on success; on failure it keeps looping until the
                    // screen closes.
                    stopPlayVoice();
                    result = R.string.register_success;
                }else {
                    result = R.string.net_error;
                }
                mTVProgress.setText(result);
                // In QA test mode a success finishes with a toast; failures and normal mode show
                // the result dialog.
                if(DoorbellApplication.FOR_QA_TEST&&code==0){
                    Toast.makeText(QRCodeToDoorbell.this,R.string.register_success,Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    showDialogForTips(result);
                }
            }
        }
    }
    private void showDialogForTips(int strID){
        // Pressing OK closes the add-device screens and the device settings screen, then this one.
        // Outside touches are ignored, but the back key can still dismiss the dialog without
        // finishing.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(strID);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        ActManager.getActManager().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                        ActManager.getActManager().finishActivity(AddDeviceLEDBlinking.class);
                        ActManager.getActManager().finishActivity(AddDeviceOpenWiFi.class);
                        ActManager.getActManager().finishActivity(AddDeviceList.class);
                        ActManager.getActManager().finishActivity(AddDeviceListBak.class);
                        ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
                        ActManager.getActManager().finishActivity(AddDeviceNewLEDBlinking.class);
                        ActManager.getActManager().finishActivity(AddDeviceBLEForScan.class);
                        ActManager.getActManager().finishActivity(AddDevicesMenu.class);
                        ActManager.getActManager().finishActivity(DeviceSettingActivity.class);
                        finish();
                    }
                });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The volume is restored for every value but the exact scan-mode one.
        if(!DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType)) {
            setVolume(false);
        }
        // Stops playback before releasing, then clears the reference so later calls see no player.
        stopPlayVoice();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops pending start-up runnables and countdown ticks so none run against the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateReceiver);
        // Clears the PCM cache folder under the app cache path.
        CommentUtils.deleteFolderFile(CommentUtils.getAPPCachePath(this)+DoorBellConfig.PCM_CACHE,false);
    }

    /**
     * change device brightness
     */
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 hands brightness back to the system. Other values are divided by 255 after raising
        // values of 0 or below to 1, so 255 gives 1.0 and 128 about 0.502.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (brightness * 1.0f) / 255f;
        }
        window.setAttributes(lp);
    }
    /**
     * 计算CRC16校验码
     */
    public static byte[] getCrc16(byte[] bytes) {
        //CRC寄存器全为1
        int crc = 0x0000ffff;
        //多项式校验值
        int polynomial = 0x0000a001;

        int i, j;
        // CRC-16 with the reflected polynomial 0xA001, start value 0xFFFF and no final XOR (the
        // MODBUS parameters). An empty array returns 0xFFFF.
        for (i = 0; i < bytes.length; i++) {
            // The 0xFF mask stops negative bytes from sign-extending into the upper bits of crc.
            crc ^= ((int) bytes[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {
                //当前位为1,右移,并且异或多项式检验值
                if ((crc & 0x00000001) > 0) {
                    // crc stays within 16 bits because it starts at 0xFFFF and only shifts right
                    // or XORs with a 16-bit value.
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    // 当前位为0,只右移
                    crc >>= 1;
                }
            }
        }
        // Returned low byte first.
        return intToBytes(crc);
    }

    public static byte[] appendCrc16(byte[] bytes) {
        // Returns a new array of the input followed by its two CRC bytes, so the result is two
        // bytes longer than the input.
        byte[] crc = getCrc16(bytes);
        byte[] data = new byte[bytes.length + crc.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        System.arraycopy(crc, 0, data, bytes.length, crc.length);
        return data;
    }

    /**
     * int 转 byte[]
     */
    private static byte[] intToBytes(int i) {
        // Index 0 gets the low byte and index 1 the high byte, so 0x4B37 becomes {0x37, 0x4B};
        // bits above 16 are dropped.
        byte[] abyte0 = new byte[2];
        abyte0[1] = (byte) ((0xFF00 & i) >> 8 & 0xFF);
        abyte0[0] = (byte) (0xFF & i);
        return abyte0;
    }
}
