package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import app.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    private static CloudServer cloud;
    private static final String SN = "HIST0001";
    private static final String SN_DAYS = "HIST0002";
    private static final String SN_DEL = "HIST0003";
    private static final String TODAY = day(0), YESTERDAY = day(1);

    static String day(int daysAgo) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    static void event(String sn, String day, String time, String type) throws Exception {
        cloud.addEvent(sn, day, new JSONObject().put("fileName", sn + "/" + day + "/" + day + time + ".ts2")
                .put("type", type).put("length", 2048).put("endpoint", "127.0.0.1").put("bucket", "doorbell").put("ossFromId", 1));
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("hist@example.com", "secret12");
        cloud.addDevice("hist@example.com", SN, "Front door", null);
        cloud.addDevice("hist@example.com", SN_DAYS, "Back door", null);
        cloud.addDevice("hist@example.com", SN_DEL, "Garage", null);
        event(SN, TODAY, "101500", "pir");
        event(SN, TODAY, "113000", "ring");
        event(SN_DAYS, TODAY, "080000", "pir");
        event(SN_DAYS, YESTERDAY, "090000", "pir");
        event(SN_DAYS, YESTERDAY, "190000", "ring");
        event(SN_DEL, TODAY, "120000", "pir");
    }

    /** The phone's AVC decoder, which the history player reads its colour format from. */
    @Before
    public void addDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Signs in against the cloud stand-in and keeps the session where the app's requests read it. */
    static void signIn() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloud.baseUrl() + "/login_v2").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("email=hist%40example.com&password=secret12".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "session_id",
                new JSONObject(reply).getJSONObject("content").getString("session_id"));
    }

    static Device plainDoorbell(String sn) {
        Device d = new Device();
        d.setSn(sn);
        d.setOwner(true);
        d.setName("Front door");
        d.setStatus(1);
        return d;
    }

    /** What the device list's history button puts in the intent for a plain doorbell. */
    static Intent historyIntent(Class<?> screen, String sn) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(plainDoorbell(sn));
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices)
                .putExtra("FROM_WHERE", "FROM_DEVICES");
    }

    static Historical2VideosForPlayOnline openHistory(String sn) throws Exception {
        signIn();
        DoorbellApplication.deviceList = new ArrayList<>(List.of(plainDoorbell(sn)));
        return Robolectric.buildActivity(Historical2VideosForPlayOnline.class,
                historyIntent(Historical2VideosForPlayOnline.class, sn)).setup().get();
    }

    /** The events the cloud stand-in still keeps. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> cloudEvents() throws Exception {
        java.lang.reflect.Field f = CloudServer.class.getDeclaredField("events");
        f.setAccessible(true);
        return new ArrayList<>((List<JSONObject>) f.get(cloud));
    }

    static int shown(Historical2VideosForPlayOnline screen) {
        return screen.mRecycleView.getAdapter() == null ? -1 : screen.mRecycleView.getAdapter().getItemCount();
    }

    @Test
    public void deviceWithEventsListsThemForTheDay() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN);
        await(() -> shown(screen) == 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 2), screen.mVideoCount.getText().toString());
    }

    @Test
    public void pickingADayFiltersAndAnEmptyDayShowsNone() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_DAYS);
        await(() -> shown(screen) == 1);
        screen.findViewById(R.id.day_views_6).performClick();
        await(() -> shown(screen) == 2);
        screen.findViewById(R.id.day_views_5).performClick();
        String none = RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 0);
        await(() -> none.equals(screen.mVideoCount.getText().toString()));
        assertEquals(0, shown(screen));
    }

    @Test
    public void deletingTheCheckedEventsRemovesThemFromTheServer() throws Exception {
        Historical2VideosForPlayOnline screen = openHistory(SN_DEL);
        await(() -> shown(screen) == 1);
        screen.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shown(screen) == 0);
        for (JSONObject e : cloudEvents()) assertNotEquals(SN_DEL, e.optString("deviceSn"));
    }
}
