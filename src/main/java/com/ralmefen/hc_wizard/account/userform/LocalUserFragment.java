/*
 * The base wizard screen where an email and a password are entered twice; subclasses supply the
 * layout and view ids through the abstract getters. initPresenter fetches LocalUserPresenter and
 * gives it a model and the sub-flow. inflateBody looks up the views, and onStartUp
 * forwards the submit and hint taps. The presenter answers through the LocalUserContract.View
 * methods, which set field errors, show HUD messages or fill the header.
 */
package com.ralmefen.hc_wizard.account.userform;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.account.localuser.LocalUserContract;
import com.ralmefen.hc_wizard.account.localuser.LocalUserModel;
import com.ralmefen.hc_wizard.account.localuser.LocalUserPresenter;
import com.ralmefen.locator.ServiceLocator;

public abstract class LocalUserFragment extends BaseWizardFragment implements LocalUserContract.View {

    protected RalmefenInputField emailField;
    protected RalmefenInputField passwordField;
    protected RalmefenInputField confirmPasswordField;

    private HintView hintView;
    private Button submitButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // The presenter comes from the locator and is not constructed here. This fragment only
        // gives it a fresh LocalUserModel and the current sub-flow.
        presenter = ServiceLocator.getInstance().get(LocalUserPresenter.class);
        presenter().setModel(new LocalUserModel());
        presenter().setFlow(subFlow);
    }

    private LocalUserPresenter presenter() {
        return (LocalUserPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup container) {
        // Inflates straight into container, so every lookup below searches the subclass layout
        // first.
        inflater.inflate(getLayoutId(), container);

        emailField = (RalmefenInputField) container.findViewById(getEmailFieldId());
        passwordField = (RalmefenInputField) container.findViewById(getPasswordFieldId());
        confirmPasswordField = (RalmefenInputField) container.findViewById(getConfirmFieldId());

        // the hint view may live outside the container; fall back to the root view
        hintView = container.findViewById(getHintViewId());
        if (hintView == null) {
            // A hint found through the root view is made visible here. A hint found inside the
            // container keeps whatever visibility its layout gives it.
            hintView = rootView.findViewById(getHintViewId());
            hintView.setVisibility(View.VISIBLE);
        }

        submitButton = container.findViewById(getButtonId());
    }

    @Override
    protected void onStartUp() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No validation happens here: the three raw field texts are passed on exactly as
                // entered.
                presenter().onSubmit(
                        emailField.getText(),
                        passwordField.getText(),
                        confirmPasswordField.getText());
            }
        });
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onHintClicked();
            }
        });

        // Ties the submit button to the three input fields through ButtonStateHelper.
        new ButtonStateHelper().bind(submitButton, emailField, passwordField, confirmPasswordField);
    }

    // region LocalUserContract.View implementation

    @Override
    public void showTitle() {
        titleView.setText(AppResources.StringRes.wizard_user_account_update_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(AppResources.StringRes.wizard_user_account_update_subtitle);
    }

    @Override
    public void showUpdateError() {
        showHud(AppResources.StringRes.hud_title_error, AppResources.StringRes.wizard_user_account_update_error);
    }

    @Override
    public void showInvalidEmail() {
        emailField.setError(AppResources.StringRes.incorrect_email_address_format);
    }

    @Override
    public void showPasswordsMismatch() {
        // A password mismatch is marked on the password field, not on the confirmation field.
        passwordField.setError(AppResources.StringRes.new_fibaroid_passwords_dont_match);
    }

    @Override
    public void showInvalidPassword() {
        passwordField.setError(AppResources.StringRes.invalid_password);
    }

    @Override
    public void showPasswordRules() {
        showHud(AppResources.StringRes.wizard_user_account_update_title, AppResources.StringRes.rodo_password_rules_hint);
    }

    // endregion

    protected void setLoading(boolean loading) {
        // true shows the title, subtitle and header; false removes all three from the layout with
        // GONE.
        titleView.setVisibility(loading ? View.VISIBLE : View.GONE);
        subtitleView.setVisibility(loading ? View.VISIBLE : View.GONE);
        headerView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Local user";
    }

    /**
     * Each getter below must return an id present in the layout, because the found views are used
     * without null checks. Only the hint view falls back to the root view.
     */
    protected abstract int getLayoutId();

    protected abstract int getEmailFieldId();

    protected abstract int getPasswordFieldId();

    protected abstract int getConfirmFieldId();

    protected abstract int getHintViewId();

    protected abstract int getButtonId();
}
