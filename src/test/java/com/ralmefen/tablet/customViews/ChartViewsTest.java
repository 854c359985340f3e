package com.ralmefen.tablet.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.SmokeSensorPopup;
import com.ralmefen.tablet.home.EnergyFragment;
import com.ralmefen.tablet.home.RoomsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The chart web views, the chart range picker and the multi-selection dialog against the HC
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChartViewsTest {
    @Rule
    public final HomeStub home = new HomeStub();

    /** The page the chart view last asked for, fetched from the stand-in with the view's headers. */
    private static String page(ChartWebView chart) throws Exception {
        // Uses the URL that the shadow recorded at loadUrl; if nothing was loaded yet, the URL is
        // null and new URL throws MalformedURLException.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(chart).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> h : shadowOf(chart).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // \A matches only at the start of input, so next() returns the whole body as one token; an
        // empty body throws NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Sends a raw down/up pair at (1,1), 50 ms apart, instead of performClick, so the button's own
     * touch handling runs as it would for a finger.
     */
    private static void tap(View button) {
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void energyChartLoadsThePageOfTheRangeChosen() throws Exception {
        EnergyFragment energy = new EnergyFragment();
        home.activity.showFragment(energy, null);
        // The fragment's view exists only after the transaction has run, so the test waits for it
        // before looking up the chart.
        HomeStub.runUntil(() -> energy.getView() != null, 3000);
        ChartWebView chart = energy.getView().findViewById(R.id.webviewEnergyOnEnergy);
        // String.valueOf turns a null URL into "null", so until the panel page is requested the
        // check simply stays false instead of throwing.
        HomeStub.runUntil(() -> String.valueOf(shadowOf(chart).getLastLoadedUrl()).contains("panel-android"), 5000);
        String url = shadowOf(chart).getLastLoadedUrl();
        assertTrue(url, url.startsWith(home.stub.getBaseUrl() + "/ipad/energy/panel-android.html?") && url.contains("range=hour"));
        // page() is called twice, once for the message and once for the check, and each call makes
        // its own request.
        assertTrue(page(chart), page(chart).contains("Kitchen"));

        tap(energy.getView().findViewById(R.id.buttonDaily));
        HomeStub.runUntil(() -> shadowOf(chart).getLastLoadedUrl().contains("range=day"), 3000);
    }

    /**
     * Depth-first search that adds every ChartWebView under v, in child order; the dashboard holds
     * several, and the test tells them apart by the URL each one loads.
     */
    private static void charts(View v, java.util.List<ChartWebView> found) {
        if (v instanceof ChartWebView) found.add((ChartWebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) charts(((ViewGroup) v).getChildAt(i), found);
    }

    @Test
    public void dashboardLoadsTheClimateAndEnergyChartsOfTheRooms() throws Exception {
        RoomsFragment rooms = new RoomsFragment();
        home.activity.showFragment(rooms, null);
        HomeStub.runUntil(() -> rooms.getView() != null, 3000);
        java.util.List<ChartWebView> found = new java.util.ArrayList<>();
        charts(rooms.getView(), found);
        // One-element arrays let the lambda record the charts, because locals captured by a lambda
        // must be effectively final.
        ChartWebView[] climateChart = new ChartWebView[1], energyChart = new ChartWebView[1];
        // Rescans every chart on each check, because the two charts may load in either order; the
        // wait ends once both URLs have been seen.
        HomeStub.runUntil(() -> {
            for (ChartWebView chart : found) {
                String url = String.valueOf(shadowOf(chart).getLastLoadedUrl());
                if (url.contains("/ipad/climate/rooms.html")) climateChart[0] = chart;
                if (url.contains("/ipad/energy/rooms.html")) energyChart[0] = chart;
            }
            return climateChart[0] != null && energyChart[0] != null;
        }, 5000);
        String climate = page(climateChart[0]), energy = page(energyChart[0]);
        assertTrue("climate chart: " + climate, climate != null && climate.contains("Living room"));
        assertTrue("energy chart: " + energy, energy != null && energy.contains("Kitchen"));
    }

    @Test
    public void rangePickerReloadsTheSensorChart() throws Exception {
        home.stub.home().setProperty(37, "value", "true");
        home.activity.dialogsManager.showSmokeSensor(HomeCenterState.getInstance().getPluginsById().get(37));
        SmokeSensorPopup dialog = home.dialog(SmokeSensorPopup.class);
        ChartWebView chart = dialog.findViewById(R.id.chartWebView);
        // Keeps the first URL, whatever its range, so the wait below can detect the reload that
        // the week button causes.
        HomeStub.runUntil(() -> shadowOf(chart).getLastLoadedUrl() != null, 3000);
        String hour = shadowOf(chart).getLastLoadedUrl();
        dialog.findViewById(R.id.rangePicker).findViewById(R.id.weekButton).performClick();
        HomeStub.runUntil(() -> !hour.equals(shadowOf(chart).getLastLoadedUrl()), 3000);
        assertTrue(shadowOf(chart).getLastLoadedUrl(), shadowOf(chart).getLastLoadedUrl().toLowerCase().contains("week"));
        assertTrue(page(chart), page(chart).contains("Kitchen smoke (week)") && page(chart).contains("smoke (0 to 1)"));

        // the thermostat's history: its measured and target temperature
        home.activity.dialogsManager.showThermostat(HomeCenterState.getInstance().getPluginsById().get(41));
        View thermostat = (View) home.dialog(com.ralmefen.tablet.dialogs.ThermostatDialog.class);
        // The history chart is looked up and awaited only after the history text has been clicked.
        thermostat.findViewById(R.id.historyText).performClick();
        ChartWebView history = thermostat.findViewById(R.id.chart_web_view);
        HomeStub.runUntil(() -> String.valueOf(shadowOf(history).getLastLoadedUrl()).contains("/ipad/FGT001/"), 3000);
        // The served history page must name the device and contain a data point of 19.
        assertTrue(page(history), page(history).contains("Bedroom thermostat") && page(history).contains("data-value=\"19\""));
    }

    @Test
    public void liveRangeIsAskedForOnATurkishTablet() {
        // the range name goes out the same whatever the tablet's language
        Locale.setDefault(new Locale("tr", "TR"));
        home.activity.dialogsManager.showSmokeSensor(HomeCenterState.getInstance().getPluginsById().get(37));
        SmokeSensorPopup dialog = home.dialog(SmokeSensorPopup.class);
        ChartWebView chart = dialog.findViewById(R.id.chartWebView);
        dialog.findViewById(R.id.rangePicker).findViewById(R.id.liveButton).performClick();
        // The trailing & proves that another parameter follows, so the value is exactly live and
        // not a longer or altered word.
        HomeStub.runUntil(() -> String.valueOf(shadowOf(chart).getLastLoadedUrl()).contains("range=live&"), 3000);

        home.activity.dialogsManager.showThermostat(HomeCenterState.getInstance().getPluginsById().get(41));
        View thermostat = (View) home.dialog(com.ralmefen.tablet.dialogs.ThermostatDialog.class);
        thermostat.findViewById(R.id.historyText).performClick();
        // The thermostat's history has its own range picker, with the id range_picker rather than
        // rangePicker.
        thermostat.findViewById(R.id.range_picker).findViewById(R.id.liveButton).performClick();
        ChartWebView history = thermostat.findViewById(R.id.chart_web_view);
        HomeStub.runUntil(() -> String.valueOf(shadowOf(history).getLastLoadedUrl()).contains("range=live&"), 3000);
    }

    @Test
    public void multiSelectionReturnsTheTickedItems() {
        java.util.List<com.ralmefen.backend.customViews.dialogSelection.SelectionItem> temperatures =
                com.ralmefen.backend.core.ServiceLocator.getInstance().getStatusTracker().getTemperatureValues();
        java.util.List<Object> picked = new java.util.ArrayList<>();
        home.activity.getDialogManager().showSelectionWithIcon(null, "Zones", "", temperatures, java.util.Arrays.asList(1),
                (items, positions) -> picked.addAll(items));
        MultiSelectionDialog dialog = home.dialog(MultiSelectionDialog.class);
        ListView list = dialog.findViewById(R.id.modesList);
        // Item 1 starts ticked, so this click unticks it, and items 3 and 4 are ticked next; the
        // listener must then receive exactly items 3 and 4, in list order.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        list.getChildAt(4).performClick();
        // Choose hands the ticked items to the listener, which collects them into picked.
        dialog.findViewById(R.id.chooseButton).performClick();
        assertEquals(java.util.Arrays.asList(temperatures.get(3), temperatures.get(4)), picked);
    }
}
