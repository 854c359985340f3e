/*
 * Routes a small fixed set of shared screens, namely connection and Wi-Fi errors and the terms and
 * privacy pages, and starts at whatever tag its creator supplies. startAction is checked only when
 * getStartFragment runs. A value outside the switch then fails with UnsupportedOperationException,
 * and null fails with NullPointerException.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Tagged;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.BaseRouter;

public class GenericRouter extends BaseRouter {

    private FragmentFactory fragmentFactory;
    /**
     * Tag resolved by getStartFragment; it must match one of the cases in fragmentNameFor.
     */
    private final String startAction;

    public GenericRouter(FragmentFactory fragmentFactory, String startAction) {
        this.fragmentFactory = fragmentFactory;
        this.startAction = startAction;
    }

    @Override
    public Fragment getStartFragment() {
        return getFragment(new TagHolder(startAction));
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return fragmentFactory.createFragment(fragmentNameFor(tag.getTag()));
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            case "CONNECTION_ERROR": {
                return "ConnectionErrorFragment";
            }
            case "DATA_AND_PRIVACY_LEARN_MORE": {
                return "DataAndPrivacyLearnMoreFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_CONNECTED_APP": {
                // Connected-app terms use the already-accepted screen, not an acceptance form.
                return "TermsAndPrivacyAlreadyAcceptedFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN": {
                return "TermsAndPrivacyAcceptanceForLoginFragment";
            }
            case "TERMS": {
                return "TermsFragment";
            }
            case "PRIVACY_POLICY": {
                return "PrivacyPolicyFragment";
            }
            case "WIFI_ERROR": {
                return "CheckWifiErrorFragment";
            }
            default: {
                throw new UnsupportedOperationException("UNKNOWN ACTION: RalmefenIdRouter, " + action);
            }
        }
    }
}
