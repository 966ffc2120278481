/*
 * Delivers a configuration string, received in the launching Intent, to a device over two channels
 * at the same time. Depending on the mode extra, the string is either drawn as a QR code at full
 * screen brightness or turned into a sound file that loops at maximum music volume. Bluetooth LE
 * also scans, connects to the first device found, subscribes for notifications and writes the same
 * string's bytes. A 120-second countdown runs through mHandler messages until a result broadcast
 * stops it and shows success or a network error. onDestroy undoes the volume, player, receiver,
 * cache and Bluetooth setup.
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
import com.dravivia.garmelix.ble.EKBLESmart;
import com.dravivia.garmelix.ble.EKXDevice;
import com.dravivia.garmelix.ble.callback.EKBluetoothCallBack;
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
import java.util.List;

public class BluetoothToDoorbell extends BaseActivity {


    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;
    @BindView(R.id.qr_to_doorbell_tips)
    ImageView mTipsImg;
    @BindView(R.id.progress_tv)
    TextView mTVProgress;
    @BindView(2131297738)
    TextView mName;
    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;
    @BindView(2131297737)
    ImageView mQRCodeImg;
    @BindView(R.id.device_item_type)
    ImageView mDeviceType;
    @BindView(2131296378)
    TextView title;
    @BindView(2131296532)
    Button btnRight;
    @BindView(2131296506)
    ImageButton btnLeft;
    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;
    @BindView(R.id.doorbell_name)
    TextView mNameForVoice;
    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;
    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;

    /**
     * Chooses between the QR branch and the sound branch; compared against
     * AP_MODE_FROM_REGISTER_BY_SCAN both in onCreate and in onDestroy.
     */
    private String mAPModeType;
    /**
     * 0, 1 and 2 pick specific tip images and any other value picks the third one; a missing extra
     * reads as 0.
     */
    private int mAddDeviceType;
    MediaPlayer mediaPlayer;
    StateReceiver stateReceiver;
    /**
     * Music-stream volume saved by setVolume(true) so that setVolume(false) can put it back.
     */
    int currentVolume;
    AlertDialog mAlertDialog;
    /**
     * Message code for one countdown tick; mHandler reacts to no other code.
     */
    final int UPDATE_TIME_LESS = 21;
    /**
     * Created in a field initializer on the main thread, so every runnable posted from Bluetooth
     * callbacks or the save thread runs on the main thread and may touch views.
     */
    Handler handler = new Handler();
    String qrCodeStr = "";
    String name = "";
    /**
     * Remaining countdown seconds; the timeout dialog's wait button sets it back to 120.
     */
    int mWaitSeconds = 120;

    /**
     * Each tick decrements the counter and calls timeoutToUser, which queues the next tick, so a
     * single chain of one message per second keeps running.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_TIME_LESS) {
                mWaitSeconds--;
                timeoutToUser();
            }
        }
    };

    /**
     * Shows the seconds left and queues the next tick while the value is 0 or more. From 120, the
     * first tick shows 119 and the 120th shows 0. The 121st tick makes the value -1, which takes
     * the timeout branch about 121 seconds after the first tick was queued.
     */
    private void timeoutToUser() {
        if (mWaitSeconds >= 0) {
            mTVProgress.setText("" + mWaitSeconds);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
        } else {
            // Clears any other pending tick so the dialog's wait button starts exactly one new
            // chain.
            mHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            showContinueDialog();
        }

    }

    /**
     * Set only when a connection succeeds; notification retries read it instead of their own
     * argument.
     */
    private EKXDevice currentEKxDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_doorbell);
        // Must follow setContentView, because binding looks up the annotated views in the inflated
        // layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        qrCodeStr = intent.getStringExtra(DoorbellApplication.JSON_TO_QRCODE_TO_DOORBELL);
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);

        name = intent.getStringExtra(DoorbellApplication.JSON_TO_NAME);
        mName.setText(name);
        title.setText(R.string.dev_list_doorbell_scan);
        //根据设备类型
        if (mAddDeviceType == 0) {
            mTipsImg.setImageResource(R.mipmap.qr_to_doorbell_tips);//配图
            mDeviceType.setImageResource(R.mipmap.device_item_icon_d);//icon
        } else if (mAddDeviceType == 1) {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_1_tips);//配图

        } else if (mAddDeviceType == 2) {
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_2_tips);//配图
        } else {
            //  三代电池机
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_3_tips);//配图
        }


        // Constant-first equals, so a null mode extra falls into the sound branch instead of
        // throwing.
        if (DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);

            btnRight.setVisibility(View.INVISIBLE);
            btnRight.setText(R.string.save);
            // 255 maps to a window brightness of 1.0, i.e. full brightness while the QR code is
            // shown.
            changeAppBrightness(255);
            // The countdown starts only after the QR bitmap has been set; if the encoding
            // exception is thrown, no tick is queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeStr);
                    try {
                        Bitmap bitmap = Zxing.createBitmapWithLogo(new String(qrCodeStr.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(bitmap);
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

        } else {
            //语音播放
            //设置音量最大
            setVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(name);
            mNameForVoice.setVisibility(View.VISIBLE);

            //string --waveData
            WaveChannelSend.sendWaveFunc(qrCodeStr, CommentUtils.getInnerSDCardPath() + DoorBellConfig.AAA);
            // After one second, starts the countdown together with looped playback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCodeStr);
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
                    //播放
                    playMusic();
                }
            }, 1000);
        }
        // Both the receiver and the Bluetooth scan start whichever display branch was taken.
        registerReceiver();
        initBluetooth();
    }

    /**
     * Starts a scan. The first onScanning report stops it, and onScanFinished connects to the
     * first device in the result list. With a null or empty list, it shows a toast and closes the
     * screen two seconds later.
     */
    private void initBluetooth() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("初始化蓝牙");
            }
        });

        EKBLESmart.sharedInstance(this).startScan(new EKBluetoothCallBack() {
            @Override
            public void onScanning(EKXDevice bleDevice) {
                EKBLESmart.sharedInstance(BluetoothToDoorbell.this).stopScan();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("找到蓝牙" + bleDevice.getName());
                    }
                });
            }

            @Override
            public void onScanFinished(List<EKXDevice> scanResultList) {
                if (scanResultList != null && scanResultList.size() > 0) {
                    // Only index 0 is used; any other devices in the list are ignored.
                    connect(scanResultList.get(0));
                } else {handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            title.setText("找不到蓝牙");
                            finish();
                        }
                    } ,2000);
                    Toast.makeText(BluetoothToDoorbell.this, "找不到设备", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On success, records the device, subscribes to notifications at once and writes the data 500
     * ms later, so the subscription is requested before the write. A failure only changes the
     * title and is not retried.
     */
    private void connect(final EKXDevice mEKxDevice) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("连接蓝牙");
            }
        });

        EKBLESmart.sharedInstance(this).connect(mEKxDevice, new EKBluetoothCallBack() {
            @Override
            public void onEKConnectSuccess() {
                // Stored before notifyData runs, so the retry path in notifyData always has a
                // device to reuse.
                currentEKxDevice = mEKxDevice;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("连接蓝牙成功");
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendData(mEKxDevice);
                    }
                } , 500);
                notifyData(mEKxDevice);
            }

            @Override
            public void onEKConnectFail(String exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("连接蓝牙失败：" + exception);
                    }
                });
            }
        });
    }

    /**
     * Writes the whole string as one byte array in a single writeBleData call; both the success
     * and the failure results only update the title.
     */
    private void sendData(final EKXDevice mEKxDevice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                title.setText("发送数据");
            }
        });
        // Uses the platform default charset, so the byte count can exceed the character count for
        // non-ASCII text.
        byte[] data = qrCodeStr.getBytes();
        EKBLESmart.sharedInstance(this).writeBleData(mEKxDevice, data, new EKBluetoothCallBack() {
            @Override
            public void onEKWriteSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙成功");
                    }
                });
            }

            @Override
            public void onEKWriteFailure(String exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("发送蓝牙失败："+ exception);
                    }
                });
            }
        });
    }

    /**
     * Subscribes to characteristic changes; received bytes only switch the title and are not
     * inspected. Each subscription failure bumps count and retries after 200 ms while count stays
     * below 10, so at most 10 attempts fail before it gives up.
     */
    private void notifyData(EKXDevice mEKxDevice) {
        //接收
        EKBLESmart.sharedInstance(this).readBleData(mEKxDevice, new EKBluetoothCallBack() {
            @Override
            public void onEKCharacteristicChanged(byte[] data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙成功");
                    }
                });
            }

            @Override
            public void onEKNotifySuccess() {

            }

            @Override
            public void onEKNotifyFailure(String exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("接收蓝牙失败："+exception);
                    }
                });
                count ++;
                if (count < 10) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyData(currentEKxDevice);
                        }
                    },200);
                }

            }
        });
    }
    /**
     * Shared failure counter for notifyData retries; nothing resets it, so the limit covers the
     * whole life of the activity.
     */
    int count = 0;

    /**
     * 设置开关应用设置音量
     *
     * @param flag true 设为最大音量，false 恢复原音量
     */
    private void setVolume(boolean flag) {

        // true keeps the current level and then sets the maximum with the system volume UI shown;
        // false writes back the kept level.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (flag) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    //开始播放
    @OnClick(R.id.qr_double_play)
    void startPlayVoice() {
        //未在播放时重新播放
        if (mediaPlayer == null || mediaPlayer.isPlaying()) {
            return;
        }
        playMusic();
    }

    //停止播放
    @OnClick(R.id.qr_double_stop)
    void stopPlayVoice() {
        // stop leaves the player created but stopped, which is the state startPlayVoice needs
        // before it calls playMusic again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    //播放音频
    private void playMusic() {
        // Releases any earlier player and builds a new one, reading test.wav from the directory
        // prefix used by the wave encoder. Playback loops, and prepare runs synchronously on the
        // main thread. An IOException only prints, which leaves a player that is not playing.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(CommentUtils.getInnerSDCardPath() + DoorBellConfig.AAA + "test.wav");
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick({2131296506})
    void back() {
        // Finishing runs onDestroy, which undoes volume, playback, receiver and Bluetooth setup.
        finish();
    }

    @OnClick({2131297937})
    void saveQRCodeImg() {
        //截屏
        ProgressDialog.showProgressDialog(this, 0);
        // Every outcome of screenshot closes this progress dialog and shows the save controls
        // again.
        screenshot();
    }

    /**
     * 注册监听网络返回状态广播
     */
    public void registerReceiver() {
        stateReceiver = new StateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES);
        // Registered as not exported, so broadcasts from other apps are not delivered to it;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 截屏保存到本地
     *
     */
    private void screenshot() {
        // Drawing-cache capture happens on the main thread; only file writing moves to the
        // background thread below.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bmp = mQRRel.getDrawingCache();
        // A plain thread does the disk I/O, and every view or toast change is posted back through
        // handler.
        new Thread() {
            public void run() {
                if (bmp != null) {
                    try {
                        String storageDir = DoorBellConfig.IMG_SAVE_PATH;
                        File dir = new File(storageDir);
                        if (!dir.exists())
                            dir.mkdir();
                        // The millisecond timestamp gives names such as doorbell_add_<millis>.png,
                        // one per save.
                        String fileName = storageDir + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";

                        final File file = new File(fileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                        } finally {
                            // Closes the stream even when compress or flush throws; that exception
                            // then reaches the outer catch.
                            fos.close();
                        }

                        // Holds the success message back by 900 ms; an interruption here lands in
                        // the catch and reports failure even though the file was written.
                        sleep(900);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //更新系统相册
                                Uri uri = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                sendBroadcast(intent);

                                Toast.makeText(BluetoothToDoorbell.this, R.string.save_success, Toast.LENGTH_LONG).show();
                                ProgressDialog.closeProgressDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (final Exception e) {
                        //保存失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BluetoothToDoorbell.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                                ProgressDialog.closeProgressDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    // With no bitmap captured, it only closes the progress dialog and restores the
                    // controls, with no toast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialog.closeProgressDialog();
                            saveQRCode.setVisibility(View.VISIBLE);
                            saveQRCodeTV.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }.start();
    }

    /**
     * 等待超时，提示继续等待或返回
     */
    void showContinueDialog() {
        // Not cancelable, so the user must choose. Wait restarts the countdown; back closes the
        // earlier add-device screens (unless FOR_QA_TEST is set) and then this one.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_waiting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //重新开始倒计时
                        mWaitSeconds = 120;
                        mTVProgress.setText("120");
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                        if (!DoorbellApplication.FOR_QA_TEST) {
                            ActManager actManager = ActManager.getActManager();
                            actManager.finishActivity(AddDeviceInputWiFiInfoForScan.class);
                            actManager.finishActivity(AddDeviceLEDBlinking.class);
                            actManager.finishActivity(AddDeviceOpenWiFi.class);

                            actManager.finishActivity(AddDeviceOpenNewWiFi.class);
                            actManager.finishActivity(AddDeviceNewLEDBlinking.class);
                            actManager.finishActivity(AddDeviceBLEForScan.class);

                            actManager.finishActivity(AddDevicesMenu.class);
                        }
                        BluetoothToDoorbell.this.finish();
                    }
                })
                .setCancelable(false)
                .create();
        mAlertDialog.show();
    }


    /**
     * Handles the result broadcast. A missing err_no reads as -1 and is treated like an error;
     * only 0 counts as success.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES)) {
                int netErr = intent.getIntExtra("err_no", -1);

                // Drops every pending tick, which freezes the countdown at its current number.
                mHandler.removeCallbacksAndMessages(null);

                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }

                int strID = 0;
                if (netErr != 0) {
                    //网络错误
                    strID = R.string.net_error;
                } else {
                    //语音播报时，注册成功后停止播音
                    stopPlayVoice();
                    strID = R.string.register_success;

                }
                mTVProgress.setText(strID);

                // In QA test mode a success only shows a short toast and closes this screen,
                // skipping the tips dialog.
                if (DoorbellApplication.FOR_QA_TEST && netErr == 0) {
                    Toast.makeText(BluetoothToDoorbell.this,R.string.register_success, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                showDialogForTips(strID);

            }
        }
    }

    /**
     * OK closes the add-device screens (this list also includes AddDeviceList and
     * AddDeviceListBak) and then this activity. Outside touches cannot dismiss it, but the dialog
     * stays cancelable, so the back key closes only the dialog.
     */
    private void showDialogForTips(int strID) {
        final AlertDialog alertDialog = new AlertDialog.Builder(BluetoothToDoorbell.this).create();
        alertDialog.setTitle(strID);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //完成了,finish所有页面

                alertDialog.dismiss();
                ActManager actManager = ActManager.getActManager();
                actManager.finishActivity(AddDeviceInputWiFiInfoForScan.class);
                actManager.finishActivity(AddDeviceLEDBlinking.class);
                actManager.finishActivity(AddDeviceOpenWiFi.class);
                actManager.finishActivity(AddDeviceList.class);
                actManager.finishActivity(AddDeviceListBak.class);

                actManager.finishActivity(AddDeviceOpenNewWiFi.class);
                actManager.finishActivity(AddDeviceNewLEDBlinking.class);
                actManager.finishActivity(AddDeviceBLEForScan.class);
                actManager.finishActivity(AddDevicesMenu.class);

                BluetoothToDoorbell.this.finish();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Later steps undo what onCreate set up; the volume is restored only on the sound branch,
        // mirroring the condition used there.
        super.onDestroy();
        //恢复应用音量
        if (!DoorbellApplication.AP_MODE_FROM_REGISTER_BY_SCAN.equals(mAPModeType)) {
            setVolume(false);
        }
        // Removes delayed runnables such as the one-second playback start or the 500 ms write, so
        // they cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        stopPlayVoice();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mHandler.removeCallbacksAndMessages(null);

        // Pairs with registerReceiver in onCreate, which always runs, so the receiver is
        // registered here.
        unregisterReceiver(stateReceiver);
        //录音文件清空
        CommentUtils.deleteFolderFile(CommentUtils.getAPPCachePath(BluetoothToDoorbell.this) +
                DoorBellConfig.PCM_CACHE, false);
        // Closes Bluetooth connections opened through the shared instance.
        EKBLESmart.sharedInstance(this).closeAllDevice();
    }

    /**
     * 设置应用亮度
     * @param v 亮度
     */
    public void changeAppBrightness(int v) {
        // -1 hands brightness back to the system setting. Other values are raised to at least 1
        // and divided by 255, so 255 gives 1.0 and 0 gives about 0.0039. There is no upper clamp.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (v == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (v <= 0) {
                v = 1;
            }
            lp.screenBrightness = v / 255f;
        }
        window.setAttributes(lp);
    }

    /**
     * Bitwise CRC-16 with the reflected polynomial 0xA001 and start value 0xFFFF (the Modbus
     * variant), returned low byte first. An empty array leaves the value at 0xFFFF, which gives
     * {0xFF, 0xFF}.
     */
    public static byte[] getCrc16(byte[] arr_buff) {
        int len = arr_buff.length;
        int crc = 0x0000ffff;
        int poly = 0x0000a001;
        int i, j;
        for (i = 0; i < len; i++) {
            // Masking treats the byte as unsigned, e.g. byte -1 becomes 255, so sign extension
            // cannot reach the upper bits.
            crc ^= ((int) arr_buff[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {
                // Shifts right one bit at a time and XORs in the polynomial when the dropped bit
                // was 1; the value never grows beyond 16 bits.
                if ((crc & 0x00000001) > 0) {
                    crc >>= 1;
                    crc ^= poly;
                } else {
                    crc >>= 1;
                }
            }
        }
        return intToBytes(crc);
    }

    /**
     * Returns a new array two bytes longer than the input, with the CRC's low byte placed before
     * its high byte; the input array is left unchanged.
     */
    public static byte[] appendCrc16(byte[] arr_buff) {
        byte[] crc = getCrc16(arr_buff);
        byte[] result = new byte[arr_buff.length + crc.length];
        System.arraycopy(arr_buff, 0, result, 0, arr_buff.length);
        System.arraycopy(crc, 0, result, arr_buff.length, crc.length);
        return result;
    }

    private static byte[] intToBytes(int s) {
        // Keeps only the low 16 bits; e.g. 0x4B37 becomes {0x37, 0x4B}.
        byte[] buf = new byte[2];
        //低位在前
        buf[1] = (byte) ((s >> 8) & 0xff);//取次低8位放到1下标
        buf[0] = (byte) (s & 0xff);//取最低8位放到0下标
        return buf;
    }
}
