/*
 * Base for dialog presenters that hold a view, a DialogController and PopupSettings, and that
 * route visibility requests to the controller with the view as the argument. It also tracks a
 * closing flag that callers set and read, and onShown does nothing unless a subclass overrides it.
 */
package com.ralmefen.tablet.dialogs;

import com.ralmefen.tablet.Contracts;

public abstract class BaseDialogPresenter implements Contracts.ScreenController {

    Contracts.ScreenController view;
    DialogController controller;
    PopupSettings settings;
    private final boolean persistent = false;
    /**
     * Starts false and changes only through setIsBeingClosed, since nothing else in this class
     * writes it.
     */
    private boolean beingClosed = false;

    public BaseDialogPresenter(Contracts.ScreenController dialog, DialogController controller, PopupSettings settings){
        this.view = dialog;
        this.controller = controller;
        this.settings = settings;
    }

    @Override
    public PopupSettings getSettings() {
        return settings;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void close() {
        controller.closeDialogAnimated(this.view);
    }

    @Override
    public boolean isBeingClosed() {
        return beingClosed;
    }

    @Override
    public void setIsBeingClosed(boolean beingClosed) {
        this.beingClosed = beingClosed;
    }

    @Override
    public void hide() {
        // Uses the controller's plain close, while close uses the animated one.
        controller.closeDialog(this.view);
    }

    @Override
    public void onShown() {

    }
}
