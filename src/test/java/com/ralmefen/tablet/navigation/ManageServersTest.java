package com.ralmefen.tablet.navigation;

import static com.ralmefen.tablet.navigation.NavStart.on;
import static com.ralmefen.tablet.navigation.NavStart.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.Button;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.server.StartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings' list of saved HCs while the app is connected to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ManageServersTest {
    /**
     * home is built in the Before method rather than as a rule, so the active HC can be cleared
     * before it starts.
     */
    private HomeStub home;
    private HcSystem other;

    @Before
    public void start() throws Exception {
        // no HC left chosen by an earlier test: the app connects to the autoconnect HC
        ServiceLocator.getInstance().getSharedCache().setActiveHcSystem(null);
        home = new HomeStub().start();
        other = HcSystemFactory.getInstance().create("admin", "admin", "127.0.0.1:1", "HC2-000002", "Cottage");
        // The serialized name must exist before serialize and addHcSystem, because it is the key
        // that getSavedServers reports and that stop passes to removeHcSystem.
        other.getOrGenerateSerializedName();
        other.serialize();
        HcSystemManager.getInstance().addHcSystem(other);
    }

    @After
    public void stop() {
        home.stop();
        HcSystemManager.getInstance().removeHcSystem(other.getSerializedName());
        ServiceLocator.getInstance().getSharedCache().setActiveHcSystem(null);
    }

    private StartFragment hcList() {
        NavStart.menuRow(home.activity, 6).performClick();
        HomeStub.runUntil(() -> home.activity.findViewById(R.id.chooseCentralButton) != null
                && home.activity.findViewById(R.id.chooseCentralButton).isShown(), 5000);
        // The fragment is looked up by its tag before the tap, so the caller gets the same
        // StartFragment whose pages change afterwards.
        StartFragment list = (StartFragment) home.activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        home.activity.findViewById(R.id.chooseCentralButton).performClick();
        return list;
    }

    @Test
    public void autoconnectChoiceAndDisconnect() {
        StartFragment list = hcList();
        // The tap must store Cottage's serialized name as the autoconnect HC in the shared cache,
        // while Home stays the connected one, as its disconnect label shows next.
        serverRow(list, "Cottage").findViewById(R.id.serverAutoConnectContainer).performClick();
        assertEquals(other.getSerializedName(), ServiceLocator.getInstance().getSharedCache().getAutoconnectHcSystem());

        Button button = serverRow(list, "Home").findViewById(R.id.server_connect_button);
        assertEquals(home.activity.getString(R.string.disconnect), button.getText().toString());
        button.performClick();
        HomeStub.run(500);
        assertFalse(home.activity.isConnectedToHc());
        // After the 500 ms run the button is fetched again from the row rather than reused, and
        // its label must be back to connect.
        assertEquals(home.activity.getString(R.string.connect),
                ((Button) serverRow(list, "Home").findViewById(R.id.server_connect_button)).getText().toString());
    }

    @Test
    public void hcListOpensWithAnimationsOff() {
        // settings on a tablet whose animations are turned off
        Settings.Global.putFloat(home.activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // With ANIMATOR_DURATION_SCALE at 0, the list must still come up and show the Cottage row
        // within serverRow's 8000 ms wait.
        serverRow(hcList(), "Cottage");
    }

    @Test
    public void editAndDeleteASavedHc() {
        StartFragment list = hcList();
        serverRow(list, "Cottage").performClick();
        // Tapping Cottage opens its edit page. The count is taken before the delete so the list
        // can be checked to hold one row fewer.
        int saved = HcSystemManager.getInstance().getSavedServers().size();
        on(list, R.id.startDeleteButton).performClick();
        // Waiting for the Home row means the list page is back in front after the delete.
        serverRow(list, "Home");
        assertFalse(HcSystemManager.getInstance().getSavedServers().contains(other.getSerializedName()));
        assertEquals(saved - 1, ((android.widget.ListView) NavStart.page(list).findViewById(R.id.chooseServerListView)).getCount());

        serverRow(list, "Home").performClick();
        ((android.widget.EditText) on(list, R.id.startCentralName)).setText("Main house");
        on(list, R.id.startSaveButton).performClick();
        serverRow(list, "Main house");
        // This local string, the active HC's serialized name, hides the HomeStub field, so the
        // connection check below reaches it through this.home; the rename must leave the app
        // connected.
        String home = HcSystemManager.getActiveHcSystem().getSerializedName();
        // saved for the next start too
        assertTrue(ServiceLocator.getInstance().getSharedCache().getHcSystem(home).contains("Main house"));
        assertTrue(this.home.activity.isConnectedToHc());
    }
}
