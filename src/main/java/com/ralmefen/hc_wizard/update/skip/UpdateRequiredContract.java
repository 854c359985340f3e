/*
 * The screen that offers the update: the version, the terms to accept, the changes, and where the
 * update is not mandatory the choices to skip it now or for a week.
 */
package com.ralmefen.hc_wizard.update.skip;

import com.ralmefen.hc_wizard.WizardView;

public class UpdateRequiredContract {

    public interface View extends WizardView {
        void showVersion(String version);

        void showHcImage(boolean hcLite);

        void hideSkipButton();

        void setTitleWithSkip();
    }
}
