/*
 * Drives MainActivity under Robolectric through the Ralmefen ID screens, against a local HC stub
 * and an account stub that WizardRun starts for each test. Each test builds its starting state
 * with stands and, where needed, saved and the session, then calls launch. It then steps from
 * screen to screen with screen, type and click, and checks both what the views show and what the
 * account stub has stored: accounts, mails and Home Center owners. pointCloud has to run in
 * @BeforeClass so the cloud base URL property is set before the app reads it. stop in @After shuts
 * both stubs, so the next test can start the account stub again on the same port.
 */
package com.ralmefen.tablet.hc_wizard;

import static com.ralmefen.tablet.hc_wizard.WizardRun.click;
import static com.ralmefen.tablet.hc_wizard.WizardRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderFragment;
import com.ralmefen.ralmefen_id.communication.RalmefenIdSession;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.AlreadyAcceptedTermsFragment;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.LoginTermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.RegistrationTermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.newfibaroid.NewRalmefenIdFragment;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.hc_wizard.resetpassword.ResetPasswordFragment;
import com.ralmefen.tablet.hc_wizard.verification.VerificationCodeStep;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The Ralmefen ID sign-in the app asks for at start: a new account, and an existing one bound to the Home Center.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountWizardTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own WizardRun
     * with fresh stubs and a fresh activity.
     */
    private final WizardRun run = new WizardRun();

    @BeforeClass
    public static void cloud() throws Exception {
        // pointCloud picks a free port only while the static port is still 0, so every test class
        // in one JVM points the app at the same cloud address.
        WizardRun.pointCloud();
    }

    @After
    public void stop() {
        // Each stub is stopped only if stands created it, so a test that failed before stands
        // still gets through teardown.
        run.stop();
    }

    /**
     * Starts with a saved Home Center (admin/admin) and marks the session as needing a login
     * before launch creates the activity, so the wizard opens on the email step. With the call
     * order swapped, the activity would already have decided what to show.
     */
    private RemoteLoginFragment signInAsked() throws Exception {
        run.stands(HcHome.load(null)).saved("admin", "admin");
        ServiceLocator.getInstance().getRalmefenIdClient().getSession().setLoginRequired(true);
        run.launch();
        return run.screen(RemoteLoginFragment.class);
    }

    @Test
    public void unknownEmailCreatesAccount() throws Exception {
        RemoteLoginFragment email = signInAsked();
        type(email, R.id.email, "new.user@example.com");
        click(email, R.id.loginButton);

        NewRalmefenIdFragment account = run.screen(NewRalmefenIdFragment.class);
        // Password and confirmation differ by one digit; the click must not leave the screen, and
        // the identity check also fails if the same screen type were rebuilt.
        type(account, R.id.password, "NewUser2024");
        type(account, R.id.confirmPassword, "NewUser2025");
        click(account, R.id.continueToTermsAndPrivacy);
        assertTrue(run.current() == account);
        type(account, R.id.confirmPassword, "NewUser2024");
        click(account, R.id.continueToTermsAndPrivacy);

        RegistrationTermsAcceptanceFragment terms = run.screen(RegistrationTermsAcceptanceFragment.class);
        // The continue button stays disabled until the terms are accepted, which click would
        // otherwise assert against.
        assertFalse(terms.getView().findViewById(R.id.bottomButton).isEnabled());
        click(terms, R.id.termsAccept);
        assertTrue(((CheckBox) terms.getView().findViewById(R.id.termsCheckbox)).isChecked());
        click(terms, R.id.bottomButton);

        VerificationCodeStep verification = run.screen(VerificationCodeStep.class);
        assertTrue(WizardRun.text(verification, R.id.userEmailText).contains("new.user@example.com"));
        // The account stub recorded the registration: the account is not yet verified, and the
        // accepted terms and privacy versions are stored as strings.
        JsonObject created = run.cloud.store().account("new.user@example.com");
        assertFalse(created.get("verified").getAsBoolean());
        assertEquals("3", created.get("acceptedTermsOfService").getAsString());
        assertEquals("2", created.get("acceptedPrivacyPolicy").getAsString());
        // Resending adds a mail, and the wait ends once the stub holds two, for at most 5 s; the
        // dialog the resend opens is then closed.
        click(verification, R.id.resendEmail);
        HomeStub.runUntil(() -> run.cloud.store().mails().size() == 2, 5000);
        WizardRun.dialog().dismiss();
        // the link in the mail verifies the address; the sign-in then starts over with it
        run.cloud.store().verify("new.user@example.com");
        // Once the stub marks the address verified, next returns to the email step with the
        // address already filled in.
        click(verification, R.id.nextButton);
        assertEquals("new.user@example.com", WizardRun.input(run.screen(RemoteLoginFragment.class), R.id.email));
    }

    @Test
    public void knownEmailSignsInAndBindsHc() throws Exception {
        RemoteLoginFragment email = signInAsked();
        type(email, R.id.email, "first.tester@example.com");
        click(email, R.id.loginButton);

        ResetPasswordFragment password = run.screen(ResetPasswordFragment.class);
        // A wrong password leaves the app on this screen with an error on the password field; the
        // login answers asynchronously, so the check polls for up to 5 s.
        type(password, R.id.password, "FirstTester9");
        click(password, R.id.loginButton);
        HomeStub.runUntil(() -> WizardRun.error(password, R.id.password) != null, 5000);
        assertTrue(run.current() == password);
        // Forgot password opens a dialog and makes the account stub record a reset mail for this
        // address.
        click(password, R.id.forgotPassword);
        WizardRun.dialog().dismiss();
        assertTrue(run.cloud.store().mails().contains("password reset mail to first.tester@example.com"));
        type(password, R.id.password, "FirstTester1");
        click(password, R.id.loginButton);

        // The right password reaches the finder, after which the stub's Home Center with the
        // serial that saved() uses has this account as owner, and the session holds a login.
        run.screen(HcFinderFragment.class);
        assertEquals("first.tester@example.com", run.cloud.store().homeCenter("HC2-000417").get("owner").getAsString());
        assertTrue(ServiceLocator.getInstance().getRalmefenIdClient().getSession().hasRalmefenIdLogin());
    }

    @Test
    public void changedTermsAreAcceptedAgainWhileConnected() throws Exception {
        // the account signed in on this tablet accepted older terms than the service's current ones
        RalmefenIdSession session = ServiceLocator.getInstance().getRalmefenIdClient().getSession();
        // The session is seeded with credentials and signed in before launch, and a settled Home
        // Center is used rather than one that would open the sign-in step.
        session.setEmail("second.tester@example.com");
        session.setPassword("SecondTester2");
        session.signedIn("earlier");
        run.stands(HomeStub.settledHome()).saved("admin", "admin").launch();

        // the connected app tells of the change; the account signs out and asks for the terms
        click(run.screen(AlreadyAcceptedTermsFragment.class), R.id.bottomButton);
        LoginTermsAcceptanceFragment terms = run.screen(LoginTermsAcceptanceFragment.class);
        // Reaching the terms screen has already cleared the session's login.
        assertFalse(session.hasRalmefenIdLogin());
        click(terms, R.id.termsAccept);
        click(terms, R.id.bottomButton);
        // Accepting must both sign the account in again and connect to the Home Center; both are
        // polled for up to 10 s.
        HomeStub.runUntil(() -> session.hasRalmefenIdLogin() && run.activity.isConnectedToHc(), 10000);
        assertEquals("3", run.cloud.store().account("second.tester@example.com").get("acceptedTermsOfService").getAsString());
    }

    @Test
    public void reminderAsksToSignIn() throws Exception {
        // No account login is set up, so the app schedules the sign-in reminder once it is
        // running.
        run.stands(HcHome.load(null)).saved("admin", "admin").launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.activity.getSystemService(Context.ALARM_SERVICE));
        HomeStub.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 10000);
        // The alarm must lie more than 23 hours (82,800,000 ms) ahead; checking below a full day
        // leaves room for the time the test itself takes.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() > 23 * 3600 * 1000L);
        // a day later the reminder goes off: the system hands the alarm's intent to the receiver it names
        // (Robolectric delivers no explicit broadcast to a manifest receiver without an intent filter)
        Intent reminder = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(reminder.getComponent().getClassName()).newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), reminder);
        // Exactly one notification is expected, and its title must be the reminder title string.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(run.activity.getString(R.string.ralmefen_id_reminder_title),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
