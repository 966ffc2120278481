/*
 * Runs the first add-device step: it shows a device image and, on next, starts either the
 * Bluetooth scan screen or the LED blinking screen. It forwards the mode type, device type,
 * coordinates, ChildNote and isZ20 flag. onCreate reads these from the intent. onStart asks for
 * location permissions and then fills mLAT and mLNG from GPS or, failing that, from the network
 * provider. For a ChildNote named B1, mAutoNext makes the first location result or permission
 * answer call next without a tap, and autoNext clears the flag so this happens once.
 */
package com.dravivia.garmelix.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.bean.ChildNote;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.garmelix.widget.LoadingMediaDataDialog;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceOpenNewWiFi extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.open_wifi_tip_battery_cam)
    ImageView mDeviceImg;

    private String mAPModeType;
    private int mAddDeviceType;
    /**
     * Request code for the location permission request; onRequestPermissionsResult handles only
     * results that carry it.
     */
    private static final int MY_PERMISSIONS_REQUEST = 13;

    int mCount=10;

    /**
     * Taken from the intent, or from the server list in parserJsonGetAllDevices. It stays null
     * when isZ20 is set, because the extra is then never read.
     */
    private ChildNote mChildNote;

    @OnClick(R.id.open_wifi_next)
    void next(){
        Intent intent = new Intent();
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        // mLAT and mLNG stay as empty strings until a location has been read, so tapping next
        // before that sends empty coordinates.
        intent.putExtra(DoorbellApplication.AP_LAT, mLAT);
        intent.putExtra(DoorbellApplication.AP_LNG, mLNG);
        intent.putExtra("CHILDNOTE_EXTRA", mChildNote);
        intent.putExtra("isZ20", isZ20);
        // Only a ChildNote whose bluetooth flag is 1 leads to the BLE scan screen. A null note,
        // which is always the case for Z20, leads to the LED blinking screen.
        if(mChildNote != null && mChildNote.getIsBluetooth() == 1){
            intent.setClass(AddDeviceOpenNewWiFi.this, AddDeviceBLEForScan.class);
        }else {
            intent.setClass(AddDeviceOpenNewWiFi.this, AddDeviceNewLEDBlinking.class);
        }
        startActivity(intent);
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Light status bar: dark status bar icons */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_open_new_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.dev_list_add_tips);

        Intent intent = getIntent();
        // isZ20 takes precedence: the bundled static image is shown and the ChildNote extra is
        // ignored.
        isZ20 = intent.getBooleanExtra("isZ20", false);
        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);
        if(isZ20){
            Glide.with(this).asBitmap().load(R.mipmap.z20_static_img_new)
                    .fitCenter().into(mDeviceImg);
        }else {
            mChildNote = (ChildNote) intent.getSerializableExtra("CHILDNOTE_EXTRA");
            if (mChildNote != null) {
                // Bluetooth devices show their GIF through asGif; other devices show their static
                // image as a bitmap.
                if (mChildNote.getIsBluetooth() == 1) {
                    Glide.with(this).asGif().load(mChildNote.getGifImg())
                            .fitCenter().into(mDeviceImg);
                } else {
                    Glide.with(this).asBitmap().load(mChildNote.getStaticImg())
                            .fitCenter().into(mDeviceImg);
                }
                // B1 swaps the texts and then opens the next screen on its own, once the
                // location has been read (or the permission request has been answered).
                if (mChildNote.getName().equals("B1")) {
                    title.setText(R.string.reset_device_title);
                    tips.setText(R.string.add_step1_tips_b1);
                    mAutoNext = true;
                }

            }
        }

    }



    /**
     * 获取服务端所有设备信息
     */
    private void getServiceAllDevices(){
        // Shows a loading dialog, asks the server for all devices and hands a non-null JSON result
        // to the parser. The dialog is closed after every result, even a null one or one that
        // fails the cast, because that exception is caught first.
        LoadingMediaDataDialog.showProgressDialog(this,R.string.loading);
        RequestManager.Companion.getInstance()
                .getAllDevicesFromServer(AddDeviceOpenNewWiFi.this, new RequestCallBack() {
                    @Override
                    public void onResult(int res, Object json) {
                        if(json != null){
                            try{
                                JSONObject jsonObject = (JSONObject)json;
                                parserJsonGetAllDevices(jsonObject);
                            }catch (Exception e){
                            }
                        }
                        LoadingMediaDataDialog.closeProgressDialog();
                    }
                });
    }

    /**
     * Walks content[i].child_note[k] for the first entry whose name is z20, copying its images and
     * bluetooth flag into a new ChildNote that becomes mChildNote. The return stops the walk at
     * that first match. Entries without a name are skipped, and any parse error ends the walk
     * quietly, leaving mChildNote unchanged if no match was set yet.
     */
    private void parserJsonGetAllDevices(JSONObject jsonObject){
        try{
            if(jsonObject != null && jsonObject.has("content")){
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                if(jsonArray!= null && jsonArray.length() > 0){
                    ChildNote childNote = new ChildNote();
                    for (int i=0;i<jsonArray.length();++i) {
                        JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                        if (jsonObj.has("child_note")) {
                            JSONArray childNotes = jsonObj.getJSONArray("child_note");
                            if(childNotes!= null && childNotes.length() > 0) {
                                for (int k=0;k<childNotes.length();++k) {
                                    childNote = new ChildNote();
                                    JSONObject json = (JSONObject)childNotes.get(k);
                                    if(json.has("name")) {
                                        String name = json.getString("name");
                                        // The match ignores case, so "Z20" and "z20" both match.
                                        if (name.toLowerCase().equals("z20")) {
                                            childNote.setName(name);
                                            if (json.has("menu_img")) {
                                                childNote.setMenuImg(json.getString("menu_img"));
                                            }
                                            if (json.has("static_img")) {
                                                childNote.setStaticImg(json.getString("static_img"));
                                            }
                                            if (json.has("gif_img")) {
                                                childNote.setGifImg(json.getString("gif_img"));
                                            }
                                            if (json.has("bluetooth")) {
                                                childNote.setIsBluetooth(json.getInt("bluetooth"));
                                            }

                                            mChildNote = childNote;
                                            // The image load is posted with runOnUiThread so that
                                            // it runs on the main thread, whichever thread
                                            // delivers the callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Glide.with(AddDeviceOpenNewWiFi.this).asBitmap().load(mChildNote.getStaticImg())
                                                            .fitCenter().into(mDeviceImg);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }catch (Exception e){}
    }

    /**
     * Fires next at most once: the flag is cleared before the call. Calling autoNext again on a
     * later onStart or location read does nothing.
     */
    private void autoNext() {
        if (mAutoNext) {
            mAutoNext = false;
            next();
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the permission check and the
        // location read repeat on return from the next screen. The automatic next does not repeat,
        // because mAutoNext is already false.
        start();
    }


    private void start() {
        // From API 23 on, location permissions are granted at run time. Below that the location is
        // read at once.
        if (Build.VERSION.SDK_INT >= 23) {
            /* android 6.0以上需要动态申请权限 */
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // Only the missing permissions are requested. When both are already held, the location
            // is read immediately.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                        MY_PERMISSIONS_REQUEST);
            } else {
                getLngAndLat(this);
            }
        }else{
            getLngAndLat(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission was granted. For example, [0, -1] sums to -1 and no location is read. An
        // empty result, as on a cancelled request, is forced to 1.
        int count = 0;
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (grantResults.length > 0) {
                for (int w : grantResults) {
                    count += w;
                }
            } else {
                count = 1;
            }
            if (count == 0) {
                getLngAndLat(this);
            }
            // Called whether or not the permissions were granted, so B1 moves on even after a
            // denial, carrying whatever coordinates were stored before.
            autoNext();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private String mLAT = "";
    private String mLNG= "";
    private boolean isZ20 = false;
    private boolean mAutoNext = false;

    /**
     * Every callback is empty: the listener only keeps network updates registered, and positions
     * delivered through it are not stored.
     */
    LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {

        }
    };

    /**
     * 使用GPS定位获取经度纬度
     * @param context
     */
    private void getLngAndLat(Context context) {
        // Uses the last known GPS fix when the GPS provider is enabled and has one. Otherwise it
        // hands off to the network path. If an exception is thrown, the 0.0 defaults are stored
        // instead, giving mLAT "0.0".
        double latitude = 0.0;
        double longitude = 0.0;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // 从GPS获取最新的定位信息
            boolean isOpenLocation = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            if(isOpenLocation) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {
                    latitude = location.getLatitude(); // 纬度
                    longitude = location.getLongitude(); // 经度
                } else {
                    getLngAndLatWithNetwork();
                    // The return keeps the network path's values from being overwritten with zeros
                    // here, and keeps autoNext from running a second time.
                    return;
                }
            }else{
                getLngAndLatWithNetwork();
                return;
            }
        }catch (Exception e){

        }

        // String concatenation formats each double, so 0.0 becomes "0.0".
        mLNG = ""+longitude;
        mLAT = ""+latitude;

        LogUtil.d("getLngAndLat", "mLNG="+mLNG+"_"+"mLAT="+mLAT);
        autoNext();
    }

    public void getLngAndLatWithNetwork() {
        // 从网络获取最新的定位信息
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registers locationListener for network updates every 1000 ms with a 0 m minimum
        // distance, then reads the last known network location at once. When there is none, both
        // coordinates are stored as "0.0".
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        double latitude = 0.0;
        double longitude = 0.0;
        if (location != null) {
            latitude = location.getLatitude(); // 纬度
            longitude = location.getLongitude(); // 经度
        }
        mLNG = ""+longitude;
        mLAT = ""+latitude;
        autoNext();
    }

}
