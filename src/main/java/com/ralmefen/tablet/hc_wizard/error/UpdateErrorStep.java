/*
 * Update wizard screen for a failed hub update, with a retry button and a skip button that both
 * report to the ErrorPresenter. The presenter gets a new ErrorModel and the flow, and can ask this
 * view for an error dialog through showErrorHud.
 */
package com.ralmefen.tablet.hc_wizard.error;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.hc_wizard.update.error.ErrorContract;
import com.ralmefen.hc_wizard.update.error.ErrorModel;
import com.ralmefen.hc_wizard.update.error.ErrorPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.R;

public class UpdateErrorStep extends WizardStep implements ErrorContract.View {
	private Button nextButton;
	private Button skipButton;

	@Override
	protected void initPresenter(SubFlow flow) {

		this.presenter = ServiceLocator.getInstance().get(ErrorPresenter.class);

		getPresenter().setModel(new ErrorModel());
		getPresenter().setFlow(flow);
	}

	private ErrorContract.Presenter getPresenter() {
		return (ErrorContract.Presenter) presenter;
	}

	@Override
	protected void inflateBody(LayoutInflater inflater, ViewGroup parent) {
		inflater.inflate(R.layout.body_update_error, parent);

		rootView.setBackgroundResource(R.drawable.wizard_bg_2);

		// The error image is set while the view is built, not in onStartUp.
		setImage(R.drawable.error_img);
	}

	@Override
	protected void onStartUp() {
		// The buttons are looked up and wired in onStartUp, not in inflateBody, so clicks do
		// nothing until startup has run.
		nextButton = (Button) rootView.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().onNextClicked();
			}
		});

		skipButton = (Button) rootView.findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().onSkipClicked();
			}
		});
	}

	@Override
	public void showTitle() {
		titleView.setText(R.string.hc_update_error_title);
	}

	@Override
	public void showSubtitle() {
		subtitleView.setText(R.string.hc_update_error_subtitle);
	}

	@Override
	public void showErrorHud() {
		// Shows a dialog with only an error title and message.
		try {
			new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog,
					R.string.hc_update_error_hud).setTitle(R.string.hud_title_error).build()
					.show();
		} catch (DialogException e) {
			// A failed dialog is logged through Logger and not rethrown, so the user sees no
			// message.
			Logger.log("Error while showing HUD " + e);
		}
	}

	@Override
	protected String getScreenName() {
		return "Wizard - update HC error";
	}
}
