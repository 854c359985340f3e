/*
 * A button of a popup: its caption, its action type ("CALL_112", "CUSTOM_CLICK_LISTENER", or the
 * controller's own action types) and its action id. Pressing any button closes the popup dialog;
 * unless setShouldRemoveDialog(false) was called, it also moves the popup out of the current list.
 * Buttons of the app's own popups carry the code to run on click.
 */
package com.ralmefen.backend.homeNotifications;

public class PopupButton {
    private String caption;
    private String type;
    private int id;
    /**
     * Stored inverted so that a button mapped by Gson, which runs no initializer, removes its
     * popup by default.
     */
    private boolean keepDialog;
    private transient Runnable onPopupButtonClick;

    public PopupButton(String caption, String type, int id) {
        this.caption = caption;
        this.type = type;
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setShouldRemoveDialog(boolean shouldRemoveDialog) {
        this.keepDialog = !shouldRemoveDialog;
    }

    public boolean shouldRemoveDialog() {
        return !keepDialog;
    }

    public boolean shouldCloseDialog() {
        return true;
    }

    public Runnable getOnPopupButtonClick() {
        return onPopupButtonClick;
    }

    public void setOnPopupButtonClick(Runnable onPopupButtonClick) {
        this.onPopupButtonClick = onPopupButtonClick;
    }
}
