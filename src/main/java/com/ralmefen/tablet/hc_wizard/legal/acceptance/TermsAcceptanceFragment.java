/*
 * Base screen where the user accepts the terms of service and privacy policy, with subclasses
 * choosing the body text and what continuing does. Dependencies are injected in onCreate and
 * passed into a TermsAcceptanceModel when the presenter is created, so they must already be set
 * when initPresenter runs. inflateBody binds the views and routes taps on the learn-more, terms and
 * privacy-policy texts to the presenter. The presenter calls back into the show methods to raise
 * error and exit dialogs. Each of these logs a DialogException instead of letting it propagate.
 */
package com.ralmefen.tablet.hc_wizard.legal.acceptance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.WizardView;
import com.ralmefen.hc_wizard.mvp.acceptance.TermsAcceptanceView;
import com.ralmefen.hc_wizard.mvp.acceptance.TermsAcceptanceModel;
import com.ralmefen.hc_wizard.mvp.acceptance.TermsAcceptancePresenter;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.services.SetupWizardService;

public abstract class TermsAcceptanceFragment extends BaseWizardFragment implements WizardView, TermsAcceptanceView {

    /**
     * Hidden by AlreadyAcceptedTermsFragment, where no fresh acceptance is asked for.
     */
    protected ViewGroup acceptanceContainer;
    protected Button continueButton;
    protected TextView bodyText;
    protected TextView termsLink;
    private TextView learnMoreText;
    private TextView privacyPolicyLink;
    protected TextView acceptText;
    protected CheckBox termsCheckBox;
    /**
     * Subclasses use it to bind continueButton to termsCheckBox.
     */
    protected ButtonStateHelper acceptanceBinder;
    protected AccountService ralmefenIdApi;
    protected RalmefenIdClient communication;
    protected SetupWizardService appServices;
    protected HcAccountService ralmefenIdCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app component fills the injected fields here, including communication, ralmefenIdApi
        // and ralmefenIdCallback, which initPresenter later reads; they stay null if injection has
        // not happened by then.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void initPresenter(SubFlow flowCallback) {
        presenter = ServiceLocator.getInstance().get(TermsAcceptancePresenter.class);
        // The model receives the injected client, API and callback, plus the tag source taken from
        // the flow callback.
        presenter().setModel(new TermsAcceptanceModel(communication, ralmefenIdApi, getTagSource(flowCallback), ralmefenIdCallback));
        presenter().setFlow(flowCallback);
    }

    protected TermsAcceptancePresenter presenter() {
        return (TermsAcceptancePresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup contentView) {
        inflater.inflate(R.layout.body_terms_and_privacy_policy_acceptance, contentView);

        // All view fields are assigned only in this method, so each subclass's onStartUp relies
        // on inflateBody having already run.
        acceptanceContainer = rootView.findViewById(R.id.tosPpAcceptanceContainer);
        continueButton = rootView.findViewById(R.id.bottomButton);
        learnMoreText = rootView.findViewById(R.id.learnMore);
        termsLink = rootView.findViewById(R.id.terms);
        bodyText = rootView.findViewById(R.id.termsAndPrivacyPolicyAcceptanceBody);
        acceptText = rootView.findViewById(R.id.termsAccept);
        termsCheckBox = rootView.findViewById(R.id.termsCheckbox);
        privacyPolicyLink = rootView.findViewById(R.id.privacyPolicy);

        learnMoreText.setOnClickListener(this::onLearnMoreClicked);
        termsLink.setOnClickListener(this::onTermsClicked);
        privacyPolicyLink.setOnClickListener(this::onPrivacyPolicyClicked);
        // The label text also toggles the checkbox, so tapping either one changes the acceptance
        // state.
        acceptText.setOnClickListener(this::onAcceptCheckboxClicked);
    }

    private void onLearnMoreClicked(View view) {
        presenter().openLearnMore();
    }

    private void onTermsClicked(View view) {
        presenter().openTerms();
    }

    private void onPrivacyPolicyClicked(View view) {
        presenter().openPrivacyPolicy();
    }

    private void onAcceptCheckboxClicked(View view) {
        // Flips the current state: unchecked becomes checked and checked becomes unchecked.
        termsCheckBox.setChecked(!termsCheckBox.isChecked());
    }

    @Override
    protected void onStartUp() {
        setHeaderIcon(R.drawable.data_privacy);
        // Equal padding above and below the content, none at the sides.
        contentView.setPadding(0, getVerticalPadding(), 0, getVerticalPadding());
    }

    private int getVerticalPadding() {
        // Integer division by 4 of the screen size's y value; for y = 1002 this gives 250 above
        // and 250 below, so about half the height is padding.
        return UiUtils.getScreenSize().y / 4;
    }

    @Override
    public void showSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.tos_pp_acceptance_title);
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        setFooterVisible(true);
    }

    @Override
    public String getNextFragmentName() {
        // Reports RemoteLoginFragment's class name instead of this class's own name.
        return RemoteLoginFragment.class.getName();
    }

    @Override
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public void showRalmefenIdCreateError() {
        // This dialog has only a title and message, with no buttons added.
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.new_fibaroid_cannot_create_ralmefen_id)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    /**
     * Subclasses call this from onBackPressed; only the Yes button reaches the presenter, through
     * confirmExit.
     */
    public void showExitDialog() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.rodo_tos_exit_fhud_body)
                    .setTitle(R.string.wizard_warning_text)
                    .addButton(new DialogButton(getResources().getString(R.string.no), TermsAcceptanceFragment::onExitCancelled))
                    .addButton(new DialogButton(getResources().getString(R.string.yes), this::onExitConfirmed))
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    private void onExitConfirmed() {
        presenter().confirmExit();
    }

    /**
     * A no-op action for the No button, since DialogButton takes an action for each choice.
     */
    private static void onExitCancelled() {
        //nothing
    }

    @Override
    public void hideDontShowLayout() {
    }

    @Override
    public void showInvalidPassword() {
        try {
            // Pressing OK reports back to the presenter through onPasswordDismissed; if building
            // the dialog fails, the presenter is never told.
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.invalid_password)
                    .setTitle(R.string.hud_title_error)
                    .addButton(new DialogButton(getResources().getString(R.string.ok), this::onPasswordDialogDismissed))
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    private void onPasswordDialogDismissed() {
        presenter().onPasswordDismissed();
    }

    @Override
    public void showNetworkError() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showConnectionError() {
        try {
            // Shows the same message and title as showNetworkError.
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }
}
