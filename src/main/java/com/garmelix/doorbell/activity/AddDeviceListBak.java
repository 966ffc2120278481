/*
 * Shows a device-type picker whose three type images and grid of child entries come from a project
 * configuration fetched from the server, and binds a shared device from a scanned QR code.
 * onCreate sets up the toolbar and grid adapter and calls fetchDeviceTypes, whose reply
 * parseDeviceConfigs turns into deviceConfigs before painting the first type as selected. Each
 * type tap repaints the three images with one selected and loads that type's child notes into the
 * grid, and a grid tap opens AddDeviceOpenNewWiFi. The scan path runs devicesAddShareByScan,
 * onActivityResult, shareDeviceByKey and postShareResult, ending in handleShareResult and a
 * ResultDialogTask dialog.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.bean.DeviceAddConfig;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ChildNoteAdapter;

import app.api.ServerApi;
import app.api.ValueListener;

import blemanager.BleManager;

import bluetooth.BluetoothAdapterHelper;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceListBak extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    ImageButton btnRight;
    @BindView(R.id.my_toolbar)
    Toolbar myToolbar;
    @BindView(R.id.device_type_layout1)
    RelativeLayout deviceTypeLayout1;
    @BindView(R.id.device_type_layout2)
    RelativeLayout deviceTypeLayout2;


    @BindView(R.id.device_rectangle_img1)
    ImageView deviceRectangleImg1;
    @BindView(R.id.device_rectangle_img2)
    ImageView deviceRectangleImg2;


    @BindView(R.id.device_type_img1)
    ImageView deviceDoorbell;
    @BindView(R.id.device_type_img2)
    ImageView deviceMonitor;
    @BindView(R.id.device_type_img3)
    ImageView deviceSportDV;
    @BindView(R.id.gridView)
    GridView gridView;

    /**
     * Replaced as a whole by parseDeviceConfigs rather than edited in place. The handlers read
     * indexes 0, 1 and 2 in fixed order, feeding the doorbell, monitor and sport image views.
     */
    private volatile List<DeviceAddConfig> deviceConfigs = new ArrayList<>();
    /**
     * Feeds the grid; setNotes swaps in the child notes of whichever type is shown as selected.
     */
    private ChildNoteAdapter adapter;
    /**
     * Set in onCreate from the launching intent and passed on unchanged to AddDeviceOpenNewWiFi.
     * getStringExtra returns null when the extra is absent, which replaces this empty default.
     */
    String shareKey = "";

    @OnClick(R.id.btn_left)
    void rightBtn() {
        finish();
    }

    /**
     * Marks the first type as selected: config 0 gets its selected image, configs 1 and 2 their
     * default images, and the grid gets config 0's child notes. Nothing happens when the network
     * is unavailable or fewer than three configs exist, so a two-entry response leaves all three
     * type taps inert.
     */
    @OnClick(R.id.device_type_layout1)
    void choochDoorBell() {

        if (!ToastUtils.isNetworkAvailable()) {
            return;
        }
        // More than two entries are needed because the runnable reads indexes 0, 1 and 2.
        if (deviceConfigs != null && deviceConfigs.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceAddConfig deviceAddConfig1 = deviceConfigs.get(0);
                    DeviceAddConfig deviceAddConfig2 = deviceConfigs.get(1);
                    DeviceAddConfig deviceAddConfig3 = deviceConfigs.get(2);


                    if (deviceAddConfig1 != null) {
                        // Doorbell and monitor images are sized to 80×107 px and the sport image
                        // to 166×120, fitted centre. The three handlers and the parse path use the
                        // same sizes, so change them together.
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig1.getSelectedImg()).fitCenter().
                                override(80, 107).into(deviceDoorbell);
                    }
                    if (deviceAddConfig2 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig2.getDefaultImg()).fitCenter().
                                override(80, 107).into(deviceMonitor);
                    }
                    if (deviceAddConfig3 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig3.getDefaultImg()).fitCenter().
                                override(166, 120).into(deviceSportDV);
                    }

                    adapter.setNotes(deviceConfigs.get(0).getChildNotes());
                }
            });


        }

    }

    /**
     * Same steps as choochDoorBell with config 1 selected: index 1 loads getSelectedImg, indexes 0
     * and 2 getDefaultImg, and the grid shows config 1's notes.
     */
    @OnClick(R.id.device_type_layout2)
    void choochMonitor() {

        if (!ToastUtils.isNetworkAvailable()) {
            return;
        }
        if (deviceConfigs != null && deviceConfigs.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceAddConfig deviceAddConfig1 = deviceConfigs.get(0);
                    DeviceAddConfig deviceAddConfig2 = deviceConfigs.get(1);
                    DeviceAddConfig deviceAddConfig3 = deviceConfigs.get(2);


                    if (deviceAddConfig1 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig1.getDefaultImg()).fitCenter().
                                override(80, 107).into(deviceDoorbell);
                    }
                    if (deviceAddConfig2 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig2.getSelectedImg()).fitCenter().
                                override(80, 107).into(deviceMonitor);
                    }
                    if (deviceAddConfig3 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig3.getDefaultImg()).fitCenter().
                                override(166, 120).into(deviceSportDV);
                    }

                    adapter.setNotes(deviceConfigs.get(1).getChildNotes());
                }
            });

        }
    }
    /**
     * Selects config 2 the same way. Its layout has a click binding but no field in the view
     * binding.
     */
    @OnClick(R.id.device_type_layout3)
    void choochSportDV(){

        if (!ToastUtils.isNetworkAvailable()) {
            return;
        }
        if (deviceConfigs != null && deviceConfigs.size() > 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceAddConfig deviceAddConfig1 = deviceConfigs.get(0);
                    DeviceAddConfig deviceAddConfig2 = deviceConfigs.get(1);
                    DeviceAddConfig deviceAddConfig3 = deviceConfigs.get(2);
                    if (deviceAddConfig1 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig1.getDefaultImg()).fitCenter().
                                override(80, 107).into(deviceDoorbell);
                    }
                    if (deviceAddConfig2 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig2.getDefaultImg()).fitCenter().
                                override(80, 107).into(deviceMonitor);
                    }
                    if (deviceAddConfig3 != null) {
                        Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig3.getSelectedImg()).fitCenter().
                                override(166, 120).into(deviceSportDV);
                    }

                    adapter.setNotes(deviceConfigs.get(2).getChildNotes());
                }
            });

        }
    }
    @OnClick(R.id.add_device_by_share)
    void devicesAddShareByScan() {
        // A toast and a permission request go out when lacksPermission returns true, and the scanner
        // starts only when it returns false. Keep this branch order in step with what that helper
        // returns.
        if (PermissionUtils.Companion.lacksPermission(this, "android.permission.CAMERA")) {
            ToastUtils.showToast(this, R.string.scan_authority, Toast.LENGTH_LONG);
            PermissionUtils.Companion.requestPermission(this, "android.permission.CAMERA");
        } else {

            // IntentIntegrator.REQUEST_CODE is the code onActivityResult checks to recognise the
            // scanner's result.
            startActivityForResult(new Intent(this, ScanQRCode.class), IntentIntegrator.REQUEST_CODE);
        }


    }
    /**
     * Sends the scanned key to the server's bind-by-QR call. The reply goes through
     * postShareResult, so it is handled on the UI thread whatever thread the listener runs on.
     */
    private void shareDeviceByKey(String key) {
        ServerApi.Companion.getInstance().bindByQrCode(this, key, new ValueListener() {
            @Override
            public void onChange(int status, @Nullable Object obj) {
                postShareResult(status, obj);
            }
        });
    }

    /**
     * Requests the project configuration and parses any non-null reply. The status is not checked.
     * A reply that is not a JSONObject, or any parse exception, is dropped silently, leaving the
     * type images and grid as they were.
     */
    private void fetchDeviceTypes() {
        ServerApi.Companion.getInstance().getProjectConfig(this, new ValueListener() {
            @Override
            public void onChange(int status, @Nullable Object obj) {

                if (obj != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) obj;
                        parseDeviceConfigs(jsonObject);
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    /**
     * Maps the bind response to a message and ends by showing a dialog, except on a relogin. A
     * non-zero status, a cast failure or a missing "resultCode" leaves net_error as the message.
     */
    private void handleShareResult(int status, Object obj) {
        // Also kept when the status is zero but resultCode is none of 0, 10006 or 10031; a
        // resultCode of 5, for example, still shows net_error.
        int messageResId = R.string.net_error;

        if (status == 0) {
            try {
                int resultCode = ((JSONObject) obj).getInt("resultCode");
                if (resultCode == 0) {
                    messageResId = R.string.share_success;

                    // The TO_UPDATE_DEVICES_LIST broadcast goes out before the dialog. Because the
                    // message is share_success, the dialog's OK button also finishes this screen.
                    Intent intent = new Intent("TO_UPDATE_DEVICES_LIST");
                    sendBroadcast(intent);
                    messageResId = R.string.share_success;
                } else if (resultCode == 10006) {
                    // Returns before showResultDialog, so a 10006 reply shows no dialog at all.
                    sendBroadcast(new Intent().setAction("TO_RELOGIN_ACTION"));
                    return;
                } else if (resultCode == 10031) {
                    // param_share_owned gives a dialog whose OK only dismisses it and keeps this
                    // screen open.
                    messageResId = R.string.param_share_owned;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The message id chosen above decides whether OK also finishes the activity.
        showResultDialog(messageResId);
    }

    /**
     * Moves the server reply onto the UI thread before handleShareResult shows dialogs or sends
     * broadcasts.
     */
    private void postShareResult(int status, Object obj) {
        AddDeviceListBak.this.runOnUiThread(() -> handleShareResult(status, obj));
    }


    /**
     * Expects {"content":[{name, selected_img, default_img, child_note:[{name, menu_img,
     * static_img, gif_img, bluetooth}]}]}. An absent key leaves its setter uncalled, and every
     * value except bluetooth is stored through toString. A missing or empty content array leaves
     * deviceConfigs unchanged.
     */
    private void parseDeviceConfigs(JSONObject content) {
        try {
            if (content != null && content.has("content")
                    && content.getJSONArray("content") != null) {
                JSONArray array = content.getJSONArray("content");
                if (array != null && array.length() > 0) {
                    List<DeviceAddConfig> configs = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element throws ClassCastException, the outer catch swallows
                        // it, and the partly built list is dropped.
                        JSONObject object = (JSONObject) array.get(i);
                        DeviceAddConfig deviceAddConfig = new DeviceAddConfig();
                        if (object.has("name")) {
                            deviceAddConfig.setName(object.get("name").toString());
                        }
                        if (object.has("selected_img")) {
                            deviceAddConfig.setSelectedImg(object.get("selected_img").toString());
                        }
                        if (object.has("default_img")) {
                            deviceAddConfig.setDefaultImg(object.get("default_img").toString());
                        }

                        // An empty child_note array skips setChildNotes, so the config keeps
                        // whatever child notes it was constructed with.
                        if (object.has("child_note")) {
                            JSONArray child_array = object.getJSONArray("child_note");
                            if (child_array != null && child_array.length() > 0) {
                                List<ChildNote> childNotes = new ArrayList<>();
                                for (int j = 0; j < child_array.length(); j++) {
                                    ChildNote childNote = new ChildNote();
                                    JSONObject child_object = (JSONObject) child_array.get(j);
                                    if (child_object.has("name")) {

                                        childNote.setName(child_object.get("name").toString());

                                    }
                                    if (child_object.has("menu_img")) {
                                        childNote.setMenuImg(child_object.get("menu_img").toString());

                                    }
                                    if (child_object.has("static_img")) {
                                        childNote.setStaticImg(child_object.get("static_img").toString());

                                    }
                                    if (child_object.has("gif_img")) {
                                        childNote.setGifImg(child_object.get("gif_img").toString());

                                    }
                                    if (child_object.has("bluetooth")) {
                                        // Read with getInt, so a non-numeric value throws
                                        // JSONException and the outer catch drops the whole parse.
                                        // onNoteClick treats 1 as a Bluetooth device.
                                        childNote.setIsBluetooth(child_object.getInt("bluetooth"));

                                    }
                                    childNotes.add(childNote);
                                }
                                deviceAddConfig.setChildNotes(childNotes);
                            }

                        }
                        configs.add(deviceAddConfig);
                    }
                    // Assigned only after every entry has parsed, so the handlers never see a
                    // partly filled list.
                    deviceConfigs = configs;

                    // With fewer than three entries the list is still stored, but nothing is
                    // repainted and the type taps stay inert. This runnable reads indexes 0 to 2
                    // without null checks.
                    if (deviceConfigs != null && deviceConfigs.size() > 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceAddConfig deviceAddConfig1 = deviceConfigs.get(0);
                                DeviceAddConfig deviceAddConfig2 = deviceConfigs.get(1);
                                DeviceAddConfig deviceAddConfig3 = deviceConfigs.get(2);



                                Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig1.getSelectedImg()).fitCenter().
                                        override(80, 107).into(deviceDoorbell);
                                Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig2.getDefaultImg()).fitCenter().
                                        override(80, 107).into(deviceMonitor);
                                Glide.with(AddDeviceListBak.this).load(
                                        deviceAddConfig3.getDefaultImg()).fitCenter().
                                        override(166, 120).into(deviceSportDV);


                                // Starts with the first type selected, painted the same way
                                // choochDoorBell paints it.
                                adapter.setNotes(deviceConfigs.get(0).getChildNotes());
                            }
                        });

                    }

                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the scan started in devicesAddShareByScan is handled here; other request codes get
        // just the superclass call.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            String scanText = "";
            // A null result intent ends handling with no toast.
            if (intent != null) {
                // Text under photoExtraKey is used directly. Otherwise the intent is parsed as a
                // ZXing result, and a parse failure leaves scanText empty.
                if (intent.hasExtra(ScanQRCode.photoExtraKey)) {
                    scanText = intent.getStringExtra(ScanQRCode.photoExtraKey);
                } else {
                    try {
                        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                                resultCode, intent);
                        if (result != null) {
                            // getContents can return null, and the TextUtils.isEmpty check below
                            // covers both null and empty.
                            scanText = result.getContents();
                        }
                    } catch (Exception e) {

                    }
                }

                if (TextUtils.isEmpty(scanText)) {
                    ToastUtils.showToast(this, R.string.error, Toast.LENGTH_LONG);
                } else {
                    DebugLog.logInfo(">>>:TAG_BASEACTIVITY:", "扫描成功,str=" + scanText);
                    try {
                        // Expects a JSON object such as {"qrkey":"..."}. Text that is not JSON
                        // shows the invalid QR toast; a missing key is ignored, with no toast.
                        JSONObject obj = new JSONObject(scanText);
                        if (obj.has("qrkey")) {
                            String key = obj.getString("qrkey");
                            // Keys must be 1 to 64 characters long: a 64-character key goes on to
                            // the server, while a 65-character key shows the invalid-QR toast and
                            // stops here.
                            if (TextUtils.isEmpty(key) || key.length() > 64) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(AddDeviceListBak.this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);

                                    }
                                });
                                return;
                            }
                            shareDeviceByKey(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(this, R.string.scan_invalid_qr, Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the light status bar flag, which draws the status-bar icons in a dark colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_new_list);
        ButterKnife.bind(this);
        title.setText(R.string.add_device_type);
        btnRight.setVisibility(View.GONE);
        btnLeft.setImageDrawable(getDrawable(R.mipmap.add_device_close));
        btnLeft.setImageDrawable(getDrawable(R.mipmap.add_device_close));
        // Shrinks the close button to a 32 dp square with a 15 dp left margin. The cast requires
        // btn_left's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        params.height = ScreenUtils.dpToPx(this, 32.0F);
        params.width = ScreenUtils.dpToPx(this, 32.0F);
        params.leftMargin = ScreenUtils.dpToPx(this, 15.0F);
        btnLeft.setLayoutParams(params);

        shareKey = getIntent().getStringExtra(DoorbellApplication.shareKeyExtra);
        fetchDeviceTypes();
        adapter = new ChildNoteAdapter(this, new ArrayList<>(), new ChildNoteAdapter.ChildNoteListener() {
            @Override
            public void onNoteClick(ChildNote note) {
                // A note with bluetooth 1 needs the adapter on. If it is off, the tap only asks to
                // enable it and the user must tap again. If it is on, the BLE scan is stopped
                // before AddDeviceOpenNewWiFi opens. Any other value opens that screen directly.
                if(note.getIsBluetooth()==1){
                    if(!BluetoothAdapterHelper.getInstance().isEnabled()){
                        BluetoothAdapterHelper.getInstance().enable();
                    }else {

                        BleManager.getInstance(getApplicationContext()).stopScan();
                        Intent intent = new Intent(AddDeviceListBak.this, AddDeviceOpenNewWiFi.class);
                        intent.putExtra(DoorbellApplication.shareKeyExtra, shareKey);
                        // Both branches put the same three extras, so keep them in step when
                        // changing either.
                        intent.putExtra(DoorbellApplication.addDeviceType, DoorbellApplication.addDeviceV7Action);
                        intent.putExtra("CHILDNOTE_EXTRA", note);

                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(AddDeviceListBak.this, AddDeviceOpenNewWiFi.class);
                    intent.putExtra(DoorbellApplication.shareKeyExtra, shareKey);
                    intent.putExtra(DoorbellApplication.addDeviceType, DoorbellApplication.addDeviceV7Action);
                    intent.putExtra("CHILDNOTE_EXTRA", note);

                    startActivity(intent);
                }
            }
        });
        gridView.setAdapter(adapter);
    }


    /**
     * Posts the dialog task instead of showing the dialog directly, so callers on any thread can
     * use it; ResultDialogTask builds the dialog once the UI thread runs it.
     */
    private void showResultDialog(int messageResId) {
        runOnUiThread(new ResultDialogTask(this, messageResId));
    }
}
