/*
 * Shows a wizard page that asks a yes/no question about alarm configuration, with a hint button
 * that opens an explanatory dialog. The presenter comes from the service locator with a fresh
 * model. Both button clicks go to the presenter, which calls back through the View contract, for
 * example through showNetworkError. getNextFragmentName names ConfigurationStatusFragment as the page
 * that follows.
 */
package com.ralmefen.tablet.hc_wizard.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.commons.views.dialogs.ConfirmDialog.AlertDialogBuilder;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.logging.Logger;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.alarm.configuration.AlarmConfigurationContract;
import com.ralmefen.hc_wizard.alarm.configuration.AlarmConfigurationModel;
import com.ralmefen.hc_wizard.alarm.configuration.AlarmConfigurationPresenter;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class AlarmConfigurationFragment extends WizardFragment
        implements AlarmConfigurationContract.View {

    private Button noButton;
    private Button yesButton;
    private HintView hintView;


    @Override
    protected void initPresenter(final SubFlow subFlow) {
        // The model is attached before start, the same order the other wizard pages use.
        presenter = ServiceLocator.getInstance().get(AlarmConfigurationPresenter.class);
        presenter().setModel(new AlarmConfigurationModel());
        presenter().setFlow(subFlow);
    }

    private AlarmConfigurationContract.Presenter presenter() {
        return (AlarmConfigurationContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(final LayoutInflater inflater, final ViewGroup bodyFrame) {
        // The layout is inflated into bodyFrame, so the buttons are found there. The hint view, by
        // contrast, is looked up from rootView, which is the whole page rather than the body.
        inflater.inflate(R.layout.body_alarm_configure, bodyFrame);

        noButton = (Button) bodyFrame.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter().onNoClicked();
            }
        });
        yesButton = (Button) bodyFrame.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter().onYesClicked();
            }
        });

        rootView.setBackgroundResource(R.drawable.wizard_bg_2);
        hintView = (HintView) rootView.findViewById(R.id.hint);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showHintDialog();
            }
        });
        // Visibility is set only after the click listener is attached, so the hint is never
        // visible without a handler.
        hintView.setVisibility(View.VISIBLE);

    }

    /**
     * Logs a hint event to analytics under this page's name first, then shows the dialog. A
     * DialogException is only logged, so a failed dialog leaves the page unchanged.
     */
    private void showHintDialog() {
        Analytics.getInstance().logEvent(AnalyticsCategory.WIZARD, AnalyticsAction.HINT,
                getScreenName());
        try {
            new AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, getActivity()
                    .getResources().getString(R.string.alarm_configuration_hud_body))
                    .setTitle(R.string.alarm_configuration_hud_title).build().show();
        } catch (DialogException e) {
            Logger.log("select hc dialog error: " + e);
        }
    }

    @Override
    protected void onStartUp() {
        setImage(R.drawable.wizard_hc2_alarm);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.alarm_configuration_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.alarm_configuration_subtitle);
    }

    @Override
    public String getNextFragmentName() {
        // Returns the fully qualified class name from getCanonicalName, not a short page key.
        return ConfigurationStatusFragment.class.getCanonicalName();
    }

    @Override
    public void showNetworkError() {
        // Uses the same dialog builder as the hint, but failures go to
        // BaseApplication.logException instead of Logger.
        try {
            new AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error).build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    protected String getScreenName() {
        // This name is also the label for hint analytics in showHintDialog.
        return "Wizard - alarm configuration";
    }

    /**
     * The progress and resume hooks do nothing on this page.
     */
    @Override
    public void onPageProgress(final int state) {

    }

    @Override
    public void onResumed() {

    }
}
