package com.ralmefen.tablet.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.icons.IconDownload;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.aigestudio.wheelpicker.WheelPicker;
import com.ralmefen.stub.hc.HcHome;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Device cells made by ControlFactory2 for devices of the HC stand-in's home, as the app's pages
 * make them, acted on as a user would: what they send must reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ControlCellsTest {
    @Rule
    public final HomeStub home = new HomeStub();
    private HcHome hc;
    /**
     * The shared parent that every cell is built into, sized 1024x600.
     */
    private FrameLayout parent;

    @Before
    public void cellParent() {
        hc = home.stub.home();
        // Added under android.R.id.content so the cells built into it belong to the activity's
        // view hierarchy and get a real size.
        parent = new FrameLayout(home.activity);
        ((ViewGroup) home.activity.findViewById(android.R.id.content)).addView(parent, new FrameLayout.LayoutParams(1024, 600));
    }

    @Test
    public void lightCellSwitchesAndDims() {
        roomCell(20).findViewById(R.id.controlImage).performClick();
        HomeStub.runUntil(() -> "true".equals(hc.property(20, "value")), 5000);

        SeekBar slider = roomCell(21).findViewById(R.id.controlSeekbarLight);
        slider.setProgress(60);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        HomeStub.runUntil(() -> "60".equals(hc.property(21, "value")), 5000);
    }

    @Test
    public void blindCellOpensStopsClosesAndSetsSlats() {
        View blind = roomCell(23).findViewById(R.id.blindLayout);
        // Expected results: on sends setValue 100, stop is recorded as its own action, and off
        // leaves value 0.
        blind.findViewById(R.id.controlButtonOn).performClick();
        HomeStub.runUntil(() -> "setValue 100".equals(hc.lastAction(23)), 5000);
        blind.findViewById(R.id.controlButtonStop).performClick();
        HomeStub.runUntil(() -> "stop".equals(hc.lastAction(23)), 5000);
        blind.findViewById(R.id.controlButtonOff).performClick();
        HomeStub.runUntil(() -> "0".equals(hc.property(23, "value")), 5000);

        // The slats slider of the room row sets value2, not value.
        SeekBar slats = blind.findViewById(R.id.controlSeekbarLamels);
        slats.setProgress(40);
        shadowOf(slats).getOnSeekBarChangeListener().onStopTrackingTouch(slats);
        HomeStub.runUntil(() -> "40".equals(hc.property(23, "value2")), 5000);

        // the top list's blind cell: the slats button tilts, stop stops
        View top = cell(23, ControlType.BLIND, ControlRange.DEVICE, BaseControl.Placement.TOP).getConvertView();
        // In the TOP placement, the slats button must send toggle rather than a slat level.
        top.findViewById(R.id.controlButtonLamels).performClick();
        HomeStub.runUntil(() -> "toggle".equals(hc.lastAction(23)), 5000);
        top.findViewById(R.id.controlButtonStop).performClick();
        HomeStub.runUntil(() -> "stop".equals(hc.lastAction(23)), 5000);
    }

    @Test
    public void rgbCellSendsTheColourOfTheChosenHue() {
        View row = roomCell(22);
        SeekBar hue = row.findViewById(R.id.rgbLayout).findViewById(R.id.controlRgbSeekbar);
        // Pressed marks the bar as being dragged, so the update() below happens mid-drag, and the
        // hue must survive until the stop event.
        hue.setPressed(true);
        // Two thirds of the bar; with a max of 360 this is 240, the blue hue, and integer division
        // rounds down for other maxima.
        hue.setProgress(hue.getMax() * 2 / 3);
        // the device's refresh mid-drag, with its colour still off
        ((BaseControl) row.getTag()).update();
        shadowOf(hue).getOnSeekBarChangeListener().onStopTrackingTouch(hue);
        HomeStub.runUntil(() -> hc.lastAction(22) != null && hc.lastAction(22).startsWith("setColor"), 5000);
        // color is a comma list whose first three fields are read here as red, green and blue;
        // blue must exceed both of the others.
        String[] rgbw = hc.property(22, "color").split(",");
        assertTrue("blue leads at two thirds of the circle: " + hc.property(22, "color"),
                Integer.parseInt(rgbw[2]) > Integer.parseInt(rgbw[0]) && Integer.parseInt(rgbw[2]) > Integer.parseInt(rgbw[1]));
    }

    @Test
    public void thermostatCellsSendTheirModeOrSetpoint() {
        // Drags the mode wheel 35 px up; turn fails the test if the wheel stays on its current
        // item.
        roomCell(42).findViewById(R.id.thermostatModeLayout).findViewById(R.id.thermostatMode).performClick();
        SelectionDialog modes = home.dialog(SelectionDialog.class);
        com.ralmefen.backend.customViews.dialogSelection.SelectionItem mode = turn(modes, R.id.modesList, 35);
        modes.findViewById(R.id.saveButton).performClick();
        // Waits until the saved dialog is no longer on top before checking what was sent.
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() != modes, 3000);
        // The action must carry the numeric value of the LabeledIntItem the wheel stopped on; for
        // example, an item of value 2 gives "setMode 2".
        HomeStub.runUntil(() -> ("setMode " + ((com.ralmefen.backend.customViews.dialogSelection.LabeledIntItem) mode).getValue()).equals(hc.lastAction(42)), 5000);

        // the setpoint picked on the wheel
        roomCell(43).findViewById(R.id.thermostatSetpointLayout).findViewById(R.id.thermostatTempValue).performClick();
        SelectionDialog temperatures = home.dialog(SelectionDialog.class);
        // -100 px drags the wheel the other way, and the assertion below expects a setpoint under
        // 24.
        float setpoint = value(turn(temperatures, R.id.modesList, -100));
        temperatures.findViewById(R.id.saveButton).performClick();
        HomeStub.runUntil(() -> home.activity.dialogsManager.getTopDialog() != temperatures, 3000);
        HomeStub.runUntil(() -> hc.lastAction(43) != null && hc.lastAction(43).startsWith("setTargetLevel"), 5000);
        assertTrue(setpoint < 24);
        // targetLevel comes back as text; the 0.01 tolerance absorbs float-to-double rounding of
        // the picked value.
        assertEquals(setpoint, Double.parseDouble(hc.property(43, "targetLevel")), 0.01);

        // the Danfoss head: temperature and time on two wheels of one dialog
        roomCell(40).findViewById(R.id.thermostatDanfossLayout).findViewById(R.id.thermostatTempValue).performClick();
        DoubleSelectionDialog both = home.dialog(DoubleSelectionDialog.class);
        // Both wheels are dragged 100 px up; the first one's value is the temperature, which is
        // expected to be above 21.
        float target = value(turn(both, R.id.firstPicker, 100));
        turn(both, R.id.secondPicker, 100);
        both.findViewById(R.id.saveButton).performClick();
        // both go to the HC, in either order
        HomeStub.runUntil(() -> hc.property(40, "manualTime") != null && Long.parseLong(hc.property(40, "manualTime")) > 0
                && Math.abs(Double.parseDouble(hc.property(40, "targetLevel")) - target) < 0.01, 5000);
        assertTrue(target > 21);

        // the schedule thermostat's row shows its setpoint and opens the thermostat dialog
        View schedule = roomCell(41).findViewById(R.id.thermostatRalmefenLayout);
        TextView setpointText = schedule.findViewById(R.id.thermostatTempValue);
        // Only the digits 19 are checked, so any unit or decimals the cell adds do not matter.
        assertTrue(setpointText.getText().toString(), setpointText.getText().toString().contains("19"));
        setpointText.performClick();
        home.dialog(com.ralmefen.tablet.dialogs.ThermostatDialog.class);
    }

    @Test
    public void sensorCellShowsTheValueAndTimeSinceBreach() {
        hc.setProperty(33, "value", "true");
        // lastBreached is in epoch seconds, set 125 s ago (2 minutes 5 seconds), so the list row
        // below must show a time containing 2.
        hc.setProperty(33, "lastBreached", String.valueOf(System.currentTimeMillis() / 1000 - 125));
        Device motion = HomeCenterState.getInstance().getPluginsById().get(33);
        HomeStub.runUntil(() -> ((com.ralmefen.backend.model.AlarmDevice2) motion).getLastBreached() > 0, 10000);
        View cell = cell(33, ControlType.SENSOR, ControlRange.DEVICE, BaseControl.Placement.WIDGET).getConvertView();
        assertEquals("Hall motion", ((TextView) cell.findViewById(R.id.controlTitle)).getText().toString());
        assertEquals("Hall", ((TextView) cell.findViewById(R.id.controlSubtitle)).getText().toString());
        // The widget's third line must match the device's own display value, whatever its format.
        assertEquals(motion.getDisplayValue(), ((TextView) cell.findViewById(R.id.controlSubSubtitle)).getText().toString());

        // the room page's sensor list: time since the breach, "safe" for the door never breached
        ListView list = new ListView(home.activity);
        // The constructor fills the bare ListView's adapter with room 12's alarm sensors, and the
        // loop reads that adapter row by row.
        new SensorListView(home.activity, list, HomeCenterState.getInstance().getGroupsById().get(12), SensorListView.SensorListMode.ALARM, true);
        String age = null, door = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.controlTitle)).getText().toString();
            String state = ((TextView) row.findViewById(R.id.controlSubtitle)).getText().toString();
            if (name.equals("Hall motion")) age = state;
            if (name.equals("Front door")) door = state;
        }
        assertTrue("time since breach: " + age, age != null && age.contains("2"));
        assertEquals(home.activity.getString(R.string.safe), door);
    }

    @Test
    public void alarmCellArmsAndDisarms() {
        View arm = roomCell(81).findViewById(R.id.sensorAlarmLayout).findViewById(R.id.controlOnOff);
        // The drag must set armed to true on device 81, and the reverse drag must set it back to
        // false.
        slide(arm, true);
        HomeStub.runUntil(() -> "true".equals(hc.property(81, "armed")), 5000);
        slide(arm, false);
        HomeStub.runUntil(() -> "false".equals(hc.property(81, "armed")), 5000);
    }

    @Test
    public void barrierCellOpensAndClosesTheRightWay() {
        View gate = roomCell(60).findViewById(R.id.barrierLayout);
        gate.findViewById(R.id.barrierOpenButton).performClick();
        HomeStub.runUntil(() -> "open".equals(hc.lastAction(60)), 5000);
        gate.findViewById(R.id.barrierCloseButton).performClick();
        HomeStub.runUntil(() -> "close".equals(hc.lastAction(60)), 5000);
    }

    @Test
    public void iconsOfASetAreLookedUpUnderTheNamesTheyAreDownloadedWith() throws Exception {
        // each file of the sets, saved where and as the download list says (the gate's and the CO detector's among them)
        for (IconDownload file : IconDevice.downloadImages(home.activity, Collections.<String>emptyList())) {
            file.folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(file.folder, file.fileName))) {
                Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A width of 7 proves the gate row's icon and device 38's icon were read from the files
        // written above.
        assertEquals(7, width(((android.widget.ImageView) roomCell(60).findViewById(R.id.controlImage)).getDrawable()));
        assertEquals(7, width(HomeCenterState.getInstance().getPluginsById().get(38).getIcon().getDrawable()));
    }

    /**
     * Returns -1 for any drawable that is not a BitmapDrawable, which never equals the expected 7.
     */
    private static int width(android.graphics.drawable.Drawable icon) {
        return icon instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) icon).getBitmap().getWidth() : -1;
    }

    @Test
    public void sceneCellStartsItsScene() {
        BaseControl scene = ControlFactory2.createControl(home.activity, LayoutInflater.from(home.activity), null, parent,
                HomeCenterState.getInstance().getSectionsById().get(102), ControlType.SCENE, ControlRange.DEVICE, BaseControl.Placement.WIDGET);
        scene.getConvertView().findViewById(R.id.controlButton).performClick();
        HomeStub.runUntil(() -> "20".equals(hc.property(21, "value")), 5000);
    }

    @Test
    public void whatsUpOfASectionShowsTheEventsOfItsRooms() {
        // Two devices are changed so that events exist; the assertion expects Bedroom window among
        // the names and Ceiling light absent.
        hc.setProperty(35, "value", "true");
        hc.setProperty(20, "value", "true");
        BaseControl whatsUp = ControlFactory2.createControl(home.activity, LayoutInflater.from(home.activity), null, parent,
                HomeCenterState.getInstance().getRoomsById().get(2), ControlType.WHATSUP_3, ControlRange.SECTION, BaseControl.Placement.WIDGET);
        // Attached to the parent while its list is awaited and read.
        parent.addView(whatsUp.getConvertView());
        ListView list = whatsUp.getConvertView().findViewById(R.id.controlListView);
        HomeStub.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are joined with ';' so the failure message shows the whole list.
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.whatsupDeviceName)).getText()).append(';');
        }
        assertTrue(names.toString(), names.toString().contains("Bedroom window") && !names.toString().contains("Ceiling light"));
    }

    @Test
    public void cameraTileShowsTheCamerasPicture() {
        // For the CAMERA type, the cell is cast to CameraControlView; onResume is called by hand
        // here, and onPause at the end pairs with it.
        CameraControlView tile = (CameraControlView) cell(70, ControlType.CAMERA, ControlRange.DEVICE, BaseControl.Placement.WIDGET);
        parent.addView(tile.getConvertView());
        tile.onResume();
        android.widget.ImageView image = tile.getConvertView().findViewById(R.id.cameraImage);
        HomeStub.runUntil(() -> hasPicture(image), 10000);

        // a tap on the picture opens the camera full screen, streaming from the HC
        image.performClick();
        // The full-screen view is found through Robolectric's latest dialog rather than
        // home.dialog.
        HomeStub.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof FullscreenCameraDialog, 3000);
        FullscreenCameraDialog fullscreen = (FullscreenCameraDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Garden camera", ((TextView) fullscreen.findViewById(R.id.cameraTitle)).getText().toString());
        ViewGroup stream = fullscreen.findViewById(R.id.cameraContainer);
        // Only the container's last child is checked, and it must be an ImageView that holds a
        // bitmap.
        HomeStub.runUntil(() -> stream.getChildCount() > 0 && stream.getChildAt(stream.getChildCount() - 1) instanceof android.widget.ImageView
                && hasPicture((android.widget.ImageView) stream.getChildAt(stream.getChildCount() - 1)), 10000);
        // The full-screen dialog is closed before the tile is paused.
        FullscreenCameraDialog.dismissInstance();
        tile.onPause();
    }

    private static boolean hasPicture(android.widget.ImageView image) {
        return image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** Drags the dialog's wheel of this id slowly up by this many pixels, lets it settle and returns the value it shows. */
    static com.ralmefen.backend.customViews.dialogSelection.SelectionItem turn(View dialog, int pickerId, float pixels) {
        com.ralmefen.backend.customViews.dialogSelection.BarrelPicker picker = dialog.findViewById(pickerId);
        // The BarrelPicker holds the WheelPicker, which is found by depth-first search; if none is
        // found, the next line throws NullPointerException.
        WheelPicker wheel = find(picker);
        int before = wheel.getCurrentItemPosition();
        long t = SystemClock.uptimeMillis();
        // Touches at x 10 and at the wheel's vertical middle, so the drag starts inside the view.
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move is spread over 1000 ms to keep the drag slow, so the wheel follows the dragged
        // distance instead of being flung.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - pixels, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - pixels, 0));
        // the frames of the settling animation
        for (int i = 0; i < 100 && wheel.getCurrentItemPosition() == before; i++) {
            wheel.computeScroll();
            HomeStub.run(20);
        }
        assertTrue("wheel " + wheel.getWidth() + "x" + wheel.getHeight() + " of " + wheel.getData().size() + " items stays at " + before,
                wheel.getCurrentItemPosition() != before);
        // Lets pending work run for 100 ms before the picker's current item is read.
        HomeStub.run(100);
        return picker.getCurrentItem();
    }

    private static float value(com.ralmefen.backend.customViews.dialogSelection.SelectionItem item) {
        // Valid only for wheels of numbers; any other item type throws ClassCastException.
        return ((com.ralmefen.backend.customViews.dialogSelection.NumericItem) item).getFloatValue();
    }

    /**
     * Depth-first search that returns the first WheelPicker found, or null if there is none.
     */
    private static WheelPicker find(View v) {
        if (v instanceof WheelPicker) return (WheelPicker) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WheelPicker w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Drags the slide across its width: on from the left edge, off from the right. */
    static void slide(View v, boolean on) {
        long t = SystemClock.uptimeMillis();
        // On starts at x 0 and off at x 1000, and each ends past the far side (1000 or -1), so the
        // drag covers any width up to 1000 px.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, on ? 0 : 1000, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, on ? 1000 : -1, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, on ? 1000 : -1, 5, 0));
    }

    private BaseControl cell(int id, ControlType type, ControlRange range, BaseControl.Placement placement) {
        // Builds the cell into the shared parent without adding it; callers that need it in the
        // window add its view themselves.
        return ControlFactory2.createControl(home.activity, LayoutInflater.from(home.activity), null, parent,
                HomeCenterState.getInstance().getPluginsById().get(id), type, range, placement);
    }

    /** The device's row in the list of its room, as DeviceListController builds it for the room page. */
    private View roomCell(int id) {
        // A fresh list of fixed size; setRoom fills its adapter with the rows of the device's
        // room.
        ListView list = new ListView(home.activity);
        list.setLayoutParams(new ViewGroup.LayoutParams(1024, 600));
        Device device = HomeCenterState.getInstance().getPluginsById().get(id);
        new DeviceListController(home.activity, list).setRoom(HomeCenterState.getInstance().getGroupsById().get(device.getRoomId()));
        DeviceListController.DeviceListAdapter rows = (DeviceListController.DeviceListAdapter) list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares by identity with the Device instance taken from HomeCenterState.
            if (rows.getItem(i).item == device) {
                View row = rows.getView(i, null, list);
                // Only this row stays in the parent, so rows built by earlier calls are no longer
                // attached.
                parent.removeAllViews();
                parent.addView(row, new FrameLayout.LayoutParams(1024, ViewGroup.LayoutParams.WRAP_CONTENT));
                return row;
            }
        }
        // Fails the test when the device has no row in its room's list.
        throw new AssertionError("no row for device " + id);
    }
}
