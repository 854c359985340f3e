/*
 * Routes exactly as RalmefenIdSettingsRouter; only the name returned by getName differs.
 */
package com.ralmefen.hc_wizard.router;

public final class RalmefenIdSettingsRouterFromPopup extends RalmefenIdSettingsRouter {

    public RalmefenIdSettingsRouterFromPopup(FragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    public String getName() {
        return "RalmefenIDSettingsRouterFromPopup";
    }
}
