/*
 * Presenter of the new account step: shows the e-mail the account is created for, checks the
 * password against the rules and its repetition, and goes on to accepting the terms
 * (TERMS_AND_PRIVACY_ACCEPTANCE_FOR_REGISTRATION) with the password kept in the session.
 */
package com.ralmefen.hc_wizard.presenters.newfibaroid;

import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.ralmefen_id.communication.RalmefenIdSession;

public class NewRalmefenIdService extends BasePresenter<NewRalmefenIdModule, NewRalmefenIdContract.NewRalmefenIdView>
        implements NewRalmefenIdContract.NewRalmefenIdPresenter {

    @Override
    protected void onViewAttached() {
        getView().showSubtitleWithEmail(session().getEmail());
    }

    @Override
    public void createAccount(String password, String confirmation) {
        getView().resetLayout();
        if (!model.isPasswordValid(password)) {
            getView().showPasswordError();
        } else if (!password.equals(confirmation)) {
            getView().showPasswordsMismatch();
        } else {
            model.choosePassword(session(), password);
            flow.handleTag(new TagHolder("TERMS_AND_PRIVACY_ACCEPTANCE_FOR_REGISTRATION"));
        }
    }

    @Override
    public void onHintClicked() {
        getView().showPasswordRulesHint();
    }

    private RalmefenIdSession session() {
        return ((HcWizardCallbacks) flow.getCondition()).getRalmefenIdClient().getSession();
    }
}
