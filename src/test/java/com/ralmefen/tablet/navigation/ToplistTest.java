/*
 * Drives the top navigation's alarm and climate columns of a running MainActivity through
 * Robolectric, with the HomeStub rule supplying the activity and a home whose device properties
 * and heating zones the assertions read back. Each test opens a column from the top bar, then
 * waits for list rows or buttons with row and shown before clicking through the column's steps. It
 * then polls the home's state with HomeStub.runUntil until the change arrives. Each wait is
 * bounded at 5000 and followed by HomeStub.run(300) before the view is read.
 */
package com.ralmefen.tablet.navigation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.tablet.App;
import com.ralmefen.tablet.HomeStub;
import com.ralmefen.tablet.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The columns of the top navigation against the HC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class ToplistTest {
    @Rule
    public final HomeStub home = new HomeStub();

    /** The first view under root showing this text. */
    private static View withText(View root, String text) {
        // Only a TextView that is shown counts, so text held by hidden views in the same tree does
        // not match; contentEquals compares the CharSequence as it is.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            // Depth-first over children in order, so the first match in layout order wins; null
            // comes back when no view under root shows the text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list showing this text, once it is there. */
    private View row(int listId, String text) {
        // Polls until the list exists, is shown and holds a view with the text, bounded at 5000.
        HomeStub.runUntil(() -> {
            ListView list = home.activity.findViewById(listId);
            return list != null && list.isShown() && withText(list, text) != null;
        }, 5000);
        HomeStub.run(300);
        ListView list = home.activity.findViewById(listId);
        // withText finds the label; the climb below walks up to the list's direct child, so the
        // returned view is the row the list holds rather than the label inside it.
        View row = withText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /**
     * Same wait as row but for any view by id; the view comes back already shown, so callers click
     * it at once.
     */
    private View shown(int id) {
        HomeStub.runUntil(() -> home.activity.findViewById(id) != null && home.activity.findViewById(id).isShown(), 5000);
        HomeStub.run(300);
        return home.activity.findViewById(id);
    }

    @Test
    public void alarmColumnArmsTheDevicesPicked() {
        View alarms = home.activity.findViewById(R.id.topBarAlarmsButton);
        // Both x values are half the button's width, so the gesture starts and ends at one point:
        // a tap, not a swipe.
        NavStart.touch(alarms, alarms.getWidth() / 2f, alarms.getWidth() / 2f);
        row(R.id.topAlarmsListView, "Bedroom window");
        // multi-select: edit, pick one device, slide to arm
        shown(R.id.alarmSetButton).performClick();
        row(R.id.topAlarmsListView, "Front door").performClick();
        View slider = shown(R.id.alarmSeekBar);
        // The slider is drawn once into an off-screen ARGB_8888 bitmap of its own size before any
        // touch reaches it.
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        // Swipe from x 1 to width − 1, nearly the whole track.
        NavStart.touch(slider, 1, slider.getWidth() - 1);
        // The armed property of 34 must turn "true" while that of 35 stays "false", so only the
        // picked device was armed.
        HomeStub.runUntil(() -> "true".equals(home.stub.home().property(34, "armed")), 5000);
        assertEquals("false", home.stub.home().property(35, "armed"));
    }

    @Test
    public void climateColumnZonesAndManualMode() {
        home.activity.findViewById(R.id.topBarTemperatureButton).performClick();
        shown(R.id.topTemperatureListView);
        // the rooms range lists rooms, the zones range the stand-in's heating zones
        home.activity.findViewById(R.id.frameLowerToplistTemperatures).findViewById(R.id.buttonRooms).performClick();
        row(R.id.topTemperatureListView, "Living room");
        home.activity.findViewById(R.id.frameLowerToplistTemperatures).findViewById(R.id.buttonZones).performClick();
        row(R.id.topTemperatureListView, "Night zone");

        // manual mode for the day zone: zone, time and temperature picked, then saved
        shown(R.id.manualModeButton).performClick();
        shown(R.id.zoneSelectButton).performClick();
        // The choose button lives in the dialog's window, so its root view is the dialog's tree,
        // searched below for the zone list.
        View dialog = shown(R.id.chooseButton).getRootView();
        ListView zones = dialog.findViewById(R.id.modesList);
        // As in row, the label is found and then climbed to the list's direct child before the
        // click.
        View zone = withText(zones, "Day zone");
        while (zone.getParent() != zones) zone = (View) zone.getParent();
        zone.performClick();
        dialog.findViewById(R.id.chooseButton).performClick();
        shown(R.id.timeButton).performClick();
        shown(R.id.saveButton).performClick();
        shown(R.id.temperatureButton).performClick();
        shown(R.id.saveButton).performClick();
        shown(R.id.zoneSaveButton).performClick();
        // Saving sets a nonzero handTimestamp on heating zone 1 only; zone 2 keeps 0, so the
        // manual mode went to the picked zone alone.
        HomeStub.runUntil(() -> home.stub.home().heatingZone(1).getAsJsonObject("properties").get("handTimestamp").getAsLong() > 0, 5000);
        assertEquals(0, home.stub.home().heatingZone(2).getAsJsonObject("properties").get("handTimestamp").getAsLong());
        // Once saved, the heating zones container must close within 3000.
        HomeStub.runUntil(() -> !home.activity.findViewById(R.id.heatingZonesfragmentContainer).isShown(), 3000);
    }
}
