/*
 * Collects Home Center login credentials and hands them, with the forgot-password request, to a
 * LoginPresenter set up with a LoginModel built from the SubFlow's flow data. onCreate requests
 * injection from the app component, and inflateBody wires the two input fields to the buttons and
 * prefills them when auto-login is enabled. On screens smaller than BIG, the header is hidden
 * while the keyboard is open and shown again afterwards. API, reset-password and login errors
 * appear as ConfirmDialog alerts; any DialogException is logged and not rethrown.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.connection.login.LoginContract;
import com.ralmefen.hc_wizard.connection.login.LoginModel;
import com.ralmefen.hc_wizard.connection.login.LoginPresenter;
import com.ralmefen.logging.Logger;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;

public class LocalLoginFragment extends BaseWizardFragment implements LoginContract.Screen {
    protected com.ralmefen.commons.views.ButtonStateHelper formHelper;

    private RalmefenInputField loginField;
    private RalmefenInputField passwordField;
    private Button loginButton;
    private TextView forgotPasswordLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the fragment is created before the app component injects
        // into it; LocalLoginFragmentInjector is what writes formHelper.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        inflater.inflate(R.layout.body_home_center_login, bodyContainer);
        rootView.setBackgroundResource(R.drawable.wizard_bg_1);

        loginField = (RalmefenInputField) rootView.findViewById(R.id.localLogin);
        passwordField = (RalmefenInputField) rootView.findViewById(R.id.localPassword);
        loginButton = (Button) rootView.findViewById(R.id.localLoginButton);
        forgotPasswordLink = (TextView) rootView.findViewById(R.id.localPasswordForget);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is read at tap time, so edits made after a prefill are what the
                // presenter receives.
                getPresenter().onLoginClicked(loginField.getText(), passwordField.getText());
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login text is passed; the password field plays no part in a reset
                // request.
                getPresenter().onForgotPasswordClicked(loginField.getText());
            }
        });

        // A new ButtonStateHelper ties the login button to both input fields.
        new ButtonStateHelper().bind(loginButton, loginField, passwordField);
        // prefill credentials when the app provides them
        if (App.getAutoLogin().isEnabled()) {
            // Prefilled values go into the same fields the click handlers read, so they are sent
            // exactly like typed ones.
            loginField.setText(App.getAutoLogin().getLogin());
            passwordField.setText(App.getAutoLogin().getPassword());
        }
    }

    private LoginContract.Presenter getPresenter() {
        return (LoginContract.Presenter) presenter;
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.home_center_login_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.home_center_login_subtitle);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // The base handling runs first; the header is hidden only on screens not sized BIG, and
        // onKeyboardClosed reverses that under the same test.
        super.onKeyboardShown(keyboardHeight);
        // smaller screens hide the header while the keyboard is open
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) setHeaderVisible(false);
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) setHeaderVisible(true);
    }

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(LoginPresenter.class);
        // Unlike the wizard screens that use a no-argument model, the model here is built from the
        // flow data of the given subflow.
        getPresenter().setModel(new LoginModel(getFlowData(subFlow)));
        getPresenter().setFlow(subFlow);
    }

    @Override
    public void showApiError() {
        try {
            // If building or showing the dialog throws a DialogException, it is logged, no dialog
            // appears, and the method returns normally.
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, getActivity().getResources().getString(R.string.api_error)).build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showResetPasswordInfo() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, getActivity().getResources().getString(R.string.reset_password_hud_content)).build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showLoginError() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, getActivity().getResources().getString(R.string.home_center_login_error_text))
                    .setTitle(R.string.hud_title_error).build().show();
        } catch (DialogException e) {
            // This dialog adds an error title. Its failure goes to Logger.log instead of
            // BaseApplication.logException, unlike the other two dialogs.
            Logger.log("login error dialog exception " + e);
        }
    }

    @Override
    protected String getScreenName() {
        return "Wizard - local login";
    }

    @Override
    protected void onStartUp() {

    }
}
