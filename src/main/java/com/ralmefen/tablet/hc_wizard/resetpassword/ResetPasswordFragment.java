/*
 * Runs the wizard step where the user enters a password: the login button sends it to the
 * presenter's confirmPassword, and the forgot-password link calls onForgotPasswordClicked.
 * initPresenter sets the injected PasswordHasher's session provider to a WizardSessionProvider
 * built on SetupWizardService. It then gives that hasher, plus flow data from the sub-flow, to a
 * new ResetPasswordModule before start. The presenter answers through a field error and several
 * dialogs, and dialog failures are logged, not thrown. In test mode the password is filled in, and
 * two buttons can swap it.
 */
package com.ralmefen.tablet.hc_wizard.resetpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.FirstTestAccount;
import com.ralmefen.SecondTestAccount;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.ralmefen_id.communication.api.session.WizardSessionProvider;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.presenters.ResetPasswordContract;
import com.ralmefen.hc_wizard.presenters.resetpassword.ResetPasswordModule;
import com.ralmefen.hc_wizard.presenters.resetpassword.ResetPasswordService;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.services.SetupWizardService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ResetPasswordFragment extends WizardFragment implements ResetPasswordContract.ResetPasswordView
{
    /**
     * All five injected fields are set in onCreate. initPresenter needs hasher and sessionService,
     * and inflateBody needs validator.
     */
    @Inject
    protected ButtonStateHelper validator;

    @Inject
    protected AccountService communicator;

    @Inject
    protected RalmefenIdClient ralmefenIdService;

    @Inject
    protected HcAccountService hasher;

    @Inject
    protected SetupWizardService sessionService;

    private Button loginButton;
    private RalmefenInputField passwordField;
    private TextView forgotPasswordLink;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.getInstance().getAppComponent().inject(this);
    }

    @Override protected void initPresenter(SubFlow subFlow)
    {
        presenter = ServiceLocator.getInstance().get(ResetPasswordService.class);

        // The hasher gets its session provider before it goes into the module. Order matters:
        // configure the hasher, then set the model, then start.
        hasher.setSessionProvider(new WizardSessionProvider(sessionService));
        getPresenter().setModel(new ResetPasswordModule(getFlowData(subFlow), hasher));
        getPresenter().setFlow(subFlow);
    }

    /**
     * Casts to the concrete ResetPasswordService class, not to a contract interface.
     * confirmPassword and onForgotPasswordClicked are called through it.
     */
    private ResetPasswordService getPresenter()
    {
        return (ResetPasswordService) presenter;
    }

    @Override protected void inflateBody(LayoutInflater inflater, ViewGroup container)
    {
        inflater.inflate(R.layout.body_ralmefen_id_password, container);

        loginButton = rootView.findViewById(R.id.loginButton);
        passwordField = rootView.findViewById(R.id.password);
        forgotPasswordLink = rootView.findViewById(R.id.forgotPassword);

        loginButton.setOnClickListener(v -> onLoginClicked(v));
        forgotPasswordLink.setOnClickListener(v -> onForgotPasswordClicked(v));

        validator.bind(loginButton, passwordField);
        setHeaderIcon(R.drawable.ralmefen_id_pass);

        scrollContainer.setPadding(0,0,0,UiUtils.dpToPx(getActivity(),100));

        setupTestButtons();
    }

    private void onLoginClicked(View v)
    {
        // The field text is turned into a String with toString before it is passed on.
        getPresenter().confirmPassword(passwordField.getText().toString());
    }

    private void onForgotPasswordClicked(View v)
    {
        getPresenter().onForgotPasswordClicked();
    }

    /**
     * Test buttons come from the layout every time. They are set GONE when test data is off;
     * otherwise each replaces the password with its own account's password.
     */
    private void setupTestButtons()
    {
        Button testButton1 = rootView.findViewById(R.id.testButton1);
        Button testButton2 = rootView.findViewById(R.id.testButton2);
        if (App.getTestData().isEnabled())
        {
            // The test password is filled in here, in setupTestButtons, which runs at the end of
            // inflateBody.
            passwordField.setText(App.getTestData().getPassword());

            testButton1.setOnClickListener(v -> fillFirstTestPassword(v));
            testButton2.setOnClickListener(v -> fillSecondTestPassword(v));
        }
        else
        {
            testButton1.setVisibility(View.GONE);
            testButton2.setVisibility(View.GONE);
        }
    }

    private void fillFirstTestPassword(View v)
    {
        passwordField.setText(new FirstTestAccount().getPassword());
    }

    private void fillSecondTestPassword(View v)
    {
        passwordField.setText(new SecondTestAccount().getPassword());
    }

    @Override public void showTitle()
    {
        titleView.setText(R.string.ralmefen_id_login_title);
    }

    @Override public void showSubtitle()
    {
        subtitleView.setText(R.string.ralmefen_id_password_subtitle);
    }

    @Override public void onKeyboardShown(int keyboardSize)
    {
        super.onKeyboardShown(keyboardSize);
        // Runs the base handler first, then disables the inputs while the keyboard is up.
        // onKeyboardClosed turns them back on.
        setInputsEnabled(false);
    }

    @Override public void onKeyboardClosed()
    {
        super.onKeyboardClosed();
        setInputsEnabled(true);
    }

    @Override public void showPasswordError()
    {
        passwordField.setError(R.string.invalid_password);
    }

    @Override public void showResetPasswordInfo()
    {
        // Shows an info dialog with its own title. If the dialog fails, the error is logged and
        // nothing else happens.
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.ralmefen_id_reset_password_info)
                    .setTitle(R.string.ralmefen_id_reset_password_title)
                    .build().show();
        }
        catch (DialogException e)
        {
            BaseApplication.logException(e);
        }
    }

    @Override public void showNetworkError()
    {
        // Uses the same message and error title as showConnectionError, so the user sees the same
        // dialog for both calls.
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        }
        catch (DialogException e)
        {
            BaseApplication.logException(e);
        }
    }

    @Override public void showCannotCreateError()
    {
        // The error dialog for failed account creation. Like the other dialogs here, a
        // DialogException is logged, not thrown.
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.new_fibaroid_cannot_create_ralmefen_id).setTitle(R.string.hud_title_error)
                    .build().show();
        }
        catch (DialogException e)
        {
            BaseApplication.logException(e);
        }
    }

    @Override public void showConnectionError()
    {
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.hud_network_error).setTitle(R.string.hud_title_error)
                    .build().show();
        }
        catch (DialogException e)
        {
            BaseApplication.logException(e);
        }
    }

    @Override protected List<View> getInputViews()
    {
        // The password field is the only input view handed to the base class.
        List<View> views = new ArrayList<>();
        views.add(passwordField);
        return views;
    }

    @Override protected void onStartUp()
    {
    }

    @Override protected String getScreenName()
    {
        return "Wizard - reset password";
    }
}
