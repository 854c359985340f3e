/*
 * Logs in to the Home Center chosen in the flow: the credentials are checked against it
 * (GET /api/loginStatus). A working login saves the Home Center and ends the connect flow
 * (LOGGED_TO_HOME_CENTER, or LOGIN_WITH_ADMIN_PASSED with the factory login, after which the
 * configuration wizard makes the user set an own account). Refused credentials show the login
 * error (or, for the factory login, the login screen again); an unreachable Home Center goes to
 * the connection error step.
 */
package com.ralmefen.hc_wizard.connection.login;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckLoginStatusRequest;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.results.HcChangedResult;
import com.ralmefen.mvp.BasePresenter;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;

public class LoginPresenter extends BasePresenter<LoginModel, LoginContract.Screen> implements LoginContract.Presenter {

    @Override
    public void onLoginClicked(final String login, String password) {
        final HcSystem hcSystem = model.createHcSystem(login, password);
        ServiceLocator.getInstance().getDispatcher().dispatch(new CheckLoginStatusRequest(), hcSystem,
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String status) {
                        model.save(hcSystem);
                        flow.setFlowData(new HcChangedResult());
                        flow.handleTag(new TagHolder(model.isFactoryLogin(login)
                                ? "LOGIN_WITH_ADMIN_PASSED" : "LOGGED_TO_HOME_CENTER"));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        if (error instanceof UnauthorizedError) {
                            if (model.isFactoryLogin(login)) {
                                flow.handleTag(new TagHolder("LOGIN_WITH_ADMIN_FAILED"));
                            } else if (isViewAttached()) {
                                getView().showLoginError();
                            }
                        } else if (error instanceof ConnectionError || error instanceof TimeoutError) {
                            flow.handleTag(new TagHolder("CONNECTION_ERROR"));
                        } else if (isViewAttached()) {
                            getView().showApiError();
                        }
                    }
                });
    }

    @Override
    public void onForgotPasswordClicked(String login) {
        getView().showResetPasswordInfo();
    }
}
