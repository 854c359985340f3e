/*
 * Presenter of the e-mail step of the Ralmefen ID sign-in. The e-mail is checked for its form,
 * then its state is asked from the service: a verified account goes to the password
 * (RALMEFEN_ID_EMAIL_VERIFIED), an unverified one to the verification (..._NOT_VERIFIED), an
 * unknown e-mail to creating an account (..._NOT_PRESENT_IN_DZ); the e-mail stays in the flow
 * data for the later steps. "Later" skips the sign-in
 * (SKIP_RALMEFEN_ID), after a warning when the sign-in was asked for; "don't show again" also
 * stops the request to sign in.
 */
package com.ralmefen.hc_wizard.presenters.remotelogin;

import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.AccountRules;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdSession;
import com.ralmefen.ralmefen_id.communication.account.AccountService;

public class RemoteLoginService extends BasePresenter<RemoteLoginModule, RemoteLoginContract.RemoteLoginView>
        implements RemoteLoginContract.RemoteLoginPresenter {

    @Override
    protected void onViewAttached() {
        String email = session().getEmail();
        getView().setEmail(email == null ? "" : email);
        getView().showSkipContainer();
        if (model.canStopAsking()) {
            getView().showDontShowLayout();
        } else {
            getView().hideDontShowLayout();
        }
    }

    @Override
    public void login(String email, boolean autoBind) {
        if (!AccountRules.isEmailValid(email)) {
            getView().showEmailFormatError();
            return;
        }
        flow.getFlowData().setValue(email.trim());
        callbacks().getWizardService().checkEmail(email.trim(), new ApiCallback<AccountService.EmailState, ApiError>() {
            @Override
            public void onSuccess(AccountService.EmailState state) {
                switch (state) {
                    case VERIFIED:
                        navigate("RALMEFEN_ID_EMAIL_VERIFIED");
                        break;
                    case NOT_VERIFIED:
                        navigate("RALMEFEN_ID_EMAIL_NOT_VERIFIED");
                        break;
                    default:
                        navigate("RALMEFEN_ID_EMAIL_NOT_PRESENT_IN_DZ");
                        break;
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (isViewAttached()) {
                    getView().showApiError();
                }
            }
        });
    }

    @Override
    public void onDontShowClicked() {
        session().setLoginRequired(false);
        skip();
    }

    @Override
    public void onLoginLaterClicked() {
        if (session().isLoginRequired()) {
            getView().showHomeWarning(new DialogButton.DialogButtonListener() {
                @Override
                public void onClicked() {
                    skip();
                }
            });
        } else {
            skip();
        }
    }

    private void skip() {
        model.onSkipped();
        navigate("SKIP_RALMEFEN_ID");
    }

    private RalmefenIdSession session() {
        return callbacks().getRalmefenIdClient().getSession();
    }

    private HcWizardCallbacks callbacks() {
        return (HcWizardCallbacks) flow.getCondition();
    }

    private void navigate(String tag) {
        flow.handleTag(new TagHolder(tag));
    }
}
