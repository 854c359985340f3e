/*
 * A device whose value is a measurement, such as a temperature, rather than an on/off state.
 */
package com.ralmefen.backend.model;

public class MeasuredDevice extends Device {

    /**
     * The reading, 0 when the device has reported none.
     */
    public Double getNumericValue() {
        return value != null ? value : 0.0;
    }

    /**
     * A measurement is shown by its reading and unit, such as 21.5°C.
     */
    @Override
    public String getDisplayName() {
        return getDisplayValue();
    }
}
