/*
 * The screen shown when the Home Center does not answer: the picture of the Home Center type and a
 * retry.
 */
package com.ralmefen.hc_wizard.connection.connection_error;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class ConnectionErrorContract {

    public interface Screen extends WizardView {
        void showHcLiteError();

        void showHc2Error();
    }

    public interface Presenter extends WizardPresenter<ConnectionErrorModel> {
        void onRetryClicked();
    }
}
