package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.signIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import app.util.ApiUrls;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.cloud.ShadowNumericAddress;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class HistoryJobsTest {
    private static CloudServer cloud;
    /**
     * Each serial number is used by its own tests, so the event counts those tests wait for never
     * include events another test added or deleted.
     */
    private static final String SN = "HIST0001";
    private static final String SN_DAYS = "HIST0002";
    private static final String SN_DEL = "HIST0003";
    private static final String SN_PLAY = "HIST0004";
    private static byte[] clip, cover;
    private static final String TODAY = day(0), YESTERDAY = day(1);

    static String day(int daysAgo) {
        // The long literal keeps the multiplication in long arithmetic; one day is 86,400,000 ms,
        // so day(1) formats the instant 24 hours before now as yyyyMMdd in the default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static void event(String sn, String day, String time, String type) throws Exception {
        // The file name is the serial, the day folder, then the day followed by the time; for SN
        // and 101500 that is SN/D/D101500.ts2 where D is the day string. Such events have no clip
        // bytes and serve only the list and count tests.
        cloud.addEvent(sn, day, new JSONObject().put("fileName", sn + "/" + day + "/" + day + time + ".ts2")
                .put("type", type).put("length", 2048));
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("hist@example.com", "secret12");
        cloud.addDevice("hist@example.com", SN, "Front door", null);
        cloud.addDevice("hist@example.com", SN_DAYS, "Back door", null);
        cloud.addDevice("hist@example.com", SN_DEL, "Garage", null);
        // Seeded counts: SN has two events today; SN_DAYS has one today and two yesterday; SN_DEL
        // has one today.
        event(SN, TODAY, "101500", "pir");
        event(SN, TODAY, "113000", "ring");
        event(SN_DAYS, TODAY, "080000", "pir");
        event(SN_DAYS, YESTERDAY, "090000", "pir");
        event(SN_DAYS, YESTERDAY, "190000", "ring");
        event(SN_DEL, TODAY, "120000", "pir");
        cloud.addDevice("hist@example.com", SN_PLAY, "Porch", null);
        clip = new byte[4096];
        // A fixed seed gives the same bytes every run, and they differ from the bytes of every
        // other seed used in these tests, so a file matching them can only be this event's clip.
        new Random(7).nextBytes(clip);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A fresh BufferedImage is written untouched, which gives a small 16 by 9 JPEG to serve as
        // the event's cover.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        cover = jpeg.toByteArray();
        // Unlike the event helper, this overload also stores the clip and cover bytes, and the
        // length field matches the clip's 4096 bytes.
        cloud.addEvent(SN_PLAY, TODAY, new JSONObject().put("fileName", SN_PLAY + "/" + TODAY + "/" + TODAY + "070000.ts2")
                .put("type", "ring").put("length", clip.length), clip, cover);
        // the owner gives the porch camera a cloud plan with a gift code, as the redeem screen sends it
        cloud.addRedeemCode("GIFT-" + SN_PLAY, "basic_30");
        // The plan is redeemed through the same HTTP calls the app makes, after the code has been
        // registered above; without it the porch event would lead to the plans screen instead of
        // playing.
        String session = post("login_v2", "email", "hist@example.com", "password", "secret12").getJSONObject("content").getString("session_id");
        post("pay/redeem_code", "session_id", session, "code", "GIFT-" + SN_PLAY, "device_sn", SN_PLAY);
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void settle() {
        // Runs any runnables still queued on the main looper, so a click posted by one test cannot
        // land in the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's AVC decoder, which the history player reads its colour format from. */
    @Before
    public void addDecoder() {
        // Registered before each test because the screen's player looks up a decoder for 1280 by
        // 720 AVC with a semi-planar YUV colour format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
    }

    static Device plainDoorbell(String sn) {
        Device d = new Device();
        d.setSn(sn);
        d.setOwner(true);
        d.setName("Front door");
        // The same owner, name and status are set for every serial, so only the serial tells the
        // screen which device's events to load.
        d.setStatus(1);
        return d;
    }

    /** What the device list's history button puts in the intent for a plain doorbell. */
    static Intent historyIntent(Class<?> screen, String sn) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(plainDoorbell(sn));
        // This intent is paired with DoorbellApplication.deviceList in openHistory, so the screen
        // sees the same single device by both routes.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices)
                .putExtra("FROM_WHERE", "FROM_DEVICES");
    }

    static Historical2VideosForPlayOnline openHistory(String sn) throws Exception {
        // Signing in first gives the screen a session for its cloud requests.
        signIn("hist@example.com", "secret12");
        DoorbellApplication.deviceList = new ArrayList<>(List.of(plainDoorbell(sn)));
        // setup() takes the activity through create, start, resume and visible, so loading has
        // started by the time the screen is returned.
        return Robolectric.buildActivity(Historical2VideosForPlayOnline.class,
                historyIntent(Historical2VideosForPlayOnline.class, sn)).setup().get();
    }

    /** The events the cloud stand-in still keeps. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> cloudEvents() throws Exception {
        java.lang.reflect.Field f = CloudServer.class.getDeclaredField("events");
        f.setAccessible(true);
        CloudServer run = CloudStandIn.start(); // the run's one cloud stand-in, whichever class asks
        synchronized (run) {
            return new ArrayList<>((List<JSONObject>) f.get(run));
        }
    }

    static int shown(Historical2VideosForPlayOnline screen) {
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the screen
        // has loaded anything.
        return screen.mRecycleView.getAdapter() == null ? -1 : screen.mRecycleView.getAdapter().getItemCount();
    }

    @Test
    public void deviceWithEventsListsThemForTheDay() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN);
        // SN has exactly the two events seeded for today, so the list and the count text both
        // report 2.
        await(() -> shown(screen) == 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 2), screen.mVideoCount.getText().toString());
    }

    @Test
    public void theDaysEventsShowTheirCoversFromTheObjectStore() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_PLAY);
        // The cache name joins serial, day and time with a .livehome suffix, all taken from the
        // porch event's file name.
        File cached = new File(screen.getCacheDir(), "msg_cover/" + SN_PLAY + TODAY + "070000.livehome");
        // The wait ends only once the file is eight bytes longer than the cover, which also covers
        // a file still being written.
        await(() -> cached.length() == 8 + cover.length);
        // the next visit shows the fetched cover in the event's row
        Historical2VideosForPlayOnline again = openHistory(SN_PLAY);
        await(() -> again.mRecycleView.getChildCount() == 1);
        // Row 0 is the porch device's only event.
        ImageView row = again.mRecycleView.getChildAt(0).findViewById(R.id.cover);
        assertTrue(row.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void playingAnEventStreamsItsClipFromTheObjectStore() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_PLAY);
        await(() -> screen.mRecycleView.getChildCount() == 1);
        screen.mRecycleView.getChildAt(0).findViewById(R.id.views).performClick();
        // The screen streams into its cache directory plus ApiUrls.videoCachePath; holds succeeds
        // once any file there equals the whole clip.
        File cache = new File(screen.getCacheDir() + ApiUrls.videoCachePath);
        await(() -> holds(cache, clip));
    }

    @Test
    public void downloadingAnEventSavesItInTheMediaFolder() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        // captureDir is static, so it must be set before the screen opens; a fresh temp folder
        // means only this download can put the clip there.
        ApiUrls.captureDir = media.getPath() + "/";
        Historical2VideosForPlayOnline screen = openHistory(SN_PLAY);
        await(() -> screen.mRecycleView.getChildCount() == 1);
        screen.mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        await(() -> holds(media, clip));
    }

    /** A download closed at once, before its fetch began, leaves the next download its own event's clip. */
    @Test
    public void aDownloadClosedAtOnceLeavesTheNextOneItsOwnClip() throws Exception {
        String sn = "HIST0005";
        // A device of its own, with two clips from different seeds, lets the test tell which
        // event's bytes were saved.
        cloud.addDevice("hist@example.com", sn, "Side door", null);
        byte[] early = new byte[4096], late = new byte[4096];
        new Random(8).nextBytes(early);
        new Random(9).nextBytes(late);
        cloud.addEvent(sn, TODAY, new JSONObject().put("fileName", sn + "/" + TODAY + "/" + TODAY + "080000.ts2")
                .put("type", "ring").put("length", early.length), early, cover);
        cloud.addEvent(sn, TODAY, new JSONObject().put("fileName", sn + "/" + TODAY + "/" + TODAY + "090000.ts2")
                .put("type", "ring").put("length", late.length), late, cover);
        cloud.addRedeemCode("GIFT-" + sn, "basic_30");
        String session = post("login_v2", "email", "hist@example.com", "password", "secret12").getJSONObject("content").getString("session_id");
        post("pay/redeem_code", "session_id", session, "code", "GIFT-" + sn, "device_sn", sn);
        File media = Files.createTempDirectory("media").toFile();
        ApiUrls.captureDir = media.getPath() + "/";
        Historical2VideosForPlayOnline screen = openHistory(sn);
        await(() -> shown(screen) == 2);
        // Without an explicit layout the RecyclerView has no child views, and getChildAt would
        // return null.
        HistoryScreensJobTest.laidOut(screen.mRecycleView);
        View first = screen.mRecycleView.getChildAt(0), second = screen.mRecycleView.getChildAt(1);
        // the second row's event is the earlier one if its time sorts first
        byte[] wanted = ((TextView) second.findViewById(R.id.time)).getText().toString()
                .compareTo(((TextView) first.findViewById(R.id.time)).getText().toString()) < 0 ? early : late;
        first.findViewById(R.id.download).performClick();
        // Closing the latest dialog right after the first tap ends that download before its fetch
        // can start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        second.findViewById(R.id.download).performClick();
        // Passes only if the second row's own clip lands in the media folder.
        await(() -> holds(media, wanted));
    }

    @Test
    public void anEventOutsideTheCloudPlanOffersThePlansInsteadOfPlaying() throws Exception {
        // SN got no redeem code, so its events fall outside any cloud plan.
        Historical2VideosForPlayOnline screen = openHistory(SN);
        await(() -> screen.mRecycleView.getChildCount() > 0);
        // Draining the started-activity queue first ensures the intent read after the tap is the
        // one the tap caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the sign-in's navigation
        }
        screen.mRecycleView.getChildAt(0).findViewById(R.id.views).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent is mapped to a null class name, so a missing start fails the assertion
        // instead of throwing.
        assertEquals(PurchaseOnlineActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Whether a file in the folder holds these bytes. */
    static boolean holds(File dir, byte[] data) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that does not exist yet, which counts as not holding
        // the bytes.
        if (files == null) return false;
        for (File f : files) {
            try {
                // A file still being written fails the comparison or the read, and the caller's
                // await simply tries again.
                if (Arrays.equals(Files.readAllBytes(f.toPath()), data)) return true;
            } catch (IOException e) {
                // still being written
            }
        }
        return false;
    }

    @Test
    public void pickingADayFiltersAndAnEmptyDayShowsNone() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_DAYS);
        // Only today's single event is shown on opening.
        await(() -> shown(screen) == 1);
        screen.findViewById(R.id.day_views_6).performClick();
        // Yesterday is the only day with two events for SN_DAYS, so two rows after this tap show
        // that day_views_6 selected yesterday.
        await(() -> shown(screen) == 2);
        screen.findViewById(R.id.day_views_5).performClick();
        String none = RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 0);
        // The count text is awaited before the row count is asserted, so the assertion sees the
        // list after the reload for the empty day.
        await(() -> none.equals(screen.mVideoCount.getText().toString()));
        assertEquals(0, shown(screen));
    }

    @Test
    public void theDayStripCountsEachDaysEvents() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_DAYS);
        // The strip holds seven days with today last; the wait also requires today's count of 1,
        // so the counts read below have arrived.
        await(() -> screen.dayEvents.size() == 7 && screen.dayEvents.get(6).getCount() == 1);
        assertEquals(TODAY, screen.dayEvents.get(6).getDate());
        assertEquals(2, screen.dayEvents.get(5).getCount());
        // Two days ago has no events for this device and counts 0.
        assertEquals(0, screen.dayEvents.get(4).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dot_6).getVisibility());
    }

    @Test
    public void deletingTheCheckedEventsRemovesThemFromTheServer() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_DEL);
        await(() -> shown(screen) == 1);
        // select_all ticks the single row; idling lets that click finish before delete is tapped.
        screen.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.delete).performClick();
        // The delete needs the confirmation dialog's positive button; it removes events on the
        // server as well as from the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(screen) == 0);
        for (JSONObject e : cloudEvents()) assertNotEquals(SN_DEL, e.optString("deviceSn"));
    }

    @Test
    public void aDownloadedEventsRowShowsTheDownloadedMark() throws Exception {
        ApiUrls.captureDir = Files.createTempDirectory("media").toFile().getPath() + "/";
        Historical2VideosForPlayOnline screen = openHistory(SN_PLAY);
        await(() -> screen.mRecycleView.getChildCount() == 1);
        View mark = screen.mRecycleView.getChildAt(0).findViewById(R.id.has_download);
        // The mark starts hidden, since the new capture folder holds no download of this event
        // yet.
        assertEquals(View.GONE, mark.getVisibility());
        screen.mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        // Row 0 is looked up again on every poll because the adapter may rebind or replace the row
        // view once the download finishes.
        await(() -> screen.mRecycleView.getChildCount() == 1
                && screen.mRecycleView.getChildAt(0).findViewById(R.id.has_download).getVisibility() == View.VISIBLE);
    }

    /** Deleting the ticked events in edit mode ends edit mode: the edit bar goes with it. */
    @Test
    public void deletingInEditModeLeavesEditMode() throws Exception {
        String sn = "HIST0006";
        // Its own device keeps this delete from changing the counts other tests rely on.
        cloud.addDevice("hist@example.com", sn, "Shed", null);
        event(sn, TODAY, "120000", "pir");
        Historical2VideosForPlayOnline screen = openHistory(sn);
        await(() -> shown(screen) == 1);
        // btn_right switches the screen into edit mode, which shows the edit bar checked next.
        screen.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.mEditViews.getVisibility());
        screen.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(screen) == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reload for the emptied list, the edit bar must be hidden again.
        assertEquals(View.GONE, screen.mEditViews.getVisibility());
    }
}
