/*
 * Switches the Home Center's alarm on or off (POST /api/panels/ralmefenAlarm).
 */
package com.ralmefen.hc_wizard.alarm.configuration;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetAlarmEnabledRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * Switches the Home Center's alarm with one request and keeps no state; the caller's callback
 * receives success or failure unchanged.
 */
public class AlarmConfigurationModel {

    public void setAlarmEnabled(HcSystem hcSystem, boolean enabled, ApiCallback<ApiResult, ApiError> callback) {
        // The given system is used as is, without the active-system fallback the user update has.
        ServiceLocator.getInstance().getDispatcher().dispatch(new SetAlarmEnabledRequest(enabled), hcSystem, callback);
    }
}
