/*
 * Next tries the update again with a fresh updater (UPDATING). Skip leaves the update out
 * (SKIP_UPDATE) where it may be skipped; a mandatory update shows why it cannot be.
 */
package com.ralmefen.hc_wizard.update.error;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.controllers.UpdateController;
import com.ralmefen.mvp.BasePresenter;

public class ErrorPresenter extends BasePresenter<ErrorModel, ErrorContract.View> implements ErrorContract.Presenter {

    @Override
    public void onNextClicked() {
        UpdateController controller = (UpdateController) flow.getCondition();
        controller.setUpdater(model.retry(controller.getUpdater()));
        flow.handleTag(new TagHolder("UPDATING"));
    }

    @Override
    public void onSkipClicked() {
        if (((UpdateController) flow.getCondition()).canSkip()) {
            flow.handleTag(new TagHolder("SKIP_UPDATE"));
        } else {
            getView().showErrorHud();
        }
    }
}
