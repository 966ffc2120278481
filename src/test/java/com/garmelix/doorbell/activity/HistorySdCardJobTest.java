package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceListAdapter;
import app.command.CommandSocketClient;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.util.ApiUrls;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.cloud.ShadowNumericAddress;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/**
 * The recordings on the SD card of a doorbell bound through the app: listed, played and saved
 * through the command socket and the object store that the cloud's device record names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class HistorySdCardJobTest {
    private static final String SN = "HSD0001";
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    private static CloudServer cloud;
    private static CommandServer commands;
    private static Doorbell doorbell;
    private static final byte[] clip = new byte[6000];
    private static Devices home;
    private static boolean added;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("sd@example.com", "secret12");
        // the factory registered the serial as a model with a card, which the server's attributes say
        cloud.models.put(SN, new JSONObject().put("oem", "db-sd"));
        cloud.projectAttributes.put(new JSONObject().put("oem", "db-sd").put("pir", 1).put("card", 1).put("ring", 1).put("cloud_storage", 0));
        new Random(11).nextBytes(clip);
        doorbell = new Doorbell(SN);
        doorbell.record(TODAY + "_101500_-_1_p.mp4", clip, 42);
        doorbell.record(TODAY + "_083000_-_0_k.mp4", new byte[3000], 75);
        commands = commandStandIn();
        commands.addDevice(doorbell);
        // the phone has joined the doorbell's hotspot, and the doorbell sees the home network
        System.setProperty("doorbell.apHost", "127.0.0.1");
        System.setProperty("doorbell.apPort", String.valueOf(doorbell.openHotspot("HomeNet", "wifi-pass")));
    }

    /** Signs in to the home screen; the first time, the doorbell is added there over its hotspot. */
    @Before
    public void signInAndConnect() throws Exception {
        // the home screen makes the clip cache folder at start; a phone's player plays any clip
        new File(RuntimeEnvironment.getApplication().getCacheDir() + ApiUrls.videoCachePath).mkdirs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        JobSteps.endEarlierCommandSocket();
        JobSteps.signIn("sd@example.com", "secret12");
        home = Robolectric.buildActivity(Devices.class, JobSteps.started(Devices.class)).setup().get();
        await(() -> CommandSocketClient.loggedIn);
        if (!added) {
            added = true;
            AddDeviceInputWiFiInfo form = AddDeviceJobsTest.hotspotForm();
            ((EditText) form.findViewById(R.id.input_wifi_w_name_et)).setText("HomeNet");
            ((EditText) form.findViewById(R.id.input_wifi_w_psw_et)).setText("wifi-pass");
            form.findViewById(R.id.input_wifi_next).performClick();
            TextView status = form.findViewById(R.id.wait_text);
            AddDeviceJobsTest.awaitTimed(() -> form.getString(R.string.add_device_input_wifi_success).equals(status.getText().toString()));
            AddDeviceJobsTest.leaveHotspotChain();
        }
        // the home list shows the doorbell online, in the row that this home's adapter binds
        await(() -> shown() != null && shown().getStatus() == 1 && MainDeviceListFrag.getDeviceAdapter().getItemCount()
                > MainDeviceListFrag.getDeviceAdapter().getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown()), AddDeviceJobsTest::homeList);
    }

    static Device shown() {
        return HomeJobsTest.shown(SN);
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the card's recordings and waits for the day's two. */
    static HistoricalVideosSupportSDCardPro open() throws Exception {
        HistoricalVideosSupportSDCardPro screen = tapHistory();
        await(() -> screen.mHisAdapter.getItemCount() == 2 && screen.mRecycleView.getChildCount() > 0, () -> "device got " + commands.received);
        return screen;
    }

    /** Taps the history button of the doorbell's row in the home list, which opens its card's recordings. */
    static HistoricalVideosSupportSDCardPro tapHistory() throws Exception {
        DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(shown());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.item_history_go).performClick();
        Intent intent = JobSteps.started(HistoricalVideosSupportSDCardPro.class);
        return Robolectric.buildActivity(HistoricalVideosSupportSDCardPro.class, intent).setup().get();
    }

    @Test
    public void theDaysRecordingsOnTheCardAreListed() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 2), screen.mVideoCount.getText().toString());
    }

    @Test
    public void eachRecordingShowsItsOwnLength() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open();
        HistoryScreensJobTest.laidOut(screen.mRecycleView);
        // newest first: the 10:15 recording ran 42 s, the 08:30 one 75 s
        assertEquals("00:42", ((TextView) screen.mRecycleView.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        assertEquals("01:15", ((TextView) screen.mRecycleView.getChildAt(1).findViewById(R.id.duration)).getText().toString());
    }

    /** The doorbell is out of reach as the screen asks; once back and awake (state 2, mode 3) the screen asks again. */
    @Test
    public void theCardIsListedOnceTheDoorbellIsAwake() throws Exception {
        int asked = listings();
        doorbell.unreachable = true;
        try {
            HistoricalVideosSupportSDCardPro screen = tapHistory();
            await(() -> listings() > asked && screen.mLoading.getVisibility() == View.VISIBLE);
            doorbell.unreachable = false;
            doorbell.setState(2, 3);
            await(() -> screen.mHisAdapter.getItemCount() == 2 && screen.mRecycleView.getChildCount() > 0, () -> "device got " + commands.received);
        } finally {
            doorbell.unreachable = false;
            doorbell.setState(1, 0);
        }
    }

    private static int listings() {
        int n = 0;
        for (JSONObject c : commands.received) if ("list-files".equals(c.optString("cmd"))) n++;
        return n;
    }

    @Test
    public void playingARecordingFetchesItFromTheDoorbell() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open();
        screen.mRecycleView.getChildAt(0).findViewById(R.id.content_views).performClick();
        File cache = new File(screen.getCacheDir() + ApiUrls.videoCachePath);
        await(() -> HistoryJobsTest.holds(cache, clip), () -> "device got " + commands.received);
    }

    @Test
    public void downloadingARecordingSavesItInTheMediaFolder() throws Exception {
        File media = Files.createTempDirectory("sdmedia").toFile();
        ApiUrls.captureDir = media.getPath() + "/";
        HistoricalVideosSupportSDCardPro screen = open();
        screen.mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        await(() -> HistoryJobsTest.holds(media, clip), () -> "device got " + commands.received);
    }

    /** Saving a recording already fetched copies its cached clip at once; leaving meanwhile keeps that cache. */
    @Test
    public void leavingWhileSavingAFetchedRecordingKeepsItsCache() throws Exception {
        ApiUrls.captureDir = Files.createTempDirectory("sdmedia").toFile().getPath() + "/";
        HistoricalVideosSupportSDCardPro screen = open();
        screen.mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        File cache = new File(screen.getCacheDir() + ApiUrls.videoCachePath);
        await(() -> HistoryJobsTest.holds(cache, clip), () -> "device got " + commands.received);
        ActivityController<HistoricalVideosSupportSDCardPro> again = Robolectric.buildActivity(HistoricalVideosSupportSDCardPro.class, screen.getIntent()).setup();
        await(() -> again.get().mHisAdapter.getItemCount() == 2 && again.get().mRecycleView.getChildCount() > 0);
        again.get().mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        again.pause();
        assertTrue(HistoryJobsTest.holds(cache, clip));
    }
}
