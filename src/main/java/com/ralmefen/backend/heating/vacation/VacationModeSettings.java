/*
 * What the user chose for vacation mode so far: the zones and the temperature. A new object has
 * neither chosen.
 */
package com.ralmefen.backend.heating.vacation;

import com.ralmefen.backend.customViews.dialogSelection.NumericItem;

import java.util.ArrayList;
import java.util.List;

public class VacationModeSettings {
    List<Integer> zoneIds = new ArrayList<>();
    NumericItem temperature;

    boolean isComplete() {
        return !zoneIds.isEmpty() && temperature != null;
    }
}
