/*
 * Reads a heating zone's weekly schedule. getScheduleStagesNow finds the stage running now: the
 * last of today's stages that has started, or yesterday's last stage before today's first one;
 * the next stage is the one after it, tomorrow's first after today's last.
 */
package com.ralmefen.backend.model.heating_zone;

import com.ralmefen.backend.R;
import com.ralmefen.backend.model.heating_zone.heating_zone_properties.HeatingZoneProperties;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeatingZoneWrapper {

    /**
     * Index i pairs the JSON key of a stage with its label resource, so STAGES and STAGE_NAMES
     * must stay the same length and order; the order of days' stages comes from the sort in
     * stagesOf, not from this array.
     */
    private static final String[] STAGES = {"morning", "day", "evening", "night"};
    private static final int[] STAGE_NAMES = {R.string.heating_stage_morning, R.string.heating_stage_day,
            R.string.heating_stage_evening, R.string.heating_stage_night};

    private final HeatingZone zone;

    public HeatingZoneWrapper(HeatingZone zone) {
        this.zone = zone;
    }

    /**
     * Null when the zone has no stage for today, yesterday and tomorrow, e.g. no weekly schedule.
     */
    public ScheduleStagePair getScheduleStagesNow() {
        return getScheduleStagesAt(Calendar.getInstance());
    }

    ScheduleStagePair getScheduleStagesAt(Calendar when) {
        // Calendar.SUNDAY is 1, so Sunday gives 0 and Saturday 6, which is the order of
        // HeatingZoneProperties.DAYS.
        int day = when.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int minute = when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE);
        List<ScheduleStagePair.Stage> today = stagesOf(day);
        // Adding 6 rather than subtracting 1 keeps the index non-negative: Sunday (0) gives 6,
        // Saturday.
        List<ScheduleStagePair.Stage> yesterday = stagesOf((day + 6) % 7);
        List<ScheduleStagePair.Stage> tomorrow = stagesOf((day + 1) % 7);

        // Stays -1 when none of today's stages has started yet, e.g. at 05:00 with the first stage
        // at 06:00; the current stage then comes from yesterday.
        int index = -1;
        // The stages are sorted, so the last match is the latest one started. Example: starts 360,
        // 480, 1020 and 1320 with minute 600 (10:00) give index 1, the 08:00 stage, and the next
        // is the 17:00 stage.
        for (int i = 0; i < today.size(); i++) {
            if (today.get(i).startMinute() <= minute)
                index = i;
        }
        // When yesterday has no schedule, today's last stage stands in for it.
        ScheduleStagePair.Stage current = index >= 0 ? today.get(index) : last(yesterday, today);
        // After today's last stage the next is tomorrow's first, or today's first when tomorrow
        // has no schedule.
        ScheduleStagePair.Stage next = index + 1 < today.size() ? today.get(index + 1) : first(tomorrow, today);
        // Null only when today and the day used as fallback both have no stages.
        return current == null || next == null ? null : new ScheduleStagePair(current, next);
    }

    private static ScheduleStagePair.Stage last(List<ScheduleStagePair.Stage> stages, List<ScheduleStagePair.Stage> fallback) {
        List<ScheduleStagePair.Stage> from = stages.isEmpty() ? fallback : stages;
        return from.isEmpty() ? null : from.get(from.size() - 1);
    }

    private static ScheduleStagePair.Stage first(List<ScheduleStagePair.Stage> stages, List<ScheduleStagePair.Stage> fallback) {
        return !stages.isEmpty() ? stages.get(0) : fallback.isEmpty() ? null : fallback.get(0);
    }

    /**
     * The day's stages ordered by start time.
     */
    private List<ScheduleStagePair.Stage> stagesOf(int day) {
        List<ScheduleStagePair.Stage> stages = new ArrayList<>();
        JSONObject schedule = zone.getProperties().getDay(HeatingZoneProperties.DAYS[day]);
        for (int i = 0; schedule != null && i < STAGES.length; i++) {
            JSONObject stage = schedule.optJSONObject(STAGES[i]);
            if (stage != null)
                stages.add(new ScheduleStagePair.Stage(STAGE_NAMES[i], stage.optInt("hour"), stage.optInt("minute"), stage.optDouble("temperature", 0)));
        }
        Collections.sort(stages, new Comparator<ScheduleStagePair.Stage>() {
            @Override
            public int compare(ScheduleStagePair.Stage a, ScheduleStagePair.Stage b) {
                // Start minutes are hours times 60 plus minutes, so subtracting them cannot
                // overflow.
                return a.startMinute() - b.startMinute();
            }
        });
        return stages;
    }
}
