package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.inapp.BillingInAppActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import sku.list.CloudServiceFragment;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageJobsTest {
    static final String OWNER = "tcloudowner@example.com", PASSWORD = "secret12";
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount(OWNER, PASSWORD);
        // Plan tc_90 is priced 7.49 and grants 90 days: the plan-list test looks for that price,
        // and the redeem test expects exactly 90 days left.
        cloud.addPlan("tc_90", "Cloud Season", "90 days of recordings", "7.49", 90);
        // The code is stored in upper case, but the redeem test types it in lower case and still
        // expects it to be accepted.
        cloud.addRedeemCode("TC-GIFT-90", "tc_90");
    }

    /**
     * Logs in through the server API, not through the app, and returns the session id from the
     * response's content object.
     */
    static String session(String email) throws Exception {
        return post("login_v2", "email", email, "password", PASSWORD).getJSONObject("content").getString("session_id");
    }

    static void signIn(String email) throws Exception {
        assertTrue(JobSteps.signIn(email, PASSWORD).isFinishing());
    }

    static ActivityController<DeviceSettingActivity> settings(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("DEVICE_EXTRA", device);
        return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup();
    }

    static Device device(String sn, JSONObject record) throws Exception {
        cloud.addDevice(OWNER, sn, "Back door", record);
        signIn(OWNER);
        Device device = new Device();
        device.setSn(sn);
        device.setName("Back door");
        device.setOem("");
        device.setOwner(true);
        device.setCloudService(1);
        return device;
    }

    /** Days of cloud service the server holds for the device. */
    static int leftDays(String sn) throws Exception {
        return post("get_cur_cloud_storage", "session_id", session(OWNER), "device_sn", sn).getJSONObject("content").getInt("left_days");
    }

    static <T extends android.app.Activity> T open(Class<T> type, Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("DEVICE_EXTRA", device);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the view tree depth first and returns true at the first TextView whose text exactly
     * equals the given string.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void cloudTabListsTheServersPlansAndBuyingOneGrantsNothing() throws Exception {
        Device device = device("TC-CLOUD-1", null);
        DeviceSettingActivity settings = settings(device).get();
        // Switches the pager to the cloud tab without smooth scrolling, so the fragment can resume
        // without waiting for an animation.
        settings.viewPager.setCurrentItem(settings.fragments.indexOf(settings.cloudFragment), false);
        CloudServiceFragment tab = (CloudServiceFragment) settings.cloudFragment;
        // Waits until the tab has resumed and holds one SKU for each plan on the server, which
        // here is one.
        await(() -> tab.isResumed() && tab.getSkuList().size() == cloud.plans.size());
        RecyclerView plans = tab.requireView().findViewById(R.id.recycle_view_to_be_used);
        plans.scrollToPosition(cloud.plans.size() - 1); // the last plan is below the first rows
        await(() -> shows(plans, "7.49"));

        plans.scrollToPosition(0);
        await(() -> plans.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first plan must only show the not-available toast and leave the server at
        // zero days.
        plans.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(text(R.string.not_available_for_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(0, leftDays("TC-CLOUD-1"));
    }

    @Test
    public void restoringOrdersFindsNone() throws Exception {
        Device device = device("TC-RESTORE-1", null);
        BillingInAppActivity screen = open(BillingInAppActivity.class, device);
        int[] ticks = {0};
        // The condition increments the counter on every poll, so this waits for 41 polls whatever
        // happens on screen. The second wait runs 20 more polls after the restore tap.
        await(() -> ++ticks[0] > 40); // the server's plans arrive and the store connection is tried
        screen.findViewById(R.id.btn_right).performClick();
        await(() -> ++ticks[0] > 60);
        // check_order must still answer status 1 for tc_90 and the days must stay at zero, so the
        // restore tap granted nothing.
        assertEquals(1, post("check_order", "session_id", session(OWNER), "device_sn", "TC-RESTORE-1", "sku", "tc_90")
                .getJSONObject("content").getInt("status"));
        assertEquals(0, leftDays("TC-RESTORE-1"));
    }

    @Test
    public void aKnownRedeemCodeGrantsItsPlanAndAnUnknownOneIsRefused() throws Exception {
        Device device = device("TC-CODE-1", null);
        ExchangeCDKEY screen = open(ExchangeCDKEY.class, device);
        EditText code = screen.findViewById(R.id.input_cd_key);

        code.setText("NOPE-0000");
        screen.findViewById(R.id.exchange).performClick();
        // The server refuses it: the screen shows the server's reason, not a network error.
        await(() -> "unknown or used code".equals(ShadowToast.getTextOfLatestToast()), () -> "toast: " + ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, leftDays("TC-CODE-1"));

        // The same code typed in lower case must show the success toast, close the screen and add
        // the plan's 90 days.
        code.setText("tc-gift-90");
        screen.findViewById(R.id.exchange).performClick();
        await(() -> text(R.string.cd_key_tips_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals(90, leftDays("TC-CODE-1"));
    }

    @Test
    public void sdCardUpgradeTakesTheServersOffer() throws Exception {
        JSONObject offer = new JSONObject().put("mcu_ver", "2.0").put("firmware_ver", "3.1").put("download_url", "http://127.0.0.1/cloud-fw.bin");
        Device device = device("TC-SD-1", new JSONObject().put("cloud_upgrade", offer));
        // Status and mode are set on the bean before the screen opens, because the screen receives
        // only this bean.
        device.setStatus(2);
        device.setMode(3);
        UpgradeSDCardToCloudStorage screen = open(UpgradeSDCardToCloudStorage.class, device);

        screen.findViewById(R.id.upgrade_now).performClick();
        // Without the confirming checkbox, the first tap shows only the check-the-box tip.
        assertEquals(text(R.string.upgrade_cloud_tips_check), ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.upgrade_ck_tips)).setChecked(true);
        screen.findViewById(R.id.upgrade_now).performClick();
        // The upgrade counts as started once the application's pending token, a JSON string, names
        // the offered file. Its firmwareVer and deviceSN are then read from it.
        await(() -> DoorbellApplication.pendingToken.contains("cloud-fw.bin"));
        JSONObject pending = new JSONObject(DoorbellApplication.pendingToken);
        assertEquals("3.1", pending.getString("firmwareVer"));
        assertEquals("TC-SD-1", pending.getString("deviceSN"));
    }

    @Test
    public void sdCardUpgradeWithNoDownloadSaysItFailed() throws Exception {
        JSONObject offer = new JSONObject().put("mcu_ver", "2.0").put("firmware_ver", "3.1").put("download_url", "");
        Device device = device("TC-SD-2", new JSONObject().put("cloud_upgrade", offer));
        device.setStatus(2);
        device.setMode(3);
        UpgradeSDCardToCloudStorage screen = open(UpgradeSDCardToCloudStorage.class, device);
        ((CheckBox) screen.findViewById(R.id.upgrade_ck_tips)).setChecked(true);
        screen.findViewById(R.id.upgrade_now).performClick();
        // With an empty download URL, the failure toast must appear and no progress dialog may be
        // left showing.
        await(() -> text(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(com.garmelix.doorbell.widget.ProgressDialogs.isShowing());
    }
}
