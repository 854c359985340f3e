/*
 * Presents the two-picker selection dialog from DialogBase as a tablet screen. The constructor
 * lets DialogBase set up the title, both item sets and the listener, then builds a cancelable,
 * transparent popup with an icon and wraps it in a DialogWrapper presenter. Every ScreenController
 * call (settings, close, hide, back, shown and the closing flag) is forwarded to that presenter.
 * inflateLayout supplies the tablet layout's views to the fields DialogBase works with.
 */
package com.ralmefen.tablet.customViews;

import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.BarrelPicker;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.doubleSelection.DialogBase;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.dialogs.BaseDialogPresenter;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.dialogs.DialogInflater;
import com.ralmefen.tablet.dialogs.PopupSettings;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupSettingsBuilder;
import com.ralmefen.tablet.dialogs.PopupSettings.PopupType;

public class DoubleSelectionDialog extends DialogBase implements ScreenController {

    /**
     * Created in initDialog, so it is null until the constructor's super call has returned.
     */
    DialogWrapper delegate;

    public DoubleSelectionDialog(com.ralmefen.backend.App2 context, String title, SelectionColumn topItems, SelectionColumn botItems, SelectionListener listener, DialogController dialogController) {
        super(context, title, topItems, botItems, listener);
        BaseApplication.logCustom("dialogDoubleSelection", "constructor");
        initDialog(dialogController);
    }

    protected void initDialog(DialogController dialogController) {
        PopupSettings settings = new PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(true)
                .setType(PopupType.TRANSPARENT).build();
        delegate = new DialogWrapper(this, dialogController, settings);
        BaseApplication.logCustom("dialogDoubleSelection", "init");
    }

    @Override
    protected void inflateLayout() {
        DialogInflater.inflateLayout(this, R.layout.dialog_double_selection);
        titleView = (TextView) container.findViewById(R.id.dialogThermostatTitle);
        firstPicker = (BarrelPicker) container.findViewById(R.id.firstPicker);
        secondPicker = (BarrelPicker) container.findViewById(R.id.secondPicker);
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
		return "Selection Double Dialog";
	}

	/**
	 * Adds nothing to BaseDialogPresenter; it only ties a presenter to this dialog as its
	 * ScreenController, together with the shared dialog controller and settings.
	 */
	private class DialogWrapper extends BaseDialogPresenter {

		public DialogWrapper(ScreenController controller,
				DialogController dialogController, PopupSettings settings) {
			super(controller, dialogController, settings);
		}
	}

}
