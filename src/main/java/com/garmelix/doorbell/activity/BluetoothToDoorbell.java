/*
 * Hands a provisioning payload, taken from the launching Intent, to a device and waits for the
 * registration result. In scan mode it shows the payload as a QR code at full screen brightness.
 * In every other mode it builds a sound file from the payload and loops it at maximum media
 * volume. In both modes it also scans for BLE devices and connects to the first one, and
 * ConnectCallback then writes the payload. A 120-second countdown runs on countdownHandler until a
 * registration broadcast stops it, and onDestroy undoes the volume, audio, receiver, cache and BLE
 * state.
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
import android.view.Window;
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
import com.garmelix.doorbell.ble.EKXDevice;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.wavechannel.WaveChannelSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedDeque;

import blemanager.BleManager;
import blecallback.BleCallback;

/**
 * Several fields are package-private because ConnectCallback reads and writes them from BLE
 * callbacks, in particular mainHandler, title and connectedDevice.
 */
public class BluetoothToDoorbell extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.qr_to_doorbell_img)
    ImageView mQRCodeImg;
    @BindView(R.id.qr_to_doorbell_name)
    TextView mName;
    @BindView(R.id.doorbell_name)
    TextView mNameForVoice;
    @BindView(R.id.progress_tv)
    TextView mTVProgress;
    @BindView(R.id.qr_to_doorbell_tips)
    ImageView mTipsImg;
    @BindView(R.id.device_item_type)
    ImageView mDeviceType;
    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;
    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;
    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;

    /**
     * mode picks the QR branch or the sound branch in onCreate and decides whether onDestroy
     * restores the volume; deviceType only picks the tip images.
     */
    private String mode;
    private int deviceType;
    RegisterResultReceiver resultReceiver;
    /**
     * Message code carried by every countdown tick; handleMessage ignores messages with any other
     * code.
     */
    final int countdownMsg = 21;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity,
     * which is the main thread; BLE callbacks post here before touching views.
     */
    Handler mainHandler = new Handler();
    /**
     * Stays an empty string until onCreate replaces it with the Intent extra; the same string
     * feeds the QR code, the sound file and the BLE write.
     */
    String payload = "";
    String deviceName = "";

    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;
    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;

    /**
     * Seconds left; each tick lowers it by one, and the timeout fires once it drops below zero.
     */
    int countdown = 120;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countdownMsg) {
                countdown--;
                updateCountdown();
            }
        }
    };

    /**
     * Set by ConnectCallback.onConnected; receive retries read this field rather than their own
     * argument.
     */
    EKXDevice connectedDevice = null;
    MediaPlayer voicePlayer;
    AlertDialog timeoutDialog;
    /**
     * Counts receive failures over the life of the activity; the tenth failure stops further
     * retries.
     */
    int retryCount = 0;
    /**
     * Media-stream volume captured just before it is raised to maximum, and written back on
     * destroy.
     */
    int savedVolume;

    /**
     * The title change is posted because this runs from a scan callback; the connection outcome
     * goes to a ConnectCallback that holds both this activity and the device.
     */
    private void connectDevice(EKXDevice device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("连接蓝牙");
            }
        });
        BleManager.getInstance(this).connect(device, new ConnectCallback(this, device));
    }

    /**
     * Starts a BLE scan. The first onDeviceFound stops the scan and only updates the title;
     * connecting happens in onScanFinished with whatever devices were collected.
     */
    private void scanForDevice() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("初始化蓝牙");
            }
        });
        BleManager.getInstance(this).startScan(new BleCallback() {
            @Override
            public void onDeviceFound(EKXDevice device) {
                BleManager.getInstance(BluetoothToDoorbell.this).stopScan();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("找到蓝牙" + device.getName());
                    }
                });
            }

            @Override
            public void onScanFinished(ConcurrentLinkedDeque<EKXDevice> devices) {
                // A null or empty result shows the toast at once and finishes the activity 2000 ms
                // later, so the status stays on screen briefly.
                if (devices == null || devices.size() <= 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            title.setText("找不到蓝牙");
                            finish();
                        }
                    }, 2000);
                    ToastUtils.showToastText(BluetoothToDoorbell.this, "找不到设备", Toast.LENGTH_LONG);
                } else {
                    // Only the head of the deque is used; any other devices found are ignored.
                    EKXDevice device = devices.getFirst();
                    connectDevice(device);
                }
            }
        });
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_doorbell);
        // Views must be bound before the extras below are written into them.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        payload = intent.getStringExtra(DoorbellApplication.jsonToQrcodeToDoorbell);
        mode = intent.getStringExtra(DoorbellApplication.apMode);
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        deviceName = intent.getStringExtra(DoorbellApplication.jsonToName);
        mName.setText(deviceName);
        title.setText(R.string.dev_list_doorbell_scan);

        // A missing extra gives 0, the doorbell case, which is the only one that also sets the
        // device icon; any value other than 0, 1 or 2 falls through to the third camera tip.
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

        // equals is called on the constant, so a null mode does not throw and falls into the sound
        // branch.
        if (DoorbellApplication.apModeFromRegisterByScan.equals(mode)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText(R.string.save);
            // 255 becomes a brightness of 1.0, the maximum, so a scanner can read the code.
            setScreenBrightness(255);

            // The QR code is built 50 ms later on the main thread, and the countdown starts only
            // after the bitmap is set, so a failed encode leaves the countdown idle.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + payload);
                    try {
                        // The payload bytes in the platform charset are decoded again as UTF-8 and
                        // encoded into a 500-pixel QR bitmap.
                        Bitmap qrCodeBitmap = QRCodeEncoder.createQrCode(new String(payload.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(qrCodeBitmap);
                        countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        } else {
            //adjust volume to max
            adjustMediaVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(deviceName);
            mNameForVoice.setVisibility(View.VISIBLE);

            // This runs synchronously before the delayed playback; playVoice later reads test.wav
            // from the same storage directory that is passed here.
            WaveChannelSend.sendWaveFunc(payload, AppUtils.getStoragePath() + ApiUrls.debugPath);
            // One second later the countdown starts and looped playback begins.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + payload);
                    countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                    playVoice();
                }
            }, 1000);
        }

        // The receiver is registered before the BLE work starts, so a result broadcast that
        // arrives during scanning is still handled. The BLE scan runs in both modes.
        registerActionReceiver();
        scanForDevice();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Waiting restarts a full 120-second
     * countdown. Going back closes the add-device screens, unless skipAddDeviceFlow is set, and
     * then closes this screen.
     */
    void showTimeoutDialog() {
        timeoutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_waiting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                countdown = 120;
                                mTVProgress.setText("" + countdown);
                                // updateCountdown removed every pending tick before it showed this
                                // dialog, so this starts exactly one new chain.
                                countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
                            }
                        })
                .setNegativeButton(R.string.back,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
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
     * Trace: the first tick arrives 1 s after start and shows 119. At 120 s it shows 0 and
     * schedules one more tick. At 121 s the count is -1, and the timeout text and dialog appear.
     */
    private void updateCountdown() {
        if (countdown >= 0) {
            mTVProgress.setText("" + countdown);
            countdownHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
        } else {
            // Drops any message still queued, so no tick can follow the timeout.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);

            showTimeoutDialog();
        }
    }

    /**
     * The result stops the countdown and closes any timeout dialog. err_no 0 means success; any
     * other value, including the default -1 for a missing extra, counts as a network error. Sound
     * is stopped only on success.
     */
    private class RegisterResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DoorbellApplication.actionRegisterResult)) {
                int err_no = intent.getIntExtra("err_no",
                        -1);
                countdownHandler.removeCallbacksAndMessages(null);
                if (timeoutDialog != null && timeoutDialog.isShowing()) {
                    timeoutDialog.dismiss();
                }
                int res;
                if (err_no != 0) {
                    res = R.string.net_error;
                } else {
                    stopPlayVoice();
                    res = R.string.register_success;
                }
                mTVProgress.setText(res);

                // A success with skipAddDeviceFlow set only shows a toast and closes this screen.
                // Every other case shows the result dialog, which closes the add-device screens.
                if (DoorbellApplication.skipAddDeviceFlow
                        && err_no == 0) {
                    ToastUtils.showToastById(BluetoothToDoorbell.this, R.string.register_success, Toast.LENGTH_SHORT);
                    finish();
                } else
                    showResultDialog(res);
            }
        }

    }

    /**
     * Called once from onCreate; the reference kept in resultReceiver is the one onDestroy
     * unregisters.
     */
    public void registerActionReceiver() {

        resultReceiver = new RegisterResultReceiver();
        IntentFilter datafilter = new IntentFilter();
        datafilter.addAction(DoorbellApplication.actionRegisterResult);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {    //  API 33（安卓13）及以上使用带标志参数的registerReceiver方法，以下用ContextCompat，均不导出
            registerReceiver(resultReceiver, datafilter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, resultReceiver, datafilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Volume is restored whenever mode is not the scan constant. Ticks are removed so no handler
     * touches the destroyed views. The PCM cache directory is deleted and the BleManager instance
     * is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!DoorbellApplication.apModeFromRegisterByScan
                .equals(mode)) {
            adjustMediaVolume(false);
        }
        // A queued render or playback start would otherwise still run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayVoice();
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
        AppUtils.deleteRecursively(AppUtils.getCachePath(this) + ApiUrls.pcmCachePath, false);
        BleManager.getInstance(this).release();
    }

    /**
     * -1 gives control back to the system setting. Any other value is scaled from 0–255 to 0–1,
     * and values of 0 or below become 1, so 0 gives about 0.0039 and 128 gives about 0.502.
     */
    public void setScreenBrightness(int light) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (light == -1) {
            // 回到默认
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (light <= 0) {
                light = 1;
            }
            layoutParams.screenBrightness = light / 255f;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * The progress dialog shown here is dismissed by saveQrImage when the write succeeds and when
     * it throws.
     */
    @OnClick(R.id.share_qr_code_btn)
    void saveQRCodeImg() {
        ProgressDialogs.show(this, 0);
        saveQrImage();
    }

    /**
     * Takes the drawing-cache bitmap of the QR panel on the main thread and hides the save button
     * and label. It then writes a PNG on a worker thread and posts the result back to the main
     * thread.
     */
    private void saveQrImage() {
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();
        new Thread() {
            @Override
            public void run() {
                try {
                    if (bitmap != null) {
                        String filePath = ApiUrls.mediaDir;
                        File dir = new File(filePath);
                        // mkdir creates only the last directory level; the parent must already
                        // exist or the stream below throws.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // The name is unique per millisecond, for example
                        // doorbell_add_1700000000000.png inside garmelixMediaDir.
                        String fileName = filePath + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";

                        final File imgFile = new File(fileName);
                        FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        //将保存的图片地址给媒体库，刷新相册
                        Thread.sleep(900);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(imgFile);
                                // Sends a media-scanner broadcast for the file URI so the gallery
                                // picks up the new image; the save button and label become visible
                                // again.
                                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intentBc.setData(uri);
                                BluetoothToDoorbell.this.sendBroadcast(intentBc);
                                ToastUtils.showToastById(BluetoothToDoorbell.this, R.string.save_success, Toast.LENGTH_LONG);
                                ProgressDialogs.dismiss();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        throw new IllegalStateException("no drawing cache");
                    }
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastById(BluetoothToDoorbell.this, R.string.save_failed, Toast.LENGTH_LONG);
                            ProgressDialogs.dismiss();
                            saveQRCode.setVisibility(View.VISIBLE);
                            saveQRCodeTV.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Asks BleManager to receive from the device; a success only updates the title. Each failure
     * updates the title and, while retryCount stays under 10, tries again 200 ms later on
     * connectedDevice.
     */
    final void receiveData(EKXDevice device) {
        BleManager.getInstance(this).receive(device, new BleCallback() {
            @Override
            public void onDataReceived(byte[] value) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙成功");
                    }
                });
            }

            @Override
            public void onReceiveFailed(String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙失败：" + msg);
                    }
                });
                // 失败后最多重试10次
                retryCount++;
                // Trace: failures 1 to 9 each schedule another attempt, and the tenth failure does
                // not, so there are at most ten receive attempts in total.
                if (retryCount < 10) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            receiveData(connectedDevice);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Writes the whole payload, as bytes in the platform charset, in one call. Success and failure
     * are only shown as title text; nothing is retried.
     */
    final void sendPayload(EKXDevice device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("发送数据");
            }
        });
        byte[] value = payload.getBytes();
        BleManager.getInstance(this).write(device, value, new BleCallback() {
            @Override
            public void onWriteSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙成功");
                    }
                });
            }

            @Override
            public void onWriteFailed(String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙失败：" + msg);
                    }
                });
            }
        });
    }

    /**
     * Plays only when a player exists and is idle. After stop, isPlaying is false, so playVoice
     * builds a fresh player.
     */
    @OnClick(R.id.voice_play_button)
    void startPlayVoice() {
        if (voicePlayer != null && !voicePlayer.isPlaying()) {
            playVoice();
        }
    }

    /**
     * Also called on a successful registration and in onDestroy; it does nothing when there is no
     * player or nothing is playing.
     */
    @OnClick(R.id.voice_stop_button)
    void stopPlayVoice() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    /**
     * Each call makes a new MediaPlayer that loops the generated test.wav. prepare blocks until
     * the file is ready. An IOException is only printed, so there is no sound but the countdown
     * keeps running.
     */
    private void playVoice() {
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
     * true stores the current music volume and then sets the maximum; false writes the stored
     * value back. FLAG_SHOW_UI shows the system volume panel both times.
     */
    private void adjustMediaVolume(boolean max) {
        AudioManager aMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (max) {
            savedVolume = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        } else {
            aMgr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * OK closes a wider set of add-device screens than the timeout dialog, including AddDeviceList
     * and AddDeviceListBak, whatever skipAddDeviceFlow is, and then closes this screen.
     */
    private void showResultDialog(final int msg) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(msg);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {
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

                        finish();
                    }
                });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

}
