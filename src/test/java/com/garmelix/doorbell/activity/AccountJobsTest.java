package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.click;
import static com.garmelix.doorbell.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.JobSteps;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Accounts added here persist for later tests, so each test uses its own email.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    /** Lets ButterKnife take clicks again in the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits because these toasts follow a cloud reply that arrives on another thread; the text is
     * compared with the string resource.
     */
    static void awaitToast(int id) throws InterruptedException {
        await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Class name of the next queued screen that has a component, or null once the queue is empty.
     */
    static String nextStarted() {
        Intent next = nextIntent();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The next screen started (intents to other apps skipped), or null. */
    static Intent nextIntent() {
        Intent next;
        // Each call removes one intent; intents without a component are read and dropped, so they
        // never reach a caller.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static void clearStarted() {
        // The empty body is intended: the condition itself removes one intent per round until none
        // is left.
        while (nextIntent() != null) {
        }
    }

    /** The register form as StartActivity opens it after the privacy terms were agreed. */
    static RegisterOrLogin registerForm() throws InterruptedException {
        // login_or_register set with is_login false opens the register side of the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class)
                .putExtra("login_or_register", true).putExtra("is_login", false).putExtra("show_privacy_this_time", true);
        RegisterOrLogin screen = Robolectric.buildActivity(RegisterOrLogin.class, intent).setup().get();
        await(() -> screen.serverPort > 0);
        return screen;
    }

    /**
     * The confirmation email goes into the field with id id_et_password_c. A mismatch there gives
     * account_username_diff, as the wrong-input test shows.
     */
    static void submitRegister(RegisterOrLogin screen, String email, String password, String confirmEmail) {
        type(screen, R.id.id_et_email, email);
        type(screen, R.id.id_et_password_f, password);
        type(screen, R.id.id_et_password_c, confirmEmail);
        click(screen, R.id.btn_submit_register);
    }

    /** Signs in through RegisterOrLogin; true when Devices opens. */
    static boolean signIn(String email, String password) throws InterruptedException {
        // Draining first means nextStarted sees only what this sign-in queued; the result is true
        // only when that first start is Devices.
        clearStarted();
        JobSteps.signIn(email, password);
        return Devices.class.getName().equals(nextStarted());
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void registerThenActivateWithTheMailedCode() throws Exception {
        String email = "cara@example.com";
        RegisterOrLogin register = registerForm();
        submitRegister(register, email, "secret12", email);
        // Waits until the code was mailed, the form holds its activation dialog and registerUtil
        // reports it is connected, which the form needs to hear the cloud's push later.
        await(() -> cloud.lastMail(email) != null && register.activationDialog != null
                && register.registerUtil.isConnected());
        // An unactivated account is refused. The count of two mails below is the registration mail
        // plus the new one.
        assertFalse(signIn(email, "secret12"));
        // the refused sign-in opens the activation dialog, which mails a new code
        await(() -> cloud.mails.stream().filter(m -> m.to.equals(email)).count() == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateAccount.class)
                .putExtra("username", email).putExtra("type", 2);
        ActivateAccount activate = open(ActivateAccount.class, intent);
        type(activate, R.id.id_et, cloud.lastMail(email).code);
        click(activate, R.id.btn_submit);
        await(activate::isFinishing);

        // the cloud pushes the activation to the waiting register form, which turns to sign-in (the activation screen
        // toasts its own success too, in either order)
        await(() -> ShadowToast.showedToast(text(R.string.active_success)));
        // The activation's push turned the form to its sign-in panel (rl_login), with the email
        // already filled in.
        assertTrue(shown(register, R.id.rl_login));
        assertEquals(email, ((EditText) register.findViewById(R.id.id_et_email_login)).getText().toString());
        assertTrue(signIn(email, "secret12"));
    }

    @Test
    public void activateByTheLinkOfTheResentMail() throws Exception {
        String email = "dan@example.com";
        RegisterOrLogin register = registerForm();
        submitRegister(register, email, "secret12", email);
        await(() -> cloud.lastMail(email) != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateAccountByClickLink.class)
                .putExtra("username", email).putExtra("type", 1);
        ActivateAccountByClickLink tips = open(ActivateAccountByClickLink.class, intent);
        assertTrue(((TextView) tips.findViewById(R.id.tips_2)).getText().toString().contains(email));
        // Opening the tips screen mails again, giving two mails, and leaves the resend button not
        // clickable.
        await(() -> cloud.mails.stream().filter(m -> m.to.equals(email)).count() == 2);
        assertFalse(tips.findViewById(R.id.btn_resend).isClickable());

        CloudServer.Mail mail = cloud.lastMail(email);
        try (InputStream page = new URL(mail.link).openStream()) {
            assertTrue(new String(page.readAllBytes()).contains("activated"));
        }
        click(tips, R.id.btn_go_login);
        // Checked without waiting: going to sign-in finishes the tips screen during the click.
        assertTrue(tips.isFinishing());
        assertTrue(signIn(email, "secret12"));
    }

    @Test
    public void registerAndActivateRefuseWrongInput() throws Exception {
        cloud.addAccount("ann@example.com", "secret12");
        RegisterOrLogin register = registerForm();
        // Each of these four refusals is checked straight after the click, so it comes before any
        // request. Empty email gives account_input_email_pwd, a malformed one account_illegal,
        // differing confirmation account_username_diff, and "1234" account_pwd_format.
        submitRegister(register, "", "secret12", "");
        assertEquals(text(R.string.account_input_email_pwd), ShadowToast.getTextOfLatestToast());
        submitRegister(register, "not-an-email", "secret12", "not-an-email");
        assertEquals(text(R.string.account_illegal), ShadowToast.getTextOfLatestToast());
        submitRegister(register, "eve@example.com", "secret12", "eva@example.com");
        assertEquals(text(R.string.account_username_diff), ShadowToast.getTextOfLatestToast());
        submitRegister(register, "eve@example.com", "1234", "eve@example.com");
        assertEquals(text(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());
        submitRegister(register, "ann@example.com", "secret12", "ann@example.com");
        // An existing account is refused only after the cloud replies, so this one is awaited.
        awaitToast(R.string.account_exist);

        submitRegister(register, "eve@example.com", "secret12", "eve@example.com");
        await(() -> cloud.lastMail("eve@example.com") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateAccount.class)
                .putExtra("username", "eve@example.com").putExtra("type", 2);
        ActivateAccount activate = open(ActivateAccount.class, intent);
        // Five digits are refused locally with account_input_code.
        type(activate, R.id.id_et, "12345");
        click(activate, R.id.btn_submit);
        assertEquals(text(R.string.account_input_code), ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the mailed one: if the mail holds "000000",
        // "111111" is used, otherwise "000000".
        String wrong = cloud.lastMail("eve@example.com").code.equals("000000") ? "111111" : "000000";
        type(activate, R.id.id_et, wrong);
        click(activate, R.id.btn_submit);
        // A wrong code toasts net_error and leaves the screen open, and the account stays
        // unactivated.
        awaitToast(R.string.net_error);
        assertFalse(activate.isFinishing());
        assertFalse(signIn("eve@example.com", "secret12"));
    }

    @Test
    public void lostPasswordIsResetWithTheMailedCode() throws Exception {
        String email = "fay@example.com";
        cloud.addAccount(email, "secret12");
        RegisterOrLogin login = open(RegisterOrLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true));
        // Drained so that the next queued intent is the one the link below starts, which is built
        // as LostPassword.
        clearStarted();
        click(login, R.id.go_find_password);
        LostPassword lost = open(LostPassword.class, nextIntent());

        click(lost, R.id.code_get_btn);
        // Asking for a code checks locally first: empty gives account_input_accout, and
        // "fay-at-example" gives account_illegal. An unknown address is refused by the cloud with
        // user_is_empty, so that one is awaited.
        assertEquals(text(R.string.account_input_accout), ShadowToast.getTextOfLatestToast());
        type(lost, R.id.id_et, "fay-at-example");
        click(lost, R.id.code_get_btn);
        assertEquals(text(R.string.account_illegal), ShadowToast.getTextOfLatestToast());
        type(lost, R.id.id_et, "nobody@example.com");
        click(lost, R.id.code_get_btn);
        awaitToast(R.string.user_is_empty);

        type(lost, R.id.id_et, email);
        click(lost, R.id.code_get_btn);
        // The button reading "60 S" shows the countdown began after the code was sent; an alert
        // dialog is showing too.
        await(() -> "60 S".contentEquals(((TextView) lost.findViewById(R.id.code_get_btn)).getText()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String code = cloud.lastMail(email).code;

        type(lost, R.id.code_et, "123");
        click(lost, R.id.btn_submit);
        // "123" is refused locally as too short a code, and "1234" as a password gives
        // account_pwd_format.
        assertEquals(text(R.string.account_input_code), ShadowToast.getTextOfLatestToast());
        type(lost, R.id.code_et, code);
        type(lost, R.id.psw_et, "1234");
        click(lost, R.id.btn_submit);
        assertEquals(text(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());
        type(lost, R.id.psw_et, "newpass1");
        type(lost, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        click(lost, R.id.btn_submit);
        // The cloud's own refusal text, "wrong code", is shown as the toast instead of a string
        // resource.
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        type(lost, R.id.code_et, code);
        click(lost, R.id.btn_submit);
        awaitToast(R.string.account_modiy_succ);
        assertTrue(lost.isFinishing());

        // The old password now fails and the new one works.
        assertFalse(signIn(email, "secret12"));
        assertTrue(signIn(email, "newpass1"));
    }

    @Test
    public void modifyPasswordFromSettingsSendsTheUserBackToSignIn() throws Exception {
        String email = "gus@example.com";
        cloud.addAccount(email, "secret12");
        assertTrue(signIn(email, "secret12"));
        SettingMainActivity settings = open(SettingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class));
        click(settings, R.id.tv_reset_pwd);
        Intent intent = nextIntent();
        assertEquals(email, intent.getStringExtra("username"));
        ModifyPassword modify = open(ModifyPassword.class, intent);
        // The username field comes filled from the settings intent and is disabled.
        assertFalse(modify.findViewById(R.id.id_et).isEnabled());

        type(modify, R.id.email_psw_et, "secret12");
        type(modify, R.id.new_psw_1, "newpass1");
        type(modify, R.id.new_psw_2, "newpass2");
        click(modify, R.id.btn_submit);
        // Two differing new passwords give account_input_error_pwd before any request.
        assertEquals(text(R.string.account_input_error_pwd), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.new_psw_1, "1234");
        type(modify, R.id.new_psw_2, "1234");
        click(modify, R.id.btn_submit);
        assertEquals(text(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.new_psw_1, "newpass1");
        type(modify, R.id.new_psw_2, "newpass1");
        type(modify, R.id.email_psw_et, "wrongpass");
        click(modify, R.id.btn_submit);
        // A wrong current password is refused by the cloud with account_login_pwd_err.
        awaitToast(R.string.account_login_pwd_err);

        type(modify, R.id.email_psw_et, "secret12");
        click(modify, R.id.btn_submit);
        awaitToast(R.string.account_modiy_succ);
        // The default "x" means an empty result proves session_id was written as empty, not merely
        // absent.
        assertEquals("", PreferenceUtils.getString(modify, "session_id", "x"));
        // After the change the app queues RegisterOrLogin and finishes the screen.
        assertEquals(RegisterOrLogin.class.getName(), nextStarted());
        assertTrue(modify.isFinishing());
        assertTrue(signIn(email, "newpass1"));
    }

    @Test
    public void logOutFromSettingsAndFromAccountSecurity() throws Exception {
        String email = "hal@example.com";
        cloud.addAccount(email, "secret12");
        assertTrue(signIn(email, "secret12"));
        SettingMainActivity settings = open(SettingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class));
        click(settings, R.id.tv_del_account);
        // The delete-account row only queues UserAccountLogoutActivity; the settings screen stays
        // open for the sign-out below.
        assertEquals(UserAccountLogoutActivity.class.getName(), nextStarted());
        click(settings, R.id.tv_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        // Signing out sets appStartToLogout, empties session_id and queues the splash screen.
        assertTrue(DoorbellApplication.appStartToLogout);
        assertEquals("", PreferenceUtils.getString(settings, "session_id", "x"));
        assertEquals(SplashAsdActivity.class.getName(), nextStarted());

        assertTrue(signIn(email, "secret12"));
        UserAccountSecurityActivity security = open(UserAccountSecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountSecurityActivity.class));
        assertEquals(email, ((TextView) security.findViewById(R.id.drawer_logo_username)).getText().toString());
        click(security, R.id.modify_password);
        assertEquals(email, nextIntent().getStringExtra("username"));
        click(security, R.id.drawer_im_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels: the session stays stored.
        assertFalse(PreferenceUtils.getString(security, "session_id", "").isEmpty());
        click(security, R.id.drawer_im_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> SplashAsdActivity.class.getName().equals(nextStarted()));
        assertEquals("", PreferenceUtils.getString(security, "session_id", "x"));
        // Signing out empties the session but keeps login_username, so the email stays filled for
        // the next sign-in.
        assertEquals(email, PreferenceUtils.getString(security, "login_username", ""));
    }

    @Test
    public void anExpiredSessionsDialogStaysUntilConfirmed() throws Exception {
        // a signed-out session of an earlier case may have left its dialog up
        DoorbellApplication.isShowSessionErrDialog = false;
        cloud.addAccount("ivy@example.com", "secret12");
        assertTrue(signIn("ivy@example.com", "secret12"));
        SettingMainActivity settings = open(SettingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class));
        // what the app broadcasts when the cloud answers that the session is gone
        settings.sendBroadcast(new Intent("TO_RELOGIN_ACTION"));
        // Idling delivers the broadcast to the receiver, which shows the expired-session dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.account_session_expired2), shadowOf(expired).getTitle().toString());
        // Back does not dismiss the dialog; only its positive button closes it.
        expired.onBackPressed();
        assertTrue(expired.isShowing());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming resets isShowSessionErrDialog, so a later expired session can show the dialog
        // again.
        assertFalse(DoorbellApplication.isShowSessionErrDialog);
    }

    @Test
    public void deleteTheAccount() throws Exception {
        String email = "ida@example.com";
        cloud.addAccount(email, "secret12");
        cloud.addDevice(email, "SN-IDA-1", "Front door", null);
        assertTrue(signIn(email, "secret12"));
        // Only the app's own list is emptied; the cloud still holds SN-IDA-1, so the refusal below
        // rests on the cloud's answer.
        DoorbellApplication.deviceList.clear();
        UserAccountLogoutActivity remove = open(UserAccountLogoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountLogoutActivity.class));
        assertEquals(email, ((TextView) remove.findViewById(R.id.account_username_txt)).getText().toString());
        click(remove, R.id.btn_submit1);
        // The first step moves on to the password panel, account_logout_layout2.
        assertTrue(shown(remove, R.id.account_logout_layout2));

        type(remove, R.id.account_username_et, "1234");
        click(remove, R.id.btn_submit2);
        // "1234" is refused locally, a wrong password by the cloud, and the right one with a bound
        // device gives device_not_empty, leaving the screen on step two.
        assertEquals(text(R.string.account_pwd_format), ShadowToast.getTextOfLatestToast());
        type(remove, R.id.account_username_et, "wrongpass");
        click(remove, R.id.btn_submit2);
        awaitToast(R.string.account_login_pwd_err);
        type(remove, R.id.account_username_et, "secret12");
        click(remove, R.id.btn_submit2);
        awaitToast(R.string.device_not_empty);
        assertTrue(shown(remove, R.id.account_logout_layout2));

        // A second account with no device goes through every step.
        String jay = "jay@example.com";
        cloud.addAccount(jay, "secret12");
        assertTrue(signIn(jay, "secret12"));
        UserAccountLogoutActivity screen = open(UserAccountLogoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAccountLogoutActivity.class));
        click(screen, R.id.btn_submit1);
        type(screen, R.id.account_username_et, "secret12");
        click(screen, R.id.btn_submit2);
        // Step three appears after the cloud accepts; its left button is hidden, so the only way
        // on is btn_submit3.
        await(() -> shown(screen, R.id.account_logout_layout3));
        assertFalse(shown(screen, R.id.btn_left));
        click(screen, R.id.btn_submit3);
        assertEquals(SplashAsdActivity.class.getName(), nextStarted());
        // The default "x" proves login_username was emptied, not just left out.
        assertEquals("", PreferenceUtils.getString(screen, "login_username", "x"));
        // The deleted account is refused, and the toast names it as not existing.
        assertFalse(signIn(jay, "secret12"));
        assertEquals(text(R.string.account_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportChatBeforeSignIn() throws Exception {
        RegisterOrLogin login = open(RegisterOrLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true));
        // The support entry is hidden on the sign-in side and shown on the register side.
        assertFalse(login.findViewById(R.id.support_views).isShown());
        RegisterOrLogin register = registerForm();
        clearStarted();
        assertTrue(register.findViewById(R.id.support_views).isShown());
        click(register, R.id.support_views);
        Intent intent = nextIntent();
        assertEquals(CustomerServiceForSignInLogin.class.getName(), intent.getComponent().getClassName());
        CustomerServiceForSignInLogin chat = open(CustomerServiceForSignInLogin.class, intent);
        assertEquals(text(R.string.customer_service), ((TextView) chat.findViewById(R.id.activity_title)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recycle_view);

        // A message of spaces is not sent: after the next send the list holds exactly one message.
        type(chat, R.id.edit_text, "   ");
        click(chat, R.id.send);
        type(chat, R.id.edit_text, "My doorbell will not connect");
        click(chat, R.id.send);
        await(() -> chat.getMessages().size() == 1);
        assertEquals("My doorbell will not connect", chat.getMessages().get(0).getMsgContent());
        // Sending empties the input field, and the list's adapter shows the one message.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        // A new chat screen built from the same intent loads the earlier message, so the
        // conversation outlives the screen instance.
        CustomerServiceForSignInLogin again = open(CustomerServiceForSignInLogin.class, intent);
        await(() -> again.getMessages().size() == 1);
        assertEquals("My doorbell will not connect", again.getMessages().get(0).getMsgContent());
    }
}
