/*
 * Maps flow tags from the Ralmefen ID login, registration and verification screens to fragment
 * names, and asks the FragmentFactory to build them. getFragment takes the tag string and
 * fragmentNameFor picks the name. Tags that lead out of this router map to null, so the factory
 * returns no fragment. It uses the inherited flowManager only to clear history after verification.
 * Unlisted tags throw UnsupportedOperationException.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Tagged;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.BaseRouter;

public class RalmefenIdSettingsRouter extends BaseRouter {

    private FragmentFactory fragmentFactory;

    public RalmefenIdSettingsRouter(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getStartFragment() {
        return getFragment(new TagHolder("RALMEFEN_ID_LOGIN"));
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        // A null tag string makes the switch throw NullPointerException, because a switch on a
        // String calls hashCode.
        return fragmentFactory.createFragment(fragmentNameFor(tag.getTag()));
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            case "SELECT_HOME_CENTER":
            case "SKIP_RALMEFEN_ID":
            // These three tags produce no screen in this router: AbstractFragmentFactory turns the
            // null name into a null fragment.
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED": {
                return null;
            }
            case "ACCOUNT_MIGRATION":
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_NOT_BINDED": {
                return "AccountMigrationFragment";
            }
            case "DATA_AND_PRIVACY_LEARN_MORE": {
                return "DataAndPrivacyLearnMoreFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN": {
                return "TermsAndPrivacyAcceptanceForLoginFragment";
            }
            case "RALMEFEN_ID_PASSWORD":
            case "RALMEFEN_ID_EMAIL_VERIFIED": {
                return "RalmefenIdPasswordFragment";
            }
            case "NEW_RALMEFEN_ID":
            case "RALMEFEN_ID_EMAIL_NOT_PRESENT_IN_DZ": {
                return "NewRalmefenIdFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_REGISTRATION": {
                return "TermsAndPrivacyAcceptanceForRegistrationFragment";
            }
            case "TERMS": {
                return "TermsFragment";
            }
            case "PRIVACY_POLICY": {
                return "PrivacyPolicyFragment";
            }
            case "RALMEFEN_ID_EMAIL_NOT_VERIFIED": {
                return "VerificationCodeFragment";
            }
            case "VERIFICATION_CODE_NEXT_CLICKED": {
                // History is cleared only for this tag; a plain RALMEFEN_ID_LOGIN reaches the same
                // fragment with history intact.
                flowManager.clearHistory();
                // falls through to the login screen
            }
            case "RALMEFEN_ID_LOGIN": {
                return "RalmefenIdLoginFragment";
            }
            default: {
                // Any tag not listed throws here, including ones RalmefenIdRouter knows, such as
                // CONNECTION_ERROR or WIFI_ERROR.
                throw new UnsupportedOperationException("UNKNOWN ACTION: RalmefenIdSettingsRouter, " + action);
            }
        }
    }

    @Override
    public String getName() {
        // Subclasses change only this name; they inherit the routing unchanged.
        return "RalmefenIDSettingsRouter";
    }
}
