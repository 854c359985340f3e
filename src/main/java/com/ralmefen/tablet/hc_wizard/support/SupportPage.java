/*
 * Support contact screen. The SupportPresenter obtained in initPresenter chooses the device image and
 * the subtitle, and decides whether the support number appears as plain text or as a call button.
 * This fragment only applies those choices to its views. A tap on the call button goes to the
 * presenter's onCallSupportClicked, and callSupport passes the actual call to the hosting
 * activity.
 */
package com.ralmefen.tablet.hc_wizard.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.support.SupportContract;
import com.ralmefen.hc_wizard.support.SupportPresenter;
import com.ralmefen.hc_wizard.support.SupportStateStore;
import com.ralmefen.tablet.R;

public class SupportPage extends BaseWizardFragment implements SupportContract.View {

    private TextView versionText;
    private Button callButton;
    /**
     * Holds the number passed to showCallButton and stays null until that method runs.
     */
    private String supportNumber;

    /**
     * Each call replaces the presenter and gives it a new SupportStateStore before the flow is
     * set.
     */
    @Override
    protected void initPresenter(SubFlow flow) {
        presenter = ServiceLocator.getInstance().get(SupportPresenter.class);
        presenter().setModel(new SupportStateStore());
        presenter().setFlow(flow);
    }

    private SupportContract.Presenter presenter() {
        return (SupportContract.Presenter) presenter;
    }

    @Override
    protected void onStartUp() {
        //empty
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Support";
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.support_title);
    }

    @Override
    public void showHc2Image() {
        setImage(R.drawable.wizard_hc2_support);
    }

    @Override
    public void showHclImage() {
        setImage(R.drawable.wizard_hclite_support);
    }

    @Override
    public void showRemoteAccessSubtitle() {
        subtitleView.setText(R.string.support_subtitle_remote_access);
    }

    @Override
    public void showWifiSubtitle() {
        subtitleView.setText(R.string.support_subtitle_wifi);
    }

    /**
     * The number text and the call button are never shown together. This method shows the button,
     * and showNumber does the reverse.
     */
    @Override
    public void showCallButton(String number) {
        versionText.setVisibility(View.GONE);
        callButton.setVisibility(View.VISIBLE);
        supportNumber = number;
    }

    @Override
    public void showNumber(String number) {
        versionText.setVisibility(View.VISIBLE);
        versionText.setText(number);
        callButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteAccessSubtitle() {
        subtitleView.setText(R.string.support_subtitle_remote_access);
    }

    /**
     * The host activity must be an App2, because the cast happens on every call.
     */
    @Override
    public void callSupport() {
        ((App2) getActivity()).startSupportCall();
    }

    /**
     * Left empty, because the subtitle is set only by the subtitle methods above.
     */
    @Override
    public void showSubtitle() {
        //do nothing
    }

    @Override
    public boolean isHomeVisible() {
        return true;
    }

    /**
     * The listener reads presenter() only at click time, so it works no matter when initPresenter ran
     * relative to inflation.
     */
    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.body_support, root);
        rootView.setBackgroundResource(R.drawable.wizard_bg_1);

        callButton = (Button) rootView.findViewById(R.id.callSupport);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onCallSupportClicked();
            }
        });
        // The view with id number is stored in versionText, and the show methods toggle it.
        versionText = (TextView) rootView.findViewById(R.id.number);
    }
}
