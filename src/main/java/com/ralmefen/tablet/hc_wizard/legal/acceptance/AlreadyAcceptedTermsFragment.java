/*
 * Screen for a user who has already accepted the terms. The checkbox area is hidden, and continue
 * calls continueAccepted with no checkbox binding. Back handling is left to the base class.
 */
package com.ralmefen.tablet.hc_wizard.legal.acceptance;

import android.view.View;

import com.ralmefen.tablet.R;

public class AlreadyAcceptedTermsFragment extends TermsAcceptanceFragment {

    @Override
    protected void onStartUp() {
        super.onStartUp();

        continueButton.setOnClickListener(this::onContinueClicked);
        continueButton.setText(R.string.button_continue);
        // No bind call is made here, so the button is never linked to the hidden checkbox.
        acceptanceContainer.setVisibility(View.GONE);
        bodyText.setText(R.string.terms_and_pp_already_accepted_body);
    }

    private void onContinueClicked(View view) {
        presenter().continueAccepted();
    }

    @Override
    protected String getScreenName() {
        return "Wizard - ToS & PP acceptance from login";
    }
}
