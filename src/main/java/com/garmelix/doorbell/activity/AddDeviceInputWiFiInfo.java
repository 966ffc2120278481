/*
 * Runs the last step of adding a doorbell, or of moving one to a new network, from the doorbell's
 * own hotspot. On open it connects over TCP, asks the doorbell for the access points it can see
 * and fills a pickable list. When the user taps next, it sends either a register-wifi or a
 * set-wifi JSON command with the entered SSID and password. After that it polls the server for the
 * result tied to a random rcode made in onCreate. Socket threads and server callbacks report back
 * only through mHandler messages, which drive a 45-second countdown, a timeout dialog and the
 * success or failure screens. mCountdown, mRcode and mWiFiList are shared between those threads
 * and the UI thread.
 */
package com.garmelix.doorbell.activity;

import app.util.ActivityStack;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.WiFiInfoFromDoorbell;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.adapter.WifiSsidAdapter;

import app.api.ServerApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the Wi-Fi credentials to the doorbell over its access point and waits for the registration result.
 */
public class AddDeviceInputWiFiInfo extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;
    /**
     * Holds the input fields; startCountdown hides it and shows mWaitViews in its place, and
     * nothing here shows it again.
     */
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    /**
     * Made visible only after fetchWiFiList parses a non-empty content array;
     * clickWiFiListDownOrUP and an SSID pick toggle it afterwards.
     */
    @BindView(R.id.wifi_list)
    RecyclerView mWiFiListRV;
    @BindView(R.id.wait_views)
    RelativeLayout mWaitViews;
    @BindView(R.id.time_tv)
    TextView mTimeTV;
    @BindView(R.id.wait_img)
    ImageView mWaitImg;
    @BindView(R.id.input_wifi_list_btn)
    ImageView mListWiFiBtn;
    @BindView(R.id.wait_text)
    TextView mWaitTV;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    /**
     * Compared with DoorbellApplication.apModeFromChangeWifi; a match sends set-wifi and hides the
     * device name fields, and any other value, null included, sends register-wifi.
     */
    private String mConnectMode;
    /**
     * Taken from the intent as is and put under the lat and lng keys of both commands; if the
     * extra is missing the value is null, and JSONObject.put then leaves the key out.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * 1 and 2 pick a battery camera image and the default name "Battery Camera"; any other value,
     * including the default 0, picks the doorbell image and name.
     */
    private int mDeviceType;

    /**
     * Message codes for mHandler, each with its own case; the socket threads send the two send
     * codes, onQueryResponse sends the three query codes, and the countdown reschedules itself.
     */
    final int WHAT_SEND_DATA_SUCCESS = 16;   //发送数据成功
    final int WHAT_SEND_DATA_FAIL = 17;   //发送数据失败
    final int WHAT_QUERY_WEB_SUCCESS = 18;   //查询状态  成功
    final int WHAT_QUERY_WEB_RETRY = 19;   //查询状态  处理中 重新再试
    final int WHAT_QUERY_WEB_FAIL = 20;   //查询状态  失败
    final int WHAT_QUERY_WEB_REGISTERED = 21;   //查询状态  注册过了
    final int WHAT_IGNORED = 22;
    final int WHAT_COUNTDOWN = 23;   //倒计时

    LinearLayoutManager mLayoutManager;
    WifiSsidAdapter mWiFiAdapter;
    /**
     * Kept so that success, failure and stopCountdown can dismiss the timeout dialog, and so that
     * showTimeOutDialog can tell whether one is already showing.
     */
    AlertDialog mTimeOutDialog;
    /**
     * Made once in onCreate, sent to the doorbell in both commands and used as the key for every
     * server query, so all polls ask about this one attempt.
     */
    String mRcode;
    /**
     * Filled on the fetchWiFiList thread and read by mWiFiAdapter; the SSID click handler later
     * flips the check flags of its elements on the UI thread.
     */
    List<WiFiInfoFromDoorbell> mWiFiList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SEND_DATA_SUCCESS:
                    // Resets the seconds shown without posting a new tick. The countdown already
                    // running just carries on from 45: if success arrives at 42, the next tick
                    // shows 44. The first query waits 5 s.
                    mCountdown = 45;
                    Log.i(TAG, "WHAT_SEND_DATA_SUCCESS mRcode="+ mRcode);
                    mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1), mCountdown + ""));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryWebStatus();
                        }
                    }, 5 * 1000);
                    break;
                // Stops the ticks first so the timeout dialog cannot appear over the failure text.
                case WHAT_SEND_DATA_FAIL:
                    Log.i(TAG, "send data WHAT_SEND_DATA_FAIL");
                    stopCountdown();
                    showSendFailure();
                    break;
                case WHAT_QUERY_WEB_SUCCESS:
                    stopCountdown();
                    Log.i(TAG, "WHAT_QUERY_WEB_SUCCESS");
                    // The SSID is stored against DoorbellApplication.settingsDeviceSn, read from
                    // the field as it is now, trimmed.
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_success);
                    DeviceInfoStore.saveSsid(AddDeviceInputWiFiInfo.this,
                            DoorbellApplication.settingsDeviceSn,
                            mWiFiNameEt.getText().toString().trim());
                    finishFlow();
                    break;
                // Every retry answer schedules the next query 5 s later. Polling carries on even
                // after the countdown reaches zero and the dialog shows; only success, failure,
                // registered, an answer with no further step, or onDestroy stops it.
                case WHAT_QUERY_WEB_RETRY:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryWebStatus();
                        }
                    }, 5 * 1000);
                    break;
                case WHAT_QUERY_WEB_FAIL:
                    stopCountdown();
                    Log.i(TAG, "WHAT_QUERY_WEB_FAIL");
                    showSendFailure();
                    break;
                case WHAT_QUERY_WEB_REGISTERED:
                    stopCountdown();
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_registered);
                    finishFlow();
                    break;
                case WHAT_IGNORED:
                    break;
                // Each tick lowers the count and posts the next one 1 s later, so 45 ticks take it
                // from 45 to 0 and then show the dialog. stopCountdown removes the pending tick,
                // which ends the chain.
                case WHAT_COUNTDOWN:
                    mCountdown--;
                    mTimeTV.setText(mCountdown + "s");
                    if (mCountdown > 0)
                        mHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
                    else
                        showTimeOutDialog();
                    break;
            }
        }
    };
    /**
     * Seconds left on the wait screen; stopCountdown sets it to -1 to mark the countdown stopped.
     */
    int mCountdown = 45;
    // The doorbell's address on its own hotspot, read as the screen opens; doorbell.apHost and
    // doorbell.apPort point it elsewhere.
    final String DOORBELL_AP_HOST = System.getProperty("doorbell.apHost", "192.168.42.1");
    /**
     * Integer.getInteger returns 12345 when the property is missing or not a number.
     */
    final int DOORBELL_AP_PORT = Integer.getInteger("doorbell.apPort", 12345);
    final String TAG = "AddDeviceInputWifi:";

    /**
     * Dismisses any timeout dialog so the success text is visible. Then, 5 s later, it finishes
     * every earlier add-device screen held by ActivityStack, broadcasts devicesChangeAction and
     * closes itself. If the screen is destroyed first, onDestroy removes the delayed runnable.
     */
    private void finishFlow() {
        if (mTimeOutDialog != null && mTimeOutDialog.isShowing()) {
            mTimeOutDialog.dismiss();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceConnectWiFi.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceList.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceOpenNewWiFi.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceNewLEDBlinking.class);
                ActivityStack.getInstance().finishActivitiesOfClass(ChangeDeviceNetwork.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceListBak.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDeviceBLEForScan.class);
                ActivityStack.getInstance().finishActivitiesOfClass(AddDevicesByAr.class);
                sendBroadcast(new Intent().setAction(DoorbellApplication.devicesChangeAction));
                AddDeviceInputWiFiInfo.this.finish();
            }
        }, 5 * 1000);
    }

    /**
     * The pending tick must be removed here; otherwise it would keep lowering the count and could
     * still open the timeout dialog after a result.
     */
    private void stopCountdown() {
        mCountdown = -1;
        mHandler.removeMessages(WHAT_COUNTDOWN);
        if (mTimeOutDialog != null && mTimeOutDialog.isShowing()) {
            mTimeOutDialog.dismiss();
        }
    }

    /**
     * Asks the server for the register result keyed by mRcode and passes the answer to
     * onQueryResponse. That method touches views only through mHandler, so it works whichever
     * thread calls it back.
     */
    private void queryWebStatus() {
        ServerApi.Companion.getInstance().getDeviceRegisterResult(this, mRcode, (code, response) -> {
            this.onQueryResponse(code, response);
        });
    }

    /**
     * Runs on its own thread because connectToDoorbell can retry for a long time and socket I/O
     * blocks. It sends an ap-list command, waits 500 ms and reads the JSON reply. It adds each
     * entry that has an ssid to mWiFiList, then shows the list on the UI thread.
     */
    private void fetchWiFiList() {
        new Thread() {
            @Override
            public void run() {
                Socket socket;
                socket = connectToDoorbell(DOORBELL_AP_HOST, DOORBELL_AP_PORT);
                // Without a connection it returns silently; the list and its toggle button stay
                // hidden and the fields can still be typed in by hand.
                if (socket == null || !socket.isConnected())
                    return;
                InputStream inputStream;
                OutputStream outputStream;
                byte[] buffer = new byte[2048];
                try {
                    outputStream = socket.getOutputStream();
                    if (outputStream != null) {
                        JSONObject joForW = new JSONObject();
                        joForW.put("cmd", "ap-list");
                        outputStream.write(joForW.toString().getBytes());
                        outputStream.flush();
                        Thread.sleep(500);
                        inputStream = socket.getInputStream();
                        if (inputStream != null) {
                            // A long list comes in several reads: read on until the reply is whole JSON.
                            ByteArrayOutputStream reply = new ByteArrayOutputStream();
                            String data = "";
                            // Each chunk is appended and the whole reply parsed again, stopping at
                            // the first full parse or at end of stream. A 3000-byte reply that
                            // arrives as 2048 and then 952 bytes fails to parse once and succeeds
                            // on the second read. The 12 s read timeout set in connectToDoorbell
                            // raises IOException if the doorbell goes quiet.
                            for (int len; (len = inputStream.read(buffer)) != -1; ) {
                                reply.write(buffer, 0, len);
                                data = reply.toString();
                                try {
                                    new JSONObject(data);
                                    break;
                                } catch (JSONException partial) {
                                    // more to come
                                }
                            }
                            // If the stream ends mid-reply, data holds partial text and this parse
                            // throws JSONException, which is caught below, so nothing is shown.
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject joForR = new JSONObject(data);
                                Log.d(TAG, "getWiFiListFromDoorbell=" + joForR.toString());
                                if (joForR.has("content")) {
                                    JSONArray jaForR = joForR.getJSONArray("content");
                                    if (jaForR != null && jaForR.length() > 0) {
                                        for (int i = 0; i < jaForR.length(); i++) {
                                            JSONObject jo = jaForR.getJSONObject(i);
                                            // Entries without ssid are skipped; rssi and the key
                                            // written "secuity" are optional and are left unset
                                            // when absent.
                                            if (jo != null && jo.has("ssid")) {
                                                WiFiInfoFromDoorbell info = new WiFiInfoFromDoorbell();
                                                info.setSsid(jo.getString("ssid"));
                                                if (jo.has("rssi"))
                                                    info.setRssi(jo.getInt("rssi"));
                                                if (jo.has("secuity"))
                                                    info.setSecuity(jo.getString("secuity"));
                                                mWiFiList.add(info);
                                            }
                                        }
                                        // Runs only when the content array has at least one
                                        // element; the adapter is notified once, after every entry
                                        // has been added.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWiFiListRV.setVisibility(View.VISIBLE);
                                                mListWiFiBtn.setVisibility(View.VISIBLE);
                                                mWiFiAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        inputStream.close();
                    }
                    outputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Turns the wait text red and, 5 s later, opens AddDeviceFailReason on top of this screen
     * without finishing it.
     */
    private void showSendFailure() {
        if (mTimeOutDialog != null && mTimeOutDialog.isShowing()) {
            mTimeOutDialog.dismiss();
        }
        mWaitTV.setTextColor(getResources().getColor(R.color.btn_red));
        mWaitTV.setText(R.string.add_device_input_wifi_fail_tips);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AddDeviceInputWiFiInfo.this, AddDeviceFailReason.class));
            }
        }, 5 * 1000);
    }

    private void showToast(String str) {
        ToastUtils.showToastText(this, str, Toast.LENGTH_LONG);
    }

    /**
     * A nonzero errCode means the request itself failed; it is treated like "processing", so a
     * passing network error keeps the polling going. With errCode 0, the value of resultCode picks
     * the branch. A negative code only shows msg, and no further query is scheduled. An answer
     * without resultCode, or one that throws JSONException (a missing msg included), also ends
     * polling, leaving the countdown to run out.
     */
    private void onQueryResponse(int errCode, Object result) {
        if (errCode == 0) {
            try {
                JSONObject joForR = (JSONObject) result;
                if (joForR.has("resultCode")) {
                    int code = joForR.getInt("resultCode");
                    String msg = joForR.getString("msg");
                    if (code < 0) {
                        // The toast is posted to mHandler so that it runs on the main thread,
                        // whichever thread delivered the callback.
                        mHandler.post(() -> showToast(msg));
                    } else if (code == 0) {  // 成功
                        mHandler.sendEmptyMessage(WHAT_QUERY_WEB_SUCCESS);
                    } else if (code == 99) { //处理中
                        mHandler.sendEmptyMessage(WHAT_QUERY_WEB_RETRY);
                    } else if (code == 10006 || code == 10010) {
                        sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                    } else {
                        // The failing resultCode travels in obj, though the WHAT_QUERY_WEB_FAIL
                        // case does not read it.
                        Message failMessage = new Message();
                        failMessage.what = WHAT_QUERY_WEB_FAIL;
                        failMessage.obj = code;
                        mHandler.sendMessage(failMessage);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mHandler.sendEmptyMessage(WHAT_QUERY_WEB_RETRY);
        }
    }

    /**
     * Sends the register-wifi command with the device name, server base, SSID, password, app id,
     * session id, location, rcode, language and time zone. After 1.5 s it does a single read of up
     * to 1024 bytes. An err_no of 0 in that reply posts success; any other reply or any exception
     * posts failure, which then drives the countdown and polling.
     */
    private void sendRegisterWifi(String devName, String apName, String apPwd) {
        new Thread() {
            @Override
            public void run() {
                int isSuccess = 0;
                Socket socket = connectToDoorbell(DOORBELL_AP_HOST, DOORBELL_AP_PORT);
                if (socket != null && socket.isConnected()) {
                    InputStream inputStream;
                    OutputStream outputStream;
                    byte[] buffer = new byte[1024];
                    try {
                        outputStream = socket.getOutputStream();
                        if (outputStream != null) {
                            JSONObject joForW = new JSONObject();
                            joForW.put("cmd", "register-wifi");
                            joForW.put("dev_name", devName);
                            joForW.put("server", ApiUrls.legacyApiBase);
                            joForW.put("ap_ssid", apName);
                            joForW.put("ap_pwd", apPwd);
                            joForW.put("app_id", DoorbellApplication.apkUuid);
                            // Read from preferences with an empty default, so a missing session
                            // still sends the key with an empty value.
                            joForW.put("session_id", PreferenceUtils.getString(AddDeviceInputWiFiInfo.this, "session_id", ""));
                            joForW.put("lat", mLatitude);  //"lat" key
                            joForW.put("lng", mLongitude);
                            joForW.put("rcode", mRcode);// key "rcode"
                            joForW.put("udid", "");
                            joForW.put("language", AppUtils.getLanguageName());
                            joForW.put("timeZone", AppUtils.getTimeZoneOffsetHours());
                            String content = joForW.toString();
                            // the payload carries the Wi-Fi password and session id, so only the SSID is logged
                            Log.i(TAG, "send data, ap_ssid=" + apName);
                            outputStream.write(content.getBytes());
                            outputStream.flush();
                            System.out.println(">>>>rCode=" + mRcode);
                            Thread.sleep(1500);
                            inputStream = socket.getInputStream();
                            if (inputStream != null) {
                                // One read only: the reply must arrive whole within this read,
                                // unlike the looping read in fetchWiFiList.
                                inputStream.read(buffer);
                                String data;
                                data = new String(buffer);
                                if (!TextUtils.isEmpty(data)) {
                                    Log.i(TAG, "recive data=" + data);
                                    JSONObject joForR = new JSONObject(data);
                                    // A reply without err_no counts as failure, the same as a
                                    // nonzero err_no.
                                    isSuccess = joForR.has("err_no") && joForR.getInt("err_no") == 0 ? 1 : 0;
                                }
                            }
                            if (isSuccess != 0) {
                                // 发快速查询信息到服务器
                                mHandler.sendEmptyMessage(WHAT_SEND_DATA_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Same exchange as sendRegisterWifi, but with the set-wifi command, a fixed dev_name, the
     * device serial as udid and a 2 s wait before reading. A reply that is not empty sends the
     * success or failure message according to err_no.
     */
    private void sendSetWifi(String apName, String apPwd) {
        new Thread() {
            @Override
            public void run() {
                Socket socket = connectToDoorbell(DOORBELL_AP_HOST, DOORBELL_AP_PORT);
                if (socket != null && socket.isConnected()) {
                    InputStream inputStream;
                    OutputStream outputStream;
                    byte[] buffer = new byte[1024];
                    try {
                        outputStream = socket.getOutputStream();
                        if (outputStream != null) {
                            JSONObject joForW = new JSONObject();
                            joForW.put("cmd", "set-wifi");
                            joForW.put("server", ApiUrls.legacyApiBase);
                            joForW.put("dev_name", "1234567");
                            joForW.put("ap_ssid", apName);
                            joForW.put("ap_pwd", apPwd);
                            joForW.put("app_id", DoorbellApplication.apkUuid);
                            joForW.put("session_id", PreferenceUtils.getString(AddDeviceInputWiFiInfo.this, "session_id", ""));
                            joForW.put("lat", mLatitude);  //"lat" key
                            joForW.put("lng", mLongitude);
                            joForW.put("udid", DoorbellApplication.settingsDeviceSn);// key "udid"
                            joForW.put("rcode", mRcode);// key "rcode"
                            joForW.put("language", AppUtils.getLanguageName());
                            joForW.put("timeZone", AppUtils.getTimeZoneOffsetHours());
                            outputStream.write(joForW.toString().getBytes());
                            outputStream.flush();
                            Thread.sleep(2000);
                            inputStream = socket.getInputStream();
                            if (inputStream != null) {
                                inputStream.read(buffer);
                                String data;
                                data = new String(buffer);
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject joForR = new JSONObject(data);
                                    Log.d(TAG, "joForR=" + joForR.toString());
                                    if (joForR.has("err_no") && joForR.getInt("err_no") == 0) {
                                        // 发快速查询信息到服务器
                                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_SUCCESS);
                                    } else {
                                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * Switches the screen to its waiting state and posts the first tick 1 s later. next calls it
     * right after starting the send thread, so the two run side by side.
     */
    private void startCountdown() {
        mCountdown = 45;
        mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1), mCountdown + ""));
        mTimeTV.setText(mCountdown + "s");
        mSettingViews.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mWiFiListRV.setVisibility(View.GONE);
        mWaitViews.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    /**
     * Retries up to 10000 times while the screen is alive. Each try allows 6 s to connect and then
     * pauses 500 ms. If every try is refused at once, that is about 10000 × 0.5 s, about 83
     * minutes. On success it sets a 12 s read timeout. If tries fail, the returned socket is the
     * last unconnected one, not null, which is why callers also check isConnected. It blocks, so
     * it is called only from the worker threads.
     */
    public Socket connectToDoorbell(String ip, int port) {
        int retries = 10000;
        Socket socket = null;
        // Tries only while the screen lives: once it is gone, an unreachable hotspot is no longer waited for.
        while (retries > 0 && !isDestroyed()) {
            try {
                InetSocketAddress address = new InetSocketAddress(ip, port);
                socket = new Socket();
                socket.connect(address, 6000);
                socket.setSoTimeout(12000);
                socket.setKeepAlive(true);
                return socket;
            } catch (Exception e) {
                retries--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        // Null only when the loop never ran, that is, when the screen was already destroyed on
        // entry.
        if (socket == null) {
            Log.i(TAG, "网络链接失败");
        }
        return socket;
    }

    /**
     * The icon is picked from the visibility before the toggle: hiding the list shows list_down,
     * and showing it shows list_up.
     */
    @OnClick(R.id.input_wifi_list_btn)
    void clickWiFiListDownOrUP() {
        mListWiFiBtn.setImageResource(mWiFiListRV.getVisibility() == View.VISIBLE ? R.mipmap.list_down : R.mipmap.list_up);
        mWiFiListRV.setVisibility(mWiFiListRV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns early so that a dialog already on screen is not stacked. It cannot be cancelled, so
     * the user must choose: continue restarts a 45-second countdown while polling goes on, and
     * back closes the screen.
     */
    void showTimeOutDialog() {
        if (mTimeOutDialog != null && mTimeOutDialog.isShowing())
            return;
        mTimeOutDialog = new AlertDialog.Builder(this).setTitle(R.string.add_device_input_time_out_title)
            .setPositiveButton(R.string.add_device_input_time_out_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCountdown = 45;
                    mTimeTV.setText(mCountdown + "s");
                    mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1), mCountdown + ""));
                    mHandler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
                }
            }).setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AddDeviceInputWiFiInfo.this.finish();
                }
            }).setCancelable(false).create();
        mTimeOutDialog.show();
    }

    /**
     * In change-Wi-Fi mode only the SSID is required and set-wifi is sent. Otherwise both device
     * name and SSID are required and register-wifi is sent. An empty password is sent as an empty
     * string in both cases. A missing field shows a toast and starts nothing.
     */
    @OnClick(R.id.input_wifi_next)
    void next() {
        String deviceName = mDeviceNameEt.getText().toString();
        String ssid = mWiFiNameEt.getText().toString();
        String password = mWiFiPswEt.getText().toString();
        password = TextUtils.isEmpty(password) ? "" : password;
        if (DoorbellApplication.apModeFromChangeWifi.equals(mConnectMode)) {
            if (!TextUtils.isEmpty(ssid)) {
                sendSetWifi(ssid, password);
                startCountdown();
            } else {
                ToastUtils.showToastById(this, R.string.add_device_input_wifi_toast_name, Toast.LENGTH_LONG);
            }
        } else {
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ssid)) {
                sendRegisterWifi(deviceName, ssid, password);
                startCountdown();
            } else {
                ToastUtils.showToastById(this, R.string.add_device_input_wifi_toast_info, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Views are bound before the listeners and adapter use them. The intent extras and mRcode are
     * set before any send can happen. fetchWiFiList comes last because its UI runnable needs
     * mWiFiAdapter to exist.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_input_wifi_info);
        ButterKnife.bind(this);

        title.setText(R.string.add_connect_wifi);

        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);
        mWiFiAdapter = new WifiSsidAdapter(this, mWiFiList, new WifiSsidAdapter.OnWifiSsidClickListener() {
            @Override
            public void onWifiSsidClick(WiFiInfoFromDoorbell info) {
                mWiFiNameEt.setText(info.getSsid());
                String networkSSID = mWiFiNameEt.getText().toString();
                String ap_password = AppUtils.getWifiConfig(AddDeviceInputWiFiInfo.this, networkSSID);
                if (ap_password != null && !ap_password.isEmpty()) {
                    mWiFiPswEt.setText(ap_password);
                }
                for (int i = 0; i < mWiFiList.size(); i++) {
                    if (mWiFiList.get(i).equals(info)) {
                        mWiFiList.get(i).setCheck(true);
                    } else {
                        mWiFiList.get(i).setCheck(false);
                    }
                }
                mWiFiListRV.setVisibility(View.GONE);
                mWiFiAdapter.notifyDataSetChanged();
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(mLayoutManager);
        mWiFiListRV.setAdapter(mWiFiAdapter);

        Intent intent = getIntent();
        mConnectMode = intent.getStringExtra(DoorbellApplication.extraConnectMode);
        mLatitude = intent.getStringExtra(DoorbellApplication.apLatitude);  //纬度
        mLongitude = intent.getStringExtra(DoorbellApplication.apLongitude);   //经度
        mDeviceType = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        if (mDeviceType == 1) {
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_argus);
            mDeviceNameEt.setText("Battery Camera");  //device name
        } else if (mDeviceType == 2) {
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_astro);
            mDeviceNameEt.setText("Battery Camera");  //device name
        } else {
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
            mDeviceNameEt.setText("Doorbell");  //device name  默认门铃
        }
        // One rcode per screen: retries from the timeout dialog keep polling with this same value.
        mRcode = AppUtils.randomId16();
        // Hidden in change mode because set-wifi sends a fixed dev_name and ignores the field.
        if (DoorbellApplication.apModeFromChangeWifi.equals(mConnectMode)) {
            mDeviceNameTV.setVisibility(View.GONE);
            mDeviceNameEt.setVisibility(View.GONE);
        }
        fetchWiFiList();
    }

    /**
     * Removes every pending tick, poll, finishFlow step and delayed failure screen.
     * connectToDoorbell also checks isDestroyed, so a retry loop still running ends too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Colours the label of the focused field blue and the label of a field losing focus gray.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.input_wifi_d_name_et:
                if (hasFocus)
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
            case R.id.input_wifi_w_name_et:
                if (hasFocus)
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus)
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                else
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                break;
        }
    }

    /**
     * Closes only this screen; the earlier add-device screens stay on the stack.
     */
    @OnClick(R.id.right_btn)
    void rightBtn() {
        finish();
    }

    /**
     * Any input type other than the exact visible-password one, including the one the field starts
     * with, switches to visible. Only visible switches back to hidden, with the eye icon changed
     * to match. The cursor is then placed after the last character.
     */
    @OnClick(R.id.input_wifi_w_psw_btn)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mWiFiPswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        String s = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(s))
            mWiFiPswEt.setSelection(s.length());
    }
}
