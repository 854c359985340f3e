/*
 * The changes of the version offered, with its number.
 */
package com.ralmefen.hc_wizard.update.changelog;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

public class ChangelogContract {

    public interface View extends WizardView {
        void setContentText(String text);

        void setVersionText(String text);
    }

    public interface Presenter extends WizardPresenter<ChangelogModel> {
    }
}
