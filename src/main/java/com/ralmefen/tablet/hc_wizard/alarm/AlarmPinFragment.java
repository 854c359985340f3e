/*
 * Shows a wizard page where the user enters an alarm PIN. A PinInputListener forwards every change
 * to the presenter. The listener is attached only between onResume and onPause, so changes made
 * while paused are not forwarded. The presenter answers through enableNextButton and
 * disableNextButton, and the Next button asks it to advance. On screens that are not BIG, the hint
 * is hidden on page progress and shown again in onResumed.
 */
package com.ralmefen.tablet.hc_wizard.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.commons.views.dialogs.ConfirmDialog.AlertDialogBuilder;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.logging.Logger;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.alarm.pin.AlarmPinContract;
import com.ralmefen.hc_wizard.alarm.pin.AlarmPinModel;
import com.ralmefen.hc_wizard.alarm.pin.AlarmPinPresenter;
import com.ralmefen.hc_wizard.custom_views.PinInput;
import com.ralmefen.hc_wizard.custom_views.PinInputListener;
import com.ralmefen.tablet.R;

public class AlarmPinFragment extends WizardFragment implements AlarmPinContract.View {
    private Button nextButton;
    private PinInput pinInput;
    private HintView hintView;

    /**
     * This package-private field is created once per fragment and reused on every resume, so
     * attach and detach always handle the same listener object.
     */
    PinInputListener pinListener = new PinInputListener() {
        @Override
        public void onPinChanged(final String pin, final boolean isResetting) {
            BaseApplication.logCustom("pin", "onPinChanged");
            // On a reset, onInputCompleted runs first, and the presenter still gets the change
            // afterwards with isResetting true.
            if (isResetting) {
                onInputCompleted();
            }
            presenter().onPinChanged(pin, isResetting);
        }

    };


    @Override
    protected void initPresenter(final SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(AlarmPinPresenter.class);
        presenter().setModel(new AlarmPinModel(2));
        presenter().setFlow(subFlow);
    }

    private AlarmPinContract.Presenter presenter() {
        return (AlarmPinContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(final LayoutInflater inflater, final ViewGroup bodyFrame) {
        inflater.inflate(R.layout.body_alarm_pin, bodyFrame);

        pinInput = (PinInput) bodyFrame.findViewById(R.id.pinInput);
        nextButton = (Button) bodyFrame.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter().onNextClicked();
            }
        });

        rootView.setBackgroundResource(R.drawable.wizard_bg_1);
        hintView = (HintView) rootView.findViewById(R.id.hint);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showHintDialog();
            }
        });
        hintView.setVisibility(View.VISIBLE);

    }

    /**
     * Tracks the hint click before building the dialog. A DialogException is only logged, and the
     * page stays as it was.
     */
    private void showHintDialog() {
        Analytics.getInstance().logEvent(AnalyticsCategory.WIZARD, AnalyticsAction.HINT,
                getScreenName());
        try {
            new AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, getActivity().getResources()
                    .getString(R.string.alarm_pin_hud_body))
                    .setTitle(R.string.alarm_pin_hud_title).build().show();
        } catch (DialogException e) {
            Logger.log("select hc dialog error: " + e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached before the completeness check, and the button state is then
        // synced from the current input. A PIN that was completed before a pause produced no
        // callback while the listener was detached.
        pinInput.setPinInputListener(pinListener);
        if (pinInput.isComplete()) {
            enableNextButton();
        } else {
            disableNextButton();
        }
    }

    @Override
    public void enableNextButton() {
        nextButton.setEnabled(true);
    }

    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
    }

    @Override
    public void onPause() {
        // The listener is detached before super.onPause, so no PIN change reaches the presenter
        // once the page is pausing.
        pinInput.setPinInputListener(null);
        super.onPause();
    }

    @Override
    protected void onStartUp() {
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.alarm_pin_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.alarm_pin_body);
    }

    @Override
    public void onPageProgress(final int state) {
        super.onPageProgress(state);
        // The hint is hidden during progress only on screens that are not BIG; BIG screens keep it
        // visible.
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) {
            setHintVisible(false);
        }
    }

    @Override
    public void onResumed() {
        // Mirrors onPageProgress: the hint is restored before the base onResumed runs.
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) {
            setHintVisible(true);
        }
        super.onResumed();
    }

    @Override
    protected String getScreenName() {
        // This name is also the analytics label in showHintDialog.
        return "Wizard - Alarm Pin Code";
    }
}
