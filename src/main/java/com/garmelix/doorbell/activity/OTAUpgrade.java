/*
 * Runs a device firmware upgrade screen. onCreate reads the versions, download URL and device from
 * the intent, then either sends a download command to the device or, when the device is already
 * upgrading, only starts polling. A Handler runs two polls: message 16 asks the device for its OTA
 * state every 5 s, and message 17 asks the server whether an upgrade is still pending.
 * UpgradeReceiver turns start, progress and device-state broadcasts into the download, unzip and
 * install rows of the UI. showUpgradeComplete and showUpgradeFailed both remove pending 16 and 17
 * messages. The shared fields upgradeStep, upgradeFinished and upgradeAborted keep late or
 * out-of-order broadcasts and replies from moving the screen backwards.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.BaseActivity;
import app.util.PreferenceUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OTAUpgrade extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView mTitle;

    @BindView(R.id.new_version_info)
    TextView mNewVersionInfo;

    @BindView(R.id.btn_right)
    ImageButton mRight;

    @BindView(R.id.ota_upgrade_result_img)
    ImageView mImgResult;
    @BindView(R.id.ota_upgrade_btn)
    Button mBtn;

    @BindView(R.id.ota_upgrade_status_top)
    TextView mStatusTop;
    @BindView(R.id.ota_upgrade_status_tips)
    TextView mRelaDownload;
    @BindView(R.id.ota_upgrade_download_pro)
    ProgressBar mProgressBarDownload;
    @BindView(R.id.ota_upgrade_download_result)
    ImageView mImgDownloadResult;
    @BindView(R.id.ota_upgrade_download_tv)
    TextView mTVDownload;

    @BindView(R.id.ota_upgrade_status_unzip)
    RelativeLayout mRelaUnzip;
    @BindView(R.id.ota_upgrade_unzip_pro)
    ProgressBar mProgressBarUnzip;
    @BindView(R.id.ota_upgrade_unzip_result)
    ImageView mImgUnzipResult;
    @BindView(R.id.ota_upgrade_unzip_tv)
    TextView mTVUnzip;

    @BindView(R.id.ota_upgrade_status_update)
    RelativeLayout mRelaUpdate;
    @BindView(R.id.ota_upgrade_update_pro)
    ProgressBar mProgressBarUpdate;
    @BindView(R.id.ota_upgrade_update_result)
    ImageView mImgUpdateResult;
    @BindView(R.id.ota_upgrade_update_tv)
    TextView mTVUpdate;

    @BindView(R.id.doorbell_big)
    ImageView mDeviceBig;

    @BindView(R.id.ota_upgrade_complete_views)
    RelativeLayout mUpgradeCompleteViews;
    @BindView(R.id.ota_upgrade_step_views)
    RelativeLayout mUpgradeStepViews;

    /**
     * The four values below are set only in onCreate from intent extras; startUpgrade and the
     * device-state handler refuse to send a command if any of the strings is empty.
     */
    String mcuVersion;
    String firmwareVersion;
    String downloadUrl;
    Device device;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    // Queries the device, then reposts itself every 5 s until some path removes
                    // message 16.
                    DeviceCommands.sendOtaState(device.getSn());
                    handler.sendEmptyMessageDelayed(16, 5000);
                    break;
                case 17:
                    // Makes one server check; the next one is posted only from handleResponse.
                    ServerApi.Companion.getInstance().checkUpgrade(OTAUpgrade.this, device.getSn(), (resultCode, object) -> handleResponse(resultCode, object));
                    break;
                default:
                    break;
            }
        }

        // Only a reply with resultCode 0 counts. If its content still holds firmware_ver, the
        // upgrade is pending and another check is posted 10 s later. A reply with no content, or
        // content without firmware_ver, means done: {"resultCode":0,"content":{}} completes. A
        // non-zero resultCode or a JSONException posts nothing, so the server poll stops.
        private void handleResponse(int resultCode, Object object) {
            JSONObject json = null;
            try {
                json = new JSONObject(object.toString());

                // Checked after parsing, so once the upgrade has failed a late reply neither
                // reschedules the check nor marks success.
                if (upgradeAborted) {
                    return;
                }
                if (json.has("resultCode") && json.getInt("resultCode") == 0) {
                    if (json.has("content")) {
                        json = json.getJSONObject("content");
                        if (json.has("firmware_ver")) {
                            handler.sendEmptyMessageDelayed(17, 10000);
                        } else {
                            completeUpgradeOnUiThread();
                        }
                    } else {
                        completeUpgradeOnUiThread();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    UpgradeReceiver upgradeReceiver = new UpgradeReceiver();
    /**
     * Highest state reported so far; a progress broadcast with a lower state is ignored.
     */
    int upgradeStep = 0;
    /**
     * Set when state 19 shows the low-power dialog; later start broadcasts and repeated 19s are
     * then ignored.
     */
    boolean powerAlertShown = false;
    /**
     * Set once any state above 5 other than 19 arrives; from then on downloadProgress is pinned to
     * 100.
     */
    boolean reachedFinalStep = false;
    /**
     * Largest progress reported; it only rises until showDownloading resets it to 0.
     */
    int downloadProgress = 0;
    boolean upgradeFinished = false;
    /**
     * Set by showUpgradeFailed and never cleared here; it blocks server replies and device-state
     * handling.
     */
    boolean upgradeAborted = false;

    /**
     * Handles start, progress and device-state broadcasts. Only broadcasts whose udid matches this
     * device's serial are acted on, but for an error without udid. A progress broadcast without udid
     * (an ota-state that carries no progress) names no device, and is otherwise dropped.
     */
    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.upgradeStartAction.equals(intent.getAction())) {
                if (powerAlertShown) {
                    return;
                }
                String uid = intent.getStringExtra("udid");
                // An empty udid is ignored; any other value must equal this device's serial.
                if ("".equals(uid)) {
                    return;
                } else {
                    if (!uid.equals(device.getSn())){
                        return;
                    }
                }

                // Flags the device as upgrading (value 1) on the server, then switches the UI to
                // the download row.
                ServerApi.Companion.getInstance().otaFlagUpgrading(OTAUpgrade.this, device, 1, (resultCode, result) -> onDeviceRequestDone(resultCode, result));
                showDownloading();
            } else if (DoorbellApplication.upgradeProgressAction.equals(intent.getAction())) {
                // A negative err_no fails the upgrade unless its udid names another device (an
                // ota-state without content carries none). The exception is after success, when
                // the error is ignored.
                if (intent.getIntExtra("err_no", -1) < 0 && !upgradeFinished && (intent.getStringExtra("udid") == null || device.getSn().equals(intent.getStringExtra("udid")))) {
                    showUpgradeFailed();
                    return;
                }
                String uid = intent.getStringExtra("udid");
                if (TextUtils.isEmpty(uid)) {
                    return;
                } else {
                    if (!uid.equals(device.getSn())){
                        return;
                    }
                }

                // Missing extras default to state 3 (downloading) and progress 0, so a bare
                // progress broadcast shows the download text.
                int state = intent.getIntExtra("state", 3);
                int progress = intent.getIntExtra("progress", 0);
                if (progress > downloadProgress) {
                    downloadProgress = progress;
                }
                // Example: after state 12 (installing), a late state 8 is dropped, so the UI never
                // steps back to unzipping. A state 19 arriving after 12 is dropped the same way.
                if (state < upgradeStep) {
                    return;
                }
                upgradeStep = state;
                if (state > 5 && state != 19) {
                    reachedFinalStep = true;
                }
                if (reachedFinalStep) {
                    downloadProgress = 100;
                }
                switch (state) {
                    case 19:
                        if (powerAlertShown) {
                            return;
                        }
                        powerAlertShown = true;
                        // Clears the upgrading flag (value 0). The dialog ignores outside taps, so
                        // the only way out is OK, which closes the screen.
                        ServerApi.Companion.getInstance().otaFlagUpgrading(OTAUpgrade.this, device, 0, (resultCode, result) -> onPowerCheckDone(resultCode, result));
                        final AlertDialog dialog = new AlertDialog.Builder(OTAUpgrade.this).create();
                        dialog.setMessage(OTAUpgrade.this.getResources().getString(R.string.ota_low_power));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                        OTAUpgrade.this.finish();
                                    }
                                });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // Tells other parts of the app that this device's upgrade stopped.
                        sendBroadcast(new Intent("ACTION_DEVICE_UPDATE_ERROR"));
                        break;

                    case 5: {
                        mTVDownload.setText(OTAUpgrade.this.getResources().getString(R.string.ota_downlaod_failed));

                        showUpgradeFailed();
                        break;
                    }
                    case 3: {
                        // Shows the largest progress seen, so reports of 40 then 35 keep showing
                        // 40%.
                        mTVDownload.setText(OTAUpgrade.this.getResources().getString(R.string.firmware_downloading) + downloadProgress + "%");
                        break;
                    }

                    case 8: {//解压开始
                        showDownloadDone();
                        mRelaUnzip.setVisibility(View.VISIBLE);
                        mTVUnzip.setText(R.string.uncompression);
                        break;
                    }
                    case 10: {//解压失败
                        showDownloadDone();
                        mTVUnzip.setText(R.string.uncompression_failed);
                        mImgUnzipResult.setImageResource(R.mipmap.upgrade_err);

                        showUpgradeFailed();
                        break;
                    }
                    // Marks download and unzip done before failing, so the rows show how far the
                    // upgrade got.
                    case 11: {
                        showDownloadDone();
                        showUnzipDone();

                        showUpgradeFailed();
                        break;
                    }
                    // States 12 and 13 show the same installing text.
                    case 12: {
                        showDownloadDone();
                        showUnzipDone();
                        mRelaUpdate.setVisibility(View.VISIBLE);
                        mTVUpdate.setText(R.string.installing);

                        break;
                    }
                    case 13: {
                        showDownloadDone();
                        showUnzipDone();
                        mRelaUpdate.setVisibility(View.VISIBLE);
                        mTVUpdate.setText(R.string.installing);

                        break;
                    }
                    case 14: {//升级失败
                        showDownloadDone();
                        showUnzipDone();

                        showUpgradeFailed();
                        break;
                    }

                    // Either state ends the upgrade; both go through completeUpgradeOnUiThread, as
                    // the server poll does.
                    case 16:
                    case 18: {
                        completeUpgradeOnUiThread();
                        break;
                    }
                    default:
                        break;
                }
            } else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                if (upgradeAborted) {
                    return;
                }
                // Only the first device whose serial matches is used; the loop returns right after
                // handling it.
                ArrayList<Device> deviceArrayList = intent.getParcelableArrayListExtra("devices");
                if ((deviceArrayList == null) || (deviceArrayList.size() <= 0)) {
                    return;
                }

                for (int i = 0; i < deviceArrayList.size(); i++) {
                    Device device = deviceArrayList.get(i);
                    if (device.getSn().equals(OTAUpgrade.this.device.getSn())) {
                        OTAUpgrade.this.device.setStatus(device.getStatus());

                        // device came back online before the upgrade started: send the download command again
                        if (OTAUpgrade.this.device.getStatus() == 2) {
                            if ((upgradeStep == 0) && !upgradeFinished) {
                                String userID = PreferenceUtils.getString(OTAUpgrade.this, "session_id", "");
                                if ((OTAUpgrade.this.device.getSn() == null) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(userID) ||
                                        (TextUtils.isEmpty(mcuVersion) || TextUtils.isEmpty(firmwareVersion)))
                                    return;

                                // Removes every pending message and callback, including
                                // startUpgrade's 25 s exit timer, before restarting both polls.
                                handler.removeCallbacksAndMessages(null);
                                DeviceCommands.sendOtaDownload(OTAUpgrade.this.device.getSn(), "firmware", "1.0.0", downloadUrl, userID, mcuVersion, firmwareVersion);
                                handler.sendEmptyMessageDelayed(16, 5000);
                                handler.sendEmptyMessageDelayed(17, 10000);
                            }
                        }

                        // A status-2 report after the upgrade has finished switches the screen to
                        // the final success view; any other case leaves the UI unchanged.
                        if (OTAUpgrade.this.device.getStatus() == 2) {
                            if ((upgradeStep > 0) && upgradeFinished) {
                                upgradeFinished = true;
                                mTVUpdate.setText(R.string.ota_install_done);
                                mImgUpdateResult.setVisibility(View.VISIBLE);
                                mImgResult.setVisibility(View.VISIBLE);
                                mBtn.setVisibility(View.VISIBLE);

                                mUpgradeStepViews.setVisibility(View.GONE);
                                mStatusTop.setText(R.string.update_done);
                                mStatusTop.setTextColor(getResources().getColor(R.color.blue));
                                mTitle.setText(R.string.update_success);
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }

        private static void onDeviceRequestDone(int i, Object o) {
        }

        private static void onPowerCheckDone(int i, Object o) {

        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's layout space while the spinner is swapped for the
     * result icon.
     */
    private void showDownloadDone() {
        mTVDownload.setText(R.string.ota_downlaod_done);
        mProgressBarDownload.setVisibility(View.INVISIBLE);
        mImgDownloadResult.setVisibility(View.VISIBLE);
    }

    /**
     * Also shows the unzip row, because later states can arrive without a state 8 ever having been
     * seen.
     */
    private void showUnzipDone() {
        mRelaUnzip.setVisibility(View.VISIBLE);
        mProgressBarUnzip.setVisibility(View.INVISIBLE);
        mImgUnzipResult.setVisibility(View.VISIBLE);
        mTVUnzip.setText(R.string.ota_uncompression_done);
    }

    /**
     * Sets upgradeFinished before anything else, so a negative err_no arriving later is ignored.
     * It can run more than once (state 16, then 18, then the server), and it sends the success
     * broadcast again each time.
     */
    private void showUpgradeComplete() {
        upgradeFinished = true;
        final Intent intent = new Intent();
        intent.putExtra("udid", device.getSn());
        intent.setAction(DoorbellApplication.upgradeSuccessAction);
        sendBroadcast(intent);
        handler.removeMessages(16);
        handler.removeMessages(17);
        showDownloadDone();
        showUnzipDone();
        mRelaUpdate.setVisibility(View.VISIBLE);
        mTVUpdate.setText(R.string.update_done);
        mImgUpdateResult.setVisibility(View.VISIBLE);
        mUpgradeCompleteViews.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fresh download display: clears the finished flag and the progress high-water mark.
     */
    private void showDownloading() {
        upgradeFinished = false;
        downloadProgress = 0;
        mRelaDownload.setVisibility(View.VISIBLE);
        mTVDownload.setText(R.string.firmware_downloading);
    }

    /**
     * Stops both polls and turns the button into a back button. upgradeAborted stays set for the
     * rest of this screen's life.
     */
    private void showUpgradeFailed() {
        upgradeFinished = false;
        upgradeAborted = true;
        handler.removeMessages(16);
        handler.removeMessages(17);
        mStatusTop.setText(R.string.ota_install_failed);
        mImgResult.setImageResource(R.mipmap.upgrade_err);
        mImgResult.setVisibility(View.VISIBLE);
        mBtn.setVisibility(View.VISIBLE);
        mBtn.setText(R.string.back);
    }

    @OnClick(R.id.ota_upgrade_btn)
    void UpgradeBtnClick() {
        if (upgradeFinished) {
            finish();
        } else {
            finish();
        }
    }

    private void completeUpgradeOnUiThread() {
        // runOnUiThread runs the code at once when already on the main thread; otherwise it posts
        // it there.
        runOnUiThread(() -> showUpgradeComplete());
    }

    /**
     * With upgradeInProgress the device is already upgrading: no command is sent, both polls start
     * after 1 ms, and there is no exit timer. Otherwise a download command goes out, the polls
     * start at 5 s and 10 s, and a 25 s timer is armed.
     */
    private void startUpgrade(boolean upgradeInProgress) {
        upgradeStep = 0;
        String userID = PreferenceUtils.getString(this, "session_id", "");
        // If any required value is missing, nothing is sent or polled and the screen just stays
        // open.
        if ((device.getSn() == null) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(userID) ||
                (TextUtils.isEmpty(mcuVersion) || TextUtils.isEmpty(firmwareVersion)))
            return;

        if (upgradeInProgress) {
            handler.sendEmptyMessageDelayed(16, 1);
            handler.sendEmptyMessageDelayed(17, 1);
            showDownloading();
            ToastUtils.show(this, "device is upgrading ...", Toast.LENGTH_LONG);
        } else {
            DeviceCommands.sendOtaDownload(device.getSn(), "firmware", "1.0.0", downloadUrl, userID, mcuVersion, firmwareVersion);
            handler.sendEmptyMessageDelayed(16, 5000);
            handler.sendEmptyMessageDelayed(17, 10000);

            // leave the screen if the device has not reported any upgrade state in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // upgradeStep stays 0 until a progress broadcast raises it, so only a device
                    // that stayed silent triggers the exit.
                    if ((upgradeStep == 0) && !upgradeFinished) {
                        finish();
                    }
                }
            }, 25000);
        }
    }

    void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.upgradeStartAction);
        intentFilter.addAction(DoorbellApplication.deviceStateAction);
        intentFilter.addAction(DoorbellApplication.upgradeProgressAction);
        // The receiver is registered as not exported (ContextCompat below API 33), so only this
        // app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(upgradeReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, upgradeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @OnClick(R.id.btn_left)
    void onBackClick() {
        OTAUpgrade.this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ota_upgrade);
        ButterKnife.bind(this);
        mRight.setVisibility(View.INVISIBLE);
        mTitle.setText(R.string.firmware_update);

        Intent intent = getIntent();
        if ((intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) &&
                intent.hasExtra("DOWNLOAD_URL_EXTRA") &&
                intent.hasExtra("DEVICE_EXTRA") &&
                intent.hasExtra("extra_upgrade_state")) {
            mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            device = intent.getParcelableExtra("DEVICE_EXTRA");
            startUpgrade(intent.getBooleanExtra("extra_upgrade_state", false));

            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
            requestOptions.placeholder(DoorbellApplication.getDeviceImageRes(device.getOem(), true));
            requestOptions.error(DoorbellApplication.getDeviceImageRes(device.getOem(), true));
            Glide.with(this)
                    .load(device.getOtaImg())
                    .apply(requestOptions)
                    .into(mDeviceBig);
            mNewVersionInfo.setText(device.getName() + "(" + firmwareVersion + ")");
        }
        // Global flag the rest of the app can read while this screen exists; onDestroy clears it.
        DoorbellApplication.isOtaUpgradeScreenOpen = true;
        registerActionReceiver();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.isOtaUpgradeScreenOpen = false;
        unregisterReceiver(upgradeReceiver);
        handler.removeMessages(16);
        handler.removeMessages(17);
    }
}
