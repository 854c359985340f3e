/*
 * Shows an account migration form with login and password fields and next and skip buttons, and
 * hands every user decision to a presenter. initPresenter takes the presenter from the service
 * locator and gives it a credentials object built from the sub-flow's data source and the client,
 * plus the sub-flow. Next sends the field texts to the presenter's login. Skip asks the presenter,
 * which can call back showSkipDialog; only its Yes button calls confirmSkip. formHelper and
 * communication come from injection in onCreate and must be present before inflateBody and
 * initPresenter use them.
 */
package com.ralmefen.tablet.hc_wizard.fibaroid.migration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.fibaroid.migration.MigrationContract;
import com.ralmefen.hc_wizard.fibaroid.migration.MigrationCredentials;
import com.ralmefen.hc_wizard.fibaroid.migration.MigrationPresenterModule;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class MigrationFragment extends BaseWizardFragment implements MigrationContract.MigrationView {

    private Button nextButton;
    private TextView skipButton;
    private RalmefenInputField loginField;
    private RalmefenInputField passwordField;

    /**
     * Set through the binder. inflateBody calls bind on it, so it must be assigned before the
     * view is built.
     */
    protected ButtonStateHelper formHelper;

    protected RalmefenIdClient communication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills formHelper and communication through injection before the view and presenter are
        // set up.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(MigrationPresenterModule.class);
        // The credentials object carries the data source and the client that login will use.
        getPresenter().setModel(new MigrationCredentials(getFlowData(subFlow), communication));
        getPresenter().setFlow(subFlow);
    }

    private MigrationContract.MigrationPresenter getPresenter() {
        return (MigrationContract.MigrationPresenter) presenter;
    }


    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup viewGroup) {
        inflater.inflate(R.layout.body_account_migration, viewGroup);

        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        skipButton = (TextView) rootView.findViewById(R.id.skipButton);

        loginField = (RalmefenInputField) rootView.findViewById(R.id.login);
        passwordField = (RalmefenInputField) rootView.findViewById(R.id.password);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field texts are read at click time, so the current input is always what is sent.
                getPresenter().login(loginField.getText(), passwordField.getText());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides what skipping means; the confirmation dialog is shown only
                // when it calls showSkipDialog.
                getPresenter().skip();
            }
        });

        // Ties the next button's state to the two input fields through the helper.
        formHelper.bind(nextButton, loginField, passwordField);

    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.account_migration_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.account_migration_subtitle);
    }

    @Override
    public void onKeyboardShown(int h) {
        Logger.log("onKeyboardShown " + h);
        super.onKeyboardShown(h);
        // On any screen size other than BIG, the buttons are hidden while the keyboard is open to
        // make room for the form.
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG))
            setFooterVisible(false);
    }

    @Override
    public void onKeyboardClosed() {
        Logger.log("onKeyboardClosed ");
        super.onKeyboardClosed();
        // Restores the buttons on the same screens that hid them in onKeyboardShown.
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG))
            setFooterVisible(true);
    }

    @Override
    public void setLogin(String login) {
        // Lets the presenter prefill the login field.
        loginField.setText(login);
    }

    @Override
    public void showApiError() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        } catch (DialogException e) {
            // A dialog that cannot be built is logged, and the user sees nothing.
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showNetworkError() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.hud_network_error)
                    .setTitle(R.string.hud_title_error)
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showSkipDialog() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, getActivity().getResources().getString(R.string.skip_migration_hud_content))
                    .setTitle(R.string.warning)
                    .addButton(new DialogButton(getActivity().getResources().getString(R.string.no), new DialogButton.DialogButtonListener() {
                        // No runs no code, so declining leaves the presenter untouched.
                        @Override
                        public void onClicked() {
                        }
                    }))
                    .addButton(new DialogButton(getActivity().getResources().getString(R.string.yes), new DialogButton.DialogButtonListener() {
                        @Override
                        public void onClicked() {
                            // Only this button lets the skip go ahead.
                            getPresenter().confirmSkip();
                        }
                    }))
                    .build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    protected List<View> getInputViews() {
        // Gives the base class the two editable fields, login first, then password.
        List<View> views = new ArrayList<>();
        views.add(loginField);
        views.add(passwordField);
        return views;
    }

    @Override
    protected void onStartUp() {

    }

    @Override
    protected String getScreenName() {
        return "RalmefenID migration";
    }

    @Override
    public String getNextFragmentName() {
        return RemoteLoginFragment.class.getName();
    }
}
