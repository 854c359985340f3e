/*
 * Supplies the tablet layout, list and button ids, step and done icons, and screen name that
 * BaseConfigurationStatusFragment requests through these getters. It holds no state or logic of
 * its own, so changing a screen's look means changing the values returned here.
 */
package com.ralmefen.tablet.hc_wizard.setup;

import com.ralmefen.hc_wizard.status.BaseConfigurationStatusFragment;
import com.ralmefen.tablet.R;

public final class ConfigurationStatusFragment extends BaseConfigurationStatusFragment {
    @Override
    protected String getScreenName() {
        return "Wizard - Configuration Status";
    }

    @Override
    public int getLayoutId() {
        return R.layout.body_configure_status_page;
    }

    @Override
    public int getStepsListId() {
        return R.id.steps_list;
    }

    @Override
    public int getConfigureButtonId() {
        return R.id.configure_button;
    }

    @Override
    public int getStepIconResId() {
        return R.drawable.wizard_list_icon2;
    }

    @Override
    public int getDoneIconResId() {
        return R.drawable.wizard_list_icon3;
    }
}
