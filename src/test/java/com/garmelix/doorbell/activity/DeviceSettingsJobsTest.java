package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import app.command.CommandSocketClient;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel3Frag;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    private static final String SN = "SET-FRONT";
    private static CloudServer cloud;
    private static CommandServer commands;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        commands = new CommandServer(0);
        System.setProperty("doorbell.socketHost", "127.0.0.1");
        System.setProperty("doorbell.socketPort", String.valueOf(commands.getPort()));
        commands.addDevice(new Doorbell(SN));
        cloud.addAccount("set@example.com", "secret12");
        cloud.addDevice("set@example.com", SN, "Front door", new JSONObject().put("has_pir", 1).put("oem", "std")
                .put("firmware_ver", "2.1.0").put("mcu_ver", "1.4.0").put("mac", "AA:BB:CC:DD:EE:FF"));
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while replies arrive from the stand-ins. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Device shown(String sn) {
        for (Object d : MainDeviceListFrag.getDevices()) if (sn.equals(((Device) d).getSn())) return (Device) d;
        return null;
    }

    /** Signs in, opens the device list (which connects the command socket) and returns the listed device. */
    static Device signedInDevice() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_email_login)).setText("set@example.com");
        ((EditText) screen.findViewById(R.id.id_login_password)).setText("secret12");
        click(screen, R.id.btn_submit_login);
        await(screen::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Devices.class, next).setup();
        await(() -> shown(SN) != null && commands.hasClient());
        CommandSocketClient.getInstance().setContext(screen);
        Device dv = shown(SN);
        dv.setStatus(1);
        if (!DoorbellApplication.deviceList.contains(dv)) DoorbellApplication.deviceList.add(dv);
        return dv;
    }

    /** The intent DeviceListAdapter.openSettings builds for a device of motion type 1..3 or 5. */
    static Intent settingsIntent(Device dv) {
        return new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra("DEVICE_EXTRA", dv).putExtra("BSTRACKMODEENABLED", dv.getBsTrackModeEnabled());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Clicks after the main looper has run, as ButterKnife ignores a click until the last one is done. */
    static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void settingsHubShowsTheServersDeviceInfoAndItsTabs() throws Exception {
        Device dv = signedInDevice();
        dv.setHasPir(true);
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(dv));
        await(() -> hub.findViewById(R.id.top_device_name) != null);
        assertEquals(string(R.string.device_info), text(hub, R.id.activity_title));
        assertEquals("Front door", text(hub, R.id.top_device_name));
        await(() -> "2.1.0".equals(text(hub, R.id.pro_firmware_value)));
        assertEquals("1.4.0", text(hub, R.id.pro_mcu_value));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.device_detection_tab).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.device_share_tab).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.device_redeem_tab).getVisibility());
    }

    @Test
    public void motionDistanceLevelIsSavedOnTheDevice() throws Exception {
        Device dv = signedInDevice();
        dv.setHasPir(true);
        dv.setMotionType(3);
        dv.setMotionLevel(4);
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(dv));
        assertTrue(hub.fragments.get(1) instanceof SetPIRForDistanceLevel3Frag);
        click(hub, R.id.device_detection_tab);
        await(() -> hub.currentFragment instanceof SetPIRForDistanceLevel3Frag && hub.findViewById(R.id.detection_switch) != null);
        assertEquals(string(R.string.device_motion_title), text(hub, R.id.activity_title));
        assertEquals(string(R.string.param_pir_close), text(hub, R.id.detect_level_1_tv));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        click(hub, R.id.btn_right);
        await(() -> string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15 << 8, commands.last("set-property").getJSONObject("properties").getInt("PIR"));
    }

    @Test
    public void savingRefusesWhileTheDeviceIsOfflineOrBusy() throws Exception {
        Device dv = signedInDevice();
        dv.setHasPir(true);
        dv.setStatus(0);
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(dv));
        click(hub, R.id.device_detection_tab);
        await(() -> hub.currentFragment != hub.deviceInfoFragment);
        hub.onRightBtnClick();
        assertEquals(string(R.string.device_offline), ShadowToast.getTextOfLatestToast());

        Device update = new Device();
        update.setSn(SN);
        update.setStatus(2);
        update.setMode(6);
        ArrayList<Device> list = new ArrayList<>();
        list.add(update);
        hub.sendBroadcast(new Intent(DoorbellApplication.ACTION_DEVICE_STATUS).putParcelableArrayListExtra("devices", list));
        shadowOf(Looper.getMainLooper()).idle();
        hub.onRightBtnClick();
        assertEquals(string(R.string.device_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeGoesToTheDeviceAndTheServerAndShowsOnReturn() throws Exception {
        Device dv = signedInDevice();
        Intent intent = new Intent().putExtra("DEVICE_EXTRA", dv);
        SettingDeviceVolume screen = open(SettingDeviceVolume.class, intent);
        SeekBar bar = screen.findViewById(R.id.detection_value_sb);
        bar.setProgress(7);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        click(screen, R.id.btn_right);
        await(() -> commands.received.toString().contains("ring_volume"));
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals("7", text(screen, R.id.param_ring_volume_value));

        screen.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> shown(SN).getRingVolume() == 7);
        SettingDeviceVolume again = open(SettingDeviceVolume.class, new Intent().putExtra("DEVICE_EXTRA", shown(SN)));
        assertEquals("7", text(again, R.id.param_ring_volume_value));
    }

    @Test
    public void timeZonePickedIsKeptByTheServer() throws Exception {
        Device dv = signedInDevice();
        SettingDeviceTimeZone screen = open(SettingDeviceTimeZone.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("tokyo");
        click(screen, R.id.btn);
        RecyclerView list = screen.findViewById(R.id.time_zone_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        click(screen, R.id.btn_right);
        await(screen::isFinishing);
        assertEquals(string(R.string.save_success), ShadowToast.getTextOfLatestToast());

        screen.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> "Asia/Tokyo".equals(shown(SN).getTimezone()));
    }

    @Test
    public void fillLightLevelIsSentToTheDevice() throws Exception {
        signedInDevice();
        SettingFillLight screen = open(SettingFillLight.class, new Intent().putExtra("UUID_EXTRA", SN));
        ((CompoundButton) screen.findViewById(R.id.led_mode_switch)).setChecked(true);
        click(screen, R.id.led_mode_level_2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.led_mode_level_2_img).getVisibility());
        click(screen, R.id.btn_right);
        await(() -> commands.received.toString().contains("led_mode"));
        await(() -> string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, commands.last("set-property").getJSONObject("properties").getInt("led_mode"));
    }

    @Test
    public void changeWifiByRemoteOnlyForAnAwakeIdleDevice() throws Exception {
        Device dv = signedInDevice();
        dv.setStatus(1);
        ChangeDeviceNetwork change = open(ChangeDeviceNetwork.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        change.changeNetworkByRemoteMode();
        assertEquals(string(R.string.device_busy), ShadowToast.getTextOfLatestToast());

        dv.setStatus(2);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the sign-in's navigation
        }
        change = open(ChangeDeviceNetwork.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        change.changeNetworkByRemoteMode();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangeDeviceNetworkByRemote.class.getName(), next.getComponent().getClassName());
        assertEquals(SN, next.getStringExtra("UUID_EXTRA"));

        ChangeDeviceNetworkByRemote remote = open(ChangeDeviceNetworkByRemote.class, next);
        click(remote, R.id.input_wifi_next);
        assertEquals(string(R.string.add_wifi_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) remote.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) remote.findViewById(R.id.input_wifi_w_psw_et)).setText("pass1234");
        click(remote, R.id.input_wifi_next);
        await(() -> commands.received.toString().contains("HomeNet"));
        await(() -> remote.findViewById(R.id.time_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otaUpgradeFollowsTheDoorbellsProgress() throws Exception {
        Device dv = signedInDevice();
        Intent intent = new Intent().putExtra("DEVICE_EXTRA", dv).putExtra("MCU_VER_EXTRA", "1.5.0")
                .putExtra("FIRMWARE_VER_EXTRA", "2.2.0").putExtra("DOWNLOAD_URL_EXTRA", cloud.baseUrl() + "/fw.bin")
                .putExtra("extra_upgrade_state", false);
        OTAUpgrade screen = open(OTAUpgrade.class, intent);
        assertEquals("Front door(2.2.0)", text(screen, R.id.new_version_info));
        await(() -> commands.received.toString().contains("ota-download"));
        assertTrue(commands.received.toString(), commands.last("ota-download").toString().contains("2.2.0"));

        commands.push(new JSONObject("{\"cmd\":\"ota-state\",\"udid\":\"" + SN + "\",\"state\":2,\"mode\":0,\"err_no\":0,"
                + "\"content\":{\"state\":3,\"progress\":40}}"));
        await(() -> text(screen, R.id.ota_upgrade_download_tv).endsWith("40%"));
        commands.push(new JSONObject("{\"cmd\":\"ota-state\",\"udid\":\"" + SN + "\",\"state\":2,\"mode\":0,\"err_no\":0,"
                + "\"content\":{\"state\":16,\"progress\":100}}"));
        await(() -> string(R.string.update_done).equals(text(screen, R.id.ota_upgrade_update_tv)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ota_upgrade_complete_views).getVisibility());
    }
}
