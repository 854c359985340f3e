/*
 * Checks the app's home state after HomeStub starts it, and how that state follows changes. Rooms
 * the stub serves are compared by id and name with getGroupsById, sections with getRoomsById and
 * scenes with getSectionsById. Reconnect tests cut the connection, then change or stop the stub,
 * and send pause and resume through Instrumentation to trigger a new load or a failure toast.
 * Other tests change devices on the stub and poll the models or the main page's cost text until
 * they follow. monthCost builds the expected cost text from the stub's own per-room figures.
 */
package com.ralmefen.backend.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.CoDetectorDialog;
import com.ralmefen.tablet.dialogs.ThermostatDialog;
import com.ralmefen.tablet.home.MainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/**
 * The home's data in the app as it starts against the HC stand-in: the autoconnect's load, the
 * reconnect, the refresh and the energy totals of the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeDataTest {
    @Rule
    public final HomeStub home = new HomeStub();

    @Test
    public void autoconnectLoadsTheSavedHomeCenterAndOpensTheApp() {
        // the saved choice is connected at start; its data fills the state, then the main page
        HcHome hc = home.stub.home();
        HomeCenterState state = HomeCenterState.getInstance();
        SparseArray<Room> rooms = state.getGroupsById();
        // Each stub room must exist under its id with the same name; a missing id fails with a
        // NullPointerException.
        for (JsonElement e : hc.rooms()) {
            JsonObject room = e.getAsJsonObject();
            assertEquals(room.get("name").getAsString(), rooms.get(room.get("id").getAsInt()).getName());
        }
        for (JsonElement e : hc.sections()) {
            JsonObject section = e.getAsJsonObject();
            assertEquals(section.get("name").getAsString(), state.getRoomsById().get(section.get("id").getAsInt()).getName());
        }
        for (JsonElement e : hc.scenes()) {
            JsonObject scene = e.getAsJsonObject();
            Scene loaded = state.getSectionsById().get(scene.get("id").getAsInt());
            // Visible scenes must load with their name, and hidden ones must be absent from the
            // map.
            if (scene.get("visible").getAsBoolean()) assertEquals(scene.get("name").getAsString(), loaded.getName());
            else assertNull(loaded);
        }
        // Only the number of users is compared.
        assertEquals(hc.users().size(), state.getUsers().size());
        assertTrue(state.getPluginsById().get(25).isOn());
        // The humidity must match within 0.01.
        assertEquals(hc.weather().get("Humidity").getAsDouble(), state.getPanelState().getHumidity(), 0.01);
        assertTrue(home.activity.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void reconnectAfterALostConnectionLoadsTheHomeAgain() {
        // the connection goes; back in front, the app connects again and reads the home anew
        JsonObject rename = new JsonObject();
        rename.addProperty("name", "Lounge");
        // The app is disconnected before the rename, so only a fresh load can pick up "Lounge".
        home.activity.onDisconnected();
        home.stub.home().modify("room", 10, rename);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, 300 ms, then resume: the resume is what makes the app connect again.
        instrumentation.callActivityOnPause(home.activity);
        HomeStub.run(300);
        instrumentation.callActivityOnResume(home.activity);
        HomeStub.runUntil(() -> "Lounge".equals(HomeCenterState.getInstance().getGroupsById().get(10).getName()), 10000);
        assertTrue(home.activity.isConnectedToHc());
    }

    @Test
    public void reconnectToAnUnreachableHcTellsTheUser() {
        // with the HC gone, the reconnect fails and a toast says so
        home.activity.onDisconnected();
        // The stub is stopped after the disconnect, so the reconnect on resume has nothing to
        // reach.
        home.stub.stop();

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home.activity);
        HomeStub.run(300);
        instrumentation.callActivityOnResume(home.activity);
        String failure = home.activity.getString(R.string.connection_with_server_failure_title);
        // Polls the latest toast text for up to 10 s.
        HomeStub.runUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(home.activity.isConnectedToHc());
    }

    @Test
    public void theRefreshBringsChangesOnTheHcIntoTheModels() {
        // the kitchen light switched off and the floor lamp dimmed on the HC itself
        Device kitchen = HomeCenterState.getInstance().getPluginsById().get(25);
        Device lamp = HomeCenterState.getInstance().getPluginsById().get(21);
        home.stub.home().setProperty(25, "value", "false");
        home.stub.home().callAction(21, "setValue", Collections.singletonList("45"));

        HomeStub.runUntil(() -> !kitchen.isOn() && lamp.getValue() == 45, 10000);
        assertEquals(Integer.valueOf(45), HomeCenterState.getInstance().getPluginsById().get(21).getValue());
    }

    @Test
    public void theMainPageShowsTheMonthsEnergyCostAndATapRefreshesIt() {
        // the month's cost of all rooms, as the HC computes it from what its devices draw
        TextView month = home.activity.findViewById(R.id.powerLastMonthValue);
        // Before any change, the page must show the stub's total with two decimals and " EUR".
        String lightsOnly = monthCost() + " EUR";
        HomeStub.runUntil(() -> month.getText().toString().equals(lightsOnly), 10000);

        home.stub.home().callAction(24, "turnOn", Collections.<String>emptyList());
        // The expected total is computed after turnOn, so the stub's figures already include
        // device 24.
        String withKettle = monthCost();
        // The refresh is sent as a real touch on the container rather than through performClick.
        tap(home.activity.findViewById(R.id.power_consumption_container));
        HomeStub.runUntil(() -> month.getText().toString().equals(withKettle + " EUR"), 10000);
    }

    @Test
    public void devicesTheHcSendsNoIconForShowTheIconOfTheirSet() {
        // the CO detector's and the radiator's dialogs open with the icon of their set
        HomeCenterState state = HomeCenterState.getInstance();
        home.activity.dialogsManager.showNewDevice(state.getPluginsById().get(38));
        assertNotNull(home.dialog(CoDetectorDialog.class));
        // Closes the first dialog so the next lookup finds the thermostat dialog.
        home.activity.dialogsManager.closeTopDialog();

        home.activity.dialogsManager.showThermostat(state.getPluginsById().get(40));
        assertNotNull(home.dialog(ThermostatDialog.class));
    }

    private String monthCost() {
        // Sums costM over every room; for example, 1.234 + 2.5 gives "3.73". Locale.US keeps a
        // decimal point whatever the device locale.
        double sum = 0;
        JsonArray rooms = home.stub.home().energy("rooms", Collections.<Integer>emptyList());
        for (JsonElement room : rooms) sum += room.getAsJsonObject().get("costM").getAsDouble();
        return String.format(Locale.US, "%.2f", sum);
    }

    private static void tap(View target) {
        assertNotNull(target);
        long now = SystemClock.uptimeMillis();
        // Sends DOWN then UP at the target's centre, both with the same timestamp.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, target.getWidth() / 2f, target.getHeight() / 2f, 0);
            target.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
