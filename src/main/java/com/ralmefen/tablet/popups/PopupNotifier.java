/*
 * Routes each shown popup to the main activity's dialog manager, except while the notifications
 * screen is open, where the popup is not opened as a dialog.
 */
package com.ralmefen.tablet.popups;

import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupManager;
import com.ralmefen.ralmefen_id.service.RalmefenIdServiceState;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.home.HcNotificationsFragment;

public class PopupNotifier extends PopupManager {
    public PopupNotifier(RalmefenIdServiceState backend) {
        super(backend);
    }

    @Override
    protected void onPopupShown(Popup popup) {
        // Compares classes exactly, so a subclass of HcNotificationsFragment still gets the
        // dialog.
        if (!MainActivity.getInstance().getCurrentFragment().getClass().equals(HcNotificationsFragment.class)) {
            MainActivity.getInstance().dialogsManager.showPopup(popup);
        }
    }
}
