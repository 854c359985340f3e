/*
 * Builds a RalmefenCircularSlider from attributes (range 10 to 30, desired 20, current 15), sizes,
 * lays out and draws it at 400 by 400 pixels, then checks that a drag on its range view moves the
 * desired pointer and value. Pointer rotations are read only after measure, layout and draw have
 * run. The listener receives angles during the drag and one call on release.
 */
package com.ralmefen.circularslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmefen.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RalmefenCircularSliderTest {

    @Test
    public void dragTurnsTouchIntoDesiredValue() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_arc_image, "@android:drawable/star_big_on")
                .addAttribute(R.attr.min_value, "10")
                .addAttribute(R.attr.max_value, "30")
                .addAttribute(R.attr.desired_value, "20")
                .addAttribute(R.attr.current_value, "15")
                .build();
        RalmefenCircularSlider slider = new RalmefenCircularSlider(RuntimeEnvironment.getApplication(), attrs);
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 400);
        slider.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // the current pointer stands at 15 of 10..30 (24 % of the dial) from the start
        assertEquals(204.0, slider.getCurrentValuePointer().getRotation(), 0.5);

        final List<Double> angles = new ArrayList<>();
        final boolean[] released = {false};
        slider.setOnSliderRangeMovedListener(new RalmefenCircularSlider.OnSliderMovedListener() {
            @Override
            public void onValueChanged(double val) {
                angles.add(val);
            }

            @Override
            public void onSliderReleased() {
                released[0] = true;
            }
        });

        // Value 20 of 10..30 sits near the top of the dial; grab it there and drag it to 30° above
        // 3 o'clock (canvas angle 330°, 74 % of the dial).
        View range = slider.findViewById(R.id.circularSlider);
        // (188, 1) is near the top centre of the 400-pixel view, where value 20 sits.
        touch(range, MotionEvent.ACTION_DOWN, 188, 1);
        // From the centre (200, 200), the point (373, 100) lies 173 to the right and 100 up, so
        // atan(100/173) gives about 30°, which is 330° in canvas terms.
        touch(range, MotionEvent.ACTION_MOVE, 373, 100);
        touch(range, MotionEvent.ACTION_UP, 373, 100);

        // The listener receives the angle in degrees, not a value in 10..30.
        assertEquals(330.0, angles.get(angles.size() - 1), 0.5);
        assertEquals(330.0, slider.getDesiredValuePointer().getRotation(), 0.5);
        assertTrue(released[0]);
        // 330° maps back into the range as 25, and the formatted getter shows it with one decimal.
        assertEquals(25, slider.getDesiredValue());
        assertEquals("25.0", slider.getDesiredValueFormatted());
    }

    /**
     * Down time and event time are both now. The event is recycled once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
