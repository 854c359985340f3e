/*
 * What the user chose so far for a heating mode that writes a temperature to zones: the zones and
 * the temperature. A new object has neither chosen.
 */
package com.ralmefen.backend.heating;

import com.ralmefen.backend.customViews.dialogSelection.NumericItem;

import java.util.ArrayList;
import java.util.List;

public class ZoneModeSettings {
    final List<Integer> zoneIds = new ArrayList<>();
    NumericItem temperature;

    protected boolean isComplete() {
        return !zoneIds.isEmpty() && temperature != null;
    }
}
