/*
 * Shows the list-based multi-choice dialog from ListSelectionDialog as a tablet screen. The
 * constructor passes the icon, name, id, items, selected values and listener to
 * ListSelectionDialog, then creates a cancelable, transparent popup with an icon and a
 * DialogWrapper presenter for it. ScreenController calls are forwarded one by one to that
 * presenter. inflateLayout connects the dialog_multi_selection views to the fields
 * ListSelectionDialog fills.
 */
package com.ralmefen.tablet.customViews;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.ListSelectionDialog;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.dialogs.BaseDialogPresenter;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.dialogs.DialogInflater;
import com.ralmefen.tablet.dialogs.PopupSettings;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupSettingsBuilder;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupType;

import java.util.List;

public class MultiSelectionDialog extends ListSelectionDialog implements ScreenController {

    /**
     * Set only in initDialog after the super constructor finishes; every ScreenController method
     * below depends on it.
     */
    DialogWrapper delegate;

    public MultiSelectionDialog(com.ralmefen.backend.App2 context, Drawable icon, String name, String id, List<SelectionItem> items, List<Integer> selected, MultiSelectionListener listener, DialogController dialogController) {
        super(context, icon, name, id, items, selected, listener);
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
        DialogInflater.inflateLayout(this, R.layout.dialog_multi_selection);
        titleView = (TextView) container.findViewById(R.id.dialogThermostatTitle);
        subtitleView = (TextView) container.findViewById(R.id.dialogThermostatSubTitle);
        iconImage = (ImageView) container.findViewById(R.id.dialogThermostatTitleIcon);
        confirmButton = (Button) container.findViewById(R.id.chooseButton);
        itemList = (ListView) container.findViewById(R.id.modesList);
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
        return "MultiSelection Dialog";
    }

    /**
     * A plain BaseDialogPresenter subclass that binds this dialog as the controller for the shared
     * DialogController and settings.
     */
    private class DialogWrapper extends BaseDialogPresenter {

        public DialogWrapper(ScreenController controller,
                             DialogController dialogController, PopupSettings settings) {
            super(controller, dialogController, settings);
        }
    }
}
