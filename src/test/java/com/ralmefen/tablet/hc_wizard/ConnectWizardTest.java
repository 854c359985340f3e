/*
 * Drives the first-start wizard under Robolectric: welcome, the account step skipped with "later",
 * LAN discovery of the HC stub, local login, manual adding by serial and address, and the set-up
 * guide. None of these tests calls saved, so no Home Center is stored and the app opens on the
 * welcome screen. Connection checks go through isConnectedToHc and the active HcSystem, and the
 * test toggles Wi-Fi through WizardRun.wifi before launch or between clicks. Errors are checked by
 * the texts of the latest dialog, which must then be dismissed before the next step.
 */
package com.ralmefen.tablet.hc_wizard;

import static com.ralmefen.tablet.hc_wizard.WizardRun.click;
import static com.ralmefen.tablet.hc_wizard.WizardRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.connection.ConnectionErrorFragment;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderFragment;
import com.ralmefen.tablet.hc_wizard.connection.LocalLoginFragment;
import com.ralmefen.tablet.hc_wizard.connection.ManualAddingFragment;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurePagerFragment;
import com.ralmefen.tablet.hc_wizard.setup.HcTypeFragment;
import com.ralmefen.tablet.hc_wizard.setup.WifiErrorFragment;
import com.ralmefen.tablet.hc_wizard.setup.WifiInfoFragment;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/**
 * The first start: welcome, finding the Home Center, logging in to it, adding it by hand, setting it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ConnectWizardTest {
    /**
     * Each test gets its own WizardRun, so no stub or activity outlives it.
     */
    private final WizardRun run = new WizardRun();

    @BeforeClass
    public static void cloud() throws Exception {
        // The cloud base URL must be set before the app reads it, hence @BeforeClass.
        WizardRun.pointCloud();
    }

    @After
    public void stop() {
        // Stops both stubs after each test.
        run.stop();
    }

    @Test
    public void welcomeFindsHcAndLogsIn() throws Exception {
        // Without saved, no Home Center is stored and the app starts on the welcome screen.
        run.stands(HcHome.load(null)).launch();
        click(run.screen(WelcomeFragment.class), R.id.connect);
        // the cloud answers, so the account sign-in comes first; "later" goes on to the finder
        click(run.screen(RemoteLoginFragment.class), R.id.loginLaterButton);
        HcFinderFragment finder = run.screen(HcFinderFragment.class);
        ListView list = finder.getView().findViewById(R.id.finderListView);
        // Waits up to 8 s for discovery to list exactly one Home Center, then runs 100 ms more so
        // the row's views exist before child 0 is read.
        HomeStub.runUntil(() -> list.getAdapter().getCount() == 1, 8000);
        HomeStub.run(100);
        // The listed serial must match the serial that the HC stub reports.
        assertEquals("HC2-000417", ((TextView) list.getChildAt(0).findViewById(R.id.hcSerial)).getText().toString());
        shadowOf(list).performItemClick(0);

        LocalLoginFragment login = run.screen(LocalLoginFragment.class);
        type(login, R.id.localLogin, "anna");
        type(login, R.id.localPassword, "wrong");
        click(login, R.id.localLoginButton);
        Dialog error = WizardRun.dialog();
        // A wrong password shows the HC login error in a dialog; after closing it, the login
        // screen must still be the one in the container.
        assertTrue(WizardRun.texts(error).contains(run.activity.getString(R.string.home_center_login_error_text)));
        error.dismiss();
        assertTrue(run.activity.getSupportFragmentManager().findFragmentById(R.id.secondFragmentsContainer) == login);

        type(login, R.id.localPassword, "anna123");
        click(login, R.id.localLoginButton);
        // Connecting is asynchronous, so the test polls for up to 10 s before checking which
        // serial the active system has.
        HomeStub.runUntil(() -> run.activity.isConnectedToHc(), 10000);
        assertEquals("HC2-000417", HcSystemManager.getActiveHcSystem().getHcSerial());
    }

    /**
     * Logs in with the credentials the HC stub accepts, as the first test shows.
     */
    private static void logIn(LocalLoginFragment login) {
        type(login, R.id.localLogin, "anna");
        type(login, R.id.localPassword, "anna123");
        click(login, R.id.localLoginButton);
    }

    @Test
    public void manualAddingChecksSerialAndAddress() throws Exception {
        run.stands(HcHome.load(null)).launch();
        click(run.screen(WelcomeFragment.class), R.id.connect);
        click(run.screen(RemoteLoginFragment.class), R.id.loginLaterButton);
        click(run.screen(HcFinderFragment.class), R.id.hint);
        // The finder's hint opens a dialog whose manual-adding button leads to
        // ManualAddingFragment.
        WizardRun.press(WizardRun.dialog(), run.activity.getString(R.string.select_home_center_hud_add_manual));

        ManualAddingFragment manual = run.screen(ManualAddingFragment.class);
        // The HC stub's real address on the loopback interface, needed for the final successful
        // add.
        String address = "127.0.0.1:" + run.hc.getPort();
        // A serial of that short form is rejected with the wrong-serial message.
        type(manual, R.id.hcSerial, "HC2-41");
        type(manual, R.id.hcIp, address);
        click(manual, R.id.nextButton);
        Dialog error = WizardRun.dialog();
        assertTrue(WizardRun.texts(error).contains(run.activity.getString(R.string.manual_adding_hc_wrong_serial)));
        error.dismiss();
        type(manual, R.id.hcSerial, "HC2-000417");
        // 300 is outside 0 to 255, so this address is rejected with the wrong-IP message.
        type(manual, R.id.hcIp, "127.0.0.300");
        click(manual, R.id.nextButton);
        error = WizardRun.dialog();
        assertTrue(WizardRun.texts(error).contains(run.activity.getString(R.string.manual_adding_hc_wrong_ip)));
        error.dismiss();
        // an address where no Home Center answers: the connection error, whose retry goes back to the login
        int closed;
        // Binds a free port and closes the socket at once, leaving a port number to which no
        // server is bound.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        type(manual, R.id.hcIp, "127.0.0.1:" + closed);
        click(manual, R.id.nextButton);
        // With the unreachable address, the login leads to the connection error screen, whose
        // retry returns to the login screen.
        logIn(run.screen(LocalLoginFragment.class));
        click(run.screen(ConnectionErrorFragment.class), R.id.retryButton);
        run.screen(LocalLoginFragment.class);
        // Back from the login screen returns to manual adding, where the correct serial and
        // address are entered.
        run.activity.onBackPressed();
        manual = run.screen(ManualAddingFragment.class);
        type(manual, R.id.hcSerial, "HC2-000417");
        type(manual, R.id.hcIp, address);
        click(manual, R.id.nextButton);

        logIn(run.screen(LocalLoginFragment.class));
        HomeStub.runUntil(() -> run.activity.isConnectedToHc(), 10000);
        // The active system keeps the address entered by hand.
        assertEquals(address, HcSystemManager.getActiveHcSystem().getHcIp());
    }

    @Test
    public void configureGuidesThroughSetUp() throws Exception {
        run.stands(HcHome.load(null));
        // Wi-Fi is turned off before launch, so configure opens the Wi-Fi error screen.
        WizardRun.wifi(false);
        run.launch();
        WelcomeFragment welcome = run.screen(WelcomeFragment.class);
        click(welcome, R.id.configure);
        WifiErrorFragment wifiError = run.screen(WifiErrorFragment.class);
        // A retry while Wi-Fi is still off must keep the same screen; after Wi-Fi comes back on, a
        // retry returns to the welcome screen.
        click(wifiError, R.id.retryButton);
        assertTrue(run.current() == wifiError);
        WizardRun.wifi(true);
        click(wifiError, R.id.retryButton);
        click(run.screen(WelcomeFragment.class), R.id.configure);
        // configure mode: after "later" the Home Center type, then its set-up guide
        click(run.screen(RemoteLoginFragment.class), R.id.loginLaterButton);
        click(run.screen(HcTypeFragment.class), R.id.hc2);

        ConfigurePagerFragment guide = run.screen(ConfigurePagerFragment.class);
        ViewPager pager = guide.getView().findViewById(R.id.viewPager);
        String firstTitle = WizardRun.text(guide, R.id.wizardTitle);
        // On the first page the button offers skipping; after the pager moves to its last page and
        // runs 500 ms, the title changes and the button offers next.
        assertEquals(run.activity.getString(R.string.skip), WizardRun.text(guide, R.id.nextButton));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        HomeStub.run(500);
        assertNotEquals(firstTitle, WizardRun.text(guide, R.id.wizardTitle));
        assertEquals(run.activity.getString(R.string.next), WizardRun.text(guide, R.id.nextButton));
        click(guide, R.id.nextButton);

        click(run.screen(WifiInfoFragment.class), R.id.nextButton);
        ListView list = run.screen(HcFinderFragment.class).getView().findViewById(R.id.finderListView);
        // After the Wi-Fi info step, the finder must list the HC stub within 8 s.
        HomeStub.runUntil(() -> list.getAdapter().getCount() == 1, 8000);
    }
}
