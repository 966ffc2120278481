package com.garmelix.doorbell;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.nextStarted;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.command.CommandSocketClient;
import app.util.AppUtils;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.activity.IncomingTelegram;
import com.garmelix.doorbell.activity.LiveView;
import com.garmelix.doorbell.activity.SplashAsdActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;
import stubs.device.Doorbell;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Shared by every test of the class; each test signs in with its own email, so logins and
     * devices of different tests do not mix.
     */
    private static CloudServer cloud;
    /**
     * commandStandIn points the app's command-socket host and port at this server through system
     * properties.
     */
    private static CommandServer commands;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start();
        commands = commandStandIn();
        // Every serial gets a Doorbell on the command server so rings and pushes can be sent for
        // it. The token and oppo accounts get no device, which is why their tests pass null to
        // openHome. MUTE-1 and MUTE-2 share one account so that one can be muted while the other
        // is not.
        for (String sn : new String[]{"PUSH-1", "RING-1", "MUTE-1", "MUTE-2", "MI-1", "VIVO-1"}) commands.addDevice(new Doorbell(sn));
        for (String who : new String[]{"push", "ring", "mute", "token", "xiaomi", "vivo", "oppo"}) cloud.addAccount(who + "@example.com", "secret12");
        cloud.addDevice("push@example.com", "PUSH-1", "Front door", null);
        cloud.addDevice("ring@example.com", "RING-1", "Porch", null);
        cloud.addDevice("mute@example.com", "MUTE-1", "Garage", null);
        cloud.addDevice("mute@example.com", "MUTE-2", "Gate", null);
        cloud.addDevice("xiaomi@example.com", "MI-1", "Side door", null);
        cloud.addDevice("vivo@example.com", "VIVO-1", "Back door", null);
    }

    /** Phones of those makers: the maker is set before the app starts, as on the phone. */
    public static class XiaomiPhone extends DoorbellApplication {
        @Override
        public void onCreate() {
            // ShadowBuild changes what Build.MANUFACTURER reports for the rest of the test, so
            // anything the application reads in onCreate already sees this maker.
            ShadowBuild.setManufacturer("Xiaomi");
            super.onCreate();
        }
    }

    public static class VivoPhone extends DoorbellApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("vivo");
            super.onCreate();
        }
    }

    public static class OppoPhone extends DoorbellApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setManufacturer("OPPO");
            super.onCreate();
        }
    }

    /** A new process has no command-socket threads: an earlier test's are ended first. */
    @Before
    public void endEarlierCommandSocket() throws Exception {
        JobSteps.endEarlierCommandSocket();
    }

    @After
    public void settle() {
        // Runs whatever this test left due on the main looper, so its posts do not run inside the
        // next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, opens the home screen that the sign-in starts and waits until the command socket has listed the device and signed this account in. */
    static Devices openHome(String email, String sn) throws Exception {
        // Per JobSteps.signIn, a finishing screen means the sign-in passed; a refused one only
        // toasts and leaves the screen open, failing here.
        assertTrue(signIn(email, "secret12").isFinishing());
        // started takes the Devices intent that the sign-in queued and fails if there is none;
        // building the home list from it starts its command socket.
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        await(() -> (sn == null || DoorbellApplication.findDeviceBySn(sn) != null) && CommandSocketClient.loggedIn
                && commands.last("login") != null && email.equals(commands.last("login").optString("username")));
        return home;
    }


    /**
     * A preview-start event as a doorbell sends it on the command socket; wakeup_type is the only
     * varying field, and the tests pass "pir" for motion.
     */
    static JSONObject event(String sn, String wakeup) throws Exception {
        return new JSONObject().put("cmd", "preview-start").put("udid", sn).put("wakeup_type", wakeup)
                .put("state", 1).put("mode", 0).put("err_no", 0);
    }

    /** A message as the cloud-messaging system hands it to the app's service. */
    static RemoteMessage message(String sn, String action, String body) {
        // Keys under gcm.n. form the notification part of the message (title, body, channel),
        // while uuid, action and time are data fields, which the tap intent below carries on.
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.android_channel_id", "doorbell_events");
        b.putString("gcm.n.title", "Front door");
        b.putString("gcm.n.body", body);
        b.putString("uuid", sn);
        b.putString("action", action);
        b.putString("time", "1700000000");
        return new RemoteMessage(b);
    }

    @Test
    public void cloudMessageOfARingOrMotionPostsTheNotificationWhoseTapOpensDevices() throws Exception {
        openHome("push@example.com", "PUSH-1");
        // the messaging library hands an app in the foreground each message so
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Both messages are posted under one id, so the RING message replaces the PIR one: the
        // manager ends with one notification whose text is the second body.
        service.onMessageReceived(message("PUSH-1", "PIR", "Motion at the front door"));
        service.onMessageReceived(message("PUSH-1", "RING", "Someone is ringing"));

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        // 9999 is the id under which the service posts; getNotification returns null for any other
        // id, so this also checks that id.
        Notification shown = shadowOf(manager).getNotification(9999);
        assertEquals("Front door", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Someone is ringing", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("doorbell_events", shown.getChannelId());

        // getSavedIntent returns the intent that the PendingIntent wraps, so the tap's target and
        // extras are checked without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Devices.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertEquals("PUSH-1", tap.getStringExtra("uuid"));
        assertEquals("RING", tap.getStringExtra("action"));
        assertEquals("1700000000", tap.getStringExtra("time"));

        // Devices opened by the tap takes the device from the message and opens its page
        Robolectric.buildActivity(Devices.class, tap).setup();
        // A one-element array lets the lambda keep the intent. nextStarted removes each intent it
        // reads, so the match must be kept the first time it is found.
        Intent[] page = new Intent[1];
        // Either of these two screens counts as the device page, and both are accepted.
        await(() -> (page[0] = nextStarted(com.garmelix.onlinehelp.views.CustomerServiceCenter.class,
                com.garmelix.doorbell.activity.UserOnelineH5Activity.class)) != null);
        assertTrue(page[0].hasExtra("DEVICE_EXTRA"));
    }

    @Test
    public void ownPushRingOpensTheIncomingCallAndMotionAsksToWatch() throws Exception {
        openHome("ring@example.com", "RING-1");
        Thread.sleep(2100); // the program takes one incoming call per 2 s
        commands.ring("RING-1");
        Intent[] call = new Intent[1];
        // IncomingTelegram is started for the ring, and its sn extra names the ringing doorbell.
        await(() -> (call[0] = nextStarted(IncomingTelegram.class)) != null);
        assertEquals("RING-1", call[0].getStringExtra("sn"));

        // A motion event on the same doorbell ends in an alert dialog rather than a call screen.
        // Its message ends with the name "Porch" given to RING-1 in startStandIns.
        commands.push(event("RING-1", "pir"));
        // Both checks are needed: a dialog that was created and then dismissed would otherwise
        // pass.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.preview_event_pir_title), String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).endsWith(" Porch"));
    }

    @Test
    public void mutedDeviceOrDoNotDisturbPostsNoEvent() throws Exception {
        // Mutes MUTE-1 on the cloud before the app signs in, by two form posts (login_v2 for a
        // session, then set_notification_v2 with notification 0), so the app finds it muted when
        // it loads the list.
        String session = post("login_v2", "email", "mute@example.com", "password", "secret12").getJSONObject("content").getString("session_id");
        post("set_notification_v2", "session_id", session, "device_sn", "MUTE-1", "notification", "0");
        // Waits for MUTE-2, the unmuted device, to be listed.
        Devices home = openHome("mute@example.com", "MUTE-2");

        // do not disturb for 30 minutes, from the bell on the home screen
        home.findViewById(R.id.activity_device_notify).performClick();
        // The bell opens a dialog whose 30-minute row turns do-not-disturb on. The wait needs both
        // the cloud's record and the home screen's time label, as they change on different paths.
        ShadowDialog.getLatestDialog().findViewById(R.id.dnd30m_layout).performClick();
        await(() -> cloud.muted("mute@example.com") && home.findViewById(R.id.device_notify_time).getVisibility() == View.VISIBLE);
        assertTrue(DoorbellApplication.isDndModeOn);

        // Cleared so that the null check below sees only dialogs shown after this point.
        ShadowAlertDialog.reset();
        Thread.sleep(2100); // the program takes one incoming call per 2 s
        // Three events: motion on MUTE-2 while do-not-disturb is on, a ring on the muted MUTE-1,
        // and a ring on MUTE-2. The checks below expect exactly one call screen, for MUTE-2, and
        // no dialog for the motion.
        commands.push(event("MUTE-2", "pir"));
        commands.ring("MUTE-1");
        commands.ring("MUTE-2");
        Intent[] call = new Intent[1];
        await(() -> (call[0] = nextStarted(IncomingTelegram.class)) != null);
        assertEquals("MUTE-2", call[0].getStringExtra("sn"));
        // No second call screen is queued, so the ring on MUTE-1 started none.
        assertNull(nextStarted(IncomingTelegram.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // and off again
        home.findViewById(R.id.activity_device_notify).performClick();
        // The close row turns do-not-disturb off; the wait mirrors the one for turning it on, with
        // the time label back to GONE.
        ShadowDialog.getLatestDialog().findViewById(R.id.dnd_close_layout).performClick();
        await(() -> !cloud.muted("mute@example.com") && home.findViewById(R.id.device_notify_time).getVisibility() == View.GONE);
        assertFalse(DoorbellApplication.isDndModeOn);
    }

    @Test
    public void newPushTokensAreSentToTheCloud() throws Exception {
        // This account has no device, so openHome only waits for the socket login.
        openHome("token@example.com", null);
        // no store services under the test: the app's own push, keyed to this install
        assertFalse(DoorbellApplication.isGooglePlayAvailable);
        assertEquals(DoorbellApplication.PushType.EKEN_PUSH, DoorbellApplication.pushType);
        // The expected token is "E:" followed by the md5 of this install's uuid. appToken gives
        // the stored token at index 0 and the brand at index 1.
        String own = "E:" + AppUtils.md5(DoorbellApplication.getUuid());
        await(() -> own.equals(cloud.appToken("token@example.com")[0]));
        assertEquals(DoorbellApplication.brandName, cloud.appToken("token@example.com")[1]);
    }

    /** The live view that the command socket opens for the device once the app asked for its preview. */
    static void awaitLiveView(String sn) throws Exception {
        Intent[] live = new Intent[1];
        await(() -> (live[0] = nextStarted(LiveView.class)) != null, () -> "the device got " + commands.received);
        assertEquals(sn, live[0].getStringExtra("sn"));
    }

    @Test
    @Config(application = XiaomiPhone.class)
    public void onAXiaomiPhoneItsPushTokenReachesTheCloudAndATapOpensTheLiveView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openHome("xiaomi@example.com", "MI-1");
        assertEquals(DoorbellApplication.PushType.MI_PUSH, DoorbellApplication.pushType);
        // A Xiaomi token starts with "M:"; the app also keeps the same value in its preferences
        // under PUSH_TOKEN.
        await(() -> cloud.appToken("xiaomi@example.com")[0].startsWith("M:"));
        assertEquals(cloud.appToken("xiaomi@example.com")[0], PreferenceUtils.getString(app, "PUSH_TOKEN", ""));

        // the phone hands the tapped notification to the push service, which opens the app with its fields
        MiPushMessage ring = new MiPushMessage("m1", "Side door", "Someone is ringing", "",
                Map.of("udid", "MI-1", "action", "RING", "time", "1700000456"));
        // The broadcast goes to the Mi push receiver's action, limited to this package, with the
        // message and the event "clicked" as extras.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("message", ring).putExtra("event", "clicked"));
        // Idling runs the receiver, which queues the splash screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = nextStarted(SplashAsdActivity.class);
        Robolectric.buildActivity(SplashAsdActivity.class, splash).setup();
        // Six seconds let the splash screen's delayed posts run, so it queues the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent home = started(Devices.class);
        // The message's time arrives as the string "1700000456" and reaches Devices as the long
        // 1700000456.
        assertEquals(1700000456L, home.getLongExtra("time", 0));
        Robolectric.buildActivity(Devices.class, home).setup();
        // Devices, opened with the ring's fields, asks the doorbell for its preview, after which
        // the command socket opens the live view.
        awaitLiveView("MI-1");
    }

    @Test
    @Config(application = VivoPhone.class)
    public void onAVivoPhoneItsPushTokenReachesTheCloudAndATapOpensTheLiveView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openHome("vivo@example.com", "VIVO-1");
        assertEquals(DoorbellApplication.PushType.VIVO_PUSH, DoorbellApplication.pushType);
        await(() -> cloud.appToken("vivo@example.com")[0].startsWith("V:"));

        // the phone hands the tapped notification to the app's receiver
        Bundle params = new Bundle();
        params.putString("action", "RING");
        params.putString("udid", "VIVO-1");
        params.putString("time", "1700000123");
        // Unlike the Xiaomi path, no splash or home screen is built here: the receiver's handling
        // alone leads to the live view awaited below.
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_id", 7L).putExtra("params", params));
        awaitLiveView("VIVO-1");
    }

    @Test
    @Config(application = OppoPhone.class)
    public void onAnOppoPhoneItsPushTokenReachesTheCloud() throws Exception {
        openHome("oppo@example.com", null);
        assertEquals(DoorbellApplication.PushType.OPPO_PUSH, DoorbellApplication.pushType);
        // Only the "O:" token is checked; the account has no device.
        await(() -> cloud.appToken("oppo@example.com")[0].startsWith("O:"));
    }
}
