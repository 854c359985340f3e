/*
 * Drives the app's device rows and dialogs with synthetic touch events and clicks, then polls the
 * stub's home model until the property that the control should change holds the expected value.
 * Each test finds its device's row through row(), which opens the page, scrolls the device list
 * one position at a time and matches each row's BaseControl tag by item id. The helpers slide,
 * slideSwitch and turnWheel turn a target position into DOWN, MOVE and UP event sequences, and
 * find walks a view tree depth-first. The alarm tests first change the settings or stub
 * properties, so that arming goes through the PIN, fingerprint or arm-condition dialog.
 */
package com.ralmefen.backend.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralmefen.tablet.dialogs.AlarmPinDialog;
import com.ralmefen.tablet.dialogs.FingerprintDialog;
import com.ralmefen.tablet.customViews.SelectionDialog;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.customViews.ArmDialog;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The device controls of a room page, as the app builds them, against the HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeviceControlsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own HomeStub,
     * with its own activity and stub.
     */
    @Rule
    public final HomeStub home = new HomeStub();

    /** Opens the rooms page (all rooms' devices) and returns the row of the device's control, scrolled into view. */
    private View row(int deviceId) {
        // the main menu's Rooms button calls this one
        home.activity.showAlarmPage();
        // The one-element array lets the lambda store the list it finds, because a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        // findList runs again on each poll, so a list that appears after showAlarmPage is still
        // found; the wait also needs at least one laid-out row.
        HomeStub.runUntil(() -> (list[0] = findList(home.activity.getWindow().getDecorView())) != null
                && list[0].getChildCount() > 0, 5000);
        View[] found = new View[1];
        // The loop stops at the first match or after the last adapter position. Only rows that are
        // laid out can be read, so each position is scrolled to in turn.
        for (int pos = 0; pos < list[0].getAdapter().getCount() && found[0] == null; pos++) {
            list[0].setSelection(pos);
            // Gives the selection 100 ms to lay out the rows around that position before the
            // children are read.
            HomeStub.run(100);
            for (int i = 0; i < list[0].getChildCount(); i++) {
                Object tag = list[0].getChildAt(i).getTag();
                // Rows with no tag, or with a tag that is not a BaseControl, are skipped. If
                // several visible rows match, the last one read wins.
                if (tag instanceof BaseControl && controls((BaseControl) tag, deviceId)) found[0] = list[0].getChildAt(i);
            }
        }
        // A missing row fails here with the device id, instead of returning null to the caller.
        assertNotNull("no control for device " + deviceId, found[0]);
        return found[0];
    }

    /**
     * Returns true only when the control's item id equals deviceId. A control whose getItemId
     * throws a RuntimeException counts as no match, so the search goes on past it.
     */
    private static boolean controls(BaseControl control, int deviceId) {
        try {
            return control.getItemId() == deviceId;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Returns the first shown ListView in child order whose adapter's class name contains
     * DeviceListController, or null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView && v.getVisibility() == View.VISIBLE && v.isShown()
                && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getClass().getName().contains("DeviceListController")) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Drags a seek bar's thumb to the fraction of its length and lets it go. */
    private static void slide(SeekBar bar, float fraction) {
        // Waits for layout. With a zero width, x would sit at the left padding whatever the
        // fraction.
        HomeStub.runUntil(() -> bar.getWidth() > 0, 3000);
        // Maps the fraction onto the track between the paddings. For example, width 500, paddings
        // of 20 each and fraction 0.6 give 20 + 0.6 × 460 = 296.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events use the same point and time: a press, a move and a release in place at
        // x.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            // Each obtained event goes back to MotionEvent's pool after dispatch.
            event.recycle();
        }
    }

    /** Slides a switch to on (to its right end) or off (to its left end). */
    static void slideSwitch(View slide, boolean on) {
        HomeStub.runUntil(() -> slide.getWidth() > 0, 3000);
        // Draws the switch once into a throwaway bitmap of its own size before the drag is sent.
        slide.draw(new Canvas(Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888)));
        // On drags left to right and off drags right to left. A width of 200 gives 0 to 199 for on
        // and 199 to 0 for off; the -1 keeps the touch inside the view's bounds.
        float from = on ? 0 : slide.getWidth() - 1, to = on ? slide.getWidth() - 1 : 0;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // MOVE and UP share the end point, so the release lands where the drag ended.
        float[] xs = {from, to, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], slide.getHeight() / 2f, 0);
            slide.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Turns a dialog's wheel picker by some items, slowly, and lets it settle. */
    static void turnWheel(View picker, int items) {
        // Takes the first WheelPicker anywhere under the given view.
        WheelPicker wheel = find(picker, v -> v instanceof WheelPicker);
        HomeStub.runUntil(() -> wheel.getHeight() > 0, 3000);
        // The starting position is kept so the settle loop can tell when the wheel has moved.
        int start = wheel.getCurrentItemPosition();
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(down);
        // Twenty moves, 100 ms apart, spread the drag over 2 s. For example, with 2 items and an
        // item height of 40, each step adds 4 px, up to 80 px above the centre.
        for (int i = 1; i <= 20; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f, y - i * items * itemHeight(wheel) / 20f, 0);
            wheel.dispatchTouchEvent(move);
        }
        // The release comes 100 ms after the last move, at the full offset of items × item height.
        MotionEvent up = MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y - items * itemHeight(wheel), 0);
        wheel.dispatchTouchEvent(up);
        // drawing the picker lets the wheel scroll on and settle
        View parent = (View) wheel.getParent();
        // One bitmap, the size of the parent, is reused for every draw pass.
        Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
        // Allows at most 60 passes of a draw plus 20 ms, about 1.2 s, and stops as soon as the
        // position changes.
        for (int i = 0; i < 60 && wheel.getCurrentItemPosition() == start; i++) {
            parent.draw(canvas);
            HomeStub.run(20);
        }
        // Checks only that the position changed, not that it moved by exactly the number of items.
        assertTrue("the wheel did not turn", wheel.getCurrentItemPosition() != start);
    }

    /** The height of one of the wheel's five visible items. */
    private static float itemHeight(WheelPicker wheel) {
        // For example, a height of 300 with top and bottom padding of 25 gives 250 / 5 = 50 px per
        // item.
        return (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5f;
    }

    /**
     * The predicate used by find; it has a single method, so lambdas fit it.
     */
    interface Match {
        boolean is(View v);
    }

    /**
     * The cast is unchecked. If the predicate accepts a view that is not a T, the
     * ClassCastException shows up at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Match match) {
        // The root is tested first, so find can return the view it was given.
        if (match.is(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return (T) found;
            }
        }
        // Returns null when nothing in the subtree matches.
        return null;
    }

    @Test
    public void lightSliderSetsTheLevel() {
        View row = row(21);
        SeekBar slider = row.findViewById(R.id.controlSeekbarLight);
        slide(slider, 0.6f);
        // The progress is read right after the drag; the HC's value property must end up equal to
        // it as a string.
        String level = String.valueOf(slider.getProgress());
        // A progress above 40 shows that the drag moved the bar well past its start.
        assertTrue(slider.getProgress() > 40);
        HomeStub.runUntil(() -> level.equals(home.stub.home().property(21, "value")), 5000);
    }

    @Test
    public void blindOpensClosesAndStops() {
        // The blind's buttons are looked up inside blindLayout rather than in the whole row.
        View row = row(23).findViewById(R.id.blindLayout);
        row.findViewById(R.id.controlButtonOn).performClick();
        // On is checked as a value of at least 99, stop by the last action's name, and off by the
        // value "0".
        HomeStub.runUntil(() -> Integer.parseInt(home.stub.home().property(23, "value")) >= 99, 5000);
        row.findViewById(R.id.controlButtonStop).performClick();
        HomeStub.runUntil(() -> "stop".equals(home.stub.home().lastAction(23)), 5000);
        row.findViewById(R.id.controlButtonOff).performClick();
        HomeStub.runUntil(() -> "0".equals(home.stub.home().property(23, "value")), 5000);
    }

    @Test
    public void rgbwSendsAColourAndStartsAProgram() {
        View row = row(22);
        slide(row.findViewById(R.id.controlRgbSeekbar), 0.5f);
        HomeStub.runUntil(() -> !"0,0,0,0".equals(home.stub.home().property(22, "color")), 5000);
        String[] rgbw = home.stub.home().property(22, "color").split(",");
        // Only the sum of the first three components is checked; the fourth is ignored.
        assertTrue(Integer.parseInt(rgbw[0]) + Integer.parseInt(rgbw[1]) + Integer.parseInt(rgbw[2]) > 0);

        // the colour area opens the device's picker; on its sliders face, red goes to about 80 %
        row.findViewById(R.id.rgbLayout).performClick();
        // The dialog is cast to View so its children can be looked up.
        View dialog = (View) home.dialog(com.ralmefen.tablet.dialogs.RgbDeviceDialog.class);
        // Switches to the sliders face and gives it 1000 ms to appear before redSeek is looked up.
        dialog.findViewById(R.id.rgb1Sliders).performClick();
        HomeStub.run(1000);
        SeekBar red = dialog.findViewById(R.id.redSeek);
        slide(red, 0.8f);
        // Red comes first in the colour string, so the prefix of the progress and a comma checks
        // red alone.
        String sent = red.getProgress() + ",";
        assertTrue(red.getProgress() > 150);
        HomeStub.runUntil(() -> home.stub.home().property(22, "color").startsWith(sent), 5000);
        // a full brightness bar is full brightness
        slide(dialog.findViewById(R.id.rgb2BrightnessSeek), 1f);
        // Brightness is checked through the value property, which should read "99" with the bar at
        // its end.
        HomeStub.runUntil(() -> "99".equals(home.stub.home().property(22, "value")), 5000);

        // the dialog lists the HC's programs; sliding the first one on starts it
        ListView programs = dialog.findViewById(R.id.rgbProgramsList);
        // The program rows are filled in after the dialog opens, so the test waits for the first
        // child.
        HomeStub.runUntil(() -> programs.getChildCount() > 0, 3000);
        slideSwitch(programs.getChildAt(0).findViewById(R.id.programOnOff), true);
        // Sliding the first row's switch on should make program id "1" current on the HC.
        HomeStub.runUntil(() -> "1".equals(home.stub.home().property(22, "currentProgramID")), 5000);
    }

    @Test
    public void thermostatSelectionsSendModeAndSetpoint() {
        View row = row(42).findViewById(R.id.thermostatModeLayout);
        row.findViewById(R.id.thermostatMode).performClick();
        View modes = (View) home.dialog(SelectionDialog.class);
        turnWheel(modes.findViewById(R.id.modesList), 1);
        modes.findViewById(R.id.saveButton).performClick();
        // Passes once the mode is neither "0" nor "2", so turning by one item must land on some
        // other mode.
        HomeStub.runUntil(() -> !"0".equals(home.stub.home().property(42, "mode")) && !"2".equals(home.stub.home().property(42, "mode")), 5000);

        View setpoint = row(43).findViewById(R.id.thermostatSetpointLayout);
        setpoint.findViewById(R.id.thermostatTempValue).performClick();
        // Waits until the modes dialog is no longer on top, so home.dialog returns the setpoint
        // picker rather than the old dialog.
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() != modes, 3000);
        View levels = (View) home.dialog(SelectionDialog.class);
        turnWheel(levels.findViewById(R.id.modesList), 2);
        levels.findViewById(R.id.saveButton).performClick();
        // The check passes once the target level differs from 24.
        HomeStub.runUntil(() -> Float.parseFloat(home.stub.home().property(43, "targetLevel")) != 24f, 5000);
    }

    @Test
    public void barrierOpensAndCloses() {
        View row = row(60);
        row.findViewById(R.id.barrierOpenButton).performClick();
        // The barrier reports its state as the strings "Open" and "Closed".
        HomeStub.runUntil(() -> "Open".equals(home.stub.home().property(60, "state")), 5000);
        row.findViewById(R.id.barrierCloseButton).performClick();
        HomeStub.runUntil(() -> "Closed".equals(home.stub.home().property(60, "state")), 5000);
    }

    @Test
    public void doorLockUnsecuresAndSecures() {
        View row = row(65);
        View slide = row.findViewById(R.id.controlOnOff);
        // Sliding the lock switch off should set secured to "0", and sliding it on should set it
        // to "255".
        slideSwitch(slide, false);
        HomeStub.runUntil(() -> "0".equals(home.stub.home().property(65, "secured")), 5000);
        slideSwitch(slide, true);
        HomeStub.runUntil(() -> "255".equals(home.stub.home().property(65, "secured")), 5000);
    }

    @Test
    public void alarmArmsAndDisarms() {
        View row = row(81).findViewById(R.id.sensorAlarmLayout);
        View slide = row.findViewById(R.id.controlOnOff);
        slideSwitch(slide, true);
        // The HC holds armed as the strings "true" and "false".
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(81, "armed")), 5000);
        slideSwitch(slide, false);
        HomeStub.runUntil(() -> "false".equals(home.stub.home().property(81, "armed")), 5000);
    }

    @Test
    public void theHcAsksThePinBeforeTheAlarmArmsOrDisarms() {
        // with the HC asking for the PIN, the alarm arms and disarms only after the PIN
        // dialog got one the HC accepts
        HomeCenterState.getInstance().getSettings().setUseOptionalPin(true);
        View slide = row(81).findViewById(R.id.sensorAlarmLayout).findViewById(R.id.controlOnOff);
        slideSwitch(slide, true);
        View pin = (View) home.dialog(AlarmPinDialog.class);
        // A wrong PIN must write a message into dialogAlarmInfo and leave the alarm disarmed. The
        // same dialog then takes the second try.
        enterPin(pin, "9999");
        HomeStub.runUntil(() -> ((TextView) pin.findViewById(R.id.dialogAlarmInfo)).getText().length() > 0, 5000);
        assertEquals("false", home.stub.home().property(81, "armed"));
        enterPin(pin, "1234");
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(81, "armed")), 5000);
        slideSwitch(slide, false);
        // Disarming opens a new PIN dialog, so it is looked up again.
        enterPin((View) home.dialog(AlarmPinDialog.class), "1234");
        HomeStub.runUntil(() -> "false".equals(home.stub.home().property(81, "armed")), 5000);
    }

    @Test
    public void anAcceptedFingerArmsWithTheKeptPin() {
        // with fingerprint on (its PIN kept), a finger the reader accepts arms the alarm
        HomeCenterState.getInstance().getSettings().setUseOptionalPin(true);
        // The PIN is set on the active system; the reader reports hardware and one enrolled
        // finger, and the package manager reports the fingerprint feature.
        HcSystemManager.getActiveHcSystem().setPin("1234");
        ShadowFingerprintManager reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        slideSwitch(row(81).findViewById(R.id.sensorAlarmLayout).findViewById(R.id.controlOnOff), true);
        // The test waits for the fingerprint dialog before the reader succeeds, so the success
        // reaches the dialog's authentication.
        home.dialog(FingerprintDialog.class);
        reader.authenticationSucceeds();
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(81, "armed")), 5000);
    }

    @Test
    public void armConditionsLeadToTheArmDialogAndArmAnywayGoesThrough() {
        // an open door of the zone keeps it from arming; the dialog names the zone and lists
        // the door, arm anyway arms
        home.stub.home().setProperty(34, "value", "true");
        View slide = row(81).findViewById(R.id.sensorAlarmLayout).findViewById(R.id.controlOnOff);
        slideSwitch(slide, true);
        View dialog = (View) home.dialog(ArmDialog.class);
        assertEquals("Ground floor alarm", ((TextView) dialog.findViewById(R.id.dialogAlarmName)).getText().toString());
        // The arm request is held back until the dialog's button is pressed.
        assertEquals("false", home.stub.home().property(81, "armed"));
        // The skip-and-arm button arms the alarm despite the open door.
        dialog.findViewById(R.id.dialogAlarmSkipAndArmButton).performClick();
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(81, "armed")), 5000);
    }

    @Test
    public void armTriedAgainWithTheHcGoneShowsTheConditionsAgain() {
        // the retry of a zone with an open door fails on the network; the list comes back
        home.stub.home().setProperty(34, "value", "true");
        slideSwitch(row(81).findViewById(R.id.sensorAlarmLayout).findViewById(R.id.controlOnOff), true);
        View dialog = (View) home.dialog(ArmDialog.class);
        // Gives the dialog 500 ms before the stub stops, so only the retry meets a stopped HC.
        HomeStub.run(500);
        home.stub.stop();
        dialog.findViewById(R.id.dialogAlarmTryAgainButton).performClick();
        // The 10 s limit leaves time for the failed request; success means the list is visible
        // again and the progress bar is gone.
        HomeStub.runUntil(() -> dialog.findViewById(R.id.dialogAlarmList).getVisibility() == View.VISIBLE
                && dialog.findViewById(R.id.dialogAlarmProgressBar).getVisibility() == View.GONE, 10000);
    }

    /** The Run button of the scene's row in the top bar's scenes column. */
    private View runButton(String scene) {
        // Finds the shown TextView whose text equals the scene name. The loop below then climbs
        // its parents until one holds a shown Button, and the first such Button is returned.
        View[] title = new View[1];
        HomeStub.runUntil(() -> (title[0] = find(home.activity.findViewById(R.id.topSceneListView), v -> v instanceof TextView
                && v.isShown() && scene.contentEquals(((TextView) v).getText()))) != null, 5000);
        View v = title[0];
        while (find(v, b -> b instanceof Button && b.isShown()) == null) v = (View) v.getParent();
        return find(v, b -> b instanceof Button && b.isShown());
    }

    private static void enterPin(View dialog, String pin) {
        int[] digits = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        // Each character indexes digits by its numeric value, so the PIN must be digits only;
        // "1234" clicks num1 to num4 and then enter.
        for (char c : pin.toCharArray()) dialog.findViewById(digits[c - '0']).performClick();
        dialog.findViewById(R.id.enter).performClick();
    }

    @Test
    public void sceneStartsAndAProtectedOneAsksThePin() {
        // The scenes column is opened first so its rows exist for runButton.
        home.activity.findViewById(R.id.topBarScenesButton).performClick();
        runButton("Good morning").performClick();
        // Scene 100 runs without a PIN, and the stub marks a run with lastRunAt.
        HomeStub.runUntil(() -> home.stub.home().scene(100).has("lastRunAt"), 5000);

        runButton("Leave home").performClick();
        View pin = (View) home.dialog(AlarmPinDialog.class);
        enterPin(pin, "9999");
        HomeStub.runUntil(() -> ((TextView) pin.findViewById(R.id.dialogAlarmInfo)).getText().length() > 0, 5000);
        // After a wrong PIN the dialog stays shown and scene 101 has not run.
        assertTrue(pin.isShown());
        assertTrue(!home.stub.home().scene(101).has("lastRunAt"));
        enterPin(pin, "1234");
        HomeStub.runUntil(() -> home.stub.home().scene(101).has("lastRunAt"), 5000);
    }
}
