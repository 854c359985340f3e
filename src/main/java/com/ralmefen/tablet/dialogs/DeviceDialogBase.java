/*
 * Base class for device dialogs. It holds the device, builds a presenter with cancelable
 * DEVICE-type settings that show no icon, and forwards every ScreenController call to that
 * presenter. It registers for device updates only while attached to a window, so onDeviceUpdated
 * arrives only while the dialog is on screen.
 */
package com.ralmefen.tablet.dialogs;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.Contracts.ScreenController;

public abstract class DeviceDialogBase extends BaseDialog implements DeviceUpdateListener, ScreenController {

	DialogPresenter presenter;

	protected abstract void initViews();

	Device device;

	/**
	 * The device and presenter are assigned before initViews, so subclasses can use them there.
	 * Subclass field initialisers have not run yet at that point.
	 */
	public DeviceDialogBase(App2 app, DialogController dialogController, Device d) {
		super(app);
		device = d;

		// Cancelable keeps the dim overlay off, and showIcon false means a tap on the container
		// does not close the dialog.
		PopupSettings settings = new PopupSettings.PopupSettingsBuilder().setCancelable(true).setShowIcon(false).setType(PopupSettings.PopupType.DEVICE).build();
		presenter = new DialogPresenter(this, dialogController, settings);

		initViews();
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Paired with the unregister in onDetachedFromWindow, so a dialog that has been removed
		// from the container stops receiving updates.
		activity.getApiManager().addListener(DeviceDialogBase.this);
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.getApiManager().removeListener(DeviceDialogBase.this);

		super.onDetachedFromWindow();
	}

	@Override
	public void close() {
		presenter.close();
	}

	@Override
	public void hide() {
		presenter.hide();
	}

	@Override
	public boolean isBeingClosed() {
		return presenter.isBeingClosed();
	}

	@Override
	public void setIsBeingClosed(boolean isBeingClosed) {
		presenter.setIsBeingClosed(isBeingClosed);
	}

	@Override
	public void onBackPressed() {
		presenter.onBackPressed();
	}

	@Override
	public PopupSettings getSettings() {
		return presenter.getSettings();
	}

	@Override
	public void onShown() {
		presenter.onShown();
	}

	/**
	 * Layout inflation is done by DialogInflater on this view.
	 */
	protected void setLayout(int layout) {
		DialogInflater.inflateLayout(this, layout);
	}

	protected class DialogPresenter extends BaseDialogPresenter {

		public DialogPresenter(ScreenController dialog, DialogController dialogController, PopupSettings settings) {
			super(dialog, dialogController, settings);
		}
	}
}
