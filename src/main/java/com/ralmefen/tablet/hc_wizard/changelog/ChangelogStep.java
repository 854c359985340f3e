/*
 * Update wizard screen that shows a changelog text and a version label. The ChangelogPresenter
 * gets a new ChangelogModel and the flow, then pushes both strings into this view through
 * setContentText and setVersionText.
 */
package com.ralmefen.tablet.hc_wizard.changelog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.hc_wizard.update.changelog.ChangelogContract;
import com.ralmefen.hc_wizard.update.changelog.ChangelogModel;
import com.ralmefen.hc_wizard.update.changelog.ChangelogPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class ChangelogStep extends WizardStep implements ChangelogContract.View {
	private TextView contentText;
	private TextView versionText;

	@Override
	protected void initPresenter(SubFlow flow) {
		// The presenter comes from the ServiceLocator; each initPresenter call gives it a fresh
		// model.
		this.presenter = ServiceLocator.getInstance().get(ChangelogPresenter.class);

		getPresenter().setModel(new ChangelogModel());
		getPresenter().setFlow(flow);
	}

	private ChangelogContract.Presenter getPresenter() {
		return (ChangelogContract.Presenter) presenter;
	}

	@Override
	protected void inflateBody(LayoutInflater inflater, ViewGroup parent) {
		inflater.inflate(R.layout.body_changelog, parent);

		// setupFooter runs right after inflation, before the view fields are looked up.
		setupFooter();

		rootView.setBackgroundResource(R.drawable.wizard_bg_3);

		// Both TextViews are only set here, so the presenter's setters must not be called before
		// inflateBody.
		contentText = (TextView) rootView.findViewById(R.id.content);
		versionText = (TextView) rootView.findViewById(R.id.hcVersion);
	}

	@Override
	protected void onStartUp() {
		// DO NOTHING
	}

	@Override
	public void showTitle() {
		titleView.setText(R.string.hc_update_changelog_title);
	}

	@Override
	public void showSubtitle() {
		// This step has no subtitle; the view is hidden instead of left empty.
		subtitleView.setVisibility(View.GONE);
	}

	@Override
	public void setContentText(String text) {
		contentText.setText(text);
	}

	@Override
	public void setVersionText(String text) {
		versionText.setText(text);
	}

	@Override
	protected String getScreenName() {
		return "Wizard - Update Changelog";
	}
}
