/*
 * Drives the Bluetooth step of adding a doorbell: after a short delay it checks the adapter, turns
 * it on if needed, scans for devices, connects to the first one found and shows the result as an
 * image and tip text. Two handlers share the work: countdownHandler runs a once-a-second
 * countdown, and stateHandler applies UI states and starts the check. The flag wifiMode, set as
 * each state is reached, decides where the "next" button goes: the Wi-Fi setup screen or the
 * Bluetooth configuration screen, with the account, device type and ChildNote passed on from the
 * launching intent.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.AppUtils;
import app.util.BaseActivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.ble.EKXDevice;

import blemanager.BleManager;
import blecallback.BleCallback;
import bluetooth.BluetoothAdapterHelper;

import java.util.concurrent.ConcurrentLinkedDeque;

public class AddDeviceBLEForScan extends BaseActivity {
    @BindView(R.id.my_toolbar)
    Toolbar myToolbar;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.ble_to_doorbell_img)
    ImageView mBleImg;
    @BindView(R.id.progress_tv)
    TextView mTVProgress;
    @BindView(R.id.open_wifi_next)
    Button openWifiNext;
    @BindView(R.id.open_wifi_scan)
    Button openWifiScane;
    @BindView(R.id.ble_to_doorbell_tips_tv)
    TextView bleTips;
    /**
     * Message codes; msgCountdownTick goes only to countdownHandler and the rest only to
     * stateHandler, so each handler's removeMessages call affects just its own queue.
     */
    final int msgCheckBluetooth = 22;
    final int msgCountdownTick = 21;
    final int msgScanning = 20;
    final int msgBluetoothOff = 19;
    final int msgNotFound = 18;
    final int msgNotAllowed = 17;
    final int msgConnected = 16;
    String deviceId = "";
    String deviceModel = "";
    /**
     * Seconds left in the scan countdown; reset to 10 before each restarted scan.
     */
    int countdown = 10;
    /**
     * True routes next() to the Wi-Fi setup screen, false to the Bluetooth configuration screen;
     * the scan and connect states below set it.
     */
    boolean wifiMode = true;

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgCountdownTick) {
                countdown--;
                tickCountdown();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgBluetoothOff:
                    bleTips.setText(getResources().getString(R.string.not_open_ble));
                    Glide.with(AddDeviceBLEForScan.this)
                            .asBitmap().load(R.mipmap.add_ble_close).fitCenter().into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
                case msgScanning:
                    bleTips.setText(getResources().getString(R.string.scan_ble));
                    Glide.with(AddDeviceBLEForScan.this)
                            .asGif().load(R.mipmap.add_ble_scan).fitCenter().into(mBleImg);
                    break;
                // Sent when the countdown runs out; shows both buttons so the user can rescan or
                // fall back to Wi-Fi.
                case msgNotFound:
                    bleTips.setText(getResources().getString(R.string.not_find_ble));
                    Glide.with(AddDeviceBLEForScan.this)
                            .asBitmap().load(R.mipmap.add_ble_not_find).fitCenter().into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    openWifiNext.setVisibility(View.VISIBLE);
                    openWifiScane.setVisibility(View.VISIBLE);
                    wifiMode = true;
                    break;
                case msgNotAllowed:
                    Glide.with(AddDeviceBLEForScan.this)
                            .asBitmap().load(R.mipmap.add_ble_not_allow_open).fitCenter().into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
                case msgConnected:
                    bleTips.setText(getResources().getString(R.string.allow_connected_ble));
                    Glide.with(AddDeviceBLEForScan.this)
                            .asBitmap().load(R.mipmap.add_ble_conneced).fitCenter().into(mBleImg);
                    mTVProgress.setVisibility(View.INVISIBLE);
                    break;
                case msgCheckBluetooth:
                    checkBluetooth();
                    break;
            }
        }
    };

    private EKXDevice selectedDevice = null;

    private void connectDevice(EKXDevice device) {
        BleManager.getInstance(this).connect(device, new BleCallback() {
            @Override
            public void onConnected() {
                // Left while connecting: the late connection is dropped and the dead screen is not touched.
                if (isDestroyed()) {
                    BleManager.getInstance(AddDeviceBLEForScan.this).disconnect();
                    return;
                }
                // Stopping the ticks here keeps the countdown from later posting msgNotFound over
                // the connected state.
                countdownHandler.removeMessages(msgCountdownTick);
                stateHandler.sendEmptyMessage(msgConnected);
                // Only "next" stays visible, and wifiMode is set false again (the countdown may
                // have run out while connecting), so next() opens the Bluetooth configuration
                // screen.
                wifiMode = false;
                openWifiNext.setVisibility(View.VISIBLE);
                openWifiScane.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onConnectFailed(String reason) {
                // On failure the screen falls back to Wi-Fi mode with both buttons shown, like the
                // not-found state but with its own tip text.
                countdownHandler.removeMessages(msgCountdownTick);
                mTVProgress.setVisibility(View.INVISIBLE);
                openWifiNext.setVisibility(View.VISIBLE);
                openWifiScane.setVisibility(View.VISIBLE);
                wifiMode = true;
                bleTips.setText(getResources().getString(R.string.connect_fail_ble));
            }
        });
    }

    /**
     * Starts a scan and shows the scanning state, but does not touch the countdown; the callers
     * reset and restart the ticks themselves.
     */
    private void startScan() {
        wifiMode = false;
        mTVProgress.setText(countdown + "s");
        mTVProgress.setVisibility(View.VISIBLE);
        stateHandler.sendEmptyMessage(msgScanning);
        openWifiNext.setVisibility(View.INVISIBLE);
        openWifiScane.setVisibility(View.INVISIBLE);
        // Drops any earlier connection and scan first, so a rescan never runs alongside an old
        // session.
        BleManager.getInstance(this).disconnect();
        BleManager.getInstance(this).stopScan();
        BleManager.getInstance(this).startScan(new BleCallback() {
            @Override
            public void onScanFinished(final ConcurrentLinkedDeque<EKXDevice> devices) {

                // Empty results are ignored, so if nothing arrives the countdown alone ends the
                // scan with msgNotFound.
                if (devices == null || devices.size() <= 0) return;

                wifiMode = false;
                // Only the first device in the deque is used; it is stored in
                // DoorbellApplication.currentEkxDevice before the connection is attempted.
                DoorbellApplication.currentEkxDevice = devices.getFirst();
                connectDevice(devices.getFirst());
            }

            @Override
            public void onDeviceFound(EKXDevice device) {
                BleManager.getInstance(AddDeviceBLEForScan.this).stopScan();
            }

        });
    }

    private IntentFilter createStateFilter() {
        final IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return stateFilter;
    }

    /**
     * Restarts the countdown and the scan once the adapter reports STATE_ON after checkBluetooth
     * asked it to turn on; all other states are ignored.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which does not match STATE_ON, so nothing
                    // happens.
                    final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (newState == BluetoothAdapter.STATE_ON) {
                        countdown = 10;
                        countdownHandler.removeMessages(msgCountdownTick);
                        countdownHandler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
                        startScan();
                    }
                    break;
            }
        }
    }

    private BluetoothListenerReceiver bluetoothReceiver;

    /**
     * If Bluetooth is off, it shows the off state in Wi-Fi mode, listens for the adapter state and
     * asks the adapter to turn on; the scan then starts from the receiver. If it is already on, it
     * scans at once.
     */
    private void checkBluetooth() {
        if (!BluetoothAdapterHelper.getInstance().isEnabled()) {
            countdownHandler.removeMessages(msgCountdownTick);
            wifiMode = true;
            mTVProgress.setVisibility(View.INVISIBLE);
            openWifiNext.setVisibility(View.VISIBLE);
            openWifiScane.setVisibility(View.INVISIBLE);

            stateHandler.sendEmptyMessage(msgBluetoothOff);

            // The receiver is registered only on this path, which is why onDestroy guards its
            // unregister call.
            bluetoothReceiver = new BluetoothListenerReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(bluetoothReceiver, createStateFilter(), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(bluetoothReceiver, createStateFilter());
            }
            BluetoothAdapterHelper.getInstance().enable();
        } else {
            startScan();
        }
    }

    /**
     * With countdown at 10, ticks show 9, 8, … 0 a second apart; the tick after 0 makes it -1,
     * which sends msgNotFound and stops rescheduling, about 11 seconds after the reset.
     */
    private void tickCountdown() {
        if (countdown >= 0) {
            mTVProgress.setText(countdown + "s");
            countdownHandler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
        } else {
            stateHandler.sendEmptyMessage(msgNotFound);
        }
    }

    /**
     * Builds the intent for the next setup screen from the values read in onCreate; the branch
     * taken depends on wifiMode at click time.
     */
    @OnClick(R.id.open_wifi_next)
    void next() {
        Intent intent = new Intent();
        intent.putExtra(DoorbellApplication.extraOwnerId, account);
        intent.putExtra(DoorbellApplication.addDeviceType, deviceType);
        intent.putExtra("CHILDNOTE_EXTRA", childNote);
        if (wifiMode) {
            // Marks the ChildNote as not Bluetooth and closes any open AddDeviceOpenNewWiFi
            // activities before a new one is started.
            childNote.setIsBluetooth(0);
            intent.putExtra("CHILDNOTE_EXTRA", childNote);
            ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
            intent.setClass(this, AddDeviceOpenNewWiFi.class);
        } else {
            intent.putExtra(DoorbellApplication.apLatitude, password);
            intent.putExtra(DoorbellApplication.apLongitude, this.ssid);

            // Passes both the ssid received in the launch intent (apLongitude) and the SSID of
            // the phone's current network (extraWifiName).
            String ssid = AppUtils.getWifiSsid(this);
            intent.putExtra(DoorbellApplication.extraWifiName, ssid);
            intent.putExtra("CHILDNOTE_EXTRA", childNote);
            intent.setClass(this, AddDeviceConfigBlutooth.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Rescan button: resets the countdown to 10 and restarts its ticks, then starts a fresh scan.
     */
    @OnClick(R.id.open_wifi_scan)
    void scanBlutooth() {

        countdown = 10;
        countdownHandler.removeMessages(msgCountdownTick);
        countdownHandler.sendEmptyMessageDelayed(msgCountdownTick, 1000);

        startScan();
    }


    private String account;
    private String password;
    private String ssid;
    private int deviceType;
    private ChildNote childNote;

    /**
     * Reads the setup values from the launching intent, shows the scanning state and starts the
     * countdown right away; the Bluetooth check follows two seconds later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ble_scan);
        ButterKnife.bind(this);
        btnRight.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();

        deviceId = intent.getStringExtra(DoorbellApplication.jsonToQrcodeToDoorbell);
        account = intent.getStringExtra(DoorbellApplication.extraOwnerId);
        password = intent.getStringExtra(DoorbellApplication.apLatitude);
        ssid = intent.getStringExtra(DoorbellApplication.apLongitude);
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        childNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        deviceModel = intent.getStringExtra(DoorbellApplication.jsonToName);

        title.setText(R.string.add_device_type);

        stateHandler.sendEmptyMessage(msgScanning);

        mTVProgress.setText(countdown + "s");

        countdownHandler.sendEmptyMessageDelayed(msgCountdownTick, 1000);
        stateHandler.sendEmptyMessageDelayed(msgCheckBluetooth, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        countdownHandler.removeMessages(msgCountdownTick);
        stateHandler.removeMessages(msgCheckBluetooth);

        // Clears every pending message on both handlers, so no tick or state change reaches the
        // views after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        stateHandler.removeCallbacksAndMessages(null);

        BleManager.getInstance(this).stopScan();
        // unregisterReceiver throws if the receiver was never registered, which happens whenever
        // Bluetooth was already on; the exception is swallowed.
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
