/*
 * The base wizard screen for entering a code, with links to resend it or change the email and a
 * submit button; subclasses supply the layout, view ids and background. Taps go to
 * VerificationPresenter, which is fetched from ServiceLocator with a new VerificationModel and the
 * sub-flow. The presenter answers through the VerificationContract.View methods: errors on the
 * code field, HUD messages for resend results, and the email in the subtitle.
 */
package com.ralmefen.hc_wizard.account.userform;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.account.verification.VerificationContract;
import com.ralmefen.hc_wizard.account.verification.VerificationModel;
import com.ralmefen.hc_wizard.account.verification.VerificationPresenter;
import com.ralmefen.locator.ServiceLocator;

import java.util.Locale;

public abstract class VerificationCodeFragment extends BaseWizardFragment implements VerificationContract.View {

    private RalmefenInputField codeInput;
    private TextView resendLink;
    private TextView changeEmailLink;
    private Button submitButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(VerificationPresenter.class);
        presenter().setModel(new VerificationModel());
        presenter().setFlow(subFlow);
    }

    private VerificationPresenter presenter() {
        return (VerificationPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(getLayoutId(), container);

        codeInput = (RalmefenInputField) container.findViewById(getCodeInputId());

        resendLink = (TextView) container.findViewById(getResendId());
        changeEmailLink = (TextView) container.findViewById(getChangeEmailId());

        submitButton = container.findViewById(getSubmitId());

        // The background goes on rootView, not on the container the layout was inflated into.
        rootView.setBackgroundResource(getBackgroundId());
    }

    @Override
    protected void onStartUp() {
        resendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().resendCode();
            }
        });

        changeEmailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().changeEmail();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No local check is made here, not even for an empty code. showCodeNotEntered is
                // the view's hook for reporting that case.
                presenter().verifyCode(codeInput.getText().toString());
            }
        });
    }

    @Override
    public void showTitle() {
        titleView.setText(AppResources.StringRes.ralmefen_id_verification_code_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(AppResources.StringRes.ralmefen_id_verification_code_subtitle);
    }

    @Override
    public void showSendError() {
        // Both the send error and the missing-code error appear on the code field itself, not in a
        // HUD.
        codeInput.setError(getString(AppResources.StringRes.ralmefen_id_verification_code_send_error));
    }

    @Override
    public void showCodeNotEntered() {
        codeInput.setError(getString(AppResources.StringRes.ralmefen_id_verification_code_not_entered));
    }

    @Override
    public void showLoading(int title) {
        super.showLoading(title);
        // showLoading and hideLoading must stay paired, since the controls turned off here come
        // back only in hideLoading.
        setControlsEnabled(false);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        setControlsEnabled(true);
    }

    @Override
    public void showEmail(String email) {
        subtitleView.setText(
                Html.fromHtml(getString(AppResources.StringRes.verification_email_subtitle_begin)+
                        String.format(Locale.ENGLISH, "<br><b>%s</b></br>", email)+
                        getString(AppResources.StringRes.verification_email_subtitle_end)));
    }

    @Override
    public void showResendSuccess(String email) {
        showHud(AppResources.StringRes.hud_title_success, getString(AppResources.StringRes.verification_email_resend_success) + " " + email + ".");
    }

    @Override
    public void showResendError() {
        showHud(AppResources.StringRes.hud_title_error, AppResources.StringRes.verification_email_resend_error);
    }

    public abstract int getLayoutId();

    protected abstract int getCodeInputId();

    public abstract int getResendId();

    public abstract int getChangeEmailId();

    public abstract int getSubmitId();

    protected abstract int getBackgroundId();
}
