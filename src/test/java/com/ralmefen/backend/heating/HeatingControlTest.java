/*
 * Runs the heating presenters against an HcStub started with port 0, after pointing the app's
 * ApiClient at the port the stub reports, and checks the stub's zone or device properties
 * afterwards. The fake views record what the presenter shows and keep each dialog's listener. A
 * test answers a dialog by calling that listener, as a user's pick would. waitFor then runs the
 * main looper until the view reports success or the stub holds the value. The calls follow the
 * presenter's order: attach the view, set the settings, wait for the zones, then select a zone,
 * pick values and submit.
 */
package com.ralmefen.backend.heating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.manual.ManualModeContract;
import com.ralmefen.backend.heating.manual.ManualModePresenter;
import com.ralmefen.backend.heating.manual.ManualModeSettings;
import com.ralmefen.backend.heating.vacation.VacationModeContract;
import com.ralmefen.backend.heating.vacation.VacationModePresenter;
import com.ralmefen.backend.heating.vacation.VacationModeSettings;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.presenters.thermostat.ThermostatData;
import com.ralmefen.backend.presenters.thermostat.ThermostatPresenter;
import com.ralmefen.backend.status.StatusTracker;
import com.ralmefen.stub.hc.HcStub;
import com.ralmefen.tablet.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The heating screens' presenters against the HC stand-in, through the services the app's start
 * put into the ServiceLocator: what the user picks reaches the HC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HeatingControlTest {

    /**
     * A new stub is started before each test and stopped after it.
     */
    private HcStub stub;

    @Before
    public void connect() throws Exception {
        stub = new HcStub(0).start();
        String address = "127.0.0.1:" + stub.getPort();
        // Every API call in the test goes to this system, at the stub's address.
        ServiceLocator.getInstance().getApiClient().setHcSystem(new HcSystem(address, "HC2-000417", "Home", "admin", "admin"));
    }

    @After
    public void disconnect() {
        stub.stop();
    }

    @Test
    public void manualModeSendsTemperatureAndEndTimeOfTheChosenZone() throws Exception {
        ManualView view = new ManualView();
        ManualModePresenter presenter = new ManualModePresenter();
        presenter.attachView(view);
        presenter.setSettings(new ManualModeSettings());
        // Waits until the zone name or count has been shown, which marks the zones as loaded.
        waitFor(() -> view.zonesShown);

        presenter.onZoneSelectClicked();
        // Picks item 1 and passes index 1 as the selection; zone 2 on the stub is then expected to
        // change.
        view.zones.onResponse(Collections.singletonList(view.zoneItems.get(1)), Collections.singletonList(1));
        presenter.onTimeClicked();
        // showTimeDialog stores its list in items and its listener in single, so items holds times
        // at this point.
        TimeItem hour = (TimeItem) view.items.get(1);
        view.single.onResponse(hour);
        presenter.onTemperatureClicked();
        view.single.onResponse(temperature(view.items, 22));
        // The time is taken before submit, in seconds, so the zone's end time must be at least now
        // plus the chosen item's getTimeOrZero value.
        long now = System.currentTimeMillis() / 1000;
        presenter.submit();

        waitFor(() -> view.succeeded);
        JsonObject zone = stub.home().heatingZone(2).getAsJsonObject("properties");
        assertEquals(22.0, zone.get("handTemperature").getAsDouble(), 0.01);
        assertTrue(zone.get("handTimestamp").getAsLong() >= now + hour.getTimeOrZero());
        assertEquals("manual", zone.get("mode").getAsString());
    }

    @Test
    public void vacationModeSendsTheTemperatureOfTheChosenZone() throws Exception {
        VacationView view = new VacationView();
        VacationModePresenter presenter = new VacationModePresenter();
        presenter.attachView(view);
        presenter.setSettings(new VacationModeSettings());
        waitFor(() -> view.zonesShown);

        presenter.onZoneSelectClicked();
        // Picking item 0 targets zone 1 on the stub.
        view.zones.onResponse(Collections.singletonList(view.zoneItems.get(0)), Collections.singletonList(0));
        presenter.onTemperatureClicked();
        view.single.onResponse(temperature(view.items, 12));
        presenter.submit();

        waitFor(() -> view.succeeded);
        JsonObject zone = stub.home().heatingZone(1).getAsJsonObject("properties");
        assertEquals(12.0, zone.get("vacationTemperature").getAsDouble(), 0.01);
        assertEquals("vacation", zone.get("mode").getAsString());
    }

    @Test
    public void thermostatPresenterSetsTheSetpoint() throws Exception {
        // The radiator model is built from the stub's JSON and put into the plugins map, so the
        // presenter finds device 40.
        Device radiator = Device.fromJson(new JSONObject(stub.home().device(40).toString()));
        HomeCenterState.getInstance().getPluginsById().put(40, radiator);
        ThermostatPresenter presenter = new ThermostatPresenter();
        presenter.init(new ThermostatData(40));

        presenter.setTemperature(22.5f, false, false);

        // The setpoint must reach the HC as the string "22.5".
        waitFor(() -> "22.5".equals(stub.home().property(40, "targetLevel")));
        assertEquals("22.5", stub.home().property(40, "targetLevel"));
    }

    @Test
    public void aZoneChangeKeepsTheZonesWhileTheyLoadAgain() throws Exception {
        // a room page opened while the zones load again still finds its zone
        StatusTracker tracker = ServiceLocator.getInstance().getStatusTracker();
        // The first lookup's result is ignored; the wait repeats the lookup until zone 10 is
        // found.
        tracker.findHeatingZone(10);
        waitFor(() -> tracker.findHeatingZone(10) != null);
        // There is no wait between the update notice and the lookup; the zone must still resolve
        // to id 1.
        ApiManager.getInstance().notifyHeatingZonesUpdated(Collections.singletonList(1));
        assertEquals(1, tracker.findHeatingZone(10).getId());
    }

    /**
     * Returns the item whose integer value equals degrees; every item must be a NumericItem, or
     * the cast throws.
     */
    private static SelectionItem temperature(List<SelectionItem> items, int degrees) {
        for (SelectionItem item : items) {
            if (((NumericItem) item).getIntValue() == degrees) return item;
        }
        throw new AssertionError("no " + degrees + " among " + items);
    }

    /**
     * Runs the main looper and sleeps 10 ms per pass, for up to 10 s. On a timeout it returns
     * without failing, and the assertions after it report the miss.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what the presenter shows and keeps the dialogs' listeners for the test to answer. */
    private static class ZoneView implements ZoneModeView {
        /**
         * Set by showZoneName or showZoneCount, whichever the presenter calls.
         */
        boolean zonesShown;
        boolean succeeded;
        List<SelectionItem> zoneItems;
        List<SelectionItem> items;
        MultiSelectionListener zones;
        SelectionListener single;

        @Override
        public void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener) {
            // Keeps the zone list and its listener for the test to answer.
            zoneItems = items;
            zones = itemListener;
        }

        @Override
        public void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener) {
            this.items = items;
            single = singleItemListener;
        }

        @Override
        public void showTemperature(NumericItem temperature) {
        }

        @Override
        public void onSetupSuccess() {
            succeeded = true;
        }

        @Override
        public void onSetupFailed() {
        }

        @Override
        public void onZonesError() {
        }

        @Override
        public void showZoneName(String name) {
            zonesShown = true;
        }

        @Override
        public void showZoneCount(int selectedItems) {
            zonesShown = true;
        }

        @Override
        public void refresh() {
        }
    }

    private static class ManualView extends ZoneView implements ManualModeContract.ManualModeView {
        @Override
        public void showTimeDialog(List<SelectionItem> items, SelectionListener singleItemListener) {
            // Time and temperature share items and single, so each answer must follow its own
            // click before the next dialog opens.
            showTemperatureDialog(items, singleItemListener);
        }

        @Override
        public void showTime(TimeItem item) {
        }

        @Override
        public void setManualModeEnabled(boolean enabled) {
        }
    }

    private static class VacationView extends ZoneView implements VacationModeContract.VacationModeView {
        @Override
        public void setVacationModeEnabled(boolean enabled) {
        }
    }
}
