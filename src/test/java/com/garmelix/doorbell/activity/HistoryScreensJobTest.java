package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.post;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import app.util.ApiUrls;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.cloud.ShadowNumericAddress;

/** The history screens other than the plain doorbell's: picture doorbells, two-camera doorbells, visitor clips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class HistoryScreensJobTest {
    private static final String USER = "hist2@example.com", PASSWORD = "secret12";
    /**
     * SN_OLD and SN_NONE get no plan below, and SN_NONE gets no events at all, which gives the
     * empty-day case.
     */
    private static final String SN_JS = "HSCR0001", SN_DUAL = "HSCR0002", SN_OLD = "HSCR0003", SN_VISIT = "HSCR0004", SN_NONE = "HSCR0005";
    /**
     * The key the pictures are sealed with; the picture event also carries it under pk.
     */
    private static final String PK = "0123456789abcdef";
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    private static CloudServer cloud;
    private static byte[] clip, cover, delivered;
    /**
     * Three solid colours, one per picture, so the player's order can be checked by colour alone.
     */
    private static final Color[] PICTURES = {Color.RED, Color.GREEN, Color.BLUE};

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount(USER, PASSWORD);
        // Every device is named "Door " plus its serial, which the two-camera player's title is
        // checked against.
        for (String sn : new String[]{SN_JS, SN_DUAL, SN_OLD, SN_VISIT, SN_NONE}) cloud.addDevice(USER, sn, "Door " + sn, null);
        clip = new byte[4096];
        new Random(11).nextBytes(clip);
        delivered = new byte[4096];
        // Two seeds give two distinct clips, so each visitor list's played file can be told apart.
        new Random(12).nextBytes(delivered);
        // The 16 by 9 size sets the cover apart from the 320 by 180 pictures; the cover test
        // checks this width.
        cover = jpeg(Color.BLACK, 16, 9);
        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        // The picture clip is the three sealed pictures laid end to end, in PICTURES order.
        for (Color c : PICTURES) pictures.write(sealedPicture(jpeg(c, 320, 180)));
        event(SN_JS, "080000.js2", pictures.toByteArray(), new JSONObject().put("pk", PK));
        // SN_DUAL and SN_OLD share the same clip bytes, each under its own file name.
        event(SN_DUAL, "090000.ts2", clip, new JSONObject());
        event(SN_OLD, "100000.ts2", clip, new JSONObject());
        // a visitor rang, then a courier left a parcel: the doorbell marks what it saw (1 person, 7 deliver)
        event(SN_VISIT, "110000.ts2", clip, new JSONObject().put("duration", 8000).put("expire", 0).put("accept", 1)
                .put("mark", new org.json.JSONArray().put(1)));
        event(SN_VISIT, "113000.ts2", delivered, new JSONObject().put("duration", 8000).put("expire", 0).put("accept", 0)
                .put("mark", new org.json.JSONArray().put(7)));
        // the owner gives the cameras that play a cloud plan with gift codes, as the redeem screen sends them
        String session = post("login_v2", "email", USER, "password", PASSWORD).getJSONObject("content").getString("session_id");
        // Codes are registered and redeemed one device at a time, each under the same session.
        for (String sn : new String[]{SN_JS, SN_DUAL, SN_VISIT}) {
            cloud.addRedeemCode("GIFT-" + sn, "basic_30");
            post("pay/redeem_code", "session_id", session, "code", "GIFT-" + sn, "device_sn", sn);
        }
    }

    static void event(String sn, String file, byte[] data, JSONObject e) throws Exception {
        // The JSON passed in is filled in place with file name, type and length, and its other
        // keys such as pk or mark stay in the stored event.
        cloud.addEvent(sn, TODAY, e.put("fileName", sn + "/" + TODAY + "/" + TODAY + file).put("type", "ring")
                .put("length", data.length), data, cover);
    }

    static byte[] jpeg(Color colour, int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        // Disposing releases the graphics context before the image is encoded.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    /** One picture of a picture doorbell's clip: a 28-byte header (mark, little-endian size at 8) and the AES-sealed JPEG. */
    static byte[] sealedPicture(byte[] jpeg) throws Exception {
        // ECB without padding needs input in whole 16-byte blocks, which the next lines supply.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PK.getBytes(), "AES"));
        // Arrays.copyOf zero-fills up to the next multiple of 16: a 1000-byte JPEG becomes 1008
        // bytes, while a length already a multiple of 16 stays unchanged.
        byte[] sealed = aes.doFinal(Arrays.copyOf(jpeg, (jpeg.length + 15) & ~15));
        byte[] header = new byte[28];
        header[0] = (byte) 0xD1;
        header[1] = 29;
        header[2] = 3;
        // Stores the unpadded length so a reader can drop the padding: 1000, which is 0x3E8, gives
        // bytes E8, 03, 00, 00 at offsets 8 to 11.
        for (int b = 0; b < 4; b++) header[8 + b] = (byte) (jpeg.length >> (8 * b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(sealed);
        return out.toByteArray();
    }

    @After
    public void settle() {
        // Flushes work still queued on the main looper, so it cannot run inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void addDecoder() {
        // Added before each test for the players that look up a 1280 by 720 AVC decoder with a
        // semi-planar YUV colour format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
    }

    static Device device(String sn, String oem, int dualCamera) {
        Device d = new Device();
        d.setSn(sn);
        d.setOwner(true);
        d.setName("Door " + sn);
        d.setStatus(1);
        d.setOem(oem);
        // The tests pass oem "z20" with dualcamera 0 for the picture doorbell, and an empty oem
        // with dualcamera 1 for the two-camera screens.
        d.setDualcamera(dualCamera);
        return d;
    }

    /** Signs in and opens the screen as the device list's history button does for this device. */
    static <T extends android.app.Activity> T open(Class<T> screen, Device d) throws Exception {
        signIn(USER, PASSWORD);
        // The device goes into both the static device list and the intent, matching what the
        // history button supplies.
        DoorbellApplication.deviceList = new ArrayList<>(List.of(d));
        ArrayList<Device> devices = new ArrayList<>(List.of(d));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, devices)
                .putExtra("FROM_WHERE", "FROM_DEVICES");
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static int rows(RecyclerView list) {
        // Returns -1 until an adapter is set, so a wait for an empty list cannot pass before
        // loading.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Whether a file in the folder holds these bytes. */
    static boolean holds(File dir, byte[] data) {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File f : files) {
            try {
                if (Arrays.equals(Files.readAllBytes(f.toPath()), data)) return true;
            } catch (java.io.IOException e) {
                // still being written
            }
        }
        return false;
    }

    /** Lays the list out on a phone-sized area: the screen's generated layout gives it no height of its own. */
    static void laidOut(RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        // Measuring exactly 1080 by 1920 and then laying out makes the list create its row views,
        // so getChildAt returns rows that can be tapped.
        list.layout(0, 0, 1080, 1920);
    }

    static File clipCache(android.content.Context c) {
        // ApiUrls.videoCachePath is appended to the cache directory as a string, the same way
        // HistoryJobsTest builds it.
        return new File(c.getCacheDir() + ApiUrls.videoCachePath);
    }

    /** The strongest colour channel of each picture the player shows, in order. */
    static List<Color> shownPictures(HistoricalVideosForPlayOnlineJs2 screen) {
        List<Color> shown = new ArrayList<>();
        for (int i = 0; i < screen.vf_main_image.getChildCount(); i++) {
            // Each child of the view flipper is taken to be an ImageView holding a BitmapDrawable.
            Bitmap b = ((BitmapDrawable) ((ImageView) screen.vf_main_image.getChildAt(i)).getDrawable()).getBitmap();
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, bl = p & 0xff;
            // JPEG may shift channel values a little, so the strongest channel is compared, not
            // exact values; a green picture gives about (0, 255, 0), fails r > g, then g > bl
            // picks GREEN.
            shown.add(r > g && r > bl ? Color.RED : g > bl ? Color.GREEN : Color.BLUE);
        }
        return shown;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureDoorbellPlaysEachPictureOfTheClipOnce() throws Exception {
        HistoricalVideosForPlayOnlineJs2 screen = open(HistoricalVideosForPlayOnlineJs2.class, device(SN_JS, "z20", 0));
        await(() -> screen.mRecycleView.getChildCount() == 1);
        // Advances the main looper's clock 700 ms, so work the screen has delayed runs before the
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        screen.mRecycleView.getChildAt(0).findViewById(R.id.views).performClick();
        // The second lambda labels a timeout with the colours shown so far.
        await(() -> screen.vf_main_image.getChildCount() >= PICTURES.length, () -> "pictures " + shownPictures(screen));
        // a second fetch of the clip would add its pictures again within moments
        long until = System.currentTimeMillis() + 2000;
        // Waits two seconds of real time so a second fetch would have time to add pictures; the
        // assertion then requires exactly three, in order.
        await(() -> System.currentTimeMillis() > until);
        assertEquals(Arrays.asList(PICTURES), shownPictures(screen));
    }

    /** Opens the two-camera history list and taps its event: both cameras' clip opens in the two-camera player. */
    static Intent twoCameraPlay() throws Exception {
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        laidOut(screen.mRecycleView);
        // Drains the sign-in's queued activity starts, so the intent returned below is the one the
        // row tap caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the sign-in's navigation
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        // The whole row is tapped, not a button inside it.
        screen.mRecycleView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void twoCameraDoorbellListsItsEventsAndOpensOneInTheTwoCameraPlayer() throws Exception {
        Intent next = twoCameraPlay();
        assertNotNull(next);
        assertEquals(HistoryVideoForTwoCameraPreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoCameraPlayerStreamsTheEventsClip() throws Exception {
        Intent next = twoCameraPlay();
        // The player is built from the very intent the list started, with its extras.
        HistoryVideoForTwoCameraPreviewActivity player = Robolectric.buildActivity(HistoryVideoForTwoCameraPreviewActivity.class, next).setup().get();
        assertEquals("Door " + SN_DUAL, player.mTitle.getText().toString());
        created(player.mSF);
        // Robolectric never creates these surfaces on its own, so both are reported as created to
        // let playback begin.
        created(player.mSF2);
        await(() -> holds(clipCache(player), clip));
    }

    static void created(SurfaceView view) {
        // The callback list is copied before the loop, so a callback that adds or removes
        // callbacks does not disturb it.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(view.getHolder());
        }
    }

    @Test
    public void olderHistoryScreenListsTheDaysEvents() throws Exception {
        HistoricalVideosForPlayOnline screen = open(HistoricalVideosForPlayOnline.class, device(SN_OLD, "", 0));
        // A plan is not needed just to list the day's events.
        await(() -> rows(screen.mRecycleView) == 1);
    }

    static HistoryVideoPreviewG50Activity visitors(String sn, String type) throws Exception {
        signIn(USER, PASSWORD);
        // This screen is opened from the serial and a state type, without the device list the
        // other screens use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoPreviewG50Activity.class)
                .putExtra("device_sn", sn).putExtra("state_type", type);
        return Robolectric.buildActivity(HistoryVideoPreviewG50Activity.class, intent).setup().get();
    }

    @Test
    public void visitorAndDeliveredListsEachShowTheirOwnClipsAndTheFirstPlays() throws Exception {
        clipCache(RuntimeEnvironment.getApplication()).mkdirs(); // left by any earlier playback: this screen makes no folder
        HistoryVideoPreviewG50Activity screen = visitors(SN_VISIT, "state_type_visitors");
        RecyclerView list = screen.findViewById(R.id.rcv);
        // Each list shows only the clip whose mark fits its type, so each holds one row.
        await(() -> rows(list) == 1);
        assertEquals(text(R.string.item_visitors), ((TextView) screen.findViewById(R.id.activity_title)).getText().toString());
        // Its first clip plays on its own, and the cached file must be the visitor clip.
        await(() -> holds(clipCache(screen), clip));

        HistoryVideoPreviewG50Activity parcels = visitors(SN_VISIT, "state_type_delivered");
        RecyclerView parcelList = parcels.findViewById(R.id.rcv);
        await(() -> rows(parcelList) == 1);
        assertEquals(text(R.string.item_delivered), ((TextView) parcels.findViewById(R.id.activity_title)).getText().toString());
        // The delivered list plays the other clip, so this match would fail if the first list's
        // file were reused.
        await(() -> holds(clipCache(parcels), delivered));
    }

    @Test
    public void deliveredClipsOfAnEmptyDaySayThereIsNoFile() throws Exception {
        // Clears toasts left by earlier tests, so only this screen's toast can match.
        ShadowToast.reset();
        HistoryVideoPreviewG50Activity screen = visitors(SN_NONE, "state_type_delivered");
        assertEquals(text(R.string.item_delivered), ((TextView) screen.findViewById(R.id.activity_title)).getText().toString());
        await(() -> text(R.string.message_no_file).equals(ShadowToast.getTextOfLatestToast()));
        // 0 rather than -1 shows an adapter was set with no rows.
        assertEquals(0, rows(screen.findViewById(R.id.rcv)));
    }

    /** A second visit finds the first event's cover fetched and shows it in the player before anything plays. */
    @Test
    public void twoCameraHistoryShowsTheFetchedCoverOnTheNextVisit() throws Exception {
        // The covers folder is the cache directory plus ApiUrls.msgCoverPath, and cached covers
        // are named starting with the serial.
        File covers = new File(RuntimeEnvironment.getApplication().getCacheDir() + ApiUrls.msgCoverPath);
        Historical2ChannelVideosForPlayOnline first = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(first.mRecycleView) == 1);
        laidOut(first.mRecycleView);
        // Waits until the first visit has stored a cover for SN_DUAL.
        await(() -> covers.list((dir, name) -> name.startsWith(SN_DUAL)) != null && covers.list((dir, name) -> name.startsWith(SN_DUAL)).length > 0);
        Historical2ChannelVideosForPlayOnline again = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        // A bitmap 16 wide can only be the 16 by 9 cover, not a picture.
        await(() -> again.mImageViewPlayImg.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) again.mImageViewPlayImg.getDrawable()).getBitmap().getWidth() == 16);
    }

    @Test
    public void twoCameraHistoryShowsTheDayPickedInTheStrip() throws Exception {
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        // SN_DUAL has events only today, so the day behind day_views_6 shows a count of 0 and no
        // rows.
        screen.findViewById(R.id.day_views_6).performClick();
        String none = RuntimeEnvironment.getApplication().getString(R.string.his_video_count, 0);
        await(() -> none.equals(screen.mVideoCount.getText().toString()) && rows(screen.mRecycleView) == 0);
    }

    @Test
    public void twoCameraHistoryDeletesTheCheckedEventsFromTheServer() throws Exception {
        String sn = "HSCR0006";
        cloud.addDevice(USER, sn, "Door " + sn, null);
        // Its own device with one event, so the delete cannot empty another test's list.
        event(sn, "093000.ts2", clip, new JSONObject());
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(sn, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        screen.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.delete).performClick();
        // Confirming the dialog starts the delete on the server as well as in the list.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(screen.mRecycleView) == 0);
        for (JSONObject e : HistoryJobsTest.cloudEvents()) assertTrue(!sn.equals(e.optString("deviceSn")));
    }

    @Test
    public void twoCameraHistoryDownloadSavesTheCloudsClip() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        // Set before opening, because the screen reads this static folder path.
        ApiUrls.captureDir = media.getPath() + "/";
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        laidOut(screen.mRecycleView);
        // The list was laid out above, so row 0 exists and its download button can be tapped.
        screen.mRecycleView.getChildAt(0).findViewById(R.id.download).performClick();
        await(() -> holds(media, clip));
    }

    /** In edit mode the ticked rows, and only they, are deleted from the list and the cloud. */
    @Test
    public void twoCameraHistoryDeletesTheTickedEvents() throws Exception {
        String sn = "HSCR0008";
        cloud.addDevice(USER, sn, "Door " + sn, null);
        // Three events under one serial and day, at 07:00, 08:00 and 09:00.
        for (String time : new String[]{"070000", "080000", "090000"}) event(sn, time + ".ts2", clip, new JSONObject());
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(sn, "", 1));
        await(() -> rows(screen.mRecycleView) == 3);
        screen.findViewById(R.id.btn_right).performClick();
        // Ticking rows 0 and 2 leaves the middle row, which is the 08:00 event whether rows run up
        // or down in time.
        for (int row : new int[]{0, 2}) {
            await(() -> {
                // Laid out again on each poll because edit mode rebinds rows and the check boxes
                // appear only after that.
                laidOut(screen.mRecycleView);
                return screen.mRecycleView.getChildAt(row).findViewById(R.id.check).getVisibility() == android.view.View.VISIBLE;
            });
            screen.mRecycleView.getChildAt(row).findViewById(R.id.check).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(screen.mRecycleView) == 1);
        List<String> kept = new ArrayList<>();
        for (JSONObject e : HistoryJobsTest.cloudEvents()) if (sn.equals(e.optString("deviceSn"))) kept.add(e.optString("fileName"));
        assertEquals(List.of(sn + "/" + TODAY + "/" + TODAY + "080000.ts2"), kept);
    }

    @Test
    public void twoCameraHistoryStripMarksTheDaysThatHoldEvents() throws Exception {
        String sn = "HSCR0007", twoDaysAgo = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        cloud.addDevice(USER, sn, "Door " + sn, null);
        cloud.addEvent(sn, twoDaysAgo, new JSONObject().put("fileName", sn + "/" + twoDaysAgo + "/" + twoDaysAgo + "093000.ts2")
                .put("type", "ring").put("length", clip.length), clip, cover);
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(sn, "", 1));
        // the strip's days run from six days ago to today: the fifth is two days ago
        await(() -> screen.findViewById(R.id.dot_5).getVisibility() == android.view.View.VISIBLE);
        // The label is the day of month without a leading zero: substring(6) gives "07" for the
        // seventh, and replaceFirst turns it into "7".
        assertEquals(twoDaysAgo.substring(6).replaceFirst("^0", ""), ((TextView) screen.findViewById(R.id.day_5)).getText().toString());
        // Three days ago holds no events, so its dot stays invisible rather than gone.
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.dot_4).getVisibility());
    }

    /** Dragging the two-camera history's time ruler looks the cursor's time up among the day's events. */
    @Test
    public void twoCameraHistoryRulerTakesADrag() throws Exception {
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        android.view.View ruler = screen.findViewById(R.id.timeRuler);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 100, a move of 20 pixels, then up at the same spot, each event sharing the
        // same down time.
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 120, 0));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 10, 120, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The drag must leave the day's single row in place.
        assertEquals(1, rows(screen.mRecycleView));
    }

    /** A month whose 31st falls in a sixth week shows that day, and picking it opens the day's events. */
    @Test
    public void pictureDoorbellCalendarPicksTheLastDayOfASixWeekMonth() throws Exception {
        HistoricalVideosForPlayOnlineJs2 screen = open(HistoricalVideosForPlayOnlineJs2.class, device(SN_JS, "z20", 0));
        // Opens the calendar on the current month.
        screen.findViewById(R.id.action_date_views).performClick();
        // back to the latest month of 31 days that starts on a Friday or Saturday
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        do {
            month.add(java.util.Calendar.MONTH, -1);
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass steps both the Calendar and the screen back one month, always at least
            // once, so they stay on the same month.
            screen.eventMonthLast.performClick();
        } while (month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) < 31 || month.get(java.util.Calendar.DAY_OF_WEEK) < java.util.Calendar.FRIDAY);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View last = null;
        ArrayList<android.view.View> found = new ArrayList<>();
        screen.mCalendar.getCurrentView().findViewsWithText(found, "31", android.view.View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches views whose text only contains "31", so the exact text is
        // checked, and the last match is kept.
        for (android.view.View v : found) if ("31".contentEquals(((TextView) v).getText())) last = v;
        assertNotNull("the 31st is on the calendar", last);
        ((android.view.View) last.getParent()).performClick();
        // The title shows the picked day as yyyy/MM/31 for the month found above.
        assertEquals(new SimpleDateFormat("yyyy/MM", Locale.US).format(month.getTime()) + "/31", screen.mDateTitle.getText().toString());
    }

    /** A slow drag, less than a pixel each move, turns the two-camera history's ruler as far as a quick one. */
    @Test
    public void twoCameraHistoryRulerFollowsASlowDrag() throws Exception {
        Historical2ChannelVideosForPlayOnline screen = open(Historical2ChannelVideosForPlayOnline.class, device(SN_DUAL, "", 1));
        await(() -> rows(screen.mRecycleView) == 1);
        com.garmelix.doorbell.widget.timeruler.TimeRulerView ruler = screen.findViewById(R.id.timeRuler);
        long t = android.os.SystemClock.uptimeMillis(), start = ruler.getCursorTimeValue();
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 120, 0));
        // The first move, 20 pixels, sets the distance a quick drag turns the cursor.
        long quick = ruler.getCursorTimeValue() - start;
        for (int i = 1; i <= 40; i++) {
            // Forty moves of half a pixel each also add up to 20 pixels, ending at y 140; each is
            // below one pixel, so the ruler must carry the fractions over to match.
            ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 + 20 * i, android.view.MotionEvent.ACTION_MOVE, 10, 120 + i * 0.5f, 0));
        }
        long slow = ruler.getCursorTimeValue() - start - quick;
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 840, android.view.MotionEvent.ACTION_UP, 10, 140, 0));
        assertTrue(quick > 0);
        // quick must be positive so the equality cannot pass with both at zero.
        assertEquals(quick, slow);
    }
}
