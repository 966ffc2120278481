/*
 * Collects a device name and Wi-Fi details, asks the server for a registration key, and sends a
 * newline-joined setup message to an already-connected Bluetooth LE device in fixed-size packets.
 * next() checks the input and calls getQrKeyDeviceRegister(). Its callback stores mQRKey and calls
 * openQRCodeActivity(), which splits the message into the bitList queue and starts a 60-second
 * countdown on mHandler. mSendHandler drains bitList one write at a time, and each BLE write
 * callback schedules the next send. The flow ends when a broadcast reports the registration
 * result, when the Bluetooth link drops, or when the countdown runs out and the user picks back;
 * the result and timeout paths also ask ActManager to finish a set of earlier add-device screens.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.ChildNote;
import com.dravivia.garmelix.ble.EKBLESmart;
import com.dravivia.garmelix.ble.EKXDevice;
import com.dravivia.garmelix.ble.callback.EKBluetoothCallBack;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.garmelix.widget.ShowConfirmWiFiInfoDialog;
import com.dravivia.garmelix.widget.WordWrapView;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the focus listener itself, so one onFocusChange recolors the label of whichever of
 * the three inputs gained or lost focus.
 */
public class AddDeviceConfigBlutooth extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Listens for ACL disconnects; registered in onCreate with makeFilter() and unregistered in
     * onDestroy inside a try that ignores failures.
     */
    private BluetoothListenerReceiver receiver;

    /**
     * ButterKnife assigns these fields in onCreate's bind call, so they are null until then and
     * nothing may touch them earlier.
     */
    @BindView(R.id.func_layout) ImageButton btnLeft;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.setting_views) LinearLayout mSettingViews;
    @BindView(R.id.input_wifi_d_name_tv) TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_next) TextView mNext;
    @BindView(R.id.wifi_list_title) TextView mWiFiTitle;
    @BindView(R.id.input_wifi_w_name_tv) TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv) TextView mWiFiPswTV;
    @BindView(R.id.not_support_wifi_tips) TextView mWiFiTips;

    @BindView(R.id.input_device_name_et) EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_ssid_et) EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_psw_et) EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_psw_switcher) ImageButton mPswSW;
    @BindView(R.id.countdown_tv) TextView mTVProgress;
    @BindView(R.id.input_wifi_word_wrap_view) WordWrapView mWordWrapView;
    @BindView(R.id.countdown_layout) LinearLayout countdownLayout;
    /**
     * Location strings from the launching intent, passed unchanged to the key-registration
     * request; either is null if its extra was absent.
     */
    private String mLAT;
    private String mLNG;
    private ChildNote mChildNote;
    /**
     * SSID from the intent, or from CommentUtils.getWifiSSID when that extra is empty; it only
     * prefills the Wi-Fi name field.
     */
    private String mWiFiSSID;
    private String mAPModeType;
    /**
     * Defaults to 0 when the extra is missing; 3 hides the Wi-Fi inputs and makes next() require
     * only a device name, and any non-zero value prefills the name with "Camera".
     */
    private int mAddDeviceType;
    /**
     * Snapshots of the three inputs taken in next(); the network callback reads these fields
     * later, so edits made after tapping next are not sent.
     */
    String wifiPsw;
    String wifiName;
    String deviceName;
    /**
     * Language word placed in the setup message, chosen in onCreate from the default locale.
     */
    String lang;
    /**
     * Key returned by the server; set only in getQrKeyDeviceRegister's callback and embedded in
     * the BLE message.
     */
    String mQRKey;
    double mBrightness = 0.5;
    /**
     * Connection taken from DoorbellApplication at creation; when it is null, sendData returns at
     * once and nothing is written.
     */
    private EKXDevice mBleDevice = null;

    @OnClick(R.id.func_layout)
    void back() {
        finish();
    }

    /**
     * Toggles the password field between raw input types 144 (icon psw_on) and 129 (icon psw_off).
     * Any type other than 144, including the layout's starting one, goes to 144 first. Afterwards
     * the cursor is placed at the end of any existing text.
     */
    @OnClick(R.id.input_wifi_psw_switcher)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != 144) {
            mWiFiPswEt.setInputType(144);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(129);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        String thisPsw = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(thisPsw)) {
            mWiFiPswEt.setSelection(thisPsw.length());
        }
    }

    /**
     * Reads the setup extras, prefills the form, picks the language word and registers both
     * receivers; the views must be bound before the visibility and text calls that follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_ble);
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        mWiFiSSID = intent.getStringExtra(DoorbellApplication.AP_SSID);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        mChildNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        mBleDevice  = DoorbellApplication.mBleDevice;

        // For type 3 the Wi-Fi rows are hidden, but the fields still get their prefilled text
        // below, and next() sends that text.
        if (mAddDeviceType == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mWiFiSSID)) {
            mWiFiSSID = CommentUtils.getWifiSSID(this);
        }

        mWiFiNameEt.setText(mWiFiSSID);
        // Prefills the password that next() saved for this SSID after an earlier confirmation.
        if (!TextUtils.isEmpty(mWiFiSSID)) {
            String pswFromFile = CommentUtils.getWiFiPasswordFromProperty(this, mWiFiSSID);
            mWiFiPswEt.setText(pswFromFile);
        }

        // Any non-zero type starts with "Camera" as the device name; type 0 leaves the field as
        // laid out.
        if (mAddDeviceType != 0) {
            String name = "Camera";
            mDeviceNameEt.setText(name);
        }
        addDefaultDeviceName();

        // Maps the default locale's language code to the word the device receives: for example
        // "de" becomes "german" and "zh" becomes "cn". A code not listed, or an empty one, keeps
        // "en". Comparison uses lower case with Locale.US, so the phone's own case rules do not
        // change the match.
        String curLanguage;
        curLanguage = Locale.getDefault().getLanguage();
        lang = "en";
        if (!TextUtils.isEmpty(curLanguage)) {
            if (curLanguage.toLowerCase(Locale.US).equals("zh")) {
                lang = "cn";
            } else if (curLanguage.toLowerCase(Locale.US).equals("de")) {
                lang = "german";
            } else if (curLanguage.toLowerCase(Locale.US).equals("da")) {
                lang = "danish";
            } else if (curLanguage.toLowerCase(Locale.US).equals("nl")) {
                lang = "dutch";
            } else if (curLanguage.toLowerCase(Locale.US).equals("fr")) {
                lang = "french";
            } else if (curLanguage.toLowerCase(Locale.US).equals("ja")) {
                lang = "japanese";
            } else if (curLanguage.toLowerCase(Locale.US).equals("ko")) {
                lang = "korean";
            } else if (curLanguage.toLowerCase(Locale.US).equals("pt")) {
                lang = "portuguese";
            } else if (curLanguage.toLowerCase(Locale.US).equals("ru")) {
                lang = "russian";
            } else if (curLanguage.toLowerCase(Locale.US).equals("es")) {
                lang = "spanish";
            } else if (curLanguage.toLowerCase(Locale.US).equals("tr")) {
                lang = "turkish";
            } else if (curLanguage.toLowerCase(Locale.US).equals("it")) {
                lang = "italian";
            }
        }
        // The no-argument registerReceiver() covers the app's result broadcast as not exported,
        // while the ACL-disconnect receiver goes through the platform overload.
        registerReceiver();
        receiver = new AddDeviceConfigBlutooth.BluetoothListenerReceiver();
        registerReceiver(receiver, makeFilter());
    }

    /**
     * Called once per tick after mWaitSeconds was decremented. Starting from 60, the display reads
     * 59s down to 0s. The tick that makes it -1 clears all mHandler work and shows the timeout
     * text and the continue dialog. The hide runnable is posted after that clearing, so it
     * survives and removes the countdown a second later.
     */
    private void timeoutToUser() {
        if (mWaitSeconds >= 0) {
            mTVProgress.setText(mWaitSeconds + "s");
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
        } else {
            mHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownLayout.setVisibility(View.GONE);
                }
            }, 1000);
            showContinueDialog();
        }
    }
    /**
     * Registered through ContextCompat as not exported, so other apps cannot deliver to
     * stateReceiver; onDestroy unregisters it without a guard.
     */
    public void registerReceiver() {
        stateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES);
        ContextCompat.registerReceiver(this, stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows the registration result. OK asks ActManager to finish the listed add-device screen
     * classes, then finishes this one. Only outside touches are blocked; the dialog stays
     * cancelable, so the back key dismisses it without running the OK handler.
     */
    private void showDialogForTips(int strID) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(strID);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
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
                AddDeviceConfigBlutooth.this.finish();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Timeout dialog, kept in a field so its back button can dismiss it.
     */
    AlertDialog mAlertDialog;
    /**
     * Message code for a countdown tick on mHandler; openQRCodeActivity also checks for a pending
     * one to tell whether a countdown is already running.
     */
    final int UPDATE_TIME_LESS = 21;
    /**
     * Seconds left; the wait button resets it to 60.
     */
    int mWaitSeconds = 60;
    /**
     * Acts only on UPDATE_TIME_LESS: each tick decrements mWaitSeconds and lets timeoutToUser
     * display or end the countdown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==UPDATE_TIME_LESS) {
                mWaitSeconds--;
                timeoutToUser();
            }
        }
    };
    /**
     * The dialog is not cancelable, so the user must choose. Waiting restarts only the countdown;
     * packets already written are not sent again. Back finishes this screen, and unless
     * DoorbellApplication.FOR_QA_TEST is set it also finishes the earlier add-device screens.
     */
    void showContinueDialog() {
         mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_waiting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWaitSeconds = 60;
                        // Clears any stale tick. It also clears timeoutToUser's hide runnable if
                        // that is still pending, which would otherwise hide the countdown that is
                        // made visible next.
                        mHandler.removeCallbacksAndMessages(null);
                        countdownLayout.setVisibility(View.VISIBLE);
                        mTVProgress.setText("60s");
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                        if (!DoorbellApplication.FOR_QA_TEST) {
                            ActManager.getActManager().finishActivity(AddDeviceInputWiFiInfoForScan.class);
                            ActManager.getActManager().finishActivity(AddDeviceLEDBlinking.class);
                            ActManager.getActManager().finishActivity(AddDeviceOpenWiFi.class);
                            ActManager.getActManager().finishActivity(AddDeviceList.class);
                            ActManager.getActManager().finishActivity(AddDeviceListBak.class);
                            ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
                            ActManager.getActManager().finishActivity(AddDeviceNewLEDBlinking.class);
                            ActManager.getActManager().finishActivity(AddDeviceBLEForScan.class);
                            ActManager.getActManager().finishActivity(AddDevicesMenu.class);
                        }
                        AddDeviceConfigBlutooth.this.finish();
                    }
                })
                .setCancelable(false)
                .create();
        mAlertDialog.show();

    }
    /**
     * Consecutive write failures; every successful write resets it.
     */
    int errorCount = 0;
    /**
     * Packet currently being written, kept so the failure callback can put it back at the head of
     * the queue.
     */
    byte[] data = null;
    /**
     * Sends one packet per call: it takes the head of bitList and writes it, and the write
     * callback schedules the next call through mSendHandler 100 ms later. Packets therefore go out
     * strictly in order, one in flight at a time. An empty queue or a missing device ends the
     * chain without scheduling anything.
     */
    private void sendData() {
        if (mBleDevice == null) {
            return;
        }
        if (null == bitList || bitList.size() <= 0) {
            return;
        }

        data = bitList.remove(0);
        EKBLESmart.sharedInstance(AddDeviceConfigBlutooth.this).writeBleData(
                mBleDevice
                , data
                , new EKBluetoothCallBack() {
                    @Override
                    public void onEKWriteSuccess() {
                        errorCount = 0;
                        mSendHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    @Override
                    public void onEKWriteFailure(String exception) {
                        // give up after too many consecutive failures
                        if (errorCount > 10) {
                            return;
                        }
                        // Worked count: failures seen with errorCount 0 through 10 each re-queue
                        // the packet and retry, so one packet gets twelve attempts. On the twelfth
                        // failure it is not re-queued and no further send is scheduled.
                        errorCount = errorCount + 1;
                        bitList.addFirst(data);
                        mSendHandler.sendEmptyMessageDelayed(0, 100);
                    }
                });

    }


    /**
     * Every message, whatever its code, triggers one sendData call; this handler paces the packet
     * queue.
     */
    Handler mSendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendData();
        }
    };
    /**
     * Guards additions in enQueue; the lock is static, so every instance of this screen shares it.
     */
    private static final Object lock = new Object();
    /**
     * FIFO of packets waiting to be written; getDataList fills it, sendData drains it from the
     * head, and onDestroy empties it.
     */
    private LinkedList<byte[]> bitList = new LinkedList<>();
    public void enQueue(byte[] ts) {
        synchronized (lock) {
            bitList.addLast(ts);
        }
    }
    /**
     * Maximum bytes per BLE write.
     */
    private static final int QRCODE_ONE_PACKGE_LENGTH = 62;
    /**
     * Splits the message bytes into 62-byte packets with a shorter last one, queues them in order,
     * then starts the send loop. Example: 150 bytes become 62, 62 and 26; exactly 124 bytes give
     * 62 and 62; 62 or fewer go as one packet, and an empty string as one empty packet. Cuts fall
     * on byte positions, not character boundaries, with bytes from String.getBytes() in the
     * platform default charset.
     */
    private void getDataList(String str) {
        byte[] stringBytes = str.getBytes();

        if (stringBytes.length > QRCODE_ONE_PACKGE_LENGTH) {
            int start = 0;
            int lastLen = stringBytes.length;
            byte[] temp = new byte[lastLen];
            System.arraycopy(stringBytes, 0, temp, 0, lastLen);
            while (true) {
                if (temp.length <= QRCODE_ONE_PACKGE_LENGTH) {
                    enQueue(temp);
                    break;
                }

                byte[] temp1 = new byte[QRCODE_ONE_PACKGE_LENGTH];
                System.arraycopy(temp, 0, temp1, 0, QRCODE_ONE_PACKGE_LENGTH);
                enQueue(temp1);

                // Advances past the packet just queued; temp2 then holds the rest of the original
                // bytes from start onward.
                lastLen = lastLen - QRCODE_ONE_PACKGE_LENGTH;
                start = start + QRCODE_ONE_PACKGE_LENGTH;
                // copy data
                byte[] temp2 = new byte[lastLen];
                System.arraycopy(stringBytes, start, temp2, 0, lastLen);
                temp = temp2;

                // Final remainder: it is copied once more, and the next loop pass sees 62 bytes or
                // fewer, queues them and stops.
                if (lastLen <= QRCODE_ONE_PACKGE_LENGTH) {
                    start = 0;
                    lastLen = temp.length;
                    byte[] temp3 = new byte[lastLen];
                    System.arraycopy(temp2, 0, temp3, 0, lastLen);
                    temp = temp3;
                }
            }
        } else {
            enQueue(stringBytes);
        }

        // Starts sending 100 ms later; sendData keeps the chain going from there.
        mSendHandler.sendEmptyMessageDelayed(0, 100);

    }
    /**
     * Adds six name suggestion chips. Despite the variable names, the add order tv, tv4, tv2, tv3,
     * tv5, tv6 shows them as device_name_item_1 through device_name_item_6.
     */
    private void addDefaultDeviceName(){
        TextView tv6 = new TextView(this);
        tv6.setText(R.string.device_name_item_6);
        tv6.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv6.setTextColor(Color.BLACK);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv6);

        TextView tv = new TextView(this);
        tv.setText(R.string.device_name_item_1);
        tv.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv);

        TextView tv2 = new TextView(this);
        tv2.setText(R.string.device_name_item_3);
        tv2.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setWordWrapViewItemOnClick(tv2);

        TextView tv3 = new TextView(this);
        tv3.setText(R.string.device_name_item_4);
        tv3.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv3.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv3);

        TextView tv4 = new TextView(this);
        tv4.setText(R.string.device_name_item_2);
        tv4.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv4.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv4);

        TextView tv5 = new TextView(this);
        tv5.setText(R.string.device_name_item_5);
        tv5.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv5.setTextColor(Color.BLACK);
        setWordWrapViewItemOnClick(tv5);

        mWordWrapView.addView(tv);
        mWordWrapView.addView(tv4);
        mWordWrapView.addView(tv2);
        mWordWrapView.addView(tv3);
        mWordWrapView.addView(tv5);
        mWordWrapView.addView(tv6);
    }
    /**
     * A tap copies the chip's text into the device name field; an empty text leaves the field
     * unchanged.
     */
    private void setWordWrapViewItemOnClick(final TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = view.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    mDeviceNameEt.setText(text);
                }
            }
        });
    }

    /**
     * The right title button closes this screen, just as the left one does.
     */
    @OnClick(R.id.func_right_layout)
    void rightBtn() {
        finish();
    }

    /**
     * Reads the inputs once into the fields the network callback uses. Type 3 needs only a device
     * name and requests a key at once, sending the hidden Wi-Fi fields' prefilled text as is.
     * Otherwise the password is trimmed (" abc " becomes "abc") and both name and SSID must be
     * non-empty. After the user confirms, the password is saved under that SSID before the key is
     * requested.
     */
    @OnClick(R.id.input_wifi_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPsw = mWiFiPswEt.getText().toString();
        if (mAddDeviceType == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, R.string.add_input_device_name, Toast.LENGTH_LONG).show();
            } else {
                getQrKeyDeviceRegister();
            }
        } else {
            if (TextUtils.isEmpty(wifiPsw)) {
                wifiPsw = "";
            } else {
                wifiPsw = wifiPsw.trim();
            }
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(wifiName)) {
                ShowConfirmWiFiInfoDialog.showProgressDialog(this, wifiName, wifiPsw, new ShowConfirmWiFiInfoDialog.ConfirmClick() {
                    @Override
                    public void confirmClick() {
                        CommentUtils.saveWiFiPasswordToProperty(AddDeviceConfigBlutooth.this, wifiName, wifiPsw);
                        getQrKeyDeviceRegister();
                    }
                });

            } else {
                Toast.makeText(this, R.string.add_input_wifi, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Builds the setup message from six fields, each followed by a newline: server root, SSID,
     * password, key, language word and time zone. A pending countdown tick means a send is already
     * under way, so a repeat call queues nothing and starts no second countdown. Once the
     * countdown has ended or been cleared, another call sends the whole message again. In every
     * case the confirmation dialog's progress view is closed.
     */
    private void openQRCodeActivity(final String wifiName, final String wifiPsw) {

        String qrMsg = DoorBellConfig.SERVER_NOT_HTTPS_ROOT + "\n" + wifiName + "\n" + wifiPsw + "\n" + mQRKey + "\n" + lang + "\n" + CommentUtils.getCurrentTimeZone() + "\n";
        if (!mHandler.hasMessages(UPDATE_TIME_LESS)) {
            getDataList(qrMsg);

            countdownLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME_LESS, 1000);
        }
        if (ShowConfirmWiFiInfoDialog.isProgressDialogShowing()) {
            ShowConfirmWiFiInfoDialog.closeProgressDialog();
        }
    }

    /**
     * Tints each input's label blue while it has focus and gray otherwise; views other than the
     * three inputs are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.input_device_name_et:
            {
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
            }
            break;
            case R.id.input_wifi_ssid_et:
            {
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
            }
            break;
            case R.id.input_wifi_psw_et:
            {
                // Gaining focus while empty fills the field with the password saved for the SSID
                // currently typed. Text already entered there is kept.
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                    if (TextUtils.isEmpty(mWiFiPswEt.getText())) {
                        String ssid = mWiFiNameEt.getText().toString();
                        String pswFromFile = CommentUtils.getWiFiPasswordFromProperty(this, ssid);
                        mWiFiPswEt.setText(pswFromFile);
                    }
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
            }
            break;
        }
    }

    /**
     * Asks the server to register the device by name and location, and handles the result on the
     * UI thread. On error number 0 the key is read from content.qrKey and, if non-empty, the
     * message is sent. A JSON error is only printed, and an empty key does nothing, so the user
     * stays on this screen. Any other error number shows a network-error toast.
     */
    private void getQrKeyDeviceRegister() {

        RequestManager.Companion.getInstance().getQrKeyDeviceRegister(this, deviceName, mLAT, mLNG, (errorNo, bean) ->
                runOnUiThread(() -> {

                    ProgressDialog.closeProgressDialog();
                    if (errorNo == 0) {
                        JSONObject mainObj = null;
                        try {
                            mainObj = ((JSONObject) bean).getJSONObject("content");
                            mQRKey = mainObj.getString("qrKey");
                            if (!TextUtils.isEmpty(mQRKey)) {
                                ProgressDialog.closeProgressDialog();
                                openQRCodeActivity(wifiName, wifiPsw);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(AddDeviceConfigBlutooth.this, R.string.net_error, Toast.LENGTH_LONG).show();
                    }
                    }
                ));
    }

    /**
     * Receiver for the registration result; registerReceiver() creates it.
     */
    StateReceiver stateReceiver;
    /**
     * After the superclass call it stops the timers and empties the queue, unregisters both
     * receivers, deletes the PCM cache folder, then closes all BLE connections through EKBLESmart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers are cleared here, and any queued packets are dropped.
        mHandler.removeCallbacksAndMessages(null);
        mSendHandler.removeCallbacksAndMessages(null);
        bitList.clear();
        unregisterReceiver(stateReceiver);
        CommentUtils.deleteFolderFile(CommentUtils.getAPPCachePath(this) + DoorBellConfig.PCM_CACHE, false);
        EKBLESmart.sharedInstance(AddDeviceConfigBlutooth.this).closeAllDevice();
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) { }

    }

    /**
     * Matches the system's ACL-disconnected broadcast for any Bluetooth device, without checking
     * which one dropped.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        return intentFilter;
    }

    /**
     * Removes only the countdown ticks, leaving other mHandler work in place, and closes the
     * confirmation dialog's progress view before telling the user. OK finishes only the BLE scan
     * screen and this one.
     */
    private void bluetoothDisConnected(){

        countdownLayout.setVisibility(View.GONE);
        mHandler.removeMessages(UPDATE_TIME_LESS);
        if (ShowConfirmWiFiInfoDialog.isProgressDialogShowing()) {
            ShowConfirmWiFiInfoDialog.closeProgressDialog();
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.ble_disconnected);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ActManager.getActManager().finishActivity(AddDeviceBLEForScan.class);
                AddDeviceConfigBlutooth.this.finish();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Any ACL disconnect this receiver sees ends the setup flow through bluetoothDisConnected.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED :
                    bluetoothDisConnected();

                    break;
            }
        }

    }

    /**
     * Handles the result broadcast: err_no 0 means success, and any other value shows the network
     * error, including a missing extra read as -1. All mHandler work is cleared first, so the
     * countdown stops and no timeout dialog can be triggered afterwards.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DoorbellApplication.ACTION_QR_KEY_TO_DOORBELL_RES)){
                int errNo = intent.getIntExtra("err_no", -1);
                mHandler.removeCallbacksAndMessages(null);
                int strID = R.string.register_success;
                if (errNo != 0) {
                    strID = R.string.net_error;
                }
                showDialogForTips(strID);
            }
        }
    }
}
