/*
 * Shows a gate device's camera stream in a dialog, with the joystick, screenshot and open buttons,
 * or with an intercom button row when the device is an IntercomDevice. The constructor stores the
 * device, inflates the views and runs setup. The inner presenter then rebinds the device 150 ms
 * after the dialog opens, which creates or retargets the CameraStreamView. The stream is resumed and
 * paused on window attach and detach, and on ImageResumedEvent and ImagePausedEvent from the
 * app's event bus. Closing pauses the stream before the presenter finishes closing 300 ms later.
 */
package com.ralmefen.tablet.dialogs;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.backend.customViews.JoystickView;
import com.ralmefen.backend.customViews.CameraStreamView;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.intercom.IntercomDevice;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.CamerasFragment;

public class VideogateDialog extends BaseDialog implements App2.BackendLifecycle, ScreenController {

    private ViewGroup cameraContainer;
    private ImageView makeScreenButton;
    private JoystickView cameraJoystick;
    private View videogateOpenButton;
    public View intercomButtonsContainer;

    /**
     * Receives every ScreenController call this dialog forwards; its own onShown and close add
     * the delayed device binding and the delayed close.
     */
    VideogateDialogCloser controller;
    /**
     * Shared by the presenter for both delayed steps; the no-argument Handler uses the
     * constructing thread's looper, so posted work runs on that thread.
     */
    Handler handler = new Handler();
    private GateDevice device;

    /**
     * The intercom check reads device, so the constructor must assign device before calling this
     * method.
     */
    protected void inflateViews() {
        DialogInflater.inflateLayout(this, R.layout.dialog_videogate);

        cameraContainer = (ViewGroup) container.findViewById(R.id.cameraContainer);
        makeScreenButton = (ImageView) container.findViewById(R.id.makeScreenButton);
        videogateOpenButton = container.findViewById(R.id.videogateOpen);
        cameraJoystick = (JoystickView) findViewById(R.id.cameraJoystick);
        intercomButtonsContainer = findViewById(R.id.intercomButtonsContainer);

        if (device instanceof IntercomDevice) {
            setupIntercomButtons();
        }
    }

    /**
     * Created lazily by whichever of setDevice or onResume runs first with a device set, and
     * reused after that.
     */
    private CameraStreamView cameraView;

    public VideogateDialog(App2 instance, DialogController parentController, GateDevice dev) {
        super(instance);
        // The presenter exists before inflation and setup run, and the device is assigned before
        // inflateViews because that method picks the intercom layout from it.
        createController(parentController);
        this.device = dev;
        inflateViews();
        setup();
    }

    protected void createController(DialogController parentController) {
        // Cancelable, with no icon and the normal popup type; getSettings returns these through
        // the presenter.
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(false)
                .setType(PopupSettings.PopupType.NORMAL)
                .build();
        controller = new VideogateDialogCloser(this, parentController, settings);
    }

    // Intercoms use their own button row instead of the joystick and the standard buttons
    private void setupIntercomButtons() {
        intercomButtonsContainer.setVisibility(View.VISIBLE);
        makeScreenButton.setVisibility(View.GONE);
        cameraJoystick.setVisibility(View.GONE);
        videogateOpenButton.setVisibility(View.GONE);

        findViewById(R.id.intercomMakeScreenButton).setOnClickListener(this::onMakeScreenClick);
        // The gate to open is looked up by the camera device's state; with no match, neither
        // intercom open button gets bound.
        GateDevice openGateDevice = DeviceLookup.findGateForCamera(device.getDeviceState());
        if (openGateDevice != null) {
            View open = findViewById(R.id.intercomOpenGateButton);
            openGateDevice.bindTouch(open);
        }
        if (openGateDevice instanceof IntercomDevice) {
            // The match is cast to IntercomDevice to bind its door button, so the looked-up device
            // must be an intercom.
            View openDoor = findViewById(R.id.intercomOpenDoorButton);
            ((IntercomDevice) openGateDevice).bindDoorButton(openDoor);
        }
    }

    private void onMakeScreenClick(View view) {
        CamerasFragment.makeScreenshot(device.getDeviceState());
    }

    /**
     * Also called by the presenter after opening: it rebinds the buttons and joystick to dev, then
     * points an existing stream at its state instead of building a second stream in the container.
     */
    public void setDevice(GateDevice dev) {
        this.device = dev;
        bindDevice(dev);
        if (cameraView != null) {
            cameraView.setDevice(dev.getDeviceState());
        } else {
            cameraView = new CameraStreamView(dev.getDeviceState(), cameraContainer, getCameraWidth());
        }
    }

    private void bindDevice(GateDevice dev) {
        hideOpenGateButton();
        stopCameraJoystick();

        cameraJoystick.setDeviceIpCamera(dev.getDeviceState());
        makeScreenButton.setOnClickListener(v -> {
            makeScreenOf(dev, v);
        });
    }

    private static void makeScreenOf(GateDevice dev, View view) {
        CamerasFragment.makeScreenshot(dev.getDeviceState());
    }

    /**
     * Fixed width given to every CameraStreamView this dialog creates.
     */
    private Integer getCameraWidth() {
        return 640;
    }

    /**
     * Binds the device's touch handling to the open button; intercoms skip this because
     * setupIntercomButtons binds their own row.
     */
    private void hideOpenGateButton() {
        if (!(device instanceof IntercomDevice)) {
            device.bindTouch(videogateOpenButton);
        }
    }


    private void stopCameraJoystick() {
        if (cameraJoystick != null) {
            cameraJoystick.stop();
        }
    }

    @Override
    public void close() {
        controller.close();
    }

    @Override
    public void hide() {
        controller.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return controller.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean isBeingClosed) {
        controller.setIsBeingClosed(isBeingClosed);
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public PopupSettings getSettings() {
        return controller.getSettings();
    }

    @Override
    public void onShown() {
        controller.onShown();
    }

    /**
     * Registering on the bus lets the onEvent methods below receive image pause and resume events
     * while the dialog is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.getEventBus().register(this);
        onResume();
    }

    @Override
    public void onResume() {
        BaseApplication.logCustom("ccc", "tablet resume");
        // Before a device is set there is nothing to stream, so no CameraStreamView is created.
        if (device == null) return;

        if (cameraView != null) {
            cameraView.onResume();
        } else {
            cameraView = new CameraStreamView(device.getDeviceState(), cameraContainer, getCameraWidth());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering first stops bus events from resuming the stream after it is paused here.
        BaseApplication.getEventBus().unregister(this);
        onPause();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        BaseApplication.logCustom("ccc", "tablet pause");
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    /**
     * Delivered through the app's event bus, so the stream follows image pause and resume events
     * as well as the window lifecycle.
     */
    public void onEvent(EventTypes.ImageResumedEvent event) {
        onResume();
    }

    public void onEvent(EventTypes.ImagePausedEvent event) {
        onPause();
    }

    @Override
    protected String getReadableName() {
        return "Videogate";
    }

    private class VideogateDialogCloser extends BaseDialogPresenter {
        public VideogateDialogCloser(ScreenController screen, DialogController dialogController, PopupSettings settings) {
            super(screen, dialogController, settings);
        }

        @Override
        public void onShown() {
            super.onShown();
            // Binding is delayed 150 ms after opening; reopen then calls setDevice, which builds
            // the stream if onResume has not.
            handler.postDelayed(this::reopen, 150);
        }

        private void reopen() {
            setDevice(device);
        }

        // Stops the stream first and finishes closing after a short delay
        @Override
        public void close() {
            // The joystick and the stream stop at once, and the real close runs 300 ms later
            // through finishClose.
            stopCameraJoystick();
            VideogateDialog.this.onPause();
            handler.postDelayed(this::finishClose, 300);
        }

        private void finishClose() {
            super.close();
        }
    }
}
