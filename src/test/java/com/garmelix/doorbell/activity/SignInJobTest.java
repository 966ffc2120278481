/*
 * Checks the sign-in form against the test cloud. A correct login finishes the form, starts the
 * device list and leaves no stored password. Wrong input is caught by the form's own checks first
 * and by the server's refusal after that. JobSteps.signIn fills and submits the form and returns
 * that screen; outcomes are read from the latest toast and from started intents.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravivia.garmelix.R;

import app.util.PreferenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        // The only account; the refusal test relies on a second address not being registered.
        cloud.addAccount("ann@example.com", "secret12");
    }

    /** Lets ButterKnife's click debounce settle, or the next test's clicks are ignored. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOpensDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(signIn("ann@example.com", "secret12").isFinishing());
        // The next started activity must be the device list screen.
        assertEquals(Devices.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInKeepsNoPassword() throws Exception {
        assertTrue(signIn("ann@example.com", "secret12").isFinishing());
        // The default is also empty, so this passes whether the key is missing or stored blank.
        assertEquals("", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "login_pwd", ""));
    }

    @Test
    public void screenChecksBeforeAndServerRefusesAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local checks in order: empty email, malformed email, too-short password; each gives
        // its own toast without reaching the server.
        signIn("", "secret12");
        assertEquals(text(R.string.account_input_email_pwd), ShadowToast.getTextOfLatestToast());
        signIn("not-an-email", "secret12");
        assertEquals(text(R.string.account_illegal), ShadowToast.getTextOfLatestToast());
        signIn("ann@example.com", "123");
        assertEquals(text(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());

        // A correct address with the wrong password and an unknown address are refused by the
        // server, each with a distinct message.
        signIn("ann@example.com", "wrong-password");
        assertEquals(text(R.string.account_login_pwd_err), ShadowToast.getTextOfLatestToast());
        signIn("bob@example.com", "secret12");
        assertEquals(text(R.string.account_not_exist), ShadowToast.getTextOfLatestToast());
        // Drains every intent started so far; none of them may be the device list, and intents
        // with no component are compared as null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Devices.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
