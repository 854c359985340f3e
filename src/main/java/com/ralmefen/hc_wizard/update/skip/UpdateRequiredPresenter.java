/*
 * Presenter of the update offer: shows the version and the Home Center, and the skip choices only
 * where the update may be skipped. The terms (UPDATE_TERMS) and the changes (CHANGELOG) open their
 * screens; update starts it (UPDATING); skip leaves it out (SKIP_UPDATE), for a week when asked.
 */
package com.ralmefen.hc_wizard.update.skip;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.hc_wizard.controllers.UpdateController;
import com.ralmefen.mvp.BasePresenter;

public class UpdateRequiredPresenter extends BasePresenter<UpdateRequiredModel, UpdateRequiredContract.View> {

    @Override
    protected void onViewAttached() {
        UpdateController controller = controller();
        getView().showVersion(controller.getUpdatingVersion());
        getView().showHcImage(controller.getHcType() == WizardCondition.HcType.HCL);
        if (controller.canSkip()) {
            getView().setTitleWithSkip();
        } else {
            getView().hideSkipButton();
        }
    }

    public void onTermsClicked() {
        navigate("UPDATE_TERMS");
    }

    public void onChangelogClicked() {
        navigate("CHANGELOG");
    }

    public void onUpdateClicked() {
        navigate("UPDATING");
    }

    public void onSkipClicked() {
        navigate("SKIP_UPDATE");
    }

    public void onSkipForWeekClicked() {
        if (!controller().canSkip()) {
            return;
        }
        model.skipForWeek(controller().getHcSystem());
        navigate("SKIP_UPDATE");
    }

    private UpdateController controller() {
        return (UpdateController) flow.getCondition();
    }

    private void navigate(String tag) {
        flow.handleTag(new TagHolder(tag));
    }
}
