package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.EditText;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    private static CloudServer cloud;
    private static final String SN = "HIST0001";
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("hist@example.com", "secret12");
        cloud.addDevice("hist@example.com", SN, "Front door", null);
        cloud.addEvent(SN, TODAY, new JSONObject().put("fileName", SN + "/" + TODAY + "/" + TODAY + "101500.ts2")
                .put("type", "pir").put("length", 2048).put("endpoint", "127.0.0.1").put("bucket", "doorbell").put("ossFromId", 1));
        cloud.addEvent(SN, TODAY, new JSONObject().put("fileName", SN + "/" + TODAY + "/" + TODAY + "113000.ts2")
                .put("type", "ring").put("length", 4096).put("endpoint", "127.0.0.1").put("bucket", "doorbell").put("ossFromId", 1));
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

    static void signIn() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_email_login)).setText("hist@example.com");
        ((EditText) screen.findViewById(R.id.id_login_password)).setText("secret12");
        screen.findViewById(R.id.btn_submit_login).performClick();
        await(screen::isFinishing);
    }

    static Device plainDoorbell() {
        Device d = new Device();
        d.setSn(SN);
        d.setName("Front door");
        d.setStatus(1);
        return d;
    }

    /** What the device list's history button puts in the intent for a plain doorbell. */
    static Intent historyIntent(Class<?> screen) {
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(plainDoorbell());
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices)
                .putExtra("FROM_WHERE", "FROM_DEVICES");
    }

    @Test
    public void deviceWithEventsListsThemForTheDay() throws Exception {
        signIn();
        Historical2VideosForPlayOnline screen = Robolectric.buildActivity(Historical2VideosForPlayOnline.class,
                historyIntent(Historical2VideosForPlayOnline.class)).setup().get();
        await(() -> screen.mRecycleView.getAdapter() != null && screen.mRecycleView.getAdapter().getItemCount() == 2);
    }
}
