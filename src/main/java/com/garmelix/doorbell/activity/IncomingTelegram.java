/*
 * Shows an incoming doorbell alert for one device: it names the device, loops a ringtone from the
 * app assets and counts down on screen. It closes itself at zero or when the user answers or hangs
 * up. onResume schedules the first tick through countdownHandler and restarts a stopped ringtone,
 * and onPause cancels pending ticks and stops the ringtone, so both run only while the screen is
 * in front. Answering picks a live view activity from the device's fields and passes the device to
 * it.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.BaseActivity;
import app.util.PermissionUtils;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.IOException;
import java.util.Locale;

public class IncomingTelegram extends BaseActivity {

    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(butterknife.R.id.time)
    TextView mTime;
    String serialNumber;
    Device device;
    String eventType;
    MediaPlayer mediaPlayer;
    public final int ringingState = 1;
    /**
     * Each tick decrements before display, so the first value shown is 9 and the tenth tick, at 0,
     * closes the screen. The value is not reset on resume, so counting continues from where it
     * stopped.
     */
    int remainingSeconds = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_incoming_telegram);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        // device stays null unless the extra exists and the lookup finds a match. When it is null,
        // hangOn does nothing.
        if (intent.hasExtra("sn")) {
            serialNumber = intent.getStringExtra("sn");
            device = DoorbellApplication.findDeviceBySn(serialNumber);
            if (device != null) {
                // Locale.US keeps the lowercase comparison with pir independent of the phone's
                // language.
                if (!TextUtils.isEmpty(eventType) && "pir".equals(eventType.toLowerCase(Locale.US))) {
                    mDeviceName.setText(getResources().getString(R.string.preview_event_pir_content) + " " + device.getName());
                } else {
                    mDeviceName.setText(getResources().getString(R.string.preview_event_ring_content) + " " + device.getName());
                }
            }
        }
        playRingtone("ring.wav");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @OnClick(R.id.hang_up)
    void hangup() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping every queued tick pauses the countdown while the screen is hidden. onResume
        // posts a fresh first tick one second later.
        countdownHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(ringingState);
            }
        }, 1000L);
        // The ringtone stopped by onPause starts again; a stopped player must be prepared first.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built during activity construction with no Looper argument, so it runs on the thread that
     * created the activity. Each ringingState message is one tick, and the tick reschedules itself
     * after a second.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ringingState:
                    if (--remainingSeconds > 0) {
                        mTime.setText(remainingSeconds + " s");
                        countdownHandler.sendEmptyMessageDelayed(ringingState, 1000L);
                    } else {
                        mTime.setText(remainingSeconds + " s");
                        countdownHandler.removeCallbacksAndMessages(null);
                        // At zero the text shows 0 s and every instance of this screen is
                        // finished.
                        ActivityStack.getInstance().finishActivitiesOfClass(IncomingTelegram.class);
                    }
                    break;
            }
        }
    };

    @OnClick(R.id.hang_on)
    void hangOn() {
        // Without a device the method returns before the finish call, so the screen stays open.
        if (device == null) {
            return;
        }
        boolean cameraPrevilege = PermissionUtils.INSTANCE.lacksPermission(this, Manifest.permission.RECORD_AUDIO);
        if (cameraPrevilege) {
            ToastUtils.showToastById(this, R.string.preview_mic_previlege, Toast.LENGTH_LONG);
            PermissionUtils.INSTANCE.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        } else {
            if (DoorbellApplication.isApkOutdated(device, this)) {
                ToastUtils.showToastById(this, R.string.app_need_upgrade, Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent();
                // The checks run in order and the first match wins. An Argus device with pan-tilt
                // and intercom both set to 1 opens LiveViewForPanTiltDevice, and a device with
                // dualcamera 1 never reaches the Argus checks.
                if (DoorbellApplication.isAstonDevice(device)) {
                    intent.setClass(this, LiveViewForAMBADevice.class);
                } else if (device.getDualcamera() == 1) {
                    intent.setClass(this, LiveViewForArgus2Channel.class);
                } else if (DoorbellApplication.isArgusDevice(device)) {
                    if (device.getPantiltDeviceEnabled() == 1) {
                        intent.setClass(getApplicationContext(), LiveViewForPanTiltDevice.class);
                    } else {
                        if (device.getIntercom() == 1) {
                            intent.setClass(this, LiveViewForTwoWayIntercom.class);
                        } else {
                            intent.setClass(this, LiveViewForArgus.class);
                        }
                    }
                } else {
                    intent.setClass(this, LiveView.class);
                }
                intent.putExtra("DEVICE_EXTRA", device);
                // Asks any open new-event dialog to close before the live view starts.
                sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                startActivity(intent);
            }
        }
        // Reached on every path after the null check, so the alert also closes after a permission
        // prompt or an upgrade toast.
        ActivityStack.getInstance().finishActivitiesOfClass(IncomingTelegram.class);
    }

    /**
     * Loops the named asset until onPause or onDestroy stops it. On IOException the stack trace is
     * printed and no sound plays.
     */
    private void playRingtone(String assetsFileName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd(assetsFileName);
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
