/*
 * Routes exactly as RalmefenIdSettingsRouter; only the name returned by getName differs.
 */
package com.ralmefen.hc_wizard.router;

public final class RalmefenIdSettingsRouterFromConfiguration extends RalmefenIdSettingsRouter {

    public RalmefenIdSettingsRouterFromConfiguration(FragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    public String getName() {
        return "RalmefenIDSettingsRouterFromConfiguration";
    }
}
