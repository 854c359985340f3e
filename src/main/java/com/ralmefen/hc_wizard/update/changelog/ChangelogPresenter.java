/*
 * Shows the offered version and its changes; while they cannot be read, the content stays empty.
 */
package com.ralmefen.hc_wizard.update.changelog;

import com.ralmefen.hc_wizard.controllers.UpdateController;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * The view is filled once, when it attaches; nothing is reloaded later.
 */
public class ChangelogPresenter extends BasePresenter<ChangelogModel, ChangelogContract.View> implements ChangelogContract.Presenter {

    @Override
    protected void onViewAttached() {
        // Here the condition must be an UpdateController, which supplies both the version and the
        // Home Center.
        UpdateController controller = (UpdateController) flow.getCondition();
        // The version shows at once, and the changes follow when the Home Center answers.
        getView().setVersionText(controller.getUpdatingVersion());
        model.load(controller.getHcSystem(), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String changelog) {
                // The answer can come after the view has left, so it is shown only while the view
                // is still attached.
                if (isViewAttached()) {
                    getView().setContentText(changelog);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // There is no retry; the failure is only logged.
                Logger.log("ChangelogPresenter: " + error.getDescription());
            }
        });
    }
}
