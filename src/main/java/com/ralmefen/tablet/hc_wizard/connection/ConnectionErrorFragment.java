/*
 * Shows the wizard's connection failure screen with a retry button whose taps go to a presenter
 * from ServiceLocator, set up with a new ConnectionErrorModel and the SubFlow. Which image
 * appears is left to the presenter, which calls showHcLiteError or showHc2Error. The title and
 * subtitle are fixed strings. Only the screen-shown hook is overridden as empty; the keyboard
 * hooks are left to the base class.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.connection.connection_error.ConnectionErrorContract;
import com.ralmefen.hc_wizard.connection.connection_error.ConnectionErrorModel;
import com.ralmefen.hc_wizard.connection.connection_error.ConnectionErrorPresenter;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.tablet.R;

public class ConnectionErrorFragment extends BaseWizardFragment implements ConnectionErrorContract.Screen {
    private Button retryButton;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(ConnectionErrorPresenter.class);
        getPresenter().setModel(new ConnectionErrorModel());
        getPresenter().setFlow(subFlow);
    }

    private ConnectionErrorContract.Presenter getPresenter() {
        return (ConnectionErrorContract.Presenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup bodyContainer) {
        inflater.inflate(R.layout.body_connection_error, bodyContainer);
        rootView.setBackgroundResource(R.drawable.wizard_bg_1);
        // Looks up retryButton through rootView rather than bodyContainer, as the setup screens
        // do. The background is set before the lookup.
        retryButton = (Button) rootView.findViewById(R.id.retryButton);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is read at tap time, so initPresenter must have run before the
                // first tap.
                getPresenter().onRetryClicked();
            }
        });
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.connection_error);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.connection_error_subtitle);
    }

    @Override
    protected void onStartUp() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return "Wizard - HC connection error";
    }

    @Override
    public void showHcLiteError() {
        // No image is set during inflation here; the presenter's choice of this method or
        // showHc2Error decides which device image the error shows.
        setImage(R.drawable.wizard_hclite_error);
    }

	@Override
	public void showHc2Error() {
		setImage(R.drawable.wizard_hc2_error);
	}
}
