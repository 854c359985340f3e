/*
 * Runs the wizard screen where the user types an email to start remote login. It builds the view,
 * sends clicks to a presenter taken from the service locator, and offers show and hide callbacks
 * that the presenter calls back into. inflateBody needs validator, which onCreate injects.
 * initPresenter gives the presenter a new RemoteLoginModule before start(subFlow). When test data
 * is enabled, the email is filled in, the auto-bind checkbox is shown, and two test buttons can
 * swap the email.
 */
package com.ralmefen.tablet.hc_wizard.remotelogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmefen.FirstTestAccount;
import com.ralmefen.SecondTestAccount;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.presenters.remotelogin.RemoteLoginContract;
import com.ralmefen.hc_wizard.presenters.remotelogin.RemoteLoginModule;
import com.ralmefen.hc_wizard.presenters.remotelogin.RemoteLoginService;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RemoteLoginFragment extends WizardFragment implements RemoteLoginContract.RemoteLoginView
{
    /**
     * Set by the inject call in onCreate. inflateBody links it to the login button and email field,
     * so it must be set before the view is built.
     */
    @Inject
    protected ButtonStateHelper validator;

    /**
     * These view references are looked up in inflateBody and stay null until it runs, so presenter
     * callbacks that touch them need the view to exist.
     */
    private Button loginButton;
    private RalmefenInputField emailField;
    private CheckBox autoBindCheckBox;
    private TextView dontShowLink;
    private TextView loginLaterButton;
    private FrameLayout skipContainer;
    private LinearLayout dontShowLayout;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields from the application component. Without this call, validator
        // stays null and validator.bind in inflateBody fails.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override protected void initPresenter(SubFlow subFlow)
    {
        // The presenter is not built here. It comes from the shared service locator and is stored
        // in the inherited presenter field, which getPresenter casts.
        presenter = ServiceLocator.getInstance().get(RemoteLoginService.class);

        // The model is set before start, so the presenter has its module when the sub-flow begins.
        getPresenter().setModel(new RemoteLoginModule());
        getPresenter().setFlow(subFlow);
    }

    /**
     * Narrows the inherited presenter field to the remote login contract. It throws
     * ClassCastException if initPresenter stored an object that does not implement it.
     */
    private RemoteLoginContract.RemoteLoginPresenter getPresenter()
    {
        return (RemoteLoginContract.RemoteLoginPresenter) presenter;
    }

    @Override protected void inflateBody(LayoutInflater inflater, ViewGroup container)
    {
        inflater.inflate(R.layout.body_ralmefen_id_login, container);

        loginButton = rootView.findViewById(R.id.loginButton);
        emailField = rootView.findViewById(R.id.email);
        autoBindCheckBox = rootView.findViewById(R.id.autoBind);
        dontShowLink = rootView.findViewById(R.id.dontShowFID);
        loginLaterButton = rootView.findViewById(R.id.loginLaterButton);
        skipContainer = rootView.findViewById(R.id.skipContainer);
        dontShowLayout = rootView.findViewById(R.id.dontShowLayout);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Passes the raw email text and the checkbox state. Checking the email is the
                // presenter's job, and it can answer with showEmailFormatError.
                getPresenter().login(emailField.getText(), autoBindCheckBox.isChecked());
            }
        });
        dontShowLink.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                getPresenter().onDontShowClicked();
            }
        });
        loginLaterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                getPresenter().onLoginLaterClicked();
            }
        });

        // The auto-bind checkbox is made visible and the email filled in only when test data is
        // enabled.
        if (App.getTestData().isEnabled())
        {
            emailField.setText(App.getTestData().getEmail());
            autoBindCheckBox.setVisibility(View.VISIBLE);
        }

        validator.bind(loginButton, emailField);
        setHeaderIcon(R.drawable.ralmefen_id);

        // Adds bottom padding to the scroll container: 100, converted by UiUtils.toPixels for this
        // activity.
        scrollContainer.setPadding(0,0,0,UiUtils.dpToPx(getActivity(),100));

        setupTestButtons();
    }

    /**
     * The two test buttons come from the layout every time. With test data off they are set GONE
     * so they take no space; with it on, each replaces the email text with its own account's
     * email.
     */
    private void setupTestButtons()
    {
        Button testButton1 = rootView.findViewById(R.id.testButton1);
        Button testButton2 = rootView.findViewById(R.id.testButton2);

        if (App.getTestData().isEnabled())
        {
            emailField.setText(App.getTestData().getEmail());
            autoBindCheckBox.setVisibility(View.VISIBLE);

            testButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    emailField.setText(new FirstTestAccount().getEmail());
                }
            });

            testButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    emailField.setText(new SecondTestAccount().getEmail());
                }
            });
        }
        else
        {
            testButton1.setVisibility(View.GONE);
            testButton2.setVisibility(View.GONE);
        }
    }

    @Override public void showTitle()
    {
        titleView.setText(R.string.ralmefen_id_login_title);
    }

    @Override public void showSubtitle()
    {
        subtitleView.setText(R.string.ralmefen_id_login_subtitle);
    }

    @Override public void onKeyboardShown(int keyboardSize)
    {
        super.onKeyboardShown(keyboardSize);
        // Runs the base handler first, then disables the inputs while the keyboard is showing.
        // onKeyboardClosed turns them back on.
        setInputsEnabled(false);
    }

    @Override public void onKeyboardClosed()
    {
        super.onKeyboardClosed();
        setInputsEnabled(true);
    }

    @Override public void showEmailFormatError()
    {
        emailField.setError(R.string.incorrect_email_address_format);
    }

    @Override public void showApiError()
    {
        try
        {
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, R.string.api_error).setTitle(R.string.hud_title_error)
                    .build().show();
        }
        catch (DialogException e)
        {
            // A DialogException from building or showing the dialog is logged, not thrown, so the
            // screen stays up without the error dialog.
            BaseApplication.logException(e);
        }
    }

    @Override public void setEmail(String email)
    {
        emailField.setText(email);

        if (email.equals(""))
        {
            if (App.getTestData().isEnabled())
            {
                emailField.setText(App.getTestData().getEmail());
            }
        }
    }

    @Override protected List<View> getInputViews()
    {
        // The email field is the only input view handed to the base class.
        List<View> views = new ArrayList<>();
        views.add(emailField);
        return views;
    }

    @Override protected void onStartUp()
    {
    }

    @Override protected String getScreenName()
    {
        return "Wizard - remote login";
    }

    @Override public void showSkipContainer()
    {
        skipContainer.setVisibility(View.VISIBLE);
    }

    @Override public void hideSkipContainer()
    {
        skipContainer.setVisibility(View.GONE);
    }

    @Override public void showDontShowLayout()
    {
        // The login-later button and the don't-show layout switch as a pair. After either show or
        // hide, exactly one of them is visible.
        loginLaterButton.setVisibility(View.GONE);
        dontShowLayout.setVisibility(View.VISIBLE);
    }

    @Override public void hideDontShowLayout()
    {
        loginLaterButton.setVisibility(View.VISIBLE);
        dontShowLayout.setVisibility(View.GONE);
    }

    @Override public void showHomeWarning(final DialogButton.DialogButtonListener onClose)
    {
        try
        {
            // The Back button has an empty listener, so only OK runs the onClose passed in by the
            // caller.
            new ConfirmDialog.AlertDialogBuilder(getActivity(),
                    R.style.hc_wizard_dialog, getString(R.string.wizard_home_clicked_hud_warning_text)).
                    addButton(new DialogButton(getString(R.string.back), new DialogButton.DialogButtonListener()
                    {
                        @Override public void onClicked()
                        {
                        }
                    })).addButton(new DialogButton(getString(R.string.ok), onClose)).build().show();
        }
        catch (Exception e)
        {
            // Any Exception is caught here, not just DialogException. Only a fixed message is
            // logged, without the exception itself.
            Logger.log("error while showing Wizard Warning");
        }
    }
}
