/*
 * Shows one home-center popup inside the tablet's dialog frame and reports when the user closes
 * it. showPopup stores the popup, resets the view, tints the background by popup type and reveals
 * the content. hide, show and isShowing only toggle visibility. Button presses archive the popup
 * through the shared popupManager and then pass its id to the PopupClosedListener. The animation
 * and hidden callbacks do nothing, so showing and hiding happen at once.
 */
package com.ralmefen.tablet.popups;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupButton;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.dialogs.DialogInflater;
import com.ralmefen.tablet.dialogs.DialogPopup;
import com.ralmefen.tablet.popups.PopupContracts.PopupClosedListener;
import com.ralmefen.tablet.popups.PopupContracts.PopupView;

public class PopupDialog extends DialogPopup implements PopupView {

    /**
     * Stays null until setPopupHandledListener runs, and while it is null closing buttons notify
     * no one.
     */
    PopupClosedListener listener;

    public PopupDialog(App2 context, DialogController controller) {
        super(context, controller, null);
    }

    public void setPopupHandledListener(PopupClosedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void inflateLayout() {
        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.SMALL) {
            DialogInflater.inflateLayout(this, R.layout.dialog_popup_small);
        } else {
            DialogInflater.inflateLayout(this, R.layout.dialog_popup);
        }
    }

    @Override
    public void showPopup(Popup popup) {
        // Stored before the other steps, so a null popup throws at setType before anything is
        // shown.
        this.popup = popup;
        resetState();
        setType(this.popup.type);
        showContent();
    }

    @Override
    protected void setType(String popupType) {
        buttonsLayout.setVisibility(GONE);
        loadBackgroundDrawables();

        // A type other than these four keeps the previous background, and a null type throws
        // NullPointerException from the string switch.
        switch (popupType) {
            case "Info":
                background.setBackgroundDrawable(getInfoBackground());
                break;
            case "Warning":
                background.setBackgroundDrawable(getWarningBackground());
                break;
            case "Critical":
                background.setBackgroundDrawable(getCriticalBackground());
                break;
            case "Success":
                background.setBackgroundDrawable(getSuccessBackground());
                break;
        }
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void onShow() {
        // Any caller that reaches onShow on this view fails with this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onRemoveFromHistory() {
        BaseApplication.logCustom("POPUPS", "handleRemovingFromHistory");
        popupManager.removeFromHistory(popup);
    }

    @Override
    protected void handleButton(PopupButton button) {
        // Archiving runs before the listener call, and both happen when a button has both flags.
        if (button.shouldRemoveDialog()) {
            popupManager.archivePopup(popup);
        }
        if (button.shouldCloseDialog() && listener != null) {
            listener.onPopupClosed(popup.id);
        }
    }

    @Override
    protected void animateIn(AnimationEndListener animatorEndListener) {

    }

    @Override
    public void onHidden() {

    }

    @Override
    protected void animateOut(AnimationEndListener animatorEndListener) {

    }

    @Override
    protected void animateOut(DialogController dialogController) {

    }
}
