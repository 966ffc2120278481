package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private static CloudServer cloud;

    // Before the application starts, so ApiUrls reads the stand-in's address when it loads.
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    /** Runs one request and waits for the listener's reply. */
    private static JSONObject call(Consumer<ValueListener> request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Object[] reply = new Object[2];
        request.accept((code, value) -> {
            reply[0] = code;
            reply[1] = value;
            done.countDown();
        });
        assertEquals(true, done.await(20, TimeUnit.SECONDS));
        assertEquals(0, reply[0]);
        return (JSONObject) reply[1];
    }

    @Test
    public void registeredAccountSignsInAfterActivationAndAWrongPasswordIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerApi api = ServerApi.getInstance();
        String email = "ann@example.com";

        assertEquals(0, call(l -> api.registerAccount(context, email, "secret1", l)).getInt("resultCode"));
        assertEquals(10002, call(l -> api.registerAccount(context, email, "secret1", l)).getInt("resultCode"));
        assertEquals(10016, call(l -> api.loginUser(context, email, "secret1", l)).getInt("resultCode"));

        call(l -> api.startActivateAccount(context, email, cloud.lastMail(email).code, l));

        assertEquals(10005, call(l -> api.loginUser(context, email, "wrong", l)).getInt("resultCode"));
        assertEquals(10004, call(l -> api.loginUser(context, "bob@example.com", "secret1", l)).getInt("resultCode"));
        JSONObject signedIn = call(l -> api.loginUser(context, email, "secret1", l));
        assertEquals(0, signedIn.getInt("resultCode"));
        assertEquals(email, signedIn.getJSONObject("content").getString("username"));
        assertFalse(signedIn.getJSONObject("content").getString("session_id").isEmpty());
    }
}
