/*
 * Remembers that the user skipped updates of a Home Center for a week (from now).
 */
package com.ralmefen.hc_wizard.update.skip;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;

public class UpdateRequiredModel {

    public void skipForWeek(HcSystem hcSystem) {
        ServiceLocator.getInstance().getSharedCache()
                .setHcUpdateSkipDate(System.currentTimeMillis(), hcSystem.getOrGenerateSerializedName());
    }
}
