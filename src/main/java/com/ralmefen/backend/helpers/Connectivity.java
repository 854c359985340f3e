/*
 * Answers what the app can do right now: whether the tablet has a network connection, what the
 * connected Home Center's software version supports, and which device types it lists. The
 * version checks read ControllerInfo's softVersion ("d.ddd", e.g. "4.030") from HomeCenterState;
 * with no controller info yet they answer false. The string helpers give the separators used
 * between a value and its unit and in the power queries.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.ControllerInfo;

import java.util.Collection;
import java.util.HashSet;

public class Connectivity {

    /**
     * Device types the connected controller lists; filled when its type list is loaded and read by
     * DeviceType.resolveType.
     */
    public static final Collection<String> supportedTypes = new HashSet<>();

    /** The climate and energy pages and their charts come with version 3.907. */
    private static final double CLIMATE_VERSION = 3.907;
    /** Home notifications (popups) come with the 4.x software line. */
    private static final double NOTIFICATIONS_VERSION = 4.0;

    public static boolean isConnected() {
        return NetworkHelper.getInternetState(BaseApplication.getContext()) == 0;
    }

    public static boolean isVersion3907OrLater() {
        return softVersionAtLeast(CLIMATE_VERSION);
    }

    public static boolean isNotificationsSupported() {
        return softVersionAtLeast(NOTIFICATIONS_VERSION);
    }

    public static boolean supportsCharts() {
        return softVersionAtLeast(CLIMATE_VERSION);
    }

    private static boolean softVersionAtLeast(double version) {
        ControllerInfo info = HomeCenterState.getInstance().getSettings();
        if (info == null || info.getSoftVersion() == null) {
            return false;
        }
        try {
            return Double.parseDouble(info.getSoftVersion()) >= version;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getDegreeSign() {
        return "\u00B0";
    }

    public static String getUnitSeparator() {
        return " ";
    }

    /**
     * Joins a column name to a LIKE pattern in the power queries.
     */
    public static String getWildcard() {
        return " LIKE ";
    }
}
