/*
 * Keeps a stack of dialog views inside one container: the last child is the top dialog, showing a
 * dialog adds it or moves it to the end, and closing removes it and then either re-shows the next
 * one or fades the container out. Each dialog's PopupSettings choose the container background,
 * whether the dim overlay is shown, and whether tapping the background closes the top dialog. Most
 * entry points go through showDialogDelayed, which marks the dialog pending and current and calls
 * showDialog 50 ms later. The shared flags dialogOpen, currentDialog, pendingDialog, savedSettings
 * and backgroundHidden link the show, settings and close paths.
 */
package com.ralmefen.tablet.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.backend.customViews.pin.PinMode;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.CoDetectorDevice;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.PlugDevice;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.SmokeSensor;
import com.ralmefen.backend.model.thermostat.RalmefenThermostat;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.customViews.DoubleSelectionDialog;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;
import com.ralmefen.tablet.customViews.MultiSelectionDialog;
import com.ralmefen.tablet.customViews.SelectionDialog;
import com.ralmefen.tablet.settings.SettingsDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class DialogController {
	/**
	 * Every child added here is a ScreenController that is also a ViewGroup; getTopDialog and
	 * closeOthers cast children back without checking.
	 */
	private ViewGroup dialogContainer;
	private ViewGroup dimOverlay;

	/**
	 * Set as soon as a dialog is scheduled or shown, and cleared only in resetAfterClose;
	 * showVideogate and showPopup use it to decide whether to reuse the dialog already open.
	 */
	private ScreenController currentDialog;

	private MainActivity activity;
	/**
	 * The four glow drawables are loaded lazily by ensureBackgrounds and then kept for the
	 * controller's lifetime.
	 */
	private Drawable glowBackground;
	private Drawable greenGlowBackground;
	private Drawable yellowGlowBackground;
	private Drawable redGlowBackground;
	/**
	 * True from the moment a dialog is scheduled until the container finishes fading out after the
	 * last dialog closes.
	 */
	private boolean dialogOpen = false;
	/**
	 * Settings of the last non-base dialog shown; restoreSavedSettings applies them once and then
	 * clears them.
	 */
	private PopupSettings savedSettings;

	/**
	 * While true, the end of the container fade-in in applySettings leaves the page container
	 * visible. It is set by the close paths and reset by showDialog.
	 */
	private boolean backgroundHidden;

	/**
	 * Dialog scheduled but not yet finished showing. A second dialog of the same class is refused
	 * until this is cleared by the entry animation end or by an animated close.
	 */
	private ScreenController pendingDialog;

	public DialogController(MainActivity activity, ViewGroup dialogContainer, ViewGroup dimmer) {
		this.dialogContainer = dialogContainer;
		this.activity = activity;
		this.dimOverlay = dimmer;
	}

	/**
	 * Attached to the container only when the settings have showIcon set; a tap on the container
	 * then closes the top dialog.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			onBackgroundClick(sender);
		}
	};

	private void onBackgroundClick(View sender) {
		closeTopDialog();
	}

	/**
	 * Shows a fingerprint dialog only when the active system has a PIN configured and a
	 * fingerprint reader is available; an accepted finger hands that PIN to the callback. The
	 * runnable is passed in so that dialog can fall back to the PIN dialog. Otherwise the runnable
	 * runs at once and goes straight to the PIN dialog.
	 */
	public void showFingerprintOrPin(FingerprintHelper fph, List<Device> devices, List<Room> rooms, boolean showBackButton, ApiCallback<String, ApiError> callback) {
		BaseApplication.ignoreHcTag("showFingerprintScannerOrPin device");
		Runnable runnable = () -> continueShowDevices(devices, rooms, showBackButton, callback);

		if (HcSystemManager.getActiveHcSystem().isPinConfigured() && fph.isFingerprintAvailable()) {
			showDialogDelayed(new FingerprintDialog(activity, this, fph, runnable, devices, rooms, showBackButton, callback));
		} else {
			runnable.run();
		}
	}

	private void continueShowDevices(List devices, List rooms, boolean showBackButton, ApiCallback callback) {
		showAlarmPin(devices, rooms, showBackButton, callback);
	}

	public boolean isDialogOpen() {
		return dialogOpen;
	}

	public void showSettings(SettingsDialog.DialogPage page) {
		SettingsDialog dialog = new SettingsDialog(activity, this, page);
		// Only the MAIN page is a base dialog that applies its settings at once; any other page
		// stores them in savedSettings.
		if (page == SettingsDialog.DialogPage.MAIN) {
			showDialog(dialog, true);
		} else {
			showDialog(dialog, false);
		}
	}

	public void showDialog(ScreenController dialog, boolean isBaseDialog) {
		// Cleared so that a fresh fade-in of the container may hide the page container again.
		backgroundHidden = false;

		// A delayed show that arrives after the dialog has started closing is dropped here.
		if (dialog.isBeingClosed()) {
			return;
		}

		setCurrentDialog(dialog);
		// Runs before the new view is added, so it hides the dialog that was on top until now. If
		// the existing instance is that top dialog, animateIn makes it visible again.
		hideCurrentDialog();

		// Only one dialog per class is kept. If one is already in the container, the new object is
		// discarded and the old one, with its own state and device, is moved to the end. For
		// example, opening a second CoDetectorDialog brings back the first.
		ScreenController existingInstance = findDialogByClass(dialog.getClass());
		if (existingInstance != null) {
			dialog = existingInstance;
			setCurrentDialog(dialog);
		}

		ViewGroup aDialog = (ViewGroup) dialog;
		if (existingInstance != null) {
			dialogContainer.removeView(aDialog);
			dialogContainer.addView(aDialog);
		} else {
			dialogContainer.addView(aDialog);
		}

		// A base dialog applies its settings to the container now. Other dialogs keep the current
		// background and only save their settings for restoreSavedSettings.
		if (isBaseDialog) {
			applySettings(dialog.getSettings());
			onVisibilityChanged(false);
		} else {
			savedSettings = dialog.getSettings();
			onVisibilityChanged(true);
		}

		animateIn(dialog);
	}

	private void setCurrentDialog(ScreenController dialog) {
		dialogOpen = true;
		currentDialog = dialog;
	}

	private void hideCurrentDialog() {
		ViewGroup currentDialog = (ViewGroup) this.getTopDialog();
		if (currentDialog != null) {
			currentDialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches the exact runtime class only, so a subclass of a dialog class is not treated as the
	 * same dialog.
	 */
	private ScreenController findDialogByClass(Class dialogClass) {
		for (int i = 0; i < dialogContainer.getChildCount(); i += 1) {
			View child = dialogContainer.getChildAt(i);
			if (child.getClass().equals(dialogClass)) {
				return (ScreenController) child;
			}
		}

		return null;
	}

	/**
	 * Picks the container background from settings.type, sets the dim overlay and background tap
	 * behaviour, and fades the container in if it was hidden.
	 */
	public void applySettings(final PopupSettings settings) {
		ensureBackgrounds();

		switch (settings.type) {
		case NORMAL:
			dialogContainer.setBackgroundResource(R.drawable.main_bg);
			break;
		case ALARM:
			dialogContainer.setBackgroundDrawable(redGlowBackground);
			break;
		case WARNING:
			dialogContainer.setBackgroundDrawable(yellowGlowBackground);
			break;
		case ARM_DISARM:
			dialogContainer.setBackgroundDrawable(greenGlowBackground);
			break;
		case BG_WITH_GLOW:
			dialogContainer.setBackgroundDrawable(glowBackground);
			break;
		case DEVICE:
			// On small screens the DEVICE type keeps whatever background the container already
			// has.
			if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.SMALL) {
				break;
			} else {
				// On larger screens a screenshot of the activity container becomes the backdrop,
				// so the page appears frozen behind the dialog.
				Bitmap ss = UiUtils.captureBitmap((ViewGroup) activity.findViewById(R.id.activityContainer), true);
				dialogContainer.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), ss));
				break;
			}
		// Any type not listed above, TRANSPARENT included, keeps the page container visible and
		// uses the overlay colour.
		default:
			activity.findViewById(R.id.pageFragmentsContainer).setVisibility(View.VISIBLE);
			dialogContainer.setBackgroundColor(activity.getResources().getColor(R.color.overlay));
			break;
		}

		// Cancelable dialogs get no dim overlay; non-cancelable ones fade it in.
		if (settings.cancelable) {
			hideDimOverlay();
		} else {
			showDimOverlay();
		}

		if (settings.showIcon) {
			dialogContainer.setOnClickListener(clickListener);
		} else {
			dialogContainer.setOnClickListener(null);
		}

		// The fade-in only happens when the container was GONE, which means the first dialog after
		// a full close. When the fade ends, the page container is hidden unless the type is
		// TRANSPARENT or a close set backgroundHidden in the meantime.
		if (dialogContainer.getVisibility() == View.GONE) {
			dialogContainer.setVisibility(View.VISIBLE);

			ViewHelper.setAlpha(dialogContainer, 0f);
			ViewPropertyAnimator.animate(dialogContainer).alpha(1f).setDuration(150).setListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (settings.type != PopupSettings.PopupType.TRANSPARENT) {
						boolean keep = backgroundHidden;
						if (keep)
							return;
						activity.findViewById(R.id.pageFragmentsContainer).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Makes the dialog visible and runs its entry animation. onShown and the clearing of
	 * pendingDialog happen in the animation end listeners, or at once when animations are
	 * disabled.
	 */
	private void animateIn(final ScreenController dialog) {
		final ViewGroup dView = (ViewGroup) dialog;
		dView.setVisibility(View.VISIBLE);

		if (UiUtils.isAnimationEnabled()) {
			if (dialog.getSettings().fadeMode == PopupSettings.FadeMode.NORMAL) {
				ViewHelper.setScaleY(dView, 0f);
				ViewHelper.setScaleX(dView, 0f);
				// Scales from 0 to full size over 150 ms, overshooting slightly because of the 1.1
				// tension.
				ViewPropertyAnimator.animate(dView).scaleY(1f).scaleX(1f).setDuration(150).setInterpolator(new OvershootInterpolator(1.1f)).setListener(new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						pendingDialog = null;
						dialog.onShown();
					}
				});
			} else {
				// Any fade mode other than NORMAL drops alpha to 0 at once and then fades it to 1
				// over 150 ms.
				dView.animate().alpha(0f).setDuration(0).start();
				ViewPropertyAnimator.animate(dView).setDuration(150).alpha(1f).setInterpolator(new OvershootInterpolator(1.1f)).setListener(new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						pendingDialog = null;
						dialog.onShown();
					}
				});
			}
		} else {
			pendingDialog = null;
			dialog.onShown();
		}
	}

	/**
	 * The last child is the top of the stack; returns null when the container is empty.
	 */
	public ScreenController getTopDialog() {
		int count = dialogContainer.getChildCount();
		if (dialogContainer.getChildCount() > 0) {
			return (ScreenController) dialogContainer.getChildAt(count - 1);
		} else {
			return null;
		}
	}

	/**
	 * Each drawable is loaded only while its field is still null, so repeated applySettings calls
	 * reuse the same instances.
	 */
	private void ensureBackgrounds() {
		if (glowBackground == null) {
			loadGlowBackground();
		}

		if (greenGlowBackground == null) {
			loadGreenGlowBackground();
		}

		if (yellowGlowBackground == null) {
			loadYellowGlowBackground();
		}

		if (redGlowBackground == null) {
			loadRedGlowBackground();
		}
	}

	/**
	 * Acts only when the overlay is visible. It starts a 150 ms fade to 0 and sets the visibility
	 * to GONE in the same call.
	 */
	private void hideDimOverlay() {
		if (dimOverlay.getVisibility() == View.VISIBLE) {
			ViewPropertyAnimator.animate(dimOverlay).setDuration(150).alpha(0f);
			dimOverlay.setVisibility(View.GONE);
		}
	}

	private void showDimOverlay() {
		// Acts only when the overlay is GONE. It resets alpha to 0 and then fades to 1 over 150
		// ms, so it does not flash in at full opacity.
		if (dimOverlay.getVisibility() == View.GONE) {
			dimOverlay.setVisibility(View.VISIBLE);
			ViewPropertyAnimator.animate(dimOverlay).alpha(0f);
			ViewPropertyAnimator.animate(dimOverlay).setDuration(150).alpha(1f);
		}
	}

	/**
	 * 7-inch tablets get the 7i variant; every other size gets the 10i one. The same rule is used
	 * in the three loaders below.
	 */
	private void loadGlowBackground() {
		if (UiUtils.isLargeScreen()) {
			glowBackground = activity.getResources().getDrawable(R.drawable.bg_with_glow_7i);
		} else {
			glowBackground = activity.getResources().getDrawable(R.drawable.bg_with_glow_10i);
		}
	}

	private void loadGreenGlowBackground() {

		if (UiUtils.isLargeScreen()) {
			greenGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_greenglow_7i);
		} else {
			greenGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_greenglow_10i);
		}
	}

	private void loadYellowGlowBackground() {

		if (UiUtils.isLargeScreen()) {
			yellowGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_yellowglow_7i);
		} else {
			yellowGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_yellowglow_10i);
		}
	}

	private void loadRedGlowBackground() {

		if (UiUtils.isLargeScreen()) {
			redGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_redglow_7i);
		} else {
			redGlowBackground = activity.getResources().getDrawable(R.drawable.bg_with_redglow_10i);
		}
	}

	public void showAddWidget(AddWidgetDialog.WidgetSelectionListener listener, boolean showHc2Widget) {
		showDialogDelayed(new AddWidgetDialog(activity, this, listener, showHc2Widget));
	}

	/**
	 * Refused when a dialog of the same class is still pending, so two quick requests for one
	 * dialog type create one dialog. new Handler() binds to the calling thread's Looper, so this
	 * must be called from a thread that has one, such as the UI thread.
	 */
	public void showDialogDelayed(final ScreenController dialog) {
		if (isSameDialogShowing(dialog))
			return;

		pendingDialog = dialog;
		setCurrentDialog(dialog);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialogNow(dialog);
			}
		}, 50);
	}

	/**
	 * The closeButton setting decides the base-dialog flag: a dialog with a close button applies
	 * its settings to the container, and one without saves them.
	 */
	private void showDialogNow(ScreenController dialog) {
		showDialog(dialog, dialog.getSettings().closeButton);
	}

	private boolean isSameDialogShowing(ScreenController dialog) {
		return pendingDialog != null && pendingDialog.getClass().equals(dialog.getClass());
	}

	public void showAlarmAlert(AlarmDevice2 device) {
		showDialogDelayed(new AlarmAlertDialog(activity, this, device));
	}

	public void showAlarmPin(Scene scene) {
		BaseApplication.ignoreHcTag("showAlarmPin scene");
		showDialogDelayed(new AlarmPinDialog(activity, this, scene));
	}

	public void showAlarmPin(List<Device> devices, List<Room> rooms, boolean showBackButton, ApiCallback<String, ApiError> callback) {
		BaseApplication.ignoreHcTag("showAlarmPin device");
		showDialogDelayed(new AlarmPinDialog(activity, this, devices, rooms, showBackButton, callback));
	}

	/**
	 * Uses the same PIN dialog class in FINGERPRINT mode. Because of the per-class reuse in
	 * showDialog, it replaces any PIN dialog already stacked.
	 */
	public void showFingerprintScanner() {
		BaseApplication.ignoreHcTag("showFingerprintScannerOrPin device");
		showDialogDelayed(new AlarmPinDialog(activity, this, PinMode.FINGERPRINT));
	}

	public void showFingerprintOrPin(FingerprintHelper fph, Scene scene) {

		BaseApplication.ignoreHcTag("showFingerprintScannerOrPin device");
		// The fallback runnable leads to the scene variant of the PIN dialog.
		Runnable runnable = () -> continueShowScene(scene);

		if (HcSystemManager.getActiveHcSystem().isPinConfigured() && fph.isFingerprintAvailable()) {
			showDialogDelayed(new FingerprintDialog(activity, this, fph, runnable, scene));

		} else {
			runnable.run();
		}
	}

	private void continueShowScene(Scene scene) {
		showAlarmPin(scene);
	}

	public void showSelection(String title, SelectionListener listener, List<SelectionItem> items, int selectedIndex) {
		BaseApplication.ignoreHcTag("showAlarmPin device");
		showDialogDelayed(new SelectionDialog(activity, title, items, selectedIndex, listener, this));
	}

	public void showDoubleSelection(String title, SelectionColumn leftSide, SelectionColumn rightSide, SelectionListener listener) {
		BaseApplication.ignoreHcTag("showAlarmPin device");
		showDialogDelayed(new DoubleSelectionDialog(activity, title, leftSide, rightSide, listener, this));
	}

	public void showMultiSelection(Drawable icon, String title, MultiSelectionListener listener, List<SelectionItem> items, String info, ArrayList<Integer> selectedIDs) {
		BaseApplication.ignoreHcTag("showAlarmPin device");
		showDialogDelayed(new MultiSelectionDialog(activity, icon, title, info, items, selectedIDs, listener, this));
	}

	public void showAlarmArm(List<Device> devices, List<Room> rooms, String armConfirmation, String title) {
		BaseApplication.ignoreHcTag("showAlarmConditions");
		showDialogDelayed(new AlarmArmDialog(activity, this, devices, rooms, armConfirmation, title));
	}

	public void showRgbDevice(RgbwDevice device) {
		BaseApplication.ignoreHcTag("showDevice RGB Dialog");
		showDialogDelayed(new RgbDeviceDialog(activity, this, device));
	}

	public void showSmokeSensor(Device device) {
		BaseApplication.ignoreHcTag("showDevice SmokeSensor Dialog");
		showDialogDelayed(new SmokeSensorPopup(activity, this, device));
	}
	
	public void showCoDetector(Device device) {
		BaseApplication.ignoreHcTag("showDevice CoDetector Dialog");
		showDialogDelayed(new CoDetectorDialog(activity, this, device));
	}

	public void showWallPlug(Device device) {
		BaseApplication.ignoreHcTag("showDevice WallPlug Dialog");
		showDialogDelayed(new WallPlugDialog(activity, this, device));
	}

	public void showThermostat(Device device) {
		BaseApplication.ignoreHcTag("showDevice ThermostatRalmefen Dialog");
		showDialogDelayed(new ThermostatDialog(activity, this, device));
	}

	public void showVirtualDevice(ControlPanelDevice device) {
		showDialogDelayed(new VirtualDeviceDialog(activity, this, device));
	}

	public void showPluginDevice(Profile profile) {
		showDialogDelayed(new PluginDeviceDialog(activity, this, profile));
	}

	/**
	 * Opens the dialog that belongs to the kind of the device (one the wizard has just added): a
	 * metered wall plug, a smoke sensor, a CO detector, a thermostat of the maker, a virtual
	 * device, a plugin, an RGB controller or a video gate. A device of any other kind has no
	 * dialog, and nothing opens.
	 */
	public void showNewDevice(Device device) {
		if (device instanceof PlugDevice) {
			showWallPlug(device);
		} else if (device instanceof SmokeSensor) {
			showSmokeSensor(device);
		} else if (device instanceof CoDetectorDevice) {
			showCoDetector(device);
		} else if (device instanceof RalmefenThermostat) {
			showThermostat(device);
		} else if (device instanceof ControlPanelDevice) {
			showVirtualDevice((ControlPanelDevice) device);
		} else if (device instanceof Profile) {
			showPluginDevice((Profile) device);
		} else if (device instanceof RgbwDevice) {
			showRgbDevice((RgbwDevice) device);
		} else if (device instanceof GateDevice) {
			showVideogate((GateDevice) device);
		}
	}

	public void showApkExpansionDownload() {
		showDialogDelayed(new ApkExpansionDownloadDialog(activity, this));
	}

	/**
	 * If a VideogateDialog is open and current, the new device is handed to it instead of opening
	 * a second one. Otherwise any fullscreen camera is dismissed first and a new dialog is
	 * scheduled.
	 */
	public void showVideogate(GateDevice device) {
		if (isWizardShowing()) {
			VideogateDialog wizard = (VideogateDialog) currentDialog;
			wizard.setDevice(device);
		} else {
			FullscreenCameraDialog.dismissInstance();
			showDialogDelayed(new VideogateDialog(activity, this, device));
		}
	}

	private boolean isWizardShowing() {
		return dialogOpen && currentDialog instanceof VideogateDialog;
	}

	/**
	 * An open DialogPopup only refreshes its list. A new one is never opened while the activity's
	 * wizard is active; that case is only logged.
	 */
	public void showPopup(Popup popup) {
		if (isPopupShowing()) {
			DialogPopup wizard = (DialogPopup) currentDialog;
			wizard.refreshPopups();
		} else {
			if (activity.isWizardActive()) {
				BaseApplication.logCustom("popup", "Popup will not be shown because wizard is active");
			} else {
				showDialogDelayed(new DialogPopup(activity, this, popup));
			}
		}
	}

	private boolean isPopupShowing() {
		return dialogOpen && currentDialog instanceof DialogPopup;
	}

	/**
	 * Returns true once for each saved set of settings and false afterwards, until another
	 * non-base dialog is shown.
	 */
	public boolean restoreSavedSettings() {
		if (savedSettings != null) {
			onVisibilityChanged(false);
			applySettings(savedSettings);
			savedSettings = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the dialog immediately, without animation. The closing flag is set first, so
	 * repeated calls return at once.
	 */
	protected void closeDialog(final ScreenController dialog) {
		if (dialog.isBeingClosed()) {
			return;
		}

		dialog.setIsBeingClosed(true);
		dialogContainer.removeView((ViewGroup) dialog);

		finishClose((ViewGroup) dialog);
	}

	/**
	 * Removes the view if it is still present, then either fades out the whole container and
	 * resets the state when no dialog is left, or re-shows the new top dialog.
	 */
	private void finishClose(final ViewGroup dialog) {
		BaseApplication.ignoreHcTag("DialogController closeActions");
		dialogContainer.removeView(dialog);
		BaseApplication.ignoreHcLog(("closeActions getChildCount: " + dialogContainer.getChildCount()));
		ScreenController topDialog = getTopDialog();
		if (topDialog == null) {
			backgroundHidden = true;
			activity.findViewById(R.id.pageFragmentsContainer).setVisibility(View.VISIBLE);
			hideDimOverlay();
			ViewPropertyAnimator.animate(dialogContainer).setDuration(150).alpha(0f).setListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (getTopDialog() != null) {
						ViewHelper.setAlpha(dialogContainer, 1f);
						return;
					}
					resetAfterClose();
				}
			});
		} else {
			// Only a top dialog that showDialog had set to GONE is re-shown. It goes through
			// showDialogDelayed and then the same-class reuse path, so it moves back to the end
			// and animates in again.
			if (((ViewGroup) topDialog).getVisibility() != View.VISIBLE) {
				showDialogDelayed(topDialog);
			}
		}
	}

	/**
	 * dialogOpen and currentDialog are cleared only after the fade finishes, so requests made
	 * during the fade still see the old dialog as open.
	 */
	private void resetAfterClose() {
		dialogOpen = false;
		currentDialog = null;
		dialogContainer.setVisibility(View.GONE);
	}

	/**
	 * Animated close. The closing flag guards against repeats, and clearing pendingDialog for the
	 * same class lets a new dialog of that class be scheduled right away.
	 */
	protected void closeDialogAnimated(final ScreenController dialog) {
		if (dialog.isBeingClosed()) {
			return;
		}

		dialog.setIsBeingClosed(true);

		if (pendingDialog != null && dialog.getClass().equals(pendingDialog.getClass())) {
			pendingDialog = null;
		}

		final ViewGroup v = (ViewGroup) dialog;

		// When this is the last dialog, the page container is made visible before the animation.
		// backgroundHidden stops a fade-in that is still running from hiding the page again.
		if (dialogContainer.getChildCount() == 1) {
			backgroundHidden = true;
			activity.findViewById(R.id.pageFragmentsContainer).setVisibility(View.VISIBLE);
		}

		if (dialog.getSettings().fadeMode == PopupSettings.FadeMode.NORMAL) {
			// NORMAL mode grows the dialog to 1.3 times its size while fading it out; other modes
			// only fade. Both call finishClose after 150 ms.
			ViewPropertyAnimator.animate(v).scaleY(1.3f).scaleX(1.3f).alpha(0f).setDuration(150).setInterpolator(new DecelerateInterpolator()).setListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					finishClose(v);
				}
			});
		} else {
			ViewPropertyAnimator.animate(v).alpha(0f).setDuration(150).setInterpolator(new DecelerateInterpolator()).setListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					finishClose(v);
				}
			});
		}
	}

	/**
	 * Every other stacked dialog gets hide(), and only the top one gets close(), which leaves the
	 * actual closing to the dialog itself.
	 */
	public void closeTopDialog() {
		backgroundHidden = true;
		ScreenController top = getTopDialog();
		if (top != null) {
			closeOthers(top);
			top.close();
		}
	}

	private void closeOthers(ScreenController excludeDialog) {
		for (int i = 0; i < dialogContainer.getChildCount(); i++) {
			ScreenController child = (ScreenController) dialogContainer.getChildAt(i);

			if (!child.equals(excludeDialog)) {
				child.hide();
			}
		}
	}

	public void onVisibilityChanged(boolean isSideView) {
	}

	/**
	 * Returns true when a dialog handled the back press, so the caller should not run its own back
	 * handling.
	 */
	public boolean goBack() {
		if (getTopDialog() != null) {
			getTopDialog().onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The app-PIN flows reuse the PIN dialog in its SET_APP_PIN and CHECK_APP_PIN modes.
	 */
	public void showSetAppPin() {
		showDialogDelayed(new AlarmPinDialog(activity, this, PinMode.SET_APP_PIN));
	}

	public void showCheckAppPin() {
		showDialogDelayed(new AlarmPinDialog(activity, this, PinMode.CHECK_APP_PIN));
	}
}
