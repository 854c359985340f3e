/*
 * Fills the support screen: the Home Center's picture, the reason (a Home Center of another
 * account, BINDING_ERROR, is a remote access matter; anything else a network one), and the number
 * as a call button when the tablet can call, else as text. The call itself is the host's.
 */
package com.ralmefen.hc_wizard.support;

import com.ralmefen.flow.Tagged;
import com.ralmefen.mvp.BasePresenter;

public class SupportPresenter extends BasePresenter<SupportStateStore, SupportContract.View> implements SupportContract.Presenter {

    @Override
    protected void onViewAttached() {
        if (model.isHcLite()) {
            getView().showHclImage();
        } else {
            getView().showHc2Image();
        }
        Tagged reason = flow.getTagSource();
        if (reason != null && "BINDING_ERROR".equals(reason.getTag())) {
            getView().showRemoteAccessSubtitle();
        } else {
            getView().showWifiSubtitle();
        }
        if (model.canCall()) {
            getView().showCallButton(model.getSupportNumber());
        } else {
            getView().showNumber(model.getSupportNumber());
        }
    }

    @Override
    public void onCallSupportClicked() {
        getView().callSupport();
    }
}
