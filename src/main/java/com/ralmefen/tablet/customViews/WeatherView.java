/*
 * Drives a four-digit split-flap clock for hours and minutes, where each digit is built from three
 * stacked ImageViews. Each update first copies the current digits into the prev fields and reads
 * the time. flipDigit then folds the upper flap down in two 500 ms halves, swapping images at the
 * midpoint and restoring the flap at the end. Hours are always started before minutes: tick flips
 * all four digits on every call or tap, while updateClock flips only the pair whose digits
 * changed. The minuteFlipping flag is shared by all four digits, so any flip asked for while the
 * minute ones digit is animating returns early without animating.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.tablet.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class WeatherView {

    /**
     * Current digits of the time as set by readTime; each stays within 0-9 so it can key the two
     * digit image maps.
     */
    int hourTens = 0;
    int hourOnes = 0;
    int minuteTens = 0;
    int minuteOnes = 0;

    /**
     * Digits that were current before the last saveState call; updateClock compares them with the
     * current digits to decide which pair to flip.
     */
    int prevHourTens = 0;
    int prevHourOnes = 0;
    int prevMinuteTens = 0;
    int prevMinuteOnes = 0;

    /**
     * Set while a flip runs. flipDigit reads only minuteFlipping, and only the minute ones digit
     * sets and clears it, so it covers the whole minute-ones animation.
     */
    boolean hourFlipping = false;
    boolean minuteFlipping = false;

    public ViewGroup clockContainer;

    /**
     * Per digit, the views are the top half under the flap, the bottom half, and the flap that
     * rotates over both.
     */
    ImageView hour0TopUnder;
    ImageView hour0TopOver;
    ImageView hour0BottomUnder;

    ImageView hour1TopUnder;
    ImageView hour1TopOver;
    ImageView hour1BottomUnder;

    ImageView minute0TopUnder;
    ImageView minute0TopOver;
    ImageView minute0BottomUnder;

    ImageView minute1TopUnder;
    ImageView minute1TopOver;
    ImageView minute1BottomUnder;

    /**
     * These maps turn a digit 0-9 into its top-half and bottom-half drawable ids; a key outside
     * 0-9 gives null, which throws when unboxed into flipDigit's int parameters.
     */
    private final HashMap<Integer, Integer> digitTopImages;
    private final HashMap<Integer, Integer> digitBottomImages;

    public WeatherView(ViewGroup parentView) {
        clockContainer = (ViewGroup) parentView.findViewById(R.id.clock_container);

        hour0TopUnder = (ImageView) clockContainer.findViewById(R.id.clock_hour_0_top_under);
        hour0TopOver = (ImageView) clockContainer.findViewById(R.id.clock_hour_0_top_over);
        hour0BottomUnder = (ImageView) clockContainer.findViewById(R.id.clock_hour_0_bottom_under);

        hour1TopUnder = (ImageView) clockContainer.findViewById(R.id.clock_hour_1_top_under);
        hour1TopOver = (ImageView) clockContainer.findViewById(R.id.clock_hour_1_top_over);
        hour1BottomUnder = (ImageView) clockContainer.findViewById(R.id.clock_hour_1_bottom_under);

        minute0TopUnder = (ImageView) clockContainer.findViewById(R.id.clock_minute_0_top_under);
        minute0TopOver = (ImageView) clockContainer.findViewById(R.id.clock_minute_0_top_over);
        minute0BottomUnder = (ImageView) clockContainer.findViewById(R.id.clock_minute_0_bottom_under);

        minute1TopUnder = (ImageView) clockContainer.findViewById(R.id.clock_minute_1_top_under);
        minute1TopOver = (ImageView) clockContainer.findViewById(R.id.clock_minute_1_top_over);
        minute1BottomUnder = (ImageView) clockContainer.findViewById(R.id.clock_minute_1_bottom_under);
        
        digitTopImages = new HashMap<Integer, Integer>();
        digitTopImages.put(0, R.drawable.clock_0_clock_01);
        digitTopImages.put(1, R.drawable.clock_1_clock_01);
        digitTopImages.put(2, R.drawable.clock_2_clock_01);
        digitTopImages.put(3, R.drawable.clock_3_clock_01);
        digitTopImages.put(4, R.drawable.clock_4_clock_01);
        digitTopImages.put(5, R.drawable.clock_5_clock_01);
        digitTopImages.put(6, R.drawable.clock_6_clock_01);
        digitTopImages.put(7, R.drawable.clock_7_clock_01);
        digitTopImages.put(8, R.drawable.clock_8_clock_01);
        digitTopImages.put(9, R.drawable.clock_9_clock_01);

        digitBottomImages = new HashMap<Integer, Integer>();
        digitBottomImages.put(0, R.drawable.clock_0_clock_02);        
        digitBottomImages.put(1, R.drawable.clock_1_clock_02);
        digitBottomImages.put(2, R.drawable.clock_2_clock_02);
        digitBottomImages.put(3, R.drawable.clock_3_clock_02);
        digitBottomImages.put(4, R.drawable.clock_4_clock_02);
        digitBottomImages.put(5, R.drawable.clock_5_clock_02);
        digitBottomImages.put(6, R.drawable.clock_6_clock_02);
        digitBottomImages.put(7, R.drawable.clock_7_clock_02);
        digitBottomImages.put(8, R.drawable.clock_8_clock_02);
        digitBottomImages.put(9, R.drawable.clock_9_clock_02);

        // A tap forces a full flip of all four digits, even when the time has not changed.
        clockContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tick();
            }
        });
    }

    /**
     * Reads the time and flips every digit, starting the minutes 400 ms after the hours. With
     * flipDigit's fixed 1000 the result is 1000 + 400 = 1400 ms.
     */
    public long tick() {
        saveState();
        long duration = flipHours(0);
        flipMinutes(400);
        return duration + 400;
    }

    /**
     * Must run before any flip: it shifts the current digits into the prev fields and only then
     * reads the new time, so the old and new values can be compared.
     */
    private void saveState() {
        prevHourTens = hourTens;
        prevHourOnes = hourOnes;
        prevMinuteTens = minuteTens;
        prevMinuteOnes = minuteOnes;
        readTime();
    }

    /**
     * Tens and ones start with the same delay, so both run together; the returned value is taken
     * from the ones digit.
     */
    public long flipHours(long delay) {
        flipDigit(hour0TopUnder, hour0BottomUnder, hour0TopOver, digitTopImages.get(hourTens), digitBottomImages.get(hourTens), true, delay, false);
        long duration = flipDigit(hour1TopUnder, hour1BottomUnder, hour1TopOver, digitTopImages.get(hourOnes), digitBottomImages.get(hourOnes), false, delay, false);
        return duration;
    }

    /**
     * The tens digit is flipped first because the ones digit is the call that sets minuteFlipping;
     * flipping the ones digit first would make the tens call return early.
     */
    public long flipMinutes(long delay) {
        flipDigit(minute0TopUnder, minute0BottomUnder, minute0TopOver, digitTopImages.get(minuteTens), digitBottomImages.get(minuteTens), true, delay, true);
        long duration = flipDigit(minute1TopUnder, minute1BottomUnder, minute1TopOver, digitTopImages.get(minuteOnes), digitBottomImages.get(minuteOnes), false, delay, true);
        return duration;
    }

    /**
     * Splits the hour and minute by integer division and remainder, for example 14:07 gives the
     * digits 1, 4, 0, 7.
     */
    private void readTime() {
        DateFormatter today = DateFormatter.now();
        int hour = today.getHour();
        this.hourTens = hour / 10;
        this.hourOnes = (hour % 10);
        int minute = today.getMinute();
        this.minuteTens = minute / 10;
        this.minuteOnes = (minute % 10);
    }

    /**
     * topUnder gets the new top half at once. The flap, pivoted at its bottom edge, rotates from 0
     * to -90 degrees with acceleration, hiding the old top. It then jumps to 90, moves its pivot
     * to the top and shifts down by its own height to lie over the bottom half, takes the down
     * background and the new bottom image, and rotates back to 0 with deceleration. The last
     * listener resets pivot, translation and background, shows the new top and writes the new
     * bottom into bottomUnder.
     */
    private long flipDigit(final ImageView topUnder, final ImageView bottomUnder, final ImageView topOver, final int topImage, final int bottomImage, final boolean isLeft, long startDelay, final boolean isMinute) {
        // Any call made while the minute ones flip is still running skips its animation and still
        // reports 1000 ms.
        if (minuteFlipping) {
            return 1000;
        }
        // Only the right-hand minute digit owns minuteFlipping; every other digit sets
        // hourFlipping.
        if (isMinute && !isLeft) {
            minuteFlipping = true;
        } else {
            hourFlipping = true;
        }
        long duration = 500;
        
        topUnder.setImageResource(topImage);       
        
        // The pivot sits at the bottom edge so the flap folds around the clock's middle line;
        // getHeight is 0 until the view has been laid out.
        topOver.setPivotY(topOver.getHeight());
        topOver.animate().setDuration(duration).rotationX(-90).setStartDelay(startDelay).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Puts the flap on the far side of the hinge so that the second half finishes the
                // fall onto the bottom half.
                topOver.setRotationX(90);
                topOver.setPivotY(0);
                topOver.setTranslationY(topOver.getHeight());
                if (isLeft) {
                    topOver.setBackgroundResource(R.drawable.clock_paper_left_down);
                } else {
                    topOver.setBackgroundResource(R.drawable.clock_paper_right_down);
                }
                topOver.setImageResource(bottomImage);
                topOver.animate().setDuration(duration).rotationX(0).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        topOver.setRotationX(0);
                        topOver.setPivotY(topOver.getHeight());
                        topOver.setTranslationY(0);
                        if (isLeft) {
                            topOver.setBackgroundResource(R.drawable.clock_paper_left_up);
                        } else {
                            topOver.setBackgroundResource(R.drawable.clock_paper_right_up);
                        }
                        topOver.setImageResource(topImage);
                        bottomUnder.setImageResource(bottomImage);
                        if (isMinute && !isLeft)
                            minuteFlipping = false;
                        else
                            hourFlipping = false;
                    }
                });
            }
        });
        // Two 500 ms halves make 1000 ms; the returned value does not include startDelay.
        return 1000; //ensure returning 1s more
    }


    /**
     * Flip digits depending on time
     */
    public long updateClock() {

        // saveState fills both the prev and current fields, so the checks below compare the
        // previous update with now.
        saveState();
        long duration = 0;

        // FLIP TWO!!
        if ((hourTens != prevHourTens || hourOnes != prevHourOnes)
            && (minuteTens != prevMinuteTens || minuteOnes != prevMinuteOnes)) {

            // When hours and minutes both change, the minutes start 400 ms later. The value from
            // flipHours is overwritten, so the result is 400 + 1000 = 1400 ms.
            duration = flipHours(0);
            duration = 400;
            long secondDuration = flipMinutes(duration);
            duration += secondDuration;

        } else {

            // FLIP HOURS
            if (hourTens != prevHourTens || hourOnes != prevHourOnes)
                duration += flipHours(0);

            // FLIP MINUTES
            if (minuteTens != prevMinuteTens || minuteOnes != prevMinuteOnes)
                duration += flipMinutes(0);
        }

        // Zero when nothing changed, 1000 when one pair flipped, 2000 when the else branch flips
        // both pairs.
        return duration;
    }
}
