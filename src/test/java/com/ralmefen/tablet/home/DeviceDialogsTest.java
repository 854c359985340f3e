/*
 * Drives each device dialog of the activity's dialogsManager through the HomeStub rule and checks
 * what reaches the home held by home.stub. A test opens a dialog for a device looked up by id,
 * fetches it with home.dialog, then clicks or dispatches touch events on its views. It then polls
 * with HomeStub.runUntil until the device's property, read back as a string, shows the action.
 * Touch coordinates are only computed after runUntil has seen the view laid out with a non-zero
 * width.
 */
package com.ralmefen.tablet.home;

import com.ralmefen.tablet.HomeStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.circularslider.RalmefenCircularSlider;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.ApkExpansionDownloadDialog;
import com.ralmefen.tablet.dialogs.PluginDeviceDialog;
import com.ralmefen.tablet.dialogs.SmokeSensorPopup;
import com.ralmefen.tablet.dialogs.ThermostatDialog;
import com.ralmefen.tablet.dialogs.VideogateDialog;
import com.ralmefen.tablet.dialogs.VirtualDeviceDialog;
import com.ralmefen.tablet.dialogs.WallPlugDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The device dialogs of the dialog stack against the HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeviceDialogsTest {
    @Rule
    public final HomeStub home = new HomeStub();

    /**
     * Looks the device up in the app's shared HomeCenterState, so the id must exist in the home
     * that the rule loaded.
     */
    private static Device device(int id) {
        return HomeCenterState.getInstance().getPluginsById().get(id);
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void wallPlugSwitchesAndShowsConsumption() {
        home.activity.dialogsManager.showWallPlug(device(24));
        WallPlugDialog dialog = home.dialog(WallPlugDialog.class);
        double watts = Double.parseDouble(home.stub.home().property(24, "power"));
        // The expected label is the current power times 720 hours, converted to kWh and rounded to
        // whole Wh. For example, 10.0 W gives 7200 / 1000 = 7.2 kWh. It goes through the app's own
        // decimal format so the strings match exactly.
        String month = ControllerInfo.getOptionalDecimalFormat().format(Math.round(watts * 720) / 1000.0) + " kWh";
        // Polls until the dialog shows the label or 5000 ms pass, since the value arrives
        // asynchronously.
        HomeStub.runUntil(() -> text(dialog, R.id.monthlyConsumptionText).equals(month), 5000);

        // A click on the icon switches the plug; the test expects device 24's value to read "true"
        // afterwards.
        dialog.findViewById(R.id.iconView).performClick();
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(24, "value")), 5000);
    }

    @Test
    public void newSmokeSensorOpensItsDialogThatSetsSensitivity() {
        // a device just added opens the dialog of its kind
        home.activity.dialogsManager.showNewDevice(device(37));
        SmokeSensorPopup dialog = home.dialog(SmokeSensorPopup.class);
        // Sensitivity mode 1 keeps the popup's extra panel hidden, while mode 3 below shows it.
        // Only the confirm click sends the choice.
        dialog.findViewById(R.id.mode1).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.device_popup_dialog).getVisibility());

        dialog.findViewById(R.id.mode3).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.device_popup_dialog).getVisibility());
        dialog.findViewById(R.id.confirmButton).performClick();
        HomeStub.runUntil(() -> "3".equals(home.stub.home().property(37, "smokeSensitivityMode")), 5000);
    }

    @Test
    public void virtualDevicePressesButtonAndMovesSlider() {
        home.activity.dialogsManager.showVirtualDevice((ControlPanelDevice) device(50));
        VirtualDeviceDialog dialog = home.dialog(VirtualDeviceDialog.class);
        View buttons = dialog.findViewById(R.id.virtualRowsContainer);
        Button allOn = null;
        // The button is found by its label among the row container's touchables; if no label
        // matches, allOn stays null and the click throws.
        for (View v : buttons.getTouchables()) {
            if (v instanceof Button && "All lights on".equals(((Button) v).getText().toString())) allOn = (Button) v;
        }
        allOn.performClick();
        // The scene button acts on another device, 25, not on the virtual device itself.
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(25, "value")), 5000);

        // drag the slider's thumb to about 40 % and let it go: the value goes out on release
        SeekBar slider = dialog.findViewById(R.id.virtualDeviceSeekBar);
        HomeStub.runUntil(() -> slider.getWidth() > 0, 3000);
        // Places x at 40 % of the track between the paddings. For example, width 500 with 20 px
        // padding on each side gives 20 + 0.4 * 460 = 204.
        float x = slider.getPaddingLeft() + 0.4f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up all land on the same point, so the thumb jumps there and is released.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        String level = String.valueOf(slider.getProgress());
        // The threshold is below 40, which leaves room for the thumb's own offset.
        assertTrue(slider.getProgress() > 30);
        HomeStub.runUntil(() -> level.equals(home.stub.home().property(21, "value")), 5000);
    }

    @Test
    public void thermostatSetsTheSetpointDraggedOnTheDial() {
        home.activity.dialogsManager.showThermostat(device(41));
        ThermostatDialog dialog = home.dialog(ThermostatDialog.class);
        RalmefenCircularSlider slider = dialog.findViewById(R.id.ralmefen_circular_slider);
        View dial = slider.findViewById(R.id.circularSlider);
        HomeStub.runUntil(() -> dial.getWidth() > 0, 3000);
        // Drawing onto a throwaway bitmap makes the slider lay out its pointers, so the rotation
        // read next matches what is on screen.
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        // grab the desired-value pointer where it is drawn and turn it on by 40 degrees
        double angle = slider.getDesiredValuePointer().getRotation();
        touch(dial, MotionEvent.ACTION_DOWN, angle);
        touch(dial, MotionEvent.ACTION_MOVE, angle + 40);
        touch(dial, MotionEvent.ACTION_UP, angle + 40);
        String chosen = slider.getDesiredValueFormatted();
        // The chosen setpoint must differ from 19, which shows the drag moved the dial.
        assertTrue(Float.parseFloat(chosen) != 19f);
        // the dialog's tick before the HC reports the new setpoint keeps the dial where it was set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(chosen, slider.getDesiredValueFormatted());
        // a hold time saved then sends the setpoint set, with the time
        dialog.findViewById(R.id.time_button).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        // Both properties must match: a positive manualTime and a targetLevel equal to the value
        // chosen on the dial.
        HomeStub.runUntil(() -> Long.parseLong(home.stub.home().property(41, "manualTime")) > 0
                && Float.parseFloat(home.stub.home().property(41, "targetLevel")) == Float.parseFloat(chosen), 5000);
    }

    /**
     * Turns a canvas angle into a point just inside the dial's rim. Because y grows downward,
     * angles run clockwise from the right. For example, width 200 gives r = 99, so 0° maps to
     * (199, 100) and 90° maps to (100, 199).
     */
    private static void touch(View dial, int action, double canvasAngle) {
        double r = dial.getWidth() / 2.0 - 1;
        float x = (float) (dial.getWidth() / 2.0 + r * Math.cos(Math.toRadians(canvasAngle)));
        float y = (float) (dial.getHeight() / 2.0 + r * Math.sin(Math.toRadians(canvasAngle)));
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        dial.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void videoGateBellShowsTheGateCameraThatOpensTheGate() {
        // Ringing the bell, device 63, makes the app push the video gate dialog by itself, so the
        // test polls for the top dialog instead of opening it.
        home.stub.home().setProperty(63, "value", "true");
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() instanceof VideogateDialog, 5000);
        VideogateDialog dialog = home.dialog(VideogateDialog.class);
        ViewGroup camera = dialog.findViewById(R.id.cameraContainer);
        // Waits up to 10 s until the last child of the camera container is an ImageView that holds
        // a decoded bitmap, that is, until a frame has arrived.
        HomeStub.runUntil(() -> camera.getChildCount() > 0 && camera.getChildAt(camera.getChildCount() - 1) instanceof ImageView
                && ((ImageView) camera.getChildAt(camera.getChildCount() - 1)).getDrawable() instanceof BitmapDrawable, 10000);
        View open = dialog.findViewById(R.id.videogateOpen);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the test expects that press alone to set the gate, device 62,
        // to "true".
        open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(62, "value")), 5000);
    }

    @Test
    public void expansionDownloadShowsTheRefusedLicence() {
        home.activity.dialogsManager.showApkExpansionDownload();
        ApkExpansionDownloadDialog dialog = home.dialog(ApkExpansionDownloadDialog.class);
        // The status text must read the unlicensed failure; with it the downloader dashboard is
        // hidden and the pause button offers resume.
        HomeStub.runUntil(() -> text(dialog, R.id.dialogApkStatusText).equals(home.activity.getString(R.string.state_failed_unlicensed)), 5000);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogApkDownloaderDashboard).getVisibility());
        assertEquals(home.activity.getString(R.string.apk_expansion_text_button_resume), text(dialog, R.id.dialogApkPauseButton));
    }

    @Test
    public void pluginDialogButtonRunsThePluginCallback() {
        home.activity.dialogsManager.showPluginDevice((Profile) device(51));
        PluginDeviceDialog dialog = home.dialog(PluginDeviceDialog.class);
        View powerOn = null;
        for (View v : dialog.findViewById(R.id.pluginContainer).getTouchables()) {
            // Plugin controls are matched by a button's non-empty text, or otherwise by content
            // description, so image-only controls are found as well.
            CharSequence label = v instanceof Button && ((Button) v).getText().length() > 0 ? ((Button) v).getText() : v.getContentDescription();
            if (label != null && "powerOn".contentEquals(label)) powerOn = v;
        }
        powerOn.performClick();
        // The test expects the plugin callback to switch device 51 itself on.
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(51, "value")), 5000);
    }
}
