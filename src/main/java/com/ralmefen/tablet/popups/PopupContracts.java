/*
 * Declares the view contract a popup display must meet and the callback that receives the id of a
 * popup the user closed.
 */
package com.ralmefen.tablet.popups;

import com.ralmefen.backend.homeNotifications.Popup;

public class PopupContracts {
    public interface PopupView {

        void showPopup(Popup popup);

        Popup getPopup();

        void hide();

        void show();

        boolean isShowing();
    }

    public interface PopupClosedListener {
        void onPopupClosed(int popupId);
    }
}
