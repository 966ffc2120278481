package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.endEarlierCommandSocket;
import static com.garmelix.doorbell.JobSteps.click;
import static com.garmelix.doorbell.JobSteps.nextStarted;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.fragment.MainDeviceListFrag;
import com.garmelix.doorbell.fragment.SetPIRForHumanDetectionTriangleBostonTypeFrag2New;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import app.adapter.DeviceListAdapter;
import app.binding.DeviceDetailBinding;
import app.h5.ShareDeviceFragment;
import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

/** The settings screen that the home list opens for a doorbell of motion type 4: its tab row pages it, its top bar saves and closes it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingNewJobTest {
    static final String SN = "TABS-BSTN";
    static final Doorbell doorbell = new Doorbell(SN);
    static CloudServer cloud;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        CommandServer commands = commandStandIn();
        commands.addDevice(doorbell);
        cloud.addAccount("tabs@example.com", "secret12");
        // a doorbell with a motion sensor of type 4 and no cloud plan: info, motion and share pages
        cloud.projectAttributes.put(new JSONObject().put("oem", "tabs").put("pir", 1).put("card", 0).put("ring", 1).put("cloud_storage", 0)
                .put("motion", new JSONObject().put("type", 4).put("level", 0).put("value", 0)));
        cloud.addDevice("tabs@example.com", SN, "Porch", new JSONObject().put("oem", "tabs")
                .put("firmware_ver", "2.1.0").put("detetion_device_enabled", 1));
    }

    /** Runs what the last click posted: ButterKnife takes no click anywhere until it has run. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, and taps the settings button of the doorbell's row, once listed online, in the home list; returns the screen that opens. */
    static DeviceSettingNewActivity openFromList() throws Exception {
        endEarlierCommandSocket();
        assertTrue(signIn("tabs@example.com", "secret12").isFinishing());
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        Intent[] next = new Intent[1];
        await(() -> {
            Device dv = HomeJobsTest.shown(SN);
            if (dv == null || dv.getStatus() == 0) return false;
            try {
                DeviceListAdapter adapter = MainDeviceListFrag.getDeviceAdapter();
                int position = adapter.getHeaderCount() + MainDeviceListFrag.getDevices().indexOf(dv);
                RecyclerView.ViewHolder holder = adapter.createViewHolder(home.findViewById(R.id.recyclerview), adapter.getItemViewType(position));
                adapter.bindViewHolder(holder, position);
                Field binding = holder.getClass().getDeclaredField("binding");
                binding.setAccessible(true);
                ((DeviceDetailBinding) binding.get(holder)).leftButton.performClick();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            next[0] = nextStarted(DeviceSettingNewActivity.class);
            return next[0] != null;
        }, () -> "no screen opened from the row of " + SN);
        DeviceSettingNewActivity screen = Robolectric.buildActivity(DeviceSettingNewActivity.class, next[0]).setup().get();
        // its info page loads the device's properties; a tab is tapped once they are in
        await(JobSteps::settled);
        return screen;
    }

    @Test
    public void tappingATabShowsItsPageAndLightsTheTab() throws Exception {
        DeviceSettingNewActivity screen = openFromList();
        assertEquals(View.GONE, screen.findViewById(R.id.device_redeem_tab).getVisibility());

        click(screen, R.id.device_detection_tab);
        await(() -> screen.viewPager2.getCurrentItem() == 1 && screen.fragmentForPIR.isResumed(),
                () -> "page " + screen.viewPager2.getCurrentItem());
        assertTrue(screen.mCurrentFrag instanceof SetPIRForHumanDetectionTriangleBostonTypeFrag2New);
        assertFalse(screen.fragmentForDeviceInfo.isResumed());
        assertEquals(R.drawable.device_info_tab_bg, shadowOf(screen.findViewById(R.id.device_detection_tab_img).getBackground()).getCreatedFromResId());
        assertNull(screen.findViewById(R.id.device_info_tab_img).getBackground());
        assertEquals(text(R.string.device_motion_title), title(screen));

        // with the cloud tab hidden, the share tab is the third page
        click(screen, R.id.device_share_tab);
        await(() -> screen.viewPager2.getCurrentItem() == 2 && screen.fragmentForShare.isResumed());
        assertTrue(screen.mCurrentFrag instanceof ShareDeviceFragment);
        assertNull(screen.findViewById(R.id.device_detection_tab_img).getBackground());
        assertEquals(text(R.string.param_share_device), title(screen));
    }

    @Test
    public void motionSettingSavedFromTheTopBarReachesTheDoorbellAndTheCloud() throws Exception {
        DeviceSettingNewActivity screen = openFromList();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_right).getVisibility());
        click(screen, R.id.device_detection_tab);
        await(() -> screen.fragmentForPIR.isResumed());
        // the page puts its saved switches back first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((CompoundButton) screen.findViewById(R.id.detection_switch)).setChecked(true);
        click(screen, R.id.btn_right);
        await(() -> Integer.valueOf(2 + 0x80).equals(doorbell.properties.get("PIR")) && cloud.deviceProperties(SN).optInt("PIR") == 2 + 0x80,
                () -> "doorbell " + doorbell.properties + ", cloud " + cloud.deviceProperties(SN));
        await(() -> text(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()));

        click(screen, R.id.btn_left);
        assertTrue(screen.isFinishing());
    }

    /** On a phone-shaped screen the motion page's zone row opens the zone screen, which turns to landscape over the doorbell's live picture. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void zoneScreenTurnsToLandscapeOverTheLivePictureAndSaves() throws Exception {
        // the phone's decoder takes whole frames of the stream's size (720x400 in YUV 4:2:0)
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(720 * 400 * 3 / 2, 720 * 400 * 3 / 2, (in, out) -> out.put(in)));
        DeviceSettingNewActivity screen = openFromList();
        click(screen, R.id.device_detection_tab);
        await(() -> screen.fragmentForPIR.isResumed());
        nextStarted();
        screen.findViewById(R.id.switch_detection_views).performClick();
        ActivityController<LiveViewForTwoDetection> controller = Robolectric.buildActivity(LiveViewForTwoDetection.class,
                started(LiveViewForTwoDetection.class)).setup();
        LiveViewForTwoDetection zones = controller.get();
        // the grid asks for landscape once laid out, and the phone turns
        await(() -> zones.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(zones, controller.get());
        // the doorbell, woken, streams: its frames are decoded over the cover
        await(() -> zones.decodedFrameCount > 0 && zones.mPlayBackground.getVisibility() == View.GONE,
                () -> "frames " + zones.decodedFrameCount + ", sent " + doorbell.framesSent);
        await(() -> !zones.detectionGrideView.getHexString().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // a finger dragged along each line of the screen reaches every cell of the grid
        View window = zones.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int y = 1; y < window.getHeight(); y += 4) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, window.getWidth() / 2f, y, 0));
            for (int x = 1; x < window.getWidth(); x += 4) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, window.getWidth() - 1, y, 0));
        }
        String painted = zones.detectionGrideView.getHexString().toUpperCase();
        assertTrue(painted, painted.matches("F+"));

        assertTrue(zones.findViewById(R.id.full_save_icon).isShown());
        click(zones, R.id.full_save_icon);
        await(() -> cloud.deviceFields(SN).has("monitor_range"));
        assertEquals(painted, cloud.deviceFields(SN).getJSONObject("monitor_range").getString("list"));
        controller.destroy();
    }

    static String title(DeviceSettingNewActivity screen) {
        return String.valueOf(((TextView) screen.findViewById(R.id.activity_title)).getText());
    }

    /** A doorbell that is waking shows the spinner in place of its status; once it is online the spinner goes and the label shows. */
    @Test
    public void statusSpinnerGoesOnceTheDoorbellIsOnline() throws Exception {
        DeviceSettingNewActivity screen = openFromList();
        Device state = new Device();
        state.setSn(SN);
        for (int status : new int[]{3, 2}) {
            state.setStatus(status);
            screen.sendBroadcast(new Intent(com.garmelix.doorbell.DoorbellApplication.deviceStateAction)
                    .putParcelableArrayListExtra("devices", new java.util.ArrayList<>(java.util.List.of(state))));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.findViewById(R.id.progress_bar).isShown());
        assertTrue(screen.findViewById(R.id.status).isShown());
    }
}
