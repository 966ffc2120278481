/*
 * Drives the home screen end to end against the test's cloud server and command server. Each test
 * signs an account in, builds the device list screen, and waits until the list shows the expected
 * devices. It then acts on a screen or on one row and checks what the list, the cloud server or
 * the adapter shows afterwards. The class-wide setup seeds accounts and devices once, so tests
 * pick them by account name, and several tests add an account of their own. Tests that change
 * shared server state, such as the doorbell's state, the served app version or the review flag,
 * put it back in a finally block.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceListAdapter;
import app.adapter.DeviceSortAdapter;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;
import com.garmelix.doorbell.widget.LedTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/**
 * Only one device is attached to the command server. Every other seeded device has no doorbell
 * behind it, which is why the list reports those devices offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Shared by every test. The tests that change its served app version or its review flag
     * restore them before they end.
     */
    private static CloudServer cloud;
    private static CommandServer commands;
    /**
     * The command server's only doorbell. Tests wake it or set its state, then put it to sleep
     * again, so that later tests see it online but asleep (status 1).
     */
    private static final Doorbell front = new Doorbell("HOME-FRONT");

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class. Most tests sign in with an account of their own, so one test's
        // changes to devices do not reach another test's list.
        cloud = CloudStandIn.start();
        commands = commandStandIn();
        // Registering this doorbell is what lets the command socket report HOME-FRONT online.
        // HOME-BACK has no doorbell and stays at status 0.
        commands.addDevice(front);
        for (String who : new String[]{"home", "none", "sort", "rename", "delete", "keep", "update", "review"}) {
            cloud.addAccount(who + "@example.com", "secret12");
        }
        // These devices pass null as the last argument. Later tests pass a JSON record there to
        // set model, light or battery fields.
        cloud.addDevice("home@example.com", "HOME-FRONT", "Front door", null);
        cloud.addDevice("home@example.com", "HOME-BACK", "Back gate", null);
        cloud.addDevice("sort@example.com", "SORT-1", "Hall", null);
        cloud.addDevice("sort@example.com", "SORT-2", "Yard", null);
        cloud.addDevice("rename@example.com", "REN-1", "Garage", null);
        cloud.addDevice("delete@example.com", "DEL-1", "Shed", null);
        cloud.addDevice("delete@example.com", "DEL-2", "Porch", null);
    }

    /** Signs in through RegisterOrLogin (which stores the session) and opens the screen it starts, which joins the command socket afresh. */
    static Devices openHome(String email) throws Exception {
        // Ending the earlier socket first means that command logins and device states come from
        // this sign-in, not from a previous test's.
        JobSteps.endEarlierCommandSocket();
        // The sign-in screen finishing shows it handed over to the home screen. started() then
        // yields the intent it started, so the home screen is built with the extras a real start
        // would give.
        assertTrue(signIn(email, "secret12").isFinishing());
        return Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
    }

    /** A tap; the looper then runs so that ButterKnife's one-tap guard lets the next tap through. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the views depth first and collects each TextView's text in layout order.
     * String.valueOf turns a null text into "null" instead of throwing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns null until the list has loaded that serial, so callers poll this through await.
     */
    static Device shown(String sn) {
        synchronized (MainDeviceListFrag.getDevices()) { // the list's loaders refill it under this lock
            for (Device d : MainDeviceListFrag.getDevices()) if (sn.equals(d.getSn())) return d;
        }
        return null;
    }

    /**
     * The serials are copied in list order under the lock, so a reload cannot change the list
     * mid-loop. The result serves both for order checks and as await failure text.
     */
    static List<String> shownSns() {
        List<String> out = new ArrayList<>();
        synchronized (MainDeviceListFrag.getDevices()) { // the list's loaders refill it under this lock
            for (Device d : MainDeviceListFrag.getDevices()) out.add(d.getSn());
        }
        return out;
    }

    /** The texts of the list row the adapter binds for the device. */
    static List<String> row(Devices home, String sn) {
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // The position is the header row count plus the device's list index. For a device not yet
        // listed, indexOf gives -1, so callers check shown(sn) first.
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown(sn));
        // A fresh holder is bound off-screen, so the result does not depend on what the
        // RecyclerView has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    @Test
    public void listShowsTheAccountsDevicesWithTheirOnlineStateAndReloads() throws Exception {
        Devices home = openHome("home@example.com");
        // Polls until both devices are loaded and their rows carry the names the cloud holds. The
        // failure text lists the serials loaded so far.
        await(() -> shown("HOME-FRONT") != null && shown("HOME-BACK") != null
                && row(home, "HOME-FRONT").contains("Front door") && row(home, "HOME-BACK").contains("Back gate"), () -> "list: " + shownSns());
        // A visible recyclerview_bg means the list is showing, not the empty state. The
        // empty-account test checks the opposite.
        assertEquals(View.VISIBLE, home.findViewById(R.id.recyclerview_bg).getVisibility());
        // the command socket reports the connected doorbell online (asleep) and the one with no doorbell connected offline
        await(() -> commands.last("login") != null && shown("HOME-FRONT").getStatus() == 1 && shown("HOME-BACK").getStatus() == 0,
                () -> "login " + commands.last("login") + " status " + shown("HOME-FRONT").getStatus() + " " + shown("HOME-BACK").getStatus());

        // a visitor wakes the doorbell: the list shows it awake, also once the list has loaded again
        front.wake();
        // The finally puts the doorbell back to sleep even when a check fails, since later tests
        // expect status 1.
        try {
            await(() -> shown("HOME-FRONT").getStatus() == 2);
            // A device added on the cloud after the first load reaches the list through the reload
            // broadcast. It has no doorbell on the command socket, so it shows status 0. The front
            // doorbell's awake status 2 must survive the same reload.
            cloud.addDevice("home@example.com", "HOME-SIDE", "Side door", null);
            home.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
            await(() -> shown("HOME-SIDE") != null && row(home, "HOME-SIDE").contains("Side door") && shown("HOME-SIDE").getStatus() == 0
                    && shown("HOME-FRONT").getStatus() == 2, () -> "list: " + shownSns());
        } finally {
            front.sleep();
        }
    }

    @Test
    public void aReloadedListAnnouncesAsManyRowsAsTheAdapterHolds() throws Exception {
        Devices home = openHome("home@example.com");
        // Waits for settled() first, so that no earlier load is still sending notifications when
        // the observer is registered.
        await(() -> JobSteps.settled() && shown("HOME-FRONT") != null && shown("HOME-BACK") != null, () -> "list: " + shownSns());
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        // the rows the RecyclerView is told of, from what it holds now
        int[] announced = {adapter.getItemCount(), 0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change resets the tally to the adapter's count instead of adding to it.
                announced[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
                announced[1]++;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        home.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> announced[1] > 0 && JobSteps.settled());
        // A tally that drifts fails here. For example, 2 rows held, then an insert of 2 after a
        // refill with no removal, gives 4 against a count of 2.
        assertEquals(adapter.getItemCount(), announced[0]);
    }

    @Test
    public void aRowShowsNoSpinnerOnceItsDoorbellHasSwitched() throws Exception {
        Devices home = openHome("home@example.com");
        await(() -> shown("HOME-FRONT") != null && shown("HOME-FRONT").getStatus() == 1);
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("HOME-FRONT"));
        // The holder is created once and bound twice, like a recycled row, so the same spinner
        // view is checked in both states.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        View spinner = row.itemView.findViewById(R.id.progress_bar);
        // the doorbell reports it is switching, then that it is awake: the same row shows both
        front.setState(3, front.mode());
        try {
            await(() -> shown("HOME-FRONT").getStatus() == 3);
            adapter.bindViewHolder(row, position);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            front.wake();
            await(() -> shown("HOME-FRONT").getStatus() == 2);
            adapter.bindViewHolder(row, position);
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            front.sleep();
        }
    }

    @Test
    public void accountWithoutDevicesShowsTheEmptyState() throws Exception {
        Devices home = openHome("none@example.com");
        // The list background disappearing is the sign that the empty account's load has finished.
        await(() -> home.findViewById(R.id.recyclerview_bg).getVisibility() == View.GONE);
        assertEquals(0, MainDeviceListFrag.getDevices().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.support_views).getVisibility());
    }

    @Test
    public void sortDevicesIsKeptAndShownInTheList() throws Exception {
        Devices home = openHome("sort@example.com");
        // the list loads more than once; the sort screen reads it once its loads are in
        await(() -> JobSteps.settled() && shownSns().equals(List.of("SORT-1", "SORT-2")), () -> "list: " + shownSns());
        // The tap only records the start. The sort screen is built from the intent that started()
        // captured.
        home.findViewById(R.id.sort_device).performClick();
        SortDevicesActivity sort = Robolectric.buildActivity(SortDevicesActivity.class, started(SortDevicesActivity.class)).setup().get();
        RecyclerView rows = sort.findViewById(R.id.recycle_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        ((DeviceSortAdapter) rows.getAdapter()).onMove(0, 1);
        sort.findViewById(R.id.btn_right).performClick();
        await(sort::isFinishing);
        assertEquals(sort.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        await(() -> shownSns().equals(List.of("SORT-2", "SORT-1")), () -> "list: " + shownSns());
    }

    @Test
    public void renameDeviceIsKeptAndShownInTheList() throws Exception {
        Devices home = openHome("rename@example.com");
        // renamed once the list's loads are in: one answered after the rename would show the old name again
        await(() -> JobSteps.settled() && shown("REN-1") != null);
        Intent intent = new Intent(home, RenameDevice.class).putExtra("DEVICE_EXTRA", shown("REN-1"));
        RenameDevice rename = Robolectric.buildActivity(RenameDevice.class, intent).setup().get();
        EditText name = rename.findViewById(R.id.transfer_email_et);
        assertEquals("Garage", name.getText().toString());

        // A blank name, and one equal to the current name once trimmed, are both refused, so the
        // screen stays open.
        name.setText("   ");
        click(rename.findViewById(R.id.transfer_btn));
        name.setText(" Garage ");
        click(rename.findViewById(R.id.transfer_btn));
        assertFalse(rename.isFinishing());

        // The padded new name is accepted. The reloaded row shows exactly "Carport", so the stored
        // name is trimmed.
        name.setText("  Carport ");
        click(rename.findViewById(R.id.transfer_btn));
        await(rename::isFinishing);
        assertEquals(rename.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());

        // the next start with the stored session loads the list again, after the loads that the rename made
        await(JobSteps::settled);
        // Built from a plain intent with no sign-in, so the list comes from the stored session.
        Devices again = Robolectric.buildActivity(Devices.class, new Intent(home, Devices.class)).setup().get();
        await(() -> shown("REN-1") != null && row(again, "REN-1").contains("Carport"));
    }

    @Test
    public void deleteDeviceIsKeptAndLeavesTheList() throws Exception {
        Devices home = openHome("delete@example.com");
        // Compared as sets, so the order of the two rows does not matter here.
        await(() -> JobSteps.settled() && new java.util.HashSet<>(shownSns()).equals(java.util.Set.of("DEL-1", "DEL-2")), () -> "list: " + shownSns());
        Intent intent = new Intent(home, DeleteDeviceActivity.class).putExtra("DEVICE_EXTRA", shown("DEL-1"));
        DeleteDeviceActivity delete = Robolectric.buildActivity(DeleteDeviceActivity.class, intent).setup().get();
        // The delete form takes a chosen reason and free text before its confirm button.
        delete.findViewById(R.id.reason_1).performClick();
        ((EditText) delete.findViewById(R.id.edit_text)).setText("moving house");
        delete.findViewById(R.id.btn_right).performClick();
        await(delete::isFinishing);
        assertEquals(delete.getString(R.string.device_delete_succ), ShadowToast.getTextOfLatestToast());
        // A dialog may report the removal. When one shows, the test confirms it and keeps polling
        // until only DEL-2 is left.
        await(() -> {
            AlertDialog removed = ShadowAlertDialog.getLatestAlertDialog();
            if (removed != null && removed.isShowing()) removed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return shownSns().equals(List.of("DEL-2"));
        }, () -> "list: " + shownSns());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        File covers = new File(RuntimeEnvironment.getApplication().getCacheDir(), "msg_cover");
        File videos = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video_cache");
        covers.mkdirs();
        videos.mkdirs();
        // 1 MB of covers plus 0.5 MB of clips gives the 1.5 MB the drawer must show before
        // clearing.
        try (FileOutputStream out = new FileOutputStream(new File(covers, "a.jpg"))) {
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(videos, "b.mp4"))) {
            out.write(new byte[512 * 1024]);
        }
        Devices home = openHome("keep@example.com");
        TextView size = home.findViewById(R.id.drawer_msg_cache_size);
        await(() -> "1.5 MB".equals(size.getText().toString()), () -> "size " + size.getText());

        home.findViewById(R.id.drawer_msg_cache_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The clear is asked for first. Confirming it and then running the looper lets the posted
        // clear finish before the size and folders are checked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 MB", size.getText().toString());
        assertEquals(0, covers.list().length);
        assertEquals(0, videos.list().length);
    }

    @Test
    public void newerAppVersionOnTheServerIsOffered() throws Exception {
        // The served version 1.2.0@120 with is_toast 1 is to be offered. The dialog title must end
        // with the part before '@' in parentheses.
        cloud.appVersion.put("version", "1.2.0@120").put("content", "Faster live view").put("is_toast", 1);
        try {
            openHome("update@example.com");
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_title) != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) offer.findViewById(R.id.content_title)).getText().toString().endsWith("(1.2.0)"));
            assertEquals("Faster live view", ((TextView) offer.findViewById(R.id.content)).getText().toString());
            offer.findViewById(R.id.btn_close).performClick();
            assertFalse(offer.isShowing());
        } finally {
            // Restores the quiet default version, so later home screens get no offer.
            cloud.appVersion.put("version", "1.0.0@1").put("content", "").put("is_toast", 0);
        }
    }

    @Test
    public void updateIsNotOfferedWhenNotNewerOrNotToBeShown() throws Exception {
        // Two cases on the same account: a newer version with is_toast 0, then the older 0.9.0@90
        // with is_toast 1. Neither may bring up the offer.
        cloud.appVersion.put("version", "1.2.0@120").put("content", "Quiet").put("is_toast", 0);
        try {
            Devices home = openHome("update@example.com");
            await(() -> home.findViewById(R.id.recyclerview_bg).getVisibility() == View.GONE);
            cloud.appVersion.put("version", "0.9.0@90").put("is_toast", 1);
            Devices again = Robolectric.buildActivity(Devices.class, new Intent(home, Devices.class)).setup().get();
            // the version check asks the cloud from a job of its own; its answer is in once that job has asked
            await(() -> again.appUpdateUtil.getMJob().isCompleted() && JobSteps.settled());
            Dialog last = ShadowDialog.getLatestDialog();
            // Some other dialog may be the latest one, so only a dialog holding the offer's title
            // view counts as an offer.
            assertTrue(last == null || last.findViewById(R.id.content_title) == null);
            assertFalse(again.isFinishing());
        } finally {
            cloud.appVersion.put("version", "1.0.0@1").put("content", "").put("is_toast", 0);
        }
    }

    static boolean playCoreSaid(String text) {
        // Searches only the log lines written under that tag for a message containing the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void reviewRequestEndsQuietlyWithoutAStore() throws Exception {
        // Both flags are set so that the review path runs: the cloud asks for a review and the app
        // believes the store is present. The finally resets both.
        cloud.askForReview = true;
        DoorbellApplication.isGooglePlayAvailable = true;
        try {
            Devices home = openHome("review@example.com");
            // the served review library asks for the store's review service, finds no store and ends
            await(() -> playCoreSaid("requestInAppReview") && playCoreSaid("not installed"));
            assertFalse(home.isFinishing());
            // Drains every activity start the app recorded. None may carry a data URI, so the
            // failed review opened no page in its place.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNull(String.valueOf(i), i.getData());
            }
        } finally {
            cloud.askForReview = false;
            DoorbellApplication.isGooglePlayAvailable = false;
        }
    }

    @Test
    public void aLightSensingDoorbellsRowShowsItsBattery() throws Exception {
        cloud.addAccount("light@example.com", "secret12");
        // This record gives the device the db-light model, and the row bound for it must show its
        // battery text.
        cloud.addDevice("light@example.com", "LIGHT-1", "Garden", new org.json.JSONObject().put("oem", "db-light"));
        Devices home = openHome("light@example.com");
        await(() -> shown("LIGHT-1") != null && row(home, "LIGHT-1").contains("Garden"));
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("LIGHT-1"));
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.item_battery_txt).getVisibility());
    }

    @Test
    public void aRowBoundAgainWhileItsLightCountsDownShowsTheNextDoorbell() throws Exception {
        cloud.addAccount("lit@example.com", "secret12");
        for (String[] d : new String[][]{{"LIT-1", "Porch light"}, {"LIT-2", "Drive light"}}) {
            // Both devices have their light on with 120 seconds left, so binding a row gives it a
            // light countdown.
            cloud.addDevice("lit@example.com", d[0], d[1], new org.json.JSONObject().put("enable_led_light", 1).put("led_state", 1).put("led_open_time", 120));
        }
        Devices home = openHome("lit@example.com");
        await(() -> JobSteps.settled() && shown("LIT-1") != null && shown("LIT-2") != null, () -> "list: " + shownSns());
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        int first = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("LIT-1"));
        int second = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("LIT-2"));
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(first));
        // the row counts the first doorbell's light down, then is recycled for the second one's
        adapter.bindViewHolder(row, first);
        // Rebinding the same holder to the second device must leave no text of the first device
        // anywhere in the row.
        adapter.bindViewHolder(row, second);
        List<String> shownTexts = texts(row.itemView);
        assertTrue(String.valueOf(shownTexts), shownTexts.contains("Drive light"));
        assertFalse(String.valueOf(shownTexts), shownTexts.contains("Porch light"));
    }

    /** How many running animators animate the view. */
    static int animating(View view) throws Exception {
        // Reads the framework's private frame-callback list by reflection and counts the
        // ObjectAnimators aimed at the view. It relies on the field name mAnimationCallbacks.
        Object handler = Class.forName("android.animation.AnimationHandler").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field callbacks = handler.getClass().getDeclaredField("mAnimationCallbacks");
        callbacks.setAccessible(true);
        int n = 0;
        for (Object a : (List<?>) callbacks.get(handler)) if (a instanceof ObjectAnimator && ((ObjectAnimator) a).getTarget() == view) n++;
        return n;
    }

    @Test
    public void aLowBatteryRowBoundAgainPulsesItsWarningOnce() throws Exception {
        cloud.addAccount("low@example.com", "secret12");
        // A battery level of 5 counts as low here, so binding starts the warning pulse on
        // item_battery2.
        cloud.addDevice("low@example.com", "LOW-1", "Cellar", new org.json.JSONObject().put("battery_level", 5));
        Devices home = openHome("low@example.com");
        await(() -> JobSteps.settled() && shown("LOW-1") != null);
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("LOW-1"));
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(position));
        // the row is bound again as the list scrolls or refreshes
        adapter.bindViewHolder(row, position);
        adapter.bindViewHolder(row, position);
        // Two binds must leave one running animator, not one per bind.
        assertEquals(1, animating(row.itemView.findViewById(R.id.item_battery2)));
    }

    @Test
    public void aReloadStopsTheCountdownOfALightNowOff() throws Exception {
        cloud.addAccount("unlit@example.com", "secret12");
        // The same record object is kept, because the test edits it later and expects the reload
        // to serve the change.
        org.json.JSONObject record = new org.json.JSONObject().put("enable_led_light", 1).put("led_state", 1).put("led_open_time", 120);
        cloud.addDevice("unlit@example.com", "UNLIT-1", "Stair light", record);
        Devices home = openHome("unlit@example.com");
        await(() -> JobSteps.settled() && shown("UNLIT-1") != null);
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown("UNLIT-1"));
        RecyclerView.ViewHolder row = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        LedTextView countdown = row.itemView.findViewById(R.id.item_led_time_tv);
        // A light that is on gives the countdown view a running timer.
        assertNotNull(countdown.timer);
        // the light is switched off elsewhere; the list loads again and shows it off
        record.put("led_state", 0).put("led_open_time", 0);
        home.sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
        await(() -> shown("UNLIT-1").getLedState() == 0 && JobSteps.settled());
        // Once the reload shows the light off, the countdown view's timer must be cleared, not
        // left running.
        assertNull(countdown.timer);
    }
}
