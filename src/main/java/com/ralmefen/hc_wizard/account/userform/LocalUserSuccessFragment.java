/*
 * The base wizard screen with a status message and a continue button; subclasses give the layout
 * and the two view ids. Its presenter, fetched from ServiceLocator, gets a model built from the
 * AccountInfo title in the wizard condition. It reports back through showEmail, showTitle and
 * showSubtitle, and the continue tap goes to onContinueClicked.
 */
package com.ralmefen.hc_wizard.account.userform;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.account.success.LocalUserSuccessContract;
import com.ralmefen.hc_wizard.account.success.LocalUserSuccessModel;
import com.ralmefen.hc_wizard.account.success.LocalUserSuccessPresenter;
import com.ralmefen.hc_wizard.condition.WizardCondition;
import com.ralmefen.locator.ServiceLocator;

import java.util.Locale;

public abstract class LocalUserSuccessFragment extends BaseWizardFragment implements LocalUserSuccessContract.View {

    private TextView statusText;
    private Button continueButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(LocalUserSuccessPresenter.class);
        // The model receives the condition's AccountInfo title, so AccountInfo must already be set
        // on the condition when this screen's presenter is created.
        presenter().setModel(new LocalUserSuccessModel(((WizardCondition) subFlow.getCondition()).getAccountInfo().title));
        presenter().setFlow(subFlow);
    }

    private LocalUserSuccessPresenter presenter() {
        return (LocalUserSuccessPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(getLayoutId(), container);

        statusText = (TextView) container.findViewById(getStatusTextId());
        continueButton = (Button) container.findViewById(getButtonId());
    }

    @Override
    protected void onStartUp() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter().onContinueClicked();
            }
        });
    }

    @Override
    public void showEmail(String email) {
        statusText.setText(Html.fromHtml(getString(AppResources.StringRes.wizard_user_account_update_status_message,
                String.format(Locale.ENGLISH, "<b>%s</b>", email))));
    }

    @Override
    public void showTitle() {
        titleView.setText(AppResources.StringRes.wizard_user_account_update_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(AppResources.StringRes.wizard_user_account_update_status_subtitle);
    }

    @Override
    protected String getScreenName() {
        return "Wizard - local user update success";
    }

    protected abstract int getLayoutId();

    protected abstract int getStatusTextId();

    protected abstract int getButtonId();
}
