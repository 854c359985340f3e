/*
 * Final update wizard screen. It shows a success title and an image chosen by the
 * CompletedPresenter for the hub model, and forwards the next button to the presenter. The
 * presenter picks the image by calling showHc2Image or showLiteImage, which need inflateBody to
 * have set imageView.
 */
package com.ralmefen.tablet.hc_wizard.completed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.hc_wizard.update.completed.CompletedContract;
import com.ralmefen.hc_wizard.update.completed.CompletedModel;
import com.ralmefen.hc_wizard.update.completed.CompletedPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;

public class UpdateCompletedStep extends WizardStep implements CompletedContract.View {
	private ImageView imageView;

	@Override
	protected void initPresenter(SubFlow flow) {
		// The presenter is taken from the ServiceLocator and gets a new CompletedModel for each
		// init.
		this.presenter = ServiceLocator.getInstance().get(CompletedPresenter.class);

		getPresenter().setModel(new CompletedModel());
		getPresenter().setFlow(flow);
	}

	private CompletedContract.Presenter getPresenter() {
		return (CompletedContract.Presenter) presenter;
	}

	@Override
	protected void onStartUp() {
		// do nothing
	}

	@Override
	public void showTitle() {
		titleView.setText(R.string.hc_update_completed_title);
	}

	@Override
	public void showSubtitle() {
		subtitleView.setText(R.string.hc_update_completed_subtitle);
	}

	@Override
	protected void inflateBody(LayoutInflater inflater, ViewGroup parent) {
		inflater.inflate(R.layout.body_hc_update_completed, parent);

		rootView.setBackgroundResource(R.drawable.wizard_bg_2);
		imageView = (ImageView) rootView.findViewById(R.id.hc_image);

		// The button is looked up inline and not kept in a field; a click only forwards to the
		// presenter.
		rootView.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().onNextClicked();
			}
		});
	}

	/**
	 * Which of the two image methods is called is up to the presenter.
	 */
	@Override
	public void showHc2Image() {
		imageView.setImageResource(R.drawable.wizard_hc2_update_3);
	}

	@Override
	public void showLiteImage() {
		imageView.setImageResource(R.drawable.wizard_hclite_update_3);
	}

	@Override
	public String getNextFragmentName() {
		return ConfigurationStatusFragment.class.getName();
	}

	@Override
	protected String getScreenName() {
		return "Wizard - Update completed";
	}

	/**
	 * Reports this step as the wizard's last, while getNextFragmentName still names
	 * ConfigurationStatusFragment.
	 */
	@Override
	public boolean isLastStep() {
		return true;
	}
}
