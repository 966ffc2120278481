package com.garmelix.onlinehelp.views;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.commandStandIn;
import static com.garmelix.doorbell.JobSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.customerservice.adapter.MessageAdapter;
import app.util.ApiUrls;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;
import com.garmelix.doorbell.activity.CustomerOnlineActivity;
import com.garmelix.doorbell.activity.CustomerServiceForSignInLogin;
import com.garmelix.doorbell.activity.Devices;
import com.garmelix.doorbell.activity.ExchangeCDKEY;
import com.garmelix.doorbell.activity.PreviewImage;
import com.garmelix.doorbell.activity.RegisterOrLogin;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.onlinehelp.bean.CloudStorage;
import com.garmelix.onlinehelp.bean.Message;
import com.garmelix.onlinehelp.bean.Question;
import com.garmelix.onlinehelp.bean.Talk;
import com.garmelix.timeticker.MyClockRedView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;
import stubs.cloud.ShadowNumericAddress;

/**
 * Customer service: the device's chat (text, pictures, support's replies, links and redeem cards),
 * a question asked and its conversation kept on the phone, the feedback chat with a picture, the
 * chat before sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class CustomerServiceJobTest {
    /**
     * The owner and its single device; device() builds a bean with this same serial and name, so
     * screens opened with it match what startCloud registers here.
     */
    static final String OWNER = "tcsowner@example.com", PASSWORD = "secret12", SN = "TCS-CHAT-1";
    /**
     * The device whose chat gets support's offers and requests (the other tests read the first one's chat), on an account
     * of its own: the other tests read the owner's list, whose order two loads answered at once may swap.
     */
    static final String OFFERS = "TCS-CHAT-2", OFFERS_OWNER = "tcsoffers@example.com";
    /**
     * Assigned once in startCloud and shared by every test, so chats, talks, codes and stored
     * objects pile up across tests; tests therefore count what was there before instead of
     * expecting empty lists.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        // the home screen's config starts the command socket: it gets a server to talk to
        commandStandIn();
        // Both accounts share one password, and each device is registered under its own owner with
        // no extra row settings.
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addDevice(OWNER, SN, "Front gate", null);
        cloud.addAccount(OFFERS_OWNER, PASSWORD);
        cloud.addDevice(OFFERS_OWNER, OFFERS, "Back gate", null);
    }

    /** A picture in the phone's storage, as the gallery hands it out. */
    static Uri picture(String name) throws Exception {
        // A new temporary directory on each call, so names used twice (request() writes
        // "offer.jpg" every time) never overwrite an earlier file; the static capture and media
        // paths of ApiUrls are pointed at it for the rest of the run.
        File dir = Files.createTempDirectory("cs-media").toFile();
        ApiUrls.captureDir = ApiUrls.mediaDir = dir.getPath() + "/";
        File file = new File(dir, name);
        // A blank 16 by 12 RGB image written as JPEG; the exact bytes of this file are what the
        // upload tests compare with the stored object.
        javax.imageio.ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /** Answers the gallery the screen opened with the picture. */
    static void choose(Activity screen, Uri picture) {
        // The next activity the screen started for a result; if none was started, pick is null and
        // the next line throws, so choose must follow the tap that opens the gallery.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the picture's file URI to the screen as the gallery's answer to
        // that same intent.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The object an "img[address]" message names, as the object store holds it. */
    static byte[] stored(String message) throws Exception {
        // Drops the four characters of "img[" and the closing "]", so "img[X]" gives the address
        // X.
        String address = message.substring(4, message.length() - 1);
        // The object key is the address's path with its leading slashes removed, which is the form
        // request() uses with store.put, for example "support/offer.jpg".
        return cloud.store.get(new URI(address).getPath().replaceAll("^/+", ""));
    }

    /** The command-socket client is one a process and outlives the test's app: its threads are ended (see JobSteps). */
    @After
    public void settle() throws Exception {
        // Drains the tasks the test left queued on the main looper before the socket client's
        // threads are ended.
        shadowOf(Looper.getMainLooper()).idle();
        JobSteps.endEarlierCommandSocket();
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> chat(String sn) throws Exception {
        Field f = CloudServer.class.getDeclaredField("deviceChats");
        f.setAccessible(true);
        // Copied while holding the server's monitor, so callers walk a snapshot rather than the
        // live list; a serial with no chat gives an empty list.
        synchronized (cloud) {
            return new ArrayList<>(((Map<String, List<JSONObject>>) f.get(cloud)).getOrDefault(sn, List.of()));
        }
    }

    /**
     * The text of each message in chat order, with an empty string where the content has no txt;
     * checked exceptions are rethrown unchecked so the helper can sit inside await's lambdas.
     */
    static List<String> sent(String sn) {
        List<String> out = new ArrayList<>();
        try {
            for (JSONObject m : chat(sn)) out.add(m.getJSONObject("content").optString("txt"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * A device bean built on the phone side with the serial and name registered in startCloud;
     * screens get it as DEVICE_EXTRA instead of reading the home list.
     */
    static Device device() {
        Device device = new Device();
        device.setSn(SN);
        device.setName("Front gate");
        device.setOem("");
        device.setOwner(true);
        return device;
    }

    /**
     * Sign-in must have finished its screen before the chat opens.
     */
    static CustomerServiceCenter openChat() throws Exception {
        assertTrue(signIn(OWNER, PASSWORD).isFinishing());

        // The unread-count array's second entry, 2, is what the first test reads back from the
        // service tab's badge.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceCenter.class)
                .putExtra("DEVICE_EXTRA", device()).putExtra("DEVICE_UNREAD_COUNT_ARRAY", new int[]{0, 2, 0});
        return Robolectric.buildActivity(CustomerServiceCenter.class, intent).setup().get();
    }

    /**
     * Depth-first over the view tree: true when the view or any descendant is a TextView whose
     * text equals the given one exactly, not merely containing it.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The questions' talks as the cloud keeps them. */
    @SuppressWarnings("unchecked")
    static Map<Integer, List<JSONObject>> talks() throws Exception {
        // Keyed by question id and, for feedback, by the user id; returned live, unlike chat(), so
        // every caller reads it while holding the server's monitor.
        Field f = CloudServer.class.getDeclaredField("talks");
        f.setAccessible(true);
        return (Map<Integer, List<JSONObject>>) f.get(cloud);
    }

    /**
     * The texts of one question's talks in order; getString throws when a talk has no txt, which
     * surfaces as an unchecked exception.
     */
    static List<String> talkTexts(int questionId) {
        List<String> out = new ArrayList<>();
        try {
            synchronized (cloud) {
                // The copy is made under the lock so the list cannot change while it is walked.
                for (JSONObject t : talks().getOrDefault(questionId, List.of())) out.add(t.getJSONObject("content").getString("txt"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * Whether any question's talks hold exactly that text; talkTexts takes the same monitor again,
     * which Java's re-entrant locks allow.
     */
    static boolean asked(String text) throws Exception {
        synchronized (cloud) {
            for (int q : talks().keySet()) if (talkTexts(q).contains(text)) return true;
        }
        return false;
    }

    /** The last screen of that class the program started. */
    static Intent started(Class<?> screen) {
        // Drains every intent the application has started since the last drain and keeps the last
        // one aimed at the class; because the queue is consumed, a second call for the same screen
        // fails unless it was started again.
        Intent found = null;
        List<String> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; all.add(String.valueOf(i))) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found = i;
        }
        // The failure message lists every intent that was drained, to show what was started
        // instead.
        assertTrue("started: " + all, found != null);
        return found;
    }

    /** Signs in and opens the home screen: its cloud config starts the chat socket; waits for the socket's login. */
    static Devices chatOnline() throws Exception {
        assertTrue(signIn(OWNER, PASSWORD).isFinishing());
        // Built from the intent sign-in started, so the home screen gets the same extras it would
        // get on a phone.
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        // the home list loads more than once, and each answer empties and refills the list that the next screens read
        await(() -> JobSteps.settled() && DoorbellApplication.isOnlineHelpConnected && DoorbellApplication.deviceList.stream().anyMatch(d -> SN.equals(d.getSn())),
                () -> "chat socket up: " + DoorbellApplication.isOnlineHelpConnected);
        return home;
    }

    /**
     * Pre-order search: the view itself is checked before its children, and the first match in
     * tree order wins.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the option picker that is up. */
    static void pick(int index) {
        // The picker is taken to be the most recently shown dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = find(picker.getWindow().getDecorView(), RecyclerView.class);
        // The picker's list gets no layout pass under the test on its own; measuring it 1080 wide
        // and at most 1920 tall and laying it out creates holders for its rows, without which
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // index is the adapter position; in the question test pick(1) picks the second row, whose
        // text the test then reads back as the chosen kind.
        rows.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /**
     * The contents of the talks the screen's adapter holds, in list order.
     */
    static List<String> contents(DialogueDetailsForUser screen) {
        List<String> out = new ArrayList<>();
        for (Talk t : screen.getTalkInfoAdapter().getTalks()) out.add(t.getContent());
        return out;
    }

    /** The list's row that shows the text, as the adapter binds it. */
    static View row(RecyclerView list, String text) {
        return row(list, view -> shows(view, text));
    }

    /** The list's first row that matches, as the adapter binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, Predicate<View> match) {
        // Creates and binds a new holder for each position in turn instead of reading the list's
        // laid-out children, so rows that would be off screen are found too; the returned views
        // are not attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (match.test(holder.itemView)) return holder.itemView;
        }
        return null;
    }

    /** The shown view of that id. */
    static View find(View view, int id) {
        // Only the view's own visibility flag is checked: a visible child inside a hidden parent
        // still matches, because the children of a view that fails the check are still searched.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void textMessageReachesTheCloudAndAnEmptyOneIsNotSent() throws Exception {
        CustomerServiceCenter screen = openChat();
        assertEquals("Front gate", ((TextView) screen.findViewById(R.id.activity_title)).getText().toString());
        // The badge shows the 2 that openChat put in the unread-count array.
        assertEquals("2", ((TextView) screen.findViewById(R.id.navigation_service_num)).getText().toString());

        EditText edit = screen.findViewById(R.id.edit_text);
        edit.setText("The bell rings twice");
        screen.findViewById(R.id.send).performClick();
        await(() -> sent(SN).contains("The bell rings twice"));
        // A sent message clears the input.
        assertEquals("", edit.getText().toString());

        // Counts what the chat already holds, including earlier tests' messages, since the server
        // lives for the whole class.
        int before = chat(SN).size();
        edit.setText("   ");
        screen.findViewById(R.id.send).performClick();
        // The main looper is advanced 500 ms and the test thread also sleeps 500 ms, so both a
        // delayed main-thread post and a background send have had time to reach the server before
        // the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        assertEquals(before, chat(SN).size());
    }

    @Test
    public void supportReplyShowsInTheServiceList() throws Exception {
        // Posted before the chat opens, so the reply has to arrive through the screen's first load
        // of the service list.
        cloud.postSupportMessage(SN, CustomerServiceCenter.SCREEN_SERVICE, "Please check the battery");
        CustomerServiceCenter screen = openChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        // First waits for the list to hold anything, then for the reply's text to appear in it.
        await(() -> list.getAdapter().getItemCount() > 0);
        await(() -> shows(list, "Please check the battery"));
    }

    @Test
    public void aLinkFromSupportOpensInTheWebPage() throws Exception {
        String link = cloud.baseUrl() + "/help_v2";
        cloud.postSupportMessage(SN, CustomerServiceCenter.SCREEN_SERVICE, "url[" + link + "]");
        CustomerServiceCenter screen = openChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        await(() -> find(list, R.id.talk_txt_link) != null);
        find(list, R.id.talk_txt_link).performClick();
        // The tap's only visible effect is the intent it starts; started consumes it.
        Intent page = started(CustomerOnlineActivity.class);
        CustomerOnlineActivity web = Robolectric.buildActivity(CustomerOnlineActivity.class, page).setup().get();
        // Robolectric's WebView shadow records the last URL loaded, and the page's title shows the
        // link itself.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(link, ((TextView) web.findViewById(R.id.activity_title)).getText().toString());
    }

    @Test
    public void aPictureGoesToTheObjectStoreAndItsAddressIntoTheChat() throws Exception {
        CustomerServiceCenter screen = openChat();
        Uri picture = picture("gate.jpg");
        screen.findViewById(R.id.send_image).performClick();
        choose(screen, picture);
        // await's second argument builds the message shown if the wait times out.
        await(() -> sent(SN).stream().anyMatch(t -> t.startsWith("img[")), () -> "chat: " + sent(SN));
        String message = sent(SN).stream().filter(t -> t.startsWith("img[")).findFirst().get();
        // The stored object must hold the exact bytes of the file on disk.
        assertTrue(message, Arrays.equals(Files.readAllBytes(new File(picture.getPath()).toPath()), stored(message)));
    }

    @Test
    public void aQuestionAboutTheFirstDeviceIsAsked() throws Exception {
        chatOnline();
        CreateQuestion ask = Robolectric.buildActivity(CreateQuestion.class).setup().get();
        // The home list that chatOnline waited for holds only the owner's one device, which the
        // new question's device field shows.
        assertEquals("Front gate", ((TextView) ask.findViewById(R.id.device_select)).getText().toString());
        ((EditText) ask.findViewById(R.id.title_input)).setText("Bell is silent");
        ((EditText) ask.findViewById(R.id.content_input)).setText("It has not rung since Monday");
        // no kind of question chosen yet: nothing is published
        ShadowToast.reset();
        // The toast is reset before this tap so the one read next comes from it.
        ask.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.category_select_views).performClick();
        // Choosing a kind of question from the picker's second row.
        pick(1);
        assertEquals("issue", ((TextView) ask.findViewById(R.id.category_select)).getText().toString());
        // a description under ten characters is not enough
        ((EditText) ask.findViewById(R.id.content_input)).setText("No ring!!");
        // "No ring!!" is nine characters, one short of the ten needed, so the form stays open with
        // a toast.
        ask.findViewById(R.id.btn_right).performClick();
        assertEquals("请描述你的问题", ShadowToast.getTextOfLatestToast());
        assertTrue(!ask.isFinishing());

        ((EditText) ask.findViewById(R.id.content_input)).setText("It has not rung since Monday");
        ask.findViewById(R.id.btn_right).performClick();
        // The screen finishes once the question is published.
        await(ask::isFinishing);
        assertTrue(asked("Bell is silent\nIt has not rung since Monday"));
    }

    @Test
    public void aQuestionsConversationIsKeptOnThePhoneAfterARestart() throws Exception {
        chatOnline();
        // The question exists only on the server; its id is all the screen is given.
        int q = cloud.addQuestion(OWNER, "Night view is dark");
        Question question = new Question();
        question.setQuestionId(q);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogueDetailsForUser.class).putExtra("QUESTION_EXTRA", question);
        // The controller is kept so the first screen can be taken through pause, stop and destroy
        // later.
        ActivityController<DialogueDetailsForUser> first = Robolectric.buildActivity(DialogueDetailsForUser.class, intent).setup();
        await(() -> contents(first.get()).contains("Night view is dark"), () -> "shown: " + contents(first.get()));

        ((EditText) first.get().findViewById(R.id.edit_text)).setText("The lens is clean");
        first.get().findViewById(R.id.send).performClick();
        await(() -> talkTexts(q).contains("The lens is clean"));
        // Support's reply comes after the phone's message, so it reaches the open screen only as a
        // live update.
        cloud.postReply(q, "Please turn on the light");
        await(() -> contents(first.get()).contains("Please turn on the light"), () -> "shown: " + contents(first.get()));
        // Ends the first screen before the second is built from the same intent.
        first.pause().stop().destroy();

        // what was said comes back from the local store at once (a reply not stored yet comes with the history)
        DialogueDetailsForUser again = Robolectric.buildActivity(DialogueDetailsForUser.class, intent).setup().get();
        // Checked without waiting: these two must come from the phone's store during setup, before
        // any network answer.
        assertTrue(contents(again).containsAll(List.of("Night view is dark", "The lens is clean")));
        // The reply then joins, and the three must be in the order they were said.
        await(() -> contents(again).equals(List.of("Night view is dark", "The lens is clean", "Please turn on the light")),
                () -> "shown: " + contents(again));
    }

    @Test
    public void redeemCardsShowTheirPlanAndAnUnusedOneIsRedeemedFromTheChat() throws Exception {
        cloud.addRedeemCode("GIFTUSED0001", "basic_30");
        cloud.addRedeemCode("GIFTFREE0001", "plus_365");
        // the first code was redeemed earlier, on the redeem screen
        assertTrue(signIn(OWNER, PASSWORD).isFinishing());
        Intent redeem = new Intent(RuntimeEnvironment.getApplication(), ExchangeCDKEY.class).putExtra("DEVICE_EXTRA", device());
        // The redeem screen is given the same device bean as the chat.
        ExchangeCDKEY earlier = Robolectric.buildActivity(ExchangeCDKEY.class, redeem).setup().get();
        ((EditText) earlier.findViewById(R.id.input_cd_key)).setText("GIFTUSED0001");
        earlier.findViewById(R.id.exchange).performClick();
        // The redeem screen finishes once the code is accepted.
        await(earlier::isFinishing);

        // Support sends each code as a "CODESN:" message, which the service list shows as a card.
        cloud.postSupportMessage(SN, CustomerServiceCenter.SCREEN_SERVICE, "CODESN:GIFTUSED0001");
        cloud.postSupportMessage(SN, CustomerServiceCenter.SCREEN_SERVICE, "CODESN:GIFTFREE0001");
        CustomerServiceCenter screen = openChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        // Both cards must be bound before either is inspected.
        await(() -> row(list, "Cloud Basic") != null && row(list, "Cloud Plus") != null);
        View used = row(list, "Cloud Basic");
        assertTrue(shows(used, "30 days of recordings"));
        // The used card shows its redeemed marker and no visible redeem button.
        assertTrue(find(used, R.id.redeemed_layout) != null && find(used, R.id.redeem_bt) == null);

        // the unused card's button opens the redeem screen with its code, which redeems it
        find(row(list, "Cloud Plus"), R.id.redeem_bt).performClick();
        // The card's button started the redeem screen, and its intent carries the code into the
        // input.
        ExchangeCDKEY exchange = Robolectric.buildActivity(ExchangeCDKEY.class, started(ExchangeCDKEY.class)).setup().get();
        assertEquals("GIFTFREE0001", ((EditText) exchange.findViewById(R.id.input_cd_key)).getText().toString());
        // Cleared so the toast read after redeeming is this one.
        ShadowToast.reset();
        exchange.findViewById(R.id.exchange).performClick();
        await(exchange::isFinishing);
        assertEquals(exchange.getString(R.string.cd_key_tips_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportsAnswerBeforeSignInShowsAndIsMarkedRead() throws Exception {
        // a phone that has just installed the app, so this chat holds only what is said here
        DoorbellApplication.apkUuid = "";
        try {
            // The reply is addressed to the uuid the app reports after the reset, so it lands in
            // this install's chat.
            cloud.postReplyBeforeSignIn(DoorbellApplication.getUuid(), "Hello, how can we help?");
            // the register form shows the support entry (the sign-in form hides it)
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("login_or_register", true);
            ActivityController<RegisterOrLogin> login = Robolectric.buildActivity(RegisterOrLogin.class, intent).setup();
            TextView dot = login.get().findViewById(R.id.btn_feedback_red_dot);
            // The red dot must show a count of exactly one unread reply.
            await(() -> dot.getVisibility() == View.VISIBLE && "1".contentEquals(dot.getText()));

            // Taps through JobSteps, and started then takes the chat screen the tap opened.
            JobSteps.click(login.get(), R.id.support_views);
            CustomerServiceForSignInLogin chat = Robolectric.buildActivity(CustomerServiceForSignInLogin.class,
                    started(CustomerServiceForSignInLogin.class)).setup().get();
            // Opening the chat loads the one reply and marks it read.
            await(() -> chat.getMessages().size() == 1 && chat.getMessages().get(0).getIsRead() == 1);
            assertEquals("Hello, how can we help?", chat.getMessages().get(0).getMsgContent());
            assertTrue(shows(chat.findViewById(R.id.recycle_view), "Hello, how can we help?"));

            // read on the cloud too: back on the register screen the count is gone
            login.pause().resume();
            await(() -> dot.getVisibility() == View.GONE);
        } finally {
            // Restores the reset value even when an assertion fails, so later tests do not reuse
            // this test's uuid.
            DoorbellApplication.apkUuid = "";
        }
    }

    @Test
    public void feedbackWithAPictureReachesTheCloud() throws Exception {
        Devices home = chatOnline();
        JobSteps.click(home, R.id.support_blue_icon);
        FeedbackOnline feedback = Robolectric.buildActivity(FeedbackOnline.class, started(FeedbackOnline.class)).setup().get();
        int uid = PreferenceUtils.getInt(feedback, "login_user_id", 0);
        EditText edit = feedback.findViewById(R.id.edit_text);
        edit.setText("Notifications come late");
        feedback.findViewById(R.id.send).performClick();
        await(() -> talkTexts(uid).contains("Notifications come late"));
        assertEquals("", edit.getText().toString());

        // The image permission is granted before the picture is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri picture = picture("hall.jpg");
        // The image button and then the gallery entry, after which choose answers the gallery.
        feedback.findViewById(R.id.send_image).performClick();
        feedback.findViewById(R.id.select_picture_img).performClick();
        choose(feedback, picture);
        await(() -> talkTexts(uid).stream().anyMatch(t -> t.startsWith("img[")), () -> "feedback: " + talkTexts(uid));
        String message = talkTexts(uid).stream().filter(t -> t.startsWith("img[")).findFirst().get();
        // Here only that the store holds the object; the exact bytes are compared in the test
        // whose picture name has no dot.
        assertTrue(message, stored(message) != null);

        // the picture shows in the chat; a tap opens it in the preview
        RecyclerView list = feedback.findViewById(R.id.recycle_view);
        await(() -> find(list, R.id.talk_image) != null);
        find(list, R.id.talk_image).performClick();
        Intent preview = started(PreviewImage.class);
        // The preview gets the bare address from inside "img[...]".
        assertEquals(message.substring(4, message.length() - 1), preview.getStringExtra("extra_chat_image_uri"));
        PreviewImage shown = Robolectric.buildActivity(PreviewImage.class, preview).setup().get();
        shown.findViewById(R.id.back).performClick();
        assertTrue(shown.isFinishing());
    }

    /**
     * Signs in as the second account and reuses device() with only the serial changed; no
     * unread-count array is passed.
     */
    static CustomerServiceCenter openOffersChat() throws Exception {
        assertTrue(signIn(OFFERS_OWNER, PASSWORD).isFinishing());
        Device device = device();
        device.setSn(OFFERS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceCenter.class).putExtra("DEVICE_EXTRA", device);
        return Robolectric.buildActivity(CustomerServiceCenter.class, intent).setup().get();
    }

    /** The list's row that shows a view of that id, as the adapter binds it. */
    static View rowWith(RecyclerView list, int id) {
        // Matches the first bound row holding a visible view of that id.
        return row(list, view -> find(view, id) != null);
    }

    @Test
    public void supportsPlanOfferOpensThePurchaseScreenWithThatPlan() throws Exception {
        cloud.postPlanOffer(OFFERS, CustomerServiceCenter.SCREEN_SERVICE, "plus_365", 3600);
        CustomerServiceCenter screen = openOffersChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        await(() -> rowWith(list, R.id.advertise_sale_layout) != null);
        View card = rowWith(list, R.id.advertise_sale_layout);
        assertEquals("365", ((TextView) card.findViewById(R.id.service_sale_day)).getText().toString());
        assertEquals("$29.99", ((TextView) card.findViewById(R.id.purchase_price_tv)).getText().toString());

        find(card, R.id.purchase_sale_bt).performClick();
        // The tap's result is the purchase intent; its extras carry the offered plan and the
        // device.
        Intent purchase = started(PurchaseOnlineActivity.class);
        CloudStorage plan = purchase.getParcelableExtra("cloudStorage");
        assertEquals("plus_365", plan.getProductID());
        assertEquals(365, plan.getServiceDay());
        assertEquals(OFFERS, ((Device) purchase.getParcelableExtra("DEVICE_EXTRA")).getSn());
    }

    @Test
    public void supportsRequestShowsTheAgreeButtonsAndTheTimeLeft() throws Exception {
        // Ten minutes: 600 seconds.
        request(600);
        CustomerServiceCenter screen = openOffersChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        await(() -> rowWith(list, R.id.talk_agreen_layout) != null);
        View request = rowWith(list, R.id.talk_agreen_layout);
        assertTrue(find(request, R.id.talk_agreen_yes) != null && find(request, R.id.talk_agreen_no) != null);
        // the ten minutes it stays open count down beside the picture
        assertTrue(find(request, R.id.advertisement_delay_layout) != null);
        MyClockRedView left = request.findViewById(R.id.advertisement_expiry_time);
        // 600 seconds shows as 0 hours and at most 10 minutes; the lower bound of 540 leaves up to
        // a minute between posting the request and reading the clock.
        assertEquals(0, left.getClockHourValue());
        int seconds = left.getClockMinValue() * 60 + left.getClockSecValue();
        assertTrue(String.valueOf(seconds), seconds > 540 && seconds <= 600);
    }

    @Test
    public void aRowShownAgainForAnotherRequestCountsDownThatRequestsTime() throws Exception {
        // Two requests, one open an hour and one ten minutes, so the two rows' times differ by far
        // more than the test's run time.
        long hour = request(3600), tenMinutes = request(600);
        CustomerServiceCenter screen = openOffersChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        List<Message> talks = adapter.getTalkList();
        await(() -> talks.stream().filter(m -> m.getMsgID() == hour || m.getMsgID() == tenMinutes).count() == 2);
        int first = talks.indexOf(talks.stream().filter(m -> m.getMsgID() == hour).findFirst().get());
        int second = talks.indexOf(talks.stream().filter(m -> m.getMsgID() == tenMinutes).findFirst().get());
        // the list reuses the hour's row for the other request
        MessageAdapter.MessageViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, second);
        MyClockRedView left = holder.itemView.findViewById(R.id.advertisement_expiry_time);
        int seconds = left.getClockHourValue() * 3600 + left.getClockMinValue() * 60 + left.getClockSecValue();
        // Hours are counted in too, so a clock still holding the hour's time fails the 600-second
        // upper bound.
        assertTrue(String.valueOf(seconds), seconds > 540 && seconds <= 600);
        // both answered, so that they leave the other tests' requests the only ones asking
        holder.getAgreeYes().performClick();
        adapter.bindViewHolder(holder, first);
        holder.getAgreeYes().performClick();
        await(() -> agree(hour) == 1 && agree(tenMinutes) == 1);
    }

    /** Support asks to agree with a picture, open for that long; the request's msg_id. */
    static long request(int seconds) throws Exception {
        // support's picture is in the object store, as the pictures said in the chat are
        cloud.store.put("support/offer.jpg", Files.readAllBytes(new File(picture("offer.jpg").getPath()).toPath()));
        // The picture's address is the store's endpoint plus the key written just above.
        cloud.postSupportRequest(OFFERS, CustomerServiceCenter.SCREEN_SERVICE, cloud.store.endpoint() + "/support/offer.jpg", seconds);
        List<JSONObject> chat = chat(OFFERS);
        // The request's id is read from the last message in the chat, so no other message may be
        // posted in between.
        return chat.get(chat.size() - 1).getLong("msg_id");
    }

    /** The row of that message as the list shows it, scrolled to; null while the list does not hold it. */
    static View shownRow(RecyclerView list, long msgId) {
        // Scrolls to the message's position and idles the main looper so the list lays that row
        // out; the holder is null when it still was not laid out.
        List<Message> talks = ((MessageAdapter) list.getAdapter()).getTalkList();
        for (int i = 0; i < talks.size(); i++) {
            if (talks.get(i).getMsgID() != msgId) continue;
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            return holder == null ? null : holder.itemView;
        }
        return null;
    }

    /** Whether the list shows the row of that message, with the agree buttons or without them. */
    static boolean showsRow(RecyclerView list, long msgId, boolean buttons) {
        View row = shownRow(list, msgId);
        // With buttons true the agree layout must be visible in the row, with false it must be
        // absent or hidden.
        return row != null && (find(row, R.id.talk_agreen_layout) != null) == buttons;
    }

    /** The answer the cloud keeps on the request (agree), -1 while none. */
    static int agree(long msgId) {
        try {
            // -1 when the message carries no agree field; get() throws when no message has that
            // id, rethrown unchecked.
            return chat(OFFERS).stream().filter(m -> m.optLong("msg_id") == msgId).findFirst().get().optInt("agree", -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean showsAnswerText(RecyclerView list) {
        // String.valueOf turns a missing text into "null", so a message with no text never throws
        // here.
        return ((MessageAdapter) list.getAdapter()).getTalkList().stream().anyMatch(m -> String.valueOf(m.getContentTXT()).contains("agree"));
    }

    @Test
    public void agreeAndDisagreeHideTheButtonsAndTheCloudKeepsEachAnswerOnItsRequest() throws Exception {
        // Two requests open for two minutes each: one to agree with, one to refuse.
        long yes = request(120), no = request(120);
        CustomerServiceCenter screen = openOffersChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        await(() -> showsRow(list, yes, true));
        find(shownRow(list, yes), R.id.talk_agreen_yes).performClick();
        // The row answered must lose its buttons before the other one is tapped.
        await(() -> showsRow(list, yes, false));
        await(() -> showsRow(list, no, true));
        find(shownRow(list, no), R.id.talk_agreen_no).performClick();
        await(() -> showsRow(list, no, false));
        // each answer is kept on its request, not said in the chat
        await(() -> agree(yes) == 1 && agree(no) == 0, () -> "chat: " + sent(OFFERS));
        assertTrue(sent(OFFERS).toString(), sent(OFFERS).stream().noneMatch(t -> t.contains("agree")));

        // A second screen from the same intent loads the chat from scratch, and both answers must
        // still hide the buttons.
        CustomerServiceCenter again = Robolectric.buildActivity(CustomerServiceCenter.class, screen.getIntent()).setup().get();
        RecyclerView reopened = again.findViewById(R.id.recycle_view_service);
        await(() -> showsRow(reopened, yes, false) && showsRow(reopened, no, false));
        assertTrue(!showsAnswerText(list) && !showsAnswerText(reopened));
    }

    @Test
    public void aRequestWhoseTimeRanOutShowsNoButtons() throws Exception {
        // The request is posted after this moment and is open for one second, so the chat opens
        // only after a second of real time has passed.
        long ends = System.currentTimeMillis() + 1000;
        long ended = request(1);
        await(() -> System.currentTimeMillis() > ends);
        RecyclerView list = openOffersChat().findViewById(R.id.recycle_view_service);
        await(() -> shownRow(list, ended) != null);
        // The expired request's row is shown without agree buttons.
        assertTrue(find(shownRow(list, ended), R.id.talk_agreen_layout) == null);
    }

    @Test
    public void supportsPictureWithAnOfferMarkShowsTheOfferSwitchOnANewRow() throws Exception {
        // Built with an empty question, so the talks come only from the adapter set below, not
        // from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogueDetailsForUser.class).putExtra("QUESTION_EXTRA", new Question());
        DialogueDetailsForUser screen = Robolectric.buildActivity(DialogueDetailsForUser.class, intent).setup().get();
        Talk picture = new Talk();
        picture.setFrom("support@example.com");
        picture.setContent("img[" + cloud.store.endpoint() + "/support/offer.jpg]");
        // Reserve A set to 1 marks the picture as carrying an offer.
        picture.setReserveA(1);
        screen.getTalkInfoAdapter().setTalks(new ArrayList<>(List.of(picture)));
        // Matches the row by the offer switch's layout being visible.
        View row = row(screen.findViewById(R.id.recycle_view), view -> find(view, R.id.notify_switch_layout) != null);
        assertTrue(row != null);
        // the switch tells its state and answers a tap
        assertTrue(((TextView) row.findViewById(R.id.notify_switch_txt)).getText().length() > 0);
        assertTrue(row.findViewById(R.id.notify_switch_layout).hasOnClickListeners());
    }

    @Test
    public void talksKeptByTheEarlierVersionShowAfterTheUpdate() throws Exception {
        assertTrue(signIn(OWNER, PASSWORD).isFinishing());
        int q = cloud.addQuestion(OWNER, "Chime is quiet");
        // the earlier version's store (schema 1), whose talks had no screen column yet
        File file = RuntimeEnvironment.getApplication().getDatabasePath("Talk.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // The earlier table: the same columns as before but none for the screen.
        old.execSQL("CREATE TABLE \"TALK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"USER\" TEXT,\"ROLE\" INTEGER NOT NULL ,"
                + "\"QUESTION_ID\" INTEGER NOT NULL ,\"FROM\" TEXT,\"CONTENT\" TEXT,\"MSG_TYPE\" INTEGER NOT NULL ,\"CTIME\" TEXT,"
                + "\"IS_READ\" INTEGER NOT NULL ,\"CHAT_ID\" INTEGER NOT NULL ,\"RESERVE_A\" INTEGER NOT NULL ,\"RESERVE_B\" TEXT,\"RESERVE_C\" TEXT);");
        // greenDAO creates the question table as well; false means no "IF NOT EXISTS", which is
        // fine on a fresh file.
        com.garmelix.onlinehelp.dao.QuestionInfoDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        // One talk of the question, read and from the owner.
        old.execSQL("INSERT INTO \"TALK\" (\"USER\",\"ROLE\",\"QUESTION_ID\",\"FROM\",\"CONTENT\",\"MSG_TYPE\",\"CTIME\",\"IS_READ\",\"CHAT_ID\",\"RESERVE_A\")"
                + " VALUES (?,1,?,?,?,0,?,1,1,0)", new Object[]{OWNER, q, OWNER, "It chimed once at noon", "2026-01-05 12:00:00"});
        // Version 1 marks the file as the earlier schema, so opening it from the updated app
        // upgrades it.
        old.setVersion(1);
        old.close();

        // the updated app opens the question: the store is brought to the new schema with its talks
        Question question = new Question();
        question.setQuestionId(q);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogueDetailsForUser.class).putExtra("QUESTION_EXTRA", question);
        DialogueDetailsForUser screen = Robolectric.buildActivity(DialogueDetailsForUser.class, intent).setup().get();
        // Checked without waiting: the talk must survive the upgrade and be shown from the local
        // store during setup.
        assertTrue(contents(screen).contains("It chimed once at noon"));
    }

    @Test
    public void feedbackPictureWhoseNameHasNoDotReachesTheCloud() throws Exception {
        Devices home = chatOnline();
        JobSteps.click(home, R.id.support_blue_icon);
        FeedbackOnline feedback = Robolectric.buildActivity(FeedbackOnline.class, started(FeedbackOnline.class)).setup().get();
        int uid = PreferenceUtils.getInt(feedback, "login_user_id", 0);
        // Counts the pictures already in this feedback chat, since other tests add to it.
        long before = talkTexts(uid).stream().filter(t -> t.startsWith("img[")).count();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A picture whose file name has no extension.
        Uri picture = picture("porch");
        feedback.findViewById(R.id.send_image).performClick();
        feedback.findViewById(R.id.select_picture_img).performClick();
        choose(feedback, picture);
        await(() -> talkTexts(uid).stream().filter(t -> t.startsWith("img[")).count() > before, () -> "feedback: " + talkTexts(uid));
        List<String> said = talkTexts(uid);
        // The new picture is taken to be the last talk.
        String message = said.get(said.size() - 1);
        assertTrue(message, Arrays.equals(Files.readAllBytes(new File(picture.getPath()).toPath()), stored(message)));
    }

    @Test
    public void requestsOpenForADayAndForOverAHundredDaysCountDownTheTimeTheyHaveLeft() throws Exception {
        // A day plus a minute and a hundred days plus a minute, each 60 seconds over a boundary
        // the clock has to cross.
        long day = request(86400 + 60), hundredDays = request(100 * 86400 + 60);
        CustomerServiceCenter screen = openOffersChat();
        RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        List<Message> talks = adapter.getTalkList();
        await(() -> talks.stream().filter(m -> m.getMsgID() == day || m.getMsgID() == hundredDays).count() == 2);
        List<MessageAdapter.MessageViewHolder> rows = new ArrayList<>();
        long ticks = 0;
        for (long id : new long[]{day, hundredDays}) {
            int position = talks.indexOf(talks.stream().filter(m -> m.getMsgID() == id).findFirst().get());
            MessageAdapter.MessageViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            rows.add(holder);
            // enough seconds that the day's row borrows a day and the other's digits leave 99 days 23:59:59
            MyClockRedView clock = holder.itemView.findViewById(R.id.advertisement_expiry_time);
            // Remaining seconds past whole days plus 2: 86460 and 8640060 seconds both leave 60,
            // so about 62 ticks take the day's row below 86400 and the other below the 99 days
            // 23:59:59 cap.
            ticks = Math.max(ticks, clock.getDownCountTime() / 1000 % 86400 + 2);
        }
        // Half a second first, so each following one-second step ends mid-second, away from the
        // clock's tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (long tick = 1; tick <= ticks; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            for (MessageAdapter.MessageViewHolder row : rows) {
                MyClockRedView clock = row.itemView.findViewById(R.id.advertisement_expiry_time);
                // the clock shows at most 99 days 23:59:59, and from there on the seconds the request has left
                long left = Math.min(100 * 86400 - 1, clock.getDownCountTime() / 1000 - tick);
                // The clock's days, hours, minutes and seconds turned back into seconds.
                long shown = ((clock.getClockDayValue() * 24L + clock.getClockHourValue()) * 60 + clock.getClockMinValue()) * 60 + clock.getClockSecValue();
                assertEquals("after " + tick + " s", left, shown);
                // The day field stays two characters across the run, so a single-digit day is
                // padded.
                assertEquals(2, ((TextView) clock.findViewById(R.id.dayTextView)).getText().length());
            }
        }
        // both answered, so that they leave the other tests' requests the only ones asking
        for (MessageAdapter.MessageViewHolder row : rows) row.getAgreeYes().performClick();
        await(() -> agree(day) == 1 && agree(hundredDays) == 1);
    }

    @Test
    public void aTextWrittenAfterTheChatServerClosedTheConnectionReachesTheCloud() throws Exception {
        chatOnline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceCenter.class).putExtra("DEVICE_EXTRA", device());
        CustomerServiceCenter screen = Robolectric.buildActivity(CustomerServiceCenter.class, intent).setup().get();
        // the chat server closes the app's connection, as when it restarts
        Field f = CloudServer.class.getDeclaredField("pushClients");
        f.setAccessible(true);
        for (Object s : (List<?>) f.get(cloud)) ((java.net.Socket) s).close();
        // Half a second of real time lets the app's side see the closed connection before the
        // message is written.
        Thread.sleep(500);

        ((EditText) screen.findViewById(R.id.edit_text)).setText("Are you still there?");
        screen.findViewById(R.id.send).performClick();
        // The message must still arrive after the connection was closed.
        await(() -> sent(SN).contains("Are you still there?"), () -> "chat: " + sent(SN));
    }

    /** Sends a picture from the screen while there are no upload credentials; returns what no code caught. */
    static List<Throwable> sendPictureWithoutUploadCredentials(Activity screen, String name) throws Exception {
        // The three static credential fields are kept so the finally block can restore them.
        String[] credentials = {ApiUrls.chatAccessKeyId, ApiUrls.chatAccessKeySecret, ApiUrls.chatSecurityToken};
        ApiUrls.chatAccessKeyId = ApiUrls.chatAccessKeySecret = ApiUrls.chatSecurityToken = "";
        // A thread-safe list, since the handler may run on any thread.
        List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // on a phone an exception that no code catches ends the app
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            screen.findViewById(R.id.send_image).performClick();
            screen.findViewById(R.id.select_picture_img).performClick();
            choose(screen, picture(name));
            // the upload's tries are over well within this
            Thread.sleep(5000);
            // Runs what the failed upload posted to the main thread before the list is returned;
            // an empty list means nothing escaped.
            shadowOf(Looper.getMainLooper()).idle();
            return uncaught;
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            ApiUrls.chatAccessKeyId = credentials[0];
            ApiUrls.chatAccessKeySecret = credentials[1];
            ApiUrls.chatSecurityToken = credentials[2];
        }
    }

    @Test
    public void aPictureThatCannotBeUploadedBeforeSignInIsNotSentAndDoesNotEndTheApp() throws Exception {
        // a phone that has just installed the app: the cloud gives no upload credentials to an app that is not signed in
        DoorbellApplication.apkUuid = "";
        try {
            // Built without an intent, as the chat opened before sign-in.
            CustomerServiceForSignInLogin chat = Robolectric.buildActivity(CustomerServiceForSignInLogin.class).setup().get();
            // Waits for the screen's first loads to settle before the picture is sent.
            await(JobSteps::settled);
            assertEquals(List.of(), sendPictureWithoutUploadCredentials(chat, "desk.jpg"));
            // No message is added for a picture that could not be uploaded.
            assertEquals(0, chat.getMessages().size());
        } finally {
            DoorbellApplication.apkUuid = "";
        }
    }

    @Test
    public void aFeedbackPictureThatCannotBeUploadedIsNotSentAndDoesNotEndTheApp() throws Exception {
        Devices home = chatOnline();
        JobSteps.click(home, R.id.support_blue_icon);
        FeedbackOnline feedback = Robolectric.buildActivity(FeedbackOnline.class, started(FeedbackOnline.class)).setup().get();
        int uid = PreferenceUtils.getInt(feedback, "login_user_id", 0);
        // Waits for the screen's loads before counting, so the count is not taken while talks are
        // still arriving.
        await(JobSteps::settled);
        long pictures = talkTexts(uid).stream().filter(t -> t.startsWith("img[")).count();
        // the upload credentials have run out
        assertEquals(List.of(), sendPictureWithoutUploadCredentials(feedback, "yard.jpg"));
        // The feedback chat holds no more pictures than before.
        assertEquals(pictures, talkTexts(uid).stream().filter(t -> t.startsWith("img[")).count());
    }
}
