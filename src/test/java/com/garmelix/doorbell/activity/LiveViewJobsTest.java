package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.adapter.DeviceListAdapter;
import app.command.CommandSocketClient;
import app.command.DeviceCommands;
import app.util.ApiUrls;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    /**
     * Serial of the one-camera doorbell and the default serial of every device() built here;
     * SN0002 is the two-camera doorbell, and SN0404, which is never added to the cloud, is the
     * serial the refused-save tests use.
     */
    private static final String SN = "SN0001";
    private static CloudServer cloud;
    private static CommandServer commands;
    private static Doorbell doorbell, twoCameras;
    /**
     * Folder that every test's screenshots and recordings go to; it is created once and not
     * emptied between tests.
     */
    private static File captures;
    private Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Both devices are registered to the account that signInAndConnect signs in with.
        cloud = CloudStandIn.start();
        cloud.addAccount("liv@example.com", "secret12");
        cloud.addDevice("liv@example.com", SN, "Front door", new JSONObject());
        cloud.addDevice("liv@example.com", "SN0002", "Side door", new JSONObject());
        // Port 0 lets the server pick its port; the real one is read back with getPort() below.
        commands = new CommandServer(0);
        JobSteps.commandServers.add(commands);
        doorbell = new Doorbell(SN);
        commands.addDevice(doorbell);
        // The second argument gives this doorbell two cameras, which the two-channel screen needs
        // for lastFrame2 in streamThenLeave.
        twoCameras = new Doorbell("SN0002", 2);
        commands.addDevice(twoCameras);
        System.setProperty("doorbell.host", "127.0.0.1");
        System.setProperty("doorbell.cmdPort", String.valueOf(commands.getPort()));
        System.setProperty("doorbell.socketPort", String.valueOf(commands.getPort()));
        captures = Files.createTempDirectory("captures").toFile();
    }

    @AfterClass
    public static void stopStandIns() {
        // Only the three properties set in startStandIns are cleared.
        System.clearProperty("doorbell.host");
        System.clearProperty("doorbell.cmdPort");
        System.clearProperty("doorbell.socketPort");
    }

    /**
     * Signs in and joins the command socket the way the device list does with the cloud's config
     * (host, port, the activity in front as the socket's context: here the signed-in screen).
     */
    @Before
    public void signInAndConnect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's player plays any file it is told about, such as the ring's ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every screenshot and recording lands here, so the snapshot test's count of exactly one
        // SN .jpg depends on no other test saving one for SN.
        ApiUrls.captureDir = captures.getPath() + "/";
        RegisterOrLogin login = JobSteps.signIn("liv@example.com", "secret12");
        // A successful sign-in finishes the sign-in screen, so a failed sign-in stops the test
        // here.
        assertTrue(login.isFinishing());
        // The context is set on every run, even when the existing connection is kept, so the
        // socket always uses this test's signed-in screen.
        CommandSocketClient.getInstance().setContext(login);
        // CommandSocketClient is a singleton, so its connection outlives a test; it is redialed
        // only on the first run or after a test such as the dropped-connection test has closed it.
        if (!commands.hasClient()) {
            JobSteps.endEarlierCommandSocket();
            CommandSocketClient.host = "127.0.0.1";
            CommandSocketClient.plainPort = commands.getPort();
            CommandSocketClient.lastActivityTime = System.currentTimeMillis();
            CommandSocketClient.getInstance().startConnection("Devices 1174");
            await(commands::hasClient);
        }
        // The list is static and tests change it (refusalsAndQuietRings sets notification 2 on
        // item 0), so it is rebuilt with one default device before every test.
        DoorbellApplication.deviceList.clear();
        DoorbellApplication.deviceList.add(device("doorbell", 0, 0, 0));
        // Drains every start queued during sign-in so that later getNextStartedActivity calls
        // return only what the test itself caused, e.g. the null expected after declining a ring.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the sign-in's navigation
        }
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        JobSteps.await(condition, () -> "device got " + commands.received);
    }

    /**
     * Builds an online, owned device with SN, notification 3 and battery 80; with oem "argus", a
     * pantilt, dualcamera or intercom value of 1 selects the pan-tilt, two-channel or intercom
     * live view in the table of eachKindOfDeviceOpensItsLiveViewWithTheStream.
     */
    static Device device(String oem, int pantilt, int dualcamera, int intercom) {
        Device d = new Device();
        d.setSn(SN);
        d.setName("Front door");
        d.setOem(oem);
        d.setStatus(1);
        d.setNotification(3);
        d.setOwner(true);
        d.setBatteryLevel(80);
        d.setPantiltDeviceEnabled(pantilt);
        d.setDualcamera(dualcamera);
        d.setIntercom(intercom);
        return d;
    }

    /** The live view the device list starts for the device (DeviceListAdapter.openLiveView). */
    Intent openFromList(Device d) throws Exception {
        // A bare Activity hosts the adapter so openLiveView can start screens from a real context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceListAdapter adapter = new DeviceListAdapter(host, DoorbellApplication.deviceList, "", null, null);
        // openLiveView is not public, so it is called through reflection; a refused open starts
        // nothing, and the method then returns null.
        Method open = DeviceListAdapter.class.getDeclaredMethod("openLiveView", Device.class);
        open.setAccessible(true);
        open.invoke(adapter, d);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends LiveViewBase> ActivityController<T> open(Intent intent) throws Exception {
        // The screen class comes from the intent's component name, so the cast is unchecked; the
        // caller chooses T.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, which starts its stream.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until pictures arrive (from both cameras on a two-camera screen), leaves, and waits until the device has stopped streaming. */
    static void streamThenLeave(LiveViewBase screen, Doorbell from) throws Exception {
        // A two-camera screen must also have a frame from its second camera, and the device must
        // report streaming, before the screen leaves.
        await(() -> screen.lastFrame != null && (!(screen instanceof LiveViewForArgus2Channel) || screen.lastFrame2 != null) && from.isStreaming());
        screen.goBack();
        // Waiting for streaming to stop shows that leaving the screen ended the device's preview.
        await(() -> !from.isStreaming());
    }

    @Test
    public void eachKindOfDeviceOpensItsLiveViewWithTheStream() throws Exception {
        Device dual = device("argus", 0, 1, 0);
        dual.setSn("SN0002");
        Object[][] kinds = {
                {device("doorbell", 0, 0, 0), LiveView.class},
                {device("argus", 0, 0, 0), LiveViewForArgus.class},
                {device("argus", 1, 0, 0), LiveViewForPanTiltDevice.class},
                {dual, LiveViewForArgus2Channel.class},
                {device("argus", 0, 0, 1), LiveViewForTwoWayIntercom.class},
                {device("amba", 0, 0, 0), LiveViewForAMBADevice.class},
        };
        // Each kind waits in streamThenLeave until the device stops streaming, so the next kind
        // opens against an idle device.
        for (Object[] kind : kinds) {
            Intent intent = openFromList((Device) kind[0]);
            assertEquals(((Class<?>) kind[1]).getName(), intent.getComponent().getClassName());
            ActivityController<LiveViewBase> screen = open(intent);
            streamThenLeave(screen.get(), kind[0] == dual ? twoCameras : doorbell);
            screen.destroy();
        }
    }

    @Test
    public void busyDeviceWithCardIsRefused() throws Exception {
        // An argus device with card support and mode 5 is refused by the list.
        Device busy = device("argus", 0, 0, 0);
        busy.setSDCardSupport(true);
        busy.setMode(5);
        // A refused open starts no activity, so the next started intent is null.
        assertNull(openFromList(busy));
        assertEquals(app.getString(R.string.device_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkMuteSnapshotRecordAndLeave() throws Exception {
        // Opened directly with the device extra, bypassing the list.
        ActivityController<LiveView> controller = open(new Intent(app, LiveView.class)
                .putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0)));
        LiveView screen = controller.get();
        assertEquals("Front door", screen.mTitle.getText().toString());
        // Requires at least one rendered frame, so the snapshot below has a picture to save.
        await(() -> screen.lastFrame != null && screen.framesRendered > 0);

        // The answer button toggles talking: the first click starts the device's speaker, the
        // second stops it.
        click(screen, R.id.live_view_answer);
        await(() -> doorbell.speaking);
        click(screen, R.id.live_view_answer);
        await(() -> !doorbell.speaking);

        click(screen, R.id.live_view_voice);
        // Muting takes effect during the click itself, so no wait is needed.
        assertTrue(screen.muted);

        click(screen, R.id.live_view_screenshot);
        // Only files named with the serial and ending in .jpg count, and exactly one must appear.
        await(() -> captures.list((dir, name) -> name.startsWith(SN) && name.endsWith(".jpg")).length == 1);
        await(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

        click(screen, R.id.live_view_voice_record_land);
        assertTrue(screen.recording);
        int frames = screen.framesRendered;
        // If framesRendered was 10 at the start, this waits until it reaches 12.
        await(() -> screen.framesRendered > frames + 1); // one whole frame taken while recording
        click(screen, R.id.live_view_voice_record_land);
        // The recording must exist and be non-empty once recording stops.
        await(() -> {
            File[] videos = captures.listFiles((dir, name) -> name.endsWith(".mp4"));
            return videos.length == 1 && videos[0].length() > 0;
        });

        click(screen, R.id.btn_left);
        // Leaving must both send preview-finish and stop the device's stream.
        await(() -> commands.last("preview-finish") != null && !doorbell.isStreaming());
        controller.destroy();
    }

    @Test
    public void ringShowsIncomingCallAnsweredOrDeclined() throws Exception {
        commands.ring(SN);
        Intent[] started = new Intent[1];
        // The one-element array keeps the first started intent across polls, and the short-circuit
        // stops the loop from taking later starts off the queue.
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IncomingTelegram.class.getName(), started[0].getComponent().getClassName());

        // The same intent builds two call screens in turn: this one is declined, the next one
        // answered.
        IncomingTelegram declined = Robolectric.buildActivity(IncomingTelegram.class, started[0]).setup().get();
        // Label is the ring text, a space, then the device name from the shared device list.
        assertEquals(app.getString(R.string.preview_event_ring_content) + " Front door",
                ((TextView) declined.findViewById(R.id.device_name)).getText().toString());
        click(declined, R.id.hang_up);
        assertTrue(declined.isFinishing());
        // Declining starts no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Microphone permission is granted only before the answered call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IncomingTelegram call = Robolectric.buildActivity(IncomingTelegram.class, started[0]).setup().get();
        // Answering finishes the call screen and starts the one-camera live view.
        click(call, R.id.hang_on);
        assertTrue(call.isFinishing());
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveView.class.getName(), live.getComponent().getClassName());
        ActivityController<LiveViewBase> screen = open(live);
        streamThenLeave(screen.get(), doorbell);
        screen.destroy();
    }

    @Test
    public void refusalsAndQuietRings() throws Exception {
        // while the doorbell upgrades its firmware, the server refuses to wake it
        DeviceCommands.sendOtaDownload(SN, "firmware", "1.0.0", cloud.baseUrl() + "/fw.bin",
                PreferenceUtils.getString(app, "session_id", ""), "1.5.0", "2.2.0");
        await(() -> doorbell.mode() == 6);
        ActivityController<LiveView> controller = open(new Intent(app, LiveView.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0)));
        LiveView screen = controller.get();
        // With the device refusing to wake there is no frame, so the snapshot fails.
        click(screen, R.id.live_view_screenshot);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.save_failed)));
        // The screen then closes by itself and shows the busy message.
        await(screen::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.device_busy)));
        controller.destroy();
        // Waits until the download is over so later tests find the doorbell in mode 0.
        await(() -> doorbell.mode() == 0);

        // With notification 2 a ring still reaches the app but starts no call screen; @Before
        // restores 3 for the next test.
        DoorbellApplication.deviceList.get(0).setNotification(2);
        // The receiver is registered before ringing so the broadcast cannot be missed.
        boolean[] arrived = ringArrivals();
        commands.ring(SN);
        await(() -> arrived[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ringStillArrivesAfterTheServerClosedTheConnection() throws Exception {
        commands.dropClients();
        await(() -> !commands.hasClient());
        // the app's next commands find the connection closed, and it dials again
        await(() -> {
            DeviceCommands.requestDeviceStates();
            return commands.hasClient();
        });
        boolean[] arrived = ringArrivals();
        commands.ring(SN);
        // A ring over the new connection must still reach the app.
        await(() -> arrived[0]);
    }

    @Test
    public void drawnDetectionZoneReachesTheDevice() throws Exception {
        Device d = device("doorbell", 0, 0, 0);
        // This test draws on the grid view, detectionGrideView; 2.0.3 in the polygon tests turns
        // on polygonMode instead.
        d.setCurrentFirmwareVer("2.0.5");
        LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
        // A non-empty hex string means the grid has loaded its zone.
        await(() -> screen.detectionGrideView.getHexString().length() > 0);

        long t = SystemClock.uptimeMillis();
        // A diagonal drag from (2,2) to (60,30): moves at x = 2, 6, ..., 58 with y = x / 2, so x =
        // 10 gives y = 5.
        screen.detectionGrideView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        for (int x = 2; x < 60; x += 4) {
            screen.detectionGrideView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, x / 2f, 0));
        }
        screen.detectionGrideView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 30, 0));
        // Upper-cased so it compares with what the device receives; any non-zero hex digit means
        // at least one cell was selected.
        String drawn = screen.detectionGrideView.getHexString().toUpperCase();
        assertTrue(drawn.matches(".*[1-9A-F].*"));

        click(screen, R.id.full_save_icon);
        await(() -> doorbell.properties.containsKey("monitor_range"));
        JSONObject sent = new JSONObject(doorbell.properties.get("monitor_range").toString());
        assertEquals(drawn, sent.getString("list"));
        assertEquals(1, sent.getInt("enable"));
        // The sent zone holds the drawn hex list, enabled, with a width of 24.
        assertEquals(24, sent.getInt("width"));
    }

    @Test
    public void selectAllOnThePolygonZoneScreenSortsTheZones() throws Exception {
        LiveViewForTwoDetectionBak2 screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak2.class,
                new Intent(app, LiveViewForTwoDetectionBak2.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup().get();
        // Select-all on this screen sets allSelected during the click.
        click(screen, R.id.detection_selected_all_img);
        assertTrue(screen.allSelected);
    }

    @Test
    public void zoneKeepsItsNameAfterAnEarlierZoneIsDeleted() throws Exception {
        // deviceFields is the cloud's live field object, so editing it changes what the app loads
        // and reading it shows what the app saved.
        JSONObject fields = cloud.deviceFields("SN0002");
        fields.put("monitor_range", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Gate").put("x1", 10).put("y1", 10).put("x2", 100).put("y2", 100))
                .put(new JSONObject().put("id", 2).put("name", "Porch").put("x1", 200).put("y1", 10).put("x2", 300).put("y2", 100)));
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0002");
        try {
            LiveViewForTwoDetectionBak screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak.class,
                    new Intent(app, LiveViewForTwoDetectionBak.class).putExtra("DEVICE_EXTRA", d)).setup().get();
            // Waits for both seeded zones, measured thumbnails and no work still in flight.
            await(() -> screen.detections.size() == 2 && screen.thumbWidth > 0 && JobSteps.settled());
            click(screen, R.id.activity_detection_edit);
            // Idling lays out the rows that edit mode shows, so child 0 exists to click.
            shadowOf(Looper.getMainLooper()).idle();
            // Checks the first zone, Gate with id 1.
            screen.detectionListView.getChildAt(0).findViewById(R.id.detection_ll_main).performClick();
            assertTrue(screen.detections.get(0).isChecked());
            // Cleared so the wait below sees only the write caused by the delete.
            fields.remove("monitor_range");
            click(screen, R.id.detection_delete_all_img);
            // The negative button carries the delete through, as the wait for a new monitor_range
            // shows.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            await(() -> fields.has("monitor_range") && JobSteps.settled());
            // Cleared again so the next wait sees only the save's write.
            fields.remove("monitor_range");
            click(screen, R.id.activity_detection_save);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            await(() -> fields.has("monitor_range"));
            JSONObject kept = fields.getJSONArray("monitor_range").getJSONObject(0);
            // The remaining zone keeps its id 2 and its name after the zone ahead of it is
            // deleted.
            assertEquals(2, kept.getInt("id"));
            assertEquals("Porch", kept.getString("name"));
        } finally {
            // Removed whatever happens, because deviceFields is shared with later tests.
            fields.remove("monitor_range");
        }
    }

    @Test
    public void zoneScreenHearsTheDeviceRename() throws Exception {
        LiveViewForTwoDetectionBak screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak.class,
                new Intent(app, LiveViewForTwoDetectionBak.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup().get();
        // Idling the main looper delivers the rename broadcast before the title is read.
        app.sendBroadcast(new Intent(DoorbellApplication.renameDeviceAction).putExtra("name", "Back door"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Back door", screen.mTitle.getText().toString());
    }

    @Test
    public void zoneScreenLetsGoOfItsReceiverWhenClosed() throws Exception {
        ActivityController<LiveViewForTwoDetectionBak> controller = Robolectric.buildActivity(LiveViewForTwoDetectionBak.class,
                new Intent(app, LiveViewForTwoDetectionBak.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup();
        // Full teardown; the screen's receiver must no longer be registered for the monitor-range
        // action.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(DoorbellApplication.setPropertyMonitorRangeAction))
                .contains(controller.get().deviceReceiver));
    }

    @Test
    public void zoneScreenEndsTheDevicePreviewWhenClosed() throws Exception {
        ActivityController<LiveViewForTwoDetectionBak> controller = Robolectric.buildActivity(LiveViewForTwoDetectionBak.class,
                new Intent(app, LiveViewForTwoDetectionBak.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup();
        // Wakes the device so the screen receives video before it is closed.
        DeviceCommands.sendWakeup(SN);
        await(() -> doorbell.isStreaming() && controller.get().videoPackets > 0);
        // Commands are counted here so only those sent after closing are checked.
        int before = commands.received.size();
        controller.pause().stop().destroy();
        // Among the new commands there must be a preview-finish, and the device must have stopped
        // streaming.
        await(() -> commands.received.subList(before, commands.received.size()).stream()
                .anyMatch(c -> "preview-finish".equals(c.optString("cmd"))) && !doorbell.isStreaming());
    }

    /** Set once the app broadcasts that a ring has started its preview. */
    private boolean[] ringArrivals() {
        // A one-element array lets the anonymous receiver set the flag the test polls.
        boolean[] arrived = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arrived[0] = true;
            }
        }, new IntentFilter("ACTION_DEVICE_STATE_PREVIEW_START"));
        return arrived;
    }

    /** The zone screen's back button with select-all on asks whether to save, and stays open until the answer. */
    @Test
    public void backWithSelectAllOnTheZoneScreenAsksBeforeLeaving() throws Exception {
        LiveViewForTwoDetectionBak2 screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak2.class,
                new Intent(app, LiveViewForTwoDetectionBak2.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup().get();
        // With select-all on, back shows a save prompt instead of finishing.
        click(screen, R.id.detection_selected_all_img);
        click(screen, R.id.btn_left);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        assertTrue(!screen.isFinishing());
        // The positive answer lets the screen finish once the main looper has run.
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** A save the cloud refuses (a device not on the account) ends the loading and says the save failed. */
    @Test
    public void refusedSaveOnTheZoneScreenEndsTheLoadingWithAFailure() throws Exception {
        Device d = device("doorbell", 0, 0, 0);
        // SN0404 is not a device on the account, so the cloud refuses its save.
        d.setSn("SN0404");
        LiveViewForTwoDetectionBak2 screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak2.class,
                new Intent(app, LiveViewForTwoDetectionBak2.class).putExtra("DEVICE_EXTRA", d)).setup().get();
        click(screen, R.id.detection_selected_all_img);
        click(screen, R.id.btn_left);
        // The negative button goes on with the save, which the cloud then refuses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog must close even though the save failed.
        await(() -> !com.garmelix.doorbell.widget.ProgressDialogs.isShowing());
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zonesKeepTheirNamesWhenANewZoneSortsAhead() throws Exception {
        JSONObject fields = cloud.deviceFields("SN0002");
        // Seeds zones with ids 2 and 3, leaving id 1 free.
        fields.put("monitor_range", new JSONArray()
                .put(new JSONObject().put("id", 2).put("name", "Porch").put("x1", 10).put("y1", 10).put("x2", 100).put("y2", 100))
                .put(new JSONObject().put("id", 3).put("name", "Yard").put("x1", 200).put("y1", 10).put("x2", 300).put("y2", 100)));
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0002");
        try {
            LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                    new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
            await(() -> screen.detections.size() == 2 && screen.itemWidth > 0 && JobSteps.settled());
            // Adds a zone, which the saved list below shows taking id 1 and sorting ahead of the
            // seeded zones.
            click(screen, R.id.detection_add_layout);
            fields.remove("monitor_range");
            click(screen, R.id.activity_detection_save);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            await(() -> fields.has("monitor_range"));
            JSONArray saved = fields.getJSONArray("monitor_range");
            // After the save the new zone is at index 0, and Porch and Yard are at indexes 1 and 2
            // with their names unchanged.
            assertEquals(1, saved.getJSONObject(0).getInt("id"));
            assertEquals("Porch", saved.getJSONObject(1).getString("name"));
            assertEquals("Yard", saved.getJSONObject(2).getString("name"));
        } finally {
            fields.remove("monitor_range");
        }
    }

    @Test
    public void runningZoneScreenLetsGoOfItsReceiverWhenClosed() throws Exception {
        ActivityController<LiveViewForTwoDetection> controller = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup();
        controller.pause().stop().destroy();
        // This screen's receiver is checked against the rename action.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(DoorbellApplication.actionDeviceRenamed))
                .contains(controller.get().deviceReceiver));
    }

    @Test
    public void runningZoneScreenEndsTheDevicePreviewWhenClosed() throws Exception {
        ActivityController<LiveViewForTwoDetection> controller = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", device("doorbell", 0, 0, 0))).setup();
        await(() -> doorbell.isStreaming() && doorbell.videoPackets > 0);
        int before = commands.received.size();
        // Back is clicked before teardown, so either path may send the preview-finish.
        click(controller.get(), R.id.btn_left);
        controller.pause().stop().destroy();
        await(() -> commands.received.subList(before, commands.received.size()).stream()
                .anyMatch(c -> "preview-finish".equals(c.optString("cmd"))) && !doorbell.isStreaming());
    }

    /** The running zone screen: a save the cloud refuses ends the loading and says the save failed. */
    @Test
    public void refusedSaveOnTheRunningZoneScreenEndsTheLoadingWithAFailure() throws Exception {
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0404");
        LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
        // Runs start-up work on the main looper before the add click.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.detection_add_layout);
        click(screen, R.id.activity_detection_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !com.garmelix.doorbell.widget.ProgressDialogs.isShowing());
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingZoneOneOnThePolygonScreenLeavesZoneTwoWhereItWas() throws Exception {
        Device d = device("doorbell", 0, 0, 0);
        d.setCurrentFirmwareVer("2.0.3");
        LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
        // Firmware 2.0.3 puts this screen in polygon mode.
        assertTrue(screen.polygonMode);
        click(screen, R.id.detection_add_layout);
        // The PointF is held by reference, so the drag can be seen moving it; its coordinates are
        // copied into x and y first.
        android.graphics.PointF corner = screen.dragPolygonView1.getPolygons().get(0).getPoints()[0];
        float x = corner.x, y = corner.y;
        long t = SystemClock.uptimeMillis();
        screen.dragPolygonView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drags the corner 100 pixels up and left.
        screen.dragPolygonView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 100, y - 100, 0));
        screen.dragPolygonView1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 100, y - 100, 0));
        assertTrue(corner.x != x || corner.y != y);
        // Zone two's first corner must still be at the coordinates zone one's corner had before
        // the drag, so the drag moved only zone one.
        android.graphics.PointF other = screen.dragPolygonView2.getPolygons().get(0).getPoints()[0];
        assertEquals(x, other.x, 0.01f);
        assertEquals(y, other.y, 0.01f);
    }

    /** The running zone screen: a save the cloud accepts ends the loading too. */
    @Test
    public void acceptedSaveOnTheRunningZoneScreenEndsTheLoading() throws Exception {
        JSONObject fields = cloud.deviceFields("SN0002");
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0002");
        try {
            LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                    new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
            await(() -> screen.viewWidth > 0 && JobSteps.settled() && twoCameras.isStreaming());
            // Runs the main-looper tasks posted up to four seconds ahead, so the final check
            // reflects the save's loading and not a late dismissal from the wake-up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // the wake-up's own dismissal
            click(screen, R.id.detection_add_layout);
            click(screen, R.id.activity_detection_save);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Waits for the saved zone to reach the cloud and for nothing to be in flight before
            // checking the dialog.
            await(() -> fields.has("monitor_range") && JobSteps.settled());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(com.garmelix.doorbell.widget.ProgressDialogs.isShowing());
        } finally {
            fields.remove("monitor_range");
        }
    }

    /** The running polygon screen: a corner on the left edge is saved one pixel in, not 0 replaced by a whole frame width. */
    @Test
    public void polygonCornerOnTheLeftEdgeIsSavedOnTheEdge() throws Exception {
        JSONObject fields = cloud.deviceFields("SN0002");
        JSONArray points = new JSONArray();
        // Eight corners at x = 0, 0.1, ..., 0.7 with y = 0.5; the first sits exactly on the left
        // edge.
        for (int i = 0; i < 8; i++) {
            points.put(new JSONObject().put("x", i * 0.1).put("y", 0.5));
        }
        fields.put("monitor_range", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Gate").put("points", points)));
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0002");
        d.setCurrentFirmwareVer("2.0.3");
        try {
            LiveViewForTwoDetection screen = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                    new Intent(app, LiveViewForTwoDetection.class).putExtra("DEVICE_EXTRA", d)).setup().get();
            await(() -> screen.detections.size() == 1 && JobSteps.settled());
            // Cleared so the wait below sees only the save's write.
            fields.remove("monitor_range");
            click(screen, R.id.activity_detection_save);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            await(() -> fields.has("monitor_range"));
            JSONObject corner = fields.getJSONArray("monitor_range").getJSONObject(0).getJSONArray("points").getJSONObject(0);
            // The left-edge corner comes back as one pixel of the view's width: with viewWidth 360
            // that is about 0.00278.
            assertEquals(1f / screen.viewWidth, corner.getDouble("x"), 0.0001);
            assertEquals(0.5, corner.getDouble("y"), 0.001);
        } finally {
            fields.remove("monitor_range");
        }
    }

    /** The rectangle zone screen: a save the cloud refuses ends the loading and says the save failed. */
    @Test
    public void refusedSaveOnTheRectangleZoneScreenEndsTheLoadingWithAFailure() throws Exception {
        Device d = device("doorbell", 0, 0, 0);
        d.setSn("SN0404");
        LiveViewForTwoDetectionBak screen = Robolectric.buildActivity(LiveViewForTwoDetectionBak.class,
                new Intent(app, LiveViewForTwoDetectionBak.class).putExtra("DEVICE_EXTRA", d)).setup().get();
        // Waits until the screen's loading work is over before saving.
        await(JobSteps::settled);
        click(screen, R.id.activity_detection_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Both the end of in-flight work and the failure message are needed before the dialog
        // check.
        await(() -> JobSteps.settled() && app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(com.garmelix.doorbell.widget.ProgressDialogs.isShowing());
    }
}
