/*
 * Wizard screen that also hears about page changes: onPageProgress when the wizard starts to leave
 * it, onResumed whenever it is shown again. It can hide the hint area of the frame.
 */
package com.ralmefen.hc_wizard;

import android.view.View;

import com.ralmefen.backend.R;

public abstract class WizardFragment extends BaseWizardFragment {

    @Override
    public void onResume() {
        super.onResume();
        onResumed();
    }

    public void onResumed() {
    }

    public void onPageProgress(int state) {
    }

    protected void setHintVisible(boolean visible) {
        rootView.findViewById(R.id.hintContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings the hint area back and scrolls the content to its top.
     */
    protected void resetHintLayout() {
        setHintVisible(true);
        scrollContainer.scrollTo(0, 0);
    }
}
