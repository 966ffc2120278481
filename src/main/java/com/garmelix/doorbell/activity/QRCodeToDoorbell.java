/*
 * Shows a doorbell's setup content to the device, either as an on-screen QR code or as an audio
 * signal, then waits for a registration result broadcast. onCreate reads the content, mode, device
 * type and name from the launching Intent. QR mode renders the code at full brightness; any other
 * mode generates audio through WaveChannelSend, raises the music volume and loops a tone. Both
 * paths start a 120-second countdown driven by countdownHandler messages, and
 * ConnectionResultReceiver stops it when the result arrives. Timeout and result dialogs finish the
 * add-device activities through ActivityStack, and onDestroy undoes volume, playback, handlers,
 * receiver and cache files.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.QRCodeEncoder;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.wavechannel.WaveChannelSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class QRCodeToDoorbell extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.qr_to_doorbell_img)
    ImageView mQRCodeImg;

    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;

    @BindView(R.id.qr_to_doorbell_name)
    TextView mName;

    @BindView(R.id.progress_tv)
    TextView mTVProgress;
    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;
    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;
    @BindView(R.id.doorbell_name)
    TextView mNameForVoice;
    @BindView(R.id.qr_to_doorbell_tips)
    ImageView mTipsImg;
    @BindView(R.id.device_item_type)
    ImageView mDeviceType;
    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;
    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;
    /**
     * Add mode from the Intent; only ADD_MODE_QR_CODE picks the QR layout, and any other mode
     * makes onDestroy restore the volume.
     */
    private String mode;
    private String savedQrCodeContent;
    /**
     * Chooses the tips image in onCreate: 0 is the doorbell (which also sets the device icon), 1
     * and 2 have their own images, and any other value gets the third image.
     */
    private int deviceType;
    /**
     * Music stream volume captured by adjustMusicVolume(true) and written back by
     * adjustMusicVolume(false); it stays 0 if the raise never ran.
     */
    int savedMusicVolume;
    ConnectionResultReceiver resultReceiver;
    Handler mainHandler;
    /**
     * Looping tone player; null until the first playTestTone call, which replaces it with a new
     * instance each time.
     */
    MediaPlayer voicePlayer;
    String qrCodeContent;
    String deviceName;
    /**
     * Seconds left in the wait, shown in mTVProgress; starts at 120 and is reset to 120 when the
     * user keeps waiting after a timeout.
     */
    int countdownSeconds;
    /**
     * Message code the countdown handler matches; every tick is sent with this value, and
     * removeCallbacksAndMessages(null) is what cancels a running countdown.
     */
    final int countdownMsg;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler;
    AlertDialog timeoutDialog;

    public QRCodeToDoorbell() {
        countdownMsg = 21;
        mainHandler = new Handler();
        deviceName = "";
        countdownSeconds = 120;
        // Each tick decrements first and then lets updateCountdown decide whether to schedule the
        // next one, so only one tick is pending at a time; the first tick after 1 s shows 119.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == QRCodeToDoorbell.this.countdownMsg) {
                    QRCodeToDoorbell.this.countdownSeconds -= 1;
                    QRCodeToDoorbell.this.updateCountdown();
                }
            }
        };
        qrCodeContent = "";
    }

    /**
     * Reads test.wav from the same storage debug directory that onCreate passes to WaveChannelSend
     * and loops it until stopPlayVoice; prepare runs synchronously, and an IOException is only
     * logged, leaving no tone playing.
     */
    private void playTestTone() {
        try {
            if (voicePlayer != null) {
                voicePlayer.release();
            }
            voicePlayer = new MediaPlayer();
            if (voicePlayer.isPlaying()) {
                voicePlayer.reset();
            }
            voicePlayer.setDataSource(AppUtils.getStoragePath() + ApiUrls.debugPath + "test.wav");
            voicePlayer.setLooping(true);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after saveQRCodeImg shows the progress dialog; the bitmap is taken from mQRRel's
     * drawing cache on the main thread, and only the file work moves to the new thread.
     */
    private void saveQRCodeToGallery() {
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        // The save button and its label stay hidden until the save ends.
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();
        new Thread() {
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        String path = ApiUrls.mediaDir;
                        File dirFile = new File(path);
                        if (!dirFile.exists()) {
                            // mkdir creates only the last directory level, so the parent of
                            // garmelixMediaDir must already exist.
                            dirFile.mkdir();
                        }
                        // The name is doorbell_add_ plus the current epoch milliseconds plus .png,
                        // so repeated saves get distinct files.
                        path += (File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png");
                        final File imageFile = new File(path);
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 100 here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        Thread.sleep(900);
                        // The broadcast and view changes go through mainHandler because this code
                        // runs on the worker thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(imageFile);
                                // The media scanner broadcast makes the new file show up in
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                sendBroadcast(intent);
                                ToastUtils.showToastById(QRCodeToDoorbell.this, R.string.save_success, Toast.LENGTH_LONG);
                                ProgressDialogs.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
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
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastById(QRCodeToDoorbell.this, R.string.save_failed, Toast.LENGTH_LONG);
                ProgressDialogs.dismiss();
                saveQRCode.setVisibility(View.VISIBLE);
                saveQRCodeTV.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * true saves the current music volume and sets the maximum; false restores the saved value;
     * FLAG_SHOW_UI shows the system volume panel both times.
     */
    private void adjustMusicVolume(boolean max) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (max) {
            // Remember the current music volume
            savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Raise the music volume to its maximum
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * The OK button closes the add-device and settings activities still on the ActivityStack
     * before finishing this one, so the user returns past the whole setup flow.
     */
    private void showResultDialog(int resId) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(resId);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfoForScan.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceList.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceListBak.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceNewLEDBlinking.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceBLEForScan.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(AddDevicesByAr.class);
                        ActivityStack.getInstance().finishActivitiesOfClass(DeviceSettingActivity.class);
                        finish();
                    }
                });

        dialog.show();
        // A tap outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * At 0 the text reads 0 and one more tick is scheduled; that tick brings the count to -1, so
     * the timeout appears about 121 s after the first tick was scheduled.
     */
    private void updateCountdown() {
        if (countdownSeconds >= 0) {
            mTVProgress.setText("" + countdownSeconds);
            countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
        } else {
            // Clears any pending tick so the countdown stays stopped while the timeout dialog is
            // open.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            showTimeoutDialog();
        }
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag draws dark status-bar icons over this layout.
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_doorbell);
        // Binding must follow setContentView because QRCodeToDoorbell_ViewBinding looks up its
        // views in the content just set.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        qrCodeContent = intent.getStringExtra(DoorbellApplication.EXTRA_QR_CODE_CONTENT);
        mode = intent.getStringExtra(DoorbellApplication.EXTRA_ADD_MODE);
        // A missing type defaults to 0, the doorbell case below.
        deviceType = intent.getIntExtra(DoorbellApplication.EXTRA_DEVICE_TYPE, 0);
        deviceName = intent.getStringExtra(DoorbellApplication.EXTRA_DEVICE_NAME);
        mName.setText(deviceName);
        title.setText(R.string.dev_list_doorbell_scan);

        savedQrCodeContent = qrCodeContent;

        if (deviceType == 0) {
            mTipsImg.setImageResource(R.mipmap.qr_to_doorbell_tips);
            mDeviceType.setImageResource(R.mipmap.device_item_icon_d);
        } else if (deviceType == 1) {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_1_tips);
        } else if (deviceType == 2) {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_2_tips);
        } else {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_3_tips);
        }

        // Any mode other than ADD_MODE_QR_CODE, including a missing one, takes the audio branch.
        if (DoorbellApplication.ADD_MODE_QR_CODE.equals(mode)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText(R.string.save);
            // 255 maps to a window brightness of 1.0, the brightest the window allows, for the
            // on-screen code.
            setScreenBrightness(255);
            // Rendering runs 50 ms later on the main thread, after onCreate has returned, and the
            // countdown starts only once the image is set.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeContent);
                    try {
                        // The content is re-decoded as UTF-8 and encoded into a 500-pixel QR
                        // bitmap; the String constructor's checked UnsupportedEncodingException
                        // forces the catch, and if it is thrown neither the image nor the
                        // countdown starts.
                        Bitmap qrCodeBitmap = QRCodeEncoder.createQrCode(new String(qrCodeContent.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(qrCodeBitmap);
                        countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        } else {
            // The volume is raised before the audio starts; onDestroy restores it.
            adjustMusicVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(deviceName);
            mNameForVoice.setVisibility(View.VISIBLE);
            // Generates audio for qrCodeContent in the storage debug directory; the countdown and
            // tone start one second later.
            WaveChannelSend.sendWaveFunc(qrCodeContent, AppUtils.getStoragePath() + ApiUrls.debugPath);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeContent);
                    countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                    playTestTone();
                }
            }, 1000);
        }

        // Registered in both modes, matching the single unregisterReceiver call in onDestroy.
        registerActionReceiver();
    }

    public void registerActionReceiver() {
        resultReceiver = new ConnectionResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_DEVICE_REGISTER_RESULT);
        // API 33 and above use the registerReceiver overload that also takes a flags argument.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(resultReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * -1 hands brightness back to the system setting; 1 to 255 map to a fraction, e.g. 128 gives
     * about 0.502; 0 or below becomes 1, about 0.0039, so this method never sets a fully dark
     * screen.
     */
    public void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = -1.0f;
        } else {
            // Brightness: 1~255
            if (brightness <= 0) {
                brightness = 1;
            }
            float f = brightness / 255.0f;
            lp.screenBrightness = f;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every mode other than QR restores the volume here.
        if (!DoorbellApplication.ADD_MODE_QR_CODE.equals(mode)) {
            adjustMusicVolume(false);
        }
        // Drops any pending render or tone runnable so it cannot touch views after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayVoice();
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
        // Deletes the pcm cache directory under the app cache path when the screen closes.
        String tmpDir = AppUtils.getCachePath(this) + ApiUrls.pcmCachePath;
        AppUtils.deleteRecursively(tmpDir, false);
    }

    @OnClick(R.id.start_play)
    void startPlayVoice() {
        // Does nothing until playTestTone has created a player, so in QR mode this button has no
        // effect.
        if (voicePlayer != null) {
            if (!voicePlayer.isPlaying()) {
                playTestTone();
            }
        }
    }

    @OnClick(R.id.stop_play)
    void stopPlayVoice() {
        if (voicePlayer != null) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: keep waiting restarts the full
     * 120-second countdown; back finishes the add-device activities unless
     * DoorbellApplication.skipAddDeviceFlow is set, then finishes this one.
     */
    void showTimeoutDialog() {
        timeoutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_waiting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countdownSeconds = 120;
                        mTVProgress.setText(countdownSeconds + "");
                        countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timeoutDialog.dismiss();
                        if (!DoorbellApplication.skipAddDeviceFlow) {
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfoForScan.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceNewLEDBlinking.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceBLEForScan.class);
                            ActivityStack.getInstance().finishActivitiesOfClass(AddDevicesByAr.class);
                        }
                        finish();
                    }
                }).setCancelable(false).create();
        timeoutDialog.show();
    }

    /**
     * Any err_no other than 0, including the -1 used when the extra is absent, counts as failure;
     * either way the countdown and any open timeout dialog stop first, so no timeout can follow a
     * result.
     */
    private class ConnectionResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICE_REGISTER_RESULT)) {
                int code = intent.getIntExtra("err_no", -1);
                int resId;
                countdownHandler.removeCallbacksAndMessages(null);
                if (timeoutDialog != null && timeoutDialog.isShowing()) {
                    timeoutDialog.dismiss();
                }
                if (code != 0) {
                    resId = R.string.net_error;
                } else {
                    // The tone stops only on success; after a failure it keeps looping until the
                    // activity is destroyed.
                    stopPlayVoice();
                    resId = R.string.register_success;
                }
                mTVProgress.setText(resId);
                // With skipAddDeviceFlow set, success only shows a toast and finishes this
                // activity, leaving the other setup screens open; failure always goes through the
                // result dialog.
                if (DoorbellApplication.skipAddDeviceFlow && code == 0) {
                    ToastUtils.showToastById(QRCodeToDoorbell.this, R.string.register_success, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    showResultDialog(resId);
                }
            }
        }
    }

    @OnClick(R.id.share_qr_code_btn)
    void saveQRCodeImg() {
        // The progress dialog stays up until saveQRCodeToGallery's worker posts its success or
        // failure.
        ProgressDialogs.show(this, 0);
        saveQRCodeToGallery();
    }
}
