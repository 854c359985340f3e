/*
 * The configuration status screen: the wizard's steps, each done or still to do.
 */
package com.ralmefen.hc_wizard.status;

import com.ralmefen.hc_wizard.WizardView;

import java.util.List;

public class ConfigurationStatusContract {

    public interface View extends WizardView {
        void showSteps(List<ConfigurationStatusModel.Step> steps);
    }
}
