package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.endEarlierCommandSocket;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceListAdapter;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/** What the cloud's device records bring to the home list: the day's visitors and deliveries, and a firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordsJobTest {
    private static CloudServer cloud;
    private static CommandServer commands;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        commands = commandStandIn();
        for (String who : new String[]{"visits", "upgrades"}) cloud.addAccount(who + "@example.com", "secret12");
        cloud.addDevice("visits@example.com", "REC-VISIT", "Porch", null);
        // both have the newest firmware stored as their upgrade; the one that runs it already is offered none
        JSONObject ota = new JSONObject().put("firmware_ver", "2.2.0").put("mcu_ver", "1.5.0")
                .put("download_url", cloud.baseUrl() + "/fw.bin").put("is_force", 0);
        cloud.addDevice("upgrades@example.com", "REC-OLD", "Old door", new JSONObject()
                .put("firmware_ver", "2.1.0").put("mcu_ver", "1.4.0").put("ota", ota));
        cloud.addDevice("upgrades@example.com", "REC-NEW", "New door", new JSONObject()
                .put("firmware_ver", "2.2.0").put("mcu_ver", "1.5.0").put("ota", new JSONObject(ota.toString())));
        // an awake doorbell with an older firmware, which the home list upgrades by itself
        cloud.addAccount("athome@example.com", "secret12");
        cloud.addDevice("athome@example.com", "REC-HOME", "Hall door", new JSONObject()
                .put("firmware_ver", "2.1.0").put("mcu_ver", "1.4.0").put("ota", new JSONObject(ota.toString())));
    }

    static Devices openHome(String email) throws Exception {
        endEarlierCommandSocket();
        assertTrue(signIn(email, "secret12").isFinishing());
        return Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
    }

    static Device shown(String sn) {
        return HomeJobsTest.shown(sn);
    }

    /** The list row the adapter binds for the device. */
    static View row(Devices home, String sn) {
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown(sn));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** Whether the row shows that text (the device's name: the adapter has taken the list loaded). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void event(String day, String time, int mark) throws Exception {
        cloud.addEvent("REC-VISIT", day, new JSONObject().put("fileName", "REC-VISIT/" + day + "/" + day + time + ".ts2")
                .put("type", "ring").put("length", 4096).put("mark", new JSONArray().put(mark)));
    }

    @Test
    public void rowShowsTodaysVisitorsAndDeliveries() throws Exception {
        // the device's day (its time zone is GMT): two visitors and a courier today, a visitor yesterday
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        event(today, "080000", 1);
        event(today, "093000", 1);
        event(today, "101500", 7);
        event(yesterday, "170000", 1);
        Devices home = openHome("visits@example.com");
        await(() -> shown("REC-VISIT") != null && shows(row(home, "REC-VISIT"), "Porch"));
        View porch = row(home, "REC-VISIT");
        assertEquals("2", text(porch, R.id.tv_visitors_count));
        assertEquals("1", text(porch, R.id.tv_delivered_count));
    }

    @Test
    public void upgradeIsOfferedOnlyToTheDeviceWithOlderFirmware() throws Exception {
        Devices home = openHome("upgrades@example.com");
        await(() -> shown("REC-OLD") != null && shown("REC-NEW") != null && shows(row(home, "REC-NEW"), "New door")
                && shows(row(home, "REC-OLD"), "Old door") && row(home, "REC-OLD").findViewById(R.id.update_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(home, "REC-NEW").findViewById(R.id.update_btn).getVisibility());

        // the older one's upgrade button opens its settings with the firmware offered
        row(home, "REC-OLD").findViewById(R.id.update_btn).performClick();
        DeviceSettingActivity old = Robolectric.buildActivity(DeviceSettingActivity.class, started(DeviceSettingActivity.class)).setup().get();
        // read once the screen has its answers (the device's properties, and the list they make load again)
        await(() -> JobSteps.settled() && old.findViewById(R.id.upgrade_btn) != null && old.findViewById(R.id.upgrade_btn).getVisibility() == View.VISIBLE);

        // the up-to-date one's settings offer none
        row(home, "REC-NEW").findViewById(R.id.item_more).performClick();
        DeviceSettingActivity uptodate = Robolectric.buildActivity(DeviceSettingActivity.class, started(DeviceSettingActivity.class)).setup().get();
        await(() -> JobSteps.settled() && uptodate.findViewById(R.id.upgrade_btn) != null);
        assertEquals(View.GONE, uptodate.findViewById(R.id.upgrade_btn).getVisibility());
    }

    @Test
    public void upgradeTheHomeListStartsReachesTheCloudAndIsNotOfferedAgain() throws Exception {
        Doorbell hall = new Doorbell("REC-HOME");
        commands.addDevice(hall);
        hall.wake();
        Devices home = openHome("athome@example.com");
        // the list finds the upgrade waiting and sends it to the awake doorbell, which installs it
        await(() -> commands.last("ota-download") != null && hall.mode() == 6);
        await(() -> hall.mode() == 0);

        // the doorbell told the cloud its version: the list loaded again runs it and offers no upgrade
        Device before = shown("REC-HOME");
        home.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> shown("REC-HOME") != null && shown("REC-HOME") != before && "2.2.0".equals(shown("REC-HOME").getCurrentFirmwareVer()));
        assertEquals(0, shown("REC-HOME").getLatest());
        assertEquals(View.GONE, row(home, "REC-HOME").findViewById(R.id.update_btn).getVisibility());
    }
}
