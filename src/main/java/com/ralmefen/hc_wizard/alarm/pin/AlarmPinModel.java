/*
 * The alarm PIN being typed and its rule: all four digits, with at least the given number of
 * different digits (so 1111 is refused when two are asked for).
 */
package com.ralmefen.hc_wizard.alarm.pin;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetAlarmPinRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.custom_views.PinInput;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.HashSet;
import java.util.Set;

public class AlarmPinModel {

    private final int minDifferentDigits;
    private String pin = "";

    public AlarmPinModel(int minDifferentDigits) {
        this.minDifferentDigits = minDifferentDigits;
    }

    public void setPin(String pin) {
        this.pin = pin == null ? "" : pin;
    }

    public boolean isPinAcceptable() {
        if (pin.length() != PinInput.PIN_LENGTH) {
            return false;
        }
        Set<Character> digits = new HashSet<>();
        for (char c : pin.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
            digits.add(c);
        }
        return digits.size() >= minDifferentDigits;
    }

    public void save(HcSystem hcSystem, ApiCallback<ApiResult, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new SetAlarmPinRequest(pin), hcSystem, callback);
    }
}
