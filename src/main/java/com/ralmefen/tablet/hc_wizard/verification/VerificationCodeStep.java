/*
 * Wizard screen that tells the user a verification email was sent, shows their address, and lets
 * them go on or ask for the email again. Both buttons only forward to the VerificationPresenter,
 * which is built with a VerificationInteractor over the injected client and communicator. The
 * presenter then calls back into this view through setEmail, showResendSuccess or showResendError.
 * The fields injected in onCreate must be set before initPresenter runs, since the interactor is
 * built from them.
 */
package com.ralmefen.tablet.hc_wizard.verification;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.hc_wizard.verification.VerificationContract;
import com.ralmefen.hc_wizard.verification.VerificationInteractor;
import com.ralmefen.hc_wizard.verification.VerificationPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.services.SetupWizardService;

public class VerificationCodeStep extends WizardStep implements VerificationContract.View {

	/**
	 * Filled by the app component in onCreate, or by VerificationInjector; read in initPresenter
	 * to build the interactor.
	 */
	@Inject
	protected RalmefenIdClient session;

	@Inject
	protected AccountService communicator;

	@Inject
	protected SetupWizardService service;

	/**
	 * View references are assigned in inflateBody and stay null until it has run.
	 */
	private Button nextButton;
	private TextView resendEmailView;
	private TextView emailText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dependency injection has to come after super.onCreate and before initPresenter reads
		// session and communicator.
		App.getInstance().getAppComponent().inject(this);
	}

	@Override
	protected void initPresenter(SubFlow flow) {
		// The presenter comes from the shared ServiceLocator and is kept in the inherited
		// presenter field; getPresenter casts it back to VerificationPresenter.
		this.presenter = ServiceLocator.getInstance().get(VerificationPresenter.class);
		getPresenter().setModel(new VerificationInteractor(session, communicator));
		getPresenter().setFlow(flow);
	}

	/**
	 * The cast only holds because initPresenter stored a VerificationPresenter.
	 */
	private VerificationPresenter getPresenter() {
		return (VerificationPresenter) presenter;
	}

	@Override
	protected void inflateBody(LayoutInflater inflater, ViewGroup parent) {
		inflater.inflate(R.layout.body_verification_code, parent);

		nextButton = (Button) rootView.findViewById(R.id.nextButton);
		resendEmailView = (TextView) rootView.findViewById(R.id.resendEmail);
		emailText = (TextView) rootView.findViewById(R.id.userEmailText);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().onNextClicked();
			}
		});

		resendEmailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().onResendClicked();
			}
		});
	}

	@Override
	protected void onStartUp() {
		setImage(R.drawable.envelopes);

		// setPadding takes raw pixels, so the 200 of bottom padding is not scaled for screen
		// density.
		bodyView.setPadding(0, 0, 0, 200);
	}

	@Override
	public void showTitle() {
		titleView.setText(R.string.ralmefen_id_verification_code_title);
	}

	@Override
	public void showSubtitle() {
		subtitleView.setText(R.string.ralmefen_id_verification_code_subtitle);
	}

	@Override
	public void onKeyboardShown(int height) {
		super.onKeyboardShown(height);
		// The footer is hidden while the keyboard is open and shown again in onKeyboardClosed.
		setFooterVisible(false);
	}

	@Override
	public void onKeyboardClosed() {
		super.onKeyboardClosed();
		setFooterVisible(true);
	}

	@Override
	public void setEmail(String email) {
		emailText.setText(Html.fromHtml(getActivity().getResources().getString(
				R.string.verification_email_text) + "<br><b>" + email + "</b>"));
	}

	@Override
	public void showResendSuccess(String email) {
		// If the dialog cannot be built, the DialogException is only logged, so the user sees no
		// message but the step stays usable.
		try {
			new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog,
					getResources().getString(R.string.verification_email_resend_success) + " "
							+ email + ".").setTitle(R.string.hud_title_success).build().show();
		} catch (DialogException e) {
			BaseApplication.logException(e);
		}
	}

	@Override
	public void showResendError() {
		try {
			new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog,
					R.string.verification_email_resend_error).setTitle(R.string.hud_title_error)
					.build().show();
		} catch (DialogException e) {
			BaseApplication.logException(e);
		}
	}

	@Override
	public String getNextFragmentName() {
		// The flow moves on to RemoteLoginFragment, found by its class name.
		return RemoteLoginFragment.class.getName();
	}

	@Override
	protected String getScreenName() {
		return "Wizard - Confirmation code";
	}
}
