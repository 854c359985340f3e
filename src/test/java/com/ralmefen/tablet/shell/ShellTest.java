/*
 * Checks MainActivity's shell against the HomeStub rule: the top bar's counters, navigation
 * buttons and alarm colours, the polling that carries changes from the home into the views, the
 * title's arming countdown, the screen settings and the main page's energy totals. Tests change
 * the home through home.stub.home(), then poll the UI with HomeStub.runUntil until it matches.
 * Expected values come from the home's own data (visible scenes, light ids, room energy sums)
 * rather than fixed numbers. Touch helpers build raw MotionEvent sequences, so each button's own
 * gesture handling decides between tap and swipe. After each test, updates are paused on both the
 * current MainActivity and the rule's activity, which differ once a test recreates it.
 */
package com.ralmefen.tablet.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.ApkExpansionDownloadDialog;
import com.ralmefen.tablet.home.EnergyFragment;
import com.ralmefen.tablet.home.MainFragment;
import com.ralmefen.tablet.home.RoomsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shell of the running app (top bar, alarm state, polling, screen, energy totals) against the
 * HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShellTest {
    @Rule
    public final HomeStub home = new HomeStub();

    @After
    public void leave() {
        // the activity leaves the front, so it hears no more of the stand-in in later tests
        MainActivity.getInstance().pauseUpdates();
        // After recreate, getInstance points at a new activity, so both it and the rule's original
        // are paused.
        home.activity.pauseUpdates();
    }

    /**
     * A down at fromX, four moves in equal steps 10 apart in event time and an up at toX at +50,
     * all at the view's vertical middle; from 2 to 198 the moves land at 51, 100, 149 and 198.
     */
    private static void touch(View v, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0);
        v.dispatchTouchEvent(down);
        for (int i = 1; i <= 4; i++) {
            MotionEvent move = MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0);
            v.dispatchTouchEvent(move);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void tap(View v) {
        // Start and end at the same x, so every move stays in place: a tap delivered as a full
        // gesture.
        touch(v, v.getWidth() / 2f, v.getWidth() / 2f);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The page counts only once a fragment of that class is current and resumed; HomeStub.run(500)
     * follows before its views are used.
     */
    private <T> void waitForPage(Class<T> type) {
        HomeStub.runUntil(() -> type.isInstance(home.activity.getCurrentFragment())
                && home.activity.getCurrentFragment().isResumed(), 5000);
        HomeStub.run(500);
    }

    private static List<Integer> lightIds() {
        // the lights of the whole home, as the app sorts the devices
        List<Integer> ids = new ArrayList<>();
        // The section stored under Integer.MAX_VALUE stands for the whole home; the ids come from
        // the app's own state, so the test checks exactly the lights the app lists.
        Section home = (Section) HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE);
        for (Device device : HomeCenterState.getInstance().getApiClient().filterByType(home, 1)) {
            ids.add(device.getDeviceId());
        }
        return ids;
    }

    private boolean isOn(int id) {
        String value = home.stub.home().property(id, "value");
        // Any value other than "false" and "0" counts as on, so "true" or a level such as "50"
        // both pass.
        return !"false".equals(value) && !"0".equals(value);
    }

    @Test
    public void savedHcLoadsTheHomeAndShowsTheMainPage() {
        assertTrue(home.activity.getCurrentFragment() instanceof MainFragment);
        assertEquals(View.GONE, home.activity.findViewById(R.id.secondFragmentsContainerRoot).getVisibility());
        for (JsonElement room : home.stub.home().rooms()) {
            assertTrue(HomeCenterState.getInstance().getGroupsById().get(((JsonObject) room).get("id").getAsInt()) != null);
        }
        // The scenes button counts only visible scenes, so the expected number skips the hidden
        // ones.
        int visibleScenes = 0;
        for (JsonElement scene : home.stub.home().scenes()) {
            if (((JsonObject) scene).get("visible").getAsBoolean()) visibleScenes++;
        }
        View top = home.activity.findViewById(R.id.topBarScenesButton);
        assertEquals(String.valueOf(visibleScenes), text(top, R.id.topBarButtonTextView));
    }

    @Test
    public void pollingBringsAChangeAtTheHcIntoTheTopBar() {
        View lights = home.activity.findViewById(R.id.topBarLightsButton);
        // One light is lit at start; turning device 20 on at the home must raise the count to 2
        // through polling alone, within 8000.
        assertEquals("1", text(lights, R.id.topBarButtonTextView));
        home.stub.home().setProperty(20, "value", "true");
        HomeStub.runUntil(() -> "2".equals(text(lights, R.id.topBarButtonTextView)), 8000);
    }

    @Test
    public void topBarHomeAndBackWalkTheBackStack() {
        MainActivity activity = home.activity;
        // buttonHome on the main page opens the rooms page, the first step on the back stack.
        tap(activity.getMainFragmentOrNull().getView().findViewById(R.id.buttonHome));
        waitForPage(RoomsFragment.class);
        // the main menu of the top navigation: Energy
        activity.findViewById(R.id.topBarMainMenuBlueButton).performClick();
        HomeStub.run(1000);
        ListView menu = activity.findViewById(R.id.topMainMenuListView);
        // The menu's third row (index 2) is built straight from the adapter and clicked.
        menu.getAdapter().getView(2, null, menu).performClick();
        waitForPage(EnergyFragment.class);

        // Back walks Energy to Rooms to Main, one page per tap.
        tap(activity.findViewById(R.id.topBarBackButton));
        waitForPage(RoomsFragment.class);
        tap(activity.findViewById(R.id.topBarBackButton));
        waitForPage(MainFragment.class);

        tap(activity.getMainFragmentOrNull().getView().findViewById(R.id.buttonHome));
        waitForPage(RoomsFragment.class);
        tap(activity.findViewById(R.id.topBarHomeButton));
        waitForPage(MainFragment.class);
        // home dropped the stack: back has nothing more to walk
        tap(activity.findViewById(R.id.topBarBackButton));
        // After time for the back tap to act, the page must still be the main one.
        HomeStub.run(1000);
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void homeWorksAgainAfterBothButtonsWereLetGoBesideHome() {
        // home and back held together, the home finger lifted beside its button
        MainActivity activity = home.activity;
        // the start's offer of the expansion files closed first
        home.dialog(ApkExpansionDownloadDialog.class);
        // The dialog is closed through dialogsManager, and the wait lets the close finish before
        // the home button is touched.
        activity.dialogsManager.closeTopDialog();
        HomeStub.runUntil(() -> activity.dialogsManager.getTopDialog() == null, 3000);
        tap(activity.getMainFragmentOrNull().getView().findViewById(R.id.buttonHome));
        waitForPage(RoomsFragment.class);
        View homeButton = activity.findViewById(R.id.topBarHomeButton);
        View back = activity.findViewById(R.id.topBarBackButton);
        long now = SystemClock.uptimeMillis();
        float y = homeButton.getHeight() / 2f;
        // Home goes down, then back 10 later; home's up at width + 50 lies outside the button,
        // then back lifts inside its own.
        homeButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_DOWN, 1, y, 0));
        homeButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, homeButton.getWidth() + 50, y, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 1, y, 0));
        HomeStub.run(500);
        // After that tangle, a plain tap on home must still reach the main page.
        tap(homeButton);
        waitForPage(MainFragment.class);
    }

    @Test
    public void swipeOnTheLightsButtonTurnsEveryLightOn() {
        View lights = home.activity.findViewById(R.id.topBarLightsButton);
        // A swipe from x 2 to width − 2 across the lights button, not a tap.
        touch(lights, 2, lights.getWidth() - 2);
        List<Integer> ids = lightIds();
        // More than one light, so the wait below checks a switch of the whole group, not a single
        // device.
        assertTrue(ids.size() > 1);
        HomeStub.runUntil(() -> {
            for (int id : ids) if (!isOn(id)) return false;
            return true;
        }, 8000);
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast must carry the lights-on string in its toastTextView.
        assertEquals(home.activity.getString(R.string.lights_turned_on_toast), text(toast.getView(), R.id.toastTextView));
        // The counter then shows every light lit.
        HomeStub.runUntil(() -> String.valueOf(ids.size()).equals(text(lights, R.id.topBarButtonTextView)), 8000);
    }

    @Test
    public void breachedZoneTurnsTheTopBarRed() {
        // the alarm goes off: the alert plays its siren, the top bar blinks
        HomeStub.alarmCanGoOff();
        View red = home.activity.findViewById(R.id.topBarMainMenuRedButton);
        View blue = home.activity.findViewById(R.id.topBarMainMenuBlueButton);
        // Blue starts fully opaque; after arm(1, true) and breach(1, 34) at the home, blue must
        // fade out and red in, each within 0.01 of its end.
        assertEquals(1f, blue.getAlpha(), 0.01);
        home.stub.home().arm(1, true);
        home.stub.home().breach(1, 34);
        HomeStub.runUntil(() -> red.getAlpha() > 0.99f && blue.getAlpha() < 0.01f, 8000);
        assertEquals(View.VISIBLE, red.getVisibility());
    }

    @Test
    public void armingDelayCountsDownInTheTitle() {
        // the first floor arms 150 s after it is asked to; the title counts the time down
        HomeStub.alarmCanGoOff();
        home.stub.home().arm(2, false);
        TextView title = home.activity.findViewById(R.id.mainActivityTitleTextView);
        String toArm = " " + home.activity.getString(R.string.to_arm);
        // The pattern takes 2:20 to 2:39 followed by the to-arm text; a count from 150 s reads
        // 2:30 first, so a few seconds either way still match.
        HomeStub.runUntil(() -> title.getText().toString().matches("2:[23][0-9]" + toArm), 8000);
        String first = title.getText().toString();
        // Within one minute a later reading sorts lower as a string ("2:29" before "2:30"), so a
        // negative compareTo shows the count went down.
        HomeStub.runUntil(() -> title.getText().toString().compareTo(first) < 0, 5000);
        assertTrue(title.getText().toString().endsWith(toArm));
    }

    /**
     * Settings, manage screen: keep the screen on, and dim it, with the app allowed to change the
     * screen settings or not.
     */
    private void keepTheScreenOnAndDimIt(int writeSettings) {
        AppOpsManager appOps = home.activity.getSystemService(AppOpsManager.class);
        // The write-settings app op is set for this app's uid and package to the given mode, so
        // the screen settings meet the permission granted or refused.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.activity.getPackageName(), writeSettings);
        tap(home.activity.getMainFragmentOrNull().getView().findViewById(R.id.buttonSettings));
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() != null, 3000);
        HomeStub.run(1000);
        // The top dialog of dialogsManager is used as a View, searched below by id.
        View dialog = (View) home.activity.dialogsManager.getTopDialog();
        dialog.findViewById(R.id.manageScreenButton).performClick();
        HomeStub.runUntil(() -> dialog.findViewById(R.id.settingsKeepScreenOn) != null, 3000);
        // the app keeps these settings for the process, so an earlier test may have set them
        for (int id : new int[]{R.id.settingsKeepScreenOn, R.id.settingsDimmScreen}) {
            CompoundButton box = dialog.findViewById(id);
            // A checked box is unchecked first, then clicked on, so each box is freshly turned on
            // whatever an earlier test left.
            if (box.isChecked()) box.performClick();
            box.performClick();
        }
    }

    @Test
    public void manageScreenKeepsTheScreenOnAndDimsIt() {
        keepTheScreenOnAndDimIt(AppOpsManager.MODE_ALLOWED);
        WindowManager.LayoutParams window = home.activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Dimmed means a window brightness strictly between 0 and 0.5; the flags word must also
        // hold FLAG_KEEP_SCREEN_ON.
        assertTrue(window.screenBrightness > 0 && window.screenBrightness < 0.5f);

        // the activity made anew keeps the screen on and dimmed as set
        home.activity.recreate();
        // The new instance comes from getInstance; its window must carry the same flag and the
        // same brightness within 0.001.
        HomeStub.run(1000);
        WindowManager.LayoutParams next = MainActivity.getInstance().getWindow().getAttributes();
        assertTrue(MainActivity.getInstance() != home.activity);
        assertTrue((next.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(window.screenBrightness, next.screenBrightness, 0.001);
    }

    @Test
    public void dimmingWithoutThePermissionOffersTheSystemPage() {
        // the app may not change the screen settings: dimming asks to go to the system
        // page that allows it, which opens
        keepTheScreenOnAndDimIt(AppOpsManager.MODE_IGNORED);
        HomeStub.run(500);
        // A negative screenBrightness leaves the window at its default, so nothing was dimmed
        // without the permission.
        assertTrue(home.activity.getWindow().getAttributes().screenBrightness < 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The asking dialog's button is found by its text; its click must start an intent for
        // ACTION_MANAGE_WRITE_SETTINGS.
        View goToSettings = find(ask.getWindow().getDecorView(), home.activity.getString(R.string.go_to_settings));
        goToSettings.performClick();
        Intent next = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
    }

    /** The view that shows this text. */
    private static View find(View v, String text) {
        // Unlike ToplistTest's withText, visibility is not checked, so a hidden view matches too;
        // depth-first, first match wins, null if none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void mainPageShowsTheEnergyTotalsOfTheHcAndRenewsThem() {
        View main = home.activity.getMainFragmentOrNull().getView();
        // The last-month and last-hour fields must equal the sums of costM and costH over the
        // home's rooms.
        HomeStub.runUntil(() -> text(main, R.id.powerLastMonthValue).equals(total("costM")), 5000);
        assertEquals(total("costH"), text(main, R.id.powerLastHourValue));

        // the kettle boils: the totals asked again after a quarter of an hour show it
        home.stub.home().setProperty(24, "power", "2000.0");
        HomeStub.run(500);
        // Idling the main looper 15 minutes ahead runs what is scheduled in that time; the wait
        // then needs the month field to equal the new sum.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15));
        HomeStub.runUntil(() -> text(main, R.id.powerLastMonthValue).equals(total("costM")), 5000);
    }

    /** The sum over the rooms of the stand-in, as the main page shows it. */
    private String total(String field) {
        // Summed as float, passed through Float.toString into BigDecimal and rounded half-up to
        // two places: rooms at 1.234 and 2.5 give "3.734", shown as "3.73" followed by the
        // currency.
        float sum = 0;
        for (JsonElement room : home.stub.home().energy("rooms", Collections.<Integer>emptyList())) {
            sum += ((JsonObject) room).get(field).getAsFloat();
        }
        return new BigDecimal(Float.toString(sum)).setScale(2, BigDecimal.ROUND_HALF_UP) + " "
                + HomeCenterState.getInstance().getLocationState().getCurrency();
    }
}
