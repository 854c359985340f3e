/*
 * A fingerprint scanning popup built on FingerprintBaseDialog that passes all popup lifecycle
 * calls (open, close, pause, stop, showing state) to an inner presenter. Both constructors pass
 * their arguments to the base and then call setup. setup builds cancelable, transparent popup
 * settings with an icon and creates the presenter. buildContent wires the cancel and show-PIN
 * buttons. Closing cancels any active scanner and, through the presenter, stops the scan.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.FingerprintBaseDialog;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;

import java.util.List;

public class FingerprintDialog extends FingerprintBaseDialog implements Contracts.ScreenController {
    FingerprintPresenter presenter;

    public FingerprintDialog(App2 context, DialogController controller, FingerprintHelper helper, Runnable callbackOnSuccess, Scene scene) {
        super(context, helper, callbackOnSuccess, scene);
        // setup runs right after super so the presenter exists before any of the delegating
        // methods below, none of which check presenter for null.
        setup(controller);

    }

    public FingerprintDialog(App2 context, DialogController controller, FingerprintHelper helper, Runnable callbackOnSuccess, List<Device> primaryFingerprintDevices, List<Room> primaryFingerprintRooms, boolean shouldScanDevicesAfter,
                             ApiCallback<String, ApiError> listener) {
        super(context, helper, callbackOnSuccess, primaryFingerprintDevices, primaryFingerprintRooms, shouldScanDevicesAfter, listener);
        setup(controller);
    }


    protected void setup(DialogController controller) {
        // The no-argument base setup runs first; the popup settings and presenter are created
        // afterwards.
        super.setup();
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder().setCancelable(true).setShowIcon(true)
                .setType(PopupSettings.PopupType.TRANSPARENT).build();

        presenter = new FingerprintPresenter(this, controller, settings);
    }

    @Override
    protected void buildContent() {
        DialogInflater.inflateLayout(this, R.layout.dialog_fingerprint_scan);
        // These inherited fields are assigned from the freshly inflated layout. DialogInflater
        // sets container first, and these lookups depend on it.
        cancelButton = container.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        showPinButton = container.findViewById(R.id.showPinDialog);
        showPinButton.setOnClickListener(this::onShowPinClicked);
        bodyText = findViewById(R.id.bodyText);
    }

    private void onCancelClicked(View view) {
        close();
    }

    private void onShowPinClicked(View view) {
        showPin();
    }

    @Override
    public void close() {
        // scanner is null when no scan was started. When present it is cancelled before the
        // presenter closes the popup.
        if (scanner != null) {
            scanner.cancel();
        }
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

    @Override
    protected String getReadableName() {
        return "Fingerprint Scanner (Dialog)";
    }

    /**
     * As a non-static inner class, the presenter can call the dialog's own stopScan.
     */
    private class FingerprintPresenter extends BaseDialogPresenter {

        public FingerprintPresenter(Contracts.ScreenController screen, DialogController dialogController, PopupSettings settings) {
            super(screen, dialogController, settings);
        }

        @Override
        public void close() {
            // The scan is stopped before the base presenter closes, so every close that goes
            // through the presenter also ends scanning.
            stopScan();
            super.close();
        }
    }
}
