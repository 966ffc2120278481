/*
 * Shows an incoming-call screen for the device whose serial arrives in the "sn" extra, plays a
 * looping ring sound from the assets, and closes itself after a 10-second countdown. A Handler
 * tick drives the countdown: onResume schedules it, and onPause cancels it and stops the sound.
 * onResume then restarts both, so the time left carries over a pause. Hanging up only finishes the
 * screen. Answering checks the microphone permission and the app version, then picks a live-view
 * activity by device kind and passes the Device along. onDestroy releases the MediaPlayer.
 */
package com.dravivia.garmelix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.PermissionUtil;

import java.io.IOException;
import java.util.Locale;

public class IncomingTelegram extends BaseActivity {

    @BindView(R.id.device_name)
    TextView mDeviceName;

    @BindView(R.id.time)
    TextView mTime;

    Device mDevice;
    String newDeviceSN;
    public final int WHAT_UPDATE_TIME = 1;
    /**
     * Seconds left. Each tick decrements before it shows the value, so the label reads "9 s" first
     * and "0 s" on the tenth tick, when the screen closes.
     */
    int time = 10;

    String newWakeup_type;

    /**
     * Created in playMusic, released and nulled in onDestroy. It stays null if opening the asset
     * throws, and then onResume and onPause skip it.
     */
    MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the call below adds its flags to this one.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_incoming_telegram);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        // The name label is set only when "sn" is present; without it mDevice stays null.
        if (intent.hasExtra("sn")) {
            newDeviceSN = intent.getStringExtra("sn");
            mDevice = DoorbellApplication.getDeviceBySN(newDeviceSN);
            // BaseActivity.startIncomingTelegram puts the event type under "wakeup_type".
            newWakeup_type = intent.getStringExtra("wakeup_type");
            // Any other type, a null one or an empty one shows the ring text; "pir" matches in any
            // letter case.
            if (!TextUtils.isEmpty(newWakeup_type) && "pir".equals(newWakeup_type.toLowerCase(Locale.US))) {
                mDeviceName.setText(getResources().getString(R.string.preview_event_pir_content) + " " + mDevice.getName());
            } else {
                mDeviceName.setText(getResources().getString(R.string.preview_event_ring_content) + " " + mDevice.getName());
            }
        }

        // onResume, which runs right after onCreate, removes this posted runnable and schedules
        // the first tick itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(WHAT_UPDATE_TIME);
            }
        }, 1000);

        playMusic("ring.wav");
    }

    @OnClick(R.id.hang_up)
    void hangup() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At 0 the activity is already finishing, so no tick is rescheduled.
        if (time > 0) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);
        }
        // A player that onPause stopped must be prepared again before start. On the first resume
        // the sound is already playing, so this block is skipped.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all messages freezes time at its current value until the next onResume.
        handler.removeCallbacksAndMessages(null);
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @OnClick(R.id.hang_on)
    void hangOn() {
        // When this returns true, a toast and a permission request replace the call.
        if (PermissionUtil.Companion.checkOnePermission(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
            PermissionUtil.Companion.requestOnePermission(this, Manifest.permission.RECORD_AUDIO);
        } else if (DoorbellApplication.isDeviceNeedNewAPK(mDevice, this)) {
            Toast.makeText(this, R.string.app_need_upgrade, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            // Route by device kind: AMBA monitoring first, then the new UI (pan-tilt OEM, else
            // two-way intercom when getIntercom is 1, else Argus), else the plain LiveView.
            if (DoorbellApplication.isAMBAMonitoringDevice(mDevice)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if (DoorbellApplication.isNewLiveViewUI(mDevice)) {
                if (DoorbellApplication.isPantiltDevice(mDevice.getOem())) {
                    intent.setClass(getApplicationContext(), LiveViewForPanTiltDevice.class);
                } else {
                    if (mDevice.getIntercom() == 1) {
                        intent.setClass(this, LiveViewForTwoWayIntercom.class);
                    } else {
                        intent.setClass(this, LiveViewForArgus.class);
                    }
                }

            } else {
                intent.setClass(this, LiveView.class);
            }
            intent.putExtra("DEVICE_EXTRA", mDevice);
            // Sent before starting the live view so that receivers of this action can close a
            // pending new-event dialog.
            sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
            startActivity(intent);
        }
        // Runs on every branch, so the screen also closes after a permission request or an upgrade
        // toast.
        ActManager.getActManager().finishActivity(IncomingTelegram.class);

    }




    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_UPDATE_TIME) {
                time--;
                if (time>0){
                    mTime.setText(time + " s");
                    handler.sendEmptyMessageDelayed(WHAT_UPDATE_TIME, 1000);
                } else {
                    mTime.setText(time + " s");
                    // Clears any pending tick before finishing so that the handler does not touch
                    // views after the screen closes.
                    handler.removeCallbacksAndMessages(null);
                    ActManager.getActManager().finishActivity(IncomingTelegram.class);
                }
            }
        }
    };

    private void playMusic(String sourceName) {
        try {
            // openFd gives the asset's file plus its offset and length, which setDataSource below
            // needs to play just that slice.
            AssetFileDescriptor afd = this.getAssets().openFd(sourceName);
            //MediaPlayer对象实例化
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            //循环播放
            mediaPlayer.setLooping(true);
            //加载声音文件
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has taken it; prepare and start then
            // work from the player's own reference.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
