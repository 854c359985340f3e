/*
 * Starts MainActivity as the launcher would, through Robolectric's buildActivity with a MAIN and
 * LAUNCHER intent, in states with no usable Home Center: none saved, a saved one that no longer
 * answers, and one that stops answering while the app runs. It also pushes a message through
 * MessagingService and checks the notification. Each launch is kept in started so the @After step
 * can pause its updates. The running-HC test builds its own HomeStub and stops it in a finally
 * block. State the app keeps across tests in one process, such as the cached HC list, is reset or
 * set before launch.
 */
package com.ralmefen.tablet.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.api.MessagingService;
import com.ralmefen.tablet.hc_wizard.WelcomeFragment;
import com.ralmefen.tablet.server.ManageServersFragment;
import com.ralmefen.tablet.settings.SettingsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The app's start as the launcher starts it, without a Home Center to connect to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {

    /**
     * The last activity built by launch; null in a test that built none, so leave skips it.
     */
    private MainActivity started;

    private MainActivity launch() {
        // An explicit component plus MAIN and LAUNCHER, the launcher's own intent; setup carries
        // the activity through create, start and resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralmefen.tablet", MainActivity.class.getName());
        started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return started;
    }

    @After
    public void leave() {
        // the activity leaves the front, so it hears nothing of the Home Centers of later tests
        if (started != null) started.pauseUpdates();
    }

    @Test
    public void firstStartShowsTheWelcomeWizard() {
        // no Home Center saved (the list cached by an earlier start in this process is dropped)
        ServiceLocator.getInstance().getSharedCache().setHcSystemList(null);
        MainActivity activity = launch();
        // With no list, the second container must be visible over the main page and hold the
        // welcome step.
        HomeStub.run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secondFragmentsContainerRoot).getVisibility());
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.secondFragmentsContainer);
        assertTrue(String.valueOf(step), step instanceof WelcomeFragment);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() {
        MainActivity activity = launch();
        // A topic message carried as intent extras; startCommand(0, 1) hands it to a freshly
        // created service with flags 0 and start id 1.
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("from", "/topics/global").putExtra("title", "Front door").putExtra("body", "Opened at 21:03");
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification, with title and text copied from the message and a content
        // intent that opens MainActivity.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Front door", shadowOf(notification).getContentTitle().toString());
        assertEquals("Opened at 21:03", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void savedHcNotAnsweringShowsToastAndNotConnectedPage() throws Exception {
        // Port 0 leaves the choice of port to the stub; getPort gives the real one, which answers
        // nothing once the stub stops.
        HcStub stub = new HcStub(0).start();
        HcSystem hc = HcSystemFactory.getInstance().create("admin", "admin", "127.0.0.1:" + stub.getPort(), "HC-TEST", "Home");
        // The serialized name is generated before serialize and then used as the auto-connect key.
        hc.getOrGenerateSerializedName();
        hc.serialize();
        HcSystemManager.getInstance().addHcSystem(hc);
        HcSystemManager.getInstance().setAutoConnect(hc.getSerializedName());
        // Terms and login are marked done, so the start goes straight to connecting.
        ServiceLocator.getInstance().getSharedCache().setTosShown(true);
        ServiceLocator.getInstance().getRalmefenIdClient().getSession().setLoginRequired(false);
        // Stopped before launch, so the saved address refuses the connection.
        stub.stop();

        MainActivity activity = launch();
        // Up to 10000 for the failed connection to bring up the settings dialog.
        HomeStub.runUntil(() -> activity.dialogsManager.getTopDialog() instanceof SettingsDialog, 10000);
        HomeStub.run(1000);
        assertEquals(activity.getString(R.string.connection_with_server_failure_title), ShadowToast.getTextOfLatestToast());
        View dialog = (View) activity.dialogsManager.getTopDialog();
        // The settings main page is hidden and the manage-servers page is shown with its edit
        // button.
        assertEquals(View.GONE, dialog.findViewById(R.id.settingsMainPageContainer).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT") instanceof ManageServersFragment);
        assertTrue(dialog.findViewById(R.id.startEditButton).isShown());
        assertTrue(!activity.isConnectedToHc());
    }

    @Test
    public void hcGoneWhileRunningShowsTheNotConnectedPage() throws Exception {
        // the HC stops answering while the app runs: the refresh finds it gone and the
        // not-connected page opens
        HomeStub home = new HomeStub().start();
        // The HomeStub is made by hand rather than as a rule, so its server can be stopped
        // mid-test; finally stops the rest even when an assertion fails.
        try {
            assertTrue(home.activity.isConnectedToHc());
            home.stub.stop();
            HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() instanceof SettingsDialog, 10000);
            HomeStub.run(1000);
            assertTrue(home.activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT") instanceof ManageServersFragment);
            // The page shown must offer its refresh button.
            assertTrue(home.activity.findViewById(R.id.startRefreshButton).isShown());
        } finally {
            home.stop();
        }
    }
}
