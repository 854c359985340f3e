/*
 * State the configuration and update steps share: the Home Center being configured and its type,
 * the updater that installs its new version, and the account last set on it.
 */
package com.ralmefen.hc_wizard.condition;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.hc_wizard.account.AccountInfo;
import com.ralmefen.hc_wizard.update.Updater;

public interface WizardCondition {

    enum HcType {
        HC2, HCL
    }

    Updater getUpdater();

    void setUpdater(Updater updater);

    HcSystem getHcSystem();

    void setHcSystem(HcSystem hcSystem);

    HcType getHcType();

    AccountInfo getAccountInfo();
}
