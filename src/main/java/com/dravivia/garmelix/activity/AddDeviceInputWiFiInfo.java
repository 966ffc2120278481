/*
 * Walks the user through putting a doorbell or camera on a home Wi-Fi network while the phone is
 * joined to the device's own hotspot. On creation it fetches the device's scanned network list
 * over a raw TCP socket and fills a picker; pressing next sends either a register or a
 * change-network command with the typed SSID and password, then swaps to a waiting view. After the
 * device acknowledges, the screen polls the server every 5 seconds with the request code generated
 * in onCreate until it gets a final result. A 45-second countdown runs in parallel and asks the
 * user whether to keep waiting when it hits zero. Every worker thread and network callback reports
 * back through mHandler, so all view changes happen on the main thread.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.WiFiSSIDListAdapter;
import com.dravivia.garmelix.bean.WiFiInfoFromDoorbell;
import com.dravivia.garmelix.sth.ActManager;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.PlayJSONAndObject;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入WIFI信息
 */
public class AddDeviceInputWiFiInfo extends BaseActivity implements View.OnFocusChangeListener {
    //返回
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    /**
     * Leaves the flow with no cleanup of its own; pending handler work is dropped in onDestroy.
     */
    @OnClick(R.id.btn_left)
    void back()
    {
        finish();
    }

    @BindView(R.id.time_tv)
    TextView mTimeTV;
    /**
     * The right title button also just closes the screen, the same as the back button.
     */
    @OnClick(R.id.btn_right)
    void rightBtn()
    {
        finish();
    }

    //主题
    @BindView(R.id.title)
    TextView title;
    //DoorBell name
    @BindView(R.id.input_wifi_d_name_tv)
    TextView mDeviceNameTV;
    //WiFi name
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    //DoorBell名称输入
    @BindView(R.id.input_wifi_d_name_et)
    EditText mDeviceNameEt;
    //WiFi名称输入
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    //WiFi密码输入
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    //密码是否显示
    @BindView(R.id.input_wifi_p_sw_btn)
    ImageButton mPswSW;
    /**
     * Any input type other than 0x00000090 switches to 0x00000090 (the state marked visible) and
     * shows psw_on; otherwise it switches to 0x00000081 and shows psw_off.
     */
    @OnClick(R.id.input_wifi_p_sw_btn)
    void setInputType() {
        if (mWiFiPswEt.getInputType() != 0x00000090) {//可见
            mWiFiPswEt.setInputType(0x00000090);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(0x00000081);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Changing the input type moves the caret, so it is put back after the last character when
        // there is text; with empty text the selection is left alone.
        String pwd = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(pwd)) {
            mWiFiPswEt.setSelection(pwd.length());
        }
    }

    @BindView(R.id.input_wifi_list_btn)
    ImageView mListWiFiBtn;
    @BindView(R.id.wifi_list)
    RecyclerView mWiFiListRV;
    //隐藏显示wifi列表
    @OnClick(R.id.input_wifi_select_txt)
    void clickWiFiListDownOrUP()
    {
        // The arrow icon is chosen from the current visibility before the list is toggled, so a
        // visible list gets list_down as it is about to hide. Swapping these two lines would show
        // the wrong arrow.
        mListWiFiBtn.setImageResource(mWiFiListRV.getVisibility() == View.VISIBLE?R.mipmap.list_down:R.mipmap.list_up);
        mWiFiListRV.setVisibility(mWiFiListRV.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
    }

    @BindView(R.id.input_wifi_next)
    TextView mNext;;
    //输入信息区域
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;

    @BindView(R.id.wait_views)
    RelativeLayout mWaitViews;
    @BindView(R.id.wait_img)
    ImageView mWaitImg;
    @BindView(R.id.wait_text)
    TextView mWaitTV;

    @OnClick(R.id.input_wifi_next)
    void next() {
        // Reads all three fields first; the device-name field is hidden in change-network mode, so
        // its value only matters in register mode.
        String deviceName = mDeviceNameEt.getText().toString();
        String wifiName = mWiFiNameEt.getText().toString();
        String wifiPsw= mWiFiPswEt.getText().toString();
        // An empty password is allowed, so it is sent to the device as an empty string.
        if (TextUtils.isEmpty(wifiPsw)){
            wifiPsw = "";
        }

        // Change-network mode needs only the SSID, because the device-name row is hidden in
        // onCreate for this mode.
        if (DoorbellApplication.AP_MODE_FROM_CHANGE_WIFI.equals(mAPModeType)) {//修改Doorbell的WIFI
            if (!TextUtils.isEmpty(wifiName)) {
                setDoorBellWiFi(wifiName,wifiPsw);

                startWaitResult();
            } else {
                Toast.makeText(this,R.string.add_device_input_wifi_toast_name,Toast.LENGTH_LONG).show();
            }
        } else {
            // Register mode needs both a device name and an SSID; if either is empty, nothing is
            // sent and only a toast is shown.
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(wifiName)){
                sendDataToDoorbell(deviceName,wifiName,wifiPsw);

                startWaitResult();
            } else {
                Toast.makeText(this,R.string.add_device_input_wifi_toast_info,Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Switches to the waiting view and starts the countdown straight away; the send thread is
     * already running and reports through mHandler on its own.
     */
    private void startWaitResult()
    {
        // 45 seconds is the wait window shown to the user; the same value is restored when the
        // device acknowledges and when the user chooses to keep waiting.
        mWaitSeconds = 45;
        mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),mWaitSeconds + ""));
        mTimeTV.setText(mWaitSeconds + "s");
        mSettingViews.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mWiFiListRV.setVisibility(View.GONE);
        mWaitViews.setVisibility(View.VISIBLE);
        // The first tick is queued 1 second out; each tick in mHandler queues the next, so only
        // one countdown message is pending at a time.
        mHandler.sendEmptyMessageDelayed(WHAT_WAIT_CHANGE_REGISTER_RESULT,1000);
    }

    /**
     * Highlights the label of whichever of the three input fields has focus in blue and turns it
     * back to gray when focus leaves; other views are ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.input_wifi_d_name_et://DoorBell名称
                if (hasFocus) {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mDeviceNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_name_et://WiFi名称
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_psw_et://WiFi密码
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Message codes used by the worker threads and the server callback to report to mHandler; they
     * are handled only there.
     */
    final int WHAT_SEND_DATA_SUCCESS = 16;//发送信息给Doorbell成功
    final int WHAT_SEND_DATA_FAIL= 17;//发送信息给Doorbell失败
    final int WHAT_QUERY_WEB_SUCCESS= 18;//查询服务器接口返回了注册成功的数据
    final int WHAT_QUERY_WEB_GO_ON= 19;//查询服务器接口返回了没有结果的数据
    final int WHAT_QUERY_WEB_FAIL= 20;//查询服务器接口返回了注册失败的数据
    final int WHAT_QUERY_HAS_REGISTER= 21;//查询服务器接口返回了Doorbell已经被注册的数据
    final int WHAT_GET_WIFI_LIST_FROM_DOORBELL= 22;//获取到Doorbell端的WIFI列表
    final int WHAT_WAIT_CHANGE_REGISTER_RESULT= 23;//倒计时
    /**
     * Remaining seconds of the countdown; -1 marks a countdown stopped by cancelWaittingTimer.
     */
    int mWaitSeconds = 45;
    /**
     * The single time-out dialog; kept so it can be dismissed when a final result arrives and so a
     * second one is never stacked.
     */
    AlertDialog mAlertDialog;
    private String mLAT;//纬度
    private String mLNG;//经度

    /**
     * Read from the intent in onCreate; when it equals AP_MODE_FROM_CHANGE_WIFI the screen sends
     * set-wifi instead of register-wifi.
     */
    private String mAPModeType;//AP模式下从哪个页面进入的
    /**
     * Request code made once per screen in onCreate; it goes to the device in both commands and is
     * the key the server is polled with, so it must not change during a wait.
     */
    String mRCode;
    /**
     * Product type from the intent, used only to pick the waiting image and the default device
     * name.
     */
    private int mAddDeviceType;
    /**
     * Created during construction on the main thread, so it runs on the main looper; background
     * threads and the request callback post here instead of touching views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The device accepted the command. The poll starts 5 seconds later and the
                // countdown value restarts at 45 without queuing a new tick, because the tick from
                // startWaitResult is still running.
                case WHAT_SEND_DATA_SUCCESS://
                    mWaitSeconds = 45;
                    Log.i(TAG,"WHAT_SEND_DATA_SUCCESS mRcode=" + mRCode);
                    mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),mWaitSeconds + ""));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceRegisterResult();
                        }
                    },5000);
                    break;
                // The socket exchange failed or the device returned a non-zero err_no; the
                // countdown is stopped before the failure screen is scheduled.
                case WHAT_SEND_DATA_FAIL://
                    Log.i(TAG,"send data WHAT_SEND_DATA_FAIL");
                    cancelWaittingTimer();
                    gotoAddDeviceFailReason();
                    break;
                // The server confirmed registration, so the countdown stops and the SSID is saved
                // against the current device serial before the success flow.
                case WHAT_QUERY_WEB_SUCCESS:
                    cancelWaittingTimer();
                    Log.i(TAG,"WHAT_QUERY_WEB_SUCCESS");
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_success);
                    // Saves the trimmed text of the SSID field at the time of success, so editing
                    // the field during the wait would change what is saved.
                    PlayJSONAndObject.saveDoorBellWiFiSSID(AddDeviceInputWiFiInfo.this,DoorbellApplication.mCurrentDeviceSN,mWiFiNameEt.getText().toString().trim());
                    addDeviceSuccess();
                    break;
                // Posted for resultCode 99 and for any failed request, so polling repeats every 5
                // seconds until some other result arrives.
                case WHAT_QUERY_WEB_GO_ON:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //接口没返回结果，接着查询
                            getDeviceRegisterResult();
                        }
                    },5000);
                    break;
                // Any server code not handled elsewhere ends here; the code placed in msg.obj is
                // not read by this branch.
                case WHAT_QUERY_WEB_FAIL:
                    cancelWaittingTimer();
                    Log.i(TAG,"WHAT_QUERY_WEB_FAIL");
                    gotoAddDeviceFailReason();
                    break;
                // Sent by no call shown in this activity; if it arrives, it is treated as a
                // success with a different message.
                case WHAT_QUERY_HAS_REGISTER://DoorBell已注册
                    cancelWaittingTimer();
                    mWaitTV.setTextColor(getResources().getColor(R.color.btn_green));
                    mWaitTV.setText(R.string.add_device_input_wifi_registered);
                    addDeviceSuccess();
                    break;
                // Example: starting at 45, the 45th tick shows 0s and opens the dialog instead of
                // queuing another tick. Polling keeps running independently while the dialog is
                // up.
                case WHAT_WAIT_CHANGE_REGISTER_RESULT:
                    mWaitSeconds--;
                    mTimeTV.setText(mWaitSeconds + "s");

                    if (mWaitSeconds > 0) {
                        mHandler.sendEmptyMessageDelayed(WHAT_WAIT_CHANGE_REGISTER_RESULT,1000);
                    } else {
                        showContinueDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Setting -1 and removing queued ticks together stop the countdown; an open time-out dialog is
     * closed too, because a final result makes its choice pointless.
     */
    private void cancelWaittingTimer()
    {
        mWaitSeconds = -1;
        mHandler.removeMessages(WHAT_WAIT_CHANGE_REGISTER_RESULT);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Offers either to wait another 45 seconds or to leave; with setCancelable(false), tapping
     * outside the dialog or pressing back cannot dismiss it without a choice.
     */
    void showContinueDialog() {
        // The countdown stops at zero before calling this, so the guard only matters if it is
        // reached again while the dialog is open.
        if (mAlertDialog != null && mAlertDialog.isShowing()) return;
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title)
                .setPositiveButton(R.string.add_device_input_time_out_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing restarts both the number and the tick chain, since the chain
                        // ended when the dialog was shown.
                        mWaitSeconds = 45;
                        mTimeTV.setText(mWaitSeconds + "s");
                        mWaitTV.setText(String.format(getResources().getString(R.string.add_device_input_wifi_wait_tips_1),mWaitSeconds + ""));
                        mHandler.sendEmptyMessageDelayed(WHAT_WAIT_CHANGE_REGISTER_RESULT,1000);
                    }
                })
                .setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        mAlertDialog.show();
    }

    /**
     * Shows the failure text in red, then opens the failure-reason screen 5 seconds later; this
     * screen is not finished here, so it stays under that screen.
     */
    private void gotoAddDeviceFailReason()
    {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mWaitTV.setTextColor(getResources().getColor(R.color.btn_red));
        mWaitTV.setText(R.string.add_device_input_wifi_fail_tips);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AddDeviceInputWiFiInfo.this,AddDeviceFailReason.class));
            }
        },5000);
    }

    /**
     * After a 5-second pause that leaves the success text readable, it closes the earlier screens
     * of the add-device flow through ActManager, broadcasts that the device set changed, and
     * finishes itself.
     */
    private void addDeviceSuccess() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActManager.getActManager().finishActivity(AddDeviceConnectWiFi.class);
                ActManager.getActManager().finishActivity(AddDeviceOpenWiFi.class);
                ActManager.getActManager().finishActivity(AddDeviceList.class);
                ActManager.getActManager().finishActivity(AddDeviceOpenNewWiFi.class);
                ActManager.getActManager().finishActivity(AddDeviceLEDBlinking.class);
                ActManager.getActManager().finishActivity(AddDeviceNewLEDBlinking.class);
                ActManager.getActManager().finishActivity(ChangeDeviceNetwork.class);
                ActManager.getActManager().finishActivity(AddDeviceListBak.class);
                ActManager.getActManager().finishActivity(AddDeviceBLEForScan.class);
                ActManager.getActManager().finishActivity(AddDevicesMenu.class);//添加设备选项

                // Broadcast so other screens listening for ACTION_DEVICES_CHANGE_MSG can reload
                // their device lists.
                sendBroadcast(new Intent().setAction(DoorbellApplication.ACTION_DEVICES_CHANGE_MSG));
                finish();
            }
        },5000);
    }

    /**
     * Binds the views, wires the SSID picker, reads the mode and location extras, makes the
     * request code, and finally starts the list fetch; the fetch must come after the adapter is
     * set, because it notifies that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Requests dark status-bar icons for the light background of this layout.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);

        setContentView(R.layout.activity_input_wifi_info);
        ButterKnife.bind(this);

        title.setText(R.string.add_connect_wifi);
        mDeviceNameEt.setOnFocusChangeListener(this);
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        // When the user picks a network, the SSID field is filled, a saved password for that SSID
        // is filled in if one exists, only the picked item is marked checked, and the list is
        // hidden.
        mWiFiSSIDListAdapter = new WiFiSSIDListAdapter(this, mWiFiList, new WiFiSSIDListAdapter.CheckedCallBack() {
            @Override
            public void checkCallBack(WiFiInfoFromDoorbell wiFiForUpDoorbell) {
                mWiFiNameEt.setText(wiFiForUpDoorbell.getSsid());
                String wiFiname = mWiFiNameEt.getText().toString();
                String wiFiPasswordFromProperty = CommentUtils.getWiFiPasswordFromProperty(AddDeviceInputWiFiInfo.this, wiFiname);
                // A missing or empty saved password leaves whatever the user already typed in the
                // password field.
                if (wiFiPasswordFromProperty != null && !wiFiPasswordFromProperty.isEmpty()) {
                    mWiFiPswEt.setText(wiFiPasswordFromProperty);
                }
                // Checks items with equals against the picked entry, so every entry equal to it is
                // marked, not just one.
                for (int i = 0; i < mWiFiList.size(); i++) {
                    if (mWiFiList.get(i).equals(wiFiForUpDoorbell)) {
                        mWiFiList.get(i).setCheck(true);
                    } else {
                        mWiFiList.get(i).setCheck(false);
                    }
                }
                mWiFiListRV.setVisibility(View.GONE);
                mWiFiSSIDListAdapter.notifyDataSetChanged();
            }
        });
        mLinearLayoutManagerForAll = new LinearLayoutManager(this);
        mWiFiListRV.setLayoutManager(mLinearLayoutManagerForAll);//这里用线性显示 类似于listview
        mWiFiListRV.setAdapter(mWiFiSSIDListAdapter);

        Intent intent = getIntent();
        // Mode and latitude/longitude are passed straight through to the device in the send
        // commands; absent extras give null values.
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        mLAT = intent.getStringExtra(DoorbellApplication.AP_LAT);
        mLNG = intent.getStringExtra(DoorbellApplication.AP_LNG);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE,0); // 0 DoorBell 1 Argus 2 Astro

        // Values 1 and 2 get camera images and the name "Battery Camera"; any other value,
        // including the default 0 when the extra is missing, takes the doorbell branch.
        if (mAddDeviceType == 1) {//Argus
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_argus);
            mDeviceNameEt.setText("Battery Camera");
        } else if (mAddDeviceType == 2) {//Astro
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def_astro);
            mDeviceNameEt.setText("Battery Camera");
        } else {//Doorbell
            mWaitImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
            mDeviceNameEt.setText("Doorbell");
        }

        //用于服务器获取设备的注册信息
        mRCode = CommentUtils.get16UUID();

        // In change-network mode the device keeps its existing name, so the name row is hidden and
        // next() skips checking it.
        if (DoorbellApplication.AP_MODE_FROM_CHANGE_WIFI.equals(mAPModeType)) {//修改Doorbell的WIFI
            mDeviceNameTV.setVisibility(View.GONE);
            mDeviceNameEt.setVisibility(View.GONE);
        }

        getWiFiListFromDoorbell();
    }

    /**
     * Runs on its own thread because socket I/O is not allowed on the main thread; only the final
     * view update is sent back with runOnUiThread.
     */
    private void getWiFiListFromDoorbell() {
        new Thread() {
            public void run() {
                // Blocks until connected or the screen is destroyed; a socket that is returned but
                // not connected is caught by the isConnected check below.
                Socket socket = getSocketInstance("192.168.42.1", 12345);
                if (null == socket) return;
                if (socket.isConnected()) {
                    OutputStream os;
                    try {
                        os = socket.getOutputStream();
                        if (null == os) return;
                        JSONObject joForS = new JSONObject();///发送给Doorbell的数据
                        // The request holds nothing but the command name.
                        joForS.put("cmd","ap-list");
                        os.write(joForS.toString().getBytes());
                        os.flush();
                        // Gives the device half a second to start its reply before reading.
                        sleep(500);

                        InputStream is = socket.getInputStream();
                        if (null != is) {
                            String receiver = "";
                            byte[] buffer = new byte[2048];
                            // A long list comes in several reads: read on until the reply is whole JSON.
                            ByteArrayOutputStream reply = new ByteArrayOutputStream();
                            // Each read is added to the buffer and the whole text is test-parsed;
                            // the loop stops at the first complete JSON object, at end of stream,
                            // or when a read waits past the 12-second socket timeout, which throws
                            // an IOException.
                            for (int len; (len = is.read(buffer)) != -1; ) {
                                reply.write(buffer, 0, len);
                                receiver = reply.toString();
                                try {
                                    new JSONObject(receiver);
                                    break;
                                } catch (JSONException partial) {
                                    // more to come
                                }
                            }

                            // If the stream ended before a complete object, this parse throws a
                            // JSONException and the list stays as it was.
                            if (!TextUtils.isEmpty(receiver)) {
                                JSONObject joForR = new JSONObject(receiver);///Doorbell返回的数据
                                Log.d(TAG,"getWiFiListFromDoorbell=" + joForR.toString());
                                if (joForR.has("content")) {
                                    JSONArray ja = joForR.getJSONArray("content");
                                    // Entries without an ssid are skipped, and rssi and the
                                    // "secuity" key are copied only when present.
                                    if (null != ja && ja.length() > 0) {
                                        int cnt = ja.length();
                                        for (int i = 0; i < cnt; i ++) {
                                            JSONObject jo = ja.getJSONObject(i);
                                            if (null != jo && jo.has("ssid")) {
                                                WiFiInfoFromDoorbell wiFi = new WiFiInfoFromDoorbell();
                                                wiFi.setSsid(jo.getString("ssid"));
                                                if (jo.has("rssi")) {
                                                    wiFi.setRssi(jo.getInt("rssi"));
                                                }

                                                if (jo.has("secuity")) {
                                                    wiFi.setSecuity(jo.getString("secuity"));
                                                }
                                                mWiFiList.add(wiFi);
                                            }
                                        }

                                        // mWiFiList was filled from this worker thread; the
                                        // adapter is told about it on the UI thread, and the
                                        // picker and its arrow are shown only when the reply had
                                        // at least one entry.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mWiFiListRV.setVisibility(View.VISIBLE);
                                                mListWiFiBtn.setVisibility(View.VISIBLE);
                                                mWiFiSSIDListAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Streams and the socket are closed only on the success path; an exception
                        // skips these lines.
                        is.close();
                        os.close();
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Sends the change-network command on a worker thread and reports the device's err_no to
     * mHandler: 0 means WHAT_SEND_DATA_SUCCESS, anything else WHAT_SEND_DATA_FAIL.
     */
    private void setDoorBellWiFi(final String wifi,final String wifiPsw) {
        new Thread() {
            public void run() {
                Socket socket = getSocketInstance("192.168.42.1", 12345);
                if (null == socket) return;
                if (socket.isConnected()) {
                    OutputStream os;
                    try {
                        os = socket.getOutputStream();
                        if (null == os) return;
                        JSONObject joForS = new JSONObject();///发送给Doorbell的数据
                        joForS.put("cmd","set-wifi");
                        joForS.put("server",DoorBellConfig.SERVER_NOT_HTTPS_ROOT);
                        // Unlike register-wifi, this command sends a fixed dev_name and identifies
                        // the device by the current serial in udid.
                        joForS.put("dev_name","1234567");
                        joForS.put("ap_ssid",wifi);
                        joForS.put("ap_pwd",wifiPsw);
                        joForS.put("app_id",DoorbellApplication.UUID_APK);
                        joForS.put("session_id", PreferencesUtils.getValue(AddDeviceInputWiFiInfo.this,"session_id",""));
                        joForS.put("lat",mLAT);
                        joForS.put("lng",mLNG);
                        joForS.put("udid",DoorbellApplication.mCurrentDeviceSN);
                        joForS.put("rcode",mRCode);
                        joForS.put("language",CommentUtils.getLanguageForAPAddDevice());
                        joForS.put("timeZone",CommentUtils.getCurrentTimeZone());
                        os.write(joForS.toString().getBytes());
                        os.flush();
                        // Waits 2 seconds for the device to process the network change before a
                        // single read of up to 1024 bytes.
                        sleep(2000);

                        InputStream is = socket.getInputStream();
                        if (null != is) {
                            String receiver = "";
                            byte[] buffer = new byte[1024];
                            // Only one read is made; a reply longer than the buffer or split
                            // across packets is not reassembled here, unlike the list fetch.
                            is.read(buffer);
                            receiver = new String(buffer);

                            if (!TextUtils.isEmpty(receiver)) {
                                JSONObject joForR = new JSONObject(receiver);///Doorbell返回的数据
                                Log.d(TAG,"joForR=" + joForR.toString());
                                boolean flag = false;//默认失败
                                // A reply without err_no counts as failure, the same as a non-zero
                                // value.
                                if (joForR.has("err_no")) {
                                    if (0 == joForR.getInt("err_no")) {//0：成功
                                        flag = true;
                                    }
                                }

                                if (flag) {
                                    mHandler.sendEmptyMessage(WHAT_SEND_DATA_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A connection drop, an interrupted sleep, or a reply that does not parse
                        // all count as a failed send.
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
     * Sends the first-time register command with the user's device name; the rest of the payload
     * matches set-wifi, except that udid is empty because the device has no serial on record yet.
     */
    private void sendDataToDoorbell(final String deviceName, final String wifi, final String wifiPsw) {
        new Thread() {
            public void run() {
                Socket socket = getSocketInstance("192.168.42.1", 12345);
                if (null == socket) return;
                if (socket.isConnected()) {
                    OutputStream os;
                    try {
                        os = socket.getOutputStream();
                        if (null == os) return;
                        JSONObject joForS = new JSONObject();///发送给Doorbell的数据
                        joForS.put("cmd","register-wifi");
                        joForS.put("dev_name",deviceName);
                        joForS.put("server",DoorBellConfig.SERVER_NOT_HTTPS_ROOT);
                        joForS.put("ap_ssid",wifi);
                        joForS.put("ap_pwd",wifiPsw);
                        joForS.put("app_id",DoorbellApplication.UUID_APK);
                        joForS.put("session_id",PreferencesUtils.getValue(AddDeviceInputWiFiInfo.this,"session_id",""));
                        joForS.put("lat",mLAT);
                        joForS.put("lng",mLNG);
                        joForS.put("rcode",mRCode);
                        // An empty udid marks this as a new registration rather than a change of
                        // network.
                        joForS.put("udid","");
                        joForS.put("language",CommentUtils.getLanguageForAPAddDevice());
                        joForS.put("timeZone",CommentUtils.getCurrentTimeZone());
                        String msg = joForS.toString();
                        //不打印密码和session_id
                        Log.i(TAG,"send data cmd=register-wifi");
                        os.write(msg.getBytes());
                        os.flush();
                        System.out.println(">>>>rCode=" + mRCode);
                        // Waits 1.5 seconds before a single read of the device's reply.
                        sleep(1500);

                        // Starts as failure so that an empty reply, or one without err_no, also
                        // reports WHAT_SEND_DATA_FAIL.
                        boolean flag = false;//默认失败
                        InputStream is = socket.getInputStream();
                        if (null != is) {
                            String receiver = "";
                            byte[] buffer = new byte[1024];
                            is.read(buffer);
                            receiver = new String(buffer);

                            if (!TextUtils.isEmpty(receiver)) {
                                Log.i(TAG,"recive data=" + receiver);
                                JSONObject joForR = new JSONObject(receiver);///Doorbell返回的数据
                                if (joForR.has("err_no")) {
                                    int error = joForR.getInt("err_no");
                                    if (0 == error) {//0：成功
                                        flag = true;
                                    }
                                }
                            }
                        }

                        if (flag) {
                            mHandler.sendEmptyMessage(WHAT_SEND_DATA_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(WHAT_SEND_DATA_FAIL);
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

    final String TAG = "AddDeviceInputWifi:";
    /**
     * Retries a connect every 500 ms after each failure. Each attempt can take up to the 6-second
     * connect timeout, and up to 10000 attempts are made. The last Socket object is returned
     * whether or not it connected, so callers must check isConnected.
     */
    public Socket getSocketInstance(String ip, int port) {
        int errCnt = 10000;
        Socket socket = null;
        // Tries only while the screen lives: once it is gone, an unreachable hotspot is no longer waited for.
        while (errCnt > 0 && !isDestroyed()) {
            try {
                SocketAddress sc_add = new InetSocketAddress(ip,port);
                socket = new Socket();
                // 6000 ms limits how long one connect attempt may block before it counts as a
                // failure.
                socket.connect(sc_add, 6000);
                // Reads block at most 12 seconds and then throw, which ends a reply loop that
                // would otherwise wait forever.
                socket.setSoTimeout(12000);
                socket.setKeepAlive(true);
                // Zero ends the loop on the first successful connect.
                errCnt = 0;
            } catch (Exception e) {
                // Any exception from connect or the socket options counts as one failed attempt.
                errCnt --;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        // A null result only happens when the loop never ran, that is when the screen was already
        // destroyed before the first attempt.
        if (null == socket) {
            Log.i(TAG,"网络链接失败");
        }

        return socket;
    }

    /**
     * Filled by the list-fetch thread and read by the adapter on the UI thread; the adapter is
     * notified only after all entries have been added.
     */
    List<WiFiInfoFromDoorbell> mWiFiList = new ArrayList<>();
    LinearLayoutManager mLinearLayoutManagerForAll;
    WiFiSSIDListAdapter mWiFiSSIDListAdapter;

    /**
     * 获取设备的注册状态和注册结果
     */
    private void getDeviceRegisterResult() {
        // The response callback maps the server's resultCode to handler messages; all view work is
        // posted to mHandler because the thread the callback runs on is not known.
        RequestManager.Companion.getInstance().getDeviceRegisterResult(this,mRCode,(requestStatus, data) -> {
            // A non-zero requestStatus is treated like "no result yet", so network errors keep the
            // poll going every 5 seconds.
            if (requestStatus == 0) {//Get status success
                try  {
                    final JSONObject val = (JSONObject) data;
                    if (val.has("resultCode")) {
                        int resultCode = val.getInt("resultCode");
                        String msg = val.getString("msg");
                        // Example: resultCode -1 shows the server's msg as a toast and queues no
                        // further poll, and the countdown keeps running on its own.
                        if (resultCode < 0) {//Request error
                            mHandler.post(()->{
                                Toast.makeText(AddDeviceInputWiFiInfo.this,msg,Toast.LENGTH_LONG).show();
                            });
                        } else if (resultCode == 0) {//
                            mHandler.sendEmptyMessage(WHAT_QUERY_WEB_SUCCESS);
                        } else if (resultCode == 99) {//Continue
                            mHandler.sendEmptyMessage(WHAT_QUERY_WEB_GO_ON);
                        } else if (resultCode == 10006 || resultCode == 10010) {//Account not exist and second LOGIN
                            sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                        } else {
                            Message message = new Message();
                            message.what = WHAT_QUERY_WEB_FAIL;
                            message.obj = resultCode;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mHandler.sendEmptyMessage(WHAT_QUERY_WEB_GO_ON);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks and the delayed poll, fail and success runnables, so none of them
        // runs against a destroyed activity; the loop in getSocketInstance also stops once
        // isDestroyed is true.
        mHandler.removeCallbacksAndMessages(null);
    }
}
