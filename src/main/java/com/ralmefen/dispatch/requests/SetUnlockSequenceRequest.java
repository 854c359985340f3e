/*
 * Sets the key sequence that unlocks a key fob.
 */
package com.ralmefen.dispatch.requests;

import com.ralmefen.backend.customViews.KeyFobCodeEnterView;

import java.util.List;

/**
 * Holds a device id and the digit sequence of its unlock code; neither value is checked, so both
 * may be null.
 */
public class SetUnlockSequenceRequest {

    private final Integer deviceId;
    /**
     * The caller's own list, not a copy, so later changes to it show through getCode.
     */
    private final List<KeyFobCodeEnterView.Digit> code;

    public SetUnlockSequenceRequest(Integer deviceId, List<KeyFobCodeEnterView.Digit> code) {
        this.deviceId = deviceId;
        this.code = code;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public List<KeyFobCodeEnterView.Digit> getCode() {
        return code;
    }
}
