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
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.EventsList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The events and alarm pages against the HC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1024dp-h600dp-land-mdpi")
public class PagesTest {
    private HomeStub home;

    @Before
    public void start() throws Exception {
        home = new HomeStub().start();
    }

    @After
    public void stop() {
        home.stop();
    }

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
}
