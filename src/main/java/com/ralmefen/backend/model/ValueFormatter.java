/*
 * Formats a device value for text: whole numbers without decimals, others with up to two, and "-" for a
 * missing value.
 */
package com.ralmefen.backend.model;

public class ValueFormatter {

    public static String format(Double value) {
        if (value == null)
            return "-";
        return ControllerInfo.getOptionalDecimalFormat().format(value);
    }
}
