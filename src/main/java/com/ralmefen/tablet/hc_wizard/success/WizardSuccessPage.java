/*
 * Fills the shared success screen with tablet resources: the layout, the background, the ids of
 * the next button and the name and version views, and separate HC2 and Lite images. It then
 * continues to ConfigurationStatusFragment.
 */
package com.ralmefen.tablet.hc_wizard.success;

import com.ralmefen.hc_wizard.success.BaseWizardSuccessFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class WizardSuccessPage extends BaseWizardSuccessFragment {
    @Override
    public String getNextFragmentName() {
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.body_wizard_success;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.wizard_bg_1;
    }

    @Override
    protected int getNextButtonId() {
        return R.id.nextButton;
    }

    @Override
    protected int getHcNameId() {
        return R.id.hcName;
    }

    @Override
    protected int getHcVersionId() {
        return R.id.hcVersion;
    }

    /**
     * Despite the Id suffix, this returns a drawable resource rather than a view id, and so does
     * getLiteImageId.
     */
    @Override
    protected int getHc2ImageId() {
        return R.drawable.wizard_hc2_success;
    }

    @Override
    protected int getLiteImageId() {
        return R.drawable.wizard_hclite_success;
    }
}
