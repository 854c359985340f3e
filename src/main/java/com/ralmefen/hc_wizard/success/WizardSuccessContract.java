/*
 * The end of the configuration wizard: the configured Home Center's name, version and picture.
 */
package com.ralmefen.hc_wizard.success;

import com.ralmefen.hc_wizard.WizardView;

public class WizardSuccessContract {

    public interface View extends WizardView {
        void showHcName(String name);

        void showHcVersion(String version);

        void showHcImage(boolean hcLite);
    }
}
