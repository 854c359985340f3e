/*
 * Acceptance screen reached from registration. Continuing calls continueRegistration on the
 * presenter, and the button is tied to the terms checkbox through acceptanceBinder. The button
 * keeps the text from the layout, and back presses open the exit dialog instead of navigating.
 */
package com.ralmefen.tablet.hc_wizard.legal.acceptance;

import android.view.View;

import com.ralmefen.tablet.R;

public class RegistrationTermsAcceptanceFragment extends TermsAcceptanceFragment {

    @Override
    public boolean onBackPressed() {
        showExitDialog();
        // True consumes the back press after the dialog is shown.
        return true;
    }

    @Override
    protected void onStartUp() {
        super.onStartUp();
        continueButton.setOnClickListener(this::onContinueClicked);
        acceptanceBinder.bind(continueButton, termsCheckBox);
        bodyText.setText(R.string.terms_and_pp_acceptance_registration_body);
    }

    private void onContinueClicked(View view) {
        presenter().continueRegistration();
    }

    @Override
    protected String getScreenName() {
        return "Wizard - ToS & PP acceptance from registration";
    }
}
