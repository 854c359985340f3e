/*
 * Calendar-day comparisons in the device's time zone.
 */
package com.ralmefen.backend.helpers.time;

import java.util.Calendar;
import java.util.Date;

/**
 * Tells whether two moments fall on the same calendar day, using a default Calendar for each, so
 * the device's time zone decides the day.
 */
public class DateUtil {

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // All of era, year and day of year must match; day of year alone would also match the same
        // date in other years.
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
