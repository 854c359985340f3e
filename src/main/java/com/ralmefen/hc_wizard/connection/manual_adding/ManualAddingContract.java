/*
 * The form for adding a Home Center by its serial and address.
 */
package com.ralmefen.hc_wizard.connection.manual_adding;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class ManualAddingContract {

    public interface Screen extends WizardView {
        void showWrongIpError();

        void showWrongSerialError();
    }

    public interface Presenter extends WizardPresenter<ManualAddingModel> {
        void onNextClicked(String serial, String ip);
    }
}
