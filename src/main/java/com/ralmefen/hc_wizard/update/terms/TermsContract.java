/*
 * The terms of the version offered.
 */
package com.ralmefen.hc_wizard.update.terms;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

/**
 * The view only receives the loaded terms text, and the presenter adds nothing beyond the wizard
 * presenter.
 */
public class TermsContract {

    public interface View extends WizardView {
        void setContentText(String text);
    }

    public interface Presenter extends WizardPresenter<TermsModel> {
    }
}
