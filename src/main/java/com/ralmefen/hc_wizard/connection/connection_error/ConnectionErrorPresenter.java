/*
 * Shows the picture of the Home Center that could not be reached; retry goes back to the step
 * that failed, to try it again.
 */
package com.ralmefen.hc_wizard.connection.connection_error;

import com.ralmefen.mvp.BasePresenter;

public class ConnectionErrorPresenter extends BasePresenter<ConnectionErrorModel, ConnectionErrorContract.Screen>
        implements ConnectionErrorContract.Presenter {

    @Override
    protected void onViewAttached() {
        if (model.isHcLite(flow.getFlowData())) {
            getView().showHcLiteError();
        } else {
            getView().showHc2Error();
        }
    }

    @Override
    public void onRetryClicked() {
        flow.back();
    }
}
