/*
 * After an update the Home Center offers no update any more: the session and the update check
 * forget it.
 */
package com.ralmefen.hc_wizard.update.completed;

import com.ralmefen.backend.core.ServiceLocator;

public class CompletedModel {

    public void forgetUpdate() {
        ServiceLocator.getInstance().getHcSession().clear();
        ServiceLocator.getInstance().getUpdateChecker().reset();
    }
}
