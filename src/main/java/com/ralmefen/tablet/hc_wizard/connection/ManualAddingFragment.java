/*
 * Lets the user add a Home Center by typing its serial and IP address and passes both, as strings,
 * to a ManualAddingPresenter on next. formHelper is injected in onCreate and then bound in
 * inflateBody to the next button and both fields, so injection must come first. On screens smaller
 * than BIG, the bottom spacer and the header are removed while the keyboard is open and restored
 * when it closes. The presenter reports bad input through showWrongIpError and
 * showWrongSerialError, which show titled ConfirmDialog alerts and log any DialogException.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.connection.manual_adding.ManualAddingContract;
import com.ralmefen.hc_wizard.connection.manual_adding.ManualAddingModel;
import com.ralmefen.hc_wizard.connection.manual_adding.ManualAddingPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;

public class ManualAddingFragment extends BaseWizardFragment implements ManualAddingContract.Screen {
    protected com.ralmefen.commons.views.ButtonStateHelper formHelper;

    private Button nextButton;
    private View bottomSpacer;
    private RalmefenInputField serialField;
    private RalmefenInputField ipField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before inflateBody, because inflateBody uses the injected formHelper.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        inflater.inflate(R.layout.body_manual_adding, bodyContainer);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        serialField = (RalmefenInputField) rootView.findViewById(R.id.hcSerial);
        ipField = (RalmefenInputField) rootView.findViewById(R.id.hcIp);
        bottomSpacer = rootView.findViewById(R.id.manualAddingBottomSpacer);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are converted with toString at tap time, so the presenter gets plain
                // strings, for example an empty string when a field was left blank.
                getPresenter().onNextClicked(serialField.getText().toString(), ipField.getText().toString());
            }
        });

        // Uses the injected formHelper rather than a new helper, so it throws a
        // NullPointerException if injection did not set the field before inflation.
        formHelper.bind(nextButton, serialField, ipField);
    }

    private ManualAddingContract.Presenter getPresenter() {
        return (ManualAddingContract.Presenter) presenter;
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.manual_adding_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.manual_adding_subtitle);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // smaller screens free up space while the keyboard is open
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) {
            // GONE removes the spacer from the layout, freeing its space rather than just hiding
            // it. onKeyboardClosed puts it back with VISIBLE under the same screen-size test.
            bottomSpacer.setVisibility(View.GONE);
            setHeaderVisible(false);
        }
    }

    @Override
    public void onKeyboardClosed() {
        super.onKeyboardClosed();
        if (!UiUtils.getCachedScreenSize().equals(UiUtils.ScreenSize.BIG)) {
            bottomSpacer.setVisibility(View.VISIBLE);
            setHeaderVisible(true);
        }
    }

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(ManualAddingPresenter.class);
        getPresenter().setModel(new ManualAddingModel());
        getPresenter().setFlow(subFlow);
    }

    @Override
    public void showWrongIpError() {
        try {
            // The message is passed as a resource id here, where the login screen resolves its
            // strings first. Any DialogException is logged and the method returns without showing
            // a dialog.
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.manual_adding_hc_wrong_ip).setTitle(R.string.hud_title_error).build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    public void showWrongSerialError() {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.manual_adding_hc_wrong_serial).setTitle(R.string.hud_title_error).build().show();
        } catch (DialogException e) {
            BaseApplication.logException(e);
        }
    }

    @Override
    protected void onStartUp() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return "Wizard - manual HC adding";
    }
}
