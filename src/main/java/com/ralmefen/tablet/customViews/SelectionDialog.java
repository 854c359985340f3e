/*
 * Wraps the single barrel-picker dialog from BarrelDialog as a tablet screen. BarrelDialog
 * receives the title, items, starting index and listener first. initDialog then builds a
 * cancelable, transparent popup with an icon and the DialogWrapper presenter that every
 * ScreenController method delegates to. inflateLayout maps the dialog_selection views onto
 * BarrelDialog's fields.
 */
package com.ralmefen.tablet.customViews;

import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.BarrelDialog;
import com.ralmefen.backend.customViews.dialogSelection.BarrelPicker;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.dialogs.BaseDialogPresenter;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.dialogs.DialogInflater;
import com.ralmefen.tablet.dialogs.PopupSettings;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupSettingsBuilder;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupType;

import java.util.List;

public class SelectionDialog extends BarrelDialog implements ScreenController {

    /**
     * Assigned in initDialog once the BarrelDialog constructor has run; the forwarding methods
     * below all use it.
     */
    DialogWrapper delegate;

    public SelectionDialog(com.ralmefen.backend.App2 context, String title, List<SelectionItem> items, int currentIndex, SelectionListener listener, DialogController dialogController) {
        super(context, title, items, currentIndex, listener);
        // items must not be null here, because its size is read for the log line.
        BaseApplication.logCustom("dialogSelection", "constructor" + items.size());
        initDialog(dialogController);
    }

    protected void initDialog(DialogController dialogController) {
        PopupSettings settings = new PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(true)
                .setType(PopupType.TRANSPARENT).build();
        delegate = new DialogWrapper(this, dialogController, settings);
        BaseApplication.logCustom("dialogSelection", "init");
    }

    @Override
    protected void inflateLayout() {
        DialogInflater.inflateLayout(this, R.layout.dialog_selection);
        titleView = (TextView) container.findViewById(R.id.dialogThermostatTitle);
        barrelPicker = (BarrelPicker) container.findViewById(R.id.modesList);
        cancelView = container.findViewById(R.id.cancelButton);
        confirmButton = (Button) container.findViewById(R.id.saveButton);
    }

    @Override
    public PopupSettings getSettings() {
        return delegate.getSettings();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void hide() {
        delegate.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return delegate.isBeingClosed();
    }

    /**
     * Passes the closing flag straight to the presenter.
     */
    @Override
    public void setIsBeingClosed(boolean isBeingClosed) {
        delegate.setIsBeingClosed(isBeingClosed);
    }

    @Override
    public void onBackPressed() {
        delegate.onBackPressed();
    }

    @Override
    public void onShown() {
        delegate.onShown();
    }

    @Override
    protected String getReadableName() {
        return "Selection Dialog";
    }

    /**
     * Concrete presenter with no extra behaviour, constructed with this dialog as its
     * ScreenController.
     */
    private class DialogWrapper extends BaseDialogPresenter {

        public DialogWrapper(ScreenController controller,
                             DialogController dialogController, PopupSettings settings) {
            super(controller, dialogController, settings);
        }
    }

}
