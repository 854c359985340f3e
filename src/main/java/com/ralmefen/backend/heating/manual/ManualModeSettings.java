/*
 * What the user chose for manual mode so far: the zones, the temperature and the duration. A new
 * object has no zone, temperature or duration chosen.
 */
package com.ralmefen.backend.heating.manual;

import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;

import java.util.ArrayList;
import java.util.List;

public class ManualModeSettings {
    List<Integer> zoneIds = new ArrayList<>();
    NumericItem temperature;
    TimeItem time;

    boolean isComplete() {
        return !zoneIds.isEmpty() && temperature != null && time != null;
    }
}
