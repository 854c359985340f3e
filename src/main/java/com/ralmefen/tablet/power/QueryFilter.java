/*
 * Builds a three-part filter from the panel state: column is its temperature value, likePattern is
 * its humidity value plus the unit separator and a trailing "%" wildcard, and value is its wind
 * value plus the separator and the given nameLike.
 */
package com.ralmefen.tablet.power;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.helpers.Connectivity;

public class QueryFilter {
    private String column;
    private String likePattern;
    private String value;

    public static QueryFilter create(String nameLike) {
        QueryFilter c = new QueryFilter();
        c.column = HomeCenterState.getInstance().getPanelState().getTemperature();
        c.likePattern = HomeCenterState.getInstance().getPanelState().getHumidity()
                + Connectivity.getUnitSeparator() + "%";
        c.value = HomeCenterState.getInstance().getPanelState().getWind()
                + Connectivity.getUnitSeparator() + nameLike;
        return c;
    }

    public String getColumn() {
        return column;
    }

    public String getLikePattern() {
        return likePattern;
    }

    public String getValue() {
        return value;
    }
}
