/*
 * Presenter of the Home Center user form: the e-mail must have the usual form, the password meet
 * the rules and match its repetition; then the Home Center's user gets them and the e-mail is to
 * be verified (USER_ACCOUNT_UPDATED). The hint shows the password rules.
 */
package com.ralmefen.hc_wizard.account.localuser;

import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class LocalUserPresenter extends BasePresenter<LocalUserModel, LocalUserContract.View> {

    public void onSubmit(String email, String password, String confirmation) {
        if (!model.isEmailValid(email)) {
            getView().showInvalidEmail();
        } else if (!model.isPasswordValid(password)) {
            getView().showInvalidPassword();
        } else if (!password.equals(confirmation)) {
            getView().showPasswordsMismatch();
        } else {
            model.update(((WizardCondition) flow.getCondition()).getHcSystem(), email.trim(), password,
                    new ApiCallback<ApiResult, ApiError>() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            flow.handleTag(new TagHolder("USER_ACCOUNT_UPDATED"));
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            getView().showUpdateError();
                        }
                    });
        }
    }

    public void onHintClicked() {
        getView().showPasswordRules();
    }
}
