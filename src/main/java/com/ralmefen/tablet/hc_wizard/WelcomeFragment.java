/*
 * Shows the first wizard page. It gets its presenter from the service locator, inflates a body
 * with connect and configure buttons, and forwards each click to the presenter, which decides
 * where the flow goes. The base WizardFragment calls initPresenter, inflateBody and the show
 * methods. The presenter field lives in the base class, and presenter() casts it to the welcome
 * contract.
 */
package com.ralmefen.tablet.hc_wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.steps.welcome.WelcomeContract;
import com.ralmefen.hc_wizard.steps.welcome.WelcomeModel;
import com.ralmefen.hc_wizard.steps.welcome.WelcomePresenter;
import com.ralmefen.tablet.R;

public class WelcomeFragment extends WizardFragment implements WelcomeContract.View {
    private Button connectButton;
    private Button configureButton;

    @Override
    protected void initPresenter(final SubFlow subFlow) {
        // The model is set before start, so the presenter already has it when the subflow begins.
        presenter = ServiceLocator.getInstance().get(WelcomePresenter.class);
        presenter().setModel(new WelcomeModel());
        presenter().setFlow(subFlow);
    }

    private WelcomeContract.Presenter presenter() {
        return (WelcomeContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(final LayoutInflater inflater, final ViewGroup bodyFrame) {
        inflater.inflate(R.layout.body_welcome, bodyFrame);

        connectButton = (Button) bodyFrame.findViewById(R.id.connect);
        configureButton = (Button) bodyFrame.findViewById(R.id.configure);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter().onConnectClicked();
            }
        });

        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter().onConfigureClicked();
            }
        });

        // rootView comes from the base class and must already be set when inflateBody runs, since
        // it is dereferenced here.
        rootView.setBackgroundResource(R.drawable.wizard_bg_1);
    }

    @Override
    protected void onStartUp() {
        setImage(R.drawable.wizard_hc_start);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.welcome_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.welcome_subtitle);
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Welcome";
    }

    /**
     * Both lifecycle hooks are left empty, so this page does nothing on resume or on page
     * progress.
     */
    @Override
    public void onResumed() {

    }

    @Override
    public void onPageProgress(final int state) {

    }
}
