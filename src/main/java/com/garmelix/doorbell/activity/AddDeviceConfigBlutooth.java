/*
 * Runs the Bluetooth step of adding a device: it collects a device name and Wi-Fi credentials,
 * registers the device with the server, then streams a configuration text to the device over BLE.
 * The chain runs next → registerDevice → postRegisterResponse/handleRegisterResponse, which stores
 * qrKey → sendConfigToDevice → sendChunked. sendChunked fills pendingChunks, and sendHandler
 * drains that queue one write at a time through sendNextChunk. Once the text is sent, a 60-second
 * countdown on countdownHandler waits for the qrKeyToDoorbellResAction broadcast, which
 * RegisterResultReceiver turns into a success or failure dialog; the doorbell's own replies go to
 * BleDataHandler, and a refusal among them ends the wait through showRefusal. An ACL-disconnect
 * broadcast stops the countdown and offers only a way out.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.ble.EKXDevice;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;
import com.garmelix.doorbell.widget.WifiConnector;
import com.garmelix.doorbell.widget.WordWrapView;

import java.util.LinkedList;
import java.util.Locale;

import app.api.ServerApi;

import blemanager.BleManager;

import blecallback.BleCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceConfigBlutooth extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_select_name)
    WordWrapView mWordWrapView;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.countdown_layout)
    LinearLayout countdownLayout;
    @BindView(R.id.countdown_tv)
    TextView mTVProgress;
    @BindView(R.id.not_support_wifi_tips)
    TextView mWiFiTips;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    /**
     * Set only by handleRegisterResponse from the server reply, and read by sendConfigToDevice, so
     * it must be filled before the config is built.
     */
    String qrKey;
    String deviceName;
    String wifiName;
    String wifiPassword;
    /**
     * Short language token sent to the device as the fifth config line; onCreate always sets it,
     * defaulting to "en".
     */
    String languageCode;
    RegisterResultReceiver resultReceiver;

    /**
     * Kept as a field because the negative button of the timeout dialog dismisses it from inside
     * its own listener.
     */
    AlertDialog timeoutDialog;
    double progressRatio = 0.5;
    /**
     * Taken from DoorbellApplication.currentEkxDevice in onCreate; while it is null, sendNextChunk
     * writes nothing and the queue stays full.
     */
    private EKXDevice bleDevice = null;
    private String ownerId;
    private String deviceUid;
    private String deviceKey;
    private String defaultWifiName;
    /**
     * The value 3 hides all Wi-Fi inputs and lets next() register with only a device name; any
     * non-zero value pre-fills the name with "Camera".
     */
    private int deviceMode;
    private ChildNote childNote;

    private BluetoothListenerReceiver bluetoothReceiver;

    /**
     * Builds six tappable name chips. They are created in the order 6,1,3,4,2,5 but added to
     * mWordWrapView as 1 through 6, so the add calls set the display order.
     */
    private void addNameSuggestions() {
        TextView mDeviceNameItem6 = new TextView(this);
        mDeviceNameItem6.setText(R.string.device_name_item_6);
        mDeviceNameItem6.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem6.setTextColor(Color.BLACK);
        mDeviceNameItem6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(mDeviceNameItem6);

        TextView mDeviceNameItem1 = new TextView(this);
        mDeviceNameItem1.setText(R.string.device_name_item_1);
        mDeviceNameItem1.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem1.setTextColor(Color.BLACK);
        mDeviceNameItem1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(mDeviceNameItem1);

        TextView mDeviceNameItem3 = new TextView(this);
        mDeviceNameItem3.setText(R.string.device_name_item_3);
        mDeviceNameItem3.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem3.setTextColor(Color.BLACK);
        mDeviceNameItem3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bindSuggestionClick(mDeviceNameItem3);

        TextView mDeviceNameItem4 = new TextView(this);
        mDeviceNameItem4.setText(R.string.device_name_item_4);
        mDeviceNameItem4.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDeviceNameItem4.setTextColor(Color.BLACK);
        bindSuggestionClick(mDeviceNameItem4);

        TextView mDeviceNameItem2 = new TextView(this);
        mDeviceNameItem2.setText(R.string.device_name_item_2);
        mDeviceNameItem2.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDeviceNameItem2.setTextColor(Color.BLACK);
        bindSuggestionClick(mDeviceNameItem2);

        TextView mDeviceNameItem5 = new TextView(this);
        mDeviceNameItem5.setText(R.string.device_name_item_5);
        mDeviceNameItem5.setBackgroundResource(R.drawable.device_info_item_single_r_selector);
        mDeviceNameItem5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDeviceNameItem5.setTextColor(Color.BLACK);
        bindSuggestionClick(mDeviceNameItem5);

        mWordWrapView.addView(mDeviceNameItem1);
        mWordWrapView.addView(mDeviceNameItem2);
        mWordWrapView.addView(mDeviceNameItem3);
        mWordWrapView.addView(mDeviceNameItem4);
        mWordWrapView.addView(mDeviceNameItem5);
        mWordWrapView.addView(mDeviceNameItem6);
    }

    /**
     * Static monitor that enqueueChunk holds while appending to pendingChunks; it is shared by
     * every instance of this activity.
     */
    private final static Object lock = new Object();

    /**
     * Message id for one countdown tick; updateCountdown and the timeout dialog re-post it every
     * 1000 ms.
     */
    final int countdownMessage = 21;
    /**
     * Starts at 60 and is reset to 60 only by the timeout dialog's wait button; each tick lowers
     * it by one before updateCountdown reads it.
     */
    int countdownSeconds = 60;
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only tick messages count down, so other posts on this handler, such as the delayed
            // hide Runnable, do not change the counter.
            if (msg.what == countdownMessage) {
                countdownSeconds--;
                updateCountdown();
            }
        }
    };

    /**
     * Counts failed writes in a row for the current chunk; onWriteSuccess resets it, so the retry
     * budget applies to each chunk rather than to the whole send.
     */
    int retryCount = 0;
    /**
     * Holds the chunk in flight so the failure callback can put exactly that array back at the
     * head of the queue.
     */
    byte[] lastChunk = null;
    /**
     * Each message, whatever its what value, triggers one sendNextChunk; writes are thus spaced by
     * the 100 ms delays that the callers post.
     */
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendNextChunk();
        }
    };

    /**
     * Reached from the ACL-disconnect broadcast. It hides and stops the countdown and closes any
     * open Wi-Fi confirm dialog, because no result can arrive once the link is gone.
     */
    private void showDisconnectedDialog() {
        countdownLayout.setVisibility(View.GONE);
        countdownHandler.removeMessages(countdownMessage);
        if (WifiConnector.isDialogShowing()) {
            WifiConnector.dismissDialog();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.ble_disconnected);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // Closing the scan screen as well as this one returns the user past the
                // device-selection step instead of to a screen tied to the lost connection.
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceBLEForScan.class);
                finish();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * FIFO of byte arrays waiting for BLE writes; sendChunked appends to the tail and
     * sendNextChunk takes from the head, and a failed chunk is put back at the head.
     */
    private LinkedList<byte[]> pendingChunks = new LinkedList<>();

    // Splits the payload into BLE packets of at most 62 bytes and starts sending them.
    private void sendChunked(String data) {
        // getBytes() uses the platform default charset, so the limit is counted in encoded bytes,
        // not characters; a multi-byte SSID or password yields more bytes than it has characters.
        byte[] bytes = data.getBytes();
        if (bytes.length > 62) {
            int finalLength = bytes.length;
            byte[] remain = new byte[finalLength];
            System.arraycopy(bytes, 0, remain, 0, finalLength);
            int chunkSize = 62;
            int lastSize = 0;
            // Example with 150 bytes: the first pass queues bytes 0-61 and leaves 88; the second
            // pass queues bytes 62-123 and leaves 26, which is queued before the loop breaks. The
            // result is 62, 62 and 26. With exactly 124 bytes, the first pass leaves 62, and the
            // size check queues that remainder at once.
            while (true) {
                if (remain.length <= chunkSize) {
                    enqueueChunk(remain);
                    break;
                }
                byte[] chunk = new byte[chunkSize];
                System.arraycopy(remain, 0, chunk, 0, chunkSize);
                enqueueChunk(chunk);
                lastSize = lastSize + chunkSize;
                int size = finalLength - lastSize;
                remain = new byte[size];
                // The remainder is always re-copied from the original array at offset lastSize, so
                // the chunks are contiguous and in order.
                System.arraycopy(bytes, lastSize, remain, 0, size);
                if (size <= chunkSize) {
                    enqueueChunk(remain);
                    break;
                }
            }
        } else {
            enqueueChunk(bytes);
        }
        // The first write starts 100 ms after the whole payload is queued; each later write is
        // scheduled by the callback of the one before it.
        sendHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void registerDevice() {
        // The device name, uid and key go to the server; the reply is routed through
        // postRegisterResponse so that handling runs on the UI thread.
        ServerApi.Companion.getInstance().getRegisterQrKey(this, deviceName, deviceUid, deviceKey, (code, content) -> postRegisterResponse(code, content));
    }

    /**
     * The reply must be a JSONObject with a "content" object holding "qrKey". A JSON error is only
     * printed, and an empty qrKey ends the flow with no message. Either way the progress dialog is
     * dismissed and nothing is sent to the device.
     */
    private void handleRegisterResponse(int errorCode, Object content) {
        ProgressDialogs.dismiss();
        if (errorCode == 0) {
            try {
                JSONObject json = (JSONObject) content;
                JSONObject body = json.getJSONObject("content");
                String code = body.getString("qrKey");
                qrKey = code;
                if (!TextUtils.isEmpty(code)) {
                    ProgressDialogs.dismiss();
                    // The device is configured only after the server has issued a qrKey, since
                    // that key is one of the config lines.
                    sendConfigToDevice(wifiName, wifiPassword);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToastById(AddDeviceConfigBlutooth.this, R.string.net_error, Toast.LENGTH_LONG);
        }
    }

    private void postRegisterResponse(int errorCode, Object content) {
        // Moves to the UI thread because handleRegisterResponse dismisses dialogs, shows toasts
        // and starts view updates.
        runOnUiThread(() -> handleRegisterResponse(errorCode, content));
    }

    private IntentFilter createBluetoothFilter() {
        IntentFilter filter = new IntentFilter();
        // Only the ACL-disconnected action is listened for, so pairing or state changes do not
        // reach BluetoothListenerReceiver.
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        return filter;
    }

    // Sends the newline-separated configuration to the device and starts the countdown.
    private void sendConfigToDevice(String wifiName, String password) {
        // While the countdown runs, the config sent before is still being written or awaited, so a
        // second confirm does not queue it again.
        if (countdownHandler.hasMessages(countdownMessage)) {
            return;
        }
        // The config has six lines, each ending in "\n", in a fixed order: API base, SSID,
        // password, qrKey, language code and timezone offset in hours. The device side reads them
        // by position, so reordering or dropping a line shifts every field after it.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.legacyApiBase).append("\n");
        sb.append(wifiName).append("\n");
        sb.append(password).append("\n");
        sb.append(qrKey).append("\n");
        sb.append(languageCode).append("\n");
        float tz = AppUtils.getTimeZoneOffsetHours();
        sb.append(tz).append("\n");
        // The doorbell answers with its "s:"/"p:" states, which BleDataHandler reads for the menu the
        // device kind was picked in.
        if (bleDevice != null && AddDevicesByAr.current != null) {
            BleManager.getInstance(this).receive(bleDevice, new BleDataHandler(bleDevice, AddDevicesByAr.current));
        }
        sendChunked(sb.toString());
        countdownLayout.setVisibility(View.VISIBLE);
        // The first tick comes one second after sending begins, so the countdown runs while chunks
        // are still being written.
        countdownHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
        if (WifiConnector.isDialogShowing()) {
            WifiConnector.dismissDialog();
        }
    }

    /**
     * Takes one chunk and writes it. The callback then schedules the next call, so at most one
     * write is in flight and the chain ends by itself when the queue is empty.
     */
    private void sendNextChunk() {
        if (bleDevice == null) return;
        if (pendingChunks == null) return;
        if (pendingChunks.size() <= 0) return;
        lastChunk = pendingChunks.remove(0);
        BleManager.getInstance(AddDeviceConfigBlutooth.this).write(bleDevice, lastChunk, new BleCallback() {
            @Override
            public void onWriteFailed(String message) {
                // Allows 11 retries (retryCount values 0 through 10) with 100 ms between them.
                // After that no message is posted, the chunk is not re-queued, and the remaining
                // chunks are not sent.
                if (retryCount <= 10) {
                    retryCount++;
                    pendingChunks.addFirst(lastChunk);
                    sendHandler.sendEmptyMessageDelayed(0, 100);
                }
            }

            @Override
            public void onWriteSuccess() {
                retryCount = 0;
                sendHandler.sendEmptyMessageDelayed(0, 100);

            }
        });
    }

    /**
     * A tap copies the chip's text into the name field; empty text leaves the field as it is.
     */
    private void bindSuggestionClick(final TextView chip) {
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = chip.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    mDeviceNameEt.setText(text);
                }
            }
        });
    }

    /**
     * Used for the final register result. Its OK button closes every screen of the add-device
     * flow, then this one, so the user lands outside the flow.
     */
    private void showResultDialog(int resId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(resId);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
        // Set after show(), so the user can leave only through the OK button.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The doorbell refused the Wi-Fi setup (AddDevicesByAr.wifiErrorHandler gives the reason): the
     * countdown stops and the reason is shown as the result.
     */
    void showRefusal(int resId) {
        countdownHandler.removeCallbacksAndMessages(null);
        countdownLayout.setVisibility(View.GONE);
        showResultDialog(resId);
    }

    /**
     * Runs after each decrement. Values 59 down to 0 are shown and the next tick is scheduled. At
     * -1, about 61 seconds after sending, all pending messages are cleared, the timeout text is
     * shown, the layout is hidden a second later and the timeout dialog opens.
     */
    private void updateCountdown() {
        if (countdownSeconds >= 0) {
            mTVProgress.setText(countdownSeconds + "s");
            countdownHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
        } else {
            // Clearing every callback and message stops any leftover tick, so the counter cannot
            // go below -1 while the dialog is open.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownLayout.setVisibility(View.GONE);
                }
            }, 1000);
            showTimeoutDialog();
        }
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    /**
     * The positive button restarts a fresh 60-second wait on the same broadcast without resending
     * the config. The negative button leaves the flow.
     */
    void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_device_input_time_out_title);
        builder.setPositiveButton(R.string.add_waiting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                countdownSeconds = 60;
                countdownHandler.removeCallbacksAndMessages(null);
                countdownLayout.setVisibility(View.VISIBLE);
                mTVProgress.setText("60s");
                countdownHandler.sendEmptyMessageDelayed(countdownMessage, 1000);
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                timeoutDialog.dismiss();
                // The other add-device screens are closed only when
                // DoorbellApplication.FOR_QA_TEST is false; otherwise only this activity finishes.
                if (!DoorbellApplication.FOR_QA_TEST) {
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfoForScan.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceList.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceListBak.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceNewLEDBlinking.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceBLEForScan.class);
                    ActivityStack.getInstance().finishActivitiesOfClass(AddDevicesByAr.class);
                }
                finish();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss it and leave the countdown
        // stopped with no choice made.
        builder.setCancelable(false);
        timeoutDialog = builder.create();
        timeoutDialog.show();
    }

    /**
     * Reads all three fields on each tap, so edits made after an earlier failed attempt are picked
     * up.
     */
    @OnClick(R.id.input_wifi_next)
    void next() {
        deviceName = mDeviceNameEt.getText().toString();
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();

        // In mode 3 the Wi-Fi fields are hidden, and registration needs only a non-empty device
        // name.
        if (deviceMode == 3) {
            if (TextUtils.isEmpty(deviceName)) {
                ToastUtils.showToastById(this, R.string.add_input_device_name, Toast.LENGTH_LONG);
            } else {
                registerDevice();
            }
        } else {
            // The password may be empty. A non-empty one loses its leading and trailing whitespace
            // before it is saved and sent, so " pass " becomes "pass".
            if (TextUtils.isEmpty(wifiPassword)) {
                wifiPassword = "";
            } else {
                wifiPassword = wifiPassword.trim();
            }

            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(wifiName)) {
                ToastUtils.showToastById(this, R.string.add_input_wifi, Toast.LENGTH_LONG);
            } else {
                // Registration starts only after the user confirms in the WifiConnector dialog,
                // and the credentials are saved first so they can be pre-filled next time.
                WifiConnector.show(this, wifiName, wifiPassword, new WifiConnector.ConnectCallback() {
                    @Override
                    public void onConfirm() {
                        AppUtils.saveWifiConfig(AddDeviceConfigBlutooth.this, wifiName, wifiPassword);
                        registerDevice();
                    }
                });
            }
        }
    }

    /**
     * Reads the device identity, mode and default SSID from the intent extras. It then hides the
     * Wi-Fi inputs in mode 3, pre-fills the name and credentials, picks the language code and
     * registers both receivers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info_by_ble);
        ButterKnife.bind(this);
        title.setText(R.string.add_qrcode_set);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        Intent intent = getIntent();
        ownerId = intent.getStringExtra(DoorbellApplication.extraOwnerId);
        deviceUid = intent.getStringExtra(DoorbellApplication.apLatitude);
        deviceKey = intent.getStringExtra(DoorbellApplication.apLongitude);
        defaultWifiName = intent.getStringExtra(DoorbellApplication.extraWifiName);
        deviceMode = intent.getIntExtra(DoorbellApplication.extraDeviceMode, 0);
        childNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
        // The BLE device comes from application-wide state, not from the intent, so the previous
        // screen must have set DoorbellApplication.currentEkxDevice.
        bleDevice = DoorbellApplication.currentEkxDevice;

        if (deviceMode == 3) {
            mWiFiPswTV.setVisibility(View.GONE);
            mWiFiNameTV.setVisibility(View.GONE);
            mWiFiPswEt.setVisibility(View.GONE);
            mWiFiNameEt.setVisibility(View.GONE);
            mPswSW.setVisibility(View.GONE);
            mWiFiTips.setVisibility(View.GONE);
        }
        // With no SSID passed in, the phone's current Wi-Fi SSID is used instead.
        if (TextUtils.isEmpty(defaultWifiName)) {
            defaultWifiName = AppUtils.getWifiSsid(this);
        }
        mWiFiNameEt.setText(defaultWifiName);
        // The saved password is looked up only when an SSID is known.
        if (!TextUtils.isEmpty(defaultWifiName)) {
            String password = AppUtils.getWifiConfig(this, defaultWifiName);
            mWiFiPswEt.setText(password);
        }
        if (deviceMode != 0) {
            mDeviceNameEt.setText("Camera");
        }
        addNameSuggestions();

        // Maps the system language to a device token, for example "zh" to "cn" and "de" to
        // "german"; any language not listed, or an empty one, stays "en".
        String language = Locale.getDefault().getLanguage();
        languageCode = "en";
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase(Locale.US).equals("zh")) {
                languageCode = "cn";
            } else if (language.toLowerCase(Locale.US).equals("de")) {
                languageCode = "german";
            } else if (language.toLowerCase(Locale.US).equals("da")) {
                languageCode = "danish";
            } else if (language.toLowerCase(Locale.US).equals("nl")) {
                languageCode = "dutch";
            } else if (language.toLowerCase(Locale.US).equals("fr")) {
                languageCode = "french";
            } else if (language.toLowerCase(Locale.US).equals("ja")) {
                languageCode = "japanese";
            } else if (language.toLowerCase(Locale.US).equals("ko")) {
                languageCode = "korean";
            } else if (language.toLowerCase(Locale.US).equals("pt")) {
                languageCode = "portuguese";
            } else if (language.toLowerCase(Locale.US).equals("ru")) {
                languageCode = "russian";
            } else if (language.toLowerCase(Locale.US).equals("es")) {
                languageCode = "spanish";
            } else if (language.toLowerCase(Locale.US).equals("tr")) {
                languageCode = "turkish";
            } else if (language.toLowerCase(Locale.US).equals("it")) {
                languageCode = "italian";
            }
        }
        registerActionReceiver();
        bluetoothReceiver = new BluetoothListenerReceiver();
        // The Bluetooth receiver is exported because the ACL-disconnected broadcast comes from the
        // system, while the result receiver below is not exported because its action is
        // app-defined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(bluetoothReceiver, createBluetoothFilter(), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(bluetoothReceiver, createBluetoothFilter());
        }
    }

    /**
     * Public so it can be invoked separately, but each call creates a new receiver and overwrites
     * resultReceiver, so only the last one is unregistered in onDestroy.
     */
    public void registerActionReceiver() {
        resultReceiver = new RegisterResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.qrKeyToDoorbellResAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, resultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the countdown messages keeps a pending tick from updating views or opening the
        // timeout dialog after the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        // Queued chunks are dropped too, so no write reaches the device after the screen is gone.
        sendHandler.removeCallbacksAndMessages(null);
        pendingChunks.clear();
        unregisterReceiver(resultReceiver);
        // Deletes the cache directory under pcmCachePath. It also releases BleManager, so the BLE
        // connection does not outlive this screen.
        AppUtils.deleteRecursively(AppUtils.getCachePath(AddDeviceConfigBlutooth.this) + ApiUrls.pcmCachePath, false);
        BleManager.getInstance(AddDeviceConfigBlutooth.this).release();
        // Any exception from unregistering the Bluetooth receiver is ignored.
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Colours each field's label blue while the field has focus and grey when it loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.input_wifi_d_name_et:
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_name_et:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                    // When the password field gains focus while empty, it is filled with the saved
                    // password for the SSID now typed; a password typed by hand is kept.
                    if (TextUtils.isEmpty(mWiFiPswEt.getText())) {
                        String wifiPassword = AppUtils.getWifiConfig(this, mWiFiNameEt.getText().toString());
                        mWiFiPswEt.setText(wifiPassword);
                    }
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            default:
        }
    }

    @OnClick(R.id.btn_left)
    void rightBtn() {
        finish();
    }

    /**
     * Toggles between visible and masked password by comparing the input type with the exact
     * visible-password value, then puts the cursor back at the end of the text.
     */
    @OnClick(R.id.input_wifi_w_psw_btn)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        String password = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            mWiFiPswEt.setSelection(password.length());
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; any ACL disconnect it receives while
     * the activity lives opens the disconnected dialog.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    showDisconnectedDialog();
                    break;
                default:
            }
        }
    }

    /**
     * Appends one chunk to the tail of the queue while holding the shared lock.
     */
    public void enqueueChunk(byte[] data) {
        synchronized (lock) {
            pendingChunks.addLast(data);
        }
    }

    /**
     * Receives the device's register outcome. An err_no of 0 means success; a missing extra
     * defaults to -1 and counts as failure.
     */
    private class RegisterResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.qrKeyToDoorbellResAction)) {
                int code = intent.getIntExtra("err_no", -1);
                int resId;
                // Stops the countdown first, so the timeout dialog cannot open over the result
                // dialog.
                countdownHandler.removeCallbacksAndMessages(null);
                if (code == 0) {
                    resId = R.string.register_success;
                } else {
                    resId = R.string.net_error;
                }
                showResultDialog(resId);
            }
        }
    }
}
