/*
 * The events carried by the app's event bus (BaseApplication.getEventBus()). Subscribers
 * receive them in onEvent(EventTypes.X) or onEventMainThread(EventTypes.X). Events without
 * fields only say that something happened.
 */
package com.ralmefen.backend.events;

import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.model.Device;

public class EventTypes {

    /**
     * The current popups changed; popup is the one that caused it (the newest), size the number
     * of current popups and visibleCount the number shown as unread.
     */
    public static class PopupCountChangedEvent {
        public final Popup popup;
        public final int size;
        public final int visibleCount;

        public PopupCountChangedEvent(Popup popup, int size, int visibleCount) {
            this.popup = popup;
            this.size = size;
            this.visibleCount = visibleCount;
        }
    }

    /** A popup left the current list; size and visibleCount describe the list afterwards. */
    public static class PopupRemovedEvent {
        public final Popup popup;
        public final int popupId;
        public final int size;
        public final int visibleCount;

        public PopupRemovedEvent(Popup popup, int size, int visibleCount) {
            this.popup = popup;
            this.popupId = popup.id;
            this.size = size;
            this.visibleCount = visibleCount;
        }
    }

    /** A popup left the history list; size and visibleCount describe the lists afterwards. */
    public static class PopupRemovedFromHistoryEvent {
        public final Popup popup;
        public final int popupId;
        public final int size;
        public final int visibleCount;

        public PopupRemovedFromHistoryEvent(Popup popup, int size, int visibleCount) {
            this.popup = popup;
            this.popupId = popup.id;
            this.size = size;
            this.visibleCount = visibleCount;
        }
    }

    /** The Home Center made a popup, known so far only by its id. */
    public static class PopupCreatedEvent {
        public final int popupId;

        public PopupCreatedEvent(int popupId) {
            this.popupId = popupId;
        }
    }

    /** Asks the popup manager to remove a current popup. */
    public static class PopupRemoveRequest {
        public final int popupId;

        public PopupRemoveRequest(int popupId) {
            this.popupId = popupId;
        }
    }

    /** Asks the popup manager to remove a popup from the history. */
    public static class PopupRemoveFromHistoryRequest {
        public final int popupId;

        public PopupRemoveFromHistoryRequest(int popupId) {
            this.popupId = popupId;
        }
    }

    /** Camera images should load again. */
    public static class ImageResumedEvent {
    }

    /** Camera images should stop loading. */
    public static class ImagePausedEvent {
    }

    public static class SettingsChangedEvent {
    }

    /** Another Home Center became the active one. */
    public static class HcChangedEvent {
    }

    public static class VersionPathChangedEvent {
    }

    /** The Home Center's update state changed. */
    public static class HcUpdateEvent {
    }

    /** The Home Center's data was refreshed. */
    public static class HcUpdated {
    }

    public static class RefreshEvent {
    }

    public static class ChartRefresh {
    }

    /** A video gate rang; deviceId is the gate device's id as text. */
    public static class VideogateEvent {
        public final String deviceId;

        public VideogateEvent(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /** A thermostat to show in the top bar. */
    public static class ThermostatEvent {
        public final Device device;

        public ThermostatEvent(Device device) {
            this.device = device;
        }
    }

    /** A device's status changed in a control. */
    public static class StatusEvent {
        public final Device device;

        public StatusEvent(Device device) {
            this.device = device;
        }
    }
}
