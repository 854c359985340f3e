/*
 * A carbon monoxide detector. Its value is the CO level; "state" holds the HC's status code
 * (0 healthy, 1 moderate, 2 alarm), and the last detection of each status is kept as a time in
 * seconds, 0 when never detected.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.customViews.CoDetectorState;

public class CoDetectorDevice extends MeasuredDevice {

    /**
     * Its views always draw an icon: the HC's, or else the one of its icon set.
     */
    @Override
    protected boolean needsIcon() {
        return true;
    }

    public CoDetectorState getStatus() {
        return CoDetectorState.fromValue(hasProperty("state") ? getString("state") : null);
    }

    public long getLastHealthyDetection() {
        return toLong(propertiesJson.opt("lastHealthyDetection"));
    }

    public long getLastWarningDetection() {
        return toLong(propertiesJson.opt("lastWarningDetection"));
    }

    public long getLastAlarmDetection() {
        return toLong(propertiesJson.opt("lastAlarmDetection"));
    }

    public long getLastAlarmTime() {
        return getLastAlarmDetection();
    }
}
