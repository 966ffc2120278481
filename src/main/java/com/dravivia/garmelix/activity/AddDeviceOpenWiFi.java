/*
 * Shows one step of the add-device flow. onCreate picks which tip views to show from the integer
 * device-type extra, and for types past 2 it pulses a red dot with a looping alpha animation. Each
 * onStart asks for coarse and fine location permission if needed, then reads a last known position
 * into mLAT and mLNG, trying GPS first and the network provider second; onStop removes the network
 * listener. The Next button forwards the AP-mode string, the device type and those two coordinate
 * strings to AddDeviceLEDBlinking, so the coordinates are still "" if no location read has run
 * yet.
 */
package com.dravivia.garmelix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.LogUtil;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class AddDeviceOpenWiFi extends BaseActivity {


    @BindView(R.id.open_wifi_next)
    Button mNext;
    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;
    @BindView(R.id.red_dot)
    TextView mRedDot;
    @BindView(R.id.open_wifi_tip_battery_cam_views)
    RelativeLayout mBatteryCamViews;
    @BindView(R.id.open_wifi_tip_battery_cam_views_2)
    RelativeLayout mBatteryCamViews2;
    @BindView(R.id.open_wifi_tip_battery_cam_views_3)
    RelativeLayout mBatteryCamViews3;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.title)
    TextView title;
    ObjectAnimator objectAnimator;
    int mCount = 10;
    /**
     * Passed unchanged from the incoming intent to the next screen; it is null when the extra is
     * absent.
     */
    private String mAPModeType;
    /**
     * Selects the branch in onCreate: 0 (also the default when the extra is missing), 1, 2, or any
     * other value.
     */
    private int mAddDeviceType;

    @OnClick(R.id.open_wifi_next)
    void next() {
        // Coordinates travel as strings: "0.0" when a read found no fix, "" when no read has
        // finished.
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceLEDBlinking.class);
        intent.putExtra(DoorbellApplication.AP_MODE_FROM_TYPE, mAPModeType);
        intent.putExtra(DoorbellApplication.ADD_DEVICE_TYPE, mAddDeviceType);
        intent.putExtra(DoorbellApplication.AP_LAT, mLAT);
        intent.putExtra(DoorbellApplication.AP_LNG, mLNG);
        startActivity(intent);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_open_wifi);
        ButterKnife.bind(this);
        title.setText(R.string.dev_list_add_tips);
        Intent intent = getIntent();
        mAPModeType = intent.getStringExtra(DoorbellApplication.AP_MODE_FROM_TYPE);

        mAddDeviceType = intent.getIntExtra(DoorbellApplication.ADD_DEVICE_TYPE, 0);
        if (mAddDeviceType == 0) {
            mBatteryCamViews.setVisibility(View.GONE);
            mBatteryCamViews2.setVisibility(View.GONE);
            mDeviceImg.setVisibility(View.VISIBLE);
        } else if (mAddDeviceType == 1) {
            mDeviceImg.setVisibility(View.GONE);
            mBatteryCamViews.setVisibility(View.VISIBLE);
            mBatteryCamViews2.setVisibility(View.GONE);
            tips.setText(R.string.dev_list_add_battery_tips);
        } else if (mAddDeviceType == 2) {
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
            initAnswerAnimator();
            objectAnimator.start();
        }
        // Set for every type, though only type 0 leaves this image visible.
        mDeviceImg.setImageResource(R.mipmap.add_device_open_wifi_tip_def);
        mNext.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // The animation repeats without end, so it must be cancelled here; for types 0 to 2 it was
        // never created.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Unregisters the listener that getLngAndLatWithNetwork may have added; onStart registers
        // again through start(), so updates run only while the screen is visible.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        start();
    }

    private void start() {
        // Runtime permission checks exist only from API 23; below that the install-time grant
        // applies and location is read directly.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> noAuthStrs = new ArrayList<>();
            if (checkSelfPermission(ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                noAuthStrs.add(ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                noAuthStrs.add(ACCESS_FINE_LOCATION);
            }
            // An empty list means both location permissions are already held.
            if (noAuthStrs.size() == 0) {
                // Permission has already been granted
                getLngAndLat(this);
            } else {

                // Copies the list into the array form requestPermissions takes; the answer arrives
                // in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST.
                String[] pers = new String[noAuthStrs.size()];
                for (int i = 0; i < noAuthStrs.size(); i++) {
                    pers[i] = noAuthStrs.get(i);
                }
                ActivityCompat.requestPermissions(this, pers, MY_PERMISSIONS_REQUEST);
            }
        } else {
            getLngAndLat(this);
        }
    }


    /**
     * Lets onRequestPermissionsResult tell this request apart from others, which it passes on to
     * super.
     */
    private static final int MY_PERMISSIONS_REQUEST = 13;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // The sum is 0 only when every permission was granted
            int gantStr = 0;
            // An empty result array, which Android delivers when the request is interrupted, is
            // forced to 1 so no location read follows; results {0, -1} sum to -1 and also skip it.
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    gantStr += i;
                }
            } else {
                gantStr = 1;
            }
            if (gantStr == 0) {
                getLngAndLat(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stay "" until a read finishes; a read that finds no fix stores "0.0" in both.
     */
    private String mLAT = "";
    private String mLNG = "";

    /**
     * Uses GPS's last known fix when GPS is enabled and has one; otherwise it hands off to
     * getLngAndLatWithNetwork and returns. An exception is caught and the method goes on to store
     * whatever values were reached, 0.0 if none.
     */
    private void getLngAndLat(Context context) {
        double latitude = 0.0;
        double longitude = 0.0;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  //GPS定位提供方式
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    getLngAndLatWithNetwork();
                    return;
                }
            } else {
                getLngAndLatWithNetwork();
                return;
            }
        } catch (Exception ex) {

        }
        // String concatenation gives text such as "12.5", or "0.0" when nothing was read.
        mLNG = "" + longitude;
        mLAT = "" + latitude;
        LogUtil.d("getLngAndLat", "mLNG=" + mLNG + "_mLAT=" + mLAT);
    }

    @SuppressLint("MissingPermission")
    public void getLngAndLatWithNetwork() {

        double latitude = 0.0;
        double longitude = 0.0;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registers locationListener for network updates at most every 1000 ms with no minimum
        // distance, and onStop removes it. The listener's callbacks do nothing, so the stored
        // values come only from the last known network fix read just below.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        mLNG = "" + longitude;
        mLAT = "" + latitude;

    }

    /**
     * Kept as a field so that onStop can pass the same instance to removeUpdates.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };

    private void initAnswerAnimator() {
        // Fades the dot from opaque to clear and back in each 1200 ms cycle; REVERSE plays
        // alternate cycles backwards, which looks the same because the keyframes are symmetric.
        objectAnimator = ObjectAnimator.ofFloat(mRedDot, "alpha", 1, 0, 1);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {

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
        objectAnimator.setDuration(1200);
    }


}
