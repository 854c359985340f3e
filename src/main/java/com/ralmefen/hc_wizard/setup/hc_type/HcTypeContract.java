/*
 * The choice of the Home Center type to configure.
 */
package com.ralmefen.hc_wizard.setup.hc_type;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class HcTypeContract {

    public interface Screen extends WizardView {
    }

    public interface Presenter extends WizardPresenter<HcTypeModel> {
        void onHc2Selected();

        void onHcLiteSelected();
    }
}
