/*
 * Base of the Home Center name step; the subclass names its layout, views and pictures. Next sends
 * the typed name to the presenter.
 */
package com.ralmefen.hc_wizard.name;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.RalmefenInputField;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.WizardStep;
import com.ralmefen.locator.ServiceLocator;

/**
 * Subclasses supply every resource id through the abstract getters. inflateBody reads the layout,
 * background, input and button ids, so each must exist in the inflated layout.
 */
public abstract class NameStep extends WizardStep implements NameContract.View {

    private RalmefenInputField nameInput;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // The presenter comes from the service locator and is given a new NameModel and this
        // step's sub flow. presenter() casts it back, so the locator must return a NamePresenter.
        presenter = ServiceLocator.getInstance().get(NamePresenter.class);
        presenter().setModel(new NameModel());
        presenter().setFlow(subFlow);
    }

    private NamePresenter presenter() {
        return (NamePresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup body) {
        inflater.inflate(getLayoutId(), body);
        rootView.setBackgroundResource(getBackgroundResId());
        // nameInput is set here, and showName and showNameError both use it. They must not run
        // before inflateBody.
        nameInput = (RalmefenInputField) body.findViewById(getInputId());
        View next = body.findViewById(getConfigureButtonId());
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed on as typed. Validation and trimming happen in the
                // presenter and model.
                presenter().onNextClicked(nameInput.getText());
            }
        });
        new ButtonStateHelper().bind(next, nameInput);
    }

    @Override
    public void showName(String name) {
        nameInput.setText(name);
    }

    @Override
    public void showHcImage(boolean hcLite) {
        // A Home Center Lite gets the lite icon; any other type gets the done icon.
        setImage(hcLite ? getLiteIconResId() : getDoneIconResId());
    }

    @Override
    public void showNameError() {
        nameInput.setError(R.string.hc_name_error);
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.hc_name_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.hc_name_subtitle);
    }

    @Override
    protected String getScreenName() {
        return "Wizard - HC name";
    }

    public abstract int getLayoutId();

    public abstract int getBackgroundResId();

    public abstract int getConfigureButtonId();

    public abstract int getInputId();

    public abstract int getDoneIconResId();

    public abstract int getLiteIconResId();
}
