/*
 * Tests the device-sharing flows end to end under Robolectric: sharing by email, refused
 * addresses, sharing by QR code, removing shares and handing a device to another account. Each
 * test registers its own device serial under the owner through ownDevice and signs in with
 * JobSteps. It then opens the settings screen's share tab, or a screen that tab starts, and drives
 * it with clicks and typed text. Results are checked in the UI (toasts, the tab's email list) and
 * on the server through direct API posts in role and session. The cloud is started once for the
 * class and keeps its data between tests, so each test needs a serial of its own.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.api.ServerApi;
import app.h5.ShareDeviceFragment;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Both accounts use one password, so session and signIn can log in as either account with the
     * same constant.
     */
    static final String OWNER = "tshareowner@example.com", FRIEND = "tsharefriend@example.com", PASSWORD = "secret12";
    /**
     * Set once in startCloud and shared by every test and helper; devices added by one test stay
     * on the server for the later ones.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        // Both accounts must exist before any test, since every test logs in as the owner and some
        // also check or act as the friend.
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addAccount(FRIEND, PASSWORD);
    }

    static String session(String email) throws Exception {
        // Logs in through the API instead of the UI and returns a new session id, so server-side
        // checks do not depend on which account the app has signed in.
        return post("login_v2", "email", email, "password", PASSWORD).getJSONObject("content").getString("session_id");
    }

    /** The account's role for the device in its device list, or null when the list lacks it. */
    static String role(String email, String sn) throws Exception {
        // Reads content.list from the list_v6 reply for that account and returns the role of the
        // first entry whose device_sn matches; for example "share" after an email share, "owner"
        // after a transfer, and null once the share is removed.
        JSONArray list = post("list_v6", "session_id", session(email)).getJSONObject("content").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (sn.equals(list.getJSONObject(i).getString("device_sn"))) return list.getJSONObject(i).getString("role");
        }
        return null;
    }

    static void signIn(String email) throws Exception {
        // The sign-in screen finishing is the sign that the login went through and the app moved
        // on.
        assertTrue(JobSteps.signIn(email, PASSWORD).isFinishing());
    }

    static Device ownDevice(String sn) {
        // Registers the device on the cloud under the owner, then builds the matching Device bean
        // that the screens read from the DEVICE_EXTRA extra; serial and name match the server
        // record, and the owner flag is set.
        cloud.addDevice(OWNER, sn, "Front door", null);
        Device device = new Device();
        device.setSn(sn);
        device.setName("Front door");
        device.setOem("");
        device.setOwner(true);
        device.setCloudService(1);
        return device;
    }

    /** The device's settings, opened on the share tab once the info page has its answers, and the tab has its own. */
    static ShareDeviceFragment shareTab(ActivityController<DeviceSettingActivity> settings) throws Exception {
        DeviceSettingActivity screen = settings.get();
        // Lets the info page's pending requests finish before the click, so that their replies do
        // not mix with the share tab's own load.
        await(JobSteps::settled);
        screen.findViewById(R.id.device_share_tab).performClick();
        // The cast relies on the activity's shareFragment field holding a ShareDeviceFragment once
        // the tab button has been clicked.
        ShareDeviceFragment tab = (ShareDeviceFragment) screen.shareFragment;
        // The tab must be resumed and its requests settled before getMEmailList matches what the
        // server holds.
        await(() -> tab.isResumed() && JobSteps.settled());
        return tab;
    }

    static ActivityController<DeviceSettingActivity> settings(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("DEVICE_EXTRA", device);
        // setup drives create, start and resume, so the screen is visible and its tab buttons can
        // be clicked.
        return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup();
    }

    /** Builds the screen the last click started. */
    static <T extends Activity> T opened(Class<T> type) throws Exception {
        // A one-element array lets the waiting lambda hand back the intent it finds.
        Intent[] found = new Intent[1];
        await(() -> {
            // Consumes started intents in order and skips any for other classes, stopping at the
            // first match; skipped intents are gone, so a later call cannot find them.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        // Builds the screen from the intent the click actually started, so it gets the extras the
        // app put in, such as the device.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    @Test
    public void shareByEmailAddsTheAccount() throws Exception {
        Device device = ownDevice("TS-EMAIL-1");
        signIn(OWNER);
        ActivityController<DeviceSettingActivity> settings = settings(device);
        ShareDeviceFragment tab = shareTab(settings);
        tab.requireView().findViewById(R.id.share_email_btn).performClick();
        ShareDeviceByEmail screen = opened(ShareDeviceByEmail.class);
        ((EditText) screen.findViewById(R.id.share_email_et)).setText(FRIEND);
        screen.findViewById(R.id.share_email_btn).performClick();
        // Waits for the success toast, because the share request is answered asynchronously; the
        // server is then asked whether the friend sees the device.
        await(() -> text(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("share", role(FRIEND, "TS-EMAIL-1"));

        // Pausing and resuming the settings screen is expected to make the tab reload its list,
        // which must then hold exactly the friend's address.
        settings.pause().resume();
        await(() -> tab.getMEmailList().size() == 1);
        assertEquals(FRIEND, tab.getMEmailList().get(0).getEmail());
    }

    @Test
    public void malformedOwnOrUnknownAddressesShareNothing() throws Exception {
        Device device = ownDevice("TS-EMAIL-2");
        signIn(OWNER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceByEmail.class).putExtra("DEVICE_EXTRA", device);
        ShareDeviceByEmail screen = Robolectric.buildActivity(ShareDeviceByEmail.class, intent).setup().get();
        EditText email = screen.findViewById(R.id.share_email_et);

        email.setText("not-an-email");
        screen.findViewById(R.id.share_email_btn).performClick();
        // The address format is checked on the screen before any request is sent, so the toast can
        // be asserted at once without waiting.
        assertEquals(text(R.string.account_illegal), ShadowToast.getTextOfLatestToast());
        email.setText(OWNER);
        shadowOf(Looper.getMainLooper()).idle(); // the bound click takes one tap per looper turn
        screen.findViewById(R.id.share_email_btn).performClick();
        // Sharing with the owner's own address ends in the param_share_owned toast, which arrives
        // asynchronously, hence the wait.
        await(() -> text(R.string.param_share_owned).equals(ShadowToast.getTextOfLatestToast()));
        email.setText("nobody@example.com");
        shadowOf(Looper.getMainLooper()).idle(); // the bound click takes one tap per looper turn
        screen.findViewById(R.id.share_email_btn).performClick();
        // An address with no account ends in the net_error toast.
        await(() -> text(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // After all three attempts the server's share list for this device must be empty.
        assertEquals(0, post("email_share_list", "session_id", session(OWNER), "device_sn", "TS-EMAIL-2").getJSONArray("content").length());
    }

    @Test
    public void qrCodeLetsASecondAccountAcceptTheDevice() throws Exception {
        Device device = ownDevice("TS-QR-1");
        signIn(OWNER);
        ShareDeviceFragment tab = shareTab(settings(device));
        tab.requireView().findViewById(R.id.share_qrcode_btn).performClick();
        ShareDeviceByQRCode screen = opened(ShareDeviceByQRCode.class);

        // Decodes the image shown on the QR screen; its JSON must carry the qrkey and must not
        // carry the owner's session.
        JSONObject content = scanned(screen.findViewById(R.id.qr_to_doorbell_img));
        assertFalse(content.has("session_id")); // the owner's session stays out of the code
        String qrKey = content.getString("qrkey");

        signIn(FRIEND);
        CountDownLatch done = new CountDownLatch(1);
        // Accepts the share through the API as the friend, who is now signed in; the latch is
        // released on any reply code, and the role check that follows shows whether it worked.
        ServerApi.Companion.getInstance().bindByQrCode(RuntimeEnvironment.getApplication(), qrKey, (code, data) -> done.countDown());
        // Fails the test if no reply comes within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("share", role(FRIEND, "TS-QR-1"));
    }

    /** The JSON that a scan of the QR code in the view reads. */
    static JSONObject scanned(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row, with the stride equal to the width, into one
        // int array for ZXing.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code with no surroundings; the
        // decoded text is parsed as JSON.
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test
    public void deviceInfoQrCodeCarriesTheKeyButNotTheOwnersSession() throws Exception {
        Device device = ownDevice("TS-QR-2");
        signIn(OWNER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingInfoActivity.class).putExtra("DEVICE_EXTRA", device).putExtra("SETTING_TYPE", 1);
        ImageView qr = Robolectric.buildActivity(DeviceSettingInfoActivity.class, intent).setup().get().findViewById(R.id.qr_to_doorbell_img);
        // The QR image appears only after the key arrives, and scanned can cast the drawable to
        // BitmapDrawable only once it is set.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        JSONObject content = scanned(qr);
        assertFalse(content.getString("qrkey").isEmpty());
        assertFalse(content.has("session_id"));
    }

    @Test
    public void removingASharedAccountDropsIt() throws Exception {
        Device device = ownDevice("TS-DEL-1");
        // Creates the share through the API before the UI opens, so the tab's first load already
        // lists the friend.
        post("email_device_share", "session_id", session(OWNER), "device_sn", "TS-DEL-1", "email", FRIEND);
        signIn(OWNER);
        ShareDeviceFragment tab = shareTab(settings(device));
        await(() -> tab.getMEmailList().size() == 1);
        // With one share listed, the first delete button found in the tab's view belongs to the
        // friend's row.
        tab.requireView().findViewById(R.id.btn_delete).performClick();
        await(() -> tab.getMEmailList().isEmpty());
        // A null role means the friend's device list no longer holds the device.
        assertNull(role(FRIEND, "TS-DEL-1"));
    }

    @Test
    public void aShareRemovedElsewhereLeavesTheListOnReload() throws Exception {
        Device device = ownDevice("TS-DEL-2");
        post("email_device_share", "session_id", session(OWNER), "device_sn", "TS-DEL-2", "email", FRIEND);
        signIn(OWNER);
        ActivityController<DeviceSettingActivity> settings = settings(device);
        ShareDeviceFragment tab = shareTab(settings);
        await(() -> tab.getMEmailList().size() == 1);
        // Removes the share on the server without the UI knowing, so the tab still shows the old
        // entry until it reloads.
        post("email_share_del", "session_id", session(OWNER), "device_sn", "TS-DEL-2", "emails", FRIEND);

        settings.pause().resume();
        await(JobSteps::settled);
        // After the reload the tab is expected to clear its list when the server returns no
        // shares.
        assertTrue(tab.getMEmailList().isEmpty());
    }

    @Test
    public void transferMovesTheDeviceToTheOtherAccount() throws Exception {
        Device device = ownDevice("TS-MOVE-1");
        signIn(OWNER);
        ShareDeviceFragment tab = shareTab(settings(device));
        tab.requireView().findViewById(R.id.device_manage_transfer_views).performClick();
        TransferDeviceActivity screen = opened(TransferDeviceActivity.class);
        EditText email = screen.findViewById(R.id.transfer_email_et);

        email.setText(OWNER);
        screen.findViewById(R.id.transfer_btn).performClick();
        // Transferring to the owner's own address is refused on the screen at once, with no wait
        // and no request.
        assertEquals(text(R.string.param_share_owned), ShadowToast.getTextOfLatestToast());
        email.setText(FRIEND);
        screen.findViewById(R.id.transfer_btn).performClick();
        await(() -> text(R.string.param_transfer_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Ownership has moved: the friend now holds the device as owner, and the former owner's
        // list no longer has it.
        assertEquals("owner", role(FRIEND, "TS-MOVE-1"));
        assertNull(role(OWNER, "TS-MOVE-1"));
    }
}
