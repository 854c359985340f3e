/*
 * Lets the user pick between two Home Center variants, each shown as a tappable RelativeLayout.
 * The taps go to onHc2Selected or onHcLiteSelected on a presenter fetched from ServiceLocator
 * and set up with a new HcTypeModel and the SubFlow. The fragment stores no selection itself; what
 * happens after a choice is left to the presenter. The background differs from the Wi-Fi screens,
 * and the keyboard and screen-shown hooks are empty.
 */
package com.ralmefen.tablet.hc_wizard.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.setup.hc_type.HcTypeContract;
import com.ralmefen.hc_wizard.setup.hc_type.HcTypeModel;
import com.ralmefen.hc_wizard.setup.hc_type.HcTypePresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class HcTypeFragment extends BaseWizardFragment implements HcTypeContract.Screen {

    private RelativeLayout hc2Option;
    private RelativeLayout hcLiteOption;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(HcTypePresenter.class);
        getPresenter().setModel(new HcTypeModel());
        getPresenter().setFlow(subFlow);
    }

    private HcTypeContract.Presenter getPresenter() {
        return (HcTypeContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        inflater.inflate(R.layout.body_configure, bodyContainer);

        // The view ids hc2 and hcl are tied to hc2Option and hcLiteOption. Swapping the ids would
        // swap which presenter method each option triggers.
        hc2Option = (RelativeLayout) bodyContainer.findViewById(R.id.hc2);
        hcLiteOption = (RelativeLayout) bodyContainer.findViewById(R.id.hcl);
        hc2Option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onHc2Selected();
            }
        });
        hcLiteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onHcLiteSelected();
            }
        });

        // Background is set after the listeners but within the same inflation pass, so it is in
        // place before the screen appears.
        rootView.setBackgroundResource(R.drawable.wizard_bg_1);
    }

    @Override
    protected void onStartUp() {
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.home_center);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.configure_subtitle);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardClosed() {
    }

    @Override
    protected String getScreenName() {
        return "Wizard - HC type";
    }
}
