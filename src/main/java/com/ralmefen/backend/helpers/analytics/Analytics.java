/*
 * Records what the user does in the app: events (a category, an action and a free label), screens
 * shown, plain named events and timers. Nothing leaves the device; every record is written to the
 * log under the ANALYTICS tag. The nested enums name the categories, actions, labels and sources
 * the screens and controls report.
 */
package com.ralmefen.backend.helpers.analytics;

import android.os.SystemClock;
import android.util.Log;

public class Analytics {

    /**
     * The same tag that AnalyticsTracker logs under, so both kinds of record can be filtered
     * together in the log.
     */
    private static final String TAG = "ANALYTICS";
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static Analytics instance;

    /**
     * Set once, when the single instance is built. Every timer therefore measures from that
     * moment, and nothing resets it.
     */
    private final long createdAt = SystemClock.elapsedRealtime();

    /**
     * Synchronized so two threads calling this at the same time cannot build two instances with
     * different start times.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * A null label is logged as an empty string. A null category or action throws on name(). For
     * example, CLICK with RgbwAction.SET_ON and a null label gives "event CLICK / SET_ON / ".
     */
    public void logEvent(AnalyticsCategory category, TrackedAction action, String label) {
        record("event " + category.name() + " / " + action.name() + " / " + (label == null ? "" : label));
    }

    public void logEvent(String event) {
        record("event " + event);
    }

    /**
     * String concatenation turns a null screen name into the text "null" rather than throwing.
     */
    public void trackScreen(String screenName) {
        record("screen " + screenName);
    }

    /**
     * Records the time since this object was made, early in the application's start, so the app
     * launch timer measures launch to the first screen.
     */
    public void stopTimer(String name, Status status) {
        // A start at 1000 ms and a call at 3500 ms log 2500 ms. Calling again later measures from
        // the same start, so the value only grows.
        long elapsed = SystemClock.elapsedRealtime() - createdAt;
        record("timer " + name + " " + status.name() + " " + elapsed + " ms");
    }

    private void record(String entry) {
        // Records are written at info level, so a log filtered to warnings or above hides them.
        Log.i(TAG, entry);
    }

    /**
     * This enum does not implement TrackedAction, so it can only be the first argument of
     * logEvent, never the action.
     */
    public enum AnalyticsCategory {
        CAMERA, CLICK, DEVICE, DIM_SCREEN, ENERGY, FINGERPRINT, GESTURE, HC, KEEP_SCREEN_ON, LIGHT,
        MIAMI, NAVIGATION, PIN_SETTING, POPUPS, RGBW, ROOM, RUN_SCENE, SECTION,
        SPECIFIC_DEVICE_CONTROL, SSID_CONNECTION, TABLET_EVENTS, TOP_DIALOG,
        UNSPECIFIC_DEVICE_CONTROL, WIDGET, WIZARD
    }

    /**
     * Each enum that implements TrackedAction can be passed as the action of logEvent, and its
     * constant name appears in the record.
     */
    public enum AnalyticsAction implements TrackedAction {
        ADD, AVAILABLE, BOTTOM_MENU, CHANGE, CHANGE_SECTION, CHART_TOGGLE, CLICK, CLICK_DISCONECT,
        CO_VIEW_ENTERED, DELETE, DETAILS, EDIT_HOME_SCREEN_WIDGET, ENERGY, EVENTS_BACK_TO_MAIN,
        FULL_SCREEN, HINT, HOMEINFO_BACK_TO_MAIN, MAIN_FRAGMENT_LEFT, MAIN_FRAGMENT_RIGHT,
        MAKE_SCREEN, OPEN_GATE, PLUGIN_VIEW_ENTERED, REFRESH_ENERGY, REFRESH_WEATHER,
        RGBW_VIEW_ENTERED, ROOM_CHECKED, SECTION_CHECKED, SET_DEVICE, SHOW_DIALOG,
        SMOKE_VIEW_ENTERED, SPECIFIC_ROOM, SWIPE_TOP_DIALOG,
        THERMOSTAT_RALMEFEN_EXTENDED_VIEW_ENTERED, TOP_DIALOG, VIRTUAL_DEVICE_VIEW_ENTERED,
        WALL_PLUG_VIEW_ENTERED, WIDGET_DRAGGING, WIDGET_PAGE_DRAGGING
    }

    public enum RgbwAction implements TrackedAction {
        SET_ON, SET_OFF, COLOR_CHANGED_FROM_SIMPLE_VIEW, COLOR_CHANGED_FROM_ADVANCED_VIEW,
        FAVOURITE_COLOR_SET, PROGRAM_USED
    }

    public enum AnalyticsEvent implements TrackedAction {
        APP, INITIAL, USER_IS_REDIRECTING_PORTS
    }

    public enum CommandOrigin implements TrackedAction {
        FROM_APP
    }

    public enum DeviceCategory implements TrackedAction {
        DIMMABLE, ROLLER, SWITCHES;

        public static final String LABEL = "DEVICE";
        public static final String DIMMABLE_LABEL = "DIMMABLE DEVICE";
    }

    public enum NavigationAction implements TrackedAction {
        HOME_BUTTON_CLICKED, SYSTEM_BACK_BUTTON_PRESSED, TOP_BAR_BACK_BUTTON_PRESSED
    }

    public enum PopupAnalyticsAction implements TrackedAction {
        INIT_CLEAR_HISTORY, CLEAR_HISTORY_CANCELLED, HISTORY_CLEARED, CLICK_POPUP_CURRENT,
        CLICK_POPUP_HISTORY
    }

    public enum SettingsAction implements TrackedAction {
        DIM_SETTING_CHANGE
    }

    public enum EventsAnalyticsKey implements TrackedAction {
        RANGE_SET_INIT, RANGE_SET_CANCELLED, RANGE_SET_SUCCESSFUL
    }

    public enum AnalyticsLabel {
        ALARMS, CAMERAS, BY_RED_SLIDER, BY_GREEN_SLIDER, BY_BLUE_SLIDER, BY_WHITE_SLIDER, BY_PICKER,
        BY_BRIGHTNESS_SLIDER_IN_PICKER_VIEW, BY_BRIGHTNESS_SLIDER_IN_SLIDER_VIEW, FROM_SIMPLE_VIEW
    }

    public enum AnalyticsSource {
        APP, HOME_INFO
    }

    public enum MenuItem {
        CAMERAS, ENERGY, NOTIFICATIONS, ROOMS, SETTINGS
    }

    public enum Section {
        ALARMS, CAMERAS, ENERGY, HOME, NOTIFICATIONS, ROOMS, SETTINGS
    }

    public enum Timer {
        APP_LAUNCH_TIMER
    }

    /**
     * SUCCESS is the only constant, so every timer record reads SUCCESS.
     */
    public enum Status {
        SUCCESS
    }
}
