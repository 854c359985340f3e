/*
 * Exercises WidgetBoardView on the first widget page of the main fragment through the HomeStub
 * rule, whose home JSON gains two more cameras before start. onTwoKeyGesture switches edit mode;
 * there, onPanelClick on a slot empties it or opens AddWidgetDialog, and picker rows are chosen by
 * title. Boards are compared as lists of type/range/id strings from describe. A fresh WidgetPager
 * reset against the same home shows what was saved. main.isFragmentBusy() is called before each
 * save check, and the loop is then run before the board is compared with the one read back.
 */
package com.ralmefen.tablet.widgets;

import com.ralmefen.tablet.HomeStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.customViews.BlockableViewPager;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.AddWidgetDialog;
import com.ralmefen.tablet.home.MainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home page's widget board against the HC stand-in: edit mode, add through the add-widget
 * dialog, drag, remove, and the board saved for the Home Center and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class WidgetBoardTest {
    /** The home with two more cameras (72, 73), five in all, copies of the entrance camera. */
    @Rule
    public final HomeStub home = new HomeStub(root -> {
        // The rule's lambda edits the home JSON: device 71 is copied under ids 72 and 73 with
        // names "Camera 72" and "Camera 73".
        com.google.gson.JsonArray devices = root.getAsJsonArray("devices");
        // Walks a deep copy because devices grows inside the loop; adding to the array being
        // iterated would throw ConcurrentModificationException.
        for (JsonElement device : devices.deepCopy()) {
            if (device.getAsJsonObject().get("id").getAsInt() != 71) continue;
            for (int id : new int[]{72, 73}) {
                // Each copy is taken from the original device object, so both new cameras keep all
                // other fields of 71.
                JsonObject camera = device.getAsJsonObject().deepCopy();
                camera.addProperty("id", id);
                camera.addProperty("name", "Camera " + id);
                devices.add(camera);
            }
        }
    });

    /**
     * One entry per slot in board order: "empty", or deviceType/range/id such as "LIGHT/ROOM/11";
     * a widget without a single id gives "null" as its id.
     */
    private static List<String> describe(WidgetBoardView board) {
        List<String> result = new ArrayList<>();
        for (WidgetSlotView slot : board.widgets) {
            result.add(slot.widget == null ? "empty" : slot.widget.deviceType + "/" + slot.widget.range + "/" + slot.widget.id);
        }
        return result;
    }

    private static void touch(View board, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and each event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(WidgetBoardView board, WidgetSlotView slot, float slots) {
        float y = board.getHeight() / 2f;
        // Press at the slot's centre, its offset plus half its size.
        float x = slot.getOffsetForPosition() + slot.getSize() / 2;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        // Held 600 before moving, long enough for the long press.
        HomeStub.run(600);
        for (int i = 1; i <= 6; i++) {
            // Six moves of a fifth of the distance per slot: for slots −1 and size 100 they reach
            // x − 20 to x − 120, and the up lands at x − 120 (1.2 × −100).
            touch(board, MotionEvent.ACTION_MOVE, x + i * slots * slot.getSize() / 5, y);
        }
        touch(board, MotionEvent.ACTION_UP, x + slots * slot.getSize() * 1.2f, y);
        HomeStub.run(500);
    }

    private List<String> restored() {
        // A second pager over a new BlockableViewPager for HOME widgets; after reset and a run of
        // the loop, its first page is described.
        WidgetPager again = new WidgetPager(new BlockableViewPager(home.activity, null), UiUtils.WidgetType.HOME, null);
        again.reset();
        HomeStub.run(500);
        return describe((WidgetBoardView) again.getPageWidgets().get(0));
    }

    @Test
    public void boardAddsMovesRemovesAndIsRestored() {
        MainFragment main = home.activity.getMainFragmentOrNull();
        WidgetBoardView board = (WidgetBoardView) ((WidgetPager) main.widgets).getPageWidgets().get(0);
        int last = board.widgets.size() - 1;
        // The last slot's starting widget, kept as scene, must be gone once the kitchen light
        // widget takes its place.
        String scene = describe(board).get(last);

        main.onTwoKeyGesture();
        HomeStub.run(500);
        assertTrue(main.widgets.isEditMode());

        // a tap on a filled slot removes its widget, a tap on the empty slot opens the picker:
        // lights of the kitchen
        WidgetSlotView slot = board.widgets.get(last);
        slot.onPanelClick();
        assertTrue(slot.isEmpty());
        slot.onPanelClick();
        AddWidgetDialog dialog = home.dialog(AddWidgetDialog.class);
        ListView list = dialog.findViewById(R.id.dialogAddWidgetList);
        // The first row's button picks a type, then the rooms toggle is checked before the rows
        // are scanned for Kitchen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.dialogAddWidgetButton).performClick();
        ((ToggleButton) dialog.findViewById(R.id.buttonRooms)).setChecked(true);
        int kitchen = -1;
        // Every row is built from the adapter and scanned; kitchen keeps the matching index, so
        // the assertion fails when no row is titled Kitchen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Kitchen".contentEquals(((TextView) row.findViewById(R.id.dialogAddWidgetTitle)).getText())) {
                row.findViewById(R.id.dialogAddWidgetButton).performClick();
                kitchen = i;
            }
        }
        assertTrue(kitchen >= 0);
        HomeStub.run(500);
        assertEquals("LIGHT/ROOM/11", describe(board).get(last));

        // held for the long press, the new widget is dragged one slot to the left
        drag(board, slot, -1);
        // Moved one slot left, the same slot object now sits one index earlier.
        assertEquals(last - 1, board.widgets.indexOf(slot));

        main.isFragmentBusy();
        HomeStub.run(1000);
        List<String> saved = describe(board);
        assertFalse(saved.contains(scene));
        assertEquals("LIGHT/ROOM/11", saved.get(last - 1));
        // The board read back must equal the shown one slot for slot.
        assertEquals(saved, restored());

        // removed again, it is gone from the board read back
        main.onTwoKeyGesture();
        HomeStub.run(500);
        // In edit mode again, a tap on the moved slot removes its light widget.
        slot.onPanelClick();
        main.isFragmentBusy();
        HomeStub.run(1000);
        assertFalse(restored().contains("LIGHT/ROOM/11"));
    }

    @Test
    public void doorLockWidgetUnlocksTheDoor() {
        MainFragment main = home.activity.getMainFragmentOrNull();
        WidgetBoardView board = (WidgetBoardView) ((WidgetPager) main.widgets).getPageWidgets().get(0);
        WidgetSlotView slot = board.widgets.get(board.widgets.size() - 1);
        main.onTwoKeyGesture();
        HomeStub.run(500);
        slot.onPanelClick();
        slot.onPanelClick();
        AddWidgetDialog dialog = home.dialog(AddWidgetDialog.class);
        ListView list = dialog.findViewById(R.id.dialogAddWidgetList);
        pick(list, home.activity.getString(R.string.type_doorlocks));
        HomeStub.run(500);
        pick(list, "Front door lock");
        HomeStub.run(500);
        // The lock of device 65 must fill the last slot.
        assertEquals("DOORLOCK/DEVICE/65", describe(board).get(board.widgets.size() - 1));
        main.isFragmentBusy();
        HomeStub.run(1000);

        // slid to off, the lock opens
        View slider = board.widgets.get(board.widgets.size() - 1).findViewById(R.id.controlOnOff);
        // The slider is drawn once into an off-screen bitmap of its own size before it is touched.
        slider.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all at x 0, the left end; the wait then needs 65's secured
            // property to read "0".
            MotionEvent event = MotionEvent.obtain(now, now, action, 0, slider.getHeight() / 2f, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        HomeStub.runUntil(() -> "0".equals(home.stub.home().property(65, "secured")), 5000);
    }

    @Test
    public void camerasTickedBecomeCameraWidgets() {
        // the five cameras ticked in the picker give a four-camera widget of the first four
        // and a camera widget of the fifth, which move, save and restore as the other widgets
        MainFragment main = home.activity.getMainFragmentOrNull();
        WidgetBoardView board = (WidgetBoardView) ((WidgetPager) main.widgets).getPageWidgets().get(0);
        main.onTwoKeyGesture();
        HomeStub.run(500);
        for (WidgetSlotView slot : new ArrayList<>(board.widgets)) {
            // Every filled slot is emptied so the camera widgets start from slot 0.
            if (!slot.isEmpty()) slot.onPanelClick();
        }
        board.widgets.get(0).onPanelClick();
        AddWidgetDialog dialog = home.dialog(AddWidgetDialog.class);
        ListView list = dialog.findViewById(R.id.dialogAddWidgetList);
        pick(list, home.activity.getString(R.string.cameras));
        HomeStub.run(500);
        // Five camera rows: 61, 70 and 71 plus the two copies 72 and 73.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            ((ToggleButton) list.getAdapter().getView(i, null, list).findViewById(R.id.cameraToggleButton)).setChecked(true);
        }
        dialog.findViewById(R.id.dialogBottomSelectCamerasButton).performClick();
        HomeStub.run(1000);
        // The first four ticked, in this order, form one widget whose own id is null; the fifth
        // becomes a camera widget of 73.
        assertEquals(Arrays.asList(61, 70, 71, 72), board.widgets.get(0).widget.ids);
        assertEquals(Arrays.asList("CAMERA_4/DEVICE/null", "CAMERA/DEVICE/73"), describe(board).subList(0, 2));

        // the camera widget dragged before the four-camera one
        drag(board, board.widgets.get(1), -1);
        main.isFragmentBusy();
        HomeStub.run(1000);
        assertEquals(Arrays.asList("CAMERA/DEVICE/73", "CAMERA_4/DEVICE/null"), describe(board).subList(0, 2));
        assertEquals(describe(board), restored());

        // the four-camera widget removed
        main.onTwoKeyGesture();
        HomeStub.run(500);
        // After the swap the four-camera widget sits in slot 1.
        board.widgets.get(1).onPanelClick();
        main.isFragmentBusy();
        HomeStub.run(1000);
        assertFalse(restored().contains("CAMERA_4/DEVICE/null"));
    }

    /** Presses the button of the picker row with this title. */
    private static void pick(ListView list, String title) {
        // Rows are built from the adapter in order; the first with the title has its button
        // pressed, and no match throws an AssertionError naming the title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.dialogAddWidgetTitle)).getText())) {
                row.findViewById(R.id.dialogAddWidgetButton).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
