/*
 * Drives the Home Center configuration wizard under Robolectric, from the status screen through
 * local account, e-mail code, map location, name and alarm PIN to the success page and then device
 * adding. The HC stub's wizard state is reset and its step flags set before launch, which shapes
 * which pages follow. The Home Center is saved with admin/admin so the app connects to it at
 * start. The end of the test reads the stub back to check that each entered value reached the Home
 * Center, not only the screens. tap feeds the map raw touch events, because a click would carry no
 * coordinates.
 */
package com.ralmefen.tablet.hc_wizard;

import static com.ralmefen.tablet.hc_wizard.WizardRun.click;
import static com.ralmefen.tablet.hc_wizard.WizardRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.addDevice.AddDeviceFragment;
import com.ralmefen.tablet.hc_wizard.account.status.UserAccountUpdateStatusPage;
import com.ralmefen.tablet.hc_wizard.account.update.UserAccountUpdatePage;
import com.ralmefen.tablet.hc_wizard.account.verification.UserAccountVerificationPage;
import com.ralmefen.tablet.hc_wizard.alarm.AlarmConfigurationFragment;
import com.ralmefen.tablet.hc_wizard.alarm.AlarmPinFragment;
import com.ralmefen.tablet.hc_wizard.location.LocationPage;
import com.ralmefen.tablet.hc_wizard.name.HcNameStep;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;
import com.ralmefen.tablet.hc_wizard.success.WizardSuccessPage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The configuration wizard a Home Center fresh from the box runs once the app has connected to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ConfigurationWizardTest {
    /**
     * A new instance per test method gives each test its own stubs and activity.
     */
    private final WizardRun run = new WizardRun();

    @BeforeClass
    public static void cloud() throws Exception {
        // Sets the cloud base URL property before the app reads it; the port is chosen once per
        // JVM.
        WizardRun.pointCloud();
    }

    @After
    public void stop() {
        // Stops the HC and account stubs so the next test can start them again.
        run.stop();
    }

    /**
     * Sends a down and an up at the same time and point to the view, recycling each event, then
     * runs the app for 100 ms so the map can handle the tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        HomeStub.run(100);
    }

    @Test
    public void configuresLocalUserNameLocationAndAlarm() throws Exception {
        HcHome home = HcHome.load(null);
        home.resetWizard();
        home.setAlarmEnabled(false);
        home.setWizardStep("alarm", false);
        home.setWizardStep("update", true);
        // The stored latitude is kept so the end of the test can prove that the map tap changed
        // it.
        double latitude = home.location().get("latitude").getAsDouble();
        run.stands(home).saved("admin", "admin").launch();

        click(run.screen(ConfigurationStatusFragment.class), R.id.configure_button);
        // the HC's own user gets an e-mail login, confirmed by the code mailed to it
        UserAccountUpdatePage user = run.screen(UserAccountUpdatePage.class);
        type(user, R.id.email, "owner@home.example");
        type(user, R.id.password, "Owner2024");
        type(user, R.id.confirm_password, "Owner2024");
        click(user, R.id.next);
        UserAccountVerificationPage verification = run.screen(UserAccountVerificationPage.class);
        // The first code is kept; after the resend the loop waits up to 5 s for the stub to issue
        // a different one.
        String first = home.lastVerificationCode();
        click(verification, R.id.resendEmail);
        HomeStub.runUntil(() -> !first.equals(home.lastVerificationCode()), 5000);
        // The resend dialog must mention the address the code went to.
        assertTrue(WizardRun.texts(WizardRun.dialog()).toString().contains("owner@home.example"));
        WizardRun.dialog().dismiss();
        // the first code no longer counts
        type(verification, R.id.verificationCode, first);
        click(verification, R.id.nextButton);
        // Entering the superseded code must put an error on the code field, polled because the HC
        // answers asynchronously.
        HomeStub.runUntil(() -> WizardRun.error(verification, R.id.verificationCode) != null, 5000);
        type(verification, R.id.verificationCode, home.lastVerificationCode());
        click(verification, R.id.nextButton);
        click(run.screen(UserAccountUpdateStatusPage.class), R.id.next);

        // location: a tap on the map picks the point saved on the HC
        LocationPage location = run.screen(LocationPage.class);
        View map = location.getView().findViewById(R.id.map);
        // The tap lands 40 px right of and 30 px above the map's centre, so the picked point
        // differs from the stored one.
        tap(map, map.getWidth() / 2f + 40, map.getHeight() / 2f - 30);
        click(location, R.id.nextButton);

        HcNameStep name = run.screen(HcNameStep.class);
        type(name, R.id.hcName, "Lake house");
        click(name, R.id.next);

        click(run.screen(AlarmConfigurationFragment.class), R.id.yesButton);
        AlarmPinFragment pin = run.screen(AlarmPinFragment.class);
        // The PIN field's first child takes the digits, appended one at a time as typing would.
        EditText digits = (EditText) ((android.view.ViewGroup) pin.getView().findViewById(R.id.pinInput)).getChildAt(0);
        for (char c : "4321".toCharArray()) {
            digits.append(String.valueOf(c));
        }
        click(pin, R.id.nextButton);

        WizardSuccessPage success = run.screen(WizardSuccessPage.class);
        assertEquals("Lake house", WizardRun.text(success, R.id.hcName));
        assertTrue(home.wizard().get("configured").getAsBoolean());
        // The PIN is checked for a session authenticated with the new e-mail login, so it shows
        // both the user and the PIN were saved.
        assertTrue(home.checkPin(home.authenticate("owner@home.example", "Owner2024"), "4321"));
        assertEquals("owner@home.example", HcSystemManager.getActiveHcSystem().getLocalLogin());
        assertEquals("Lake house", home.updateInfo(new JsonObject()).get("hcName").getAsString());
        assertTrue(home.updateInfo(new JsonObject()).get("alarmEnabled").getAsBoolean());
        // With a delta of 1e-4, this fails unless the latitude moved by more than 0.0001.
        assertNotEquals(latitude, home.location().get("latitude").getAsDouble(), 1e-4);
        // then devices are added
        click(success, R.id.nextButton);
        run.screen(AddDeviceFragment.class);
    }
}
