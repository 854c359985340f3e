/*
 * Shows the wizard's Wi-Fi information step and sends next taps to a presenter taken from
 * ServiceLocator, which holds a new WifiInfoModel and the SubFlow. The fragment keeps no state
 * of its own beyond the button reference. The presenter lives in the inherited presenter field and
 * is cast by getPresenter. The title and subtitle strings are the same ones the Wi-Fi error screen
 * uses.
 */
package com.ralmefen.tablet.hc_wizard.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.setup.wifi_info.WifiInfoContract;
import com.ralmefen.hc_wizard.setup.wifi_info.WifiInfoModel;
import com.ralmefen.hc_wizard.setup.wifi_info.WifiInfoPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class WifiInfoFragment extends BaseWizardFragment implements WifiInfoContract.Screen {
    private Button nextButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(WifiInfoPresenter.class);
        getPresenter().setModel(new WifiInfoModel());
        getPresenter().setFlow(subFlow);
    }

    private WifiInfoContract.Presenter getPresenter() {
        return (WifiInfoContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        inflater.inflate(R.layout.body_check_wifi, bodyContainer);
        nextButton = (Button) bodyContainer.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides what comes next; the fragment only reports the tap.
                getPresenter().onNextClicked();
            }
        });
        rootView.setBackgroundResource(R.drawable.wizard_bg_2);
    }

    @Override
    protected void onStartUp() {
        // The image is set each time the screen is shown rather than once at inflation, so it is
        // reapplied whenever the base class calls this hook.
        setImage(R.drawable.wizard_hc_wifi);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.hc_wizard_wifi_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.hc_wizard_wifi_subtitle);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // do nothing
    }

    @Override
    public void onKeyboardClosed() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Wifi info";
    }
}
