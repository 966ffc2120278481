/*
 * Robolectric tests that walk each add-device path of the app (the QR-code chain, the doorbell
 * hotspot chain, the Bluetooth chain, the quick QR form and scanning a shared device's code). Each
 * path runs against a cloud server and a command server started once for the class, and against
 * simulated doorbells that join the network "HomeNet" only with the password "wifi-pass".
 * Robolectric records the intents a screen starts instead of opening them, so the helpers wait for
 * the next started intent and build that screen themselves, one screen after another. Each test
 * ends by reading the cloud's device list or the home list. The hotspot screens reach the doorbell
 * through the system properties doorbell.apHost and doorbell.apPort. Tests that point apPort
 * elsewhere put the old value back in a finally block, and the static connectWiFi screen is closed
 * after every test.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ServerApi;
import app.command.CommandSocketClient;
import app.util.DeviceInfoStore;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.ChildNote;
import com.garmelix.doorbell.bean.Device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/**
 * Runs on the JVM with Robolectric's Android framework, so screens, loopers, dialogs and toasts
 * are inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * Started once in startCloud and shared by every test, so the accounts and the device seeded
     * there exist for all of them in whatever order they run.
     */
    private static CloudServer cloud;
    /**
     * Held for the whole class next to the cloud. openHome waits on CommandSocketClient.loggedIn
     * after the home screen opens.
     */
    private static CommandServer commands;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        commands = commandStandIn();
        cloud.addAccount("add@example.com", "secret12");
        cloud.addAccount("owner@example.com", "secret12");
        cloud.addDevice("owner@example.com", "SHARE001", "Gate", null);
        // The doorbell's hotspot: the phone has joined it, and it sees the home network HomeNet.
        System.setProperty("doorbell.apHost", "127.0.0.1");
        // openHotspot returns the port the hotspot listens on. HOTSPOT01 is the serial the
        // hotspot-chain test later expects in the home list.
        System.setProperty("doorbell.apPort", String.valueOf(new Doorbell("HOTSPOT01").openHotspot("HomeNet", "wifi-pass")));
    }

    /** Like await, but lets the screens' delayed messages come due (half a second a round). */
    static void awaitTimed(BooleanSupplier condition) throws InterruptedException {
        // Up to 120 rounds, each moving the main looper's clock on by 500 ms (60 s of screen time
        // in all) and sleeping 50 ms of real time so background threads can post their results. A
        // condition that is already true returns before the clock moves at all.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition still false after 120 rounds fails the
        // test here.
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in as the sign-in screen does: the session the cloud gives is kept under session_id. */
    static void signIn() throws Exception {
        // The reply's content object carries both the username and the session id. The password
        // matches the account added in startCloud.
        JSONObject content = post("login_v2", "email", "add@example.com", "password", "secret12").getJSONObject("content");
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "login_username", content.getString("username"));
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "session_id", content.getString("session_id"));
    }

    /** Signs in through RegisterOrLogin and opens the home screen it starts, which joins the command socket afresh. */
    static Devices openHome() throws Exception {
        JobSteps.endEarlierCommandSocket();
        // JobSteps.signIn returns the sign-in screen. Its finishing shows the sign-in went through
        // and the screen closed itself.
        assertTrue(JobSteps.signIn("add@example.com", "secret12").isFinishing());
        // Built from the intent the sign-in screen started, so the home screen gets the extras it
        // would get in the app.
        Devices home = Robolectric.buildActivity(Devices.class, JobSteps.started(Devices.class)).setup().get();
        // Returns only once the command socket reports logged in, so the tests that follow see a
        // connected home screen.
        await(() -> CommandSocketClient.loggedIn);
        return home;
    }

    /** Whether the home list shows the device. */
    static boolean listed(String sn) {
        // HomeJobsTest.shown gives null when no row of the home list carries that serial.
        return HomeJobsTest.shown(sn) != null;
    }

    static String homeList() {
        // Gives text such as "home list: QRNEW001 HOTSPOT01", which the tests pass to await next
        // to the listed condition.
        return "home list: " + String.join(" ", HomeJobsTest.shownSns());
    }

    /** A doorbell being set up at home: the Wi-Fi around it is HomeNet. */
    static Doorbell doorbellAtHome(String sn) {
        // A new doorbell knows no networks until HomeNet is put below, so the wrong-password tests
        // fail only because "not-the-pass" differs from "wifi-pass".
        Doorbell doorbell = new Doorbell(sn);
        doorbell.networks.put("HomeNet", "wifi-pass");
        return doorbell;
    }

    /** Waits until a screen of that class is started (other intents, such as permission requests, are passed over) and opens it. */
    static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        // A one-element array lets the lambda pass the found intent out, because a lambda may only
        // capture effectively final locals.
        Intent[] match = new Intent[1];
        await(() -> (match[0] = JobSteps.nextStarted(expected)) != null);
        // setup takes the screen through create, start and resume, as the system would when
        // opening it.
        return Robolectric.buildActivity(expected, match[0]).setup().get();
    }

    /** ButterKnife takes the next click only once the main looper has run its re-enable message. */
    @After
    public void idleMainLooper() {
        // Runs every message now due on the main looper, then closes any hotspot screen a test
        // left open. Otherwise that screen would close the next test's home screen at once.
        shadowOf(Looper.getMainLooper()).idle();
        leaveHotspotChain();
    }

    /** The device list the app loads for the signed-in account, as text. */
    static String deviceList() throws InterruptedException {
        // An AtomicReference because the callback may come on another thread while await polls
        // from the test thread.
        AtomicReference<Object> reply = new AtomicReference<>();
        // The reply's data becomes text through String.valueOf, so null data turns into "null" and
        // still ends the wait below.
        ServerApi.Companion.getInstance().getUserDevices(RuntimeEnvironment.getApplication(), (type, data) -> reply.set(String.valueOf(data)));
        await(() -> reply.get() != null);
        // Callers test this text with contains and a serial, for example contains("QUICK001").
        return reply.get().toString();
    }

    /**
     * A device kind as the add-device list describes it. bluetooth is 1 for the Bluetooth kinds
     * used here ("Doorbell BLE") and 0 otherwise ("Doorbell", "B1").
     */
    static ChildNote note(String name, int bluetooth) {
        ChildNote note = new ChildNote();
        note.setName(name);
        note.setIsBluetooth(bluetooth);
        return note;
    }

    /** What AddDevicesByAr puts when a device kind is tapped (the Devices screen's add button opens it). */
    static Intent openNewWiFiIntent(ChildNote note) {
        // Opens the first screen of the scan-mode chain with group position 0. The note's name and
        // Bluetooth flag decide which chain follows, such as "B1" moving on by itself with a
        // location.
        return new Intent(RuntimeEnvironment.getApplication(), AddDeviceOpenNewWiFi.class)
                .putExtra(DoorbellApplication.DEVICE_ID_EXTRA, DoorbellApplication.apModeFromRegisterByScan)
                .putExtra(DoorbellApplication.GROUP_POSITION_EXTRA, 0)
                .putExtra("CHILDNOTE_EXTRA", note);
    }

    /** Fills the Wi-Fi form of AddDeviceInputWiFiInfoForScan and confirms the network. */
    static void confirmWiFi(Activity input, String password) {
        ((EditText) input.findViewById(R.id.input_wifi_d_name_et)).setText("Porch");
        ((EditText) input.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) input.findViewById(R.id.input_wifi_w_psw_et)).setText(password);
        // The next button does not move on yet; it shows a dialog, and only its btn_go confirms.
        // getLatestDialog is that dialog only because nothing else is shown in between.
        input.findViewById(R.id.input_wifi_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
    }

    /** Walks the QR-code chain up to the QR image screen. */
    static QRCodeToDoorbell qrCodeScreen(String password) throws InterruptedException {
        // A non-Bluetooth "Doorbell" kind keeps the chain on the QR path: open Wi-Fi, LED
        // blinking, the Wi-Fi form, then the QR screen. Each next call waits until the screen
        // before it has started the following one.
        AddDeviceOpenNewWiFi open = Robolectric.buildActivity(AddDeviceOpenNewWiFi.class, openNewWiFiIntent(note("Doorbell", 0))).setup().get();
        open.findViewById(R.id.open_wifi_next).performClick();
        AddDeviceNewLEDBlinking blinking = next(AddDeviceNewLEDBlinking.class);
        blinking.findViewById(R.id.blinking_yes).performClick();
        confirmWiFi(next(AddDeviceInputWiFiInfoForScan.class), password);
        return next(QRCodeToDoorbell.class);
    }

    /** The doorbell's camera is held to the QR code the screen draws. */
    static void showQRCode(QRCodeToDoorbell qr, Doorbell doorbell) throws Exception {
        ImageView image = qr.findViewById(R.id.qr_to_doorbell_img);
        // The QR image is drawn after the screen opens, so its bitmap is awaited before being
        // read.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, read row by row with a stride of the width; a 300 by 300 code gives
        // 90000 entries.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The doorbell decodes the network name and password from the pixels and joins only if
        // they match its networks map.
        doorbell.readQRCode(pixels, code.getWidth(), code.getHeight());
    }

    @Test
    public void qrCodeChainRegistersTheDoorbell() throws Exception {
        // Opens the home screen first so the device registered below can show up in its list.
        openHome();
        QRCodeToDoorbell qr = qrCodeScreen("wifi-pass");
        showQRCode(qr, doorbellAtHome("QRNEW001"));
        TextView progress = qr.findViewById(R.id.progress_tv);
        // The progress text turning to register_success means the cloud accepted the doorbell the
        // code set up.
        await(() -> qr.getString(R.string.register_success).equals(progress.getText().toString()));
        await(() -> listed("QRNEW001"), AddDeviceJobsTest::homeList);
        // the new device's settings open with what its record holds
        Device added = HomeJobsTest.shown("QRNEW001");
        // The settings screen gets the Device record the home list holds, so its name shows what
        // the cloud stored: "Porch" as typed in confirmWiFi.
        Intent intent = new Intent(qr, DeviceSettingActivity.class).putExtra("DEVICE_EXTRA", added);
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        await(() -> settings.findViewById(R.id.top_device_name) != null);
        assertEquals("Porch", ((TextView) settings.findViewById(R.id.top_device_name)).getText().toString());
        // its info tab loads what the doorbell reported of the Wi-Fi it joined; opened again, the Network rows show it
        await(() -> "HomeNet".equals(DeviceInfoStore.getDeviceInfo(settings, "QRNEW001").getSsid()));
        DeviceSettingActivity again = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        await(() -> again.findViewById(R.id.net_info_wifi_name_value) != null
                && "HomeNet".equals(((TextView) again.findViewById(R.id.net_info_wifi_name_value)).getText().toString()));
        // The status text is param_wifi_good followed by the signal strength the doorbell
        // reported, here -40.
        assertEquals(again.getString(R.string.param_wifi_good) + " (RSSI -40)",
                ((TextView) again.findViewById(R.id.net_info_wifi_status_value)).getText().toString());
    }

    @Test
    public void b1OpensItsNextScreenWithTheLocation() throws Exception {
        // With both location permissions granted the screen reads the location without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only created, not started, so the location manager's shadow can be set up before start
        // makes B1 move on.
        ActivityController<AddDeviceOpenNewWiFi> open = Robolectric.buildActivity(AddDeviceOpenNewWiFi.class, openNewWiFiIntent(note("B1", 0))).create();
        LocationManager locations = (LocationManager) open.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 52.5 and 13.25 are exact in binary, so their text in the extras has no rounding to allow
        // for.
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // B1 moves on by itself, with the place the doorbell is set up at
        open.start();
        // JobSteps.started returns the intent AddDeviceOpenNewWiFi started for the LED screen; the
        // coordinates travel in it as strings.
        Intent next = JobSteps.started(AddDeviceNewLEDBlinking.class);
        assertEquals("52.5", next.getStringExtra(DoorbellApplication.apLatitude));
        assertEquals("13.25", next.getStringExtra(DoorbellApplication.apLongitude));
    }

    @Test
    public void scanningASharedDevicesQrCodeAddsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The owner signs in through the cloud API directly, and share_record gives the qrKey that
        // lets another account take SHARE001.
        String owner = post("login_v2", "email", "owner@example.com", "password", "secret12").getJSONObject("content").getString("session_id");
        String key = post("share_record", "session_id", owner, "device_sn", "SHARE001").getJSONObject("content").getString("qrKey");
        signIn();
        // Camera permission is granted up front so the right button opens the scanner instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent caller = new Intent(app, AddDevicesByAr.class).putExtra(DoorbellApplication.addDeviceTypeExtra, DoorbellApplication.apModeFromRegisterByScan);
        AddDevicesByAr screen = Robolectric.buildActivity(AddDevicesByAr.class, caller).setup().get();
        screen.findViewById(R.id.btn_right).performClick();
        // getNextStartedActivity removes the intent it returns; the same intent is then reused for
        // every scan result below.
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanQRCode.class.getName(), scan.getComponent().getClassName());
        // The scanner hands the decoded text back as zxing does.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", key).toString()));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.getString(R.string.share_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(deviceList().contains("SHARE001"));

        // The same code again is refused; an over-long key is not sent.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", key).toString()));
        // The same key a second time brings a dialog titled qrcode_used instead.
        await(() -> screen.getString(R.string.qrcode_used).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Sixty-five 'k' characters: a char array starts as all '\0', and replace turns each into
        // 'k'. This key is refused with a toast rather than a dialog.
        String longKey = new String(new char[65]).replace('\0', 'k');
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", longKey).toString()));
        await(() -> screen.getString(R.string.scan_invalid_qr).equals(ShadowToast.getTextOfLatestToast()));
        // Another product's code (not the app's JSON) is refused the same way.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/item/42"));
        await(() -> screen.getString(R.string.scan_invalid_qr).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrCodeChainWithAWrongPasswordTimesOut() throws Exception {
        // Signs in without opening the home screen, since only the cloud's list is checked at the
        // end.
        signIn();
        QRCodeToDoorbell qr = qrCodeScreen("not-the-pass");
        // The doorbell can't join the Wi-Fi the code names, so it never registers.
        showQRCode(qr, doorbellAtHome("QRNEW002"));
        // Two minutes without a result from the doorbell: the screen asks whether to keep waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(qr.getString(R.string.add_device_input_time_out_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Checked against the cloud itself, so the serial the QR code named stays off the account.
        assertFalse(deviceList().contains("QRNEW002"));
    }

    @Test
    public void aTypedWiFiPasswordStaysWhenItsFieldIsTappedAgain() throws Exception {
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScan.class)
                .putExtra(DoorbellApplication.deviceIdKey, DoorbellApplication.apModeFromRegisterByScan);
        AddDeviceInputWiFiInfoForScan form = Robolectric.buildActivity(AddDeviceInputWiFiInfoForScan.class, caller).setup().get();
        EditText name = form.findViewById(R.id.input_wifi_w_name_et);
        EditText password = form.findViewById(R.id.input_wifi_w_psw_et);
        // Focus moves name, password, name, password, so the password field is entered a second
        // time after text was typed in it. The assert shows that entering it again kept the text.
        name.requestFocus();
        name.setText("HomeNet");
        password.requestFocus();
        password.setText("typed-pass");
        name.requestFocus();
        password.requestFocus();
        assertEquals("typed-pass", password.getText().toString());
    }

    /** The screen asking to join the doorbell's hotspot: while it lives, the home screen closes at once. */
    static ActivityController<AddDeviceConnectWiFi> connectWiFi;

    /** Walks the hotspot chain from its first screen (as the add-device list opens it) to the Wi-Fi form. */
    static AddDeviceInputWiFiInfo hotspotForm() throws InterruptedException {
        // addDeviceV7Action as the add-device type starts the hotspot chain: open Wi-Fi, LED
        // blinking, connect to the hotspot, then the Wi-Fi form.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceOpenWiFi.class)
                .putExtra(DoorbellApplication.addDeviceType, DoorbellApplication.addDeviceV7Action);
        AddDeviceOpenWiFi open = Robolectric.buildActivity(AddDeviceOpenWiFi.class, caller).setup().get();
        open.findViewById(R.id.open_wifi_next).performClick();
        next(AddDeviceLEDBlinking.class).findViewById(R.id.blinking_yes).performClick();
        // The join-hotspot screen is waited for by hand instead of through next, because its
        // controller is kept in connectWiFi to be closed later.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = JobSteps.nextStarted(AddDeviceConnectWiFi.class)) != null);
        // Left open on purpose while the form runs, as the phone stays on the hotspot during the
        // chain.
        connectWiFi = Robolectric.buildActivity(AddDeviceConnectWiFi.class, started[0]).setup();
        connectWiFi.get().findViewById(R.id.connect_wifi_next).performClick();
        return next(AddDeviceInputWiFiInfo.class);
    }

    /** The chain is over (the phone is back on the home network): its hotspot screen is gone. */
    static void leaveHotspotChain() {
        // Tests that never open the hotspot chain leave the field null; clearing it afterwards
        // makes a second call do nothing.
        if (connectWiFi != null) connectWiFi.close();
        connectWiFi = null;
    }

    @Test
    public void hotspotChainRegistersTheDoorbell() throws Exception {
        // Signs in and opens the home screen first, so HOTSPOT01 can appear in its list once the
        // form reports success.
        openHome();
        AddDeviceInputWiFiInfo form = hotspotForm();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        TextView status = form.findViewById(R.id.wait_text);
        // awaitTimed rather than await, because the form waits for delayed messages that only come
        // due as the looper's clock moves.
        awaitTimed(() -> form.getString(R.string.add_device_input_wifi_success).equals(status.getText().toString()));
        // HOTSPOT01 is the doorbell behind the hotspot started in startCloud.
        await(() -> listed("HOTSPOT01"), AddDeviceJobsTest::homeList);
    }

    @Test
    public void hotspotChainWithAWrongPasswordShowsTheFailReasons() throws Exception {
        signIn();
        AddDeviceInputWiFiInfo form = hotspotForm();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("not-the-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        TextView status = form.findViewById(R.id.wait_text);
        // The fail tips appear once the doorbell refuses "not-the-pass".
        awaitTimed(() -> form.getString(R.string.add_device_input_wifi_fail_tips).equals(status.getText().toString()));
        // Six more seconds of looper time are what lets the form move on to the fail-reason screen
        // that next waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        next(AddDeviceFailReason.class);
    }

    /** The threads trying to reach the doorbell's hotspot. */
    static long hotspotTries() {
        // Counts live threads with a connectToDoorbell frame anywhere on their stack. Zero means
        // no thread is still trying to reach the hotspot.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> "connectToDoorbell".equals(frame.getMethodName()))).count();
    }

    @Test
    public void aHotspotOutOfReachIsNoLongerTriedOnceTheFormIsGone() throws Exception {
        // The phone is not on the doorbell's hotspot: nothing answers at its address.
        ServerSocket nobody = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // setProperty returns the previous value, which is put back in the finally block so later
        // tests still reach HOTSPOT01.
        String port = System.setProperty("doorbell.apPort", String.valueOf(nobody.getLocalPort()));
        nobody.close();
        try {
            // Built without extras; opening the form alone starts the attempt to reach the hotspot
            // that the first wait detects.
            ActivityController<AddDeviceInputWiFiInfo> form = Robolectric.buildActivity(AddDeviceInputWiFiInfo.class).setup();
            await(() -> hotspotTries() > 0);
            // Once the form is destroyed, the second wait passes only when every connectToDoorbell
            // thread has ended.
            form.pause().stop().destroy();
            await(() -> hotspotTries() == 0);
        } finally {
            System.setProperty("doorbell.apPort", port);
        }
    }

    @Test
    public void aWiFiChangeTheHotspotDropsUnansweredShowsTheFailure() throws Exception {
        // The doorbell's hotspot takes each connection and drops it without a reply.
        ServerSocket hotspot = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!hotspot.isClosed()) {
                try {
                    hotspot.accept().close();
                } catch (IOException closed) {
                    // the test is over
                }
            }
        }).start();
        String port = System.setProperty("doorbell.apPort", String.valueOf(hotspot.getLocalPort()));
        try {
            Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfo.class)
                    .putExtra(DoorbellApplication.extraConnectMode, DoorbellApplication.apModeFromChangeWifi);
            AddDeviceInputWiFiInfo form = Robolectric.buildActivity(AddDeviceInputWiFiInfo.class, caller).setup().get();
            ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
            form.findViewById(R.id.input_wifi_next).performClick();
            TextView status = form.findViewById(R.id.wait_text);
            awaitTimed(() -> form.getString(R.string.add_device_input_wifi_fail_tips).equals(status.getText().toString()));
        } finally {
            // The property is restored first and the socket closed after, which also ends the
            // accept thread.
            System.setProperty("doorbell.apPort", port);
            hotspot.close();
        }
    }

    /**
     * From the home screen's add button to the Bluetooth Wi-Fi form: the cloud's device kind is a
     * Bluetooth doorbell; Bluetooth is off, so the scan screen asks to turn it on and the phone
     * reports it on.
     */
    static AddDeviceConfigBlutooth bluetoothForm(Devices home) throws Exception {
        // The first entry of the device-kind list is clicked, which per the comment above is the
        // cloud's Bluetooth doorbell kind.
        JobSteps.click(home, R.id.add_device_img);
        AddDevicesByAr menu = next(AddDevicesByAr.class);
        RecyclerView kinds = menu.findViewById(R.id.rv_right);
        await(() -> kinds.getChildCount() > 0);
        kinds.getChildAt(0).findViewById(R.id.iv_child_device).performClick();
        next(AddDeviceOpenNewWiFi.class).findViewById(R.id.open_wifi_next).performClick();
        AddDeviceBLEForScan scan = next(AddDeviceBLEForScan.class);
        // Two seconds of looper time let the scan screen ask to turn Bluetooth on; the assert
        // checks the adapter is on afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Broadcast as the system would when the adapter comes on. The tips then change to
        // allow_connected_ble and the next button shows.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TextView tips = scan.findViewById(R.id.ble_to_doorbell_tips_tv);
        awaitTimed(() -> scan.getString(R.string.allow_connected_ble).equals(tips.getText().toString()));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.open_wifi_next).getVisibility());
        scan.findViewById(R.id.open_wifi_next).performClick();
        return next(AddDeviceConfigBlutooth.class);
    }

    /**
     * Fills the Bluetooth form the same way confirmWiFi fills the scan form, and confirms through
     * the same btn_go dialog.
     */
    static void sendWiFi(AddDeviceConfigBlutooth config, String password) {
        ((EditText) config.findViewById(R.id.input_wifi_d_name_et)).setText("Porch");
        ((EditText) config.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) config.findViewById(R.id.input_wifi_w_psw_et)).setText(password);
        config.findViewById(R.id.input_wifi_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
    }

    static String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" before any dialog is shown so the comparisons in the waits never meet null; a
        // dialog without a title gives "null".
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void bluetoothChainRegistersTheDoorbell() throws Exception {
        Devices home = openHome();
        // Set before the add button is clicked so the doorbell is there when the scan screen
        // starts scanning.
        com.clj.fastble.Doorbell.inRange = doorbellAtHome("BLE00001");
        AddDeviceConfigBlutooth config = bluetoothForm(home);
        sendWiFi(config, "wifi-pass");
        // The second argument builds the "dialog: ..." text from the latest alert title.
        await(() -> config.getString(R.string.register_success).equals(latestAlertTitle()), () -> "dialog: " + latestAlertTitle());
        await(() -> listed("BLE00001"), AddDeviceJobsTest::homeList);
    }

    @Test
    public void bluetoothChainWithAWrongPasswordShowsTheDoorbellsRefusal() throws Exception {
        Devices home = openHome();
        com.clj.fastble.Doorbell.inRange = doorbellAtHome("BLE00003");
        AddDeviceConfigBlutooth config = bluetoothForm(home);
        sendWiFi(config, "not-the-pass");
        // await runs the clock far less than the 60 s the screen would wait
        await(() -> config.getString(R.string.incorrect_wifi_password).equals(latestAlertTitle()), () -> "dialog: " + latestAlertTitle());
        // Read from the cloud, so the refused doorbell is not on the account.
        assertFalse(deviceList().contains("BLE00003"));
    }

    /** Opens the Bluetooth scan with the doorbell sn in range; the scan finds it and the connect is under way ... */
    private static ActivityController<AddDeviceBLEForScan> scanConnectingTo(String sn) throws Exception {
        // The doorbell is placed in range and the adapter switched on directly, so no turn-on
        // request is needed.
        com.clj.fastble.Doorbell.inRange = doorbellAtHome(sn);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Cleared so the loop below waits for this test's device and not one an earlier test left
        // behind.
        DoorbellApplication.currentEkxDevice = null;
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceBLEForScan.class)
                .putExtra("CHILDNOTE_EXTRA", note("Doorbell BLE", 1));
        ActivityController<AddDeviceBLEForScan> scan = Robolectric.buildActivity(AddDeviceBLEForScan.class, caller).setup();
        // Runs main-looper tasks one by one, at most 1000, and stops as soon as a device is
        // picked. The connect that follows is still queued, so the caller can act in the middle of
        // it.
        for (int i = 0; i < 1000 && DoorbellApplication.currentEkxDevice == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return scan;
    }

    @Test
    public void aDoorbellConnectedAfterTheCountdownRanOutIsSetUpOverBluetooth() throws Exception {
        AddDeviceBLEForScan scan = scanConnectingTo("BLE00004").get();
        // ... when the countdown's last tick comes: "not found" is shown, then the connect succeeds.
        scan.countdown = 0;
        scan.countdownHandler.handleMessage(scan.countdownHandler.obtainMessage(scan.msgCountdownTick));
        // Running the queue now lets the pending connect finish after "not found" was shown; the
        // tips then read allow_connected_ble.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tips = scan.findViewById(R.id.ble_to_doorbell_tips_tv);
        assertEquals(scan.getString(R.string.allow_connected_ble), tips.getText().toString());
        scan.findViewById(R.id.open_wifi_next).performClick();
        // Waits for either screen and checks that the config form, not the open-Wi-Fi screen, is
        // the one started.
        Intent next = JobSteps.nextStarted(AddDeviceConfigBlutooth.class, AddDeviceOpenNewWiFi.class);
        assertEquals(AddDeviceConfigBlutooth.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheScanWhileItConnectsDropsTheLateConnection() throws Exception {
        ActivityController<AddDeviceBLEForScan> scan = scanConnectingTo("BLE00005");
        // ... when the user goes back; the connection that comes after finds the screen gone.
        scan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No GATT is held for the picked device after the late connection.
        assertNull(com.clj.fastble.BleManager.getInstance().getBluetoothGatt(DoorbellApplication.currentEkxDevice.getDevice()));
    }

    @Test
    public void quickFormLeadsToTheQrCodeWithAKeyTheCloudTakes() throws Exception {
        openHome();
        // The Devices screen's add button opens this form instead of AddDevicesByAr when FOR_QA_TEST is set.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScanForTest.class)
                .putExtra(DoorbellApplication.addDeviceTypeExtra, DoorbellApplication.apModeFromRegisterByScan);
        // Only the network name and password are filled; the click goes straight to the QR screen
        // with no device-name field or confirm dialog.
        AddDeviceInputWiFiInfoForScanForTest form = Robolectric.buildActivity(AddDeviceInputWiFiInfoForScanForTest.class, caller).setup().get();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        QRCodeToDoorbell qr = next(QRCodeToDoorbell.class);
        showQRCode(qr, doorbellAtHome("QUICK001"));
        TextView progress = qr.findViewById(R.id.progress_tv);
        await(() -> qr.getString(R.string.register_success).equals(progress.getText().toString()));
        // The cloud's list is read directly instead of the home list.
        assertTrue(deviceList().contains("QUICK001"));
    }

    @Test
    public void bluetoothSetupScreenSendsTheKeyAndRegisters() throws Exception {
        openHome();
        com.clj.fastble.Doorbell.inRange = doorbellAtHome("BLE00002");
        // The adapter is on from the start, so this path reaches the BluetoothToDoorbell screen
        // without a turn-on step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // What AddDeviceNewLEDBlinking puts; the device kind is a Bluetooth one, so the form opens BluetoothToDoorbell.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScan.class)
                .putExtra(DoorbellApplication.deviceIdKey, DoorbellApplication.apModeFromRegisterByScan)
                .putExtra(DoorbellApplication.apLatitude, "").putExtra(DoorbellApplication.apLongitude, "")
                .putExtra("CHILDNOTE_EXTRA", note("Doorbell BLE", 1));
        confirmWiFi(Robolectric.buildActivity(AddDeviceInputWiFiInfoForScan.class, caller).setup().get(), "wifi-pass");
        BluetoothToDoorbell screen = next(BluetoothToDoorbell.class);
        TextView progress = screen.findViewById(R.id.progress_tv);
        // awaitTimed because the Bluetooth screen works through delayed looper messages before it
        // reports.
        awaitTimed(() -> screen.getString(R.string.register_success).equals(progress.getText().toString()));
        await(() -> listed("BLE00002"), AddDeviceJobsTest::homeList);
    }

    @Test
    public void b1WithoutAGpsFixOpensItsNextScreenWithTheNetworkLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AddDeviceOpenNewWiFi> open = Robolectric.buildActivity(AddDeviceOpenNewWiFi.class, openNewWiFiIntent(note("B1", 0))).create();
        LocationManager locations = (LocationManager) open.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        // GPS is off and only the network provider holds a last location, so the coordinates must
        // come from it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.25);
        here.setLongitude(11.5);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        open.start();
        Intent next = JobSteps.started(AddDeviceNewLEDBlinking.class);
        assertEquals("48.25", next.getStringExtra(DoorbellApplication.apLatitude));
        assertEquals("11.5", next.getStringExtra(DoorbellApplication.apLongitude));
    }

    @Test
    public void theSoundScreenGivesBackTheVolumeItRaised() throws Exception {
        // Opened without a mode, the screen plays the code as sound at full volume.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), QRCodeToDoorbell.class)
                .putExtra(DoorbellApplication.EXTRA_QR_CODE_CONTENT, "HomeNet\n");
        // Built but not yet set up, so the volume can be set to 3 before the screen opens and
        // raises it.
        ActivityController<QRCodeToDoorbell> sound = Robolectric.buildActivity(QRCodeToDoorbell.class, caller);
        android.media.AudioManager audio = (android.media.AudioManager) sound.get().getSystemService(Context.AUDIO_SERVICE);
        int music = android.media.AudioManager.STREAM_MUSIC;
        audio.setStreamVolume(music, 3, 0);
        sound.setup();
        // While open, the screen has the music stream at its maximum.
        assertEquals(audio.getStreamMaxVolume(music), audio.getStreamVolume(music));
        sound.pause().stop().destroy();
        // After the screen is destroyed, the music volume is back at the 3 it had before.
        assertEquals(3, audio.getStreamVolume(music));
    }

    @Test
    public void aWiFiListLongerThanOneReadIsShownWhole() throws Exception {
        // Sixty networks are in the doorbell's reach: its ap-list reply runs past 2 KB.
        org.json.JSONArray networks = new org.json.JSONArray();
        // Each entry serializes to about 50 bytes, so sixty of them make a reply of roughly 3 KB,
        // past 2 KB.
        for (int i = 0; i < 60; i++) {
            networks.put(new JSONObject().put("ssid", "Neighbour-" + i).put("rssi", -70).put("secuity", "WPA2"));
        }
        byte[] reply = new JSONObject().put("content", networks).toString().getBytes("UTF-8");
        ServerSocket hotspot = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Serves one connection only: reads one request of up to 1024 bytes, writes the whole
            // reply in one call, and closes.
            try (java.net.Socket phone = hotspot.accept()) {
                phone.getInputStream().read(new byte[1024]);
                phone.getOutputStream().write(reply);
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        String port = System.setProperty("doorbell.apPort", String.valueOf(hotspot.getLocalPort()));
        try {
            // Built without extras; opening the form asks the hotspot for its network list.
            RecyclerView list = Robolectric.buildActivity(AddDeviceInputWiFiInfo.class).setup().get().findViewById(R.id.wifi_list);
            await(() -> list.getVisibility() == View.VISIBLE);
            // All 60 entries in the adapter show the reply was read to its end, not cut at the
            // first read.
            assertEquals(60, list.getAdapter().getItemCount());
        } finally {
            System.setProperty("doorbell.apPort", port);
            hotspot.close();
        }
    }
}
