/*
 * Supplies the tablet resources that the shared update screen looks up: its layout, view ids,
 * background and the separate HC2 and Lite images. It also sets the screen's bottom padding by
 * screen size, hides the skip option, and sets the title used when skipping is offered. The base
 * fragment calls these getters, so each id must name a view in body_hc_update.
 */
package com.ralmefen.tablet.hc_wizard.update.skip;

import android.view.View;

import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.hc_wizard.update.skip.BaseHcUpdateFragment;
import com.ralmefen.tablet.R;

public class HcUpdateSkipPage extends BaseHcUpdateFragment {

    /**
     * Small screens get 80 dp and all others 50 dp, converted to pixels through the current
     * activity, so this needs the fragment attached.
     */
    @Override
    protected int getBottomPadding() {
        if (UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.SMALL))
            return UiUtils.dpToPx(getActivity(), 80);
        else
            return UiUtils.dpToPx(getActivity(), 50);
    }

    /**
     * The button is both hidden and disabled, so it ignores clicks even if another path makes it
     * visible again.
     */
    @Override
    public void hideSkipButton() {
        skipButton.setVisibility(View.GONE);
        skipButton.setEnabled(false);
    }

    /**
     * Swaps in the title text used when skipping is offered; titleView is inherited from the base
     * fragment.
     */
    @Override
    public void setTitleWithSkip() {
        titleView.setText(R.string.hc_update_title_with_skip);
    }

    @Override
    protected int getTermsId() {
        return R.id.terms;
    }

    @Override
    protected int getAcceptId() {
        return R.id.accept;
    }

    @Override
    protected int getChangelogId() {
        return R.id.seeChangelog;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.wizard_hc2_update;
    }

    @Override
    protected int getLiteImageResId() {
        return R.drawable.wizard_hclite_update;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.body_hc_update;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.wizard_bg_2;
    }

    @Override
    protected int getVersionId() {
        return R.id.hcVersion;
    }

    @Override
    protected int getCheckboxId() {
        return R.id.termsCheckbox;
    }

    @Override
    protected int getUpdateButtonId() {
        return R.id.updateButton;
    }

    @Override
    protected int getSkipButtonId() {
        return R.id.skipButton;
    }

    /**
     * The "skip for a week" control is looked up separately from the plain skip button.
     */
    @Override
    protected int getSkipForWeekId() {
        return R.id.skipForWeek;
    }
}
