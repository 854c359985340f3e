/*
 * Formats numbers for display; temperatures get one decimal place and the degree sign.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.model.ControllerInfo;

public class PMath {

    /**
     * 21.0 gives "21.0°" and 21.25 "21.3°" (half-even rounding of DecimalFormat); null gives "".
     */
    public static String formatTemperature(Double value) {
        if (value == null) {
            return "";
        }
        return ControllerInfo.getOneDecimalFormat().format(value) + Connectivity.getDegreeSign();
    }
}
