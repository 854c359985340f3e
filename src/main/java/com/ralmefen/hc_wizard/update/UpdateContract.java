/*
 * Groups the update screen's interfaces: a view that shows HC2 or HCL content and a message, and a
 * presenter with pause and resume hooks.
 */
package com.ralmefen.hc_wizard.update;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class UpdateContract {

    public interface View2 extends WizardView {
        void showHc2();

        void showHcl();

        void showMessage(String message);
    }


    public interface Presenter<M> extends WizardPresenter<M> {
        void onPause();

        void onResume();
    }
}
