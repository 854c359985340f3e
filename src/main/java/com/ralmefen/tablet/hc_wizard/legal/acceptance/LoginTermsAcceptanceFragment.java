/*
 * Acceptance screen used during login. The continue button is labelled with button_continue, calls
 * continueLogin on the presenter, and is tied to the terms checkbox through acceptanceBinder. Back
 * presses open the exit dialog.
 */
package com.ralmefen.tablet.hc_wizard.legal.acceptance;

import android.view.View;

import com.ralmefen.tablet.R;

public class LoginTermsAcceptanceFragment extends TermsAcceptanceFragment {

    @Override
    public boolean onBackPressed() {
        showExitDialog();
        // Returning true marks the back press as handled, so the exit dialog takes the place of
        // the default back navigation.
        return true;
    }

    @Override
    protected void onStartUp() {
        // super runs first to set the header image and padding; the fields used below were bound
        // earlier in inflateBody.
        super.onStartUp();
        continueButton.setOnClickListener(this::onContinueClicked);
        continueButton.setText(R.string.button_continue);
        acceptanceBinder.bind(continueButton, termsCheckBox);
        bodyText.setText(R.string.terms_and_pp_acceptance_login_body);
    }

    private void onContinueClicked(View view) {
        presenter().continueLogin();
    }

    @Override
    protected String getScreenName() {
        return "Wizard - ToS & PP acceptance for login";
    }
}
