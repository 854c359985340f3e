/*
 * Presenter of the Home Center finder: searches when the screen is attached and again on each
 * resume, and shows what it found. Picking a Home Center hands it to the login step
 * (ITEM_ON_HC_LIST_CLICKED); adding one by hand opens the manual form (USER_SELECT_MANUAL_ADDING).
 */
package com.ralmefen.hc_wizard.connection.finder;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.mvp.BasePresenter;

import java.util.List;

public class HcFinderModule extends BasePresenter<HcFinderInteractor, HcFinderContract.HcFinderView>
        implements HcFinderContract.HcFinderPresenter {

    @Override
    protected void onViewAttached() {
        search();
    }

    @Override
    public void onResume() {
        if (isViewAttached()) {
            search();
        }
    }

    private void search() {
        model.find(new HcFinderInteractor.Callback() {
            @Override
            public void onFound(List<HomeCenterItem> homeCenters) {
                if (isViewAttached()) {
                    getView().onListUpdated(homeCenters);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        });
    }

    @Override
    public void onAddManual() {
        flow.handleTag(new TagHolder("USER_SELECT_MANUAL_ADDING"));
    }

    @Override
    public void selectHomeCenter(HomeCenterItem homeCenter) {
        model.select(homeCenter);
        flow.handleTag(new TagHolder("ITEM_ON_HC_LIST_CLICKED"));
    }
}
