/*
 * Drives the add-device wizard through MainActivity, with the HomeStub rule giving each test an
 * activity and an HcStub server (home.stub). Wizard pages are found by searching the activity's
 * decor view, either by page class and a shown Next button or by a view showing a given text, and
 * clicked through like a user would. The results are read back from the stub's home JSON. One test
 * adds a device in learn mode and removes it again after a restart; the other renames a
 * thermostat's schedule from ThermostatDialog. HomeStub.runUntil is given a condition and a limit
 * in ms.
 */
package com.ralmefen.backend.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.TemperatureSetupPage;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.backend.addDevice.wizard.DeviceWizardPage;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.ThermostatDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * The add-device wizard against the HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class AddDeviceTest {
    /**
     * JUnit applies the rule around each test, so each test gets its own activity and stub.
     */
    @Rule
    public final HomeStub home = new HomeStub();

    private View root() {
        return home.activity.getWindow().getDecorView();
    }

    /** Starts a flow of the add-device wizard as the settings' manage-home buttons do. */
    private void manageHome(AddDevice.AddDeviceType type) {
        home.activity.addDevice(type);
    }

    /** Waits for the wizard page of this kind and returns its view. */
    private View page(Class<? extends AddDevicePage> kind, long ms) {
        // First waits for the wizard's current page to be of this class, then for its Next button
        // to be shown. The page view is taken as the button's grandparent.
        HomeStub.runUntil(() -> kind.isInstance(AddDevice.current().getCurrentPage()), ms);
        View[] v = new View[1];
        // The assignment inside the lambda keeps the view the condition found.
        HomeStub.runUntil(() -> (v[0] = DeviceControlsTest.find(root(), x -> x.getId() == R.id.pageNextButton && x.isShown())) != null, 3000);
        return (View) v[0].getParent().getParent();
    }

    private View page(String title) {
        return page(R.id.pageTitle, title);
    }

    /** The wizard page whose view of this id shows this text. */
    private View page(int id, String text) {
        View[] found = new View[1];
        String title = text;
        HomeStub.runUntil(() -> (found[0] = DeviceControlsTest.find(root(), x -> x.getId() == id && x.isShown()
                && title.contentEquals(((TextView) x).getText()))) != null, 5000);
        View v = found[0];
        while (v.findViewById(R.id.pageNextButton) == null) v = (View) v.getParent();
        return v;
    }

    private JsonObject deviceNamed(String name) {
        // Returns null when no device has this name, which the removal step waits for.
        for (JsonElement d : home.stub.home().devices(new HashMap<>())) {
            if (name.equals(d.getAsJsonObject().get("name").getAsString())) return d.getAsJsonObject();
        }
        return null;
    }

    private static void choose(View page, String text) {
        // Uses the first ListView on the page and compares each item with equals. The click gets a
        // freshly made row view, with position and id both i.
        ListView list = DeviceControlsTest.find(page, v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails at once when no item matches, rather than clicking a wrong row.
        throw new AssertionError(text + " is not in the list");
    }

    @Test
    public void addsTheSpareDeviceAndRemovesIt() {
        manageHome(AddDevice.AddDeviceType.ADD_DEVICE);
        // Next on the first page starts learn mode.
        page(home.activity.getString(R.string.add_device_title_add)).findViewById(R.id.pageNextButton).performClick();

        // learn mode: the stand-in's spare wall plug announces itself; it gets a name and a room
        View name = page(DeviceWizardPage.class, 10000);
        ((EditText) name.findViewById(R.id.pageEditText)).setText("Tea plug");
        name.findViewById(R.id.pageNextButton).performClick();
        View room = page(home.activity.getString(R.string.add_device_title_room));
        choose(room, "Kitchen");
        room.findViewById(R.id.pageNextButton).performClick();
        page(SuccessPage.class, 5000);
        assertTrue(AddDevice.current().isSuccess());
        JsonObject added = deviceNamed("Tea plug");
        assertNotNull(added);
        // The stub's Kitchen is expected to have room id 11.
        assertEquals(11, added.get("roomID").getAsInt());

        // Done restarts the app, which then loads the changed home; here the app is started again
        // without ending the test's process
        int id = added.get("id").getAsInt();
        home.activity.finish();
        home.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the new activity is connected and the new device is in HomeCenterState, then
        // gives it another second.
        HomeStub.runUntil(() -> home.activity.isConnectedToHc() && HomeCenterState.getInstance().getPluginsById().get(id) != null, 10000);
        HomeStub.run(1000);

        // removed again through the remove flow
        manageHome(AddDevice.AddDeviceType.DELETE_DEVICE);
        View choice = page(home.activity.getString(R.string.add_device_title_remove));
        choose(choice, "Tea plug");
        choice.findViewById(R.id.pageNextButton).performClick();
        // The confirmation page is found by its question, with the device's name filled in.
        View warning = page(R.id.pageDescription, home.activity.getString(R.string.add_device_remove_question, "Tea plug"));
        warning.findViewById(R.id.pageNextButton).performClick();
        // The stub must drop the device before the success page is checked.
        HomeStub.runUntil(() -> deviceNamed("Tea plug") == null, 10000);
        page(SuccessPage.class, 5000);
        assertTrue(AddDevice.current().isSuccess());
    }

    @Test
    public void thermostatScheduleIsRenamedAndTheThermostatsDialogFollows() {
        // the dialog shows the room's schedule, and its new name once renamed
        home.activity.dialogsManager.showThermostat(HomeCenterState.getInstance().getPluginsById().get(41));
        ThermostatDialog thermostat = home.dialog(ThermostatDialog.class);
        // Device 41's schedule is expected to be shown as "Night zone" first.
        HomeStub.runUntil(() -> "Night zone".contentEquals(((TextView) thermostat.findViewById(R.id.scheduleName)).getText()), 5000);
        thermostat.findViewById(R.id.scheduleName).performClick();
        View schedule = page(TemperatureSetupPage.class, 5000);
        ((EditText) schedule.findViewById(R.id.pageEditText)).setText("Night heating");
        schedule.findViewById(R.id.pageNextButton).performClick();
        View done = page(SuccessPage.class, 5000);
        // The rename goes to heating zone 2 in the stub.
        assertEquals("Night heating", home.stub.home().heatingZone(2).get("name").getAsString());

        // done: the wizard goes and the thermostat's dialog comes back
        done.findViewById(R.id.pageNextButton).performClick();
        // A new ThermostatDialog instance, not the old one, must come to the top. Its schedule
        // name must then show the new text.
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() instanceof ThermostatDialog
                && home.activity.dialogsManager.getTopDialog() != thermostat, 5000);
        View back = (View) home.activity.dialogsManager.getTopDialog();
        HomeStub.runUntil(() -> "Night heating".contentEquals(((TextView) back.findViewById(R.id.scheduleName)).getText()), 5000);
    }
}
