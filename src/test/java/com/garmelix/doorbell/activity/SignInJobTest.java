package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravivia.garmelix.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        cloud.addAccount("ann@example.com", "secret12");
    }

    /** Lets ButterKnife's click debounce settle, or the next test's clicks are ignored. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while replies arrive from the stand-in. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static RegisterOrLogin signIn(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_email_login)).setText(email);
        ((EditText) screen.findViewById(R.id.id_login_password)).setText(password);
        screen.findViewById(R.id.btn_submit_login).performClick();
        return screen;
    }

    static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void signInOpensDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegisterOrLogin screen = signIn("ann@example.com", "secret12");
        await(() -> screen.isFinishing());
        assertEquals(Devices.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenChecksBeforeAndServerRefusesAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("", "secret12");
        assertEquals(toast(R.string.account_input_email_pwd), ShadowToast.getTextOfLatestToast());
        signIn("not-an-email", "secret12");
        assertEquals(toast(R.string.account_illegal), ShadowToast.getTextOfLatestToast());
        signIn("ann@example.com", "123");
        assertEquals(toast(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());

        signIn("ann@example.com", "wrong-password");
        await(() -> toast(R.string.account_login_pwd_err).equals(ShadowToast.getTextOfLatestToast()));
        signIn("bob@example.com", "secret12");
        await(() -> toast(R.string.account_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Devices.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
