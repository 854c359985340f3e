/*
 * Shows the PIN entry popup. It is built in one of three ways: from an app PIN mode, from lists of
 * devices and rooms with a result callback, or from a scene. The BasePinDialog base handles the
 * PIN logic, while this subclass binds the keypad layout and forwards Contracts.ScreenController
 * calls to a private PinController presenter. Popup settings depend on the PIN mode. In
 * CHECK_APP_PIN mode, onBackPressed and close return without reaching the presenter; only the
 * right app PIN (unlock) closes it.
 */
package com.ralmefen.tablet.dialogs;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BasePinDialog;
import com.ralmefen.backend.customViews.pin.PinMode;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import java.util.List;

public class AlarmPinDialog extends BasePinDialog implements Contracts.ScreenController {

    @Override
    protected void initViews() {
        // Binds the digit keys 0 to 9, clear, backspace and enter, plus four asterisk indicators,
        // into the base class's fields.
        DialogInflater.inflateLayout(this, R.layout.dialog_pin);
        titleText = (TextView) container.findViewById(R.id.dialogAlarmName);
        descriptionText = (TextView) container.findViewById(R.id.dialogAlarmDeviceType);
        extraText = (TextView) container.findViewById(R.id.dialogAlarmInfo);
        icon = (ImageView) container.findViewById(R.id.dialogAlarmIcon);
        button0 = (Button) container.findViewById(R.id.num0);
        button1 = (Button) container.findViewById(R.id.num1);
        button2 = (Button) container.findViewById(R.id.num2);
        button3 = (Button) container.findViewById(R.id.num3);
        button4 = (Button) container.findViewById(R.id.num4);
        button5 = (Button) container.findViewById(R.id.num5);
        button6 = (Button) container.findViewById(R.id.num6);
        button7 = (Button) container.findViewById(R.id.num7);
        button8 = (Button) container.findViewById(R.id.num8);
        button9 = (Button) container.findViewById(R.id.num9);
        clearButton = (Button) container.findViewById(R.id.clear);
        backspaceButton = (Button) container.findViewById(R.id.backspace);
        enterButton = (Button) container.findViewById(R.id.enter);
        asterisk0 = (TextView) container.findViewById(R.id.asterisk0);
        asterisk1 = (TextView) container.findViewById(R.id.asterisk1);
        asterisk2 = (TextView) container.findViewById(R.id.asterisk2);
        asterisk3 = (TextView) container.findViewById(R.id.asterisk3);
    }

    /**
     * Set by createController at the end of every constructor. All ScreenController methods below
     * dereference it.
     */
    PinController controller;

    protected void createController(DialogController dialogController) {
        controller = new PinController(this, dialogController, getDialogSettings());
    }

    /**
     * Reads mode, so it must only run once mode has its value. CHECK_APP_PIN gets a non-cancelable
     * NORMAL popup without an icon. CONFIRM_APP_PIN, FINGERPRINT and SET_APP_PIN get a cancelable
     * NORMAL popup with an icon. Any other mode gets a cancelable TRANSPARENT popup with an icon.
     */
    private PopupSettings getDialogSettings() {
        switch (mode) {
            case CONFIRM_APP_PIN:
            case FINGERPRINT:
            case SET_APP_PIN:
                return new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.NORMAL)
                        .build();
            case CHECK_APP_PIN:
                return new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(false)
                        .setShowIcon(false)
                        .setType(PopupSettings.PopupType.NORMAL)
                        .build();
            default:
                return new PopupSettings.PopupSettingsBuilder()
                        .setCancelable(true)
                        .setShowIcon(true)
                        .setType(PopupSettings.PopupType.TRANSPARENT)
                        .build();
        }
    }

    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // C'tor
    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _

    public AlarmPinDialog(MainActivity mainActivity, DialogController dialogController, PinMode mode) {
        super(mainActivity, mode);
        // In the app PIN variant, the order is fixed: views are bound first, then setup runs, and
        // the presenter is created last from the mode passed to super.
        initViews();
        setup();
        createController(dialogController);
    }

    public AlarmPinDialog(App2 activity, DialogController dialogController, List<Device> devices, List<Room> rooms, boolean isGlobal,
                          ApiCallback<String, ApiError> listener) {
        // The devices-and-rooms variant passes the callback and the isGlobal flag to the base
        // dialog. Its presenter settings come from getDialogSettings, as in the other
        // constructors.
        super(activity, devices, rooms, isGlobal, listener);
        createController(dialogController);
        BaseApplication.ignoreHcTag("DialogAlarmPin device");
    }

    public AlarmPinDialog(App2 activity, DialogController dialogController, Scene operatingScene) {
        // In the scene variant, the base dialog keeps the scene, and this constructor only adds
        // the presenter.
        super(activity, operatingScene);
        createController(dialogController);
        BaseApplication.ignoreHcTag("DialogAlarmPin scene");
    }

    @Override
    public void close() {
        // In CHECK_APP_PIN mode the call returns before the presenter is reached, so neither close
        // nor its queued refresh happens. This matches the non-cancelable settings of that mode.
        if (mode == PinMode.CHECK_APP_PIN) {
            return;
        }

        controller.close();
    }

    @Override
    protected void unlock() {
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
        // Same CHECK_APP_PIN guard as close: in that mode, opening through the presenter is
        // skipped.
        if (mode == PinMode.CHECK_APP_PIN) {
            return;
        }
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

    @Override
    protected String getReadableName() {
        return "Alarm Pin";
    }

    private class PinController extends BaseDialogPresenter {
        public PinController(Contracts.ScreenController screenController, DialogController dialogController, PopupSettings settings) {
            super(screenController, dialogController, settings);
        }

        @Override
        public void close() {
            // As in the arm dialog's presenter, a delayed refresh is queued before the base close
            // runs.
            refreshAfterDelay();
            super.close();
        }
    }
}
