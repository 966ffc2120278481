package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ServerApi;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.ChildNote;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.Doorbell;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("add@example.com", "secret12");
        cloud.addAccount("owner@example.com", "secret12");
        cloud.addDevice("owner@example.com", "SHARE001", "Gate", null);
        // The doorbell's hotspot: the phone has joined it, and it sees the home network HomeNet.
        System.setProperty("doorbell.apHost", "127.0.0.1");
        System.setProperty("doorbell.apPort", String.valueOf(new Doorbell("HOTSPOT01").openHotspot("HomeNet", "wifi-pass")));
    }

    /** Like await, but lets the screens' delayed messages come due (half a second a round). */
    static void awaitTimed(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in as the sign-in screen does: the session the cloud gives is kept under session_id. */
    static void signIn() throws Exception {
        JSONObject content = post("login_v2", "email", "add@example.com", "password", "secret12").getJSONObject("content");
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "login_username", content.getString("username"));
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "session_id", content.getString("session_id"));
    }

    /** Waits until a screen of that class is started (other intents, such as permission requests, are passed over) and opens it. */
    static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
        Intent[] match = new Intent[1];
        await(() -> {
            for (Intent i; match[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) match[0] = i;
            }
            return match[0] != null;
        });
        return Robolectric.buildActivity(expected, match[0]).setup().get();
    }

    /** ButterKnife takes the next click only once the main looper has run its re-enable message. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device list the app loads for the signed-in account, as text. */
    static String deviceList() throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        ServerApi.Companion.getInstance().getUserDevices(RuntimeEnvironment.getApplication(), (type, data) -> reply.set(String.valueOf(data)));
        await(() -> reply.get() != null);
        return reply.get().toString();
    }

    static ChildNote note(String name, int bluetooth) {
        ChildNote note = new ChildNote();
        note.setName(name);
        note.setIsBluetooth(bluetooth);
        return note;
    }

    /** What AddDevicesByAr puts when a device kind is tapped (the Devices screen's add button opens it). */
    static Intent openNewWiFiIntent(ChildNote note) {
        return new Intent(RuntimeEnvironment.getApplication(), AddDeviceOpenNewWiFi.class)
                .putExtra(DoorbellApplication.DEVICE_ID_EXTRA, DoorbellApplication.apModeFromRegisterByScan)
                .putExtra(DoorbellApplication.GROUP_POSITION_EXTRA, 0)
                .putExtra("CHILDNOTE_EXTRA", note);
    }

    /** Walks the QR-code chain up to the QR image screen. */
    static QRCodeToDoorbell qrCodeScreen() throws InterruptedException {
        AddDeviceOpenNewWiFi open = Robolectric.buildActivity(AddDeviceOpenNewWiFi.class, openNewWiFiIntent(note("Doorbell", 0))).setup().get();
        open.findViewById(R.id.open_wifi_next).performClick();
        AddDeviceNewLEDBlinking blinking = next(AddDeviceNewLEDBlinking.class);
        blinking.findViewById(R.id.blinking_yes).performClick();
        AddDeviceInputWiFiInfoForScan input = next(AddDeviceInputWiFiInfoForScan.class);
        ((EditText) input.findViewById(R.id.input_wifi_d_name_et)).setText("Porch");
        ((EditText) input.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) input.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        input.findViewById(R.id.input_wifi_next).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_go).performClick();
        return next(QRCodeToDoorbell.class);
    }

    /** The command socket's "web-register-device" result, as CommandSocketClient hands it on. */
    static void registerResult(int errNo, String sn) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DoorbellApplication.registerDeviceResultAction)
                .putExtra("err_no", errNo).putExtra("udid", sn));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeChainRegistersTheDoorbell() throws Exception {
        signIn();
        QRCodeToDoorbell qr = qrCodeScreen();
        String[] payload = qr.getIntent().getStringExtra(DoorbellApplication.jsonToQrcodeToDoorbell).split("\n");
        assertEquals("HomeNet", payload[1]);
        assertEquals("wifi-pass", payload[2]);
        // The doorbell reads the QR image and comes back to the cloud with its key.
        JSONObject bound = post("device_bind", "qrkey", payload[3], "device_sn", "QRNEW001", "name", "Porch");
        assertEquals(0, bound.getInt("resultCode"));
        registerResult(0, "QRNEW001");
        assertEquals(qr.getString(R.string.register_success), ((TextView) qr.findViewById(R.id.progress_tv)).getText().toString());
        assertTrue(deviceList().contains("QRNEW001"));
    }

    @Test
    public void scanningASharedDevicesQrCodeAddsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String owner = post("login_v2", "email", "owner@example.com", "password", "secret12").getJSONObject("content").getString("session_id");
        String key = post("share_record", "session_id", owner, "device_sn", "SHARE001").getJSONObject("content").getString("qrKey");
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent caller = new Intent(app, AddDevicesByAr.class).putExtra(DoorbellApplication.addDeviceTypeExtra, DoorbellApplication.apModeFromRegisterByScan);
        AddDevicesByAr screen = Robolectric.buildActivity(AddDevicesByAr.class, caller).setup().get();
        screen.findViewById(R.id.btn_right).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanQRCode.class.getName(), scan.getComponent().getClassName());
        // The scanner hands the decoded text back as zxing does.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", key).toString()));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.getString(R.string.share_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(deviceList().contains("SHARE001"));

        // The same code again is refused; an over-long key is not sent.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", key).toString()));
        await(() -> screen.getString(R.string.qrcode_used).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        String longKey = new String(new char[65]).replace('\0', 'k');
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new JSONObject().put("qrkey", longKey).toString()));
        await(() -> screen.getString(R.string.scan_invalid_qr).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrCodeChainShowsTheDoorbellsFailure() throws Exception {
        signIn();
        QRCodeToDoorbell qr = qrCodeScreen();
        // Two minutes without a result from the doorbell: the screen asks whether to keep waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(qr.getString(R.string.add_device_input_time_out_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        registerResult(5, "QRNEW002");
        assertEquals(qr.getString(R.string.net_error), ((TextView) qr.findViewById(R.id.progress_tv)).getText().toString());
        assertTrue(!deviceList().contains("QRNEW002"));
    }

    /** Walks the hotspot chain from its first screen (as the add-device list opens it) to the Wi-Fi form. */
    static AddDeviceInputWiFiInfo hotspotForm() throws InterruptedException {
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceOpenWiFi.class)
                .putExtra(DoorbellApplication.addDeviceType, DoorbellApplication.addDeviceV7Action);
        AddDeviceOpenWiFi open = Robolectric.buildActivity(AddDeviceOpenWiFi.class, caller).setup().get();
        open.findViewById(R.id.open_wifi_next).performClick();
        next(AddDeviceLEDBlinking.class).findViewById(R.id.blinking_yes).performClick();
        next(AddDeviceConnectWiFi.class).findViewById(R.id.connect_wifi_next).performClick();
        return next(AddDeviceInputWiFiInfo.class);
    }

    @Test
    public void hotspotChainRegistersTheDoorbell() throws Exception {
        signIn();
        AddDeviceInputWiFiInfo form = hotspotForm();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        TextView status = form.findViewById(R.id.wait_text);
        awaitTimed(() -> form.getString(R.string.add_device_input_wifi_success).equals(status.getText().toString()));
        assertTrue(deviceList().contains("HOTSPOT01"));
    }

    @Test
    public void hotspotChainWithAWrongPasswordShowsTheFailReasons() throws Exception {
        signIn();
        AddDeviceInputWiFiInfo form = hotspotForm();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("not-the-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        TextView status = form.findViewById(R.id.wait_text);
        awaitTimed(() -> form.getString(R.string.add_device_input_wifi_fail_tips).equals(status.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        next(AddDeviceFailReason.class);
    }

    @Test
    public void bluetoothChainRegistersTheDoorbell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        AddDeviceOpenNewWiFi open = Robolectric.buildActivity(AddDeviceOpenNewWiFi.class, openNewWiFiIntent(note("Doorbell BLE", 1))).setup().get();
        open.findViewById(R.id.open_wifi_next).performClick();
        AddDeviceBLEForScan scan = next(AddDeviceBLEForScan.class);
        // Bluetooth is off: the screen asks to turn it on, and the phone reports it on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TextView tips = scan.findViewById(R.id.ble_to_doorbell_tips_tv);
        awaitTimed(() -> scan.getString(R.string.allow_connected_ble).equals(tips.getText().toString()));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.open_wifi_next).getVisibility());
        scan.findViewById(R.id.open_wifi_next).performClick();

        AddDeviceConfigBlutooth config = next(AddDeviceConfigBlutooth.class);
        ((EditText) config.findViewById(R.id.input_wifi_d_name_et)).setText("Porch");
        ((EditText) config.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) config.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        config.findViewById(R.id.input_wifi_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        await(() -> config.qrKey != null);
        // The doorbell got the setup over Bluetooth, joins the Wi-Fi and binds itself with the key.
        assertEquals(0, post("device_bind", "qrkey", config.qrKey, "device_sn", "BLE00001", "name", "Porch").getInt("resultCode"));
        registerResult(0, "BLE00001");
        assertEquals(config.getString(R.string.register_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(deviceList().contains("BLE00001"));
    }

    @Test
    public void quickFormLeadsToTheQrCodeWithAKeyTheCloudTakes() throws Exception {
        signIn();
        // The Devices screen's add button opens this form instead of AddDevicesByAr when isAdsLoaded is set.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfoForScanForTest.class)
                .putExtra(DoorbellApplication.addDeviceTypeExtra, DoorbellApplication.apModeFromRegisterByScan);
        AddDeviceInputWiFiInfoForScanForTest form = Robolectric.buildActivity(AddDeviceInputWiFiInfoForScanForTest.class, caller).setup().get();
        ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
        ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
        form.findViewById(R.id.input_wifi_next).performClick();
        QRCodeToDoorbell qr = next(QRCodeToDoorbell.class);
        String[] payload = qr.getIntent().getStringExtra(DoorbellApplication.jsonToQrcodeToDoorbell).split("\n");
        assertEquals("HomeNet", payload[1]);
        assertEquals(0, post("device_bind", "qrkey", payload[3], "device_sn", "QUICK001", "name", "Battery Camera").getInt("resultCode"));
        registerResult(0, "QUICK001");
        assertTrue(deviceList().contains("QUICK001"));
    }

    @Test
    public void bluetoothSetupScreenSendsTheKeyAndRegisters() throws Exception {
        signIn();
        String session = PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "session_id", "");
        String key = post("device_register", "session_id", session, "name", "Porch").getJSONObject("content").getString("qrKey");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // What AddDeviceInputWiFiInfoForScan puts for a Bluetooth device kind.
        Intent caller = new Intent(RuntimeEnvironment.getApplication(), BluetoothToDoorbell.class)
                .putExtra(DoorbellApplication.jsonToQrcodeToDoorbell, cloud.baseUrl() + "/\nHomeNet\nwifi-pass\n" + key + "\nen\n0\n")
                .putExtra(DoorbellApplication.jsonToName, "Porch")
                .putExtra(DoorbellApplication.deviceIdKey, DoorbellApplication.apModeFromRegisterByScan)
                .putExtra(DoorbellApplication.addDeviceType, 0)
                .putExtra("CHILDNOTE_EXTRA", note("Doorbell BLE", 1));
        BluetoothToDoorbell screen = Robolectric.buildActivity(BluetoothToDoorbell.class, caller).setup().get();
        TextView title = screen.findViewById(R.id.activity_title);
        awaitTimed(() -> "\u8fde\u63a5\u84dd\u7259\u6210\u529f".equals(title.getText().toString()));
        assertEquals(0, post("device_bind", "qrkey", key, "device_sn", "BLE00002", "name", "Porch").getInt("resultCode"));
        registerResult(0, "BLE00002");
        assertEquals(screen.getString(R.string.register_success), ((TextView) screen.findViewById(R.id.progress_tv)).getText().toString());
        assertTrue(deviceList().contains("BLE00002"));
    }
}
