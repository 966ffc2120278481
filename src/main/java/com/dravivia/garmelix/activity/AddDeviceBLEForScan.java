/*
 * Runs the Bluetooth step of adding a device: it scans for a nearby device, connects to the first
 * one found, and then lets the user go on by the Bluetooth setup route or the Wi-Fi route. Two
 * handlers share the work: mHandler drives a one-second countdown shown in mTVProgress, and
 * mBLEHandler sets the picture and tip text for each scan state and starts the scan. The flag
 * notFindBle is set by scan, connect and timeout results, and it decides which screen next()
 * opens. If Bluetooth is off, a state-change receiver waits for it to turn on and then restarts
 * the scan and countdown.
 */
package com.dravivia.garmelix.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.ChildNote;
import com.dravivia.garmelix.ble.EKBLESmart;
import com.dravivia.garmelix.ble.EKXDevice;
import com.dravivia.garmelix.ble.callback.EKBluetoothCallBack;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;

import java.util.List;

public class AddDeviceBLEForScan extends BaseActivity {
  @BindView(R.id.btn_right) Button btnRight;
  @BindView(R.id.ble_to_doorbell_img) ImageView mBleImg;
  @BindView(R.id.progress_tv) TextView mTVProgress;
  @BindView(R.id.open_wifi_next) Button openWifiNext;
  @BindView(R.id.open_wifi_scan) Button openWifiScane;
  @BindView(R.id.toolbar) Toolbar myToolbar;
  @BindView(R.id.title) TextView title;
  /**
   * Message codes: UPDATE_TIME_LESS is posted to mHandler, and the others go to mBLEHandler.
   */
  final int START_SCAN = 22;
  final int UPDATE_TIME_LESS = 21;
  final int SCANE_BLUTOOTH = 20;
  final int NOT_OPEN_BLUTOOTH = 19;
  final int NOT_FIND_BLUTOOTH = 18;
  final int ALLOW_CONNENT_BLUTOOTH = 17;
  final int ALLOW_CONNENTED_BLUTOOTH = 16;
  String qrCodeStr = "";
  String name = "";
  /**
   * Seconds left in the countdown; every retry path sets it back to 10.
   */
  int mWaitSeconds = 10;
  /**
   * Route for next(): true opens the Wi-Fi screen and false opens the Bluetooth setup screen.
   * Starting a scan or connecting clears it; timeout, connection failure and Bluetooth being off
   * set it.
   */
  boolean notFindBle = true;
  @BindView(R.id.ble_to_doorbell_tips_tv) TextView bleTips;

  private String mAPModeType;
  private String mLAT;
  private String mLNG;
  private int mAddDeviceType;

  Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Each tick lowers the count by one and lets timeoutToUser decide whether to schedule the
      // next tick.
      if (msg.what == UPDATE_TIME_LESS) {
        --mWaitSeconds;
        timeoutToUser();
      }
    }
  };
  /**
   * Turns scan states into screen states; every failure state hides the countdown text.
   */
  Handler mBLEHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case NOT_OPEN_BLUTOOTH:
          bleTips.setText(getResources().getString(R.string.not_open_ble));
          Glide.with(AddDeviceBLEForScan.this).asBitmap().load(R.mipmap.add_ble_close).fitCenter()
              .into(mBleImg);
          mTVProgress.setVisibility(View.INVISIBLE);
          break;
        case ALLOW_CONNENT_BLUTOOTH:
          Glide.with(AddDeviceBLEForScan.this).asBitmap().load(R.mipmap.add_ble_not_allow_open)
              .fitCenter().into(mBleImg);
          mTVProgress.setVisibility(View.INVISIBLE);
          break;
        case ALLOW_CONNENTED_BLUTOOTH:
          bleTips.setText(getResources().getString(R.string.allow_connected_ble));
          Glide.with(AddDeviceBLEForScan.this).asBitmap().load(R.mipmap.add_ble_conneced).fitCenter()
              .into(mBleImg);
          mTVProgress.setVisibility(View.INVISIBLE);
          break;
        // Reached when the countdown runs out. Both the rescan button and Next are offered, and
        // Next takes the Wi-Fi route.
        case NOT_FIND_BLUTOOTH:
          bleTips.setText(getResources().getString(R.string.not_find_ble));
          Glide.with(AddDeviceBLEForScan.this).asBitmap().load(R.mipmap.add_ble_not_find).fitCenter()
              .into(mBleImg);
          mTVProgress.setVisibility(View.INVISIBLE);
          openWifiNext.setVisibility(View.VISIBLE);
          openWifiScane.setVisibility(View.VISIBLE);
          notFindBle = true;
          break;
        case SCANE_BLUTOOTH:
          bleTips.setText(getResources().getString(R.string.scan_ble));
          Glide.with(AddDeviceBLEForScan.this).asGif().load(R.mipmap.add_ble_scan).fitCenter()
              .into(mBleImg);
          break;
        // Posted 2 seconds after onCreate, so the scanning animation shows before the scan begins.
        case START_SCAN:
          startScan();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Ticks stop once the count goes below zero. Starting from 10, the ticks show 9s down to 0s. The
   * eleventh tick, about 11 seconds in, reaches -1 and posts the not-found state.
   */
  private void timeoutToUser() {
    if (mWaitSeconds < 0) {
      mBLEHandler.sendEmptyMessage(NOT_FIND_BLUTOOTH);
    } else {
      mTVProgress.setText(mWaitSeconds + "s");
      mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
    }
  }

  /**
   * Reads the setup data from the launching intent. It then shows the scanning state at once,
   * starts the countdown one second later and starts the real scan two seconds later. onDestroy
   * clears all of these timed messages.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 设置状态栏字体颜色
    setContentView(R.layout.activity_ble_scan);
    ButterKnife.bind(AddDeviceBLEForScan.this);

    btnRight.setVisibility(View.INVISIBLE);

    Intent intent = getIntent();
    qrCodeStr = intent.getStringExtra(DoorbellApplication.JSON_TO_QRCODE_TO_DOORBELL);
    if (intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE) != null) {
      mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
    }
    mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
    mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);

    mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
    mChildNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
    name = intent.getStringExtra(DoorbellApplication.JSON_TO_NAME);

    title.setText(R.string.add_device_type);
    mBLEHandler.sendEmptyMessage(SCANE_BLUTOOTH);
    mTVProgress.setText(mWaitSeconds + "s");
    mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
    mBLEHandler.sendEmptyMessageDelayed(START_SCAN, 2000);
  }

  private void startScan() {
    // With Bluetooth off, the scan waits for the STATE_ON broadcast from the receiver registered
    // here. The countdown stops meanwhile and restarts with the scan.
    if (!BleManager.getInstance().isBlueEnable()) {
      mHandler.removeMessages(UPDATE_TIME_LESS);
      notFindBle = true;
      mTVProgress.setVisibility(View.INVISIBLE);
      openWifiNext.setVisibility(View.VISIBLE);
      openWifiScane.setVisibility(View.INVISIBLE);
      mBLEHandler.sendEmptyMessage(NOT_OPEN_BLUTOOTH);
      receiver = new BluetoothListenerReceiver();
      registerReceiver(receiver, makeFilter());
      BleManager.getInstance().enableBluetooth();
    } else {
      initBluetooth();
    }
  }

  private BluetoothListenerReceiver receiver;

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * Resets the screen to scanning and starts a fresh scan; startScan, the rescan button and the
   * Bluetooth-on broadcast all call it. It does not reset mWaitSeconds, so callers that retry
   * reset the countdown themselves.
   */
  private void initBluetooth() {
    notFindBle = false;
    mTVProgress.setText(mWaitSeconds + "s");
    mTVProgress.setVisibility(View.VISIBLE);
    mBLEHandler.sendEmptyMessage(SCANE_BLUTOOTH);
    openWifiNext.setVisibility(View.INVISIBLE);
    openWifiScane.setVisibility(View.INVISIBLE);

    EKBLESmart.sharedInstance(AddDeviceBLEForScan.this).enableBluetooth();
    // Stops any scan still running so that a retry does not start a second scan beside it.
    EKBLESmart.sharedInstance(AddDeviceBLEForScan.this).stopScan();
    EKBLESmart.sharedInstance(AddDeviceBLEForScan.this)
        .startScan(new EKBluetoothCallBack() {
          // Stops the scan when the first device is reported.
          @Override public void onScanning(EKXDevice bleDevice) {
            //已发现蓝牙设备
            EKBLESmart.sharedInstance(AddDeviceBLEForScan.this).stopScan();
          }

          @Override public void onScanFinished(List<EKXDevice> scanResultList) {
            // A null or empty result does nothing here; the countdown then runs out and shows the
            // not-found state.
            if (scanResultList != null && scanResultList.size() > 0) {
              notFindBle = false;
              // The first result is stored application-wide in DoorbellApplication.mBleDevice and
              // then connected to.
              DoorbellApplication.mBleDevice = scanResultList.get(0);
              connect(scanResultList.get(0));
            }
          }
        });
  }

  private void connect(EKXDevice mEKxDevice) {
    //connect ekxDevice
    EKBLESmart.sharedInstance(AddDeviceBLEForScan.this)
        .connect(mEKxDevice, new EKBluetoothCallBack() {
          @Override public void onEKConnectSuccess() {
            //蓝牙连接成功
            // Left while connecting: the late connection is dropped and the dead screen is not touched.
            if (isDestroyed()) {
              EKBLESmart.sharedInstance(AddDeviceBLEForScan.this).closeAllDevice();
              return;
            }
            mHandler.removeMessages(UPDATE_TIME_LESS);
            mBLEHandler.sendEmptyMessage(ALLOW_CONNENTED_BLUTOOTH);
            // The countdown may have run out while connecting; Next takes the Bluetooth route.
            notFindBle = false;
            openWifiNext.setVisibility(View.VISIBLE);
            openWifiScane.setVisibility(View.INVISIBLE);
          }

          // Failure leaves both the rescan button and the Wi-Fi route open, and the tip text
          // reports the failed connection.
          @Override public void onEKConnectFail(String exception) {
            //蓝牙连接失败
            mHandler.removeMessages(UPDATE_TIME_LESS);
            mTVProgress.setVisibility(View.INVISIBLE);
            openWifiNext.setVisibility(View.VISIBLE);
            openWifiScane.setVisibility(View.VISIBLE);
            notFindBle = true;
            bleTips.setText(getResources().getString(R.string.connect_fail_ble));
          }
        });
  }

  @OnClick(R.id.back) void back() {
    finish();
  }

  /**
   * Opens the next setup step, chosen by notFindBle. The Wi-Fi route sets the ChildNote's
   * Bluetooth flag to 0 and passes AddDeviceOpenNewWiFi to ActManager.finishActivity before
   * starting it. The Bluetooth route adds the location and the phone's current Wi-Fi SSID from
   * CommentUtils. Both routes read mChildNote, which comes from the launching intent's
   * CHILDNOTE_EXTRA.
   */
  @OnClick({ R.id.open_wifi_next }) void next() {
    Intent intent = new Intent();
    intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
    intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
    intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
    if (notFindBle) {
      mChildNote.setIsBluetooth(0);
      intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
      ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
      intent.setClass(this, AddDeviceOpenNewWiFi.class);
    } else {
      intent.putExtra(DoorbellApplication.AP_LAT, mLAT);
      intent.putExtra(DoorbellApplication.AP_LNG, mLNG);
      String ssid = CommentUtils.getWifiSSID(this);
      intent.putExtra(DoorbellApplication.AP_SSID, ssid);
      intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
      intent.setClass(this, AddDeviceConfigBlutooth.class);
    }

    startActivity(intent);
  }

  /**
   * Removing the pending tick before posting a new one keeps a single countdown chain. Two chains
   * would lower the count twice per second, so 10 would run out in about 5 seconds.
   */
  @OnClick({ R.id.open_wifi_scan }) void scanBlutooth() {
    mWaitSeconds = 10;
    mHandler.removeMessages(UPDATE_TIME_LESS);
    mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
    initBluetooth();
  }

  /**
   * Clears every pending tick and scan message so that no handler touches the views after the
   * activity is gone.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    mHandler.removeMessages(UPDATE_TIME_LESS);
    mBLEHandler.removeMessages(START_SCAN);
    mHandler.removeCallbacksAndMessages(null);
    mBLEHandler.removeCallbacksAndMessages(null);
    EKBLESmart.sharedInstance(this).stopScan();
    // The receiver exists only if Bluetooth was off when the scan started. Unregistering a
    // receiver that was never registered throws, and this catch absorbs that.
    try {
      unregisterReceiver(receiver);
    } catch (Exception ignored) {

    }
  }

  private IntentFilter makeFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    return filter;
  }

  public class BluetoothListenerReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:
          int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
          switch (state) {
            case BluetoothAdapter.STATE_TURNING_OFF:
              break;
            case BluetoothAdapter.STATE_OFF:
              break;
            case BluetoothAdapter.STATE_TURNING_ON:
              break;
            // Only the change to on matters here: it restarts the countdown from 10 and starts the
            // scan that startScan deferred.
            case BluetoothAdapter.STATE_ON:
              mWaitSeconds = 10;
              mHandler.removeMessages(UPDATE_TIME_LESS);
              mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
              initBluetooth();
              break;
            default:
              break;
          }
        default:
          break;
      }
    }
  }

  private EKXDevice mBleDevice = null;
  /**
   * Read from the launching intent in onCreate and forwarded to whichever screen next() opens.
   */
  private ChildNote mChildNote;
}
