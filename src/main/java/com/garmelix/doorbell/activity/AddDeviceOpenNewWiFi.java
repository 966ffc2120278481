/*
 * First step of adding a device: it shows a device picture and tips, collects a location as
 * latitude and longitude strings, and on "next" forwards the add-device extras. Every onStart
 * calls requestLocationPermissions, which either reads the location at once or asks for permission
 * with request code 13 and reads it in onRequestPermissionsResult. The location comes from the
 * last GPS fix, or else from the network provider, which also registers locationListener until
 * onDestroy. For a B1 note, autoNext makes the first location read, or the permission answer, call
 * next once by itself.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门铃开启wifi界面
 */
public class AddDeviceOpenNewWiFi extends BaseActivity {

    private String deviceType;


    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.open_wifi_tip_battery_cam)
    ImageView mDeviceImg;
    @BindView(R.id.tips)
    TextView tips;

    private int deviceIndex;
    private ChildNote childNote;

    int retryCount = 10;

    /**
     * Both start empty and are sent as they stand, so tapping next before any location read
     * forwards empty strings.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * When set from the intent, the ChildNote extra is never read, so childNote stays null and
     * next goes to the LED screen.
     */
    private boolean isZ20Device = false;
    // Set for B1, which opens the next screen on its own once the location has been read.
    private boolean autoNext = false;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.open_wifi_next)
    void next() {
        Intent intent = new Intent();

        intent.putExtra(DoorbellApplication.deviceTypeExtra, deviceType);
        intent.putExtra(DoorbellApplication.addDeviceType, deviceIndex);
        intent.putExtra(DoorbellApplication.apLatitude, latitude);
        intent.putExtra(DoorbellApplication.apLongitude, longitude);

        intent.putExtra("CHILDNOTE_EXTRA", childNote);
        intent.putExtra("isZ20", isZ20Device);

        // A note flagged as Bluetooth goes to AddDeviceBLEForScan; a null note, as for Z20, or any
        // other flag goes to AddDeviceNewLEDBlinking.
        if (childNote != null && childNote.getIsBluetooth() == 1){
            intent.setClass(this, AddDeviceBLEForScan.class);
        } else{
            intent.setClass(this, AddDeviceNewLEDBlinking.class);
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Light status bar with dark icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_open_new_wifi);

        ButterKnife.bind(this);

        title.setText(R.string.dev_list_add_tips);

        Intent intent = getIntent();
        isZ20Device = intent.getBooleanExtra("isZ20", false);
        deviceIndex = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        deviceType = intent.getStringExtra(DoorbellApplication.deviceTypeExtra);

        if (isZ20Device) {
            Glide.with(AddDeviceOpenNewWiFi.this).asBitmap().load(R.mipmap.z20_static_img_new).fitCenter().into(mDeviceImg);
        } else {
            childNote = (ChildNote) getIntent().getSerializableExtra("CHILDNOTE_EXTRA");
            if (childNote != null) {
                // Bluetooth devices show their GIF and others show their static image.
                if (childNote.getIsBluetooth() == 1) {
                    Glide.with(AddDeviceOpenNewWiFi.this).asGif().load(childNote.getGifImg()).fitCenter().into(mDeviceImg);
                } else{
                    Glide.with(AddDeviceOpenNewWiFi.this).asBitmap().load(childNote.getStaticImg()).fitCenter().into(mDeviceImg);
                }
                // Only the note named "B1" changes the title and tips and turns on the automatic
                // advance.
                if (childNote.getName().equals("B1")){
                    title.setText(R.string.reset_device_title);
                    tips.setText(R.string.add_step1_tips_b1);
                    autoNext = true;
                }
            }
        }
    }

    private void nextIfAuto() {
        // The flag is cleared before next runs, so a later location read, such as the one in
        // onStart after returning from the next screen, does not open it again.
        if (autoNext) {
            autoNext = false;
            next();
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Every callback is empty: the listener exists only so network updates can be requested, and
     * the coordinates are always taken from getLastKnownLocation.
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

        //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {

        }
    };

    @SuppressLint("MissingPermission")
    private void fetchGpsLocation(Context context) {
        // Stay 0 if an exception is thrown below, which leads to the strings "0.0".
        double mLat = 0;
        double mLon = 0;

        try {
            LocationManager mLocManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // 获取最后的GPS定位信息，如果是第一次打开，一般会拿不到定位信息，一般可以请求监听，在有效的时间范围可以获取定位信息

                Location location = mLocManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    mLat = location.getLatitude();
                    mLon = location.getLongitude();
                } else {
                    // The network fallback sets both strings and calls nextIfAuto itself, so this
                    // method returns early to avoid doing either twice.
                    fetchNetworkLocation();
                    return;
                }
            } else {
                fetchNetworkLocation();
                return;
            }

        } catch (Exception e) {
        }
        // String concatenation of a double, for example 12.5 becomes "12.5" and 0 becomes "0.0".
        longitude = "" + mLon;
        latitude = "" + mLat;

        DebugLog.logDebug("getLngAndLat", "mLNG=" + longitude + "_" + "mLAT=" + latitude);
        nextIfAuto();
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermissions() {
//        获取wifi需要定位权限（获取经纬度）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply only from Android M; below that, permissions are
            // granted at install and the location is read directly.
            List<String> permissions = new ArrayList<String>();
            // 需要请求的权限
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // Both permissions are already held, so the location is read at once without a dialog.
            if (permissions.size() == 0) {
                fetchGpsLocation(this);
            } else {
                String[] requestPermissions = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    requestPermissions[i] = permissions.get(i);
                }
                // Request code 13 is the value onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, requestPermissions, 13);
            }
        } else {
            fetchGpsLocation(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 13) {
            // An empty result array, which Android gives for a cancelled request, counts as not
            // granted; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int i : grantResults) {
                granted = granted && (i == PackageManager.PERMISSION_GRANTED);
            }
            if (granted) {
                fetchGpsLocation(this);
            }
            // After a granted read, fetchGpsLocation has already used the flag, so this does
            // nothing; after a denial it still advances a B1 setup with whatever strings are
            // stored.
            nextIfAuto();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //  Get longitude and latitude example
    @SuppressLint("MissingPermission")
    public void fetchNetworkLocation() {
        double lat = 0.0;
        double lng = 0.0;
        LocationManager locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 获得用户最近一次的位置 (last know location)
        locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, (float) 0.0, locationListener);
        Location loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
        longitude = "" + lng;
        latitude = "" + lat;
        nextIfAuto();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the next screen, so the coordinates are
        // read again each time.
        requestLocationPermissions();
    }
}
