/*
 * Which Home Center the connection error is about: the one chosen in the flow, else the one the
 * app uses.
 */
package com.ralmefen.hc_wizard.connection.connection_error;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;

public class ConnectionErrorModel {

    public boolean isHcLite(FlowResult flowData) {
        String serial = null;
        if (flowData != null && flowData.getValue() != null && flowData.getValue().startsWith("{")) {
            HomeCenterItem item = JsonMapper.getInstance().fromJson(flowData.getValue(), HomeCenterItem.class);
            serial = item != null ? item.getSerial() : null;
        }
        if (serial == null) {
            HcSystem hcSystem = HcSystemManager.getActiveHcSystem();
            return hcSystem != null && hcSystem.isHCL();
        }
        return serial.startsWith("HCL");
    }
}
