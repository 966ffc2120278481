package com.garmelix.doorbell.pay;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceListAdapter;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {
    static final String OWNER = "tpurchase@example.com", PASSWORD = "secret12", SN = "TP-CLOUD-1";
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addPlan("tp_365", "Cloud Year", "365 days of recordings", "29.99", 365);
        // the server offers a plan on the device's row, which shows the row's cloud button
        JSONObject offer = new JSONObject().put("event", 1)
                .put("data", new JSONObject().put("cloud_product_id", "tp_365").put("cycle_days", 365));
        cloud.addDevice(OWNER, SN, "Front door", new JSONObject().put("expand_item_click", offer));
    }

    static Device shown(String sn) {
        synchronized (MainDeviceListFrag.getDevices()) { // the list's loaders refill it under this lock
            for (Device d : MainDeviceListFrag.getDevices()) if (sn.equals(d.getSn())) return d;
        }
        return null;
    }

    /** The home list's row for the device, bound as the list binds it; null while the list lacks it. */
    static RecyclerView.ViewHolder row(Devices home, String sn) {
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        int index = MainDeviceListFrag.getDevices().indexOf(shown(sn));
        if (index < 0) return null;
        int position = adapter.getHeaderCount() + index;
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    /** Days of cloud service the server holds for the device. */
    static int leftDays(String sn) throws Exception {
        String session = post("login_v2", "email", OWNER, "password", PASSWORD).getJSONObject("content").getString("session_id");
        return post("get_cur_cloud_storage", "session_id", session, "device_sn", sn).getJSONObject("content").getInt("left_days");
    }

    /** Whether one of the cloud's plans has these service and recording days. */
    static boolean isCloudPlan(CharSequence serviceDays, CharSequence cycleDays) throws Exception {
        for (JSONObject plan : cloud.plans) {
            if (String.valueOf(plan.getInt("service_days")).contentEquals(serviceDays)
                    && String.valueOf(plan.getInt("cycle_days")).contentEquals(cycleDays)) return true;
        }
        return false;
    }

    @Test
    public void theRowsCloudButtonListsTheCloudsPlansAndBuyingGrantsNothing() throws Exception {
        // the flag of a Wi-Fi set-up screen that an earlier test class left open would close the home screen at once
        DoorbellApplication.isAPChangingNetwork = false;
        assertTrue(signIn(OWNER, PASSWORD).isFinishing());
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        // Play services answer no under Robolectric; on a phone with them the screen asks the store
        DoorbellApplication.isGooglePlayAvailable = true;
        // the row shows its cloud button once the server's offer for the device is in the list
        RecyclerView.ViewHolder[] row = {null};
        await(() -> shown(SN) != null && (row[0] = row(home, SN)) != null && row[0].itemView.findViewById(R.id.item_cloud).hasOnClickListeners());
        row[0].itemView.findViewById(R.id.item_cloud).performClick();
        PurchaseOnlineActivity screen = Robolectric.buildActivity(PurchaseOnlineActivity.class, started(PurchaseOnlineActivity.class)).setup().get();

        TextView serviceDays = screen.findViewById(R.id.service_day), cycleDays = screen.findViewById(R.id.cycle_day);
        await(() -> screen.findViewById(R.id.purchase_layout).isShown() && serviceDays.length() > 0);
        assertTrue(serviceDays.getText() + "/" + cycleDays.getText(), isCloudPlan(serviceDays.getText(), cycleDays.getText()));
        assertEquals(View.GONE, screen.findViewById(R.id.no_google_play_service_views).getVisibility());

        // no store runs here: the plan can't be bought and the server grants nothing
        screen.findViewById(R.id.btn_purchase).performClick();
        assertEquals(text(R.string.check_google_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, leftDays(SN));
    }
}
