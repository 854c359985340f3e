/*
 * The Home Center finder screen: the list of Home Centers found, a failed search, and the
 * presenter's actions (pick one, add one by hand, search again on resume).
 */
package com.ralmefen.hc_wizard.connection.finder;

import com.ralmefen.hc_wizard.WizardPresenter;
import com.ralmefen.hc_wizard.WizardView;

import java.util.List;

public class HcFinderContract {

    public interface HcFinderListener {
        void onListUpdated(List<HomeCenterItem> homeCenters);
    }

    public interface HcFinderView extends HcFinderListener, WizardView {
        void showError();
    }

    public interface HcFinderPresenter extends WizardPresenter<HcFinderInteractor> {
        void attachView(HcFinderView view);

        void detachView();

        void onResume();

        void onAddManual();

        void selectHomeCenter(HomeCenterItem homeCenter);
    }
}
