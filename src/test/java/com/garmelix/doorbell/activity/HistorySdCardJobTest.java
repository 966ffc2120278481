package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.command.CommandSocketClient;
import app.util.ApiUrls;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.cloud.ShadowNumericAddress;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/** The recordings on a doorbell's SD card: listed, played and saved through the command socket and the object store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class HistorySdCardJobTest {
    private static final String SN = "HSD0001";
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    private static CloudServer cloud;
    private static CommandServer commands;
    private static final byte[] clip = new byte[6000];

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("sd@example.com", "secret12");
        cloud.addDevice("sd@example.com", SN, "Side door", new JSONObject());
        new Random(11).nextBytes(clip);
        Doorbell doorbell = new Doorbell(SN);
        doorbell.sdFiles.put(TODAY + "_101500_-_1_p.mp4", clip);
        doorbell.sdFiles.put(TODAY + "_083000_-_0_k.mp4", new byte[3000]);
        commands = new CommandServer(0);
        commands.addDevice(doorbell);
        System.setProperty("doorbell.host", "127.0.0.1");
        System.setProperty("doorbell.cmdPort", String.valueOf(commands.getPort()));
    }

    @AfterClass
    public static void stopStandIns() {
        System.clearProperty("doorbell.host");
        System.clearProperty("doorbell.cmdPort");
    }

    /** Signs in and joins the command socket as the device list does. */
    @Before
    public void signInAndConnect() throws Exception {
        // the home screen makes the clip cache folder at start; a phone's player plays any clip
        new File(RuntimeEnvironment.getApplication().getCacheDir() + ApiUrls.videoCachePath).mkdirs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommandSocketClient.getInstance().setContext(JobSteps.signIn("sd@example.com", "secret12"));
        if (!commands.hasClient()) {
            CommandSocketClient.host = "127.0.0.1";
            CommandSocketClient.plainPort = commands.getPort();
            CommandSocketClient.lastActivityTime = System.currentTimeMillis();
            CommandSocketClient.getInstance().startConnection("Devices 1174");
            await(commands::hasClient);
        }
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An online doorbell with an SD card, as the cloud's device list gives it. */
    static Device sdDoorbell() {
        Device d = new Device();
        d.setSn(SN);
        d.setName("Side door");
        d.setOwner(true);
        d.setStatus(1);
        d.setSDCardSupport(true);
        d.setCurrentFirmwareVer("2.0.0");
        d.setEndpoint(cloud.store.endpoint());
        d.setBucket("doorbell");
        return d;
    }

    /** What the device list's history button starts for an SD-card doorbell. */
    static HistoricalVideosSupportSDCardPro open() throws Exception {
        ArrayList<Device> devices = new ArrayList<>(List.of(sdDoorbell()));
        DoorbellApplication.deviceList = new ArrayList<>(devices);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoricalVideosSupportSDCardPro.class)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices)
                .putExtra("FROM_WHERE", "FROM_DEVICES");
        HistoricalVideosSupportSDCardPro screen = Robolectric.buildActivity(HistoricalVideosSupportSDCardPro.class, intent).setup().get();
        await(() -> screen.mHisAdapter.getItemCount() == 2 && screen.mRecycleView.getChildCount() > 0, () -> "device got " + commands.received);
        return screen;
    }

    @Test
    public void theDaysRecordingsOnTheCardAreListed() throws Exception {
        HistoricalVideosSupportSDCardPro screen = open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 2), screen.mVideoCount.getText().toString());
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
}
