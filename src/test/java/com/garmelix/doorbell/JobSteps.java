package com.garmelix.doorbell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.activity.RegisterOrLogin;

import app.command.CommandSocketClient;
import app.util.ApiUrls;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.Dispatcher;

import stubs.cloud.CloudStandIn;
import stubs.device.CommandServer;

/** Steps that the job tests share: waiting for replies, clicking, signing in. */
public final class JobSteps {
    private JobSteps() {
    }

    /** Runs the main looper, delayed posts included, until the condition holds while replies arrive on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, () -> "");
    }

    public static void await(BooleanSupplier condition, Supplier<String> why) throws InterruptedException {
        boolean met = condition.getAsBoolean(); // asked once a round: some conditions take what they find
        for (int i = 0; i < 300 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        assertTrue(why.get(), met);
    }

    /**
     * Whether the app's requests to the cloud (they share one client) are answered and what their answers posted has run:
     * as a person taps only once what a screen loads has loaded. Some answers end on the client's thread (the settings'
     * info page closes the one shared loading dialog there), so a screen's next tap waits for this.
     */
    public static boolean settled() {
        boolean answered = answered();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return answered && answered();
    }

    /** Whether the app's requests to the cloud are answered, their answers' own threads included. */
    public static boolean answered() {
        Dispatcher calls = ApiUrls.createClient(RuntimeEnvironment.getApplication()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    /** The command-server stand-ins the tests started: an earlier test's connections to them are closed before the next. */
    public static final List<CommandServer> commandServers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A command-server stand-in, and the home list's command socket dialling it (the host and port its config names). */
    public static CommandServer commandStandIn() throws java.io.IOException {
        CommandServer commands = new CommandServer(0);
        commandServers.add(commands);
        System.setProperty("doorbell.socketHost", "127.0.0.1");
        System.setProperty("doorbell.socketPort", String.valueOf(commands.getPort()));
        System.clearProperty("doorbell.host");
        System.clearProperty("doorbell.cmdPort");
        return commands;
    }

    /**
     * The app's command-socket client is one a process and outlives each test's app: threads of an earlier test's
     * connection would go on reading and writing on this test's connection (two readers take its messages out of order)
     * and swap its socket. As a new process has none, they are ended first, as the app does when it goes to the
     * background; again while one runs, since one back from a failed dial turns reading and writing on again. The
     * stand-ins close that app's connections, as they close when its process ends: a reader may wait on a socket that
     * the client swapped for a new one without closing it.
     */
    public static void endEarlierCommandSocket() throws InterruptedException {
        List<Thread> left = List.of();
        for (int i = 0; i < 300; i++) {
            CommandSocketClient.getInstance().disconnect();
            commandServers.forEach(CommandServer::dropClients);
            left = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof CommandSocketClient.CommandSendThread || t instanceof CommandSocketClient.ReceiveThread).toList();
            if (left.isEmpty()) return;
            left.forEach(Thread::interrupt); // a writer may wait on the emptied queue
            Thread.sleep(50);
        }
        StringBuilder where = new StringBuilder();
        left.forEach(t -> where.append('\n').append(t.getName()).append(java.util.Arrays.toString(t.getStackTrace())));
        throw new AssertionError("the command socket's threads of an earlier test still run" + where);
    }

    /** Clicks after the main looper has run, as ButterKnife ignores a click until the last one's post has run. */
    public static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next screen of one of those classes that the program started, or null; screens started before it are passed over. */
    public static Intent nextStarted(Class<?>... screens) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            for (Class<?> screen : screens) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
            }
        }
        return null;
    }

    /** The next screen of that class the program started. */
    public static Intent started(Class<?> screen) {
        Intent found = nextStarted(screen);
        if (found == null) throw new AssertionError("not started: " + screen.getName());
        return found;
    }

    /** A form POST to the cloud stand-in, as the app sends them. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(CloudStandIn.start().baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in through RegisterOrLogin and waits for its answer: the screen finishes when the sign-in passed. */
    public static RegisterOrLogin signIn(String email, String password) throws InterruptedException {
        await(JobSteps::answered); // an earlier test's answers, which may close the loading dialog that this one shows
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_email_login)).setText(email);
        ((EditText) screen.findViewById(R.id.id_login_password)).setText(password);
        ShadowToast.reset();
        click(screen, R.id.btn_submit_login);
        await(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }
}
