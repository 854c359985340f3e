package com.ralmefen.tablet.navigation;

import static com.ralmefen.tablet.navigation.NavStart.on;
import static com.ralmefen.tablet.navigation.NavStart.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.server.StartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings' start page and HC lists against the HC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ServersTest {
    private NavStart app;

    @Before
    public void start() throws Exception {
        app = new NavStart().start();
    }

    @After
    public void stop() {
        app.stop();
    }

    private static void type(StartFragment page, int id, String text) {
        EditText field = on(page, id);
        field.setText(text);
    }

    private static HcSystem saved(String name) {
        for (String serialized : HcSystemManager.getInstance().getSavedServers()) {
            HcSystem hc = HcSystemManager.getInstance().getHcSystem(serialized);
            if (name.equals(hc.getNameOrSerial())) return hc;
        }
        return null;
    }

    @Test
    public void addingAnHcConnectsWithTheRightPasswordOnly() {
        StartFragment start = app.startFragment();
        // the start page offers the saved HC; the user adds another one by its address
        on(start, R.id.startNextButton);
        on(start, R.id.startAddServerButton).performClick();
        type(start, R.id.startCentralName, "Stand-in");
        type(start, R.id.startLocalIp, "127.0.0.1:" + app.stub.getPort());
        type(start, R.id.localLogin, "admin");
        type(start, R.id.localPassword, "wrong");
        on(start, R.id.startSaveButton).performClick();
        assertEquals("127.0.0.1:" + app.stub.getPort(), saved("Stand-in").getHcIp());

        // the saved list: connect to it with the wrong password
        serverRow(start, "Stand-in").findViewById(R.id.server_connect_button).performClick();
        on(start, R.id.startNextButton).performClick();
        HomeStub.runUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.CONFIGURATION_VIEW_WRONG_LOGIN_OR_PASSWORD2)
                .equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertFalse(app.activity.isConnectedToHc());

        // the start screen shows its not-connected state; its edit button brings back the login
        on(start, R.id.startEditButton).performClick();
        type(start, R.id.localPassword, "admin");
        on(start, R.id.startNextButton).performClick();
        HomeStub.runUntil(() -> app.activity.isConnectedToHc(), 10000);
        assertEquals("Stand-in", HcSystemManager.getActiveHcSystem().getNameOrSerial());

        // the first start's download question comes over it; once answered, the start screen shows
        // its connected state, whose next button leaves it for the home
        HomeStub.runUntil(() -> app.activity.findViewById(R.id.dialogApkButtonOk) != null, 3000);
        app.activity.findViewById(R.id.dialogApkButtonOk).performClick();
        on(start, R.id.start_connected_shadow_1);
        on(start, R.id.startNextButton).performClick();
        HomeStub.runUntil(() -> app.activity.dialogsManager.getTopDialog() == null
                && app.activity.findViewById(R.id.pageFragmentsContainer).isShown(), 3000);
    }

    @Test
    public void finderListsTheHcThatAnswersTheLanProbe() {
        StartFragment start = app.startFragment();
        on(start, R.id.startFindButton).performClick();
        // the stand-in answers the probe sent to the discovery address with its serial
        View row = serverRow(start, "HC2-000417");
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.server_address)).getText().toString());
    }
}
