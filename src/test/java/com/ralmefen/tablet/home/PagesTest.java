package com.ralmefen.tablet.home;

import com.ralmefen.tablet.HomeStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.AlarmAlertDialog;
import com.ralmefen.tablet.dialogs.AlarmArmDialog;
import com.ralmefen.tablet.customViews.EventsList;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The events and alarm pages against the HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PagesTest {
    /** The night zone (Bedroom, Bathroom) has no weekly schedule. */
    @Rule
    public final HomeStub home = new HomeStub(root -> root.getAsJsonArray("heatingZones").get(1).getAsJsonObject()
            .getAsJsonObject("properties").add("everyDay", new JsonObject()));

    private static int roomOf(BaseEvent event) {
        return HomeCenterState.getInstance().getPluginsById().get(event.deviceId).getRoomId();
    }

    private static void slideOff(View slider) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 0, slider.getHeight() / 2f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void eventsPageFiltersByRoomAndPagesOlder() {
        // 30 switchings of the living room's ceiling light make more events than the first page
        for (int i = 0; i < 30; i++) {
            home.stub.home().setProperty(20, "value", i % 2 == 0 ? "true" : "false");
        }
        EventsFragment page = new EventsFragment();
        home.activity.showFragment(page, null);
        HomeStub.runUntil(() -> page.getView() != null, 3000);
        EventsList list = page.getView().findViewById(R.id.eventsList);

        // the first page brings the latest events; with the list's end in view, the page asks
        // for the events before the oldest one shown and adds them at the end
        HomeStub.runUntil(() -> list.getAdapter() != null && list.getAdapter().events.size() >= 20, 5000);
        HomeStub.run(1000);
        int firstPage = list.getAdapter().events.size();
        int oldest = list.getAdapter().events.get(firstPage - 1).priority;
        list.setSelection(list.getAdapter().getCount() - 1);
        HomeStub.runUntil(() -> list.getAdapter().events.size() > firstPage, 5000);
        List<BaseEvent> events = list.getAdapter().events;
        assertTrue(events.get(events.size() - 1).priority < oldest);
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i - 1).priority > events.get(i).priority);
        }

        // the living room switched off in the rooms list: its events are left out
        ListView rooms = page.getView().findViewById(R.id.roomsList);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            TextView title = row.findViewById(R.id.controlTitle);
            if (title.getVisibility() == View.VISIBLE && "Living room".contentEquals(title.getText())) {
                slideOff(row.findViewById(R.id.controlOnOff));
            }
        }
        HomeStub.runUntil(() -> list.getAdapter() != null && !list.getAdapter().events.isEmpty()
                && roomOf(list.getAdapter().events.get(0)) != 10, 5000);
        for (BaseEvent event : list.getAdapter().events) {
            assertFalse(roomOf(event) == 10);
        }
    }

    /** A tap: down and up at the middle of the view. */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now + 40, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private View mainPage() {
        return home.activity.getMainFragmentOrNull().getView();
    }

    private <T> T page(Class<T> type) {
        HomeStub.runUntil(() -> type.isInstance(home.activity.getCurrentFragment())
                && home.activity.getCurrentFragment().isResumed(), 5000);
        HomeStub.run(1500);
        return type.cast(home.activity.getCurrentFragment());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows of a list as the adapter builds them: the text of the given view of each row. */
    private static List<String> rows(ListView list, int id) {
        List<String> result = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View v = row.findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) result.add(((TextView) v).getText().toString());
        }
        return result;
    }

    private static void slideOffRoom(ListView rooms, String name) {
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            TextView title = row.findViewById(R.id.controlTitle);
            if (title != null && title.getVisibility() == View.VISIBLE && name.contentEquals(title.getText())) {
                slideOff(row.findViewById(R.id.controlOnOff));
            }
        }
    }

    /** A drag across a slide switch from x {@code from} to x {@code to}. */
    private static void slide(View slider, float from, float to) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        float[] xs = {from, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], slider.getHeight() / 2f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The main menu's alarm entry. */
    private AlarmFragment alarmPage() {
        home.activity.findViewById(R.id.topBarMainMenuBlueButton).performClick();
        HomeStub.run(1000);
        ListView menu = home.activity.findViewById(R.id.topMainMenuListView);
        menu.getAdapter().getView(4, null, menu).performClick();
        return page(AlarmFragment.class);
    }

    @Test
    public void breachAlertStopsTheAlarm() {
        // the front door opens in the armed ground floor: the alert names the breached
        // device, and its stop button turns the alarm off at the HC
        HomeStub.alarmCanGoOff();
        home.stub.home().arm(1, true);
        HomeStub.run(1500);
        home.stub.home().setProperty(34, "value", "true");
        AlarmAlertDialog alert = home.dialog(AlarmAlertDialog.class);
        HomeStub.run(500);
        assertTrue(home.stub.home().partition(1).get("breached").getAsBoolean());
        String name = text(alert, R.id.dialogAlarmName);
        assertTrue(name, name.equals("Front door") || name.equals("Ground floor alarm"));
        alert.findViewById(R.id.alarmStopButton).performClick();
        HomeStub.runUntil(() -> !home.stub.home().partition(1).get("breached").getAsBoolean(), 5000);
        assertTrue(home.stub.home().partition(1).get("armed").getAsBoolean());
    }

    @Test
    public void alarmPageTriggersTheAlarmAndNamesTheBreachedRoom() {
        // with the ground floor armed, the alarm page's alarm button sets off the zone's
        // alarm at the HC; the page then names the breached room, lists the breach in its
        // history, and the top bar blinks
        HomeStub.alarmCanGoOff();
        home.stub.home().arm(1, true);
        AlarmFragment page = alarmPage();
        View alarmPanel = page.getView().findViewById(R.id.alarmContainer);
        HomeStub.runUntil(() -> alarmPanel.getVisibility() == View.VISIBLE, 5000);
        View overlay = home.activity.findViewById(R.id.topBarMainMenuOverlay);
        assertTrue(overlay.getVisibility() != View.VISIBLE);

        ListView history = page.getView().findViewById(R.id.alarmListHistory);
        int seen = history.getAdapter().getCount();
        page.getView().findViewById(R.id.alarmButton).performClick();
        HomeStub.runUntil(() -> home.stub.home().partition(1).get("breached").getAsBoolean(), 5000);
        TextView rooms = page.getView().findViewById(R.id.alarmRooms);
        HomeStub.runUntil(() -> "Hall".contentEquals(rooms.getText()), 8000);
        // the breach is in the page's history
        assertTrue(history.getAdapter().getCount() > seen);
        HomeStub.runUntil(() -> overlay.getVisibility() == View.VISIBLE, 3000);
    }

    @Test
    public void alarmPageArmsAZone() {
        // the main menu's alarm entry opens the page; the zone's arm switch, with the front
        // door open, shows the arm conditions, and arm anyway arms the zone at the HC
        home.stub.home().setProperty(34, "value", "true");
        AlarmFragment page = alarmPage();
        ListView list = page.getView().findViewById(R.id.alarmScenesDevicesList);
        assertTrue(rows(list, R.id.controlTitle).contains("Ground floor alarm"));
        View arm = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Ground floor alarm".contentEquals(((TextView) row.findViewById(R.id.controlTitle)).getText())) {
                for (View v : row.getTouchables()) {
                    if (v instanceof com.ralmefen.backend.customViews.ControlBinarySlideArmDisarm && v.isShown()) arm = v;
                }
            }
        }
        slide(arm, 0, arm.getWidth());
        View dialog = (View) home.dialog(AlarmArmDialog.class);
        ListView conditions = dialog.findViewById(R.id.dialogAlarmList);
        HomeStub.runUntil(() -> conditions.getAdapter() != null && conditions.getAdapter().getCount() > 0, 5000);
        assertFalse(home.stub.home().partition(1).get("armed").getAsBoolean());
        dialog.findViewById(R.id.dialogAlarmSkipAndArmButton).performClick();
        HomeStub.runUntil(() -> home.stub.home().partition(1).get("armed").getAsBoolean(), 5000);
        assertFalse(home.stub.home().partition(2).get("armed").getAsBoolean());
    }

    @Test
    public void roomPageOpensFromTheRoomsPageAndChartsItsEnergy() {
        // a tap on a room's icon in the rooms page opens that room; its climate menu shows
        // the room's heating zone and its energy menu charts the room's metered devices
        mainPage().findViewById(R.id.buttonHome).performClick();
        page(RoomsFragment.class);
        ListView rooms = home.activity.floatingDialogs.getRoomsListView();
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView title = rooms.getChildAt(i).findViewById(R.id.controlTitle);
            if (title != null && title.getVisibility() == View.VISIBLE && "Living room".contentEquals(title.getText())) {
                rooms.getChildAt(i).findViewById(R.id.controlImage).performClick();
            }
        }
        RoomFragment room = page(RoomFragment.class);
        View v = room.getView();
        // the room's own temperature and humidity sensors give its readings
        assertEquals("Temp: 21.5\u00b0C", text(v, R.id.roomCameraTemperature));
        assertEquals("Hum: 45%", text(v, R.id.roomCameraHumidity));
        // on the room's first opening its climate button shows the room's zone
        v.findViewById(R.id.climateMenuButton).performClick();
        HomeStub.runUntil(() -> v.findViewById(R.id.heatingZoneBottomContainer).isShown(), 3000);
        v.findViewById(R.id.energyMenuButton).performClick();
        WebView chart = v.findViewById(R.id.roomEnergyWebView);
        HomeStub.runUntil(() -> shadowOf(chart).getLastLoadedUrl() != null, 5000);
        assertTrue(shadowOf(chart).getLastLoadedUrl().contains("/ipad/energy/compare/devices.html?id=20,21,22&"));
        assertEquals(View.VISIBLE, chart.getVisibility());
    }

    @Test
    public void roomPageShowsAZoneWithNoSchedule() {
        // the Bedroom's zone has no schedule; its page opens and its climate panel shows no
        // schedule stage
        home.activity.showRoomPage(HomeCenterState.getInstance().getGroupsById().get(13));
        View v = page(RoomFragment.class).getView();
        v.findViewById(R.id.climateMenuButton).performClick();
        HomeStub.runUntil(() -> v.findViewById(R.id.heatingZoneBottomContainer).isShown(), 3000);
        assertEquals("-", text(v, R.id.scheduleTemperature));
    }

    @Test
    public void mainDashboardShowsWeatherAndEnergyOfTheHome() {
        View main = mainPage();
        assertEquals(new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault()).format(new java.util.Date()),
                text(main, R.id.weatherDay));
        // the kettle boils: the summary asked again shows the cost of 1530 W at 0.25 EUR/kWh
        home.stub.home().setProperty(24, "power", "1500.0");
        home.stub.home().setWeather("Temperature", "23.4");
        HomeStub.run(3000);
        tap(main.findViewById(R.id.power_consumption_container));
        HomeStub.runUntil(() -> text(main, R.id.powerLastDayValue).equals("9.18 EUR"), 5000);
        HomeStub.runUntil(() -> text(main, R.id.powerLastMonthValue).equals("275.40 EUR"), 5000);
        // a tap on the weather types the new temperature
        tap(main.findViewById(R.id.weather_container));
        HomeStub.runUntil(() -> text(main, R.id.weatherTemperature).startsWith("23"), 5000);
        // the home's energy chart: the rooms with metered devices, at the chart's width
        WebView chart = main.findViewById(R.id.webviewEnergyHome);
        assertTrue(shadowOf(chart).getLastLoadedUrl().contains("/ipad/energy/main.html?id=10,11&type=week&width=427"));
    }

    @Test
    public void roomsPageFiltersTheDevicesAndTheDashboard() {
        mainPage().findViewById(R.id.buttonHome).performClick();
        RoomsFragment page = page(RoomsFragment.class);
        View v = page.getView();
        ListView devices = home.activity.floatingDialogs.getDevicesListView();
        assertTrue(rows(devices, R.id.controlTitle).contains("Ceiling light"));
        assertEquals("1 / 4", text(v, R.id.lightsText));

        // the living room switched off in the filter: its devices leave the list and the counters
        slideOffRoom(home.activity.floatingDialogs.getRoomsListView(), "Living room");
        HomeStub.runUntil(() -> !rows(devices, R.id.controlTitle).contains("Ceiling light"), 5000);
        assertTrue(rows(devices, R.id.controlTitle).contains("Kitchen light"));
        HomeStub.runUntil(() -> text(v, R.id.lightsText).equals("1 / 1"), 5000);

        // a light switched on at the HC is counted
        home.stub.home().setProperty(25, "value", "false");
        HomeStub.runUntil(() -> text(v, R.id.lightsText).equals("0 / 1"), 8000);
    }

    @Test
    public void homeInfoCountsDevicesAndShowsTheCost() {
        tap(mainPage().findViewById(R.id.arrowLeft));
        HomeInfoFragment page = page(HomeInfoFragment.class);
        View v = page.getView();
        assertEquals("1 / 4", text(v, R.id.lightsText));
        assertEquals("0.18 EUR", text(v, R.id.powerLastDayValue));
        home.stub.home().setProperty(20, "value", "true");
        HomeStub.runUntil(() -> text(v, R.id.lightsText).equals("2 / 4"), 8000);
        WebView chart = v.findViewById(R.id.chartPowerMeter);
        // the power chart of the whole home: every room, the unassigned one (0) too
        assertTrue(shadowOf(chart).getLastLoadedUrl().contains("/ipad/energy/home.html?id=0,10,11,12,13,14&"));
        // the home's cameras listed; the one tapped shows in the preview, whose tap opens it full screen
        ViewGroup cameras = (ViewGroup) ((ViewGroup) v.findViewById(R.id.camerasListContainer)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cameras.getChildCount(); i++) titles.add(text(cameras.getChildAt(i), R.id.cameraTitle));
        assertEquals(java.util.Arrays.asList("Intercom", "Garden camera", "Entrance camera"), titles);
        cameras.getChildAt(1).performClick();
        View preview = v.findViewById(R.id.mediumCameraImageContainer);
        assertEquals("Garden camera", text(preview, R.id.cameraTitle));
        tap(preview);
        HomeStub.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof FullscreenCameraDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 3000);
    }

    @Test
    public void homeInfoShowsTheEnergyTotalAgainWhenTheNetworkIsBack() {
        // the tablet off its network for a while; the power box's total comes back with it
        tap(mainPage().findViewById(R.id.arrowLeft));
        View bubble = page(HomeInfoFragment.class).getView().findViewById(R.id.buttonHomeEnergyBubbleShort);
        com.ralmefen.tablet.hc_wizard.WizardRun.wifi(false);
        home.stub.home().setProperty(20, "value", "true");
        HomeStub.runUntil(() -> bubble.getVisibility() == View.GONE, 8000);
        com.ralmefen.tablet.hc_wizard.WizardRun.wifi(true);
        home.stub.home().setProperty(20, "value", "false");
        HomeStub.runUntil(() -> bubble.getVisibility() == View.VISIBLE, 8000);
    }

    @Test
    public void energyToggleChoosesTheRoomsTheChartSums() {
        mainPage().findViewById(R.id.buttonEnergy).performClick();
        EnergyFragment page = page(EnergyFragment.class);
        WebView chart = page.getView().findViewById(R.id.webviewEnergyOnEnergy);
        HomeStub.runUntil(() -> shadowOf(chart).getLastLoadedUrl() != null
                && shadowOf(chart).getLastLoadedUrl().contains("names=10,11"), 5000);
        slideOffRoom(page.getView().findViewById(R.id.energyRoomsList), "Living room");
        HomeStub.runUntil(() -> shadowOf(chart).getLastLoadedUrl().contains("names=11&"), 5000);
    }

    @Test
    public void camerasPageShowsTheImageAndOpensFullscreen() {
        // the camera's snapshot, fetched from the stand-in, in the big view
        mainPage().findViewById(R.id.buttonCamera).performClick();
        CamerasFragment page = page(CamerasFragment.class);
        View v = page.getView();
        View garden = null;
        for (View cell : v.findViewById(R.id.camerasMainListContainer).getTouchables()) {
            View title = cell.findViewById(R.id.cameraTitle);
            if (title != null && "Garden camera".contentEquals(((TextView) title).getText())) garden = cell;
        }
        garden.performClick();
        View big = v.findViewById(R.id.cameraBigItem);
        HomeStub.runUntil(() -> "Garden camera".equals(text(big, R.id.cameraTitle)), 5000);
        assertEquals("Hall", text(big, R.id.cameraRoomName));
        android.widget.ImageView image = big.findViewById(R.id.cameraImage);
        com.ralmefen.backend.model.Camera camera = (com.ralmefen.backend.model.Camera) HomeCenterState.getInstance().getPluginsById().get(70);
        HomeStub.runUntil(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && home.activity.imageLoader.isCached(camera, 2000)
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() == home.activity.imageLoader.getCachedBitmap(camera, 2000), 8000);
        big.performClick();
        HomeStub.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof FullscreenCameraDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 3000);
    }

    @Test
    public void screenshotButtonAsksTheHcToSendThePicture() {
        // a plain camera picked on the cameras page; its screenshot button reaches the HC
        mainPage().findViewById(R.id.buttonCamera).performClick();
        CamerasFragment page = page(CamerasFragment.class);
        View v = page.getView();
        View entrance = null;
        for (View cell : v.findViewById(R.id.camerasMainListContainer).getTouchables()) {
            View title = cell.findViewById(R.id.cameraTitle);
            if (title != null && "Entrance camera".contentEquals(((TextView) title).getText())) entrance = cell;
        }
        entrance.performClick();
        View big = v.findViewById(R.id.cameraBigItem);
        HomeStub.runUntil(() -> "Entrance camera".equals(text(big, R.id.cameraTitle)), 5000);
        big.findViewById(R.id.makeScreenButton).performClick();
        HomeStub.runUntil(() -> "sendPhoto".equals(home.stub.home().lastAction(71)), 5000);
    }

    @Test
    public void notificationsPageListsCurrentAndClearsHistory() {
        // a popup posted at the HC is listed; the HC's history ("Update available") is cleared
        home.stub.home().postPopup("Warning", "Window open", "The bedroom window is open");
        HomeStub.run(3000);
        mainPage().findViewById(R.id.buttonHcNotification).performClick();
        HcNotificationsFragment page = page(HcNotificationsFragment.class);
        View v = page.getView();
        ListView list = v.findViewById(R.id.notificationsList);
        HomeStub.runUntil(() -> list.getAdapter() != null && rows(list, R.id.homeNotificationRowTitle).contains("Window open"), 5000);

        v.findViewById(R.id.historyPopups).performClick();
        HomeStub.runUntil(() -> rows(list, R.id.homeNotificationRowTitle).contains("Update available")
                && v.findViewById(R.id.clearHistory).getVisibility() == View.VISIBLE, 5000);
        v.findViewById(R.id.clearHistory).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        HomeStub.runUntil(() -> home.stub.home().popups(true).size() == 0, 5000);
        HomeStub.runUntil(() -> !rows(list, R.id.homeNotificationRowTitle).contains("Update available"), 5000);
    }

    @Test
    public void eventsPageShowsThePickedRangeAndPrependsNewer() {
        tap(mainPage().findViewById(R.id.arrowRight));
        EventsFragment page = page(EventsFragment.class);
        EventsList list = page.getView().findViewById(R.id.eventsList);
        HomeStub.runUntil(() -> !page.loading && list.getAdapter() != null && list.getAdapter().events.size() > 3, 5000);

        // a light switched at the HC comes in on top
        int top = list.getAdapter().events.get(0).priority;
        home.stub.home().setProperty(20, "value", "true");
        HomeStub.runUntil(() -> list.getAdapter().events.get(0).priority > top
                && list.getAdapter().events.get(0).deviceId == 20, 8000);

        // "to" picked as 50 minutes ago: the events of the last 50 minutes leave the list
        java.util.Calendar to = java.util.Calendar.getInstance();
        to.add(java.util.Calendar.MINUTE, -50);
        page.getView().findViewById(R.id.eventsToContainer).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker time = picker.findViewById(R.id.eventsTimePicker);
        android.widget.DatePicker date = picker.findViewById(R.id.eventsDatePicker);
        date.updateDate(to.get(java.util.Calendar.YEAR), to.get(java.util.Calendar.MONTH), to.get(java.util.Calendar.DAY_OF_MONTH));
        time.setCurrentHour(to.get(java.util.Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(to.get(java.util.Calendar.MINUTE));
        picker.findViewById(R.id.eventsPickerSet).performClick();
        long limit = to.getTimeInMillis() / 1000 + 60;
        HomeStub.runUntil(() -> !page.loading && list.getAdapter() != null && !list.getAdapter().events.isEmpty()
                && list.getAdapter().events.get(0).timestamp <= limit, 5000);
        for (BaseEvent event : list.getAdapter().events) {
            assertTrue(event.timestamp <= limit);
        }
    }
}
