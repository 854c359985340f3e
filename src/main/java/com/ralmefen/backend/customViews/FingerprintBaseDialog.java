/*
 * Fingerprint dialog: while shown it waits for a finger on the reader. A recognised finger closes
 * it and carries out the action with the PIN kept when fingerprint was turned on: the protected
 * scene starts, or the PIN goes to the listener (the alarm action). The user choosing the PIN
 * instead closes it and runs the continuation the caller gave (the PIN step); a reader error is
 * shown in the body text. The subclass builds the views in buildContent.
 */
package com.ralmefen.backend.customViews;

import android.view.View;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.fingerprint.FingerprintException;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class FingerprintBaseDialog extends BaseDialog {

    /**
     * A running scan; cancel stops the reader.
     */
    public static class Scanner {
        private final Disposable subscription;

        Scanner(Disposable subscription) {
            this.subscription = subscription;
        }

        public void cancel() {
            subscription.dispose();
        }
    }

    protected View cancelButton;
    protected View showPinButton;
    protected TextView bodyText;
    protected Scanner scanner;

    protected final FingerprintHelper helper;
    protected final Runnable callbackOnSuccess;
    protected Scene scene;
    protected ApiCallback<String, ApiError> listener;
    protected boolean shouldScanDevicesAfter;

    public FingerprintBaseDialog(App2 activity, FingerprintHelper helper, Runnable callbackOnSuccess, Scene scene) {
        super(activity);
        this.helper = helper;
        this.callbackOnSuccess = callbackOnSuccess;
        this.scene = scene;
    }

    public FingerprintBaseDialog(App2 activity, FingerprintHelper helper, Runnable callbackOnSuccess, List<Device> devices, List<Room> rooms, boolean shouldScanDevicesAfter,
                                 ApiCallback<String, ApiError> listener) {
        super(activity);
        this.helper = helper;
        this.callbackOnSuccess = callbackOnSuccess;
        this.listener = listener;
        this.devices = devices;
        this.rooms = rooms;
        this.shouldScanDevicesAfter = shouldScanDevicesAfter;
    }

    protected abstract void buildContent();

    @Override
    protected void setup() {
        buildContent();
        super.setup();
        startScan();
    }

    protected void startScan() {
        stopScan();
        scanner = new Scanner(helper.authenticate().subscribe(
                result -> post(this::onFingerprintRecognised),
                error -> post(() -> onFingerprintError(error))));
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.cancel();
            scanner = null;
        }
    }

    protected void onFingerprintRecognised() {
        stopScan();
        close();
        if (scene != null) {
            scene.execute(BaseApplication.getInstance(), BaseApplication.getInstance(), null);
        } else {
            listener.onSuccess(HcSystemManager.getActiveHcSystem().getPin());
        }
    }

    /**
     * The reader's message is shown; the scan has ended, so the user continues with the PIN or
     * cancels.
     */
    protected void onFingerprintError(Throwable error) {
        BaseApplication.logCustom("fingerprint", "scan error: " + error);
        scanner = null;
        if (bodyText == null) return;
        if (error instanceof FingerprintException && !((FingerprintException) error).getErrorMessage().isEmpty()) {
            bodyText.setText(((FingerprintException) error).getErrorMessage());
        } else {
            bodyText.setText(R.string.fingerprint_not_recognised);
        }
    }

    /**
     * The user prefers the PIN: the scan ends and the continuation runs.
     */
    protected void showPin() {
        stopScan();
        close();
        callbackOnSuccess.run();
    }
}
