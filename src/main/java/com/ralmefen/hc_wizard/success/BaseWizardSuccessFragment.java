/*
 * Base of the wizard's last screen; the subclass names its layout, views and pictures.
 */
package com.ralmefen.hc_wizard.success;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.locator.ServiceLocator;

public abstract class BaseWizardSuccessFragment extends BaseWizardFragment implements WizardSuccessContract.View {

    private TextView nameText;
    private TextView versionText;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // Follows the same setup as the status screen: the presenter from the locator, a new
        // model, then the sub-flow.
        presenter = ServiceLocator.getInstance().get(WizardSuccessPresenter.class);
        presenter().setModel(new WizardSuccessModel());
        presenter().setFlow(subFlow);
    }

    private WizardSuccessPresenter presenter() {
        return (WizardSuccessPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup body) {
        inflater.inflate(getLayoutId(), body);
        // The subclass picks the background, which is set on the fragment's root view rather than
        // on the body.
        rootView.setBackgroundResource(getBackgroundResId());
        // The name and version views are found here, so showHcName and showHcVersion work only
        // after inflateBody has run.
        nameText = (TextView) body.findViewById(getHcNameId());
        versionText = (TextView) body.findViewById(getHcVersionId());
        body.findViewById(getNextButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onNextClicked();
            }
        });
    }

    @Override
    public void showHcName(String name) {
        nameText.setText(name);
    }

    @Override
    public void showHcVersion(String version) {
        versionText.setText(version);
    }

    @Override
    public void showHcImage(boolean hcLite) {
        // A single flag chooses between the subclass's two pictures: Lite when true, HC2 when
        // false.
        setImage(hcLite ? getLiteImageId() : getHc2ImageId());
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.wizard_success_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.wizard_success_subtitle);
    }

    @Override
    protected String getScreenName() {
        // A fixed name for this screen, returned to the base fragment.
        return "Wizard - Success";
    }

    /**
     * The subclass supplies each of the following ids: the layout, the background, the next
     * button, the name and version text views, and the two Home Center pictures.
     */
    protected abstract int getLayoutId();

    protected abstract int getBackgroundResId();

    protected abstract int getNextButtonId();

    protected abstract int getHcNameId();

    protected abstract int getHcVersionId();

    protected abstract int getHc2ImageId();

    protected abstract int getLiteImageId();
}
