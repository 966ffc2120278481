/*
 * Shows the first step of adding a device, picking which hint views to show from the device type
 * in the launching intent, and keeps a last-known location to pass on. On API 23 and up, onStart
 * checks location permissions and either asks for them under request code 0x0D or goes straight to
 * locateByGps; the permission callback calls locateByGps again only when every permission was
 * granted. locateByGps reads the GPS provider's cached fix and otherwise falls back to
 * requestNetworkLocation, and both write the latitude and longitude strings. The Next button
 * forwards the device id, type and these strings to AddDeviceLEDBlinking.
 */
package com.garmelix.doorbell.activity;

import app.util.BaseActivity;
import app.util.DebugLog;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceOpenWiFi extends BaseActivity {
    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.tips)
    TextView tips;

    @BindView(R.id.open_wifi_next)
    Button mNext;

    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;

    @BindView(R.id.open_wifi_tip_battery_cam_views)
    RelativeLayout mBatteryCamViews;

    @BindView(R.id.open_wifi_tip_battery_cam_views_2)
    RelativeLayout mBatteryCamViews2;

    @BindView(R.id.open_wifi_tip_battery_cam_views_3)
    RelativeLayout mBatteryCamViews3;

    /**
     * Read from the launching intent and passed unchanged to the next screen; null if the extra is
     * absent.
     */
    private String deviceId;

    /**
     * Picks the hint layout in onCreate: 0 shows the plain device image, 1 and 2 show the first
     * and second battery-camera views, and any other value shows the third view with the blinking
     * red dot; 0 when the extra is missing.
     */
    private int deviceType;

    int maxRetries = 10;

    /**
     * Built only in the last branch of onCreate, so it stays null for device types 0 to 2.
     */
    ObjectAnimator blinkAnimator;

    @BindView(R.id.red_dot)
    TextView mRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_open_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.dev_list_add_tips);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra(DoorbellApplication.deviceIdExtra);
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceType, 0);
        if (deviceType == 0){
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.GONE);
            mDeviceImg.setVisibility(View.VISIBLE);
        }else if (deviceType == 1){
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.VISIBLE);
            mBatteryCamViews2.setVisibility(View.GONE);
            tips.setText(R.string.dev_list_add_battery_tips);
        }else if (deviceType == 2){
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.VISIBLE);
            tips.setText(R.string.add_step1_tips);
        } else {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews3.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            tips.setText(R.string.add_step1_tips);
            // startBlinkAnimation must run first because it is what assigns blinkAnimator; calling
            // start() before it would throw NullPointerException.
            startBlinkAnimation();
            blinkAnimator.start();
        }
        // Runs for every type, but the image is visible only for type 0.
        mDeviceImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
        mNext.setEnabled(true);
    }

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }

    @OnClick(R.id.open_wifi_next)
    void next(){
        // The coordinates go as strings: empty if no lookup has finished yet (permissions pending
        // or refused), and "0.0" when a provider had no cached fix.
        Intent intent = new Intent();
        intent.setClass(AddDeviceOpenWiFi.this, AddDeviceLEDBlinking.class);
        intent.putExtra(DoorbellApplication.deviceIdExtra, deviceId);
        intent.putExtra(DoorbellApplication.addDeviceType, deviceType);
        intent.putExtra(DoorbellApplication.apLatitude, latitude);
        intent.putExtra(DoorbellApplication.apLongitude, longitude);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Needed because the animator is null for device types 0 to 2.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // onStart locates again, and registers the network listener again where it is needed.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onStop();
    }

    /**
     * Hold the decimal text of a double, e.g. 37.5 becomes "37.5"; empty until a lookup runs.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Reads only the cached GPS fix and does not wait for a fresh one. If GPS is disabled or has
     * no fix, it hands off to requestNetworkLocation and returns early, so its own 0.0 defaults do
     * not overwrite what that method stored. Callers reach it only once permission is granted or
     * on pre-23 devices, hence the lint suppression.
     */
    @SuppressLint("MissingPermission")
    private void locateByGps(Context mContext) {
        double lat = 0.0D;
        double lng = 0.0D;

        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }else{
                    requestNetworkLocation();
                    return;
                }
            }else{
                requestNetworkLocation();
                return;
            }
        } catch (Exception e) {

        }
        // Reached on a GPS fix or after an exception; in the exception case both strings become
        // "0.0".
        latitude = ""+lat;
        longitude = ""+lng;
        DebugLog.logDebug("getLngAndLat", "mLNG=" + longitude + "_mLAT=" + latitude);
    }

    /**
     * Fades the dot from opaque to transparent and back over 1200 ms, without end. Reverse mode
     * replays the same 1 to 0 to 1 curve, so the blink looks the same in both directions.
     */
    private void startBlinkAnimation() {
        blinkAnimator = ObjectAnimator.ofFloat(mRedDot, "alpha", 1f, 0f, 1f);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 무한 반복
        blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE); // 왕복 반복

        blinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        blinkAnimator.setDuration(1200);
    }


    /**
     * Builds the list of coarse and fine location permissions not yet granted. If none are missing
     * it locates at once; otherwise the request is answered in onRequestPermissionsResult under
     * the same 0x0D code.
     */
    private void checkLocationPermissions() {
        List<String> mPermissionList;
        String[] permissionStr;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (mPermissionList.size() == 0) {
                locateByGps(AddDeviceOpenWiFi.this);
            }else{
                permissionStr = new String[mPermissionList.size()];
                for (int i = 0; i < mPermissionList.size(); i++) {
                    permissionStr[i] = mPermissionList.get(i);
                }
                ActivityCompat.requestPermissions(AddDeviceOpenWiFi.this, permissionStr, 0x0D);
            }
        }else{
            locateByGps(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0x0D) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
            // permission was granted; e.g. [0, -1] sums to -1 and no lookup runs. An empty result,
            // as from an interrupted request, is forced to 1 so it counts as refused.
            int sum = 0;
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    sum += i;
                }
            } else {
                sum = 1;
            }
            if (sum == 0) {
                locateByGps(AddDeviceOpenWiFi.this);
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Runs each time the screen becomes visible, so the location is looked up again after every
     * return from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermissions();
        }else{
            locateByGps(this);
        }
    }

    /**
     * requestNetworkLocation registers it for network updates. Its callbacks are empty, so updates
     * do not change latitude or longitude; only the cached fix read right after registration is
     * used.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Asks for network updates every 1000 ms with no minimum distance, then reads the network
     * provider's cached fix; with none, both strings become "0.0".
     */
    @SuppressLint("MissingPermission")
    public void requestNetworkLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        double lat = 0.0D;
        double lng = 0.0D;
        if (location != null){
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        latitude = ""+lat;
        longitude = ""+lng;
    }
}
