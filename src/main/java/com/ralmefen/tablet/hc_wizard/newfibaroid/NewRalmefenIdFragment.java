/*
 * Runs the wizard step for a new account password: two password fields feed the presenter's
 * createAccount, and the injected validator links the continue button to both fields. The
 * presenter calls back into the view for the title and subtitle, a password rules dialog, field
 * errors and resetLayout. showSubtitle leaves the subtitle alone; showSubtitleWithEmail builds it
 * instead, with the email in bold. On screens not classed as BIG, the header is hidden while the
 * keyboard is open.
 */
package com.ralmefen.tablet.hc_wizard.newfibaroid;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.presenters.newfibaroid.NewRalmefenIdContract;
import com.ralmefen.hc_wizard.presenters.newfibaroid.NewRalmefenIdModule;
import com.ralmefen.hc_wizard.presenters.newfibaroid.NewRalmefenIdService;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NewRalmefenIdFragment extends WizardFragment implements NewRalmefenIdContract.NewRalmefenIdView
{
    /**
     * Set in onCreate and used in inflateBody to link the continue button to both password fields.
     */
    @Inject
    protected ButtonStateHelper validator;

    @Inject
    protected AccountService communicator;

    @Inject
    protected RalmefenIdClient ralmefenIdService;

    private Button continueButton;
    private RalmefenInputField passwordField;
    private RalmefenInputField confirmPasswordField;
    private HintView passwordHint;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.getInstance().getAppComponent().inject(this);
    }

    @Override protected void initPresenter(SubFlow subFlow)
    {
        presenter = ServiceLocator.getInstance().get(NewRalmefenIdService.class);

        // A new NewRalmefenIdModule is created on every initPresenter call and set before start.
        getPresenter().setModel(new NewRalmefenIdModule());
        getPresenter().setFlow(subFlow);
    }

    private NewRalmefenIdContract.NewRalmefenIdPresenter getPresenter()
    {
        return (NewRalmefenIdContract.NewRalmefenIdPresenter) presenter;
    }

    @Override protected void inflateBody(LayoutInflater inflater, ViewGroup container)
    {
        inflater.inflate(R.layout.body_new_ralmefen_id, container);

        continueButton = rootView.findViewById(R.id.continueToTermsAndPrivacy);
        passwordField = rootView.findViewById(R.id.password);
        confirmPasswordField = rootView.findViewById(R.id.confirmPassword);
        passwordHint = rootView.findViewById(R.id.hint);

        continueButton.setOnClickListener(v -> onContinueClicked(v));
        // The hint is made visible here. Clicking it goes to the presenter, which can answer with
        // showPasswordRulesHint.
        passwordHint.setVisibility(View.VISIBLE);
        passwordHint.setOnClickListener(v -> onHintClicked(v));

        validator.bind(continueButton, passwordField, confirmPasswordField);
    }

    private void onContinueClicked(View v)
    {
        // Sends both raw texts. The presenter compares them and can answer with
        // showPasswordsMismatch or showPasswordError.
        getPresenter().createAccount(passwordField.getText(), confirmPasswordField.getText());
    }

    private void onHintClicked(View v)
    {
        getPresenter().onHintClicked();
    }

    @Override public void showTitle()
    {
        titleView.setText(R.string.new_ralmefen_id_title);
    }

    @Override public void showSubtitle()
    {
        // Intentionally left empty
    }

    @Override public void showSubtitleWithEmail(String email)
    {
        Spanned subtitleText = Html.fromHtml(getActivity().
                getResources().
                getString(R.string.new_ralmefen_id_subtitle) +
                " <br><b>" + email + "</b>");
        subtitleView.setText(subtitleText);
    }

    @Override public void showPasswordRulesHint()
    {
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.rodo_password_rules_hint)
                    .setTitle(R.string.new_ralmefen_id_title)
                    .build().show();
        }
        catch (DialogException e)
        {
            BaseApplication.logException(e);
        }
    }

    @Override public void showPasswordError()
    {
        passwordField.setError(R.string.invalid_password);
    }

    @Override public void showPasswordsMismatch()
    {
        // Both fields get the same message, so each one shows the mismatch.
        passwordField.setError(R.string.new_fibaroid_passwords_dont_match);
        confirmPasswordField.setError(R.string.new_fibaroid_passwords_dont_match);
    }

    @Override public void onKeyboardShown(int keyboardSize)
    {
        Logger.log("onKeyboardShown " + keyboardSize);
        super.onKeyboardShown(keyboardSize);

        // The header is hidden only when the screen size is not BIG; on BIG screens the keyboard
        // leaves the header as it is. onKeyboardClosed shows it again under the same rule.
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG))
        {
            setHeaderVisible(false);
        }
    }

    @Override public void onKeyboardClosed()
    {
        Logger.log("onKeyboardClosed ");
        super.onKeyboardClosed();

        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG))
        {
            setHeaderVisible(true);
        }
    }
    
    @Override public void resetLayout()
    {
        // The view reset only resets the hint layout through the inherited helper.
        resetHintLayout();
    }

    @Override protected List<View> getInputViews()
    {
        // Returns the confirm field first, then the password field.
        List<View> views = new ArrayList<>();
        views.add(confirmPasswordField);
        views.add(passwordField);
        return views;
    }

    @Override protected void onStartUp()
    {
    }
    
    @Override protected String getScreenName()
    {
        return "RalmefenID new user";
    }
}
