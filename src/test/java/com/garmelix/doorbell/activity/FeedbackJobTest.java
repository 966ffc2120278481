package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.click;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

/** Feedback by form, the screen the feedback button opens when the cloud has the chat service off. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("form@example.com", "secret12");
        // The test expects these settings to lead the home screen to store mChatServiceEnable as
        // 0.
        cloud.setSettings("form@example.com", false, false, false);
    }

    @After
    public void settle() {
        // Runs any queued main-looper work after each test so that none of it carries over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackIsSentAndABlankOneIsRefused() throws Exception {
        assertTrue(signIn("form@example.com", "secret12").isFinishing());
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        await(() -> PreferenceUtils.getInt(home, "mChatServiceEnable", -1) == 0);
        click(home, R.id.support_blue_icon);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, started(FeedbackActivity.class)).setup().get();
        EditText text = screen.findViewById(R.id.et_feedback);
        // The server is static and shared, so later checks compare with this count rather than
        // zero.
        int before = cloud.feedback.size();

        // nothing typed: nothing is sent; blanks are sent, and the cloud refuses them
        screen.findViewById(R.id.feedback_send).performClick();
        text.setText("   ");
        // Clears toasts so the await below sees only the toast from this click, not one from the
        // empty-text click.
        ShadowToast.reset();
        screen.findViewById(R.id.feedback_send).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.feedback_deny), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The count is unchanged, so the refused blank text was not stored.
        assertEquals(before, cloud.feedback.size());

        text.setText("Please add a night mode");
        ShadowToast.reset();
        screen.findViewById(R.id.feedback_send).performClick();
        // A successful send finishes the screen, so the toast is checked only after this.
        await(screen::isFinishing);
        assertEquals(text(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Please add a night mode", cloud.feedback.get(cloud.feedback.size() - 1).getString("content"));
    }
}
