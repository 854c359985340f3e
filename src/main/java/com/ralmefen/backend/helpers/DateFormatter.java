/*
 * Wraps one moment in time and formats parts of it using the device's date format and its 12- or
 * 24-hour setting. Factory methods build an instance from seconds, milliseconds, ChangeNotifier's
 * current time, or a clock time today or tomorrow. Each constructor stores the date, then
 * initFormats reads the locale format, sets up a Calendar for the numeric fields and derives a
 * date format without the year. The getters then format the same stored date in different ways.
 */
package com.ralmefen.backend.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.R;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.helpers.time.DateUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private Date date;
    private Calendar calendar;
    private Format dateFormat;
    /**
     * Read once at construction, so later changes to the system setting do not affect an existing
     * instance.
     */
    private Boolean is24HourFormat;
    private Format shortDateFormat;

    /**
     * Constructors without a context read formats through the App2 instance.
     */
    private DateFormatter(long time) {
        date = new Date(time);
        initFormats(App2.getInstance());
    }

    private DateFormatter(long time, Context context) {
        date = new Date(time);
        initFormats(context);
    }

    private DateFormatter(Date date, Context context) {
        this.date = date;
        initFormats(context);
    }

    private DateFormatter(Date date) {
        this.date = date;
        initFormats(App2.getInstance());
    }

    private void initFormats(Context applicationContext) {
        this.dateFormat = DateFormat.getDateFormat(applicationContext);
        this.is24HourFormat = android.text.format.DateFormat.is24HourFormat(applicationContext);
        this.calendar = Calendar.getInstance(Locale.getDefault());
        this.calendar.setTime(date);

        buildShortDateFormat();
    }

    // the locale's date pattern without the year part
    private void buildShortDateFormat() {
        // The cast requires DateFormat.getDateFormat to return a SimpleDateFormat; otherwise it
        // throws ClassCastException. For dd/MM/yyyy the separator is /, and removing /yyyy leaves
        // dd/MM; for M/d/y, removing /y leaves M/d.
        String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
        String dateSeparator = extractDateSeparator(pattern);

        String formatWoY = pattern
                .replaceAll("yyyy" + dateSeparator, "")
                .replaceAll(dateSeparator + "yyyy", "")
                .replaceAll("y" + dateSeparator, "")
                .replaceAll(dateSeparator + "y", "");

        this.shortDateFormat = new SimpleDateFormat(formatWoY);
    }

    // takes the separator from what remains after removing the day, month and year letters
    private String extractDateSeparator(String pattern) {
        String letters = pattern.toLowerCase().replace("m","").replace("y","").replace("d","");
        // For dd/MM/yyyy, the lowercased pattern without d, m and y is //, so charAt(1) gives /. A
        // pattern with fewer than two remaining characters makes charAt throw.
        return String.valueOf(letters.charAt(1));
    }

    public static DateFormatter now() {
        // Converts ChangeNotifier's seconds to milliseconds.
        return new DateFormatter(ChangeNotifier.now() * 1000L);
    }

    public static DateFormatter fromMillis(long millis) {
        return new DateFormatter(millis);
    }

    public static DateFormatter fromSeconds(long seconds) {
        return new DateFormatter(seconds * 1000L);
    }

    public static DateFormatter fromSeconds(long seconds, Context context) {
        return new DateFormatter(seconds * 1000L, context);
    }

    public String getHourLabel() {
        String formatString;
        if (is24HourFormat) {
            formatString = "HH:00";
            return new SimpleDateFormat(formatString, Locale.getDefault()).format(date);
        }

        // 12-hour form with the locale's AM/PM marker, for example 02:00 PM for 14:35; minutes
        // always show as 00.
        formatString = "hh:00 a";
        return new SimpleDateFormat(formatString, Locale.getDefault()).format(date);
    }

    public String getShortDate() {
        return shortDateFormat.format(date);
    }

    public Integer getHour() {
        // In 12-hour mode the hour is parsed from hh, so 13:00 gives 1 and midnight gives 12. In
        // 24-hour mode the range is 0 to 23.
        if (is24HourFormat)
            return calendar.get(Calendar.HOUR_OF_DAY);
        else
            return Integer.valueOf(new SimpleDateFormat("hh", Locale.getDefault()).format(date));
    }

    public String getRemainingTime() {
        long secondsLeft = date.getTime() / 1000L - ChangeNotifier.now();
        if (secondsLeft > 0)
            return ChangeNotifier.formatDuration(secondsLeft, false);
        else
            return "-";
    }

    public static long currentSeconds() {
        return ChangeNotifier.now();
    }

    public Integer getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public Integer getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Integer getMonth() {
        // Calendar months are zero-based, so January is 0.
        return calendar.get(Calendar.MONTH);
    }

    @Override
    public String toString() {
        return getDateString() + " " + getTimeWithSeconds();
    }

    public String getDateString() {
        return dateFormat.format(date);
    }

    public String getTimeWithSeconds() {
        String formatString;
        if (is24HourFormat) { formatString = "HH:mm:ss"; } else { formatString = "hh:mm:ss a"; }
        return new SimpleDateFormat(formatString, Locale.getDefault()).format(date);
    }

    public String getDisplayDate(Resources resources) {
        // There are only two outcomes: the bare time for today, otherwise the time followed by the
        // tomorrow string.
        if (isToday())
            return getTimeString();
        else
            return getTimeString() + ", " + resources.getString(R.string.tomorrow);
    }

    public boolean isToday() {
        return DateUtil.isSameDay(date, new Date());
    }

    public String getTimeString() {
        String formatString;
        if (is24HourFormat) { formatString = "HH:mm"; } else { formatString = "hh:mm a"; }
        return new SimpleDateFormat(formatString, Locale.getDefault()).format(date);
    }

    public static DateFormatter todayAt(int hour, int minute) {
        // Only hour and minute are set; seconds and milliseconds keep the values of the current
        // moment.
        Calendar twelveHours = Calendar.getInstance();
        twelveHours.set(Calendar.HOUR_OF_DAY, hour);
        twelveHours.set(Calendar.MINUTE, minute);
        return new DateFormatter(twelveHours.getTime());
    }

    public static DateFormatter todayAt(int hour, int minute, Context context) {
        Calendar twelveHours = Calendar.getInstance();
        twelveHours.set(Calendar.HOUR_OF_DAY, hour);
        twelveHours.set(Calendar.MINUTE, minute);
        return new DateFormatter(twelveHours.getTime(), context);
    }

    public static DateFormatter tomorrowAt(int hour, int minute) {
        Calendar twelveHours = Calendar.getInstance();
        twelveHours.set(Calendar.HOUR_OF_DAY, hour);
        twelveHours.set(Calendar.MINUTE, minute);
        // Adds 86400000 ms, exactly 24 hours, to today's time at that hour and minute.
        return new DateFormatter(twelveHours.getTime().getTime() + 86400000L);
    }
}
