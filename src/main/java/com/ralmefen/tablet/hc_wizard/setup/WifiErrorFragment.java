/*
 * Shows the wizard screen for a failed Wi-Fi check and routes its only action, a retry tap, to a
 * presenter fetched from ServiceLocator. initPresenter gives that presenter a new
 * WifiErrorModel and the SubFlow. The presenter is kept in the inherited presenter field, which
 * getPresenter casts on every call. inflateBody builds the body and sets the background and image
 * once. The title and subtitle reuse the Wi-Fi info screen's strings, and the keyboard and
 * screen-shown hooks do nothing.
 */
package com.ralmefen.tablet.hc_wizard.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.setup.wifi_error.WifiErrorContract;
import com.ralmefen.hc_wizard.setup.wifi_error.WifiErrorModel;
import com.ralmefen.hc_wizard.setup.wifi_error.WifiErrorPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class WifiErrorFragment extends BaseWizardFragment implements WifiErrorContract.Screen {
    private Button retryButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // The model is set before the subflow. The retry listener reads the presenter at tap time,
        // so it depends on this having run.
        presenter = ServiceLocator.getInstance().get(WifiErrorPresenter.class);
        getPresenter().setModel(new WifiErrorModel());
        getPresenter().setFlow(subFlow);
    }

    private WifiErrorContract.Presenter getPresenter() {
        return (WifiErrorContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        // Inflating into bodyContainer attaches the layout, so the lookup on the same container
        // finds retryButton. Unlike the Wi-Fi info screen, the image is set here during inflation,
        // not in onStartUp.
        inflater.inflate(R.layout.body_check_wifi_error, bodyContainer);
        retryButton = (Button) bodyContainer.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onRetryClicked();
            }
        });
        rootView.setBackgroundResource(R.drawable.wizard_bg_2);
        setImage(R.drawable.wizard_hc2_nonet);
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
    protected void onStartUp() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Wifi Error";
    }
}
