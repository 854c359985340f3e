/*
 * Shows the progress screen while the home center updates. initPresenter takes an UpdatePresenter from
 * the service locator and gives it a new UpdateStateStore and the flow. The presenter then drives
 * the screen through the View2 callbacks, which pick the device image and set a message line.
 * Pause and resume are forwarded to the presenter, so initPresenter must have run before the fragment
 * reaches either state.
 */
package com.ralmefen.tablet.hc_wizard.update.progress;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.update.UpdateContract;
import com.ralmefen.hc_wizard.update.UpdatePresenter;
import com.ralmefen.hc_wizard.update.UpdateStateStore;
import com.ralmefen.tablet.R;

public class HcUpdatingPage extends BaseWizardFragment implements UpdateContract.View2 {
    private ImageView hcImage;
    private TextView versionText;

    /**
     * Each call replaces the presenter and gives it a fresh state store, so no update state
     * carries over from an earlier flow.
     */
    @Override
    protected void initPresenter(SubFlow flow) {
        presenter = ServiceLocator.getInstance().get(UpdatePresenter.class);
        presenter().setModel(new UpdateStateStore());
        presenter().setFlow(flow);
    }

    /**
     * Casts the inherited presenter field, so a presenter of another type fails here with
     * ClassCastException.
     */
    private UpdateContract.Presenter presenter() {
        return (UpdateContract.Presenter) this.presenter;
    }

    @Override
    protected String getScreenName() {
        return "Wizard - Updating";
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.hc_updating_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.hc_updating_subtitle);
    }

    @Override
    public boolean isHomeVisible() {
        return true;
    }

    @Override
    protected void onStartUp() {
        //empty
    }

    /**
     * The body is inflated into root and the views are then found through rootView. hcImage and
     * versionText stay null until this runs, so the show methods need the body inflated first.
     */
    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.body_updating, root);
        rootView.setBackgroundResource(R.drawable.wizard_bg_2);

        hcImage = (ImageView) rootView.findViewById(R.id.hc_image);
        versionText = (TextView) rootView.findViewById(R.id.hcVersion);
    }

    @Override
    public void showHc2() {
        hcImage.setImageResource(R.drawable.wizard_hc2_update_2);
    }

    @Override
    public void showHcl() {
        hcImage.setImageResource(R.drawable.wizard_hclite_name);
    }

    /**
     * Every presenter message goes into the view with id hcVersion and replaces the text that was
     * there.
     */
    @Override
    public void showMessage(String message) {
        versionText.setText(message);
    }

    @Override
    public void onPause() {
        // The super call comes before the presenter is told, which keeps the normal fragment
        // lifecycle order.
        super.onPause();
        presenter().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter().onResume();
    }
}
