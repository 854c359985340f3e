/*
 * The Home Center name step: the name typed, and a name that is missing or was not taken.
 */
package com.ralmefen.hc_wizard.name;

import com.ralmefen.hc_wizard.WizardView;

public class NameContract {

    public interface View extends WizardView {
        void showName(String name);

        void showHcImage(boolean hcLite);

        void showNameError();
    }
}
