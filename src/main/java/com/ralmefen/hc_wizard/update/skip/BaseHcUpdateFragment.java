/*
 * Base of the update offer screen; the subclass names its layout, views and pictures. The update
 * button works only once the terms are accepted (the check box, or a tap on its label); the terms
 * and changes links, update, skip and skip-for-a-week go to the presenter.
 */
package com.ralmefen.hc_wizard.update.skip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.locator.ServiceLocator;

/**
 * Subclasses supply every layout, view id, picture and padding through the abstract getters. The
 * listeners and View methods below work on whatever those ids find.
 */
public abstract class BaseHcUpdateFragment extends BaseWizardFragment implements UpdateRequiredContract.View {

    protected View skipButton;
    private View skipForWeekButton;
    private TextView versionText;
    private CheckBox termsCheckBox;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // Each time this runs, the presenter from the ServiceLocator gets a new model and this sub
        // flow.
        presenter = ServiceLocator.getInstance().get(UpdateRequiredPresenter.class);
        presenter().setModel(new UpdateRequiredModel());
        presenter().setFlow(subFlow);
    }

    /**
     * presenter is held as the base type; this cast relies on initPresenter having set an
     * UpdateRequiredPresenter.
     */
    private UpdateRequiredPresenter presenter() {
        return (UpdateRequiredPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup body) {
        // The layout is inflated into body, so each lookup below searches only the body. Every id
        // must exist there, or setting a listener on the null result throws.
        inflater.inflate(getLayoutId(), body);
        rootView.setBackgroundResource(getBackgroundResId());
        // Only the bottom padding changes; the other three sides keep the body's current values.
        body.setPadding(body.getPaddingLeft(), body.getPaddingTop(), body.getPaddingRight(), getBottomPadding());

        versionText = (TextView) body.findViewById(getVersionId());
        termsCheckBox = (CheckBox) body.findViewById(getCheckboxId());
        View updateButton = body.findViewById(getUpdateButtonId());
        skipButton = body.findViewById(getSkipButtonId());
        skipForWeekButton = body.findViewById(getSkipForWeekId());

        body.findViewById(getTermsId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onTermsClicked();
            }
        });
        // Tapping the label flips the check box, the same as tapping the box itself.
        body.findViewById(getAcceptId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsCheckBox.setChecked(!termsCheckBox.isChecked());
            }
        });
        body.findViewById(getChangelogId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onChangelogClicked();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onUpdateClicked();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onSkipClicked();
            }
        });
        skipForWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onSkipForWeekClicked();
            }
        });
        // This is bound after all listeners are set, using the same update button and check box
        // found above.
        new ButtonStateHelper().bind(updateButton, termsCheckBox);
    }

    @Override
    public void showVersion(String version) {
        versionText.setText(version);
    }

    @Override
    public void showHcImage(boolean hcLite) {
        // true picks the subclass's lite picture, and false its default one.
        setImage(hcLite ? getLiteImageResId() : getImageResId());
    }

    @Override
    public void showTitle() {
        // The title and subtitle are fixed strings, the same for every Home Center.
        titleView.setText(R.string.hc_update_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.hc_update_subtitle);
    }

    @Override
    protected String getScreenName() {
        // This is the name every subclass's screen is reported under.
        return "Wizard - Update required";
    }

    /**
     * Bottom padding of the body, in pixels, as setPadding takes it.
     */
    protected abstract int getBottomPadding();

    protected abstract int getTermsId();

    protected abstract int getAcceptId();

    protected abstract int getChangelogId();

    /**
     * Picture used by showHcImage for a Home Center that is not lite.
     */
    protected abstract int getImageResId();

    protected abstract int getLiteImageResId();

    /**
     * This layout is inflated into the body; all the view ids below must exist in it.
     */
    protected abstract int getLayoutId();

    protected abstract int getBackgroundResId();

    protected abstract int getVersionId();

    protected abstract int getCheckboxId();

    protected abstract int getUpdateButtonId();

    protected abstract int getSkipButtonId();

    protected abstract int getSkipForWeekId();
}
