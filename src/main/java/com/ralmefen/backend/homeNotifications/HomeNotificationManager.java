/*
 * Carries the changes of the Home Center's notification center, as the refresh finds them, onto
 * the app's event bus: a new popup becomes a PopupCreatedEvent, one moved to the history a
 * PopupRemoveRequest and one deleted a PopupRemoveFromHistoryRequest, which PopupManager turns
 * into changes of its lists.
 */
package com.ralmefen.backend.homeNotifications;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.services.PollingService;

public class HomeNotificationManager implements PollingService.NotificationListener {

    public HomeNotificationManager(PollingService.NotificationSource notificationSource) {
        notificationSource.setListener(this);
    }

    @Override
    public void onPopupCreated(int popupId) {
        BaseApplication.logCustom("popup", "created in the notification center: " + popupId);
        BaseApplication.getEventBus().post(new EventTypes.PopupCreatedEvent(popupId));
    }

    @Override
    public void onPopupArchived(int popupId) {
        BaseApplication.logCustom("popup", "archived in the notification center: " + popupId);
        BaseApplication.getEventBus().post(new EventTypes.PopupRemoveRequest(popupId));
    }

    @Override
    public void onPopupRemoved(int popupId) {
        BaseApplication.logCustom("popup", "removed in the notification center: " + popupId);
        BaseApplication.getEventBus().post(new EventTypes.PopupRemoveFromHistoryRequest(popupId));
    }
}
