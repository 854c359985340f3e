/*
 * Update wizard screen that shows the terms text supplied by the TermsPresenter. The presenter
 * gets a new TermsModel and the flow, and fills the screen through setContentText.
 */
package com.ralmefen.tablet.hc_wizard.terms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.hc_wizard.update.terms.TermsContract;
import com.ralmefen.hc_wizard.update.terms.TermsModel;
import com.ralmefen.hc_wizard.update.terms.TermsPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class TermsStep extends WizardStep implements TermsContract.View {
	private TextView contentText;

	@Override
	protected void initPresenter(SubFlow flow) {

		// The presenter is taken from the ServiceLocator and kept in the inherited field.
		this.presenter = ServiceLocator.getInstance().get(TermsPresenter.class);

		getPresenter().setModel(new TermsModel());
		getPresenter().setFlow(flow);
	}

	private TermsContract.Presenter getPresenter() {
		return (TermsContract.Presenter) presenter;
	}

	@Override
	protected void inflateBody(LayoutInflater inflater, ViewGroup parent) {
		inflater.inflate(R.layout.body_terms, parent);

		rootView.setBackgroundResource(R.drawable.wizard_bg_3);

		// contentText stays null until inflateBody has run, so setContentText depends on that
		// order.
		contentText = (TextView) rootView.findViewById(R.id.content);
	}

	@Override
	protected void onStartUp() {
		// DO NOTHING
	}

	@Override
	public void showTitle() {
		titleView.setText(R.string.hc_update_terms);
	}

	@Override
	public void showSubtitle() {
		// The subtitle is hidden, not cleared.
		subtitleView.setVisibility(View.GONE);
	}

	@Override
	public void setContentText(String text) {
		contentText.setText(text);
	}

	@Override
	protected String getScreenName() {
		return "Wizard - Update regulations";
	}
}
