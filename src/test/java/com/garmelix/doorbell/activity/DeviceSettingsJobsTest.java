/*
 * Exercises the doorbell app's device-settings screens under Robolectric, against a local cloud
 * server and a command-socket server that simulates doorbells. A class-wide setup registers one
 * account with a front doorbell, two doorbells offered newer firmware, and one doorbell for each
 * motion kind, whose settings page the server's project attributes choose. Each test signs in
 * through the login screen and opens the device list, which connects the command socket and marks
 * the devices online. It then opens a settings screen, acts on its views, and waits for what the
 * doorbell, the cloud or a toast shows. The servers, doorbells, home screen and hub controller are
 * static and carry from test to test, so per-test hooks end the earlier command socket, drain the
 * main looper and put every doorbell to sleep.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import app.adapter.DeviceListAdapter;
import app.binding.DeviceDetailBinding;
import app.command.CommandSocketClient;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel3Frag;
import com.garmelix.doorbell.fragment.SetPIRForDistanceLevel4Frag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionMonitorType6New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionMonitorType7;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleT8WNewTypeFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumenDetectionTriangleV55Frag;
import com.garmelix.doorbell.fragment.SetPIRForSemicircleAndScaleFrag;
import com.garmelix.doorbell.widget.ProgressDialogs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/**
 * Conditions that depend on socket or HTTP answers go through JobSteps.await instead of being
 * asserted at once. Some callers hand await a lambda that acts as well as checks, such as clicking
 * again or resuming the hub, because the answer it waits for may not have arrived on the first
 * try.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    /**
     * Serial of the front doorbell. It also forms the preference key "DEVICE_PIR_" + SN, which the
     * motion page reads, and it is the UUID_EXTRA that several screens are opened with.
     */
    private static final String SN = "SET-FRONT";
    /**
     * Local cloud server, started once for the class. Its baseUrl is used for the firmware
     * download URL and for checking the settings web page's address.
     */
    private static CloudServer cloud;
    /**
     * Command server that keeps every command it receives in `received` across all tests;
     * `last(cmd)` returns the latest command of that name, and tests that need only their own
     * commands count from a saved size.
     */
    private static CommandServer commands;
    /**
     * Doorbells other than the front one, keyed by serial: SET-OTA, SET-BUSY, and "SET-" plus the
     * upper-cased oem for each motion kind except std.
     */
    private static final Map<String, Doorbell> doorbells = new HashMap<>();
    private static final Doorbell front = new Doorbell(SN);
    /**
     * Devices screen built by the latest signedInDevice call; settingsFromList reads its recycler
     * view.
     */
    private static Devices home;
    /**
     * Controller of the hub most recently opened by motionTab. A later motionTab call replaces it,
     * so a pause and resume acts on the newest hub only.
     */
    private static ActivityController<DeviceSettingActivity> hubController;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        commands = commandStandIn();
        commands.addDevice(front);
        // Wifi networks the front doorbell can join, keyed by name; the remote wifi change test
        // later types this same name and password.
        front.networks.put("HomeNet", "pass1234");
        cloud.addAccount("set@example.com", "secret12");
        // The front doorbell has a PIR sensor and the std oem, and reports firmware 2.1.0, MCU
        // 1.4.0 and the MAC that the hub and info screens assert. It has no ota entry, so no
        // upgrade is offered for it.
        cloud.addDevice("set@example.com", SN, "Front door", new JSONObject().put("has_pir", 1).put("oem", "std")
                .put("firmware_ver", "2.1.0").put("mcu_ver", "1.4.0").put("mac", "AA:BB:CC:DD:EE:FF"));
        // two more of that kind, with a newer firmware offered: one to upgrade, one to be busy upgrading
        for (String sn : new String[]{"SET-OTA", "SET-BUSY"}) {
            // The ota entry offers firmware 2.2.0 and MCU 1.5.0 from the cloud's /fw.bin with
            // is_force 0. otaIntent repeats exactly these values when it opens the upgrade for
            // either device.
            doorbells.put(sn, new Doorbell(sn));
            commands.addDevice(doorbells.get(sn));
            cloud.addDevice("set@example.com", sn, "Door " + sn, new JSONObject().put("has_pir", 1).put("oem", "std")
                    .put("firmware_ver", "2.1.0").put("mcu_ver", "1.4.0").put("ota", new JSONObject().put("firmware_ver", "2.2.0")
                            .put("mcu_ver", "1.5.0").put("download_url", cloud.baseUrl() + "/fw.bin").put("is_force", 0)));
        }
        // each oem's motion page comes from the server's project attributes
        String[][] kinds = {{"std", "3", "4"}, {"v55", "1", "0"}, {"bstn", "4", "0"}, {"t8w", "5", "0"}, {"mon6", "6", "0"}, {"mon7", "7", "0"}, {"dist", "3", "2"}, {"semi", "2", "0"}};
        for (String[] k : kinds) {
            // Each attribute also sets pir 1, card 0, ring 1 and cloud_storage 0, with motion
            // value 0; the type and level are parsed from the row's strings into ints.
            cloud.projectAttributes.put(new JSONObject().put("oem", k[0]).put("pir", 1).put("card", 0).put("ring", 1).put("cloud_storage", 0)
                    .put("motion", new JSONObject().put("type", Integer.parseInt(k[1])).put("level", Integer.parseInt(k[2])).put("value", 0)));
            // std is the front doorbell's oem and that device is already registered, so no second
            // device is made for it.
            if (k[0].equals("std")) continue;
            // The serial is "SET-" plus the upper-cased oem, so "mon6" gives "SET-MON6" and "bstn"
            // gives "SET-BSTN", the names the tests look up.
            doorbells.put("SET-" + k[0].toUpperCase(), new Doorbell("SET-" + k[0].toUpperCase()));
            commands.addDevice(doorbells.get("SET-" + k[0].toUpperCase()));
            // These devices carry only the oem, firmware 2.1.0 and detetion_device_enabled 1.
            // Unlike the front doorbell they report no MCU version or MAC.
            cloud.addDevice("set@example.com", "SET-" + k[0].toUpperCase(), "Door " + k[0], new JSONObject().put("oem", k[0])
                    .put("firmware_ver", "2.1.0").put("detetion_device_enabled", 1));
        }
    }

    /** A new process has no command-socket threads: an earlier test's are ended first. */
    @Before
    public void endEarlierCommandSocket() throws Exception {
        JobSteps.endEarlierCommandSocket();
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void idleMainLooper() {
        // idle runs the tasks already due on the main looper without moving the simulated clock
        // forward, so delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The doorbells that a screen woke go back to sleep once nobody watches (a wakeup still on its way may wake one again). */
    @After
    public void doorbellsSleep() {
        // The front doorbell is not in the map, so it is put to sleep on its own before the
        // others.
        front.sleep();
        for (Doorbell d : doorbells.values()) d.sleep();
    }

    /**
     * The device as the home list currently shows it, or null while it is not listed. Tests
     * compare the returned object by identity to notice that the list was loaded again.
     */
    static Device shown(String sn) {
        return HomeJobsTest.shown(sn);
    }

    /** Signs in, opens the device list (which connects the command socket) and returns the listed device. */
    static Device signedInDevice() throws Exception {
        await(JobSteps::answered); // an earlier test's answers, which may close the loading dialog that this one shows
        // The login screen is built with create, start and resume, so its views exist before the
        // fields are filled.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_email_login)).setText("set@example.com");
        ((EditText) screen.findViewById(R.id.id_login_password)).setText("secret12");
        // Submitting signs in through the cloud. The screen finishes once the answer arrives, and
        // the activity it started is taken from the application's queue of started intents.
        click(screen, R.id.btn_submit_login);
        await(screen::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Devices screen is built from the login screen's own intent, so it receives whatever
        // extras the login passed on.
        home = Robolectric.buildActivity(Devices.class, next).setup().get();
        // the command socket signs this home screen in and reports the connected doorbell online
        await(() -> shown(SN) != null && CommandSocketClient.loggedIn && shown(SN).getStatus() > 0);
        CommandSocketClient.getInstance().setContext(screen);
        Device dv = shown(SN);
        // Screens that read the application-wide device list, such as My devices, need the front
        // device in it; contains relies on Device's equality, so an equal entry is not added
        // twice.
        if (!DoorbellApplication.deviceList.contains(dv)) DoorbellApplication.deviceList.add(dv);
        return dv;
    }

    /** The listed device of another kind, signed in as above. */
    static Device signedInDevice(String sn) throws Exception {
        signedInDevice();
        // Both sign-in paths wait for the front doorbell first; this one also waits until the
        // other serial is listed and online.
        await(() -> shown(sn) != null && shown(sn).getStatus() > 0);
        return shown(sn);
    }

    /** Opens the settings hub of the device on its motion tab, once the tab has its views and the hub has settled. */
    static DeviceSettingActivity motionTab(Device dv) throws InterruptedException {
        // The controller is kept in hubController so tests can pause and resume this hub to make
        // it read stored values again.
        hubController = Robolectric.buildActivity(DeviceSettingActivity.class, settingsIntent(dv)).setup();
        DeviceSettingActivity hub = hubController.get();
        // The hub's first loads must settle before the motion tab is clicked, and the tab only
        // counts as open once its fragment is current and has its view.
        await(JobSteps::settled);
        click(hub, R.id.device_detection_tab);
        await(() -> hub.currentFragment == hub.motionFragment && hub.motionFragment.getView() != null);
        // the info tab loads the device's properties from the cloud and tells the tabs, which show them again, and the
        // home list, which loads again; each answer closes the loading dialog, which a save shows as well
        await(JobSteps::settled);
        return hub;
    }

    /** The intent DeviceListAdapter.openSettings builds for a device of motion type 1..3 or 5. */
    static Intent settingsIntent(Device dv) {
        // The track-mode extra is copied from the device itself.
        return new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra("DEVICE_EXTRA", dv).putExtra("BSTRACKMODEENABLED", dv.getBsTrackModeEnabled());
    }

    /**
     * setClass replaces any component already in the intent, so both a bare new Intent() and an
     * intent taken from the started-activity queue open the named type. setup runs the lifecycle
     * through resume; the controller is discarded, so these screens cannot be paused later.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * String.valueOf on the CharSequence turns a null text into "null" instead of throwing, so an
     * assertion on it fails with a readable value.
     */
    static String text(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    static String string(int id) {
        // Resolves a string resource from the app, so assertions compare against the text the
        // screen actually uses, not a literal.
        return JobSteps.text(id);
    }

    @Test
    public void settingsHubShowsTheServersDeviceInfoAndItsTabs() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(dv));
        // The hub fills its views after creation, so the test waits for the device-name view
        // before reading any text.
        await(() -> hub.findViewById(R.id.top_device_name) != null);
        assertEquals(string(R.string.device_info), text(hub, R.id.activity_title));
        assertEquals("Front door", text(hub, R.id.top_device_name));
        // The firmware value shows once the cloud's device info has loaded; the MCU value is read
        // only after that, because both come from the same answer.
        await(() -> "2.1.0".equals(text(hub, R.id.pro_firmware_value)));
        assertEquals("1.4.0", text(hub, R.id.pro_mcu_value));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.device_detection_tab).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.device_share_tab).getVisibility());
        // For this device the motion and share tabs show and the redeem tab stays hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.device_redeem_tab).getVisibility());
    }

    @Test
    public void motionDistanceLevelIsSavedOnTheDevice() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = motionTab(dv);
        assertTrue(hub.currentFragment instanceof SetPIRForDistanceLevel3Frag);
        assertEquals(string(R.string.device_motion_title), text(hub, R.id.activity_title));
        assertEquals(string(R.string.param_pir_close), text(hub, R.id.detect_level_1_tv));
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        click(hub, R.id.btn_right);
        await(() -> string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()));
        // The save must reach the doorbell as a set-property whose PIR is 15 << 8, that is 3840.
        assertEquals(15 << 8, commands.last("set-property").getJSONObject("properties").getInt("PIR"));
    }

    @Test
    public void motionDistanceLevelStoredWhileAwayShowsOnReturn() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = motionTab(dv);
        assertTrue(hub.currentFragment instanceof SetPIRForDistanceLevel3Frag);
        // detection off, then the middle level stored while the screen was away: the screen shows it on return
        PreferenceUtils.putInt(hub, "DEVICE_PIR_" + SN, 0);
        hubController.pause().resume();
        assertFalse(((CompoundButton) hub.findViewById(R.id.detection_switch)).isChecked());
        // 5 << 8, that is 1280, is stored next; after the resume the switch is on and the level
        // label shows the medium text.
        PreferenceUtils.putInt(hub, "DEVICE_PIR_" + SN, 5 << 8);
        hubController.pause().resume();
        assertTrue(((CompoundButton) hub.findViewById(R.id.detection_switch)).isChecked());
        assertEquals(string(R.string.param_pir_medium_new), text(hub, R.id.detect_level_1_tv));
    }

    @Test
    public void motionAlertSwitchedJustBeforeASaveStillReachesTheCloud() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = motionTab(dv);
        // The motion-alert switch lives inside the motion fragment's own view.
        CompoundButton motionAlert = hub.motionFragment.getView().findViewById(R.id.main_notify_motion);
        motionAlert.setChecked(!motionAlert.isChecked());
        // the level is saved within the second before the alert's request leaves, and the doorbell answers at once
        CompoundButton detection = hub.findViewById(R.id.detection_switch);
        // Toggling detection gives the save something to send right after the alert change.
        detection.setChecked(!detection.isChecked());
        click(hub, R.id.btn_right);
        // The check passes once any broadcast with ACTION_SET_NOTIFICATION and this serial has
        // been sent, whatever else was broadcast.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_SET_NOTIFICATION".equals(i.getAction()) && SN.equals(i.getStringExtra("sn"))));
    }

    @Test
    public void savingRefusesWhileTheDeviceIsOfflineOrBusy() throws Exception {
        Device dv = signedInDevice("SET-BUSY");
        Doorbell busy = doorbells.get("SET-BUSY");
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(dv));
        click(hub, R.id.device_detection_tab);
        // Waiting until the hub has left the info fragment shows the tab switch was handled.
        await(() -> hub.currentFragment != hub.deviceInfoFragment);
        // the doorbell drops off the network
        commands.removeDevice(busy);
        try {
            // onRightBtnClick is called directly once the hub's own device copy reports status 0.
            await(() -> hub.device.getStatus() == 0);
            hub.onRightBtnClick();
            assertEquals(string(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        } finally {
            commands.addDevice(busy);
        }

        // back, and busy upgrading its firmware
        await(() -> hub.device.getStatus() > 0);
        // Opening the upgrade screen for SET-BUSY starts its firmware upgrade; the hub's device
        // then reports mode 6 and a save is refused as busy.
        open(OTAUpgrade.class, otaIntent(dv));
        await(() -> hub.device.getMode() == 6);
        hub.onRightBtnClick();
        assertEquals(string(R.string.device_busy), ShadowToast.getTextOfLatestToast());
        // The test ends only after the doorbell is back to mode 0, so its upgrade does not carry
        // into the next test.
        await(() -> busy.mode() == 0);
    }

    /** What the upgrade button opens the firmware upgrade with: the offered versions and where to fetch them. */
    static Intent otaIntent(Device dv) {
        // extra_upgrade_state is false, and the versions and URL match the ota entry registered
        // for SET-OTA and SET-BUSY.
        return new Intent().putExtra("DEVICE_EXTRA", dv).putExtra("MCU_VER_EXTRA", "1.5.0")
                .putExtra("FIRMWARE_VER_EXTRA", "2.2.0").putExtra("DOWNLOAD_URL_EXTRA", cloud.baseUrl() + "/fw.bin")
                .putExtra("extra_upgrade_state", false);
    }

    @Test
    public void volumeGoesToTheDeviceAndTheServerAndShowsOnReturn() throws Exception {
        Device dv = signedInDevice();
        Intent intent = new Intent().putExtra("DEVICE_EXTRA", dv);
        SettingDeviceVolume screen = open(SettingDeviceVolume.class, intent);
        SeekBar bar = screen.findViewById(R.id.detection_value_sb);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // directly, as a released thumb would trigger.
        bar.setProgress(7);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        click(screen, R.id.btn_right);
        // Searching the text of every received command for ring_volume shows the value reached the
        // doorbell.
        await(() -> commands.received.toString().contains("ring_volume"));
        // Each check moves the main looper forward by 500 ms, so the screen's delayed steps can
        // run before the success toast is looked for.
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals("7", text(screen, R.id.param_ring_volume_value));

        // The broadcast makes the home list load again from the cloud; a screen opened with the
        // reloaded device must then show 7.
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
        // Robolectric lays nothing out by itself, so the list is measured unbounded and laid out
        // 1000 by 2000 px, which gives it child rows to click.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // "tokyo" must match exactly one zone, so the first child row is the one that gets picked.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        click(screen, R.id.btn_right);
        await(screen::isFinishing);
        assertEquals(string(R.string.save_success), ShadowToast.getTextOfLatestToast());

        screen.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        // After the list loads again, the server's device must carry the zone name Asia/Tokyo.
        await(() -> "Asia/Tokyo".equals(shown(SN).getTimezone()));
    }

    @Test
    public void fillLightLevelIsSentToTheDevice() throws Exception {
        signedInDevice();
        // The fill-light screen is opened with only the serial, not a Device.
        SettingFillLight screen = open(SettingFillLight.class, new Intent().putExtra("UUID_EXTRA", SN));
        ((CompoundButton) screen.findViewById(R.id.led_mode_switch)).setChecked(true);
        click(screen, R.id.led_mode_level_2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.led_mode_level_2_img).getVisibility());
        click(screen, R.id.btn_right);
        await(() -> commands.received.toString().contains("led_mode"));
        await(() -> string(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()));
        // The level-2 button sends led_mode 50; in the next test level 3 sends 75.
        assertEquals(50, commands.last("set-property").getJSONObject("properties").getInt("led_mode"));

        // the doorbell reports its fill light, so the screen opened again shows it on
        await(() -> DeviceInfoStore.loadDeviceInfo(RuntimeEnvironment.getApplication(), SN).getLedMode() == 50);
        SettingFillLight again = open(SettingFillLight.class, new Intent().putExtra("UUID_EXTRA", SN));
        assertTrue(((CompoundButton) again.findViewById(R.id.led_mode_switch)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.led_mode_level_2_img).getVisibility());
    }

    @Test
    public void fillLightSwitchedOffAndOnAgainKeepsItsLevel() throws Exception {
        signedInDevice();
        SettingFillLight screen = open(SettingFillLight.class, new Intent().putExtra("UUID_EXTRA", SN));
        CompoundButton light = screen.findViewById(R.id.led_mode_switch);
        light.setChecked(true);
        click(screen, R.id.led_mode_level_3);
        // Turning the light off and on again must not reset the level chosen before.
        light.setChecked(false);
        light.setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.led_mode_level_3_img).getVisibility());
        // Only commands received after this count matter, because `received` keeps commands from
        // earlier tests.
        int before = commands.received.size();
        click(screen, R.id.btn_right);
        await(() -> commands.received.subList(before, commands.received.size()).stream().anyMatch(c -> "set-property".equals(c.optString("cmd"))));
        assertEquals(75, commands.last("set-property").getJSONObject("properties").getInt("led_mode"));
    }

    @Test
    public void changeWifiByRemoteOnlyForAnAwakeIdleDevice() throws Exception {
        Device dv = signedInDevice();
        // A sleeping doorbell is listed with status 1, and the remote wifi change refuses it with
        // the busy toast.
        front.sleep();
        await(() -> dv.getStatus() == 1);
        ChangeDeviceNetwork change = open(ChangeDeviceNetwork.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        click(change, R.id.change_by_remote_views);
        assertEquals(string(R.string.device_busy), ShadowToast.getTextOfLatestToast());
        // the hotspot way needs no awake device
        forgetStarted();
        click(change, R.id.change_by_ap_views);
        Intent hotspot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddDeviceOpenWiFi.class.getName(), hotspot.getComponent().getClassName());
        assertEquals(SN, hotspot.getStringExtra("UUID_EXTRA"));

        // someone at the door wakes the doorbell up and the server says so
        front.wake();
        forgetStarted();
        Intent[] started = new Intent[1];
        // Each check clicks the remote button again until a screen starts, because the first
        // clicks may still be refused while the server has not yet reported the doorbell awake;
        // the array carries the intent out of the lambda.
        await(() -> {
            click(change, R.id.change_by_remote_views);
            return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        Intent next = started[0];
        assertEquals(ChangeDeviceNetworkByRemote.class.getName(), next.getComponent().getClassName());
        assertEquals(SN, next.getStringExtra("UUID_EXTRA"));

        ChangeDeviceNetworkByRemote remote = open(ChangeDeviceNetworkByRemote.class, next);
        // Clicking next with an empty network name shows a toast and sends nothing.
        click(remote, R.id.input_wifi_next);
        assertEquals(string(R.string.add_wifi_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) remote.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) remote.findViewById(R.id.input_wifi_w_psw_et)).setText("pass1234");
        click(remote, R.id.input_wifi_next);
        // The command carrying the network name must reach the doorbell, after which the screen
        // shows its countdown.
        await(() -> commands.received.toString().contains("HomeNet"));
        await(() -> remote.findViewById(R.id.time_tv).getVisibility() == View.VISIBLE);
        // the doorbell joins the network and reports the request's code, which the screen's poll finds
        await(remote::isFinishing);
        assertEquals(string(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // The doorbell's new network must be recorded in the cloud's device properties as the
        // ssid.
        assertEquals("HomeNet", cloud.deviceProperties(SN).getString("ssid"));
    }

    @Test
    public void otaUpgradeRunsToItsEndAndTheNewVersionShows() throws Exception {
        Device dv = signedInDevice("SET-OTA");
        OTAUpgrade screen = open(OTAUpgrade.class, otaIntent(dv));
        // The new-version line is the device name followed by the offered firmware in parentheses.
        assertEquals("Door SET-OTA(2.2.0)", text(screen, R.id.new_version_info));
        await(() -> commands.last("ota-download") != null);
        // On failure, the message shows every command the server received.
        assertTrue(commands.received.toString(), commands.last("ota-download").toString().contains("2.2.0"));

        // the doorbell fetches, unpacks and installs the firmware, reporting each step, and comes back awake
        await(() -> string(R.string.update_success).equals(text(screen, R.id.activity_title)));
        assertEquals(string(R.string.update_done), text(screen, R.id.ota_upgrade_status_top));
        assertEquals(string(R.string.ota_downlaod_done), text(screen, R.id.ota_upgrade_download_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ota_upgrade_complete_views).getVisibility());

        // it told the cloud its new version: the list loaded again and the device's info page show it
        Device before = shown("SET-OTA");
        screen.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> shown("SET-OTA") != null && shown("SET-OTA") != before && "2.2.0".equals(shown("SET-OTA").getCurrentFirmwareVer()));
        // The hub is opened with the reloaded device, which carries the new versions from the
        // cloud.
        DeviceSettingActivity hub = open(DeviceSettingActivity.class, settingsIntent(shown("SET-OTA")));
        await(() -> "2.2.0".equals(text(hub, R.id.pro_firmware_value)));
        assertEquals("1.5.0", text(hub, R.id.pro_mcu_value));
        assertEquals("SET-OTA", text(hub, R.id.pro_device_num_value));
    }

    /** The motion setting the app keeps for the device once the device has taken it, or -1. */
    static int savedPir(String sn) {
        // PreferenceUtils returns -1 while the key is absent, so a test can wait for a specific
        // value to appear.
        return PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), "DEVICE_PIR_" + sn, -1);
    }

    /** Drops what earlier steps started, so the next started screen is the one under test. */
    static void forgetStarted() {
        // Each call removes one intent from the application's started-activity queue; the loop
        // ends when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops it
        }
    }

    /** Lays the view out on a phone-sized screen and draws it, as the screen would. */
    static void draw(View view) {
        // The width is exactly 1080 and the height at most 1920. Math.max keeps the laid-out
        // height and the bitmap at least 1 px, because Bitmap.createBitmap rejects a zero height:
        // a view measuring 0 high is laid out and drawn 1 px high.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(1, view.getMeasuredHeight()));
        view.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down and lifted at one point of the view. */
    static void tap(View view, float x, float y) {
        // The events go straight to the view, so x and y are in the view's own coordinates; both
        // use time 0 and no meta state.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the settings button of the device's row in the home list. */
    static Intent settingsFromList(String sn) throws Exception {
        // The array carries the started intent out of the lambda, which await may run more than
        // once.
        Intent[] started = new Intent[1];
        await(() -> {
            if (shown(sn) == null) return false;
            try {
                DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
                RecyclerView list = home.findViewById(R.id.recyclerview);
                // The adapter position is the header count plus the device's index in the list
                // fragment's devices: one header and a device at index 2 give position 3.
                int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown(sn));
                // A holder is created and bound directly, without laying the list out, so the row
                // exists even when it would be off screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                // The holder's private binding field is read by reflection to reach the row's left
                // button.
                Field binding = holder.getClass().getDeclaredField("binding");
                binding.setAccessible(true);
                // The queue is drained before each click so that only this click's screen counts.
                forgetStarted();
                ((DeviceDetailBinding) binding.get(holder)).leftButton.performClick();
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError so the test fails instead of
                // retrying.
                throw new AssertionError(e);
            }
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        }, () -> "no screen opened from the row of " + sn);
        return started[0];
    }

    @Test
    public void theServersMotionTypePicksTheMotionPage() throws Exception {
        signedInDevice();
        Object[][] pages = {{SN, SetPIRForDistanceLevel3Frag.class}, {"SET-DIST", SetPIRForDistanceLevel4Frag.class},
                {"SET-V55", SetPIRForHumenDetectionTriangleV55Frag.class}, {"SET-BSTN", SetPIRForHumanDetectionTriangleBostonTypeFrag2New.class},
                {"SET-T8W", SetPIRForHumanDetectionTriangleT8WNewTypeFrag.class}, {"SET-MON6", SetPIRForHumanDetectionMonitorType6New.class},
                {"SET-MON7", SetPIRForHumanDetectionMonitorType7.class}, {"SET-SEMI", SetPIRForSemicircleAndScaleFrag.class}};
        for (Object[] page : pages) {
            // Each serial must be listed before its device is read.
            await(() -> shown((String) page[0]) != null);
            Device dv = shown((String) page[0]);
            // The serial is the assertion message, so a failure names the device.
            assertTrue(dv.getSn(), dv.isHasPir());
            // the pages are chosen as the hub is created
            DeviceSettingActivity hub = Robolectric.buildActivity(DeviceSettingActivity.class, settingsIntent(dv)).create().get();
            assertEquals(dv.getSn(), page[1], hub.fragments.get(1).getClass());
        }
    }

    @Test
    public void humanDetectionSensitivityLevelGoesToTheDevice() throws Exception {
        Device dv = signedInDevice("SET-V55");
        DeviceSettingActivity hub = motionTab(dv);
        // The page is drawn before its labels and seek bar are read.
        draw(hub.motionFragment.getView());
        // the device reports the middle level until it is changed
        assertTrue(((CompoundButton) hub.findViewById(R.id.detection_switch)).isChecked());
        assertEquals(string(R.string.param_sensitive_medium), text(hub, R.id.detection_value_tv));
        SeekBar bar = hub.findViewById(R.id.detection_value_sb);
        // At progress 90 the label shows the good-sensitivity text, and the save must store PIR 3
        // in the preference, the command and the doorbell's own properties.
        bar.setProgress(90);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(string(R.string.param_sensitive_good), text(hub, R.id.detection_value_tv));
        click(hub, R.id.btn_right);
        await(() -> savedPir("SET-V55") == 3);
        assertEquals(string(R.string.device_set_success), ShadowToast.getTextOfLatestToast());
        JSONObject set = commands.last("set-property");
        assertEquals("SET-V55", set.getString("peer"));
        assertEquals(3, set.getJSONObject("properties").getInt("PIR"));
        assertEquals(3, doorbells.get("SET-V55").properties.get("PIR"));

        // the doorbell reports it to the cloud, whose properties the settings opened again load
        await(() -> cloud.deviceProperties("SET-V55").optInt("PIR") == 3);
        DeviceSettingActivity again = motionTab(dv);
        draw(again.motionFragment.getView());
        assertEquals(string(R.string.param_sensitive_good), text(again, R.id.detection_value_tv));
    }

    @Test
    public void humanDetectionDistanceAndSensitivityGoToTheDevice() throws Exception {
        Device dv = signedInDevice("SET-T8W");
        DeviceSettingActivity hub = motionTab(dv);
        // human detection needs the motion alert, which starts at the far distance
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        // Turning detection on also turns the motion alert on.
        assertTrue(((CompoundButton) hub.findViewById(R.id.main_notify_switch)).isChecked());
        draw(hub.motionFragment.getView());
        assertEquals(string(R.string.param_pir_low_new), text(hub, R.id.detect_level_1_tv));
        click(hub, R.id.btn_right);
        // The expected PIR is 2 | 16 | 0x80, that is 146, with nn_sens 25 sent alongside it.
        await(() -> savedPir("SET-T8W") == (2 | 16 | 0x80));
        assertEquals(string(R.string.device_set_success), ShadowToast.getTextOfLatestToast());
        JSONObject set = commands.last("set-property").getJSONObject("properties");
        assertEquals(2 | 16 | 0x80, set.getInt("PIR"));
        assertEquals(25, set.getInt("nn_sens"));
    }

    @Test
    public void humanDetectionSettingsGoToTheDeviceAndTheServerAndShowOnReturn() throws Exception {
        Device dv = signedInDevice("SET-BSTN");
        DeviceSettingActivity hub = motionTab(dv);
        draw(hub.motionFragment.getView());
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        assertTrue(((CompoundButton) hub.findViewById(R.id.main_notify_switch)).isChecked());
        click(hub, R.id.btn_right);
        // The expected PIR is 2 + 0x80, that is 130, in the preference, the command and the cloud,
        // and the cloud keeps nn_sens 25 as well.
        await(() -> savedPir("SET-BSTN") == 2 + 0x80);
        assertEquals(string(R.string.device_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2 + 0x80, commands.last("set-property").getJSONObject("properties").getInt("PIR"));
        await(() -> cloud.deviceProperties("SET-BSTN").optInt("PIR") == 2 + 0x80);
        assertEquals(25, cloud.deviceProperties("SET-BSTN").getInt("nn_sens"));

        // a property reply from the doorbell drops the page's pending switch sync, so the user may need to come back once more
        DeviceSettingActivity again = motionTab(dv);
        // hubController now belongs to the `again` hub, so each failed check pauses and resumes
        // that hub and looks again.
        await(() -> {
            if (!((CompoundButton) again.findViewById(R.id.detection_switch)).isChecked()) hubController.pause().resume();
            return ((CompoundButton) again.findViewById(R.id.detection_switch)).isChecked();
        });
        assertTrue(((CompoundButton) again.findViewById(R.id.main_notify_switch)).isChecked());
    }

    @Test
    public void savingGivesUpWhenTheDeviceDoesNotAnswer() throws Exception {
        Device dv = signedInDevice("SET-MON7");
        DeviceSettingActivity hub = motionTab(dv);
        draw(hub.motionFragment.getView());
        // the list that the hub's answers loaded again asks the command socket for the states a second later, which
        // would tell the hub the doorbell is offline: it drops out of reach once no more are asked
        int[] asked = {-1};
        await(() -> {
            // Each check moves the clock 1.1 s; quiet means the devices-state count did not change
            // across that step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            int now = (int) commands.received.stream().filter(c -> "devices-state".equals(c.optString("cmd"))).count();
            boolean quiet = now == asked[0];
            asked[0] = now;
            return JobSteps.settled() && quiet;
        });
        // The flag is set only after the list has gone quiet, and finally clears it so later tests
        // can reach the doorbell again.
        doorbells.get("SET-MON7").unreachable = true;
        try {
            ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
            click(hub, R.id.btn_right);
            // The save must have gone out to SET-MON7 before the timeout is measured.
            await(() -> commands.last("save-property") != null && "SET-MON7".equals(commands.last("save-property").optString("peer")));
            assertTrue(ProgressDialogs.isShowing());
            // The loading dialog is still up after 9 s and gone after 11 s, and the doorbell never
            // received a PIR value.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertTrue(ProgressDialogs.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(ProgressDialogs.isShowing());
            assertFalse(doorbells.get("SET-MON7").properties.containsKey("PIR"));
        } finally {
            doorbells.get("SET-MON7").unreachable = false;
        }
    }

    @Test
    public void listOpensTheNewSettingsScreenForMotionTypes4To7() throws Exception {
        Device dv = signedInDevice("SET-BSTN");
        // SET-V55, motion type 1, still opens the older hub, while SET-BSTN (type 4) and SET-MON7
        // (type 7) open the new settings screen.
        assertEquals(DeviceSettingActivity.class.getName(), settingsFromList("SET-V55").getComponent().getClassName());
        Intent next = settingsFromList("SET-BSTN");
        assertEquals(DeviceSettingNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceSettingNewActivity.class.getName(), settingsFromList("SET-MON7").getComponent().getClassName());

        DeviceSettingNewActivity screen = open(DeviceSettingNewActivity.class, next);
        // The new screen keeps its motion page as the second fragment.
        assertTrue(screen.mFragments.get(1) instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status).getVisibility());
        // the header follows the doorbell's state: woken up, it shows green
        doorbells.get("SET-BSTN").wake();
        // The waking doorbell's status reaches 2 on the screen's own device copy, and the header's
        // background is then created from the green drawable.
        await(() -> screen.mDevice.getStatus() == 2);
        assertEquals(R.drawable.btn_green_bg, shadowOf(screen.findViewById(R.id.status).getBackground()).getCreatedFromResId());

        forgetStarted();
        // The night-lamp row opens the fill-light screen with the serial as its extra.
        click(screen, R.id.pro_night_lam_views);
        Intent light = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingFillLight.class.getName(), light.getComponent().getClassName());
        assertEquals("SET-BSTN", light.getStringExtra("UUID_EXTRA"));
    }

    @Test
    public void myDevicesOpensSettingsOrTheForcedUpgrade() throws Exception {
        signedInDevice();
        // a reload of the device list (a doorbell's state push) may be under way: the screen takes the list as it opens
        await(() -> DoorbellApplication.findDeviceBySn(SN) != null);
        Device dv = DoorbellApplication.findDeviceBySn(SN);
        MyDevicesActivity screen = open(MyDevicesActivity.class, new Intent());
        assertEquals(string(R.string.my_devices_txt), text(screen, R.id.activity_title));
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        draw(list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The list shows one row per entry in the application-wide device list.
        assertEquals(DoorbellApplication.deviceList.size(), adapter.getItemCount());
        // A row of view type 0 is bound at the front device's index and clicked directly.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, DoorbellApplication.deviceList.indexOf(dv));
        assertEquals("Front door", ((TextView) row.itemView.findViewById(R.id.device_name)).getText().toString());
        forgetStarted();
        row.itemView.findViewById(R.id.item_history_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceSettingNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SN, ((Device) next.getParcelableExtra("DEVICE_EXTRA")).getSn());

        // A device built in memory, offering newer versions with is_force 1, makes onDeviceClick
        // show the need-upgrade dialog instead of opening settings.
        Device old = new Device();
        old.setSn(SN);
        old.setMcuVer("1.5.0");
        old.setFirmwareVer("2.2.0");
        old.setDownloadURL(cloud.baseUrl() + "/fw.bin");
        old.setIsForce(1);
        screen.onDeviceClick(old);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.device_need_upgrade), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the dialog button posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ota = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OTAUpgrade.class.getName(), ota.getComponent().getClassName());
        assertEquals("2.2.0", ota.getStringExtra("FIRMWARE_VER_EXTRA"));
    }

    @Test
    public void deviceSettingInfoShowsTheDeviceAndSendsItsRingVolume() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingInfoActivity info = open(DeviceSettingInfoActivity.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        assertEquals("Front door", text(info, R.id.activity_title));
        assertEquals("2.1.0", text(info, R.id.pro_firmware_value));
        assertEquals("AA:BB:CC:DD:EE:FF", text(info, R.id.net_info_wifi_address_value));

        // Setting status 2 on the local copy marks the device awake before the volume mode
        // (SETTING_TYPE 2) is opened.
        dv.setStatus(2);
        DeviceSettingInfoActivity volume = open(DeviceSettingInfoActivity.class, new Intent().putExtra("DEVICE_EXTRA", dv).putExtra("SETTING_TYPE", 2));
        SeekBar bar = volume.findViewById(R.id.ring_volume_sb);
        bar.setProgress(6);
        // setProgress alone updates the shown volume, because a SeekBar reports programmatic
        // changes to its change listener.
        assertEquals("6", text(volume, R.id.tv_doorbell_volume));
        volume.findViewById(R.id.btn_right).performClick();
        await(() -> commands.last("set-property") != null && commands.last("set-property").toString().contains("ring_volume"));
        // Here properties is an array of category/value entries, unlike the object form that other
        // set-property commands carry.
        JSONObject sent = commands.last("set-property").getJSONArray("properties").getJSONObject(0);
        assertEquals("ring_volume", sent.getString("category"));
        assertEquals(6, sent.getInt("value"));
    }

    @Test
    public void deviceSettingsWebPageComesFromTheCloudAndOpensNativeScreens() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingH5Activity page = open(DeviceSettingH5Activity.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page address is the cloud's h5 facility index with a token, and &device_sn=SN& shows
        // the serial sits between other parameters.
        assertTrue(url, url.startsWith(cloud.baseUrl() + "/h5/facility/index.html?token="));
        assertTrue(url, url.contains("&device_sn=" + SN + "&"));

        // The bridge object registered under the name "android" is called directly, as the page's
        // script would call it.
        DeviceSettingH5Activity.JsBridge bridge = (DeviceSettingH5Activity.JsBridge) shadowOf(web).getJavascriptInterface("android");
        forgetStarted();
        bridge.click_wifi();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangeDeviceNetwork.class.getName(), next.getComponent().getClassName());
        // Copying the serial puts it on the clipboard and shows a success toast.
        bridge.click_copy(SN);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copy_device_sn_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkInfoLetsOnlyTheOwnerChangeWifiAndOfflineScreenShows() throws Exception {
        Device dv = signedInDevice();
        DeviceNetInfo net = open(DeviceNetInfo.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        assertEquals(string(R.string.device_net), text(net, R.id.activity_title));
        forgetStarted();
        // The owner's device opens the hotspot wifi screen with the serial.
        click(net, R.id.net_info_wifi_change_views);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddDeviceOpenWiFi.class.getName(), next.getComponent().getClassName());
        assertEquals(SN, next.getStringExtra("UUID_EXTRA"));

        // A device holding only a serial is refused with the no-modify toast.
        Device shared = new Device();
        shared.setSn(SN);
        DeviceNetInfo other = open(DeviceNetInfo.class, new Intent().putExtra("DEVICE_EXTRA", shared));
        click(other, R.id.net_info_wifi_change_views);
        assertEquals(string(R.string.param_no_modify), ShadowToast.getTextOfLatestToast());
        // The deletion broadcast for this serial makes both screens finish once each dialog
        // showing is confirmed.
        other.sendBroadcast(new Intent("ACTION_DEVICE_HAS_BEEN_DELETED").putExtra("udid", SN));
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message lists both screens' finishing state and how many dialogs were shown.
        assertTrue("net " + net.isFinishing() + " other " + other.isFinishing() + " dialogs " + ShadowDialog.getShownDialogs().size(), net.isFinishing() && other.isFinishing());

        DeviceOffLine offline = open(DeviceOffLine.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        assertEquals(string(R.string.change_network_title), text(offline, R.id.activity_title));
        // The offline screen hides its right button, and its left button finishes it.
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.btn_right).getVisibility());
        click(offline, R.id.btn_left);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void zonesPaintedOnTheLiveViewAreKeptByTheServer() throws Exception {
        Device dv = signedInDevice("SET-BSTN");
        DeviceSettingActivity hub = motionTab(dv);
        // The zone row is visible on the SET-BSTN motion page and opens the two-zone live view.
        View zonesRow = hub.motionFragment.getView().findViewById(R.id.switch_detection_views);
        assertEquals(View.VISIBLE, zonesRow.getVisibility());
        forgetStarted();
        zonesRow.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveViewForTwoDetection.class.getName(), next.getComponent().getClassName());

        LiveViewForTwoDetection zones = open(LiveViewForTwoDetection.class, next);
        // the grid is laid out once the server has answered with the device's zones
        await(() -> zones.detectionGrideView.getVisibility() == View.VISIBLE && !zones.detectionGrideView.getHexString().isEmpty());
        draw(zones.getWindow().getDecorView());
        // Reversing an empty grid paints every cell, so the hex string is all F.
        click(zones, R.id.detection_reverse_img);
        String painted = zones.detectionGrideView.getHexString();
        assertTrue(painted, painted.toUpperCase().matches("F+"));
        click(zones, R.id.full_save_icon);
        // Saving must store monitor_range in the cloud's device fields with enable 1, the painted
        // hex in upper case, and width 24.
        await(() -> cloud.deviceFields("SET-BSTN").has("monitor_range"));
        JSONObject range = cloud.deviceFields("SET-BSTN").getJSONObject("monitor_range");
        assertEquals(1, range.getInt("enable"));
        assertEquals(painted.toUpperCase(), range.getString("list"));
        assertEquals(24, range.getInt("width"));
    }

    @Test
    public void fourLevelDistanceIsSetOnTheDeviceThenSavedOnce() throws Exception {
        Device dv = signedInDevice("SET-DIST");
        DeviceSettingActivity hub = motionTab(dv);
        assertTrue(hub.currentFragment instanceof SetPIRForDistanceLevel4Frag);
        CompoundButton detection = hub.findViewById(R.id.detection_switch);
        detection.setChecked(!detection.isChecked());
        // The level is 15 when detection ends up on and 0 when off, so the expected PIR is 3840 or
        // 0.
        int level = detection.isChecked() ? 15 : 0;
        click(hub, R.id.btn_right);
        // the doorbell takes the level, then keeps it: one save, answered without another
        await(() -> commands.received.stream().anyMatch(c -> "save-property".equals(c.optString("cmd")) && "SET-DIST".equals(c.optString("peer"))));
        // Settling twice gives any second save time to appear before the count is checked.
        await(JobSteps::settled);
        await(JobSteps::settled);
        assertEquals(1, commands.received.stream().filter(c -> "save-property".equals(c.optString("cmd")) && "SET-DIST".equals(c.optString("peer"))).count());
        assertEquals(level << 8, commands.last("save-property").getJSONObject("properties").getInt("PIR"));
    }

    @Test
    public void distanceDetectionSwitchShowsItsLevelsLabel() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = motionTab(dv);
        assertTrue(hub.currentFragment instanceof SetPIRForDistanceLevel3Frag);
        CompoundButton detection = hub.findViewById(R.id.detection_switch);
        detection.setChecked(!detection.isChecked());
        // With detection on, the label shows the low text; with it off, the close text.
        assertEquals(string(detection.isChecked() ? R.string.param_pir_low_new : R.string.param_pir_close), text(hub, R.id.detect_level_1_tv));
        detection.setChecked(!detection.isChecked());
        assertEquals(string(detection.isChecked() ? R.string.param_pir_low_new : R.string.param_pir_close), text(hub, R.id.detect_level_1_tv));
    }

    @Test
    public void motionDistanceTappedJustAboveTheMiddleStopPicksIt() throws Exception {
        Device dv = signedInDevice();
        DeviceSettingActivity hub = motionTab(dv);
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        draw(hub.motionFragment.getView());
        // the three stops lie at the top, the middle and the bottom of the scale; the tap is nearest the middle one
        View scale = hub.findViewById(R.id.scale_view);
        // With stops at 0, 0.5 and 1 of the height, a tap at 0.4 is 0.1 from the middle stop and
        // 0.4 from the top one, so the middle stop wins.
        float y = scale.getHeight() * 0.4f;
        tap(scale, scale.getWidth() / 2f, y);
        assertEquals(string(R.string.param_pir_medium_new), text(hub, R.id.detect_level_1_tv));
    }

    @Test
    public void liveLightLevelReportedByTheDoorbellShowsOnTheMotionPage() throws Exception {
        // a light-sensing doorbell of the new firmware that lets the phone trigger its light
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // A parcel round trip copies the listed device, so the oem, firmware and trigger changes
        // below stay off the copy the list holds.
        signedInDevice("SET-BSTN").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Device dv = Device.CREATOR.createFromParcel(parcel);
        dv.setOem("bstn-light");
        dv.setCurrentFirmwareVer("2.5.0");
        dv.setMobileTriggerLightEnabled(1);
        DeviceSettingNewActivity screen = open(DeviceSettingNewActivity.class, new Intent().putExtra("DEVICE_EXTRA", dv));
        await(JobSteps::settled);
        click(screen, R.id.device_detection_tab);
        await(() -> screen.fragmentForPIR.isResumed());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.light_sensing_view).getVisibility());
        // the page asked for the live level; the command socket passes on the doorbell's answer
        screen.sendBroadcast(new Intent(DoorbellApplication.lightLevelAction).putExtra("sn", "SET-BSTN").putExtra("light_leve", 60));
        shadowOf(Looper.getMainLooper()).idle();
        // The private cycleProgress field is read by reflection and must equal
        // scaleFromPercent(60) within 0.01.
        Field ring = com.garmelix.doorbell.widget.ELightSensSeekBar.class.getDeclaredField("cycleProgress");
        ring.setAccessible(true);
        assertEquals(com.garmelix.doorbell.widget.ToastUtils.scaleFromPercent(60), ring.getFloat(screen.findViewById(R.id.light_sens_bar)), 0.01f);
    }

    @Test
    public void humanDetectionDistanceDraggedPastTheLastStopIsTheFarOne() throws Exception {
        Device dv = signedInDevice("SET-T8W");
        DeviceSettingActivity hub = motionTab(dv);
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        draw(hub.motionFragment.getView());
        // the finger goes down on the middle stop, then slides on below the end of the scale
        View scale = hub.findViewById(R.id.scale_view);
        // The finger goes down and moves at mid-height, which shows the medium label, then slides
        // to 1.5 times the height and lifts there, which shows the low label.
        float x = scale.getWidth() / 3f;
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, scale.getHeight() / 2f, 0));
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x, scale.getHeight() / 2f, 0));
        assertEquals(string(R.string.param_pir_medium_new), text(hub, R.id.detect_level_1_tv));
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x, scale.getHeight() * 1.5f, 0));
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, scale.getHeight() * 1.5f, 0));
        assertEquals(string(R.string.param_pir_low_new), text(hub, R.id.detect_level_1_tv));
        click(hub, R.id.btn_right);
        // the doorbell holds the far distance (an earlier save may have left it there already)
        await(() -> savedPir("SET-T8W") == (2 | 16 | 0x80));
        assertEquals(2 | 16 | 0x80, doorbells.get("SET-T8W").properties.get("PIR"));
    }

    @Test
    public void fourLevelDistanceTappedJustAboveTheLastStopPicksItAndADragPastItStaysThere() throws Exception {
        Device dv = signedInDevice("SET-DIST");
        DeviceSettingActivity hub = motionTab(dv);
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        draw(hub.motionFragment.getView());
        // the four stops lie at the top, a third, two thirds and the bottom of the scale; the tap is nearest the last one
        View scale = hub.findViewById(R.id.scale_view);
        // With stops at 0, 1/3, 2/3 and 1, a tap at 0.85 is 0.15 from the last stop and about 0.18
        // from the third, so the last stop is picked.
        float x = scale.getWidth() / 4f, y = scale.getHeight() * 0.85f;
        tap(scale, x, y);
        assertEquals(string(R.string.param_pir_low_new), text(hub, R.id.detect_level_1_tv));
        // the finger slides on below the end of the scale: the cursor stays on the last stop
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        scale.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x, scale.getHeight() * 1.5f, 0));
        Field row = com.garmelix.doorbell.widget.VerticalScaleViewNew.class.getDeclaredField("value");
        row.setAccessible(true);
        // The private value field holds 3 for the bottom stop even while the finger sits below the
        // view.
        assertEquals(3, row.getInt(scale));
    }

    @Test
    public void fourLevelDistanceScaleStartingAtOneReportsTheTopRowAsOne() {
        // A bare Activity gives the widget a context without any app screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        com.garmelix.doorbell.widget.VerticalScaleViewNew scale = new com.garmelix.doorbell.widget.VerticalScaleViewNew(screen);
        int[] picked = {-1};
        scale.setSetValueCallBack(v -> picked[0] = v);
        scale.setMin(1);
        draw(scale);
        // rows 1 to 3 are drawn from the top: a tap on the top row picks 1
        tap(scale, scale.getWidth() / 4f, 0);
        assertEquals(1, picked[0]);
    }

    @Test
    public void motionScaleStartingAtFiveReportsTheTopTickAsFive() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        com.garmelix.doorbell.widget.VerticalScaleView scale = new com.garmelix.doorbell.widget.VerticalScaleView(screen);
        int[] picked = {-1};
        scale.setSetValueCallBack(v -> picked[0] = v);
        scale.setMin(5);
        draw(scale);
        // ticks 5 to 26 are drawn from the top: a tap on the top tick picks 5
        tap(scale, scale.getWidth() / 2f, 1);
        assertEquals(5, picked[0]);
    }

    @Test
    public void distanceScaleGivenTheOffRowAfterLayoutStillEndsInsideTheView() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell scale = new com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell(screen);
        // The content view is fixed at 400 by 600 px, and idling lets the layout run before the
        // height is checked.
        screen.setContentView(scale, new android.view.ViewGroup.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, scale.getHeight());
        // setMax is given after the layout, and the draw must still keep the last row's y inside
        // the 600 px height.
        scale.setMax(3);
        shadowOf(Looper.getMainLooper()).idle();
        scale.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        // the OFF row is the last one drawn
        Field last = com.garmelix.doorbell.widget.VerticalScaleViewByDistanceForDoorbell.class.getDeclaredField("lastY");
        last.setAccessible(true);
        assertTrue("last row at " + last.getInt(scale), last.getInt(scale) < scale.getHeight());
    }

    @Test
    public void otaUpgradeGoesOnPastAnOtaStateThatCarriesNoProgress() throws Exception {
        Device dv = signedInDevice("SET-OTA");
        OTAUpgrade screen = open(OTAUpgrade.class, otaIntent(dv));
        // what the command socket passes on for an ota-state without content: no udid, no state
        screen.sendBroadcast(new Intent(DoorbellApplication.upgradeProgressAction).putExtra("err_no", 0));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> string(R.string.update_success).equals(text(screen, R.id.activity_title)));
    }

    @Test
    public void otaUpgradeGoesOnWhenAnotherDoorbellReportsAnUpgradeError() throws Exception {
        Device dv = signedInDevice("SET-OTA");
        OTAUpgrade screen = open(OTAUpgrade.class, otaIntent(dv));
        // another doorbell's failed download, as the command socket passes it on
        screen.sendBroadcast(new Intent(DoorbellApplication.upgradeProgressAction).putExtra("err_no", -1)
                .putExtra("udid", SN).putExtra("state", 5).putExtra("progress", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.param_ota_updating), text(screen, R.id.ota_upgrade_status_top));
        await(() -> string(R.string.update_success).equals(text(screen, R.id.activity_title)));
    }

    @Test
    public void humanDetectionDistanceTappedJustAboveTheMiddleStopPicksIt() throws Exception {
        Device dv = signedInDevice("SET-T8W");
        DeviceSettingActivity hub = motionTab(dv);
        ((CompoundButton) hub.findViewById(R.id.detection_switch)).setChecked(true);
        draw(hub.motionFragment.getView());
        // the three stops lie at the top, the middle and the bottom of the scale; the tap is nearest the middle one
        View scale = hub.findViewById(R.id.scale_view);
        // x is a third of the width; a tap at 0.4 of the height lies nearest the middle of three
        // stops.
        float x = scale.getWidth() / 3f, y = scale.getHeight() * 0.4f;
        tap(scale, x, y);
        assertEquals(string(R.string.param_pir_medium_new), text(hub, R.id.detect_level_1_tv));
    }

    @Test
    public void changeWifiByRemotePollsNoMoreOnceTheScreenIsClosed() throws Exception {
        Device dv = signedInDevice();
        ActivityController<ChangeDeviceNetworkByRemote> controller = Robolectric.buildActivity(ChangeDeviceNetworkByRemote.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeDeviceNetworkByRemote.class).putExtra("UUID_EXTRA", dv.getSn())).setup();
        ChangeDeviceNetworkByRemote remote = controller.get();
        // the user leaves while a poll is out; its answer, still pending, comes after the screen has closed
        controller.pause().stop().destroy();
        // Earlier toasts are cleared, so showedToast sees only what follows.
        ShadowToast.reset();
        // The retry message is sent to the destroyed screen's handler, and 6 s of the clock are
        // run so that it and any follow-up it posts get processed.
        remote.handler.sendEmptyMessage(remote.MSG_QUERY_RETRY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(JobSteps::settled);
        // a further poll would ask about an attempt the server does not know and show its failure
        assertFalse(ShadowToast.showedToast(string(R.string.device_set_failed)));
    }
}
