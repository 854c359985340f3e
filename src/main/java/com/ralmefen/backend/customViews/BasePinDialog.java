/*
 * PIN keypad dialog. The subclass binds the keypad in initViews; digits fill the asterisk row,
 * backspace and clear correct it and enter checks the PIN for what the dialog was opened for:
 * - CHECK_APP_PIN: the PIN must match the app PIN stored on this tablet;
 * - SET_APP_PIN, then CONFIRM_APP_PIN: a new app PIN entered twice is stored and PIN protection
 *   turned on; a different second entry starts over;
 * - FINGERPRINT: the HC must accept the PIN (checkPin), which is then kept with the HC's settings so
 *   that a fingerprint can stand in for it later;
 * - devices and rooms: the HC must accept the PIN, which then goes to the listener;
 * - a protected scene: the HC must accept the PIN, then the scene is started.
 * A wrong PIN shows a message and empties the row; the dialog stays open.
 */
package com.ralmefen.backend.customViews;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.pin.PinMode;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckPinRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

public abstract class BasePinDialog extends BaseDialog {
    public static final int MAX_PIN_LENGTH = 8;
    static final String APP_PIN_SERVICE = "app";
    static final String APP_PIN_KEY = "pin";

    protected TextView titleText, descriptionText, extraText;
    protected ImageView icon;
    protected Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    protected Button clearButton, backspaceButton, enterButton;
    protected TextView asterisk0, asterisk1, asterisk2, asterisk3;

    protected PinMode mode;
    protected Scene scene;
    protected boolean isGlobal;
    protected ApiCallback<String, ApiError> listener;

    private final StringBuilder pin = new StringBuilder();
    private String firstAppPin;
    private boolean checking = false;

    /**
     * App PIN or fingerprint PIN; the subclass calls initViews and setup itself.
     */
    public BasePinDialog(App2 activity, PinMode mode) {
        super(activity);
        this.mode = mode;
    }

    public BasePinDialog(App2 activity, List<Device> devices, List<Room> rooms, boolean isGlobal, ApiCallback<String, ApiError> listener) {
        super(activity);
        this.mode = PinMode.ALARM_PIN;
        this.devices = devices;
        this.rooms = rooms;
        this.isGlobal = isGlobal;
        this.listener = listener;
        initViews();
        setup();
    }

    public BasePinDialog(App2 activity, Scene scene) {
        super(activity);
        this.mode = PinMode.ALARM_PIN;
        this.scene = scene;
        initViews();
        setup();
    }

    protected abstract void initViews();

    /**
     * The app PIN was right: the lock, which close leaves in place, goes away.
     */
    protected abstract void unlock();

    @Override
    protected void setup() {
        super.setup();
        Button[] digits = {button0, button1, button2, button3, button4, button5, button6, button7, button8, button9};
        for (int i = 0; i < digits.length; i++) {
            final char digit = (char) ('0' + i);
            if (digits[i] != null) digits[i].setOnClickListener(v -> addDigit(digit));
        }
        if (clearButton != null) clearButton.setOnClickListener(v -> clearPin());
        if (backspaceButton != null) backspaceButton.setOnClickListener(v -> removeDigit());
        if (enterButton != null) enterButton.setOnClickListener(v -> submit());
        showHeader();
        showPin();
    }

    private void showHeader() {
        if (titleText == null) return;
        if (mode != PinMode.ALARM_PIN) {
            switch (mode) {
                case SET_APP_PIN:
                    titleText.setText(R.string.pin_set_app_pin);
                    break;
                case CONFIRM_APP_PIN:
                    titleText.setText(R.string.pin_confirm_app_pin);
                    break;
                case FINGERPRINT:
                    titleText.setText(R.string.pin_fingerprint_pin);
                    break;
                default:
                    titleText.setText(R.string.pin_enter_app_pin);
                    break;
            }
        } else if (scene != null) {
            titleText.setText(scene.getName());
        } else if (devices != null && devices.size() == 1) {
            titleText.setText(devices.get(0).getName());
        } else if (rooms != null && rooms.size() == 1) {
            titleText.setText(rooms.get(0).getName());
        } else {
            titleText.setText(R.string.pin_enter_alarm_pin);
        }
        if (descriptionText != null) descriptionText.setText(R.string.pin_enter_pin);
        if (extraText != null) extraText.setText("");
    }

    protected void addDigit(char digit) {
        if (checking || pin.length() >= MAX_PIN_LENGTH) return;
        pin.append(digit);
        showPin();
    }

    protected void removeDigit() {
        if (checking || pin.length() == 0) return;
        pin.setLength(pin.length() - 1);
        showPin();
    }

    protected void clearPin() {
        pin.setLength(0);
        showPin();
    }

    public String getPin() {
        return pin.toString();
    }

    private void showPin() {
        TextView[] asterisks = {asterisk0, asterisk1, asterisk2, asterisk3};
        for (int i = 0; i < asterisks.length; i++) {
            if (asterisks[i] != null) asterisks[i].setText(i < pin.length() ? "*" : "");
        }
    }

    protected void submit() {
        if (checking || pin.length() == 0) return;
        String entered = pin.toString();
        if (mode == PinMode.CHECK_APP_PIN) {
            if (entered.equals(ServiceLocator.getInstance().getUtils().getKey(APP_PIN_SERVICE, APP_PIN_KEY))) {
                unlock();
            } else {
                onWrongPin();
            }
        } else if (mode == PinMode.SET_APP_PIN) {
            firstAppPin = entered;
            mode = PinMode.CONFIRM_APP_PIN;
            clearPin();
            showHeader();
        } else if (mode == PinMode.CONFIRM_APP_PIN) {
            if (entered.equals(firstAppPin)) {
                ServiceLocator.getInstance().getUtils().saveKey(APP_PIN_SERVICE, APP_PIN_KEY, entered);
                ServiceLocator.getInstance().getSharedCache().setPinProtection(true);
                close();
            } else {
                firstAppPin = null;
                mode = PinMode.SET_APP_PIN;
                clearPin();
                showHeader();
                showMessage(R.string.pin_not_matching);
            }
        } else {
            checkOnHc(entered);
        }
    }

    private void checkOnHc(final String entered) {
        checking = true;
        apiService.execute(new CheckPinRequest(entered), new ApiCallback<Boolean, ApiError>() {
            @Override
            public void onSuccess(Boolean correct) {
                post(() -> onHcAnswer(entered, Boolean.TRUE.equals(correct)));
            }

            @Override
            public void onFailure(ApiError error) {
                post(() -> {
                    checking = false;
                    showMessage(R.string.pin_check_failed);
                });
            }
        });
    }

    private void onHcAnswer(String entered, boolean correct) {
        checking = false;
        if (!correct) {
            onWrongPin();
            return;
        }
        if (mode == PinMode.FINGERPRINT) {
            HcSystem hcSystem = HcSystemManager.getActiveHcSystem();
            hcSystem.setPin(entered);
            hcSystem.serialize();
        } else if (scene != null) {
            scene.execute(BaseApplication.getInstance(), BaseApplication.getInstance(), null);
        } else if (listener != null) {
            listener.onSuccess(entered);
        }
        close();
    }

    protected void onWrongPin() {
        clearPin();
        showMessage(R.string.pin_wrong);
    }

    private void showMessage(int messageRes) {
        if (extraText != null) extraText.setText(messageRes);
    }
}
