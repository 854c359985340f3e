/*
 * Shows a ThermostatStatus as its label with the status icon in front of it.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RalmefenThermostatStatus extends TextView {
    /**
     * Holds the description from the last setStatus call, so getDescription can return what is on
     * screen; null until setStatus runs.
     */
    private ThermostatStatus.Description description;

    public RalmefenThermostatStatus(Context context) {
        super(context);
    }

    public RalmefenThermostatStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(ThermostatStatus status) {
        description = status.getDescription(getResources());
        setText(description.getLabel());
        // Puts the status icon at the start side at its own size; the zeros leave the top, end and
        // bottom without a drawable.
        setCompoundDrawablesWithIntrinsicBounds(description.getIconRes(), 0, 0, 0);
    }

    /**
     * Returns null before the first setStatus.
     */
    public ThermostatStatus.Description getDescription() {
        return description;
    }
}
