/*
 * What the user chose for manual mode so far: the zones and the temperature, and the duration. A
 * new object has none chosen.
 */
package com.ralmefen.backend.heating.manual;

import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.ZoneModeSettings;

public class ManualModeSettings extends ZoneModeSettings {
    TimeItem time;

    @Override
    protected boolean isComplete() {
        return super.isComplete() && time != null;
    }
}
