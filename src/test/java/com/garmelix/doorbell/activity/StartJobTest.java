/*
 * Follows a first launch. The splash is started as the launcher would start it; after the main
 * looper advances six seconds it must start StartActivity, which shows the version and a register
 * button. The first tap on login shows a privacy dialog and starts nothing until the user agrees;
 * agreeing opens RegisterOrLogin in login mode. A new start screen then goes straight to login
 * with no new dialog. findButton finds the dialog's agree button by its label.
 */
package com.garmelix.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravivia.garmelix.R;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        // The splash and start screens need a running cloud but no accounts.
        CloudStandIn.start();
    }

    /** Lets ButterKnife's click debounce settle, or the next test's clicks are ignored. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the program as the launcher does and returns the screen the splash moves on to. */
    static Intent launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashAsdActivity.class, main).setup();
        // Runs the main-looper tasks due within six seconds, so the splash's delayed move to the
        // next screen happens; the returned intent is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * given text exactly, in child order, or null if none matches.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launchShowsStartScreenAndLoginAsksPrivacyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launch();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        // The version label must read 1.0.0 for this build.
        assertEquals("1.0.0", ((TextView) start.findViewById(R.id.version)).getText().toString());
        assertTrue(start.findViewById(R.id.go_register).isShown());

        // The first tap on login asks for the privacy policy; agreeing opens the sign-in form.
        start.findViewById(R.id.go_login).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // No screen is started while the dialog is showing; navigation waits for the user to
        // agree.
        assertNull(shadowOf(app).getNextStartedActivity());
        findButton(privacy.getWindow().getDecorView(), app.getString(R.string.agreen)).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterOrLogin.class.getName(), login.getComponent().getClassName());
        // The is_login extra set to true selects the sign-in form rather than registration.
        assertTrue(login.getBooleanExtra("is_login", false));
        assertNotNull(Robolectric.buildActivity(RegisterOrLogin.class, login).setup().get());

        // Once agreed, the next tap goes straight to the sign-in form.
        StartActivity again = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        again.findViewById(R.id.go_login).performClick();
        // The latest dialog is still the first one, so the second tap showed no dialog: the
        // agreement given earlier was kept.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
        assertEquals(RegisterOrLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
