/*
 * A heating zone as an entry of a selection dialog, shown by its name.
 */
package com.ralmefen.backend.heating;

import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;

public class ZoneItem implements SelectionItem {
    private final HeatingZone zone;

    public ZoneItem(HeatingZone zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        return zone.getName();
    }
}
